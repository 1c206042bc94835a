/*
 * Shows the signed-in user's saved favourites in a RecyclerView. Each row can be added to a local
 * cart kept in the QTY_MASTER table, or removed from the favourites on the server. onCreate wires
 * the views, sets the cart badge from the local row count and calls InternetChecking, which either
 * starts ProductListAsynTask or shows a dialog whose Retry calls it again. ProductListAsynTask
 * downloads the favourites into productlist, pairs each item with its local cart count, and hands
 * that same list to MyRecyclerViewAdapter. The adapter's click handlers insert, update or delete
 * QTY_MASTER rows, and some also start the nested AsyncTask classes that call the server. The
 * fields json, jsonParser, session, userID, ret and productvary_id are shared and overwritten by
 * these tasks and handlers, while Global.presentActivity and FirstEntry decide when onResume
 * reloads the list.
 */
package com.normevik.fractalsandroii.grocery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.InternetDetector;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.ProductData;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything here runs on the main thread except the doInBackground bodies of the nested AsyncTask
 * classes, and those bodies still write activity fields such as json and productlist, so any new
 * field touched in a background step is shared with the UI thread.
 */
public class MyWishListActivity extends AppCompatActivity {

    /* Support Declaration */
    JSONObject json;
    /**
     * Built with the activity as context before onCreate runs; onCreate and some later callbacks
     * replace it with an instance built on the application context, and every query and insert in
     * this class goes through whichever instance is current.
     */
    Database db_Helper = new Database(this);
    /**
     * Recreated in onCreate and again in most task onPreExecute methods; the background steps read
     * whatever instance was assigned last.
     */
    JSONParser jsonParser;
    InternetDetector internetDetector;
    /**
     * Source of the user id. It is read again before each request so that a change of login
     * between loads is picked up.
     */
    SessionManager session;
    Toolbar wishlist_back_button;




    /* Variable Declaration */
    String productvary_id = "";
    /**
     * Stored as a string because it is concatenated straight into request URLs and passed to
     * RemoveWishListAsyncTask.
     */
    String userID = "";
    /**
     * Holds the most recent cart lookup built by the pack-size picker; nothing reads it after the
     * cursor is fetched.
     */
    String Qry = "";
    int ps = 0;
    /**
     * Scratch result for database calls shared by the handlers and tasks; several blocks declare a
     * local ret that hides this field, so a write to the local does not change it.
     */
    int ret = 0;
    /**
     * Stays 0 until a list load or cart sync has finished once; onResume reloads only after it
     * becomes 1, which keeps onResume from starting a second load while the first is still
     * running.
     */
    int FirstEntry = 0;


    /* ArrayList Declaration */
    ArrayList<ProductData> productlist = new ArrayList<>();
    ArrayList<ProductData> FilteredItems = new ArrayList<ProductData>();

    RecyclerView recycleproduct_listView;
    MyRecyclerViewAdapter myAdapter;
    /**
     * Basket icon with two roles: clicking it opens the cart screen, and the quantity handlers
     * briefly swap its image to signal that an item was added.
     */
    ImageView imgbasket_ordercountadded;
    /**
     * Layout shown in place of the list when the favourites list is empty.
     */
    LinearLayout llNoItemShow;
    /**
     * Cart badge. Its number is the count of rows in QTY_MASTER, one per product and variant pair,
     * not the summed quantities, and it is shown as 99 for larger counts.
     */
    TextView trolley_product_count_textview;
    /**
     * Spinner that is shown, together with ProgressLogo, while a task is running and hidden in
     * each task's onPostExecute.
     */
    ProgressBar NewProgressBar;
    ImageView ProgressLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wish_list);
        // Set to 0 so that onResume, which runs right after onCreate, skips its reload;
        // ProductListAsynTask sets it back to 1 when the first load completes.
        Global.presentActivity = 0;
        /* LAYOUT ASIGN*/

        wishlist_back_button = (Toolbar) findViewById(R.id.wishlist_back_button);
        // The toolbar doubles as the action bar; its navigation icon acts as the back button and
        // closes this screen.
        setSupportActionBar(wishlist_back_button);
        setTitle("My Favourites");
        wishlist_back_button.setNavigationIcon(R.drawable.backwhite);
        wishlist_back_button.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /* OBJECT CREATION*/
        session = new SessionManager(getApplicationContext());
        // Built on the application context rather than the activity, so it does not keep a
        // reference to this screen.
        jsonParser = new JSONParser(getApplicationContext());
        /* VARIABLE ASIGN*/
        userID = "" + session.getUserId();

        /*RECYCLE VIEW INITIALIZE*/
        recycleproduct_listView = (RecyclerView) findViewById(R.id.recycleproduct_listView_wishlist);
        imgbasket_ordercountadded = (ImageView) findViewById(R.id.imgbasket_ordercountadded_wishlist);
        llNoItemShow = (LinearLayout) findViewById(R.id.llNoItemShow_wishlist);
        /*TEXT VIEW INITILIZE*/
        trolley_product_count_textview = (TextView) findViewById(R.id.trolley_product_count_textview_wishlist);
        /*PROGRESS BAR */
        NewProgressBar = (ProgressBar) findViewById(R.id.NewProgressBar_product_wishlist);
        ProgressLogo = (ImageView) findViewById(R.id.ProgressLogo_product_wishlist);

        try {
            // Rebinds the helper to the application context before the first query. Later handlers
            // reuse this instance unless another callback replaces it.
            db_Helper = new Database(getApplicationContext());
            // Local ret hides the field of the same name; only this block sees the count.
            int ret = db_Helper.GetTableCount("QTY_MASTER");
            if (ret != 0) {
                trolley_product_count_textview.setVisibility(View.VISIBLE);
                // Counts up to 99 are shown as they are and anything larger is shown as 99; for
                // example, 120 rows show 99 and 12 rows show 12. An exception from the table query
                // leaves the badge in its layout default.
                if (ret <= 99) {
                    trolley_product_count_textview.setText("" + ret);
                } else {
                    trolley_product_count_textview.setText("99");
                }
            } else {
                trolley_product_count_textview.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        internetDetector = new InternetDetector(getApplicationContext());

        // A vertical linear layout is set before any adapter exists, so the RecyclerView can lay
        // out rows as soon as ProductListAsynTask attaches one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleproduct_listView.setLayoutManager(layoutManager);

        // Starts the first load only after every view field above has been assigned, because the
        // task's onPreExecute touches those views right away.
        InternetChecking();

        /*BASKETS COUNT DISPLAY CART CLICK*/
        imgbasket_ordercountadded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MyTrolley_Dash.class);
                // Opens the cart screen for a result with request code 0. When the user comes
                // back, onResume reloads the list if a first load has finished.
                startActivityForResult(intent, 0);
            }
        });


    }


    /*INTERNET CONNECTION CHECKING*/
    void InternetChecking() {
        // Nothing is fetched without a connection. Instead a dialog offers Retry, which runs this
        // method again, so the user can keep retrying until a connection exists.
        boolean isConnectionExist = internetDetector.checkMobileInternetConn();
        if (isConnectionExist == true) {
            // The task gets the list view it should fill. onPostExecute attaches the new adapter
            // to that view.
            new ProductListAsynTask(recycleproduct_listView).execute();
            Log.e("NetWork Connection", "ok");
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // The dialog is shown through the support fragment manager, so it is owned by this
            // activity.
            MyDialogFragment myDialogFragment = new MyDialogFragment();
            myDialogFragment.show(fm, "Sample Fragment");

        }

    }

    /*INTERNET CHECK MESSAGE DIALOG*/
    @SuppressLint("ValidFragment")
    public static class MyDialogFragment extends DialogFragment {
        /**
         * Builds a non-cancellable-by-code alert with a single Retry button; dismissing it by
         * other means leaves the screen without a load until the activity resumes.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle("No Internet Connection")
                    .setMessage("A network connection is required to complete this task.Please connect to a Wi-Fi or Data network.")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MyWishListActivity) getActivity()).InternetChecking();
                        }
                    })
                    .create();
        }
    }


    /**
     * Turns any value into a quoted SQL string literal: String.valueOf gives the text (null
     * becomes the text null), and DatabaseUtils.sqlEscapeString wraps it in single quotes and
     * doubles embedded quotes, so O'Brien becomes 'O''Brien'. Every id and text that this class
     * splices into SQL goes through this helper.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Inserts one cart row into QTY_MASTER with the eleven values in the listed column order, and
     * count carries the chosen quantity as text. It returns the value of ExeCmd when that is
     * positive, 0 when ExeCmd gives zero or less, and -1 when building or running the statement
     * throws; on -1 the exception message is also shown as a toast.
     */
    public int InsertRecord(String product_id, String product_name, String brand_name
            , String product_vary_id, String quanity, String price, String offer_price
            , String totprice, String prodefault_image, String count, String subcategory_type) {

        int ret = -1;

        try {
            // Apostrophes are removed from the name, brand, quantity, price, image and count
            // fields before escaping, so O'Brien is stored as OBrien, while ids, offer price,
            // total and category keep their quotes and rely on sqlLiteral alone. A null in any of
            // the stripped fields throws from replaceAll and ends in the -1 branch.
            String s = "insert into QTY_MASTER(product_id, product_name, brand_name, product_vary_id" +
                    ", quanity, price, offer_price, totprice, prodefault_image, count, pro_category) " +
                    "values(" + sqlLiteral(product_id) + "," + sqlLiteral(product_name.replaceAll("\\'", "")) + ", " +
                    sqlLiteral(brand_name.replaceAll("\\'", "")) + ", " + sqlLiteral(product_vary_id) +
                    ", " + sqlLiteral(quanity.replaceAll("\\'", "")) + "," + sqlLiteral(price.replaceAll("\\'", "")) +
                    ", " + sqlLiteral(offer_price) + ", " + sqlLiteral(totprice) + ", " + sqlLiteral(prodefault_image.replaceAll("\\'", "")) +
                    ", " + sqlLiteral(count.replaceAll("\\'", "")) + ", " + sqlLiteral(subcategory_type) + ");";
            Log.i("Insert Query", s + "");
            // A zero or negative result from ExeCmd is turned into 0, so callers can tell it apart
            // from the -1 that means an exception.
            ret = db_Helper.ExeCmd(s);
            if (ret <= 0) {
                ret = 0;
            }
        } catch (Exception excp) {
            Toast.makeText(getApplicationContext(), excp.getMessage(), Toast.LENGTH_SHORT).show();
            ret = -1;
        }
        return ret;
    }

    /*RECYCLE VIEW*/
    class ProductListAsynTask extends AsyncTask<Void, String, String> {
        /**
         * The progress, success, error and Error fields are declared for this task, but the steps
         * below never read them.
         */
        ProgressDialog progress;
        int success = 0, error = 0;
        String Error = "";
        /**
         * The view that receives the new adapter; callers pass recycleproduct_listView.
         */
        RecyclerView allproduct_listView;

        /**
         * Loads the favourites list in three steps: onPreExecute resets shared state and shows the
         * spinner, doInBackground fills productlist from the server and the local cart, and
         * onPostExecute attaches a new adapter or shows the empty layout.
         */
        public ProductListAsynTask(RecyclerView allproduct_listView) {
            this.allproduct_listView = allproduct_listView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the list shared with any existing adapter before the background step refills
            // it; the list is also hidden here so that the empty adapter is never drawn.
            productlist.clear();
            session = new SessionManager(getApplicationContext());
            jsonParser = new JSONParser(getApplicationContext());
            // Reads the user id again so that a reload after a login change asks the server for
            // the right user.
            userID = "" + session.getUserId();
            recycleproduct_listView.setVisibility(View.GONE);
            imgbasket_ordercountadded.setVisibility(View.GONE);
            NewProgressBar.setVisibility(View.VISIBLE);
            ProgressLogo.setVisibility(View.VISIBLE);
            // Tints the spinner's indeterminate drawable with a fixed color using MULTIPLY
            // blending; the same tint is applied in every task that shows the spinner.
            NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, PorterDuff.Mode.MULTIPLY);


        }

        @Override
        protected String doInBackground(Void... params) {
            List<String> param = new ArrayList<String>();
            // The tag=menu entry is passed to JSONParser together with the URL; the wish-list
            // request itself is selected by the path and the user_id query value.
            param.add(0, "tag=menu");
            try {
                // The user id is appended to the URL without encoding, so it must be URL-safe
                // text.
                json = jsonParser.getJSONObject("http://www.store-backend.example/api/mywishlist?user_id=" + userID, param);
                Log.i("JSON", json.toString());
                // Expects a top-level data array; a missing key throws here, so the list ends up
                // empty and onPostExecute shows the empty layout.
                JSONArray dataArray = json.getJSONArray("data");
                for (int m = 0; m < dataArray.length(); m++) {
                    // Each element must hold a products object and a product_vary array. A missing
                    // key or an empty product_vary array throws and stops the loop, and entries
                    // parsed before that point stay in the list.
                    JSONObject jsonobjct = dataArray.getJSONObject(m).getJSONObject("products");
                    String subcategory_id = jsonobjct.getString("subcategory_id");
                    String subsubcategory = jsonobjct.getString("subsubcategory");
                    String model = jsonobjct.getString("model");
                    String subsubcategory_id = jsonobjct.getString("subsubcategory_id");
                    String status = jsonobjct.getString("status");
                    String brand_id = jsonobjct.getString("brand_id");
                    String category_id = jsonobjct.getString("category_id");
                    String brand_name = jsonobjct.getString("brand_name");
                    String product_id = jsonobjct.getString("id");
                    String category = jsonobjct.getString("category");
                    String subcategory = jsonobjct.getString("subcategory");
                    String productname = jsonobjct.getString("name");
                    // Every item on this screen is a favourite by definition, so the wish flag is
                    // fixed at 1 instead of being read from the response.
                    int wish_list = 1;
                    JSONArray productVaryArray = dataArray.getJSONObject(m).getJSONArray("product_vary");
                    // Image, id, quantity and prices all come from the first variant (index 0),
                    // which becomes the row's initial selection; the whole variant array is kept
                    // as text in productVary for the pack-size picker.
                    JSONArray imgArray = productVaryArray.getJSONObject(0).getJSONArray("images");
                    String pro_image = imgArray.getJSONObject(0).getString("image");
                    String productVary = productVaryArray.toString();
                    String pro_vary_id = productVaryArray.getJSONObject(0).getString("id");
                    String pro_qty = productVaryArray.getJSONObject(0).getString("quantity");
                    String pro_price = productVaryArray.getJSONObject(0).getString("price");
                    String pro_offerprice = productVaryArray.getJSONObject(0).getString("offerprice");
                    String pro_default = productVaryArray.getJSONObject(0).getString("default");
                    // Both prices must parse as floats, or a NumberFormatException stops the loop
                    // for this and the remaining items.
                    float originalPrice = Float.parseFloat(pro_price);
                    float offerPrice = Float.parseFloat(pro_offerprice);
                    // Percent saved from the list price: a price of 50 with an offer of 40 gives
                    // (10 / 50) × 100 = 20, and a price of 80 with an offer of 60 gives 25.
                    float discount = ((originalPrice - offerPrice) / originalPrice) * 100;

                    try {
                        Log.i("Product ID", product_id);
                        // Looks up the cart by product id alone, so if several variants of the
                        // product are in the cart, the first returned row supplies the count.
                        String Qry = "select * from QTY_MASTER where product_id=" + sqlLiteral(product_id);
                        Log.i("Qry", Qry);
                        // The discount is truncated toward zero when cast to int, so 12.9 becomes
                        // 12; the text form is stored in the ProductData.
                        int disc = (int) discount;
                        Cursor qrCur = db_Helper.GetCursorData(Qry);
                        int count = 0;
                        if (qrCur.moveToFirst()) {
                            // Reads index 9 as the cart count. This relies on select * returning
                            // columns in the order InsertRecord writes them, where count is the
                            // tenth column, and SQLite converts the stored text to an int.
                            count = qrCur.getInt(9);
                        }
                        Log.i("Qry", "" + count);
                        ProductData product = new ProductData(subcategory_id, subsubcategory, model, subsubcategory_id
                                , status, brand_id, category_id, brand_name, product_id, category, subcategory
                                , productname, pro_vary_id, pro_qty, pro_price, pro_offerprice, pro_default, pro_image, productVary, "" + disc, count, wish_list);
                        productlist.add(product);

                    } catch (Exception e) {
                        Log.i("Error", e.toString());
                        int disc = (int) discount;
                        ProductData product = new ProductData(subcategory_id, subsubcategory, model, subsubcategory_id
                                , status, brand_id, category_id, brand_name, product_id, category, subcategory
                                , productname, pro_vary_id, pro_qty, pro_price, pro_offerprice, pro_default, pro_image, productVary, "" + disc, 0, wish_list);
                        productlist.add(product);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);

            // A non-empty result shows the list and the basket icon; an empty one shows only the
            // no-items layout, and the list and basket stay hidden from onPreExecute.
            if (productlist.size() != 0) {
                recycleproduct_listView.setVisibility(View.VISIBLE);
                imgbasket_ordercountadded.setVisibility(View.VISIBLE);
                // Each load builds a fresh adapter around the shared productlist, replacing the
                // previous adapter and all bound click handlers.
                myAdapter = new MyRecyclerViewAdapter(productlist);
                allproduct_listView.setAdapter(myAdapter);
                allproduct_listView.setItemAnimator(new DefaultItemAnimator());
                myAdapter.notifyDataSetChanged();
            } else {
                llNoItemShow.setVisibility(View.VISIBLE);
            }

            try {
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            // Reaching this point marks the first load as finished, which allows onResume to
            // reload from now on.
            Global.presentActivity = 1;
            FirstEntry = 1;
        }
    }


    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.DataObjectHolder> {

        private String LOG_TAG = "MyRecyclerViewAdapter";
        /**
         * Replaced in the constructor by the caller's list, so rows and the activity's productlist
         * are the same object.
         */
        private ArrayList<ProductData> mDataset = new ArrayList<>();
        /**
         * Cart quantity kept in one field for the whole adapter and rewritten on each bind from
         * the bound row's ProductData.
         */
        int addedqty = 0;

        /**
         * Caches one row's views. Depending on the cart state, either ll_productaddbtn (the add
         * button) or ll_productaddminus (the minus/plus stepper) is visible, and et_quanity or
         * et_quanity1 shows the pack size depending on how many variants exist.
         */
        public class DataObjectHolder extends RecyclerView.ViewHolder {

            LinearLayout ll_productaddbtn, ll_productaddminus;
            ImageView product_minustv, product_plustv, product_addbtn, ivDropdown_ProductDetails;
            TextView product_tv_OrderCnt, tv_prices, product_addtv, tv_offerprices, tv_productname, tv_brandname, et_quanity, et_quanity1;

            ImageView productimageloading, ivwishlist_ProductDetails;

            public DataObjectHolder(View itemView) {
                super(itemView);

                ll_productaddbtn = (LinearLayout) itemView.findViewById(R.id.ll_productaddbtn);
                ll_productaddminus = (LinearLayout) itemView.findViewById(R.id.ll_productaddminus);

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
         * Keeps the reference it is given rather than copying it, so changes made elsewhere to
         * that list show up at the next notify.
         */
        public MyRecyclerViewAdapter(ArrayList<ProductData> myDatasets) {
            mDataset = myDatasets;
        }

        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {

            // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.products_details, parent, false);

            DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
            return dataObjectHolder;
        }

        @Override
        public void onBindViewHolder(final DataObjectHolder holder, final int position) {
            ps = position;
            ps++;
            // Shows the basket icon whenever any row is bound, which also brings it back if a
            // reload hid it.
            imgbasket_ordercountadded.setVisibility(View.VISIBLE);
            final String product_id = mDataset.get(position).getProduct_id();
            final String brand_name = mDataset.get(position).getBrand_name();
            final String price = mDataset.get(position).getPro_price();
            final String OriginalPrice = mDataset.get(position).getPro_price().trim();
            final String offer_price = mDataset.get(position).getPro_offerprice();
            final String OfferPrice = mDataset.get(position).getPro_offerprice().trim();
            final String quanity = mDataset.get(position).getPro_quantity();
            // Stores this row's current variant id in the shared field; the quantity handlers read
            // it again at click time instead of relying on this value.
            productvary_id = mDataset.get(position).getproduct_vary_id();
            final int wish = mDataset.get(position).getWish_list();
            final String wishlistproduct = "" + wish;
            final String product_name = mDataset.get(position).getProductname();
            // The server returns image paths relative to its host, so the host is prefixed here to
            // form an absolute URL for Glide.
            final String prodefault_image = "http://store-backend.example" + mDataset.get(position).getPro_image();

            // Glide loads into the recycled ImageView, replacing any image from the row previously
            // bound to this holder.
            Glide.with(getApplicationContext()).load(prodefault_image).into(holder.productimageloading);

            holder.tv_productname.setText(product_name);
            holder.tv_brandname.setText(brand_name);
            holder.tv_prices.setText("₹ " + price);
            // Strikes through the list price so that the offer price next to it reads as the
            // current price; the flag is ORed in, which leaves the view's other paint flags as
            // they were.
            holder.tv_prices.setPaintFlags(holder.tv_prices.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_offerprices.setText("₹ " + offer_price);
            holder.et_quanity.setText(quanity);
            holder.product_tv_OrderCnt.setText("" + addedqty);
            addedqty = mDataset.get(position).getAddedOty();


            // Opens a confirmation dialog before asking the server to remove the item from the
            // favourites.
            holder.ivwishlist_ProductDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyWishListActivity.this);
                    alertDialogBuilder.setMessage("Remove Item From My Favourites?");
                    // The "No" label sits on the positive button and does nothing, which just
                    // closes the dialog; the removal is attached to the negative button labelled
                    // "Yes".
                    alertDialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the variant id from the model at click time, so a pack size
                            // chosen after binding is the one sent. The task reloads the whole
                            // list when it finishes.
                            new RemoveWishListAsyncTask(userID, mDataset.get(position).getproduct_vary_id(), product_id).execute();

                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });


            /*CLICK TO POP DOWN */

            try {

                // Holds the variant rows for the picker; it is created once per bind and cleared
                // each time the picker opens, so repeated opens do not add duplicate rows.
                final ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();
                // Copy of the adapter position used by the picker callback to update the matching
                // ProductData.
                final int selectedpos = position;

                holder.et_quanity.setOnClickListener(new View.OnClickListener() {
                    ProAmountAdapter proamountAdapter;
                    ListView sel_listview;

                    @Override
                    public void onClick(View v) {
                        // The model's variant array text is parsed again on each click; with a
                        // single variant there is nothing to choose, so the click returns without
                        // opening a dialog. Invalid JSON only prints a stack trace and continues
                        // to the dialog.
                        String provary = mDataset.get(position).getProductVary();
                        JSONArray jsonar;
                        try {
                            jsonar = new JSONArray(provary);
                            if (jsonar.length() == 1) {
                                return;
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // A title-less dialog that closes on back or on an outside touch, so
                        // leaving it without choosing keeps the current variant.
                        final Dialog d = new Dialog(MyWishListActivity.this, R.style.AppCompatAlertDialogStyle);
                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        d.setContentView(R.layout.product_selpacksize_dialog);
                        d.setCancelable(true);
                        d.setCanceledOnTouchOutside(true);
                        try {
                            al.clear();
                            jsonar = new JSONArray(provary);
                            // One map per variant with quantity, id, price and offer price, in the
                            // same order as the server array, so the list position picked maps
                            // straight back to an index in al.
                            for (int k = 0; k < jsonar.length(); k++) {
                                String quantity = jsonar.getJSONObject(k).getString("quantity");
                                String product_vary_id = jsonar.getJSONObject(k).getString("id");
                                String offerprice = jsonar.getJSONObject(k).getString("offerprice");
                                String price = jsonar.getJSONObject(k).getString("price");
                                HashMap<String, String> map = new HashMap<String, String>();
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
                        proamountAdapter = new ProAmountAdapter(MyWishListActivity.this, al);
                        sel_listview.setAdapter(proamountAdapter);
                        proamountAdapter.notifyDataSetChanged();
                        sel_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                                try {
                                    // Updates the visible pack size and prices first, then the
                                    // model, so that later rebinds and the add, plus and minus
                                    // handlers all use the chosen variant.
                                    holder.et_quanity.setText("" + al.get(pos).get("quantity"));
                                    holder.tv_prices.setText("₹ " + al.get(pos).get("price"));
                                    holder.tv_offerprices.setText("₹ " + al.get(pos).get("offerprice"));
                                    final String product_vary_id = "" + al.get(pos).get("product_vary_id");
                                    final String quantity = "" + al.get(pos).get("quantity");
                                    final String offerPrice = "" + al.get(pos).get("offerprice");
                                    final String originalPrice = "" + al.get(pos).get("price");
                                    // Writes the choice into the shared ProductData, which also
                                    // changes productlist because the list is shared.
                                    mDataset.get(selectedpos).setproduct_vary_id(product_vary_id);
                                    mDataset.get(selectedpos).setPro_quantity(quantity);
                                    mDataset.get(selectedpos).setPro_offerprice(offerPrice);
                                    mDataset.get(selectedpos).setPro_price(originalPrice);
                                    final String subcategory_type = mDataset.get(selectedpos).getSubcategory();
                                    // Looks up the cart row for this product and chosen variant;
                                    // ret gets the number of matching rows, which is 0 or more and
                                    // is also stored as the row's added quantity.
                                    Qry = "select * from QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and  product_vary_id = " + sqlLiteral(product_vary_id);
                                    Cursor listcsr = db_Helper.GetCursorData(Qry);
                                    ret = listcsr.getCount();
                                    mDataset.get(selectedpos).setAddedOty(ret);
                                    holder.product_tv_OrderCnt.setText("" + ret);

                                    // No cart row means the variant is not in the cart yet, so the
                                    // add button is shown; otherwise the stepper shows the stored
                                    // count.
                                    if (ret == 0) {
                                        holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                                        holder.ll_productaddminus.setVisibility(View.GONE);
                                    } else {
                                        holder.ll_productaddbtn.setVisibility(View.GONE);
                                        holder.ll_productaddminus.setVisibility(View.VISIBLE);
                                        listcsr.moveToPosition(0);
                                        // Column index 9 is the count column in the order
                                        // InsertRecord writes, so the stepper shows the stored
                                        // quantity rather than the number of matching rows.
                                        int count = listcsr.getInt(9);
                                        holder.product_tv_OrderCnt.setText("" + count);
                                    }

                                } catch (Exception e) {
                                    // Any query or parse failure only shows its message as a
                                    // toast; the dialog still closes on the next line.
                                    Toast.makeText(MyWishListActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                d.cancel();
                            }
                        });
                        d.show();
                    }

                });
                try {
                    // Chooses the pack-size display from the number of variants: one variant gets
                    // the plain text et_quanity1 with no dropdown icon, and more than one gets the
                    // clickable et_quanity with the dropdown icon.
                    String provary = mDataset.get(position).getProductVary();
                    JSONArray jsonar = new JSONArray(provary);
                    if (jsonar.length() == 1) {
                        holder.et_quanity1.setVisibility(View.VISIBLE);
                        holder.et_quanity1.setText(quanity);
                        holder.et_quanity.setVisibility(View.GONE);
                        holder.ivDropdown_ProductDetails.setVisibility(View.GONE);
                    } else {
                        holder.et_quanity1.setVisibility(View.GONE);
                        holder.et_quanity.setVisibility(View.VISIBLE);
                        holder.et_quanity.setText(quanity);
                        holder.ivDropdown_ProductDetails.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Initial stepper state from the model's added quantity: 0 shows the add button
                // and anything else shows the stepper with that number. The database check near
                // the end of binding can override this.
                if (addedqty == 0) {
                    holder.ll_productaddminus.setVisibility(View.GONE);
                    holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                    holder.product_tv_OrderCnt.setText("" + addedqty);

                } else {
                    holder.ll_productaddminus.setVisibility(View.VISIBLE);
                    holder.ll_productaddbtn.setVisibility(View.GONE);
                    holder.product_tv_OrderCnt.setText("" + addedqty);
                }
                // Tapping the add label: the displayed count plus one becomes the new cart
                // quantity, the basket icon flashes, and the QTY_MASTER row for the current
                // variant is inserted or updated; finally the badge is refreshed.
                holder.product_addtv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        holder.ll_productaddminus.setVisibility(View.VISIBLE);
                        holder.ll_productaddbtn.setVisibility(View.GONE);
                        // Parses the number shown in the stepper, so that text must be an integer;
                        // for example 0 becomes 1 after the increment.
                        int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                        temp++;
                        holder.product_tv_OrderCnt.setText("" + temp);
                        mDataset.get(position).setAddedOty(temp);
                        notifyDataSetChanged();

                        // Swaps in the alternate basket image and restores the normal one 500 ms
                        // later on the main thread, which gives a short visual cue.
                        imgbasket_ordercountadded.setImageResource(R.drawable.basket1);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imgbasket_ordercountadded.setImageResource(R.drawable.basket);
                            }
                        }, 500);

                        productvary_id = mDataset.get(position).getproduct_vary_id();
                        String quanity = mDataset.get(position).getPro_quantity();
                        String subcategory_type = mDataset.get(position).getSubcategory();
                        // GetTableCount is given the table name followed by a where clause and is
                        // used as a filtered row count; 0 means this product and variant has no
                        // cart row yet.
                        ret = db_Helper.GetTableCount("QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id));

                        if (ret == 0) {

                            String totprice = mDataset.get(position).getPro_offerprice().trim();
                            // Keeps only the text before the first dot, so the offer price 45.50
                            // gives a unit total of 45; the first insert stores this as totprice
                            // for quantity temp.
                            totprice = totprice.split("\\.", 2)[0];
                            String price = mDataset.get(position).getPro_price();
                            String offer_price = mDataset.get(position).getPro_offerprice();
                            InsertRecord(product_id, product_name, brand_name, productvary_id, quanity
                                    , price, offer_price, totprice, prodefault_image, "" + temp, subcategory_type);
                            mDataset.get(position).setAddedOty(temp);
                            try {

                                notifyDataSetChanged();
                            } catch (Exception ex) {
                            }
                        } else {

                            String totprice = mDataset.get(position).getPro_offerprice().trim();
                            totprice = totprice.split("\\.", 2)[0];
                            // The line total is the integer part of the offer price times the new
                            // quantity: an offer of 45.50 with quantity 3 gives 45 × 3 = 135. The
                            // integer part must be digits, or parseInt throws.
                            totprice = "" + Integer.parseInt(totprice) * temp;
                            String qry = "update QTY_MASTER set count=" + temp + ", totprice= " + sqlLiteral(totprice) + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id);
                            ret = db_Helper.ExeCmd(qry);
                            mDataset.get(position).setAddedOty(temp);
                            try {
                                notifyDataSetChanged();
                            } catch (Exception ex) {
                            }

                        }
                        try {
                            // Counts all cart rows with a fresh Database instance. This is the
                            // number of distinct product and variant pairs, which goes into the
                            // badge and is shown as 99 above that.
                            int ret = new Database(getApplicationContext()).GetTableCount("QTY_MASTER");
                            if (ret > 0) {
                                trolley_product_count_textview.setVisibility(View.VISIBLE);
                                trolley_product_count_textview.setText("" + ret);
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
                            notifyDataSetChanged();
                        } catch (Exception ex) {
                        }
                        try {
                            notifyDataSetChanged();
                        } catch (Exception ex) {
                        }
                    }
                });


                // The add button takes the same path as the add label above, except that the
                // basket flash starts before the count changes. The count comes from the stepper
                // text, which the bind left at 0 for a product not in the cart, so the first tap
                // gives quantity 1.
                holder.product_addbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.ll_productaddminus.setVisibility(View.VISIBLE);
                        holder.ll_productaddbtn.setVisibility(View.GONE);
                        imgbasket_ordercountadded.setImageResource(R.drawable.basket1);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imgbasket_ordercountadded.setImageResource(R.drawable.basket);
                            }
                        }, 500);
                        // Stepper text plus one; it must hold an integer, or parseInt throws in
                        // the click handler.
                        int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                        temp++;
                        holder.product_tv_OrderCnt.setText("" + temp);
                        mDataset.get(position).setAddedOty(temp);
                        notifyDataSetChanged();

                        productvary_id = mDataset.get(position).getproduct_vary_id();
                        String quanity = mDataset.get(position).getPro_quantity();
                        String subcategory_type = mDataset.get(position).getSubcategory();
                        // Chooses between insert and update for the current variant, as in the
                        // add-label handler.
                        ret = db_Helper.GetTableCount("QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id));
                        if (ret == 0) {

                            String totprice = mDataset.get(position).getPro_offerprice().trim();
                            totprice = totprice.split("\\.", 2)[0];
                            String price = mDataset.get(position).getPro_price();
                            String offer_price = mDataset.get(position).getPro_offerprice();
                            InsertRecord(product_id, product_name, brand_name, productvary_id, quanity
                                    , price, offer_price, totprice, prodefault_image, "" + temp, subcategory_type);
                            mDataset.get(position).setAddedOty(temp);
                            try {
                                notifyDataSetChanged();
                            } catch (Exception ex) {
                            }
                        } else {

                            String totprice = mDataset.get(position).getPro_offerprice().trim();
                            totprice = totprice.split("\\.", 2)[0];
                            // Line total again comes from the integer part of the offer price
                            // times the quantity, for example 20.00 × 4 gives 80.
                            totprice = "" + Integer.parseInt(totprice) * temp;
                            String qry = "update QTY_MASTER set count=" + temp + ", totprice= " + totprice + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id);
                            ret = db_Helper.ExeCmd(qry);
                            mDataset.get(position).setAddedOty(temp);
                            try {
                                notifyDataSetChanged();
                            } catch (Exception ex) {
                            }

                        }
                        try {
                            // Refreshes the badge from the number of cart rows; 99 or fewer is
                            // shown as is and larger counts show 99.
                            int ret = new Database(getApplicationContext()).GetTableCount("QTY_MASTER");
                            if (ret > 0) {
                                trolley_product_count_textview.setVisibility(View.VISIBLE);
                                trolley_product_count_textview.setText("" + ret);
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
                            notifyDataSetChanged();
                        } catch (Exception ex) {
                        }


                    }
                });


                // Plus button: same insert-or-update path as adding, starting from the stepper's
                // current number, so 2 becomes 3 and the row total is recomputed for 3.
                holder.product_plustv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                        temp++;
                        mDataset.get(position).setAddedOty(temp);
                        notifyDataSetChanged();
                        holder.product_tv_OrderCnt.setText("" + temp);
                        imgbasket_ordercountadded.setImageResource(R.drawable.basket1);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imgbasket_ordercountadded.setImageResource(R.drawable.basket);
                            }
                        }, 500);

                        productvary_id = mDataset.get(position).getproduct_vary_id();
                        String quanity = mDataset.get(position).getPro_quantity();
                        String subcategory_type = mDataset.get(position).getSubcategory();
                        // Filtered row count for the current product and variant decides between
                        // insert and update.
                        ret = db_Helper.GetTableCount("QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id));
                        if (ret == 0) {
                            String totprice = mDataset.get(position).getPro_offerprice().trim();
                            totprice = totprice.split("\\.", 2)[0];
                            String price = mDataset.get(position).getPro_price();
                            String offer_price = mDataset.get(position).getPro_offerprice();
                            InsertRecord(product_id, product_name, brand_name, productvary_id, quanity
                                    , price, offer_price, totprice, prodefault_image, "" + temp, subcategory_type);
                            mDataset.get(position).setAddedOty(temp);
                            try {
                                notifyDataSetChanged();
                            } catch (Exception ex) {
                            }
                        } else {

                            String totprice = mDataset.get(position).getPro_offerprice().trim();
                            totprice = totprice.split("\\.", 2)[0];
                            // With offer 12.75 and new quantity 3, the integer part 12 gives a
                            // stored total of 36.
                            totprice = "" + Integer.parseInt(totprice) * temp;
                            String qry = "update QTY_MASTER set count=" + temp + ", totprice= " + totprice + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id);
                            ret = db_Helper.ExeCmd(qry);
                            mDataset.get(position).setAddedOty(temp);
                            try {
                                notifyDataSetChanged();
                            } catch (Exception ex) {
                            }
                        }
                        try {
                            int ret = new Database(getApplicationContext()).GetTableCount("QTY_MASTER");
                            if (ret > 0) {
                                trolley_product_count_textview.setVisibility(View.VISIBLE);
                                trolley_product_count_textview.setText("" + ret);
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
                            notifyDataSetChanged();
                        } catch (Exception ex) {
                        }
                        try {
                            notifyDataSetChanged();
                        } catch (Exception ex) {
                        }
                    }
                });
                // Minus button: lowers the stepper count by one. Reaching 0 removes the cart row
                // both on the server and locally; any other result updates the row's count and
                // total.
                holder.product_minustv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                        temp--;
                        productvary_id = mDataset.get(position).getproduct_vary_id();
                        String quanity = mDataset.get(position).getPro_quantity();
                        String subcategory_type = mDataset.get(position).getSubcategory();
                        String product_vary_id = mDataset.get(position).getproduct_vary_id();

                        // At zero the server removal is started and the local row is deleted at
                        // once, without waiting for the reply, so the badge and stepper update
                        // right away.
                        if (temp == 0) {
                            new RemoveProductFromTrolley(product_id, productvary_id).execute();
                            String qry = "delete from QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id);
                            ret = db_Helper.ExeCmd(qry);
                            mDataset.get(position).setAddedOty(temp);
                            try {
                                // Badge refresh after the delete; when no rows are left the badge
                                // is hidden.
                                int ret = new Database(getApplicationContext()).GetTableCount("QTY_MASTER");
                                if (ret > 0) {
                                    trolley_product_count_textview.setVisibility(View.VISIBLE);
                                    trolley_product_count_textview.setText("" + ret);
                                    if (ret > 99) {
                                        trolley_product_count_textview.setText("99");
                                    }
                                } else {
                                    trolley_product_count_textview.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                            }
                            holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                            holder.ll_productaddminus.setVisibility(View.GONE);

                        } else {
                            String totprice = mDataset.get(position).getPro_offerprice().trim();
                            totprice = totprice.split("\\.", 2)[0];
                            // For a decrement from 4 to 3 with offer 30.00, the total becomes 30 ×
                            // 3 = 90.
                            totprice = "" + Integer.parseInt(totprice) * temp;
                            String qry = "update QTY_MASTER set count=" + temp + ", totprice= " + totprice + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id);
                            ret = db_Helper.ExeCmd(qry);
                            mDataset.get(position).setAddedOty(temp);
                            try {
                                notifyDataSetChanged();
                            } catch (Exception ex) {
                            }
                        }
                        // The badge is recomputed on both branches, because the zero branch may
                        // have removed the last row.
                        try {
                            int ret = new Database(getApplicationContext()).GetTableCount("QTY_MASTER");
                            if (ret > 0) {
                                trolley_product_count_textview.setVisibility(View.VISIBLE);
                                trolley_product_count_textview.setText("" + ret);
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
                            notifyDataSetChanged();
                        } catch (Exception ex) {
                        }
                        // Resets the controls after the database work: zero shows the add button
                        // with 0, and a negative result, reachable when the stepper showed 0, also
                        // falls back to the add button while the number shown is the negative
                        // value.
                        if (temp == 0) {
                            holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                            holder.ll_productaddminus.setVisibility(View.GONE);
                            holder.product_tv_OrderCnt.setText("" + temp);
                            mDataset.get(position).setAddedOty(temp);
                            notifyDataSetChanged();
                        } else {
                            if (temp < 0) {
                                holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                                holder.ll_productaddminus.setVisibility(View.GONE);
                            }
                            mDataset.get(position).setAddedOty(temp);
                            notifyDataSetChanged();
                            holder.product_tv_OrderCnt.setText("" + temp);
                        }

                    }

                });

                try {
                    // Chooses the wish-list icon from the model flag, which ProductListAsynTask
                    // always sets to 1 on this screen.
                    int wl = mDataset.get(position).getWish_list();
                    if (wl == 1) {
                        holder.ivwishlist_ProductDetails.setImageResource(R.drawable.wish_list_ok);
                    } else {
                        holder.ivwishlist_ProductDetails.setImageResource(R.drawable.wish_list_no);
                    }
                } catch (Exception e) {
                }
                // The database is treated as the source of truth for the stepper: if a row exists
                // for this product and its current variant, its stored count replaces the
                // model-based number set earlier; otherwise the add button is shown. A failed
                // query keeps the earlier state.
                try {
                    String productvary_id = mDataset.get(position).getproduct_vary_id();
                    String qry = "Select count, totprice from  QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id = " + sqlLiteral(productvary_id);
                    Cursor cr = db_Helper.GetCursorData(qry);
                    ret = cr.getCount();

                    if (ret != 0) {
                        cr.moveToPosition(0);
                        String pro_dcount = cr.getString(0);
                        String totprice = cr.getString(1);
                        holder.ll_productaddbtn.setVisibility(View.GONE);
                        holder.ll_productaddminus.setVisibility(View.VISIBLE);
                        holder.product_tv_OrderCnt.setText("" + pro_dcount);
                    } else {
                        holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                        holder.ll_productaddminus.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }

                try {
                    notifyDataSetChanged();
                } catch (Exception ex) {
                }

                // Set last, so it replaces the wish-list icon chosen above; on this screen every
                // row shows the trash icon as its remove control.
                holder.ivwishlist_ProductDetails.setImageResource(R.drawable.trash);


            } catch (Exception ex) {

            }


        }

        /**
         * Appends dataObj to the end of the shared list and reports an insertion at index to the
         * RecyclerView.
         */
        public void addItem(ProductData dataObj, int index) {
            mDataset.add(dataObj);
            notifyItemInserted(index);
        }

        /**
         * Removes the item at index from the shared list, which is also the activity's
         * productlist, and animates its removal; an index outside the list throws
         * IndexOutOfBoundsException.
         */
        public void deleteItem(int index) {
            mDataset.remove(index);
            notifyItemRemoved(index);
        }

        /**
         * When the list is empty it also shows the no-items layout and hides the list, so an
         * adapter emptied by productlist.clear() switches the screen to the empty state the next
         * time it is asked for its count.
         */
        @Override
        public int getItemCount() {
            try {
                if (mDataset.size() == 0) {
                    llNoItemShow.setVisibility(View.VISIBLE);
                    recycleproduct_listView.setVisibility(View.GONE);
                    return mDataset.size();
                } else {
                    return mDataset.size();
                }
            } catch (Exception e) {
            }
            return 1;
        }
    }

    /*IMAGE SHOW PRICE FOR MULTIPLE KG ,GRAM*/
    class ProAmountAdapter extends BaseAdapter {

        /**
         * Context used only to get a LayoutInflater for the picker rows.
         */
        Context mcontext;
        /**
         * The same list the picker's click listener reads by position, so list rows and maps stay
         * aligned.
         */
        ArrayList<HashMap<String, String>> productamountlist;

        /**
         * Keeps the caller's list rather than a copy; the picker clears and refills it before each
         * use.
         */
        public ProAmountAdapter(Context applicationContext, ArrayList<HashMap<String, String>> arrayproductamountlist) {
            mcontext = applicationContext;
            productamountlist = arrayproductamountlist;
        }

        @Override
        public int getCount() {
            // One picker row per variant map.
            return productamountlist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null and 0 for item and id; the picker's click handler ignores these and
            // reads the map list by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) mcontext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new row on every call and ignores convertView; this is acceptable for the
            // few variants a product has, but each scroll rebuilds the rows.
            View view = inflater.inflate(R.layout.product_selpacksize_list, null);

            TextView products_quanityamount = (TextView) view
                    .findViewById(R.id.products_quanityamount);
            TextView products_priceslist = (TextView) view
                    .findViewById(R.id.products_priceslist);
            TextView products_offerspriceslist = (TextView) view
                    .findViewById(R.id.products_offerpriceslist);
            // Strikes through the list price in each row, matching the price display on the main
            // rows.
            products_priceslist.setPaintFlags(products_priceslist.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            String product_quanity = productamountlist.get(position).get("quantity");
            products_quanityamount.setText(product_quanity);

            String pro_priceslist = "₹ " + productamountlist.get(position).get("price");
            products_priceslist.setText(pro_priceslist);
            String pro_offerspriceslist = "₹ " + productamountlist.get(position).get("offerprice");
            products_offerspriceslist.setText(pro_offerspriceslist);

            return view;
        }

    }


    /*ADD REMOVE TO CART*/
    class AddProductQwantity extends AsyncTask<Void, String, String> {

        /**
         * These fields hold the values passed to the constructor. userID is filled in
         * onPreExecute, and success becomes 1 only when the server's Success value is 1.
         */
        String product_id = "", product_vary_id = "";
        String userID = "";
        String qry = "";
        int success = 0;

        String product_name;
        String brand_name;
        String quanity;
        String price;
        String offer_price;
        String totprice;
        String prodefault_image;
        String count;
        String wish_list;

        /**
         * Stores the cart row values. On success, onPostExecute uses them to insert or update the
         * local row; quanity is assigned twice with the same value.
         */
        public AddProductQwantity(String product_id, String product_name, String brand_name
                , String product_vary_id, String quanity, String price, String offer_price
                , String totprice, String prodefault_image, String count, String wish_list) {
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

        /**
         * Shows the spinner, then refreshes session, parser and user id before the request is
         * built in the background.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {
            }
            session = new SessionManager(getApplicationContext());
            jsonParser = new JSONParser(getApplicationContext());
            userID = session.getUserId() + "";

        }

        @Override
        protected String doInBackground(Void... params) {
            List<String> param = new ArrayList<String>();
            try {
                // Sends product, variant and user ids as unencoded query values; the parameter
                // list is empty for this call.
                json = jsonParser.getJSONObject("http://www.store-backend.example/api/add_product_qty?product_id="
                        + product_id + "&product_vary_id=" + product_vary_id + "&user_id=" + userID, param);
                Log.i("JSON", json.toString());
                // Any failure in the request or in parsing leaves success at 0, so onPostExecute
                // changes nothing locally.
                success = json.getInt("Success");
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            if (success == 1) {
                Toast.makeText(MyWishListActivity.this, "Item Count Successfully Changed!", Toast.LENGTH_SHORT).show();
                // Filtered count for this product and variant decides between inserting a new
                // local row and updating the existing one.
                ret = db_Helper.GetTableCount("QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(product_vary_id));
                if (ret == 0) {
                    // New rows are priced from the integer part of the list price times count: a
                    // price of 60.00 with count 2 gives a total of 120.
                    totprice = price.split("\\.", 2)[0];
                    totprice = "" + Integer.parseInt(totprice) * Integer.parseInt(count);
                    InsertRecord(product_id, product_name, brand_name, product_vary_id, quanity
                            , price, offer_price, totprice, prodefault_image, count, wish_list);
                } else {
                    // Existing rows are updated by the variant id read back from stored column
                    // index 3, with a total from the integer part of the offer price times count,
                    // for example 45.50 × 2 gives 90.
                    String qry = "Select * from  QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id = " + sqlLiteral(product_vary_id);
                    Cursor cr = db_Helper.GetCursorData(qry);
                    ret = cr.getCount();
                    if (ret != 0) {
                        cr.moveToPosition(0);
                        String ExistingOfferPrice = cr.getString(6);
                        String productvary_id_new = cr.getString(3);

                        String totprice = offer_price.split("\\.", 2)[0];
                        totprice = "" + Integer.parseInt(totprice) * Integer.parseInt(count);
                        String sb = "update QTY_MASTER set count=" + count + ", totprice= " + totprice + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id_new);
                        ret = db_Helper.ExeCmd(sb);
                        ret = db_Helper.GetTableCount("QTY_MASTER");
                    }
                }
            }
            try {
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            try {
                // Redraws the rows so that the stepper picks up the new count from the database;
                // the try covers the case where no adapter has been created yet.
                myAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
            }
        }
    }

    /*REMOVE ADD TO CART PRODUCT COUNT CHANGE*/
    class RemoveProductQwantity extends AsyncTask<Void, String, String> {

        /**
         * Same fields as AddProductQwantity; success is set from the server's Success value.
         */
        String product_id = "", product_vary_id = "";
        String userID = "";
        String qry = "";
        int success = 0;

        String product_name;
        String brand_name;
        String quanity;
        String price;
        String offer_price;
        String totprice;
        String prodefault_image;
        String count;
        String wish_list;

        /**
         * Stores the cart row values; only product_id, product_vary_id and count are read after
         * the request.
         */
        public RemoveProductQwantity(String product_id, String product_name, String brand_name
                , String product_vary_id, String quanity, String price, String offer_price
                , String totprice, String prodefault_image, String count, String wish_list) {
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
                NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {

            }
            session = new SessionManager(getApplicationContext());
            jsonParser = new JSONParser(getApplicationContext());
            userID = session.getUserId() + "";

        }

        @Override
        protected String doInBackground(Void... params) {

            List<String> param = new ArrayList<String>();
            try {
                // Sends the ids as unencoded query values to the quantity-removal path; failures
                // leave success at 0.
                json = jsonParser.getJSONObject("http://www.store-backend.example/api/remove_product_qty?product_id="
                        + product_id + "&product_vary_id=" + product_vary_id + "&user_id=" + userID, param);
                Log.i("JSON", json.toString());
                success = json.getInt("Success");
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            // On success, a count of zero starts RemoveProductFromTrolley, which removes the
            // product from the server cart and then deletes the local row; other counts make no
            // local change here.
            if (success == 1) {
                Toast.makeText(MyWishListActivity.this, "Item Count Successfully Changed!", Toast.LENGTH_SHORT).show();
                if (Integer.parseInt(count) == 0) {
                    try {
                        if (Integer.parseInt(count) == 0) {
                            new RemoveProductFromTrolley(product_id, product_vary_id).execute();
                        } else {
                            String qry = "Select * from  QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id = " + sqlLiteral(product_vary_id);
                            Cursor cr = db_Helper.GetCursorData(qry);
                            ret = cr.getCount();
                            if (ret != 0) {
                                cr.moveToPosition(0);
                                String ExistingOfferPrice = cr.getString(6);
                                String productvary_id_new = cr.getString(3);
                                String totprice = offer_price.split("\\.", 2)[0];
                                totprice = "" + Integer.parseInt(totprice) * Integer.parseInt(count);
                                String sb = "update QTY_MASTER set count=" + count + ", totprice= " + totprice + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(product_vary_id);
                                ret = db_Helper.ExeCmd(sb);
                                ret = db_Helper.GetTableCount("QTY_MASTER");
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                try {
                    NewProgressBar.setVisibility(View.GONE);
                    ProgressLogo.setVisibility(View.GONE);
                } catch (Exception e) {
                }

            } else {
                // When the server does not report success, the user is only told to check the
                // network; nothing changes locally and the spinner stays visible.
                Toast.makeText(MyWishListActivity.this, "Please Check Your Network connection!", Toast.LENGTH_SHORT).show();
            }
            try {
                myAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
            }
        }
    }

    /*REMOVE CART PRODUCT FROM TROLLEY*/
    class RemoveProductFromTrolley extends AsyncTask<Void, String, String> {

        /**
         * Identifies the cart row to remove on the server and then locally; success becomes 1 only
         * from the server's Success value.
         */
        String product_id = "", product_vary_id = "";
        String userID = "";
        String qry = "";
        int success = 0;

        /**
         * Only the product and variant ids are needed; the user id is read in onPreExecute.
         */
        public RemoveProductFromTrolley(String id, String varyid) {
            this.product_id = id;
            this.product_vary_id = varyid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {
            }
            session = new SessionManager(getApplicationContext());
            jsonParser = new JSONParser(getApplicationContext());
            userID = session.getUserId() + "";

        }

        @Override
        protected String doInBackground(Void... params) {

            List<String> param = new ArrayList<String>();
            try {
                // Removal request with the ids as unencoded query values; any failure leaves
                // success at 0 and the local row untouched.
                json = jsonParser.getJSONObject("http://www.store-backend.example/api/remove_product?product_id="
                        + product_id + "&product_vary_id=" + product_vary_id + "&user_id=" + userID, param);
                Log.i("JSON", json.toString());
                success = json.getInt("Success");
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            try {
                // The spinner is hidden before the success check, so it also disappears when the
                // removal fails.
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            if (success == 1) {
                try {
                    // Deletes the matching local row; when the minus handler has already deleted
                    // it, this statement matches nothing.
                    String qry = "delete from QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(product_vary_id);
                    ret = db_Helper.ExeCmd(qry);
                    ret = db_Helper.GetTableCount("QTY_MASTER");
                } catch (Exception e) {
                }
                Toast.makeText(MyWishListActivity.this, "Product Successfully Removed from Cart!", Toast.LENGTH_SHORT).show();
                try {
                    // Redraws the rows so that the stepper and add button follow the row removal.
                    myAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                }
                try {
                    myAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                }
            }
        }

    }

    /*ADD TROLLEY LIST*/
    class GetMyCartAsyncTask extends AsyncTask<Void, String, String> {
        /**
         * User id read in onPreExecute; the request uses the jsonParser field already set by
         * onCreate or an earlier task.
         */
        String UserId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reads the user id on the main thread before the background request is built.
            session = new SessionManager(getApplicationContext());
            UserId = "" + session.getUserId();
            Log.e("AsyncTask", UserId + "");
            try {
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                List<String> param = new ArrayList<String>();
                param.add(0, "tag=menu");
                Log.e("URL", "http://www.store-backend.example/api/cartlist?user_id=" + UserId);
                // Downloads the server cart for this user and copies each entry into QTY_MASTER.
                json = jsonParser.getJSONObject("http://www.store-backend.example/api/cartlist?user_id=" + UserId, param);
                Log.i("JSON", json.toString());
                // Each entry of carts must carry productvary, product and product_image arrays
                // with at least one element; the first element of each supplies price, offer
                // price, brand, category and image.
                JSONArray cartArray = json.getJSONArray("carts");
                for (int i = 0; i < cartArray.length(); i++) {
                    String product_id = cartArray.getJSONObject(i).getString("product_id");
                    String product_name = cartArray.getJSONObject(i).getString("product_name");
                    String productvary_id = cartArray.getJSONObject(i).getString("product_varyid");
                    String PRoductCount = cartArray.getJSONObject(i).getString("quantity");
                    String totprice = cartArray.getJSONObject(i).getString("total");
                    String createdt = cartArray.getJSONObject(i).getString("date_created");
                    String ProductWeigh = cartArray.getJSONObject(i).getString("product_varyname");
                    Log.e("Product Weight", ProductWeigh);
                    Log.e("Product Count", PRoductCount);
                    //Product Vary

                    JSONObject jsnobj = cartArray.getJSONObject(i);
                    JSONArray productvaryArray = jsnobj.getJSONArray("productvary");
                    String price = productvaryArray.getJSONObject(0).getString("price");
                    String offer_price = productvaryArray.getJSONObject(0).getString("offerprice");
                    //Product
                    JSONArray productArray = jsnobj.getJSONArray("product");
                    String brand_name = productArray.getJSONObject(0).getString("brand_name");
                    String subcategory_type = productArray.getJSONObject(0).getString("subcategory");
                    //Product Image
                    JSONObject jsnobject = cartArray.getJSONObject(i);
                    JSONArray imageArray = jsnobject.getJSONArray("product_image");
                    String prodefault_image = imageArray.getJSONObject(0).getString("image");
                    // Image paths from the server are relative, so the host is prefixed before
                    // storage, matching what the adapter builds.
                    prodefault_image = "http://store-backend.example" + prodefault_image;

                    try {
                        // Inserts with no existence check, so syncing the same cart twice gives
                        // duplicate rows; a failure for one entry is swallowed and the loop
                        // continues with the next.
                        InsertTrolley(product_id, product_name, brand_name, productvary_id, ProductWeigh, price, offer_price, totprice, prodefault_image, PRoductCount, subcategory_type);

                    } catch (Exception ex) {
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            // Marks the first load as done before the wish list is reloaded below.
            FirstEntry = 1;

            try {
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            try {
                // Reopens the helper with the application context and sets the badge from the
                // synced row count, showing 99 for more than 99.
                db_Helper = new Database(getApplicationContext());
                int ret = db_Helper.GetTableCount("QTY_MASTER");
                if (ret != 0) {
                    trolley_product_count_textview.setVisibility(View.VISIBLE);
                    if (ret <= 99) {
                        trolley_product_count_textview.setText("" + ret);
                    } else {
                        trolley_product_count_textview.setText("99");
                    }
                } else {
                    trolley_product_count_textview.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
            // Chains a wish-list reload after the sync, so each row's cart count reflects the
            // freshly inserted rows.
            new ProductListAsynTask(recycleproduct_listView).execute();
        }
    }

    /**
     * Inserts one cart row with the same columns, apostrophe stripping and return values as
     * InsertRecord, without logging the statement: 0 when ExeCmd gives zero or less, and -1 with a
     * toast when an exception is thrown.
     */
    public int InsertTrolley(String product_id, String product_name, String brand_name
            , String product_vary_id, String quanity, String price, String offer_price
            , String totprice, String prodefault_image, String count, String subcategory_type) {
        int ret = -1;

        try {
            String s = "insert into QTY_MASTER(product_id, product_name, brand_name, product_vary_id" +
                    ", quanity, price, offer_price, totprice, prodefault_image, count, pro_category) " +
                    "values(" + sqlLiteral(product_id) + "," + sqlLiteral(product_name.replaceAll("\\'", "")) + ", " +
                    sqlLiteral(brand_name.replaceAll("\\'", "")) + ", " + sqlLiteral(product_vary_id) +
                    ", " + sqlLiteral(quanity.replaceAll("\\'", "")) + "," + sqlLiteral(price.replaceAll("\\'", "")) +
                    ", " + sqlLiteral(offer_price) + ", " + sqlLiteral(totprice) + ", " + sqlLiteral(prodefault_image.replaceAll("\\'", "")) +
                    ", " + sqlLiteral(count.replaceAll("\\'", "")) + ", " + sqlLiteral(subcategory_type) + ");";
            ret = db_Helper.ExeCmd(s);
            if (ret <= 0) {
                ret = 0;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            ret = -1;
        }
        return ret;
    }

    @Override
    protected void onResume() {
        // Reloads only after onCreate's load has finished: presentActivity is 0 until then, which
        // keeps the first resume from starting a second task.
        super.onResume();
        if (Global.presentActivity == 1) {
            session = new SessionManager(getApplicationContext());
            jsonParser = new JSONParser(getApplicationContext());
            userID = session.getUserId() + "";
            // The reload refreshes both the rows and the badge, so changes made in the cart screen
            // appear when the user comes back.
            if (FirstEntry == 1) {
                // The reload first clears productlist in onPreExecute, so the old rows vanish
                // until the new data arrives.
                new ProductListAsynTask(recycleproduct_listView).execute();
                try {
                    db_Helper = new Database(getApplicationContext());
                    int ret = db_Helper.GetTableCount("QTY_MASTER");
                    if (ret != 0) {
                        trolley_product_count_textview.setVisibility(View.VISIBLE);
                        if (ret <= 99) {
                            trolley_product_count_textview.setText("" + ret);
                        } else {
                            trolley_product_count_textview.setText("99");
                        }
                    } else {
                        trolley_product_count_textview.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Asks the server to drop one product from the user's favourites, shows the server's message,
     * and reloads the list whatever the outcome.
     */
    class RemoveWishListAsyncTask extends AsyncTask<Void, String, String> {
        String userID = "", pid = "", provary = "";
        int success = 0;
        /**
         * Default message shown when the request or parsing throws before msg is replaced.
         */
        String msg = "Network Issue.\n Please Check Your Intenet Connection1";

        /**
         * The order of the arguments is user id, variant id, product id, which is how the
         * adapter's Yes handler passes them.
         */
        public RemoveWishListAsyncTask(String userID, String provary, String pid) {
            this.userID = userID;
            this.provary = provary;
            this.pid = pid;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            List<String> param = new ArrayList<String>();
            param.add(0, "tag=menu");
            try {
                // Sends the user, product and variant ids as unencoded query values.
                json = jsonParser.getJSONObject("http://store-backend.example/api/removewishlist?user_id=" + userID + "&product_id=" +
                        pid + "&productvary_id=" + provary, param);
                Log.i("JSON", json.toString());
                // This endpoint's flag is read from the lowercase key success; a missing key
                // throws, so msg keeps its network default.
                success = json.getInt("success");
                if (success == 1) {
                    // On success the server's msg text is shown, and otherwise its error_msg text.
                    msg = json.getString("msg");
                    String s = "update PRODUCT_LIST set wish_list=0 where product_id=" + sqlLiteral(pid) + ";";
                } else {
                    msg = json.getString("error_msg");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            Toast.makeText(getApplicationContext(), "" + msg, Toast.LENGTH_SHORT).show();
            // Reloads the full list after every attempt, which drops a removed product and
            // refreshes the cart counts of the others.
            new MyWishListActivity.ProductListAsynTask(recycleproduct_listView).execute();

        }

    }


}
