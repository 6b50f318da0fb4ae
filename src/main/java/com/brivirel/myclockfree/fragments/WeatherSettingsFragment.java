/*
 * Settings screen for weather: location, temperature unit, wind speed unit, and two show-weather
 * flags. Row clicks go to onSectionClicked, which opens SetLocationFragment, shows a single-choice
 * unit dialog, or toggles a checkbox. The unit dialogs save through UserSettings, and the two
 * checkboxes share one listener that writes flags to the app's shared storage. refreshViews reads
 * the current weather location, the units and the flags back into the views. It runs on resume,
 * after each dialog choice or toggle, and on a WeatherHolder event. refreshViews casts the host
 * activity to MainActivity.
 */
package com.brivirel.myclockfree.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.events.WeatherHolder;
import com.brivirel.myclockfree.utils.AppUtils;
import com.brivirel.myclockfree.utils.ViewUtils;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherModel;

public class WeatherSettingsFragment extends BaseFragment {
    TextView locationHint;
    TextView temperatureHint;
    TextView windSpeedHint;
    CheckBox showWeatherCheck;
    CheckBox showWeatherMoreCheck;
    TextView tapWeatherHint;
    TextView showMoreInfoLabel;
    RelativeLayout locationSection;
    RelativeLayout temperatureSection;
    RelativeLayout windSection;
    RelativeLayout showWeatherSection;
    RelativeLayout showWeatherMoreSection;

    private AppSettings appPreferences;
    private UserSettings userSettings;

    /**
     * Turns a unit into its label by index: fahrenheit and celsius map to temperatureEntries 0 and
     * 1, and miles per hour, kilometers per hour and meters per second map to windSpeedEntries 0,
     * 1 and 2. Any other unit, or an array too short for the index, gives an empty string. For
     * example, kilometersPerHour gives windSpeedEntries[1]. These indexes must match the item
     * order in the two dialogs.
     */
    private String getUnitLabel(MeasureUnit measureUnit) {
        String ret = "";
        String[] speedUnits = getResources().getStringArray(R.array.windSpeedEntries);
        String[] measureUnits = getResources().getStringArray(R.array.temperatureEntries);

        try {
            if (measureUnit == MeasureUnit.fahrenheit) ret = measureUnits[0];
            else if (measureUnit == MeasureUnit.celsius) ret = measureUnits[1];
            else if (measureUnit == MeasureUnit.milesPerHour) ret = speedUnits[0];
            else if (measureUnit == MeasureUnit.kilometersPerHour) ret = speedUnits[1];
            else if (measureUnit == MeasureUnit.metersPerSecond) ret = speedUnits[2];
        } catch (ArrayIndexOutOfBoundsException e) {

        }
        return ret;
    }

    private void refreshViews() {
        // When no weather is returned, the location hint keeps its previous text.
        LocationWeather locationWeather = WeatherModel.getInstance()
            .getFilledWeather(LocationWeather.DataFillPolicy.BASIC, 1L);
        if (locationWeather != null) {
            locationHint.setText(locationWeather.getInfo().getCity()
                + ", " + locationWeather.getInfo().getCountry());
        }

        // Hints show the saved units and the checkboxes show the saved flags, so the screen
        // matches storage after any change.
        temperatureHint.setText(getUnitLabel(userSettings.getTemperatureUnit()));
        windSpeedHint.setText(getUnitLabel(userSettings.getSpeedUnit()));
        showWeatherCheck.setChecked(appPreferences.isShowWeather());
        showWeatherMoreCheck.setChecked(appPreferences.isShowWeatherMore());

        // The checkbox and the whole row are set here, since the listener in onCreateView only
        // fires when the state changes.
        ViewUtils.setViewEnabled(showWeatherMoreCheck, showWeatherCheck.isChecked());
        ViewUtils.setViewEnabled(showWeatherMoreSection, showWeatherCheck.isChecked());

        ((MainActivity) getActivity()).resetScreenDefault();
    }

    private void showTemperatureDialog() {

        String[] measureUnits = getActivity().getResources().getStringArray(R.array.temperatureEntries);

        // Only the first two entries are offered, in the same order as the switch below. Any saved
        // unit other than celsius leaves item 0 checked.
        CharSequence[] temperatureUnits = new CharSequence[] {
            measureUnits[0],
            measureUnits[1]
        };

        int checkedItem = 0;
        MeasureUnit selectedUnit = userSettings.getTemperatureUnit();
        if (selectedUnit == MeasureUnit.fahrenheit) {
            checkedItem = 0;
        } else if (selectedUnit == MeasureUnit.celsius) {
            checkedItem = 1;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.weather_select_temp_units));
        // The choice is saved, then the dialog closes, then refreshViews updates the hint. For
        // example, picking item 1 saves celsius and the hint shows temperatureEntries[1].
        builder.setSingleChoiceItems(temperatureUnits, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        userSettings.setTemperatureUnit(MeasureUnit.fahrenheit).save();
                        break;
                    case 1:
                        userSettings.setTemperatureUnit(MeasureUnit.celsius).save();
                        break;
                    default:break;
                }
                dialog.dismiss();
                refreshViews();
            }
        });
        // Cancel closes the dialog without saving, so the hint stays as it was.
        builder.setNegativeButton(getResources().getString(R.string.btn_alarm_cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showWindSpeedDialog() {
        String[] measureUnits = getActivity().getResources().getStringArray(R.array.windSpeedEntries);

        // Three wind speed entries, in the order that both getUnitLabel and the switch below use.
        CharSequence[] temperatureUnits = new CharSequence[] {
            measureUnits[0],
            measureUnits[1],
            measureUnits[2]
        };

        // Item 0 (miles per hour) stays checked when the saved speed unit is none of the three.
        int checkedItem = 0;
        MeasureUnit selectedUnit = userSettings.getSpeedUnit();
        if (selectedUnit == MeasureUnit.milesPerHour) {
            checkedItem = 0;
        } else if (selectedUnit == MeasureUnit.kilometersPerHour) {
            checkedItem = 1;
        } else if (selectedUnit == MeasureUnit.metersPerSecond) {
            checkedItem = 2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.weather_select_wind_speed_units));
        builder.setSingleChoiceItems(temperatureUnits, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        userSettings.setSpeedUnit(MeasureUnit.milesPerHour).save();
                        break;
                    case 1:
                        userSettings.setSpeedUnit(MeasureUnit.kilometersPerHour).save();
                        break;
                    case 2:
                        userSettings.setSpeedUnit(MeasureUnit.metersPerSecond).save();
                        break;
                    default:break;
                }
                dialog.dismiss();
                refreshViews();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.btn_alarm_cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void onSectionClicked(View v) {
        if (v.getId() == R.id.locationSection) {
            openFragment(new SetLocationFragment(), null, null);
        } else if (v.getId() == R.id.tempSection) {
            showTemperatureDialog();
        } else if (v.getId() == R.id.windSection) {
            showWindSpeedDialog();
        } else if (v.getId() == R.id.showWeatherSection) {
            // setChecked fires the shared checked-change listener, which saves the flag before
            // refreshViews reads it back.
            showWeatherCheck.setChecked(!showWeatherCheck.isChecked());
            refreshViews();
        } else if (v.getId() == R.id.showWeatherMoreSection){
            // Same order as above: the listener saves settings_show_weather_more, then
            // refreshViews applies it.
            showWeatherMoreCheck.setChecked(!showWeatherMoreCheck.isChecked());
            refreshViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_weather_settings, null);

        setupToolbar(view, R.string.title_activity_weather_settings);

        appPreferences = ClockApplication.getSharedStorage();
        userSettings = UserSettings.getInstance();

        locationSection = (RelativeLayout) view.findViewById(R.id.locationSection);
        temperatureSection = (RelativeLayout) view.findViewById(R.id.tempSection);
        windSection = (RelativeLayout) view.findViewById(R.id.windSection);
        showWeatherSection = (RelativeLayout) view.findViewById(R.id.showWeatherSection);
        showWeatherMoreSection = (RelativeLayout) view.findViewById(R.id.showWeatherMoreSection);
        locationSection.setOnClickListener(this::onSectionClicked);
        temperatureSection.setOnClickListener(this::onSectionClicked);
        windSection.setOnClickListener(this::onSectionClicked);
        showWeatherSection.setOnClickListener(this::onSectionClicked);
        showWeatherMoreSection.setOnClickListener(this::onSectionClicked);

        locationHint = (TextView) view.findViewById(R.id.hintLocation);
        temperatureHint = (TextView) view.findViewById(R.id.hintTemperature);
        windSpeedHint = (TextView) view.findViewById(R.id.hintWindSpeed);
        showWeatherCheck = (CheckBox) view.findViewById(R.id.cbShowWeather);
        showWeatherMoreCheck = (CheckBox) view.findViewById(R.id.cbShowWeatherMore);

        // One listener serves both checkboxes and tells them apart by view id. Turning off show
        // weather also disables the more-info row, and on the next refreshViews the more-info
        // checkbox too.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()){
                    case R.id.cbShowWeather:
                        appPreferences.putFlag("settings_show_weather", isChecked);
                        // Finds the same row that showWeatherMoreSection holds.
                        ViewUtils.setViewEnabled(view.findViewById(R.id.showWeatherMoreSection), isChecked);
                        break;
                    case R.id.cbShowWeatherMore:
                        appPreferences.putFlag("settings_show_weather_more", isChecked);
                        break;

                    default:break;
                }
            }
        };

        // Attached before onResume runs refreshViews, so setChecked there fires this listener only
        // when a box's state actually changes, and it writes back the stored value.
        showWeatherCheck.setOnCheckedChangeListener(listener);
        showWeatherMoreCheck.setOnCheckedChangeListener(listener);

        tapWeatherHint = (TextView) view.findViewById(R.id.tapWeatherData);
        showMoreInfoLabel = (TextView) view.findViewById(R.id.showMoreInfo);

        // Picks the hint and more-info texts depending on whether AppUtils finds the weather app
        // installed.
        if(AppUtils.isWeatherAppInstalled(getActivity())) {

            tapWeatherHint.setText(R.string.swith_to_weather);
            showMoreInfoLabel.setText(R.string.open_weather_app);

        }else{

            tapWeatherHint.setText(R.string.tap_weather_data);
            showMoreInfoLabel.setText(R.string.show_more_info);

        }

        // The more-info row is hidden only when the Const market check is true and the weather app
        // is not installed; in every other case it is shown.
        if(Const.isAmazonMarket() && !AppUtils.isWeatherAppInstalled(getActivity()))
            showWeatherMoreSection.setVisibility(View.GONE);
        else
            showWeatherMoreSection.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Redraws when a WeatherHolder event is delivered, so a changed location or weather updates
     * the location hint.
     */
    public void onEvent(WeatherHolder holder){
        refreshViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen returns, for example after SetLocationFragment, so the
        // location hint and settings match storage.
        refreshViews();
    }
}
