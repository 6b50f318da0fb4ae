// Stand-in for the MoPub native-ads SDK's NativeAd. The stand-in MoPubNative never delivers one;
// a prepared view opens the ad's click destination when tapped, as the SDK does.
package com.mopub.nativeads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final String mAdUnitId;
    private final BaseNativeAd mBaseNativeAd;
    private MoPubNativeEventListener mListener;

    public NativeAd(String adUnitId, BaseNativeAd baseNativeAd) {
        mAdUnitId = adUnitId;
        mBaseNativeAd = baseNativeAd;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public BaseNativeAd getBaseNativeAd() {
        return mBaseNativeAd;
    }

    public void disableEventsLogging() {
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        mListener = listener;
    }

    public void prepare(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v);
                }
                String url = ((StaticNativeAd) mBaseNativeAd).getClickDestinationUrl();
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
