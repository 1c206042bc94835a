/*
 * Opens a screen that only inflates the activity_dash_board_product layout and does no other
 * setup.
 */
package com.normevik.fractalsandroii.grocery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ProductDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board_product);
    }
}
