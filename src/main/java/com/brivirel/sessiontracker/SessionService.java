package com.brivirel.sessiontracker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while a session is up. When the user removes the app's task, the session is finished at
 * once instead of after the grace period.
 */
public class SessionService extends Service {

    static void startService(Context context) {
        if (context != null) {
            context.startService(new Intent(context, SessionService.class));
        }
    }

    static void stopService(Context context) {
        if (context != null) {
            context.stopService(new Intent(context, SessionService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SessionTracker.getInstance().finishSession();
        stopSelf();
    }
}
