/*
 * Checks that one app event registered with BrivirelSdk's event logger reaches each analytics
 * listener, by reading Robolectric's captured log under each listener's tag. Each listener logs
 * the event in its own form: with its parameters, by name alone, or with underscores for spaces.
 */
package com.brivirel.android;

import static org.junit.Assert.assertTrue;

import com.brivirel.am3.Am3TestApp;
import com.brivirel.android.event.manual.StartFromDeeplinkEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Am3TestApp.class)
public class BrivirelSdkTest {

    private static boolean logged(String tag, String text) {
        // A prefix match, so anything a listener logs after the event name does not matter.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(text));
    }

    @Test
    public void appEventReachesEveryAnalyticsListener() {
        BrivirelSdk.init(RuntimeEnvironment.getApplication());
        new StartFromDeeplinkEvent("widget").register(BrivirelSdk.getInstance().getAppEventsLogger());
        assertTrue(logged("FlurryAgent", "Start From Deeplink {Source=widget}"));
        assertTrue(logged("AppEventsLogger", "Start From Deeplink"));
        assertTrue(logged("FirebaseAnalytics", "Start_From_Deeplink"));
    }
}
