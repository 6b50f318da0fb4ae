/*
 * Fills one attached view with the current weather. start registers on the event bus and asks the
 * application for a weather update, and each WeatherUpdatedEvent then rewrites the text and icon
 * until stop unregisters. attach may come before or after start, because the handler checks for a
 * container on every event.
 */
package com.brivirel.myclockfree.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.events.WeatherUpdatedEvent;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherCondition;
import com.brivirel.weather.data.weather.WeatherModel;

import de.greenrobot.event.EventBus;

/**
 * Keeps the weather line of an attached view (its weather_info text and weather_icon image) in
 * step with the weather while started and weather is shown: it asks for a refresh and shows
 * each refreshed weather.
 */
public class WeatherViewController {

    private final Context context;
    private View container;

    public WeatherViewController(Context context) {
        this.context = context;
    }

    public void attach(View container) {
        this.container = container;
    }

    /**
     * Registers before asking for the update, so an event posted by that update reaches this
     * controller.
     */
    public void start() {
        EventBus.getDefault().register(this);
        ClockApplication.getInstance().updateWeather(false);
    }

    /**
     * Each start needs a matching stop, or the bus keeps a reference to this controller and keeps
     * posting to it.
     */
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(WeatherUpdatedEvent event) {
        // EventBus delivers this on the main thread, so the views can be changed here. With no
        // view attached or weather turned off in settings, the event is ignored and the view stays
        // as it was.
        if (container == null || !ClockApplication.getSettings().isShowWeather()) {
            return;
        }
        LocationWeather weather = WeatherModel.getInstance().getFilledWeather(LocationWeather.DataFillPolicy.CURRENT_WEATHER, 1L);
        // Without weather or a condition, the view keeps its old text and visibility.
        if (weather == null || weather.getCondition() == null) {
            return;
        }
        WeatherCondition condition = weather.getCondition();
        MeasureUnit temperatureUnit = UserSettings.getInstance().getTemperatureUnit();
        // The line reads the temperature and its unit symbol, the weather text, then the wind
        // speed, a space and the speed unit.
        MeasureUnit speedUnit = UserSettings.getInstance().getSpeedUnit();
        ((TextView) container.findViewById(R.id.weather_info)).setText(condition.formatTemp(temperatureUnit)
                + temperatureUnit.getSymbol(context) + ", " + condition.getWeatherText() + ", "
                + condition.formatWindSpeed(speedUnit) + " " + speedUnit.getSymbol(context));
        // The icon is tinted with the skin colour of the current clock config, so it matches the
        // face.
        int color = ClockSkins.getInstance().getSkinColor(ClockApplication.getSettings().getClockConfig());
        ((ImageView) container.findViewById(R.id.weather_icon)).setImageBitmap(BitmapEffects.makeMutableTinted(
                BitmapFactory.decodeResource(context.getResources(), condition.getIconResId()), color));
        // The view is made visible only after a full fill; nothing here hides it again.
        container.setVisibility(View.VISIBLE);
    }
}
