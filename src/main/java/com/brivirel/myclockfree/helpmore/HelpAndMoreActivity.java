/*
 * Activity that shows the app's help page or its "more" page in the inherited web view, choosing
 * content by build market, free flag and device language. Each resume adjusts screen brightness
 * and calls AssetUtils.copyHelpAssets. It then invokes the help or the more button listener,
 * depending on the market. openHelp and openMore load a local file, a language asset or the
 * English asset. A static method builds the name generator that pairs a remote base URL with a
 * local help folder for the current market.
 */
package com.brivirel.myclockfree.helpmore;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebViewClient;

import com.brivirel.help.HelpManager;
import com.brivirel.help.HelpNameGenerator;
import com.brivirel.myclockfree.BrightnessController;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.base.CommonBaseActivityHelp;
import com.brivirel.myclockfree.locale.AppLocale;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.AssetUtils;
import com.brivirel.myclockfree.utils.config.DeviceConfig.Market;
import com.brivirel.myclockfree.utils.settings.DisplayMode;
import com.brivirel.myclockfree.utils.settings.ThemeSettings;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class HelpAndMoreActivity extends CommonBaseActivityHelp {

    static final String TAG = HelpAndMoreActivity.class.getSimpleName();

    /**
     * Created with this activity when the field is initialised, and attached to the web view in
     * onCreateLayout.
     */
    WebViewClient webViewClient = new HelpWebViewClient(this);

    @Override
    @TargetApi(9)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

	/**
	 * Picks a base URL and a help folder from Const.DEFAULT_MARKET, then by Const.IS_FREE for
	 * markets with two editions. One market constant has a single pair regardless of the flag.
	 * Both values go unchanged into a new MarketNameGenerator.
	 */
	public static HelpNameGenerator getMarketBasedHelpNameGenerator() {
		String baseMoreUrl;
		String localPath;
		switch (Const.DEFAULT_MARKET) {
		case GOOGLE:
			if (Const.IS_FREE) {
				baseMoreUrl = "http://help.example/alarm_clock_free_gp/";
				localPath = helpPath("google_free");
			} else {
				baseMoreUrl = "http://staging.help.example/myalarmclock_v2_7_for_gp/";
				localPath = helpPath("google_full");
			}
			break;
		case AMAZON:
			if (Const.IS_FREE) {
				baseMoreUrl = "http://help.example/my_alarm_clock_amazon_free_v_2_1/";
				localPath = helpPath("amazon_free");
			} else {
				baseMoreUrl = "http://help.example/my_alarm_clock_2_7_for_amazon/";
				localPath = helpPath("amazon_full");
			}
			break;
		case PRESTIGIO:
			baseMoreUrl = "http://help.example/my_alarm_clock_prestigio/";
			localPath = helpPath("prestigio");
			break;
		case SAMSUNG:
			if (Const.IS_FREE) {
				baseMoreUrl = "http://help.example/my_alarm_clock_amazon_free_v_2_1/";
				localPath = helpPath("samsung_free");
			} else {
				baseMoreUrl = "http://staging.help.example/myalarmclock_v2_7_for_gp/";
				localPath = helpPath("samsung_full");
			}
			break;
		case INMOBI:
			if (Const.IS_FREE) {
				baseMoreUrl = "http://help.example/alarm_clock_free_inmobi/";
				localPath = helpPath("inmobi_free");
			} else {
				baseMoreUrl = "http://staging.help.example/myalarmclock_v2_7_for_gp/";
				localPath = helpPath("google_full");
			}
			break;
        // An unlisted market is logged as an error and gets the same pair as the first case.
        default:
            AppLog.logError(TAG, "No NameGenerator parameters for " + Const.DEFAULT_MARKET
                    + ". Defaults to GOOGLE market params");
            if (Const.IS_FREE) {
                baseMoreUrl = "http://help.example/alarm_clock_free_gp/";
                localPath = helpPath("google_free");
            } else {
                baseMoreUrl = "http://staging.help.example/myalarmclock_v2_7_for_gp/";
                localPath = helpPath("google_full");
            }
            break;
		}

		return new MarketNameGenerator(baseMoreUrl, localPath);
	}

    @Override
    protected String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        // For one market constant the real Build.MANUFACTURER is replaced by a fixed lowercase
        // name; other builds report the device value.
        if (Const.DEFAULT_MARKET == Market.AMAZON) {
            manufacturer = "amazon";
        }
        
        AppLog.logDebug(TAG, "getManufacturer(): manufacturer = " + manufacturer);
        return manufacturer;
    }

    @Override
    protected void openMore() {
        
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        
        // handling chinese language (both simplified and traditional)
        if (lang.contains("zh")) {
            // Any language code containing "zh" counts as Chinese. Only the exact locale string
            // "zh_TW" maps to traditional, so zh_HK and zh_CN both take the simplified code.
            if (locale.toString().equals("zh_TW")) {
                lang = AppLocale.CHINA_TRADITIONAL.LOCALE_CODE; // chinese (traditional)
            }
            else {
                lang = AppLocale.CHINA_SIMPLIFIED.LOCALE_CODE; // chinese (simplified)
            }
        }
        
        // Registered before the page loads so its scripts can reach the handler as
        // AndroidFunction; openHelp registers a different handler under the same name.
        mWebView.addJavascriptInterface(mJSHandlerMore, "AndroidFunction");

        try {
            // if localized more page exists
            if (new File(HelpManager.getMoreLocalPath(lang)).exists()) {
                mWebView.loadUrl("file:///" + HelpManager.getMoreLocalPath(lang));
            }
            else {
                // Unlike openHelp, there is no check for a localized asset: a missing localized
                // file goes straight to the English asset.
                mWebView.loadUrl("file:///android_asset/" + HelpManager.getMoreAssetPath("en"));
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void openHelp() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        
        // handling chinese language (both simplified and traditional)
        if (lang.contains("zh")) {
            if (locale.toString().equals("zh_TW")) {
                lang = AppLocale.CHINA_TRADITIONAL.LOCALE_CODE; // chinese (traditional)
            }
            else {
                lang = AppLocale.CHINA_SIMPLIFIED.LOCALE_CODE; // chinese (simplified)
            }
        }
        
        try {
            // if localized help page exists
            String localPath = HelpManager.getHelpLocalPath(lang);
            // Three-level fallback: a localized file on storage, then a localized packaged asset
            // checked through AssetUtils.assetExists, then the English asset.
            File file = new File(localPath);
            mWebView.addJavascriptInterface(mJSHandlerHelp, "AndroidFunction");
            if (file.exists()) {
                mWebView.loadUrl("file:///" + localPath);
            }
            else {
                String assetPath = HelpManager.getHelpAssetPath(lang);
                if (AssetUtils.assetExists(this, assetPath)) {
                    mWebView.loadUrl("file:///android_asset/" + assetPath);
                }
                else {
                    mWebView.loadUrl("file:///android_asset/" + HelpManager.getHelpAssetPath("en"));
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Example: "x" becomes "help/x/", a relative folder with a trailing slash.
     */
    private static String helpPath(final String path) {
        return "help/" + path +"/";
    }
    
    /**
     * True when at least one activity answers ACTION_SEND with type message/rfc822 under
     * MATCH_DEFAULT_ONLY.
     */
    final boolean hasMailClient() {
        PackageManager pm = getPackageManager();
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        List<ResolveInfo> queryIntentActivities = pm.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
        
        return queryIntentActivities.size() > 0;
    }

    /**
     * Builds plain text with the resolution first, then lines for OS, API level, device and model,
     * for example "Screen Resolution: 720x1280". The first line ends with a newline and the next
     * starts with one, which leaves a blank line after the resolution. Width and height follow the
     * current orientation.
     */
    @Override
    public String getDeviceInfo() {
        String info = "";
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        
        info += "Screen Resolution: " + width + "x" + height + "\n"; 
        info += "\n OS Version: " + System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
        info += "\n OS API Level: " + Build.VERSION.SDK_INT;
        info += "\n Device (manufacturer): " + Build.DEVICE + " (" + Build.MANUFACTURER + ")";
        info += "\n Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";    
        
        return info;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        ContentResolver resolver = getContentResolver();
        try {
            ThemeSettings themeSettings = ThemeSettings.getInstance(this);
            // Night mode is on when the theme mode is DisplayMode.S0, and the current system
            // brightness is then passed to BrightnessController. If that setting is absent, getInt
            // throws SettingNotFoundException and no brightness is applied.
            boolean nightMode = themeSettings.getMode() == DisplayMode.S0;
            new BrightnessController(this, nightMode).apply(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        
        // Runs before a page is opened, so anything it writes is in place when the local paths are
        // checked.
        AssetUtils.copyHelpAssets(this);
        
        // Three market constants open the help page and all others the more page. The listener is
        // invoked directly with the matching button as the clicked view.
        if (Const.DEFAULT_MARKET == Market.INMOBI 
                || Const.DEFAULT_MARKET == Market.SAMSUNG
                || Const.DEFAULT_MARKET == Market.GOOGLE) {
            onHelpClickListener.onClick(mBtnHelp);
        }
        else {
            onMoreClickListener.onClick(mBtnMore);
        }
        
        AppLog.logDebug(TAG, "getSize() = " + mJSHandlerHelp.getSize());
        AppLog.logDebug(TAG, "getOrientation() = " + mJSHandlerHelp.getOrientation());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reloads the current page so it renders again for the new configuration.
        mWebView.reload();
    }
    
    @Override
    public void onCreateLayout() {
        // Sets the decorator and installs the web view client created when the field was
        // initialised.
        mHelpDecorator = new HelpDecorator(this, this);
        mWebView.setWebViewClient(webViewClient);
    }
}
