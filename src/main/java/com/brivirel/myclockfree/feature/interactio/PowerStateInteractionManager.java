package com.brivirel.myclockfree.feature.interactio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Watches the battery between onStart and onStop and tells its listener when the charger is
 * plugged in or out and when the battery level changes.
 */
public class PowerStateInteractionManager {

    public enum PowerPlugState {
        PLUGGED_UNKNOWN, PLUGGED, UNPLUGGED
    }

    public interface PowerStateChangeListener {
        void onPlugStateChanged(PowerPlugState plugState);

        void onBatteryLevelChanged(Intent intent, float batteryLevelPercents);
    }

    private final Context mContext;
    private final PowerStateChangeListener mListener;
    private PowerPlugState mPlugState = PowerPlugState.PLUGGED_UNKNOWN;
    private boolean mStarted;

    /**
     * The battery broadcast is sticky, so the first one arrives at onStart and sets the plug state.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PowerPlugState plugState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
                    ? PowerPlugState.PLUGGED : PowerPlugState.UNPLUGGED;
            if (plugState != mPlugState) {
                mPlugState = plugState;
                mListener.onPlugStateChanged(plugState);
            }
            mListener.onBatteryLevelChanged(intent, getLevelPercents(intent));
        }
    };

    public PowerStateInteractionManager(Context context, PowerStateChangeListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public void onStart() {
        if (!mStarted) {
            mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            mStarted = true;
        }
    }

    public void onStop() {
        if (mStarted) {
            mContext.unregisterReceiver(mReceiver);
            mStarted = false;
        }
    }

    /**
     * @return the battery level in percent, from the last battery broadcast
     */
    public float getBatteryLevel() {
        return getLevelPercents(mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    private static float getLevelPercents(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return scale > 0 ? level * 100f / scale : 0f;
    }
}
