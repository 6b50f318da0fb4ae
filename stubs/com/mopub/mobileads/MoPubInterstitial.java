/*
 * Stand-in for the MoPub SDK's interstitial. There is no ad server here: a load is answered, on the
 * main thread's next turn, with a plain placeholder, which show() puts up full screen in
 * MoPubActivity until the user closes it.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private boolean mReady;
    private boolean mDestroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (mAdUnitId == null) {
                    if (mListener != null) {
                        mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                    }
                    return;
                }
                mReady = true;
                if (mListener != null) {
                    mListener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public boolean show() {
        if (!mReady || mDestroyed) {
            return false;
        }
        mReady = false;
        // The shown callback fires at once, before the activity is up, whereas the SDK reports it
        // from the activity once it has been created.
        MoPubActivity.start(mActivity, this);
        if (mListener != null) {
            mListener.onInterstitialShown(this);
        }
        return true;
    }

    void onClicked() {
        if (mListener != null) {
            mListener.onInterstitialClicked(this);
        }
    }

    void onDismissed() {
        if (mListener != null) {
            mListener.onInterstitialDismissed(this);
        }
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
        mListener = null;
    }
}
