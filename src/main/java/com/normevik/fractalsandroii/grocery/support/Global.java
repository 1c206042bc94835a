/*
 * Holds app-wide state as static fields that any screen can read or overwrite. This includes
 * category, product and order lists as maps of strings, references to open activities, the chosen
 * delivery address, and slot, payment and order details. The values live only as long as the
 * process, with no locking and no persistence, so a restart resets them to these initial values.
 */
package com.normevik.fractalsandroii.grocery.support;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class Global {

    public static ArrayList<HashMap<String, String>> arraycategorieslist = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> Getarrayproductlist= new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> Getarraycategorieslist = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> Getarraysubcategorieslist = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> arraypaymentorderList= new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> getarrayorderedList= new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> getarrayorderList= new ArrayList<HashMap<String, String>>();
    public static Activity DeliveryOptionActivity;
    public static Activity CustomerCurrentAddress;

    public static boolean isPresentFirst=false;

    /**
     * Activity references let one screen reach another, e.g. to finish it. They keep that activity
     * in memory until the field is set back to null.
     */
    public static Activity Home_DashBoard = null;
    public static Activity Product_DashBoard = null;
    public static Activity MyTrolley_Dash = null;
    public static Activity AddressList = null;
    public static Activity DeliveryOption = null;
    public static Activity PaymentActivity = null;

    /**
     * Numeric flags and positions start at 0, and strings start empty, until a screen assigns
     * them.
     */
    public static int Quntty=0;

    public static String otp="";

    public static String Sort_Access="";

    public static String Id="", Name="", Address="", Landmark="", City = "", State= "", Country= "", Pincode= "";
    public static String slottime="",delivery_id="",selected_payment="",AddtoTrolley = "",finalAmount = "",
            UserName="", UserMail="",product_id="",product_vary_id="",Qtty="",ORDER_ID = "",TIMINGSPAY = "",
            AMOUNTPAY = "", ADDRESSPAY = "",TRANSACTIONID ="";
    public static String sel_slot_date = "";
    public static int SelectedItemPos = 0,ShowViewPos = 0,DashbardRefresh = 0,presentActivity = 0;
    public static int TransactionSuccess = 0;
    public static int from_myorder=0;
    public static int from_sliding =0;


}
