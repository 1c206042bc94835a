/*
 * Sends an order for the items and total that arrive as intent extras, once the user picks a
 * payment option and taps the place-order area. The tap checks connectivity, stores the chosen
 * option in Global.selected_payment and starts one of two AsyncTasks. Both tasks send the same
 * placeorders request built from UserId and Global's address and slot ids, clear
 * Global.arraypaymentorderList and pass the returned order array to
 * PaymentActivity.takeOrderDetails. On a success code they open PayUInfoActivity or ThankActivity
 * and delete every QTY_MASTER row. Without a connection, a retry dialog calls InternetChecking,
 * which repeats the tap.
 */
package com.normevik.fractalsandroii.grocery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.InternetDetector;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayNowActivity extends AppCompatActivity {
    JSONParser jsonParser;
    JSONArray jsonArray;
    InternetDetector internetDetector;
    /**
     * Shared by both AsyncTasks: each overwrites it with its own response, on a background thread.
     */
    JSONObject json;
    SessionManager sessionManager;
    /**
     * Built when the field is initialised, before onCreate; the post-execute steps open their own
     * Database on the application context instead of using this one.
     */
    Database db_Helper = new Database(this);
    String timings="";
    String Address="";
    TextView tvtotal_paymentfinal,tvtotal_paymentdiscount,tvtotal_paymentorder,tvsubtotal_paymentorder,tvorderitemscount_paymentorder;
    Button voucherButton;
    private Toolbar toolbar_payment_trolley;
    RadioButton rbtnCashOnDelivery,rbtnPayumoney,rbtnNetBanking_Payment,rbtnCreditDebitCard_Payment,rbtnCashCard_Payment;
    LinearLayout llPlaceHolder_Payment;
    RadioGroup radioGroupsocialage_group;
    ProgressBar NewProgressBar;
    ImageView ProgressLogo;
    String UserId,TOTALITEMS,TOTALAMOUNT;
    String username="";
    String userMail="";

    /**
     * Result of the most recent connectivity check. Retry in the offline dialog checks again.
     */
    boolean isConnectionExist=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        try {
            sessionManager = new SessionManager(PayNowActivity.this);
            jsonParser = new JSONParser(PayNowActivity.this);

            toolbar_payment_trolley = (Toolbar) findViewById(R.id.toolbar_payment_trolley);
            setSupportActionBar(toolbar_payment_trolley);
            setTitle("Place Order");
            toolbar_payment_trolley.setNavigationIcon(R.drawable.backwhite);
            toolbar_payment_trolley.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PayNowActivity.this,MYOrderList.class);
                    startActivity(intent);
                    finish();
                }
            });

            internetDetector = new InternetDetector(getApplicationContext());
            NewProgressBar = (ProgressBar) findViewById(R.id.payment_NewProgressBar_product);
            ProgressLogo = (ImageView) findViewById(R.id.payment_ProgressLogo_product);

            // Concatenating with the session value turns a null into the text "null" instead of
            // leaving null, so username and userMail are never null.
            username=""+sessionManager.getUserName();
            userMail=""+sessionManager.getEmail();
            Global.UserName=""+username;
            Global.UserMail=""+userMail;

            llPlaceHolder_Payment=(LinearLayout)findViewById(R.id.llPlaceHolder_Payment);
            radioGroupsocialage_group=(RadioGroup)findViewById(R.id.radioGroupsocialage_group);
            rbtnCashOnDelivery=(RadioButton) findViewById(R.id.rbtnCashOnDelivery);
            rbtnPayumoney=(RadioButton) findViewById(R.id.rbtnPayumoney);
            rbtnNetBanking_Payment=(RadioButton) findViewById(R.id.rbtnNetBanking_Payment);
            rbtnCreditDebitCard_Payment=(RadioButton) findViewById(R.id.rbtnCreditDebitCard_Payment);
            rbtnCashCard_Payment=(RadioButton) findViewById(R.id.rbtnCashCard_Payment);
            tvorderitemscount_paymentorder = (TextView)findViewById(R.id.tvorderitemscount_paymentorder);
            tvsubtotal_paymentorder = (TextView)findViewById(R.id.tvsubtotal_paymentorder);
            tvtotal_paymentorder = (TextView)findViewById(R.id.tvtotal_paymentorder);

            tvtotal_paymentdiscount = (TextView)findViewById(R.id.tvtotal_paymentdiscount);
            tvtotal_paymentfinal=(TextView)findViewById(R.id.tvtotal_paymentfinal);
            voucherButton=(Button)findViewById(R.id.mytralloy_paymentplaceorder_applyvouc);

            // Same concatenation as for the user name: a null id becomes the text "null", which
            // then appears in the order URL.
            UserId = "" + sessionManager.getUserId();


            try {
                // getStringExtra gives null for a missing extra, so the labels below would read
                // "null products" and "₹null"; the catch does not change that.
                TOTALITEMS = getIntent().getStringExtra("TOTALITEMS");
                TOTALAMOUNT = getIntent().getStringExtra("TOTALAMOUNT");

                Toast.makeText(this,"TOTALITEMS:"+TOTALITEMS+"\n"+"TOTALAMOUNT:"+TOTALAMOUNT,Toast.LENGTH_SHORT).show();
            }catch (Exception e){}
            // The subtotal, order total and final total all show the same amount, so no discount
            // is applied; for TOTALAMOUNT "250", each shows "₹250". The final total's text is what
            // the tasks later send as Amount.
            tvorderitemscount_paymentorder.setText(TOTALITEMS + " products");
            tvsubtotal_paymentorder.setText("₹"+TOTALAMOUNT);
            tvtotal_paymentorder.setText("₹"+TOTALAMOUNT);
            tvtotal_paymentfinal.setText("₹"+TOTALAMOUNT);



            voucherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a new dialog on each tap, so the voucher text field always starts
                    // empty.
                    final Dialog dialog = new Dialog(PayNowActivity.this, R.style.AppCompatAlertDialogStyle);
                    dialog.setContentView(R.layout.voucher_dialog_layout);
                    final EditText voucher_editView = (EditText) dialog.findViewById(R.id.voucher_editView);
                    TextView voucher_textView = (TextView) dialog.findViewById(R.id.voucher_textView);
                    TextView voucher_title = (TextView) dialog.findViewById(R.id.voucher_title);
                    Button voucher_submit_button = (Button) dialog.findViewById(R.id.voucher_submit_button);
                    Button voucher_cancel_button = (Button) dialog.findViewById(R.id.voucher_cancel_button);
                    // Submit accepts any non-empty text; the voucher is not stored or sent, and
                    // the totals set above stay as they are.
                    voucher_submit_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String voucher = voucher_editView.getText().toString();
                            if (!voucher.equals("")){
                                Toast.makeText(PayNowActivity.this,"Voucher: "+voucher+" has been Added!",Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else {
                                Toast.makeText(PayNowActivity.this,"Please Enter Your Voucher!",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    voucher_cancel_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(PayNowActivity.this,"Voucher has been Declined!",Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

            llPlaceHolder_Payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked on every tap, so each order attempt depends on the
                    // network state at that moment.
                    isConnectionExist = internetDetector.checkMobileInternetConn();
                    if (isConnectionExist) {
                        // The radio buttons map to server options as follows. Payumoney and net
                        // banking send "OLP" through PayuMoneyPayment. Credit/debit card opens
                        // PayUInfoActivity without a server call. Cash card and the default send
                        // "COD" through PlaceorderAsynTask.
                        if (rbtnPayumoney.isChecked()) {
                            Global.selected_payment="OLP";
                            new PayuMoneyPayment().execute();
                        } else if (rbtnNetBanking_Payment.isChecked()) {
                                Global.selected_payment="OLP";
                                new PayuMoneyPayment().execute();
                        } else if (rbtnCreditDebitCard_Payment.isChecked()) {
                            startActivity(new Intent(PayNowActivity.this, PayUInfoActivity.class));
                            Global.selected_payment="CreditDebitCard";
                        } else if (rbtnCashCard_Payment.isChecked()) {
                            // rbtnCashOnDelivery is pointed at whichever button in the group is
                            // checked, here the cash-card one.
                            int selectedId = radioGroupsocialage_group.getCheckedRadioButtonId();
                            rbtnCashOnDelivery = (RadioButton) findViewById(selectedId);
                            Global.selected_payment="COD";
                            new PlaceorderAsynTask().execute();
                        } else {
                            int selectedId = radioGroupsocialage_group.getCheckedRadioButtonId();
                            rbtnCashOnDelivery = (RadioButton) findViewById(selectedId);
                            Global.selected_payment="COD";
                            new PlaceorderAsynTask().execute();
                        }
                    } else {
                        // A new fragment is shown on each failed tap; its Retry button leads back
                        // here through InternetChecking.
                        FragmentManager fm = getSupportFragmentManager();
                        MyDialogFragment dialogFragment = new MyDialogFragment();
                        dialogFragment.show(fm, "Sample Fragment");
                    }
                }
            });
            // Replaces the listener set earlier, so the toolbar arrow only finishes this screen,
            // while the system back key goes to MYOrderList through onBackPressed.
            toolbar_payment_trolley.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception ex){

        }
    }
    /**
     * A static fragment, so the system can re-create it; Retry reaches InternetChecking through
     * the activity it is attached to.
     */
    @SuppressLint("ValidFragment")
    public static class MyDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // AlertDialog buttons dismiss the dialog when pressed, so after Retry this dialog is
            // gone and InternetChecking may show a fresh one.
            return new AlertDialog.Builder(getActivity())
                    .setTitle("No Internet Connection")
                    .setMessage("A network connection is required to complete this task.Please connect to a Wi-Fi or Data network.")
                    .setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((PayNowActivity) getActivity()).InternetChecking();

                                }
                            }).create();
        }
    }
    /**
     * Checks the network again: shows the offline dialog again while there is none, else sends the
     * order as a tap on the place-order area does.
     */
    void InternetChecking(){
        isConnectionExist = internetDetector.checkMobileInternetConn();
        if (!isConnectionExist) {
            FragmentManager fm = getSupportFragmentManager();
            MyDialogFragment dialogFragment = new MyDialogFragment();
            dialogFragment.show(fm, "Sample Fragment");
        } else {
            // performClick runs the place-order listener, which checks connectivity once more and
            // picks the task from the radio selection at that moment.
            llPlaceHolder_Payment.performClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs whenever another screen covers this one, including PayUInfoActivity and
        // ThankActivity started by the tasks. The main thread is blocked for 500 ms, then finish
        // removes this screen, so going back never returns here.
        try {
            Thread.sleep(500);
            finish();
        }catch (Exception e){

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent(PayNowActivity.this,MYOrderList.class);
        startActivity(intent);
        finish();
    }

    /**
     * Asks before leaving: the positive button goes to MYOrderList and finishes, while "No" does
     * nothing beyond the dialog closing itself.
     */
    void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Setting Dialog Message
        alertDialogBuilder.setMessage("Sure, Close the Payment Action?");
        alertDialogBuilder.setPositiveButton("Continue Shopping...", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent(PayNowActivity.this,MYOrderList.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }



    class PayuMoneyPayment extends AsyncTask<Void, String, String> {
        /**
         * Both codes start at 0 and change only if the response parses that far; an exception
         * before then leaves them at 0, so onPostExecute shows the network message.
         */
        int success =0;
        int Error =0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // no second order while this one is sent
            llPlaceHolder_Payment.setEnabled(false);
        }
        @Override
        protected String doInBackground(Void... voids) {
            List<String> param = new ArrayList<>();
            param.add(0, "tag=menu");
            try {
                // payment_option carries "OLP", set by the tap handler before this task starts.
                // getJSONObject runs here on the background thread.
                json = jsonParser.getJSONObject("https://grocery.example/api/placeorders?user_id=" + UserId + "&delivery_address=" + Global.Id + "&delivery_slot=" + Global.delivery_id + "&payment_option="+Global.selected_payment, param);
                Log.e("JSON====>>>>", json.toString());
                // The list is cleared only after a response has arrived; if a key read below
                // fails, the list stays empty.
                Global.arraypaymentorderList.removeAll(Global.arraypaymentorderList);
                success = json.getInt("success");
                Error = json.getInt("error");

                // This task reads the order array from "order_details", while the cash-on-delivery
                // task reads it from "orderedlist".
                JSONObject data = json.getJSONObject("data");
                Log.e("Data====>>>>", data.toString());
                jsonArray = data.getJSONArray("order_details");
                Log.e("JsonArray====>>>>", jsonArray.toString());
                PaymentActivity.takeOrderDetails(jsonArray);
            } catch (Exception e) {

            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            llPlaceHolder_Payment.setEnabled(true);
            // Only code 2 counts as success here. For {"success":1,"error":0}, the first test
            // fails, Error is 0, and the network message is shown.
            if (success == 2){
                // The amount sent on is the label text with its currency sign, for example "₹250",
                // not the bare TOTALAMOUNT extra.
                String Amount = tvtotal_paymentfinal.getText().toString().trim();
                Intent i = new Intent(PayNowActivity.this, PayUInfoActivity.class);
                i.putExtra("timings",timings);
                i.putExtra("Amount",Amount);
                i.putExtra("Address",Address);
                startActivity(i);

                // QTY_MASTER is cleared only once the server has placed the order.
                try{
                    Database db_Helper = new Database(getApplicationContext());
                    String Qry = "Delete from QTY_MASTER";
                    db_Helper.GetCursorData(Qry);
                }catch (Exception e){
                    Toast.makeText(PayNowActivity.this, "Database Error" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (Error > 0){
                Toast.makeText(PayNowActivity.this,"Server Side Issue!",Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PayNowActivity.this, "Network Issue.\n Please Check Some Other Time.",Toast.LENGTH_SHORT).show();
            }
        }
    }

    class PlaceorderAsynTask extends AsyncTask<Void, String, String> {
        String msg, error_msg;
        /**
         * Same defaults as in the online task: a failed request leaves success at 0, and error_msg
         * stays null unless the server reports an error.
         */
        int success = 0, Error = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // no second order while this one is sent
            llPlaceHolder_Payment.setEnabled(false);
            try {
                // The progress views are shown only for this task; the online task gives no
                // progress display.
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {

            }
            // UserId is re-read on the main thread before the request, without the concatenation
            // used in onCreate; in the URL a null still turns into the text "null".
            sessionManager = new SessionManager(getApplicationContext());
            UserId = sessionManager.getUserId();


        }
        @Override
        protected String doInBackground(Void... voids) {
            List<String> param = new ArrayList<>();
            param.add(0, "tag=menu");
            try {
                json = jsonParser.getJSONObject("https://grocery.example/api/placeorders?user_id=" + UserId + "&delivery_address=" + Global.Id + "&delivery_slot=" + Global.delivery_id + "&payment_option="+Global.selected_payment, param);
                Log.i("JSON", json.toString());


                Global.arraypaymentorderList.removeAll(Global.arraypaymentorderList);

                success = json.getInt("success");
                Error = json.getInt("error");
                try {
                    // Only an error code of exactly 1 stops early. error_msg is kept for the
                    // toast, success keeps its parsed value, and the order data is not read. Other
                    // error values fall through to the data step.
                    if (Error == 1) {
                        error_msg = json.getString("error_msg");
                        return null;
                    }
                    // The inner catch means a missing "msg" or "error_msg" key does not stop the
                    // order data from being read.
                    msg = json.getString("msg");
                } catch (Exception e) {

                }
                JSONObject data = json.getJSONObject("data");
                // If "data" or "orderedlist" is missing, the exception skips takeOrderDetails, but
                // the success code read above still decides onPostExecute.
                jsonArray = data.getJSONArray("orderedlist");

                PaymentActivity.takeOrderDetails(jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);
            llPlaceHolder_Payment.setEnabled(true);

            try {
                // The progress views are hidden before the outcome is handled, so they never stay
                // visible after a failed request.
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            } catch (Exception e) {

            }
            // QTY_MASTER is cleared only on success == 1. ThankActivity opens only when the stored
            // option is the "COD" text. Any other answer shows the server's error or the network
            // message.
            if (success == 1){

                if (Global.selected_payment == "COD"){
                    // As in the online task, Amount is the final-total label text, currency sign
                    // included.
                    String Amount = tvtotal_paymentfinal.getText().toString().trim();
                    Intent i = new Intent(PayNowActivity.this, ThankActivity.class);
                    i.putExtra("timings",timings);
                    i.putExtra("Amount",Amount);
                    i.putExtra("Address",Address);
                    startActivity(i);
                }

                try{
                    // Deleting every QTY_MASTER row runs even when the COD check above does not
                    // match, as long as success is 1.
                    Database db_Helper = new Database(getApplicationContext());
                    String Qry = "Delete from QTY_MASTER";
                    db_Helper.GetCursorData(Qry);
                }catch (Exception e){
                    Toast.makeText(PayNowActivity.this, "Database Error" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // The server's own message is shown only for an Error == 1 answer. A thrown
                // exception, or any other non-1 success code, shows the network text instead.
                Toast.makeText(PayNowActivity.this, error_msg != null ? error_msg : "Network Issue.\n Please Check Some Other Time.", Toast.LENGTH_SHORT).show();
            }
        }
    }



}
