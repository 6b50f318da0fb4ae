// Stand-in for the MoPub SDK's factory of banner adapters (see CustomEventBannerAdapter).
package com.mopub.mobileads.factories;

import com.mopub.mobileads.AdReport;
import com.mopub.mobileads.CustomEventBannerAdapter;
import com.mopub.mobileads.MoPubView;

import java.util.Map;

public class CustomEventBannerAdapterFactory {

    public static CustomEventBannerAdapter create(MoPubView moPubView, String className,
                                                  Map<String, String> serverExtras, long broadcastIdentifier,
                                                  AdReport adReport) {
        // Always constructs directly; the SDK's factory uses a swappable instance.
        return new CustomEventBannerAdapter(moPubView, className, serverExtras, broadcastIdentifier, adReport);
    }
}
