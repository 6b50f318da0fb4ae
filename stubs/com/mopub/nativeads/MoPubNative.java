// Stand-in for the MoPub native-ads SDK's MoPubNative: there is no ad server, so every request
// fails with onNativeFail and no ad is ever delivered.
package com.mopub.nativeads;

import android.content.Context;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final MoPubNativeNetworkListener mListener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        mListener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
    }

    public void makeRequest() {
        makeRequest(null);
    }

    public void makeRequest(RequestParameters requestParameters) {
        mListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
    }

    public void destroy() {
    }
}
