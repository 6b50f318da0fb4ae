/*
 * Holds the Adjust event token under which AdClickTracker sends ad clicks.
 */
package com.brivirel.ads.advertiser;

public class AdjustConfig2 {
    private String clickToken;

    public String getClickToken() {
        return clickToken;
    }
}
