/*
 * Stand-in for the MoPub SDK's banner view (with the ads library's loading callbacks adReady and
 * adLoadingStarted). Its AdViewController gets every request answered with a plain placeholder
 * banner (see AdViewController, CustomEventBannerAdapter).
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.mobileads.factories.CustomEventBannerAdapterFactory;
import com.mopub.network.AdResponse;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    protected AdViewController mAdViewController;
    private CustomEventBannerAdapter mCustomEventBannerAdapter;
    private BannerAdListener mBannerAdListener;

    public MoPubView(Context context) {
        this(context, null);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the controller is made here; the SDK's constructor also checks the manifest and
        // registers a screen-state receiver that pauses refresh while the screen is off.
        mAdViewController = new AdViewController(this);
    }

    public void setAdUnitId(String adUnitId) {
        if (mAdViewController != null) {
            mAdViewController.setAdUnitId(adUnitId);
        }
    }

    public String getAdUnitId() {
        return mAdViewController != null ? mAdViewController.getAdUnitId() : null;
    }

    public void loadAd() {
        if (mAdViewController != null) {
            mAdViewController.loadAd();
        }
    }

    public void forceRefresh() {
        invalidateBannerAdapter();
        if (mAdViewController != null) {
            mAdViewController.forceRefresh();
        }
    }

    public void invalidateBannerAdapter() {
        if (mCustomEventBannerAdapter != null) {
            mCustomEventBannerAdapter.invalidate();
            mCustomEventBannerAdapter = null;
        }
    }

    public void destroy() {
        invalidateBannerAdapter();
        removeAllViews();
        if (mAdViewController != null) {
            mAdViewController.cleanup();
            mAdViewController = null;
        }
    }

    public void setAutorefreshEnabled(boolean enabled) {
        if (mAdViewController != null) {
            mAdViewController.setAutorefreshEnabled(enabled);
        }
    }

    public AdViewController getAdViewController() {
        return mAdViewController;
    }

    public AdResponse getAdResponse() {
        return mAdViewController != null ? mAdViewController.getAdResponse() : null;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mBannerAdListener = listener;
    }

    public BannerAdListener getBannerAdListener() {
        return mBannerAdListener;
    }

    protected void loadCustomEvent(AdResponse adResponse) {
        if (mAdViewController == null) {
            return;
        }
        String className = adResponse.getCustomEventClassName();
        if (TextUtils.isEmpty(className)) {
            loadFailUrl(MoPubErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        invalidateBannerAdapter();
        mCustomEventBannerAdapter = CustomEventBannerAdapterFactory.create(this, className,
                adResponse.getServerExtras(), mAdViewController.getBroadcastIdentifier(), mAdViewController.getAdReport());
        mCustomEventBannerAdapter.loadAd();
    }

    /**
     * The stand-in's answers carry no fallback, so a failed attempt fails the request.
     */
    protected boolean loadFailUrl(MoPubErrorCode errorCode) {
        adFailed(errorCode);
        return false;
    }

    protected void adLoadingStarted() {
    }

    protected void adReady(String customEventClassName) {
    }

    protected void adLoaded() {
        if (mAdViewController != null) {
            mAdViewController.scheduleRefreshTimerIfEnabled();
        }
        if (mBannerAdListener != null) {
            mBannerAdListener.onBannerLoaded(this);
        }
    }

    protected void adFailed(MoPubErrorCode errorCode) {
        if (mAdViewController != null) {
            mAdViewController.scheduleRefreshTimerIfEnabled();
        }
        if (mBannerAdListener != null) {
            mBannerAdListener.onBannerFailed(this, errorCode);
        }
    }

    protected void adClicked() {
        if (mBannerAdListener != null) {
            mBannerAdListener.onBannerClicked(this);
        }
    }

    protected void registerClick() {
        if (mAdViewController != null) {
            AdResponse response = getAdResponse();
            mAdViewController.registerClick(response != null ? response.getClickTrackingUrl() : null,
                    response != null ? response.getCustomEventClassName() : null);
            adClicked();
        }
    }

    protected void trackNativeImpression() {
        AdResponse response = getAdResponse();
        if (mAdViewController != null && response != null) {
            mAdViewController.trackImpression(response.getImpressionTrackingUrl());
        }
    }

    /**
     * Fills the whole banner here; the SDK sizes the content to the ad's width and height from its
     * response, or wraps it, centred.
     */
    void setAdContentView(View view) {
        removeAllViews();
        addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }
}
