/*
 * Lazily created singleton that holds the app's HTTP client and a cached connectivity flag. One
 * receiver keeps the flag in step with system connectivity broadcasts, posts NT_CONNECTED or
 * NT_CONNECTION_LOST on the EventBus only when the state flips, and asks TimeManager to sync after
 * reconnecting. A second receiver resyncs time on clock or date changes. fetchBody and
 * fetchResponse fail fast with an IOException while the flag says offline; otherwise they run a
 * blocking OkHttp call against the URL built by WeatherApp.getServerUrl.
 */
package com.brivirel.weather.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivirel.weather.WeatherApp;
import com.brivirel.weather.time.TimeManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ConnectionManager
{

    public static final String TAG = ConnectionManager.class.getSimpleName();

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile ConnectionManager instance;

    public enum ConnectionStatus
    {
        NT_CONNECTED,
        NT_CONNECTION_LOST
    }

    private Context appContext;

    private final ConnectivityManager connectivityManager;
    /**
     * volatile because onReceive writes it on the main thread, while any thread calling the fetch
     * methods reads it.
     */
    private volatile boolean connected;
    private ConnectivityReceiver connectivityReceiver;

    private TimeChangeReceiver timeChangeReceiver;

    private OkHttpClient httpClient;

    private ConnectionManager(Context context)
    {
        appContext = context;
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seeds the flag from the current network so that fetches work before the first broadcast
        // arrives.
        connected = isNetworkAvailable();
        connectivityReceiver = new ConnectivityReceiver();
        appContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        httpClient = new OkHttpClient();
        // 15 s to connect and 12 s between reads; a stalled call fails with an IOException from
        // execute.
        httpClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(12000, TimeUnit.MILLISECONDS);

        timeChangeReceiver = new TimeChangeReceiver();
        IntentFilter timeChangeFilter = new IntentFilter();
        timeChangeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeChangeFilter.addAction(Intent.ACTION_DATE_CHANGED);

        appContext.registerReceiver(timeChangeReceiver, timeChangeFilter);
    }

    public static ConnectionManager getInstance()
    {
        if (instance == null)
        {
            synchronized (ConnectionManager.class)
            {
                if (instance == null)
                {
                    instance = new ConnectionManager(WeatherApp.getAppContext());
                    // Time sync is requested once per process, right after creation and still
                    // inside the lock.
                    instance.refreshTime();
                }
            }
        }

        return instance;
    }

    private void refreshTime()
    {
        TimeManager.getInstance().requestSync();
    }

    private boolean isNetworkAvailable()
    {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    public String fetchBody(String url) throws IOException
    {
        if (connected == false)
        {
            throw new IOException();
        }

        Request request = new Request.Builder().url(WeatherApp.getServerUrl(url)).build();
        Response response = httpClient.newCall(request).execute();
        // Reads the whole body into a String whatever the HTTP status; callers that need the
        // status use fetchResponse.
        return response.body().string();
    }

    public Response fetchResponse(String url) throws IOException
    {
        if (connected == false)
        {
            throw new IOException();
        }

        Request request = new Request.Builder().url(WeatherApp.getServerUrl(url)).build();
        // The returned Response is still open, so the caller has to read and close its body.
        return httpClient.newCall(request).execute();
    }

    public boolean isConnected()
    {
        return connected;
    }

    private class ConnectivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean connected = isNetworkAvailable();

            // Comparing against the field suppresses duplicate events when the system sends
            // several broadcasts for the same state.
            if (ConnectionManager.this.connected != connected)
            {
                ConnectionManager.this.connected = connected;
                EventBus.getDefault().post(ConnectionManager.this.connected ? ConnectionStatus.NT_CONNECTED : ConnectionStatus.NT_CONNECTION_LOST);
                if (ConnectionManager.this.connected)
                {
                    refreshTime();
                }
            }

        }
    }

    private class TimeChangeReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            TimeManager.getInstance().sync();
        }
    }

}
