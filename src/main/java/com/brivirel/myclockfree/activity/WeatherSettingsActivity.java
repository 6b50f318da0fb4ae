/*
 * Runs the weather settings screen, which shows the current location name, the chosen temperature
 * and wind-speed units, and two toggles for showing weather on the clock. updateViews is the
 * single refresh path and runs on resume, after a unit is picked and on each LocationChangedEvent.
 * Unit dialogs save through UserSettings, while the two checkboxes write flags into AppSettings.
 * onSectionClick sends taps on sections to the location screen, a unit dialog or a checkbox
 * toggle, and a toggle fires that checkbox's listener, which saves the flag.
 */
package com.brivirel.myclockfree.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.events.LocationChangedEvent;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.utils.AppUtils;
import com.brivirel.myclockfree.utils.ViewUtils;
import com.brivirel.myclockfree.view.NavigationBar;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherModel;


public class WeatherSettingsActivity extends BaseActivity {
    AppSettings settings;
    UserSettings weatherProvider;
    TextView locationText;
    TextView temperatureText;
    TextView windSpeedText;
    CheckBox showWeatherCheckBox;
    CheckBox showWeatherMoreCheckBox;
    TextView tapWeatherHint;
    TextView showMoreHint;
    private NavigationBar navBar;

    /**
     * updates all weather info views
     */
    final void updateViews() {
        // When no weather data is returned, the location text keeps whatever it showed before.
        LocationWeather weatherData = WeatherModel.getInstance().getFilledWeather(LocationWeather.DataFillPolicy.BASIC, 1L);
        if (weatherData != null) {
            String area = weatherData.getLocationInfo().getAdministrativeArea();
            // The administrative area is added after a comma only when present: "Springfield" with
            // area "Illinois" gives "Springfield, Illinois", and with a null area just
            // "Springfield".
            locationText.setText(weatherData.getLocationInfo().getName() + (area != null ? ", " + area : ""));
        }

        temperatureText.setText(weatherProvider.getTemperatureUnit().getSymbol(this));
        windSpeedText.setText(weatherProvider.getSpeedUnit().getSymbol(this));
        // A CompoundButton calls its listener only when the checked state actually changes, so
        // unchanged settings are not written again here.
        showWeatherCheckBox.setChecked(settings.isShowWeather());
        showWeatherMoreCheckBox.setChecked(settings.isShowWeatherMore());

        // The "more" section is enabled only while weather is shown; this line keeps that true
        // even when setChecked fired no listener.
        ViewUtils.setViewEnabled(findViewById(R.id.showWeatherMoreSection), showWeatherCheckBox.isChecked());
    }

    /**
     * shows alert with temperature units
     */
    private void showTemperatureUnitsDialog() {
        // The order sets the indices used below: 0 is Fahrenheit and 1 is Celsius.
        final CharSequence[] items = new CharSequence[]{MeasureUnit.fahrenheit.getSymbol(this), MeasureUnit.celsius.getSymbol(this)};
        int listener = 0;
        MeasureUnit temperatureUnit = weatherProvider.getTemperatureUnit();
        // The preselected row is 1 only for Celsius; any other unit leaves row 0 marked.
        if (temperatureUnit != MeasureUnit.fahrenheit && temperatureUnit == MeasureUnit.celsius)
            listener = 1;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.weather_select_temp_units));
        // Tapping a row applies it at once: the unit is saved, the dialog closes and the views
        // refresh, with no confirm button.
        builder.setSingleChoiceItems(items, listener, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        weatherProvider.setTemperatureUnit(MeasureUnit.fahrenheit).save();
                        break;
                    case 1:
                        weatherProvider.setTemperatureUnit(MeasureUnit.celsius).save();
                        break;
                }
                dialog.dismiss();
                updateViews();
            }
        });
        // Cancel only closes the dialog; the saved unit is unchanged.
        builder.setNegativeButton(getResources().getString(R.string.btn_alarm_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                    }
                });
        Dialog alert = builder.create();
        alert.show();
    }

    /**
     * shows alert with wind speed units
     */
    private void showWindUnitsDialog() {
        // Row indices are 0 for mph, 1 for km/h and 2 for m/s, matching the switch below.
        final CharSequence[] items = new CharSequence[]{
                MeasureUnit.milesPerHour.getSymbol(this),
                MeasureUnit.kilometersPerHour.getSymbol(this),
                MeasureUnit.metersPerSecond.getSymbol(this)};

        int listener = 0;
        MeasureUnit windUnit = weatherProvider.getSpeedUnit();

        // km/h marks row 1 and m/s row 2; mph or any other unit leaves row 0 marked.
        if (windUnit != MeasureUnit.milesPerHour)
            if (windUnit == MeasureUnit.kilometersPerHour)
                listener = 1;
            else if (windUnit == MeasureUnit.metersPerSecond)
                listener = 2;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.weather_select_wind_speed_units));
        builder.setSingleChoiceItems(items, listener, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        weatherProvider.setSpeedUnit(MeasureUnit.milesPerHour).save();
                        break;
                    case 1:
                        weatherProvider.setSpeedUnit(MeasureUnit.kilometersPerHour).save();
                        break;
                    case 2:
                        weatherProvider.setSpeedUnit(MeasureUnit.metersPerSecond).save();
                        break;
                }
                dialog.dismiss();
                updateViews();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.btn_alarm_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_settings);

        // Both settings objects are fetched before the listeners and updateViews that read them.
        settings = ClockApplication.getSettings();
        weatherProvider = UserSettings.getInstance();

        navBar = (NavigationBar) findViewById(R.id.navBar);
        // The layout is shared with the fragment of this screen: this bar stands in for its toolbar.
        navBar.setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        navBar.setIcon(R.drawable.bar_icon_weather);
        navBar.setTitle(R.string.title_activity_weather_settings);
        navBar.setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                WeatherSettingsActivity.this.finish();
            }
        });

        locationText = (TextView) findViewById(R.id.hintLocation);
        temperatureText = (TextView) findViewById(R.id.hintTemperature);
        windSpeedText = (TextView) findViewById(R.id.hintWindSpeed);
        showWeatherCheckBox = (CheckBox) findViewById(R.id.cbShowWeather);
        showWeatherMoreCheckBox = (CheckBox) findViewById(R.id.cbShowWeatherMore);

        showWeatherCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saving the flag and enabling the "more" section happen together, so they stay in
                // step on every toggle.
                settings.putFlag("settings_show_weather", isChecked);
                ViewUtils.setViewEnabled(findViewById(R.id.showWeatherMoreSection), isChecked);
            }
        });

        showWeatherMoreCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putFlag("settings_show_weather_more", isChecked);
            }
        });

        tapWeatherHint = (TextView) findViewById(R.id.tapWeatherData);
        showMoreHint = (TextView) findViewById(R.id.showMoreInfo);

        // The two hints change wording depending on whether the separate weather app is installed.
        if (AppUtils.isWeatherAppInstalled(this)) {
            tapWeatherHint.setText(R.string.swith_to_weather);
            showMoreHint.setText(R.string.open_weather_app);
        } else {
            tapWeatherHint.setText(R.string.tap_weather_data);
            showMoreHint.setText(R.string.show_more_info);
        }

    }

    /**
     * callback method,
     * is invoked on LocationChangedEvent, updates views
     *
     * @param event callback object
     */
    public void onEventMainThread(LocationChangedEvent event) {
        updateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateViews();
    }

    /**
     * is invoked after view sections are clicked
     *
     * @param view clicked view
     */
    public void onSectionClick(View view) {
        // Each section id maps to one action; a click from any other view does nothing.
        if (view.getId() == R.id.locationSection) {
            startActivity(new Intent(this, SetLocationActivity.class));
        } else if (view.getId() == R.id.tempSection) {
            showTemperatureUnitsDialog();
        } else if (view.getId() == R.id.windSection) {
            showWindUnitsDialog();
        } else if (view.getId() == R.id.showWeatherSection) {
            // Flipping the checkbox fires its change listener, which saves the new value.
            showWeatherCheckBox.setChecked(!showWeatherCheckBox.isChecked());
        } else if (view.getId() == R.id.showWeatherMoreSection) {
            showWeatherMoreCheckBox.setChecked(!showWeatherMoreCheckBox.isChecked());
        }
    }

    /**
     * Both service callbacks are empty, so this screen does nothing when either service connects.
     */
    @Override
    protected void onSleepTimerConnected(SleepTimerService service) {
    }

    @Override
    protected void onTimerConnected(TimerService service) {
    }

    @Override
    protected View getRootView() {
        return null;
    }
}
