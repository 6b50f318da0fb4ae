/*
 * Builds the analytics event for a premium option being chosen, packing three string attributes
 * into its data bundle.
 */
package com.brivirel.android.event.manual;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.brivirel.android.event.AppEvent;

@Keep
public class PremiumOptionSelectedEvent extends AppEvent {

    private static final String PREMIUM_OPTION_SELECTED = "Premium Option Selected";

    public PremiumOptionSelectedEvent(String segmentId, String screenId, String price) {
        super(PREMIUM_OPTION_SELECTED);
        mData = new Bundle();
        mData.putString("Segment ID", segmentId);
        // Screen ID depends on segmentId, not screenId: an empty or null segment gives "Default",
        // and any other segment records screenId as passed.
        mData.putString("Screen ID", TextUtils.isEmpty(segmentId) ? "Default" : screenId);
        // The argument named price is stored under the "Product ID" key.
        mData.putString("Product ID", price);
    }
}
