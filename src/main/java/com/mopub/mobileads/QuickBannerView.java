/*
 * Loads one banner from a quick ad unit, picked by device type from OptimizerConfig, with
 * autorefresh off and a time limit, and reports to a hosting view through QuickBannerListener.
 * initAndLoad starts the load and posts mCancelLoadingRunnable on a Handler; adReady or destroy
 * removes that callback, and adFailed or the timeout report a failure. The loaded ad view never
 * stays in this view: addView passes it to the listener, which shows it in its own layout. Loading
 * time is measured from adLoadingStarted to adReady and logged only when the listener has events
 * enabled.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ads.advertiser.core.DebugLogger;
import com.brivirel.ads.advertiser.core.EventLogger;
import com.brivirel.ads.advertiser.core.R;
import com.brivirel.ads.advertiser.AdNetwork;
import com.mopub.optimizer.OptimizerConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QuickBannerView extends MoPubView{

    /*Analytics properties*/
    private static final String COUNTRY_PARAM = "country"; //device country
    private static final String INTERRVAL_PARAM = "interval"; //interval in seconds
    private static final String NETWORK_PARAM = "network"; //'mopub' network name

    /*Log properties*/
    private static final String LOG_TAG = "QuickBanner";

    /**
     * Non-null only while a timeout may be pending; releaseHandler removes the callback and drops
     * the handler.
     */
    private Handler mQuickBannerHandler;
    /**
     * Null with the one-argument constructor and after destroy, so every callback is then skipped.
     */
    private QuickBannerListener mQuickBannerListener;

    /**
     * True from initAndLoad until adReady or adFailed, which lets a repeated initAndLoad for the
     * same ad unit return without reloading.
     */
    private boolean mIsLoading;

    /**
     * Set in adLoadingStarted; adReady subtracts it from the current time.
     */
    private long mStartLoadingTimestamp;

    public boolean isLoading() {
        return mIsLoading;
    }

    public QuickBannerView(Context context) {
        super(context);
    }

    public QuickBannerView(Context context, AttributeSet attrs, QuickBannerListener listener) {
        super(context, attrs);
        mQuickBannerListener = listener;
    }

    public QuickBannerView(Context context, QuickBannerListener listener) {
        this(context, null, listener);
    }

    /**
     * "x.y.Foo" gives "Foo"; with no dot, lastIndexOf returns -1, so the substring starts at 0 and
     * the whole string is kept.
     */
    private String getSimpleClassName(String qualifiedClassName) {
        return qualifiedClassName.substring(qualifiedClassName.lastIndexOf(".") + 1);
    }

    /*convert milliseconds to seconds rounded to a quarter*/
    private String getTimeSegment(long timestamp) {
        // 6100 ms gives 6100 / 250 = 24 and 24 / 4.0 = 6.0, so the result is "6.0".
        float time = Math.round(timestamp / 250L) / 4.0F;
        return String.valueOf(time);
    }

    private void releaseHandler() {
        DebugLogger.log(LOG_TAG, "realease handler");
        if (mQuickBannerHandler != null) {
            mQuickBannerHandler.removeCallbacks(mCancelLoadingRunnable);
            mQuickBannerHandler = null;
        }
    }

    @Override
    protected void adFailed(MoPubErrorCode errorCode) {
        super.adFailed(errorCode);
        DebugLogger.log(LOG_TAG, "adFailed");
        mIsLoading = false;
        if (mQuickBannerListener != null) {
            // OptimizedBannerView responds to this by destroying this view.
            mQuickBannerListener.onQuickBannerFailed(getAdNetwork(), errorCode);
        }
    }

    @Override
    protected void adLoadingStarted() {
        super.adLoadingStarted();
        mStartLoadingTimestamp = System.currentTimeMillis();
        DebugLogger.log(LOG_TAG, "adLoadingStarted");
    }

    @Override
    protected void adReady(String customEventClassName) {
        super.adReady(customEventClassName);
        DebugLogger.log(LOG_TAG, "adReady");
        mIsLoading = false;

        // The listener hears of the success first, and releaseHandler then cancels the pending
        // timeout so no timeout failure follows.
        if (mQuickBannerListener != null) {
            mQuickBannerListener.onQuickBannerReady();
        }
        //remove handler after success notification
        releaseHandler();
        AdNetwork network = AdNetwork.MOPUB;
        if (customEventClassName != null) {
            //prepare ad network identifier
            String adNetworkClass = customEventClassName.substring(customEventClassName.lastIndexOf(".") + 1);
            network = AdNetwork.fromClassName(adNetworkClass); //cast custom event class name to enum
        }
        //calculate loading time
        long loadingDuration = System.currentTimeMillis() - mStartLoadingTimestamp;
        //get time segment for statistic
        String timeSegment = getTimeSegment(loadingDuration);
        //collect metrics information
        Map<String, String> params = new HashMap<>();
        params.put(COUNTRY_PARAM, OptimizerConfig.getInstance().getLocale());
        params.put(INTERRVAL_PARAM, timeSegment);
        params.put(NETWORK_PARAM, network.getName());
        DebugLogger.log(LOG_TAG, String.format(Locale.ENGLISH, "attempt success [adNetwork = %s], [delay = %s], [country = %s]", network.getName(), timeSegment, OptimizerConfig.getInstance().getLocale()));
        // Events follow the host's switch; with no listener, nothing is logged.
        if (mQuickBannerListener != null && mQuickBannerListener.isEventsEnabled()) {
           EventLogger.logEvent("ADS_Quick_Banner_Loading_Time", params);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        DebugLogger.log(LOG_TAG, "addView");
        // Passes the ad view to the host instead of attaching it here; after destroy the listener
        // is null and the view is dropped.
        if (mQuickBannerListener != null) {
            mQuickBannerListener.quickAdViewReady(child, params);
        }
    }

    @Override
    public void destroy() {
        DebugLogger.log(LOG_TAG, "destroy");
        // Cancels the timeout before the listener is cleared.
        releaseHandler();
        mQuickBannerListener = null;
        super.destroy();
    }

    public AdNetwork getAdNetwork() {
        // Passes null to fromClassName when there is no response or no custom event class.
        return AdNetwork.fromClassName((getAdResponse() != null && getAdResponse().getCustomEventClassName() != null) ? getSimpleClassName(getAdResponse().getCustomEventClassName()) : null);
    }

    public void initAndLoad() {
        //Start quick banner
        setAutorefreshEnabled(false);
        String loadingAdUnit;
        // The is_tablet resource picks the tablet or the phone ad unit key from the config.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            loadingAdUnit = OptimizerConfig.getInstance().getQuickBannerTabletKey();
        } else {
            loadingAdUnit = OptimizerConfig.getInstance().getQuickBannerPhoneKey();
        }
        DebugLogger.log(LOG_TAG, String.format(Locale.ENGLISH, "initAndLoad with params [enabled = %s] [adUnit = %s]", OptimizerConfig.getInstance().isQuickBannerEnabled(), loadingAdUnit));
        if (OptimizerConfig.getInstance().isQuickBannerEnabled()) {
            // Reloads only when idle or when the ad unit has changed during a load; a repeat call
            // for the unit already loading does nothing, and a null controller skips loading.
            if (mAdViewController != null && (!mIsLoading || mAdViewController.getAdUnitId() == null || !mAdViewController.getAdUnitId().equals(loadingAdUnit))) {
                DebugLogger.log(LOG_TAG, "load ad");
                // A load still running for the old unit is abandoned and its timeout cancelled
                // before the new load starts.
                if (mIsLoading) {
                    mAdViewController.setNotLoading();
                    releaseHandler();
                }
                mIsLoading = true;
                mAdViewController.setAdUnitId(loadingAdUnit);
                mAdViewController.loadAd();
                // Each load gets a new Handler; the config's quick banner limit is the postDelayed
                // delay in milliseconds.
                mQuickBannerHandler = new Handler();
                mQuickBannerHandler.postDelayed(mCancelLoadingRunnable, OptimizerConfig.getInstance().getQuickBannerLimit());
            }
        } else {
            DebugLogger.log(LOG_TAG, "disabled by config");
            if (mQuickBannerListener != null) {
                // Both arguments are null, which the host takes as a failure that needs no event.
                mQuickBannerListener.onQuickBannerFailed(null, null);
            }
        }
    }


/*Banner loading limit handler*/
    private Runnable mCancelLoadingRunnable = new Runnable() {
        @Override
        public void run() {
             DebugLogger.log(LOG_TAG, "banner loading time out - cancel request");
             if (mQuickBannerListener != null) {
                 mQuickBannerListener.onQuickBannerFailed(getAdNetwork(), MoPubErrorCode.QUICK_BANNER_TIMEOUT);
             }
        }
    };

    /*callbacks to the hosting banner view*/
    public interface QuickBannerListener {
        /**
         * Called on a successful load, before the timeout is cancelled.
         */
        void onQuickBannerReady();
        /**
         * Both arguments are null when the config turns quick banners off; otherwise errorCode is
         * the load error or QUICK_BANNER_TIMEOUT.
         */
        void onQuickBannerFailed(AdNetwork adNetwork, MoPubErrorCode errorCode);
        /**
         * Receives the ad view that would otherwise have been added to the quick banner itself.
         */
        void quickAdViewReady(View child, ViewGroup.LayoutParams params);
        /**
         * Read in adReady to decide whether the loading-time event is logged.
         */
        boolean isEventsEnabled();
    }
}
