package com.brivirel.weather.remote;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brivirel.weather.WeatherApp;

/**
 * The Volley queue of the weather searches. A request added under a tag replaces the pending
 * requests of that tag, so only the latest search of a screen answers.
 */
public class RemoteService {

    private static RemoteService instance;

    private final RequestQueue queue;

    private RemoteService() {
        queue = Volley.newRequestQueue(WeatherApp.getAppContext());
    }

    public static synchronized RemoteService getInstance() {
        if (instance == null) {
            instance = new RemoteService();
        }
        return instance;
    }

    public void addRequest(Request<?> request, String tag) {
        queue.cancelAll(tag);
        request.setTag(tag);
        queue.add(request);
    }
}
