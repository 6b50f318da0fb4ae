/*
 * Extends the cached banner view with load-time analytics, click de-duplication, visibility-driven
 * refresh control and a secondary quick banner. The constructor registers for optimizer config
 * broadcasts, and onConfigLoaded then calls forceRefresh, which loads the main banner and starts a
 * QuickBannerView on its own ad unit. The quick banner hands its ad view back through
 * quickAdViewReady, so the quick ad is shown inside this view until adLoaded for the main banner
 * destroys it. Load timings run from loadAd or adLoadingStarted, which stamp
 * mStartLoadingTimestamp, to adReady, which reports one event and clears the stamp. Failures are
 * reported per attempt in loadFailUrl and in total in adFailed.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ads.advertiser.core.EventLogger;
import com.brivirel.ads.advertiser.AdNetwork;
import com.mopub.OptimizerConfigLoadedReceiver;
import com.mopub.optimizer.OptimizerConfig;

import java.util.HashMap;
import java.util.Map;

public class OptimizedBannerView extends CachedBannerView implements OptimizerConfigLoadedReceiver.OptimizerConfigLoadedListener,
                                                                         QuickBannerView.QuickBannerListener {

    /*Analytics properties*/
    private static final String COUNTRY_PARAM = "country"; //device country
    private static final String INTERRVAL_PARAM = "interval"; //interval in seconds
    private static final String NETWORK_PARAM = "network"; //'mopub' network name
    private static final String ERROR_CODE_PARAM = "error_code";
    private static final String ERROR_MESSAGE_PARAM = "error_description";

    /**
     * True from loadAd until an adReady with events enabled reports the first-banner delay; while
     * it is true, adLoadingStarted keeps the start time set by loadAd so the delay covers the
     * whole first load.
     */
    private boolean mFirstBannerMetrics;
    /**
     * Millisecond start of the load being timed; 0 means no measurement is pending, and adReady
     * then reports nothing.
     */
    private long mStartLoadingTimestamp;
    /**
     * Set by every window visibility change; the next forceRefresh or invalidateBannerAdapter
     * consumes it and skips its normal work once.
     */
    private boolean mWindowVisibilityChanged;
    /**
     * Blocks repeat click reports until adLoaded clears it for the next ad.
     */
    private boolean mIsClicked;
    /**
     * The quick banner also reads this through isEventsEnabled, so one switch mutes the events of
     * both views.
     */
    private boolean mEventsEnabled = true;
    private boolean mIsQuickBannerEnabled = true;

    /**
     * Registered in the constructor and unregistered in destroy; no other method registers it
     * again.
     */
    private OptimizerConfigLoadedReceiver mConfigLoadingReceiver;
    /**
     * Null while no quick banner is running; adLoaded and onQuickBannerFailed drop it, and
     * initAndLoadQuickBanner creates a new one.
     */
    private QuickBannerView mQuickBannerView;

    public OptimizedBannerView(Context context) {
        this(context, null);
    }

    public OptimizedBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!Log.isLoggable("Advertiser", Log.INFO)) {
            System.out.println("To enable debug logging on a device run:\n" + "adb shell setprop log.tag." + "Advertiser" + " VERBOSE");
        }
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser","OptimizedBannerView - Registering for optimizer config updates");
        }
        //Registering for optimizer
        mConfigLoadingReceiver = new OptimizerConfigLoadedReceiver();
        // When config arrives, onConfigLoaded is called on this view, and that call triggers the
        // first real load.
        mConfigLoadingReceiver.registerAdConfigLoadedReceiver(getContext(), this);
    }

    /**
     * Truncates to a quarter second: 1730 ms / 250 = 6 by integer division, and 6 / 4.0 = 1.5, so
     * the result is "1.5".
     */
    private String getTimeSegment(long timestamp) {
        float time = Math.round(timestamp / 250L) / 4.0F;
        return String.valueOf(time);
    }

    /**
     * Builds the quick banner only when the field is null, with this view as its listener and the
     * host's banner listener shared, then starts or restarts its load; it does nothing once
     * enableQuickBanner(false) has been called.
     */
    private void initAndLoadQuickBanner() {
       if (mIsQuickBannerEnabled) {
           if (mQuickBannerView == null) {
               mQuickBannerView = new QuickBannerView(getContext(), this);
               mQuickBannerView.setBannerAdListener(getBannerAdListener());
           }
           mQuickBannerView.initAndLoad();
       }
    }

    @Override
    protected void adClicked() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - onBannerClicked");
        }
        // A second click on the same ad returns here without reaching super, so each loaded ad
        // reports at most one click.
        if (mIsClicked) {
            if (Log.isLoggable("Advertiser", Log.WARN)) {
                Log.w("Advertiser","OptimizedBannerView - Already Clicked! Skip");
            }
            return;
        }
        mIsClicked = true;
        super.adClicked();
    }

    @Override
    protected void adFailed(MoPubErrorCode errorCode) {
        // Runs for the final failure of a load, after each attempt was already reported through
        // loadFailUrl; the total-fail event names whatever getFutureAdNetwork returns.
        super.adFailed(errorCode);
        if (mEventsEnabled) {
            Map<String, String> params = new HashMap<>();
            params.put(COUNTRY_PARAM, OptimizerConfig.getInstance().getLocale());
            params.put(ERROR_MESSAGE_PARAM, errorCode.getMessage());
            params.put(ERROR_CODE_PARAM, String.valueOf(errorCode.getErrorCode()));
            params.put(NETWORK_PARAM, getFutureAdNetwork().getName());
            EventLogger.logEvent("ADS_Banner_Loading_Total_Fail", params);
        }
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - Banner totally failed " + errorCode + "(" + getFutureAdNetwork() + ") Country: " + OptimizerConfig.getInstance().getLocale());
        }
    }

    @Override
    protected void adLoaded() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - adLoaded");
        }
        mIsClicked = false;
        // The main banner has loaded, so the quick banner is torn down before super shows the real
        // ad.
        if (mQuickBannerView != null) {
            mQuickBannerView.destroy();
            mQuickBannerView = null;
        }
        super.adLoaded();
    }

    @Override
    protected void adLoadingStarted() {
        super.adLoadingStarted();
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - Start loading banner");
        }
        // For the first banner, loadAd has already stamped the start, and stamping again here
        // would shorten the first-banner delay.
        if (!mFirstBannerMetrics) {
            mStartLoadingTimestamp = System.currentTimeMillis();
        }
    }

    @Override
    protected void adReady(String customEventClassName) {
        super.adReady(customEventClassName);
        // Only the first adReady after a stamp reports, because the stamp is cleared below; a
        // later adReady with no new start is ignored.
        if (mStartLoadingTimestamp > 0) {
            AdNetwork network = AdNetwork.MOPUB;
            // With no custom event class the network stays MOPUB; otherwise the text after the
            // last dot, e.g. FooBanner from x.y.FooBanner, is mapped to the enum.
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
            if (Log.isLoggable("Advertiser", Log.DEBUG)) {
                Log.d("Advertiser", "OptimizedBannerView - " + (mFirstBannerMetrics ? "First " : "") + "Banner attempt success(" + network.getName() + ") Delay: " + timeSegment + " Country: " + OptimizerConfig.getInstance().getLocale());
            }
            //send events
            if (mEventsEnabled) {
                // The flag is cleared only on this path, so with events disabled it stays true,
                // adLoadingStarted never stamps again, and no later load is timed until the next
                // loadAd.
                if (mFirstBannerMetrics) {
                    mFirstBannerMetrics = false;
                    EventLogger.logEvent("ADS_First_Banner_Delay", params);
                } else {
                    EventLogger.logEvent("ADS_Banner_Loading_Time", params);
                }
            }
            //empty timestamp
            mStartLoadingTimestamp = 0;
        }
    }

    @Override
    public void destroy() {
        // Also runs on detach; since registration happens only in the constructor, a destroyed
        // view gets no further config updates.
        if (mConfigLoadingReceiver != null) {
            mConfigLoadingReceiver.unregisterAdConfigLoadedReceiver(getContext());
        }
        if (mQuickBannerView != null) {
            mQuickBannerView.destroy();
        }
        super.destroy();
    }

    /**
     * Checked by adReady, adFailed, loadFailUrl, onConfigLoaded and onQuickBannerFailed, and by
     * the quick banner through isEventsEnabled.
     */
    public void enableEventsLogging(boolean enable) {
        mEventsEnabled = enable;
    }

    /**
     * Takes effect at the next initAndLoadQuickBanner; a quick banner that is already running is
     * not stopped.
     */
    public void enableQuickBanner(boolean enable) {
        mIsQuickBannerEnabled = enable;
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - QuickBanner enabled = " + mIsQuickBannerEnabled);
        }
    }

    /*this method is using to define banner container state*/
    @Override
    public void forceRefresh() {
        // A view that is not shown does nothing here, so neither banner loads while it is hidden.
        if (isShown()) {
            // A refresh that arrives right after a window visibility change only re-arms the
            // refresh timer and does not load a new ad.
            if (mWindowVisibilityChanged) {
                mWindowVisibilityChanged = false;
                getAdViewController().scheduleRefreshTimerIfEnabled();
                return;
            }
            super.forceRefresh();
            initAndLoadQuickBanner();
        }
    }

    @Override
    public void invalidateBannerAdapter() {
        // Consumes the same visibility flag as forceRefresh, whichever of the two runs first after
        // the change.
        if (mWindowVisibilityChanged) {
            mWindowVisibilityChanged = false;
            return;
        }
        super.invalidateBannerAdapter();
        // Keeps the quick banner's adapter in step with the main one.
        if (mQuickBannerView != null) {
            mQuickBannerView.invalidateBannerAdapter();
        }
    }

    @Override
    public boolean isEventsEnabled() {
        return mEventsEnabled;
    }

    @Override
    public void loadAd() {
        super.loadAd();
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - Start loading first banner");
        }
        // Marks the next adReady as the first banner and starts its timer, then starts the quick
        // banner alongside the main load.
        mFirstBannerMetrics = true;
        mStartLoadingTimestamp = System.currentTimeMillis();
        initAndLoadQuickBanner();
    }

    @Override
    protected boolean loadFailUrl(MoPubErrorCode errorCode) {
        // Reports each failed attempt before super decides what follows; super's return value is
        // passed back unchanged.
        if (mEventsEnabled) {
            Map<String, String> params = new HashMap<>();
            params.put(COUNTRY_PARAM, OptimizerConfig.getInstance().getLocale());
            params.put(ERROR_MESSAGE_PARAM, errorCode.getMessage());
            params.put(ERROR_CODE_PARAM, String.valueOf(errorCode.getErrorCode()));
            params.put(NETWORK_PARAM, getFutureAdNetwork().getName());
            EventLogger.logEvent("ADS_Banner_Loading_Fail", params);
        }
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - Banner attempt failed " + errorCode + "(" + getFutureAdNetwork() + ") Country: " + OptimizerConfig.getInstance().getLocale());
        }
        return super.loadFailUrl(errorCode);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - onAttachedToWindow");
        }
    }

    @Override
    public void onConfigLoaded(long loadingDuration) {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - Optimizer config loaded");
        }
        if (mEventsEnabled) {
            //calculate loading time
            float duration = Math.round(loadingDuration / 250L) / 4.0F;
            Map<String, String> params = new HashMap<>();
            params.put("loadingDuration", String.valueOf(duration));
            EventLogger.logEvent("ADS_Optimizer_Config_Loading_Time", params);
        }
        forceRefresh();//Start loading banner on real config data
    }

    @Override
    protected void onDetachedFromWindow() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - onDetachedFromWindow");
        }
        // Detaching tears down the receiver, the quick banner and the base view before the
        // framework's own detach work.
        destroy();
        super.onDetachedFromWindow();
    }

    /*Quick Banner listener*/

    @Override
    public void onQuickBannerFailed(AdNetwork network, MoPubErrorCode errorCode) {
        // Any quick failure, including a timeout or the config turning quick banners off, discards
        // the quick banner; the next forceRefresh or loadAd creates a fresh one.
        if (mQuickBannerView != null) {
            mQuickBannerView.destroy();
            mQuickBannerView = null;
        }
        // A null error code comes from the config-disabled path, where the network is null as
        // well, so no event is logged in that case.
        if (mEventsEnabled && errorCode != null) {
            Map<String, String> params = new HashMap<>();
            params.put(COUNTRY_PARAM, OptimizerConfig.getInstance().getLocale());
            params.put(ERROR_MESSAGE_PARAM, errorCode.getMessage());
            params.put(ERROR_CODE_PARAM, String.valueOf(errorCode.getErrorCode()));
            params.put(NETWORK_PARAM, network.getName());
            EventLogger.logEvent("ADS_Quick_Banner_Loading_Total_Fail", params);
        }
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "OptimizedBannerView - Quick Banner totally failed " + errorCode + "(" + network + ") Country: " + OptimizerConfig.getInstance().getLocale());
        }
    }

    @Override
    public void onQuickBannerReady() {
        // The inherited controller may be null, and then nothing is rescheduled.
        if (mAdViewController != null) {
            //restart the refresh timer from now
            mAdViewController.setStartLoadingTime(System.currentTimeMillis());
            mAdViewController.scheduleRefreshTimerIfEnabled();
        }
    }

    /*Custom visibility functional*/

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Set after super runs, so the next forceRefresh or invalidateBannerAdapter is skipped
        // once.
        mWindowVisibilityChanged = true;
    }

    /**
     * Pausing marks the controller idle and cancels its refresh timer. Resuming re-arms the timer
     * if an ad response is held, or runs a full loadAd, quick banner included, if none has
     * arrived.
     */
    public void pauseRefreshing(boolean needPause) {
        if (needPause) {
            getAdViewController().setNotLoading();
            getAdViewController().cancelRefreshTimer();
        } else {
            if (getAdResponse() != null) {
                getAdViewController().scheduleRefreshTimerIfEnabled();
            } else {
                loadAd();
            }
        }
    }

    @Override
    public void quickAdViewReady(View adView, ViewGroup.LayoutParams layoutParams) {
        // Runs on this host view, not the quick view: it replaces whatever is shown with the quick
        // ad and reports it to the shared banner listener as this view's load.
        this.removeAllViews();
        this.addView(adView, layoutParams);
        if (getBannerAdListener() != null) {
            getBannerAdListener().onBannerLoaded(this);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        // Calls with an unchanged value are ignored. VISIBLE from INVISIBLE resumes through
        // pauseRefreshing(false), and VISIBLE from GONE re-enables autorefresh; INVISIBLE pauses,
        // and GONE turns autorefresh off.
        if (oldVisibility != visibility) {
            switch (visibility) {
                case VISIBLE:
                    if (oldVisibility == INVISIBLE) {
                        pauseRefreshing(false);
                    } else {
                        setAutorefreshEnabled(true);
                    }
                    break;
                case INVISIBLE:
                    pauseRefreshing(true);
                    break;
                case GONE:
                    setAutorefreshEnabled(false);
                    break;
            }
        }
    }
}
