/*
 * Sticky started service that relaunches the app after it was ended without a normal finish. On
 * each start command it checks that MainActivity is not resumed, that the settings do not record a
 * normal activity finish, and that AppStateUtils.shouldRestartApp agrees. Only then does it
 * refresh the next-alarm notification, start the launch activity with two boolean extras, and log
 * the restart to Answers and Analytics. START_STICKY asks the system to recreate the service after
 * it is killed.
 */
package com.brivirel.myclockfree.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.analytics.Analytics;
import com.brivirel.myclockfree.notification.AlarmNotifier;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.AppStateUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class RestartService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.logDebug("RestartService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logDebug("RestartService", "onStartCommand");
        // Both conditions must hold: MainActivity is not resumed, and no normal finish was
        // recorded.
        if (!MainActivity.resumed && !ClockApplication.getSettings().isNormalActivityFinish()) {
            AppLog.logDebug("RestartService", "onStartCommand !MainActivity.isForeground");
            if (AppStateUtils.shouldRestartApp()) {
                AppLog.logDebug("RestartService", "onStartCommand MainActivity.start");
                AlarmNotifier alarmNotifier = new AlarmNotifier(getApplicationContext());

                // The next-alarm notification is brought up to date before the app is relaunched.
                alarmNotifier.refreshNextAlarm();
                // Relaunch the app
                final Intent launchIntent = getPackageManager()
                        .getLaunchIntentForPackage(getPackageName());
                // Both extras are set to true, so the started activity can tell this relaunch from
                // an ordinary launch.
                launchIntent.putExtra("intent_extra_start_from_usb_connect", true);
                launchIntent.putExtra("deep_link_source", true);
                startActivity(launchIntent);
                Answers.getInstance().logCustom(new CustomEvent("Restart After Kill"));

                Analytics.logRestartAfterKill();
            }
        }
        // The intent is never read, so the null intent a sticky restart may deliver does no harm
        // here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
