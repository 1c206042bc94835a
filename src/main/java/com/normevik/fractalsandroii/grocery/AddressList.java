/*
 * Shows the signed-in user's saved delivery addresses from a web API, lets one be chosen, edited,
 * deleted or added, and passes the chosen one on to the delivery-option screen. onCreate wires the
 * views and calls InternetChecking, which either starts CustomerAddressAsynTask or shows a dialog
 * whose Retry calls InternetChecking again. The load task parses rows off the UI thread, then in
 * onPostExecute swaps them into CustomerAddArray, resets Selectedpos to 0 and installs a fresh
 * ListAdapterView. Row taps keep Selectedpos, Global.Id and Address in step. A confirmed delete
 * stores the id in address_saveid and runs CustomerAddressDelAsyn, which reloads the list when it
 * finishes.
 */
package com.normevik.fractalsandroii.grocery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.InternetDetector;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressList extends AppCompatActivity {

    private TabLayout tabLayout;
    JSONParser jsonparser;
    /**
     * Shared by both tasks, each of which assigns it from its background thread.
     */
    JSONObject json;
    SessionManager sessionManager;
    String User_id;
    ProgressBar NewProgressBar;
    ImageView ProgressLogo, btnAddCustomerAddress_CusCurAdd;
    TextView tvSave_CustomerAddress;
    LinearLayout tvSave_CustomerAddress_layout;
    ListView lvAddCustomerAddress_CusCurAdd;
    /**
     * Extra request parameters handed to JSONParser by both tasks; each doInBackground inserts its
     * tag at index 0 before making its request.
     */
    List<String> param = new ArrayList<String>();


    InternetDetector internetDetector;

    private Toolbar toolbar;

    /**
     * The rows on screen, one map per address keyed id, name, address, landmark, city, state,
     * country and pincode. Only the load task's onPostExecute replaces it, as a whole. The adapter
     * and the click handlers read it by position.
     */
    ArrayList<HashMap<String, String>> CustomerAddArray = new ArrayList<HashMap<String, String>>();

    /**
     * Index of the row the Save button uses. Row and radio taps set it, and each load resets it to
     * 0, so it stays valid for any non-empty list.
     */
    int Selectedpos;
    String FROMHOME = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_address);
        try {
            // Publishes this instance through Global, here and again below as
            // CustomerCurrentAddress, so code outside this class can reach the running screen.
            Global.AddressList = AddressList.this;

            jsonparser = new JSONParser(AddressList.this);
            sessionManager = new SessionManager(AddressList.this);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setTitle("Choose Delivery Location");
            toolbar.setNavigationIcon(R.drawable.backwhite);
            Global.CustomerCurrentAddress = this;
            tvSave_CustomerAddress_layout = (LinearLayout) findViewById(R.id.tvSave_CustomerAddress_layout);
            try
            {
                // Concatenating with "" turns a missing extra into the text "null". Only an extra
                // equal to "FROMHOME" hides the Save bar; any other value, or none, leaves it
                // visible.
                FROMHOME = "" + getIntent().getStringExtra("FROMHOME");

                if (FROMHOME.equals("FROMHOME"))
                {
                    tvSave_CustomerAddress_layout.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                FROMHOME = "";
            }
            internetDetector = new InternetDetector(getApplicationContext());

            NewProgressBar = (ProgressBar) findViewById(R.id.NewProgressBar_cusadd);
            ProgressLogo = (ImageView) findViewById(R.id.ProgressLogo_cusadd);
            tvSave_CustomerAddress = (TextView) findViewById(R.id.tvSave_CustomerAddress);

            // The inline spinner stays hidden until a delete runs; loading uses a ProgressDialog
            // instead.
            NewProgressBar.setVisibility(View.GONE);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    finish();

                }
            });

            btnAddCustomerAddress_CusCurAdd = (ImageView) findViewById(R.id.btnAddCustomerAddress_CusCurAdd);

            lvAddCustomerAddress_CusCurAdd = (ListView) findViewById(R.id.lvAddCustomerAddress_CusCurAdd);

            // The same "" prefix turns a null user id into the text "null" in the request URLs.
            User_id = "" + sessionManager.getUserId();

            // Starts the first load. The list stays empty until the task's onPostExecute installs
            // an adapter.
            InternetChecking();

            btnAddCustomerAddress_CusCurAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(AddressList.this, AddAddressAct.class);
                    intent.putExtra("Title", "Add New Address");
                    intent.putExtra("AddorEdit", "Add");
                    startActivity(intent);
                    // Closes this screen so it is not left behind AddAddressAct.
                    finish();


                }
            });
            tvSave_CustomerAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no rows there is nothing at Selectedpos, so the toast replaces the
                    // lookup in an empty list.
                    if (CustomerAddArray.size() == 0) {
                        Toast.makeText(AddressList.this, "Select any one address", Toast.LENGTH_SHORT).show();
                    } else {

                        Global.Id = CustomerAddArray.get(Selectedpos).get("id");
                        // the row shown checked, whether or not it was touched
                        Address = addressText(Selectedpos);
                        // An empty id from the server stops the move to DeliveryOption, but
                        // Global.Id and Address have still been updated.
                        if(Global.Id.length()!=0)
                        {
                            Intent intent = new Intent(AddressList.this, DeliveryOption.class);
                            intent.putExtra("Address", Address);
                            startActivity(intent);
                        }
                    }


                }
            });
        } catch (Exception e) {
            // Any exception while wiring the screen ends setup at that step and only shows its
            // message. Views after the failing step get no listeners.
            Toast.makeText(AddressList.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    void InternetChecking() {
        // A false result shows MyDialogFragment, whose Retry comes back here, so the check repeats
        // as often as Retry is pressed.
        boolean isConnectionExist = internetDetector.checkMobileInternetConn();
        if (isConnectionExist) {
            new CustomerAddressAsynTask().execute();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            MyDialogFragment dialog = new MyDialogFragment();
            dialog.show(fm, "Sample Fragment");
        }
    }

    /**
     * Loads the user's addresses and rebuilds the list. Each run needs a new instance, because an
     * AsyncTask executes only once.
     */
    class CustomerAddressAsynTask extends AsyncTask<Void, Integer, String> {
        ProgressDialog progressDialog;
        int Success, Error;
        String error_msg, msg;
        // filled in the background, shown in onPostExecute: the list view reads CustomerAddArray meanwhile
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(CustomerAddArray);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // Indeterminate, so it shows only that a load is under way. If showing it fails
                // the error is ignored, and onPostExecute catches the failed dismiss.
                progressDialog = ProgressDialog.show(AddressList.this, "", "Loadings...", true);

            } catch (Exception e) {

            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Void... params) {

            param.add(0, "tag=promotions");

            try {

                // The response must carry integer success and error fields. A missing field, a
                // null json or a network failure throws into the catch below, leaving rows as
                // copied from the current list.
                json = jsonparser
                        .getJSONObject("http://www.grocery-api.example/api/addresslist?user_id=" + User_id, param);

                Log.i("JSON", json.toString());

                Success = json.getInt("success");

                Error = json.getInt("error");

                // An error of 1 leaves rows untouched, so the previous addresses stay on screen;
                // any other value replaces them with the address array.
                if (Error == 1) {

                    error_msg = json.getString("error_msg");

                } else {

                    msg = json.getString("msg");

                    // Parsed rows replace what was copied in rather than extending it. If parsing
                    // stops part way, the rows already added are what onPostExecute shows.
                    rows.clear();

                    JSONArray jsonArray = json
                            .getJSONArray("address");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // getString throws when a field is absent, so one incomplete address ends
                        // the loop, dropping that address and every one after it.
                        String id = jsonArray.getJSONObject(i).getString("id");
                        String name = jsonArray.getJSONObject(i).getString("name");
                        String address = jsonArray.getJSONObject(i).getString("address");
                        String landmark = jsonArray.getJSONObject(i).getString("landmark");
                        String city = jsonArray.getJSONObject(i).getString("city");
                        String state = jsonArray.getJSONObject(i).getString("state");
                        String country = jsonArray.getJSONObject(i).getString("country");
                        String pincode = jsonArray.getJSONObject(i).getString("pincode");

                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("id", id);
                        map.put("name", name);
                        map.put("address", address);
                        map.put("landmark", landmark);
                        map.put("city", city);
                        map.put("state", state);
                        map.put("country", country);
                        map.put("pincode", pincode);

                        rows.add(map);

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // If the dialog was never shown it is null and this throws. The catch lets the
                // list still update.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            CustomerAddArray = rows;
            Selectedpos = 0; // the new adapter checks the first row
            lvAddCustomerAddress_CusCurAdd.setAdapter(new ListAdapterView());
        }
    }

    /**
     * Draws CustomerAddArray as a single-choice list. mCheckedPosition starts at 0 for each new
     * adapter and marks the row whose radio button is checked.
     */
    class ListAdapterView extends BaseAdapter {
        int mCheckedPosition;

        @Override
        public int getCount() {
            return CustomerAddArray.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated on every call and the recycled one is ignored, so the
            // listeners below are always bound to this position.
            view = inflater.inflate(R.layout.customer_address_listitem, null);

            TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            TextView tvLandmark = (TextView) view.findViewById(R.id.tvLandmark);
            TextView tvCity = (TextView) view.findViewById(R.id.tvCity);
            TextView tvState = (TextView) view.findViewById(R.id.tvState);
            TextView tvCountry = (TextView) view.findViewById(R.id.tvCountry);
            TextView tvPincode = (TextView) view.findViewById(R.id.tvPincode);
            ImageView ivDeleteAddress = (ImageView) view.findViewById(R.id.ivDeleteAddress);
            ImageView ivEditAddress = (ImageView) view.findViewById(R.id.ivEditAddress);
            RadioButton rbtnSelect = (RadioButton) view.findViewById(R.id.rbtnSelect);
            LinearLayout llCustomerAddress = (LinearLayout) view.findViewById(R.id.llCustomerAddress);

            Log.i("Position : ", "" + position);
            Log.i("address", "" + CustomerAddArray.get(position).get("address"));
            Log.i("landmark", "" + CustomerAddArray.get(position).get("landmark"));
            Log.i("city", "" + CustomerAddArray.get(position).get("city"));
            Log.i("state", "" + CustomerAddArray.get(position).get("state"));
            Log.i("country", "" + CustomerAddArray.get(position).get("country"));
            Log.i("pincode", "" + CustomerAddArray.get(position).get("pincode"));

            tvAddress.setText("" + CustomerAddArray.get(position).get("address"));
            tvLandmark.setText("" + CustomerAddArray.get(position).get("landmark"));
            tvCity.setText("" + CustomerAddArray.get(position).get("city"));
            tvState.setText("" + CustomerAddArray.get(position).get("state"));
            tvCountry.setText("" + CustomerAddArray.get(position).get("country"));
            tvPincode.setText("" + CustomerAddArray.get(position).get("pincode"));

            ivEditAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(AddressList.this, AddAddressAct.class);
                    intent.putExtra("Title", "Update Address");
                    intent.putExtra("AddorEdit", "Edit");
                    // Every field of the row is passed along with its id, and finish() then closes
                    // this list, as the Add button does.
                    intent.putExtra("id", CustomerAddArray.get(position).get("id"));
                    intent.putExtra("name", CustomerAddArray.get(position).get("name"));
                    intent.putExtra("address", CustomerAddArray.get(position).get("address"));
                    intent.putExtra("landmark", CustomerAddArray.get(position).get("landmark"));
                    intent.putExtra("city", CustomerAddArray.get(position).get("city"));
                    intent.putExtra("state", CustomerAddArray.get(position).get("state"));
                    intent.putExtra("country", CustomerAddArray.get(position).get("country"));
                    intent.putExtra("pincode", CustomerAddArray.get(position).get("pincode"));
                    startActivity(intent);
                    finish();
                }
            });

            ivDeleteAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            AddressList.this);
                    alert.setTitle("Confirmation");
                    alert.setMessage("remove address list from this page?");
                    alert.setCancelable(false);
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Kept in a field because the delete task reads address_saveid in
                            // doInBackground, so it must be set before execute. If two deletes
                            // overlap, both use whichever id was stored last.
                            address_saveid = "" + CustomerAddArray.get(position).get("id");
                            new CustomerAddressDelAsyn().execute();
                        }
                    });
                    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
            });

            // Each redraw after notifyDataSetChanged sets every row from mCheckedPosition, so at
            // most one radio button is checked.
            if (position == mCheckedPosition) {
                rbtnSelect.setChecked(true);
            } else {
                rbtnSelect.setChecked(false);
            }

            rbtnSelect.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Both indexes move together: mCheckedPosition drives the redraw, and
                    // Selectedpos is what Save reads.
                    mCheckedPosition = position;
                    Selectedpos = position;
                    notifyDataSetChanged();

                    Global.Id = CustomerAddArray.get(position).get("id");

                    Address = addressText(position);
                    // Returning false lets the radio button still handle the touch itself. This
                    // listener runs on every touch event, so a single tap sets the same values
                    // more than once.
                    return false;
                }
            });

            llCustomerAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row selects it just as the radio button does, so
                    // Save and Global.Id follow whichever row was chosen last.
                    mCheckedPosition = position;
                    Selectedpos = position;
                    Global.Id = CustomerAddArray.get(position).get("id");

                    notifyDataSetChanged();

                    Address = addressText(position);
                }
            });
            return view;
        }
    }

    /**
     * Static so the system can recreate it. It reaches the activity only through getActivity(),
     * which must be an AddressList for Retry's cast to succeed.
     */
    @SuppressLint("ValidFragment")
    public static class MyDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                    .setTitle("No Internet Connection")
                    .setMessage("A network connection is required to complete this task.Please connect to a Wi-Fi or Data network.")
                    // Set Positive Button
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        // Retry reruns the check rather than loading directly, so a connection
                        // that is still missing brings this dialog back.
                        public void onClick(DialogInterface dialog, int which) {
                            ((AddressList) getActivity()).InternetChecking();
                        }
                    });
            // Create Alert Dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // Return Alert Dialog
            return alertDialog;
        }
    }

    //*****************CustomerAddressDelete*********************

    String address_saveid, Address = "";

    /** The delivery address text of one row, as it is sent on to the slot screen. */
    String addressText(int position) {
        // Example: a row with name A, address B, landmark C, city D, state E, country F and
        // pincode 123 gives "Mr. A,\nB,\nC,\nD,\nE,\nF,\n123.", one part per line. A missing key
        // appears as null.
        HashMap<String, String> row = CustomerAddArray.get(position);
        return "Mr. " + row.get("name") + ",\n" + row.get("address") + ",\n" + row.get("landmark") + ",\n"
                + row.get("city") + ",\n" + row.get("state") + ",\n" + row.get("country") + ",\n"
                + row.get("pincode") + ".";
    }

    /**
     * Deletes the address whose id is in address_saveid, shows the server's message, then reloads
     * the whole list.
     */
    class CustomerAddressDelAsyn extends AsyncTask<Void, Integer, String> {

        int Success, Error;
        String error_msg, msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                // MULTIPLY tints the spinner's indeterminate drawable with the given ARGB colour.
                NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CC00, PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {

            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Void... voids) {

            param.add(0, "tag=promotions");

            try {

                // Both ids go in the query string, and param again carries the tag inserted just
                // above.
                json = jsonparser.getJSONObject("http://www.grocery-api.example/api/delete_address?address_saveid=" + address_saveid +
                        "&user_id=" + User_id, param);

                Log.i("JSON", json.toString());

                Success = json.getInt("success");
                Error = json.getInt("error");

                // Here success picks which message is read, whereas the load task checks error: 0
                // expects error_msg, and any other value expects msg.
                if (Success == 0) {

                    error_msg = json.getString("error_msg");

                } else {

                    msg = json.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            NewProgressBar.setVisibility(View.GONE);
            ProgressLogo.setVisibility(View.GONE);
            // Only a success of exactly 1 counts as deleted. If the request threw before success
            // was read, Success keeps its default of 0 and the else branch runs.
            if (Success == 1) {
                Toast.makeText(AddressList.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AddressList.this, error_msg, Toast.LENGTH_SHORT).show();
            }
            // Reloads whatever the outcome, so the list matches the server after both successful
            // and failed deletes. This call bypasses InternetChecking.
            new CustomerAddressAsynTask().execute();
        }
    }
}
