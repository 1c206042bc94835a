/*
 * Shows a form for one delivery address and sends it to the server, either as a new address or as
 * an update to an existing one, depending on the "AddorEdit" intent extra. onCreate binds the
 * views, fills them from intent extras in edit mode and wires the buttons. The save button
 * validates the fields and URL-encodes them into the Cus* members, then starts one of two
 * AsyncTasks that read those members to build a query string and check the server's "success"
 * flag. Tapping the current-location row checks the location permission and providers, then
 * reverse-geocodes the device position into the address fields. Cancel, back, the toolbar arrow
 * and a successful save each open AddressList and finish this activity.
 */
package com.normevik.fractalsandroii.grocery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.normevik.fractalsandroii.grocery.support.GPSTracker;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.SessionManager;
import com.normevik.fractalsandroii.grocery.support.UtilHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class AddAddressAct extends AppCompatActivity {

    /**
     * Form values shared between the click handlers and the background tasks; the Cus* strings are
     * overwritten on each save with trimmed, URL-encoded text, which the tasks then concatenate
     * into their request URLs.
     */
    String User_id,CusName,CusAddress,CusLandmark,CusCity,CusState,CusCountry,CusPincode,LayoutHeading,AddorEdit,address_saveid;
    EditText etName_CustomerAddressModify, etAddress_CustomerAddressModify, etLandmark_CustomerAddressModify,
            etCity_CustomerAddressModify,etState_CustomerAddressModify,etCountry_CustomerAddressModify,etPincode_CustomerAddressModify;
    LinearLayout llCurrentLocationCustomerAddressModify;
    Button btnSave_CustomerAddressModify,btnCancel_CustomerAddressModify;

    GPSTracker gps;
    Geocoder geocoder;
    public static int MIN_TIME_BW_UPDATES=1000;
    public static long MIN_DISTANCE_CHANGE_FOR_UPDATES=5;
    List<Address> addresses;

    SessionManager session;
    JSONParser jsonparser;
    JSONObject json;
    /**
     * Shared list handed to JSONParser with each request; both tasks insert their tag at index 0
     * before calling it.
     */
    List<String> param = new ArrayList<String>();
    private Toolbar toolbar;
    SessionManager sessionManager;
    Context context;
    /**
     * Request code passed to requestPermissions when asking for fine location.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    UtilHelper utilHelper=new UtilHelper();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        try {
            context = AddAddressAct.this;
            sessionManager = new SessionManager(AddAddressAct.this);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.backwhite);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AddAddressAct.this, AddressList.class));
                    finish();
                }
            });
            gps = new GPSTracker(getApplicationContext());
            geocoder = new Geocoder(this, Locale.getDefault());
            session = new SessionManager(AddAddressAct.this);
            jsonparser = new JSONParser(AddAddressAct.this);
            etName_CustomerAddressModify = (EditText) findViewById(R.id.etName_CustomerAddressModify);
            etAddress_CustomerAddressModify = (EditText) findViewById(R.id.etAddress_CustomerAddressModify);
            etLandmark_CustomerAddressModify = (EditText) findViewById(R.id.etLandmark_CustomerAddressModify);
            etCity_CustomerAddressModify = (EditText) findViewById(R.id.etCity_CustomerAddressModify);
            etState_CustomerAddressModify = (EditText) findViewById(R.id.etState_CustomerAddressModify);
            etPincode_CustomerAddressModify = (EditText) findViewById(R.id.etPincode_CustomerAddressModify);
            etCountry_CustomerAddressModify = (EditText) findViewById(R.id.etCountry_CustomerAddressModify);
            btnSave_CustomerAddressModify = (Button) findViewById(R.id.btnSave_CustomerAddressModify);
            btnCancel_CustomerAddressModify = (Button) findViewById(R.id.btnCancel_CustomerAddressModify);
            llCurrentLocationCustomerAddressModify = (LinearLayout) findViewById(R.id.llCurrentLocationCustomerAddressModify);

            // Concatenating with "" turns a missing extra into the text "null", so without an
            // "AddorEdit" extra neither the Add nor the Edit branch runs on save.
            LayoutHeading = "" + getIntent().getStringExtra("Title");
            AddorEdit = "" + getIntent().getStringExtra("AddorEdit");
            setTitle(LayoutHeading);

            // Read once here, so the user id sent with the request is the one in the session when
            // the screen opened.
            User_id = sessionManager.getUserId() + "";

            btnCancel_CustomerAddressModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AddAddressAct.this, AddressList.class));
                    finish();
                }
            });
            // Edit mode fills the form from extras and keeps the server id for the update call;
            // any missing extra shows up as the text "null" in its field.
            if (AddorEdit.equals("Edit")) {
                address_saveid = getIntent().getStringExtra("id") + "";
                etName_CustomerAddressModify.setText("" + getIntent().getStringExtra("name"));
                etAddress_CustomerAddressModify.setText("" + getIntent().getStringExtra("address"));
                etLandmark_CustomerAddressModify.setText("" + getIntent().getStringExtra("landmark"));
                etCity_CustomerAddressModify.setText("" + getIntent().getStringExtra("city"));
                etState_CustomerAddressModify.setText("" + getIntent().getStringExtra("state"));
                etCountry_CustomerAddressModify.setText("" + getIntent().getStringExtra("country"));
                etPincode_CustomerAddressModify.setText("" + getIntent().getStringExtra("pincode"));

                btnSave_CustomerAddressModify.setText("Update");
            }
            llCurrentLocationCustomerAddressModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Runtime permission checks only apply from Android M on; older versions
                        // grant permissions at install, so the address lookup runs directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            if (checkPermission()) {
                                getAddress();
                            } else {
                                requestPermission();
                            }
                        } else {
                            getAddress();
                        }

                    } catch (Exception e) {
                        // Catches failures from the permission or geocoding path that getAddress
                        // does not handle itself, such as exceptions other than IOException.
                        Toast.makeText(AddAddressAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            btnSave_CustomerAddressModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are read fresh from the EditTexts on every tap, so text placed by
                    // getAddress or typed by hand is what gets saved.
                    CusName = etName_CustomerAddressModify.getText().toString().trim();
                    CusAddress = etAddress_CustomerAddressModify.getText().toString().trim();
                    CusLandmark = etLandmark_CustomerAddressModify.getText().toString().trim();
                    CusCity = etCity_CustomerAddressModify.getText().toString().trim();
                    CusState = etState_CustomerAddressModify.getText().toString().trim();
                    CusCountry = etCountry_CustomerAddressModify.getText().toString().trim();
                    CusPincode = etPincode_CustomerAddressModify.getText().toString().trim();

                    // Each field is checked on its own so that every empty field shows its error
                    // at once instead of stopping at the first one.
                    if (CusName.equals("")) etName_CustomerAddressModify.setError("Input CusName");
                    else etName_CustomerAddressModify.setError(null);
                    if (CusAddress.equals(""))
                        etAddress_CustomerAddressModify.setError("Input Address");
                    else etAddress_CustomerAddressModify.setError(null);
                    if (CusLandmark.equals(""))
                        etLandmark_CustomerAddressModify.setError("Input CusLandmark");
                    else etLandmark_CustomerAddressModify.setError(null);
                    if (CusCity.equals(""))
                        etCity_CustomerAddressModify.setError("Input City");
                    else etCity_CustomerAddressModify.setError(null);
                    if (CusState.equals(""))
                        etState_CustomerAddressModify.setError("Input State");
                    else etState_CustomerAddressModify.setError(null);
                    if (CusCountry.equals(""))
                        etCountry_CustomerAddressModify.setError("Input Country");
                    else etCountry_CustomerAddressModify.setError(null);
                    if (CusPincode.equals(""))
                        etPincode_CustomerAddressModify.setError("Input Pincode");
                    else etPincode_CustomerAddressModify.setError(null);

                    // An empty branch means nothing is sent while any field is blank; the errors
                    // set above are the only feedback.
                    if (CusName.equals("") || CusAddress.equals("") || CusLandmark.equals("")
                            || CusCity.equals("") || CusState.equals("") || CusCountry.equals("") || CusPincode.equals(""))
                        ;
                    else {
                        // values are placed into the request query string
                        CusName = Uri.encode(CusName);
                        // Encoding keeps spaces and separators from breaking the query, e.g. "12
                        // Main St & Co" becomes "12%20Main%20St%20%26%20Co", so the "&" stays
                        // inside the address value.
                        CusAddress = Uri.encode(CusAddress);
                        CusLandmark = Uri.encode(CusLandmark);
                        CusCity = Uri.encode(CusCity);
                        CusState = Uri.encode(CusState);
                        CusCountry = Uri.encode(CusCountry);
                        CusPincode = Uri.encode(CusPincode);


                        // Any AddorEdit value other than "Add" or "Edit" leaves the validated form
                        // unsent.
                        if (AddorEdit.equals("Add")) {
                            new CustomerAddressAddAsyn().execute();
                        } else if (AddorEdit.equals("Edit")) {
                            new CustomerAddressEditAsyn().execute();
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports true when either the GPS or the network provider is on; a provider whose check
     * throws counts as disabled because its flag stays false.
     */
    public boolean isLocationServiceEnabled() {
        LocationManager lm = null;
        boolean gps_enabled = false,network_enabled = false;
        if(lm==null)
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // exceptions will be thrown if provider is not permitted.
        try{gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
        try{network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}

        return gps_enabled || network_enabled;
    }

    @Override
    public void onBackPressed() {
        // The base call finishes this activity, and AddressList is then started in its place.
        super.onBackPressed();
        startActivity(new Intent(AddAddressAct.this, AddressList.class));
        finish();
    }

    /**
     * Sends a new address in the background and reads the integer "success" and "error" fields
     * from the JSON reply; a Success of 1 returns to the address list.
     */
    class CustomerAddressAddAsyn extends AsyncTask<Void, String, String> {
        ProgressDialog progress;
        int Success, Error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shows an indeterminate dialog on the UI thread while the request runs;
                // onPostExecute dismisses it.
                progress = ProgressDialog.show(AddAddressAct.this, "", "Loading", true);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            param.add(0, "tag=promotions");
            try {
                // The URL is built by concatenation, so it relies on the save handler having
                // already URL-encoded every Cus* value.
                json = jsonparser.getJSONObject("http://www.grocery-shop.example/api/add_address" + "?" + "user_id=" + User_id + "&" + "name=" + CusName + "&" + "address=" + CusAddress + "&" +
                        "landmark=" + CusLandmark + "&" + "city=" + CusCity + "&" + "state=" + CusState + "&" + "country=" + CusCountry + "&" + "pincode=" + CusPincode, param);
                Log.i("JSON", json.toString());
                // getInt throws if the key is missing or not numeric; the catch below then leaves
                // Success at its default 0.
                Success = json.getInt("success");
                Error = json.getInt("error");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progress.dismiss();
            // Any value other than 1, including 0 after a failed request or parse, counts as
            // failure and keeps the user on the form.
            if (Success == 1) {
                finish();
                startActivity(new Intent(AddAddressAct.this, AddressList.class));
                Toast.makeText(AddAddressAct.this, "Customer Address Added Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AddAddressAct.this, "Customer Address Not Added, Kindly try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as the add task, but it also sends address_saveid so the server updates the stored
     * address instead of creating one.
     */
    class CustomerAddressEditAsyn extends AsyncTask<Void, String, String> {
        ProgressDialog progress;
        int Success, Error;
        String msg,error_msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progress = ProgressDialog.show(AddAddressAct.this, "Please wait", "Loading", true);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            param.add(0, "tag=promotions");

            try {
                // address_saveid is not URL-encoded, unlike the other values; it comes from the
                // "id" extra as given.
                json = jsonparser.getJSONObject("http://www.grocery-shop.example/api/edit_address" + "?" + "address_saveid=" + address_saveid + "&" +
                        "user_id=" + User_id + "&" + "name=" + CusName + "&" + "address=" + CusAddress + "&" + "landmark=" +
                        CusLandmark + "&" + "city=" + CusCity + "&" + "state=" + CusState + "&" + "country=" + CusCountry + "&" + "pincode=" + CusPincode, param);
                Log.i("JSON", json.toString());
                Success = json.getInt("success");
                Error = json.getInt("error");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progress.dismiss();
            // Only a Success of 1 leaves the screen; otherwise the form stays filled so the user
            // can retry.
            if (Success == 1) {
                Toast.makeText(AddAddressAct.this, "Customer Address Updated Successfully", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(AddAddressAct.this, AddressList.class));
                finish();
            } else {
                Toast.makeText(AddAddressAct.this, "Customer Address Not Updated, Kindly try again", Toast.LENGTH_SHORT).show();
            }
        }
    }






    /**
     * Checks only ACCESS_FINE_LOCATION; coarse location alone does not count as granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION );
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    private void requestPermission() {

        try {
            // When Android says a rationale should be shown, only a toast appears and no
            // permission request is made on this tap.
            if (ActivityCompat.shouldShowRequestPermissionRationale(AddAddressAct.this, ACCESS_FINE_LOCATION)) {
                Toast.makeText(context, "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();

            } else {

                ActivityCompat.requestPermissions(AddAddressAct.this, new String[]{ACCESS_FINE_LOCATION,}, PERMISSION_REQUEST_CODE);
                // requestPermissions returns at once, so getAddress runs before the user has
                // answered the dialog.
                getAddress();
            }
        } catch (Exception e) {
            utilHelper.Message(context,e.getMessage());
        }
    }

    /**
     * Fills the address, city, state, country and pincode fields from the first geocoder result
     * for the device's current coordinates; the name and landmark fields are left for the user.
     */
    private void getAddress() {
        try {
            // With both providers off, this opens the system location settings and returns; the
            // user has to tap the location row again afterwards.
            if(!isLocationServiceEnabled())
            {
                Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS  );
                startActivity(myIntent);
            }
            else    {
                // A new tracker is built from the activity context on each lookup, replacing the
                // one created in onCreate.
                gps = new GPSTracker(AddAddressAct.this);
                double lat=gps.getLatitude();
                double lng=gps.getLongitude();
                // Asks for at most one result; the list may come back empty when no address
                // matches the coordinates.
                addresses= geocoder.getFromLocation(lat,lng,1);
                if(addresses.size()!=0)
                {      CusAddress  = Objects.toString(addresses.get(0).getAddressLine(0), "") ;
                CusCity     = Objects.toString(addresses.get(0).getLocality(), "");
                CusState    = Objects.toString(addresses.get(0).getAdminArea(), "");
                CusCountry  = Objects.toString(addresses.get(0).getCountryName(), "");
                CusPincode  = Objects.toString(addresses.get(0).getPostalCode(), "");
                etAddress_CustomerAddressModify.setText(CusAddress);
                etPincode_CustomerAddressModify.setText(CusPincode);
                etCity_CustomerAddressModify.setText(CusCity);
                etState_CustomerAddressModify.setText(CusState);
                etCountry_CustomerAddressModify.setText(CusCountry);

                }
                else
                    utilHelper.Message(context,"Unble to get Location, Kindly add address manually");

            }
        }catch(IOException e)
        {
            // Geocoder failures such as a missing network backend arrive as IOException and are
            // reported through UtilHelper.
            utilHelper.Message(context,e.getMessage());
        }

    }
    boolean canGetLocation=false;




}
