/*
 * Configures the Prestigio build. It differs from the base by its default temperature, wind speed
 * and snooze values, and it sets only the Flurry key, with no AppMessages session.
 */
package com.brivirel.myclockfree.utils.config.market;

import android.app.Application;
import android.content.Context;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.Const;

public class PrestigioBuildConfig extends BaseBuildConfig {

    public PrestigioBuildConfig(final Context context) {
        super(context);
    }

    @Override
    protected DefaultSettings initDefaultSettings(final Context context) {
        final String degreesCelsius = context.getResources().getStringArray(R.array.temperatureEntryValues)[1];
        final String kmPerHourUnits = context.getResources().getStringArray(R.array.windSpeedEntryValues)[1];
        final String defaultSnoozeTime = context.getResources().getStringArray(R.array.snooze_duration_values)[0];
        return new DefaultSettings(degreesCelsius, kmPerHourUnits, defaultSnoozeTime);
    }

    @Override
    public void initWithLicence(final Application application, final boolean isLicensed) {
    }

    @Override
    protected void initAnalyticsServices(final Application application) {
        Const.FLURRY_API_KEY = application.getString(R.string.flurry_api_key);
    }

}
