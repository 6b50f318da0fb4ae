/*
 * Lazily created, process-wide singleton that tracks network connectivity and performs blocking
 * HTTP GET requests. Its constructor registers two receivers on the application context. One
 * re-reads connectivity on each connectivity broadcast and, when the state actually changes, posts
 * a ConnectionStatus on the EventBus and requests a time sync once the network is back. The other
 * forwards time and date changes to TimeManager. fetch relies on the cached connected flag that
 * the first receiver maintains.
 */
package com.brivirel.myclockfree.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.exception.NoInternetConnectionException;
import com.brivirel.weather.time.TimeManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ConnectionManager {

    public enum ConnectionStatus {
        NT_CONNECTED,
        NT_CONNECTION_LOST
    }

    private static volatile ConnectionManager instance;
    public static final String TAG = ConnectionManager.class.getSimpleName();

    private final ConnectivityManager connectivityManager =
            (ConnectivityManager) ClockApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Taken from the live network state at construction and afterwards written only by
     * NetworkReceiver; volatile lets fetch, which runs on io threads, see the receiver's
     * main-thread writes.
     */
    private volatile boolean connected = isNetworkConnected();
    private NetworkReceiver networkReceiver;
    private OkHttpClient httpClient;

    private TimeChangeReceiver timeChangeReceiver;

    private ConnectionManager() {
        // Network state receiver
        networkReceiver = new NetworkReceiver();
        ClockApplication.getAppContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // TimeOut
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .readTimeout(12000, TimeUnit.MILLISECONDS)
                .build();

        //Time Change Receiver
        timeChangeReceiver = new TimeChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        ClockApplication.getAppContext().registerReceiver(timeChangeReceiver,
                intentFilter);
    }

    public static ConnectionManager getInstance() {
        // Double-checked locking depends on the volatile instance field; the first time sync is
        // requested inside the lock, exactly once, right after construction.
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                    instance.syncTime();
                }
            }
        }

        return instance;
    }

    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean newState = isNetworkConnected();
            // Only real transitions post an event; repeated broadcasts that report the same state
            // are ignored.
            if (connected != newState) {
                connected = newState;

                // Post the new network state
                EventBus.getDefault().post(connected ? ConnectionStatus.NT_CONNECTED : ConnectionStatus.NT_CONNECTION_LOST);

                // A time sync is requested only on regaining a connection, not on losing it.
                if (connected) {
                    syncTime();
                }
            }
        }
    }

    private class TimeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TimeManager.getInstance().onTimeChanged();
        }
    }

    private void syncTime() {
        TimeManager.getInstance().requestSync();
    }

    private boolean isNetworkConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A network that is still connecting, or no active network at all, counts as disconnected.
        return (networkInfo != null) && (networkInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    public String fetch(final String url) throws NoInternetConnectionException, IOException {
        // The check uses the cached flag rather than querying ConnectivityManager, so it reflects
        // the last broadcast the receiver handled.
        if (!connected)
            throw new NoInternetConnectionException();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // execute blocks the calling thread, so callers must run this off the main thread; OkHttp
        // does not throw on a non-2xx status, and whatever body such a response carries is
        // returned as text.
        return httpClient.newCall(request).execute().body().string();
    }

}
