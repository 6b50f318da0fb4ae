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

    private final MoPubAdRenderer mRenderer;

    public NativeAd(String adUnitId, BaseNativeAd baseNativeAd) {
        this(adUnitId, baseNativeAd, null);
    }

    public NativeAd(String adUnitId, BaseNativeAd baseNativeAd, MoPubAdRenderer renderer) {
        mAdUnitId = adUnitId;
        mBaseNativeAd = baseNativeAd;
        mRenderer = renderer;
    }

    public MoPubAdRenderer getMoPubAdRenderer() {
        return mRenderer;
    }

    public void renderAdView(View view) {
        mRenderer.renderAdView(view, mBaseNativeAd);
    }

    public void destroy() {
        // The SDK also destroys the base ad; here only the listener is dropped.
        mListener = null;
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

    /**
     * Only clicks are wired here; the SDK's prepare also tracks impressions and calls
     * onImpression.
     */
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
