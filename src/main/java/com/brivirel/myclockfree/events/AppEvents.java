package com.brivirel.myclockfree.events;

import com.brivirel.android.BrivirelSdk;
import com.brivirel.android.event.AppEvent;

/**
 * App events that go to the event SDK (com.brivirel.android) without a class of their own.
 */
public class AppEvents {

    public static void onWidgetAdded() {
        new AppEvent("Widget Added") {
        }.register(BrivirelSdk.getInstance().getAppEventsLogger());
    }
}
