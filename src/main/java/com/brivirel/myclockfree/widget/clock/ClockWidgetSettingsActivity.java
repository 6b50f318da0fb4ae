/*
 * Configures one home-screen clock widget and shows a live preview of it. onCreate reads the
 * widget id from the launching intent and picks the widget type and provider by matching that id
 * against each WidgetType. It then loads WidgetSettings into the static settings field, and
 * initViews wires the rows, sliders and color controls that the type supports. The package's
 * listener classes write into settings and selectedColor and call refreshWidget, which redraws the
 * preview in widgetLayout through the provider. A WidgetTicker runs from onStart to onStop, and
 * onDestroy deletes the widget id unless OK set saved or the destroy is for a configuration
 * change.
 */
package com.brivirel.myclockfree.widget.clock;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.view.ActionBarCustom;
import com.brivirel.myclockfree.widget.WidgetSettings;
import com.brivirel.myclockfree.widget.WidgetType;

public class ClockWidgetSettingsActivity extends AppCompatActivity {

	/**
	 * Set by OkClickListener on confirm, so that onDestroy keeps the widget id instead of deleting
	 * it.
	 */
	protected boolean							saved		= false;

	/**
	 * Log tag, also used by OkClickListener.
	 */
	final static String							tag			= ClockWidgetSettingsActivity.class.getSimpleName();

	/**
	 * Shared with the listener classes, which reach it through the class name; onCreate replaces
	 * it with the settings loaded for the current widget id.
	 */
	static WidgetSettings						settings;

	/**
	 * -1 means not read yet, so readWidgetId reads the intent only once. A missing extra yields
	 * AppWidgetManager.INVALID_APPWIDGET_ID, which OkClickListener checks before confirming.
	 */
	int											widgetId	= -1;

	private int				orientation;							// to
																		// detect
																		// changes

	private ViewGroup widgetLayout;

	/**
	 * Stays null if the widget type is not found or the provider cannot be instantiated;
	 * refreshWidget then skips redrawing.
	 */
	BaseClockWidgetProvider						widgetProvider;

	CheckBox									timeFormatCheckBox;

	CheckBox									secondsCheckBox;

	CheckBox									dayOfWeekCheckBox;

	CheckBox									nextAlarmCheckBox;

	Button										okButton;

	private ViewGroup							dayOfWeekPanel;

	private ViewGroup							timeFormatPanel;

	private ViewGroup							secondsPanel;

	private ViewGroup							nextAlarmPanel;

	/**
	 * Whether the five palette rows are shown; flipped on each toggleColorPanel call.
	 */
	private boolean	colorPanelExpanded	= false;

	/**
	 * Set when the activity is retained across a configuration change, so that onDestroy does not
	 * delete the widget id in that case.
	 */
	private Boolean								retained	= false;

	/**
	 * RGB value without alpha bits, or -1 when no color is stored; OkClickListener maps it to an
	 * analytics label.
	 */
	static int selectedColor = -1;

	/**
	 * Returns a new mutable copy of the white preview image with each color channel scaled by r, g
	 * and b and alpha unchanged. For example, toggleColorPanel passes (1,0,0) to keep only the red
	 * channel for the first swatch.
	 */
	private Bitmap tintBitmap(float r, float g, float b) {
		Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.digital_white_preview_4x2);
		int sizeX = source.getWidth();
		int sizeY = source.getHeight();
		// Row-major 4x5 color matrix: R' = r*R, G' = g*G, B' = b*B, A' = A, with no offsets. For
		// example, r=1, g=1, b=0 keeps red and green and zeroes blue.
		float[] from = new float[] { r, 0, 0, 0, 0, 0, g, 0, 0, 0, 0, 0, b, 0, 0, 0, 0, 0, 1, 0, };
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		cm.set(from);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
		Paint paint = new Paint();
		paint.setColorFilter(filter);
		source = Bitmap.createBitmap(source, 0, 0, sizeX, sizeY);
		// Canvas needs a mutable bitmap, hence the blank ARGB_8888 bitmap.
		Bitmap dest = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(dest);
		c.drawBitmap(source, 0, 0, paint);

		return dest;
	}

	/**
	 * Inflates the layout of the widget type that owns widgetId, without a parent so that the
	 * caller can attach it; returns null when the type cannot be found.
	 */
	private View inflateWidgetView(Context context, int widgetId) {
		WidgetType widgetType = findWidgetType(context, widgetId);
		if (widgetType != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			return inflater.inflate(widgetType.getLayoutID(), null);
		}
		return null;
	}

	/**
	 * Searches every WidgetType and every id currently bound to its provider class, returning the
	 * first type that owns widgetId, or null with a warning. Each call queries AppWidgetManager
	 * again, and initViews calls it many times.
	 */
	final WidgetType findWidgetType(Context context, int widgetId) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		for (WidgetType widgetType : WidgetType.values()) {
			for (int nextId : appWidgetManager.getAppWidgetIds(new ComponentName(context, widgetType.getWidgetProviderClass()))) {
				if (nextId == widgetId) {
					return widgetType;
				}
			}
		}
		Log.w(tag, "inflateLayoutForWidgetId(): cannot find widget type by id.");
		return null;
	}

	private void initActionBar() {
		ActionBarCustom actionBar = (ActionBarCustom) findViewById(R.id.settings_action_bar);
		actionBar.setBackPanelVisibility(ActionBarCustom.GONE);
		actionBar.setTitleGravity(Gravity.CENTER);
		actionBar.setIcon(R.drawable.ic_launcher);
	}

	/**
	 * Creates the provider through its no-argument constructor by reflection. If that fails, the
	 * error is logged and widgetProvider stays null.
	 */
	private void initWidgetProvider() {
		WidgetType widgetType = findWidgetType(this, widgetId);
		if (widgetType != null) {
			try {
				widgetProvider = (BaseClockWidgetProvider) widgetType.getWidgetProviderClass().newInstance();
			} catch (InstantiationException e) {
				Log.e(tag, "initWidgetProviderClass(): " + e);
			} catch (IllegalAccessException e) {
				Log.e(tag, "initWidgetProviderClass(): " + e);
			}
		}
	}

	/**
	 * Reads the id only while widgetId is still -1. It sets RESULT_CANCELED at once, so that
	 * leaving without OK reports the configuration to the widget host as canceled.
	 */
	private void readWidgetId() {
		// Get the widget ID from the Intent that launched the activity.
		Bundle extras = getIntent().getExtras();
		if (extras != null && widgetId == -1) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_CANCELED, resultValue);
		}
	}

	/**
	 * Needs widgetId and settings to be set first. Wordy and thinline types get the alpha slider;
	 * digital types get the slider plus the color presets and palette; every type then gets the
	 * checkbox rows and the preview.
	 */
	private void initViews() {
		if (WidgetType.WORDY_CLOCK_4X4.equals(findWidgetType(this, widgetId)) || WidgetType.THINLINE_CLOCK_2X2.equals(findWidgetType(this, widgetId))
				|| WidgetType.THINLINE_CLOCK_4X3.equals(findWidgetType(this, widgetId))) {

			// Thinline 4x3 starts at progress 1 and alpha 1, the others at progress 99 and alpha
			// 255. The listener is attached after setProgress, so these initial values trigger no
			// callback, and alpha 255 holds until the bar moves (progress 99 would give 252).
			findViewById(R.id.alpha_setting_panel).setVisibility(View.VISIBLE);
			if (WidgetType.THINLINE_CLOCK_4X3.equals(findWidgetType(this, widgetId))) {
				((SeekBar) findViewById(R.id.alpha_bar)).setProgress(1);
				settings.setAlpha(1);
			} else {
				((SeekBar) findViewById(R.id.alpha_bar)).setProgress(99);
				settings.setAlpha(255);
			}
			((SeekBar) findViewById(R.id.alpha_bar)).setOnSeekBarChangeListener(new AlphaBarListener(this));
		}

		if (WidgetType.DIGITAL_CLOCK_MULTI_4X2.equals(findWidgetType(this, widgetId)) || WidgetType.DIGITAL_CLOCK_WHITE_4X2.equals(findWidgetType(this, widgetId))
				|| WidgetType.DIGITAL_CLOCK_BLUE_4X2.equals(findWidgetType(this, widgetId)) || WidgetType.DIGITAL_CLOCK_BLUE_2X2.equals(findWidgetType(this, widgetId))
				|| WidgetType.DIGITAL_CLOCK_BLUE_2X1.equals(findWidgetType(this, widgetId))) {
			// A stored color takes precedence. With none stored (-1), the blue types default to
			// 0x007FDD and the white type to 0xFFFFFF, while the multi type keeps -1.
			selectedColor = settings.getColor();
			if (selectedColor == -1) {
				if (WidgetType.DIGITAL_CLOCK_BLUE_4X2.equals(findWidgetType(this, widgetId)) || WidgetType.DIGITAL_CLOCK_BLUE_2X2.equals(findWidgetType(this, widgetId))
						|| WidgetType.DIGITAL_CLOCK_BLUE_2X1.equals(findWidgetType(this, widgetId)))
					selectedColor = 0x007FDD;
				if (WidgetType.DIGITAL_CLOCK_WHITE_4X2.equals(findWidgetType(this, widgetId)))
					selectedColor = 0xFFFFFF;
			}
			((ImageButton) findViewById(R.id.color_box_pre_0)).setSelected(false);
			((ImageButton) findViewById(R.id.color_box_pre_1)).setSelected(false);
			((ImageButton) findViewById(R.id.color_box_pre_2)).setSelected(false);
			((ImageButton) findViewById(R.id.color_box_pre_3)).setSelected(false);
			((ImageButton) findViewById(R.id.color_box_pre_4)).setSelected(false);
			// Marks the preset that equals selectedColor; if none matches, for example -1, no
			// preset is selected.
			if (selectedColor == 0xff0000)
				((ImageButton) findViewById(R.id.color_box_pre_3)).setSelected(true);
			if (selectedColor == 0x00a800)
				((ImageButton) findViewById(R.id.color_box_pre_1)).setSelected(true);
			if (selectedColor == 0x007FDD)
				((ImageButton) findViewById(R.id.color_box_pre_0)).setSelected(true);
			if (selectedColor == 0xffff00)
				((ImageButton) findViewById(R.id.color_box_pre_2)).setSelected(true);
			if (selectedColor == 0xffffff)
				((ImageButton) findViewById(R.id.color_box_pre_4)).setSelected(true);

			findViewById(R.id.alpha_setting_panel).setVisibility(View.VISIBLE);
			// This group also shows the preset row; the white 4x2 type starts at alpha 1, the
			// others at 255. The current swatch is drawn by OR-ing 0xff000000, so -1 still shows
			// as opaque 0xffffffff.
			findViewById(R.id.color_setting_panel_pre).setVisibility(View.VISIBLE);
			if (WidgetType.DIGITAL_CLOCK_WHITE_4X2.equals(findWidgetType(this, widgetId))) {
				((SeekBar) findViewById(R.id.alpha_bar)).setProgress(1);
				settings.setAlpha(1);
			} else {
				((SeekBar) findViewById(R.id.alpha_bar)).setProgress(99);
				settings.setAlpha(255);
			}
			((SeekBar) findViewById(R.id.alpha_bar)).setOnSeekBarChangeListener(new DigitalAlphaBarListener(this));

			((ImageButton) findViewById(R.id.color_box_pre_3)).setOnClickListener(new RedPresetListener(this));
			((ImageButton) findViewById(R.id.color_box_pre_1)).setOnClickListener(new GreenPresetListener(this));
			((ImageButton) findViewById(R.id.color_box_pre_0)).setOnClickListener(new BluePresetListener(this));
			((ImageButton) findViewById(R.id.color_box_pre_2)).setOnClickListener(new YellowPresetListener(this));
			((ImageButton) findViewById(R.id.color_box_pre_4)).setOnClickListener(new WhitePresetListener(this));
			((ImageView) findViewById(R.id.color_box_0)).setImageDrawable(createColorDrawable(0xff000000 | selectedColor));
			// Tapping the color row or the current swatch both expand or collapse the palette.
			findViewById(R.id.color_setting_panel).setOnClickListener(new ColorRowListener(this));
			findViewById(R.id.color_box_0).setOnClickListener(new CurrentSwatchListener(this));
		}

		// Lookups common to all types; the panels must be assigned before the row listeners and
		// visibility updates below use them.
		widgetLayout = (ViewGroup) findViewById(R.id.widget_layout);
		timeFormatCheckBox = (CheckBox) findViewById(R.id.time_format_checkbox);
		secondsCheckBox = (CheckBox) findViewById(R.id.seconds_checkbox);
		dayOfWeekCheckBox = (CheckBox) findViewById(R.id.day_of_week_checkbox);
		nextAlarmCheckBox = (CheckBox) findViewById(R.id.next_alarm_checkbox);
		dayOfWeekPanel = (ViewGroup) findViewById(R.id.day_of_week_setting_panel);
		secondsPanel = (ViewGroup) findViewById(R.id.seconds_setting_panel);
		timeFormatPanel = (ViewGroup) findViewById(R.id.time_format_setting_panel);
		nextAlarmPanel = (ViewGroup) findViewById(R.id.next_alarm_setting_panel);

		// Only OK is offered; any other way out goes through the cancel path in onDestroy.
		findViewById(R.id.button_cancel).setVisibility(View.GONE);
		okButton = (Button) findViewById(R.id.button_ok);

		dayOfWeekPanel.setOnClickListener(new DayOfWeekRowListener(this));

		secondsPanel.setOnClickListener(new SecondsRowListener(this));

		timeFormatPanel.setOnClickListener(new TimeFormatRowListener(this));

		nextAlarmPanel.setOnClickListener(new NextAlarmRowListener(this));

		// The preview must be inflated before the update*Visibility calls, which look for its
		// indicator views; without it, every optional row would be hidden.
		initWidgetLayout2();
		initOkButton();

		// Listeners are attached before the saved values are applied. Each setChecked that changes
		// a box therefore calls its listener, which writes the same value back and redraws the
		// preview.
		timeFormatCheckBox.setOnCheckedChangeListener(timeFormatListener);
		secondsCheckBox.setOnCheckedChangeListener(secondsListener);
		dayOfWeekCheckBox.setOnCheckedChangeListener(dayOfWeekListener);
		nextAlarmCheckBox.setOnCheckedChangeListener(nextAlarmListener);

		timeFormatCheckBox.setChecked(settings.is24HourFormat());
		secondsCheckBox.setChecked(settings.isShowSeconds());
		dayOfWeekCheckBox.setChecked(settings.isShowDayOfWeek());
		nextAlarmCheckBox.setChecked(settings.isShowNextAlarm());

		updateAmPmVisibility();
		updateDayOfWeekVisibility();
		updateSecondsVisibility();
		updateNextAlarmVisibility();
	}

	/**
	 * The touch area is widened in a posted task, which runs once the parent has been laid out and
	 * has a hit rectangle.
	 */
	private void initOkButton() {
		okButton.setOnClickListener(okClickListener);

		// Increase touch area for the Ok button
		final View parent = (View) okButton.getParent();
		parent.post(new OkTouchAreaTask(this, parent));
	}

	/**
	 * Replaces the preview: removes the old one, inflates the layout for the widget type, and
	 * sizes both the size_wrapper view and the attached view to the provider's width and height.
	 * Nothing is added when the type is unknown.
	 */
	private void initWidgetLayout2() {
		widgetLayout.removeAllViews();
		View widgetView = inflateWidgetView(this, widgetId);
		if (widgetView != null) {
			View clockLayout = widgetView.findViewById(R.id.size_wrapper);
			if (clockLayout != null) {
				ViewGroup.LayoutParams params = clockLayout.getLayoutParams();
				params.width = widgetProvider.getWidth(this);
				params.height = widgetProvider.getHeight(this);
			} else {
				Log.w(tag, "initWidgetLayout(): clockLayout not found");
			}

			widgetLayout.addView(widgetView, new ViewGroup.LayoutParams(widgetProvider.getWidth(this), widgetProvider.getHeight(this)));
		}
	}

	private View.OnClickListener	okClickListener	= new OkClickListener(this);

	/**
	 * Creates the ticker on the first start only and restarts the same instance on each later
	 * onStart.
	 */
	private void startTicker() {
		if (ticker == null) {
			ticker = new WidgetTicker(this);
		}
		ticker.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		startTicker();
	}

	private void stopTicker() {
		if (ticker != null) {
			ticker.stop();
		}
	}

	/**
	 * Records the current orientation and reports whether it differed from the stored one; the
	 * first call compares against the initial 0.
	 */
	private boolean checkOrientationChanged() {
		int newOrientation = getResources().getConfiguration().orientation;
		if (orientation != newOrientation) {
			orientation = newOrientation;
			return true;
		}
		return false;
	}

	/**
	 * Marks settings as changed and re-renders the preview into widgetLayout; does nothing while
	 * widgetProvider is null. Called by the check and alpha listeners.
	 */
	final void refreshWidget() {
		// refresh widget
		if (widgetProvider != null) {
			widgetProvider.invalidate();
			settings.setChanged(true);
			widgetProvider.updateView(this, widgetLayout, settings, widgetId, true);
		}
	}

	private CompoundButton.OnCheckedChangeListener	timeFormatListener		= new TimeFormatCheckListener(this);

	private CompoundButton.OnCheckedChangeListener	secondsListener			= new SecondsCheckListener(this);

	private CompoundButton.OnCheckedChangeListener	dayOfWeekListener		= new DayOfWeekCheckListener(this);

	private CompoundButton.OnCheckedChangeListener	nextAlarmListener		= new NextAlarmCheckListener(this);

	private WidgetTicker					ticker;

	/**
	 * findViewById searches the whole content view, including the inflated preview, so the row is
	 * shown only if the preview has an am_pm view. The three methods below apply the same rule to
	 * their own indicator.
	 */
	private void updateAmPmVisibility() {
		if (findViewById(R.id.am_pm) == null) {
			Log.i(tag, "there is no am/pm indicator on the selected widget");
			timeFormatPanel.setVisibility(View.GONE);
		} else {
			timeFormatPanel.setVisibility(View.VISIBLE);
		}
	}

	private void updateNextAlarmVisibility() {
		if (findViewById(R.id.next_alarm_panel) == null) {
			Log.i(tag, "there is no 'next active alarm' indicator on the selected widget");
			nextAlarmPanel.setVisibility(View.GONE);
		} else {
			nextAlarmPanel.setVisibility(View.VISIBLE);
		}
	}

	private void updateDayOfWeekVisibility() {
		if (findViewById(R.id.day_of_week) == null) {
			Log.i(tag, "there is no day of week indicator on the selected widget");
			dayOfWeekPanel.setVisibility(View.GONE);
		} else {
			dayOfWeekPanel.setVisibility(View.VISIBLE);
		}
	}

	private void updateSecondsVisibility() {
		if (findViewById(R.id.second_tens_discharge) == null) {
			Log.i(tag, "there is no seconds indicator on the selected widget");
			secondsPanel.setVisibility(View.GONE);
		} else {
			secondsPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only tracks orientation; the views are not rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		checkOrientationChanged();
	}

	/**
	 * Order matters. The content view must exist before initActionBar and initViews look up views;
	 * readWidgetId must run before the provider and settings are resolved from widgetId; and
	 * settings must be loaded before initViews reads them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkOrientationChanged();

		setContentView(R.layout.clock_widget_settings);
		initActionBar();

		readWidgetId();

		initWidgetProvider();
		settings = new WidgetSettings(this, widgetId).load(this);

		initViews();
	}

	@Override
	protected void onDestroy() {
		// Setup abandoned: report canceled and release the widget id through AppWidgetHost.
		// Skipped after OK or when the activity is being recreated for a configuration change.
		if (!retained && !saved) {
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_CANCELED, resultValue);

			deleteWidgetId(widgetId);
		}
		// Runs on every destroy, confirmed or not.
		if (settings != null) {
			settings.setChanged(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only the flag matters; no object is carried over.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retained = true;
		return null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopTicker();
	}

	/**
	 * Frees the given widget id through a new AppWidgetHost with host id 1.
	 */
	public void deleteWidgetId(int id) {
		AppWidgetHost appWidgetHost = new AppWidgetHost(this, 1);
		appWidgetHost.deleteAppWidgetId(id);
	}

	/**
	 * Stores an RGB value without alpha both in the static field and in settings; it does not
	 * redraw the preview.
	 */
	public void saveColor(int color) {
		selectedColor = color;
		settings.setColor(selectedColor);
	}

	protected Drawable createColorDrawable(int color) {
		return new ColorDrawable(color);
	}

	/**
	 * Adds opaque alpha for the swatch only, so 0x007FDD becomes 0xff007FDD, while the stored
	 * value keeps no alpha bits. For values up to 0xffffff, the addition equals an OR.
	 */
	protected void applyColor(int color) {
		((ImageView) findViewById(R.id.color_box_0)).setImageDrawable(createColorDrawable(0xff000000 + color));
		saveColor(color);
	}

	/**
	 * Flips the palette state, re-tints the five palette swatches from the preview image, and
	 * shows or hides the five palette rows. The image is decoded once per swatch on every call.
	 * Click listeners are set only when expanding. API 16 and later use setBackground; older
	 * versions use the deprecated setBackgroundDrawable.
	 */
	@SuppressLint("NewApi")
	protected void toggleColorPanel() {
		colorPanelExpanded = !colorPanelExpanded;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			((ImageButton) findViewById(R.id.color_box_1)).setBackground(new BitmapDrawable(getResources(), tintBitmap(1.0f, 0.0f, 0.0f)));
			((ImageButton) findViewById(R.id.color_box_2)).setBackground(new BitmapDrawable(getResources(), tintBitmap(0.0f, 1.0f, 0.0f)));
			((ImageButton) findViewById(R.id.color_box_3)).setBackground(new BitmapDrawable(getResources(), tintBitmap(0.0f, 0.0f, 1.0f)));
			((ImageButton) findViewById(R.id.color_box_4)).setBackground(new BitmapDrawable(getResources(), tintBitmap(1.0f, 1.0f, 0.0f)));
			((ImageButton) findViewById(R.id.color_box_5)).setBackground(new BitmapDrawable(getResources(), tintBitmap(1.0f, 1.0f, 1.0f)));
		} else {
			((ImageButton) findViewById(R.id.color_box_1)).setBackgroundDrawable(new BitmapDrawable(getResources(), tintBitmap(1.0f, 0.0f, 0.0f)));
			((ImageButton) findViewById(R.id.color_box_2)).setBackgroundDrawable(new BitmapDrawable(getResources(), tintBitmap(0.0f, 1.0f, 0.0f)));
			((ImageButton) findViewById(R.id.color_box_3)).setBackgroundDrawable(new BitmapDrawable(getResources(), tintBitmap(0.0f, 0.0f, 1.0f)));
			((ImageButton) findViewById(R.id.color_box_4)).setBackgroundDrawable(new BitmapDrawable(getResources(), tintBitmap(1.0f, 1.0f, 0.0f)));
			((ImageButton) findViewById(R.id.color_box_5)).setBackgroundDrawable(new BitmapDrawable(getResources(), tintBitmap(1.0f, 1.0f, 1.0f)));
		}
		if (!colorPanelExpanded) {
			findViewById(R.id.color_setting_panel_1).setVisibility(View.GONE);
			findViewById(R.id.color_setting_panel_2).setVisibility(View.GONE);
			findViewById(R.id.color_setting_panel_3).setVisibility(View.GONE);
			findViewById(R.id.color_setting_panel_4).setVisibility(View.GONE);
			findViewById(R.id.color_setting_panel_5).setVisibility(View.GONE);
		} else {
			findViewById(R.id.color_setting_panel_1).setVisibility(View.VISIBLE);
			findViewById(R.id.color_setting_panel_2).setVisibility(View.VISIBLE);
			findViewById(R.id.color_setting_panel_3).setVisibility(View.VISIBLE);
			findViewById(R.id.color_setting_panel_4).setVisibility(View.VISIBLE);
			findViewById(R.id.color_setting_panel_5).setVisibility(View.VISIBLE);

			((ImageButton) findViewById(R.id.color_box_1)).setOnClickListener(new RedSwatchListener(this));
			((ImageButton) findViewById(R.id.color_box_2)).setOnClickListener(new GreenSwatchListener(this));
			((ImageButton) findViewById(R.id.color_box_3)).setOnClickListener(new BlueSwatchListener(this));
			((ImageButton) findViewById(R.id.color_box_4)).setOnClickListener(new YellowSwatchListener(this));
			((ImageButton) findViewById(R.id.color_box_5)).setOnClickListener(new WhiteSwatchListener(this));
		}
	}
}
