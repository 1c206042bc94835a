/*
 * Declares a started service that shares the user's session. onCreate builds a session manager and
 * a JSON parser from the application context and stores the user id as text. sendNotification
 * posts an "Offers" notification that opens Home_DashBoard when tapped.
 */
package com.normevik.fractalsandroii.grocery.support;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;

import com.normevik.fractalsandroii.grocery.Home_DashBoard;
import com.normevik.fractalsandroii.grocery.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyService extends Service {

    Context context;
    private NotificationManager notificationManager;
    ArrayList<HashMap<String, String>> CurrentBirthDayList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> CurrentAnniversaryDayList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> CurrentKidsBirthDayList = new ArrayList<HashMap<String, String>>();
    String userID = "";
    String userid = "";
    SessionManager session;
    JSONParser jsonParser;
    JSONObject json;

    @Override
    public IBinder onBind(Intent intent) {
        // Throws on every bind attempt, so the service can only be started, not bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        session = new SessionManager(getApplicationContext());
        jsonParser = new JSONParser(getApplicationContext());

        userid = "" + session.getUserId();
    }



    /**
     * Notification.Builder.build() needs API 16 (Jelly Bean), hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void sendNotification(Context context,String Description) {

        // A null context posts nothing.
        if(context!=null){
            Intent intent = new Intent(context.getApplicationContext(), Home_DashBoard.class);
            // Request code 0 and flags 0: the PendingIntent just launches Home_DashBoard.
            PendingIntent pIntent = PendingIntent.getActivity(context.getApplicationContext(),0, intent, 0);
            Resources res = context.getResources();
            Notification notification  = new Notification.Builder(context.getApplicationContext())
                    .setContentTitle("Offers")
                    .setContentText(Description).
                            setSmallIcon(R.drawable.logo)
                    .setContentIntent(pIntent)
                    .setSubText("Thank You!")
                    .build();

            notificationManager = (NotificationManager)
                    context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 1 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(1, notification);

        }
    }
}
