/*
 * Holds the help and more library's process-wide state: the application context and the active
 * HelpConfig in static fields. init() must run first, because the static getters and checks read
 * that state. init() stores the config and context, sets up settings, records the first install
 * time, refreshes the ad config and configures the shared image loader. The banner wall decision
 * combines network reachability, parsed house-ad config and the config flag.
 */
package com.brivirel.helpmorelib;

import android.content.Context;
import android.text.TextUtils;

import com.brivirel.helpmorelib.ads.AdManager;
import com.brivirel.helpmorelib.settings.MainSettings;
import com.brivirel.helpmorelib.util.HouseAdConfigHelper;
import com.brivirel.helpmorelib.util.HouseAdItemConfig;
import com.brivirel.helpmorelib.util.Logger;
import com.brivirel.helpmorelib.util.NetUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class HelpMoreManger {


    /**
     * This stays null until init runs. needShowBannerWallFragment dereferences it directly.
     */
    private static HelpConfig mHelpConfig;
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    public static HelpConfig getHelpConfig() {
        return mHelpConfig;
    }

    /**
     * @return false if a stored house ad config yields no items, true otherwise
     */
    public static boolean isHouseAdsAvailable() {
        Logger.d("test");
        // With no stored house-ad config the method returns true. That treats "not yet downloaded"
        // as available; only a stored config that parses to null or an empty list gives false.
        if (!TextUtils.isEmpty(MainSettings.getInstance().getRawHouseAdConfig())) {
            ArrayList<HouseAdItemConfig> configList = HouseAdConfigHelper.parseConfig(getContext().getApplicationContext(), MainSettings.getInstance().getRawHouseAdConfig());
            return configList != null && !configList.isEmpty();
        }
        return true;
    }

    public static boolean isNetworkAvailable() {
        return NetUtil.isNetworkAvailable();
    }

    public static boolean needShowBannerWallFragment() {
        // The checks short-circuit left to right, so the house-ad config is parsed only when the
        // network is available.
        return isNetworkAvailable() && isHouseAdsAvailable() && mHelpConfig.isBannerWallEnabled();
    }

    public static void setAdjustCampaignName(String adjustCampaignName) {
        MainSettings.getInstance().saveAdjustCampaign(adjustCampaignName);
    }

    public static void setHiddenPackages(List<String> list) {
        // A null list is ignored, and so is any call made before init has set a config.
        if (list != null && mHelpConfig != null) {
            mHelpConfig.setHiddenPackagesList(list);
        }
    }


    public void init(Context context, HelpConfig helpConfig) {
        mHelpConfig = helpConfig;
        // Only the application context is kept, so the static field does not hold on to the
        // caller's activity or service.
        mContext = context.getApplicationContext();
        // Settings must be initialised before the install-time read below.
        MainSettings.getInstance().init(mContext);
        // the badge's days-after-install count from the first init
        if (MainSettings.getInstance().getInstallTime() == MainSettings.DEF_INSTALL_TIME) {
            MainSettings.getInstance().setInstallTime(System.currentTimeMillis());
        }
        AdManager.getInstance().updateAdConfig(mContext);
        Logger.e("init");
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.stub_image_loader)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(mContext);
        // Images are cached in memory and on disk by default. Only one decoded size per image is
        // kept in the memory cache.
        builder.denyCacheImageMultipleSizesInMemory().defaultDisplayImageOptions(defaultOptions);

        if (BuildConfig.DEBUG) {
            builder.writeDebugLogs();
        }
        ImageLoaderConfiguration config = builder.build();
        // The shared ImageLoader singleton is initialised here, so images load only after this
        // runs.
        ImageLoader.getInstance().init(config);
    }
}
