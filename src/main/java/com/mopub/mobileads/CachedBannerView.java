/*
 * Keeps two slots, 0 for the displayed banner and 1 for the one being loaded, for both ad
 * responses and adapters. The shown ad stays in place while a replacement loads. loadCustomEvent
 * fills the future slot, adLoaded retires the old adapter and promotes the response, and each
 * failure path invalidates the future adapter. Impression and click tracking use the displayed
 * response, while getAdResponse reports the future one. invalidateBannerAdapter, forceRefresh and
 * destroy clear both slots.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.brivirel.ads.advertiser.AdNetwork;
import com.mopub.mobileads.factories.CustomEventBannerAdapterFactory;
import com.mopub.network.AdResponse;

public class CachedBannerView extends MoPubView {

    protected AdResponse[] mAdResponses = new AdResponse[2];
    protected static final int ACTUAL_BANNER_POSITION = 0;
    protected static final int FUTURE_BANNER_POSITION = 1;

    private CustomEventBannerAdapter[] mCustomEventBannerAdapters = new CustomEventBannerAdapter[2];

    public CachedBannerView(Context context) {
        super(context);
    }

    public CachedBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the text after the last dot, e.g. "a.b.FooBanner" gives "FooBanner". With no dot,
     * lastIndexOf gives -1, so the whole string is returned.
     */
    private String getSimpleClassName(String classNamePath) {
        return classNamePath.substring(classNamePath.lastIndexOf(".") + 1);
    }

    /**
     * Loads the custom event that corresponds to the specified AdResponse object.
     */
    @Override
    protected void loadCustomEvent(AdResponse adResponse) {

        // Without a controller there is no broadcast identifier or ad report for the factory, so
        // nothing is loaded.
        if (mAdViewController == null) {
            return;
        }

        String customEventClassName = adResponse.getCustomEventClassName();

        if (TextUtils.isEmpty(customEventClassName)) {
            if (Log.isLoggable("Advertiser", Log.DEBUG)) {
                Log.d("Advertiser", "CachedBannerView - Couldn't invoke custom event because the server did not specify one.");
            }
            // Goes through this class's loadFailUrl, which invalidates any future adapter before
            // delegating.
            loadFailUrl(MoPubErrorCode.ADAPTER_NOT_FOUND);
            return;
        }

        // The response is stored before the adapter exists, so getAdResponse reflects the new
        // request at once.
        mAdResponses[FUTURE_BANNER_POSITION] = adResponse;

        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "CachedBannerView - Loading custom event adapter.");
        }

        // invalidate only older ad adapter
        if (mCustomEventBannerAdapters[ACTUAL_BANNER_POSITION] != null) {
            // A shown adapter occupies slot 0, so whatever sits in slot 1 is an older pending or
            // displaced adapter and is discarded.
            if (mCustomEventBannerAdapters[FUTURE_BANNER_POSITION] != null) {
                mCustomEventBannerAdapters[FUTURE_BANNER_POSITION].invalidate();
            }
        } else {
            // After adLoaded, slot 0 is null and the displayed adapter sits in slot 1. Moving it
            // to slot 0 here keeps it alive while the new adapter takes slot 1.
            mCustomEventBannerAdapters[ACTUAL_BANNER_POSITION] = mCustomEventBannerAdapters[FUTURE_BANNER_POSITION];
        }

        mCustomEventBannerAdapters[FUTURE_BANNER_POSITION]
                = CustomEventBannerAdapterFactory.create(
                this,
                customEventClassName,
                adResponse.getServerExtras(),
                mAdViewController.getBroadcastIdentifier(),
                mAdViewController.getAdReport());

        mCustomEventBannerAdapters[FUTURE_BANNER_POSITION].loadAd();
    }

    /**
     * Only the adapter that was displayed before is invalidated. The newly loaded one stays in
     * slot 1 until the next loadCustomEvent moves it to slot 0.
     */
    protected void adLoaded() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "CachedBannerView - adLoaded. switch adapters");
        }

        // New ad is ready. Invalidate older ad
        if (mCustomEventBannerAdapters[ACTUAL_BANNER_POSITION] != null) {
            mCustomEventBannerAdapters[ACTUAL_BANNER_POSITION].invalidate();
            mCustomEventBannerAdapters[ACTUAL_BANNER_POSITION] = null;
        }

        mAdResponses[ACTUAL_BANNER_POSITION] = mAdResponses[FUTURE_BANNER_POSITION];

        super.adLoaded();
    }

    protected void adFailed(MoPubErrorCode errorCode) {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "CachedBannerView - adFailed. invalidate adapter");
        }

        if (mCustomEventBannerAdapters[FUTURE_BANNER_POSITION] != null) {
            mCustomEventBannerAdapters[FUTURE_BANNER_POSITION].invalidate();
        }

        super.adFailed(errorCode);
    }

    protected void trackNativeImpression() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "CachedBannerView - Tracking impression for native adapter.");
        }

        // Index 0 is the displayed slot, so tracking uses the response of the ad on screen.
        if (mAdViewController != null && mAdResponses[0] != null) {
            mAdViewController.trackImpression(mAdResponses[ACTUAL_BANNER_POSITION].getImpressionTrackingUrl());
        }
    }

    @Override
    protected void registerClick() {
        if (mAdViewController != null && mAdResponses[0] != null) {
            mAdViewController.registerClick(mAdResponses[ACTUAL_BANNER_POSITION].getClickTrackingUrl(), mAdResponses[ACTUAL_BANNER_POSITION].getCustomEventClassName());
            adClicked();
        }
    }

    /**
     * Returns the most recently requested response, which may not be the one on display.
     */
    public AdResponse getAdResponse() {
        return mAdResponses[FUTURE_BANNER_POSITION];
    }

    @Override
    protected boolean loadFailUrl(MoPubErrorCode errorCode) {

        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "CachedBannerView - ad attempt failed. invalidate adapter");
        }

        if (mCustomEventBannerAdapters[FUTURE_BANNER_POSITION] != null) {
            mCustomEventBannerAdapters[FUTURE_BANNER_POSITION].invalidate();
        }

        return super.loadFailUrl(errorCode);
    }

    @Override
    public void invalidateBannerAdapter() {

        super.invalidateBannerAdapter();

        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "CachedBannerView - direct call invalidateBannerAdapter");
        }

        internalInvalidateBannerAdapters();
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        internalInvalidateBannerAdapters();
    }

    /**
     * Invalidates and nulls every adapter, then nulls both responses, so the next load starts from
     * empty slots.
     */
    private void internalInvalidateBannerAdapters() {
        for (int i = 0; i < mCustomEventBannerAdapters.length; i++) {
            if (mCustomEventBannerAdapters[i] != null) {
                mCustomEventBannerAdapters[i].invalidate();
                mCustomEventBannerAdapters[i] = null;
            }
        }

        for (int i = 0; i < mAdResponses.length; i++) {
            mAdResponses[i] = null;
        }
    }

    @Override
    public void destroy() {

        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "CachedBannerView - destroy. invalidate adapters");
        }

        internalInvalidateBannerAdapters();

        // The banner listener is detached before the parent's destroy runs.
        setBannerAdListener(null);

        super.destroy();
    }

    /**
     * Maps the displayed ad's simple custom-event class name to an AdNetwork.
     */
    public AdNetwork getAdNetwork() {
        String className = getSimpleClassName(mAdResponses[ACTUAL_BANNER_POSITION].getCustomEventClassName());
        return AdNetwork.fromClassName(className);
    }

    /**
     * Passes null to AdNetwork.fromClassName when no future response is held.
     */
    public AdNetwork getFutureAdNetwork() {
        String className
                = mAdResponses[FUTURE_BANNER_POSITION] != null ?
                getSimpleClassName(mAdResponses[FUTURE_BANNER_POSITION].getCustomEventClassName())
                : null;

        return AdNetwork.fromClassName(className);
    }
}
