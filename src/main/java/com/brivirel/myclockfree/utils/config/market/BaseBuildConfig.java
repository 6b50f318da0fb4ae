package com.brivirel.myclockfree.utils.config.market;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.brivirel.help.HelpManager;
import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.helpmore.HelpAndMoreActivity;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.utils.config.DeviceConfig;

/**
 * Subclasses supply per-market analytics keys and default settings; getCurrentBuildConfig picks
 * one using the market and free flag in Const.
 */
public abstract class BaseBuildConfig {

    private DefaultSettings mSettings;

    /**
     * Creates new {@link BaseBuildConfig} and initializes its {@link DefaultSettings}.
     *
     * @param context context required to get resources.
     */
    public BaseBuildConfig(final Context context) {
        // Calls the overridable initDefaultSettings before any subclass field is assigned, so an
        // override must not read its own class's instance fields.
        mSettings = initDefaultSettings(context);
    }

    /**
     * Initialize all required build-specific components.
     * @param application own application instance.
     */
    public void init(final Application application) {
        ensureAsyncTaskFirstRunOnUI();
        HelpManager.init(application, HelpAndMoreActivity.getMarketBasedHelpNameGenerator());
        HelpManager.setUseSd(false);
        Const.init(application);
        Const.WWO_KEY = application.getString(R.string.wwo_key);
        // This runs last, so per-market keys set by subclasses are written after Const.init and
        // after the generic weather key.
        initAnalyticsServices(application);
    }

    /**
     * Touches {@link android.os.AsyncTask} on the main thread so that it is first set up there.
     */
    private void ensureAsyncTaskFirstRunOnUI(){
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This task is never executed; constructing it is enough to load AsyncTask's
                // static state on the main thread instead of on whatever thread first uses it.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        return null;
                    }
                };
            }
        });
    }

    protected abstract void initAnalyticsServices(Application application);

    public abstract void initWithLicence(Application application, final boolean isLicensed);

    public DefaultSettings getDefaultSettings() {
        return mSettings;
    }

    protected DefaultSettings initDefaultSettings(final Context context) {
        // Index 0 of each unit array is the default here, and index 1 of the snooze array, so the
        // snooze array needs at least two entries.
        final String degreesFahrenheit = context.getResources().getStringArray(R.array.temperatureEntryValues)[0];
        final String milesPerHourUnits = context.getResources().getStringArray(R.array.windSpeedEntryValues)[0];
        final String defaultSnoozeTime = context.getResources().getStringArray(R.array.snooze_duration_values)[1];
        return new DefaultSettings(degreesFahrenheit, milesPerHourUnits, defaultSnoozeTime);
    }

    public static BaseBuildConfig getCurrentBuildConfig(final Context context) {
        final DeviceConfig.Market market = Const.DEFAULT_MARKET;
        final boolean isFree = Const.IS_FREE;
        final BaseBuildConfig buildConfig;
        // The free flag matters only for AMAZON and GOOGLE; the other markets have a single config
        // each.
        switch (market) {
            case PRESTIGIO:
                buildConfig = new PrestigioBuildConfig(context);
                break;
            case AMAZON:
                buildConfig = (isFree) ? new AmazonFreeBuildConfig(context) : new AmazonFullBuildConfig(context);
                break;
            case SAMSUNG:
                buildConfig = new SamsungFullBuildConfig(context);
                break;
            case GOOGLE:
                buildConfig = (isFree) ? new GoogleFreeBuildConfig(context) : new GoogleFullBuildConfig(context);
                break;
            case INMOBI:
                buildConfig = new InmobiBuildConfig(context);
                break;
            default:
                // A market with no case throws here rather than returning null.
                throw new IllegalArgumentException("No " + market + " market buildConfig found");
        }
        return buildConfig;
    }

    /**
     * Class represents default buildConfig unit system settings.
     */
    public static class DefaultSettings {
        private String mDefaultTemperatureUnit;
        private String mDefaultWindSpeedUnit;
        private String mDefaultAlarmSnoozeTime;

        /**
         * Create default settings object according to passed build parameters.
         *
         * @param defTemperatureUnit temperature unit string that should be applied as default.
         * @param defWindSpeedUnit   wind speed unit string that should be applied as default.
         * @param defSnooze          alarm snooze time string that should be applied as default.
         */
        public DefaultSettings(final String defTemperatureUnit, final String defWindSpeedUnit, final String defSnooze) {
            this.mDefaultTemperatureUnit = defTemperatureUnit;
            this.mDefaultWindSpeedUnit = defWindSpeedUnit;
            this.mDefaultAlarmSnoozeTime = defSnooze;
        }

        public String getDefaultTemperatureUnit() {
            return mDefaultTemperatureUnit;
        }

        public String getDefaultWindSpeedUnit() {
            return mDefaultWindSpeedUnit;
        }

        public String getDefaultAlarmSnoozeTime() {
            return mDefaultAlarmSnoozeTime;
        }
    }
}
