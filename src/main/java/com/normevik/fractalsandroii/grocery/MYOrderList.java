/*
 * Shows the signed-in user's orders from a remote order-list endpoint and lets the user open one
 * order's details or start paying for it. On every resume, InternetChecking either runs
 * OrderlistAsynTask or shows a retry dialog. OrderlistAsynTask flattens the JSON into
 * arrayorderList, with one map per order, and arrayorderedList, with one map per line item.
 * OrderAdapter then renders arrayorderList. Tapping a row stores its index in SelectedPosition,
 * and OrdersummaryAsynTask copies that order into the Global lists before opening MyOrderActivity.
 * The pay button fills Global order fields and runs PayNowAsyncTask, which opens PayUInfoActivity
 * on success; all three tasks overwrite the shared json, jsonArray and jsonArray1 fields.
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.InternetDetector;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.SessionManager;
import com.normevik.fractalsandroii.grocery.support.UtilHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views and helpers are bound in onCreate, and data is loaded in onResume, so each return to this
 * screen (for example after paying) refetches the list.
 */
public class MYOrderList extends AppCompatActivity {

    private Toolbar toolbar;
    ListView lv_myorderslist;
    /**
     * Only used in PayNowAsyncTask's error path, to show an exception message.
     */
    UtilHelper utilHelper = new UtilHelper();
    List<String> param = new ArrayList<String>();
    /**
     * One map per order, with keys such as "order_id", "total_amount", "way_of_payment" and
     * "totalItems". The adapter holds this same list object, so clearing it also empties the rows
     * on screen.
     */
    ArrayList<HashMap<String, String>> arrayorderList = new ArrayList<HashMap<String, String>>();
    /**
     * One map per line item across all orders, in download order; each map's "sorder_id" links it
     * back to its order.
     */
    ArrayList<HashMap<String, String>> arrayorderedList = new ArrayList<HashMap<String, String>>();
    Context context;
    SessionManager sessionManager;
    /**
     * Holds the most recent response of whichever task ran last; the tasks do not keep private
     * copies.
     */
    JSONObject json;
    JSONParser jsonParser;
    /**
     * jsonArray holds the "orderist" array and jsonArray1 the current order's "orderedlist" array;
     * each task reassigns both.
     */
    JSONArray jsonArray = null,jsonArray1=null;
    /**
     * Written by a row tap and read by OrdersummaryAsynTask as an index into a freshly downloaded
     * array. The chosen order therefore matches the tapped row only while the server returns
     * orders in the same sequence.
     */
    int SelectedPosition;
    /**
     * Built by string concatenation, so a null user id becomes the text "null" inside the request
     * URLs.
     */
    String UserId="";
    ProgressBar NewProgressBar;
    ImageView ProgressLogo;
    InternetDetector internetDetector;
    LinearLayout llNoOrderAvailable_myorderlist;
    Button myoreder_startshopping_btn;

    /**
     * Null until the first list load finishes, then rebuilt in every
     * OrderlistAsynTask.onPostExecute.
     */
    OrderAdapter orderAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder_list);


        // Any exception during setup is reported as a short toast instead of stopping the
        // activity.
        try {

            context = this;

            sessionManager = new SessionManager(getApplicationContext());
            jsonParser = new JSONParser(getApplicationContext());

            toolbar=(Toolbar)findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setTitle("My Orders");

            toolbar.setNavigationIcon(R.drawable.backwhite);

            // Read once at creation and appended to the list and summary URLs.
            UserId=""+sessionManager.getUserId();

            internetDetector= new InternetDetector(getApplicationContext());

            lv_myorderslist = (ListView)findViewById(R.id.lv_myorderslist);
            NewProgressBar=(ProgressBar)findViewById(R.id.NewProgressBar_MyOrderList);
            ProgressLogo=(ImageView)findViewById(R.id.ProgressLogo_MyOrderList);
            llNoOrderAvailable_myorderlist=(LinearLayout)findViewById(R.id.llNoOrderAvailable_myorderlist);
            myoreder_startshopping_btn = (Button)findViewById(R.id.myoreder_startshopping_btn);

            // The toolbar's back arrow simply finishes this activity.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MYOrderList.this.finish();
                }
            });

        }catch (Exception ex)
        {
            Toast.makeText(MYOrderList.this,""+ex.getMessage(),Toast.LENGTH_SHORT).show();}
    }

    @Override
    protected void onResume() {
        super.onResume();

        internetDetector= new InternetDetector(getApplicationContext());
        InternetChecking();

    }

    /**
     * Either starts the download or shows the no-connection dialog. The dialog's Retry button
     * calls this method again, so the user can retry until a connection is detected.
     */
    void InternetChecking()
    {
        Boolean isConnectionExist = internetDetector.checkMobileInternetConn();

        if (isConnectionExist) {
            new OrderlistAsynTask().execute();
        }
        else
        {
            FragmentManager fm = getSupportFragmentManager();
            MyDialogFragment alertDialog = new MyDialogFragment();
            // The dialog is managed by the fragment manager under this tag.
            alertDialog.show(fm, "Sample Fragment");
        }
    }

    /**
     * Retry casts getActivity() to MYOrderList, so this dialog must only be shown from this
     * activity.
     */
    @SuppressLint("ValidFragment")
    public static class MyDialogFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // The dialog has only a Retry button; dismissing it some other way leaves the list
            // unloaded until the next resume.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("No Internet Connection")
                    .setMessage("A network connection is required to complete this task.Please connect to a Wi-Fi or Data network.")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ((MYOrderList) getActivity()).InternetChecking();
                        }
                    })
                    .create();
            return dialog;
        }
    }

    /**
     * Downloads all of the user's orders and fills the two activity lists. success is forced to 0
     * on any exception, so onPostExecute reports an error instead of showing a partial list.
     */
    class OrderlistAsynTask extends AsyncTask<Void,Integer,String>
    {

        int success,Error;
        String error_msg,msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Start from empty lists so reloading on resume does not duplicate orders
            arrayorderList.clear();
            arrayorderedList.clear();
            // The existing adapter shares arrayorderList, so notifying it now drops the stale rows
            // before the list is hidden.
            if (orderAdapter != null) {
                orderAdapter.notifyDataSetChanged();
            }
            try {
                lv_myorderslist.setVisibility(View.GONE);
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00cc00, PorterDuff.Mode.MULTIPLY);
            }catch (Exception ex)
            {
                Toast.makeText(MYOrderList.this,""+ ex.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Void... params) {

            // Each task sends its own one-entry param list alongside the query string in the URL.
            List<String> param = new ArrayList<String>();
            param.add(0,"tag=menu");
            try {
                String url = "http://grocery-store.example/api/orderedlist?user_id="+UserId;

                // If the parser returns nothing usable, the toString call or the key reads below
                // throw, and the catch marks the load as failed.
                json = jsonParser.getJSONObject(url, param);
                Log.i("JSON", json.toString());

                success = json.getInt("success");
                // An "error" value of 1 means only error_msg is read; any other value means "msg"
                // and "data" must be present.
                Error = json.getInt("error");

                if(Error==1){
                    error_msg = json.getString("error_msg");
                }else {
                    msg = json.getString("msg");
                    JSONObject data = json.getJSONObject("data");
                    // Both download tasks read the array under this exact key spelling.
                    jsonArray = data.getJSONArray("orderist");

                    // Each order produces one map in arrayorderList, followed by one map per entry
                    // of its "orderedlist".
                    for (int a = 0; a < jsonArray.length(); a++) {

                        String id = jsonArray.getJSONObject(a).getString("id");
                        String userid = jsonArray.getJSONObject(a).getString("user_id");
                        String order_id = jsonArray.getJSONObject(a).getString("order_id");
                        String user_name = jsonArray.getJSONObject(a).getString("name");
                        String order_date = jsonArray.getJSONObject(a).getString("order_date");
                        String start_time = jsonArray.getJSONObject(a).getString("start_time");
                        String end_time = jsonArray.getJSONObject(a).getString("end_time");
                        String Address = jsonArray.getJSONObject(a).getString("Address");

                        String phone = jsonArray.getJSONObject(a).getString("phone");
                        String zip = jsonArray.getJSONObject(a).getString("zip");
                        String city = jsonArray.getJSONObject(a).getString("city");
                        String payment_status = jsonArray.getJSONObject(a).getString("payment_status");
                        String way_of_payment = jsonArray.getJSONObject(a).getString("way_of_payment");
                        String total_amount = jsonArray.getJSONObject(a).getString("total_amount");
                        String status = jsonArray.getJSONObject(a).getString("status");

                        HashMap<String, String> mapnew = new HashMap<String, String>();

                        mapnew.put("id", id);
                        mapnew.put("userid", userid);
                        mapnew.put("order_id", order_id);
                        mapnew.put("user_name", user_name);
                        mapnew.put("order_date", order_date);
                        mapnew.put("start_time", start_time);
                        mapnew.put("end_time", end_time);
                        mapnew.put("Address", Address);
                        mapnew.put("phone", phone);
                        mapnew.put("zip", zip);
                        mapnew.put("city", city);
                        mapnew.put("payment_status", payment_status);
                        mapnew.put("way_of_payment", way_of_payment);
                        mapnew.put("total_amount", total_amount);
                        mapnew.put("status", status);


                        // Each order must have an "orderedlist" array, even an empty one; a
                        // missing key throws and fails the whole load.
                        jsonArray1 = jsonArray.getJSONObject(a).getJSONArray("orderedlist");

                        // Stores the item count as text. For example, an order with 3
                        // "orderedlist" entries stores "3", which the row shows as "3 Item(s)".
                        mapnew.put("totalItems", "" + jsonArray1.length());
                        // The order map is added before its items are read. If an item field is
                        // missing, this order stays in the list, but success becomes 0 and nothing
                        // is displayed.
                        arrayorderList.add(mapnew);


                        for (int b = 0; b < jsonArray1.length(); b++) {

                            String orderedlist_id = jsonArray1.getJSONObject(b).getString("id");
                            String orderedlist_userid = jsonArray1.getJSONObject(b).getString("user_id");
                            String ordered_id = jsonArray1.getJSONObject(b).getString("ordered_id");
                            String sorder_id = jsonArray1.getJSONObject(b).getString("order_id");
                            String product_id = jsonArray1.getJSONObject(b).getString("product_id");
                            String product_name = jsonArray1.getJSONObject(b).getString("product_name");
                            String product_image = jsonArray1.getJSONObject(b).getString("image");
                            String product_varyid = jsonArray1.getJSONObject(b).getString("product_varyid");
                            String product_varyname = jsonArray1.getJSONObject(b).getString("product_varyname");
                            String brand_id = jsonArray1.getJSONObject(b).getString("brand_id");
                            String brand_name = jsonArray1.getJSONObject(b).getString("brand_name");
                            String quantity = jsonArray1.getJSONObject(b).getString("quantity");
                            String price_perproduct = jsonArray1.getJSONObject(b).getString("price_perproduct");
                            String total = jsonArray1.getJSONObject(b).getString("total");
                            String remember_token = jsonArray1.getJSONObject(b).getString("remember_token");

                            HashMap<String, String> mapnew1 = new HashMap<String, String>();

                            // Item keys differ from the order map's keys: "id" is stored as "sid",
                            // "user_id" as "uid", "order_id" as "sorder_id" and "image" as
                            // "product_image".
                            mapnew1.put("sid", orderedlist_id);
                            mapnew1.put("uid", orderedlist_userid);
                            mapnew1.put("ordered_id", ordered_id);
                            mapnew1.put("sorder_id", sorder_id);
                            mapnew1.put("product_id", product_id);
                            mapnew1.put("product_name", product_name);
                            mapnew1.put("product_image", product_image);
                            mapnew1.put("product_varyid", product_varyid);
                            mapnew1.put("brand_id", brand_id);
                            mapnew1.put("brand_name", brand_name);
                            mapnew1.put("product_varyname", product_varyname);
                            mapnew1.put("quantity", quantity);
                            // Copies the parent order's way_of_payment into each item; the outer
                            // loop supplies that value.
                            mapnew1.put("way_of_payment", way_of_payment);
                            mapnew1.put("price_perproduct", price_perproduct);
                            mapnew1.put("total", total);
                            mapnew1.put("remember_token", remember_token);
                            arrayorderedList.add(mapnew1);

                        }
                    }
                }



            } catch (Exception ex) {
                // Any failure, such as a network error, bad JSON or a missing key, lands here and
                // turns the result into an error.
                ex.printStackTrace();
                success = 0;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            NewProgressBar.setVisibility(View.GONE);
            ProgressLogo.setVisibility(View.GONE);

            // The adapter is created on every outcome but attached to the list only in the
            // non-empty branch.
            orderAdapter =new OrderAdapter(getApplicationContext(),arrayorderList);


            if (success != 1) {
                // error_msg is set only when the server flagged an error; parse or network
                // failures fall back to the generic text.
                Toast.makeText(MYOrderList.this, error_msg != null ? error_msg : "Network Issue.\n Please Check Some Other Time.", Toast.LENGTH_SHORT).show();
            } else if(arrayorderList.size() == 0){
                llNoOrderAvailable_myorderlist.setVisibility(View.VISIBLE);
                myoreder_startshopping_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the dashboard and finishes this screen, so Back does not return to
                        // an empty order list.
                        startActivity(new Intent(MYOrderList.this,Home_DashBoard.class));
                        MYOrderList.this.finish();
                    }
                });
            }else {
                lv_myorderslist.setAdapter(orderAdapter);
                lv_myorderslist.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds one row per entry of the shared order list. getItem returns null and getItemId
     * returns 0, so taps are handled by listeners on views inside each row instead of the
     * ListView's item callbacks.
     */
    class OrderAdapter extends BaseAdapter
    {

        Context context;
        ArrayList<HashMap<String, String>> arrayorderList;

        public OrderAdapter(Context applicationContext, ArrayList<HashMap<String, String>> arrayorderList) {

            this.context=applicationContext;
            this.arrayorderList=arrayorderList;
        }

        @Override
        public int getCount() {
            // The count follows the shared list, so clearing it elsewhere changes the row count
            // without building a new adapter.
            return arrayorderList.size();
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


            view = getLayoutInflater().inflate(R.layout.ordertext, null);

            TextView tvdate_orderlist = (TextView) view.findViewById(R.id.tvdate_orderlist);
            TextView tvorderid_orderlist = (TextView) view.findViewById(R.id.tvorderid_orderlist);
            TextView tvprice_orderlist = (TextView) view.findViewById(R.id.tvprice_orderlist);
                TextView tvitems_orderlist = (TextView) view.findViewById(R.id.tvitems_orderlist);

            TextView tvstatus_orderlist = (TextView) view.findViewById(R.id.tvstatus_orderlist);

            Button ivPaynow_orderlist = (Button) view.findViewById(R.id.ivPaynow_orderlist);

            LinearLayout llOrder_MyOrderListItem = (LinearLayout) view.findViewById(R.id.llOrder_MyOrderListItem);


            tvdate_orderlist.setText(arrayorderList.get(position).get("order_date"));
            tvorderid_orderlist.setText(arrayorderList.get(position).get("order_id"));
            // The amount text is the server's total_amount string with a fixed prefix and no
            // number formatting.
            tvprice_orderlist.setText("\u20B9 "+arrayorderList.get(position).get("total_amount"));
            tvitems_orderlist.setText(arrayorderList.get(position).get("totalItems")+" Item(s)");
            tvstatus_orderlist.setText(arrayorderList.get(position).get("status"));

            // Concatenation turns a missing key into "null", so the comparison below fails and the
            // button stays hidden.
            String way_of_payment = "" + arrayorderList.get(position).get("way_of_payment");


           // The pay button appears only when way_of_payment is exactly "COD", compared
           // case-sensitively.
           if (way_of_payment.equals("COD")) {
                ivPaynow_orderlist.setVisibility(View.VISIBLE);
            } else {
                ivPaynow_orderlist.setVisibility(View.GONE);
            }



            ivPaynow_orderlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // These Global fields must be set before the task starts, because
                    // PayNowAsyncTask builds its request from Global.ORDER_ID.
                    Global.ORDER_ID = arrayorderList.get(position).get("order_id");
                    Global.finalAmount = arrayorderList.get(position).get("total_amount");
                    String totelItemsCount = arrayorderList.get(position).get("totalItems");
                    String totelAmountCount = arrayorderList.get(position).get("total_amount");
                    new  PayNowAsyncTask(totelItemsCount,totelAmountCount).execute();

                }
            });
            // A tap on the row's container records the row index and starts a fresh download for
            // the summary screen.
            llOrder_MyOrderListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    SelectedPosition = position;
                   new  OrdersummaryAsynTask().execute();
                }
            });

            return view;
        }
    }

    /**
     * Downloads the whole order list again, keeps only the order at SelectedPosition, and hands it
     * to MyOrderActivity through Global.getarrayorderList and Global.getarrayorderedList.
     */
    class OrdersummaryAsynTask extends AsyncTask<Void,Integer,String>
    {

        int success=0,error=0;
        String Error="",error_msg="",msg="";
        ProgressDialog    progressBar;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                lv_myorderslist.setVisibility(View.GONE);
                NewProgressBar.setVisibility(View.VISIBLE);
                ProgressLogo.setVisibility(View.VISIBLE);
                NewProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00cc00, PorterDuff.Mode.MULTIPLY);
            }catch (Exception ex)
            {
                Toast.makeText(MYOrderList.this,""+ ex.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Void... params) {

            List<String> param = new ArrayList<String>();
            param.add(0,"tag=menu");
            try {
                String url = "http://grocery-store.example/api/orderedlist?user_id="+UserId;

                json = jsonParser.getJSONObject(url, param);
                Log.i("JSON", json.toString());

                // The Global lists are cleared after the response arrives, so MyOrderActivity sees
                // only the selected order and its items, or nothing if parsing fails.
                Global.getarrayorderList.clear();
                Global.getarrayorderedList.clear();

                success = json.getInt("success");
                error = json.getInt("error");

                if(error==1){
                    error_msg = json.getString("error_msg");

                }else {
                    msg = json.getString("msg");
                    JSONObject data = json.getJSONObject("data");
                    jsonArray = data.getJSONArray("orderist");

                    // An index past the end of the fresh array throws. The catch then leaves the
                    // Global lists empty.
                    String id = jsonArray.getJSONObject(SelectedPosition).getString("id");
                    String userid = jsonArray.getJSONObject(SelectedPosition).getString("user_id");
                    String order_id = jsonArray.getJSONObject(SelectedPosition).getString("order_id");
                    String user_name = jsonArray.getJSONObject(SelectedPosition).getString("name");
                    String order_date = jsonArray.getJSONObject(SelectedPosition).getString("order_date");
                    String start_time = jsonArray.getJSONObject(SelectedPosition).getString("start_time");
                    String end_time = jsonArray.getJSONObject(SelectedPosition).getString("end_time");
                    String Address = jsonArray.getJSONObject(SelectedPosition).getString("Address");

                    String phone = jsonArray.getJSONObject(SelectedPosition).getString("phone");
                    String zip = jsonArray.getJSONObject(SelectedPosition).getString("zip");
                    String city = jsonArray.getJSONObject(SelectedPosition).getString("city");
                    String payment_status = jsonArray.getJSONObject(SelectedPosition).getString("payment_status");
                    String way_of_payment = jsonArray.getJSONObject(SelectedPosition).getString("way_of_payment");
                    String total_amount = jsonArray.getJSONObject(SelectedPosition).getString("total_amount");
                    String status = jsonArray.getJSONObject(SelectedPosition).getString("status");

                    HashMap<String, String> mapnew = new HashMap<String, String>();

                    mapnew.put("id", id);
                    mapnew.put("userid", userid);
                    mapnew.put("order_id", order_id);
                    mapnew.put("user_name", user_name);
                    mapnew.put("order_date", order_date);
                    mapnew.put("start_time", start_time);
                    mapnew.put("end_time", end_time);
                    mapnew.put("Address", Address);
                    mapnew.put("phone", phone);
                    mapnew.put("zip", zip);
                    mapnew.put("city", city);
                    mapnew.put("payment_status", payment_status);
                    mapnew.put("way_of_payment", way_of_payment);
                    mapnew.put("total_amount", total_amount);
                    mapnew.put("status", status);

                    jsonArray1 = jsonArray.getJSONObject(SelectedPosition).getJSONArray("orderedlist");

                    // The count is stored under "ordered_items" here, not "totalItems" as in the
                    // list task, so readers of the Global list must use this key.
                    mapnew.put("ordered_items",""+jsonArray1.length());
                    Global.getarrayorderList.add(mapnew);


                    // Unlike the list task, the item maps built here carry no way_of_payment.
                    for(int b = 0; b < jsonArray1.length();b++){

                        String orderedlist_id= jsonArray1.getJSONObject(b).getString("id");
                        String orderedlist_userid = jsonArray1.getJSONObject(b).getString("user_id");
                        String ordered_id= jsonArray1.getJSONObject(b).getString("ordered_id");
                        String sorder_id= jsonArray1.getJSONObject(b).getString("order_id");
                        String product_id= jsonArray1.getJSONObject(b).getString("product_id");
                        String product_name= jsonArray1.getJSONObject(b).getString("product_name");
                        String product_image= jsonArray1.getJSONObject(b).getString("image");
                        String product_varyid= jsonArray1.getJSONObject(b).getString("product_varyid");
                        String product_varyname= jsonArray1.getJSONObject(b).getString("product_varyname");
                        String brand_id= jsonArray1.getJSONObject(b).getString("brand_id");
                        String brand_name= jsonArray1.getJSONObject(b).getString("brand_name");
                        String quantity= jsonArray1.getJSONObject(b).getString("quantity");
                        String price_perproduct= jsonArray1.getJSONObject(b).getString("price_perproduct");
                        String total= jsonArray1.getJSONObject(b).getString("total");
                        String remember_token= jsonArray1.getJSONObject(b).getString("remember_token");

                        HashMap<String, String> mapnew1 = new HashMap<String, String>();

                        mapnew1.put("sid", orderedlist_id);
                        mapnew1.put("uid", orderedlist_userid);
                        mapnew1.put("ordered_id", ordered_id);
                        mapnew1.put("sorder_id",sorder_id);
                        mapnew1.put("product_id", product_id);
                        mapnew1.put("product_name", product_name);
                        mapnew1.put("product_image", product_image);
                        mapnew1.put("product_varyid", product_varyid);
                        mapnew1.put("product_varyname", product_varyname);
                        mapnew1.put("brand_id", brand_id);
                        mapnew1.put("brand_name", brand_name);
                        mapnew1.put("quantity", quantity);
                        mapnew1.put("price_perproduct", price_perproduct);
                        mapnew1.put("total", total);
                        mapnew1.put("remember_token", remember_token);

                        Global.getarrayorderedList.add(mapnew1);
                    }
                }

            } catch (Exception ex) {
                // Failures are only logged; onPostExecute still opens the summary screen with
                // whatever the Global lists hold.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            NewProgressBar.setVisibility(View.GONE);
            ProgressLogo.setVisibility(View.GONE);
            // Shows the list again behind the new screen, undoing the hiding done in onPreExecute.
            lv_myorderslist.setVisibility(View.VISIBLE);

            // Launched on every outcome, including parse errors and server error responses.
            startActivity(new Intent(MYOrderList.this,MyOrderActivity.class));
        }
    }

    /**
     * Sends the pay-now request for Global.ORDER_ID, stores the returned transaction id and order
     * id in Global, and on success opens PayUInfoActivity with the row's item count and amount.
     */
    class PayNowAsyncTask extends AsyncTask<Void, String, String> {
        ProgressDialog progress;
        SessionManager session;
        String userID = "";

        String totelItemsCount="",totelAmountCount="";

        /**
         * Both values come from the tapped row's map and are forwarded unchanged as intent extras.
         */
        public  PayNowAsyncTask(String totelItemsCount,String totelAmountCount){
            this.totelItemsCount=totelItemsCount;
            this.totelAmountCount=totelAmountCount;

        }

        String msg = "";
        int success = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            session = new SessionManager(getApplicationContext());
            // A new session helper is read at the start of each payment attempt to get the user id
            // for the URL.
            userID = session.getUserID();
            try {
                // Shows a non-cancelable indeterminate dialog on the activity; a failure to show
                // it is swallowed, which leaves progress null.
                progress = ProgressDialog.show(context, "",
                        "Loadings...", true);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            List<String> param = new ArrayList<String>();
            param.add(0, "tag=menu");

            try {

                // The URL combines the user id, the current Global.ORDER_ID and a fixed
                // payment_option value.
                String url = "http://grocery-store.example/api/paynow?user_id="+userID+"&order_id=" + Global.ORDER_ID+"&payment_option=OLP";
                json = jsonParser.getJSONObject(url, param);
                Log.i("JSON", json.toString());

                // Only success decides navigation; msg is read from "msg" or "error_msg" depending
                // on it.
                success = json.getInt("success");

                if (success == 1) {
                    msg = json.getString("msg");
                } else {
                    msg = json.getString("error_msg");
                }


                // "data" is parsed whatever success says. If it is missing, the exception stops
                // here, but success keeps the value already read.
                JSONObject dataobj = json.getJSONObject("data");

                Global.TRANSACTIONID = dataobj.getString("transactionid");

                JSONArray data = dataobj.getJSONArray("data");

                // Global.ORDER_ID is replaced with the order_id of the first element of the nested
                // "data" array.
                Global.ORDER_ID = data.getJSONObject(0).getString("order_id");



            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // If the dialog was never shown, progress is null and this call throws; the catch
                // reports the message through utilHelper and skips navigation.
                progress.dismiss();
                // Navigation happens only when success is 1; otherwise the dialog simply closes.
                if (success == 1) {
                    // Global.from_myorder is set to 1 just before PayUInfoActivity is started from
                    // this screen.
                    Global.from_myorder = 1;
                    Intent intent = new Intent(MYOrderList.this, PayUInfoActivity.class);
                    // The extras carry the item count and amount captured when the pay button was
                    // tapped.
                    intent.putExtra("TOTALITEMS",totelItemsCount);
                    intent.putExtra("TOTALAMOUNT",totelAmountCount);
                    startActivity(intent);

                }

            } catch (Exception ex) {
                utilHelper.Message(context, ex.getMessage());
            }
        }
    }


}
