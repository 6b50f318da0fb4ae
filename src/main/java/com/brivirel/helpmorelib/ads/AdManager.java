/*
 * Lazily creates one shared AdManager and turns the stored house-ad configuration into ad
 * requests. loadAds reads the raw config from MainSettings, parses it with HouseAdConfigHelper and
 * hands the list to MoPubManager, whose returned Observable reports each loaded ad. updateAdConfig
 * only delegates the refresh to HouseAdConfigHelper.
 */
package com.brivirel.helpmorelib.ads;

import android.app.Activity;
import android.content.Context;

import com.brivirel.helpmorelib.settings.MainSettings;
import com.brivirel.helpmorelib.util.HouseAdConfigHelper;
import com.brivirel.helpmorelib.util.HouseAdItemConfig;
import com.brivirel.helpmorelib.util.Logger;

import java.util.ArrayList;

public class AdManager {

    private static volatile AdManager sInstance;

    public static AdManager getInstance() {
        if(sInstance == null) {
            synchronized (AdManager.class) {
                if(sInstance == null) {
                    sInstance = new AdManager();
                }
            }
        }
        return sInstance;
    }

    public Observable loadAds(Activity activity){
        Logger.d("AdManager.loadAds#");

        String adConfigJson = MainSettings.getInstance().getRawHouseAdConfig();
        ArrayList<HouseAdItemConfig> adItemConfigList = HouseAdConfigHelper.parseConfig(activity, adConfigJson);
        if(adItemConfigList != null){
            return MoPubManager.getInstance().loadAds(activity, adItemConfigList);
        }

        // A null parse result means no requests are made, so callers must check for null before
        // registering an observer.
        return null;
    }

    public void updateAdConfig(Context context){
        HouseAdConfigHelper.updateHouseAdsConfig(context);
    }
}
