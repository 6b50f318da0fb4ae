/*
 * Configures the paid Google Play build, whose AppMessages keys depend on a licence flag kept in
 * the default SharedPreferences. initWithLicence stores the flag, and initAnalyticsServices, run
 * from the base init, reads whatever was stored last.
 */
package com.brivirel.myclockfree.utils.config.market;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivirel.appmessages.AppMessagesSession;
import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.utils.Utils;

public class GoogleFullBuildConfig extends BaseBuildConfig {

    private static final String KEY_PREF_CHECK = "key_pref_check";

    /**
     * Assigned only after the base constructor returns, so it is still null while
     * initDefaultSettings runs there and must not be used from an override of it.
     */
    private SharedPreferences mPrefs;

    public GoogleFullBuildConfig(final Context context) {
        super(context);
        this.mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void initAnalyticsServices(final Application application) {
        Const.FLURRY_API_KEY = application.getString(R.string.flurry_api_key);
        Const.LOCALYTICS_API_KEY = application.getString(R.string.localytics_api_key);
        Const.TAPJOY_APP_ID = application.getString(R.string.tapjoy_app_id);
        Const.TAPJOY_SECRET_KEY = application.getString(R.string.tapjoy_secret_key);
        if (Utils.isAppmessagesAllowed()) {
            // With no stored value yet, the build counts as licensed and uses the regular keys.
            // Only a stored false selects the other pair.
            boolean isLicensed = mPrefs.getBoolean(KEY_PREF_CHECK, true);
            String sdkKey;
            String secret;
            if (isLicensed) {
                sdkKey = application.getString(R.string.app_messages_sdk_key);
                secret = application.getString(R.string.app_messages_secret_key);
            } else {
                sdkKey = application.getString(R.string.app_messages_sdk_key_stolen);
                secret = application.getString(R.string.app_messages_secret_key_stolen);
            }
            AppMessagesSession.init(application, sdkKey, secret, 3, false);
        }
    }

    @Override
    public void initWithLicence(final Application application, final boolean isLicensed) {
        // commit writes synchronously, so the flag is saved before this returns and the next read
        // in initAnalyticsServices sees it.
        mPrefs.edit().putBoolean(KEY_PREF_CHECK, isLicensed).commit();
    }
}
