/*
 * Pairs a loaded MoPub native ad with the house-ad config it was requested for, which may be null,
 * and turns off the ad's event logging as soon as it is wrapped.
 */
package com.brivirel.helpmorelib.ads;

import com.brivirel.helpmorelib.util.HouseAdItemConfig;
import com.mopub.nativeads.NativeAd;

public class NativeAdWrapper {

    private NativeAd mNativeAd;
    private HouseAdItemConfig mHouseAdItemConfig;

    public NativeAdWrapper(NativeAd nativeAd, HouseAdItemConfig houseAdItemConfig){
        mNativeAd = nativeAd;
        // A null ad fails here with a NullPointerException; ads later passed to setNativeAd skip
        // this call.
        mNativeAd.disableEventsLogging();
        mHouseAdItemConfig = houseAdItemConfig;
    }

    public HouseAdItemConfig getHouseAdItemConfig() {
        return mHouseAdItemConfig;
    }

    public NativeAd getNativeAd() {
        return mNativeAd;
    }

    public void setHouseAdItemConfig(HouseAdItemConfig mHouseAdItemConfig) {
        this.mHouseAdItemConfig = mHouseAdItemConfig;
    }

    public void setNativeAd(NativeAd mNativeAd) {
        this.mNativeAd = mNativeAd;
    }
}
