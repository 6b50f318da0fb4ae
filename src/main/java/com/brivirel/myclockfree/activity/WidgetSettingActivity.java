/*
 * Runs the configuration screen for a home-screen clock widget and shows a live preview of it.
 * onCreate reads the widget id from the launching intent, loads that widget's stored config, and
 * identifies its type by matching the id against the ids registered for each MainWidgetType
 * provider; it finishes when no clock view results. The checkboxes, seek bar and color chooser
 * write into the shared widgetSettings and call applySettings, which copies every value into the
 * preview ClockView and restarts a one-second timer that repaints the preview from the view's
 * bitmap. onResume and configuration changes rebuild the preview, and OK or Cancel determine the
 * result reported in onDestroy.
 */
package com.brivirel.myclockfree.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.analytics.Analytics;
import com.brivirel.myclockfree.events.WidgetSettingsSavedEvent;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.utils.AdjustHelper;
import com.brivirel.myclockfree.view.AntiqueClock;
import com.brivirel.myclockfree.view.ClockView;
import com.brivirel.myclockfree.view.ColorChoicer;
import com.brivirel.myclockfree.view.DigitalClock;
import com.brivirel.myclockfree.view.ThinlineClock;
import com.brivirel.myclockfree.view.UltrasonicClock;
import com.brivirel.myclockfree.view.WordyClock;
import com.brivirel.myclockfree.widget.ClockWidgetProvider;
import com.brivirel.myclockfree.widget.MainWidgetType;
import com.brivirel.myclockfree.widget.WidgetConfig2;
import com.brivirel.myclockfree.widget.clock.digital.AbstractDigitalClockWidget;
import com.brivirel.myclockfree.widget.clock.thinline.ThinlineClockWidget2x2;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class WidgetSettingActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance of this screen; the listeners below read and write
     * this one object, and onCreate replaces it each time.
     */
    private static WidgetConfig2 widgetSettings;

    /**
     * Read once when the activity object is built; onCreate copies its time-format, seconds,
     * weekday and next-alarm values over the widget's stored ones.
     */
    private AppSettings appPreferences = ClockApplication.getSettings();

    /**
     * -1 marks "not read yet", which is distinct from AppWidgetManager.INVALID_APPWIDGET_ID (0),
     * so readAppWidgetId takes the id from the intent only on its first call.
     */
    private int appWidgetId = -1;
    private MainWidgetType widgetType;
    /**
     * Set only by the OK handler; onDestroy uses it to choose between reporting RESULT_CANCELED
     * and starting the widget service.
     */
    private boolean saved = false;
    private ClockView clockView;

    private Button okButton;
    private Button cancelButton;

    private ColorChoicer colorChooser;
    private ColorChoicer.OnColorChangeListener colorChangeListener;
    private SeekBar alphaBar;

    private ViewGroup dayOfWeekPanel;
    private ViewGroup timeFormatPanel;
    private ViewGroup secondsPanel;
    private ViewGroup nextAlarmPanel;
    private ViewGroup alphaPanel;
    private ViewGroup colorPanel;

    private ViewGroup portraitPreview;
    private ViewGroup landscapePreview;

    private CheckBox timeFormatCheckBox;
    private CheckBox secondsCheckBox;
    private CheckBox dayOfWeekCheckBox;
    private CheckBox nextAlarmCheckBox;

    /**
     * Each checkbox listener writes one flag into widgetSettings and then re-applies all settings
     * to the preview. It also fires when setChecked changes the state from code, as happens in
     * loadSettings and in the panel click handlers.
     */
    private CheckBox.OnCheckedChangeListener timeFormatListener = new CheckBox
            .OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            widgetSettings.set24HourFormat(isChecked);
            applySettings();
        }
    };

    private CheckBox.OnCheckedChangeListener secondsListener = new CheckBox
            .OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            widgetSettings.setShowSeconds(isChecked);
            applySettings();
        }
    };

    private CheckBox.OnCheckedChangeListener dayOfWeekListener = new CheckBox
            .OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            widgetSettings.setShowDayOfWeek(isChecked);
            applySettings();
        }
    };

    private CheckBox.OnCheckedChangeListener nextAlarmListener = new CheckBox
            .OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            widgetSettings.setShowNextAlarm(isChecked);
            applySettings();
        }
    };

    /**
     * Either the portrait or the landscape preview group, chosen in setupPreview by the current
     * orientation; the refresh timer paints into it.
     */
    ViewGroup previewContainer;
    /**
     * Captured in onSubscribe so that a restart or detaching from the window can stop the running
     * timer.
     */
    Disposable refreshDisposable;

    /**
     * Builds a fresh clock view and widget for the type on every call, so the clockView found in
     * findWidgetType is replaced here.
     */
    private void setupPreview() {
        portraitPreview.setVisibility(View.GONE);
        landscapePreview.setVisibility(View.GONE);

        clockView = widgetType.createClockView();
        ClockWidgetProvider widget = widgetType.createWidget();
        float scale = 1.4f;

        // Only the container that matches the current orientation is made visible; the other stays
        // hidden.
        previewContainer = (getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE) ? landscapePreview : portraitPreview;

        if (clockView != null && widget != null) {
            clockView.setIsPreview(true);

            ViewGroup.LayoutParams params = previewContainer.getLayoutParams();
            // The preview uses the widget's size shrunk by 1.4, and some layouts shrink by a
            // further 1.6. For example, 400x200 becomes 285x142, and for a digital widget in view
            // mode 2 or 3 it becomes 178x88; the int casts truncate each step.
            Point size = widget.getWidgetSize();
            int w, h;
            w = (int) (size.x / scale);
            h = (int) (size.y / scale);

            if (widget instanceof AbstractDigitalClockWidget) {
                if (clockView.getViewMode() == 2 ||
                        clockView.getViewMode() == 3) {
                    w = (int) (w / 1.6f);
                    h = (int) (h / 1.6f);
                }
            } else if (widget instanceof ThinlineClockWidget2x2) {
                w = (int) (w / 1.6f);
                h = (int) (h / 1.6f);
            }

            params.width = w;
            params.height = h;
            // The clock view is never added as a child; the container only shows its bitmap as a
            // background, so any old children are cleared.
            previewContainer.removeAllViews();

            previewContainer.setLayoutParams(params);
            previewContainer.setVisibility(View.VISIBLE);
            clockView.setSize(w, h);

        } else {
            // Without both a view and a widget there is nothing to preview, so the screen closes.
            finish();
        }
    }

    /**
     * Any running timer is disposed first, so the many applySettings calls do not stack up
     * parallel timers.
     */
    private void startPreviewUpdates() {
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
        // Redraw the preview background from the clock bitmap every second
        Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                refreshDisposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                // Guards ticks that arrive before setupPreview has chosen a container.
                if (clockView != null && previewContainer != null) {
                    previewContainer.setBackgroundDrawable(new GlideBitmapDrawable(getResources(), clockView
                            .getBitmap()));
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error ends the stream, and the preview stops refreshing until
                // startPreviewUpdates runs again.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * setupPreview must run first because it creates the clockView that applySettings writes to.
     * setChecked and setProgress fire the listeners only when a value actually changes, so the
     * final applySettings call makes sure everything reaches the new view even when nothing
     * changed.
     */
    private void loadSettings() {
        setupPreview();

        timeFormatCheckBox.setChecked(widgetSettings.is24HourFormat());
        secondsCheckBox.setChecked(widgetSettings.isShowSeconds());
        dayOfWeekCheckBox.setChecked(widgetSettings.isShowDayOfWeek());
        nextAlarmCheckBox.setChecked(widgetSettings.isShowNextAlarm());
        alphaBar.setProgress(widgetSettings.getAlphaOpacity());

        applySettings();
    }

    /**
     * Copies every setting into the preview view and restarts the timer, so the next tick shows
     * the change. It expects clockView to be set already by findWidgetType or setupPreview.
     */
    private void applySettings() {
        clockView.setHourMode(widgetSettings.is24HourFormat() ? ClockView
                .HOUR_MODE_24H : ClockView
                .HOUR_MODE_12H);
        clockView.setShowWeekDays(widgetSettings.isShowDayOfWeek());
        clockView.setShowSeconds(widgetSettings.isShowSeconds());
        clockView.setShowAlarm(widgetSettings.isShowNextAlarm());
        clockView.setBackgroundAlpha(widgetSettings.getAlphaOpacity());
        clockView.setClockColor(widgetSettings.getDefaultColor());
        startPreviewUpdates();
    }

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

    /**
     * Checks the view created in findWidgetType, since onCreate calls this before any preview has
     * been built.
     */
    private boolean isDigitalClock() {
        return clockView instanceof DigitalClock;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPreviewUpdates();
    }

    /**
     * Rebuilds the preview so that the container and the size follow the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_settings);

        // The id must be read before the config is loaded, because the stored config is keyed by
        // it.
        readAppWidgetId();
        widgetSettings = new WidgetConfig2(this, appWidgetId).loadFromPreferences(this);
        findWidgetType();
        // findWidgetType calls finish when no clock view can be made; the rest of the setup would
        // then dereference missing views.
        if (isFinishing()) {
            return;
        }

        // The app-wide preferences override the values stored for this widget.
        widgetSettings.set24HourFormat(appPreferences.isUse24h());
        widgetSettings.setShowSeconds(appPreferences.isShowSecondsSetting());
        widgetSettings.setShowDayOfWeek(appPreferences.isShowWeekDay());
        widgetSettings.setShowNextAlarm(appPreferences.isShowNextAlarm());
        // Default opacity by type: 0 for the white digital 4x2, 20 for the thinline 4x3, and 255
        // for any view that is neither digital nor thinline. The other digital and thinline types
        // keep their loaded value.
        if (clockView instanceof DigitalClock) {
            if (widgetType == MainWidgetType.DIGITAL_CLOCK_WHITE_4X2) {
                widgetSettings.setAlphaOpacity(0);
            }
        } else if (clockView instanceof ThinlineClock) {
            if (widgetType == MainWidgetType.THINLINE_CLOCK_4X3) {
                widgetSettings.setAlphaOpacity(20);
            }
        } else {
            widgetSettings.setAlphaOpacity(255);
        }
        colorChooser = (ColorChoicer) findViewById(R.id.colorChoiser);
        colorChangeListener = (view, color) -> {
          if (widgetSettings != null) {
              widgetSettings.setColor(color);
          }
            applySettings();
        };
        colorChooser.setOnChangeListener(colorChangeListener);
        colorChooser.setSelectedIndex(ColorChoicer.COLOR_BLUE);

        portraitPreview = (ViewGroup) findViewById(R.id.wPreviewSection);
        landscapePreview = (ViewGroup) findViewById(R.id.wPreviewSectionLand);

        okButton = (Button) findViewById(R.id.button_ok);
        cancelButton = (Button) findViewById(R.id.button_cancel);

        // Saving happens only for a valid widget id; otherwise OK simply closes the screen and the
        // earlier canceled result stands.
        okButton.setOnClickListener(v -> {
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                Intent data = new Intent();
                data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(RESULT_OK, data);
                saved = true;
                // Notifies EventBus subscribers that the widget settings were saved.
                EventBus.getDefault().post(new WidgetSettingsSavedEvent());

                if (widgetType != null) {
                    // Track widget event to analytics
                    String ultraSonicWidgetName = "ultrasonic";
                    // The analytics name defaults to "digital"; both thinline sizes report
                    // "thinline", and the futuristic type reports "ultrasonic".
                    String widgetName = "digital";
                    if (widgetType.ordinal() == MainWidgetType.ANTIQUE_CLOCK_4X3.ordinal()) {
                        widgetName = "antique";
                    }

                    if (widgetType.ordinal() == MainWidgetType.THINLINE_CLOCK_4X3.ordinal()) {
                        widgetName = "thinline";
                    }

                    if (widgetType.ordinal() == MainWidgetType.THINLINE_CLOCK_2X2.ordinal()) {
                        widgetName = "thinline";
                    }

                    if (widgetType.ordinal() == MainWidgetType.WORDY_CLOCK_4X4.ordinal()) {
                        widgetName = "wordy";
                    }

                    if (widgetType.ordinal() == MainWidgetType.FUTURISTIC_CLOCK_4X3.ordinal()) {
                        widgetName = ultraSonicWidgetName;
                    }

                    String colorName = "blue";
                    // Only the four digital types can have a custom color. Their current color is
                    // compared with the resource colors, and a color that matches none of them is
                    // reported as "blue".
                    boolean isAvailableCustomColor = widgetType.ordinal() == MainWidgetType
                            .DIGITAL_CLOCK_2X1.ordinal() || widgetType
                            .ordinal() == MainWidgetType.DIGITAL_CLOCK_2X2
                            .ordinal() || widgetType
                            .ordinal() == MainWidgetType.DIGITAL_CLOCK_4X2.ordinal() || widgetType
                            .ordinal() == MainWidgetType.DIGITAL_CLOCK_WHITE_4X2.ordinal();
                    if (isAvailableCustomColor) {
                        int color = widgetSettings.getDefaultColor();

                        if (color == ContextCompat.getColor(ClockApplication.getContext(), R.color
                                .digital_white)) {
                            colorName = "white";
                        } else if (color == ContextCompat.getColor(ClockApplication.getContext(), R.color
                                .digital_red)) {
                            colorName = "red";
                        } else if (color == ContextCompat.getColor(ClockApplication.getContext(), R.color
                                .digital_yellow)) {
                            colorName = "yellow";
                        } else if (color == ContextCompat.getColor(ClockApplication.getContext(), R.color
                                .digital_green)) {
                            colorName = "green";
                        }
                    }

                    // The size is always reported as "resizable" whatever the widget type.
                    String size = "resizable";
                    String nextAlarm =
                            widgetSettings.isShowNextAlarm() ? "active" : "inactive";
                    String seconds = widgetSettings.isShowSeconds() ? "active"
                            : "inactive";

                    Analytics.logWidgetSet(widgetName, colorName, size, nextAlarm, seconds);
                    AdjustHelper.trackRegistration();
                }
            }

            finish();
        });

        // Cancel just closes the screen; onDestroy then reports RESULT_CANCELED because saved is
        // still false.
        cancelButton.setOnClickListener(v -> finish());

        dayOfWeekPanel = (ViewGroup) findViewById(R.id.day_of_week_setting_panel);
        secondsPanel = (ViewGroup) findViewById(R.id.seconds_setting_panel);
        timeFormatPanel = (ViewGroup) findViewById(R.id.time_format_setting_panel);
        nextAlarmPanel = (ViewGroup) findViewById(R.id.next_alarm_setting_panel);
        alphaPanel = (ViewGroup) findViewById(R.id.alpha_setting_panel);
        colorPanel = (ViewGroup) findViewById(R.id.colorSection);

        timeFormatCheckBox = (CheckBox) findViewById(R.id.time_format_checkbox);
        secondsCheckBox = (CheckBox) findViewById(R.id.seconds_checkbox);
        dayOfWeekCheckBox = (CheckBox) findViewById(R.id.day_of_week_checkbox);
        nextAlarmCheckBox = (CheckBox) findViewById(R.id.next_alarm_checkbox);

        alphaBar = (SeekBar) findViewById(R.id.alpha_bar);

        // Uses the view created in findWidgetType, so the color chooser is shown only for digital
        // clocks.
        colorChooser.setVisibility(isDigitalClock() ? View.VISIBLE : View.GONE);
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes are applied here only when they come from code, such as
                // setProgress in loadSettings. A user drag is applied when the touch starts and
                // when it stops, not on every step.
                if (widgetSettings != null && !fromUser) {
                    widgetSettings.setAlphaOpacity(seekBar.getProgress());
                    applySettings();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (widgetSettings != null) {
                    widgetSettings.setAlphaOpacity(seekBar.getProgress());
                    applySettings();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (widgetSettings != null) {
                    widgetSettings.setAlphaOpacity(seekBar.getProgress());
                    applySettings();
                }
            }
        });

        // Tapping a panel toggles its checkbox, and that change runs the checkbox listener, so the
        // panel and the box behave the same way.
        dayOfWeekPanel.setOnClickListener(v -> dayOfWeekCheckBox
                .setChecked(!dayOfWeekCheckBox.isChecked()));

        secondsPanel.setOnClickListener(v -> secondsCheckBox
                .setChecked(!secondsCheckBox.isChecked()));

        timeFormatPanel.setOnClickListener(v -> timeFormatCheckBox
                .setChecked(!timeFormatCheckBox.isChecked()));

        nextAlarmPanel.setOnClickListener(v -> nextAlarmCheckBox
                .setChecked(!nextAlarmCheckBox.isChecked()));

        // The listeners are attached before loadSettings runs in onResume, so the initial
        // setChecked calls there already update widgetSettings and the preview.
        timeFormatCheckBox.setOnCheckedChangeListener(timeFormatListener);
        secondsCheckBox.setOnCheckedChangeListener(secondsListener);
        dayOfWeekCheckBox.setOnCheckedChangeListener(dayOfWeekListener);
        nextAlarmCheckBox.setOnCheckedChangeListener(nextAlarmListener);

        // Defaults before the per-type adjustments: the color panel is hidden, and the opacity and
        // next-alarm panels are shown.
        colorPanel.setVisibility(View.GONE);
        alphaPanel.setVisibility(View.VISIBLE);
        nextAlarmPanel.setVisibility(View.VISIBLE);
        if (clockView instanceof DigitalClock) {
            colorPanel.setVisibility(View.VISIBLE);
            // Among digital types, only the 2x2 keeps the day-of-week option.
            if (widgetType != MainWidgetType.DIGITAL_CLOCK_2X2) {
                dayOfWeekPanel.setVisibility(View.GONE);
            }

            if (widgetType == MainWidgetType.DIGITAL_CLOCK_WHITE_4X2) {
                colorChooser.setSelectedIndex(ColorChoicer.COLOR_WHITE);
            }
        } else if (clockView instanceof AntiqueClock) {
            timeFormatPanel.setVisibility(View.GONE);
            nextAlarmPanel.setVisibility(View.GONE);
            alphaPanel.setVisibility(View.GONE);

        } else if (clockView instanceof ThinlineClock) {
            timeFormatPanel.setVisibility(View.GONE);

            if (widgetType == MainWidgetType.THINLINE_CLOCK_4X3) {
            }
        } else if (clockView instanceof UltrasonicClock) {
            timeFormatPanel.setVisibility(View.GONE);
            nextAlarmPanel.setVisibility(View.GONE);
            alphaPanel.setVisibility(View.GONE);
        } else if (clockView instanceof WordyClock) {
            // The wordy clock never shows seconds, so the flag is cleared along with hiding its
            // panel.
            widgetSettings.setShowSeconds(false);
            timeFormatPanel.setVisibility(View.GONE);
            secondsPanel.setVisibility(View.GONE);
            dayOfWeekPanel.setVisibility(View.GONE);
        }
    }

    /**
     * An unsaved screen reports RESULT_CANCELED with the widget id; a saved one starts the widget
     * service instead.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!saved) {
            Intent data = new Intent();
            data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_CANCELED, data);
        } else {
            ClockApplication.getServiceHelper().startWidgetService();
        }
    }

    /**
     * The timer is disposed before the window goes away, so no tick paints into a detached view.
     */
    @Override
    public void onDetachedFromWindow() {
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to the screen, rebuilding the preview and
        // syncing the controls from widgetSettings.
        loadSettings();
    }

    /**
     * The result is preset to RESULT_CANCELED with the id, so leaving by any path other than OK
     * reports a cancel. A missing extra yields INVALID_APPWIDGET_ID, which later blocks saving.
     */
    private void readAppWidgetId() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && appWidgetId == -1) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            Intent data = new Intent();
            data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_CANCELED, data);
        }
    }

    /**
     * Scans the registered ids of every widget type's provider; the loop has no break, so if an id
     * appeared under several types, the last match would win.
     */
    private void findWidgetType() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);

        MainWidgetType[] types = MainWidgetType.values();
        for (MainWidgetType type : types) {
            ComponentName componentName = new ComponentName(this, type.getWidgetClass());
            int ids[] = widgetManager.getAppWidgetIds(componentName);
            for (int id : ids) {
                if (id == appWidgetId) {
                    widgetType = type;
                }
            }
        }

        // Creates a preview-mode clock view for the matched type. When no type matched, widgetType
        // stays null and clockView stays unset, so the screen finishes.
        if (widgetType != null) {
            clockView = widgetType.createClockView();
            clockView.setIsPreview(true);
        }

        if (clockView == null) {
            finish();
        }
    }
}
