/*
 * Opens Search, the wish list, Discounts and the guarantee page from Home's shortcuts under
 * Robolectric, with TestShop serving. Home is rebuilt before each test. open taps a shortcut and
 * builds the screen Home started, and column reads one text per laid-out row. The local trolley is
 * read back from QTY_MASTER through trolley(), and the server's wish list through TestShop.server.
 * Several tests cover screens stopped, destroyed or recreated while data is still on its way,
 * checking that the screen works once the data or a Retry arrives. The h1200dp qualifier gives a
 * tall screen, so lists lay out more rows as child views.
 */
package com.normevik.fractalsandroii.grocery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.JSONParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, wish list, discounts and the guarantee page, each opened from Home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HomeShortcutScreensTest {

    /**
     * Set afresh before each test and used by every test to open its screen.
     */
    Home_DashBoard home;

    @Before
    public void openHome() {
        TestShop.start();
        home = Robolectric.buildActivity(Home_DashBoard.class).setup().get();
        TestShop.settle();
    }

    /** Taps a shortcut on Home and builds the screen from the Intent Home started. */
    private <T extends Activity> T open(int shortcut, Class<T> screen) {
        // The shortcut only starts an Intent; the screen is built from it here and settled so its
        // loads finish.
        home.findViewById(shortcut).performClick();
        T opened = Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
        TestShop.settle();
        return opened;
    }

    /**
     * Only rows the list has laid out are children, so this reads the visible rows in display
     * order.
     */
    private static List<String> column(ViewGroup rows, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private String trolley() {
        Cursor c = new Database(home).GetCursorData("select product_vary_id, count, totprice from QTY_MASTER");
        // One line reads as vary id x count = total, such as "1003x1=78"; any other number of
        // lines reads as "N lines".
        return c.getCount() == 1 ? c.getString(0) + "x" + c.getString(1) + "=" + c.getString(2) : c.getCount() + " lines";
    }

    @Test
    public void searchListsMatchesAddsToTrolleyAndTakesVoice() {
        MySearchItems search = open(R.id.home_search, MySearchItems.class);
        EditText box = search.findViewById(R.id.search_listofitems);
        box.setText("rice");
        search.findViewById(R.id.search_btn_icon).performClick();
        TestShop.settle();
        ViewGroup rows = search.findViewById(R.id.searchitem_lv);
        // Three products match "rice", in the server's order.
        assertEquals(List.of("Basmati Rice", "Sona Masoori Rice", "Brown Rice"), column(rows, R.id.products_name));
        // Row 1 is Sona Masoori Rice in its first pack (vary id 1003, 78), added once.
        rows.getChildAt(1).findViewById(R.id.product_addtv).performClick();
        TestShop.settle();
        assertEquals("1003x1=78", trolley());
        // a second pack goes in under its own label, and its "-" leaves the first pack's line
        rows.getChildAt(1).findViewById(R.id.products_quanity).performClick();
        ListView packs = ShadowDialog.getLatestDialog().findViewById(R.id.product_selpacksize_list);
        // Item 1 picks the row's second pack. Adding it writes its own line, vary id 1004,
        // labelled "10 kg".
        packs.performItemClick(null, 1, 0);
        rows.getChildAt(1).findViewById(R.id.product_addtv).performClick();
        Cursor added = new Database(home).GetCursorData("select quanity from QTY_MASTER where product_vary_id = '1004'");
        assertEquals("10 kg", added.moveToFirst() ? added.getString(0) : "no line");
        // The minus removes the 1004 line just added and leaves the first pack's line as it was.
        rows.getChildAt(1).findViewById(R.id.product_minustv).performClick();
        TestShop.settle();
        assertEquals("1003x1=78", trolley());
        // a chosen pack stays on its row when the row is drawn again
        rows.getChildAt(0).findViewById(R.id.products_quanity).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.product_selpacksize_list)).performItemClick(null, 1, 0);
        ((BaseAdapter) ((ListView) rows).getAdapter()).notifyDataSetChanged();
        // After the redraw, row 0 must still show the chosen second pack of Basmati Rice, 5 kg at
        // 580.
        TestShop.settle();
        assertEquals(List.of("5 kg"), column(rows, R.id.products_quanity).subList(0, 1));
        assertEquals(List.of("₹ 580"), column(rows, R.id.products_offerprices).subList(0, 1));

        box.setText("saffron");
        search.findViewById(R.id.search_btn_icon).performClick();
        TestShop.settle();
        // A search with no match shows a toast.
        assertEquals("The item not found!", ShadowToast.getTextOfLatestToast());

        search.findViewById(R.id.search_btn_cancel).performClick();
        search.findViewById(R.id.search_btn_record).performClick();
        ShadowActivity.IntentForResult voice = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        ArrayList<String> heard = new ArrayList<>(List.of("green tea"));
        shadowOf(search).receiveResult(voice.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        // The recognizer's first result is written into the search box.
        assertEquals("green tea", box.getText().toString());
    }

    @Test
    public void wishListShowsTheUsersProductsRemovesOneAndAddsOneToTrolley() throws Exception {
        String user = TestShop.login("9000000901");
        JSONParser http = new JSONParser(home);
        // Two wish-list items are added straight through the server API before the screen opens.
        http.getJSONObject("http://shop.example/api/add_wishlist?user_id=" + user + "&product_id=101&productvary_id=1001", null);
        http.getJSONObject("http://shop.example/api/add_wishlist?user_id=" + user + "&product_id=108&productvary_id=1012", null);
        MyWishListActivity wishList = open(R.id.home_wishlist, MyWishListActivity.class);
        RecyclerView rows = wishList.findViewById(R.id.recycleproduct_listView_wishlist);
        assertEquals(List.of("Basmati Rice", "Assam Tea"), column(rows, R.id.products_name));

        rows.getChildAt(0).findViewById(R.id.ivwishlist_ProductDetails).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Yes"
        TestShop.settle();
        // Removing row 0 leaves only product 108 on the server, and the list redraws without it.
        assertEquals(List.of("108"), TestShop.server.wishListOf(user));
        assertEquals(List.of("Assam Tea"), column(rows, R.id.products_name));

        rows.getChildAt(0).findViewById(R.id.product_addtv).performClick();
        TestShop.settle();
        // Assam Tea's pack 1012 goes into the trolley once at 120.
        assertEquals("1012x1=120", trolley());
    }

    @Test
    public void discountsShowCategoryCountsAndTheStandInsBandCounts() throws Exception {
        Discounts_Dash discounts = open(R.id.home_discounts, Discounts_Dash.class);
        ViewGroup categories = discounts.findViewById(R.id.discountcategory_listView);
        assertEquals(List.of("Staples", "Beverages", "Snacks"), column(categories, R.id.broweby_categories_productname));
        assertEquals(List.of("7 Products", "6 Products", "4 Products"), column(categories, R.id.broweby_categories_productsquanity));

        // The band counts are read from the server's percentage reply, in the order of the five
        // keys, so the test follows whatever counts it holds.
        JSONObject bands = new JSONParser(home).getJSONObject("http://www.shop.example/api/percentage", null);
        List<String> expected = new ArrayList<>();
        for (String band : new String[]{"up5", "five_to_ten", "ten_to_fifteen", "fifteen_to_twenty_five", "above_twenty_five"}) {
            expected.add(bands.getString(band) + " Products");
        }
        ViewGroup bandRows = discounts.findViewById(R.id.lvbrowser_by_discount);
        assertEquals(expected, column(bandRows, R.id.tvname_browsebydiscount));
        ImageView upToFive = bandRows.getChildAt(0).findViewById(R.id.img_browsebydiscount);
        // The first band, up to five percent, shows the discount5 drawable.
        assertEquals(R.drawable.discount5, shadowOf(upToFive.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void discountsLeftEarlyOrRecreatedKeepWorking() {
        home.findViewById(R.id.home_discounts).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        List<Runnable> held = new ArrayList<>();
        // AsyncTask runnables are queued in held instead of run, so the screen can be destroyed
        // before its counts arrive.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<Discounts_Dash> left = Robolectric.buildActivity(Discounts_Dash.class, intent).setup();
        TestShop.settle();
        left.pause().stop().destroy();
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run); // the counts arrive after the screen is gone
        TestShop.settle();
        // A second screen built from the same Intent, then recreated, must still list the
        // categories after those late results.
        ActivityController<Discounts_Dash> discounts = Robolectric.buildActivity(Discounts_Dash.class, intent).setup();
        TestShop.settle();
        discounts.recreate();
        TestShop.settle();
        ViewGroup categories = discounts.get().findViewById(R.id.discountcategory_listView);
        assertEquals(List.of("Staples", "Beverages", "Snacks"), column(categories, R.id.broweby_categories_productname));
    }

    @Test
    public void guaranteePageLoadsInItsWebView() {
        GuaranteedActivity guarantee = open(R.id.home_guarantee, GuaranteedActivity.class);
        // The page is handed to the WebView as an HTML string, not loaded from a URL.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) guarantee.findViewById(R.id.webView_specification)).getLastLoadDataWithBaseURL();
        assertEquals("text/html", page.mimeType);
        assertTrue(page.data.contains("ON TIME, EVERY TIME."));
    }

    // Wish list: a chosen pack size, the screen refreshed when shown again, and its no-internet dialog across rotation.

    private ActivityController<MyWishListActivity> openWishList() {
        home.findViewById(R.id.home_wishlist).performClick();
        // Returns the controller unsettled, so a caller can change the network or trolley first.
        return Robolectric.buildActivity(MyWishListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    @Test
    public void wishListPackSizeDialogActsOnItsOwnRow() throws Exception {
        String user = TestShop.login("9000000903");
        new JSONParser(home).getJSONObject("http://shop.example/api/add_wishlist?user_id=" + user + "&product_id=101&productvary_id=1001", null);
        RecyclerView rows = open(R.id.home_wishlist, MyWishListActivity.class).findViewById(R.id.recycleproduct_listView_wishlist);
        // The first add writes pack 1001. The pack dialog then picks item 1 (vary id 1002) on the
        // same row, and the second add must write 1002 once.
        rows.getChildAt(0).findViewById(R.id.product_addtv).performClick();
        rows.getChildAt(0).findViewById(R.id.products_quanity).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.product_selpacksize_list)).performItemClick(null, 1, 0);
        rows.getChildAt(0).findViewById(R.id.product_addtv).performClick();
        Cursor added = new Database(home).GetCursorData("select count from QTY_MASTER where product_vary_id = '1002'");
        assertEquals("1", added.moveToFirst() ? added.getString(0) : "no line");
    }

    @Test
    public void wishListShowsTheTrolleyAsItIsWhenTheUserComesBack() throws Exception {
        String user = TestShop.login("9000000902");
        new JSONParser(home).getJSONObject("http://shop.example/api/add_wishlist?user_id=" + user + "&product_id=108&productvary_id=1012", null);
        ActivityController<MyWishListActivity> screen = openWishList();
        TestShop.settle();
        RecyclerView rows = screen.get().findViewById(R.id.recycleproduct_listView_wishlist);
        rows.getChildAt(0).findViewById(R.id.product_addtv).performClick();
        TestShop.settle();
        screen.pause().stop();
        // Deletes the line behind the screen's back while it is stopped.
        new Database(home).ExeCmd("delete from QTY_MASTER"); // the line deleted on the trolley screen
        screen.restart().resume();
        TestShop.settle();
        // On resume the screen reads the trolley again: the count badge hides and the add button
        // comes back.
        assertEquals(View.GONE, screen.get().findViewById(R.id.trolley_product_count_textview_wishlist).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ll_productaddbtn).getVisibility());
    }

    @Test
    public void wishListNoInternetDialogOutlivesRotationAndRetryLoadsTheList() {
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MyWishListActivity> screen = openWishList();
        screen.recreate();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The dialog is a DialogFragment tagged "Sample Fragment", so after recreation it is
        // looked up in the new screen's fragment manager.
        DialogFragment noInternet = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        ((AlertDialog) noInternet.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestShop.settle();
        // No user is logged in here, so the reloaded list is empty and the screen shows its empty
        // view.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.llNoItemShow_wishlist).getVisibility()); // a guest has none
    }
}
