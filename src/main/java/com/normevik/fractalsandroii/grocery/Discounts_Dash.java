/*
 * Builds a two-tab screen that lists grocery categories with their product counts in one tab and
 * product counts per discount band in the other. Each tab is a fragment whose onCreateView starts
 * its own AsyncTask. The task shows the activity's shared progress views, fetches JSON through
 * JSONParser, fills a list field on the activity, and then sets a BaseAdapter on its ListView. The
 * category rows load remote pictures through the Volley ImageLoader built in onCreate and held in
 * a static field. The discount rows instead take local drawables by row position.
 */
package com.normevik.fractalsandroii.grocery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Discounts_Dash extends AppCompatActivity {

    /**
     * Spinner and logo shown while a tab's request runs; both tabs' tasks toggle the same two
     * views, so whichever task finishes first hides them.
     */
    ImageView ProgressLogo;
    ProgressBar NewProgressBar;

    /**
     * Filled by the percentage task with exactly five maps under the key "Discount", in ascending
     * band order; DiscountListAdapter reads it by row position.
     */
    ArrayList<HashMap<String, String>> DiscountArrayList = new ArrayList();
    /**
     * Filled by the category-count task with one map per JSON item under the keys id, count and
     * name; the category adapter takes its row count and count text from it.
     */
    ArrayList<HashMap<String, String>> ProductArrayList = new ArrayList();

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    JSONParser jsonParser;
    SessionManager sessionManager;
    /**
     * The five band counts, read as strings from the percentage response and copied into
     * DiscountArrayList; they stay empty until a response with success 1 arrives.
     */
    String above_twenty_five = "";
    String fifteen_to_twenty_five = "";
    String ten_to_fifteen = "";
    String five_to_ten = "";
    String up5 = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // the tabs are made again below; their fragments cannot be restored
        setContentView(R.layout.activity_dash_board_discounts);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Discounts");
        toolbar.setNavigationIcon(R.drawable.backwhite);

        jsonParser = new JSONParser(getApplicationContext());
        sessionManager = new SessionManager(getApplicationContext());

        NewProgressBar = (ProgressBar) findViewById(R.id.discount_NewProgressBar_Trolley);
        ProgressLogo = (ImageView) findViewById(R.id.discount_ProgressLogo_Trolley);

        viewPager = (ViewPager) findViewById(R.id.viewpagerdiscount);
        // The pager gets its adapter before the tabs are linked, because setupWithViewPager builds
        // one tab per page title from that adapter.
        setupViewPager(viewPager);


        tabLayout = (TabLayout) findViewById(R.id.tabsdiscount);
        tabLayout.setupWithViewPager(viewPager);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The queue and loader are made after the pager is set up. This is still before any use,
        // because mImageLoader is read only in category rows, and those appear only after the
        // count request returns.
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());

        mImageLoader = new ImageLoader(mRequestQueue,new ImageLoader.ImageCache(){

            // LruCache sized by entry count, as sizeOf is not overridden, so at most 10 bitmaps
            // stay in memory; the least recently used one is dropped when an eleventh is put.
            private final LruCache<String, Bitmap> mCache = new LruCache<>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url,bitmap);
            }
            public Bitmap getBitmap(String url){
                return mCache.get(url);
            }

        });

    }

    private static ImageLoader mImageLoader;

    private RequestQueue mRequestQueue;

    /**
     * Page order decides tab order: position 0 is CATEGORIES and position 1 is DISCOUNT, matching
     * the order of the addFragment calls.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new CategoriesTab(this), "CATEGORIES");
        adapter.addFragment(new DiscountTab(this), "DISCOUNT");
        viewPager.setAdapter(adapter);
    }

    // The support library adds only public static fragment classes; these carry the inner tabs.
    public static class CategoriesTab extends BrowsebycategoriesViewFragment {
        /**
         * The qualified superclass call binds the inner fragment class to this activity, so the
         * tab can reach the activity's lists, parser and progress views.
         */
        public CategoriesTab(Discounts_Dash screen) { screen.super(); }
    }

    public static class DiscountTab extends BrowsebydiscountViewFragment {
        public DiscountTab(Discounts_Dash screen) { screen.super(); }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment grows together, so index i
     * in one always matches index i in the other.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased on every request; "CATEGORIES" is already upper case, so it
            // comes back unchanged.
            return mFragmentTitleList.get(position).toUpperCase();
        }
    }

    @SuppressLint("ValidFragment")
    class BrowsebycategoriesViewFragment extends Fragment{
        ListView discountcategory_listView;
        CategoryAdapter categoryAdapter;
        Context context;
        String[] productslist = {};
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The application context is kept for the adapter's inflater, so row inflation does
            // not hold on to the activity.
            context = getActivity().getApplicationContext();
            View v = inflater.inflate(R.layout.fragment_browse_by_categories_view, container, false);
            discountcategory_listView = (ListView) v.findViewById(R.id.discountcategory_listView);
            new ProductsCountAsyncTask().execute();

            return v;
        }

        class CategoryAdapter extends BaseAdapter {
            Context context;
            ArrayList<HashMap<String, String>> catall;

            /**
             * The passed list supplies each row's name and image path, while the row count and
             * count text come from ProductArrayList; both are read by the same position.
             */
            public CategoryAdapter(Context context, ArrayList<HashMap<String, String>> arraycategorieslist) {
                this.context = context;
                this.catall = arraycategorieslist;
            }

            @Override
            public int getCount() {
                return ProductArrayList.size();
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
                // A new row is inflated for every call, and convertView is never reused.
                View view = null;
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.discountcategories, null);

                TextView productname =(TextView) view.findViewById(R.id.broweby_categories_productname);
                TextView productsquanity = (TextView) view.findViewById(R.id.broweby_categories_productsquanity);
                NetworkImageView imgsource = (NetworkImageView)view.findViewById(R.id.broweby_categories_image);

                String cat_name = catall.get( position ).get( "cat_name" );
                productname.setText(cat_name);

                // Example: if ProductArrayList.get(0) holds count "12", row 0 reads "12 Products",
                // beside the cat_name of entry 0 of the passed list.
                productsquanity.setText(ProductArrayList.get(position).get( "count" )+" Products");
                try
                {
                    // The stored cat_image is a path that is appended to the host. Any exception
                    // while building the URL or setting it is swallowed, so the row keeps its text
                    // without a picture.
                    String cat_images = "http://shop.example"+catall.get( position ).get( "cat_image" );
                    imgsource.setImageUrl(cat_images, mImageLoader);
                }
                catch(Exception e)
                {}

                return view;
            }
        }
        class ProductsCountAsyncTask extends AsyncTask<Void, String, String> {
            /**
             * Stays 0 unless the response's success field is read; onPostExecute builds the list
             * only when it equals 1.
             */
            int success = 0;

            @Override
            protected void onPreExecute() {
                try {
                    NewProgressBar.setVisibility(View.VISIBLE);
                    ProgressLogo.setVisibility(View.VISIBLE);
                    // The indeterminate drawable is tinted with MULTIPLY; any exception from these
                    // view calls is ignored so the request still starts.
                    NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, android.graphics.PorterDuff.Mode.MULTIPLY);
                } catch (Exception e) {
                }
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {

                List<String> param = new ArrayList<String>();
                param.add(0, "tag=menu");
                try {
                    // Runs off the main thread. A network failure, a null result or a missing key
                    // all land in the catch below, which only prints the trace.
                    JSONObject json = jsonParser.getJSONObject("http://www.shop.example/api/categorycount", param);
                    Log.i("JSON", "" + json.toString());
                    success = json.getInt("success");
                    if (success == 1) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        productslist = new String[jsonArray.length()];
                        // Each data item becomes one map appended to the activity's shared
                        // ProductArrayList; an item that lacks id, count or name throws, and the
                        // loop stops at that item.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String id=jsonArray.getJSONObject(i).getString("id");
                            String count=jsonArray.getJSONObject(i).getString("count");
                            String name=jsonArray.getJSONObject(i).getString("name");

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id",id);
                            map.put("count",count);
                            map.put("name",name);
                            ProductArrayList.add(map);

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
                    // Hides the shared progress views whatever the outcome, before deciding
                    // whether to show the list.
                    NewProgressBar.setVisibility(View.GONE);
                    ProgressLogo.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                if (success == 1) {

                    // The row names and images come from Global.arraycategorieslist, not from the
                    // names just fetched; this response supplies only the counts.
                    categoryAdapter = new CategoryAdapter(context,Global.arraycategorieslist);
                    discountcategory_listView.setAdapter(categoryAdapter);
                }
            }
        }

    }

    @SuppressLint("ValidFragment")
    class BrowsebydiscountViewFragment extends Fragment{
        ListView discount_listView;
        Context context;
        /**
         * imagespic holds one drawable per band, in the same ascending order in which the task
         * adds entries to DiscountArrayList.
         */
        String[] Discountlist = new String[5];
        int[] imagespic = {R.drawable.discount5, R.drawable.discount5to10, R.drawable.discount10to15, R.drawable.discount15to25, R.drawable.discount25};
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            context = getActivity().getApplicationContext();
            View v = inflater.inflate( R.layout.fragment_browse_by_discount_view, container, false );
            discount_listView = (ListView)v.findViewById( R.id.lvbrowser_by_discount );
            // Each time the view is created, a fresh request starts, and its results are appended
            // to DiscountArrayList.
            new ProductspercentAsyncTask().execute();
            return v;
        }

        class ProductspercentAsyncTask extends AsyncTask<Void, String, String> {
            int success = 0;

            @Override
            protected void onPreExecute() {
                try
                {
                    NewProgressBar.setVisibility(View.VISIBLE);
                    ProgressLogo.setVisibility(View.VISIBLE);
                    NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                catch (Exception e)
                {}
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {

                List<String> param = new ArrayList<String>();
                param.add(0, "tag=menu");
                try {
                    // Same request pattern as the category task, sent to the percentage endpoint.
                    // Any exception is printed, and success keeps its last value.
                    JSONObject json = jsonParser.getJSONObject("http://www.shop.example/api/percentage", param);
                    Log.i("JSON", "" + json.toString());
                    success = json.getInt("success");
                    if (success == 1) {
                        above_twenty_five=json.getString("above_twenty_five");
                        fifteen_to_twenty_five=json.getString("fifteen_to_twenty_five");
                        ten_to_fifteen=json.getString("ten_to_fifteen");
                        five_to_ten=json.getString("five_to_ten");
                        up5=json.getString("up5");

                        // The maps are added from the lowest band to the highest, so that position
                        // 0 lines up with imagespic[0] and position 4 with imagespic[4].
                        HashMap<String, String> map5 = new HashMap<String, String>();
                        map5.put("Discount",up5);
                        DiscountArrayList.add(map5);
                        HashMap<String, String> map4 = new HashMap<String, String>();
                        map4.put("Discount",five_to_ten);
                        DiscountArrayList.add(map4);
                        HashMap<String, String> map3 = new HashMap<String, String>();
                        map3.put("Discount",ten_to_fifteen);
                        DiscountArrayList.add(map3);
                        HashMap<String, String> map2 = new HashMap<String, String>();
                        map2.put("Discount",fifteen_to_twenty_five);
                        DiscountArrayList.add(map2);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Discount",above_twenty_five);
                        DiscountArrayList.add(map);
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
                    NewProgressBar.setVisibility(View.GONE);
                    ProgressLogo.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                if (success == 1) {
                    // The adapter has no constructor arguments; it reads DiscountArrayList and
                    // imagespic from the enclosing fragment and activity.
                    discount_listView.setAdapter(new DiscountListAdapter());
                }
            }
        }

        class DiscountListAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return DiscountArrayList.size();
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
                View view = null;
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate( R.layout.discount, null );


                TextView tv_products = (TextView) view.findViewById( R.id.tvname_browsebydiscount );
                ImageView images = (ImageView) view.findViewById(R.id.img_browsebydiscount);

                // Example: position 2 shows the ten_to_fifteen value followed by " Products", for
                // instance "7 Products", next to imagespic[2], which is the discount10to15
                // drawable.
                tv_products.setText(DiscountArrayList.get(position).get( "Discount" )+" Products");
                images.setImageResource(imagespic[position]);
                return view;
            }
        }
    }

}
