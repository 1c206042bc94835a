/*
 * Shows the shopping trolley stored in the local QTY_MASTER table as a list grouped by category,
 * lets the user change quantities or delete rows, and starts checkout. onCreate wires the views
 * and a Volley image loader, then InternetChecking either loads the table through GetValues into
 * mDataset and a MyRecyclerViewAdapter or shows a retry dialog. The adapter's quantity and delete
 * buttons write QTY_MASTER directly and then rebuild the list from it. The AsyncTask classes call
 * the server cart API, and GetMyCartAsyncTask replaces QTY_MASTER with the server's cart. Checkout
 * encodes the table into Global.AddtoTrolley and uploads it after a 500 minimum and a login check;
 * fields such as mDataset, json, ret and UserId are shared by all these paths.
 */
package com.normevik.fractalsandroii.grocery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.InternetDetector;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.ProductData;
import com.normevik.fractalsandroii.grocery.support.QuantityList;
import com.normevik.fractalsandroii.grocery.support.SessionManager;
import com.normevik.fractalsandroii.grocery.support.TrolleyCategoryItem;
import com.normevik.fractalsandroii.grocery.support.UtilHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The inner AsyncTask and adapter classes are not static, so each holds a reference to this
 * activity and reads and writes its fields directly from onPreExecute, doInBackground and
 * onPostExecute.
 */
public class MyTrolley_Dash extends AppCompatActivity {

    /**
     * Set true by the first GetMyCartAsyncTask run, so only that run hides the list and the
     * summary while it loads; later reloads keep them visible behind the spinner.
     */
    boolean isLoaded = false;
    Context context;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Created along with the activity object, before onCreate runs; every local query in this
     * class goes through it, against QTY_MASTER and, in the delete handler, PRODUCT_LIST.
     */
    Database db_Helper = new Database(this);
    InternetDetector internetDetector;
    UtilHelper utilHelper = new UtilHelper();
    ImageView ProgressLogo;
    LinearLayout trolley_details_layout;
    ArrayList<TrolleyCategoryItem> mTrolleyDataset = new ArrayList<>();
    ArrayList<QuantityList> mDataset = new ArrayList<>();
    ArrayList<QuantityList> mDataset1 = new ArrayList<>();
    boolean isFirstIn = false;
    /**
     * Scratch cursor, query and result used by send_cart_Values; ret is also overwritten by the
     * adapter handlers and by GetMyCartAsyncTask, so it holds only the most recent result of
     * whichever ran last.
     */
    Cursor cr = null;
    String Qry;
    int ret;
    /**
     * The user id as text; checkout and onActivityResult treat "0" as not logged in. Most places
     * build it with "" + getUserId(), but the two cart-list tasks assign it from getUserID().
     */
    String UserId;
    LinearLayout llNoProductsAvailable;
    LinearLayout mytrolley_check_linearLayout, mytrolley_checkout_linearLayout;
    RelativeLayout rlShowHide_Trolley;
    ArrayList<String> AddtoTrolleyInfo = new ArrayList<>();
    private Toolbar toolbar_trolley;
    ProgressBar NewProgressBar;
    SessionManager sessionManager;
    TextView tvTotalAmount_Trolley, tvSaveAmount_Trolley, tvTotalCount_Trolley, my_trolley_itemcount_denotor;
    JSONParser jsonParser;
    /**
     * The last parsed server response, held in one field that every AsyncTask here writes in
     * doInBackground and reads right after, rather than one copy per task.
     */
    JSONObject json;

    ArrayList<HashMap<String, String>> new2 = new ArrayList<>();
    RecyclerView rvProducts_Trolly;
    Button mytrolley_startshopping_btn;
    MyRecyclerViewAdapter trolleyAdapter;
    int amount12 = 0, items12 = 0, pcount = 0;
    String subcatitems12;
    String tempStringVal = "";
    /**
     * Static, so the loader built by the most recent onCreate is the one every adapter row passes
     * to NetworkImageView.
     */
    private static ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    JSONArray mJSONArray = new JSONArray();
    /**
     * Result of the last check made in InternetChecking.
     */
    boolean isConnectionExist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board_my_trolley);
        // Publishes this instance through Global and sets Global's DashbardRefresh flag to 1
        // before anything else runs.
        Global.MyTrolley_Dash = this;
        Global.DashbardRefresh = 1;
        // The "Trolley" preferences are opened and emptied on each creation, so nothing stored
        // there carries into this screen.
        sp = getSharedPreferences("Trolley", MODE_PRIVATE);
        editor = sp.edit();
        // Cleared so onResume does not load again right after the load InternetChecking does
        // below; both cart-list tasks also set it back to false when they finish.
        Global.isPresentFirst = false;
        try {
            this.editor.clear().commit();

        } catch (Exception e1) {
            // If the chained clear().commit() throws, the same clear and commit are tried again as
            // two separate calls.
            this.editor.clear();
            this.editor.commit();
        }

        // Any exception while finding views or attaching listeners is logged and toasted, and the
        // rest of setup after the failing step is skipped.
        try {

            context = this;
            sessionManager = new SessionManager(this);
            jsonParser = new JSONParser(this);
            toolbar_trolley = (Toolbar) findViewById(R.id.toolbar_trolley);
            setSupportActionBar(toolbar_trolley);
            setTitle("My Trolley");
            toolbar_trolley.setNavigationIcon(R.drawable.backwhite);
            mytrolley_check_linearLayout = (LinearLayout) findViewById(R.id.mytrolley_check_linearLayout);
            mytrolley_checkout_linearLayout = (LinearLayout) findViewById(R.id.mytrolley_checkout_linearLayout);


            llNoProductsAvailable = (LinearLayout) findViewById(R.id.llNoProductsAvailable);
            my_trolley_itemcount_denotor = (TextView) findViewById(R.id.my_trolley_itemcount_denotor);
            tvTotalAmount_Trolley = (TextView) findViewById(R.id.tvTotalAmount_Trolley);
            tvSaveAmount_Trolley = (TextView) findViewById(R.id.tvSaveAmount_Trolley);
            tvTotalCount_Trolley = (TextView) findViewById(R.id.tvTotalCount_Trolley);
            mytrolley_startshopping_btn = (Button) findViewById(R.id.mytrolley_startshopping_btn);
            NewProgressBar = (ProgressBar) findViewById(R.id.NewProgressBar_Trolley);
            ProgressLogo = (ImageView) findViewById(R.id.ProgressLogo_Trolley);
            rlShowHide_Trolley = (RelativeLayout) findViewById(R.id.rlShowHide_Trolley);
            trolley_details_layout = (LinearLayout) findViewById(R.id.trolley_details_layout);

            rvProducts_Trolly = (RecyclerView) findViewById(R.id.rvProducts_Trolly);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvProducts_Trolly.setLayoutManager(layoutManager);
            internetDetector = new InternetDetector(getApplicationContext());
            // The toolbar back arrow and the start-shopping button both just finish the activity,
            // returning to the previous screen.
            toolbar_trolley.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            // Prefixing "" turns the id into text so it can later be compared with "0".
            UserId = "" + sessionManager.getUserId();
            mytrolley_startshopping_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    finish();
                }
            });


            // The cache wraps an LruCache of size 10; with LruCache's default size of one per
            // entry, it keeps the 10 most recently used bitmaps keyed by URL and evicts the
            // oldest.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> mCache = new LruCache<>(10);

                public void putBitmap(String url, Bitmap bitmap) {
                    this.mCache.put(url, bitmap);
                }

                public Bitmap getBitmap(String url) {
                    return this.mCache.get(url);
                }
            });

            // Must run after the RecyclerView, its layout manager and internetDetector are set up,
            // because it loads rows into rvProducts_Trolly.
            InternetChecking();

            // Checkout uses the local QTY_MASTER total, not the server's. At 500 or more, a
            // logged-in user uploads the trolley through send_cart_Values, and a user id of "0" is
            // sent to LoginActivity, after which onActivityResult resumes the upload. Example:
            // rows with totprice 300 and 150 sum to 450, so the minimum-order alert shows instead.
            mytrolley_checkout_linearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    // Read again on each tap because the user may have logged in since onCreate.
                    UserId = "" + sessionManager.getUserId();
                    String qry = "select SUM(totprice) from QTY_MASTER";
                    int total_price = db_Helper.GetSumCount(qry);
                    if (total_price >= 500) {
                        if (!UserId.equals("0")) {
                            send_cart_Values();
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivityForResult(intent, 0);
                        }


                    } else {
                        final Dialog dialog;
                        // The voucher dialog layout is reused as an alert: its input field, cancel
                        // row and cancel button are hidden, leaving the message and one button
                        // that only closes the dialog.
                        dialog = new Dialog(MyTrolley_Dash.this, R.style.AppCompatAlertDialogStyle);
                        dialog.setContentView(R.layout.voucher_dialog_layout);
                        final EditText voucher_editView = (EditText) dialog.findViewById(R.id.voucher_editView);
                        TextView voucher_textView = (TextView) dialog.findViewById(R.id.voucher_textView);
                        TextView voucher_title = (TextView) dialog.findViewById(R.id.voucher_title);
                        LinearLayout cancel_button_layout = (LinearLayout) dialog.findViewById(R.id.cancel_button_layout);
                        cancel_button_layout.setVisibility(View.GONE);
                        voucher_editView.setVisibility(View.GONE);
                        voucher_textView.setVisibility(View.VISIBLE);
                        // The rupee amount is part of the fixed text; it is not read from the 500
                        // limit above, so both must change together.
                        voucher_textView.setText(Html.fromHtml("<h5>Minimum Order ₹ 500</h5>" +
                                "<br><h4> Get Free Home Delivery<h4>"));
                        voucher_title.setText("Alert");
                        Button voucher_submit_button = (Button) dialog.findViewById(R.id.voucher_submit_button);
                        Button voucher_cancel_button = (Button) dialog.findViewById(R.id.voucher_cancel_button);
                        voucher_submit_button.setText("  Continue Shopping...  ");
                        voucher_cancel_button.setText(" No Thanks! ");
                        voucher_cancel_button.setVisibility(View.GONE);
                        voucher_submit_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();

                            }
                        });

                        voucher_cancel_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();

                            }
                        });
                        dialog.show();

                    }
                }
            });
        } catch (Exception e) {
            Log.i("Error", "" + e.toString());
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    void InternetChecking() {
        // Only the reported connection state decides the branch; the connected branch still reads
        // the local table, not the server.
        isConnectionExist = internetDetector.checkMobileInternetConn();
        // When connected, rows are loaded from QTY_MASTER and a new adapter is set over mDataset.
        // Otherwise the no-connection dialog opens, and its Retry button calls this method again,
        // so the dialog can reappear until a connection is found.
        if (isConnectionExist) {

            GetValues(rvProducts_Trolly);
            // GetValues must run first, because the adapter keeps a reference to mDataset, which
            // GetValues has just refilled.
            trolleyAdapter = new MyRecyclerViewAdapter(mDataset);
            rvProducts_Trolly.setAdapter(trolleyAdapter);
            trolleyAdapter.notifyDataSetChanged();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            MyDialogFragment dialogFragment = new MyDialogFragment();
            dialogFragment.show(fm, "Sample Fragment");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only while Global.isPresentFirst is true. The flag is false after onCreate and
        // after either cart-list task finishes, so returning to this screen reloads only if the
        // flag has been set true since then. The context, session and parser are recreated before
        // the reload.
        if (Global.isPresentFirst) {
            context = this;
            sessionManager = new SessionManager(this);
            jsonParser = new JSONParser(this);
            GetValues(rvProducts_Trolly);
            trolleyAdapter = new MyRecyclerViewAdapter(mDataset);
            rvProducts_Trolly.setAdapter(trolleyAdapter);
            trolleyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds mDataset from QTY_MASTER ordered by pro_category, so each category's rows are
     * contiguous, and marks the first row of each run as a header carrying that category's row
     * count and summed totprice. It then updates the count label and recomputes totals through
     * setTotalPriceandSavePrice. Any exception is only printed, leaving mDataset filled as far as
     * it got. The parameter shadows the field of the same name.
     */
    void GetValues(RecyclerView rvProducts_Trolly) {
        try {
            QuantityList qlist;
            String header = "";
            int cnt = 0;
            int i;
            int totitem = 0;
            mDataset.clear();
            String Qry = "select * from QTY_MASTER order by pro_category";
            Cursor cr = db_Helper.GetCursorData(Qry);
            int ret = cr.getCount();
            // An empty table shows the no-products panel and hides both the list and the summary
            // strip.
            if (ret == 0) {
                llNoProductsAvailable.setVisibility(View.VISIBLE);
                rvProducts_Trolly.setVisibility(View.GONE);
                trolley_details_layout.setVisibility(View.GONE);
            }

            if (ret > 0) {
                mDataset.clear();
                llNoProductsAvailable.setVisibility(View.GONE);
                rvProducts_Trolly.setVisibility(View.VISIBLE);
                trolley_details_layout.setVisibility(View.VISIBLE);
                // Provisional count, replaced further down by GetTableCount.
                tvTotalCount_Trolley.setText(ret + "");
                String product_id, product_name, brand_name,
                        product_vary_id, quanity, price, offer_price, totprice, prodefault_image, count, pro_category;
                for (i = 0; i < ret; i++) {
                    cr.moveToPosition(i);
                    // Columns are read by position, so this mapping depends on the table's column
                    // order; send_cart_Values relies on the same positions 0, 3 and 9.
                    product_id = cr.getString(0);
                    product_name = cr.getString(1);
                    brand_name = cr.getString(2);
                    product_vary_id = cr.getString(3);
                    quanity = cr.getString(4);
                    price = cr.getString(5);
                    offer_price = cr.getString(6);
                    totprice = cr.getString(7);
                    prodefault_image = cr.getString(8);
                    count = cr.getString(9);
                    pro_category = cr.getString(10);
                    // category with quotes doubled for use inside a SQL string literal
                    String pro_category_sql = pro_category == null ? null : pro_category.replace("'", "''");
                    // header holds the previous row's category, and "" marks the first row.
                    // Example: Fruits rows with totprice 120 and 80, then Dairy: the first Fruits
                    // row becomes a header with cnt 2 and totitem 200. The second Fruits row is
                    // not a header but still carries 200 and 2, because the variables keep their
                    // values until the category changes.
                    boolean isHeader = false;
                    if (header.equals("")) {


                        try {
                            // Both lookups use the quote-doubled category, so a category
                            // containing an apostrophe still matches its own rows.
                            String Qry_Product = "SELECT * FROM QTY_MASTER WHERE pro_category = '" + pro_category_sql + "';";
                            String Qry_Totprice = "SELECT sum(totprice) FROM QTY_MASTER WHERE pro_category = '" + pro_category_sql + "';";
                            Log.i("QUERY 1", "" + Qry_Totprice);
                            Cursor cr_product = db_Helper.GetCursorData(Qry_Product);
                            cnt = cr_product.getCount();
                            cr_product.close();
                            Cursor cr_totprice = db_Helper.GetCursorData(Qry_Totprice);
                            // totitem comes from getInt, so a fractional sum is truncated. If
                            // moveToFirst fails, totitem keeps the previous category's value.
                            if (cr_totprice.moveToFirst()) {
                                totitem = cr_totprice.getInt(0);
                            }
                            cr_totprice.close();
                        } catch (Exception e) {
                            Log.e("ERROR", e.toString());
                            totitem = 0;
                            cnt = 0;
                        }
                        header = pro_category;
                        isHeader = true;
                    } else {
                        // Same category as the previous row: this row is not a header, and cnt and
                        // totitem are left as they were.
                        if (header.equals(pro_category)) {
                            isHeader = false;
                        } else {
                            try {
                                String Qry_Product = "SELECT * FROM QTY_MASTER WHERE pro_category = '" + pro_category_sql + "';";
                                String Qry_Totprice = "SELECT sum(totprice) FROM QTY_MASTER WHERE pro_category = '" + pro_category_sql + "';";
                                Log.i("QUERY 1", "" + Qry_Totprice);
                                Cursor cr_product = db_Helper.GetCursorData(Qry_Product);
                                cnt = cr_product.getCount();
                                cr_product.close();
                                Cursor cr_totprice = db_Helper.GetCursorData(Qry_Totprice);

                                if (cr_totprice.moveToFirst()) {
                                    totitem = cr_totprice.getInt(0);
                                }
                                cr_totprice.close();
                            } catch (Exception e) {
                                Log.e("ERROR", e.toString());
                                totitem = 0;
                                cnt = 0;
                            }

                            header = pro_category;
                            isHeader = true;
                        }
                    }

                    qlist = new QuantityList(
                            product_id, product_name, brand_name,
                            product_vary_id, quanity, price, offer_price, totprice, prodefault_image, count, pro_category, isHeader, totitem, cnt
                    );
                    // Every QTY_MASTER row becomes exactly one list entry; headers are flags on a
                    // product row, not separate entries.
                    mDataset.add(qlist);
                    rvProducts_Trolly.setVisibility(View.VISIBLE);
                }
            }
            cr.close();


            // The displayed count comes from GetTableCount. A negative result shows 0, and the
            // label reads "Item" for 0 or 1 and "Items" for more than 1.
            ret = db_Helper.GetTableCount("QTY_MASTER");
            if (ret < 0) {
                tvTotalCount_Trolley.setText("0");
            } else {
                tvTotalCount_Trolley.setText(ret + "");
                if (ret > 1) {
                    my_trolley_itemcount_denotor.setText("Items");
                } else {
                    my_trolley_itemcount_denotor.setText("Item");
                }
            }
            setTotalPriceandSavePrice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the summary from QTY_MASTER. The total is SUM(totprice), and savings are
     * SUM(price*count) minus SUM(offer_price*count). Example: one row with price 50, offer_price
     * 40 and count 3 gives 150 - 120 = 30 saved. A negative total or saving is shown as 0, and
     * exceptions are shown as a toast.
     */
    void setTotalPriceandSavePrice() {

        try {
            String qry = "select SUM(totprice) from QTY_MASTER";
            int total_price = db_Helper.GetSumCount(qry);
            if (total_price < 0) {
                tvTotalAmount_Trolley.setText("₹ " + "0");
            } else {
                tvTotalAmount_Trolley.setText("₹ " + total_price);
            }

            qry = "select SUM(offer_price * count) from QTY_MASTER";
            int offer_price = db_Helper.GetSumCount(qry);
            qry = "select SUM(price * count) from QTY_MASTER";
            int pro_price = db_Helper.GetSumCount(qry);


            // Both sums come back as ints, so the saving is the difference of the rounded values
            // GetSumCount returns.
            int saved = pro_price - offer_price;
            if (saved < 0) {
                tvSaveAmount_Trolley.setText("₹ " + "0");
            } else {
                tvSaveAmount_Trolley.setText("₹ " + saved);
            }
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Inserts one QTY_MASTER row with wish_list filled and pro_category left to the table's
     * default. Values passed through sqlLiteral keep their quotes doubled. Every single quote is
     * stripped from the other values, so a name such as Kid's is stored as Kids. A null argument
     * to replaceAll throws, which is toasted and returns -1.
     */
    public int InsertRecord(String product_id,
                            String product_name,
                            String brand_name,
                            String product_vary_id,
                            String quanity,
                            String price,
                            String offer_price,
                            String totprice,
                            String prodefault_image,
                            String count,
                            String wish_list) {

        String s;
        int ret;
        try {
            s =
                    "insert into QTY_MASTER(product_id, " +
                            "product_name, " +
                            "brand_name, " +
                            "product_vary_id, " +
                            "quanity, " +
                            "price, " +
                            "offer_price, " +
                            "totprice, " +
                            "prodefault_image, " +
                            "count, " +
                            "wish_list) " +
                            "values(" +
                            "'" + sqlLiteral(product_id) + "'," +
                            "'" + product_name.replaceAll("\\'", "") + "', " +
                            "'" + brand_name.replaceAll("\\'", "") + "', " +
                            "'" + sqlLiteral(product_vary_id) + "', " +
                            "'" + quanity.replaceAll("\\'", "") + "'," +
                            "'" + price.replaceAll("\\'", "") + "', " +
                            "'" + sqlLiteral(offer_price) + "', " +
                            "'" + sqlLiteral(totprice) + "', " +
                            "'" + prodefault_image.replaceAll("\\'", "") + "', " +
                            "'" + count.replaceAll("\\'", "") + "', " +
                            "'" + wish_list.replaceAll("\\'", "") + "');";
            // ExeCmd's result is passed through, but anything 0 or below becomes 0, so callers see
            // -1 only after an exception.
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

    // doubles single quotes so the value can be placed inside a SQL string literal
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Minimum-order alert built as a standard AlertDialog: "Do Purchase." finishes the activity,
     * and "No Thanks!" only closes the dialog.
     */
    void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(Html.fromHtml("<h4>Minimum Order ₹ 500</h4>" +
                "<br><h3> Get Free Home Delivery<h3>"));
        alertDialogBuilder.setPositiveButton("Do Purchase.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton("No Thanks!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same insert as InsertRecord, but it fills pro_category from subcategory_type instead of
     * wish_list. GetMyCartAsyncTask uses it to copy the server cart into the local table. The
     * category goes through sqlLiteral, so an apostrophe in it is kept, matching the quote-doubled
     * lookup in GetValues. Return values follow InsertRecord: 0 or more from ExeCmd, clamped at 0,
     * or -1 on exception.
     */
    public int InsertTrolley(String product_id,
                             String product_name,
                             String brand_name,
                             String product_vary_id,
                             String quanity,
                             String price,
                             String offer_price,
                             String totprice,
                             String prodefault_image,
                             String count,
                             String subcategory_type) {

        String s;
        int ret;
        try {
            s =
                    "insert into QTY_MASTER(product_id, " +
                            "product_name, " +
                            "brand_name, " +
                            "product_vary_id, " +
                            "quanity, " +
                            "price, " +
                            "offer_price, " +
                            "totprice, " +
                            "prodefault_image, " +
                            "count, " +
                            "pro_category) " +
                            "values(" +
                            "'" + sqlLiteral(product_id) + "'," +
                            "'" + product_name.replaceAll("\\'", "") + "', " +
                            "'" + brand_name.replaceAll("\\'", "") + "', " +
                            "'" + sqlLiteral(product_vary_id) + "', " +
                            "'" + quanity.replaceAll("\\'", "") + "'," +
                            "'" + price.replaceAll("\\'", "") + "', " +
                            "'" + sqlLiteral(offer_price) + "', " +
                            "'" + sqlLiteral(totprice) + "', " +
                            "'" + prodefault_image.replaceAll("\\'", "") + "', " +
                            "'" + count.replaceAll("\\'", "") + "', " +
                            "'" + sqlLiteral(subcategory_type) + "');";
            // Any result of 0 or below is reported as 0.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            UserId = "" + sessionManager.getUserId();
            if (!UserId.equals("0")) {
                send_cart_Values();
            }


        } catch (Exception e) {

            utilHelper.Message(context, e.getMessage());
        }
    }


    /**
     * Encodes each QTY_MASTER row as product_id/product_vary_id/count, joined by commas with none
     * after the last, into Global.AddtoTrolley, then starts AddtoTrolleyListAsynTask to send it.
     * Example: rows (12, 3, 2) and (15, 7, 1) give "12/3/2,15/7/1", and an empty table gives "".
     * Uses the shared cr, Qry and ret fields.
     */
    void send_cart_Values() {

        try {
            // Reset first because entries are appended with +=.
            Global.AddtoTrolley = "";
            Qry = "select * from QTY_MASTER";
            cr = db_Helper.GetCursorData(Qry);
            ret = cr.getCount();
            for (
                    int i = 0;
                    i < ret; i++)

            {
                cr.moveToPosition(i);
                String product_id = cr.getString(0);
                String product_vary_id = cr.getString(3);
                String count = cr.getString(9);
                // The last row gets no trailing comma, so the string splits cleanly on ",".
                if (i == ret - 1) {
                    Global.AddtoTrolley += product_id + "/" + product_vary_id + "/" + count;
                } else {
                    Global.AddtoTrolley += product_id + "/" + product_vary_id + "/" + count + ",";
                }
            }
            cr.close();

            // The upload runs after the cursor is closed; only the built string is passed on,
            // through Global.
            new AddtoTrolleyListAsynTask().execute();
        } catch (Exception e) {

            utilHelper.Message(context, e.getMessage());
        }
    }

    // Increments the quantity of a product in the server cart, then reloads the cart
    class AddProductQwantity extends AsyncTask<Void, String, String> {
        /**
         * The request uses only product_id, product_vary_id and the userID captured in
         * onPreExecute.
         */
        String product_id = "", product_vary_id = "", userID = "", qry = "";
        String product_name, brand_name, quanity, price, offer_price, totprice, prodefault_image, count, wish_list;
        /**
         * Set from the response's "Success" key with a capital S; it stays 0 if the request or
         * parse fails, and onPostExecute reloads either way.
         */
        int success = 0;
        TextView tv_prices;


        public AddProductQwantity(String product_id, String product_name, String brand_name,
                                  String product_vary_id, String quanity, String price,
                                  String offer_price, String totprice, String prodefault_image,
                                  String count, String wish_list, TextView tv_prices) {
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
            this.tv_prices = tv_prices;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#00cc00"), PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {

            }
            sessionManager = new SessionManager(getApplicationContext());
            jsonParser = new JSONParser(getApplicationContext());
            userID = "" + sessionManager.getUserId();
        }

        @Override
        protected String doInBackground(Void... params) {

            List<String> param = new ArrayList<String>();
            try {

                // Runs off the UI thread. Any exception, including a null or malformed response,
                // is swallowed and leaves success at 0.
                json = jsonParser.getJSONObject("http://www.grocery-store.example/api/add_product_qty?product_id=" + product_id + "&product_vary_id=" + product_vary_id + "&user_id=" + userID, param);
                Log.i("JSON", json.toString());
                success = json.getInt("Success");
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
            // Reloads the cart from the server whatever the outcome, so the list always shows the
            // server's state after the call.
            new GetMyCartAsyncTask(rvProducts_Trolly).execute();
        }
    }

    // Decrements the quantity of a product in the server cart, then reloads the cart
    class RemoveProductQwantity extends AsyncTask<Void, String, String> {
        /**
         * As in AddProductQwantity, only the ids and userID go into the request; position is
         * stored alongside them.
         */
        String product_id = "", product_vary_id = "", userID = "", qry = "";
        String product_name, brand_name, quanity, price, offer_price, totprice, prodefault_image, count, wish_list;
        int success = 0, position = 0;
        TextView tv_prices;


        public RemoveProductQwantity(String product_id, String product_name, String brand_name,
                                     String product_vary_id, String quanity, String price, String offer_price,
                                     String totprice, String prodefault_image, String count, String wish_list,
                                     TextView tv_prices, int position) {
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
            this.tv_prices = tv_prices;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#00cc00"), PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {

            }
            sessionManager = new SessionManager(getApplicationContext());
            jsonParser = new JSONParser(getApplicationContext());
            userID = "" + sessionManager.getUserId();
        }

        @Override
        protected String doInBackground(Void... params) {

            List<String> param = new ArrayList<String>();
            try {

                // Off the UI thread; failures are swallowed, and success then stays 0.
                json = jsonParser.getJSONObject("http://www.grocery-store.example/api/remove_product_qty?product_id=" + product_id + "&product_vary_id=" + product_vary_id + "&user_id=" + userID, param);
                Log.i("JSON", json.toString());
                success = json.getInt("Success");
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
            // Reloads from the server regardless of success, replacing QTY_MASTER and the list.
            new GetMyCartAsyncTask(rvProducts_Trolly).execute();
        }

    }


    // Loads the cart totals from the server
    class GetCartAsyncTask extends AsyncTask<Void, String, String> {
        /**
         * These stay "" if the fetch fails or the keys are missing, and the labels then show only
         * the currency sign.
         */
        String TotalCart = "", CartItem = "", DiscountAmount = "";


        @Override
        protected void onPreExecute() {
            sessionManager = new SessionManager(getApplicationContext());
            // Sets the activity's UserId from getUserID() without the "" prefix used elsewhere;
            // doInBackground reads it to build the request.
            UserId = sessionManager.getUserID();
            super.onPreExecute();
            try {
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#00cc00"), PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                List<String> param = new ArrayList<String>();
                param.add(0, "tag=menu");

                // If the fetch throws, the method returns at once and the totals stay empty.
                json = jsonParser.getJSONObject("http://www.grocery-store.example/api/cartlist?user_id=" + UserId, param);
                Log.i("JSON", json.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            try {
                // Keys are read in order, so a missing key skips only the ones after it; a missing
                // discount still leaves total and cartitem set.
                TotalCart = "" + json.getString("total");
                CartItem = "" + json.getString("cartitem");

                DiscountAmount = "" + json.getString("discount");

            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                tvSaveAmount_Trolley.setText("₹ " + DiscountAmount);
                tvTotalAmount_Trolley.setText("₹ " + TotalCart);
            } catch (Exception e) {

            }
            try {
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            } catch (Exception e) {

            }
            try {
                // Cleared so the next onResume does not reload on top of this result.
                Global.isPresentFirst = false;
            } catch (Exception e) {

            }

        }

    }

    // Removes the user's whole cart on the server, then uploads the local trolley
    class RemoveTrolleyListAsynTask extends AsyncTask<Void, String, String> {
        /**
         * This task reads the lowercase "success" and "error" keys, unlike the quantity tasks,
         * which read "Success".
         */
        int success = 0, error = 0;
        String Error = "", msg, error_msg, TrolleyInfo = "";


        public RemoveTrolleyListAsynTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The main content is hidden while the request runs and shown again in
                // onPostExecute.
                rlShowHide_Trolley.setVisibility(View.GONE);
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#00cc00"), PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(Void... params) {
            List<String> param = new ArrayList<String>();
            param.add(0, "tag=menu");

            try {
                String url = "http://grocery-store.example/api/removebulkcart?user_id=" + UserId;
                Log.i("Link12", url);
                json = jsonParser.getJSONObject("http://grocery-store.example/api/removebulkcart?user_id=" + UserId, param);
                Log.i("JSON", json.toString());
                success = json.getInt("success");
                error = json.getInt("error");
                // On success the server's msg is read, otherwise error_msg; a missing key throws
                // and is only printed.
                if (success == 1) {
                    msg = json.getString("msg");
                } else {
                    error_msg = json.getString("error_msg");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            rlShowHide_Trolley.setVisibility(View.VISIBLE);
            NewProgressBar.setVisibility(View.GONE);
            ProgressLogo.setVisibility(View.GONE);
            // The upload starts only after the server cart has been emptied. It sends
            // Global.AddtoTrolley as it stands, so that string must already be built, as
            // send_cart_Values does.
            if (success == 1) {
                new AddtoTrolleyListAsynTask().execute();
            }
        }

    }

    // Uploads the local trolley to the server cart and opens the address list on success
    class AddtoTrolleyListAsynTask extends AsyncTask<Void, String, String> {
        /**
         * Reads the lowercase "success" and "error" keys, like RemoveTrolleyListAsynTask.
         */
        int success = 0, error = 0;
        String Error = "", msg, error_msg;


        public AddtoTrolleyListAsynTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                rlShowHide_Trolley.setVisibility(View.GONE);
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#00cc00"), PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {

            }

        }

        @Override
        protected String doInBackground(Void... params) {
            List<String> param = new ArrayList<String>();
            param.add(0, "tag=menu");

            try {
                // Sends the encoded trolley from Global.AddtoTrolley as the dict value and the
                // activity's UserId as the user, both placed in the query string as they are.
                json = jsonParser.getJSONObject("http://grocery-store.example/api/bulkcarttocart?user_id=" + UserId + "&dict=" + Global.AddtoTrolley, param);
                Log.i("JSON", json.toString());
                success = json.getInt("success");
                error = json.getInt("error");
                if (success == 1) {
                    msg = json.getString("msg");
                } else {
                    error_msg = json.getString("error_msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The list and content are made visible again before the result is handled, so a
            // failure leaves the user on the trolley as it was.
            rvProducts_Trolly.setVisibility(View.VISIBLE);
            rlShowHide_Trolley.setVisibility(View.VISIBLE);
            NewProgressBar.setVisibility(View.GONE);
            ProgressLogo.setVisibility(View.GONE);

            // On success the server message is shown, AddressList opens and this screen closes;
            // otherwise the server's error_msg is toasted and the user stays here.
            if (success == 1) {
                Toast.makeText(MyTrolley_Dash.this, msg, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(MyTrolley_Dash.this, AddressList.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(MyTrolley_Dash.this, error_msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    // Removes a product from the server cart, then reloads the cart
    class RemoveProductFromTrolley extends AsyncTask<Void, String, String> {
        String product_id = "", product_vary_id = "", userID = "", qry = "";
        /**
         * position is stored with the ids but not sent; the server removes by product and variant.
         */
        int success = 0, position = 0;

        public RemoveProductFromTrolley(String product_id, String product_vary_id, int position) {
            this.product_id = product_id;
            this.product_vary_id = product_vary_id;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#00cc00"), PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {

            }
            // Recreates the session and parser and captures the user id on the UI thread, like the
            // quantity tasks.
            sessionManager = new SessionManager(getApplicationContext());
            jsonParser = new JSONParser(getApplicationContext());
            userID = "" + sessionManager.getUserId();
        }

        @Override
        protected String doInBackground(Void... params) {

            List<String> param = new ArrayList<String>();
            try {

                // Reads the capital-S "Success" key; failures are swallowed and leave success at
                // 0.
                json = jsonParser.getJSONObject("http://www.grocery-store.example/api/remove_product?product_id=" + product_id + "&product_vary_id=" + product_vary_id + "&user_id=" + userID, param);
                Log.i("JSON", json.toString());
                success = json.getInt("Success");
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }

            // Shows the size of the list still on screen; GetMyCartAsyncTask refreshes the count
            // once the server cart is reloaded.
            tvTotalCount_Trolley.setText(mDataset.size() + "");
            if (success == 1) {
                Toast.makeText(MyTrolley_Dash.this, "Item Successfully Removed from Trolley!", Toast.LENGTH_SHORT).show();
            }
            new GetMyCartAsyncTask(rvProducts_Trolly).execute();

        }

    }

    // Reloads the cart from the server into the local QTY_MASTER table and the list
    class GetMyCartAsyncTask extends AsyncTask<Void, String, String> {
        /**
         * Set by the constructor and shadows the activity's field inside this task, so visibility
         * changes here apply to the view the caller passed in.
         */
        RecyclerView rvProducts_Trolly;
        String TotalCart = "", CartItem = "", DiscountAmount = "";
        int JSONERROR = 0;

        public GetMyCartAsyncTask(RecyclerView rvProducts_Trolly) {
            this.rvProducts_Trolly = rvProducts_Trolly;


        }

        @Override
        protected void onPreExecute() {
            sessionManager = new SessionManager(getApplicationContext());
            UserId = sessionManager.getUserID();
            super.onPreExecute();
            // Reset at the start of each run so an earlier run's value does not carry over.
            JSONERROR = 0;
            try {
                // Emptied on the UI thread before the fetch. The current adapter shares this list,
                // so it has no rows to bind until the reload finishes.
                mDataset.clear();
            } catch (Exception ignored) {

            }
            try {
                // Only the first run hides the list and the content; later runs leave them visible
                // while the spinner shows.
                if (!isLoaded) {
                    rlShowHide_Trolley.setVisibility(View.GONE);
                    rvProducts_Trolly.setVisibility(View.GONE);
                    isLoaded = true;
                }
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#00cc00"), PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                List<String> param = new ArrayList<String>();
                param.add(0, "tag=menu");
                json = jsonParser.getJSONObject("http://www.grocery-store.example/api/cartlist?user_id=" + UserId, param);
                String jsonString = json.toString();
                if ((jsonString.equals("")) && (jsonString == null)) {
                    JSONERROR = 1;
                } else {
                    Log.i("JSON", json.toString());
                }
                try {
                    // Every local row is deleted before the response is parsed, so QTY_MASTER ends
                    // up holding only what the loop below inserts. If parsing fails part way
                    // through, the table keeps only the rows inserted so far.
                    String qry = "delete from QTY_MASTER";
                    ret = db_Helper.ExeCmd(qry);
                } catch (Exception e) {

                }

                try {
                    // These are read inside their own try, so a response missing them still has
                    // its carts parsed below.
                    TotalCart = "" + json.getString("total");
                    CartItem = "" + json.getString("cartitem");

                    DiscountAmount = "" + json.getString("discount");

                } catch (Exception e) {
                }


                // Each cart entry takes its price and offer price from the first productvary
                // element, its brand and subcategory from the first product element, and its image
                // path from the first product_image element, prefixed with the site's host. A
                // missing key or empty array throws and ends the loop, and the rows already added
                // are kept.
                JSONArray cartArray = json.getJSONArray("carts");
                for (int i = 0; i < cartArray.length(); i++) {
                    String product_id = cartArray.getJSONObject(i).getString("product_id");
                    String product_name = cartArray.getJSONObject(i).getString("product_name");

                    String productvary_id = cartArray.getJSONObject(i).getString("product_varyid");
                    String PRoductCount = cartArray.getJSONObject(i).getString("quantity");
                    String totprice = cartArray.getJSONObject(i).getString("total");

                    // The value is discarded, but the read still throws if the key is absent,
                    // which ends the loop for that entry and all later ones.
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
                    String prodefault_image = ("http://grocery-store.example" + imageArray.getJSONObject(0).getString("image"));


                    // Rows built here are never headers and carry 0 items and 0 total, so no
                    // category headings appear until GetValues rebuilds the list from the table.
                    QuantityList qlist = new QuantityList(
                            product_id, product_name, brand_name,
                            productvary_id, ProductWeigh, price, offer_price, totprice, prodefault_image, PRoductCount, subcategory_type, false, 0, 0

                    );
                    mDataset.add(qlist);
                    try {

                        // Copies the row into QTY_MASTER with its subcategory as pro_category, so
                        // a later GetValues can group it; a failed insert is ignored and the row
                        // still shows in the list.
                        InsertTrolley(
                                product_id, product_name, brand_name,
                                productvary_id, ProductWeigh, price, offer_price, totprice, prodefault_image, PRoductCount, subcategory_type
                        );
                    } catch (Exception e) {

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // With no parsed totals these show only the currency sign.
                tvSaveAmount_Trolley.setText("₹ " + DiscountAmount);
                tvTotalAmount_Trolley.setText("₹ " + TotalCart);
            } catch (Exception e) {

            }
            try {
                rlShowHide_Trolley.setVisibility(View.VISIBLE);
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            } catch (Exception e) {

            }
            try {
                Global.isPresentFirst = false;
            } catch (Exception e) {

            }
            // Made visible here and hidden again below if the cart turned out empty.
            rvProducts_Trolly.setVisibility(View.VISIBLE);

            try {
                // An empty cart also hides the checkout strip. Otherwise a new adapter is built
                // over mDataset, and the count shows the number of rows loaded.
                if (mDataset.size() == 0) {
                    llNoProductsAvailable.setVisibility(View.VISIBLE);
                    rvProducts_Trolly.setVisibility(View.GONE);
                    mytrolley_checkout_linearLayout.setVisibility(View.GONE);
                    trolley_details_layout.setVisibility(View.GONE);
                } else {
                    trolley_details_layout.setVisibility(View.VISIBLE);
                    rvProducts_Trolly.setVisibility(View.VISIBLE);
                    mytrolley_checkout_linearLayout.setVisibility(View.VISIBLE);
                    llNoProductsAvailable.setVisibility(View.GONE);
                    tvTotalCount_Trolley.setText(mDataset.size() + "");
                    trolleyAdapter = new MyRecyclerViewAdapter(mDataset);
                    rvProducts_Trolly.setAdapter(trolleyAdapter);
                    trolleyAdapter.notifyDataSetChanged();

                }
            } catch (Exception ignored) {
            }

        }

    }

    /**
     * Binds QuantityList rows. It holds the list object it is given, and each construction in this
     * class passes the activity's mDataset, so GetValues and GetMyCartAsyncTask change its data in
     * place.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.DataObjectHolder> {

        private String LOG_TAG = "MyRecyclerViewAdapter";
        /**
         * Count of the row being bound; one field shared by all rows and overwritten on each bind.
         */
        int addedqty;
        /**
         * Replaced by the list passed to the constructor.
         */
        ArrayList<QuantityList> mDataset = new ArrayList<>();

        public MyRecyclerViewAdapter(ArrayList<QuantityList> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.trolley_products_details, parent, false);

            // Resets the activity's subcatitems12 each time a new row view is inflated.
            subcatitems12 = "";
            DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
            return dataObjectHolder;
        }

        @Override
        public void onBindViewHolder(final DataObjectHolder holder, final int position) {


            // Header rows show the category title and its totals; for example cnt 2 and totitem
            // 200 display " 2 Item(s)  |  ₹ 200". Other rows hide the heading strip, which has to
            // be set on every bind because holders are recycled.
            boolean isheader = mDataset.get(position).isHeader();
            if (isheader) {
                holder.trolley_categorytype_layout.setVisibility(View.VISIBLE);
                holder.trolley_categoty_type_textview.setText(mDataset.get(position).getPro_category());
                int totalitem = mDataset.get(position).getTotalItem();
                int count = mDataset.get(position).getItemcount();
                holder.trolley_categoty_amount_textview.setText(" " + count + " Item(s)  |  ₹ " + totalitem);
            } else {
                holder.trolley_categorytype_layout.setVisibility(View.GONE);
            }


            try {
                final String product_id = mDataset.get(position).getProduct_id();
                final String productvary_id = mDataset.get(position).getProduct_vary_id();
                final String brand_name = mDataset.get(position).getBrand_name();
                final String total_price = mDataset.get(position).getTotprice();
                String quanity = mDataset.get(position).getQuanity();
                final String OfferPrice = mDataset.get(position).getOffer_price();
                final String product_name = mDataset.get(position).getProduct_name();
                final String prodefault_image = mDataset.get(position).getProdefault_image();
                String count = mDataset.get(position).getCount();
                // A count that is not an integer throws here and skips the rest of this binding,
                // including attaching the click listeners.
                addedqty = Integer.parseInt(count);
                // Uses the static loader, so the image is served from its 10-entry cache when the
                // same URL was loaded recently.
                holder.productimageloading.setImageUrl(prodefault_image, mImageLoader);

                holder.tv_productname.setText(product_name);
                holder.tv_brandname.setText(brand_name);
                holder.tv_prices.setText("₹   " + total_price);
                holder.et_quanity.setText(quanity);
                holder.product_tv_OrderCnt.setText(count);

                // Zero shows the single add button, and any other count shows the plus/minus pair;
                // the table lookup at the end of this method can override this choice.
                if (addedqty == 0) {
                    holder.ll_productaddminus.setVisibility(View.GONE);
                    holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                    holder.product_tv_OrderCnt.setText("" + addedqty);
                } else {
                    holder.ll_productaddminus.setVisibility(View.VISIBLE);
                    holder.ll_productaddbtn.setVisibility(View.GONE);
                    holder.product_tv_OrderCnt.setText("" + addedqty);
                }
                // Deletion asks for confirmation and then works only on local tables. It zeroes
                // the product's count in PRODUCT_LIST, deletes its QTY_MASTER row, refreshes the
                // totals and count, and rebuilds the list with GetValues. The ids go into the SQL
                // without quotes.
                holder.ivRemoveTrolley_TrolleyProductDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSnackbar(product_id, productvary_id, v);
                    }

                    void showSnackbar(final String product_id, final String productvary_id, View v) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyTrolley_Dash.this);
                        alertDialogBuilder.setMessage(Html.fromHtml("<h5>Do you want to delete the item?</h5>"));
                        alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                try {
                                    String qry = "update PRODUCT_LIST set count = 0 where product_id=" + product_id +
                                            " and product_vary_id =" + productvary_id;
                                    ret = db_Helper.ExeCmd(qry);
                                    qry = "delete from QTY_MASTER where product_id=" + product_id +
                                            " and product_vary_id =" + productvary_id;
                                    ret = db_Helper.ExeCmd(qry);
                                    setTotalPriceandSavePrice();
                                    ret = db_Helper.GetTableCount("QTY_MASTER");
                                    tvTotalCount_Trolley.setText("" + ret);
                                } catch (Exception ignored) {
                                }


                                // Shown even when the SQL above threw, because that failure is
                                // ignored.
                                Toast.makeText(MyTrolley_Dash.this, "Product Successfully Removed from Cart!", Toast.LENGTH_SHORT).show();
                                GetValues(rvProducts_Trolly);
                                notifyDataSetChanged();
                            }
                        });
                        alertDialogBuilder.setNegativeButton("No Thanks!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });

                try {
                    //Add Button inside Results
                    holder.product_addtv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            holder.ll_productaddminus.setVisibility(View.VISIBLE);
                            holder.ll_productaddbtn.setVisibility(View.GONE);
                            // The current count is taken from the text view, not from the data, so
                            // what the user sees drives the arithmetic.
                            int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                            temp = temp + 1;
                            holder.product_tv_OrderCnt.setText("" + temp);
                            String quanity = mDataset.get(position).getQuanity();
                            String price2 = mDataset.get(position).getPrice();
                            String offer_price2 = mDataset.get(position).getOffer_price();
                            String product_id = mDataset.get(position).getProduct_id();
                            String productvary_id = mDataset.get(position).getProduct_vary_id();
                            mDataset.get(position).getOffer_price().toString().trim();
                            // Split at the first dot, so "120.50" becomes "120" before parsing; a
                            // value with nothing parseable before the dot throws
                            // NumberFormatException.
                            String totprice = total_price.split("\\.", 2)[0];
                            totprice = (Integer.parseInt(totprice) * (temp)) + "";
                            ret = db_Helper.GetTableCount("QTY_MASTER where product_id=" + product_id +
                                    " and product_vary_id =" + productvary_id);
                            String count = temp + "";
                            String wish_list = "0";
                            // No row yet: insert one with count set to the new count but totprice
                            // set to a single unit's offer price.
                            if (ret == 0) {
                                totprice = mDataset.get(position).getOffer_price().trim();
                                InsertRecord(
                                        product_id, product_name, brand_name,
                                        productvary_id, quanity, price2, offer_price2, totprice, prodefault_image, count, wish_list
                                );
                            } else {
                                String qry = "Select * from  QTY_MASTER where product_id=" + product_id +
                                        " and product_vary_id = " + productvary_id;
                                Cursor cr = db_Helper.GetCursorData(qry);
                                ret = cr.getCount();

                                // Only the first matching row is updated, and its stored
                                // product_vary_id is reused in the WHERE clause.
                                if (ret != 0) {
                                    cr.moveToPosition(0);
                                    cr.getString(6);
                                    String productvary_id_new = cr.getString(3);
                                    // Example: OfferPrice "45.50" with a new count of 3 gives "45"
                                    // * 3 = 135.
                                    totprice = OfferPrice.split("\\.", 2)[0];
                                    totprice = Integer.parseInt(totprice) * (temp) + "";
                                    String qry1 = "update QTY_MASTER set count=" + count + ", totprice= " +
                                            totprice + " where product_id=" + product_id + " and product_vary_id =" + productvary_id_new;
                                    ret = db_Helper.ExeCmd(qry1);
                                    // The row's price and count are updated at once, before the
                                    // full rebuild below replaces the adapter.
                                    holder.tv_prices.setText("₹ " + totprice);
                                    setTotalPriceandSavePrice();
                                    ret = db_Helper.GetTableCount("QTY_MASTER");
                                    tvTotalCount_Trolley.setText("" + ret);
                                    holder.product_tv_OrderCnt.setText(count);
                                }
                                cr.close();
                            }
                            // Rebuilding from the table restores the header flags and category
                            // totals, which the single-row update above does not change.
                            GetValues(rvProducts_Trolly);
                            trolleyAdapter = new MyRecyclerViewAdapter(mDataset);
                            rvProducts_Trolly.setAdapter(trolleyAdapter);
                            trolleyAdapter.notifyDataSetChanged();
                            try {
                                MyRecyclerViewAdapter.this.notifyDataSetChanged();
                            } catch (Exception ignored) {
                            }
                        }
                    });

                    // Same steps as the add text above, attached to the image add button; here the
                    // SQL and insert run inside a try, so their failures are ignored.
                    holder.product_addbtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            holder.ll_productaddminus.setVisibility(View.VISIBLE);
                            holder.ll_productaddbtn.setVisibility(View.GONE);
                            int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                            temp = temp + 1;
                            holder.product_tv_OrderCnt.setText("" + temp);
                            final String product_vary_id = mDataset.get(position).getProduct_vary_id();
                            String quanity = mDataset.get(position).getQuanity();
                            String price2 = mDataset.get(position).getPrice();
                            String offer_price2 = mDataset.get(position).getOffer_price();
                            Log.i("product_vary_id", productvary_id + "");
                            final String product_id = mDataset.get(position).getProduct_id();
                            mDataset.get(position).getOffer_price().toString().trim();
                            String totprice = total_price.split("\\.", 2)[0];
                            totprice = (Integer.parseInt(totprice) * (temp)) + "";
                            try {
                                ret = db_Helper.GetTableCount("QTY_MASTER where product_id=" + product_id +
                                        " and product_vary_id =" + productvary_id);
                                String count = temp + "";
                                String wish_list = "0";
                                if (ret == 0) {
                                    totprice = mDataset.get(position).getOffer_price().trim();
                                    InsertRecord(
                                            product_id, product_name, brand_name,
                                            product_vary_id, quanity, price2, offer_price2, totprice, prodefault_image, count, wish_list
                                    );
                                } else {
                                    String qry = "Select * from  QTY_MASTER where product_id=" + product_id +
                                            " and product_vary_id = " + product_vary_id;
                                    Cursor cr = db_Helper.GetCursorData(qry);
                                    ret = cr.getCount();

                                    if (ret != 0) {
                                        cr.moveToPosition(0);
                                        cr.getString(6);
                                        String productvary_id_new = cr.getString(3);
                                        totprice = OfferPrice.split("\\.", 2)[0];
                                        totprice = Integer.parseInt(totprice) * (temp) + "";
                                        String qry1 = "update QTY_MASTER set count=" + count + ", totprice= " +
                                                totprice + " where product_id=" + product_id + " and product_vary_id =" + productvary_id_new;
                                        ret = db_Helper.ExeCmd(qry1);
                                        holder.tv_prices.setText("₹ " + totprice);
                                        setTotalPriceandSavePrice();
                                        ret = db_Helper.GetTableCount("QTY_MASTER");
                                        tvTotalCount_Trolley.setText("" + ret);
                                        holder.product_tv_OrderCnt.setText(count);
                                    }
                                    cr.close();
                                }
                            } catch (Exception ignored) {
                            }
                            GetValues(rvProducts_Trolly);
                            trolleyAdapter = new MyRecyclerViewAdapter(mDataset);
                            rvProducts_Trolly.setAdapter(trolleyAdapter);
                            trolleyAdapter.notifyDataSetChanged();
                            try {
                                MyRecyclerViewAdapter.this.notifyDataSetChanged();
                            } catch (Exception ignored) {
                            }
                        }
                    });

                    // Same steps as the add handlers, used once the plus/minus pair is visible.
                    holder.product_plustv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                            temp = temp + 1;
                            holder.product_tv_OrderCnt.setText("" + temp);
                            String quanity = mDataset.get(position).getQuanity();
                            String price2 = mDataset.get(position).getPrice();
                            String offer_price2 = mDataset.get(position).getOffer_price();
                            String product_id = mDataset.get(position).getProduct_id();
                            String productvary_id = mDataset.get(position).getProduct_vary_id();
                            mDataset.get(position).getOffer_price().toString().trim();
                            String totprice = total_price.split("\\.", 2)[0];
                            totprice = (Integer.parseInt(totprice) * (temp)) + "";
                            Log.i("product_vary_id", productvary_id + "");
                            ret = db_Helper.GetTableCount("QTY_MASTER where product_id=" + product_id +
                                    " and product_vary_id =" + productvary_id);
                            String count = temp + "";
                            String wish_list = "0";
                            if (ret == 0) {
                                totprice = mDataset.get(position).getOffer_price().trim();
                                InsertRecord(
                                        product_id, product_name, brand_name,
                                        productvary_id, quanity, price2, offer_price2, totprice, prodefault_image, count, wish_list
                                );
                            } else {
                                String qry = "Select * from  QTY_MASTER where product_id=" + product_id +
                                        " and product_vary_id = " + productvary_id;
                                Cursor cr = db_Helper.GetCursorData(qry);
                                ret = cr.getCount();

                                if (ret != 0) {
                                    cr.moveToPosition(0);
                                    cr.getString(6);
                                    String productvary_id_new = cr.getString(3);
                                    totprice = OfferPrice.split("\\.", 2)[0];
                                    totprice = Integer.parseInt(totprice) * (temp) + "";
                                    String qry1 = "update QTY_MASTER set count=" + count + ", totprice= " +
                                            totprice + " where product_id=" + product_id + " and product_vary_id =" + productvary_id_new;
                                    ret = db_Helper.ExeCmd(qry1);
                                    holder.tv_prices.setText("₹ " + totprice);
                                    setTotalPriceandSavePrice();
                                    ret = db_Helper.GetTableCount("QTY_MASTER");
                                    tvTotalCount_Trolley.setText("" + ret);
                                    holder.product_tv_OrderCnt.setText(count);
                                }
                                cr.close();
                            }
                            GetValues(rvProducts_Trolly);
                            trolleyAdapter = new MyRecyclerViewAdapter(mDataset);
                            rvProducts_Trolly.setAdapter(trolleyAdapter);
                            trolleyAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception ignored) {
                }

                // Decrements only when the displayed count is above 1, so a count of 1 stays 1 and
                // the row is kept; deleting a product goes through the delete icon. The new count
                // and totprice, the integer part of OfferPrice times the new count, are written to
                // QTY_MASTER, and the list is then rebuilt.
                holder.product_minustv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        final String product_id = mDataset.get(position).getProduct_id();
                        mDataset.get(position).getProduct_vary_id();
                        int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                        if (temp > 1) {
                            temp = temp - 1;
                            mDataset.get(position).getQuanity();
                            mDataset.get(position).getPrice();
                            mDataset.get(position).getOffer_price();
                            final String productvary_id = mDataset.get(position).getProduct_vary_id();
                            mDataset.get(position).getOffer_price().toString().trim();
                            String totprice = total_price.split("\\.", 2)[0];
                            totprice = (Integer.parseInt(totprice) * (temp)) + "";
                            if (temp == 0) {
                                new RemoveProductFromTrolley(product_id, productvary_id, position).execute();
                            } else {
                                String qry = "Select * from  QTY_MASTER where product_id=" + product_id +
                                        " and product_vary_id = " + productvary_id;
                                Cursor cr = db_Helper.GetCursorData(qry);
                                ret = cr.getCount();
                                if (ret != 0) {
                                    cr.moveToPosition(0);
                                    cr.getString(6);
                                    String productvary_id_new = cr.getString(3);
                                    totprice = OfferPrice.split("\\.", 2)[0];
                                    totprice = Integer.parseInt(totprice) * (temp) + "";
                                    // Example: OfferPrice "40" with 3 shown gives count 2 and
                                    // totprice 80.
                                    String qry1 = "update QTY_MASTER set count=" + temp + ", totprice= " +
                                            totprice + " where product_id=" + product_id + " and product_vary_id =" + productvary_id_new;
                                    ret = db_Helper.ExeCmd(qry1);
                                    holder.tv_prices.setText("₹ " + totprice);
                                    setTotalPriceandSavePrice();
                                    ret = db_Helper.GetTableCount("QTY_MASTER");
                                    tvTotalCount_Trolley.setText("" + ret);
                                    holder.product_tv_OrderCnt.setText("" + temp);

                                }
                                cr.close();
                            }

                            if (temp < 0) {
                                holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                                holder.ll_productaddminus.setVisibility(View.GONE);
                                return;
                            }
                        }
                        try {
                            holder.product_tv_OrderCnt.setText("" + temp);
                            // The rebuild runs even when the count was 1 and nothing changed, so
                            // the list is redrawn on every tap.
                            GetValues(rvProducts_Trolly);
                            trolleyAdapter = new MyRecyclerViewAdapter(mDataset);
                            rvProducts_Trolly.setAdapter(trolleyAdapter);
                            trolleyAdapter.notifyDataSetChanged();
                        } catch (Exception ignored) {
                        }
                        if (temp < 0) {
                            holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                            holder.ll_productaddminus.setVisibility(View.GONE);
                        }
                    }
                });

                // Has the final say on the add/minus state. If QTY_MASTER has a row for this
                // product and variant, its stored count is shown with the plus/minus pair;
                // otherwise the add button shows.
                try {

                    Log.i("product_vary_id", productvary_id + "");
                    Log.i("productvary_id", "Select count, totprice from  QTY_MASTER where product_id=" + product_id +
                            " and product_vary_id =" + productvary_id);
                    // Reads the stored count rather than the list value, so a count changed in the
                    // table since the list was built still shows correctly.
                    String qry = "Select count, totprice from  QTY_MASTER where product_id=" + product_id +
                            " and product_vary_id = " + productvary_id;
                    Cursor cr = db_Helper.GetCursorData(qry);
                    ret = cr.getCount();
                    if (ret != 0) {
                        cr.moveToPosition(0);
                        String pro_dcount = cr.getString(0);
                        cr.getString(1);
                        holder.ll_productaddbtn.setVisibility(View.GONE);
                        holder.ll_productaddminus.setVisibility(View.VISIBLE);
                        holder.product_tv_OrderCnt.setText("" + pro_dcount);
                    } else {
                        holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                        holder.ll_productaddminus.setVisibility(View.GONE);
                    }
                    cr.close();
                } catch (Exception ignored) {
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }

        /**
         * Signals an insertion at index without adding dataObj, so the item must already be in the
         * list at that position when this is called.
         */
        public void addItem(ProductData dataObj, int index) {
            notifyItemInserted(index);
        }

        /**
         * Removes the entry from the list shared with the activity; QTY_MASTER is not changed.
         */
        public void deleteItem(int index) {
            mDataset.remove(index);
            notifyItemRemoved(index);
        }

        @Override
        public int getItemCount() {
            // Returns the list size; the starting value of 1 is returned only if reading the size
            // throws.
            int i = 1;
            try {
                if (mDataset.size() == 0) {
                    i = mDataset.size();
                } else {
                    i = mDataset.size();
                }
            } catch (Exception ignored) {
            }


            return i;
        }

        /**
         * Looks up each row's views once per holder; the resource ids end in 2. The dropdown icon
         * is hidden on every row.
         */
        public class DataObjectHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_productaddbtn, ll_productaddminus;
            ImageView product_minustv, product_plustv,
                    product_addbtn, ivDropdown_ProductDetails, ivRemoveTrolley_TrolleyProductDetails;
            TextView tv_prices, tv_productname, tv_brandname,
                    et_quanity, product_addtv, product_tv_OrderCnt, trolley_categoty_type_textview, trolley_categoty_amount_textview;
            RelativeLayout trolley_categorytype_layout;
            NetworkImageView productimageloading;

            public DataObjectHolder(View itemView) {
                super(itemView);
                ll_productaddbtn = (LinearLayout) itemView.findViewById(R.id.ll_productaddbtn2);
                ll_productaddminus = (LinearLayout) itemView.findViewById(R.id.ll_productaddminus2);
                product_minustv = (ImageView) itemView.findViewById(R.id.product_minustv2);
                product_plustv = (ImageView) itemView.findViewById(R.id.product_plustv2);
                product_addbtn = (ImageView) itemView.findViewById(R.id.product_addbtn2);
                ivDropdown_ProductDetails = (ImageView) itemView.findViewById(R.id.ivDropdown_ProductDetails2);
                ivRemoveTrolley_TrolleyProductDetails = (ImageView) itemView.findViewById(R.id.ivRemoveTrolley_TrolleyProductDetails);
                ivDropdown_ProductDetails.setVisibility(View.GONE);

                trolley_categorytype_layout = (RelativeLayout) itemView.findViewById(R.id.trolley_categorytype_layout);
                trolley_categoty_type_textview = (TextView) itemView.findViewById(R.id.trolley_categoty_type_textview);
                trolley_categoty_amount_textview = (TextView) itemView.findViewById(R.id.trolley_categoty_amount_textview);

                product_tv_OrderCnt = (TextView) itemView.findViewById(R.id.product_tv_OrderCnt2);
                product_addtv = (TextView) itemView.findViewById(R.id.product_addtv2);
                tv_prices = (TextView) itemView.findViewById(R.id.products_prices2);
                tv_productname = (TextView) itemView.findViewById(R.id.products_name2);
                tv_brandname = (TextView) itemView.findViewById(R.id.products_subtitle2);
                et_quanity = (TextView) itemView.findViewById(R.id.products_quanity2);
                productimageloading = (NetworkImageView) itemView.findViewById(R.id.products_images2);
            }
        }


    }


    /**
     * Static and public with the default constructor, so the fragment manager can recreate it.
     * Retry casts the host activity to MyTrolley_Dash and calls InternetChecking, which opens a
     * new dialog if there is still no connection.
     */
    @SuppressLint("ValidFragment")
    public static class MyDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                    .setTitle("No Internet Connection")
                    .setMessage("A network connection is required to complete this task." +
                            "Please connect to a Wi-Fi or Data network.")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((MyTrolley_Dash) getActivity()).InternetChecking();
                        }
                    });

            // Create the AlertDialog object and return it
            return alertDialogBuilder.create();
        }
    }
}
