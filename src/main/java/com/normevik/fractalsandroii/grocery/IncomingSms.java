package com.normevik.fractalsandroii.grocery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.normevik.fractalsandroii.grocery.support.Global;
import com.normevik.fractalsandroii.grocery.support.JSONParser;
import com.normevik.fractalsandroii.grocery.support.SessionManager;

/**
 * Reacts to incoming SMS broadcasts and keeps the tail of a message that lacks the sender tag.
 */
public class IncomingSms extends BroadcastReceiver {

    final SmsManager sms = SmsManager.getDefault();
    JSONParser jsonParser;
    SessionManager sessionManager;

    String nmessage;
    @Override
    public void onReceive(Context context, Intent intent) {

        final Bundle bundle = intent.getExtras();
        jsonParser = new JSONParser(context);
        sessionManager = new SessionManager(context);
        // Stored for later use; the field is declared at the end of the class.
        this.context = context;

        if (bundle != null)
        {
            try{
                // Raw PDUs of one broadcast; a long message may arrive split across several.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                String message = "";
                for (int i = 0; i < pdusObj.length; i++) {

                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    currentMessage.getDisplayOriginatingAddress();
                    message += currentMessage.getDisplayMessageBody();

                    // Both sides are lower-cased so the tag matches in any case, and messages
                    // containing it are skipped. A message shorter than six characters makes
                    // substring throw, which is caught and logged below.
                    if(i == pdusObj.length - 1 && !message.toLowerCase().contains("RM-BSHSMS".toLowerCase()))
                    {
                        // keep the last six characters of the message
                        nmessage = message.substring(message.length()-6);
                        // LoginActivity polls Global.otp and moves the code into its OTP field.
                        Global.otp = nmessage;
                        if(!sessionManager.isLoggedIn())
                        {
                            new LoginActivity();
                        }
                        // The parts were joined above, so the kept six characters end the message.
                        return;
                    }
                }
            }catch(Exception e){
                // Any failure, including a missing pdus extra, is only logged.
                Log.e("SmsReceiver","Exception smsReceiver" +e);
            }
        }
    }
    Context context;
}
