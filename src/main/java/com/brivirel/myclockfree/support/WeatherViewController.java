/*
 * Fills an activity's weather icon and weather text views and keeps them tinted in the current
 * clock skin colour. The constructor finds the views, shows the searching text and a tinted
 * default icon. update hides both views when the weather setting is off. Otherwise it shows
 * temperature, description and wind from WeatherModel's current weather. When no current weather
 * is available, it restores the default icon and asks ClockApplication to refresh the weather.
 */
package com.brivirel.myclockfree.support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.utils.BitmapEffects;
import com.brivirel.myclockfree.utils.ClockSkins;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherModel;

public class WeatherViewController {

	private Activity activity;
	private ImageView weatherIcon;
	private TextView weatherInfo;

	private AppSettings settings;
	
	/**
	 * The activity's layout must contain weather_icon and weather_info; findViewById returns null
	 * otherwise, and the setText call below would throw.
	 */
	public WeatherViewController(final Activity activity) {
		this.activity = activity;
		this.settings = ClockApplication.getSharedStorage();
		
		weatherIcon = (ImageView) this.activity.findViewById(R.id.weather_icon);
		weatherInfo = (TextView) this.activity.findViewById(R.id.weather_info);
		
		weatherInfo.setText(activity.getResources().getString(R.string.searching) + "\n");
		
		Bitmap weather = BitmapFactory.decodeResource(activity.getResources(), R.drawable.preference_weather);
		// The icon is a tinted copy made by BitmapEffects, coloured with the skin colour of the
		// stored clock config, the same colour used for the text.
		weatherIcon.setImageBitmap(BitmapEffects.makeMutableTinted(weather, ClockSkins.getInstance().getSkinColor(ClockApplication.getSharedStorage().getClockConfig())));
		
		weatherInfo.setTextColor(ClockSkins.getInstance().getSkinColor(ClockApplication.getSharedStorage().getClockConfig()));
		
	}


	public void update(PreAlarmAlarm alarm) {
		// Both views are set to GONE, not INVISIBLE, so they take no space while weather is off.
		if (!isWeatherEnabled()) {
			weatherIcon.setVisibility(View.GONE);
			weatherInfo.setVisibility(View.GONE);
			return;
		}
		
		LocationWeather locationWeather = WeatherModel.getInstance().getFilledWeather(LocationWeather.DataFillPolicy.CURRENT_WEATHER, 1);
		MeasureUnit temperatureUnit = UserSettings.getInstance().getTemperatureUnit();
	    MeasureUnit speedUnit = UserSettings.getInstance().getSpeedUnit();

	    // Both the location weather and its condition must be present; otherwise the fallback
	    // branch runs.
	    if (locationWeather != null && locationWeather.getCondition() != null) {
		    String temperature = locationWeather.getCondition().getTemperature(temperatureUnit) + temperatureUnit.getSymbol(activity);
		    String wind = locationWeather.getCondition().getWindSpeed(speedUnit) + " " + speedUnit.getSymbol(activity);

		    // The text reads temperature with its unit symbol, description, then wind speed, a
		    // space and its unit symbol, separated by commas. For example, 21 with the symbol °C,
		    // the description Clear, and 5 with km/h give "21°C, Clear, 5 km/h".
		    StringBuilder text = new StringBuilder();
		    text.append(temperature);
		    text.append(", ");
		    text.append(locationWeather.getCondition().getDescription());
		    text.append(", ");
		    text.append(wind);

		    weatherInfo.setText(text.toString());
		    Bitmap weather = BitmapFactory.decodeResource(activity.getResources(), locationWeather.getCondition().getIconResId());
		    weatherIcon.setImageBitmap(BitmapEffects.makeMutableTinted(weather, ClockSkins.getInstance().getSkinColor(ClockApplication.getSharedStorage().getClockConfig())));
		    
		    // Visibility is restored here because a call made while weather was off may have left
		    // both views GONE.
		    weatherIcon.setVisibility(View.VISIBLE);
		    weatherInfo.setVisibility(View.VISIBLE);
   		    weatherInfo.setTextColor(ClockSkins.getInstance().getSkinColor(ClockApplication.getSharedStorage().getClockConfig()));
	    } else {
	    	// Only the icon and the text colour are reset; the text and visibility keep whatever
	    	// an earlier call or the constructor set.
	    	Bitmap weather = BitmapFactory.decodeResource(activity.getResources(), R.drawable.preference_weather);
		    weatherIcon.setImageBitmap(BitmapEffects.makeMutableTinted(weather, ClockSkins.getInstance().getSkinColor(ClockApplication.getSharedStorage().getClockConfig())));
		    weatherInfo.setTextColor(ClockSkins.getInstance().getSkinColor(ClockApplication.getSharedStorage().getClockConfig()));
		    
		    // The refresh is only requested; the views change on a later call to update.
		    ClockApplication.getInstance().refreshWeatherNow();
	    }
	}
	
	public boolean isWeatherEnabled() {
		return settings.isShowWeather();
	}
	
}
