package com.brivirel.myclockfree.sleeptimer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.base.CommonLifecycleHelper;
import com.brivirel.myclockfree.service.SleepTimerService;

/**
 * The sleep timer's rule for the older screens (the sleep timer screen itself is
 * activity.TimerActivity): its sound plays on only while the app is shown or the screen is off.
 */
public class SleepTimerActivity {

    /**
     * Called when one of the app's screens stops while the screen is on. If no other screen of the
     * app took its place, the user left the app awake, and a running sleep timer is stopped.
     */
    public static void checkIfSleepTimerAllowedToPlay(Activity activity) {
        if (CommonLifecycleHelper.isApplicationForeground()) {
            return;
        }
        final Context context = activity.getApplicationContext();
        if (!ClockApplication.getSharedStorage().isServiceRunning(SleepTimerService.class)) {
            return;
        }
        // flags 0: only a sleep timer that is already there is reached
        context.bindService(new Intent(context, SleepTimerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((SleepTimerService.LocalBinder) service).getService().stop();
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
    }
}
