/*
 * Collects helpers that a screen of the app calls directly. They format and shift dates by cutting
 * a "ddMMyyyyHHmmss" string into pieces, check which character classes a string holds, pad and
 * trim strings, copy and delete files, format amounts, show toasts and dialogs, and run root
 * commands through su. Almost every method catches its own exceptions and returns a neutral value
 * such as 0, -1, "" or false instead of throwing. In that case it writes a tagged message into the
 * static UtilErrBuf, so a caller finds out why a call failed by reading that field right
 * afterwards.
 */
package com.normevik.fractalsandroii.grocery.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.fractalsandroii.grocery.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UtilHelper extends Activity {

    /**
     * Shared by all instances and callers, and it holds only the latest error, prefixed with a tag
     * such as "[CU-1]". No method here clears it, so old text stays after later calls that
     * succeed.
     */
    public static String UtilErrBuf = "";
    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
    }

    /**
     * If getDeviceId returns null, the length() call throws and the catch returns "". Any other
     * exception while reading the id also ends in "" and sets tag [CU-0].
     */
    public String generateImeiNo(Context con) {
        String emi = "";
        try {
            TelephonyManager manager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
            // Get the device id
            emi = manager.getDeviceId();
            if (emi.length() == 0)
                emi = "";
        } catch (Exception e) {
            UtilErrBuf = "[CU-0] " + e.getMessage();
            emi = "";
        }
       return emi;
   }

    /**
     * Returns the path of the external storage root. If that folder is absent it is created with
     * mkdir, which makes one level only, and the result of mkdir is ignored.
     */
    @SuppressLint("SdCardPath")
    public static String getExternalStorageDirectory() {
        File dir = null;
        String buf = Environment.getExternalStorageDirectory().toString();
        File Folder = new File(buf);
	   	// Have the object build the directory structure, if needed.
        if (!Folder.exists()) {
            Folder.mkdir();
   	    }
        dir = Folder;
        return dir.getPath().toString();
    }

    public void ShowOrHideSystemBar(int CalFor){
       try{
           // The current environment is copied into NAME=value strings and passed as envp, so the
           // su child gets the same variables as this process.
           ArrayList<String> envlist = new ArrayList<String>();
           Map<String, String> env = System.getenv();

           for(String envName : env.keySet()){
               envlist.add(envName + "=" + env.get(envName));
           }
           String[] envp = envlist.toArray(new String[0]);

           String command = "";
           // CalFor 0 runs a service call on activity that names com.android.systemui, and CalFor
           // 1 starts SystemUIService. Any other value returns before anything runs.
           if(CalFor == 0) {
               command = "LD_LIBRARY_PATH=/vendor/lib:/system/lib service call activity 42 s16 com.android.systemui";
           }else if(CalFor == 1){
               command = "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService";
           }else{
               return;
           }
           // Blocks until su exits. The exit code is not read, so a refused su is not reported
           // unless exec or waitFor throws.
           Process proc = Runtime.getRuntime().exec(new String[]{ "su", "-c", command }, envp);
           proc.waitFor();
       }catch(Exception e){
           System.out.println("error : " + e);
           UtilErrBuf = "[CU-5] " + e.getMessage();
       }
    }

    /**
     * Runs "su -c reboot" and waits for it. If it fails, the exception message is read and
     * dropped, and UtilErrBuf is left unchanged.
     */
    public void RestartDevice(){
        try{
            Process proc = Runtime.getRuntime().exec(new String[]{ "su", "-c", "reboot" });
            proc.waitFor();
        }catch(Exception e){
            e.getMessage();
        }
    }

    public int setSystemDate(String sSystemDate) {
        int RetCode = 0;
        try {
            // Needs root permission
            Process process = null;
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // The date goes through shellQuote so spaces or a semicolon in it cannot split the
            // command. Closing su's input ends its shell, which is waited for. RetCode 1 only means
            // the line was run by su, not that the date changed.
            os.writeBytes("date -s " + shellQuote(sSystemDate) + "; " + "\n");
            os.close();
            process.waitFor();
            RetCode = 1;
        } catch (Exception ex) {
            // Reached when su cannot be started or the write fails, so 0 means the command was not
            // handed to su.
            RetCode = 0;
            UtilErrBuf = "[CU-20] " + ex.getMessage();
        }
        return RetCode;
    }

    /**
     * Wraps the argument in single quotes and turns each embedded ' into '\'' (close the quote,
     * add an escaped quote, reopen). For example, it's becomes 'it'\''s', which the shell reads
     * back as one word.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the single most recent task. The result is true only when that task's top
        // activity belongs to a package other than the context's package. An empty list gives
        // false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                System.out.println("-----True TopActivity"+ topActivity.getPackageName()+"----Getpack"+context.getPackageName());
                return true;
            }
            System.out.println("----- False TopActivity"+ topActivity.getPackageName()+"----Getpack"+context.getPackageName());
        }

        return false;
    }

    public String AddSubDate(int CallFrom,int Days,int Format){
        String DateRes="";
        try{
            Date now = null;
            // Days is turned into hours and then into milliseconds with a long factor. Days=2
            // gives DayVal 48, and 48*3600*1000 = 172,800,000 ms. CallFrom 1 adds this amount to
            // now, and any other value subtracts it.
            int DayVal = Days*24;
            if(CallFrom==1)
                now = new Date(System.currentTimeMillis()+(3600*1000L*DayVal));
            else
                now = new Date(System.currentTimeMillis()-(3600*1000L*DayVal));

            final SimpleDateFormat yesF = new SimpleDateFormat(
                    "ddMMyyyyHHmmss");
            // tmp is always 14 digits. Index 0-2 is the day, 2-4 the month, 4-8 the year, 8-10 the
            // hour, 10-12 the minute and 12-14 the second. Each Format picks and reorders these
            // pieces: 1 gives yyyy-MM-dd HH:mm:ss, 2 gives yyyy-MM-dd, 3 gives HH:mm, 4 gives
            // HH:mm:ss, 5 gives dd-MM-yyyy, 6 gives ddMMyy (the year taken from 6-8), and any
            // other value gives the raw 14 digits.
            String tmp = String.valueOf(yesF.format(now));
            if(Format==1)
                DateRes = tmp.substring(4, 8) + "-" + tmp.substring(2, 4)
                        + "-" + tmp.substring(0, 2) + " "
                        + tmp.substring(8,10) + ":"
                        + tmp.substring(10,12) + ":"
                        + tmp.substring(12,14);
            else if(Format==2)
                DateRes= tmp.substring(4, 8) + "-" + tmp.substring(2, 4)
                        + "-" + tmp.substring(0, 2);
            else if(Format==3)
                DateRes= tmp.substring(8,10) + ":" + tmp.substring(10,12);
            else if(Format==4)
                DateRes= tmp.substring(8,10) + ":" + tmp.substring(10,12) + ":" + tmp.substring(12,14);
            else if(Format==5)
                DateRes= tmp.substring(0, 2)+"-"+tmp.substring(2, 4)+"-"+tmp.substring(4,8);
            else if(Format == 6)
                DateRes = tmp.substring(0, 2)+tmp.substring(2, 4)+tmp.substring(6,8);
            else
                DateRes = tmp;

            return DateRes;

        }catch(Exception e){
            DateRes="";
            UtilErrBuf = "[CU-1] " + e.getMessage();
        }
        return DateRes;
    }

    /**
     * Parses date as yyyy-MM-dd and shifts it by the signed day count with Calendar.add, which
     * carries over into months and years. The parse is lenient, so a day out of range rolls
     * forward instead of failing. A null or unparsable date returns "" and sets tag [CU-1].
     */
    public String GetAddSubDate(int days,String date){
        String DateRes="";
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(date));
            c.add(Calendar.DATE, days);  // number of days to add
            DateRes = sdf.format(c.getTime());
            return DateRes;
        }catch(Exception e){
            DateRes="";
            UtilErrBuf = "[CU-1] " + e.getMessage();
        }
        return DateRes;
    }

    public String GetDateTime(int CallFrom){
        String DateRes="";
        try{
            // Uses the current time in the default time zone and the same 14-digit layout as
            // AddSubDate.
            final SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");

            final java.util.Date date = new java.util.Date();
            String tmp = String.valueOf(df.format(date));

            // CallFrom selects the output: 1 is yyyy-MM-dd HH:mm:ss, 2 is yyyy-MM-dd, 3 is
            // HH:mm:ss, 4 is dd-MM-yyyy HH:mm:ss, 5 is dd-MM-yyyy, 6 is ddMMyyyy, 7 is the full 14
            // digits, 8 is ddMMyy, 9 is yyyy and 10 is HH. Any other value also returns the raw 14
            // digits.
            if(CallFrom==1)
                DateRes = tmp.substring(4, 8) + "-" + tmp.substring(2, 4)
                        + "-" + tmp.substring(0, 2) + " "
                        + tmp.substring(8,10) + ":"
                        + tmp.substring(10,12) + ":"
                        + tmp.substring(12,14);
            else if(CallFrom==2)
                DateRes= tmp.substring(4, 8) + "-" + tmp.substring(2, 4)
                        + "-" + tmp.substring(0, 2);
            else if(CallFrom==3)
                DateRes= tmp.substring(8,10) + ":" +
                        tmp.substring(10,12) + ":" +
                        tmp.substring(12,14);
            else if(CallFrom==4)
                DateRes = tmp.substring(0, 2)+"-"+
                        tmp.substring(2, 4)+"-"+
                        tmp.substring(4,8)+" "+
                        tmp.substring(8,10) + ":" +
                        tmp.substring(10,12) + ":" +
                        tmp.substring(12,14);
            else if(CallFrom==5)
                DateRes= tmp.substring(0, 2)+"-"+
                        tmp.substring(2, 4)+"-"+
                        tmp.substring(4,8);
            else if(CallFrom == 6)
                DateRes = tmp.substring(0, 2)+tmp.substring(2, 4)+tmp.substring(4,8);
            else if(CallFrom == 7)
                DateRes = tmp.substring(0, 2)+
                        tmp.substring(2, 4)+
                        tmp.substring(4,8)+
                        tmp.substring(8,10)+
                        tmp.substring(10,12)+
                        tmp.substring(12,14);
            else if(CallFrom == 8)
                DateRes= tmp.substring(0, 2)+tmp.substring(2, 4)+tmp.substring(6, 8);
            else if(CallFrom == 9)
                DateRes= tmp.substring(4, 8);
            else if(CallFrom == 10)
                DateRes = tmp.substring(8, 10);
            else
                DateRes = tmp;

            return DateRes;
        }catch(Exception e){
            DateRes="";
            UtilErrBuf = "[CU-2] " + e.getMessage();
        }
        return DateRes;
    }

    /**
     * Expects the day, month and year as ddMMyyyy in the first eight characters and rebuilds them
     * as yyyy-MM-dd. A strict parse then decides validity: 1 means valid, 0 means null, too short
     * or rejected.
     */
    public int isValidDate(String DDMMYYYbuf)
            throws ParseException {
        int valid = 0;
        if (DDMMYYYbuf != null) {
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String buf = DDMMYYYbuf.substring(4, 8) + "-" + DDMMYYYbuf.substring(2, 4)
                        + "-" + DDMMYYYbuf.substring(0, 2);
                // The rebuilt string has 10 characters, the same as the pattern, unless spaces in
                // the input are trimmed away.
                if (buf.trim().length() == df.toPattern().length()) {
                    df.setLenient(false);
                    // Because lenient parsing is turned off, a month above 12 or a day past the
                    // month's end throws here. The exception reaches the general catch, which sets
                    // tag [CU-4] and leaves valid at 0.
                    df.parse(buf.trim());
                    valid = 1;
                }
            } catch (android.net.ParseException pe) {
                UtilErrBuf = "[CU-3] " + pe.getMessage();
            } catch (Exception e) {
                UtilErrBuf = "[CU-4] " + e.getMessage();
            }
        }
        return valid;
    }


    @SuppressLint("SimpleDateFormat")
    public boolean isDateAfter(String startDate,String endDate)
    {
        try
        {
            String myFormatString = "dd-MM-yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);
            // Both strings are parsed as dd-MM-yyyy. The method returns true when endDate is the
            // same day as startDate or later. A parse failure also returns false, so a caller
            // cannot tell it from "earlier" without checking UtilErrBuf for tag [CU-8].
            Date date1 = df.parse(endDate);
            Date startingDate = df.parse(startDate);

            // Check if date is the same or 'after'
            if (date1.compareTo(startingDate)==0) {
                return true;
            } else if (date1.compareTo(startingDate)>0) {
                return true;
            } else {
                return false;
            }
        }
        catch (Exception e)
        {
            System.out.println("ERROR  " + e.getMessage());
            UtilErrBuf = "[CU-8] " + e.getMessage();
            return false;
        }

    }

    public long ConvertTimeToMilliSecs(String Time){

        long MilliSec = 0;
        try{
            int hours = 0,mins = 0;
            // Takes "HH:mm". For example, "02:30" gives 2*3,600,000 + 30*60,000 = 9,000,000 ms.
            // Null or blank input returns 0. Input without ':' or with non-numbers returns -1. The
            // multiplication is done in int, so an hour value above 596 wraps around.
            if (Time!= null && Time.trim().length() != 0) {
                String Seperated[] = Time.split(":");
                hours =    Integer.parseInt(Seperated[0]);
                mins =   Integer.parseInt(Seperated[1]);
                hours = hours*60*60*1000;
                mins = mins*60*1000;
                MilliSec = hours+mins;
            }
            return MilliSec;
        }catch(Exception e){
            UtilErrBuf = "[CU-18] " + e.getMessage();
            MilliSec = -1;
            return MilliSec;
        }
    }

    public void Message(Context con, String Msg) {
        // Prefixing "" turns a null Msg into the text "null" instead of failing.
        Toast.makeText(con, ""+Msg, Toast.LENGTH_SHORT).show();
    }

    public void ShowUserAlert(Context con, final String Title, final String Msg1, final String Msg2, final String Msg3, final String Msg4) {
        try{
            // The four parts are joined with newlines, so a null part shows as "null" on its own
            // line.
            String msg = Msg1+"\n"+Msg2+"\n"+Msg3+"\n"+Msg4;
            ContextThemeWrapper cw = new ContextThemeWrapper( con, R.style.AppTheme);
            // The builder uses con directly, so the themed wrapper cw has no effect on this
            // dialog.
            AlertDialog.Builder alert = new AlertDialog.Builder(con);
            alert.setTitle(Title);
            alert.setMessage(msg);
            alert.setNegativeButton("OK", null);
            // With the dialog not cancelable and touches outside ignored, only the OK button
            // closes it.
            alert.setCancelable(false);
            AlertDialog ad = alert.create();
            ad.setCanceledOnTouchOutside(false);
            ad.show();

            // These lookups must come after show(), because the dialog's views exist only once it
            // is shown. The title is found through the platform id name "alertTitle". If it is not
            // found, tv1 is null, and the exception is caught with tag [CU-6] after the dialog is
            // already visible.
            TextView tv = (TextView)ad.findViewById(android.R.id.message);
            TextView tv1 = (TextView)ad.findViewById(con.getResources().getIdentifier("alertTitle", "id", "android"));
            tv.setTypeface(Typeface.SERIF);
            tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP,9);
            tv1.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        }catch(Exception e){
            System.out.println(""+e.getMessage());
            UtilErrBuf = "[CU-6] " + e.getMessage();
        }
    }

    public void TextMarquee(TextView txtctrl,String Msg){
        try{
            // A marquee scrolls only when the view is single-line and selected, so both of those
            // are set along with the text.
            txtctrl.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            txtctrl.setText(Msg);
            txtctrl.setSingleLine(true);
            txtctrl.setSelected(true);
        }catch(Exception e){
            System.out.println("ERROR  " + e.getMessage());
            UtilErrBuf = "[CU-10] " + e.getMessage();
        }
    }

    public int DeleteFile(String FileName){
        int ret = 1;
        try {
            // An empty name returns 0. Any other name returns 1 whether or not the file existed
            // and whether or not delete succeeded. A null name throws, is caught, and returns 0.
            if (FileName.length() == 0) {
                ret = 0;
            } else {
                File fl = new File(FileName);
                if (fl.exists()) {
                    fl.delete();
                }
                ret = 1;
            }
        }catch(Exception e){
            ret = 0;
            UtilErrBuf = "[CU-11] " + e.getMessage();
            System.out.println("Error " + e.getMessage());
        }
        return ret;
    }

    public int DeleteFolder(String FolderName){
        int ret = 1;
        try{
            // The path is passed as its own argv entry, so no shell splits it.
            String[] Delqry = { "rm", "-r", FolderName };
            File fl = new File(FolderName);
            // Only an existing directory is passed to rm, as one argument. The command is started
            // but not waited for, and a path that is not a directory also returns 1.
            if(fl.isDirectory()){
                if(fl.exists()){
                    Runtime rn=Runtime.getRuntime();
                    rn.exec(Delqry);
                    ret = 1;
                }
            }
        }catch(IOException e){
            // An IOException here means rm could not be started.
            ret = 0;
            UtilErrBuf = "[CU-13] " + e.getMessage();
        }catch(Exception e){
            ret = 0;
            UtilErrBuf = "[CU-14] " + e.getMessage();
        }
        return ret;
    }

    public int FileCopy(String SrcFile,String DesFile){
        int ret = 1;
        try{
            File infl = new File(SrcFile);
            File outfl = new File(DesFile);

            try (InputStream inst = new FileInputStream(infl);
                 OutputStream outst = new FileOutputStream(outfl)) {

            byte[] buf = new byte[1024];
            int len;

            // The destination is created or overwritten. Copying stops when read returns -1 at end
            // of file. Both streams are closed whatever happens.
            while((len=inst.read(buf))>0){
                outst.write(buf, 0, len);
            }
            // These closes run inside the try-with-resources block, which closes both streams
            // again on exit. Closing a file stream a second time has no effect.
            inst.close();
            outst.close();
            }
            ret = 1;
        }catch(IOException e){
            ret = 0;
            UtilErrBuf = "[CU-15] " + e.getMessage();
        }catch(Exception e){
            ret = 0;
            UtilErrBuf = "[CU-16] " + e.getMessage();
        }
        return ret;
    }

    public String FormatAmtCurrency(String DecAmt){
        String FmtAmt = "";
        try{
            if (DecAmt.length()!= 0){
                // Groups thousands and always shows two decimals, using the default locale's
                // separators. For example, "1234567.5" becomes "1,234,567.50". Empty input returns
                // "", and text that is not a number returns "" with tag [CU-17].
                DecimalFormat df = new DecimalFormat("###,###,###,###,###,##0.00");
                df.setMinimumFractionDigits(2);
                double dVal = Double.parseDouble(DecAmt);
                FmtAmt = (df.format(dVal));
            }
        }catch(Exception e){
            System.out.println("Error " + e.getMessage());
            UtilErrBuf = "[CU-17] " + e.getMessage();
            FmtAmt = "";
        }
        return FmtAmt;
    }

    public String formatDecimal(String DecAmt){
        String FmtAmt = "";
        try{
            if (DecAmt.length()!= 0){
                // Same as FormatAmtCurrency but without grouping, so "1234.5" becomes "1234.50".
                DecimalFormat df = new DecimalFormat("0.00");
                df.setMinimumFractionDigits(2);
                double dVal = Double.parseDouble(DecAmt);
                FmtAmt = (df.format(dVal));
            }
        }catch(Exception e){
            System.out.println("Error " + e.getMessage());
            UtilErrBuf = "[CU-55] " + e.getMessage();
            FmtAmt = "";
        }
        return FmtAmt;
    }

    /**  Pad or cut string to the total length given by the absolute value of 'Length'
     @param SrcBuf    Base string to pad
     @param Length    Total length of the result
     @param PadChar    Character to pad
     @return if 'Length' is Positive then
     returns SrcBuf followed by PadChar up to 'Length' characters
     if 'Length' is negative then
     returns PadChar up to '-Length' characters followed by SrcBuf;
     SrcBuf longer than the length is cut to it
     **/
    public String PadStrWithPattern(String SrcBuf,int Length,char PadChar) {
        String strbuf = "";
        String Buf = "";
        try{

            // Flag is true only for a negative Length, which means padding goes on the left. For
            // example, ("AB", -5, '0') gives "000AB" and ("AB", 5, '0') gives "AB000". Cutting
            // always keeps the start of the string whatever the sign: "ABCDEFG" with Length 5 or
            // -5 gives "ABCDE".
            boolean Flag = (Length>-1)? false : true;
            Length = (Length>-1)?(Length) * 1 : (Length) * -1;
            // Buf holds Length pad characters, and only as many as the shortfall are taken from
            // it.
            for (int j = 0; j < Length; j++) {
                Buf += PadChar;
            }	// for ends
            int srcLen = SrcBuf.length();
            if (srcLen<=Length)
                strbuf = (Flag==false)? SrcBuf + Buf.substring(0, Length-srcLen) :
                        Buf.substring(0, Length-srcLen) + SrcBuf;
            else
                strbuf = SrcBuf.substring(0, Length);
        }catch(Exception e){
            UtilErrBuf = "[CU-7] " + e.getMessage();
        }
        return strbuf;
    }

    /**
     * Returns 1 at the first character that is not '0', and 0 when every character is '0' or the
     * string is empty. A null string returns -1 with tag [CU-19].
     */
    public int CheckAllZeros(String srcData) {
        try {
            int len = srcData.length();
            int idx = 0;
            while (idx < len) {
                if (srcData.charAt(idx) != '0') {
                    return 1;//Valid data
                }
                idx++;
            }
        } catch (Exception e) {
            UtilErrBuf = "[CU-19] " + e.getMessage();
            return -1;
        }
        return 0;
    }

    /**
     * Returns 1 when every character is an ASCII digit, and also for an empty string. Returns 0 at
     * the first non-digit, and -1 for null.
     */
    public int IsAllInteger(String srcData) {
        try {
            int len = srcData.length();
            int idx = 0;
            while (idx < len) {
                if (srcData.charAt(idx) < '0'
                        || srcData.charAt(idx) > '9') {
                    return 0;//Invalid number
                }
                idx++;
            }
        } catch (Exception e) {
            UtilErrBuf = "[CU-20] " + e.getMessage();
            return -1;
        }
        return 1;
    }

    /**
     * Returns 1 when every character is an ASCII letter A-Z or a-z, and also for an empty string.
     * A space, digit or accented letter returns 0, and null returns -1.
     */
    public int IsAllAlphabets(String srcData) {
        try {
            int len = srcData.length();
            int idx = 0;
            while (idx < len) {
                if ((srcData.charAt(idx) < 'A'
                        || srcData.charAt(idx) > 'Z') && (srcData.charAt(idx) < 'a'
                        || srcData.charAt(idx) > 'z')) {
                    return 0;//Incorrect Alphabets
                }
                idx++;
            }
        } catch (Exception e) {
            UtilErrBuf = "[CU-21] " + e.getMessage();
            return -1;
        }
        return 1;
    }

    /**
     * Returns 1 when no character is an ASCII letter or digit, so spaces count as specials and an
     * empty string also returns 1. Returns 0 at the first letter or digit, and -1 for null.
     */
    public int IsAllSpecials(String srcData) {
        try {
            int len = srcData.length();
            int idx = 0;
            while (idx < len) {
                if ((srcData.charAt(idx) >= 'A'
                        && srcData.charAt(idx) <= 'Z')
                        || (srcData.charAt(idx) >= 'a'
                        && srcData.charAt(idx) <= 'z')
                        || (srcData.charAt(idx) >= '0'
                        && srcData.charAt(idx) <= '9')) {
                    return 0;//Invalid data
                }
                idx++;
            }
        } catch (Exception e) {
            UtilErrBuf = "[CU-22] " + e.getMessage();
            return -1;
        }
        return 1;
    }

    public String TrimStrByPattern(char EmptyFillChar,char Pattern,int srcLen,String Src){
        try{
            String Res = "";
            // srcLen selects the mode. Zero returns "" and ignores EmptyFillChar.
            if(srcLen==0){
                Res = "";
            }else{
                int Len = 0;
                // A negative srcLen strips up to -srcLen leading Pattern characters. For example,
                // ('x', '0', -3, "0012") gives "12". If the count goes past the end of a string
                // made only of Pattern characters, charAt throws and the method returns "".
                if(srcLen<1){
                    srcLen = -srcLen;
                    Len = 0;
                    while(srcLen>=1){
                        if(Src.charAt(Len)==Pattern){
                            srcLen -= 1;
                            Len += 1;
                        }else{
                            Res = Src.substring(Len);
                            break;
                        }
                    }
                    Res = Src.substring(Len);
                }else{
                    // A positive srcLen strips every trailing Pattern character, whatever the size
                    // of srcLen. For example, ('x', '0', 5, "1200") gives "12".
                    Len = Src.length()-1;
                    while((Len>=0)&&(Src.charAt(Len)==Pattern))
                        Len -= 1;
                    Res = Src.substring(0,Len+1);
                }
                // An empty result is replaced by EmptyFillChar as a single-character string,
                // unless EmptyFillChar is the char 0. For example, ('0', '0', 4, "000") gives "0".
                if((Res.length()==0)&&(EmptyFillChar!=0))
                    Res = ("" + EmptyFillChar);
            }
            return Res;
        }catch(Exception e){
            UtilErrBuf = "[CU-23] " + e.getMessage();
        }
        return "";
    }

    /**
     * Returns a builder themed with AppTheme but does not show it. The caller adds buttons and
     * calls show. Since the dialog cannot be cancelled, it needs a button to close it. Returns
     * null if building fails, with tag [CU-10a].
     */
    public AlertDialog.Builder ConfirmationAlert(Context con,String Title, String Msg) {
        AlertDialog.Builder builder=null;
        try {
            ContextThemeWrapper cw = new ContextThemeWrapper( con, R.style.AppTheme);
            builder = new AlertDialog.Builder(cw);
            builder.setTitle(Title);
            builder.setMessage(Msg);
            builder.setCancelable(false);

        } catch (Exception e) {
            System.out.println("ERROR  " + e.getMessage());
            UtilErrBuf = "[CU-10a] " + e.getMessage();
        }
        return builder;
    }
}
