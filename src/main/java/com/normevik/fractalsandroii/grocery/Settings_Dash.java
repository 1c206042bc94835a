/*
 * Settings menu whose entries are routed by the login state held in SessionManager. The account,
 * order and address entries open their screens only when the session is logged in; otherwise they
 * show a toast and open LoginActivity with the same "LoginType" extra. The rate entry hands a web
 * URI to the system, and the last entry is labelled Logout or Login to match the session. When the
 * user is logged in, that entry opens a confirmation dialog whose Logout button ends the session,
 * empties the QTY_MASTER table and closes the screen.
 */
package com.normevik.fractalsandroii.grocery;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

public class Settings_Dash extends AppCompatActivity {
    TextView settings_myaccount, settings_myorder, settings_AddressModification, settings_ratetheapp, settings_logout;
    private Toolbar toolbar;
    SessionManager session;
    JSONParser jsonparser;
    /**
     * Set to 1 by the dialog's Logout button and 0 by its No button; it starts at 0 and is what
     * showDialog returns.
     */
    int valueforsession = 0;
    /**
     * Used only by the Logout button to delete every row of QTY_MASTER.
     */
    Database db_Helper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board_settings);
        db_Helper = new Database(getApplicationContext());
        settings_myaccount = (TextView) findViewById(R.id.settings_myaccount);
        settings_myorder = (TextView) findViewById(R.id.settings_myorder);
        settings_AddressModification = (TextView) findViewById(R.id.settings_AddressModification);
        settings_ratetheapp = (TextView) findViewById(R.id.settings_ratetheapp);
        settings_logout = (TextView) findViewById(R.id.settings_logout);
        /**
         * for android toolbar
         */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Settings");

        toolbar.setNavigationIcon(R.drawable.backwhite);
        // The toolbar's back arrow only finishes this activity, so whatever screen lies beneath it
        // is shown again.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        jsonparser = new JSONParser(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // The label is chosen once, at creation, and is not refreshed on return from the login
        // screen; if the session check throws, the layout's own text stays.
        try {
            if (session.isLoggedIn()) {
                settings_logout.setText("Logout");
            } else {
                settings_logout.setText("Login");
            }
        } catch (Exception e) {

        }

        // The login check runs at tap time, not at creation, so a login made on LoginActivity
        // takes effect on the next tap even though the label may still read Login.
        settings_myaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.isLoggedIn()) {
                    startActivity(new Intent(Settings_Dash.this, MyAccountActivity.class));
                } else {
                    Toast.makeText(Settings_Dash.this, "Please Do Login First!", Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    loginIntent.putExtra("LoginType", "HomeLogin");
                    startActivity(loginIntent);

                }
            }
        });
        settings_myorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.isLoggedIn()) {
                    startActivity(new Intent(getApplicationContext(), MYOrderList.class));
                } else {
                    Toast.makeText(Settings_Dash.this, "Please Do Login First!", Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    loginIntent.putExtra("LoginType", "HomeLogin");
                    startActivity(loginIntent);

                }

            }
        });
        settings_AddressModification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.isLoggedIn()) {
                    Intent intent = new Intent(getApplicationContext(), AddressList.class);
                    // The extra's value is the same string as its key.
                    intent.putExtra("FROMHOME", "FROMHOME");
                    startActivity(intent);
                } else {
                    Toast.makeText(Settings_Dash.this, "Please Do Login First!", Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    loginIntent.putExtra("LoginType", "HomeLogin");
                    startActivity(loginIntent);
                }
            }
        });
        settings_ratetheapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with a web URI lets the system choose the app that opens it, such as
                // a store app or a browser.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.normevik.fractalsandroii.mysupermarket"));
                startActivity(i);

            }
        });
        settings_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When logged in, only the dialog is shown and nothing changes until a button is
                // pressed; otherwise the login screen opens and this screen finishes, so pressing
                // back from login does not return here.
                try {
                    if (session.isLoggedIn()) {
                        showDialog();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.putExtra("LoginType", "HomeLogin");
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {

                }

            }
        });


    }

    /**
     * Builds and shows the logout confirmation. show() does not wait for a tap, so the value
     * returned is whatever valueforsession held before this dialog; the button handlers set it
     * later.
     */
    int showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder
                .setMessage(Html.fromHtml("Please Make Sure Your Session Logout!"))
                .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The steps run in order: end the session, relabel the entry, clear
                            // the login flag, delete the cart rows, close the screen. An exception
                            // at any step silently skips the rest, so a failing delete leaves this
                            // screen open.
                            session.logoutUser();
                            settings_logout.setText("Login");
                            session.SetLogin(false);
                            String qry = "delete from QTY_MASTER";
                            db_Helper.ExeCmd(qry);
                            finish();
                            valueforsession = 1;
                        } catch (Exception e) {
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The dialog closes itself on either button; No only records 0.
                        valueforsession = 0;

                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        return valueforsession;
    }

}
