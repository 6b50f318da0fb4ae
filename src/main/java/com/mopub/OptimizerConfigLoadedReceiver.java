/*
 * Listens on the local broadcast manager for the optimizer-config-loaded action and hands the
 * loading duration from the intent to one listener. registerAdConfigLoadedReceiver stores the
 * listener and registers. unregisterAdConfigLoadedReceiver unregisters only if registered with a
 * non-null context, and always clears the listener and the flag.
 */
package com.mopub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class OptimizerConfigLoadedReceiver extends BroadcastReceiver {

    private OptimizerConfigLoadedListener listener;
    private boolean registered;

    public interface OptimizerConfigLoadedListener {

        void onConfigLoaded(long loadTime);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Log.isLoggable("Advertiser", Log.INFO)) {
            Log.i("Advertiser", "OptimizerConfigLoadedReceiver - received notification optimizer config loaded");
        }
        if ("com.brivirel.ads.advertiser.base.OPTIMIZER_CONFIG_LOADED_ACTION".equals(intent.getAction())) {
            if (listener != null) {
                // A missing "loadingDuration" extra yields 0.
                listener.onConfigLoaded(intent.getLongExtra("loadingDuration", 0));
            }
        }
    }

    public void registerAdConfigLoadedReceiver(Context ctx, OptimizerConfigLoadedListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter("com.brivirel.ads.advertiser.base.OPTIMIZER_CONFIG_LOADED_ACTION");
        LocalBroadcastManager.getInstance(ctx).registerReceiver(this, filter);
        registered = true;
    }

    public void unregisterAdConfigLoadedReceiver(Context ctx) {
        // With a null context nothing is unregistered, yet the flag is still cleared below.
        if (registered && ctx != null) {
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(this);
        }
        this.listener = null;
        this.registered = false;
    }
}
