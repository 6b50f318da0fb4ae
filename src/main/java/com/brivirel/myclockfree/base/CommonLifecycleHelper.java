/*
 * Lifecycle work shared by the app's activities. An activity creates one helper with itself and
 * forwards its lifecycle and options-menu callbacks to it. The constructor records campaign data
 * when the activity is MainActivity and starts the license check. The license result feeds the
 * build-config setup and the install publish in onLicenceAllowed. onResume and onPause set a
 * static foreground flag that every helper shares, and onStart and onStop open and close analytics
 * sessions.
 */
package com.brivirel.myclockfree.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import com.brivirel.appmessages.AppMessagesSession;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.sleeptimer.SleepTimerActivity;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.analytics.Analytics;
import com.brivirel.myclockfree.utils.OptionsMenuHelper;
import com.brivirel.myclockfree.utils.Utils;
import com.brivirel.myclockfree.utils.config.DeviceConfig;
import com.brivirel.myclockfree.utils.config.market.BaseBuildConfig;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class CommonLifecycleHelper {

    /**
     * Static, so the last onResume or onPause from any activity decides the value. Android resumes
     * the next activity after pausing the previous one, so switching between activities leaves it
     * true.
     */
    private static boolean mIsApplicationForegroundFlag;

    private LicenseChecker mLicenseChecker;
    private OptionsMenuHelper mOptionsMenuHelper;
    private PowerManager mPowerManager;

    private Activity mActivity;

    private static final String LICENSE = "YOUR_LICENSE_KEY";
    // Generate 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0 };

    /**
     * applicationError does nothing, so on a checker error onLicenceAllowed is never reached.
     */
    private LicenseCheckerCallback mLicenceCheckerCallback = new LicenseCheckerCallback() {

        @Override
        public void dontAllow(int reason) {

            onLicenceAllowed(false, reason, 0);
        }

        @Override
        public void applicationError(int errorCode) {
        }

        @Override
        public void allow(int reason) {

            onLicenceAllowed(true, reason, 0);
        }
    };

    public CommonLifecycleHelper(Activity activity) {
        mActivity = activity;
        mPowerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        mOptionsMenuHelper = new OptionsMenuHelper(activity);

        // Campaign data is read only from the main activity's launch URI. utm_source wins over
        // referrer, and the campaign is taken from the full URI.
        if( mActivity instanceof MainActivity ) {
            // The tracker gets its context before any campaign or referrer is set on it.
            EasyTracker.getInstance().setContext(mActivity);
            Uri data = mActivity.getIntent().getData();
            if( data != null ){
                // Check acquisition source of campaign
                if( data.getQueryParameter("utm_source") != null ){
                    // it is campaign
                    EasyTracker.getTracker().setCampaign(data.toString());
                }else if( data.getQueryParameter("referrer") != null){
                    EasyTracker.getTracker().setReferrer(data.getQueryParameter("referrer"));
                }
            }
        }
        checkLicense();
    }

    private void checkLicense() {

        // PRESTIGIO and AMAZON builds skip licensing entirely, so onLicenceAllowed never runs for
        // them. Paid builds on other markets query the license service, and free builds count as
        // allowed immediately.
        if (Const.DEFAULT_MARKET != DeviceConfig.Market.PRESTIGIO && Const.DEFAULT_MARKET != DeviceConfig.Market.AMAZON) {
            if (!Const.IS_FREE) {

                String deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
                Policy policy = new ServerManagedPolicy(mActivity, new AESObfuscator(SALT, deviceId, LICENSE));
                mLicenseChecker = new LicenseChecker(mActivity, policy, LICENSE);
                // checkAccess is asynchronous; the callback above fires later, after the
                // constructor has returned.
                mLicenseChecker.checkAccess(mLicenceCheckerCallback);

            } else {

                onLicenceAllowed(true, 0, 0);
            }
        }
    }

    private void onLicenceAllowed(final boolean isAllowed, int reason, int error) {

        // Only GOOGLE market builds pass the license result into the current build config.
        if (Const.DEFAULT_MARKET == DeviceConfig.Market.GOOGLE) {

            Application app = mActivity.getApplication();

            BaseBuildConfig.getCurrentBuildConfig(app).initWithLicence(app, isAllowed);
        }

        // Repeats checkLicense's market guard, so an install is published only for allowed results
        // on markets that are checked.
        if (isAllowed && (Const.DEFAULT_MARKET != DeviceConfig.Market.PRESTIGIO && Const.DEFAULT_MARKET != DeviceConfig.Market.AMAZON)) {
            com.facebook.Settings.publishInstallAsync(mActivity, mActivity.getString(R.string.facebook_app_id));
        }
    }

    protected void onStart() {
        Analytics.startSession(mActivity);
        if (mActivity instanceof MainActivity) {
            EasyTracker.getInstance().activityStart(mActivity);
        }
    }

    protected void onResume() {
        mIsApplicationForegroundFlag = true;

        Utils.ensureNightStandmode(mActivity);

        // Paired with onPause under the same condition, so the AppMessages session calls stay
        // balanced.
        if (Const.DEFAULT_MARKET != DeviceConfig.Market.PRESTIGIO && Utils.isAppmessagesAllowed()) {
            AppMessagesSession.onResume(mActivity);
        }

    }

    protected void onPause() {
        mIsApplicationForegroundFlag = false;

        if (Const.DEFAULT_MARKET != DeviceConfig.Market.PRESTIGIO && Utils.isAppmessagesAllowed())
            AppMessagesSession.onPause(mActivity);
    }

    protected void onStop() {

        // the sleep timer is only checked here while the screen is on
        if (mPowerManager.isScreenOn()) {
            // The sleep timer check in onStop happens only while the screen is on.
            SleepTimerActivity.checkIfSleepTimerAllowedToPlay(mActivity);
        }
        Analytics.endSession(mActivity);
        if (mActivity instanceof MainActivity) {
            EasyTracker.getInstance().activityStop(mActivity);
        }
    }

    protected void onDestroy() {
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        return mOptionsMenuHelper.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        return mOptionsMenuHelper.onOptionsItemSelected(item);
    }

    /**
     * Reflects the most recent onResume or onPause across every activity that uses a helper.
     */
    public static boolean isApplicationForeground() {
        return mIsApplicationForegroundFlag;
    }
}
