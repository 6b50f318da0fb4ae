/*
 * Keeps one lazily created ads coordinator that hooks into app sessions and full-screen ad
 * requests. onCreateApp registers it with AppSessionTracker, so each session start can load the
 * optimizer config when shared storage has banners enabled. showFullScreenAds builds one
 * interstitial over whichever activity is resumed, loads it, shows it once loaded, and releases it
 * on failure or dismissal.
 */
package com.brivirel.myclockfree.ads;

import android.app.Activity;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AdManager;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.service.AppSessionTracker;
import com.brivirel.sessiontracker.SessionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.optimizer.OptimizerConfig;

public class AdsManager implements AppSessionTracker.SessionListener {

    private static AdsManager INSTANCE;

    private AdsManager () {

    }

    /**
     * Lazy singleton: the first call creates the instance, with no locking, so calls are expected
     * from a single thread.
     */
    public static AdsManager get() {
        if (INSTANCE == null) {
            INSTANCE = new AdsManager();
        }
        return INSTANCE;
    }

    /**
     * Listens to the app's sessions.
     */
    private void init() {
        AppSessionTracker.getInstance().addObserver(this);
    }

    /**
     * Ads show in the free build until they are removed.
     */
    @SuppressWarnings("UnusedParameters")
    public void setActivityStartedFromAlarm(boolean startFromAlarm) {

    }

    @SuppressWarnings("UnusedParameters")
    public void setActivityStartedFromTimer(boolean startFromTimer) {

    }

    @SuppressWarnings("UnusedParameters")
    public void setActivityWidgetSettings(boolean isActivityWidgetSettings) {

    }

    /**
     * Must run before sessions start, or onSessionStart is never reached for them.
     */
    public void onCreateApp() {
        init();
    }

    public void onTerminateApp() {
    }

    @SuppressWarnings("SameReturnValue")
    private boolean isAllowStartingAds() {
        return false;
    }

    private void showFullScreenStartingAds(long delay) {

    }

    @SuppressWarnings("UnusedParameters")
    public void showFullScreenAds(InterType interType) {
        // With no resumed activity there is nothing to show over, so the request is dropped rather
        // than queued.
        Activity activity = SessionTracker.getInstance().getResumedActivity();
        if (activity == null || !AdManager.shouldShowInterstitial()) {
            return;
        }
        // Shown over the screen on which it was asked for, as soon as it has loaded.
        MoPubInterstitial interstitial = new MoPubInterstitial(activity, activity.getString(R.string.mopub_interstitial_ad_unit));
        // Each call makes a fresh interstitial and listener, so two quick requests load two
        // separate ads.
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                interstitial.show();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // Released on failure so the failed instance holds no resources; nothing retries
                // it.
                interstitial.destroy();
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // Dismissal is the end of a shown ad's life, so it is destroyed here rather than
                // in onInterstitialShown.
                interstitial.destroy();
            }
        });
        interstitial.load();
    }

    /**
     * A new session loads the ads optimizer's config; the banners on screen start loading once it
     * is announced.
     */
    @Override
    public void onSessionStart(Activity activity) {
        // The optimizer config is loaded only when banners are on; with them off, this hook does
        // nothing.
        if (ClockApplication.getSharedStorage().isBannerEnabled()) {
            OptimizerConfig.getInstance().load(activity);
        }
    }

    @Override
    public void onSessionMayStop(Activity activity) {

    }

    @Override
    public void onSessionStop() {

    }

    public void checkStartAd() {

    }
}
