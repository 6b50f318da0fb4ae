/*
 * Stand-in for the MoPub SDK's AdViewController, which asks the ad server for a banner for its
 * view. There is no ad server here: each request is answered, on the main thread's next turn, with
 * the stand-in's one custom event, a plain placeholder banner.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.network.AdResponse;

import java.util.HashMap;
import java.util.Map;

public class AdViewController {

    /** The custom event that every answer names: the placeholder banner. */
    public static final String PLACEHOLDER_BANNER = "com.mopub.mobileads.PlaceholderBanner";

    private static final long REFRESH_INTERVAL_MS = 60 * 1000;
    private static long sNextBroadcastIdentifier = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mBroadcastIdentifier = sNextBroadcastIdentifier++;
    private MoPubView mMoPubView;
    private String mAdUnitId;
    private AdResponse mAdResponse;
    private boolean mLoading;
    private boolean mAutoRefresh = true;
    private long mStartLoadingTime;

    private final Runnable mAnswer = new Runnable() {
        @Override
        public void run() {
            if (!mLoading || mMoPubView == null) {
                return;
            }
            mLoading = false;
            Map<String, String> extras = new HashMap<>();
            extras.put("adUnitId", mAdUnitId);
            mAdResponse = new AdResponse(PLACEHOLDER_BANNER, extras, null, null);
            mMoPubView.loadCustomEvent(mAdResponse);
        }
    };

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    AdViewController(MoPubView moPubView) {
        mMoPubView = moPubView;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * Asks for an ad, unless there is no ad unit or a request is under way.
     */
    public void loadAd() {
        if (mMoPubView == null || mAdUnitId == null || mLoading) {
            return;
        }
        cancelRefreshTimer();
        mLoading = true;
        mStartLoadingTime = System.currentTimeMillis();
        mMoPubView.adLoadingStarted();
        mHandler.post(mAnswer);
    }

    void forceRefresh() {
        setNotLoading();
        loadAd();
    }

    public void setNotLoading() {
        mLoading = false;
        mHandler.removeCallbacks(mAnswer);
    }

    AdResponse getAdResponse() {
        return mAdResponse;
    }

    public long getBroadcastIdentifier() {
        return mBroadcastIdentifier;
    }

    public AdReport getAdReport() {
        return new AdReport(mAdUnitId, mAdResponse);
    }

    /** There is no tracking server; an impression is only counted by the caller. */
    public void trackImpression(String impressionTrackingUrl) {
    }

    /** There is no tracking server; a click is only counted by the caller. */
    public void registerClick(String clickTrackingUrl, String customEventClassName) {
    }

    public void setStartLoadingTime(long startLoadingTime) {
        mStartLoadingTime = startLoadingTime;
    }

    public void scheduleRefreshTimerIfEnabled() {
        cancelRefreshTimer();
        if (mAutoRefresh && mAdUnitId != null && mMoPubView != null) {
            long wait = Math.max(0, mStartLoadingTime + REFRESH_INTERVAL_MS - System.currentTimeMillis());
            mHandler.postDelayed(mRefresh, wait);
        }
    }

    public void cancelRefreshTimer() {
        mHandler.removeCallbacks(mRefresh);
    }

    void setAutorefreshEnabled(boolean enabled) {
        mAutoRefresh = enabled;
        if (enabled) {
            scheduleRefreshTimerIfEnabled();
        } else {
            cancelRefreshTimer();
        }
    }

    void cleanup() {
        setNotLoading();
        cancelRefreshTimer();
        mMoPubView = null;
    }
}
