/*
 * Decides whether to show a badge and tells the listener, through a Handler, on the thread that
 * built the manager. The constructor shows it at once when the last shown config version is above
 * the last clicked one. checkIfNeedToShowBadge, limited to one successful config fetch every 8
 * hours and needing a network, loads a ShowConfig on a new thread. resolveShowBadge then picks
 * show or hide from the config state, start date, install time and last show time kept in
 * MainSettings. badgedItemWasClicked records the clicked version and hides the badge.
 */
package com.brivirel.helpmorelib.badge;

import android.os.Handler;

import com.brivirel.helpmorelib.HelpMoreManger;
import com.brivirel.helpmorelib.R;
import com.brivirel.helpmorelib.settings.MainSettings;
import com.brivirel.helpmorelib.util.Logger;
import com.brivirel.helpmorelib.util.NetUtil;
import com.brivirel.helpmorelib.util.TimeUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class BadgeManager {

    private OnBadgeShowListener mOnBadgeShowListener;
    private final ConfigLoader mConfigLoader;
    private final MainSettings mMainSettings;
    /**
     * Created on the constructing thread, so posted listener calls run on that thread's Looper;
     * the constructor must run on a thread that has a Looper, such as the main thread.
     */
    private final Handler mHandler;
    /**
     * Written by the loader thread and read by badgedItemWasClicked, which falls back to the
     * stored shown config while this is null.
     */
    private ShowConfig mShowConfig;

    public BadgeManager(OnBadgeShowListener onBadgeShowListener) {
        this(HelpMoreManger.getHelpConfig().getBadgeUrl(), onBadgeShowListener);
    }

    public BadgeManager(String configUrl, OnBadgeShowListener onBadgeShowListener) {
        mOnBadgeShowListener = onBadgeShowListener;
        mConfigLoader = new ConfigLoader(configUrl);
        mHandler = new Handler();
        mMainSettings = MainSettings.getInstance();
        long lastClickedConfigVersion = mMainSettings.getLastClickedConfigVersion();
        ShowConfig lastLoadedConfigVersion = mMainSettings.getLastShownConfigVersion();

        Logger.d("helpmore_badge", "lastClickedConfigVersion = " + lastClickedConfigVersion);
        if (lastLoadedConfigVersion != null) {
            Logger.d("helpmore_badge", "lastLoadedConfigVersion = " + lastLoadedConfigVersion.toString());
        }

        // For example, a last shown version of 5 and a last clicked version of 4 shows the badge;
        // once 5 is clicked the two are equal and the badge stays hidden until a newer config is
        // shown.
        if (lastLoadedConfigVersion != null && lastLoadedConfigVersion.getVersion() > lastClickedConfigVersion) {
            invokeBadgeShow();
        } else {
            Logger.d("helpmore_badge", "lastLoadedConfigVersion == null || lastLoadedConfigVersion.getVersion() <= lastClickedConfigVersion");
        }
    }

    public static int getDefaultBadgeResourceId() {
        return R.drawable.ic_badge;
    }

    private void invokeBadgeHide() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d("helpmore_badge", "invokeBadgeHide");
                mOnBadgeShowListener.hideBadge();
            }
        });
    }

    private void invokeBadgeShow() {
        // Records the show time and config before posting, so the next days-since-last-show check
        // starts from now.
        mMainSettings.setLastShowTime(System.currentTimeMillis());
        mMainSettings.setLastShownConfigVersion(mShowConfig);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d("helpmore_badge", "invokeBadgeShow");
                mOnBadgeShowListener.showBadge();
            }
        });
    }

    private static boolean isConfigCanBeLoaded() {
        long lastConfigRequestTime = MainSettings.getInstance().getLastConfigRequestTime();
        boolean result = true;
        // A zero stored time means no config was ever fetched, so loading is allowed; otherwise it
        // waits until TimeUtil.getDateDiff reports 8 whole hours.
        if (lastConfigRequestTime > 0) {
            long hoursDiff = TimeUtil.getDateDiff(new Date(lastConfigRequestTime), new Date(), TimeUnit.HOURS);
            if (hoursDiff < 8) {
                result = false;
            }
        }
        Logger.d("helpmore_badge", "configCanBeLoaded " + result);
        return result;
    }

    private void proceedDaysScienceLastShowCheck() {
        Logger.d("helpmore_badge", "proceedDays");
        long lastShowMillis = mMainSettings.getLastShowTime();
        long daysDiff = TimeUtil.getDateDiff(new Date(lastShowMillis), new Date(), TimeUnit.DAYS);
        Logger.d("helpmore_badge", "proceedDays daysDiff: " + daysDiff);
        // For example, with daysToShowNext 2, a last show 3 days ago shows the badge again, while
        // one 1 day ago hides it.
        if (mShowConfig.getDaysToShowNext() <= daysDiff) {
            invokeBadgeShow();
        } else {
            invokeBadgeHide();
        }
    }

    private void resolveShowBadge() {
        // A failed load leaves mShowConfig null and changes nothing: no show or hide is posted.
        if(mShowConfig == null){
            return;
        }if (mShowConfig.isBadgeShowEnabled()) {
            Logger.d("helpmore_badge", "config recieved: " + mShowConfig.toString());
            long lastShowMillis = mMainSettings.getLastShowTime();
            if (mShowConfig.getStartShowDate() <= System.currentTimeMillis()) {
                Logger.d("helpmore_badge", "configStartShowDate <= lastShowMillis");
                if (lastShowMillis > 0) {
                    Logger.d("helpmore_badge", "lastShowMillis > 0");
                    proceedDaysScienceLastShowCheck();
                } else {
                    // badge was never shown yet
                    int daysAfterInstall = mShowConfig.getDaysAfterInstall();

                    // Zero days after install shows the badge at once; otherwise the install must
                    // be at least that many days old, so an install 1 day ago with
                    // daysAfterInstall 3 hides it.
                    if (daysAfterInstall == 0) {
                        invokeBadgeShow();
                    } else {
                        long installTime = mMainSettings.getInstallTime();
                        long daysDiff = TimeUtil.getDateDiff(new Date(installTime), new Date(), TimeUnit.DAYS);
                        Logger.d("helpmore_badge", "daysAfterInstall != 0, daysDiff: " + daysDiff);
                        if (daysDiff >= daysAfterInstall) {
                            invokeBadgeShow();
                        } else {
                            invokeBadgeHide();
                        }
                    }
                }
            } else {
                Logger.d("helpmore_badge", "configStartShowDate > lastShowMillis");
                invokeBadgeHide();
            }
        } else {
            invokeBadgeHide();
        }
    }

    public void badgedItemWasClicked() {
        Logger.d("helpmore_badge", "badgedItemWasClicked start");
        if (mShowConfig != null) {
            Logger.d("helpmore_badge", " new badgedItemWasClicked " + mShowConfig.getVersion());
            mMainSettings.setLastClickedConfigVersion(mShowConfig.getVersion());
        } else {
            ShowConfig lastShownConfigVersion = mMainSettings.getLastShownConfigVersion();
            if (lastShownConfigVersion != null) {
                Logger.d("helpmore_badge", "old badgedItemWasClicked " + lastShownConfigVersion.getVersion());
                mMainSettings.setLastClickedConfigVersion(lastShownConfigVersion.getVersion());
            }
        }
        invokeBadgeHide();
    }

    public void checkIfNeedToShowBadge() {
        Logger.d("helpmore_badge", "checkIfNeedToShowBadge start");
        if (mOnBadgeShowListener != null && isConfigCanBeLoaded() && NetUtil.isNetworkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loading runs off the calling thread, and mShowConfig is replaced even by a
                    // null result.
                    mShowConfig = mConfigLoader.loadConfig();
                    Logger.d("helpmore_badge", "config loaded");
                    if (mShowConfig != null) {
                        Logger.d("helpmore_badge", "loaded config not null");
                        // Only a non-null config starts the 8-hour wait, so a failed fetch may be
                        // retried on the next check.
                        mMainSettings.setLastConfigRequestTime(System.currentTimeMillis());
                    }
                    resolveShowBadge();
                }
            }).start();
        } else {
            Logger.d("helpmore_badge", "config load was not started");
        }
    }

    public interface OnBadgeShowListener {
        void showBadge();
        void hideBadge();
    }

}
