/*
 * Tests the trolley screen, MyTrolley_Dash, with rows written straight into QTY_MASTER through the
 * app's Database. It checks grouping by category, line and grand totals, the + and - buttons and
 * removal. It also checks where Checkout leads below the minimum order, for a guest and for a
 * logged-in user. A second test stages a lost network across a rotation. The helpers find a row by
 * its product name in the RecyclerView and settle after every tap, so values are read after the
 * screen has recomputed them.
 */
package com.normevik.fractalsandroii.grocery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.normevik.fractalsandroii.grocery.support.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trolley's lines, totals, +, -, delete and Checkout. */
@RunWith(RobolectricTestRunner.class)
public class MyTrolleyDashTest {

    /**
     * Used by row, count, tap and checkout; each test assigns it before calling them.
     */
    private MyTrolley_Dash trolley;

    @Test
    public void trolleyLinesTotalsAndCheckout() throws Exception {
        TestShop.start();
        Home_DashBoard home = Robolectric.buildActivity(Home_DashBoard.class).setup().get();
        TestShop.settle();
        // The rows Product_DashBoard's Add writes for one unit of a pack, through the app's Database.
        Database db = new Database(home);
        String insert = "insert into QTY_MASTER(product_id, product_name, brand_name, product_vary_id, quanity, price, "
                + "offer_price, totprice, prodefault_image, count, pro_category) values(";
        db.ExeCmd(insert + "'101', 'Basmati Rice', 'Green Valley', '1001', '1 kg', '150', '125', '125', "
                + "'http://shop.example/uploads/products/1001.png', '1', 'Rice');");
        db.ExeCmd(insert + "'104', 'Toor Dal', 'Sunfield', '1006', '500 g', '90', '82', '82', "
                + "'http://shop.example/uploads/products/1006.png', '1', 'Dals');");

        // home_trolley starts the trolley screen, which is built from that Intent.
        home.findViewById(R.id.home_trolley).performClick();
        trolley = Robolectric.buildActivity(MyTrolley_Dash.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestShop.settle();
        List<String> texts = TestShop.texts(trolley);
        // Offer prices 125 + 82 give the ₹ 207 total; list prices 150 + 90 = 240, so ₹ 33 is 240 −
        // 207.
        assertTrue(texts.toString(), texts.containsAll(List.of("Dals", " 1 Item(s)  |  ₹ 82", "Toor Dal", "500 g",
                "Rice", " 1 Item(s)  |  ₹ 125", "Basmati Rice", "₹   125", "2", "Items", "₹ 33", "₹ 207")));

        checkout();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.voucher_textView);
        // A total of ₹207 is below the ₹500 minimum, so Checkout shows this dialog instead of
        // moving on.
        assertTrue(message.getText().toString().contains("Minimum Order ₹ 500"));
        ShadowDialog.getLatestDialog().dismiss();

        // Four taps take Basmati Rice from 1 to 5: 5 × 125 = 625, and 625 + 82 gives the ₹ 707
        // total.
        for (int i = 0; i < 4; i++) {
            tap("Basmati Rice", R.id.product_plustv2);
        }
        assertEquals("5 ₹   625 ₹ 707", count("Basmati Rice") + " " + text(row("Basmati Rice"), R.id.products_prices2)
                + " " + text(trolley.getWindow().getDecorView(), R.id.tvTotalAmount_Trolley));
        // Back to 4: 4 × 125 = 500, and 500 + 82 = 582.
        tap("Basmati Rice", R.id.product_minustv2);
        assertEquals("4", count("Basmati Rice"));
        assertTrue(TestShop.texts(trolley).contains("₹ 582"));

        tap("Toor Dal", R.id.ivRemoveTrolley_TrolleyProductDetails);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestShop.settle();
        texts = TestShop.texts(trolley);
        // With Toor Dal gone, 4 × (150 − 125) = ₹ 100 and 4 × 125 = ₹ 500 remain.
        assertTrue(texts.toString(), texts.containsAll(List.of("1", "Item", "₹ 100", "₹ 500")) && !texts.contains("Toor Dal"));

        checkout();
        // At ₹500 a guest is sent to LoginActivity for a result.
        Intent login = shadowOf(trolley).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        String userId = TestShop.login("9000000012");
        checkout();
        // Once logged in, Checkout sends the trolley to the server as product variant 1001 with
        // quantity 4, then opens AddressList.
        assertEquals(Map.of("1001", 4), TestShop.server.cartOf(userId));
        assertEquals(AddressList.class.getName(), shadowOf(trolley).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noInternetDialogOutlivesRotationAndRetryListsTheTrolley() {
        TestShop.start();
        Database db = new Database(RuntimeEnvironment.getApplication());
        // Creates the tables before the insert, since no screen has opened the database yet in
        // this test.
        db.CreateDB();
        db.ExeCmd("insert into QTY_MASTER(product_id, product_name, brand_name, product_vary_id, quanity, price, offer_price, "
                + "totprice, prodefault_image, count, pro_category) values('104', 'Toor Dal', 'Sunfield', '1006', '500 g', "
                + "'90', '82', '82', 'http://shop.example/uploads/products/1006.png', '1', 'Dals');");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so that it can be restored after the rotation.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MyTrolley_Dash> screen = Robolectric.buildActivity(MyTrolley_Dash.class).setup();
        screen.recreate();
        // The network comes back before the dialog's button is pressed, so the retry can load the
        // trolley.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        trolley = screen.get();
        // Found by its tag in the recreated activity, which shows the dialog survived the
        // rotation.
        DialogFragment noInternet = (DialogFragment) trolley.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        ((AlertDialog) noInternet.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestShop.settle();
        assertEquals("1", count("Toor Dal"));
    }

    private void checkout() {
        trolley.findViewById(R.id.mytrolley_checkout_linearLayout).performClick();
        TestShop.settle();
    }

    private View row(String product) {
        RecyclerView list = trolley.findViewById(R.id.rvProducts_Trolly);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.products_name2).equals(product)) {
                return list.getChildAt(i);
            }
        }
        // Only laid-out children are searched; a missing product fails with its name.
        throw new AssertionError(product + " is not listed");
    }

    private String count(String product) {
        return text(row(product), R.id.product_tv_OrderCnt2);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void tap(String product, int id) {
        row(product).findViewById(id).performClick();
        TestShop.settle();
    }
}
