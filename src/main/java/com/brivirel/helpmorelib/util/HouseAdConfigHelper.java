/*
 * Fetches the house ad configuration, caches its raw JSON in MainSettings, and turns it into a
 * filtered list of HouseAdItemConfig. updateHouseAdsConfig runs a conditional GET with the stored
 * ETag on a new thread and stores the body only on a 200 response. parseConfig later reads such
 * JSON and drops entries whose package is installed or listed as hidden. On any error it returns
 * null rather than a partial list. composeJsonArrayString goes the other way, joining items back
 * into a JSON array string.
 */
package com.brivirel.helpmorelib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brivirel.helpmorelib.HelpMoreManger;
import com.brivirel.helpmorelib.settings.MainSettings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseAdConfigHelper {

    /**
     * Returns "" for null or empty input. Each item is followed by ", "; the delete then removes
     * only the final comma, so two items give "[{a}, {b} ]" with the trailing space kept.
     */
    private static String composeJsonArrayString(ArrayList<HouseAdItemConfig> houseAdItemConfigList) {
        String jsonArray = "";
        if (houseAdItemConfigList != null && !houseAdItemConfigList.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("[");
            for (HouseAdItemConfig houseAdItemConfig : houseAdItemConfigList) {
                stringBuilder.append(HouseAdItemConfig.toJsonString(houseAdItemConfig) + ", ");
            }
            stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length() - 1);
            stringBuilder.append("]");
            jsonArray = stringBuilder.toString();
        }
        return jsonArray;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, which gives
     * the false result.
     */
    private static boolean isPackageExistOnDevice(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        boolean result;
        try {
            pm.getPackageInfo(targetPackage, 0);
            result = true;
            Logger.e("#package:" + targetPackage + " - EXIST");
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
            Logger.e("#package:" + targetPackage + " - NOT EXIST");
        }
        return result;
    }

    public static void updateHouseAdsConfig(final Context context) {
        Logger.d("# updateHouseAdsConfig");
        final MainSettings prefs = MainSettings.getInstance();

        if (HelpMoreManger.getHelpConfig().isBannerWallEnabled() && HelpMoreManger.getHelpConfig().getHouseAdConfigUrl() != null) {
            // With no cached body, the ETag is cleared so the request does not offer an old ETag
            // that could bring back a 304 while nothing is cached; this also refreshes the ETag
            // timestamp.
            if (TextUtils.isEmpty(prefs.getRawHouseAdConfig())) {
                prefs.saveHouseAdConfigETag(MainSettings.DEFAULT_EMPTY_ETAG);
            }
            // Captured before the thread starts, so the worker sends the ETag as it stood after
            // the reset above.
            final String currentETag = prefs.getHouseAdConfigETag();
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    Logger.d("# start new thread. Checking ETag. Old: " + currentETag);
                    String content = null;
                    HttpURLConnection httpURLConnection = null;
                    try {
                        // An IOException from the network and a SecurityException, such as one
                        // caused by a missing permission, are both logged and leave content null.
                        httpURLConnection = NetUtil.openGetConnection(HelpMoreManger.getHelpConfig().getHouseAdConfigUrl(), currentETag);
                        if (httpURLConnection != null) {
                            // A 304 leaves content null, so the cached config and ETag stay
                            // unchanged; any other status besides 200 does the same.
                            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                Logger.d("# 304 NOT_MODIFIED");
                            } else if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                String etag = httpURLConnection.getHeaderField("ETag");
                                Logger.d("#ETag: " + etag);
                                content = NetUtil.readStringFromConnection(httpURLConnection);
                                // The ETag is saved only once the body was read.
                                prefs.saveHouseAdConfigETag(etag);
                            }
                        }
                    } catch (IOException | SecurityException e) {
                        ThrowableExtension.printStackTrace(e);
                        Logger.e("# readFromInputStream -> IOException:  " + Arrays.toString(e.getStackTrace()));
                    } finally {
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                    // Stored only after the connection is closed; an empty body is not null, so it
                    // still overwrites the cache.
                    if (content != null) {
                        prefs.saveRawHouseAdConfig(content);
                        Logger.e("# Saving HouseAdItemConfig-result to prefs: " + content);
                    }
                }
            });

            thread.start();

        }
    }

    /**
     * getString and getInt throw JSONException when a key is missing or the position is not
     * numeric; parseConfig turns that into a null result.
     */
    public static HouseAdItemConfig parseItem(JSONObject obj) throws JSONException {
        String adnetwork = obj.getString("adnetworkkey");
        String packageName = obj.getString("packagename");
        Integer position = obj.getInt("position");
        HouseAdItemConfig item = new HouseAdItemConfig().
                withAdNetworkKey(adnetwork).
                withPackageName(packageName).
                withPosition(position);
        return item;
    }

    /**
     * Null or empty input returns null without reading the hidden list. Example:
     * [{"adnetworkkey":"k","packagename":"p.q","position":1}] with p.q neither installed nor
     * hidden yields one item. If any entry is malformed, the whole result is null.
     */
    public static ArrayList<HouseAdItemConfig> parseConfig(final Context context, String result) {
        ArrayList<HouseAdItemConfig> rulesList = null;
        if (!TextUtils.isEmpty(result)) {
            final List<String> hiddenPackagesList = HelpMoreManger.getHelpConfig().getHiddenPackagesList();
            rulesList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Parsing comes before the filters, so a malformed entry aborts the whole list
                    // even if it would have been filtered out. A null or empty hidden list hides
                    // nothing.
                    HouseAdItemConfig houseAdItemConfig = parseItem(jsonObject);

                    // keep only apps that are neither installed nor explicitly hidden
                    if (!isPackageExistOnDevice(context, houseAdItemConfig.mPackageName)
                            && (hiddenPackagesList == null || hiddenPackagesList.isEmpty() || !hiddenPackagesList.contains(houseAdItemConfig.mPackageName))) {
                        rulesList.add(houseAdItemConfig);
                    } else {
                        Logger.e("# application package exist or hidden: " + houseAdItemConfig.mPackageName);
                    }
                }
            } catch (JSONException e) {
                Logger.e("#JSONException " + e.getLocalizedMessage());
                ThrowableExtension.printStackTrace(e);
                rulesList = null;
            } catch (Exception e) {
                Logger.e("#bannerwall parseConfig() - failed ");
                ThrowableExtension.printStackTrace(e);
                rulesList = null;
            }
        }
        return rulesList;
    }


}
