/*
 * Builds the analytics event for a premium screen being displayed, with segment, screen and source
 * attributes in its data bundle.
 */
package com.brivirel.android.event.manual;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.brivirel.android.event.AppEvent;

@Keep
public class PremiumScreenShownEvent extends AppEvent {

    private static final String PREMIUM_SCREEN_SHOWN = "Premium Screen Shown";

    public PremiumScreenShownEvent(String segmentId, String screenId, String source) {
        super(PREMIUM_SCREEN_SHOWN);
        mData = new Bundle();
        mData.putString("Segment ID", segmentId);
        // This uses the same rule as the option-selected event: an empty or null segmentId forces
        // "Default", and otherwise screenId is recorded unchanged.
        mData.putString("Screen ID", TextUtils.isEmpty(segmentId) ? "Default" : screenId);
        mData.putString("Source", source);
    }
}
