package com.brivirel.android.event;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/*
 * The logger is created lazily once FacebookSdk is initialized;
 * events posted before that are not logged.
 */
class FacebookListener implements EventListener {

    private Context context;
    private AppEventsLogger logger;

    FacebookListener(Context context) {
        this.context = context;
    }

    /**
     * Unlocked fast path once a logger exists. Until FacebookSdk reports initialized it stays null
     * and is retried on every event.
     */
    private AppEventsLogger getLogger() {
        if (logger != null)
            return logger;
        // The lock keeps two threads from each creating a logger.
        synchronized (FacebookListener.class) {
            if (logger == null && FacebookSdk.isInitialized()) {
                logger = AppEventsLogger.newLogger(context);
            }
            return logger;
        }
    }

    @Override
    public void onEvent(AppEvent event) {
        getLogger();
        if (logger != null) {        // null while FacebookSdk is not initialized
            logger.logEvent(event.getName(), event.getData());
        }
    }
}
