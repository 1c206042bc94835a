/*
 * Fills an order summary view from the first entry of the shared Global.getarrayorderList, so that
 * list must hold at least one map before the view is created. Each field is read as a string and
 * written to its TextView. The total is an integer sum of the order amount, a fixed VAT of 20 and
 * a delivery charge of 0, and it is shown both as the total and in the coupon line.
 */
package com.normevik.fractalsandroii.grocery;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normevik.fractalsandroii.grocery.support.Global;

public class SummaryFragment extends Fragment {

    TextView tvDateandTime_OrderSummeryDetails,tvAddress_OrderSummeryDetails,tvInvoiceNo_OrderSummeryDetails,
    tvPaymentOption_OrderSummeryDetails,OrderItems_OrderSummeryDetails,SubTotals_OrderSummeryDetails,
            tvVat_OrderSummeryDetails,DeliveryCharge_OrderSummeryDetails,Total_OrderSummeryDetails,OrderNo_OrderSummeryDetails,
            tvTime_OrderSummeryDetails,tvOrderStatus_OrderSummeryDetails,tvcoupon_OrderSummeryDetails;
    Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept rather than the activity itself.
        context=getActivity().getApplicationContext();
        View v=inflater.inflate(R.layout.fragment_order_summary_details,container,false);
        tvDateandTime_OrderSummeryDetails=(TextView)v.findViewById(R.id.tvDateandTime_OrderSummeryDetails);
        tvAddress_OrderSummeryDetails=(TextView)v.findViewById(R.id.tvAddress_OrderSummeryDetails);
        tvInvoiceNo_OrderSummeryDetails=(TextView)v.findViewById(R.id.tvInvoiceNo_OrderSummeryDetails);
        tvPaymentOption_OrderSummeryDetails=(TextView)v.findViewById(R.id.tvPaymentOption_OrderSummeryDetails);
        OrderItems_OrderSummeryDetails=(TextView)v.findViewById(R.id.OrderItems_OrderSummeryDetails);
        SubTotals_OrderSummeryDetails=(TextView)v.findViewById(R.id.SubTotals_OrderSummeryDetails);
        tvVat_OrderSummeryDetails=(TextView)v.findViewById(R.id.tvVat_OrderSummeryDetails);
        DeliveryCharge_OrderSummeryDetails=(TextView)v.findViewById(R.id.DeliveryCharge_OrderSummeryDetails);
        Total_OrderSummeryDetails=(TextView)v.findViewById(R.id.Total_OrderSummeryDetails);
        OrderNo_OrderSummeryDetails=(TextView)v.findViewById(R.id.OrderNo_OrderSummeryDetails);
        tvTime_OrderSummeryDetails=(TextView)v.findViewById(R.id.tvTime_OrderSummeryDetails);
        tvOrderStatus_OrderSummeryDetails=(TextView)v.findViewById(R.id.tvOrderStatus_OrderSummeryDetails);
        tvcoupon_OrderSummeryDetails=(TextView)v.findViewById(R.id.tvcoupon_OrderSummeryDetails);
        
        // Only index 0 is read, and an empty list throws IndexOutOfBoundsException here. The "" +
        // prefix turns a missing key into the text "null" instead of a null value.
        String order_date=""+ Global.getarrayorderList.get(0).get("order_date");
        String start_time=""+ Global.getarrayorderList.get(0).get("start_time");
        String end_time=""+ Global.getarrayorderList.get(0).get("end_time");
        String status=""+ Global.getarrayorderList.get(0).get("status");
        String Address=""+ Global.getarrayorderList.get(0).get("Address");
        String order_id=""+ Global.getarrayorderList.get(0).get("order_id");
        String way_of_payment=""+ Global.getarrayorderList.get(0).get("way_of_payment");
        String total_amount=""+ Global.getarrayorderList.get(0).get("total_amount");
        String ordered_items=""+ Global.getarrayorderList.get(0).get("ordered_items");
        // VAT and delivery are fixed values here, not read from the order map.
        String vat="20";
        String delivery_charge="0";

        // Worked example: total_amount "150" gives 150 + 20 + 0 = 170. Integer.parseInt throws
        // NumberFormatException for text such as "150.50" or "null", and this method does not
        // catch it.
        String total_order_summery=""+(Integer.parseInt(total_amount)+Integer.parseInt(vat)+Integer.parseInt(delivery_charge));

        /**
         * Set value to the textview
         */
        tvDateandTime_OrderSummeryDetails.setText(order_date);
        tvTime_OrderSummeryDetails.setText(""+ start_time +" - "+end_time);
        tvOrderStatus_OrderSummeryDetails.setText(status);
        tvAddress_OrderSummeryDetails.setText(Address);
        OrderNo_OrderSummeryDetails.setText(order_id);
        tvPaymentOption_OrderSummeryDetails.setText(way_of_payment);
        // Every amount gets a rupee sign prefix.
        SubTotals_OrderSummeryDetails.setText("₹"+total_amount);
        tvVat_OrderSummeryDetails.setText("₹"+vat);
        Total_OrderSummeryDetails.setText("₹"+total_order_summery);
        tvcoupon_OrderSummeryDetails.setText("(Accepted food coupon for this order is ₹"+total_order_summery+")");
        // Only the exact text "1" takes the singular, so "0" is shown as "0 items".
        if(ordered_items.equals("1")){
            OrderItems_OrderSummeryDetails.setText(""+ordered_items+" item");
        }else{
            OrderItems_OrderSummeryDetails.setText(""+ordered_items+" items");
        }

        return v;
    }

}
