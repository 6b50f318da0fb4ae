/*
 * Configures the paid Amazon build with the shared Flurry and Localytics keys and, when allowed,
 * an AppMessages session using the shared SDK and secret keys. It keeps the weather key set by the
 * base init.
 */
package com.brivirel.myclockfree.utils.config.market;

import android.app.Application;
import android.content.Context;

import com.brivirel.appmessages.AppMessagesSession;
import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.utils.Utils;

public class AmazonFullBuildConfig extends BaseBuildConfig {

    public AmazonFullBuildConfig(final Context context) {
        super(context);
    }

    @Override
    protected void initAnalyticsServices(final Application application) {
        Const.FLURRY_API_KEY = application.getResources().getString(R.string.flurry_api_key);
        Const.LOCALYTICS_API_KEY = application.getResources().getString(R.string.localytics_api_key);
        // The session starts only when Utils.isAppmessagesAllowed returns true. The two Const keys
        // above are assigned either way.
        if (Utils.isAppmessagesAllowed()) {
            AppMessagesSession.init(application, application.getString(R.string.app_messages_sdk_key),
                    application.getString(R.string.app_messages_secret_key), 3, false);
        }
    }

    @Override
    public void initWithLicence(final Application application, final boolean isLicensed) {
    }

}
