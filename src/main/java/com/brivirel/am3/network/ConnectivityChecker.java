/*
 * Reports whether the device has an active network that is connected or connecting. The system
 * ConnectivityManager is fetched on first use and then reused.
 */
package com.brivirel.am3.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public class ConnectivityChecker {

    private final Context context;
    private ConnectivityManager connectivityManager;
    private Handler handler;

    public ConnectivityChecker(Context context) {
        this.handler = new Handler();
        this.context = context;
    }

    private ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return connectivityManager;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = getConnectivityManager().getActiveNetworkInfo();
        // With no active network the system returns null, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
