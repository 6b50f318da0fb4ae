// Stand-in for the MoPub SDK's ad server response: which custom event shows the ad, its extras and
// its tracking urls.
package com.mopub.network;

import java.util.Map;

public class AdResponse {

    private final String customEventClassName;
    private final Map<String, String> serverExtras;
    private final String impressionTrackingUrl;
    private final String clickTrackingUrl;

    /**
     * The SDK builds its responses through AdResponse.Builder; this stub takes just these four
     * values in a public constructor.
     */
    public AdResponse(String customEventClassName, Map<String, String> serverExtras,
                      String impressionTrackingUrl, String clickTrackingUrl) {
        this.customEventClassName = customEventClassName;
        this.serverExtras = serverExtras;
        this.impressionTrackingUrl = impressionTrackingUrl;
        this.clickTrackingUrl = clickTrackingUrl;
    }

    public String getCustomEventClassName() {
        return customEventClassName;
    }

    public Map<String, String> getServerExtras() {
        return serverExtras;
    }

    public String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }
}
