/*
 * Checks the platform's active network on each call; no result is cached.
 */
package com.normevik.fractalsandroii.grocery.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, whatever its kind (mobile, Wi-Fi, ...).
 */
public class InternetDetector {
    Context context;

    public InternetDetector(Context context) {
        this.context = context;
    }

    public boolean checkMobileInternetConn() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // No active network gives null info, which counts as not connected, as does a network
            // that is still connecting.
            return info != null && info.isConnected();
        }
        return false;
    }
}
