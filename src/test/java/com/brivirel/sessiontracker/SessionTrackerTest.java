package com.brivirel.sessiontracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brivirel.am3.Am3TestApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Am3TestApp.class)
public class SessionTrackerTest {

    @Test
    public void sessionFollowsActivitiesComingAndGoing() {
        List<String> calls = new ArrayList<>();
        SessionTracker tracker = SessionTracker.getInstance();
        tracker.registerSessionObserver(new SessionObserver() {
            @Override public void onSessionStart(Activity activity) { calls.add("start"); }
            @Override public void onSessionMayStop(Activity activity) { calls.add("mayStop"); }
            @Override public void onSessionMerged(Activity activity) { calls.add("merged"); }
            @Override public void onSessionStop() { calls.add("stop"); }
        });
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        // back within the grace period: the same session goes on
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        second.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tracker.getFinishSessionTimeout()));
        assertEquals(Arrays.asList("start", "mayStop", "merged", "mayStop", "stop"), calls);
        assertEquals(SessionService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(SessionService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
