/*
 * Shows the products of one shop category in a tabbed pager: page 0 lists the category's
 * subcategories, and each further page lists the products of one subcategory, with controls to
 * pick a pack size, add a product to or remove it from the cart, and mark it as a wish. Product
 * data is downloaded once into the local PRODUCT_LIST table and read back into the static
 * productlist; each tab's adapter copies from that list the rows whose subcategory name matches
 * its tab. Cart lines live in QTY_MASTER, and their counts are copied into PRODUCT_LIST before
 * reloads. Sorting and filtering rebuild productlist from the queries held in Sorted_Qry and
 * UnSorted_Qry, then rebuild the whole pager. InternetChecking must take the category and
 * subcategory lists from Global before setupViewPager runs, because every page index comes from
 * subal: page i+1 shows subal entry i, and tasks and click handlers share the activity fields
 * json, ret, quanity and productvary_id as scratch space.
 */
package com.normevik.fractalsandroii.grocery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.InternetDetector;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.ProductData;
import com.normevik.fractalsandroii.grocery.support.SessionManager;
import com.normevik.fractalsandroii.grocery.support.UtilHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the pager and owns every piece of state the tabs share: the static product lists, the cart
 * badge, the sort and filter query texts and the selected subcategory. The nested fragments,
 * adapters and tasks are inner classes, so they read and write these fields directly rather than
 * receiving them as arguments.
 */
public class Product_DashBoard extends AppCompatActivity {

    private Toolbar toolbar;
    RecyclerView recycleproduct_listView;
    public ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Product rows read from PRODUCT_LIST for the whole category. Every reload clears and refills
     * this list, and each tab's adapter copies only the rows of its own subcategory out of it.
     * Because it is static, it outlives any one instance of the activity.
     */
    static ArrayList<ProductData> productlist = new ArrayList<ProductData>();
    /**
     * Rows of the subcategory now shown, in the order a sort or filter asked for. Callers copy
     * them to the front of productlist.
     */
    static ArrayList<ProductData> sortedProductlist = new ArrayList<ProductData>();
    /**
     * Rows of the category's other subcategories. They are appended after the sorted rows so that
     * the other tabs keep their products after a sort or filter.
     */
    static ArrayList<ProductData> UnsortedProductlist = new ArrayList<ProductData>();
    /**
     * Helper over the local tables PRODUCT_LIST and QTY_MASTER. It is built while the activity
     * itself is still being constructed, and AllProductsListViewFragment.onCreateView replaces it
     * with a new helper built on context.
     */
    Database db_Helper = new Database(this);
    UtilHelper utilHelper = new UtilHelper();
    List<String> param = new ArrayList<>();



    SessionManager session;

    ViewGroup _root;

    Context context;
    /**
     * Static. Several tasks recreate it before they make a request, and every network call in this
     * class goes through it.
     */
    static JSONParser jsonParser;
    /**
     * Last parsed server response. Each network task assigns it on its background thread and reads
     * it straight after the request.
     */
    JSONObject json;
    boolean isConnectionExist = false;
    InternetDetector internetDetector;
    TextView sortby_selectbtn, sortby_cancelbtn;
    ArrayList<ProductData> FilteredItems = new ArrayList<>();
    String productvary_id;
    String quanity;
    /**
     * Basket icon in the footer. It is hidden at start and shown once a product row is bound; each
     * add switches it to the basket1 drawable and back after Green_light_show milliseconds.
     */
    ImageView imgbasket_ordercountadded;
    /**
     * First-variant details per downloaded product. The list is cleared whenever a product tab is
     * created or a download starts.
     */
    ArrayList<HashMap<String, String>> arrayproductamountlist = new ArrayList<>();
    LinearLayout llfooter_DashboardProduct;
    RelativeLayout prductdata_show_layout;
    LinearLayout root_linearLayout,filter_linearLayout,sortby_linearLayout;
    SharedPreferences sp2,sp3;
    SharedPreferences.Editor editor2,editor3;
    /**
     * InternetChecking sets cat_id and cat_name from the last entry of the category list.
     * Sorted_Qry and UnSorted_Qry hold the SQL that setSortedValues, setSortedValues1 and
     * setUnSortedValues run, so a caller must set them before calling those methods.
     */
    String cat_name = "",cat_id = "",Sorted_Qry = "",UnSorted_Qry = "";
    /**
     * Category id read from the CATEGORY preferences and sent with the product download; a missing
     * key gives an empty id.
     */
    String CATEGORYID = "";
    /**
     * ItemSelected holds the subcategory name of the current page and is empty on the Explore
     * page; the sort and filter buttons act only when it is non-empty. ExploreSelectedItem is the
     * name that an adapter, a download or an Explore tap recorded last.
     */
    String ExploreSelectedItem = "",ItemSelected="",ItemSelected_id;
    ProgressBar NewProgressBar;
    String Qry;
    ImageView ProgressLogo;

    /**
     * Number of products in the last download. It is used only to choose Green_light_show.
     */
    int Tot_Array_Length = 0;
    /**
     * Milliseconds the basket icon stays switched after an add: 500 for at most 1000 products,
     * 1500 for more, and 0 before the first download ends.
     */
    int Green_light_show = 0;
    /**
     * Scratch result of database calls. Many methods and inner classes overwrite it, so read it
     * only right after the call that set it.
     */
    int ret = 0;

    /**
     * Per-product summary maps that ProductListAsynTask fills from the download. The list is
     * static and is cleared before each download and whenever a product tab is created.
     */
    static ArrayList<HashMap<String, String>> arrayproductlist = new ArrayList<HashMap<String, String>>();
    public Product_DashBoard() {
    }

    /**
     * Set on each bind to the bound position plus one.
     */
    int ps = 0;

    /**
     * Category and subcategory lists taken from Global. Entry i of subal is shown on pager page
     * i+1, because page 0 is Explore; this is why page-based lookups use position minus one.
     */
    ArrayList<HashMap<String, String>> catal,subal;
    TextView trolley_product_count_textview;

    LinearLayout llNoItemShow;
    /**
     * False until the first product tab creates its view; that tab starts the download and sets
     * this flag. Every tab created after that, including the tabs of rebuilt pagers, builds its
     * list from productlist instead of downloading.
     */
    boolean isloaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // the tabs are made again below; their fragments cannot be restored
        setContentView(R.layout.activity_dash_board_product);
        // Any exception during setup goes to the catch at the end and is shown as a message, and
        // the rest of the screen stays unset.
        try {
            context = this;
            jsonParser = new JSONParser(context);
            internetDetector = new InternetDetector(context);
            session = new SessionManager(context);
            // Publishes this instance through Global so that code outside the activity can reach
            // it.
            Global.Product_DashBoard = this;
            toolbar = (Toolbar) findViewById(R.id.toolbar_Product);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.backwhite);
            // Back arrow. On the Explore page it closes the activity; on any other page it returns
            // to Explore, the same rule onBackPressed uses.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(viewPager.getCurrentItem() == 0){
                        finish();
                    }else{
                        viewPager.setCurrentItem(0);
                    }

                }
            });

            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setSaveEnabled(false); // nor the pager's pages
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            prductdata_show_layout = (RelativeLayout) findViewById(R.id.prductdata_show_layout);
            root_linearLayout = (LinearLayout) findViewById(R.id.root);
            filter_linearLayout = (LinearLayout) findViewById(R.id.filter_linearLayout);
            sortby_linearLayout = (LinearLayout) findViewById(R.id.sortby_linearLayout);
            llfooter_DashboardProduct = (LinearLayout) findViewById(R.id.llfooter_DashboardProduct);

            NewProgressBar = (ProgressBar) findViewById(R.id.NewProgressBar_product);
            ProgressLogo = (ImageView) findViewById(R.id.ProgressLogo_product);
            imgbasket_ordercountadded = (ImageView) findViewById(R.id.imgbasket_ordercountadded);
            trolley_product_count_textview = (TextView) findViewById(R.id.trolley_product_count_textview);

            // Hidden until a product row is bound; onBindViewHolder shows it.
            imgbasket_ordercountadded.setVisibility(View.GONE);

            imgbasket_ordercountadded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Product_DashBoard.this, MyTrolley_Dash.class);
                    startActivity(intent);
                }
            });
            // Volley queue and image loader kept in fields. The product rows load their own images
            // through Glide.
            mRequestQueue = Volley.newRequestQueue(context);
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                // The support LruCache counts each entry as one unless sizeOf is overridden, so
                // this cache keeps at most 10 bitmaps and evicts the least recently used first.
                private final LruCache<String, Bitmap> mCache = new LruCache<>(10);

                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }

                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }
            });
            // A result of 0 counts as failure: the toast is shown, and neither the tabs nor the
            // sort and filter listeners are set up.
            ret = db_Helper.CreateDB();
            if (ret == 0) {
                Toast.makeText(this, "Cannot Create Database", Toast.LENGTH_SHORT).show();
            } else {

                // Cleared so that onResume does not reload before the first download. The
                // signed-out path of ProductListAsynTask sets it to 1.
                Global.DashbardRefresh=0;

                // The FILTER preferences are wiped on every creation. onResume applies a filter
                // only while FilterOption is non-empty, so the screen starts unfiltered.
                sp2 = getSharedPreferences("FILTER", Context.MODE_PRIVATE);
                editor2 = sp2.edit();
                editor2.clear().commit();

                sp3 = getSharedPreferences("CATEGORY", Context.MODE_PRIVATE);
                editor3 = sp3.edit();

                CATEGORYID = sp3.getString("CATEGORYID","")+"";
                InternetChecking();

                // Sort button. It opens the sort dialog only on a subcategory page. Each choice
                // rebuilds productlist, rebuilds the pager and returns to the page that was
                // showing.
                sortby_linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        if(!ItemSelected.equals("")){
                            final Dialog d = new Dialog(Product_DashBoard.this, R.style.AppCompatAlertDialogStyle);
                            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            d.setContentView(R.layout.create_sort_dialog);

                            RadioGroup group = (RadioGroup) d.findViewById(R.id.radioGroupsortby_group);
                            d.setCancelable(true);

                            sortby_cancelbtn = (TextView) d.findViewById(R.id.sortby_cancelbtn);
                            sortby_selectbtn = (TextView) d.findViewById(R.id.sortby_selectbtn);

                            final RadioButton radio_popularity_sortby =(RadioButton) d.findViewById(R.id.radio_popularity_sortby);
                            final RadioButton radio_pricelowtohigh_sortby =(RadioButton) d.findViewById(R.id.radio_pricelowtohigh_sortby);
                            final RadioButton radio_hightolow_sortby =(RadioButton) d.findViewById(R.id.radio_hightolow_sortby);
                            final RadioButton radio_alphabetical_sortby =(RadioButton) d.findViewById(R.id.radio_alphabetical_sortby);


                            sortby_cancelbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    d.dismiss();
                                }
                            });


                            sortby_selectbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Popularity keeps the database's row order: the listener's
                                    // own GetValues reloads every product, then the pager is
                                    // rebuilt.
                                    if(radio_popularity_sortby.isChecked()){
                                        Global.Sort_Access = "Popularity";

                                        GetValues();

                                        // setupViewPager leaves the pager on page 0, so the page
                                        // is saved first and set again after the rebuild.
                                        final int pos = viewPager.getCurrentItem();
                                        try {
                                            setupViewPager(viewPager);
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        viewPager.setCurrentItem(pos);

                                        d.dismiss();


                                    }else if(radio_pricelowtohigh_sortby.isChecked()){

                                        // Price ascending. The current subcategory's rows, sorted
                                        // by offer price, come first, followed by the rows of
                                        // every other subcategory in the same category, unsorted.
                                        productlist.clear();

                                        final int pos = viewPager.getCurrentItem();
                                        // pos minus one maps the page to its subal entry; page 3
                                        // reads entry 2, because page 0 is Explore.
                                        String subcat_id = subal.get(pos-1).get("subcat_id");

                                        // cast(pro_offerprice as Integer) makes SQLite compare
                                        // whole numbers, not text. Offer prices 45.50 and 100 sort
                                        // as 45 then 100, while text order would put 100 first.
                                        // group by product_id keeps one row per product.
                                        Sorted_Qry = "select * from PRODUCT_LIST where category_id = "+sqlLiteral(cat_id)+" and subcategory_id = "+sqlLiteral(subcat_id)+"  group by product_id order by cast(pro_offerprice as Integer)";
                                        // The other rows are those of the same category with a
                                        // different subcategory id, one per product, in no
                                        // requested order.
                                        UnSorted_Qry = "select * from PRODUCT_LIST where category_id = "+sqlLiteral(cat_id)+" and not subcategory_id = "+sqlLiteral(subcat_id)+" group by product_id";

                                        // Both calls must finish before the loops below copy
                                        // sortedProductlist and then UnsortedProductlist into
                                        // productlist.
                                        setSortedValues();
                                        setUnSortedValues();

                                        for(ProductData product:sortedProductlist){
                                            productlist.add(product);
                                        }
                                        for(ProductData product:UnsortedProductlist){
                                            productlist.add(product);
                                        }
                                        try {
                                            setupViewPager(viewPager);
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        viewPager.setCurrentItem(pos);

                                        d.dismiss();


                                    }else if(radio_hightolow_sortby.isChecked()){
                                        // Price descending uses the same ascending query;
                                        // setSortedValues1 reads it from the last row up.
                                        productlist.clear();

                                        final int pos = viewPager.getCurrentItem();
                                        String subcat_id = subal.get(pos-1).get("subcat_id");

                                        Sorted_Qry = "select * from PRODUCT_LIST where category_id = "+sqlLiteral(cat_id)+" and subcategory_id = "+sqlLiteral(subcat_id)+"  group by product_id order by cast(pro_offerprice as Integer)";
                                        UnSorted_Qry = "select * from PRODUCT_LIST where category_id = "+sqlLiteral(cat_id)+" and not subcategory_id = "+sqlLiteral(subcat_id)+" group by product_id";

                                        // setSortedValues1 clears sortedProductlist but appends
                                        // the descending rows straight into productlist. The first
                                        // loop below therefore copies nothing, and the other
                                        // subcategories' rows follow the descending ones.
                                        setSortedValues1();
                                        setUnSortedValues();

                                        for(ProductData product:sortedProductlist){
                                            productlist.add(product);
                                        }
                                        for(ProductData product:UnsortedProductlist){
                                            productlist.add(product);
                                        }
                                        try {
                                            setupViewPager(viewPager);
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        viewPager.setCurrentItem(pos);

                                        d.dismiss();


                                    }else if(radio_alphabetical_sortby.isChecked()){

                                        // Alphabetical by product name. SQLite's default binary
                                        // collation orders by character code, so every name that
                                        // starts with a capital letter comes before every name
                                        // that starts with a lowercase one.
                                        productlist.clear();

                                        final int pos = viewPager.getCurrentItem();
                                        String subcat_id = subal.get(pos-1).get("subcat_id");

                                        Sorted_Qry = "select * from PRODUCT_LIST where category_id = "+sqlLiteral(cat_id)+" and subcategory_id = "+sqlLiteral(subcat_id)+" group by product_id order by productname";
                                        UnSorted_Qry = "select * from PRODUCT_LIST where category_id = "+sqlLiteral(cat_id)+" and not subcategory_id = "+sqlLiteral(subcat_id)+" group by product_id";

                                        setSortedValues();
                                        setUnSortedValues();

                                        for(ProductData product:sortedProductlist){
                                            productlist.add(product);
                                        }
                                        for(ProductData product:UnsortedProductlist){
                                            productlist.add(product);
                                        }
                                        try {
                                            setupViewPager(viewPager);
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        viewPager.setCurrentItem(pos);

                                        d.dismiss();


                                    }

                                }
                            });

                            d.show();


                        }else{
                            // The Explore page has no subcategory to sort, so only a message is
                            // shown.
                            Snackbar.make(v, "Please Select any Category!", Snackbar.LENGTH_SHORT).show();
                        }

                    }

                    // The listener's own copy of the activity's GetValues, which shadows it inside
                    // this anonymous class. It reloads every product and refreshes the basket
                    // badge but does not rebuild the pager; the caller does that.
                    public void GetValues(){
                        try {
                            productlist.clear();
                            String Qry = "select * from PRODUCT_LIST group by product_id";
                            Cursor qrCur = db_Helper.GetCursorData(Qry);

                            // group by product_id gives one row per product, and SQLite picks
                            // which of a product's rows is returned.
                            int ret = qrCur.getCount();

                            for (int i = 0; i < ret; i++) {

                                qrCur.moveToPosition(i);

                                String subcategory_id = qrCur.getString(0);
                                String brand_id = qrCur.getString(1);
                                String category_id = qrCur.getString(2);
                                String brand_name = qrCur.getString(3);
                                String product_id = qrCur.getString(4);
                                String category = qrCur.getString(5);
                                String subcategory = qrCur.getString(6);
                                String productname = qrCur.getString(7);

                                String pro_price ="";
                                String pro_offerprice = "";
                                String pro_quantity = "";
                                String product_vary_id = "";

                                String pro_default = qrCur.getString(12);
                                String pro_image = qrCur.getString(13);
                                String productVary = qrCur.getString(14);
                                String discount = qrCur.getString(15);
                                String count = qrCur.getString(16);

                                // Column 14 holds the product's variants as JSON array text, and
                                // only the first element is read. An empty array or broken text
                                // throws, and the catch below ends the whole load, leaving in
                                // productlist only the rows read so far.
                                JSONArray jsonar = new JSONArray(productVary);

                                for (int k = 0; k < 1; k++) {

                                    pro_quantity = jsonar.getJSONObject(k).getString("quantity").toString();
                                    product_vary_id = jsonar.getJSONObject(k).getString("id").toString();

                                    pro_offerprice = jsonar.getJSONObject(k).getString("offerprice").toString();
                                    pro_price = jsonar.getJSONObject(k).getString("price").toString();


                                }

                                // Column 16 is the cart count. Integer.parseInt throws on a null
                                // or non-numeric count, which ends the load through the same
                                // catch.
                                ProductData product = new ProductData(subcategory_id,"","","",
                                        "",brand_id,
                                        category_id,brand_name,
                                        product_id,category,subcategory,
                                        productname,pro_quantity,
                                        product_vary_id,pro_price,pro_offerprice,
                                        pro_default,pro_image,
                                        productVary,discount,
                                        Integer.parseInt(count),0);
                                productlist.add(product);

                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {

                            // Basket badge: the number of rows in QTY_MASTER, shown as 99 when
                            // larger, so 150 cart lines display as 99. With an empty cart the
                            // badge is hidden.
                            int ret = new Database(context).GetTableCount("QTY_MASTER");

                            if (ret > 0) {
                                trolley_product_count_textview.setVisibility(View.VISIBLE);
                                trolley_product_count_textview.setText("" + (ret));

                                if (ret > 99) {
                                    trolley_product_count_textview.setText("99");
                                }
                            } else {
                                trolley_product_count_textview.setVisibility(View.GONE);
                            }


                        } catch (Exception e) {

                        }



                    }
                });

                // Filter button. On a subcategory page it opens FilterActivity with the
                // subcategory name; onResume reads the chosen filter back from the FILTER
                // preferences.
                filter_linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(!ItemSelected.equals("")) {
                            Intent intent = new Intent(context, FilterActivity.class);
                            intent.putExtra("ExploreSelectedItem",ItemSelected);

                            startActivity(intent);
                        }else{
                            Snackbar.make(v, "Please Select any Category!", Snackbar.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        } catch (Exception ex) {

            // Reports the failure's message; an exception without a message passes null.
            utilHelper.Message(context, ex.getMessage());
        }
    }


    /**
     * When the device reports a connection, fills catal and subal from Global and builds the tabs.
     * Otherwise it shows MyDialogFragment, whose Retry button calls this method again.
     * setupViewPager reads subal, so this method must run first.
     */
    void InternetChecking(){

        isConnectionExist =  internetDetector.checkMobileInternetConn();
        if(isConnectionExist) {
            catal = Global.Getarraycategorieslist;
            subal = Global.Getarraysubcategorieslist;

            // Each pass overwrites cat_id and cat_name, so the last category wins. With two
            // category entries, the title shows "All" plus the second entry's name.
            for (int i = 0; i < catal.size(); i++) {
                cat_id = catal.get(i).get("cat_id");
                cat_name  = "All "+catal.get(i).get("cat_name");
            }

            setTitle(cat_name);
            setupViewPager(viewPager);
            // The tab strip is bound after the adapter is set, so it takes one tab per page,
            // titled by getPageTitle.
            tabLayout.setupWithViewPager(viewPager);


        }else{
            FragmentManager fm = getSupportFragmentManager();
            MyDialogFragment editNameDialog = new MyDialogFragment();
            editNameDialog.show(fm, "Sample Fragment");
        }
    }

    /**
     * Builds a new adapter and new fragments on each call, so a rebuild discards the old tab
     * fragments and their adapters. Page 0 is an ExploreTab, and page i+1 is a ProductsTab for
     * subal entry i, titled by that entry's name. The call ends on page 0 with the product header
     * and footer hidden, so a caller that wants another page saves the page first and sets it
     * again afterwards.
     */
    private void setupViewPager(ViewPager viewPager) {
        try {

            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new ExploreTab(this), "Explore");
            for(int i=0;i<subal.size();i++){
                String subcat_name = subal.get(i).get("subcat_name");

                adapter.addFragment(new ProductsTab(this, i), subcat_name);

            }
            // Replacing the adapter makes the pager drop and recreate its pages, so onCreateView
            // runs again for each ProductsTab the pager keeps loaded.
            viewPager.setAdapter(adapter);
            // The jumps to the last page, to page 1 and back to page 0 ask the pager for each of
            // those pages and their neighbours in turn. ViewPager clamps the index, so an empty
            // subal gives -1 and the pager stays on page 0.
            viewPager.setCurrentItem(subal.size()-1);
            // Blocks the calling thread, here the main thread, for 50 milliseconds between the
            // jumps.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            viewPager.setCurrentItem(subal.size() - 1);
            viewPager.setCurrentItem(1);
            viewPager.setCurrentItem(0);


            if (viewPager.getCurrentItem() == 0) {
                prductdata_show_layout.setVisibility(View.GONE);
                llfooter_DashboardProduct.setVisibility(View.GONE);
            } else {
                prductdata_show_layout.setVisibility(View.VISIBLE);
                llfooter_DashboardProduct.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            // A failure while building is only shown as a toast, and the page-change listener
            // below is still added.
            Toast.makeText(context, e.getMessage() + "", Toast.LENGTH_SHORT).show();
        }

       // Each call adds another listener. Listeners from earlier calls stay registered, and all of
       // them run on each page change with the same effect.
       viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(final int position) {

                // Pages above 0 map to subal entry position minus one. Page 2 sets ItemSelected to
                // the name of subal entry 1 and records 2 in Global.SelectedItemPos.
                if(position >0) {
                    Global.SelectedItemPos = position;
                    ItemSelected = subal.get(position - 1).get("subcat_name");
                    ItemSelected_id = subal.get(position - 1).get("subcat_id");

                    if (position == 0) {
                        prductdata_show_layout.setVisibility(View.GONE);
                        llfooter_DashboardProduct.setVisibility(View.GONE);
                    } else {
                        prductdata_show_layout.setVisibility(View.VISIBLE);
                        llfooter_DashboardProduct.setVisibility(View.VISIBLE);
                    }

                } else {
                    ItemSelected = ""; // EXPLORE: no subcategory to sort or filter
                }


            }

            // Runs on each drag or settle. The Explore page hides the product header and footer,
            // and every other page shows them.
            @Override
            public void onPageScrollStateChanged(int i) {


                if (viewPager.getCurrentItem() == 0) {
                    prductdata_show_layout.setVisibility(View.GONE);
                    llfooter_DashboardProduct.setVisibility(View.GONE);
                } else {
                    prductdata_show_layout.setVisibility(View.VISIBLE);
                    llfooter_DashboardProduct.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs Sorted_Qry and turns each row into a ProductData in sortedProductlist, in the query's
     * row order. Quantity, variant id, offer price and price come from the first element of the
     * variant JSON. The first row that fails (bad JSON, no variants, a non-numeric count) stops
     * the loop, and the rows before it are kept.
     */
    public void setSortedValues() {
        String product_id,brand_name,category,
                subcategory,subcategory_id,
                productname,productVary,category_id,pro_image,count,
                discount,brand_id;

        String product_vary_id = "";
        String pro_quantity = "";
        String pro_price = "";
        String pro_offerprice = "";
        String pro_default = "";

        try {
            sortedProductlist.clear();

            // Sorted_Qry must already hold the caller's query; an invalid query throws and leaves
            // sortedProductlist empty.
            Cursor cursor = db_Helper.GetCursorData(Sorted_Qry);

            int ret = cursor.getCount();

            for (int i = 0; i < ret; i++) {

                cursor.moveToPosition(i);

                // The indexes match the column list that InsertRecord2 writes, subcategory_id at 0
                // through wish_list at 17. select * returns columns in the table's declared order,
                // so the indexes line up only when the table declares its columns in that order.
                subcategory_id = cursor.getString(0);
                brand_id = cursor.getString(1);
                category_id = cursor.getString(2);
                brand_name = cursor.getString(3);
                product_id = cursor.getString(4);
                category = cursor.getString(5);
                subcategory = cursor.getString(6);
                productname = cursor.getString(7);
                pro_default = cursor.getString(12);
                pro_image = cursor.getString(13);
                productVary = cursor.getString(14);
                discount = cursor.getString(15);
                count = cursor.getString(16);

                // productVary must be JSON array text; a plain object or an empty array makes this
                // row throw.
                JSONArray jsonar = new JSONArray(productVary);

                // Runs once, so only the first variant's fields are kept. The full JSON stays in
                // productVary for the pack-size dialog.
                for (int k = 0; k < 1; k++) {

                    pro_quantity = jsonar.getJSONObject(k).getString("quantity").toString();
                    product_vary_id = jsonar.getJSONObject(k).getString("id").toString();

                    pro_offerprice = jsonar.getJSONObject(k).getString("offerprice").toString();
                    pro_price = jsonar.getJSONObject(k).getString("price").toString();


                }

                // The cart count from column 16 is parsed as an integer; a null or non-numeric
                // value throws and ends the loop.
                ProductData product = new ProductData(subcategory_id, "", "", "",
                        "", brand_id,
                        category_id, brand_name,
                        product_id, category, subcategory,
                        productname, pro_quantity,
                        product_vary_id, pro_price, pro_offerprice,
                        pro_default, pro_image,
                        productVary, discount,
                        Integer.parseInt(count),0);

                sortedProductlist.add(product);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }
    /**
     * Descending counterpart of setSortedValues over the same query. It clears sortedProductlist
     * but adds its rows to productlist, so the caller must clear productlist first, as the
     * high-to-low sort does.
     */
    public void setSortedValues1() {
        String product_id,brand_name,category,
                subcategory,subcategory_id,
                productname,productVary,category_id,pro_image,count,
                discount,brand_id;

        String product_vary_id = "";
        String pro_quantity = "";
        String pro_price = "";
        String pro_offerprice = "";
        String pro_default = "";

        try {
            sortedProductlist.clear();

            Cursor cursor1 = db_Helper.GetCursorData(Sorted_Qry);
            int ret = cursor1.getCount();

            // An empty result skips the walk, because there is no last row to move to.
            if(ret != 0){
                // walk the cursor backwards for descending order
                cursor1.moveToLast();
                // Reading from the last row to the first reverses the ascending order: offer
                // prices 45, 60, 100 are added as 100, 60, 45. moveToPrevious returns false after
                // the first row, which ends the loop.
                do{

                    subcategory_id = cursor1.getString(0);
                    brand_id = cursor1.getString(1);
                    category_id = cursor1.getString(2);
                    brand_name = cursor1.getString(3);
                    product_id = cursor1.getString(4);
                    category = cursor1.getString(5);
                    subcategory = cursor1.getString(6);
                    productname = cursor1.getString(7);
                    pro_default = cursor1.getString(12);
                    pro_image = cursor1.getString(13);
                    productVary = cursor1.getString(14);
                    discount = cursor1.getString(15);
                    count = cursor1.getString(16);

                    JSONArray jsonar = new JSONArray(productVary);

                    for (int k = 0; k < 1; k++) {

                        pro_quantity = jsonar.getJSONObject(k).getString("quantity").toString();
                        product_vary_id = jsonar.getJSONObject(k).getString("id").toString();

                        pro_offerprice = jsonar.getJSONObject(k).getString("offerprice").toString();
                        pro_price = jsonar.getJSONObject(k).getString("price").toString();


                    }

                    ProductData product = new ProductData(subcategory_id, "", "", "",
                            "", brand_id,
                            category_id, brand_name,
                            product_id, category, subcategory,
                            productname, pro_quantity,
                            product_vary_id, pro_price, pro_offerprice,
                            pro_default, pro_image,
                            productVary, discount,
                            Integer.parseInt(count),0);
                    productlist.add(product);
                } while (cursor1.moveToPrevious());
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Runs UnSorted_Qry into UnsortedProductlist, with the same column layout and first-variant
     * reading as setSortedValues. A failing row ends the loop, and the rows before it are kept.
     */
    public void setUnSortedValues() {
        String product_id,brand_name,category,
                subcategory,subcategory_id,
                productname,productVary,category_id,pro_image,count,
                discount,brand_id;

        String product_vary_id = "";
        String pro_quantity = "";
        String pro_price = "";
        String pro_offerprice = "";
        String pro_default = "";

        try {
            UnsortedProductlist.clear();

            // UnSorted_Qry must be set first; an invalid query leaves UnsortedProductlist empty.
            Cursor crsr = db_Helper.GetCursorData(UnSorted_Qry);

            int ret = crsr.getCount();

            for (int i = 0; i < ret; i++) {

                crsr.moveToPosition(i);

                subcategory_id = crsr.getString(0);
                brand_id = crsr.getString(1);
                category_id = crsr.getString(2);
                brand_name = crsr.getString(3);
                product_id = crsr.getString(4);
                category = crsr.getString(5);
                subcategory = crsr.getString(6);
                productname = crsr.getString(7);
                pro_default = crsr.getString(12);
                pro_image = crsr.getString(13);
                productVary = crsr.getString(14);
                discount = crsr.getString(15);
                count = crsr.getString(16);

                JSONArray jsonar = new JSONArray(productVary);

                for (int k = 0; k < 1; k++) {

                    pro_quantity = jsonar.getJSONObject(k).getString("quantity").toString();
                    product_vary_id = jsonar.getJSONObject(k).getString("id").toString();

                    pro_offerprice = jsonar.getJSONObject(k).getString("offerprice").toString();
                    pro_price = jsonar.getJSONObject(k).getString("price").toString();


                }


                ProductData product = new ProductData(subcategory_id, "", "", "",
                        "", brand_id,
                        category_id, brand_name,
                        product_id, category, subcategory,
                        productname, pro_quantity,
                        product_vary_id, pro_price, pro_offerprice,
                        pro_default, pro_image,
                        productVary, discount,
                        Integer.parseInt(count),0);


                UnsortedProductlist.add(product);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Reloads every product into productlist, refreshes the basket badge and rebuilds the pager on
     * the page that was showing. Inside the product fragment and its inner classes, the fragment's
     * own GetValues shadows this one, so only activity-level callers such as onResume and
     * GetMyCartAsyncTask reach this method.
     */
    public void GetValues(){
        try {
            productlist.clear();
            String Qry = "select * from PRODUCT_LIST group by product_id";
            // One row per product id, in whatever order SQLite returns the groups.
            Cursor csr = db_Helper.GetCursorData(Qry);

            int ret = csr.getCount();

            for (int i = 0; i < ret; i++) {

                csr.moveToPosition(i);

                String subcategory_id = csr.getString(0);
                String brand_id = csr.getString(1);
                String category_id = csr.getString(2);
                String brand_name = csr.getString(3);
                String product_id = csr.getString(4);
                String category = csr.getString(5);
                String subcategory = csr.getString(6);
                String productname = csr.getString(7);

                String pro_price ="";
                String pro_offerprice = "";
                String pro_quantity = "";
                String product_vary_id = "";


                String pro_default = csr.getString(12);
                String pro_image = csr.getString(13);
                String productVary = csr.getString(14);
                String discount = csr.getString(15);
                String count = csr.getString(16);

                JSONArray jsonar = new JSONArray(productVary);

                for (int k = 0; k < 1; k++) {

                    pro_quantity = jsonar.getJSONObject(k).getString("quantity").toString();
                    product_vary_id = jsonar.getJSONObject(k).getString("id").toString();

                    pro_offerprice = jsonar.getJSONObject(k).getString("offerprice").toString();
                    pro_price = jsonar.getJSONObject(k).getString("price").toString();


                }


                // The last argument is 0 here, while the fragment's GetValues passes the stored
                // wish_list.
                ProductData product = new ProductData(subcategory_id,"","","",
                        "",brand_id,
                        category_id,brand_name,
                        product_id,category,subcategory,
                        productname,pro_quantity,
                        product_vary_id,pro_price,pro_offerprice,
                        pro_default,pro_image,
                        productVary,discount,
                        Integer.parseInt(count),0);
                productlist.add(product);

            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The badge follows the same rule as in the sort listener: the row count of QTY_MASTER,
        // shown as 99 when larger.
        try {

            int ret = new Database(context).GetTableCount("QTY_MASTER");

            if (ret > 0) {
                trolley_product_count_textview.setVisibility(View.VISIBLE);
                trolley_product_count_textview.setText("" + (ret));

                if (ret > 99) {
                    trolley_product_count_textview.setText("99");
                }
            } else {
                trolley_product_count_textview.setVisibility(View.GONE);
            }


        } catch (Exception e) {

        }

        // The page is read before the rebuild because setupViewPager ends on page 0. Failures here
        // are ignored.
        try {
            final int pos = viewPager.getCurrentItem();
            setupViewPager(viewPager);
            viewPager.setCurrentItem(pos);
        } catch (Exception ex) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs two independent steps: a cart resync when Global.DashbardRefresh is 1, then a filter
     * pass when the FILTER preferences hold a FilterOption. Any exception is shown as a toast.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            if(Global.DashbardRefresh==1) {
                final int pos = viewPager.getCurrentItem();

                session = new SessionManager(context);
                jsonParser = new JSONParser(context);


                // Copies cart counts into the product rows by variant id. A QTY_MASTER row for
                // variant 7 with count 3 sets count 3 on every PRODUCT_LIST row for variant 7. The
                // where clause limits the update to variants in the cart, so other rows keep their
                // count instead of getting NULL from an empty subquery.
                String qry = "update PRODUCT_LIST set count = (select count from QTY_MASTER where product_vary_id = PRODUCT_LIST.product_vary_id) where product_vary_id in (select product_vary_id from QTY_MASTER)";
                ret = db_Helper.ExeCmd(qry);

                // The activity's GetValues already rebuilds the pager; the rebuild below runs
                // again and then restores the saved page.
                GetValues();

                try {

                    setupViewPager(viewPager);
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                viewPager.setCurrentItem(pos);

                // Cleared so the resync runs once per request.
                Global.DashbardRefresh = 0;


            }

            // The FILTER preferences are cleared only in onCreate, so a stored filter is applied
            // again on every resume until the activity is created anew.
            String FilterOption = sp2.getString("FilterOption","");
            if(!FilterOption.equals("")) {
                productlist.clear();
                sortedProductlist.clear();
                UnsortedProductlist.clear();
                // Brands goes into the query text unchanged, so it must be a complete SQL
                // condition. An empty value leaves the query ending in AND; setSortedValues then
                // fails on it and sortedProductlist stays empty. The NotProductBrands value is
                // read and dropped.
                String Brands = sp2.getString("ProductBrands", "");
                sp2.getString("NotProductBrands", "");
                // Defaults when nothing was stored: discount from 0 to 1000 and offer price from 0
                // to 100000.
                int MinDiscountRatio = sp2.getInt("MinDiscountRatio", 0);
                int MaxDiscountRatio = sp2.getInt("MaxDiscountRatio", 1000);
                int MinPriceRatio = sp2.getInt("MinPriceRatio", 0);
                int MaxPriceRatio = sp2.getInt("MaxPriceRatio", 100000);
                // Size decides how Brands is joined. With 1 it is appended as it is; with any
                // other value it is wrapped in parentheses, which keeps a condition made of
                // several terms joined by OR together as one term instead of letting OR split the
                // whole where clause.
                int Size = sp2.getInt("Size", 0);

                Log.i("Brands", "" + Brands);
                Log.i("MinDiscountRatio", "" + MinDiscountRatio);
                Log.i("MaxDiscountRatio", "" + MaxDiscountRatio);
                Log.i("MinPriceRatio", "" + MinPriceRatio);
                Log.i("MaxPriceRatio", "" + MaxPriceRatio);

                final int pos = viewPager.getCurrentItem();
                // On the Explore page pos is 0, so subal.get(-1) throws; the filter is skipped and
                // the catch below shows the exception's message.
                String subcat_id = subal.get(pos-1).get("subcat_id");
                if(Size==1) {
                    // Matches by subcategory name with apostrophes removed, the same stripping
                    // InsertRecord2 applies when it stores rows, so Baby's Care is looked up as
                    // Babys Care and finds the stored rows. Prices and discounts are compared as
                    // whole numbers through cast.
                    Sorted_Qry = "select * from PRODUCT_LIST " +
                            "where subcategory = "+sqlLiteral(ItemSelected.replaceAll("\\'", ""))+" AND" +
                            " cast(pro_offerprice as integer)>="+"cast("+MinPriceRatio+" as integer)" +
                            " AND" +
                            " cast(pro_offerprice as integer)<=cast(" + MaxPriceRatio+" as integer)" +
                            " AND " +
                            "cast(discount as integer)>=cast("+MinDiscountRatio+" as integer)" +
                            " AND " +
                            "cast(discount as integer)<=cast("+MaxDiscountRatio+" as integer)" +
                            " AND " +
                            Brands;

                    // Unlike the sort queries, these filter queries have no group by, so a product
                    // stored in several rows appears once per row.
                    UnSorted_Qry = "select * from PRODUCT_LIST where category_id = "+sqlLiteral(cat_id)+" and not subcategory_id = "+sqlLiteral(subcat_id)+"";
                }else{
                    Sorted_Qry = "select * from PRODUCT_LIST " +
                            "where subcategory = "+sqlLiteral(ItemSelected.replaceAll("\\'", ""))+" AND" +
                            " cast(pro_offerprice as integer)>="+"cast("+MinPriceRatio+" as integer)" +
                            " AND" +
                            " cast(pro_offerprice as integer)<=cast(" + MaxPriceRatio+" as integer)" +
                            " AND " +
                            "cast(discount as integer)>=cast("+MinDiscountRatio+" as integer)" +
                            " AND " +
                            "cast(discount as integer)<=cast("+MaxDiscountRatio+" as integer)" +
                            " AND (" +
                            Brands +")";

                    UnSorted_Qry = "select * from PRODUCT_LIST where category_id = "+sqlLiteral(cat_id)+" and not subcategory_id = "+sqlLiteral(subcat_id);
                }
                // Fills sortedProductlist and UnsortedProductlist; the loops below then put the
                // filtered rows first and the other subcategories after them.
                setSortedValues();
                setUnSortedValues();

                for(ProductData product:sortedProductlist){
                    productlist.add(product);
                }
                for(ProductData product:UnsortedProductlist){
                    productlist.add(product);
                }

                try {
                    setupViewPager(viewPager);
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                viewPager.setCurrentItem(pos);
            }

        }catch (Exception ex){
            Toast.makeText(this, ex.getMessage()+"", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Inserts one cart line into QTY_MASTER. Apostrophes are removed from most text values, and
     * every value goes through sqlLiteral. Returns the helper's result, with any value of 0 or
     * below reported as 0, or -1 after showing the exception as a toast.
     */
    public int InsertTrolley(String product_id, String product_name, String brand_name, String product_vary_id, String quanity, String price, String offer_price, String totprice, String prodefault_image, String count, String subcategory_type) {

        int ret = 0;

        try {

            // Later reads that fetch QTY_MASTER columns by index (product_vary_id at 3, count at
            // 9) assume the table declares its columns in this same order.
            String s = "insert into QTY_MASTER(product_id, product_name, brand_name, product_vary_id, quanity, price, offer_price, totprice, prodefault_image, count, pro_category) values(" +
                    sqlLiteral(product_id) +
                    "," + sqlLiteral(product_name.replaceAll("\\'", ""))

                    + ", " + sqlLiteral(brand_name.replaceAll("\\'", "")) +
                    ", " + sqlLiteral(product_vary_id) +
                    ", " + sqlLiteral(quanity.replaceAll("\\'", "")) +
                    "," + sqlLiteral(price.replaceAll("\\'", "")) +
                    ", " + sqlLiteral(offer_price) +
                    ", " + sqlLiteral(totprice) +
                    ", " + sqlLiteral(prodefault_image.replaceAll("\\'", "")) +
                    ", " + sqlLiteral(count.replaceAll("\\'", "")) +
                    ", " + sqlLiteral(subcategory_type.replaceAll("\\'", "")) + ");";

            ret = db_Helper.ExeCmd(s);
            // Non-positive results become 0, so a caller cannot tell a zero result from a negative
            // one.
            if (ret <= 0) {
                ret = 0;
            }
            return ret;

        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();

            return -1;

        }

    }

    /**
     * Downloads the signed-in user's cart and rebuilds QTY_MASTER from it. When the session
     * reports a login the local table is emptied, then InsertTrolley inserts each cart entry.
     * onPostExecute calls the activity's GetValues whether or not the download succeeded.
     */
    class GetMyCartAsyncTask extends AsyncTask<Void, String, String> {

        String UserId = "";
        int success = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The id is read on the main thread before the request. String concatenation turns a
            // null id into the text "null".
            session = new SessionManager(context);
            UserId = "" + session.getUserId();

            try {

                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00cc00, android.graphics.PorterDuff.Mode.MULTIPLY);

            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                List<String> param = new ArrayList<>();
                param.add(0, "tag=menu");

                Log.e("URL", "http://www.shop.example/api/cartlist?user_id=" + UserId);
                json = jsonParser.getJSONObject("http://www.shop.example/api/cartlist?user_id=" + UserId, param);

                Log.i("JSON", json.toString());
                success = json.getInt("success");

                // The local cart is emptied before success is checked, so for a signed-in user a
                // response whose success is not 1 leaves QTY_MASTER empty.
                try {
                    if (session.isLoggedIn()) {
                        String qry = "delete from QTY_MASTER";
                        ret = db_Helper.ExeCmd(qry);
                    }
                } catch (Exception e1) {

                }

                if (success != 1) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            try {
                // A missing carts array or a failing entry ends the loop, and the entries inserted
                // before it are kept.
                JSONArray cartArray = json.getJSONArray("carts");

                for (int i = 0; i < cartArray.length(); i++) {

                    String product_id = cartArray.getJSONObject(i).getString("product_id");
                    String product_name = cartArray.getJSONObject(i).getString("product_name");
                    String productvary_id = cartArray.getJSONObject(i).getString("product_varyid");
                    String PRoductCount = cartArray.getJSONObject(i).getString("quantity");
                    String totprice = cartArray.getJSONObject(i).getString("total");
                    // date_created is read and discarded, but getString still throws when the key
                    // is missing, which ends the loop at that entry.
                    cartArray.getJSONObject(i).getString("date_created");
                    String ProductWeigh = cartArray.getJSONObject(i).getString("product_varyname");

                    Log.e("Product Weight", ProductWeigh);
                    Log.e("Product Count", PRoductCount);

                    JSONObject jsnobj = cartArray.getJSONObject(i);

                    JSONArray productvaryArray = jsnobj.getJSONArray("productvary");
                    String price = productvaryArray.getJSONObject(0).getString("price");
                    String offer_price = productvaryArray.getJSONObject(0).getString("offerprice");

                    JSONArray productArray = jsnobj.getJSONArray("product");
                    String brand_name = productArray.getJSONObject(0).getString("brand_name");
                    String subcategory_type = productArray.getJSONObject(0).getString("subcategory");

                    JSONObject jsnobject = cartArray.getJSONObject(i);
                    JSONArray imageArray = jsnobject.getJSONArray("product_image");
                    // The image path from the response is appended to the shop's host to form a
                    // full address.
                    String prodefault_image = "http://shop.example" + imageArray.getJSONObject(0).getString("image");

                    // With this argument order, product_varyname is stored in the quanity column
                    // as the pack label and the server's quantity in the count column. Price and
                    // offer price come from the first productvary entry, and brand and subcategory
                    // from the first product entry.
                    try {
                        InsertTrolley(product_id, product_name, brand_name, productvary_id, ProductWeigh, price, offer_price,
                                totprice, prodefault_image, "" + PRoductCount, subcategory_type);
                    } catch (Exception e2) {

                    }
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread, so the reload and the pager rebuild come after the cart has
            // been written.
            GetValues();
        }
    }

    /**
     * Asks the server to drop one product variant from the user's wish list and shows the server's
     * message. If the request or the parsing fails, the default text in msg is shown instead.
     */
    class RemoveWishListAsyncTask extends AsyncTask<Void, String, String>{
        ProgressDialog progressDialog;

        String msg = "Network Issue.\n Please Check Your Intenet Connection1";
        int success = 0;

        String userID,provary,pid;

        public RemoveWishListAsyncTask(String userID, String provary, String pid) {
            this.userID = userID;
            this.provary = provary;
            this.pid = pid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The blocking progress dialog stays up until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(Product_DashBoard.this, "", "Loadings...", true);

        }

        @Override
        protected String doInBackground(Void... voids) {
            List<String> param = new ArrayList<>();
            param.add(0, "tag=menu");

            try {

                // The ids go into the query string as they are, with no URL encoding.
                json = jsonParser.getJSONObject("http://shop.example/api/removewishlist?user_id="+userID+"&product_id="+pid+"&productvary_id="+provary, param);

                Log.i("JSON", json.toString());

                // success is 1 when the server accepted the removal. Any other value selects the
                // server's error_msg, and a missing key goes to the catch and keeps the default
                // message.
                success = json.getInt("success");
                if (success == 1) {
                    msg = json.getString("msg");
                    String s = "update PRODUCT_LIST set wish_list=0 where product_id="+sqlLiteral(pid)+";";

                } else {
                    msg = json.getString("error_msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismisses the blocking dialog, then shows msg: the server's reply, or the default
            // network text if the request failed.
            progressDialog.dismiss();
            Toast.makeText(context, ""+msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds one product variant to the user's wish list on the server. On success it sets wish_list
     * to 1 on every PRODUCT_LIST row of that product id.
     */
    class AddWishListAsyncTask extends AsyncTask<Void, String, String>{
        ProgressDialog progressDialog;

        String msg = "Network Issue.\n Please Check Your Intenet Connection1";
        int success = 0;

        String userID,provary,pid;

        public AddWishListAsyncTask(String userID, String provary, String pid) {
            this.userID = userID;
            this.provary = provary;
            this.pid = pid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(Product_DashBoard.this, "", "Loadings...", true);


        }

        @Override
        protected String doInBackground(Void... voids) {
            // Each add(0, …) pushes to the front, so the list ends up in reverse order:
            // productvary_id, product_id, user_id, then tag=menu. The same values also go in the
            // query string.
            List<String> param = new ArrayList<>();
            param.add(0, "tag=menu");
            param.add(0, "user_id="+userID);
            param.add(0, "product_id="+pid);
            param.add(0, "productvary_id="+provary);

            try {

                json = jsonParser.getJSONObject("http://shop.example/api/add_wishlist?user_id="+userID+"&product_id="+pid+"&productvary_id="+provary, param);

                Log.i("Link","http://shop.example/api/removewishlist");
                Log.i("Link",""+param.toString());

                Log.i("JSON", json.toString());

                success = json.getInt("success");
                if (success == 1) {
                    msg = json.getString("msg");
                    // Marks every row of the product whatever its variant, because the update
                    // matches by product_id only.
                    String qry = "update PRODUCT_LIST set wish_list=1 where product_id="+sqlLiteral(pid)+";";
                    ret = db_Helper.ExeCmd(qry);

                } else {
                    msg = json.getString("error_msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Toast.makeText(context, ""+msg, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }

    }


    /**
     * Explore page. It lists subcategory names from subal, and a tap moves the pager to that
     * subcategory's page. As an inner class it needs an activity instance, which ExploreTab
     * supplies.
     */
    @SuppressLint("ValidFragment")
    class ExploreListViewFragment extends Fragment{

        ListView explore_listView;
        JSONArray jsonArray;

        SubCategoryAdapter subcategoryAdapter;

        ArrayList<HashMap<String, String>> Getarraysubsubcategorieslist = new ArrayList<>();
        int SelectedPosition;
        public ExploreListViewFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.fragment_explore_list_view, container, false);
            explore_listView = (ListView)v.findViewById(R.id.explore_listView);
            // The adapter reads the subal list directly, so it shows whatever list the activity
            // holds when the rows are drawn.
            subcategoryAdapter = new SubCategoryAdapter(context,subal);
            explore_listView.setAdapter(subcategoryAdapter);
            return v;
        }

        /**
         * getItem returns null and getItemId returns 0 for every row; only getCount and getView
         * carry data.
         */
        class SubCategoryAdapter extends BaseAdapter{
            ArrayList<HashMap<String, String>> subcatal;
            public SubCategoryAdapter(Context applicationContext, ArrayList<HashMap<String, String>> subcatal) {

                this.subcatal = subcatal;
            }

            @Override
            public int getCount() {
                return subcatal.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            /**
             * Inflates a new row on every call and does not reuse the recycled view. The row's
             * image is hidden, so only the name shows.
             */
            @Override
            public View getView(final int i, View view, ViewGroup viewGroup) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.singletext, null);


                TextView subcat_nametv = (TextView)view.findViewById(R.id.text);
                ImageView img = (ImageView) view.findViewById(R.id.image);
                img.setVisibility(View.GONE);

                final String subcat_name = subcatal.get(i).get("subcat_name");

                subcat_nametv.setText(subcat_name);

                subcat_nametv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // onPageSelected sets ItemSelected when the page changes.
                        // ExploreSelectedItem and SelectedPosition only record the tapped entry.
                        ExploreSelectedItem = subcatal.get(i).get("subcat_name");
                        SelectedPosition = i;

                        // page 0 is the Explore tab, so subcategory tabs start at 1
                        viewPager.setCurrentItem(SelectedPosition+1);

                    }
                });

                return view;
            }
        }
    }

    /**
     * One product page. SELECTEDPOSTION is its index into subal, and its adapter shows the rows of
     * productlist whose subcategory matches that entry's name. The first instance to create its
     * view starts the download, and the cart and wish-list tasks nested here update QTY_MASTER,
     * PRODUCT_LIST and the views.
     */
    @SuppressLint("ValidFragment")
    class AllProductsListViewFragment extends Fragment{

        ImageView imgbasket_ordercountadded1;
        RecyclerView recycleproduct_listView; // each tab's own list and empty view
        LinearLayout llNoItemShow;
        List<String> param = new ArrayList<>();
        JSONObject json;
        JSONArray jsonArray,jsonArray1,jsonArray2;
        /**
         * Index into subal for this page; the page number is this value plus one.
         */
        int SELECTEDPOSTION;

        Context context2;

        /**
         * Takes the subal index. Instances are created through ProductsTab, which supplies the
         * enclosing activity.
         */
        public AllProductsListViewFragment(int i) {
            SELECTEDPOSTION=i;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_all_products_list_view, container, false);
            // Looked up in the activity's layout, not in this fragment's view.
            _root = (ViewGroup) findViewById(R.id.productdetails_rootLayout);

            recycleproduct_listView = (RecyclerView) v.findViewById(R.id.recycleproduct_listView);
            llNoItemShow = (LinearLayout) v.findViewById(R.id.llNoItemShow);
            try {
                // Replaces the activity's shared helper with a new one each time a tab creates its
                // view.
                db_Helper = new Database(context);
                int ret = db_Helper.GetTableCount("QTY_MASTER");

                if (ret > 0) {
                    trolley_product_count_textview.setVisibility(View.VISIBLE);

                    if (ret <= 99) {
                        trolley_product_count_textview.setText("" + (ret));
                    } else {
                        trolley_product_count_textview.setText("99");
                    }
                } else {
                    trolley_product_count_textview.setVisibility(View.GONE);
                }
            } catch (Exception e) {}

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycleproduct_listView.setLayoutManager(layoutManager);

            try {
                // The static lists are shared, so clearing them here empties them for every tab,
                // not only this one.
                arrayproductlist.clear();
                arrayproductamountlist.clear();
            } catch (Exception e) {}

            // only the first fragment loads the product list from the server
            if (!isloaded) {
                new ProductListAsynTask(recycleproduct_listView, SELECTEDPOSTION).execute();
                isloaded = true;
            } else {
                // Tabs after the first build their adapter from productlist as it is at that
                // moment, so they show the no-item view until the first download has filled it.
                // notifyItemChanged is given the subcategory index, which the adapter treats as a
                // row position.
                myAdapter = new MyRecyclerViewAdapter(productlist);
                recycleproduct_listView.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged();
                myAdapter.notifyItemChanged(SELECTEDPOSTION);
                recycleproduct_listView.setItemAnimator(new DefaultItemAnimator());
            }

            return v;
        }

        /**
         * Fragment version of GetValues that shadows the activity's for every caller inside this
         * fragment, its adapter and its tasks. Unlike the activity's version it reads wish_list
         * from column 17, sets every count to 0 when the cart is empty, and does not rebuild the
         * pager, so callers refresh their own views.
         */
        public void GetValues(){


            try {

                productlist.clear();

                String Qry = "select * from PRODUCT_LIST group by product_id";
                Cursor csr = db_Helper.GetCursorData(Qry);

                int ret = csr.getCount();

                for (int i = 0; i < ret; i++) {

                    csr.moveToPosition(i);

                    String subcategory_id = csr.getString(0);
                    String brand_id = csr.getString(1);
                    String category_id = csr.getString(2);
                    String brand_name = csr.getString(3);
                    String product_id = csr.getString(4);
                    String category = csr.getString(5);
                    String subcategory = csr.getString(6);
                    String productname = csr.getString(7);

                    String pro_price ="";
                    String pro_offerprice = "";
                    String pro_quantity = "";
                    String product_vary_id = "";

                    String pro_default = csr.getString(12);
                    String pro_image = csr.getString(13);
                    String productVary = csr.getString(14);
                    String discount = csr.getString(15);
                    String count = csr.getString(16);

                    // Column 17 is the wish flag the rows show.
                    int wish_list = 0;
                    wish_list = csr.getInt(17);

                    new Database(context);

                    // When QTY_MASTER has no rows, every product's count becomes 0: a count of 3
                    // left in PRODUCT_LIST from an earlier sync shows as 0 once the cart is empty.
                    // The table is counted again for each product.
                    if(db_Helper.GetTableCount("QTY_MASTER")==0){
                        count="0";
                    }

                    JSONArray jsonar = new JSONArray(productVary);

                    for (int k = 0; k < 1; k++) {

                        pro_quantity = jsonar.getJSONObject(k).getString("quantity").toString();
                        product_vary_id = jsonar.getJSONObject(k).getString("id").toString();

                        pro_offerprice = jsonar.getJSONObject(k).getString("offerprice").toString();
                        pro_price = jsonar.getJSONObject(k).getString("price").toString();


                    }

                    // Unlike the activity's loads, this passes the stored wish flag, so wish icons
                    // survive a reload.
                    ProductData product = new ProductData(subcategory_id,"","","",
                            "",brand_id,
                            category_id,brand_name,
                            product_id,category,subcategory,
                            productname,pro_quantity,
                            product_vary_id,pro_price,pro_offerprice,
                            pro_default,pro_image,
                            productVary,discount,
                            Integer.parseInt(count),wish_list);
                    productlist.add(product);




                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            // The badge is hidden for an empty cart; otherwise it shows the row count, or 99 when
            // the count is above 99.
            try {

                int ret = new Database(context).GetTableCount("QTY_MASTER");

                if (ret > 0) {
                    trolley_product_count_textview.setVisibility(View.VISIBLE);
                    trolley_product_count_textview.setText("" + (ret));

                    if (ret > 99) {
                        trolley_product_count_textview.setText("99");
                    }
                } else {
                    trolley_product_count_textview.setVisibility(View.GONE);
                }


            } catch (Exception e) {

            }

        }

        /**
         * The same cart insert as the activity's InsertTrolley, used by the row buttons and
         * AddProductQwantity. Returns the helper's result, 0 for any non-positive result, or -1
         * after a toast.
         */
        public int InsertRecord(String product_id, String product_name, String brand_name, String product_vary_id, String quanity, String price, String offer_price, String totprice, String prodefault_image, String count, String subcategory_type) {

            int ret = 0;

            try {

                // The column order here sets the indexes later reads use: product_vary_id at 3 and
                // count at 9, provided QTY_MASTER declares its columns in this order.
                String s = "insert into QTY_MASTER(product_id, product_name, brand_name, product_vary_id, quanity, price, offer_price, totprice, prodefault_image, count, pro_category) values(" +
                        sqlLiteral(product_id) +
                        "," + sqlLiteral(product_name.replaceAll("\\'", ""))

                        + ", " + sqlLiteral(brand_name.replaceAll("\\'", "")) +
                        ", " + sqlLiteral(product_vary_id) +
                        ", " + sqlLiteral(quanity.replaceAll("\\'", "")) +
                        "," + sqlLiteral(price.replaceAll("\\'", "")) +
                        ", " + sqlLiteral(offer_price) +
                        ", " + sqlLiteral(totprice) +
                        ", " + sqlLiteral(prodefault_image.replaceAll("\\'", "")) +
                        ", " + sqlLiteral(count.replaceAll("\\'", "")) +
                        ", " + sqlLiteral(subcategory_type.replaceAll("\\'", "")) + ");";

                ret = db_Helper.ExeCmd(s);
                if (ret <= 0) {
                    ret = 0;
                }
                return ret;

            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();

                return -1;

            }

        }

        /**
         * Stores one downloaded product in PRODUCT_LIST with count 0 and the given wish flag.
         * Apostrophes are removed from most values, the variant JSON text included, before
         * sqlLiteral quotes them, so a name such as Baby's is stored as Babys.
         */
        public int InsertRecord2(String subcategory_id, String brand_id, String category_id, String brand_name, String product_id, String category, String subcategory, String productname, String product_vary_id, String pro_quantity, String pro_price, String pro_offerprice, String pro_default, String pro_image, String productVary, String discount, String wish_list) {

            try {


                int ret = 0;

                // count is always written as the text 0; the update in
                // ProductListAsynTask.onPostExecute later copies the cart counts in from
                // QTY_MASTER.
                String s = "insert into PRODUCT_LIST(subcategory_id, brand_id, category_id, brand_name, product_id, category, subcategory, productname,product_vary_id, pro_quantity, pro_price, pro_offerprice, pro_default, pro_image, productVary, discount, count, wish_list) values(" +
                        sqlLiteral(subcategory_id.replaceAll("\\'", "")) +
                        "," + sqlLiteral(brand_id.replaceAll("\\'", ""))

                        + ", " + sqlLiteral(category_id.replaceAll("\\'", "")) +
                        ", " + sqlLiteral(brand_name.replaceAll("\\'", "")) +
                        "," + sqlLiteral(product_id.replaceAll("\\'", "")) +
                        ", " + sqlLiteral(category.replaceAll("\\'", "")) +
                        ", " + sqlLiteral(subcategory.replaceAll("\\'", "")) +
                        ", " + sqlLiteral(productname.replaceAll("\\'", "")) +
                        "," + sqlLiteral(product_vary_id) +
                        "," + sqlLiteral(pro_quantity.replaceAll("\\'", "")) +
                        ", " + sqlLiteral(pro_price.replaceAll("\\'", ""))+
                        "," + sqlLiteral(pro_offerprice.replaceAll("\\'", "")) +
                        ", " + sqlLiteral(pro_default.replaceAll("\\'", "")) +
                        ", " + sqlLiteral(pro_image.replaceAll("\\'", "")) +
                        "," + sqlLiteral(productVary.replaceAll("\\'", "")) +
                        "," + sqlLiteral(discount) +
                        ", '0', " + sqlLiteral(wish_list) + ");";

                ret = db_Helper.ExeCmd(s);
                if (ret <= 0) {
                    ret = 0;

                }
                return ret;
            } catch (Exception e) {

                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                return -1;

            }
        }

        /**
         * When an activity started from this fragment returns, copies cart counts into
         * PRODUCT_LIST, reloads productlist and rebuilds the pager on the page that was showing.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            try {
                // The same count copy as in onResume; the newline inside the query text is
                // ordinary whitespace to SQLite.
                String qry = "update PRODUCT_LIST set count = (select count from QTY_MASTER where product_vary_id = PRODUCT_LIST.product_vary_id) \nwhere product_vary_id in (select product_vary_id from QTY_MASTER)";
                ret = db_Helper.ExeCmd(qry);
                productlist.clear();
                GetValues();

                // The pager is rebuilt, so the page number is saved first and set again
                // afterwards.
                final int pos = viewPager.getCurrentItem();
                try {
                    setupViewPager(viewPager);
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                viewPager.setCurrentItem(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Lists a product's pack sizes in the selection dialog, from maps with the keys quantity,
         * price and offerprice. The list price is struck through beside the offer price.
         */
        class ProAmountAdapter extends BaseAdapter {
            Context mcontext;
            ArrayList<HashMap<String, String>> productamountlist;

            public ProAmountAdapter(Context applicationContext, ArrayList<HashMap<String, String>> arrayproductamountlist) {

                this.mcontext = applicationContext;
                this.productamountlist = arrayproductamountlist;
            }

            @Override
            public int getCount() {
                return productamountlist.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.product_selpacksize_list, null);

                TextView products_quanityamount, products_priceslist, products_offerspriceslist;

                products_quanityamount = (TextView) convertView.findViewById(R.id.products_quanityamount);
                products_priceslist = (TextView) convertView.findViewById(R.id.products_priceslist);
                products_offerspriceslist = (TextView) convertView.findViewById(R.id.products_offerpriceslist);

                // OR keeps the view's existing paint flags and adds the strike-through.
                products_priceslist.setPaintFlags(products_priceslist.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                final String product_quanity = productamountlist.get(position).get("quantity");

                products_quanityamount.setText(product_quanity);

                final String pro_priceslist = "\u20B9 " + productamountlist.get(position).get("price");
                products_priceslist.setText(pro_priceslist);

                final String pro_offerspriceslist = "\u20B9 " + productamountlist.get(position).get("offerprice");
                products_offerspriceslist.setText(pro_offerspriceslist);



                return convertView;
            }

        }

        /**
         * Rows for one product page. The adapter keeps its own copies of the matching products, so
         * pack choices, counts and wish flags set on a row change the copy and not productlist.
         * The count each row shows is read from QTY_MASTER at the end of its bind.
         */
        public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.DataObjectHolder>
        {
            private String LOG_TAG = "MyRecyclerViewAdapter";
            /**
             * The rows this adapter shows; the constructor fills it once.
             */
            private ArrayList<ProductData> mDataset = new ArrayList<>();
            /**
             * Shared by all rows. Each bind reads it before replacing it with the row's own value,
             * so at that first read it still holds the previous row's count.
             */
            int addedqty = 0;

            public class DataObjectHolder extends RecyclerView.ViewHolder
            {
                LinearLayout ll_productaddbtn,ll_productaddminus;
                ImageView product_minustv,product_plustv,product_addbtn,ivDropdown_ProductDetails;
                TextView product_tv_OrderCnt, tv_prices, product_addtv, tv_offerprices, tv_productname,
                tv_brandname,et_quanity,et_quanity1;
                ImageView productimageloading,ivwishlist_ProductDetails;

                public DataObjectHolder(View itemView)
                {
                    super(itemView);
                    ll_productaddbtn = (LinearLayout)itemView.findViewById(R.id.ll_productaddbtn);
                    ll_productaddminus = (LinearLayout)itemView.findViewById(R.id.ll_productaddminus);
                    product_minustv = (ImageView) itemView.findViewById(R.id.product_minustv);
                    product_plustv = (ImageView) itemView.findViewById(R.id.product_plustv);
                    product_addbtn = (ImageView) itemView.findViewById(R.id.product_addbtn);
                    ivDropdown_ProductDetails = (ImageView) itemView.findViewById(R.id.ivDropdown_ProductDetails);
                    product_tv_OrderCnt = (TextView) itemView.findViewById(R.id.product_tv_OrderCnt);
                    tv_prices = (TextView) itemView.findViewById(R.id.products_prices);
                    product_addtv = (TextView) itemView.findViewById(R.id.product_addtv);
                    tv_offerprices = (TextView) itemView.findViewById(R.id.products_offerprices);
                    tv_productname = (TextView) itemView.findViewById(R.id.products_name);
                    tv_brandname = (TextView) itemView.findViewById(R.id.products_subtitle);
                    et_quanity = (TextView) itemView.findViewById(R.id.products_quanity);
                    et_quanity1 = (TextView) itemView.findViewById(R.id.products_quanity1);
                    productimageloading = (ImageView) itemView.findViewById(R.id.products_images);
                    ivwishlist_ProductDetails = (ImageView) itemView.findViewById(R.id.ivwishlist_ProductDetails);


                }

            }

            /**
             * Filters myDatasets to the rows whose subcategory equals the name of subal entry
             * SELECTEDPOSTION and copies each match into a new ProductData. It then points the
             * activity's FilteredItems at the result.
             */
            public MyRecyclerViewAdapter(ArrayList<ProductData> myDatasets)
            {
                // Also records the tab's subcategory name in the activity field
                // ExploreSelectedItem; the adapter created last sets the value that remains.
                ExploreSelectedItem = subal.get(SELECTEDPOSTION).get("subcat_name");
                if(myDatasets.size()>0){
                    mDataset.clear();
                }
                int j=0;

                // keep only the products of the selected subcategory
                for(int i=0;i<myDatasets.size();i++){

                    // Exact, case-sensitive string match on the subcategory name; a row whose
                    // stored name differs in any character is left out.
                    if(myDatasets.get(i).getSubcategory().equals(ExploreSelectedItem)) {

                        // A new object per match, so later setters on mDataset rows do not reach
                        // productlist.
                        ProductData product = new ProductData(myDatasets.get(i).getSubcategory_id(),
                                myDatasets.get(i).getSubcategory(),
                                myDatasets.get(i).getModel(),
                                myDatasets.get(i).getSubsubcategory_id(),
                                myDatasets.get(i).getStatus(),
                                myDatasets.get(i).getBrand_id(),
                                myDatasets.get(i).getCategory_id(),
                                myDatasets.get(i).getBrand_name(),
                                myDatasets.get(i).getProduct_id(),
                                myDatasets.get(i).getCategory(),
                                myDatasets.get(i).getSubcategory(),
                                myDatasets.get(i).getProductname(),
                                myDatasets.get(i).getPro_quantity(),
                                myDatasets.get(i).getproduct_vary_id(),
                                myDatasets.get(i).getPro_price(),
                                myDatasets.get(i).getPro_offerprice(),
                                myDatasets.get(i).getPro_default(),
                                myDatasets.get(i).getPro_image(),
                                myDatasets.get(i).getProductVary(),
                                myDatasets.get(i).getDiscount(),
                                myDatasets.get(i).getAddedOty(),
                                myDatasets.get(i).getWish_list());

                        mDataset.add(product);
                        j++;
                    }
                }


                // FilteredItems refers to this adapter's list itself, so later changes to mDataset
                // show through it.
                FilteredItems = mDataset;
                notifyDataSetChanged();
            }

            @Override
            public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(com.normevik.fractalsandroii.grocery.R.layout.products_details, parent, false);

                DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
                return dataObjectHolder;
            }

            /**
             * Binds one product row and wires its buttons. The add/minus toggle is first set from
             * addedqty, and the cart lookup at the end sets it again from QTY_MASTER, so the
             * database decides what a bound row shows.
             */
            @Override
            public void onBindViewHolder(final DataObjectHolder holder, final int position)
            {


                // ps becomes the position plus one: the row at position 4 sets it to 5.
                Product_DashBoard.this.ps=position;
                Product_DashBoard.this.ps++;

                // Any bound row makes the basket visible.
                imgbasket_ordercountadded.setVisibility(View.VISIBLE);

                final String product_id = mDataset.get(position).getProduct_id();
                final String brand_name = mDataset.get(position).getBrand_name();
                final String price = mDataset.get(position).getPro_price();
                mDataset.get(position).getPro_price().toString().trim();
                String offer_price = mDataset.get(position).getPro_offerprice();
                mDataset.get(position).getPro_offerprice().toString().trim();

                // quanity and productvary_id are activity fields that every bind overwrites; the
                // click handlers read the variant again from mDataset before using it.
                quanity = mDataset.get(position).getPro_quantity();
                productvary_id = mDataset.get(position).getproduct_vary_id();
                // The wish flag here is only logged; the icon is set from the flag near the end of
                // the bind.
                int wish = mDataset.get(position).getWish_list();
                String WISHLIST = ""+wish;
                try {
                    Log.i("WISHLIST",""+WISHLIST);
                }catch (Exception ex){

                }
                final String product_name = mDataset.get(position).getProductname();

                // The stored image path is relative; prefixing the shop's host gives the address
                // Glide loads.
                final String prodefault_image = "http://shop.example"+mDataset.get(position).getPro_image();

                // Glide cancels any earlier load into the same ImageView, so a recycled row does
                // not keep the previous product's image.
                Glide.with(context).load(prodefault_image).into(holder.productimageloading);


                holder.tv_productname.setText(product_name);
                holder.tv_brandname.setText(brand_name);
                holder.tv_prices.setText("\u20b9 "+price);

                // The list price is struck through; the offer price beside it is the one the cart
                // totals use.
                holder.tv_prices.setPaintFlags(holder.tv_prices.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tv_offerprices.setText("\u20b9 "+offer_price);

                holder.et_quanity.setText(quanity);

                // addedqty still holds the value of the previously bound row at this point; the
                // next line loads this row's value.
                holder.product_tv_OrderCnt.setText(""+addedqty);
                addedqty = mDataset.get(position).getAddedOty();

                try {

                    // Wish toggle. For a signed-in user it flips the icon, starts
                    // AddWishListAsyncTask or RemoveWishListAsyncTask and flips the row's flag
                    // straight away; otherwise it opens LoginActivity with LoginType set to
                    // DashBoardLogin.
                    holder.ivwishlist_ProductDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            session = new SessionManager(context);
                            if(session.isLoggedIn()){

                                String uid ="";


                                uid = session.getUserID();
                                String producid = mDataset.get(position).getProduct_id();
                                String producveryid = mDataset.get(position).getproduct_vary_id();


                                int inWishList = mDataset.get(position).getWish_list();
                                // 0 means the product is not in the wish list; any other value
                                // counts as in it, and the tap removes it.
                                if(inWishList == 0) {

                                    holder.ivwishlist_ProductDetails.setImageResource(R.drawable.wish_list_ok);
                                    AddWishListAsyncTask addWishListAsyncTask = new AddWishListAsyncTask(uid,producveryid,producid);
                                    addWishListAsyncTask.execute();

                                    // The flag changes before the server answers, so a failed
                                    // request still leaves the row flagged until the next reload.
                                    mDataset.get(position).setWish_list(1);

                                }else{

                                    holder.ivwishlist_ProductDetails.setImageResource(R.drawable.wish_list_no);
                                    RemoveWishListAsyncTask removeWishListAsyncTask = new RemoveWishListAsyncTask(uid,producveryid,producid);
                                    removeWishListAsyncTask.execute();

                                    mDataset.get(position).setWish_list(0);
                                }

                            }else{

                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("LoginType","DashBoardLogin");
                                startActivity(intent);

                            }
                        }
                    });
                }catch (Exception ex){

                }



                try {
                    // Pack-size list shared by the dialog's adapter and its click handler; it is
                    // cleared and refilled each time the dialog opens.
                    final ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();
                    // Captured row position; the dialog's handler writes the chosen pack to this
                    // row's copy.
                    final int selectedpos = position;

                    holder.et_quanity.setOnClickListener(new View.OnClickListener() {
                        ListView sel_listview;
                        ProAmountAdapter proamountAdapter;

                        @Override
                        public void onClick(View v) {
                            // A product with one pack size opens no dialog. Unparsable JSON is
                            // logged and the dialog still opens, with an empty list.
                            final String provary = mDataset.get(position).
                                    getProductVary();

                            try {

                                JSONArray jsonar = new JSONArray(provary);

                                if(jsonar.length()==1){
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            final Dialog d = new Dialog(Product_DashBoard.this, R.style.AppCompatAlertDialogStyle);
                            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            d.setContentView(R.layout.product_selpacksize_dialog);
                            d.setCancelable(true);
                            d.setCanceledOnTouchOutside(true);


                            try {


                                al.clear();
                                // Each variant becomes one map with quantity, product_vary_id,
                                // price and offerprice, in JSON order.
                                JSONArray jsonar = new JSONArray(provary);

                                for (int k = 0; k < jsonar.length(); k++) {
                                    String quantity = jsonar.getJSONObject(k).getString("quantity").toString();
                                    String product_vary_id = jsonar.getJSONObject(k).getString("id").toString();

                                    String offerprice = jsonar.getJSONObject(k).getString("offerprice").toString();
                                    String price = jsonar.getJSONObject(k).getString("price").toString();

                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("quantity", quantity);
                                    map.put("product_vary_id", product_vary_id);
                                    map.put("price", price);
                                    map.put("offerprice", offerprice);

                                    al.add(map);


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            sel_listview = (ListView) d.findViewById(R.id.product_selpacksize_list);

                            proamountAdapter = new ProAmountAdapter(Product_DashBoard.this,al);
                            sel_listview.setAdapter(proamountAdapter);

                            proamountAdapter.notifyDataSetChanged();

                            // Choosing a pack updates the row's texts and its copy's variant id,
                            // quantity, offer price and price, then reads the cart line for that
                            // product and pack to show its count.
                            sel_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                                    try {

                                        holder.et_quanity.setText(""+al.get(pos).get("quantity"));
                                        holder.tv_prices.setText("\u20b9 "+al.get(pos).get("price"));
                                        holder.tv_offerprices.setText("\u20b9 "+al.get(pos).get("offerprice"));

                                        String product_vary_id = ""+al.get(pos).get("product_vary_id");
                                        String quantity = ""+al.get(pos).get("quantity");
                                        String offerPrice = ""+al.get(pos).get("offerprice");
                                        String originalPrice = ""+al.get(pos).get("price");

                                        // The chosen pack becomes the current variant of the row's
                                        // copy, so later add, plus and minus taps act on that
                                        // pack's cart line.
                                        mDataset.get(selectedpos).setproduct_vary_id(product_vary_id);
                                        mDataset.get(selectedpos).setPro_quantity(quantity);
                                        mDataset.get(selectedpos).setPro_offerprice(offerPrice);
                                        mDataset.get(selectedpos).setPro_price(originalPrice);
                                        mDataset.get(selectedpos).getSubcategory();

                                        // Qry is an activity field, and its value is used only for
                                        // this lookup.
                                        Qry = "select * from QTY_MASTER where product_id="+sqlLiteral(product_id)+" and  product_vary_id = "+sqlLiteral(product_vary_id);
                                        Cursor listcsr = db_Helper.GetCursorData(Qry);
                                        // ret is the number of matching cart lines. It is stored
                                        // as AddedOty, and the count read below replaces what the
                                        // row shows.
                                        ret = listcsr.getCount();

                                        mDataset.get(selectedpos).setAddedOty(ret);


                                        holder.product_tv_OrderCnt.setText(""+ret);




                                        // No cart line for the chosen pack shows the add button;
                                        // one or more shows the plus/minus strip with the first
                                        // line's count.
                                        if(ret==0){


                                            holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                                            holder.ll_productaddminus.setVisibility(View.GONE);

                                        }else{



                                            holder.ll_productaddbtn.setVisibility(View.GONE);
                                            holder.ll_productaddminus.setVisibility(View.VISIBLE);

                                            // Index 9 is count in the column list InsertRecord
                                            // writes, product_id at 0 through pro_category at 10,
                                            // provided the table declares its columns in that
                                            // order.
                                            listcsr.moveToPosition(0);
                                            int count =  listcsr.getInt(9);
                                            holder.product_tv_OrderCnt.setText(""+count);



                                        }

                                    }catch (Exception ex){
                                        Toast.makeText(Product_DashBoard.this, ""+ex.getMessage(), Toast.LENGTH_SHORT).show();

                                    }
                                    // cancel also dismisses the dialog.
                                    d.cancel();

                                }
                            });




                            d.show();
                        }
                    });
                    try {

                        String provary = mDataset.get(position).getProductVary();
                        JSONArray jsonar = new JSONArray(provary);

                        // One pack size shows the plain label et_quanity1 and hides the dropdown
                        // arrow; several pack sizes show the clickable et_quanity with its arrow.
                        if(jsonar.length()==1){
                            holder.et_quanity1.setVisibility(View.VISIBLE);
                            holder.et_quanity1.setText(quanity);
                            holder.et_quanity.setVisibility(View.GONE);
                            holder.ivDropdown_ProductDetails.setVisibility(View.GONE);
                        }else{

                            holder.et_quanity1.setVisibility(View.GONE);
                            holder.et_quanity.setVisibility(View.VISIBLE);
                            holder.et_quanity.setText(quanity);

                            holder.ivDropdown_ProductDetails.setVisibility(View.VISIBLE);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                    // Provisional toggle from the stored count; the cart lookup at the end of the
                    // bind sets the final state.
                    if (addedqty == 0) {
                        holder.ll_productaddminus.setVisibility(View.GONE);
                        holder.ll_productaddbtn.setVisibility(View.VISIBLE);

                        holder.product_tv_OrderCnt.setText("" + addedqty);
                    } else {
                        holder.ll_productaddminus.setVisibility(View.VISIBLE);
                        holder.ll_productaddbtn.setVisibility(View.GONE);

                        holder.product_tv_OrderCnt.setText("" + addedqty);
                    }


                    // Add label. It raises the count shown, flashes the basket, then either
                    // inserts a cart line with the new count or rewrites the existing line, and
                    // reloads productlist before redrawing.
                    holder.product_addtv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            holder.ll_productaddminus.setVisibility(View.VISIBLE);
                            holder.ll_productaddbtn.setVisibility(View.GONE);


                            // The new count is the text shown plus one, so a row showing 0 becomes
                            // 1.
                            int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                            ++temp;
                            holder.product_tv_OrderCnt.setText("" + temp);
                            mDataset.get(position).setAddedOty(temp);

                            // The basket switches to basket1 and back to basket after
                            // Green_light_show milliseconds, through a Handler on the main thread.
                            imgbasket_ordercountadded.setImageResource(R.drawable.basket1);


                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    imgbasket_ordercountadded.setImageResource(R.drawable.basket);

                                }
                            }, Green_light_show);

                            productvary_id = mDataset.get(position).getproduct_vary_id();
                            quanity = mDataset.get(position).getPro_quantity();

                            final String subcategory_type = mDataset.get(position).getSubcategory();

                            productvary_id = mDataset.get(position).getproduct_vary_id();
                            // Counts cart lines for this product and the row's current pack; 0
                            // means the product is not yet in the cart in this pack.
                            ret = db_Helper.GetTableCount("QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id));

                            // With no line yet, a new one is inserted with the new count;
                            // otherwise the existing line is rewritten.
                            if (ret == 0) {

                                String totprice = mDataset.get(position).getPro_offerprice().toString().trim();
                                // totprice keeps the whole-number part of the offer price, so
                                // 45.50 becomes 45; split with limit 2 cuts at the first dot only.
                                totprice = totprice.split("\\.", 2)[0];

                                String price = mDataset.get(position).getPro_price();
                                String offer_price = mDataset.get(position).getPro_offerprice();

                                // temp is replaced by InsertRecord's return value, so the copy's
                                // AddedOty holds that result rather than the count shown.
                                temp = InsertRecord(product_id, product_name, brand_name, productvary_id, quanity, price, offer_price,
                                        totprice, prodefault_image, "" + temp,subcategory_type);
                                mDataset.get(position).setAddedOty(temp);

                            } else {

                                String totprice = mDataset.get(position).getPro_offerprice().toString().trim();

                                totprice = totprice.split("\\.", 2)[0];


                                // In this path totprice is written as the whole-number unit offer
                                // price, quoted as text.
                                String qry = "update QTY_MASTER set count=" + temp + ", totprice= " + sqlLiteral(totprice) + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id);
                                ret = db_Helper.ExeCmd(qry);

                                mDataset.get(position).setAddedOty(temp);

                            }

                            // Refreshes the badge after the write; a count of 99 or more shows 99.
                            try {
                                int ret = new Database(context).GetTableCount("QTY_MASTER");

                                if (ret > 0) {
                                    trolley_product_count_textview.setVisibility(View.VISIBLE);
                                    trolley_product_count_textview.setText("" + (ret));

                                    if (ret >= 99) {
                                        trolley_product_count_textview.setText("99");
                                    }
                                } else {
                                    trolley_product_count_textview.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {

                            }

                            mDataset.get(position).setAddedOty(temp);

                            try {
                                // This is the fragment's GetValues. It refills productlist, which
                                // mDataset does not share, so notifyDataSetChanged rebinds the
                                // same copies and each row reads its count again from QTY_MASTER.
                                GetValues();
                                notifyDataSetChanged();

                            } catch (Exception e) {
                            }


                        }
                    });


                    // Add button. It follows the same flow as the add label, except that an
                    // existing cart line's totprice becomes the offer price times the new count.
                    holder.product_addbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            holder.ll_productaddminus.setVisibility(View.VISIBLE);
                            holder.ll_productaddbtn.setVisibility(View.GONE);

                            imgbasket_ordercountadded.setImageResource(R.drawable.basket1);

                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    imgbasket_ordercountadded.setImageResource(R.drawable.basket);

                                }
                            }, Green_light_show);

                            // Parsed from the text on screen, so the shown count is the base for
                            // the new value.
                            int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                            ++temp;
                            holder.product_tv_OrderCnt.setText("" + temp);
                            mDataset.get(position).setAddedOty(temp);

                            productvary_id = mDataset.get(position).getproduct_vary_id();
                            quanity = mDataset.get(position).getPro_quantity();

                            final String subcategory_type = mDataset.get(position).getSubcategory();

                            productvary_id = mDataset.get(position).getproduct_vary_id();

                            ret = db_Helper.GetTableCount("QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id));

                            if (ret == 0) {

                                String totprice = mDataset.get(position).getPro_offerprice().toString().trim();
                                totprice = totprice.split("\\.", 2)[0];

                                String price = mDataset.get(position).getPro_price();
                                String offer_price = mDataset.get(position).getPro_offerprice();

                                temp = InsertRecord(product_id, product_name, brand_name, productvary_id, quanity, price, offer_price,
                                        totprice, prodefault_image, "" + temp,subcategory_type);
                                mDataset.get(position).setAddedOty(temp);

                            } else {

                                String totprice = mDataset.get(position).getPro_offerprice().toString().trim();
                                totprice = totprice.split("\\.", 2)[0];

                                // totprice becomes the whole offer price times the count: 45.50
                                // with a count of 3 gives 45 × 3 = 135. The value goes into the
                                // update unquoted, as a number.
                                totprice = "" + Integer.parseInt(totprice) * temp;

                                String qry = "update QTY_MASTER set count=" + temp + ", totprice= " + totprice + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id);
                                ret = db_Helper.ExeCmd(qry);

                                mDataset.get(position).setAddedOty(temp);

                                try {
                                    int ret = new Database(context).GetTableCount("QTY_MASTER");

                                    if (ret > 0) {
                                        trolley_product_count_textview.setVisibility(View.VISIBLE);
                                        trolley_product_count_textview.setText("" + (ret));

                                        if (ret > 99) {
                                            trolley_product_count_textview.setText("99");
                                        }
                                    } else {
                                        trolley_product_count_textview.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {

                                }
                            }

                            mDataset.get(position).setAddedOty(temp);

                            try {
                                // Reload, then redraw, as in the add label's handler.
                                GetValues();
                                notifyDataSetChanged();

                            } catch (Exception e) {
                            }
                        }

                    });

                    // Plus button on a row already in the cart. It raises the shown count, inserts
                    // or updates the cart line as the add button does, then refreshes the badge
                    // for either path.
                    holder.product_plustv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                            ++temp;
                            mDataset.get(position).setAddedOty(temp);
                            holder.product_tv_OrderCnt.setText("" + temp);


                            imgbasket_ordercountadded.setImageResource(R.drawable.basket1);

                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    imgbasket_ordercountadded.setImageResource(R.drawable.basket);

                                }
                            }, Green_light_show);

                            productvary_id = mDataset.get(position).getproduct_vary_id();
                            quanity = mDataset.get(position).getPro_quantity();

                            final String subcategory_type = mDataset.get(position).getSubcategory();

                            productvary_id = mDataset.get(position).getproduct_vary_id();

                            ret = db_Helper.GetTableCount("QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id));

                            if (ret == 0) {

                                String totprice = mDataset.get(position).getPro_offerprice().toString().trim();
                                totprice = totprice.split("\\.", 2)[0];

                                String price = mDataset.get(position).getPro_price();
                                String offer_price = mDataset.get(position).getPro_offerprice();

                                temp = InsertRecord(product_id, product_name, brand_name, productvary_id, quanity, price, offer_price,
                                        totprice, prodefault_image, "" + temp,subcategory_type);

                                mDataset.get(position).setAddedOty(temp);
                            } else {

                                String totprice = mDataset.get(position).getPro_offerprice().toString().trim();
                                totprice = totprice.split("\\.", 2)[0];

                                // The whole offer price times the new count, written unquoted.
                                totprice = "" + Integer.parseInt(totprice) * temp;

                                String qry = "update QTY_MASTER set count=" + temp + ", totprice= " + totprice + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id);
                                ret = db_Helper.ExeCmd(qry);

                                mDataset.get(position).setAddedOty(temp);
                            }

                            try {
                                int ret = new Database(context).GetTableCount("QTY_MASTER");

                                if (ret > 0) {
                                    trolley_product_count_textview.setVisibility(View.VISIBLE);
                                    trolley_product_count_textview.setText("" + (ret));

                                    if (ret > 99) {
                                        trolley_product_count_textview.setText("99");
                                    }
                                } else {
                                    trolley_product_count_textview.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {

                            }

                            mDataset.get(position).setAddedOty(temp);

                            try {
                                GetValues();
                                notifyDataSetChanged();

                            } catch (Exception e) {
                            }
                        }

                    });

                    // Minus button. The count drops by one: at 0 the cart line for this product
                    // and pack is deleted; otherwise its count and totprice are rewritten.
                    holder.product_minustv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            productvary_id = mDataset.get(position).getproduct_vary_id();
                            // productvary_id and productvary_id_new hold the same value; the
                            // delete and the update use productvary_id_new.
                            int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                            String productvary_id_new = mDataset.get(position).getproduct_vary_id();

                            --temp;

                            mDataset.get(position).getPro_quantity();
                            mDataset.get(position).getPro_price();
                            mDataset.get(position).getPro_offerprice();
                            mDataset.get(position).getPro_price().toString().trim();

                            String totprice = price.split("\\.", 2)[0];
                            String totorgprice = "" + Integer.parseInt(totprice) * temp;

                            // A count that reaches 0 removes the line, and the row then shows the
                            // add button again.
                            if (temp == 0) {

                                // Deletes only the line for this product and the row's current
                                // pack; the product's other packs stay in the cart.
                                String qry = "delete from QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id_new);
                                ret = db_Helper.ExeCmd(qry);

                                mDataset.get(position).setAddedOty(temp);

                                try {
                                    int ret = new Database(context).GetTableCount("QTY_MASTER");

                                    if (ret > 0) {
                                        trolley_product_count_textview.setVisibility(View.VISIBLE);
                                        trolley_product_count_textview.setText("" + (ret));

                                        if (ret > 99) {
                                            trolley_product_count_textview.setText("99");
                                        }
                                    } else {
                                        trolley_product_count_textview.setVisibility(View.GONE);
                                    }
                                } catch (Exception ex) {
                                }
                                // Reloads after the delete; the views below reset the row itself.
                                try {
                                    GetValues();
                                } catch (Exception ex) {
                                }

                            } else {

                                // For a count above 0, totprice is the whole offer price times
                                // that count: 45.50 with 2 left gives 90.
                                totprice = mDataset.get(position).getPro_offerprice().toString().trim();
                                totprice = totprice.split("\\.", 2)[0];
                                totprice = "" + Integer.parseInt(totprice) * temp;

                                String qry = "update QTY_MASTER set count=" + temp + ", totprice= " + totprice + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id_new);
                                ret = db_Helper.ExeCmd(qry);

                                mDataset.get(position).setAddedOty(temp);
                                try {
                                    int ret = new Database(context).GetTableCount("QTY_MASTER");

                                    if (ret > 0) {
                                        trolley_product_count_textview.setVisibility(View.VISIBLE);
                                        trolley_product_count_textview.setText("" + (ret));

                                        if (ret > 99) {
                                            trolley_product_count_textview.setText("99");
                                        }
                                    } else {
                                        trolley_product_count_textview.setVisibility(View.GONE);
                                    }
                                } catch (Exception ex) {
                                }

                                try {
                                    GetValues();
                                } catch (Exception ex) {
                                }
                            }

                            if (temp == 0) {

                                holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                                holder.ll_productaddminus.setVisibility(View.GONE);


                                holder.product_tv_OrderCnt.setText("" + temp);
                                mDataset.get(position).setAddedOty(temp);

                            } else {
                                // A negative count also brings back the add button.
                                if (temp < 0) {

                                    holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                                    holder.ll_productaddminus.setVisibility(View.GONE);
                                }

                                holder.product_tv_OrderCnt.setText("" + temp);
                                mDataset.get(position).setAddedOty(temp);

                                try {

                                    GetValues();
                                } catch (Exception e) {
                                }

                            }

                        }
                    });

                }catch (Exception ex){
                    return;
                }

                // Wish icon from the flag on the row's copy: 1 shows wish_list_ok, and any other
                // value shows wish_list_no.
                try {
                    int wl = mDataset.get(position).getWish_list();
                    if(wl==1){

                        holder.ivwishlist_ProductDetails.setImageResource(R.drawable.wish_list_ok);
                    }else{

                        holder.ivwishlist_ProductDetails.setImageResource(R.drawable.wish_list_no);
                    }
                }catch (Exception ex){

                }

                // Sets the add/minus toggle last. A cart line for this product and the row's
                // current pack shows its count; no line shows the add button. On any failure, the
                // state set by the earlier steps stays.
                try {

                    String productvary_id = mDataset.get(position).getproduct_vary_id();

                    // Reads count and totprice, but only count is shown.
                    String qry = "Select count, totprice from  QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id = " + sqlLiteral(productvary_id);
                    Cursor cr = db_Helper.GetCursorData(qry);
                    ret = cr.getCount();

                    if (ret == 0) {
                        holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                        holder.ll_productaddminus.setVisibility(View.GONE);

                    } else {
                        // When more than one line matches, the first line's count is shown.
                        cr.moveToPosition(0);
                        String pro_dcount = cr.getString(0);
                        cr.getString(1);

                        holder.ll_productaddbtn.setVisibility(View.GONE);
                        holder.ll_productaddminus.setVisibility(View.VISIBLE);

                        holder.product_tv_OrderCnt.setText("" + pro_dcount);

                    }
                }catch (Exception ex){

                }


            }

            /**
             * Appends to the end of the list and reports the given index as inserted.
             */
            public void addItem(ProductData dataObj, int index)
            {
                mDataset.add(dataObj);
                notifyItemInserted(index);
            }

            /**
             * Removes the item at the given index and reports that index as removed; an index out
             * of range throws.
             */
            public void deleteItem(int index) {
                mDataset.remove(index);
                notifyItemRemoved(index);
            }

            /**
             * Counting an empty list also swaps the list for the no-item view. The returned count
             * is the list size; the initial 1 is returned only if changing the views throws before
             * the size is read.
             */
            @Override
            public int getItemCount()
            {
                int ret = 1;

                try{
                    if(mDataset.size()==0){
                        llNoItemShow.setVisibility(View.VISIBLE);
                        recycleproduct_listView.setVisibility(View.GONE);
                        ret = mDataset.size();

                    }else{
                        ret = mDataset.size();
                    }
                }catch (Exception e){

                }

                return ret;
            }

        }

        /**
         * Asks the server to remove a product variant from the user's cart. On success it deletes
         * the matching QTY_MASTER line, reloads productlist and gives the list a new adapter built
         * from it.
         */
        class RemoveProductFromTrolley extends AsyncTask<Void,String,String>{

            String product_id = "",product_vary_id = "",userID = "",qry = "";

            int success = 0;

            public RemoveProductFromTrolley(String product_id,String product_vary_id){

                this.product_id = product_id;
                this.product_vary_id = product_vary_id;
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {

                    NewProgressBar.setVisibility(View.VISIBLE);
                    ProgressLogo.setVisibility(View.VISIBLE);
                    NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00cc00, android.graphics.PorterDuff.Mode.MULTIPLY);

                } catch (Exception e) {

                }

                session = new SessionManager(context);
                // Both objects are recreated before each request, on the main thread.
                jsonParser = new JSONParser(context);

                userID = ""+session.getUserId();

            }

            @Override
            protected String doInBackground(Void... voids) {
                List<String> param = new ArrayList<>();
                try {

                    // The request carries the product, pack and user ids in the query string.
                    json = jsonParser.getJSONObject("http://www.shop.example/api/remove_product?product_id=" +product_id+"&product_vary_id="+product_vary_id+"&user_id="+userID, param);

                    Log.i("JSON",json.toString());

                    // The response key is read as Success with a capital S. JSON keys are
                    // case-sensitive, so a response without that exact key leaves success at 0 and
                    // nothing changes locally.
                    success = json.getInt("Success");
                }catch (Exception e) {


                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {

                    NewProgressBar.setVisibility(View.GONE);
                    ProgressLogo.setVisibility(View.GONE);

                } catch (Exception e) {

                }

                // A success value other than 1, including after a failed request, leaves the local
                // cart as it was and shows no message.
                if(success==1){

                    try {

                        // Deletes the line that matches both ids; ret is then overwritten with the
                        // table's row count.
                        String qry = "delete from QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(product_vary_id);
                        ret = db_Helper.ExeCmd(qry);

                        ret = db_Helper.GetTableCount("QTY_MASTER");

                    } catch (Exception e) {

                    }
                    Toast.makeText(Product_DashBoard.this, "Product Successfully Removed from Cart!", Toast.LENGTH_SHORT).show();

                    GetValues();

                    try {
                        myAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }

                    // The new adapter is built from productlist, so the list reflects the reload
                    // rather than the old adapter's copies.
                    try {
                        myAdapter = new MyRecyclerViewAdapter(productlist);
                        recycleproduct_listView.setAdapter(myAdapter);
                        myAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }

                }
            }
        }
        /**
         * Asks the server to lower a cart line's quantity. On success it reloads productlist and,
         * when the count it was given is 0, starts RemoveProductFromTrolley for the same line. The
         * progress views are hidden only on success.
         */
        class RemoveProductQwantity extends AsyncTask<Void,String,String>{

            String product_id = "",product_name,brand_name,product_vary_id = "",userID = "",qry = "",
                    quanity,price,offer_price,totprice,prodefault_image,count,wish_list;

            int success = 0;

            public RemoveProductQwantity(String product_id,String product_name, String brand_name,
                                         String product_vary_id, String quanity, String price,
                                         String offer_price, String totprice,
                                         String prodefault_image, String count, String wish_list){

                this.product_id = product_id;
                this.product_vary_id = product_vary_id;
                this.product_name = product_name;
                this.brand_name = brand_name;
                this.quanity = quanity;
                this.price = price;
                this.offer_price = offer_price;
                this.totprice = totprice;
                this.prodefault_image = prodefault_image;
                this.quanity = quanity;
                this.count = count;
                this.wish_list = wish_list;

            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {

                    NewProgressBar.setVisibility(View.VISIBLE);
                    ProgressLogo.setVisibility(View.VISIBLE);
                    NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00cc00, android.graphics.PorterDuff.Mode.MULTIPLY);

                } catch (Exception e) {

                }

                session = new SessionManager(context);
                jsonParser = new JSONParser(context);

                userID = ""+session.getUserId();

            }

            @Override
            protected String doInBackground(Void... voids) {
                List<String> param = new ArrayList<>();
                try {

                    json = jsonParser.getJSONObject("http://www.shop.example/api/remove_product_qty?product_id=" +product_id+"&product_vary_id="+product_vary_id+"&user_id="+userID, param);

                    Log.i("JSON",json.toString());

                    success = json.getInt("Success");
                }catch (Exception e) {


                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // On failure a network message is shown, and the progress views stay visible.
                if(success==1){

                    Toast.makeText(Product_DashBoard.this, "Item Count Successfully Changed!", Toast.LENGTH_SHORT).show();

                    // count is the string passed to the constructor; a value that parses to 0
                    // starts the full removal.
                    if(Integer.parseInt(count)==0){

                        try {

                            if(Integer.parseInt(count)==0){
                                RemoveProductFromTrolley removeProductFromTrolley=new RemoveProductFromTrolley(product_id,product_vary_id);
                                removeProductFromTrolley.execute();
                            }

                        } catch (Exception e) {

                        }

                    }

                    GetValues();

                    try {

                        NewProgressBar.setVisibility(View.GONE);
                        ProgressLogo.setVisibility(View.GONE);

                    } catch (Exception e) {

                    }
                }else{

                    Toast.makeText(Product_DashBoard.this, "Please Check Your Network connection!", Toast.LENGTH_SHORT).show();

                }
                // The current adapter is notified whether or not the request succeeded.
                try {

                    myAdapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        }

        /**
         * Asks the server to raise a cart line's quantity. On success it writes the count locally,
         * inserting a line when none exists and updating the existing one otherwise, then reloads
         * productlist.
         */
        class AddProductQwantity extends AsyncTask<Void,String,String>{

            String product_id = "",product_name,brand_name,product_vary_id = "",userID = "",qry = "",
                    quanity,price,offer_price,totprice,prodefault_image,count,wish_list;

            int success = 0;

            public AddProductQwantity(String product_id,String product_name, String brand_name,
                                         String product_vary_id, String quanity, String price,
                                         String offer_price, String totprice,
                                         String prodefault_image, String count, String wish_list){

                this.product_id = product_id;
                this.product_vary_id = product_vary_id;
                this.product_name = product_name;
                this.brand_name = brand_name;
                this.quanity = quanity;
                this.price = price;
                this.offer_price = offer_price;
                this.totprice = totprice;
                this.prodefault_image = prodefault_image;
                this.quanity = quanity;
                this.count = count;
                this.wish_list = wish_list;

            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {

                    NewProgressBar.setVisibility(View.VISIBLE);
                    ProgressLogo.setVisibility(View.VISIBLE);
                    NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00cc00, android.graphics.PorterDuff.Mode.MULTIPLY);

                } catch (Exception e) {

                }

                session = new SessionManager(context);
                jsonParser = new JSONParser(context);

                userID = ""+session.getUserId();

            }

            @Override
            protected String doInBackground(Void... voids) {
                List<String> param = new ArrayList<>();
                try {

                    json = jsonParser.getJSONObject("http://www.shop.example/api/add_product_qty?product_id=" +product_id+"&product_vary_id="+product_vary_id+"&user_id="+userID, param);

                    Log.i("JSON",json.toString());

                    success = json.getInt("Success");
                }catch (Exception e) {


                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // All local writes wait until the server confirms with Success equal to 1.
                if(success==1){

                    Toast.makeText(Product_DashBoard.this, "Item Count Successfully Changed!", Toast.LENGTH_SHORT).show();

                    ret = db_Helper.GetTableCount("QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(product_vary_id));

                    if (ret == 0) {
                        // A new line's totprice is the whole list price times the count: 60.00
                        // with a count of 2 gives 120.
                        totprice = price.split("\\.", 2)[0];
                        totprice = "" + Integer.parseInt(totprice) * Integer.parseInt(count);
                        InsertRecord(product_id, product_name, brand_name, product_vary_id, quanity, price, offer_price,
                                totprice, prodefault_image, count, wish_list);

                    } else {
                        String qry = "Select * from  QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id = " + sqlLiteral(product_vary_id);
                        Cursor cr = db_Helper.GetCursorData(qry);
                        ret = cr.getCount();

                        if (ret != 0) {
                            cr.moveToPosition(0);

                            cr.getString(6);
                            // Index 3 is product_vary_id in the column list InsertRecord writes.
                            String productvary_id_new = cr.getString(3);

                            // An existing line's totprice is the whole offer price times the
                            // count: 45.50 with 2 gives 90.
                            String totprice = offer_price.split("\\.", 2)[0];
                            totprice = "" + Integer.parseInt(totprice) * Integer.parseInt(count);

                            String qry2 = "update QTY_MASTER set count=" + count + ", totprice= " + totprice + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id_new);
                            ret = db_Helper.ExeCmd(qry2);

                            ret = db_Helper.GetTableCount("QTY_MASTER");
                        }
                    }
                    // Reloads only on success; the adapter is notified in either case.
                    GetValues();
                }
                try {

                    NewProgressBar.setVisibility(View.GONE);
                    ProgressLogo.setVisibility(View.GONE);

                } catch (Exception e) {

                }
                try {
                    myAdapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        }

        /**
         * Downloads every product of CATEGORYID, replaces PRODUCT_LIST with them, then copies cart
         * counts back in. For a signed-in user, MyWishListAsyncTask then fetches the wish list and
         * shows the products when done; otherwise this task shows them itself. The tabs and pager
         * stay hidden until one of the two finishes.
         */
        class ProductListAsynTask extends AsyncTask<Void, String, String>{
            ProgressDialog progress;

            int success=0,error=0;
            String Error="";
            String userID = "";
            RecyclerView allproduct_listView;
            int SELECTEDPOSTION;

            public ProductListAsynTask(RecyclerView allproduct_listView,int SELECTEDPOSTION) {
                this.allproduct_listView = allproduct_listView;
                this.SELECTEDPOSTION=SELECTEDPOSTION;
                // Runs on the calling thread before execute, so SELECTEDPOSTION must be a valid
                // subal index.
                ExploreSelectedItem = subal.get(SELECTEDPOSTION).get("subcat_name");
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                session = new SessionManager(context);

                userID = session.getUserID();

                // All three static lists are emptied before the download, so every tab's data is
                // gone until the reload.
                arrayproductlist.clear();
                arrayproductamountlist.clear();
                productlist.clear();


                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                llfooter_DashboardProduct.setVisibility(View.GONE);

                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00cc00, android.graphics.PorterDuff.Mode.MULTIPLY);


            }

            @Override
            protected String doInBackground(Void... params) {

                List<String> param = new ArrayList<>();
                param.add(0, "tag=menu");

                try {

                    arrayproductlist.clear();
                    arrayproductamountlist.clear();
                    // PRODUCT_LIST is emptied before the request is made, so a failed download
                    // leaves it empty.
                    String qry = "delete from PRODUCT_LIST";
                    ret = db_Helper.ExeCmd(qry);

                } catch (Exception e) {

                }

                try {
                    // The category id goes into the query string as it is.
                    json = jsonParser.getJSONObject("http://shop.example/api/showcategory?category_id="+CATEGORYID, param);


                    Log.i("JSON", json.toString());

                    jsonArray = json.getJSONArray("products");

                    Tot_Array_Length =  jsonArray.length();


                    // At most 1000 products gives a basket flash of 500 ms; more gives 1500 ms.
                    if(Tot_Array_Length<=1000){
                        Green_light_show = 500;
                    }else{
                        Green_light_show = 1500;
                    }

                        // A missing field such as subcategory_id or name throws to the outer catch
                        // and stops the loop; products stored before it are kept.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            HashMap<String, String> map = new HashMap<>();


                            String subcategory_id = jsonArray.getJSONObject(i).getString("subcategory_id");
                            String subsubcategory = jsonArray.getJSONObject(i).getString("subsubcategory");
                            String model = jsonArray.getJSONObject(i).getString("model");
                            String subsubcategory_id = jsonArray.getJSONObject(i).getString("subsubcategory_id");
                            String status = jsonArray.getJSONObject(i).getString("status");
                            String brand_id = jsonArray.getJSONObject(i).getString("brand_id");
                            String category_id = jsonArray.getJSONObject(i).getString("category_id");
                            String brand_name = jsonArray.getJSONObject(i).getString("brand_name");
                            String product_id = jsonArray.getJSONObject(i).getString("id");
                            String category = jsonArray.getJSONObject(i).getString("category");
                            String subcategory = jsonArray.getJSONObject(i).getString("subcategory");
                            String productname = jsonArray.getJSONObject(i).getString("name");

                            // Products without a wish_list key keep "0".
                            String wish_list = "0";
                            try {
                                 wish_list = "" + jsonArray.getJSONObject(i).getString("wish_list");
                            }catch (Exception ex){

                            }


                            // Product Variant
                            jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("product_vary");

                            String pro_quantity = "", pro_price = "", pro_offerprice = "", productVary = "",
                                    pro_default = "", pro_id = "",
                                    product_vary_id = "", pro_image = "";

                            float originalPrice = 0;
                            float offerPrice = 0;
                            float discount = 0;

                            // A product with no variants skips the maps and the discount. The
                            // getJSONObject(0) call further down then throws inside its own try,
                            // so such a product is never stored.
                            if( jsonArray1.length()!=0) {

                                String default_quantity = jsonArray1.getJSONObject(0).getString("quantity");
                                String default_offerprice = jsonArray1.getJSONObject(0).getString("offerprice");
                                String default_price = jsonArray1.getJSONObject(0).getString("price");

                                // Images
                                jsonArray2 = jsonArray1.getJSONObject(0).getJSONArray("images");
                                // The first image is read and discarded here; the image that gets
                                // stored is read again below.
                                if( jsonArray2.length()!=0) {
                                    jsonArray2.getJSONObject(0).getString("image");
                                }

                                    // The summary map is added only for products with at least one
                                    // variant.
                                    map.put("default_quantity", default_quantity);
                                    map.put("default_offerprice", default_offerprice);
                                    map.put("default_price", default_price);

                                    map.put("subcategory_id", subcategory_id);
                                    map.put("subsubcategory", subsubcategory);
                                    map.put("model", model);
                                    map.put("subsubcategory_id", subsubcategory_id);
                                    map.put("status", status);
                                    map.put("brand_id", brand_id);
                                    map.put("category_id", category_id);
                                    map.put("brand_name", brand_name);
                                    map.put("product_id", product_id);
                                    map.put("category", category);
                                    map.put("subcategory", subcategory);
                                    map.put("productname", productname);
                                    map.put("wish_list", wish_list);
                                    arrayproductlist.add(map);

                                // Product Variant
                                jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("product_vary");
                                // The whole variant array is kept as JSON text. Rows later read
                                // their first variant from it, and the pack dialog reads every
                                // variant.
                                productVary = jsonArray1.toString();

                                product_vary_id = jsonArray1.getJSONObject(0).getString("id");
                                pro_id = jsonArray1.getJSONObject(0).getString("product_id");
                                pro_quantity = jsonArray1.getJSONObject(0).getString("quantity");
                                pro_offerprice = jsonArray1.getJSONObject(0).getString("offerprice");
                                pro_price = jsonArray1.getJSONObject(0).getString("price");
                                pro_default = jsonArray1.getJSONObject(0).getString("default");

                                // Images
                                jsonArray2 = jsonArray1.getJSONObject(0).getJSONArray("images");
                                if (jsonArray2.length() != 0) {

                                    pro_image = jsonArray2.getJSONObject(0).getString("image");
                                }


                                HashMap<String, String> amountmap = new HashMap<>();

                                amountmap.put("product_vary_id", product_vary_id);

                                amountmap.put("pro_id", pro_id);

                                amountmap.put("pro_quantity", pro_quantity);
                                amountmap.put("pro_offerprice", pro_offerprice);
                                amountmap.put("pro_price", pro_price);
                                amountmap.put("pro_default", pro_default);
                                amountmap.put("pro_image", pro_image);

                                arrayproductamountlist.add(amountmap);


                                // Prices are parsed as floats; non-numeric text throws and stops
                                // the whole loop.
                                originalPrice = Float.parseFloat(pro_price);
                                offerPrice = Float.parseFloat(pro_offerprice);

                                // Discount is the percentage saved on the first variant: list
                                // price 200 and offer 150 give (1 - 0.75) × 100 = 25.0, stored as
                                // the text 25.0. Float division does not throw on zero: a list
                                // price of 0 gives -Infinity, or NaN when the offer is 0 as well.
                                discount = (1 - (offerPrice / originalPrice)) * 100;



                            }

                        try {
                            String pro_vary_id = "" + jsonArray1.getJSONObject(0).getString("id");
                            String pro_qty = "" + jsonArray1.getJSONObject(0).getString("quantity");

                            // The insert reads the variant id and quantity from the first variant
                            // again. A product whose insert fails is skipped, and the loop goes
                            // on.
                            InsertRecord2(subcategory_id, brand_id, category_id, brand_name, product_id, category, subcategory,
                                    productname, pro_vary_id, pro_qty, pro_price,
                                    pro_offerprice, pro_default, pro_image, productVary,
                                    discount + "", wish_list);

                        }catch (Exception e){

                            }

                            }

                } catch (Exception e) {
                    // A failed request or a missing products array stops the loop; rows already
                    // stored are kept.
                    e.printStackTrace();
                }


                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                db_Helper.ExeCmd("Select count(*) from PRODUCT_LIST;");

                // Copies the current cart counts into the fresh rows, which were all stored with
                // count 0.
                String qry = "update PRODUCT_LIST set count = (select count from QTY_MASTER where product_vary_id = PRODUCT_LIST.product_vary_id) where product_vary_id in (select product_vary_id from QTY_MASTER)";
                ret = db_Helper.ExeCmd(qry);
                // Signed-in users get their wish flags first, and the display steps then run in
                // MyWishListAsyncTask.onPostExecute instead of below.
                if(session.isLoggedIn()){
                    MyWishListAsyncTask myWishListAsyncTask = new MyWishListAsyncTask();
                    myWishListAsyncTask.execute();

                }else {
                    // Only this path asks onResume for a later resync.
                    Global.DashbardRefresh = 1;
                    // This is the fragment's GetValues, reloading productlist from the fresh
                    // table.
                    GetValues();
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);

                    NewProgressBar.setVisibility(View.GONE);
                    ProgressLogo.setVisibility(View.GONE);

                    // This adapter goes to the tab that started the download, passed in as
                    // allproduct_listView.
                    myAdapter = new MyRecyclerViewAdapter(productlist);
                    allproduct_listView.setAdapter(myAdapter);
                    myAdapter.notifyItemChanged(SELECTEDPOSTION);
                    allproduct_listView.setItemAnimator(new DefaultItemAnimator());

                    myAdapter.notifyDataSetChanged();

                    // When a sort has set Sort_Access, the pager goes once to
                    // Global.SelectedItemPos and the flag is cleared.
                    if (!Global.Sort_Access.equals("")) {
                        viewPager.setCurrentItem(Global.SelectedItemPos);
                        Global.Sort_Access = "";
                    }

                    // Rebuilds every tab. isloaded is already true, so the new tabs take their
                    // rows from productlist instead of downloading again. The rebuild ends on page
                    // 0.
                    setupViewPager(viewPager);
                    // from_sliding asks for page Global.ShowViewPos after the rebuild; the flag is
                    // then cleared so it applies once.
                    if (Global.from_sliding == 1) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {

                            e.printStackTrace();
                        }
                        viewPager.setCurrentItem(Global.ShowViewPos);
                        Global.from_sliding = 0;
                    }

                }

            }


            /**
             * Fetches the signed-in user's wish list and sets wish_list to 1 on every PRODUCT_LIST
             * row of each listed product, then runs the same display steps as the signed-out path.
             * A failing entry ends the loop, and the entries before it stay marked.
             */
            class MyWishListAsyncTask extends AsyncTask<Void, String, String>{
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    session = new SessionManager(context);
                    jsonParser = new JSONParser(context);
                    userID = ""+session.getUserId();
                }

                @Override
                protected String doInBackground(Void... voids) {
                    try {

                        // param here resolves to the fragment's param field, not the activity's.
                        json = jsonParser.getJSONObject("http://www.shop.example/api/mywishlist?user_id=" + userID, param);
                        Log.i("JSON", json.toString());
                        JSONArray dataArray = json.getJSONArray("data");

                        for (int m = 0; m < dataArray.length(); m++) {

                            String product_id = dataArray.getJSONObject(m).getJSONObject("products").getString("id");

                            try {

                                Log.i("WISHLIST GETTING", product_id);

                                // Marks every row of the product, whatever its variant.
                                String qry = "update PRODUCT_LIST set wish_list=1 where product_id=" + sqlLiteral(product_id) + ";";
                                ret = db_Helper.ExeCmd(qry);

                            } catch (Exception e) {

                            }
                        }
                    }catch (Exception ex){

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // This is the fragment's GetValues, which now reads the wish flags just
                    // written.
                    GetValues();

                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);

                    NewProgressBar.setVisibility(View.GONE);
                    ProgressLogo.setVisibility(View.GONE);

                    myAdapter = new MyRecyclerViewAdapter(productlist);
                    allproduct_listView.setAdapter(myAdapter);
                    myAdapter.notifyItemChanged(SELECTEDPOSTION);
                    allproduct_listView.setItemAnimator(new DefaultItemAnimator());

                    myAdapter.notifyDataSetChanged();

                    if (!Global.Sort_Access.equals("")) {
                        viewPager.setCurrentItem(Global.SelectedItemPos);
                        Global.Sort_Access = "";
                    }

                    setupViewPager(viewPager);
                    if (Global.from_sliding == 1) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {

                            e.printStackTrace();
                        }
                        viewPager.setCurrentItem(Global.ShowViewPos);
                        Global.from_sliding = 0;
                    }
                }
            }

        }

    }

    /**
     * Offline notice. Its Retry button runs InternetChecking again.
     */
    @SuppressLint("ValidFragment")
    public static class MyDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            return new AlertDialog.Builder(getActivity())
                    .setTitle("No Internet Connection")
                    .setMessage("A network connection is required to complete this task.Please connect to a Wi-Fi or Data network.")
                    .setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                // getActivity() is cast to Product_DashBoard, so the dialog works
                                // only when shown from this activity.
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    ((Product_DashBoard) getActivity()).InternetChecking();

                                }
                            }
                    )
                    .create();
        }
    }

    // The support library adds only public static fragment classes; these carry the inner tabs.
    public static class ExploreTab extends ExploreListViewFragment {
        /**
         * screen.super() calls the inner superclass's constructor with screen as the enclosing
         * instance, so the fragment reads that activity's fields.
         */
        public ExploreTab(Product_DashBoard screen) { screen.super(); }
    }

    public static class ProductsTab extends AllProductsListViewFragment {
        /**
         * Same binding as ExploreTab, with the subal index passed through to the product fragment.
         */
        public ProductsTab(Product_DashBoard screen, int i) { screen.super(i); }
    }

    /**
     * Serves a fixed list of prebuilt fragments. Pages and titles keep the order in which
     * addFragment was called.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Returns the stored instance, so when FragmentStatePagerAdapter needs a page again after
         * destroying it, it gets that same instance back.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Pages and titles are appended together, so index i in both lists belongs to the same
         * page.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the default locale, so Fruits shows as FRUITS.
            return mFragmentTitleList.get(position).toUpperCase();
        }
    }

    /**
     * Static, so it outlives the instance that created it; each onCreate replaces it.
     */
    private static ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;

    /**
     * The adapter created most recently by any product tab or task; the cart tasks notify or
     * replace it.
     */
    AllProductsListViewFragment.MyRecyclerViewAdapter myAdapter;

    /**
     * Quotes a value for SQL text. null becomes the keyword NULL, and single quotes are doubled,
     * so Baby's becomes 'Baby''s'.
     */
    private static String sqlLiteral(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Same rule as the toolbar arrow: back from a subcategory page returns to Explore, and back
     * from Explore closes the screen.
     */
    @Override
    public void onBackPressed() {

        if(viewPager.getCurrentItem() == 0){
            finish();
        }else{
            viewPager.setCurrentItem(0);
        }
    }

}
