/*
 * Promotes a separate weather app, shows the current weather from WeatherModel and offers to open
 * or install that app. onCreate and onConfigurationChanged both call initLayout, which sets the
 * content view, wires the buttons, and then runs bindViews, applyTypefaces and populateWeather in
 * that order. The TextView fields hold views from the latest setContentView call, so bindViews
 * must run again after each layout inflation. Any exception during layout closes the activity, as
 * does a missing weather snapshot.
 */
package com.brivirel.myclockfree.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.analytics.Analytics;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.utils.AppUtils;
import com.brivirel.myclockfree.utils.FontManager;
import com.brivirel.weather.UserSettings;
import com.brivirel.weather.config.AppTypefaces;
import com.brivirel.weather.data.params.FeelsLikeParam;
import com.brivirel.weather.data.params.TemperatureParam;
import com.brivirel.weather.data.params.WeatherParam;
import com.brivirel.weather.data.unit.MeasureUnit;
import com.brivirel.weather.data.weather.LocationWeather;
import com.brivirel.weather.data.weather.WeatherCondition;
import com.brivirel.weather.data.weather.WeatherModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class WeatherPromoActivity
		extends BaseActivity
{
	/**
	 * Each field is bound in bindViews and is valid only after it runs for the current layout.
	 */
	TextView currentTemperatureView;
	TextView currentTemperatureSymbolView;
	TextView weatherDescriptionView;
	TextView feelsLikeTitleView;
	TextView feelsLikeValueView;
	TextView lowTitleView;
	TextView lowValueView;
	TextView highTitleView;
	TextView highValueView;
	TextView precipitationTitleView;
	TextView precipitationValueView;
	TextView precipitationSymbolView;
	TextView pressureTitleView;
	TextView pressureValueView;
	TextView pressureSymbolView;
	TextView chancePrecipTextView;
	TextView chancePrecipValueView;
	TextView chancePrecipSymbolView;
	TextView distanceTitleView;
	TextView distanceValueView;
	TextView distanceSymbolView;

	@Override
	protected void onTimerConnected(TimerService timerService){}

	@Override
	protected void onSleepTimerConnected(SleepTimerService sleepTimer){}

	@Override
	protected View getRootView(){
		return null;
	}

	// Label string resource for a weather parameter, or -1 for anything else.
	private int getLabelResId(Object param)
	{
		// This default never survives: every branch overwrites it, and unknown types get -1.
		int nameRes = R.string.max;
		if (param instanceof FeelsLikeParam) {
			// Branch order matters. FeelsLikeParam is tested first, so its own highTemp and
			// lowTemp constants map to max and min before the TemperatureParam branch is reached.
			if (param == FeelsLikeParam.highTemp) nameRes = R.string.max;
			else if (param == FeelsLikeParam.lowTemp) nameRes = R.string.min;
			else nameRes = ((TemperatureParam) param).nameRes;
		} else if (param instanceof TemperatureParam) {
			// Temperature params are matched by identity against the WeatherParam constants; any
			// other temperature param uses its own nameRes.
			if (param == WeatherParam.highTemp) nameRes = R.string.max;
			else if (param == WeatherParam.lowTemp) nameRes = R.string.min;
			else nameRes = ((TemperatureParam) param).nameRes;
		} else if (param instanceof WeatherParam) {
			// These WeatherParam constants get labels ending in a separator. feelsLikeTemp gets a
			// plain label, and populateWeather adds its colon.
			if (param == WeatherParam.visibility) nameRes = R.string.visibility_;
			else if (param == WeatherParam.precipitationChance) nameRes = R.string.chance_of_prec_;
			else if (param == WeatherParam.pressure) nameRes = R.string.pressure_;
			else if (param == WeatherParam.precipitation) nameRes = R.string.precipitation_;
			else if (param == WeatherParam.feelsLikeTemp) nameRes = R.string.feels_like;
			else nameRes = ((WeatherParam) param).nameRes;
		} else nameRes = -1;

		return nameRes;
	}

	private void initLayout()
	{
		// Replaces every view, so references bound from an earlier layout become stale until
		// bindViews runs again.
		setContentView(R.layout.weather_promo_dialog);

		final View btnCancel = (View)findViewById(R.id.button_cancel);
		setToolbarTitle(R.string.label_weather);
		btnCancel.setOnClickListener(v -> finish());

		ImageView bg = (ImageView) findViewById(R.id.background);

		// The remote image is cached on disk with DiskCacheStrategy.ALL. The bundled
		// promo_background is both the placeholder and the error image.
		Glide.with(this).load(
                "http://static.example/my_alarm_clock_gp/promo_background_optimized.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.promo_background)
				.error(R.drawable.promo_background).into(bg);

		// Ad-free installs get the paid icon and hide the bottom area; all other installs show it.
		if (!ClockApplication.getInstance().isAdFree()) {
			((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.weather_promo_icon_free);
			findViewById(R.id.bottom_area).setVisibility(View.VISIBLE);
		} else {
			((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.weather_promo_icon_paid);
			findViewById(R.id.bottom_area).setVisibility(View.GONE);
		}

		final View button = (View) findViewById(R.id.button_get_it);

		if (AppUtils.isWeatherAppInstalled(this)) {

			// Outside the Amazon market the button's look comes from a background drawable. On
			// Amazon the label changes instead, and a failed cast to Button is caught and logged
			// so layout can continue.
			if(!Const.isAmazonMarket()) {
				button.setBackgroundResource(R.drawable.weather_promo_open);
			} else {
				try {
					((Button) button).setText(R.string.open_weather_app);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}

			View.OnClickListener listener = (v) -> {
				Analytics.logWeather("weather_installed");
				launchWeatherApp();
			};

			// In the GOOGLE_PAID variant neither the background nor the button gets a listener, so
			// tapping them does nothing.
			if (Const.buildVariant != Const.BuildVariant.GOOGLE_PAID) {
				bg.setOnClickListener(listener);
				button.setOnClickListener(listener);
			}
		} else {
			View.OnClickListener listener = (v) -> {
				Analytics.logWeather("install_clicked");
				// The store listing chosen matches this install: the free package for ad-supported
				// installs and the paid package for ad-free ones.
				if (!ClockApplication.getInstance().isAdFree()) {
					AppUtils.openMarketById(WeatherPromoActivity.this, "com.brivirel.weatherlive.free");
				} else {
					AppUtils.openMarketById(WeatherPromoActivity.this, "com.brivirel.weatherlive");
				}
				// Closes the promo after handing off to the store.
				finish();
			};

			if (Const.buildVariant != Const.BuildVariant.GOOGLE_PAID) {
				bg.setOnClickListener(listener);
				button.setOnClickListener(listener);
			}
		}

		// bindViews must run first, because applyTypefaces and populateWeather dereference the
		// fields it sets.
		bindViews();
		applyTypefaces();
		populateWeather();
	}

	/**
	 * Tries the main app component first and falls back to the free app component. If neither
	 * activity exists, the second ActivityNotFoundException is swallowed and nothing opens.
	 */
	private void launchWeatherApp(){
		Intent launchIntent = new Intent();
		try {
			launchIntent.setComponent(AppUtils.getMainAppComponent());
			startActivity(launchIntent);
		} catch (ActivityNotFoundException e1) {
			try {
				launchIntent.setComponent(AppUtils.getFreeAppComponent());
				startActivity(launchIntent);
			} catch (ActivityNotFoundException e2) {
			}
		}
	}

	private void bindViews()
	{
		currentTemperatureView = (TextView) findViewById(R.id.current_temperature);
		// This typeface is overwritten by applyTypefaces, which sets FontManager's light font on
		// the same view.
		currentTemperatureView.setTypeface(AppTypefaces.getInstance().light);

		currentTemperatureSymbolView = (TextView) findViewById(R.id.current_temperature_symbol);
		weatherDescriptionView = (TextView) findViewById(R.id.weather_description);
		feelsLikeTitleView = (TextView) findViewById(R.id.txtFeelLikeTitle);
		feelsLikeValueView = (TextView) findViewById(R.id.txtFeelLikeValue);
		lowTitleView = (TextView) findViewById(R.id.txtLowTitle);
		lowValueView = (TextView) findViewById(R.id.txtLowValue);
		highTitleView = (TextView) findViewById(R.id.txtHighTitle);
		highValueView = (TextView) findViewById(R.id.txtHighValue);
		precipitationTitleView = (TextView) findViewById(R.id.txtPercipitation);
		precipitationValueView = (TextView) findViewById(R.id.txtPercipitationValue);
		precipitationSymbolView = (TextView) findViewById(R.id.txtPercipitationSymbol);
		pressureTitleView = (TextView) findViewById(R.id.txtPressure);
		pressureValueView = (TextView) findViewById(R.id.txtPressureValue);
		pressureSymbolView = (TextView) findViewById(R.id.txtPressureSymbol);
		chancePrecipTextView = (TextView) findViewById(R.id.chance_of_precipitatuion_text);
		chancePrecipValueView = (TextView) findViewById(R.id.chance_of_precipitatuion_value);
		chancePrecipSymbolView = (TextView) findViewById(R.id.chance_of_precipitatuion_symbol);
		distanceTitleView = (TextView) findViewById(R.id.txtDistance);
		distanceValueView = (TextView) findViewById(R.id.txtDistanceValue);
		distanceSymbolView = (TextView) findViewById(R.id.txtDistanceSymbol);
	}

	private void applyTypefaces()
	{
		currentTemperatureView.setTypeface(FontManager.getInstance().lightFont);
		currentTemperatureSymbolView.setTypeface(FontManager.getInstance().regularFont);
		feelsLikeTitleView.setTypeface(FontManager.getInstance().regularFont);
		feelsLikeValueView.setTypeface(FontManager.getInstance().regularFont);
		lowTitleView.setTypeface(FontManager.getInstance().regularFont);
		lowValueView.setTypeface(FontManager.getInstance().regularFont);
		highTitleView.setTypeface(FontManager.getInstance().regularFont);
		highValueView.setTypeface(FontManager.getInstance().regularFont);
		precipitationTitleView.setTypeface(FontManager.getInstance().regularFont);
		precipitationValueView.setTypeface(FontManager.getInstance().regularFont);
		precipitationSymbolView.setTypeface(FontManager.getInstance().regularFont);
		chancePrecipTextView.setTypeface(FontManager.getInstance().regularFont);
		chancePrecipValueView.setTypeface(FontManager.getInstance().regularFont);
		chancePrecipSymbolView.setTypeface(FontManager.getInstance().regularFont);
		pressureTitleView.setTypeface(FontManager.getInstance().regularFont);
		pressureValueView.setTypeface(FontManager.getInstance().regularFont);
		pressureSymbolView.setTypeface(FontManager.getInstance().regularFont);
		distanceTitleView.setTypeface(FontManager.getInstance().regularFont);
		distanceValueView.setTypeface(FontManager.getInstance().regularFont);
		distanceSymbolView.setTypeface(FontManager.getInstance().regularFont);

		((TextView) findViewById(R.id.middle_dot1)).setTypeface(FontManager.getInstance().regularFont);
		((TextView) findViewById(R.id.middle_dot2)).setTypeface(FontManager.getInstance().regularFont);
		((TextView) findViewById(R.id.middle_dot3)).setTypeface(FontManager.getInstance().regularFont);
		((TextView) findViewById(R.id.middle_dot4)).setTypeface(FontManager.getInstance().regularFont);

		((TextView) findViewById(R.id.term1)).setTypeface(FontManager.getInstance().regularFont);
		((TextView) findViewById(R.id.term2)).setTypeface(FontManager.getInstance().regularFont);
		((TextView) findViewById(R.id.term3)).setTypeface(FontManager.getInstance().regularFont);
		((TextView) findViewById(R.id.term4)).setTypeface(FontManager.getInstance().regularFont);

		((TextView) findViewById(R.id.title)).setTypeface(FontManager.getInstance().regularFont);
		((TextView) findViewById(R.id.text_line_1)).setTypeface(FontManager.getInstance().boldFont);
		((TextView) findViewById(R.id.text_line_2)).setTypeface(FontManager.getInstance().boldFont);

		((Button) findViewById(R.id.button_cancel)).setTypeface(FontManager.getInstance().boldFont);
		((Button) findViewById(R.id.button_get_it)).setTypeface(FontManager.getInstance().boldFont);
	}

	/**
	 * Fills each row with a label from getLabelResId, a value formatted for the user's units, and
	 * a unit symbol. A -1 label from getLabelResId passed to setText(int) would throw, and the try
	 * in the caller would then close the activity.
	 */
	private void populateWeather()
	{
	    // Asks WeatherModel for a snapshot filled under the CURRENT_WEATHER policy.
	    final LocationWeather locationWeather = WeatherModel.getInstance()
                .getFilledWeather(LocationWeather.DataFillPolicy.CURRENT_WEATHER, 1L);

		// Without data there is nothing to show. The return stops the null condition from being
		// dereferenced below.
		if (locationWeather == null) {
			finish();
			return;
		}

		final UserSettings userSettings = UserSettings.getInstance();
		final MeasureUnit tu = userSettings.getTemperatureUnit();

		final WeatherCondition condition = locationWeather.getCondition();

		currentTemperatureView.setText(condition.formatTemp(tu));
		currentTemperatureSymbolView.setText(tu.getSymbol(WeatherPromoActivity.this));
		weatherDescriptionView.setText(condition.getWeatherText());

		// Typed as TemperatureParam, so getLabelResId follows its TemperatureParam branch. No
		// identity check there matches feelsLikeTemp, so the label comes from the param's own
		// nameRes.
		TemperatureParam tp = WeatherParam.feelsLikeTemp;
		feelsLikeTitleView.setText(getLabelResId(tp));
		feelsLikeValueView.setText(tp.formatWithDegree(tu, condition));

		// The first two entries of the user's temperature order fill the low and high slots, so
		// the array must hold at least two. The labels come from getLabelResId, so if the user has
		// max first, the low slot reads max.
		final TemperatureParam tops[] = userSettings.getTempOrder();
		lowTitleView.setText(getLabelResId(tops[0]));
		lowValueView.setText(tops[0].formatWithDegree(tu, condition));
		highTitleView.setText(getLabelResId(tops[1]));
		highValueView.setText(tops[1].formatWithDegree(tu, condition));

		WeatherParam weatherParam = WeatherParam.precipitation;
		precipitationTitleView.setText(getLabelResId(weatherParam));
		precipitationValueView.setText(weatherParam.formatForSettings(userSettings, condition));
		precipitationSymbolView.setText(weatherParam.getMeasureUnit(userSettings).getSymbol(this));

		weatherParam = WeatherParam.pressure;
		pressureTitleView.setText(getLabelResId(weatherParam));
		pressureValueView.setText(weatherParam.formatForSettings(userSettings, condition));
		pressureSymbolView.setText(weatherParam.getMeasureUnit(userSettings).getSymbol(this));

		weatherParam = WeatherParam.precipitationChance;
		chancePrecipTextView.setText(getLabelResId(weatherParam));
		chancePrecipValueView.setText(weatherParam.formatForSettings(userSettings, condition));
		chancePrecipSymbolView.setText(weatherParam.getMeasureUnit(userSettings).getSymbol(this));

		weatherParam = WeatherParam.visibility;
		distanceTitleView.setText(getLabelResId(weatherParam));
		distanceValueView.setText(weatherParam.formatForSettings(userSettings, condition));
		distanceSymbolView.setText(weatherParam.getMeasureUnit(userSettings).getSymbol(this));

		// Only the feels-like, low and high titles gain a colon. The other four titles are set
		// back to their own text unchanged.
		feelsLikeTitleView.setText(feelsLikeTitleView.getText() + ":");
		precipitationTitleView.setText(precipitationTitleView.getText());
		pressureTitleView.setText(pressureTitleView.getText());
		chancePrecipTextView.setText(chancePrecipTextView.getText());
		distanceTitleView.setText(distanceTitleView.getText());

		lowTitleView.setText(lowTitleView.getText() + ":");
		highTitleView.setText(highTitleView.getText() + ":");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The layout is rebuilt from scratch on each configuration change, and any failure closes
		// the activity instead of leaving half-bound views.
		System.gc();
		super.onConfigurationChanged(newConfig);
		try {
			initLayout();
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The same initLayout path as a configuration change. On failure the stack trace is logged
		// and the activity closes.
		try {
			initLayout();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Only delegates to the base class; no views or listeners are released here.
		super.onDestroy();
	}
}
