/*
 * Configures the free Amazon build. It runs the shared base start-up, then swaps in its own
 * weather key, sets only the Flurry key, and may start an AppMessages session with free-build
 * keys.
 */
package com.brivirel.myclockfree.utils.config.market;

import android.app.Application;
import android.content.Context;

import com.brivirel.appmessages.AppMessagesSession;
import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.utils.Utils;

public class AmazonFreeBuildConfig extends BaseBuildConfig {

    public AmazonFreeBuildConfig(final Context context) {
        super(context);
    }

    @Override
    public void init(final Application application) {
        // This call must come first, because the base init assigns the generic wwo_key and calls
        // initAnalyticsServices. The next line then replaces that key with the free-Amazon one.
        super.init(application);
        Const.WWO_KEY = application.getString(R.string.wwo_key_amazon_free);
    }

    @Override
    protected void initAnalyticsServices(final Application application) {
        Const.FLURRY_API_KEY = application.getResources().getString(R.string.flurry_api_key_amazon_free);
        final String sdkKey = application.getString(R.string.app_messages_sdk_key_amazon_free);
        final String secret = application.getString(R.string.app_messages_secret_key_amazon_free);
        if (Utils.isAppmessagesAllowed()) {
            AppMessagesSession.init(application, sdkKey, secret, 3, false);
        }
    }

    @Override
    public void initWithLicence(final Application application, final boolean isLicensed) {
    }
}
