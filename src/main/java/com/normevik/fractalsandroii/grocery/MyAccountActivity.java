/*
 * Displays the user's name, e-mail and phone from SessionManager in three text views; the
 * toolbar's back arrow finishes the activity.
 */
package com.normevik.fractalsandroii.grocery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.normevik.fractalsandroii.grocery.support.SessionManager;

/**
 * Shows the logged-in user's name, e-mail and phone as saved in the session.
 */
public class MyAccountActivity extends AppCompatActivity {
    private Toolbar toolbar;
    TextView myaccount_name, myaccount_email, myaccount_phone;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("My Account");
        // The navigation icon closes the screen with finish(), returning to whichever activity
        // opened it.
        toolbar.setNavigationIcon(R.drawable.backwhite);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Values are read once here, so session changes made while this screen is open do not show
        // until it is recreated.
        session = new SessionManager(getApplicationContext());
        myaccount_name = (TextView) findViewById(R.id.myaccount_name);
        myaccount_email = (TextView) findViewById(R.id.myaccount_email);
        myaccount_phone = (TextView) findViewById(R.id.myaccount_phone);
        myaccount_name.setText(session.getUserName());
        myaccount_email.setText(session.getEmail());
        myaccount_phone.setText(session.getPhone());
    }
}
