/*
 * Runs a fullscreen, interactive screensaver that shows the app's clock view with a one-line
 * weather summary beneath it. onAttachedToWindow builds the screen, starts the weather controller
 * and fills the weather row once. It also schedules a DayDreamEvent(true) on the default EventBus
 * 10 seconds later. onDetachedFromWindow stops the controller, cancels that pending post and
 * always posts DayDreamEvent(false). Tapping the clock or an ad banner ends the dream.
 */
package com.brivirel.myclockfree.service;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.service.dreams.DreamService;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.events.DayDreamEvent;
import com.brivirel.myclockfree.utils.BitmapEffects;
import com.brivirel.myclockfree.utils.ClockManager;
import com.brivirel.myclockfree.utils.ClockSkins;
import com.brivirel.myclockfree.utils.WeatherViewController;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherModel;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import de.greenrobot.event.EventBus;

@SuppressLint("NewApi")
public class DayDreamService extends DreamService implements MoPubView.BannerAdListener {

    private RelativeLayout weatherContainer;
    private TextView weatherInfoView;
    private ImageView weatherIconView;
    private WeatherViewController presenter;
    private Handler dreamHandler;

    /**
     * Fills the weather row once from the cached current-condition forecast and hides the whole
     * row when weather is switched off in settings. When there is no forecast or no condition, it
     * returns without touching the views. The text has the form "<temperature><unit symbol>,
     * <description>, <speed> <unit symbol>", using the user's chosen units.
     */
    private void updateWeather() {
        if (!ClockApplication.getSettings().isShowWeather()) {
            weatherContainer.setVisibility(View.GONE);
            return;
        }

        final LocationWeather weatherForecast = WeatherModel.getInstance().getFilledWeather(
                LocationWeather.DataFillPolicy.CURRENT_WEATHER, 1L);
        final MeasureUnit temperatureUnit = UserSettings.getInstance().getTemperatureUnit();
        final MeasureUnit speedUnit = UserSettings.getInstance().getSpeedUnit();

        if (weatherForecast == null || weatherForecast.getCondition() == null) {
            return;
        }

        final String temp = weatherForecast.getCondition().getTemperature(temperatureUnit)
                + temperatureUnit.getSymbol(getApplicationContext());
        final String speed = weatherForecast.getCondition().getWindSpeed(speedUnit) + " "
                + speedUnit.getSymbol(getApplicationContext());

        final StringBuilder strBuilder = new StringBuilder(temp).append(", ").append(
                weatherForecast.getCondition().getDescription()).append(
                ", ").append(speed);

        weatherInfoView.setText(strBuilder.toString());
        // the weather icon is tinted with the color of the selected clock theme
        weatherIconView.setImageBitmap(BitmapEffects.makeMutableTinted(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                                                          weatherForecast.getCondition().getIconResId()),
                ClockSkins.getSkinColor(ClockApplication
                .getSettings()
                .getClockConfig())));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The content view must be set before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.day_dream);
        setInteractive(true);
        setFullscreen(true);

        // The fragment's view is built by calling onCreateView directly with no container and no
        // fragment transaction, then added to the frgmClock layout by hand.
        final View clockFrame = ClockManager.getInstance().getClockFragment()
                .onCreateView(LayoutInflater.from(this), null, null);
        weatherContainer = (RelativeLayout) findViewById(R.id.weatherContainer);
        weatherInfoView = (TextView) findViewById(R.id.weather_info);
        weatherIconView = (ImageView) findViewById(R.id.weather_icon);

        // Because the dream is interactive, touches reach the views instead of ending the dream,
        // so this listener is what lets a tap on the clock exit.
        clockFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.frgmClock);
        layout.addView(clockFrame);

        // The controller is attached to the same container that updateWeather hides or fills.
        presenter = new WeatherViewController(getApplicationContext());
        presenter.attach(weatherContainer);
        presenter.start();
        updateWeather();


        // The handler is bound to the thread that attaches the window. The 10000 ms post is
        // cancelled on detach, so the true event fires only if the dream stays up at least 10
        // seconds.
        dreamHandler = new Handler();
        dreamHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                EventBus.getDefault().post(new DayDreamEvent(true));
            }
        }, 10000);
    }

    @Override
    public void onDetachedFromWindow() {
        // Relies on onAttachedToWindow having run first, because presenter and dreamHandler are
        // only assigned there. The false event is posted even when the true event never fired.
        presenter.stop();
        dreamHandler.removeCallbacksAndMessages(null);

        EventBus.getDefault().post(new DayDreamEvent(false));
        super.onDetachedFromWindow();
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();

    }

    @Override
    public void onDreamingStopped() {
        super.onDreamingStopped();
    }


    @Override
    public void onBannerLoaded(MoPubView moPubView) {
    }

    @Override
    public void onBannerFailed(MoPubView moPubView,
            MoPubErrorCode moPubErrorCode) {
    }

    /**
     * A click on an ad banner ends the dream, as a tap on the clock does.
     */
    @Override
    public void onBannerClicked(MoPubView moPubView) {
        finish();
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {
    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {
    }
}
