/*
 * Runs the category screen under Robolectric against the local shop server that TestShop points
 * the app's HTTP proxy at. Each test starts in openStaplesFromHome, which taps the first Home
 * category and builds Product_DashBoard from the Intent that tap fired, so the screen gets the
 * extras a real tap gives. page and tab move the ViewPager and reach a fragment's views, column
 * reads one TextView from each laid-out row, and trolley dumps the app's local QTY_MASTER table.
 * Filter tests pause and stop the dashboard while FilterActivity is shown, then restart it on
 * apply, as returning from that screen would.
 */
package com.normevik.fractalsandroii.grocery;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.ProductData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A category opened from Home, its tabs, sort, filter, pack size, trolley buttons, heart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ProductDashBoardTest {

    /**
     * Kept so tests can drive this same screen through pause, stop, restart and recreate.
     */
    ActivityController<Product_DashBoard> controller;
    Product_DashBoard screen;

    /** Taps Staples on Home and opens the screen with the Intent Home started. */
    @Before
    public void openStaplesFromHome() {
        // Must run before Home is built, so whatever Home requests as it starts goes to the local
        // server.
        TestShop.start();
        // These Global fields are static and can carry values from an earlier test in the same
        // sandbox; the trolley test leaves DashbardRefresh at 1.
        Global.DashbardRefresh = 0;
        Global.Sort_Access = "";
        Home_DashBoard home = Robolectric.buildActivity(Home_DashBoard.class).setup().get();
        // Lets Home's background loading finish; without it the category list may have no rows and
        // getChildAt(0) gives null.
        TestShop.settle();
        ((ListView) home.findViewById(R.id.home_category_listView)).getChildAt(0).findViewById(R.id.text).performClick();
        // getNextStartedActivity returns the Intent the tap started, so the screen opens with the
        // same extras. The title check in the first test shows that row 0 is Staples.
        controller = Robolectric.buildActivity(Product_DashBoard.class, shadowOf(home).getNextStartedActivity()).setup();
        screen = controller.get();
        TestShop.settle();
    }

    /**
     * Position 0 is the Explore page and positions 1 and up are the subcategory tabs (1 Rice, 2
     * Dals). settle runs after setCurrentItem so the fragment at that position has built its view
     * before getView reads it.
     */
    private View page(int position) {
        screen.viewPager.setCurrentItem(position);
        TestShop.settle();
        return ((Fragment) ((Product_DashBoard.ViewPagerAdapter) screen.viewPager.getAdapter()).getItem(position)).getView();
    }

    private RecyclerView tab(int position) {
        return page(position).findViewById(R.id.recycleproduct_listView);
    }

    /**
     * Reads only rows that are laid out. The h1200dp qualifier gives a tall screen, so every row
     * of these short tabs is on screen.
     */
    private static List<String> column(RecyclerView rows, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static void tap(RecyclerView rows, int row, int id) {
        rows.getChildAt(row).findViewById(id).performClick();
        // Lets any request or database work started by the click finish before the caller asserts.
        TestShop.settle();
    }

    /**
     * Formats each trolley row as vary id, 'x', count, ordered by vary id. For example, rows
     * (1001, 1) and (1003, 2) give "1001x1 1003x2".
     */
    private String trolley() {
        Cursor c = new Database(screen).GetCursorData("select product_vary_id, count from QTY_MASTER order by product_vary_id");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < c.getCount(); i++, c.moveToNext()) {
            out.append(c.getString(0)).append('x').append(c.getString(1)).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void browseCategoryShowsExploreAndATabPerSubcategory() {
        assertEquals("All Staples", screen.getTitle().toString());
        List<String> texts = TestShop.texts(screen);
        // containsAll ignores order. The upper-case words are the tab titles and the capitalised
        // ones are Explore's rows; the list is printed if the check fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("EXPLORE", "RICE", "DALS", "FLOURS", "Rice", "Dals", "Flours")));
        RecyclerView rice = tab(1);
        assertEquals(List.of("Basmati Rice", "Sona Masoori Rice", "Brown Rice"), column(rice, R.id.products_name));
        assertEquals(List.of("Green Valley", "Sunfield", "Green Valley"), column(rice, R.id.products_subtitle));
        assertEquals(List.of("1 kg", "1 kg", "1 kg"), column(rice, R.id.products_quanity));
        // products_prices shows the list price and products_offerprices the offer price of the
        // default pack.
        assertEquals(List.of("₹ 150", "₹ 80", "₹ 180"), column(rice, R.id.products_prices));
        assertEquals(List.of("₹ 125", "₹ 78", "₹ 120"), column(rice, R.id.products_offerprices));

        ListView explore = page(0).findViewById(R.id.explore_listView);
        // Explore row 1 (Dals) must switch the pager to position 2, one more than the row, because
        // position 0 is Explore itself.
        explore.getChildAt(1).findViewById(R.id.text).performClick();
        TestShop.settle();
        assertEquals(2, screen.viewPager.getCurrentItem());
        assertEquals(List.of("Toor Dal", "Moong Dal"), column(tab(2), R.id.products_name));
    }

    @Test
    public void sortTabByPriceAndNameAndOnExploreAskForACategory() {
        // The screen is still on Explore (position 0), so sorting must ask for a category instead
        // of opening the sort dialog.
        screen.findViewById(R.id.sortby_linearLayout).performClick();
        TestShop.settle();
        assertTrue(TestShop.texts(screen).contains("Please Select any Category!"));

        int[] radios = {R.id.radio_pricelowtohigh_sortby, R.id.radio_hightolow_sortby, R.id.radio_alphabetical_sortby};
        // The Rice offer prices are Basmati 125, Sona 78 and Brown 120. Low to high gives 78, 120,
        // 125, high to low gives 125, 120, 78, and alphabetical happens to match high to low.
        String[][] orders = {{"Sona Masoori Rice", "Brown Rice", "Basmati Rice"},
                {"Basmati Rice", "Brown Rice", "Sona Masoori Rice"}, {"Basmati Rice", "Brown Rice", "Sona Masoori Rice"}};
        for (int i = 0; i < radios.length; i++) {
            assertEquals(List.of(orders[i]), sortRice(radios[i]));
        }
    }

    /** Sorts the Rice tab by the given choice and returns its product names in order. */
    private List<String> sortRice(int radio) {
        // Moves to the Rice tab first so the sort applies to it and not to Explore.
        tab(1);
        screen.findViewById(R.id.sortby_linearLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radio).performClick();
        dialog.findViewById(R.id.sortby_selectbtn).performClick();
        TestShop.settle();
        return column(tab(1), R.id.products_name);
    }

    @Test
    public void sortKeepsProductsThatShareAPriceOrAName() {
        // Turns product 103 (Brown Rice, which no longer appears in the expected lists) into a
        // second "Basmati Rice" at 125. Both rows of each tie, on price and on name, must stay in
        // the sorted list.
        new Database(screen).ExeCmd("update PRODUCT_LIST set productname = 'Basmati Rice', pro_offerprice = '125' where product_id = '103'");
        int[] radios = {R.id.radio_pricelowtohigh_sortby, R.id.radio_alphabetical_sortby};
        String[][] orders = {{"Sona Masoori Rice", "Basmati Rice", "Basmati Rice"}, {"Basmati Rice", "Basmati Rice", "Sona Masoori Rice"}};
        for (int i = 0; i < radios.length; i++) {
            assertEquals(List.of(orders[i]), sortRice(radios[i]));
        }
    }

    /** Opens the filter from the Rice tab. */
    private FilterActivity openRiceFilter() {
        tab(1);
        screen.findViewById(R.id.filter_linearLayout).performClick();
        // The filter is built from the Intent the dashboard started. Pausing and stopping the
        // dashboard puts it behind the filter, so apply can bring it back through restart.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        controller.pause().stop();
        TestShop.settle();
        return filter;
    }

    private static void tick(FilterActivity filter, int brandRow) {
        ((ListView) filter.findViewById(R.id.filter_brand_listview)).getChildAt(brandRow).findViewById(R.id.filter_list_radio_checking).performClick();
    }

    /** Applies the filter, comes back and lists the Rice tab. */
    private List<String> apply(FilterActivity filter) {
        filter.findViewById(R.id.apply_filtered_items_button).performClick();
        TestShop.settle();
        // Apply must close the filter screen before the dashboard is resumed.
        assertTrue(filter.isFinishing());
        // Brings the dashboard back to the front as if the filter had just closed, so the Rice tab
        // relists with the new choice.
        controller.restart().start().resume();
        TestShop.settle();
        return column(tab(1), R.id.products_name);
    }

    /** Opens the filter from the Rice tab, taps the bands (or Reset) in order, ticks the brand rows, applies. */
    private List<String> filterRice(int[] clicks, int... brandRows) {
        FilterActivity filter = openRiceFilter();
        for (int click : clicks) {
            filter.findViewById(click).performClick();
        }
        TestShop.settle(); // Reset puts a new brand list
        for (int row : brandRows) {
            tick(filter, row);
        }
        return apply(filter);
    }

    @Test
    public void filterTabByBrandAndPriceBand() {
        // Brand row 0 is Green Valley. Ticking it alone keeps its two rice products.
        assertEquals(List.of("Basmati Rice", "Brown Rice"), filterRice(new int[0], 0));
        // This second filterRice call opens a new FilterActivity after the first one's choice was
        // saved. The asserted list holds only the Sunfield product, and the stored
        // NotProductBrands text is checked word for word in the FILTER preferences.
        assertEquals(List.of("Sona Masoori Rice"), filterRice(new int[]{R.id.radio_grater_than_fifty}, 0, 1));
        assertEquals("NOT brand_name='Green Valley' AND NOT brand_name='Sunfield'",
                screen.getSharedPreferences("FILTER", 0).getString("NotProductBrands", ""));
    }

    @Test
    public void brandSearchThenUntickingABrandTickedTwiceDropsIt() {
        FilterActivity filter = openRiceFilter();
        EditText search = filter.findViewById(R.id.filter_brand_linearLayout_search);
        tick(filter, 0); // Green Valley
        // Searching "gre" narrows the brand list so Green Valley is row 0 there. It is ticked
        // three times in all: once before the search and twice within it.
        search.setText("gre");
        TestShop.settle();
        tick(filter, 0);
        tick(filter, 0);
        // Clearing the search restores the full list, so row 1 is Sunfield again; only its product
        // may remain after apply.
        search.setText("");
        TestShop.settle();
        tick(filter, 1); // Sunfield
        assertEquals(List.of("Sona Masoori Rice"), apply(filter));
    }

    @Test
    public void filterSavesTheLastBandPickedAndResetDropsTheBand() {
        assertEquals(List.of("Basmati Rice", "Brown Rice"),
                filterRice(new int[]{R.id.radio_grater_than_fifty, R.id.radio_grater_than_hundred}, 0, 1));
        assertEquals(List.of("Brown Rice"),
                filterRice(new int[]{R.id.radio_upto_five_percent, R.id.radio_above_twenty_five_percent}, 0, 1));
        assertEquals(List.of("Sona Masoori Rice"),
                filterRice(new int[]{R.id.radio_grater_than_hundred, R.id.reset_filtered_items_button}, 1));
    }

    @Test
    public void aTabWithNoMatchShowsItsOwnNoItemViewAndLeavesTheNextTabsList() {
        // No rice has an offer price under 20, so the Rice tab ends up empty.
        assertEquals(List.of(), filterRice(new int[]{R.id.radio_less_than_twenty}, 0));
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.llNoItemShow).getVisibility());
        // The Rice page's empty state must not hide the Dals tab's list.
        assertEquals(View.VISIBLE, tab(2).getVisibility());
    }

    @Test
    public void filterListsEachBrandOnceInOrder() {
        // Built straight from an Intent naming the Rice subcategory, without the dashboard, to
        // test the brand adapter alone.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra("ExploreSelectedItem", "Rice")).setup().get();
        ArrayList<ProductData> products = new ArrayList<>();
        for (String brand : new String[]{"A", "B", "C", "B", "B"}) {
            // Only the brand argument varies. With brands A, B, C, B, B the adapter must show A,
            // B, C in first-seen order.
            products.add(new ProductData("11", "", "", "", "", "1", "1", brand, "1", "Staples", "Rice", "x", "1", "1 kg", "2", "1", "1", "", "[]", "0", 0, 0));
        }
        FilterActivity.BrandListAdapter brands = filter.new BrandListAdapter(products);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < brands.getCount(); i++) {
            names.add(((TextView) brands.getView(i, null, null).findViewById(R.id.product_name_filter_brand)).getText().toString());
        }
        assertEquals(List.of("A", "B", "C"), names);
    }

    @Test
    public void changePackSizeShowsThatPackAndAddsIt() {
        RecyclerView rice = tab(1);
        tap(rice, 0, R.id.products_quanity);
        ListView packs = ShadowDialog.getLatestDialog().findViewById(R.id.product_selpacksize_list);
        // Picks item 1, the second pack (5 kg), from the pack-size dialog the tap opened.
        packs.performItemClick(null, 1, 0);
        TestShop.settle();
        View row = rice.getChildAt(0);
        assertEquals("5 kg", ((TextView) row.findViewById(R.id.products_quanity)).getText().toString());
        assertEquals("₹ 700", ((TextView) row.findViewById(R.id.products_prices)).getText().toString());
        assertEquals("₹ 580", ((TextView) row.findViewById(R.id.products_offerprices)).getText().toString());
        tap(rice, 0, R.id.product_addtv);
        // 1002 is the vary id of the 5 kg pack just shown, so add stores that pack and not the
        // default 1 kg pack.
        assertEquals("1002x1", trolley());
    }

    @Test
    public void trolleyButtonsFillTheLocalTrolleyAndTheBasketOpensIt() {
        RecyclerView rice = tab(1);
        tap(rice, 0, R.id.product_addtv);
        tap(rice, 1, R.id.product_addtv);
        tap(rice, 1, R.id.product_plustv);
        tap(rice, 1, R.id.product_plustv);
        // Sona goes 1 on add, then 2 and 3 on plus, then 2 on minus. That gives 1003x2 next to
        // Basmati's 1001x1.
        tap(rice, 1, R.id.product_minustv);
        assertEquals("1001x1 1003x2", trolley());
        // The basket badge counts distinct trolley rows (2), not units (3).
        assertEquals("2", ((TextView) screen.findViewById(R.id.trolley_product_count_textview)).getText().toString());

        screen.findViewById(R.id.imgbasket_ordercountadded).performClick();
        assertEquals(MyTrolley_Dash.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Back from the trolley: the screen refreshes (DashbardRefresh is 1) and lists each product once.
        assertEquals(1, Global.DashbardRefresh);
        // A full stop and restart with DashbardRefresh at 1 makes the screen reload. The counts
        // column (1, 2, 0) must match the trolley built above.
        controller.pause().stop().restart().start().resume();
        TestShop.settle();
        rice = tab(1);
        assertEquals(List.of("Basmati Rice", "Sona Masoori Rice", "Brown Rice"), column(rice, R.id.products_name));
        assertEquals(List.of("1", "2", "0"), column(rice, R.id.product_tv_OrderCnt));
    }

    @Test
    public void recreatedScreenShowsItsTabsAndNoInternetRetryLoadsThem() {
        // A recreate, as on a configuration change, must rebuild the tabs and their rows.
        controller.recreate();
        screen = controller.get();
        TestShop.settle();
        assertEquals(List.of("Basmati Rice", "Sona Masoori Rice", "Brown Rice"), column(tab(1), R.id.products_name));

        ConnectivityManager connectivity = screen.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the rebuilt screen shows its no-internet dialog during setup.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(Product_DashBoard.class, screen.getIntent()).setup().recreate();
        screen = controller.get();
        // The network is restored after setup but before retry is tapped. Restoring it earlier
        // would skip the dialog, and restoring it later would make the retry fail again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestShop.settle();
        assertEquals(List.of("Basmati Rice", "Sona Masoori Rice", "Brown Rice"), column(tab(1), R.id.products_name));
    }

    @Test
    public void heartOpensLoginForAGuestAndTogglesTheWishListOfAUser() throws Exception {
        RecyclerView rice = tab(1);
        // With nobody logged in, the heart must start LoginActivity instead of changing a wish
        // list.
        tap(rice, 0, R.id.ivwishlist_ProductDetails);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Registers the user on the local server and saves it in SessionManager, which the screen
        // reads as logged in.
        String user = TestShop.login("9000000701");
        tap(rice, 0, R.id.ivwishlist_ProductDetails);
        // Row 0 is product 101. The first tap adds it to the server's wish list and the second
        // removes it, so the heart toggles.
        assertEquals(List.of("101"), TestShop.server.wishListOf(user));
        tap(rice, 0, R.id.ivwishlist_ProductDetails);
        assertEquals(List.of(), TestShop.server.wishListOf(user));
    }
}
