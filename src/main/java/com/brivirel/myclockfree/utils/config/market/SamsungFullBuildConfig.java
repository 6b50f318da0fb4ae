/*
 * Configures the Samsung build, which is chosen for that market whether or not the build is free.
 * It sets the shared Flurry, Localytics and Tapjoy keys in Const, plus an AppMessages session with
 * the shared keys when allowed.
 */
package com.brivirel.myclockfree.utils.config.market;

import android.app.Application;
import android.content.Context;

import com.brivirel.appmessages.AppMessagesSession;
import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.utils.Utils;

public class SamsungFullBuildConfig extends BaseBuildConfig {

    public SamsungFullBuildConfig(final Context context) {
        super(context);
    }

    @Override
    protected void initAnalyticsServices(final Application application) {
        Const.FLURRY_API_KEY = application.getString(R.string.flurry_api_key);
        Const.LOCALYTICS_API_KEY = application.getString(R.string.localytics_api_key);
        Const.TAPJOY_APP_ID = application.getString(R.string.tapjoy_app_id);
        Const.TAPJOY_SECRET_KEY = application.getString(R.string.tapjoy_secret_key);
        // The Const keys above stay set even when this returns false and no session is started.
        if (Utils.isAppmessagesAllowed()) {
            AppMessagesSession.init(application, application.getString(R.string.app_messages_sdk_key),
                    application.getString(R.string.app_messages_secret_key), 3, false);
        }
    }

    /**
     * Does nothing, so the licence result is ignored for this build.
     */
    @Override
    public void initWithLicence(final Application application, final boolean isLicensed) {
    }
}
