/*
 * Stand-in for the MoPub SDK's CustomEventBannerAdapter, which has the custom event that an answer
 * names fill the banner. The stand-in knows one custom event, the plain placeholder banner; any
 * other is reported as not found.
 */
package com.mopub.mobileads;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

public class CustomEventBannerAdapter {

    private MoPubView mMoPubView;
    private final String mClassName;
    private boolean mInvalidated;

    public CustomEventBannerAdapter(MoPubView moPubView, String className, Map<String, String> serverExtras,
                                    long broadcastIdentifier, AdReport adReport) {
        mMoPubView = moPubView;
        mClassName = className;
    }

    public void loadAd() {
        final MoPubView moPubView = mMoPubView;
        if (mInvalidated || moPubView == null) {
            return;
        }
        if (!AdViewController.PLACEHOLDER_BANNER.equals(mClassName)) {
            moPubView.loadFailUrl(MoPubErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        TextView banner = PlaceholderAd.create(moPubView.getContext());
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mInvalidated) {
                    moPubView.registerClick();
                }
            }
        });
        moPubView.adReady(mClassName);
        moPubView.setAdContentView(banner);
        moPubView.adLoaded();
        moPubView.trackNativeImpression();
    }

    public void invalidate() {
        mInvalidated = true;
        mMoPubView = null;
    }
}
