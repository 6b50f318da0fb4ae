/*
 * Sets up AmSdk at app start with display settings and app credentials, and can report whether
 * that SDK is on screen. initAm3 builds the settings and API config, starts the SDK, then adds a
 * link listener that posts a premium check event on the default EventBus. Spot names the in-app
 * points that InterType maps to interstitial types.
 */
package com.brivirel.myclockfree.am3g;

import android.app.Application;
import android.util.Log;

import com.brivirel.am3.AmSdk;
import com.brivirel.am3.AmState;
import com.brivirel.am3.engine.ApiConfig;
import com.brivirel.am3.engine.Settings;
import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.events.PremiumCheckEvent;

import de.greenrobot.event.EventBus;

public class Am3GHelper {
    public static void initAm3Config() {
        ApiConfig config = new ApiConfig.Builder()
                .setAppId(getAppId())
                .setAppKey(getAppKey())
                .build();
        AmSdk.removeListener(config);
    }

    /**
     * Test mode is off, and logging is verbose only when Const.DEBUG is set, otherwise errors
     * only.
     */
    public static void initAm3(Application application) {
        Settings setup = new Settings.Builder()
                .setTestMode(false)
                .setLogLevel(Const.DEBUG ? Log.VERBOSE : Log.ERROR)
                .setDialogStyle(R.style.AppCompatAlertDialogStyle)
                .build();
        ApiConfig config = new ApiConfig.Builder()
                .setAppId(getAppId())
                .setAppKey(getAppKey())
                .build();
        AmSdk.init(application, setup, config);

        // The in-app link handler, which posts PremiumCheckEvent on the default EventBus, is registered only
        // when the app is not ad-free.
        if (!ClockApplication.getInstance().isAdFree()) {
            AmSdk.addListener("apalonclc://inapp.com", link -> EventBus.getDefault().post(new PremiumCheckEvent()));
        }
    }

    /**
     * True only while the SDK reports ON_SCREEN; any other state gives false.
     */
    public static boolean isOnScreen() {
        return AmSdk.getState() == AmState.ON_SCREEN;
    }

    /**
     * Each spot prints as its label, so string concatenation and logging show the label rather
     * than the constant name.
     */
    public enum Spot {
        START_SESSION("AdsAfterTutorial"), ALARM_CREATED("Alarm Created"), ALARM_EDITED("Alarm Edited"), ALARMS_CLOSE("Close on alarms"), ALARM_DISMISS("Stop an alarm");

        private String label;

        Spot(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private static String getAppId() {
        if (ClockApplication.getInstance().isAdFree()) {
            // ad-free builds use the same id
        }
        return "YOUR_AM3_APP_ID";
    }

    private static String getAppKey() {
        if (ClockApplication.getInstance().isAdFree()) {
            // ad-free builds use the same key
        }
        return "YOUR_AM3_APP_KEY";
    }
}
