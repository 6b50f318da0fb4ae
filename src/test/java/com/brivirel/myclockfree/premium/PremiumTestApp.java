package com.brivirel.myclockfree.premium;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.AbTestData;
import com.brivirel.myclockfree.service.AppSessionTracker;
import com.brivirel.sessiontracker.SessionTracker;

/**
 * The app, started afresh in each test: the session trackers and the A/B unit are process
 * singletons that would still hold an earlier test's application.
 */
public class PremiumTestApp extends ClockApplication {

    @Override
    public void onCreate() {
        try {
            Premium.reset(SessionTracker.class, "instance");
            Premium.reset(AppSessionTracker.class, "instance");
            Premium.reset(AbTestData.class, "instance");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
