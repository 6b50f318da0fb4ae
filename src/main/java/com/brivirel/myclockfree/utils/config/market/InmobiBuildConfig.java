/*
 * Configures the InMobi build. Flurry and AppMessages use InMobi-specific keys, while the
 * Localytics and Tapjoy keys are the shared ones. The session starts only when AppMessages is
 * allowed.
 */
package com.brivirel.myclockfree.utils.config.market;

import android.app.Application;
import android.content.Context;

import com.brivirel.appmessages.AppMessagesSession;
import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.utils.Utils;

public class InmobiBuildConfig extends BaseBuildConfig {

    public InmobiBuildConfig(final Context context) {
        super(context);
    }

    @Override
    protected void initAnalyticsServices(final Application application) {
        Const.FLURRY_API_KEY = application.getResources().getString(R.string.flurry_api_key_inmobi_full);
        // Both AppMessages keys are read even when the check below later skips starting the
        // session.
        final String sdkKey = application.getString(R.string.app_messages_sdk_key_inmobi_full);
        final String secret = application.getString(R.string.app_messages_secret_key_inmobi_full);
        Const.LOCALYTICS_API_KEY = application.getResources().getString(R.string.localytics_api_key);
        Const.TAPJOY_APP_ID = application.getString(R.string.tapjoy_app_id);
        Const.TAPJOY_SECRET_KEY = application.getString(R.string.tapjoy_secret_key);
        if (Utils.isAppmessagesAllowed()) {
            AppMessagesSession.init(application, sdkKey, secret, 3, false);
        }
    }

    /**
     * Left empty, so the licence result changes nothing for this build.
     */
    @Override
    public void initWithLicence(final Application application, final boolean isLicensed) {
    }

}
