/*
 * Lets the user pick brands, a price band and a discount band for the products of one subcategory,
 * then saves the choice as SQL where-clause fragments and integer bounds in the "FILTER"
 * preferences and closes the screen. onCreate clears those preferences, wires the tabs, radio
 * buttons and search box, and last calls GetValues, which loads rows from the local PRODUCT_LIST
 * table into productlist and builds a BrandListAdapter showing one row per brand of the
 * subcategory named by ExploreSelectedItem. Ticking a row adds its brand name to al, which
 * FilterAsynTask turns into clauses when Apply is pressed. Typing in the search box runs the
 * adapter's Filter, which swaps in a new adapter over the matching brands. ProductListAsynTask can
 * load rows from a web service into the same productlist instead.
 */
package com.normevik.fractalsandroii.grocery;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.ProductData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All filter state lives in fields shared by the listeners, the adapter and the two tasks. The
 * preferences are written only by FilterAsynTask; onCreate and the reset button only clear them.
 */
public class FilterActivity extends AppCompatActivity {
    private Toolbar toolbar;
    Button apply_filtered_items_button,reset_filtered_items_button;
    ArrayAdapter<String> adapter;
    /**
     * Subcategory name taken from the launching intent; every BrandListAdapter keeps only the rows
     * whose getSubcategory equals it.
     */
    String ExploreSelectedItem="";
    TextView brand_textview,price_textview,discount_textview;
    LinearLayout brand_textview_linearlayout,price_textview_linearlayout,discount_textview_linearlayout;
    EditText filter_brand_linearLayout_search;
    LinearLayout filter_brand_linearLayout,filter_price_linearLayout,filter_discount_linearLayout;
    RadioButton radio_less_than_twenty,radio_grater_than_twenty,radio_grater_than_fifty,radio_grater_than_hundred,radio_grater_than_two_hundred,radio_grater_than_five_hundred;
    RadioButton radio_upto_five_percent,radio_above_fifteen_percent,radio_above_ten_percent,radio_above_five_percent,radio_above_twenty_five_percent;
    RadioGroup priceRadioGroup,discountRadioGroup;
    ProgressBar NewProgressBar;
    ImageView ProgressLogo,filter_brand_herbs_image;
    ListView filter_brand_listview;

    Database db_Helper = new Database(FilterActivity.this);
    /**
     * Every product row loaded by GetValues or ProductListAsynTask; the reset button and both
     * loaders build a fresh BrandListAdapter from this list.
     */
    ArrayList<ProductData> productlist = new ArrayList<>();
    ArrayList<ProductData> mProductArrayList = new ArrayList<>();
    ArrayList<ProductData> mDisplayedValues = new ArrayList<>();
    /**
     * Set once, by the first BrandListAdapter, to that adapter's deduplicated brand rows;
     * performFiltering always matches the search text against this list.
     */
    ArrayList<ProductData> mOriginalValues = new ArrayList<>();
    ArrayList<ProductData> FilteredArrList = new ArrayList<>();
    ArrayList<ProductData> myDatasets = new ArrayList<>();
    ArrayList<ProductData> mDataset = new ArrayList<>();

    BrandListAdapter adapter1;
    /**
     * Row count of the PRODUCT_LIST query in GetValues.
     */
    int ret;
    boolean isPriceClicked=false;
    boolean isDiscountClicked=false;
    /**
     * Brand names ticked in the list, in tick order. A name can appear twice when it is ticked
     * again after a search rebuilds the list with cleared ticks; unticking removes every copy.
     */
    ArrayList<String> al = new ArrayList<>();
    /**
     * Private preferences file "FILTER", which holds the saved filter between screens.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    JSONObject json;
    JSONParser jsonParser;
    JSONArray jsonArray,jsonArray1,jsonArray2;

    boolean isLessThanTwenty=false,isGreaterThanTwenty=false,isGreaterThanFifty=false;
    boolean isGreaterThanHundred=false,isGreaterThanTwoHundred=false,isGreaterThanFiveHundred=false;
    boolean isUptoFivePercent=false,isAboveFivePercent=false,isAboveTenPercent=false,isAboveFifteenPercent=false,isAboveTwentyFivePercent=false;
    private String SelectedProducts = "";
    private String UnSelectedProducts = "";
    String query1="",query2="";

    /**
     * Bounds saved by Apply. If no radio button is picked, these defaults are saved as they are:
     * price 0–10000 and discount 0–1000.
     */
    int MinPriceRatio=0;
    int MaxPriceRatio=10000;
    int MinDiscountRatio=0;
    int MaxDiscountRatio=1000;
    /**
     * Becomes 1 after the first BrandListAdapter is built, so only that adapter points
     * mOriginalValues and the other lists at its rows.
     */
    int repeat=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Filter");

        sp = getSharedPreferences("FILTER",getApplicationContext().MODE_PRIVATE);
        editor = sp.edit();
        // Clearing on create means a filter saved on an earlier visit is gone as soon as this
        // screen opens, even if the user then backs out without applying.
        try {
            editor.clear().commit();
        }catch(Exception e){

        }

        jsonParser = new JSONParser(getApplicationContext());
        toolbar.setNavigationIcon(R.drawable.backwhite);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Read once here; each adapter built later compares row subcategories with this value.
        ExploreSelectedItem=getIntent().getStringExtra("ExploreSelectedItem");
        Log.i("ExploreSelectedItem",ExploreSelectedItem);
        NewProgressBar = (ProgressBar) findViewById(R.id.fileter_NewProgressBar_Search);
        ProgressLogo = (ImageView) findViewById(R.id.fileter_ProgressLogo_search);

        apply_filtered_items_button = (Button)findViewById(R.id.apply_filtered_items_button);
        reset_filtered_items_button = (Button)findViewById(R.id.reset_filtered_items_button);
        radio_less_than_twenty = (RadioButton)findViewById(R.id.radio_less_than_twenty);
        radio_grater_than_twenty = (RadioButton)findViewById(R.id.radio_grater_than_twenty);
        radio_grater_than_fifty = (RadioButton)findViewById(R.id.radio_grater_than_fifty);
        radio_grater_than_hundred = (RadioButton)findViewById(R.id.radio_grater_than_hundred);
        radio_grater_than_two_hundred = (RadioButton)findViewById(R.id.radio_grater_than_two_hundred);
        radio_grater_than_five_hundred = (RadioButton)findViewById(R.id.radio_grater_than_five_hundred);
        radio_upto_five_percent = (RadioButton)findViewById(R.id.radio_upto_five_percent);
        radio_above_fifteen_percent = (RadioButton)findViewById(R.id.radio_above_fifteen_percent);
        radio_above_ten_percent = (RadioButton)findViewById(R.id.radio_above_ten_percent);
        radio_above_five_percent = (RadioButton)findViewById(R.id.radio_above_five_percent);
        radio_above_twenty_five_percent = (RadioButton)findViewById(R.id.radio_above_twenty_five_percent);

        priceRadioGroup = (RadioGroup)findViewById(R.id.filter_price_radioGroup);
        discountRadioGroup = (RadioGroup)findViewById(R.id.filter_discount_radioGroup);

        // Each price button, when checked, sets both ends of an inclusive whole-number band: 0–20,
        // 21–50, 51–100, 101–200, 201–500 and 501–10000. Unchecking a button sets nothing.
        radio_less_than_twenty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The guard means unchecking a button, as the reset handler does, leaves the
                // bounds alone; the bounds follow only the button checked last.
                if (!isChecked) return;
                MinPriceRatio = 0;
                MaxPriceRatio = 20;
            }
        });
        radio_grater_than_twenty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                MinPriceRatio = 21;
                MaxPriceRatio = 50;
            }
        });
        radio_grater_than_fifty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                MinPriceRatio = 51;
                MaxPriceRatio = 100;
            }
        });
        radio_grater_than_hundred.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                MinPriceRatio = 101;
                MaxPriceRatio = 200;
            }
        });
        radio_grater_than_two_hundred.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                MinPriceRatio = 201;
                MaxPriceRatio = 500;
            }
        });
        radio_grater_than_five_hundred.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                MinPriceRatio = 501;
                MaxPriceRatio = 10000;
            }
        });

        // The discount bounds come from the values each listener assigns when its button is
        // checked: 0–5, 6–10, 11–15, 16–25 and 26–1000 in the order below. Read the numbers here
        // rather than the button field names.
        radio_upto_five_percent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                MinDiscountRatio = 0;
                MaxDiscountRatio = 5;
            }
        });
        radio_above_fifteen_percent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                MinDiscountRatio = 6;
                MaxDiscountRatio = 10;
            }
        });
        radio_above_ten_percent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                MinDiscountRatio = 11;
                MaxDiscountRatio = 15;
            }
        });
        radio_above_five_percent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                MinDiscountRatio = 16;
                MaxDiscountRatio = 25;
            }
        });
        radio_above_twenty_five_percent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                MinDiscountRatio = 26;
                MaxDiscountRatio = 1000;
            }
        });

        // Each click starts a new FilterAsynTask, because an AsyncTask instance can be executed
        // only once.
        apply_filtered_items_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FilterAsynTask().execute();

            }
        });
        // Clears the preferences, the radio buttons, the flags, the bounds and the ticked brands. It
        // then rebuilds the adapter from productlist, which resets every row's tick.
        reset_filtered_items_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    editor.clear().commit();
                    radio_less_than_twenty.setChecked(false);
                    radio_grater_than_twenty.setChecked(false);
                    radio_grater_than_fifty.setChecked(false);
                    radio_grater_than_hundred.setChecked(false);
                    radio_grater_than_two_hundred.setChecked(false);
                    radio_grater_than_five_hundred.setChecked(false);
                    radio_above_twenty_five_percent.setChecked(false);
                    radio_above_five_percent.setChecked(false);
                    radio_above_ten_percent.setChecked(false);
                    radio_above_fifteen_percent.setChecked(false);
                    radio_upto_five_percent.setChecked(false);
                    isLessThanTwenty=false;isGreaterThanTwenty=false;isGreaterThanFifty=false;
                    isGreaterThanHundred=false;isGreaterThanTwoHundred=false;isGreaterThanFiveHundred=false;
                    isUptoFivePercent=false;isAboveFivePercent=false;isAboveTenPercent=false;
                    isAboveFifteenPercent=false;isAboveTwentyFivePercent=false;
                    // Needed because the radio listeners return early on uncheck, so unchecking
                    // them above does not restore the default bounds.
                    MinPriceRatio=0;MaxPriceRatio=10000;MinDiscountRatio=0;MaxDiscountRatio=1000;
                    adapter1.notifyDataSetChanged();
                    // al is emptied before the new adapter appears, so no brand stays selected
                    // without a visible tick. The new adapter does not touch mOriginalValues,
                    // since repeat is already 1.
                    al.clear();
                    adapter1 = new BrandListAdapter(productlist);
                    filter_brand_listview.setAdapter(adapter1);
                }catch(Exception e){

                }
            }
        });

        // Found here, before GetValues at the end of onCreate sets its adapter. The reset listener
        // above uses it only when clicked, which happens after onCreate returns.
        filter_brand_listview = (ListView)findViewById(R.id.filter_brand_listview);

        brand_textview = (TextView)findViewById(R.id.brand_textview);
        price_textview = (TextView)findViewById(R.id.price_textview);
        discount_textview = (TextView)findViewById(R.id.discount_textview);

        filter_brand_linearLayout = (LinearLayout)findViewById(R.id.filter_brand_linearLayout);
        filter_price_linearLayout = (LinearLayout)findViewById(R.id.filter_price_linearLayout);
        filter_discount_linearLayout = (LinearLayout)findViewById(R.id.filter_discount_linearLayout);

        brand_textview_linearlayout = (LinearLayout)findViewById(R.id.brand_textview_linearlayout);
        price_textview_linearlayout = (LinearLayout)findViewById(R.id.price_textview_linearlayout);
        discount_textview_linearlayout = (LinearLayout)findViewById(R.id.discount_textview_linearlayout);

        // The brand tab starts highlighted, matching the tab that a failed Apply switches back to.
        brand_textview_linearlayout.setBackgroundColor(Color.parseColor("#F1F1F1"));


        filter_brand_linearLayout_search = (EditText)findViewById(R.id.filter_brand_linearLayout_search);

        filter_brand_linearLayout_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("123456789",s.toString());
                // Each change builds a new Filter through getFilter and runs it; Android's Filter
                // does performFiltering on a worker thread and publishResults on the UI thread.
                // adapter1 may be a replacement from an earlier search, but the source rows are
                // always mOriginalValues.
                adapter1.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Each tab label highlights its own strip, clears the other two and shows only its panel.
        // INVISIBLE hides the other panels but keeps their space in the layout.
        brand_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brand_textview_linearlayout.setBackgroundColor(Color.parseColor("#F1F1F1"));
                price_textview_linearlayout.setBackgroundColor(Color.TRANSPARENT);
                discount_textview_linearlayout.setBackgroundColor(Color.TRANSPARENT);

                filter_brand_linearLayout.setVisibility(View.VISIBLE);
                filter_price_linearLayout.setVisibility(View.INVISIBLE);
                filter_discount_linearLayout.setVisibility(View.INVISIBLE);
            }
        });
        price_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                price_textview_linearlayout.setBackgroundColor(Color.parseColor("#F1F1F1"));
                brand_textview_linearlayout.setBackgroundColor(Color.TRANSPARENT);
                discount_textview_linearlayout.setBackgroundColor(Color.TRANSPARENT);

                filter_brand_linearLayout.setVisibility(View.INVISIBLE);
                filter_price_linearLayout.setVisibility(View.VISIBLE);
                filter_discount_linearLayout.setVisibility(View.INVISIBLE);
            }
        });
        discount_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discount_textview_linearlayout.setBackgroundColor(Color.parseColor("#F1F1F1"));
                brand_textview_linearlayout.setBackgroundColor(Color.TRANSPARENT);
                price_textview_linearlayout.setBackgroundColor(Color.TRANSPARENT);

                filter_brand_linearLayout.setVisibility(View.INVISIBLE);
                filter_price_linearLayout.setVisibility(View.INVISIBLE);
                filter_discount_linearLayout.setVisibility(View.VISIBLE);
            }
        });
        // Runs last because it sets the adapter on filter_brand_listview, which must already be
        // found.
        GetValues();
    }

    /**
     * Loads one row per product_id from the local table into productlist, then shows the brand
     * list. Columns are read by position, so the table's column order must match indexes 0–7 and
     * 12–16; columns 8–11 are not read.
     */
    public void GetValues(){
        try {
            String Qry = "select * from PRODUCT_LIST group by product_id";
            Cursor cr = db_Helper.GetCursorData(Qry);
            ret = cr.getCount();

            for (int i = 0; i < ret; i++) {
                cr.moveToPosition(i);
                String pro_quantity = "";
                String product_vary_id = "";
                String pro_offerprice = "";
                String pro_price = "";
                String subcategory_id = cr.getString(0);
                String brand_id = cr.getString(1);
                String category_id = cr.getString(2);
                String brand_name = cr.getString(3);
                String product_id = cr.getString(4);
                String category = cr.getString(5);
                String subcategory = cr.getString(6);
                String productname = cr.getString(7);
                String pro_default = cr.getString(12);
                String pro_image = cr.getString(13);
                String productVary = cr.getString(14);
                String discount = cr.getString(15);
                String count = cr.getString(16);


                // Column 14 holds a JSON array of variants. The loop runs once (k = 0), so only
                // the first variant's quantity, id, offerprice and price are used. An empty array
                // throws, which the catch below turns into the end of loading: rows added so far
                // stay and the adapter is still built.
                JSONArray jsonar = new JSONArray(productVary);

                for (int k = 0; k < 1; k++) {
                    pro_quantity = jsonar.getJSONObject(k).getString("quantity");
                    product_vary_id = jsonar.getJSONObject(k).getString("id");
                    pro_offerprice = jsonar.getJSONObject(k).getString("offerprice");
                    pro_price = jsonar.getJSONObject(k).getString("price");
                }

                // The count column is parsed to an int; a non-numeric value throws and ends the
                // loading the same way. Arguments two to five are empty strings.
                ProductData product = new ProductData(subcategory_id, "", "", "", "", brand_id, category_id, brand_name, product_id, category, subcategory, productname, pro_quantity, product_vary_id, pro_price, pro_offerprice, pro_default, pro_image, productVary, discount, Integer.parseInt(count),0);

                productlist.add(product);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Built after the try, so the list shows whatever rows loaded, even when loading stopped
        // early.
        adapter1 = new BrandListAdapter(productlist);
        filter_brand_listview.setAdapter(adapter1);
    }
    /**
     * Shows one checkbox row per distinct brand among the given rows that belong to
     * ExploreSelectedItem. Tick state lives in isItemClicked, indexed like productlist1, and is
     * mirrored into the activity's al. getFilter narrows the rows by brand prefix and publishes by
     * replacing the whole adapter.
     */
    class BrandListAdapter extends BaseAdapter implements Filterable{

        /**
         * The list passed in, kept by reference and only read.
         */
        ArrayList<ProductData> array_brandnames = new ArrayList<>();
        boolean isListChecked = false;
        /**
         * Copies of the matching rows, deduplicated by brand name; getCount and getView read from
         * this list.
         */
        ArrayList<ProductData> productlist1 = new ArrayList<>();
        boolean[] isItemClicked;

        public BrandListAdapter(ArrayList<ProductData> array_brandname){

            array_brandnames = array_brandname;
            // Copies each row whose subcategory equals ExploreSelectedItem, with the last two
            // constructor arguments set to 0.
            for(int i=0;i<array_brandnames.size();i++) {

                String subcategory_temp =array_brandnames.get(i).getSubcategory();
                if(subcategory_temp.equals(ExploreSelectedItem)) {

                    ProductData product = new ProductData(array_brandnames.get(i).getSubcategory_id(),array_brandnames.get(i).getSubcategory(),array_brandnames.get(i).getModel(),array_brandnames.get(i).getSubsubcategory_id(),array_brandnames.get(i).getStatus(),array_brandnames.get(i).getBrand_id() , array_brandnames.get(i).getCategory_id(), array_brandnames.get(i).getBrand_name(), array_brandnames.get(i).getProduct_id(), array_brandnames.get(i).getCategory(), array_brandnames.get(i).getSubcategory(), array_brandnames.get(i).getProductname(), array_brandnames.get(i).getproduct_vary_id(), array_brandnames.get(i).getPro_quantity(), array_brandnames.get(i).getPro_price(), array_brandnames.get(i).getPro_offerprice(), array_brandnames.get(i).getPro_default(), array_brandnames.get(i).getPro_image(), array_brandnames.get(i).getProductVary(), array_brandnames.get(i).getDiscount(), 0,0);

                    productlist1.add(product);
                }
            }

            // Remove entries with duplicate brand names
            for(int i=0;i<productlist1.size();i++) {
                String brandName1=productlist1.get(i).getBrand_name();
                for(int j=i+1;j<productlist1.size();j++) {
                    String brandName2=productlist1.get(j).getBrand_name();
                    if(i != j) {
                        if (brandName1.equals(brandName2)) {
                            // After remove(j) the loop still advances j, so the row that slid into
                            // slot j is not compared in this pass. For names [A, A, A], the first
                            // pass removes index 1, skips the new index 1 and leaves [A, A].
                            productlist1.remove(j);
                        }
                    }
                }
            }

            // Repeats the same sweep on the shortened list; in the [A, A, A] example this pass
            // removes the last duplicate and leaves [A].
            for(int i=0;i<productlist1.size();i++) {
                String brandName1=productlist1.get(i).getBrand_name();
                for(int j=i+1;j<productlist1.size();j++) {
                    String brandName2=productlist1.get(j).getBrand_name();
                    if(i != j) {
                        if (brandName1.equals(brandName2)) {
                            productlist1.remove(j);
                        }
                    }
                }
            }

            // Only the first adapter enters here, pointing mProductArrayList, mOriginalValues and
            // mDisplayedValues at one and the same list object, its productlist1. Later adapters,
            // including those built by a search, leave the search source unchanged.
            if(repeat==0) {
                mProductArrayList = productlist1;
                mOriginalValues = productlist1;
                mDisplayedValues = productlist1;
                repeat++;
            }

            // Sized after deduplication so its indexes match getView positions. Every row starts
            // unticked, so a new adapter shows no ticks whatever al already holds.
            isItemClicked = new boolean[productlist1.size()];
            for (int i = 0; i < productlist1.size(); i++) {
                isItemClicked[i] = false;
            }
        }

        @Override
        public int getCount() {
            return productlist1.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from productlist1 in getView, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = getLayoutInflater().inflate(R.layout.custom_listview_brand,null);
            CheckBox filter_list_radio_checking = (CheckBox)v.findViewById(R.id.filter_list_radio_checking);
            final String selected = productlist1.get(position).getBrand_name();
            // The tick is restored before the listener is attached, so restoring a ticked row does
            // not add its name to al a second time.
            filter_list_radio_checking.setChecked(isItemClicked[position]);
            filter_list_radio_checking.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Appends the brand name; when the list is rebuilt with cleared ticks,
                        // ticking it again adds a second copy.
                        al.add(selected);
                        isItemClicked[position] = true;
                    } else {
                        // Removes the unticked brand from al by matching its name, every copy of it.
                        for(int i=al.size()-1;i>=0;i--){
                            if(al.get(i).toString().equals(selected)){
                                al.remove(i);
                            }
                        }
                        isItemClicked[position] = false;
                    }
                }
            });
            TextView brand_name = (TextView)v.findViewById(R.id.product_name_filter_brand);
            brand_name.setText(productlist1.get(position).getBrand_name());
            return v;
        }

        /**
         * Each call makes a new result list and a new Filter that captures it, so one filtering
         * run fills one list. The local FilteredArrList hides the activity field of the same name.
         */
        public Filter getFilter(){

            ArrayList<ProductData> FilteredArrList = new ArrayList<>();

            Filter filter = new Filter() {
                // Hold the current matching row's values while its copy is built in
                // performFiltering.
                String subCatID;
                String subCat;
                String model;
                String subSubCatID;
                String satus;
                String brandId;
                String CatID;
                String brandName;
                String productID;
                String category;
                String subCategory;
                String productName;
                String quantity;
                String price;
                String offerPrice;
                String productDefault;
                String productImage;
                String productVary;
                String discount;
                String qntty;
                int wishList;
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mDisplayedValues = (ArrayList<ProductData>) results.values;
                    try {

                        // results.values is the captured FilteredArrList, so every branch wraps
                        // that same list. The new adapter applies the subcategory match and
                        // deduplication again and starts all rows unticked, while names already in
                        // al stay. With no match the list shows nothing.
                        if (mDisplayedValues.size() != 0) {
                            adapter1 = new BrandListAdapter(mDisplayedValues);
                            filter_brand_listview.setAdapter(adapter1);
                            adapter1.notifyDataSetChanged();
                        } else {
                            adapter1 = new BrandListAdapter(FilteredArrList);
                            filter_brand_listview.setAdapter(adapter1);
                            adapter1.notifyDataSetChanged();
                        }
                    }catch(Exception e){
                        adapter1 = new BrandListAdapter(FilteredArrList);
                        filter_brand_listview.setAdapter(adapter1);
                        adapter1.notifyDataSetChanged();
                    }
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();

                    Log.i("constraint",constraint.toString());
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList(mDisplayedValues);
                    }
                    String prefix = constraint.toString().toLowerCase();


                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).getBrand_name();
                        if (data.toLowerCase().startsWith(prefix.toString().toLowerCase())) {
                            subCatID = mOriginalValues.get(i).getSubcategory_id();
                            subCat = mOriginalValues.get(i).getSubcategory();
                            model = mOriginalValues.get(i).getModel();
                            subSubCatID = mOriginalValues.get(i).getSubsubcategory_id();
                            satus = mOriginalValues.get(i).getStatus();
                            brandId = mOriginalValues.get(i).getBrand_id();
                            CatID = mOriginalValues.get(i).getCategory_id();
                            brandName = mOriginalValues.get(i).getBrand_name();
                            productID = mOriginalValues.get(i).getProduct_id();
                            category = mOriginalValues.get(i).getCategory();
                            subCategory = mOriginalValues.get(i).getSubcategory();
                            productName = mOriginalValues.get(i).getProductname();
                            quantity = mOriginalValues.get(i).getPro_quantity();
                            price = mOriginalValues.get(i).getPro_price();
                            offerPrice = mOriginalValues.get(i).getPro_offerprice();
                            productDefault = mOriginalValues.get(i).getPro_default();
                            productImage = mOriginalValues.get(i).getPro_image();
                            productVary = mOriginalValues.get(i).getProductVary();
                            discount = mOriginalValues.get(i).getDiscount();
                            qntty = mOriginalValues.get(i).getPro_quantity();
                            wishList=mOriginalValues.get(i).getWish_list();
                            // The copy carries its quantity as an int too; a non-numeric quantity
                            // throws here and ends this filtering run.
                            int proqty=Integer.parseInt(qntty);
                            FilteredArrList.add(new ProductData(subCatID,subCat,model,subSubCatID,satus,brandId,CatID,brandName,productID,category,subCategory,productName,quantity,quantity,price,offerPrice,productDefault,productImage,productVary,discount,proqty,wishList));
                        }
                    }
                    // count and values describe the same list that publishResults then wraps.
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                    return results;
                }
            };
            return filter;
        }
    }
    /**
     * Shows a progress dialog, builds and saves the filter in the background, then closes the
     * screen or asks for a brand. success becomes 1 only when at least one brand is ticked and
     * every preference write ran without an exception; otherwise it stays 0.
     */
    class FilterAsynTask extends AsyncTask<Void,Integer,String> {
        ProgressDialog progress;
        int success=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progress = ProgressDialog.show(FilterActivity.this, "", "Loadings...", true);
            }catch(Exception e){

            }
        }


        @Override
        protected String doInBackground(Void... params) {
            try {
                // Apply needs at least one ticked brand; a price or discount band alone is not
                // saved.
                if (al.size() != 0) {
                    // Brand names go into an SQL where clause; single quotes are doubled
                    if (al.size() == 1) {
                        // Each name becomes one equality term. For al = ["A", "B"],
                        // SelectedProducts becomes "brand_name='A' OR brand_name='B'" and
                        // UnSelectedProducts "NOT brand_name='A' AND NOT brand_name='B'". A name such
                        // as x'y is written as 'x''y' so the quote stays inside the literal.
                        SelectedProducts = SelectedProducts + "brand_name='" + al.get(0).toString().replace("'", "''") + "'";
                    } else {
                        // Index of the last name, which gets no trailing " OR " or " AND ", so
                        // neither clause ends in a joiner.
                        int lastPos=al.size();
                        lastPos=lastPos-1;
                        for (int i = 0; i < al.size(); i++) {
                            if(i == lastPos) {
                                SelectedProducts = SelectedProducts + "brand_name='" + al.get(i).toString().replace("'", "''")+ "'";
                                UnSelectedProducts = UnSelectedProducts + "NOT brand_name='" + al.get(i).toString().replace("'", "''")+ "'";
                            }else {
                                SelectedProducts = SelectedProducts + "brand_name='" + al.get(i).toString().replace("'", "''")+ "' OR ";
                                UnSelectedProducts = UnSelectedProducts + "NOT brand_name='" + al.get(i).toString().replace("'", "''")+ "' AND ";
                            }
                        }
                    }
                    // This marker key is committed at once; the keys below are committed together
                    // at the end.
                    editor.putString("FilterOption","FilterOption").commit();
                    editor.putString("ProductBrands",SelectedProducts);
                    // With a single brand only SelectedProducts grows, so NotProductBrands is
                    // saved with whatever UnSelectedProducts held, empty on a first Apply.
                    editor.putString("NotProductBrands",UnSelectedProducts);
                    // The bounds are saved even when no radio button was picked, in which case
                    // they are the defaults set in the fields.
                    editor.putInt("MinDiscountRatio",MinDiscountRatio);
                    editor.putInt("MaxDiscountRatio",MaxDiscountRatio);
                    editor.putInt("MinPriceRatio",MinPriceRatio);
                    editor.putInt("MaxPriceRatio",MaxPriceRatio);
                    // Number of entries in al, counting repeated names.
                    editor.putInt("Size",al.size());
                    // commit writes synchronously, which is acceptable here because this runs on
                    // the task's worker thread.
                    editor.commit();
                    success = 1;

                } else {
                    success=0;
                }


            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(success==1){
                finish();
            }else if(success==0) {
                Toast.makeText(FilterActivity.this, "Please Select Any Product!", Toast.LENGTH_SHORT).show();
                brand_textview_linearlayout.setBackgroundColor(Color.parseColor("#F1F1F1"));
                price_textview_linearlayout.setBackgroundColor(Color.TRANSPARENT);
                discount_textview_linearlayout.setBackgroundColor(Color.TRANSPARENT);

                filter_brand_linearLayout.setVisibility(View.VISIBLE);
                filter_price_linearLayout.setVisibility(View.INVISIBLE);
                filter_discount_linearLayout.setVisibility(View.INVISIBLE);
            }
            progress.dismiss();
        }


    }
    /**
     * Fetches products from a web service with the single parameter tag=menu, turns each into a
     * ProductData with its first variant's price and a computed discount, appends them to
     * productlist and rebuilds the brand adapter. Its ExploreSelectedItem field hides the
     * activity's field, but the adapter built in onPostExecute reads the activity's value.
     */
    class ProductListAsynTask extends AsyncTask<Void,String,String> {
        RecyclerView allproduct_listView;
        ProgressDialog progress;
        int success=0,error=0;
        String Error="";
        String ExploreSelectedItem;
        public ProductListAsynTask(String ExploreSelectedItem) {
            this.ExploreSelectedItem=ExploreSelectedItem;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progress = ProgressDialog.show(FilterActivity.this, "Please wait....", "Loadings...", true);
            }catch(Exception e){

            }
        }


        @Override
        protected String doInBackground(Void... params) {
            List<String> param = new ArrayList<> ();
            param.add(0,"tag=menu");
            try {
                // The response must hold a products array. If the request or parsing fails, the
                // catch ends the loop, and onPostExecute still builds the adapter from whatever
                // productlist holds.
                json = jsonParser.getJSONObject("http://shop.example/api/product",param);
                Log.i("JSON",json.toString());
                jsonArray = json.getJSONArray("products");
                for(int i=0;i<jsonArray.length();i++){

                    HashMap<String,String> map = new HashMap<>();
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
                    // This block reads default_product from element 0 of products on every pass. A
                    // missing default entry or image only leaves the default keys out of map.
                    try {
                        jsonArray1 = jsonArray.getJSONObject(0).getJSONArray("default_product");

                        String default_quantity = jsonArray1.getJSONObject(0).getString("quantity");
                        String default_offerprice = jsonArray1.getJSONObject(0).getString("offerprice");
                        String default_price = jsonArray1.getJSONObject(0).getString("price");
                        jsonArray2 = jsonArray1.getJSONObject(0).getJSONArray("images");
                        try {

                            String default_image = jsonArray2.getJSONObject(0).getString("image");
                        }catch(Exception e){

                        }
                        map.put("default_quantity",default_quantity);
                        map.put("default_offerprice",default_offerprice);
                        map.put("default_price",default_price);
                    }catch(Exception e){

                    }
                    map.put("subcategory_id",subcategory_id);
                    map.put("subsubcategory",subsubcategory);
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

                    // product_vary is required: a missing key or an empty array throws and stops
                    // the loop at this product, keeping the products already added.
                    jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("product_vary");
                    String productVary =jsonArray1.toString();

                    String product_vary_id = jsonArray1.getJSONObject(0).getString("id");
                    String pro_id = jsonArray1.getJSONObject(0).getString("product_id");
                    String pro_quantity = jsonArray1.getJSONObject(0).getString("quantity");
                    String pro_offerprice = jsonArray1.getJSONObject(0).getString("offerprice");
                    String pro_price = jsonArray1.getJSONObject(0).getString("price");
                    String pro_default = jsonArray1.getJSONObject(0).getString("default");

                    jsonArray2 = jsonArray1.getJSONObject(0).getJSONArray("images");

                    // A variant without images keeps pro_image as an empty string rather than
                    // failing the product.
                    String pro_image = "";
                    try{
                        pro_image = jsonArray2.getJSONObject(0).getString("image");
                    }catch(Exception e){

                    }
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("product_vary_id", product_vary_id);
                    map1.put("pro_id", pro_id);
                    map1.put("pro_quantity", pro_quantity);
                    map1.put("pro_offerprice", pro_offerprice);
                    map1.put("pro_price", pro_price);
                    map1.put("pro_default", pro_default);
                    map1.put("pro_image", pro_image);



                    // A non-numeric price or offerprice throws and stops the loop at this product.
                    float originalPrice = Float.parseFloat(pro_price);
                    float offerPrice = Float.parseFloat(pro_offerprice);

                    // For price 90 and offerprice 100: 1 - 0.9 = 0.1, times 100 gives 10. Float
                    // division by an offerprice of 0 throws nothing; the result becomes -Infinity,
                    // or NaN when both prices are 0.
                    float discount = 1 - (originalPrice / offerPrice);
                    discount = discount * 100;

                    // The discount is stored as float text, for example "10.0", and the last two
                    // arguments are 0.
                    ProductData product = new ProductData(subcategory_id,subsubcategory,model,subsubcategory_id,status,brand_id,category_id,brand_name,product_id,category,subcategory,productname,"",pro_quantity,pro_price,pro_offerprice,pro_default,pro_image,productVary,discount+"",0,0);

                    productlist.add(product);
                }


            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }



        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Guarded because progress stays null if showing the dialog failed in
                // onPreExecute.
                progress.dismiss();
            }catch(Exception e){
            }

            // Built from the whole productlist, so rows loaded earlier by GetValues are included.
            adapter1 = new BrandListAdapter(productlist);
            filter_brand_listview.setAdapter(adapter1);
        }
    }
}
