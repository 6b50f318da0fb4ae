/*
 * Builds the analytics event for an app start that came through a deep link, recording where it
 * came from.
 */
package com.brivirel.android.event.manual;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.brivirel.android.event.AppEvent;

@Keep
public class StartFromDeeplinkEvent extends AppEvent {

    private static final String START_FROM_DEEPLINK = "Start From Deeplink";

    public StartFromDeeplinkEvent(String source) {
        super(START_FROM_DEEPLINK);
        mData = new Bundle();
        // A null or empty source is recorded as "Other", so the attribute is never blank.
        mData.putString("Source", TextUtils.isEmpty(source) ? "Other" : source);
    }
}
