/*
 * Confirmation screen shown after payment. On creation it resets the "FILTER" preferences to a
 * single marker key and reads the payment extras, showing a failure message when PAYMENTRESULT is
 * "FAILED". It then fills the delivery time, order id and amount from values in Global and empties
 * the QTY_MASTER table. The continue button finishes the checkout screens referenced from Global
 * and starts a fresh Home_DashBoard, and back presses are ignored. saveBitmap, sendMail and
 * getMyMailID form a chain that writes a PNG and offers it through an e-mail chooser.
 */
package com.normevik.fractalsandroii.grocery;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThankActivity extends AppCompatActivity {
    private Toolbar toolbar_thank_trolley;
    TextView tvdeliverytime_thanku, tvorderno_thanku,tvamount_thanku;
    Button mysupermarket_thank_conshopping;
    JSONParser jsonParser;
    String UserId;
    String deliverytime,orderno,amount;
    SessionManager sessionManager;
    /**
     * These keep their empty defaults when the matching extras are missing.
     */
    String PAYMENTRESULT = "",Amount = "",timings = "",Address = "";
    TextView payment_result_textview;
    Bitmap myBitmap;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank);
        // Any exception escaping the inner blocks ends the rest of the setup and shows its message
        // in a toast.
        try {
            sessionManager = new SessionManager(this);
            jsonParser = new JSONParser(this);
            /**
             * for android toolbar
             */
            toolbar_thank_trolley = (Toolbar) findViewById(R.id.toolbar_thank_trolley);
            setSupportActionBar(toolbar_thank_trolley);
            setTitle("Order Details");

            toolbar_thank_trolley.setNavigationIcon(R.drawable.mail);

            payment_result_textview=(TextView)findViewById(R.id.payment_result_textview);

            // clear().commit() removes every key in "FILTER" first, so afterwards the marker is
            // the only entry other screens can find there.
            sp = getSharedPreferences("FILTER", MODE_PRIVATE);
            editor = sp.edit();
            try {
                editor.clear().commit();
                editor.putString("PuchaseComplete", "PuchaseComplete").commit();
            }catch(Exception e){

            }

            try {
                // Calling trim() on a missing extra throws a NullPointerException. The inner catch
                // then skips the remaining extras and the FAILED check, so a missing Amount also
                // means PAYMENTRESULT is never read.
                Amount = "" + getIntent().getStringExtra("Amount").trim();
                timings = "" + getIntent().getStringExtra("timings").trim();
                Address = "" + getIntent().getStringExtra("Address").trim();
                PAYMENTRESULT = getIntent().getStringExtra("PAYMENTRESULT");

                // Only the exact text "FAILED" replaces the result text; any other value keeps the
                // layout's default.
                if (PAYMENTRESULT.equals("FAILED")) {
                    String resultvalue = getResources().getString(R.string.payment_failed_status);
                    payment_result_textview.setText(resultvalue);
                }

            } catch (Exception e) {

            }

            mysupermarket_thank_conshopping = (Button) findViewById(R.id.mysupermarket_thank_conshopping);
            tvdeliverytime_thanku = (TextView) findViewById(R.id.tvdeliverytime_thanku);
            tvorderno_thanku = (TextView) findViewById(R.id.tvorderno_thanku);
            tvamount_thanku = (TextView) findViewById(R.id.tvamount_thanku);

            // The "" + prefix turns a null id into the text "null".
            UserId = "" + sessionManager.getUserId();

            mysupermarket_thank_conshopping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // These are activity references held in Global; only the screens that were
                    // opened are finished.
                    if (Global.AddressList != null) Global.AddressList.finish();
                    if (Global.DeliveryOption != null) Global.DeliveryOption.finish();
                    if (Global.PaymentActivity != null) Global.PaymentActivity.finish();
                    if (Global.Product_DashBoard != null) Global.Product_DashBoard.finish();
                    // Home_DashBoard is finished as well, so the new instance started below does
                    // not sit above an older copy.
                    if (Global.Home_DashBoard != null) Global.Home_DashBoard.finish();

                    startActivity(new Intent(getApplicationContext(),Home_DashBoard.class));
                    finish();
                }
            });
            // Each pass overwrites the three fields, so afterwards they hold the last entry's
            // values; an empty list leaves them null.
            for (int i = 0; i < Global.arraypaymentorderList.size(); i++) {
                 deliverytime = "" + Global.arraypaymentorderList.get(i).get("order_date");
                 orderno = "" + Global.arraypaymentorderList.get(i).get("order_id");
                 amount ="₹"+ Global.arraypaymentorderList.get(i).get("total_amount");

            }

            // The shown values come from Global's fields, not from the intent extras or the loop
            // above.
            tvdeliverytime_thanku.setText(Global.TIMINGSPAY);
            tvorderno_thanku.setText(Global.ORDER_ID);
            tvamount_thanku.setText("Amount:\n"+Global.finalAmount);

            try {

                Database db_Helper = new Database(getApplicationContext());
                String Qry = "Delete from QTY_MASTER";
                // A failure here only produces a toast, because the views above are already
                // filled.
                db_Helper.GetCursorData(Qry);


            } catch (Exception e) {

                Toast.makeText(ThankActivity.this, "Database Error" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(ThankActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An empty body swallows the back press, so the continue button is the way off this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * The file name uses the current time in milliseconds, for example
     * screenshot_1700000000000.png, inside a "mysupermarket" folder on external storage. That
     * folder must already exist, or FileOutputStream throws FileNotFoundException, which is only
     * logged. sendMail runs only after the file has been written and closed.
     */
    public void saveBitmap(Bitmap bitmap) {
        String subTitle=""+System.currentTimeMillis();
        String filePath=Environment.getExternalStorageDirectory()+ File.separator+"mysupermarket/screenshot_"+subTitle+".png";
        File imagePath = new File(filePath);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

          sendMail(filePath);
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }

    public void sendMail(String path) {
        // The recipient is the session e-mail when one is stored and non-empty; otherwise it is
        // the text built by getMyMailID.
        String mailID=sessionManager.getEmail();
        // fall back to the device accounts when no e-mail is stored in the session
        if(mailID == null || mailID.equals("")){
            mailID=getMyMailID();
        }
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                mailID}); // recipients
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Truiton Test Mail");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "This is an autogenerated mail from Truiton's InAppMail app");
        emailIntent.setType("image/png");
// Put the Uri of the file to send as an extra.
        Uri myUri = Uri.parse("file://"+path);
        emailIntent.putExtra(Intent.EXTRA_STREAM, myUri);

        // The chooser lists each installed app that handles ACTION_SEND for image/png.
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    // To get Email Id's

    String getMyMailID(){
        // Builds one text block, not a single address: a header, then " --> name : type , n" for
        // each Google account, then a second header and the same line for each account of any
        // type. The "n" and "nn" are literal letters, not line breaks. Each lookup has its own
        // try, so a failure in the first still lets the second run. The whole block becomes the
        // EXTRA_EMAIL recipient in sendMail.
        String possibleEmail = "";
        try {
            possibleEmail +=  "************* Get Registered Gmail Account *************nn";
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            for (Account account : accounts) {
                possibleEmail +=   " --> "+account.name+" : "+ account.type +  " , n";
                possibleEmail +=  " nn";
            }
        } catch (Exception e) {
            Log.i("Exception","Exception:"+e);
        }

        try {
            possibleEmail +=  "**************** Get All Registered Accounts *****************nn";
            Account[] accounts = AccountManager.get(this).getAccounts();
            for (Account account : accounts) {
                possibleEmail +=   " --> "+account.name+" : "+ account.type +  " , n";
                possibleEmail +=  " n";
            }
        }catch (Exception e){
            Log.i("Exception","Exception:"+e);
        }
        return possibleEmail;
    }

}
