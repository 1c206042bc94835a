/*
 * Runs a phone-number login with one-time codes, using loginStep to decide what the single Submit
 * button does. A valid phone number starts GenerateOTPAsynTask, which slides the phone form out,
 * slides the code form in and later fills in the code the server returned. Submit then sends that
 * code through SendOTPInfoAsynTask, which either completes the login or switches to a name and
 * email form whose Submit runs RegistrationAsynTask. Each task shows the progress views in
 * onPreExecute, calls a JSON endpoint in doInBackground and updates views and SessionManager in
 * onPostExecute, sharing activity fields such as PhoneNo, UserId, otpget and json. Other members
 * rebuild Global.AddtoTrolley from the local trolley table, post it, and reload the server cart
 * into that table.
 */
package com.normevik.fractalsandroii.grocery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.SessionManager;
import com.normevik.fractalsandroii.grocery.support.UtilHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    UtilHelper utilHelper = new UtilHelper();
    /**
     * Set from the phone field only in step 0, after trimming. The code-request, code-check and
     * registration tasks all read it later.
     */
    String PhoneNo = "";
    EditText phoneNumberEditText;
    EditText OTPNumberEditText;
    TextView submitButton;
    JSONParser jsonParser;
    /**
     * onCreate replaces this instance, and both refresh and onDestroy use the field. onDestroy's
     * removeCallbacks therefore targets the same handler that refresh reposts itself on.
     */
    Handler handler = new Handler();
    Context context;
    EditText countryCodeEditText;

    /**
     * Shared by every task, so it holds whichever response was parsed last.
     */
    JSONObject json;
    SessionManager sessionManager;


    TextView tvBack_otp_editText, tvResend_otp_editText;

    LinearLayout otp_linearLayout, login_linearLayout, signup_linearLayout, llShow_Login;
    EditText etEmailid_Signup, etName_Signup;
    String Emailid, Name;

    /**
     * Only Customer has an initializer here; onCreate sets UserId and otpget to "". Customer stays
     * "" until GenerateOTPAsynTask stores "new" or "old", and it keeps that value for later runs.
     */
    String UserId, otpget, Customer = "";
    Database db_Helper;
    /**
     * Delay in milliseconds, so 2000 ms, between a successful code request and writing otpget into
     * the code field.
     */
    int Execute_time = 2000;
    String LoginType = "";

    /**
     * GetMyCartAsyncTask writes these four fields. The other tasks declare their own success, msg
     * and error_msg fields, which hide these inside each task.
     */
    int success = 0;
    int error = 0;
    String msg = "";
    String error_msg = "";

    ProgressBar NewProgressBar;
    ImageView ProgressLogo;
    InputMethodManager imm;
    /**
     * Starts at 0. The code-request tasks set it to 2, and SendOTPInfoAsynTask sets it to 1 when
     * the server answers with success 2.
     */
    int loginStep;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        try {
            UserId = "";
            otpget = "";
            Emailid = "";
            Name = "";

            context = this;
            jsonParser = new JSONParser(getApplicationContext());

            handler = new Handler();
            sessionManager = new SessionManager(this);
            db_Helper = new Database(getApplicationContext());

            // The "" + prefix turns a missing extra into the text "null". That text matches
            // neither route name in AddtoTrolleyListAsynTask, so it falls through to AddressList.
            LoginType = "" + getIntent().getStringExtra("LoginType");

            // InsertTrolley rebuilds this shared list from the local trolley table, and
            // AddtoTrolleyListAsynTask posts it.
            Global.AddtoTrolley = "";

            phoneNumberEditText = (EditText) findViewById(R.id.login_phone_number_editText);
            OTPNumberEditText = (EditText) findViewById(R.id.check_phone_num_otp_editText);
            countryCodeEditText = (EditText) findViewById(R.id.login_contry_code_editText);
            submitButton = (TextView) findViewById(R.id.login_submit_button);

            tvBack_otp_editText = (TextView) findViewById(R.id.tvBack_otp_editText);
            tvResend_otp_editText = (TextView) findViewById(R.id.tvResend_otp_editText);


            etName_Signup = (EditText) findViewById(R.id.etName_Signup);
            etEmailid_Signup = (EditText) findViewById(R.id.etEmailid_Signup);

            otp_linearLayout = (LinearLayout) findViewById(R.id.otp_linearLayout);
            login_linearLayout = (LinearLayout) findViewById(R.id.login_linearLayout);
            signup_linearLayout = (LinearLayout) findViewById(R.id.signup_linearLayout);
            llShow_Login = (LinearLayout) findViewById(R.id.llShow_Login);

            NewProgressBar = (ProgressBar) findViewById(R.id.NewProgressBar_Login);
                ProgressLogo = (ImageView) findViewById(R.id.ProgressLogo_Login);


            // If the session returns null, the prefix leaves the text "null" in UserId rather than
            // a null reference.
            UserId = "" + sessionManager.getUserId();


            // loginStep: 0 = phone entry, 1 = sign-up details, 2 = OTP entry
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: " 9876543210 " trims to 10 characters and requests a code, while
                    // "987654321" has 9 and gets the "Input Valid Mobile No" message.
                    if (loginStep == 0) {
                        PhoneNo = phoneNumberEditText.getText().toString().trim();
                                if (PhoneNo.length() == 0) {
                            Snackbar.make(v, "Input Mobile No", Snackbar.LENGTH_SHORT).show();
                        } else if (PhoneNo.length() != 10) {
                            Snackbar.make(v, "Input Valid Mobile No", Snackbar.LENGTH_SHORT).show();
                        } else {
                            new GenerateOTPAsynTask().execute();
                            // imm is assigned only in this branch. The step-1 branch calls
                            // hideSoftInputFromWindow on this same instance. toggleSoftInput flips
                            // the keyboard between shown and hidden.
                            imm = (InputMethodManager)
                                    getSystemService(INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                        }
                    } else if (loginStep == 1) {
                        // These values are not trimmed, so a field holding only spaces counts as
                        // filled in.
                        Name = etName_Signup.getText().toString();
                        Emailid = etEmailid_Signup.getText().toString();
                        if (!Name.equals("") && !Emailid.equals("")) {
                            if (emailValidator(Emailid)) {
                                new RegistrationAsynTask().execute();
                                imm.hideSoftInputFromWindow(getWindow()
                                        .getAttributes().token, 0);
                            } else {
                                etEmailid_Signup.setError("Please Enter Valid Email id!");
                            }
                        } else {
                            // Only one error is shown per tap, and the name is checked before the
                            // email.
                            if (Name.equals("")) {
                                etName_Signup.setError("Username is Empty!");
                            } else if (Emailid.equals("")) {
                                etEmailid_Signup.setError("MailID is Empty!");
                            }
                        }

                    } else {

                        // The refresh runnable also watches Global.otp. Within a second it writes
                        // the value back into this field and resets it to "". SendOTPInfoAsynTask
                        // reads the field directly when it is constructed.
                        Global.otp = OTPNumberEditText.getText().toString();

                        if (Global.otp.length() != 0) {
                            new SendOTPInfoAsynTask().execute();
                        } else {
                            Snackbar.make(v, "Put OTP code plz.", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            });


            tvResend_otp_editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new GenerateResendOTPAsynTask().execute();
                }
            });

            handler.post(refresh);
        } catch (Exception e) {

        }

    }

    // Polls Global.otp every second and moves a received code into the OTP field
    Runnable refresh = new Runnable() {
        public void run() {
            // Reposting before doing any work keeps the one-second polling going until onDestroy
            // removes the callback.
            handler.postDelayed(refresh, 1000);
            String nmessage = Global.otp.trim();
            if (!nmessage.equals("")) {
                OTPNumberEditText.setText(nmessage);
                Global.otp = "";
            }

        }
    };

    @Override
    protected void onDestroy() {
        // The runnable reposts itself each time, so this removal is what ends the loop once the
        // activity goes away.
        handler.removeCallbacks(refresh);
        super.onDestroy();
    }

    protected boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * toggleSoftInput flips the current state, so this hides a visible keyboard but shows a hidden
     * one.
     */
    void KeyboardHide() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }


    /**
     * Strips apostrophes from six of its text arguments, then rebuilds Global.AddtoTrolley from
     * every row of QTY_MASTER_TROLLEY. The list therefore reflects what the table holds. It
     * returns 0 from ret, or -1 if the stripping step throws.
     */
    public int InsertTrolley(String product_id, String product_name, String brand_name,
                             String product_vary_id, String quanity, String price, String offer_price,
                             String totprice,
                             String prodefault_image, String count, String subcategory_type) {
        int ret = 0;
        String Qry;
        Cursor CR;
        int counter, Count;
        // A local Database instance that hides the activity's db_Helper field for the rest of this
        // method.
        Database db_Helper = new Database(this.getApplicationContext());

        try {
            // The regex \' matches a plain apostrophe, so "Kellogg's" becomes "Kelloggs". Calling
            // replaceAll on a null argument throws into the catch below.
            product_name = product_name.replaceAll("\\'", "");
            brand_name = brand_name.replaceAll("\\'", "");
            quanity = quanity.replaceAll("\\'", "");
            price = price.replaceAll("\\'", "");
            prodefault_image = prodefault_image.replaceAll("\\'", "");
            count = count.replaceAll("\\'", "");


        } catch (Exception ee) {
            // Any exception in the stripping step ends the method here with -1, before the list
            // rebuild runs.
            Toast.makeText(getApplicationContext(), ee.getMessage(), Toast.LENGTH_SHORT).show();
            return -1;
        }


        // Rebuilds Global.AddtoTrolley as comma-separated "productId/varyId/count" entries from the local trolley table
        try {
            // Resetting first means each call produces a fresh list rather than appending. When
            // GetMyCartAsyncTask calls this once per cart item, each rebuild covers the whole
            // table.
            Global.AddtoTrolley = "";
            Qry = "select * from QTY_MASTER_TROLLEY";
            CR = db_Helper.GetCursorData(Qry);
            Count = CR.getCount();
            for (counter = 0; counter < Count; counter++) {

                CR.moveToPosition(counter);
                String product_ids = CR.getString(0);

                String product_vary_ids = CR.getString(3);
                String counts = CR.getString(9);
                // Example: rows (12, 3, 2) and (40, 7, 1) in columns 0, 3 and 9 give
                // "12/3/2,40/7/1". The last row gets no trailing comma, and an empty table leaves
                // "".
                if (counter == Count - 1) {
                    Global.AddtoTrolley = Global.AddtoTrolley + product_ids + "/" + product_vary_ids + "/" + counts;
                } else {
                    Global.AddtoTrolley = Global.AddtoTrolley + product_ids + "/" + product_vary_ids + "/" + counts + ",";
                }
            }

            Log.i("AddtoTrolley", Global.AddtoTrolley);
        } catch (Exception ee) {

        }
        return ret;
    }


    /**
     * Posts Global.AddtoTrolley for UserId. On success it marks the session logged in, reloads the
     * cart and routes by LoginType. Its own success, error, msg and error_msg fields hide the
     * activity's fields with the same names.
     */
    class AddtoTrolleyListAsynTask extends AsyncTask<Void, String, String> {
        int success = 0;
        int error = 0;
        String msg, error_msg, Error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            llShow_Login.setVisibility(View.GONE);
            NewProgressBar.setVisibility(View.VISIBLE);
            ProgressLogo.setVisibility(View.VISIBLE);
            NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, android.graphics.PorterDuff.Mode.MULTIPLY);

        }

        @Override
        protected String doInBackground(Void... voids) {

            List<String> param = new ArrayList<String>();
            param.add(0, "tag=menu");
            try {


                // Global.AddtoTrolley is appended to the query as it is, commas and slashes
                // included.
                json = jsonParser.getJSONObject("http://shop.example/api/bulkcarttocart?user_id=" + UserId + "&dict=" + Global.AddtoTrolley, param);
                Log.i("JSON", json.toString());


                // If the request or parsing throws, success stays 0 and onPostExecute takes the
                // toast branch.
                success = json.getInt("success");
                error = json.getInt("error");
                if (success == 1) {
                    msg = json.getString("msg");

                } else {

                    error_msg = json.getString("error_msg");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            llShow_Login.setVisibility(View.VISIBLE);
            NewProgressBar.setVisibility(View.GONE);
            ProgressLogo.setVisibility(View.GONE);
            // GetMyCartAsyncTask is started before this activity finishes, so the cart reload runs
            // alongside the navigation.
            if (success == 1) {
                sessionManager.SetLogin(true);
                new GetMyCartAsyncTask().execute();
                try {
                    // getCurrentFocus() can return null when no view has focus, and the
                    // surrounding catch absorbs the resulting exception.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
                // Example: "HomeLogin" just closes this screen. "DashBoardLogin" opens
                // MyTrolley_Dash and sets Global.DashbardRefresh to 1. Anything else, including
                // "null", opens AddressList.
                if (LoginType.equals("HomeLogin")) {
                    LoginActivity.this.finish();

                } else if (LoginType.equals("DashBoardLogin")) {
                    LoginActivity.this.startActivity(new Intent(LoginActivity.this, MyTrolley_Dash.class));
                    Global.DashbardRefresh = 1;
                    LoginActivity.this.finish();
                } else {

                    LoginActivity.this.startActivity(new Intent(LoginActivity.this, AddressList.class));
                    LoginActivity.this.finish();

                }
            } else{
                Toast.makeText(LoginActivity.this,error_msg,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends PhoneNo and the typed code to Otplogin. The success value picks the next screen: 1
     * finishes the login, and 2 moves to the sign-up form.
     */
    class SendOTPInfoAsynTask extends AsyncTask<Void, String, String> {
        // The code the user typed, read on the UI thread when Submit is tapped.
        String otpTyped = OTPNumberEditText.getText().toString();
        int success = 0;
        int Error;
        String msg, error_msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            llShow_Login.setVisibility(View.GONE);
            NewProgressBar.setVisibility(View.VISIBLE);
            ProgressLogo.setVisibility(View.VISIBLE);
            NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, android.graphics.PorterDuff.Mode.MULTIPLY);

        }

        @Override
        protected String doInBackground(Void... voids) {
            List<String> param = new ArrayList<String>();
            try {
                // otpTyped was captured on the UI thread when the task was built, so this
                // background thread does not touch the EditText.
                json = jsonParser.getJSONObject("http://shop.example/api/Otplogin?phone=" + PhoneNo + "&otp=" + otpTyped, param);
                Log.i("JSON values :", "" + json.toString());

                success = json.getInt("success");
                Error = json.getInt("error");

                // For success 2 only msg is read. For success 1 the user record is saved and the
                // session is marked logged in while still on the background thread.
                if (success == 2) {
                    msg = json.getString("msg");
                } else if (success == 1) {
                    msg = json.getString("msg");
                    JSONArray user_array = json.getJSONObject("data").getJSONArray("userslist");
                    // Only the first entry of data.userslist is used. UserId is overwritten with
                    // its id, and onPostExecute reads that value.
                    UserId = "" + user_array.getJSONObject(0).getString("id");
                    String name = "" + user_array.getJSONObject(0).getString("name");
                    String email = "" + user_array.getJSONObject(0).getString("email");
                    String phone = "" + user_array.getJSONObject(0).getString("phone");
                    sessionManager.saveData(name, email, phone);
                    sessionManager.SetLogin(true);
                } else {
                    error_msg = json.getString("error_msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            llShow_Login.setVisibility(View.VISIBLE);
            NewProgressBar.setVisibility(View.GONE);
            ProgressLogo.setVisibility(View.GONE);
            if (success == 1) {
                // Saves the id taken from the response, then closes the screen and shows msg
                // through the activity context.
                sessionManager.saveData(UserId);
                LoginActivity.this.finish();
                utilHelper.Message(context, msg);


            }
            // Not an else branch, but success cannot be both 1 and 2, so at most one of the two
            // blocks runs.
            if (success == 2) {
                submitButton.setText("Submit");
                // Both offsets use the phone layout's width. The code form slides left by that
                // width while the sign-up form slides in from the right edge.
                TranslateAnimation animate = new TranslateAnimation(0, -login_linearLayout.getWidth(), 0, 0);
                animate.setDuration(500);
                animate.setFillAfter(true);
                TranslateAnimation animate1 = new TranslateAnimation(login_linearLayout.getWidth(), 0, 0, 0);
                animate1.setDuration(500);
                animate1.setFillAfter(true);
                otp_linearLayout.startAnimation(animate);
                signup_linearLayout.startAnimation(animate1);

                // Visibility changes right after the animations start. Only the sign-up form stays
                // visible, and Submit now follows the step-1 branch.
                login_linearLayout.setVisibility(View.GONE);
                otp_linearLayout.setVisibility(View.GONE);
                signup_linearLayout.setVisibility(View.VISIBLE);

                loginStep = 1;

            }
        }
    }

    /**
     * Sends the sign-up name and email for UserId to otpsignupstep2. On success 1 it stores name,
     * email and phone in the session, marks it logged in and closes the screen.
     */
    class RegistrationAsynTask extends AsyncTask<Void, String, String> {
        String msg, error_msg;
        int success;
        int Error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            llShow_Login.setVisibility(View.GONE);
            NewProgressBar.setVisibility(View.VISIBLE);
            ProgressLogo.setVisibility(View.VISIBLE);
            NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, android.graphics.PorterDuff.Mode.MULTIPLY);

        }

        @Override
        protected String doInBackground(Void... voids) {
            String link;
            List<String> param = new ArrayList<String>();
            param.add(0, "tag=menu");
            try {
                // Only the name is URL-encoded. For example, "Ann Lee" becomes "Ann+Lee", while
                // Emailid is inserted exactly as it passed emailValidator.
                link = "http://shop.example/api/otpsignupstep2?user_id=" + UserId + "&name=" + URLEncoder.encode(Name, "UTF-8") + "&email_id=" + Emailid;
                Log.i("JSON Link", link);
                json = jsonParser.getJSONObject(link, param);
                Log.i("JSON", json.toString());
                success = json.getInt("success");
                Error = json.getInt("error");

                if (success == 1) {
                    msg = json.getString("msg");
                } else {
                    error_msg = json.getString("error_msg");
                }


            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);


            llShow_Login.setVisibility(View.VISIBLE);
            NewProgressBar.setVisibility(View.GONE);
            ProgressLogo.setVisibility(View.GONE);

            // A thrown exception in doInBackground also leaves success at 0 and so reaches this
            // toast. Values other than 0 and 1 show nothing.
            if (success == 0) {

                Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
            }
            if (success == 1) {
                sessionManager.saveData(Name, Emailid, PhoneNo);
                sessionManager.SetLogin(true);
                LoginActivity.this.finish();
                utilHelper.Message(context, msg);
            }
        }
    }

    /**
     * Downloads the server cart for the session's user and passes each item to InsertTrolley. It
     * only toggles the progress views and does not touch llShow_Login.
     */
    class GetMyCartAsyncTask extends AsyncTask<Void, String, String> {
        Database db_Helper;

        @Override
        protected void onPreExecute() {
            // Replaces the activity's sessionManager with one built on the application context and
            // refreshes UserId through getUserID before the request runs.
            sessionManager = new SessionManager(getApplicationContext());
            UserId = sessionManager.getUserID();
            db_Helper = new Database(getApplicationContext());
            super.onPreExecute();
            try {
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, android.graphics.PorterDuff.Mode.MULTIPLY);

            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {

                List<String> param = new ArrayList<String>();
                param.add(0, "tag=menu");


                json = jsonParser.getJSONObject("http://www.shop.example/api/cartlist?user_id=" + UserId, param);
                Log.i("JSON", json.toString());

                String product_id, product_name, quanity, offer_price, price, brand_name, prodefault_image, totprice;
                // Unlike the other tasks, this one writes the activity's own success, error, msg
                // and error_msg fields.
                success = json.getInt("success");
                error = json.getInt("error");
                if (success == 1) {
                    msg = json.getString("msg");

                } else {
                    error_msg = json.getString("error_msg");
                }
                // Any nonzero success reads the carts array, not only success 1.
                if (success != 0) {

                    JSONArray cartArray = json.getJSONArray("carts");
                    String product_varyid;
                    String date_created, count, subcategory_type;

                    // A missing key in any cart entry throws to the outer catch and ends the loop,
                    // so later entries are not processed.
                    for (int k = 0; k < cartArray.length(); k++) {
                        product_id = cartArray.getJSONObject(k).getString("product_id");
                        product_name = cartArray.getJSONObject(k).getString("product_name");
                        product_varyid = cartArray.getJSONObject(k).getString("product_varyid");
                        count = cartArray.getJSONObject(k).getString("quantity");
                        offer_price = cartArray.getJSONObject(k).getString("price_perproduct");
                        totprice = cartArray.getJSONObject(k).getString("total");
                        date_created = cartArray.getJSONObject(k).getString("date_created");

                        // quanity receives the variant name, while count receives the numeric
                        // quantity. Both are passed to InsertTrolley in those positions.
                        quanity = cartArray.getJSONObject(k).getString("product_varyname");

                        JSONArray productArray = cartArray.getJSONObject(k).getJSONArray("product");

                        // Only the first entry of each product array, and of each product_image
                        // array, is read.
                        brand_name = productArray.getJSONObject(0).getString("brand_name");
                        price = productArray.getJSONObject(0).getString("price");
                        subcategory_type = productArray.getJSONObject(0).getString("subcategory");
                        JSONArray imageArray = cartArray.getJSONObject(k).getJSONArray("product_image");
                        prodefault_image = "http://shop.example" + imageArray.getJSONObject(0).getString("image");

                        try {

                            // Failures inside InsertTrolley are caught here, so one bad item does
                            // not stop the remaining items.
                            InsertTrolley(product_id, product_name, brand_name, product_varyid, quanity, price, offer_price, totprice, prodefault_image, count, subcategory_type);

                        } catch (Exception ee) {

                        }
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;


        }

        @Override
        protected void onPostExecute(String id) {
            super.onPostExecute(id);


            try {
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Requests a new code for PhoneNo from the same otpsignup endpoint as GenerateOTPAsynTask.
     * Here, only success 1 counts as a code sent.
     */
    class GenerateResendOTPAsynTask extends AsyncTask<Void, String, String> {
        String msg, error_msg;
        int success;
        int Error;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            llShow_Login.setVisibility(View.GONE);
            NewProgressBar.setVisibility(View.VISIBLE);
            ProgressLogo.setVisibility(View.VISIBLE);
            NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, android.graphics.PorterDuff.Mode.MULTIPLY);

        }

        @Override
        protected String doInBackground(Void... voids) {

            List<String> param = new ArrayList<String>();
            try {
                json = jsonParser.getJSONObject("http://shop.example/api/otpsignup?phone=" + PhoneNo, param);
                success = json.getInt("success");
                Error = json.getInt("error");
                if (success == 1) {
                    otpget = json.getString("otp");
                    msg = json.getString("msg");
                } else {
                    error_msg = json.getString("error_msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        Runnable sendUpdatesToUI = new Runnable() {
            public void run() {
                if (!Global.otp.trim().equals("")) {
                }
            }
        };

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            llShow_Login.setVisibility(View.VISIBLE);
            NewProgressBar.setVisibility(View.GONE);
            ProgressLogo.setVisibility(View.GONE);
            if (success == 1) {

                Toast.makeText(getApplicationContext(), "Rephoneno" + msg, Toast.LENGTH_LONG).show();
                submitButton.setText("Submit");

                // loginStep becomes 2 in both branches, so the next Submit tap still verifies a
                // code.
                loginStep = 2;
                // A Handler created here on the UI thread runs the fill after Execute_time, which
                // is 2000 ms. By then onPostExecute has returned.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                OTPNumberEditText.setText(otpget);
                            }
                        }, Execute_time);
            } else {
                Toast.makeText(getApplicationContext(), "Rephoneno_error" + error_msg, Toast.LENGTH_LONG).show();
                loginStep = 2;
            }
        }


    }


    /**
     * Requests a code for PhoneNo. It records whether the number belongs to a new or existing
     * customer and moves the screen from phone entry to code entry.
     */
    class GenerateOTPAsynTask extends AsyncTask<Void, String, String> {
        String msg, error_msg;
        int success;
        int Error;

        Runnable sendUpdatesToUI = new Runnable() {
            public void run() {
                if (!Global.otp.trim().equals("")) {
                }
            }
        };


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            llShow_Login.setVisibility(View.GONE);
            NewProgressBar.setVisibility(View.VISIBLE);
            ProgressLogo.setVisibility(View.VISIBLE);
            NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, android.graphics.PorterDuff.Mode.MULTIPLY);

        }

        @Override
        protected String doInBackground(Void... voids) {

            List<String> param = new ArrayList<String>();
            try {
                json = jsonParser.getJSONObject("http://shop.example/api/otpsignup?phone=" + PhoneNo, param);
                success = json.getInt("success");
                Error = json.getInt("error");
                // Success 2 also stores the new user id in the session right away. Success 1
                // leaves UserId as it was loaded in onCreate.
                if (success == 2) {
                    UserId = "" + json.getString("user_id");
                    otpget = "" + json.getString("otp");
                    msg = "" + json.getString("msg");
                    sessionManager.saveData(UserId);
                    Customer = "new";
                } else if (success == 1) {
                    msg = "" + json.getString("msg");
                    otpget = "" + json.getString("otp");
                    Customer = "old";
                } else {
                    error_msg = "" + json.getString("error_msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            llShow_Login.setVisibility(View.VISIBLE);
            NewProgressBar.setVisibility(View.GONE);
            ProgressLogo.setVisibility(View.GONE);
            // Branches on Error rather than success. An exception thrown before Error is read
            // leaves it at 0 and lands in the else branch, where msg may never have been set.
            if (Error == 1) {
                Toast.makeText(getApplicationContext(), "" + error_msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), " " + msg, Toast.LENGTH_LONG).show();
                try {
                    // With Customer still "" from the start, the layouts do not change. A value
                    // left over from an earlier run still passes this check.
                    if (!Customer.equals("") && Customer != null) {
                        // Resending is offered only to existing customers.
                        if (Customer.equals("old")) {
                            tvResend_otp_editText.setVisibility(View.VISIBLE);
                        } else {
                            tvResend_otp_editText.setVisibility(View.GONE);
                        }
                        submitButton.setText("Submit");
                        // The phone form slides left by its own width while the code form slides
                        // in from the right.
                        TranslateAnimation animate = new TranslateAnimation(0, -login_linearLayout.getWidth(), 0, 0);
                        animate.setDuration(500);
                        animate.setFillAfter(true);
                        TranslateAnimation animate1 = new TranslateAnimation(login_linearLayout.getWidth(), 0, 0, 0);
                        animate1.setDuration(500);
                        animate1.setFillAfter(true);
                        login_linearLayout.startAnimation(animate);
                        otp_linearLayout.startAnimation(animate1);

                        login_linearLayout.setVisibility(View.GONE);
                        otp_linearLayout.setVisibility(View.VISIBLE);
                        loginStep = 2;
                        // Fills the code field with the server-supplied code after Execute_time.
                        // Submit in step 2 then sends whatever the field holds.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        OTPNumberEditText.setText(otpget);
                                    }
                                }, Execute_time);
                    }
                } catch (Exception e) {
                }

            }
        }


    }
}
