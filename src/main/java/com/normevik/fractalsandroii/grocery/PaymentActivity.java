/*
 * Shows the trolley's product count and total from the local QTY_MASTER table and places the order
 * through the payment option the user picks. A tap on the place-order area first checks for mobile
 * data and writes an option code to Global.selected_payment. It then runs one of two AsyncTasks,
 * and both send the placeorders request that placeOrderUrl builds from Global values and pass the
 * returned order rows to takeOrderDetails. The online path moves on to PayUInfoActivity and the
 * cash path to ThankActivity, each carrying the timings, address and displayed amount, and the
 * trolley table is emptied only after the server reports success. Without a connection, a retry
 * dialog calls back into InternetChecking, which repeats the tap.
 */
package com.normevik.fractalsandroii.grocery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares state with other screens through static Global fields, both reading the delivery choices
 * stored there and writing the user, amount and order results back.
 */
public class PaymentActivity extends AppCompatActivity {

    private Toolbar toolbar_payment_trolley;
    /**
     * Refreshed on every place-order tap and on every retry, so it reflects the connection at the
     * moment of the latest check.
     */
    boolean isConnectionExist = false;
    InternetDetector internetDetector;
    ProgressBar NewProgressBar;
    ImageView ProgressLogo;

    RadioButton rbtnCashOnDelivery, rbtnCreditDebitCard_Payment, rbtnCashCard_Payment, rbtnNetBanking_Payment, rbtnPayumoney;
    TextView tvorderitemscount_paymentorder, tvsubtotal_paymentorder, tvtotal_paymentdiscount, tvtotal_paymentorder, tvtotal_paymentfinal;
    Button voucherButton;
    LinearLayout llPlaceHolder_Payment;
    JSONParser jsonParser;
    /**
     * Only onCreate reads counts through this helper; the tasks open their own Database on the
     * application context.
     */
    Database db_Helper = new Database(this);
    /**
     * Address and timings come from the launching intent and are forwarded unchanged to the next
     * screen after the order is placed.
     */
    String timings = "", Address = "", UserId, username = "", userMail = "";
    String address;
    /**
     * json and jsonArray are shared by both tasks and written on the background thread.
     */
    JSONObject json;
    JSONArray jsonArray;
    SessionManager sessionManager;
    RadioGroup radioGroupsocialage_group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        try {
            sessionManager = new SessionManager(PaymentActivity.this);
            jsonParser = new JSONParser(this);
            internetDetector = new InternetDetector(getApplicationContext());
            // Publishes this instance through a static field so that code outside this class can
            // reach the running screen.
            Global.PaymentActivity = PaymentActivity.this;
            toolbar_payment_trolley = (Toolbar) findViewById(R.id.toolbar_payment_trolley);
            setSupportActionBar(toolbar_payment_trolley);
            setTitle("Place Order");
            toolbar_payment_trolley.setNavigationIcon(R.drawable.backwhite);
            NewProgressBar = (ProgressBar) findViewById(R.id.payment_NewProgressBar_product);
            ProgressLogo = (ImageView) findViewById(R.id.payment_ProgressLogo_product);
            llPlaceHolder_Payment = (LinearLayout) findViewById(R.id.llPlaceHolder_Payment);
            radioGroupsocialage_group = (RadioGroup) findViewById(R.id.radioGroupsocialage_group);
            rbtnCashOnDelivery = (RadioButton) findViewById(R.id.rbtnCashOnDelivery);
            rbtnPayumoney = (RadioButton) findViewById(R.id.rbtnPayumoney);
            rbtnNetBanking_Payment = (RadioButton) findViewById(R.id.rbtnNetBanking_Payment);
            rbtnCreditDebitCard_Payment = (RadioButton) findViewById(R.id.rbtnCreditDebitCard_Payment);
            rbtnCashCard_Payment = (RadioButton) findViewById(R.id.rbtnCashCard_Payment);
            tvorderitemscount_paymentorder = (TextView) findViewById(R.id.tvorderitemscount_paymentorder);
            tvsubtotal_paymentorder = (TextView) findViewById(R.id.tvsubtotal_paymentorder);
            tvtotal_paymentorder = (TextView) findViewById(R.id.tvtotal_paymentorder);
            tvtotal_paymentdiscount = (TextView) findViewById(R.id.tvtotal_paymentdiscount);
            tvtotal_paymentfinal = (TextView) findViewById(R.id.tvtotal_paymentfinal);
            voucherButton = (Button) findViewById(R.id.mytralloy_paymentplaceorder_applyvouc);
            // Concatenating with "" turns a null session value into the text "null", so these
            // strings are never null.
            UserId = "" + sessionManager.getUserId();
            username = "" + sessionManager.getUserName();

            userMail = "" + sessionManager.getEmail();
            Global.UserName = "" + username;
            Global.UserMail = "" + userMail;
            // Both extras are required. If either one is missing, getStringExtra returns null and
            // trim throws, and the outer catch then skips the rest of the setup, including every
            // click listener.
            Address = getIntent().getStringExtra("Address").trim();
            timings = getIntent().getStringExtra("timings").trim();
            Global.TIMINGSPAY = timings;
            Global.ADDRESSPAY = Address;

            // The number of QTY_MASTER rows is shown as the product count and also stored in
            // Global.Qtty.
            int ret = db_Helper.GetTableCount("QTY_MASTER");
            tvorderitemscount_paymentorder.setText(ret + " products");
            Global.Qtty = "" + ret;
            String Qry = "select SUM(totprice) from QTY_MASTER";
            // GetSumCount returns an int. For example, rows whose totprice values add up to 250
            // show "₹ 250" in all three price views and set Global.finalAmount to "250.0".
            ret = db_Helper.GetSumCount(Qry);
            tvsubtotal_paymentorder.setText("₹ " + ret);

            tvtotal_paymentorder.setText("₹ " + ret);
            tvtotal_paymentfinal.setText("₹ " + ret);
            Global.finalAmount = ret + ".0";

            voucherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(PaymentActivity.this, R.style.AppCompatAlertDialogStyle);
                    dialog.setContentView(R.layout.voucher_dialog_layout);
                    final EditText voucher_editView = (EditText) dialog.findViewById(R.id.voucher_editView);
                    TextView voucher_textView = (TextView) dialog.findViewById(R.id.voucher_textView);
                    TextView voucher_title = (TextView) dialog.findViewById(R.id.voucher_title);
                    Button voucher_submit_button = (Button) dialog.findViewById(R.id.voucher_submit_button);
                    Button voucher_cancel_button = (Button) dialog.findViewById(R.id.voucher_cancel_button);
                    voucher_submit_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String voucher = voucher_editView.getText().toString();
                            // A non-empty entry is echoed in a toast and closes the dialog, while
                            // an empty entry keeps the dialog open and asks for a code. The text
                            // is not stored, so the totals above stay unchanged.
                            if (!voucher.equals("")) {
                                Toast.makeText(PaymentActivity.this, "Voucher: " + voucher + " has been Added!", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else {
                                Toast.makeText(PaymentActivity.this, "Please Enter Your Voucher!", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    voucher_cancel_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(PaymentActivity.this, "Voucher has been Declined!", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            llPlaceHolder_Payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connection is checked on every tap, so a retry after reconnecting goes
                    // through the same dispatch below.
                    isConnectionExist = internetDetector.checkMobileInternetConn();
                    if (isConnectionExist) {
                        // The PayUmoney and net-banking options share the "OLP" code and the
                        // PayuMoneyPayment request.
                        if (rbtnPayumoney.isChecked()) {
                            Global.selected_payment = "OLP";
                            new PayuMoneyPayment().execute();
                        } else if (rbtnNetBanking_Payment.isChecked()) {
                            Global.selected_payment = "OLP";
                            new PayuMoneyPayment().execute();
                        } else if (rbtnCreditDebitCard_Payment.isChecked()) {
                            // The card option opens PayUInfoActivity at once, without extras and
                            // without contacting the server.
                            startActivity(new Intent(PaymentActivity.this, PayUInfoActivity.class));
                            Global.selected_payment = "CreditDebitCard";
                        } else if (rbtnCashCard_Payment.isChecked()) {
// get selected radio button from radioGroup
                            int selectedId = radioGroupsocialage_group.getCheckedRadioButtonId();
                            // find the radiobutton by returned id
                            rbtnCashOnDelivery = (RadioButton) findViewById(selectedId);
                            // Cash card and the fallthrough case both send "COD" through
                            // PlaceorderAsynTask, so with nothing else checked the order is placed
                            // as cash on delivery.
                            Global.selected_payment = "COD";
                            new PlaceorderAsynTask().execute();
                        } else {
// get selected radio button from radioGroup
                            int selectedId = radioGroupsocialage_group.getCheckedRadioButtonId();
                            // find the radiobutton by returned id
                            rbtnCashOnDelivery = (RadioButton) findViewById(selectedId);
                            Global.selected_payment = "COD";
                            new PlaceorderAsynTask().execute();
                        }
                    } else {
                        // Without mobile data, a retry dialog appears and no request is sent.
                        FragmentManager fm = getSupportFragmentManager();
                        MyDialogFragment dialogFragment = new MyDialogFragment();
                        dialogFragment.show(fm, "Sample Fragment");
                    }
                }
            });
            toolbar_payment_trolley.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Encodes as application/x-www-form-urlencoded, so "12 Main St" becomes "12+Main+St", and
     * String.valueOf turns a null into "null". Every Java platform must support UTF-8, so the
     * catch exists only to satisfy the checked exception.
     */
    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the user id is passed in. The address id, delivery slot, payment option and date are
     * read from Global when the method is called, so Global.selected_payment must already be set,
     * as the click handler does before starting either task.
     */
    static String placeOrderUrl(String UserId) {
        return "http://grocery-shop.example/api/placeorders?user_id=" + encodeParam(UserId)
                + "&delivery_address=" + encodeParam(Global.Id)
                + "&delivery_slot=" + encodeParam(Global.delivery_id)
                + "&payment_option=" + encodeParam(Global.selected_payment)
                + "&date=" + encodeParam(Global.sel_slot_date);
    }

    /** Takes the placed order's rows into Global.arraypaymentorderList and its id into Global.ORDER_ID. */
    static void takeOrderDetails(JSONArray jsonArray) throws JSONException {
        // Appends one map per row and does not clear the list first, which is why both callers
        // empty it before calling. Global.ORDER_ID ends up holding the last row's order_id, and an
        // empty array leaves both untouched. A missing key throws JSONException after the earlier
        // rows have already been added.
        for (int i = 0; i < jsonArray.length(); i++) {
            String id = jsonArray.getJSONObject(i).getString("id");
            String userid = jsonArray.getJSONObject(i).getString("user_id");
            String order_id = jsonArray.getJSONObject(i).getString("order_id");
            String user_name = jsonArray.getJSONObject(i).getString("name");
            String order_date = jsonArray.getJSONObject(i).getString("order_date");
            String start_time = jsonArray.getJSONObject(i).getString("start_time");
            String end_time = jsonArray.getJSONObject(i).getString("end_time");
            String Address = jsonArray.getJSONObject(i).getString("Address");
            String phone = jsonArray.getJSONObject(i).getString("phone");
            String zip = jsonArray.getJSONObject(i).getString("zip");
            String city = jsonArray.getJSONObject(i).getString("city");
            String payment_status = jsonArray.getJSONObject(i).getString("payment_status");
            String way_of_payment = jsonArray.getJSONObject(i).getString("way_of_payment");
            String total_amount = jsonArray.getJSONObject(i).getString("total_amount");
            String status = jsonArray.getJSONObject(i).getString("status");
            Log.e("OREDERID====>>>>", order_id);
            HashMap<String, String> map = new HashMap<>();
            map.put("id", id);
            map.put("userid", userid);
            map.put("order_id", order_id);
            map.put("user_name", user_name);
            map.put("order_date", order_date);
            map.put("start_time", start_time);
            map.put("end_time", end_time);
            map.put("Address", Address);
            map.put("phone", phone);
            map.put("zip", zip);
            map.put("city", city);
            map.put("payment_status", payment_status);
            map.put("way_of_payment", way_of_payment);
            map.put("total_amount", total_amount);
            map.put("status", status);
            Global.arraypaymentorderList.add(map);
            Global.ORDER_ID = order_id;
        }
    }

    /**
     * Called from the retry button. If the connection is still missing, the dialog is shown again;
     * otherwise performClick re-runs the place-order handler, which reads the selected radio
     * button again.
     */
    void InternetChecking(){
        isConnectionExist = internetDetector.checkMobileInternetConn();
        if(!isConnectionExist){
            FragmentManager fm = getSupportFragmentManager();
            MyDialogFragment dialogFragment = new MyDialogFragment ();
            dialogFragment.show(fm, "Sample Fragment");
        } else {
            llPlaceHolder_Payment.performClick();
        }
    }

    /**
     * The Retry callback casts its host to PaymentActivity, so this fragment works only when shown
     * from that activity.
     */
    @SuppressLint("ValidFragment")
    public static class MyDialogFragment extends DialogFragment{
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle("No Internet Connection")
                    .setMessage("A network connection is required to complete this task." +
                            "Please connect to a Wi-Fi or Data network.")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((PaymentActivity) getActivity()).InternetChecking();
                        }
                    })
                    .create();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * The positive button finishes the activity and then calls System.exit(0), which ends the
     * whole app process rather than just this screen. "No" only closes the dialog.
     */
    void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentActivity.this);
        alertDialogBuilder.setMessage("Sure, Close the Payment Action?");
        alertDialogBuilder.setPositiveButton("Continue Shopping...",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                        System.exit(0);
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

    /**
     * Sends the order for the online options and, on success, hands the user on to
     * PayUInfoActivity with the amount.
     */
    class PayuMoneyPayment extends AsyncTask<Void, String, String> {
        /**
         * Both values start at 0 so that a failed request or parse, which leaves them unread,
         * takes the "Network Issue" branch in onPostExecute.
         */
        int success = 0, Error = 0;
        /**
         * Stays as the text shown when the server sets an error but error_msg cannot be read.
         */
        String msg = "Card Is Empty";

        @Override
        protected void onPreExecute() {
            try {
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                // Tints the indeterminate spinner with the given ARGB colour using MULTIPLY, and
                // the empty catch keeps any failure here from stopping the request.
                NewProgressBar.getIndeterminateDrawable().setColorFilter(0xff00CC00, android.graphics.PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {
            }
            super.onPreExecute();
            // no second order while this one is sent
            llPlaceHolder_Payment.setEnabled(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            List<String> param = new ArrayList<>();
            param.add(0, "tag=menu");
            try {
                // Runs on the worker thread. A failure here skips the rest of the try, so success
                // and Error keep their defaults.
                json = jsonParser.getJSONObject(placeOrderUrl(UserId), param);
                Log.i("JSON", "" + json);
                // removeAll with the list itself as argument empties it. This happens once a
                // response has arrived and before any field is read, so rows from an earlier order
                // are gone even if parsing fails further on.
                Global.arraypaymentorderList.removeAll(Global.arraypaymentorderList);
                success = json.getInt("success");
                Error = json.getInt("error");
                // A success value of 2 means the server accepted the order and sends its text in
                // msg; any other value takes the text from error_msg.
                if (success == 2) {
                    msg = json.getString("msg");
                } else {
                    msg = json.getString("error_msg");
                }
                // data.order_details is read whatever the success value is. If it is absent, the
                // exception only skips takeOrderDetails, because success, Error and msg are
                // already set.
                JSONObject data = json.getJSONObject("data");
                Log.e("Data====>>>>", data.toString());
                jsonArray = data.getJSONArray("order_details");
                Log.e("JsonArray====>>>>", jsonArray.toString());
                takeOrderDetails(jsonArray);
            } catch (Exception e) {
            }
            return null;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The place-order area is enabled again whatever the outcome, so the user can retry
            // after an error.
            llPlaceHolder_Payment.setEnabled(true);
            try {
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            // Only success value 2 moves on to PayUInfoActivity, passing the final price text, for
            // example "₹ 250", together with the timings and address.
            if (success == 2) {
                String Amount = tvtotal_paymentfinal.getText().toString().trim();
                Intent i = new Intent(PaymentActivity.this, PayUInfoActivity.class);
                i.putExtra("timings",timings);
                i.putExtra("Amount",Amount);
                i.putExtra("Address",Address);
                startActivity(i);
            } else {
                // An Error value below 1 covers both a server that reported no error and a request
                // that never completed.
                if(Error < 1) {
                    Toast.makeText(PaymentActivity.this, "Network Issue.\n Please Check Some Other Time.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PaymentActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
            // The trolley is emptied only once the server has placed the order.
            if (success == 2) {
                try {
                    Database db_Helper = new Database(getApplicationContext());
                    String Qry = "Delete from QTY_MASTER";
                    // The DELETE runs through GetCursorData, and the returned cursor and the
                    // helper are closed straight away.
                    db_Helper.GetCursorData(Qry).close();
                    db_Helper.close();
                } catch (Exception e) {
                    Toast.makeText(PaymentActivity.this, "Database Error" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Sends the cash-on-delivery order and, when the trolley has been cleared, opens
     * ThankActivity.
     */
    class PlaceorderAsynTask extends AsyncTask<Void, String, String> {
        String msg, error_msg, transactionid;
        int success = 0, Error = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // no second order while this one is sent
            llPlaceHolder_Payment.setEnabled(false);
            try {
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(0xff00CC00, android.graphics.PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {
            }
            // Reloads the user id from a fresh SessionManager right before the request, replacing
            // the value set in onCreate.
            sessionManager = new SessionManager(getApplicationContext());
            UserId = sessionManager.getUserId();
        }

        @Override
        protected String doInBackground(Void... params) {
            List<String> param = new ArrayList<>();
            param.add(0, "tag=menu");
            try {
                json = jsonParser.getJSONObject(placeOrderUrl(UserId), param);
                Log.i("JSON", "" + json);
                Global.arraypaymentorderList.clear();
                success = json.getInt("success");
                Error = json.getInt("error");
                // A success value of 0 reads only error_msg. Any other value reads msg and the
                // order rows under data.orderedlist.
                if (success == 0) {
                    error_msg = json.getString("error_msg");
                } else {
                    msg = json.getString("msg");
                    JSONObject dataObj = json.getJSONObject("data");
                    Global.TRANSACTIONID = transactionid;
                    jsonArray = dataObj.getJSONArray("orderedlist");
                    takeOrderDetails(jsonArray);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            llPlaceHolder_Payment.setEnabled(true);
            try {
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
                // Only a success value of exactly 1 clears the trolley. Any other value shows
                // error_msg, or the network text when error_msg is null; for example, a response
                // with success 2 and no error_msg shows the network text.
                if (success == 1) {
                    Database db_Helper = new Database(getApplicationContext());
                    String Qry = "Delete from QTY_MASTER";
                    // ExeCmd's result goes into the activity-level ret, and only a non-zero result
                    // opens ThankActivity.
                    ret = db_Helper.ExeCmd(Qry);
                    if (ret != 0) {
                        String Amount = tvtotal_paymentfinal.getText().toString().trim();
                        Intent i = new Intent(PaymentActivity.this, ThankActivity.class);
                        i.putExtra("timings",timings);
                        i.putExtra("Amount",Amount);
                        i.putExtra("Address",Address);
                        startActivity(i);
                    }
                } else {
                    Toast.makeText(PaymentActivity.this, error_msg != null ? error_msg : "Network Issue.\n Please Check Some Other Time.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Catches failures from both the database step and the screen switch, and shows
                // the exception text.
                Toast.makeText(PaymentActivity.this, "Database Error" + e.toString(), Toast.LENGTH_SHORT).show();
            }

        }
    }


    Cursor cr = null;
    /**
     * Holds the ExeCmd result written by PlaceorderAsynTask after it clears the trolley.
     */
    int ret = 0;
}
