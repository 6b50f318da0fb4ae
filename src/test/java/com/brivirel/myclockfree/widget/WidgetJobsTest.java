/*
 * Exercises the home-screen widgets: each manifest provider's configure screen,
 * WidgetSettingActivity saving options that WidgetConfig2 reads back, and WidgetUpdateService
 * drawing the face as a bitmap and redrawing it every second or each new minute. It also covers
 * the legacy ClockWidgetSettingsActivity, tap and cancel results, the day-dream clock and preset
 * colours. Widgets are placed through the AppWidgetManager shadow, which keeps each id's view for
 * inspection. ClockWidgetProvider holds cached views and update times statically, so teardown
 * destroys the service and clears both caches.
 */
package com.brivirel.myclockfree.widget;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.service.dreams.DreamService;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextClock;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.activity.ScreenTestBase;
import com.brivirel.myclockfree.activity.WidgetSettingActivity;
import com.brivirel.myclockfree.service.DayDreamService;
import com.brivirel.myclockfree.service.WidgetUpdateService;
import com.brivirel.myclockfree.view.ClockView;
import com.brivirel.myclockfree.view.ClockSV;
import com.brivirel.myclockfree.view.ColorChoicer;
import com.brivirel.myclockfree.widget.clock.ClockWidgetSettingsActivity;
import com.brivirel.myclockfree.widget.clock.digital.DigitalClockWidget4x2;
import com.brivirel.myclockfree.widget.clock.digital.red.DigitalClockRedWidget4x2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest extends ScreenTestBase {
    /**
     * XML namespace of the android: attributes read from the appwidget-provider resources.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /**
     * The last service a test built; clearWidgetCaches destroys it.
     */
    private ServiceController<WidgetUpdateService> updater;

    /** The widget service; it is stopped after the test, so that it hears no later test's events. */
    private WidgetUpdateService updater(Intent intent) {
        updater = Robolectric.buildService(WidgetUpdateService.class, intent).create();
        return updater.get();
    }

    @After
    public void clearWidgetCaches() {
        if (updater != null) {
            updater.destroy();
        }
        ClockWidgetProvider.clearCachedViews();
        ClockWidgetProvider.clearUpdateTimes();
    }

    private static Intent configure(int id) {
        // The intent a home screen sends to a widget's configure activity, carrying the widget id.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    /** Binds a widget id to the provider as the home screen does before it opens the configure screen. */
    private int placeLegacyWidget(Class<? extends AppWidgetProvider> provider) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        // Ids start at 100 and grow with the widgets already bound to this provider: the first
        // gets 100, a second 101.
        int id = 100 + manager.getAppWidgetIds(info.provider).length;
        // Registers provider info for the id without inflating a view through createWidget.
        shadowOf(manager).putWidgetInfo(id, info);
        return id;
    }

    @Test
    public void addingEachWidgetOpensItsConfigureScreen() throws Exception {
        int widgets = 0;
        // Reads every receiver in the package together with its meta-data, which is where a widget
        // provider names its XML.
        for (ActivityInfo receiver : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA).receivers) {
            // Receivers that are not widget providers are skipped.
            if (receiver.metaData == null || !receiver.metaData.containsKey(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) {
                continue;
            }
            XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            // Advances to the first start tag, the root element whose attributes describe the
            // provider.
            while (xml.next() != XmlPullParser.START_TAG) {
            }
            String configure = xml.getAttributeValue(ANDROID, "configure");
            // A missing initialLayout reads as 0.
            int id = shadowOf(manager).createWidget(Class.forName(receiver.name).asSubclass(AppWidgetProvider.class),
                    xml.getAttributeResourceValue(ANDROID, "initialLayout", 0));
            Intent intent = configure(id).setClassName(app, configure);
            // Fails, naming the receiver, when the configure activity it names is not declared.
            assertNotNull(receiver.name, app.getPackageManager().resolveActivity(intent, 0));

            Activity screen = Robolectric.buildActivity(Class.forName(configure).asSubclass(Activity.class), intent).setup().get();
            // A configure screen that finishes at once has rejected the widget id.
            assertFalse(receiver.name, screen.isFinishing());
            widgets++;
        }
        // Counts every provider: each MainWidgetType plus eleven others, so adding or removing a
        // provider in the manifest changes this number.
        assertEquals(MainWidgetType.values().length + 11, widgets);
    }

    @Test
    public void okSavesTheOptionsAndTheServiceKeepsTheFaceCurrent() throws Exception {
        // Fixes the clock at 10:20:30 local time, so that the drawn face can be checked.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2024, 4, 1, 10, 20, 30).getTimeInMillis());
        int id = shadowOf(manager).createWidget(DigitalClockWidget4x2.class, R.layout.widget_clock_common);
        ActivityController<WidgetSettingActivity> screen = Robolectric.buildActivity(WidgetSettingActivity.class, configure(id)).setup();
        WidgetSettingActivity activity = screen.get();
        // The box starts at its default, and tapping the panel toggles it, so the saved value must
        // be the opposite.
        boolean use24h = ((CheckBox) activity.findViewById(R.id.time_format_checkbox)).isChecked();
        activity.findViewById(R.id.time_format_setting_panel).performClick();
        ((CheckBox) activity.findViewById(R.id.seconds_checkbox)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.next_alarm_checkbox)).setChecked(false);
        ((SeekBar) activity.findViewById(R.id.alpha_bar)).setProgress(100);
        ((ColorChoicer) activity.findViewById(R.id.colorChoiser)).setSelectedIndex(ColorChoicer.COLOR_RED);
        // OK saves the options and starts WidgetUpdateService.
        activity.findViewById(R.id.button_ok).performClick();
        screen.pause().stop().destroy();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A fresh WidgetConfig2 for the id reads back what OK saved.
        WidgetConfig2 config = new WidgetConfig2(app, id);
        assertEquals(!use24h, config.is24HourFormat());
        assertTrue(config.isShowSeconds());
        assertFalse(config.isShowNextAlarm());
        assertEquals(100, config.getAlphaOpacity());
        assertEquals(ContextCompat.getColor(app, R.color.digital_red), config.getDefaultColor());
        Intent started;
        // Other services may start first; the loop drains them until it reaches the update
        // service.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(WidgetUpdateService.class.getName()));

        // Starts the service with the saved intent (flags 0, start id 1) and keeps the controller
        // for teardown.
        updater = Robolectric.buildService(WidgetUpdateService.class, started).create().startCommand(0, 1);
        ImageView face = shadowOf(manager).getViewFor(id).findViewById(R.id.clockContainer);
        // Drawing completes asynchronously; a BitmapDrawable on the face shows that the clock view
        // was rendered into an image.
        await(() -> face.getDrawable() instanceof BitmapDrawable);
        // The cached ClockView for the provider class carries the saved options and the fixed
        // time.
        ClockView clock = ClockWidgetProvider.getCachedView(DigitalClockWidget4x2.class);
        assertTrue(clock.getShowSeconds());
        assertEquals(10, clock.getTime().hour);
        assertEquals(20, clock.getTime().minute);

        // with seconds shown, the service draws the face anew every second
        face.setImageDrawable(null);
        // Advancing the main looper by one second brings the per-second redraw, which sets a
        // drawable again.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        await(() -> face.getDrawable() != null);
    }

    @Test
    public void aTapOnTheFaceOpensTheApp() {
        int id = shadowOf(manager).createWidget(DigitalClockWidget4x2.class, R.layout.widget_clock_common);
        // A service built with no intent; updateWidget draws all widgets of one type directly.
        WidgetUpdateService service = updater(null);
        service.updateWidget(MainWidgetType.DIGITAL_CLOCK_4X2);

        // The click fires the pending intent the update attached to the face.
        shadowOf(manager).getViewFor(id).findViewById(R.id.clockContainer).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Opens the app's launcher activity, with a deep-link source that names the widget.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opened.getComponent());
        assertEquals("widget(Alarm Clock Digital)", opened.getStringExtra("deep_link_source"));
    }

    @Test
    public void cancellingReportsTheWidgetIdCancelled() {
        int id = shadowOf(manager).createWidget(DigitalClockWidget4x2.class, R.layout.widget_clock_common);
        ActivityController<WidgetSettingActivity> screen = Robolectric.buildActivity(WidgetSettingActivity.class, configure(id)).setup();
        screen.get().findViewById(R.id.button_cancel).performClick();
        screen.pause().stop().destroy();
        // Cancel returns RESULT_CANCELED with the widget id in the result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        assertEquals(id, shadowOf(screen.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // a widget id that is not placed closes the screen at once
        WidgetSettingActivity unplaced = Robolectric.buildActivity(WidgetSettingActivity.class, configure(999)).create().get();
        // An id with no placed widget finishes the screen during create.
        assertTrue(unplaced.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unplaced).getResultCode());

        // The legacy screen reports the same result for Back.
        int legacyId = placeLegacyWidget(DigitalClockRedWidget4x2.class);
        ActivityController<ClockWidgetSettingsActivity> legacy = Robolectric.buildActivity(ClockWidgetSettingsActivity.class, configure(legacyId)).setup();
        legacy.get().onBackPressed();
        legacy.pause().stop().destroy();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(legacy.get()).getResultCode());
        assertEquals(legacyId, shadowOf(legacy.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void legacyWidgetShowsItsOptionsAndKeepsRedrawing() {
        int id = placeLegacyWidget(DigitalClockRedWidget4x2.class);
        ActivityController<ClockWidgetSettingsActivity> screen = Robolectric.buildActivity(ClockWidgetSettingsActivity.class, configure(id)).setup();
        boolean use24h = ((CheckBox) screen.get().findViewById(R.id.time_format_checkbox)).isChecked();
        screen.get().findViewById(R.id.time_format_setting_panel).performClick();
        screen.get().findViewById(R.id.button_ok).performClick();
        screen.pause().stop().destroy();
        // Idles the main looper so work left after OK has run before the widget view is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        View widget = shadowOf(manager).getViewFor(id);
        TextClock time = widget.findViewById(R.id.time);
        // Worked case: if the box started checked, the toggle makes the clock 12-hour, so its
        // 24-hour format is "h:mm" and AM/PM shows; otherwise "HH:mm" with AM/PM gone.
        assertEquals(use24h ? "h:mm" : "HH:mm", time.getFormat24Hour().toString());
        assertEquals(use24h ? View.VISIBLE : View.GONE, widget.findViewById(R.id.am_pm).getVisibility());
        // The red legacy provider draws in the red theme colour.
        assertEquals(ContextCompat.getColor(app, R.color.digital_red), time.getCurrentTextColor());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A repeating alarm every 60000 ms, one minute, keeps the legacy widget redrawing.
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> alarm.getIntervalMs() == 60000));
    }

    @Test
    public void dayDreamShowsTheClock() throws Exception {
        DayDreamService dream = Robolectric.buildService(DayDreamService.class).create().get();
        // the system hosts a dream's window in an activity of its own and hands the window over
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        // onWindowCreated is not public on DreamService, so reflection hands it the host
        // activity's window.
        Method windowCreated = DreamService.class.getDeclaredMethod("onWindowCreated", Window.class);
        windowCreated.setAccessible(true);
        windowCreated.invoke(dream, host.get().getWindow());
        // Swapping the framework's post-attach runnable for a no-op makes attaching the window run
        // nothing further from DreamService.
        Field started = DreamService.class.getDeclaredField("mDispatchAfterOnAttachedToWindow");
        started.setAccessible(true);
        started.set(dream, (Runnable) () -> { });
        // Starting and showing the host attaches the window, which puts the dream's layout in
        // place.
        host.start().resume().visible();

        ViewGroup clock = dream.findViewById(R.id.frgmClock);
        // The dream's clock container holds a ClockSV as its first child.
        assertTrue(clock.getChildAt(0) instanceof ClockSV);
    }

    @Test
    public void storedPresetColoursReadAsTheThemeColours() {
        // A config with no stored colour, here id 7, defaults to digital blue.
        WidgetConfig2 config = new WidgetConfig2(app, 7);
        assertEquals(ContextCompat.getColor(app, R.color.digital_blue), config.getDefaultColor());
        // A stored value equal to the green preset reads back as the theme's digital_green colour,
        // not as the raw number.
        config.setColor(0x00A800);
        assertEquals(ContextCompat.getColor(app, R.color.digital_green), config.resolveColor(0));
        config.setColor(0xFF123456);
        // A value that matches no preset comes back unchanged.
        assertEquals(0xFF123456, config.resolveColor(0));
    }

    @Test
    public void withoutSecondsTheFaceRedrawsOncePerMinute() {
        // Fixed at 10:20:30, so a later jump of 60 s crosses into 10:21.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2024, 4, 1, 10, 20, 30).getTimeInMillis());
        int id = shadowOf(manager).createWidget(DigitalClockWidget4x2.class, R.layout.widget_clock_common);
        new WidgetConfig2(app, id).setShowSeconds(false);
        WidgetUpdateService service = updater(null);
        // The first update draws; clearing the drawable lets the test see whether a later update
        // draws again.
        service.updateWidget(MainWidgetType.DIGITAL_CLOCK_4X2);
        ImageView face = shadowOf(manager).getViewFor(id).findViewById(R.id.clockContainer);
        face.setImageDrawable(null);

        service.updateWidget(MainWidgetType.DIGITAL_CLOCK_4X2);
        // Still within the same minute, so the update draws nothing.
        assertNull(face.getDrawable());
        // Jumping 60 s reaches 10:21:30, a new minute, so the next update draws.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60000);
        service.updateWidget(MainWidgetType.DIGITAL_CLOCK_4X2);
        assertNotNull(face.getDrawable());
    }
}
