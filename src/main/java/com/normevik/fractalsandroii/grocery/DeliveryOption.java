/*
 * Lets the user pick a delivery time slot before payment. On creation it wires up the toolbar and
 * Continue button and shows the local item count. If the mobile connection check passes, it runs a
 * background task that downloads slots from the server; otherwise it shows a retry dialog that
 * reruns the check. The task flattens the server's per-date slot groups into DeliverySlotsArray,
 * which the slot-picker dialog's adapter reads directly by position. Choosing an available slot
 * writes its date, time range and id into Global fields and into the timings label, and Continue
 * forwards that label text and the delivery address to PaymentActivity.
 */
package com.normevik.fractalsandroii.grocery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.fractalsandroii.grocery.support.Database;
import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.InternetDetector;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryOption extends AppCompatActivity {

    private Toolbar toolbar_deliveryoption_trolley;

    TextView tvDeliveryTimings, tvCount_DeliveryOption;
    Spinner spnDeliveryTimings;
    SessionManager session;
    LinearLayout llContinue_DeliveryOption, llShowHide_DeliveryOption;
    RelativeLayout rlShowSlotTimings;

    /**
     * Request parameters for the slot call; doInBackground inserts the tag entry at index 0 each
     * time it runs.
     */
    List<String> param = new ArrayList<String>();
    JSONParser jsonparser;
    JSONObject json;
    JSONArray jsonArr;
    String UserId;
    ProgressBar NewProgressBar;
    ImageView ProgressLogo;

    ImageView ivDropdown_ProductDetails;
    /**
     * Delivery address taken from the launching intent and passed unchanged to PaymentActivity on
     * Continue.
     */
    String Address ="";
    String New_Date;
    String Old_Date;
    ArrayList<HashMap<String, String>> DeliverySlotsDateArray = new ArrayList<HashMap<String, String>>();
    /**
     * Flat list of slot maps, one per slot across all dates, in server order. Each map has id,
     * slotno, starttime, endtime, status, date and valued keys, and adjacent entries with equal
     * dates form one date group in the picker.
     */
    ArrayList<HashMap<String, String>> DeliverySlotsArray = new ArrayList<HashMap<String, String>>();
    InternetDetector internetDetector;
    /**
     * Built at field initialisation with the activity as context, then queried in onCreate for the
     * item count.
     */
    Database db_Helper = new Database(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_option);

        try {
            New_Date = "";
            Old_Date = "";
            jsonparser = new JSONParser(this);
            session = new SessionManager(this);
            // Stores this instance in two shared Global fields.
            Global.DeliveryOptionActivity = this;
            Global.DeliveryOption = this;
            // The empty-string prefix makes the value a String even when the extra is absent,
            // giving the text "null" in that case.
            Address = "" + getIntent().getStringExtra("Address");
            /**** Actionbar *****/
            toolbar_deliveryoption_trolley = (Toolbar) findViewById(R.id.toolbar_deliveryoption_trolley);
            setSupportActionBar(toolbar_deliveryoption_trolley);
            setTitle("Delivery Options");
            toolbar_deliveryoption_trolley.setNavigationIcon(R.drawable.backwhite);
            /*** Define Id ***/
            llContinue_DeliveryOption = (LinearLayout) findViewById(R.id.llContinue_DeliveryOption);
            llShowHide_DeliveryOption = (LinearLayout) findViewById(R.id.llShowHide_DeliveryOption);
            rlShowSlotTimings = (RelativeLayout) findViewById(R.id.rlShowSlotTimings);
            tvDeliveryTimings = (TextView) findViewById(R.id.tvDeliveryTimings);
            tvCount_DeliveryOption = (TextView) findViewById(R.id.tvCount_DeliveryOption);
            NewProgressBar = (ProgressBar) findViewById(R.id.NewProgressBar_DeliveryOption);
            ProgressLogo = (ImageView) findViewById(R.id.ProgressLogo_DeliveryOption);
            ivDropdown_ProductDetails = (ImageView) findViewById(R.id.ivDropdown_ProductDetails);
            internetDetector = new InternetDetector(getApplicationContext());

            /*** Button Continue OnClick ***/
            llContinue_DeliveryOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String timings = tvDeliveryTimings.getText().toString().trim();
                    if (!timings.equals("Choose Delivery Slot")) {
                        Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);
                        intent.putExtra("timings", timings);
                        intent.putExtra("Address", Address);
                        startActivity(intent);
                    } else {
                        Snackbar.make(v, "Please Select Delivery Time!", Snackbar.LENGTH_SHORT).show();
                    }
                }
            });

            toolbar_deliveryoption_trolley.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            UserId = "" + session.getUserId();
            // Row count of the local QTY_MASTER table, shown as for example "3 Items".
            int ret = db_Helper.GetTableCount("QTY_MASTER");
            tvCount_DeliveryOption.setText(ret + " Items");

            InternetChecking();
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the slot download when the mobile connection check passes, otherwise shows the
     * no-internet dialog. The dialog's Retry button calls this method again, so each retry
     * re-checks before loading.
     */
    void InternetChecking() {
        boolean isConnectionExist = internetDetector.checkMobileInternetConn();
        if (isConnectionExist) {
            new DeliverySlotsAsynTask().execute();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            MyDialogFragment dialog = new MyDialogFragment();
            dialog.show(fm, "Sample Fragment");
        }
    }
// . . . . . . . . . . Dialog for NO INTERNET . . . . . . . . . .

    @SuppressLint("ValidFragment")
    public static class MyDialogFragment extends DialogFragment {

        /**
         * Retry casts the host activity to DeliveryOption before calling InternetChecking, so this
         * dialog must only be shown from that activity.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return
                    new AlertDialog.Builder(getActivity())
                            .setTitle("No Internet Connection")
                            .setMessage("A network connection is required to complete this task." +
                                    "Please connect to a Wi-Fi or Data network.")
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener()

                                    {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((DeliveryOption) getActivity()).InternetChecking();
                                        }
                                    }
                            )
                            .create();
        }
    }

    // . . . . . . . . . . Delivery Slots AsyncTask . . . . . . . . . .
    class DeliverySlotsAsynTask extends AsyncTask<Void, Integer, String> {
        /**
         * Scratch fields reused for each slot parsed in doInBackground.
         */
        String id, slotno, starttime, endtime, date;

        /**
         * Hides the Continue button and slot section and shows a progress bar tinted by
         * multiplying its drawable with an opaque green. onPostExecute restores the visibility.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            llContinue_DeliveryOption.setVisibility(View.GONE);
            llShowHide_DeliveryOption.setVisibility(View.GONE);
            NewProgressBar.setVisibility(View.VISIBLE);
            ProgressLogo.setVisibility(View.VISIBLE);
            NewProgressBar.getIndeterminateDrawable().setColorFilter
                    (0xFF00CC00, PorterDuff.Mode.MULTIPLY);
        }

        /**
         * Runs off the UI thread and posts the parameters to the slots endpoint. It expects a
         * "slot" array in which each element has a date and a nested "slots" array. Every nested
         * slot becomes one map tagged with its parent's date, so two dates with three slots each
         * yield six entries. Any exception, including a missing key, stops parsing and keeps
         * whatever entries were already added. The return value is always null; the result is
         * carried in DeliverySlotsArray.
         */
        @Override
        protected String doInBackground(Void... strings) {
            param.add(0, "tag=promotions");

            try {
                json = jsonparser.getJSONObject("http://grocery-shop.example/api/slots", param);
                Log.i("JSON", "" + json.toString());
                /**** Parsing delivery slots ****/
                DeliverySlotsArray.clear();
                jsonArr = json.getJSONArray("slot");
                for (int i = 0; i < jsonArr.length(); i++) {
                    date = jsonArr.getJSONObject(i).getString("date");
                    JSONArray jsonArray = jsonArr.getJSONObject(i).getJSONArray("slots");
                    if (jsonArray.length() != 0 ) {
                        for (int j = 0; j < jsonArray.length(); j++) {

                            id = jsonArray.getJSONObject(j).getString("id");
                            slotno = jsonArray.getJSONObject(j).getString("slotno");
                            starttime = jsonArray.getJSONObject(j).getString("starttime");
                            endtime = jsonArray.getJSONObject(j).getString("endtime");
                            // Status is read as an int and kept as text. "1" marks a selectable
                            // slot, and "0" marks one drawn struck through in the picker.
                            String status = "" + jsonArray.getJSONObject(j).getInt("status");

                            HashMap<String, String> slot = new HashMap<String, String>();
                            slot.put("id", id);
                            slot.put("slotno", slotno);
                            slot.put("starttime", starttime);
                            slot.put("endtime", endtime);
                            slot.put("status", status);
                            slot.put("date", date);
                            slot.put("valued", "1");
                            DeliverySlotsArray.add(slot);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Back on the UI thread. With at least one slot, it seeds Global.slottime from the first
         * slot and sets the placeholder label; with none, it shows a toast. The picker listener
         * and the restored visibility are set in both cases.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (DeliverySlotsArray.size() != 0) {
                    String starttime = "" + DeliverySlotsArray.get(0).get("starttime");
                    String endtime = "" + DeliverySlotsArray.get(0).get("endtime");
                    Global.slottime = starttime + " - " + endtime;
                    tvDeliveryTimings.setText("Choose Delivery Slot");
                } else {
                    Toast.makeText(DeliveryOption.this, "Unable to load delivery slots, Kindly try again", Toast.LENGTH_SHORT).show();
                }
                // Each tap on the slot row builds a new dialog with a fresh adapter over the
                // current DeliverySlotsArray, so the list reflects the latest download.
                rlShowSlotTimings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Dialog d = new Dialog(DeliveryOption.this, R.style.AppCompatAlertDialogStyle);
                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        d.setContentView(R.layout.delivery_slot_dialog);
                        d.setCancelable(true);
                        d.setCanceledOnTouchOutside(true);
                        d.show();

                        ListView sel_listview = null;
                        ListAdapterView listadapterview = null;
                        sel_listview = (ListView) d.findViewById(R.id.delivery_selpacksize_list);
                        listadapterview = new ListAdapterView();
                        sel_listview.setAdapter(listadapterview);
                        listadapterview.notifyDataSetChanged();

                        sel_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Positions map one-to-one onto DeliverySlotsArray, since the
                                // adapter's count is that list's size. Only status "1" slots are
                                // accepted. The choice sets the shared date, time range and id,
                                // updates the label that Continue reads, and closes the dialog.
                                if (DeliverySlotsArray.get(position).get("status").equals("1")) {
                                    String date = "" + DeliverySlotsArray.get(position).get("date");
                                    Global.sel_slot_date = date;
                                    String starttime = "" + DeliverySlotsArray.get(position).get("starttime");
                                    String endtime = "" + DeliverySlotsArray.get(position).get("endtime");
                                    Global.slottime = starttime + " - " + endtime;
                                    // Two spaces separate the date from the range, so date D with
                                    // 09:00 and 11:00 gives "D  09:00 - 11:00".
                                    tvDeliveryTimings.setText(date + "  " + Global.slottime);
                                    Global.delivery_id = "" + DeliverySlotsArray.get(position).get("id");
                                    d.cancel();
                                } else {
                                    Toast.makeText(DeliveryOption.this, "Please Select Valid Timing!", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                    }
                });

                llContinue_DeliveryOption.setVisibility(View.VISIBLE);
                llShowHide_DeliveryOption.setVisibility(View.VISIBLE);
                NewProgressBar.setVisibility(View.GONE);
                ProgressLogo.setVisibility(View.GONE);
            } catch (Exception e) {
                Toast.makeText(DeliveryOption.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adapter for the picker list; it reads slots from the enclosing activity's DeliverySlotsArray
     * by position.
     */
    class ListAdapterView extends BaseAdapter {
        boolean isNextStrikeout = false;

        @Override
        public int getCount() {
            return DeliverySlotsArray.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a new row on every call rather than reusing the recycled view, so no row
         * carries state from an earlier one. It shows the date header only on the first row of
         * each run of equal dates, judged by comparison with the previous entry. For dates A, A,
         * B, the header appears on rows 0 and 2.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.spinner_list, null);

            TextView tvdate = (TextView) view.findViewById(R.id.select_slotdate);
            TextView tvName_SpinnerList = (TextView) view.findViewById(R.id.tvName_SpinnerList);

            TextView tvShowHeading_SpinnerList = (TextView) view.findViewById(R.id.tvShowHeading_SpinnerList);
            LinearLayout llViewshow_SpinnerList = (LinearLayout) view.findViewById(R.id.llViewshow_SpinnerList);

            // The first row hides the separator layout and shows the heading text instead.
            if (position == 0) {
                llViewshow_SpinnerList.setVisibility(View.GONE);
                tvShowHeading_SpinnerList.setVisibility(View.VISIBLE);
            }
            // Position 0 short-circuits the comparison, which also avoids reading index -1.
            if (position == 0 || !DeliverySlotsArray.get(position).get("date").equals(DeliverySlotsArray.get(position - 1).get("date"))) {
                String date = DeliverySlotsArray.get(position).get("date");
                tvdate.setText("" + date);
            } else {
                tvdate.setVisibility(View.GONE);
                llViewshow_SpinnerList.setVisibility(View.GONE);
            }
            String strttime = DeliverySlotsArray.get(position).get("starttime");
            String endtime = DeliverySlotsArray.get(position).get("endtime");
            // Writes the row's range into the shared Global.slottime as well as the row text, so
            // that field changes whenever rows are drawn.
            Global.slottime = strttime + " - " + endtime;
            tvName_SpinnerList.setText(Global.slottime);
            // Unavailable slots get the strike-through flag added to the existing paint flags.
            // Rows are freshly inflated, so available rows never need to clear it.
            if (DeliverySlotsArray.get(position).get("status").equals("0"))
                tvName_SpinnerList.setPaintFlags(tvName_SpinnerList.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            return view;
        }
    }
}
