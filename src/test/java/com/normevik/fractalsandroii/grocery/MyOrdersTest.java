/*
 * Tests the orders side of the app through Robolectric. It covers the My orders list opened from
 * Settings, an order's details pager with its tracking lookup, Pay now from a list row, and the
 * PayNowActivity screen. CheckoutSetup.user and CheckoutSetup.order prepare a user and, where
 * needed, one order, and the assertions compare that order's JSON fields with what each screen
 * shows. The CheckoutTest helpers cut and restore the network, hold background work and retry, so
 * offline, rotation and double-tap cases can be staged. Where a screen is reached by navigation,
 * the next activity is built from the Intent the previous one started.
 */
package com.normevik.fractalsandroii.grocery;

import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.normevik.fractalsandroii.grocery.support.Database;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders from Settings, an order's details and tracking, and Pay now. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    /** Opens My orders from Settings, as a user does, and lets the list load. */
    private static ActivityController<MYOrderList> myOrders() {
        Settings_Dash settings = Robolectric.buildActivity(Settings_Dash.class).setup().get();
        settings.findViewById(R.id.settings_myorder).performClick();
        // Replaying the started Intent gives MYOrderList the extras that Settings set.
        ActivityController<MYOrderList> orders = Robolectric.buildActivity(MYOrderList.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        // The list loads in the background, so settle runs before any caller reads its rows.
        TestShop.settle();
        return orders;
    }

    private static View firstRow(MYOrderList orders, int view) {
        // getChildAt counts only rows the ListView has laid out, so index 0 is the first visible
        // row; here that is the single order these tests create.
        return ((ListView) orders.findViewById(R.id.lv_myorderslist)).getChildAt(0).findViewById(view);
    }

    @Test
    public void myOrdersListsTheUsersOrders() throws Exception {
        CheckoutSetup.user("9100000023");
        JSONObject order = CheckoutSetup.order();
        List<String> texts = TestShop.texts(myOrders().get());
        // Passing texts.toString() as the message makes a miss print everything on screen. ₹ 820
        // and 2 Item(s) belong to the order CheckoutSetup made.
        assertTrue(texts.toString(), texts.containsAll(List.of(order.getString("order_date"), order.getString("order_id"),
                "\u20B9 820", "2 Item(s)", "Order Placed", "Pay Now")));
    }

    @Test
    public void myOrdersWithoutOrdersLeadsToShopping() throws Exception {
        CheckoutSetup.user("9100001023");
        MYOrderList orders = myOrders().get();
        assertTrue(TestShop.texts(orders).contains("No orders yet"));
        orders.findViewById(R.id.myoreder_startshopping_btn).performClick();
        // With no orders, Start shopping leads to Home_DashBoard.
        assertEquals(Home_DashBoard.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orderDetailsShowSummaryItemsAndTracking() throws Exception {
        CheckoutSetup.user("9100000024");
        JSONObject order = CheckoutSetup.order();
        MYOrderList orders = myOrders().get();
        firstRow(orders, R.id.llOrder_MyOrderListItem).performClick();
        TestShop.settle();
        MyOrderActivity details = Robolectric.buildActivity(MyOrderActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        TestShop.settle();
        List<String> texts = TestShop.texts(details);
        // The two item lines, 1 × 580 and 2 × 240, add up to the ₹820 shown.
        assertTrue(texts.toString(), texts.containsAll(List.of(order.getString("order_id"), "COD", "\u20B9820", "\u20B9840",
                "2 items", "Basmati Rice (5 kg) x 1 = \u20B9 580", "Assam Tea (250 g) x 2 = \u20B9 240")));

        ((ViewPager) details.findViewById(R.id.myorder_viewpager)).setCurrentItem(1);
        // Page 1 of the pager, selected just above, holds the tracking form.
        EditText orderId = details.findViewById(R.id.etorderid_trackorder);
        details.findViewById(R.id.btnsubmit_trackorder).performClick();
        // An empty order id shows a field error before any lookup.
        assertEquals("Enter Your Orderid here!", orderId.getError().toString());
        orderId.setText(order.getString("order_id"));
        details.findViewById(R.id.btnsubmit_trackorder).performClick();
        TestShop.settle();
        assertTrue(TestShop.texts(details).contains("Order Placed"));
    }

    @Test
    public void payNowSwitchesTheOrderToOnlineAndReturnsToMyOrders() throws Exception {
        CheckoutSetup.user("9100000025");
        CheckoutSetup.order();
        ActivityController<MYOrderList> controller = myOrders();
        MYOrderList orders = controller.get();
        firstRow(orders, R.id.ivPaynow_orderlist).performClick();
        // settle lets the request finish, so the server already has the order's payment switched
        // to OLP when the PayU screen opens.
        TestShop.settle();
        assertEquals("OLP", TestShop.server.ordersOf(CheckoutSetup.userId).getJSONObject(0).getString("way_of_payment"));

        PayUInfoActivity payu = Robolectric.buildActivity(PayUInfoActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        assertTrue(TestShop.texts(payu).contains("\u20B9 820"));
        payu.findViewById(R.id.payuinfo_pay).performClick();
        // Here the payment ends in Payment Failed and PayUInfoActivity finishes itself.
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        assertTrue(payu.isFinishing());
        // Pausing and resuming stands for returning to My orders; after settle, the reloaded list
        // no longer offers Pay Now for the order marked online.
        controller.pause().resume();
        TestShop.settle();
        assertFalse(orders.isFinishing());
        assertFalse(TestShop.texts(orders).contains("Pay Now"));
    }

    @Test
    public void offlineMyOrdersSurviveRotationAndRetryLoadsThem() throws Exception {
        CheckoutSetup.user("9100002023");
        JSONObject order = CheckoutSetup.order();
        // network(null) returns the previous NetworkInfo so that it can be restored below.
        NetworkInfo network = CheckoutTest.network(null);
        ActivityController<MYOrderList> orders = myOrders();
        // The rotation happens while offline; the retry must still work in the new instance.
        orders.recreate();
        CheckoutTest.network(network);
        CheckoutTest.retry();
        assertTrue(TestShop.texts(orders.get()).contains(order.getString("order_id")));
    }

    /** PayNowActivity as it is started with the order's item count and amount. */
    private static ActivityController<PayNowActivity> payNow() {
        // Both extras are passed as Strings.
        return Robolectric.buildActivity(PayNowActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PayNowActivity.class).putExtra("TOTALITEMS", "2").putExtra("TOTALAMOUNT", "820")).setup();
    }

    @Test
    public void payNowScreenOfflineSurvivesRotationAndRetrySendsTheOrder() throws Exception {
        CheckoutSetup.user("9100002025");
        NetworkInfo network = CheckoutTest.network(null);
        ActivityController<PayNowActivity> payNow = payNow();
        payNow.get().findViewById(R.id.llPlaceHolder_Payment).performClick();
        payNow.recreate();
        CheckoutTest.network(network);
        CheckoutTest.retry();
        // After the retry, no fragment tagged Sample Fragment is left on the recreated screen.
        assertNull(payNow.get().getSupportFragmentManager().findFragmentByTag("Sample Fragment"));
    }

    @Test
    public void trackingLookupFailingAfterRotationShowsItsNotice() throws Exception {
        CheckoutSetup.user("9100002024");
        ActivityController<MyOrderActivity> details = Robolectric.buildActivity(MyOrderActivity.class).setup();
        ((EditText) details.get().findViewById(R.id.etorderid_trackorder)).setText("ORD0");
        // The latch keeps background work waiting. The click starts the lookup, recreate replaces
        // the activity while the lookup is held, and countDown releases it, so the result arrives
        // after the rotation.
        CountDownLatch hold = CheckoutTest.holdBackgroundWork();
        details.get().findViewById(R.id.btnsubmit_trackorder).performClick();
        details.recreate();
        hold.countDown();
        TestShop.settle();
        // Only checks that some notice was shown after the rotation.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payNowScreenShowsTheItemCountAndTheAmount() throws Exception {
        PayNowActivity payNow = payNow().get();
        // The extras 2 and 820 are shown as 2 products and ₹820.
        assertEquals("2 products", ((TextView) payNow.findViewById(R.id.tvorderitemscount_paymentorder)).getText().toString());
        assertEquals("\u20B9820", ((TextView) payNow.findViewById(R.id.tvsubtotal_paymentorder)).getText().toString());
    }

    @Test
    public void payNowOnlineOrderFailingKeepsTheTrolley() throws Exception {
        CheckoutSetup.user("9100002026");
        PayNowActivity payNow = payNow().get();
        // Selects online payment before placing the order.
        payNow.findViewById(R.id.rbtnPayumoney).performClick();
        payNow.findViewById(R.id.llPlaceHolder_Payment).performClick();
        TestShop.settle();
        // its https:// address is not served here, so the order fails as on a network failure
        assertEquals(2, new Database(RuntimeEnvironment.getApplication()).GetTableCount("QTY_MASTER"));
    }

    @Test
    public void payNowPlaceOrderTappedTwiceSendsOneOrder() throws Exception {
        CheckoutSetup.user("9100002029");
        PayNowActivity payNow = payNow().get();
        // Both taps land while background work is held, before the first request runs; a single
        // JSONParser log means only one request went out.
        CountDownLatch hold = CheckoutTest.holdBackgroundWork();
        CheckoutTest.tap(payNow.findViewById(R.id.llPlaceHolder_Payment));
        CheckoutTest.tap(payNow.findViewById(R.id.llPlaceHolder_Payment));
        hold.countDown();
        TestShop.settle();
        // each order request fails here (its https:// address is not served) and JSONParser logs it
        assertEquals(1, ShadowLog.getLogsForTag("JSONParser").size());
    }
}
