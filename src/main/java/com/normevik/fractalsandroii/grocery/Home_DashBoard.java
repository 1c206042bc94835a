/*
 * Shows the shop's categories on the launcher screen and routes taps to other screens. onCreate
 * binds six text links that each open a fixed screen, then starts CategoryAsyncTask. That task
 * posts tag=menu to the category endpoint and parses each category and its subcategories into two
 * parallel lists. Only when the answer's success is 1 are the shared Global.arraycategorieslist
 * and the local subcategorieslist replaced together and a CategoryAdapter set, so a row position
 * indexes both lists alike. A tap on a row or on its text goes through openCategory, which writes
 * the chosen category into Global and SharedPreferences before opening Product_DashBoard.
 */
package com.normevik.fractalsandroii.grocery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher screen: lists the shop's categories and leads to search, wish list, trolley,
 * discounts, settings and the guarantee page. Tapping a category opens Product_DashBoard on it.
 */
public class Home_DashBoard extends AppCompatActivity {

    private Toolbar toolbar;
    ListView home_category_listView;
    TextView home_search, home_wishlist, home_trolley, home_discounts, home_settings, home_guarantee;
    /**
     * Built during field initialisation with the activity as its context; onCreate then asks it to
     * create the database.
     */
    Database db_Helper = new Database(this);
    JSONParser jsonParser;
    /**
     * Subcategories of each category, in the same order as Global.arraycategorieslist.
     */
    ArrayList<ArrayList<HashMap<String, String>>> subcategorieslist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_dashboard);
        // Stores this instance in the shared Global field, so code outside this class can reach
        // the live home screen.
        Global.Home_DashBoard = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Home");

        jsonParser = new JSONParser(getApplicationContext());
        // A return of 0 only shows a toast; the screen carries on and still loads the categories.
        if (db_Helper.CreateDB() == 0) {
            Toast.makeText(this, "Cannot Create Database", Toast.LENGTH_SHORT).show();
        }

        home_category_listView = (ListView) findViewById(R.id.home_category_listView);
        home_search = (TextView) findViewById(R.id.home_search);
        home_wishlist = (TextView) findViewById(R.id.home_wishlist);
        home_trolley = (TextView) findViewById(R.id.home_trolley);
        home_discounts = (TextView) findViewById(R.id.home_discounts);
        home_settings = (TextView) findViewById(R.id.home_settings);
        home_guarantee = (TextView) findViewById(R.id.home_guarantee);

        openOnClick(home_search, MySearchItems.class);
        openOnClick(home_wishlist, MyWishListActivity.class);
        openOnClick(home_trolley, MyTrolley_Dash.class);
        openOnClick(home_discounts, Discounts_Dash.class);
        openOnClick(home_settings, Settings_Dash.class);
        openOnClick(home_guarantee, GuaranteedActivity.class);

        // This listener and the text's own listener in CategoryAdapter both call openCategory with
        // the same position.
        home_category_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCategory(position);
            }
        });

        // Runs on each onCreate, so a recreated activity fetches the categories again. Until a
        // load succeeds the list has no adapter and shows no rows.
        new CategoryAsyncTask().execute();
    }

    /**
     * Hands the tapped category and its subcategories to Product_DashBoard, which takes the last
     * entry of Global.Getarraycategorieslist as its category, and opens it.
     */
    void openCategory(int position) {
        // Valid only after a successful load: positions come from the adapter, which is set only
        // once both lists hold the same number of entries.
        String cat_id = Global.arraycategorieslist.get(position).get("cat_id");

        ArrayList<HashMap<String, String>> catlist = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("cat_id", cat_id);
        map.put("cat_name", Global.arraycategorieslist.get(position).get("cat_name"));
        catlist.add(map);
        // Replaces any earlier selection with a one-entry list. For example, a tapped row whose id
        // is 7 gives {cat_id=7, cat_name=...}.
        Global.Getarraycategorieslist = catlist;
        // A new outer list, but its maps are the same objects as those in subcategorieslist.
        Global.Getarraysubcategorieslist = new ArrayList<>(subcategorieslist.get(position));

        SharedPreferences sp = getSharedPreferences("CATEGORY", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the id is stored before Product_DashBoard starts and
        // can read it.
        sp.edit().putString("CATEGORYID", cat_id).commit();

        startActivity(new Intent(Home_DashBoard.this, Product_DashBoard.class));
    }

    /**
     * Each link opens its screen on top of the home screen with no extras in the intent.
     */
    private void openOnClick(TextView textView, final Class<?> screen) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home_DashBoard.this, screen));
            }
        });
    }

    class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the shared Global list on every call, so the count follows whatever that list
            // holds at layout time.
            return Global.arraycategorieslist.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.singletext, null);
            TextView cat_nametv = (TextView) view.findViewById(R.id.text);
            ImageView img = (ImageView) view.findViewById(R.id.image);

            cat_nametv.setText(Global.arraycategorieslist.get(position).get("cat_name"));
            // The row's text is clickable in singletext, so it opens the category itself.
            cat_nametv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(position);
                }
            });
            // cat_image is a path appended to the fixed host, as on the Discounts screen.
            Glide.with(getApplicationContext()).load("http://shop.example" + Global.arraycategorieslist.get(position).get("cat_image")).into(img);
            return view;
        }
    }

    /**
     * Loads the categories with their subcategories; the lists are replaced only when success is 1.
     */
    class CategoryAsyncTask extends AsyncTask<Void, String, String> {
        /**
         * Stays 0 unless the whole answer parses, which keeps onPostExecute from touching the
         * lists.
         */
        int success = 0;
        ArrayList<HashMap<String, String>> categories = new ArrayList<>();
        ArrayList<ArrayList<HashMap<String, String>>> subcategories = new ArrayList<>();

        @Override
        protected String doInBackground(Void... params) {
            List<String> param = new ArrayList<String>();
            // A non-empty list makes JSONParser send a form POST, here with the body tag=menu.
            param.add(0, "tag=menu");
            try {
                // JSONParser returns null on failure; json.toString() then throws, the catch takes
                // it, and success stays 0.
                JSONObject json = jsonParser.getJSONObject("http://www.shop.example/api/categorycount", param);
                Log.i("JSON", "" + json.toString());
                JSONArray jsonArray = json.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject category = jsonArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("cat_id", category.getString("id"));
                    map.put("cat_name", category.getString("name"));
                    map.put("cat_image", category.getString("image"));

                    ArrayList<HashMap<String, String>> subcatlist = new ArrayList<>();
                    // Each category must carry a subcategories array, which may be empty. A
                    // missing array throws and abandons the whole load.
                    JSONArray subArray = category.getJSONArray("subcategories");
                    for (int k = 0; k < subArray.length(); k++) {
                        HashMap<String, String> submap = new HashMap<String, String>();
                        submap.put("subcat_id", subArray.getJSONObject(k).getString("id"));
                        submap.put("subcat_name", subArray.getJSONObject(k).getString("name"));
                        subcatlist.add(submap);
                    }
                    // Added together, so index i in categories and in subcategories always
                    // describes the same category.
                    categories.add(map);
                    subcategories.add(subcatlist);
                }
                // Read only after every category has parsed, so a partial list is never published.
                success = json.getInt("success");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (success == 1) {
                // The Global list object is kept and only its contents are replaced.
                Global.arraycategorieslist.clear();
                Global.arraycategorieslist.addAll(categories);
                // Swapped by reference, not copied; the task does not touch its own lists again.
                subcategorieslist = subcategories;
                // A new adapter on each success; getView reads the lists when a row is drawn.
                home_category_listView.setAdapter(new CategoryAdapter());
            }
        }
    }
}
