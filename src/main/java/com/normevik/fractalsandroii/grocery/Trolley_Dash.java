/*
 * Sets up the trolley screen. onCreate inflates the layout and builds a session manager and a JSON
 * parser from the application context. It then finds the labels for item count, total, count and
 * savings, the checkout and empty-state panels, the progress views and the product list. Finally
 * it gives the RecyclerView a vertical LinearLayoutManager. Nothing is loaded into the list in
 * this method, so any later code that fills it depends on the fields bound here.
 */
package com.normevik.fractalsandroii.grocery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.ProductData;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class Trolley_Dash extends AppCompatActivity  {

    ImageView ProgressLogo;
    /**
     * Static, so every instance shares one parser, and each onCreate replaces it with a new one.
     */
    static JSONParser jsonParser;
    ProgressBar NewProgressBar;
    SessionManager session;
    JSONObject json;
    private Toolbar toolbar_trolley;
    String userID = "";
    LinearLayout mytrolley_check_linearLayout,mytrolley_checkout_linearLayout,llNoProductsAvailable;
    TextView my_trolley_itemcount_denotor, tvTotalCount_Trolley, tvTotalAmount_Trolley, tvSaveAmount_Trolley;
    Button mytrolley_startshopping_btn;
    SessionManager sessionManager;
    RecyclerView rvProducts_Trolly;
    LinearLayout trolley_details_layout;
    RelativeLayout rlShowHide_Trolley;


    /**
     * Static, so the cart contents are shared by every instance of this screen and stay in memory
     * as long as the process lives, even after the activity is destroyed.
     */
    static ArrayList<ProductData> cartList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board_my_trolley);
        session = new SessionManager(getApplicationContext());
        // The application context is used so the parser does not keep this activity alive through
        // the static field.
        jsonParser = new JSONParser(getApplicationContext());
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

        // A RecyclerView draws no items until it has a LayoutManager, so this setup must happen
        // before any adapter data is shown.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvProducts_Trolly = (RecyclerView) findViewById(R.id.rvProducts_Trolly);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvProducts_Trolly.setLayoutManager(layoutManager);

    }

}
