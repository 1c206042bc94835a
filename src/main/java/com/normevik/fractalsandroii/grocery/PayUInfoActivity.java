/*
 * Works out the amount to show and pay, then on Pay either places a card order first or goes
 * straight to the gateway. The amount comes from the Amount extra, else TOTALAMOUNT, else
 * Global.finalAmount, with the rupee sign stripped. pay() takes PayUGateway.pay's result directly.
 * It then either toasts that result (the My orders path, which also clears Global.from_myorder) or
 * opens ThankActivity with it, and in both cases this screen finishes. CardOrderAsynTask sends the
 * order request in the background and calls pay() only if success is 2.
 */
package com.normevik.fractalsandroii.grocery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

import java.util.ArrayList;

import org.json.JSONObject;

import payu.PayUGateway;

/**
 * Payment screen before the PayU gateway. Opened by PaymentActivity (extras timings, Amount,
 * Address after an online order, none for the card option, whose order Pay places first) and by
 * MYOrderList (extras TOTALITEMS, TOTALAMOUNT, with Global.from_myorder set to 1). Pay hands the
 * amount, the transaction id and the payer to the gateway.
 */
public class PayUInfoActivity extends AppCompatActivity {
    private Toolbar toolbar;
    TextView payuinfo_amount, payuinfo_name, payuinfo_email;
    Button payuinfo_pay;
    SessionManager sessionManager;
    String Amount = "", timings = "", Address = "", amountToPay = "", username = "", userMail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_u_info);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Payment");
        toolbar.setNavigationIcon(R.drawable.backwhite);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sessionManager = new SessionManager(getApplicationContext());
        username = sessionManager.getUserName();
        userMail = sessionManager.getEmail();

        Amount = extra("Amount");
        timings = extra("timings");
        Address = extra("Address");
        // The online order passes the shown total ("₹ 600"), My orders the order's total_amount;
        // the card option passes nothing and PaymentActivity has left the total in finalAmount.
        amountToPay = !Amount.equals("") ? Amount : extra("TOTALAMOUNT");
        if (amountToPay.equals("")) {
            amountToPay = "" + Global.finalAmount;
        }
        // For example, "₹ 600" becomes "600", while a plain "450" from TOTALAMOUNT is unchanged.
        amountToPay = amountToPay.replace("\u20B9", "").trim();

        payuinfo_amount = (TextView) findViewById(R.id.payuinfo_amount);
        payuinfo_name = (TextView) findViewById(R.id.payuinfo_name);
        payuinfo_email = (TextView) findViewById(R.id.payuinfo_email);
        payuinfo_pay = (Button) findViewById(R.id.payuinfo_pay);
        payuinfo_amount.setText("\u20B9 " + amountToPay);
        payuinfo_name.setText(username);
        payuinfo_email.setText(userMail);

        payuinfo_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card option comes here before any order is placed.
                if (Global.from_myorder != 1 && "CreditDebitCard".equals(Global.selected_payment)) {
                    new CardOrderAsynTask().execute();
                } else {
                    pay();
                }
            }
        });
    }

    void pay() {
        // Falls back to Global.ORDER_ID when no transaction id is set; TextUtils.isEmpty treats
        // null as empty.
        String txnId = TextUtils.isEmpty(Global.TRANSACTIONID) ? Global.ORDER_ID : Global.TRANSACTIONID;
        boolean paid = PayUGateway.pay(amountToPay, txnId, username, userMail);
        if (Global.from_myorder == 1) {
            // Reset so that the next visit from PaymentActivity takes the ThankActivity path.
            Global.from_myorder = 0;
            Toast.makeText(PayUInfoActivity.this, paid ? "Payment Successful" : "Payment Failed", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(PayUInfoActivity.this, ThankActivity.class);
            // The original extras are forwarded rather than amountToPay, so on the card path these
            // are empty strings.
            intent.putExtra("Amount", Amount);
            intent.putExtra("timings", timings);
            intent.putExtra("Address", Address);
            intent.putExtra("PAYMENTRESULT", paid ? "SUCCESS" : "FAILED");
            startActivity(intent);
        }
        // Finishes in both branches, so going back from ThankActivity does not return here.
        finish();
    }

    /** Places the order with Global.selected_payment as PaymentActivity does, then pays for it. */
    class CardOrderAsynTask extends AsyncTask<Void, String, String> {
        int success = 0;

        @Override
        protected String doInBackground(Void... params) {
            try {
                JSONObject json = new JSONParser(getApplicationContext())
                        .getJSONObject(PaymentActivity.placeOrderUrl(sessionManager.getUserId()), new ArrayList<String>());
                // Cleared before the details are read, even when the request above returned null.
                Global.arraypaymentorderList.clear();
                // Read before the order details are parsed, so a failure while parsing them still
                // leaves success as the server sent it.
                success = json.getInt("success");
                PaymentActivity.takeOrderDetails(json.getJSONObject("data").getJSONArray("order_details"));
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Only 2 counts as a placed order. A 0 left by any exception, or any other value,
            // shows the network toast.
            if (success == 2) {
                pay();
            } else {
                Toast.makeText(PayUInfoActivity.this, "Network Issue.\n Please Check Some Other Time.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns a missing extra into an empty string.
     */
    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }
}
