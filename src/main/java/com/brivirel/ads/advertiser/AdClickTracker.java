/*
 * Reports ad clicks to Adjust through one lazily created shared instance. The banner, interstitial
 * and native entry points each map an adapter class name to an AdNetwork and pass it to
 * trackClick. trackClick first demands a config holding a click token, throwing
 * IllegalStateException otherwise, then substitutes MOPUB for a null network and sends one event
 * under that token with the network key and ad type name as callback parameters.
 */
package com.brivirel.ads.advertiser;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdClickTracker {

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully built instance.
     */
    private static volatile AdClickTracker instance;
    private AdjustConfig2 config;

    private AdClickTracker() {
    }

    public static AdClickTracker getInstance() {
        if (instance == null) {
            synchronized (AdClickTracker.class) {
                // Checked again under the lock so that two threads racing past the first check
                // create only one instance.
                if (instance == null) {
                    instance = new AdClickTracker();
                }
            }
        }
        return instance;
    }

    private void requireClickToken() {
        if (config == null || config.getClickToken() == null) {
            throw new IllegalStateException(
                    "Don't you forget to call " +
                            "AnalyticsTracker.init(TrackerAdjustConfig config) " +
                            "with clickToken defined?");
        }
    }

    public void trackClick(AdType adType, AdNetwork adNetwork) {
        System.out.println("Track Click " + adType + " : " + adNetwork);
        requireClickToken();

        if (adNetwork == null) {
            adNetwork = AdNetwork.MOPUB;
        }

        AdjustEvent event = new AdjustEvent(config.getClickToken());
        event.addCallbackParameter("adNetwork", adNetwork.getKey());
        event.addCallbackParameter("adType", adType.getName());

        Adjust.trackEvent(event);
    }

    public void trackBanner(String adClass) {
        AdNetwork network = AdNetwork.fromBannerClass(adClass);
        trackClick(AdType.BANNER, network);
    }

    public void trackInterstitial(String adClass) {
        AdNetwork network = AdNetwork.fromInterstitialClass(adClass);
        trackClick(AdType.INTERSTITIAL, network);
    }

    public void trackNative(String adClass) {
        AdNetwork network = AdNetwork.fromNativeClass(adClass);
        trackClick(AdType.NATIVE, network);
    }
}
