/*
 * Configures the free Google Play build. It fills the shared Flurry, Localytics and Tapjoy keys in
 * Const and, when allowed, starts an AppMessages session with the shared keys.
 */
package com.brivirel.myclockfree.utils.config.market;

import android.app.Application;
import android.content.Context;

import com.brivirel.appmessages.AppMessagesSession;
import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.utils.Utils;

public class GoogleFreeBuildConfig extends BaseBuildConfig {


    public GoogleFreeBuildConfig(Context context) {
        super(context);
    }

    @Override
    protected void initAnalyticsServices(Application application) {
        Const.FLURRY_API_KEY = application.getResources().getString(R.string.flurry_api_key);
        Const.LOCALYTICS_API_KEY = application.getResources().getString(R.string.localytics_api_key);
        Const.TAPJOY_APP_ID = application.getString(R.string.tapjoy_app_id);
        Const.TAPJOY_SECRET_KEY = application.getString(R.string.tapjoy_secret_key);
        // Only the session depends on this check; the four Const keys above are assigned
        // regardless.
        if (Utils.isAppmessagesAllowed()) {
            AppMessagesSession.init(application, application.getString(R.string.app_messages_sdk_key),
                    application.getString(R.string.app_messages_secret_key), 3, false);
        }
    }

    /**
     * Does nothing, so the licence result has no effect on this build.
     */
    @Override
    public void initWithLicence(Application application, boolean isLicensed) {
    }
}
