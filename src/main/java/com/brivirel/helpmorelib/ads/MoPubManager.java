/*
 * Requests one MoPub native ad per house-ad config and reports each loaded ad, paired with its
 * config, to a single observer. The private constructor builds one renderer bound to the
 * recommended-row layout and one set of requested assets, and every request shares them. loadAds
 * stores the config list, starts one request for each config with its network key as the ad unit
 * id, and returns the shared AdListener as the Observable to watch.
 */
package com.brivirel.helpmorelib.ads;

import android.content.Context;

import com.brivirel.helpmorelib.R;
import com.brivirel.helpmorelib.util.HouseAdItemConfig;
import com.brivirel.helpmorelib.util.Logger;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.List;

public class MoPubManager {

    private static volatile MoPubManager sInstance;
    /**
     * Static but assigned in the constructor, which getInstance runs once.
     */
    private static MoPubStaticNativeAdRenderer mRenderer;
    private static RequestParameters mRequestParameters;
    /**
     * Replaced on every loadAds call; onNativeLoad searches the latest list.
     */
    private List<HouseAdItemConfig> mHouseAdItemConfigs;
    private AdListener mAdListener = new AdListener();

    public static MoPubManager getInstance() {
        if(sInstance == null) {
            synchronized (MoPubManager.class) {
                if(sInstance == null) {
                    sInstance = new MoPubManager();
                }
            }
        }
        return sInstance;
    }

    private MoPubManager() {
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.item_app_ad_recommended)
                .mainImageId(R.id.iv_ad_banner)
                .textId(R.id.tv_description)
                .callToActionId(R.id.btn_install)
                .build();
        
        mRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE);

        mRequestParameters = new RequestParameters.Builder()
                .desiredAssets(desiredAssets)
                .build();
    }

    public Observable loadAds(Context context, List<HouseAdItemConfig> adItemConfigList){
        mHouseAdItemConfigs = adItemConfigList;
        for(HouseAdItemConfig conf: mHouseAdItemConfigs){
            MoPubNative moPubNative = new MoPubNative(context, conf.mAdNetworkKey, mAdListener);
            moPubNative.registerAdRenderer(mRenderer);
            // Results arrive asynchronously at mAdListener, so an observer registered after this
            // call still receives ads that load later.
            moPubNative.makeRequest(mRequestParameters);

            Logger.d("# loading ad: " + conf.mPackageName);
        }

        return mAdListener;
    }

    class AdListener implements Observable, MoPubNative.MoPubNativeNetworkListener {

        /**
         * Holds one observer; registering another replaces it, and ads that load while it is null
         * are dropped.
         */
        Observer observer = null;

        @Override
        public void onNativeLoad(NativeAd nativeAd) {
            Logger.d("onNativeLoad");
            HouseAdItemConfig conf = null;
            // Maps the loaded ad back to its config by comparing ad unit ids; with no match the
            // wrapper gets a null config, which BannerWallAdapter places under key 0.
            for(HouseAdItemConfig config: mHouseAdItemConfigs){
                if(config.mAdNetworkKey.equals(nativeAd.getAdUnitId())){
                    conf = config;
                    break;
                }
            }
            NativeAdWrapper wrapper = new NativeAdWrapper(nativeAd, conf);

            if(observer != null) {
                Logger.d("observer.notifyAdLoaded");
                observer.notifyAdLoaded(wrapper);
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
            // Failures are only logged and the observer is not told, so it cannot tell a failed
            // request from a pending one.
            Logger.d("onNativeFail" + errorCode);
        }

        @Override
        public void registerObserver(Observer o) {
            Logger.d("Observable.registerObserver");
            observer = o;
        }

        @Override
        public void removeObserver() {
            Logger.d("Observable.removeObserver");
            observer = null;
        }
    }
}
