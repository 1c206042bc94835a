/*
 * Order tracking form: tapping the button with a non-empty order id starts an AsyncTask that
 * requests the tracking endpoint with the session user id and the URL-encoded order id. The
 * background step stores the parsed JSON and the first status in the fragment's json and arrayList
 * fields. onPostExecute then reads them on the UI thread, either showing the status or hiding it
 * and showing a toast.
 */
package com.normevik.fractalsandroii.grocery;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackOrderFrag extends Fragment {
    String TrackOrder;
    EditText etorderid_trackorder;
    Button btnsubmit_trackorder;
    TextView tvstatus_trackorder;
    JSONParser jsonParser;
    SessionManager sessionManager;
    JSONArray jsonArray;
    JSONObject json;
    /**
     * After each successful parse this list holds exactly one map with a "status" key, which
     * onPostExecute reads at index 0.
     */
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    String UserId;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context=getActivity().getApplicationContext();
        View v = inflater.inflate(R.layout.fragment_trackorder, container, false);
        etorderid_trackorder = (EditText) v.findViewById(R.id.etorderid_trackorder);
        btnsubmit_trackorder = (Button) v.findViewById(R.id.btnsubmit_trackorder);
        tvstatus_trackorder = (TextView) v.findViewById(R.id.tvstatus_trackorder);
        jsonParser=new JSONParser(context);
        sessionManager=new SessionManager(context);
        // Read once when the view is created; a null id becomes the text "null" in the request.
        UserId=""+sessionManager.getUserId();
        /**
         * button onclick event
         */
        btnsubmit_trackorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackOrder=etorderid_trackorder.getText().toString();
                // Only the empty string is rejected, so an id of spaces still runs a request.
                if(!TrackOrder.equals("")){
                    new TrackorderAsynTask().execute();
                }else{
                    etorderid_trackorder.setError("Enter Your Orderid here!");
                }
            }
        });

        return v;
    }

    /**
     * TrackOrder Details
     */
    class TrackorderAsynTask extends AsyncTask<Void, String, String> {
        /**
         * A new task runs per tap, so success starts at 0. It stays 1 only when the whole response
         * parses, so any failure lands in the else branch of onPostExecute.
         */
        int success, Error;
        String msg, error_msg;

        @Override
        protected String doInBackground(Void... arg0) {
            List<String> param = new ArrayList<>();
            param.add(0, "tag=menu");
            try {
                // Only the order id is encoded, for example "A 12" becomes "A+12"; UserId goes
                // into the URL as it is.
                json = jsonParser.getJSONObject("http://grocer.example/api/trackorder?user_id=" + UserId +"&&order_id="+URLEncoder.encode(TrackOrder, "UTF-8"), param);
                Log.i("JSON", json.toString());
                // getInt throws JSONException when a key is absent, and the catch below then
                // reports the request as failed.
                success = json.getInt("success");
                Error = json.getInt("error");
                // error_msg is set only when the server sends error 1, so otherwise the toast
                // falls back to the network message.
                if (Error == 1) {
                    error_msg = json.getString("error_msg");
                }
                // A response with success 1 but no data.trackorder still throws here, and the
                // catch resets success to 0.
                JSONArray jsonarr = json.getJSONObject("data").getJSONArray("trackorder");
                String status="";
                // An empty trackorder array keeps status as "", so a blank status is shown while
                // success is 1.
                if (jsonarr.length() != 0) {
                     status = jsonarr.getJSONObject(0).getString("status");

                }
                HashMap<String, String> map = new HashMap<>();
                map.put("status", status);
                // keep only the latest lookup so the shown status belongs to this order
                arrayList.clear();
                arrayList.add(map);

            } catch (Exception e) {
                success = 0;
            }
            return null;

        }

        @Override
        protected void onPostExecute(String resp) {
            super.onPostExecute(resp);

            // Only success == 1 shows the status; any other value, including the default 0, hides
            // the status view and shows the server's error or the network message.
            if(success==1){
                tvstatus_trackorder.setVisibility(View.VISIBLE);
                tvstatus_trackorder.setText(arrayList.get(0).get("status"));
            }else{
                Toast.makeText(context, error_msg != null ? error_msg : "Network Issue.\n Please Check Some Other Time.", Toast.LENGTH_SHORT).show();
                tvstatus_trackorder.setVisibility(View.GONE);
            }


        }
    }
}
