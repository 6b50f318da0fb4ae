// Stand-in for the MoPub SDK's report of one served ad: its ad unit and the response it came in.
package com.mopub.mobileads;

import com.mopub.network.AdResponse;

public class AdReport {

    private final String adUnitId;
    private final AdResponse response;

    public AdReport(String adUnitId, AdResponse response) {
        this.adUnitId = adUnitId;
        this.response = response;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdResponse getResponse() {
        return response;
    }
}
