/*
 * Builds an order details screen from data the calling screen left in Global, not from intent
 * extras. The view pager gets a summary tab only when Global.getarrayorderList has an entry, plus
 * a tracking tab, and the tab strip mirrors the pager. Below them, each map in
 * Global.getarrayorderedList becomes one formatted text line in a plain list.
 */
package com.normevik.fractalsandroii.grocery;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.normevik.fractalsandroii.grocery.support.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Details of the order tapped in MYOrderList: the summary and tracking tabs, and the order's
 * items from Global.getarrayorderedList, one line each.
 */
public class MyOrderActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    ListView myorder_items_listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Order Details");
        toolbar.setNavigationIcon(R.drawable.backwhite);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.myorder_viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.myorder_tabs);
        // Set up after the pager has its adapter, so the tabs take the titles given to
        // addFragment.
        tabLayout.setupWithViewPager(viewPager);

        List<String> items = new ArrayList<>();
        // For example, product_name Rice, product_varyname 1 kg, quantity 2 and total 120 give
        // "Rice (1 kg) x 2 = ₹ 120". A missing key prints as null.
        for (HashMap<String, String> item : Global.getarrayorderedList) {
            items.add(item.get("product_name") + " (" + item.get("product_varyname") + ") x "
                    + item.get("quantity") + " = \u20B9 " + item.get("total"));
        }
        myorder_items_listView = (ListView) findViewById(R.id.myorder_items_listView);
        myorder_items_listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
    }

    /**
     * SummaryFragment reads the first entry of Global.getarrayorderList, so its tab is added only
     * when there is one.
     */
    private void setupViewPager(ViewPager viewPager) {
        // Reuses Discounts_Dash's pager adapter; tabs appear in the order of the addFragment
        // calls.
        Discounts_Dash.ViewPagerAdapter adapter = new Discounts_Dash.ViewPagerAdapter(getSupportFragmentManager());
        // With no order entry the pager has a single page, TRACK ORDER, at index 0.
        if (Global.getarrayorderList.size() > 0) {
            adapter.addFragment(new SummaryFragment(), "SUMMARY");
        }
        adapter.addFragment(new TrackOrderFrag(), "TRACK ORDER");
        viewPager.setAdapter(adapter);
    }
}
