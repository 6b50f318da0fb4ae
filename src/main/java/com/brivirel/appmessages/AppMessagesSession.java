package com.brivirel.appmessages;

import android.app.Activity;
import android.app.Application;

import com.brivirel.am3.AmSdk;
import com.brivirel.am3.engine.ApiConfig;
import com.brivirel.am3.engine.Settings;

/**
 * The app's front to the in-app messages SDK (com.brivirel.am3).
 */
public class AppMessagesSession {

    /**
     * Starts the SDK once: the SDK key names the app's config on the server, the secret is the key
     * of the server protocol (16, 24 or 32 characters). logLevel is an android.util.Log level and
     * logEnabled turns the SDK's log on.
     */
    public static void init(Application application, String sdkKey, String secret, int logLevel, boolean logEnabled) {
        Settings settings = new Settings.Builder()
                .setLogLevel(logLevel)
                .setLogEnabled(logEnabled)
                .build();
        ApiConfig config = new ApiConfig.Builder()
                .setAppId(sdkKey)
                .setAppKey(secret)
                .build();
        AmSdk.init(application, settings, config);
    }

    /**
     * Nothing to do: the SDK follows every activity through its session tracker.
     */
    public static void onResume(Activity activity) {
    }

    /**
     * Nothing to do: the SDK follows every activity through its session tracker.
     */
    public static void onPause(Activity activity) {
    }
}
