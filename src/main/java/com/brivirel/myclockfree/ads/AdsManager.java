package com.brivirel.myclockfree.ads;

import android.app.Activity;

import com.brivirel.myclockfree.service.AppSessionTracker;

/**
 * Receives session start, possible stop and stop callbacks from AppSessionTracker.
 */
public class AdsManager implements AppSessionTracker.SessionListener {

    private static AdsManager INSTANCE;

    private AdsManager () {

    }

    /**
     * Created on the first call with an unlocked null check, so that first call is expected on one
     * thread.
     */
    public static AdsManager get() {
        if (INSTANCE == null) {
            INSTANCE = new AdsManager();
        }
        return INSTANCE;
    }

    private void init() {
    }

    @SuppressWarnings("UnusedParameters")
    public void setActivityStartedFromAlarm(boolean startFromAlarm) {

    }

    @SuppressWarnings("UnusedParameters")
    public void setActivityStartedFromTimer(boolean startFromTimer) {

    }

    @SuppressWarnings("UnusedParameters")
    public void setActivityWidgetSettings(boolean isActivityWidgetSettings) {

    }

    public void onCreateApp() {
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

    }

    @Override
    public void onSessionStart(Activity activity) {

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
