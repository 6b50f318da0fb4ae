package com.brivirel.myclockfree.timers;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric answers bindService with a null binder unless told which service serves the intent;
 * the system would create the service and hand on its binder. This creates the two timer
 * services every screen binds, and registers their binders.
 */
public final class TimerBindings {
    public final TimerService timer;
    public final SleepTimerService sleepTimer;

    private TimerBindings(Application app) {
        timer = bind(app, TimerService.class);
        sleepTimer = bind(app, SleepTimerService.class);
    }

    public static TimerBindings install(Application app) {
        return new TimerBindings(app);
    }

    private static <T extends Service> T bind(Application app, Class<T> cls) {
        T service = Robolectric.buildService(cls).create().get();
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
        return service;
    }
}
