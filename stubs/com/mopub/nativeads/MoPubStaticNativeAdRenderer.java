// Stand-in for the MoPub native-ads SDK's renderer of static ads; it renders nothing.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
