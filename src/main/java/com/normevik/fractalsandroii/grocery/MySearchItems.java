/*
 * Runs a product search screen. A query, typed or filled in by voice recognition, is sent by
 * SearchMyProduct to a remote search endpoint. The products it returns are written into the local
 * SEARCH_PRODUCT_LIST table, read back by GetValues into productlist, and shown by
 * ListViewAdapter. Each row lets the user pick a pack size and raise or lower a count; those
 * counts live in the local QTY_MASTER table, whose size drives the trolley badge. Several
 * AsyncTask classes call further endpoints and then reconcile QTY_MASTER and reload the list, and
 * they share the activity fields json, jsonParser, ret and db_Helper with the UI thread.
 */
package com.normevik.fractalsandroii.grocery;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.ProductData;
import com.normevik.fractalsandroii.grocery.support.SessionManager;
import com.normevik.fractalsandroii.grocery.support.UtilHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySearchItems extends AppCompatActivity
{


    /**
     * Set to this activity in onCreate; its only use is as the target of the message shown when
     * setup throws.
     */
    Context context;
    UtilHelper utilHelper = new UtilHelper();

    ListViewAdapter adapter;
    ImageButton search_btn_cancel, search_btn_record;
    ImageView   ProgressLogo;
    ImageView search_btn_icon;
    /**
     * Built during field initialisation with the activity as its context, before onCreate runs.
     * The search task, GetValues, the row click handlers and the insert methods share this one
     * instance, and GetMyCartAsyncTask later replaces it with a Database built on the application
     * context.
     */
    Database db_Helper = new Database(this);
    SessionManager session;
    ProgressBar NewProgressBar;
    JSONParser jsonParser;
    /**
     * Holds the most recent response parsed by any AsyncTask here; each task reads it right after
     * assigning it in doInBackground, so it is never read across tasks.
     */
    JSONObject json;
    JSONArray jsonArray, jsonArray1, jsonArray2;
    /**
     * The same list object is handed to ListViewAdapter as its mDataset. GetValues refilling it
     * followed by notifyDataSetChanged is therefore enough to change the list, and the ProductData
     * objects the row handlers edit are these same objects.
     */
    ArrayList<ProductData> productlist = new ArrayList<>();
    EditText search_listofitems;
    ListView searchitem_lv;
    /**
     * ret is scratch storage for database results shared by the listeners, the adapter and the
     * tasks, with no value carried between uses; addedqty is overwritten with each row's count
     * every time getView binds a row.
     */
    int ret, addedqty;

    ImageView search_view_backbtn;
    ImageView imgbasket_ordercountadded;
    ImageView uparrow;

    TextView trolley_product_count_textview;
    /**
     * Holds one product's pack sizes as maps. getView and the pack-size dialog each clear and
     * refill it, and the dialog's ProAmountAdapter keeps this same list, so refilling it while a
     * dialog is open changes both the rows shown and what a tap reads at al.get(pos).
     */
    ArrayList<HashMap<String, String>>al = new ArrayList<HashMap<String, String>>();
    private RequestQueue mRequestQueue;

    List<String>param = new ArrayList<>();

    LinearLayout llNoProductsAvailable_search;

    /**
     * The cache is an LruCache created with size 10 and no sizeOf override, so it holds up to ten
     * bitmaps whatever their byte size; being static, the loader is replaced by each onCreate.
     */
    private static ImageLoader mImageLoader;

    ArrayList<String> mAllData;
    /**
     * Request code passed by promptSpeechInput and matched in onActivityResult to recognise the
     * speech result.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    /**
     * Finds the views, wires the search, clear, voice, back, trolley and scroll-to-top controls,
     * and builds the Volley image loader. It ends with GetValues, so rows kept in
     * SEARCH_PRODUCT_LIST from an earlier search and the current trolley count appear before any
     * new search. Every step sits in one try block, so a failure stops the rest of the wiring.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_search_items);

        try {

            context = MySearchItems.this;
            session = new SessionManager(getApplicationContext());
            jsonParser = new JSONParser(getApplicationContext());

            imgbasket_ordercountadded = (ImageView) findViewById(R.id.imgbasket_ordercountadded432);
            search_btn_icon = (ImageView) findViewById(R.id.search_btn_icon);
            trolley_product_count_textview =(TextView) findViewById(R.id.trolley_product_count_textview432);
            llNoProductsAvailable_search = (LinearLayout) findViewById(R.id.llNoProductsAvailable_search);
            search_listofitems = (EditText)findViewById(R.id.search_listofitems);
            searchitem_lv = (ListView)findViewById(R.id.searchitem_lv);
            search_view_backbtn=  (ImageView)findViewById(R.id.search_view_backbtn);
            uparrow=(ImageView)findViewById(R.id.uparrow);

            search_btn_cancel = (ImageButton) findViewById(R.id.search_btn_cancel);
            search_btn_record = (ImageButton) findViewById(R.id.search_btn_record);
            NewProgressBar = (ProgressBar) findViewById(R.id.NewProgressBar_Search);
            ProgressLogo = (ImageView) findViewById(R.id.ProgressLogo_search);

            // Hidden until GetValues at the end of onCreate reads QTY_MASTER and shows the badge
            // when that table has rows.
            trolley_product_count_textview.setVisibility(View.GONE);

            imgbasket_ordercountadded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the trolley screen also finishes this one, so leaving the trolley
                    // does not return to these results; request code 0 has no case in
                    // onActivityResult here.
                    Intent myintent = new Intent(getApplicationContext(), MyTrolley_Dash.class);
                    startActivityForResult(myintent, 0);
                    finish();
                }
            });

            search_btn_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty box does nothing. Any other text, spaces included, starts a fresh
                    // SearchMyProduct, and a second tap while one is running starts another.
                    // toggleSoftInput flips the keyboard, so it hides the keyboard when it is
                    // showing.
                    String search = search_listofitems.getText().toString();
                    if(!search.equals(""))
                    {
                        new SearchMyProduct(search).execute();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                }
            });
            search_listofitems.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Runs the same search as the icon. Returning false marks the editor action as
                    // not consumed, so the keyboard's default handling for that action still runs.
                    String search = search_listofitems.getText().toString();
                    if(!search.equals(""))
                    {
                        new SearchMyProduct(search).execute();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                    return false;
                }
            });

            // A new request queue and a new image cache are created on each onCreate.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache()
            {
                private final LruCache<String, Bitmap> mCache = new LruCache<>(10);
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }
            });
            // back button click
            search_view_backbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            search_btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setText("") fires the TextWatcher, whose afterTextChanged sees length 0 and
                    // already shows the microphone and hides the cancel button; the two lines
                    // after it set the same state directly.
                    search_listofitems.setText("");
                    search_btn_cancel.setVisibility(View.INVISIBLE);
                    search_btn_record.setVisibility(View.VISIBLE);
                }
            });

            // search text change listener
            search_listofitems.addTextChangedListener(new TextWatcher() {
                // The three callbacks run in order on each edit, so afterTextChanged decides the
                // final button state. For example, typing "a" leaves length 1 and shows cancel,
                // while deleting the last character leaves length 0 and shows the microphone. The
                // button settings made by the first two callbacks are always overridden by that
                // last call.
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    search_btn_cancel.setVisibility(View.INVISIBLE);
                    search_btn_record.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    search_btn_cancel.setVisibility(View.VISIBLE);
                    search_btn_record.setVisibility(View.INVISIBLE);

                    // A search that found nothing hides the list; any edit makes it visible again,
                    // while the no-products panel stays as it was.
                    if (searchitem_lv.getVisibility()== View.INVISIBLE||searchitem_lv.getVisibility()== View.GONE) {
                        searchitem_lv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(search_listofitems.getText().length() != 0){
                        search_listofitems.getText().toString();
                        search_btn_cancel.setVisibility(View.VISIBLE);
                        search_btn_record.setVisibility(View.INVISIBLE);

                    }else{
                        search_btn_cancel.setVisibility(View.INVISIBLE);
                        search_btn_record.setVisibility(View.VISIBLE);
                    }
                }
            });

            search_btn_record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptSpeechInput();
                }
            });

            // Only onScroll does work. It logs the positions on each scroll callback and shows the
            // up arrow whenever the first visible row is not row 0: for example, firstVisibleItem
            // 3 shows it and 0 hides it.
            searchitem_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                int value;
                String Tag = "scrollState";
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibileItemCount,int totalItemCount) {
                    final int lastVisibleItem = searchitem_lv.getLastVisiblePosition();
                    String LogCatMessage = "firstVisibleItem: " + (firstVisibleItem);
                    value=firstVisibleItem;
                    String LogCatMessage2 = "visibileItemCount: " + visibileItemCount;
                    String LogCatMessage3 = "totalItemCount: " + totalItemCount;
                    String LogCatMessage4 = "lastVisibleItem: " + lastVisibleItem;
                    Log.e(Tag, LogCatMessage);
                    Log.e(Tag, LogCatMessage2);
                    Log.e(Tag, LogCatMessage3);
                    Log.e(Tag, LogCatMessage4);
                    // value just copies firstVisibleItem, so this test reads the current scroll
                    // position.
                    if(value!=0)
                    {
                        uparrow.setVisibility(View.VISIBLE);
                    }else{
                        uparrow.setVisibility(View.GONE);
                    }
                }
            });

            uparrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reaching the top triggers onScroll with firstVisibleItem 0, which then hides
                    // the arrow.
                    searchitem_lv.smoothScrollToPosition(0);
                }
            });

            // Shows rows already cached in SEARCH_PRODUCT_LIST and the trolley count before the
            // user searches.
            GetValues();


        }catch (Exception ex)
        {
            // Any exception from the setup above lands here, and the listeners after the failing
            // step are not attached.
            utilHelper.Message(context, ex.getMessage());
        }
    }

    /**
     * Runs one search in three stages. onPreExecute shows the progress views. doInBackground
     * fetches results and rewrites SEARCH_PRODUCT_LIST off the main thread. onPostExecute hides
     * progress, chooses between the list and the no-products panel, and rebuilds the adapter from
     * the table.
     */
    class SearchMyProduct extends AsyncTask<Void, String,String>
    {
        /**
         * Read on the UI thread in onPostExecute. It stays 0 when the request, the parsing or the
         * "success" key fails, which shows the not-found state.
         */
        int success = 0;
        String search;
        public SearchMyProduct(String search) {
            this.search = search;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                // Multiplies the spinner drawable's colours by an opaque green each time a search
                // starts.
                NewProgressBar.getIndeterminateDrawable()
                        .setColorFilter(0xFF00CC00, PorterDuff.Mode.MULTIPLY);
            }catch (Exception e){}
        }

        @Override
        protected String doInBackground(Void... params)
        {
            List<String> param = new ArrayList<String>();
            // Passed to JSONParser along with the URL; the search term itself travels in the query
            // string.
            param.add(0,"tag=menu");
            try{
                // URLEncoder applies form encoding: "brown bread" becomes "brown+bread" and "&"
                // becomes "%26", so the term stays one query parameter.
                json = jsonParser.getJSONObject("http://grocerystore.example/api/search?search="+URLEncoder.encode(search, "UTF-8"), param);
                Log.i("JSON", json.toString());
                success = json.getInt("success");

                // Only a response with success equal to 1 replaces the cached rows; any other
                // value leaves SEARCH_PRODUCT_LIST as it was.
                if(success == 1)
                {
                    try{
                        // The table is emptied before inserting so rows from the previous search
                        // do not mix with the new ones; a failed delete is ignored and insertion
                        // goes on.
                        String qry = "delete from SEARCH_PRODUCT_LIST";
                        ret = db_Helper.ExeCmd(qry);
                    }catch(Exception ex){}
                    jsonArray = json.getJSONArray("products");
                    // A missing key in any product throws out of this loop to the outer catch.
                    // Products after it are dropped, those already inserted stay, and success is
                    // already 1, so the list is shown.
                    for(int i=0; i<jsonArray.length(); i++)
                    {
                        HashMap<String, String> map = new HashMap<String, String>();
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
                        // Products without a wish_list key get "0".
                        String wish_list = "0";
                        try{
                            wish_list = ""+jsonArray.getJSONObject(i).getString("wish_list");
                        }catch (Exception ex){}

                        // The first entry of product_vary supplies the product's default pack
                        // size, prices and image.
                        jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("product_vary");
                        String pro_quantity = "", pro_price = "", pro_offerprice = "", pro_default = "", pro_image = "", productVary = "";
                        float discount = 0;
                        // For a product with no variants this block is skipped, and the insert
                        // below then throws on getJSONObject(0) of the empty array, so that
                        // product is left out of the results.
                        if(jsonArray1.length() != 0)
                        {
                            final String default_quantity = jsonArray1.getJSONObject(0).getString("quantity");
                            final String default_offerprice = jsonArray1.getJSONObject(0).getString("offerprice");
                            final String default_price = jsonArray1.getJSONObject(0).getString("price");
                            jsonArray2 = jsonArray1.getJSONObject(0).getJSONArray("images");

                            if(jsonArray2.length() != 0)
                            {

                                jsonArray2.getJSONObject(0).getString("image");
                            }
                            map.put("default_quantity", default_quantity);
                            map.put("default_offerprice", default_offerprice);
                            map.put("default_price", default_price);
                            map.put("subcategory_id", subcategory_id);
                            map.put("subsubcategory", subsubcategory);
                            map.put("model",model);
                            map.put("subsubcategory_id",subsubcategory_id);
                            map.put("status",status);
                            map.put("brand_id",brand_id);
                            map.put("category_id",category_id);
                            map.put("brand_name",brand_name);
                            map.put("product_id",product_id);
                            map.put("category",category);
                            map.put("subcategory",subcategory);
                            map.put("productname",productname);
                            map.put("wish_list",wish_list);

                            // The whole variant array is kept as JSON text so GetValues and the
                            // adapter can re-parse every pack size later.
                            jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("product_vary");
                            productVary = jsonArray1.toString();
                            String product_vary_id = jsonArray1.getJSONObject(0).getString("id");
                            String pro_id = jsonArray1.getJSONObject(0).getString("product_id");
                            pro_quantity = jsonArray1.getJSONObject(0).getString("quantity");
                            pro_offerprice = jsonArray1.getJSONObject(0).getString("offerprice");
                            pro_price = jsonArray1.getJSONObject(0).getString("price");
                            pro_default = jsonArray1.getJSONObject(0).getString("default");
                            jsonArray2 = jsonArray1.getJSONObject(0).getJSONArray("images");
                            // With no images pro_image stays "", so the stored image path is
                            // empty.
                            if(jsonArray2.length() != 0)
                            {
                                pro_image = jsonArray2.getJSONObject(0).getString("image");
                            }
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("product_vary_id", product_vary_id);
                            map1.put("pro_id", pro_id);
                            map1.put("pro_quantity", pro_quantity);
                            map1.put("pro_offerprice", pro_offerprice);
                            map1.put("pro_price", pro_price);
                            map1.put("pro_default", pro_default);
                            map1.put("pro_image", pro_image);
                            // Discount is the percent off the original price: price "50" and
                            // offerprice "40" give (1 - 40/50) * 100, about 20. A non-numeric
                            // price throws out of the loop like a missing key. A zero price does
                            // not throw, because float division by zero yields Infinity or NaN.
                            float originalPrice = Float.parseFloat(pro_price);
                            float offerPrice = Float.parseFloat(pro_offerprice);
                            discount = (1 - (offerPrice / originalPrice)) * 100;
                        }
                        try{
                            // The vary id and quantity are read again from the first variant; if
                            // that read or the insert throws, only this product is skipped.
                            String pro_vary_id = ""+jsonArray1.getJSONObject(0).getString("id");
                            String pro_qty = ""+jsonArray1.getJSONObject(0).getString("quantity");
                            InsertRecord2(subcategory_id, brand_id, category_id, brand_name, product_id, category, subcategory, productname,
                                    pro_vary_id,pro_qty, pro_price, pro_offerprice, pro_default, pro_image,
                                    productVary, (""+discount),wish_list);
                        }catch(Exception ex){}
                    }

                }
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Returns null; onPostExecute works from success and the table rather than from this
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            }catch (Exception ex){}
            // success is 0 after a failed request as well as after an explicit failure, and both
            // show the not-found toast and panel.
            if(success == 0){
                Toast.makeText(MySearchItems.this, "The item not found!", Toast.LENGTH_SHORT).show();
                llNoProductsAvailable_search.setVisibility(View.VISIBLE);
                searchitem_lv.setVisibility(View.GONE);
            }else{
                llNoProductsAvailable_search.setVisibility(View.GONE);
                searchitem_lv.setVisibility(View.VISIBLE);
            }
            try {
                // GetValues must refill productlist before the adapter is created, because the
                // adapter also copies the list in its constructor. A fresh adapter also starts
                // lastPosition at -1 again.
                GetValues();
                adapter = new ListViewAdapter(MySearchItems.this, productlist);
                searchitem_lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            catch (Exception ex)
            {

            }

        }
    }

    /**
     * Reloads productlist from SEARCH_PRODUCT_LIST, then refreshes the trolley badge from
     * QTY_MASTER. It runs on the UI thread, both from onCreate and from the onPostExecute of
     * several tasks.
     */
    public void GetValues(){

        try{
            // Grouping by product_id returns one row per product even if the same product was
            // inserted twice.
            String Qry = "select * from SEARCH_PRODUCT_LIST group by product_id";
            Cursor csr = db_Helper.GetCursorData(Qry);
            int ret = csr.getCount();
            // The list is cleared only when the query returns rows. An empty table, for example
            // after a successful search with zero products, leaves the previous in-memory rows in
            // place.
            if(ret>0)
            {
                productlist.clear();
            }
            Log.i("DataBase", "Get All Values: "+ret);
            for(int i=0; i<ret; i++)
            {
                csr.moveToPosition(i);
                // The positions follow InsertRecord2's column list, from subcategory_id at 0 to
                // count at 16. Positions 8 to 11 are skipped because the first variant's id,
                // quantity and prices are re-read from productVary below.
                String subcategory_id = csr.getString(0);
                String brand_id = csr.getString(1);
                String category_id = csr.getString(2);
                String brand_name = csr.getString(3);
                String product_id = csr.getString(4);
                String category = csr.getString(5);
                String subcategory = csr.getString(6);
                String productname = csr.getString(7);
                String pro_default = csr.getString(12);
                String pro_image = csr.getString(13);
                String productVary = csr.getString(14);
                String discount = csr.getString(15);
                String count = csr.getString(16);

                new Database(getApplicationContext());
                // While QTY_MASTER is empty every row's count is forced to "0"; otherwise the
                // stored count is used, and InsertRecord2 always writes '0' there.
                int retChk = db_Helper.GetTableCount("QTY_MASTER");
                if(retChk==0)
                {
                    count="0";
                }

                // A count that is not an integer throws here and ends the loop at the catch,
                // keeping the rows added so far.
                if(Integer.parseInt(count)==1)
                {
                    Log.i("COUNT Restriction", count);
                }

                // Parses the stored variant array and takes entry 0. For example, a stored
                // [{"id":"7","quantity":"1 kg","price":"50","offerprice":"40"}] gives vary id "7"
                // and quantity "1 kg".
                JSONArray jsonar = new JSONArray(productVary);
                String pro_quantity= jsonar.getJSONObject(0).getString("quantity");
                String product_vary_id= jsonar.getJSONObject(0).getString("id");
                String pro_offerprice = jsonar.getJSONObject(0).getString("offerprice");
                String pro_price = jsonar.getJSONObject(0).getString("price");

                // creating ResultObject
                ProductData product = new ProductData(subcategory_id, "", "", "", "", brand_id, category_id,
                        brand_name, product_id, category, subcategory, productname, product_vary_id,
                        pro_quantity, pro_price, pro_offerprice, pro_default, pro_image, productVary, discount, Integer.parseInt(count), 0);
                productlist.add(product);
            }
        }catch (Exception ex)
        {
            // A failure part way leaves productlist partly refilled; the badge refresh below still
            // runs.
            ex.printStackTrace();
        }
        try{
            // The badge shows what GetTableCount returns for QTY_MASTER, with anything above 99
            // shown as "99": 120 becomes "99", and 0 hides the badge.
            int ret = new Database(getApplicationContext()).GetTableCount("QTY_MASTER");
            if(ret > 0)
            {
                // this code to show the quantity of products added in trolley
                trolley_product_count_textview.setVisibility(View.VISIBLE);
                trolley_product_count_textview.setText(""+ret);
                if(ret>99)
                {
                    trolley_product_count_textview.setText("99");
                }
            }else{
                trolley_product_count_textview.setVisibility(View.GONE);
            }
        }catch (Exception ex){}
    }


    // ===================================================================
    // CUSTOM ADAPTER - for filling the lists
    // ===================================================================
    public class ListViewAdapter extends BaseAdapter
    {
        // Declare Variables
        Context mContext;
        /**
         * Inflates products_details for each new row; mDataset is the live list the activity
         * refills.
         */
        LayoutInflater inflater;
        private List<ProductData> mDataset = null;

        /**
         * Starts at -1 so the first bound row, position 0, counts as moving down.
         */
        private int lastPosition = -1;
        private ArrayList<ProductData> arraylist;

        /**
         * Keeps the caller's list as mDataset, so edits to productlist show after
         * notifyDataSetChanged, and also copies it into arraylist at construction time.
         */
        public ListViewAdapter(Context context, List<ProductData> productDetailList)
        {
            mContext = context;
            mDataset = productDetailList;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<ProductData>();
            this.arraylist.addAll(productDetailList);
        }

        @Override
        public int getCount() {
            return mDataset.size();
        }

        @Override
        public ProductData getItem(int position) {
            return mDataset.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id changes meaning whenever the list is refilled.
            return position;
        }

        /**
         * Caches the child views of one inflated row; it is stored as the row's tag and fetched
         * again when the ListView recycles that row.
         */
        public class ViewHolder {

            TextView tv_productname, product_addtv;
            TextView tv_prices, tv_offerprices, tv_brandname, et_quanity,et_quanity1, product_tv_OrderCnt;
            ImageView productimageloading, product_minustv, product_plustv, ivwishlist_ProductDetails, ivDropdown_ProductDetails;
            ImageView product_addbtn;
            LinearLayout ll_productaddbtn,ll_productaddminus;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the previous product's text, visibility and listeners, so
            // everything below is set again on each call.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.products_details, null);

                holder.tv_productname = (TextView)convertView.findViewById(R.id.products_name);

                holder.ll_productaddbtn = (LinearLayout)convertView.findViewById(R.id.ll_productaddbtn);
                holder.ll_productaddminus = (LinearLayout)convertView.findViewById(R.id.ll_productaddminus);
                holder.product_minustv= (ImageView) convertView.findViewById(R.id.product_minustv);
                holder.product_plustv = (ImageView) convertView.findViewById(R.id.product_plustv);
                holder.product_addbtn = (ImageView) convertView.findViewById(R.id.product_addbtn);
                holder.ivDropdown_ProductDetails = (ImageView) convertView.findViewById(R.id.ivDropdown_ProductDetails);
                holder.product_tv_OrderCnt = (TextView) convertView.findViewById(R.id.product_tv_OrderCnt);
                holder.tv_prices = (TextView)convertView.findViewById(R.id.products_prices);
                holder.product_addtv = (TextView)convertView.findViewById(R.id.product_addtv);
                holder.tv_offerprices = (TextView)convertView.findViewById(R.id.products_offerprices);
                holder.tv_brandname = (TextView)convertView.findViewById(R.id.products_subtitle);
                holder.et_quanity = (TextView)convertView.findViewById(R.id.products_quanity);
                holder.et_quanity1 = (TextView)convertView.findViewById(R.id.products_quanity1);
                holder.productimageloading = (ImageView)convertView.findViewById(R.id.products_images);
                holder.ivwishlist_ProductDetails = (ImageView) convertView.findViewById(R.id.ivwishlist_ProductDetails);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // These values stay fixed for the listeners created in this call. The handlers re-read
            // the vary id from mDataset because the pack-size dialog can change it after binding.
            final String product_id = mDataset.get(position).getProduct_id();
            final String productvary_id = mDataset.get(position).getproduct_vary_id();
            final String brand_name = mDataset.get(position).getBrand_name();
            String price = mDataset.get(position).getPro_price();
            mDataset.get(position).getPro_price().toString().trim();
            String offer_price = mDataset.get(position).getPro_offerprice();
            final String quanity = mDataset.get(position).getPro_quantity();
            final String product_name = mDataset.get(position).getProductname();
            mDataset.get(position).getproduct_vary_id();
            mDataset.get(position).getProduct_id();

            // Builds the image address by prefixing the server host to the stored relative path,
            // the same prefix GetMyCartAsyncTask uses.
            final String prodefault_image = "http://grocerystore.example"+ mDataset.get(position).getPro_image();

            Glide.with(getApplicationContext()).load(prodefault_image).into(holder.productimageloading);

            holder.tv_productname.setText(product_name);
            holder.tv_brandname.setText(brand_name);
            holder.tv_prices.setText("₹ "+price);
            // Strike-through marks the original price next to the offer price.
            holder.tv_prices.setPaintFlags(holder.tv_prices.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_offerprices.setText("₹ "+offer_price);
            holder.et_quanity.setText(quanity);
            holder.et_quanity1.setText(quanity);
            holder.product_tv_OrderCnt.setText(""+mDataset.get(position).getAddedOty());
            // Seeds the button state below; the blocks near the end of this method reset it from
            // QTY_MASTER and the row data.
            addedqty  = mDataset.get(position).getAddedOty();

            try{
                String provary = mDataset.get(position).getProductVary();
                try {
                    // Rebuilds al with this row's variants under the key "product_id"; the
                    // pack-size dialog rebuilds it with "product_vary_id", which its click handler
                    // reads.
                    al.clear();
                    JSONArray jsonar = new JSONArray(provary);
                    for (int k = 0; k < jsonar.length(); k++) {
                        String quantity = jsonar.getJSONObject(k).getString("quantity");
                        String vary_id = jsonar.getJSONObject(k).getString("id");
                        String offerprice = jsonar.getJSONObject(k).getString("offerprice");
                        String vary_price = jsonar.getJSONObject(k).getString("price");

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("quantity", quantity);
                        map.put("product_id", vary_id);
                        map.put("price", vary_price);
                        map.put("offerprice", offerprice);
                        al.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }catch(Exception ex){}


            try{
                // The wishlist icon is hidden on every row.
                holder.ivwishlist_ProductDetails.setVisibility(View.GONE);
                holder.ivwishlist_ProductDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        session = new SessionManager(getApplicationContext());
                    }
                });
            }catch(Exception ex){}

            try {
                // Tapping the pack-size label opens a dialog listing every variant of this
                // product; choosing one moves the row to that variant and shows that variant's
                // count from QTY_MASTER.
                holder.et_quanity.setOnClickListener(new View.OnClickListener() {
                    ProAmountAdapter proamountAdapter;
                    ListView sel_listview;

                    @Override
                    public void onClick(View v) {
                        final int selectedpos = position;

                        String provary = mDataset.get(position).getProductVary();
                        try {
                            JSONArray jsonar = new JSONArray(provary);
                            // a single pack size has nothing to choose from
                            if (jsonar.length() == 1) {
                                return;
                            }
                        } catch (JSONException e) {
                            // When the stored JSON cannot be parsed the dialog still opens; the
                            // refill below then fails the same way and leaves al empty.
                            e.printStackTrace();
                        }

                        // Touching outside or pressing back dismisses the dialog without changing
                        // the row.
                        final Dialog d = new Dialog(MySearchItems.this, R.style.AppCompatAlertDialogStyle);
                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        d.setContentView(R.layout.product_selpacksize_dialog);
                        d.setCancelable(true);
                        d.setCanceledOnTouchOutside(true);

                        try {
                            // al must be rebuilt here with "product_vary_id" keys. The loop in
                            // getView stores the id under "product_id", so without this rebuild
                            // onItemClick would get the text null as the vary id.
                            al.clear();
                            JSONArray jsonar = new JSONArray(provary);
                            for (int k = 0; k < jsonar.length(); k++)
                            {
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
                        proamountAdapter = new ProAmountAdapter(MySearchItems.this, al);
                        sel_listview.setAdapter(proamountAdapter);
                        proamountAdapter.notifyDataSetChanged();
                        sel_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                try {
                                // Moves the row's labels and ProductData fields to the chosen
                                // variant, so later plus, minus and add taps act on that variant's
                                // QTY_MASTER row.
                                holder.et_quanity.setText("" + al.get(pos).get("quantity"));
                                holder.tv_prices.setText("₹ " + al.get(pos).get("price"));
                                holder.tv_offerprices.setText("₹ " + al.get(pos).get("offerprice"));

                                String product_vary_id = "" + al.get(pos).get("product_vary_id");
                                String quantity = "" + al.get(pos).get("quantity");
                                String offerPrice = "" + al.get(pos).get("offerprice");
                                String originalPrice = "" + al.get(pos).get("price");
                                mDataset.get(selectedpos).setproduct_vary_id(product_vary_id);
                                mDataset.get(selectedpos).setPro_quantity(quantity);
                                mDataset.get(selectedpos).setPro_offerprice(offerPrice);
                                mDataset.get(selectedpos).setPro_price(originalPrice);

                                mDataset.get(selectedpos).getSubcategory();
                                // Looks up the row for this product and the chosen variant;
                                // sqlLiteral quotes both ids.
                                String Qry = "select * from QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and  product_vary_id = " + sqlLiteral(product_vary_id);
                                Cursor listcsr = db_Helper.GetCursorData(Qry);
                                ret = listcsr.getCount();

                                        // With no stored row the count is 0 and the add button
                                        // shows. Otherwise column 9 of the first row, which is
                                        // count in QTY_MASTER's insert order, becomes the shown
                                        // count: a stored 3 shows 3 with the minus and plus group.
                                        mDataset.get(selectedpos).setAddedOty(ret);
                                        holder.product_tv_OrderCnt.setText("" + ret);
                                        if (ret == 0) {
                                            holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                                            holder.ll_productaddminus.setVisibility(View.GONE);
                                        } else {
                                            holder.ll_productaddbtn.setVisibility(View.GONE);
                                            holder.ll_productaddminus.setVisibility(View.VISIBLE);
                                            listcsr.moveToPosition(0);
                                            int count2 = listcsr.getInt(9);
                                            mDataset.get(selectedpos).setAddedOty(count2);
                                            holder.product_tv_OrderCnt.setText("" + count2);
                                            Log.i("Selection count==>", "" + count2);
                                        }
                                }catch(Exception e1){}
                                // Dismisses the dialog even when the block above throws, since the
                                // catch sits before this call.
                                d.cancel();
                            }
                        });
                        d.show();
                    }
                });
            }catch(Exception ex){}

            // One variant shows the plain label and hides the dropdown arrow; two or more show the
            // tappable label with the arrow. A parse failure leaves whatever visibility the
            // recycled view had.
            try {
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
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // button hiding and showing for Product Order count 0 for hide
            if (addedqty == 0) {
                holder.ll_productaddminus.setVisibility(View.GONE);
                holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                holder.product_tv_OrderCnt.setText("" + addedqty);
            } else {
                holder.ll_productaddminus.setVisibility(View.VISIBLE);
                holder.ll_productaddbtn.setVisibility(View.GONE);
                holder.product_tv_OrderCnt.setText("" + addedqty);
            }

            // The add text and the add button run the same steps. They switch to the minus and
            // plus group, raise the shown count by one and flash the basket icon for 500 ms. They
            // then insert or update the QTY_MASTER row for this product and its current variant,
            // and refresh the badge.
            holder.product_addtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    holder.ll_productaddminus.setVisibility(View.VISIBLE);
                    holder.ll_productaddbtn.setVisibility(View.GONE);

                    // Parses the count label, which every setText in this adapter fills with an
                    // integer; the new count goes into the label before the database is written.
                    int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                    temp = temp + 1;
                    holder.product_tv_OrderCnt.setText("" + temp);
                    mDataset.get(position).setAddedOty(temp);

                    imgbasket_ordercountadded.setImageResource(R.drawable.basket1);
                    // The Handler binds to the looper of the thread running the click, so the
                    // icon's normal drawable comes back on the UI thread half a second later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgbasket_ordercountadded.setImageResource(R.drawable.basket);
                        }
                    }, 500);

                    String subcategory_type = mDataset.get(position).getSubcategory();
                    String productvaryID = mDataset.get(position).getproduct_vary_id();
                    Log.i("product_id", "" + product_id);
                    Log.i("productvaryID", "" + productvaryID);
                    // GetTableCount receives the table name with a where clause appended, limiting
                    // the count to this product and variant.
                    ret = db_Helper.GetTableCount("QTY_MASTER where product_id="+sqlLiteral(product_id)+" and product_vary_id = "+sqlLiteral(productvaryID));
                    Log.i("DB Count Value", "" + ret);
                    if(ret==0)
                    {
                        Log.i("DB Store Value", "ok");
                        String totprice = mDataset.get(position).getPro_offerprice().toString().trim();
                        mDataset.get(position).getPro_offerprice().toString().trim();
                        mDataset.get(position).getproduct_vary_id().toString().trim();
                        String pro_price = mDataset.get(position).getPro_price();
                        String pro_offerprice = mDataset.get(position).getPro_offerprice();
                        // On insert, totprice is the unit offer price, not multiplied by the
                        // count. InsertRecord's return value replaces temp and is stored as the
                        // added quantity, while the label keeps the incremented number. That value
                        // is 0 when ExeCmd reports 0 or less and -1 on an exception.
                        temp = InsertRecord(product_id, product_name, brand_name, productvaryID, mDataset.get(position).getPro_quantity(), pro_price, pro_offerprice, totprice, prodefault_image, ""+temp, subcategory_type);
                        Log.i("After DB Store Value", "" + temp);
                        mDataset.get(position).setAddedOty(temp);
                    }else{
                        Log.i("DB Update Value", "ok");
                        String totprice = mDataset.get(position).getPro_offerprice().toString().trim();
                        // The update multiplies the integer part of the offer price by the new
                        // count: offer "45.50" and count 3 give "45", then 135. An offer price
                        // with no digits before the point throws NumberFormatException.
                        totprice = totprice.split("\\.", 2)[0];
                        productvaryID = mDataset.get(position).getproduct_vary_id();
                        totprice = "" + Integer.parseInt(totprice)*temp;
                        String qry = "update QTY_MASTER set count="+temp+", totprice= "+totprice+" where product_id="+sqlLiteral(product_id)+" and product_vary_id = "+sqlLiteral(productvaryID);
                        Log.i("Updation query==>", ""+qry);
                        ret = db_Helper.ExeCmd(qry);
                        Log.i("After DB Update Value",""+ret);
                    }
                    try{
                        Database db = new Database(getApplicationContext());
                        // Recomputes the badge after the write, with the same 99 cap as GetValues.
                        int ret = db.GetTableCount("QTY_MASTER");
                        if(ret > 0)
                        {
                            trolley_product_count_textview.setVisibility(View.VISIBLE);
                            trolley_product_count_textview.setText(""+ret);
                            if(ret>99)
                            {
                                trolley_product_count_textview.setText("99");
                            }
                        }else{
                            trolley_product_count_textview.setVisibility(View.GONE);
                        }
                    }catch(Exception ex){}
                }
            });

            // Runs the same steps as the add text above; the two listeners differ only in their
            // log messages.
            holder.product_addbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.ll_productaddminus.setVisibility(View.VISIBLE);
                    holder.ll_productaddbtn.setVisibility(View.GONE);

                    int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                    temp = temp + 1;
                    holder.product_tv_OrderCnt.setText("" + temp);
                    mDataset.get(position).setAddedOty(temp);

                    imgbasket_ordercountadded.setImageResource(R.drawable.basket1);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgbasket_ordercountadded.setImageResource(R.drawable.basket);
                        }
                    }, 500);

                    String subcategory_type = mDataset.get(position).getSubcategory();
                    String productvaryID = mDataset.get(position).getproduct_vary_id();

                    ret = db_Helper.GetTableCount("QTY_MASTER where product_id="+sqlLiteral(product_id)+" and product_vary_id = "+sqlLiteral(productvaryID));
                    Log.i("productvary_id", "ok: "+productvaryID);
                    if(ret==0)
                    {
                        Log.i("Going to Insert", "ok");
                        String totprice = mDataset.get(position).getPro_offerprice().toString().trim();
                        Log.i("totprice", "ok: "+totprice);

                        mDataset.get(position).getproduct_vary_id().toString().trim();
                        String offer_price2 = mDataset.get(position).getPro_offerprice().toString().trim();
                        Log.i("productvary_id", "ok: "+productvaryID);
                        Log.i("offer_price2", "ok: "+offer_price2);

                        String pro_price = mDataset.get(position).getPro_price();
                        String pro_offerprice = mDataset.get(position).getPro_offerprice();

                        temp = InsertRecord(product_id, product_name, brand_name, productvaryID, mDataset.get(position).getPro_quantity(), pro_price, pro_offerprice, totprice, prodefault_image, ""+temp, subcategory_type);
                        mDataset.get(position).setAddedOty(temp);
                    }else{
                        Log.i("Going to update", "ok");
                        String totprice = mDataset.get(position).getPro_offerprice().toString().trim();
                        totprice = totprice.split("\\.", 2)[0];
                        Log.i("totprice", "ok: "+totprice);
                        totprice = "" + Integer.parseInt(totprice)*temp;
                        productvaryID = mDataset.get(position).getproduct_vary_id();
                        Log.i("productvary_id", "ok: "+productvaryID);

                        String qry = "update QTY_MASTER set count="+temp+", totprice= "+totprice+" where product_id="+sqlLiteral(product_id)+" and product_vary_id = "+sqlLiteral(productvaryID);
                        Log.i("qry", "ok: "+qry);
                        ret = db_Helper.ExeCmd(qry);
                    }
                    try{
                        Database db = new Database(getApplicationContext());
                        int ret = db.GetTableCount("QTY_MASTER");
                        if(ret > 0)
                        {
                            trolley_product_count_textview.setVisibility(View.VISIBLE);
                            trolley_product_count_textview.setText(""+ret);
                            if(ret>99)
                            {
                                trolley_product_count_textview.setText("99");
                            }
                        }else{
                            trolley_product_count_textview.setVisibility(View.GONE);
                        }
                    }catch(Exception ex){}
                }
            });

            // Raises the count the way the add handlers do, but leaves the button groups as they
            // are, then inserts or updates the QTY_MASTER row and refreshes the badge.
            holder.product_plustv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                    temp = temp + 1;
                    mDataset.get(position).setAddedOty(temp);
                    holder.product_tv_OrderCnt.setText("" + temp);
                    String subcategory_type = mDataset.get(position).getSubcategory();

                    String productvaryID = mDataset.get(position).getproduct_vary_id();

                    imgbasket_ordercountadded.setImageResource(R.drawable.basket1);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgbasket_ordercountadded.setImageResource(R.drawable.basket);
                        }
                    }, 500);

                    // If this variant has no row yet, for example after switching pack size, a new
                    // row is inserted with count temp.
                    ret = db_Helper.GetTableCount("QTY_MASTER where product_id="+sqlLiteral(product_id)+" and product_vary_id = "+sqlLiteral(productvaryID));
                    if(ret==0)
                    {
                        String totprice = mDataset.get(position).getPro_offerprice().toString().trim();
                        Log.i("totprice",totprice);

                        String productvary_id = mDataset.get(position).getproduct_vary_id().toString().trim();
                        mDataset.get(position).getPro_offerprice().toString().trim();

                        String pro_price = mDataset.get(position).getPro_price();
                        String pro_offerprice = mDataset.get(position).getPro_offerprice();

                        temp = InsertRecord(product_id, product_name, brand_name, productvary_id, mDataset.get(position).getPro_quantity(), pro_price, pro_offerprice, totprice, prodefault_image, ""+temp, subcategory_type);
                        mDataset.get(position).setAddedOty(temp);
                    }else{
                        String totprice = mDataset.get(position).getPro_offerprice().toString().trim();
                        totprice = totprice.split("\\.", 2)[0];
                        Log.i("totprice", totprice);
                        totprice = "" + Integer.parseInt(totprice)*temp;
                        productvaryID = mDataset.get(position).getproduct_vary_id();
                        String qry = "update QTY_MASTER set count="+temp+", totprice= "+totprice+" where product_id="+sqlLiteral(product_id)+" and product_vary_id = "+sqlLiteral(productvaryID);
                        ret = db_Helper.ExeCmd(qry);
                    }
                    try{
                        Database db = new Database(getApplicationContext());
                        int ret = db.GetTableCount("QTY_MASTER");
                        if(ret > 0)
                        {
                            trolley_product_count_textview.setVisibility(View.VISIBLE);
                            trolley_product_count_textview.setText(""+ret);
                            if(ret>99)
                            {
                                trolley_product_count_textview.setText("99");
                            }
                        }else{
                            trolley_product_count_textview.setVisibility(View.GONE);
                        }
                    }catch(Exception ex){}
                }
            });

            holder.product_minustv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lowers the shown count by one. Reaching 0 starts RemoveProductFromTrolley
                    // for the server and deletes the local row at once, without waiting for the
                    // server; any other value rewrites count and totprice.
                    int temp = Integer.parseInt(holder.product_tv_OrderCnt.getText().toString().trim());
                    temp = temp - 1;
                    mDataset.get(position).setAddedOty(temp);
                    String productvaryID = "";
                    if(temp==0)
                    {
                        productvaryID = mDataset.get(position).getproduct_vary_id();
                        // RemoveProductFromTrolley deletes the same pair again when the server
                        // confirms, and that delete matches nothing once the row is gone.
                        new RemoveProductFromTrolley(product_id, productvaryID).execute();
                        String qry = "delete from QTY_MASTER where product_id="+sqlLiteral(product_id)+" and product_vary_id = "+sqlLiteral(productvaryID);
                        ret = db_Helper.ExeCmd(qry);
                        try{
                        Database db = new Database(getApplicationContext());
                        int ret = db.GetTableCount("QTY_MASTER");
                        if(ret > 0)
                        {
                            // this code to show the quantity of products added in trolley
                            trolley_product_count_textview.setVisibility(View.VISIBLE);
                            trolley_product_count_textview.setText(""+ret);
                            if(ret>99)
                            {
                                trolley_product_count_textview.setText("99");
                            }
                        }else{
                            trolley_product_count_textview.setVisibility(View.GONE);
                        }
                        }catch(Exception ex){}

                    }else {
                        String totprice = mDataset.get(position).getPro_offerprice().toString().trim();
                        totprice = totprice.split("\\.", 2)[0];
                        // For example, offer "40" and a new count of 2 store a totprice of 80.
                        totprice = "" + Integer.parseInt(totprice) * temp;

                        productvaryID = mDataset.get(position).getproduct_vary_id();

                        String qry = "update QTY_MASTER set count=" + temp + ", totprice= " + totprice + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id = " + sqlLiteral(productvaryID);
                        ret = db_Helper.ExeCmd(qry);
                        try{
                            Database db = new Database(getApplicationContext());
                            int ret = db.GetTableCount("QTY_MASTER");
                            if(ret > 0)
                            {
                                // this code to show the quantity of products added in trolley
                                trolley_product_count_textview.setVisibility(View.VISIBLE);
                                trolley_product_count_textview.setText(""+ret);
                                if(ret>99)
                                {
                                    trolley_product_count_textview.setText("99");
                                }
                            }else{
                                trolley_product_count_textview.setVisibility(View.GONE);
                            }
                        }catch(Exception ex){}
                    }

                    // When the label read 0, temp is -1. The branch above has then run an update
                    // with count -1 for this pair, and here the add group is shown while the label
                    // keeps its old text.
                    if(temp==0){
                        holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                        holder.ll_productaddminus.setVisibility(View.GONE);
                        holder.product_tv_OrderCnt.setText("" + temp);
                        mDataset.get(position).setAddedOty(temp);
                    }else if(temp<0)
                    {
                        holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                        holder.ll_productaddminus.setVisibility(View.GONE);
                    }else {
                        holder.product_tv_OrderCnt.setText("" + temp);
                        mDataset.get(position).setAddedOty(temp);
                        try{
                            Database db = new Database(getApplicationContext());
                            int ret = db.GetTableCount("QTY_MASTER");
                            if(ret > 0)
                            {
                                trolley_product_count_textview.setVisibility(View.VISIBLE);
                                trolley_product_count_textview.setText(""+ret);
                                if(ret>99)
                                {
                                    trolley_product_count_textview.setText("99");
                                }
                            }else{
                                trolley_product_count_textview.setVisibility(View.GONE);
                            }
                        }catch(Exception ex){}
                    }
                }
            });

            try {
                holder.et_quanity.setText("" + quanity);
                holder.et_quanity1.setText("" + quanity);
                holder.tv_prices.setText("₹ " + price);
                holder.tv_offerprices.setText("₹ " + offer_price);
            }catch(Exception e1){}

            // From here each block overwrites the button visibility and count set before it, and a
            // block that throws is simply skipped. The QTY_MASTER lookup at the end of the method
            // runs last and decides the state whenever it does not throw.
            try{
                String qry = "select count from QTY_MASTER where product_id="+sqlLiteral(product_id);
                Cursor cr = db_Helper.GetCursorData(qry);
                addedqty = cr.getInt(9);
                Log.i("addedqty", ""+addedqty);
                Log.i("COUNT Restriction", ""+addedqty);
                if(addedqty<=0)
                {
                    holder.ll_productaddminus.setVisibility(View.GONE);
                    holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                    holder.product_tv_OrderCnt.setText("" + addedqty);
                }else{
                    holder.ll_productaddminus.setVisibility(View.VISIBLE);
                    holder.ll_productaddbtn.setVisibility(View.GONE);
                    holder.product_tv_OrderCnt.setText("" + addedqty);
                }
            }catch(Exception e1){}

            // Looks up the stored count for this product and the variant that was current when the
            // row was bound. If a row exists, its count shows with the minus and plus group;
            // otherwise the add group shows.
            try{
                mDataset.get(position).getproduct_vary_id();
                Log.i("product_vary_id", ""+productvary_id);
                Log.i("productvary_id", "Select count, totprice from  QTY_MASTER where product_id="+product_id+" and product_vary_id ="+productvary_id);
                String qry    = "Select count, totprice from  QTY_MASTER where product_id="+sqlLiteral(product_id)+" and product_vary_id = "+sqlLiteral(productvary_id);
                Cursor cr = db_Helper.GetCursorData(qry);

                ret = cr.getCount();
                if(ret!=0)
                {
                    cr.moveToPosition(0);
                    String pro_dcount = cr.getString(0);
                    cr.getString(1);
                    holder.ll_productaddbtn.setVisibility(View.GONE);
                    holder.ll_productaddminus.setVisibility(View.VISIBLE);
                    holder.product_tv_OrderCnt.setText(""+pro_dcount);
                }
                else{
                    holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                    holder.ll_productaddminus.setVisibility(View.GONE);
                }
            }catch(Exception ex){}
            try {
                // Uses the count held in the ProductData: 0 shows the add group, and any other
                // value shows the minus and plus group with that number.
                addedqty = mDataset.get(position).getAddedOty();
                Log.i("COUNT Restriction", "" + addedqty);
                if(addedqty==0)
                {
                    holder.ll_productaddminus.setVisibility(View.GONE);
                    holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                    holder.product_tv_OrderCnt.setText("" + addedqty);
                }else{
                    holder.ll_productaddminus.setVisibility(View.VISIBLE);
                    holder.ll_productaddbtn.setVisibility(View.GONE);
                    holder.product_tv_OrderCnt.setText("" + addedqty);
                }
            }
            catch (Exception ex)
            {
            }

            // Chooses the animation by scroll direction: with lastPosition 5, binding position 6
            // uses up_to_bottom and binding position 4 uses down_from_top.
            Animation animation = AnimationUtils.loadAnimation(MySearchItems.this,
                    (position > lastPosition) ? R.anim.up_to_bottom : R.anim.down_from_top);
            convertView.startAnimation(animation);
            lastPosition = position;

            // Repeats the lookup so the stored QTY_MASTER count has the final say over the
            // in-memory count set just above.
            try {
                mDataset.get(position).getproduct_vary_id();
                Log.i("product_vary_id", ""+productvary_id);
                Log.i("productvary_id", "Select count, totprice from  QTY_MASTER where product_id="+product_id+" and product_vary_id ="+productvary_id);
                String qry    = "Select count, totprice from  QTY_MASTER where product_id="+sqlLiteral(product_id)+" and product_vary_id = "+sqlLiteral(productvary_id);
                Cursor cr = db_Helper.GetCursorData(qry);

                ret = cr.getCount();
                if(ret!=0)
                {
                    cr.moveToPosition(0);
                    String pro_dcount = cr.getString(0);
                    cr.getString(1);
                    holder.ll_productaddbtn.setVisibility(View.GONE);
                    holder.ll_productaddminus.setVisibility(View.VISIBLE);
                    holder.product_tv_OrderCnt.setText(""+pro_dcount);
                }
                else{
                    holder.ll_productaddbtn.setVisibility(View.VISIBLE);
                    holder.ll_productaddminus.setVisibility(View.GONE);
                }
            }catch(Exception ex){}

            return convertView;
        }
    }

    /**
     * Filters productlist by a case-insensitive substring of the product name, so "RICE" matches
     * "Basmati Rice", and copies each match into a new ProductData. The filtered list stays local
     * to this method, and only its size is logged.
     */
    public void setData3(String search) {


        ArrayList<ProductData> SearchedProductlist = new ArrayList<>();
        for (int i = 0; i < productlist.size(); i++) {
            String ProdName = "" + productlist.get(i).getProductname();
            if (ProdName.toLowerCase().contains(search.toLowerCase())) {

                String subcategory_id = "" + productlist.get(i).getSubcategory_id();
                String brand_id = "" + productlist.get(i).getBrand_id();
                String category_id = "" + productlist.get(i).getCategory_id();
                String brand_name = "" + productlist.get(i).getBrand_name();
                String product_id = "" + productlist.get(i).getProduct_id();
                String category = "" + productlist.get(i).getCategory();
                String subcategory = "" + productlist.get(i).getSubcategory();
                String productname = "" + productlist.get(i).getProductname();
                String pro_quantity = "" + productlist.get(i).getPro_quantity();
                String pro_price = "" + productlist.get(i).getPro_price();
                String pro_offerprice = "" + productlist.get(i).getPro_offerprice();
                String pro_default = "" + productlist.get(i).getPro_default();
                String pro_image = "" + productlist.get(i).getPro_image();
                String productVary = productlist.get(i).getProductVary();
                String discount = "" + productlist.get(i).getDiscount();
                String count = "" + productlist.get(i).getAddedOty();
                String product_vary_id = "" + productlist.get(i).getproduct_vary_id();
                String wishlist = "" + productlist.get(i).getWish_list();
                ProductData product = new ProductData(subcategory_id, "", "", "", "", brand_id, category_id, brand_name, product_id,
                        category, subcategory, productname, product_vary_id, pro_quantity, pro_price, pro_offerprice, pro_default,
                        pro_image, productVary, discount, Integer.parseInt(count), Integer.parseInt(wishlist));
                SearchedProductlist.add(product);

            }
        }
        Log.i("Searched List Size : ", "" + SearchedProductlist.size());
    }

    /**
     * Lists the pack sizes held in the maps of al for the dialog; it keeps a reference to the
     * caller's list rather than a copy.
     */
    class ProAmountAdapter extends BaseAdapter {
        Context mcontext; ArrayList<HashMap<String,String>> productamountlist;
        public ProAmountAdapter(Context applicationContext, ArrayList<HashMap<String, String>> arrayproductamountlist) {
            this.mcontext = applicationContext;
            this.productamountlist = arrayproductamountlist;
        }
        @Override
        public int getCount() {
            return productamountlist.size();
        }
        /**
         * getItem returns null and getItemId returns 0, so the dialog's click handler reads the
         * chosen variant from al by position.
         */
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
            // A new view is inflated on every call and convertView is not reused.
            LayoutInflater mInflater = (LayoutInflater)
                    mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = mInflater.inflate(R.layout.product_selpacksize_list, null);
            TextView products_quanityamount = (TextView) v.findViewById(R.id.products_quanityamount);
            TextView products_priceslist = (TextView) v.findViewById(R.id.products_priceslist);
            TextView products_offerspriceslist = (TextView) v.findViewById(R.id.products_offerpriceslist);
            // Strike-through on the original price, as in the product rows.
            products_priceslist.setPaintFlags(products_priceslist.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            String product_quanity= productamountlist.get(position).get("quantity");
            products_quanityamount.setText(product_quanity);

            String pro_priceslist= productamountlist.get(position).get("price");
            products_priceslist.setText("₹ "+pro_priceslist);

            String pro_offerspriceslist= productamountlist.get(position).get("offerprice");
            products_offerspriceslist.setText("₹ "+pro_offerspriceslist);
            return v;
        }
    }


    /**
     * Quotes a value as an SQL string literal, doubling embedded single quotes: O'Neil becomes
     * 'O''Neil'. A null becomes the text 'null' through String.valueOf.
     */
    private static String sqlLiteral(String value)
    {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Inserts one trolley row into QTY_MASTER. Product id, vary id, offer price, total and
     * category go through sqlLiteral; the name, brand, quantity, price, image and count have
     * single quotes removed instead, so a brand Baker's is stored as Bakers. Returns ExeCmd's
     * result, with anything at or below 0 turned into 0, and -1 when building or running the
     * statement throws, for example on a null argument.
     */
    public int InsertRecord(String product_id, String product_name, String brand_name,  String product_vary_id, String quantity, String price,
                            String offer_price, String totprice, String prodefault_image, String count, String subcategory_type)
    {
        int ret = -1;
        String qry = "";
        try{
            qry = "insert into QTY_MASTER(product_id, product_name, brand_name, product_vary_id, quanity, price, offer_price, " +
                    "totprice, prodefault_image, count, pro_category) values("+sqlLiteral(product_id)+",'"+product_name.replaceAll("\\'", "")+"', '"+brand_name.replaceAll("\\'", "")+"', " +
                    sqlLiteral(product_vary_id)+", '"+quantity.replaceAll("\\'","")+"','"+price.replaceAll("\\'","")+"', "+sqlLiteral(offer_price)+", "+sqlLiteral(totprice)+", " +
                    "'"+prodefault_image.replaceAll("\\'", "")+"', '"+count.replaceAll("\\'","")+"', "+sqlLiteral(subcategory_type)+");";
            Log.i("Insert Query",""+qry);
            ret = db_Helper.ExeCmd(qry);
            if(ret<=0)ret=0;
        }catch (Exception ex)
        {
            Log.i("Error",""+ex.toString());
            ret = -1;
        }

        return ret;
    }

    /**
     * Writes one search result into SEARCH_PRODUCT_LIST in the column order GetValues reads back,
     * with count always the literal '0'. Discount, wish list and vary id go through sqlLiteral.
     * The other text fields lose their single quotes, which also strips them from the variant JSON
     * before it is stored.
     */
    public int InsertRecord2(String subcategory_id, String brand_id, String category_id, String brand_name, String product_id,
                             String category, String subcategory, String productname, String product_vary_id,

                             String pro_quantity, String pro_price, String pro_offerprice, String pro_default, String pro_image,
                             String productVary, String discount, String wishlist)
    {
        int ret = -1;
        String qry = "";
        try{
            qry = "insert into SEARCH_PRODUCT_LIST(subcategory_id, brand_id, category_id, brand_name, product_id, category, " +
                    "subcategory, productname,product_vary_id, pro_quantity, pro_price, pro_offerprice, pro_default, pro_image, productVary, " +
                    "discount, count, wish_list) values('"+subcategory_id.replaceAll("\\'","")+"','"+brand_id.replaceAll("\\'", "")+"', '"+category_id.replaceAll("\\'", "")+"', " +
                    "'"+brand_name.replaceAll("\\'", "")+"','"+product_id.replaceAll("\\'", "")+"', '"+category.replaceAll("\\'", "")+"', " +
                    "'"+subcategory.replaceAll("\\'","")+"', '"+productname.replaceAll("\\'", "")+"',"+sqlLiteral(product_vary_id)+",'"+pro_quantity.replaceAll("\\'", "")+"', " +
                    "'"+pro_price.replaceAll("\\'","")+"','"+pro_offerprice.replaceAll("\\'", "")+"', '"+pro_default.replaceAll("\\'","")+"', '"+pro_image.replaceAll("\\'", "")+"'," +
                    "'"+productVary.replaceAll("\\'", "")+"',"+sqlLiteral(discount)+", '0', "+sqlLiteral(wishlist)+");";
            ret = db_Helper.ExeCmd(qry);
            if(ret<=0)ret=0;
        }catch (Exception ex)
        {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            ret = -1;
        }

        return ret;
    }

    // this method inserts a cart item into the local database QTY_MASTER table
    public int InsertTrolley(String product_id, String product_name, String brand_name,  String product_vary_id, String quanity, String price,
                             String offer_price, String totprice, String prodefault_image, String count, String subcategory_type)
    {
        // Uses the same statement and return rules as InsertRecord, but a failure shows a toast
        // instead of being logged; GetMyCartAsyncTask uses it to copy server cart lines into
        // QTY_MASTER.
        int ret = -1;
        String qry = "";
        try{
            qry = "insert into QTY_MASTER(product_id, product_name, brand_name, product_vary_id, quanity, price, offer_price, " +
                    "totprice, prodefault_image, count, pro_category) values("+sqlLiteral(product_id)+",'"+product_name.replaceAll("\\'", "")+"', '"+brand_name.replaceAll("\\'", "")+"', " +
                    sqlLiteral(product_vary_id)+", '"+quanity.replaceAll("\\'","")+"','"+price.replaceAll("\\'","")+"', "+sqlLiteral(offer_price)+", "+sqlLiteral(totprice)+", " +
                    "'"+prodefault_image.replaceAll("\\'", "")+"', '"+count.replaceAll("\\'","")+"', "+sqlLiteral(subcategory_type)+");";

            ret = db_Helper.ExeCmd(qry);
            if(ret<=0)ret=0;
        }catch (Exception ex)
        {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            ret = -1;
        }

        return ret;
    }

    /**
     * Handles only the speech request. The first result replaces the search text, which updates
     * the buttons through the TextWatcher but starts no search until the icon or keyboard action
     * is used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // A cancelled recognition or missing data leaves the search text unchanged.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    search_listofitems.setText(result.get(0));
                }
                break;
            }
        }
    }

    /**
     * Asks a speech recogniser for free-form input in the device's default locale. If no activity
     * handles the intent, startActivityForResult throws ActivityNotFoundException and a toast is
     * shown instead.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "Say Something");
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(), "speech_not_supported", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Reports a lowered count to the server and, on success, reconciles QTY_MASTER and reloads the
     * list; the values given to the constructor stay fixed for the whole run.
     */
    class RemoveProductQwantity extends AsyncTask<Void, String, String> {
        String product_id="", product_vary_id="", userID="", qry="", count, product_name, brand_name, quanity, price, offer_price, totprice, prodefault_image, wish_list;
        int success=0;
        public RemoveProductQwantity(String product_id, String product_name, String brand_name,  String product_vary_id, String quanity, String price,
                                     String offer_price, String totprice, String prodefault_image, String count, String wish_list) {
            this.product_id = product_id;
            this.product_vary_id  = product_vary_id;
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
            // Rebuilds the shared session and jsonParser fields and reads the user id on the UI
            // thread before the request starts.
            session = new SessionManager(getApplicationContext());
            jsonParser = new JSONParser(getApplicationContext());
            userID = "" + session.getUserId();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            List<String> param = new ArrayList<String>();
            try {
                // The ids are concatenated into the query string without encoding. The reply's
                // flag is read from the key "Success", unlike the search reply's "success", and
                // any exception leaves success at 0.
                json = jsonParser.getJSONObject("http://www.grocerystore.example/api/remove_product_qty?product_id="+product_id+"&product_vary_id="+product_vary_id+
                        "&user_id="+userID, param);
                Log.i("JSON", json.toString());
                success = json.getInt("Success");
            } catch (Exception ex) {
            }
            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(success == 1)
            {
                Toast.makeText(MySearchItems.this, "Item Count Successfully Changed!", Toast.LENGTH_SHORT).show();
                // count must parse as an integer, or onPostExecute throws here. At 0, every
                // QTY_MASTER row for this product is deleted, whatever its variant, and
                // RemoveProductFromTrolley is started for this variant.
                if(Integer.parseInt(count)==0)
                {
                    try {
                        if (Integer.parseInt(count) == 0) {
                            qry = "delete from QTY_MASTER where product_id=" + sqlLiteral(product_id) + "";
                            ret = db_Helper.ExeCmd(qry);
                            new RemoveProductFromTrolley(product_id, product_vary_id).execute();
                        } else {
                            qry = "update QTY_MASTER set count=" + sqlLiteral(count) + ", totprice= " + sqlLiteral(totprice) + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(product_vary_id);
                            ret = db_Helper.ExeCmd(qry);

                            qry = "Select * from  QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id = " + sqlLiteral(product_vary_id);
                            Cursor cr = db_Helper.GetCursorData(qry);

                            ret = cr.getCount();
                            if (ret != 0) {
                                cr.moveToPosition(0);
                                cr.getString(6);
                                // Column 3 of QTY_MASTER is product_vary_id in the insert order,
                                // so the update targets the stored row's own variant.
                                String productvary_id_new = cr.getString(3);
                                String offer_price2 = offer_price.split("\\.", 2)[0];
                                offer_price2 = "" + Integer.parseInt(offer_price2) * Integer.parseInt(count);

                                qry = "update QTY_MASTER set count=" + Integer.parseInt(count) + ", totprice= " + offer_price2 + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id_new);
                                ret = db_Helper.ExeCmd(qry);
                                ret = db_Helper.GetTableCount("QTY_MASTER");
                            }
                        }
                    }catch(Exception ex){}
                }

                // Reloads productlist and the badge from the tables before the adapter is told to
                // redraw.
                GetValues();
            }else{
                // Any other value, including a failed request, is reported as a network problem
                // and leaves QTY_MASTER untouched.
                Toast.makeText(MySearchItems.this, "Please Check Your Network connection!", Toast.LENGTH_SHORT).show();
            }
            try {
                // adapter is null until the first search finishes, and the empty catch absorbs the
                // resulting exception.
                adapter.notifyDataSetChanged();
            }
            catch (Exception ex)
            {
            }
        }
    }



    /**
     * Reports a raised count to the server and, on success, inserts or updates the local
     * QTY_MASTER row for this product and variant before reloading the list.
     */
    class AddProductQwantity extends AsyncTask<Void, String, String> {
        String product_id="", product_vary_id="", userID="", qry="", product_name, brand_name, quanity, price, offer_price, totprice, prodefault_image, wish_list;
        int success=0;
        String count;
        public AddProductQwantity(String product_id, String product_name, String brand_name,  String product_vary_id, String quanity, String price,
                                  String offer_price, String totprice, String prodefault_image, String count, String wish_list) {
            this.product_id = product_id;
            this.product_vary_id  = product_vary_id;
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
            session = new SessionManager(getApplicationContext());
            jsonParser = new JSONParser(getApplicationContext());
            userID = "" + session.getUserId();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            List<String> param = new ArrayList<String>();
            try {
                json = jsonParser.getJSONObject("http://www.grocerystore.example/api/add_product_qty?product_id="+product_id+"&product_vary_id="+product_vary_id+
                        "&user_id="+userID, param);
                Log.i("JSON", json.toString());
                success = json.getInt("Success");
            } catch (Exception ex) {
            }
            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(success == 1)
            {
                Toast.makeText(MySearchItems.this, "Item Count Successfully Changed!", Toast.LENGTH_SHORT).show();
                // With no local row, the total is the integer part of the original price times
                // count: price "60.00" and count "2" give 120. wish_list is passed in
                // InsertRecord's subcategory_type slot, so it is stored in pro_category.
                ret = db_Helper.GetTableCount("QTY_MASTER where product_id="+sqlLiteral(product_id)+" and product_vary_id ="+sqlLiteral(product_vary_id));
                if(ret==0)
                {
                    totprice = price.split("\\.", 2)[0];
                    totprice = "" + Integer.parseInt(totprice)*Integer.parseInt(count);
                    InsertRecord(product_id,  product_name, brand_name, product_vary_id, quanity, price, offer_price, totprice, prodefault_image, count, wish_list);
                }else {
                    qry = "Select * from  QTY_MASTER where product_id=" + sqlLiteral(product_id) + " and product_vary_id = " + sqlLiteral(product_vary_id);
                    Cursor cr = db_Helper.GetCursorData(qry);

                    ret = cr.getCount();
                    if (ret != 0) {
                        cr.moveToPosition(0);
                        cr.getString(6);
                        String productvary_id_new = cr.getString(3);
                        // An existing row is updated with the integer part of the offer price
                        // times count: offer "45.50" and count "2" give 90.
                        String offer_price2 = offer_price.split("\\.", 2)[0];
                        offer_price2 = "" + Integer.parseInt(offer_price2) * Integer.parseInt(count);

                        qry = "update QTY_MASTER set count=" + Integer.parseInt(count) + ", totprice= " + offer_price2 + " where product_id=" + sqlLiteral(product_id) + " and product_vary_id =" + sqlLiteral(productvary_id_new);
                        ret = db_Helper.ExeCmd(qry);
                        ret = db_Helper.GetTableCount("QTY_MASTER");
                    }
                }
                GetValues();
            }
            try {
                adapter.notifyDataSetChanged();
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Downloads the user's cart and copies each line into QTY_MASTER through InsertTrolley, then
     * refreshes the badge; it does not empty QTY_MASTER first.
     */
    class GetMyCartAsyncTask extends AsyncTask<Void, String, String>
    {
        String UserId = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            session = new SessionManager(getApplicationContext());
            // The user id is read once on the UI thread and used by doInBackground.
            UserId = "" + session.getUserId();
            Log.e("AsyncTask", ""+UserId);


            try{
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable()
                        .setColorFilter(0xFF00CC00, PorterDuff.Mode.MULTIPLY);
            }catch (Exception ex){}

        }
        @Override
        protected String doInBackground(Void... arg0) {

            try {
                List<String> param = new ArrayList<String>();
                param.add(0,"tag=menu");
                Log.e("URL","http://www.grocerystore.example/api/cartlist?user_id="+UserId);

                json = jsonParser.getJSONObject("http://www.grocerystore.example/api/cartlist?user_id="+UserId,param);

                Log.i("JSON", json.toString());

                // A missing key or an empty nested array in any cart line throws out of this loop,
                // so the lines after it are not copied; only a failing InsertTrolley call is
                // skipped for its own line.
                JSONArray cartArray = json.getJSONArray("carts");
                for(int i=0; i< cartArray.length(); i++)
                {
                    String product_id  = cartArray.getJSONObject(i).getString("product_id");
                    String product_name = cartArray.getJSONObject(i).getString("product_name");
                    String productvary_id = cartArray.getJSONObject(i).getString("product_varyid");
                    String PRoductCount = cartArray.getJSONObject(i).getString("quantity");
                    String totprice = cartArray.getJSONObject(i).getString("total");
                    cartArray.getJSONObject(i).getString("date_created");
                    String ProductWeigh = cartArray.getJSONObject(i).getString("product_varyname");
                    Log.e("Product Weight", ProductWeigh);
                    Log.e("Product Count", PRoductCount);

                    JSONObject jsnobj = cartArray.getJSONObject(i);
                    JSONArray productvaryArray = jsnobj.getJSONArray("productvary");
                    // Price and offer price come from the first productvary entry, brand and
                    // subcategory from the first product entry, and the image from the first
                    // product_image entry.
                    String price2 = productvaryArray.getJSONObject(0).getString("price");
                    String offer_price2 = productvaryArray.getJSONObject(0).getString("offerprice");

                    JSONArray productArray = jsnobj.getJSONArray("product");
                    String brand_name   = productArray.getJSONObject(0).getString("brand_name");
                    String subcategory_type   = productArray.getJSONObject(0).getString("subcategory");

                    JSONObject jsnobject = cartArray.getJSONObject(i);
                    JSONArray imageArray = jsnobject.getJSONArray("product_image");
                    String prodefault_image = "http://grocerystore.example"+imageArray.getJSONObject(0).getString("image");

                    try {

                        InsertTrolley(product_id, product_name, brand_name, productvary_id, ProductWeigh, price2, offer_price2, totprice, prodefault_image, "" + PRoductCount, subcategory_type);

                    }catch (Exception ex){}

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try{
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            }catch (Exception ex){}

            try{
                // Replaces the shared db_Helper with a Database built on the application context
                // before counting; later SQL in this activity goes through the new instance.
                db_Helper = new Database(getApplicationContext());
                int ret = db_Helper.GetTableCount("QTY_MASTER");
                if(ret > 0)
                {
                    // this code to show the quantity of products added in trolley
                    trolley_product_count_textview.setVisibility(View.VISIBLE);
                    // The same 99 cap as elsewhere, written as one comparison: 99 shows "99" and
                    // 100 also shows "99".
                    if(ret<=99)
                    {
                        trolley_product_count_textview.setText(""+ret);
                    }else{
                        trolley_product_count_textview.setText("99");
                    }
                }else{
                    trolley_product_count_textview.setVisibility(View.GONE);
                }
            }catch (Exception ex){}
        }
    }

    /**
     * Asks the server to drop one product variant from the user's cart and, on success, deletes
     * the matching QTY_MASTER row, reloads the list and redraws it.
     */
    class RemoveProductFromTrolley extends AsyncTask<Void, String, String> {
        String product_id="", product_vary_id="", userID="", qry="";
        int success=0;
        public RemoveProductFromTrolley(String product_id, String product_vary_id) {
            this.product_id = product_id;
            this.product_vary_id  = product_vary_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            session = new SessionManager(getApplicationContext());
            jsonParser = new JSONParser(getApplicationContext());
            userID = "" + session.getUserId();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            List<String> param = new ArrayList<String>();
            try {
                json = jsonParser.getJSONObject("http://www.grocerystore.example/api/remove_product?product_id="+product_id+"&product_vary_id="+product_vary_id+
                        "&user_id="+userID, param);
                Log.i("JSON", json.toString());
                success = json.getInt("Success");
            } catch (Exception ex) {
            }
            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On failure nothing changes locally; the minus handler has already deleted its own
            // row by then.
            if(success == 1)
            {
                try{
                    // Deletes only the row for this product and variant, unlike
                    // RemoveProductQwantity, which deletes every variant of the product.
                    qry = "delete from QTY_MASTER where product_id="+sqlLiteral(product_id)+" and product_vary_id ="+sqlLiteral(product_vary_id);
                    ret = db_Helper.ExeCmd(qry);
                    ret = db_Helper.GetTableCount("QTY_MASTER");
                }catch(Exception ex){}

                Toast.makeText(MySearchItems.this, "Product Successfully Removed from Cart!", Toast.LENGTH_SHORT).show();
                GetValues();
                try {
                    adapter.notifyDataSetChanged();
                }
                catch (Exception ex)
                {
                }
                try {
                    adapter.notifyDataSetChanged();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }
}
