/*
 * Background service that keeps home-screen clock widgets refreshed. A ClockTicker calls
 * updateWidgets on every second tick while the screen is on. A runtime receiver for screen on and
 * off starts and stops that ticker. EventBus events and configuration changes force a full redraw
 * by clearing ClockWidgetProvider's cached state first. Each pass renders every widget type that
 * has placed widgets, on a worker thread; the updating flag, cleared through a Handler message
 * when the worker ends, keeps passes from overlapping. The service calls stopSelf once no widget
 * of any MainWidgetType is placed, checked on each pass and on each minute tick.
 */
package com.brivirel.myclockfree.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Keep;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.events.WidgetSettingsSavedEvent;
import com.brivirel.myclockfree.events.Holder14;
import com.brivirel.myclockfree.events.Holder9;
import com.brivirel.myclockfree.listeners.TimeListener;
import com.brivirel.myclockfree.timer.ClockTicker;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.widget.ClockWidgetProvider;
import com.brivirel.myclockfree.widget.MainWidgetType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class WidgetUpdateService extends Service {

    private ClockTicker ticker;
    private BroadcastReceiver screenReceiver;
    private Handler handler;
    /**
     * True from the start of a pass until the Handler message posted by its worker thread is
     * handled; while true, updateWidgets calls are dropped rather than queued.
     */
    private Boolean updating = false;
    /**
     * Set in onDestroy and read by updateWidget on the worker thread, so a pass already running
     * renders no further widget types after destruction.
     */
    private Boolean stopped = false;
    private TimeListener timeTickListener;
    private AppWidgetManager appWidgetManager;

    public static void start(Context context) {
        context.startService(new Intent(context, WidgetUpdateService.class));
    }

    /**
     * Gathers the widget types in use on the calling thread, then renders them one after another
     * on a new thread; a call made while a pass is still running does nothing.
     */
    public void updateWidgets()
    {
        if (!updating)
        {
            final ArrayList<MainWidgetType> list = getWidgetsInUse();

            // stopSelf only requests a stop; the pass still runs over the empty list and posts its
            // message, so updating is reset as usual.
            if (list.size() == 0) {
                AppLog.logDebug("WIDGET_SERVICE", "STOP SELF");
                stopSelf();
            }

            // Set before the thread starts, so a tick that arrives in the meantime is already
            // skipped.
            updating = true;
            Thread t = new Thread(() -> {
                long st_time = System.currentTimeMillis();
                for (int i = 0; i < list.size(); i++)
                {
                    updateWidget(list.get(i));
                }
                long diff = System.currentTimeMillis() - st_time;

                // A pass of 1000 ms or more spans at least one second tick, and those ticks are
                // skipped because updating is still true; such passes are logged.
                if (diff >= 1000) {
                    AppLog.logDebug("WIDGET_SERVICE", "TIME FAIL: " + String.valueOf(diff) + "ms");
                }

                // The flag is reset through the Handler rather than directly, so it is written on
                // the thread that created the handler (the thread running onCreate), not on the
                // worker.
                handler.sendEmptyMessage(0);
            });

            t.start();
        }
    }

    /**
     * Looks up the placed widget ids for this type's provider class and lets a fresh provider
     * instance fill each one. The provider class therefore needs a public no-argument constructor.
     */
    public void updateWidget(MainWidgetType widgetType)
    {
        if (stopped) {
            AppLog.logDebug("WIDGET_SERVICE", "STOP!!!");
            return;
        }

        int widgets[] = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), widgetType.getWidgetClass()));

        if (widgets.length != 0)
        {
            String pack = getApplicationContext().getPackageName();
            // One RemoteViews is built per type and shared by all ids of that type; each provider
            // call draws into it before updating its own id.
            RemoteViews remoteViews = new RemoteViews(pack, widgetType.getLayoutId());

            for (int id=0; id<widgets.length; id++)
            {
                // Failures are caught per id, so one widget that throws does not stop the others
                // of the same type from updating.
                try {
                    ((ClockWidgetProvider)widgetType.getWidgetClass()
                            .getConstructor().newInstance())
                            .updateWidget(getApplicationContext(), widgets[id],
                                    appWidgetManager, remoteViews);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Keeps the MainWidgetType values that have at least one placed widget, in enum order. For
     * example, if only two types have widgets on the home screen, the list holds those two; if
     * none do, it is empty and callers stop the service.
     */
    public ArrayList<MainWidgetType> getWidgetsInUse()
    {
        ArrayList<MainWidgetType> result = new ArrayList<>();
        for (MainWidgetType widgetType : MainWidgetType.values())
        {
            int widgets[] = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), widgetType.getWidgetClass()));

            if (widgets.length > 0)
                result.add(widgetType);
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Cached views and update times are cleared before redrawing, so every widget is rebuilt
        // for the new configuration instead of being skipped as already up to date.
        ClockWidgetProvider.clearCachedViews();
        ClockWidgetProvider.clearUpdateTimes();
        updateWidgets();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        stopped = false;

        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        // Second ticks drive the redraw, minute ticks check whether any widget is still placed,
        // and hour and day ticks are ignored.
        timeTickListener = new TimeListener() {

            @Override
            public void onSecondChanged(Time t)
            {
                updateWidgets();
            }

            @Override
            public void onMinuteChanged(Time t)
            {
                AppLog.logDebug("WIDGET_SERVICE", "Tick Minute");

                if (getWidgetsInUse().size() == 0) {

                    AppLog.logDebug("WIDGET_SERVICE", "STOP SELF");

                    stopSelf();
                }
            }

            @Override
            public void onHourChanged(Time t) {

            }

            @Override
            public void onDayChanged(Time t) {

            }
        };

        // The ticker is created but not started here; onStartCommand or a screen-on broadcast
        // starts it.
        ticker = new ClockTicker();
        ticker.addListener(timeTickListener);

        screenReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                {
                    if (ticker != null)
                    {
                        // Update times are cleared so the pass forced on screen-on redraws
                        // everything immediately, and only then does regular ticking resume.
                        ClockWidgetProvider.clearUpdateTimes();
                        updateWidgets();
                        ticker.start();
                    }
                }

                else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                {
                    // Ticking stops while the screen is off, so no passes run until the next
                    // screen-on broadcast.
                    if (ticker != null)
                        ticker.stop();
                }
            }
        };

        handler = new Handler() {
            public void handleMessage(Message msg) {
                updating = false;
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach receivers registered at runtime like this one; it is
        // unregistered in onDestroy.
        registerReceiver(screenReceiver, filter);

        // Registration makes the onEvent methods below receive events; the matching unregister in
        // onDestroy keeps the bus from holding this service after it dies.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Set first, so a worker pass still running stops rendering before the ticker and
        // receivers are torn down.
        stopped = true;
        handler.removeCallbacksAndMessages(WidgetUpdateService.class);
        ticker.stop();
        unregisterReceiver(screenReceiver);
        EventBus.getDefault().unregister(this);

        AppLog.logDebug("WIDGET_SERVICE", "onDestroy");

        super.onDestroy();
    }

    @Keep
    public void onEvent(Holder9 holder)
    {
        ClockWidgetProvider.clearUpdateTimes();
        updateWidgets();
    }

    @Keep
    public void onEvent(WidgetSettingsSavedEvent holder)
    {
        ClockWidgetProvider.clearUpdateTimes();
        updateWidgets();
    }

    @Keep
    public void onEvent(Holder14 holder) {
        ClockWidgetProvider.clearUpdateTimes();
        updateWidgets();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // The ticker is paused around the GC request and restarted only if the shared settings
        // report the screen as on.
        ticker.stop();
        System.gc();
        if (ClockApplication.getSharedStorage().isScreenOn2())
            ticker.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logDebug("WIDGET_SERVICE", "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        
        // Ticking starts only when the settings report the screen as on; otherwise the next
        // screen-on broadcast starts it.
        if (ClockApplication.getSharedStorage().isScreenOn2())
            ticker.start();

        // Reset here as well as in onCreate, so updateWidget renders again whenever the service is
        // started.
        stopped = false;

        // START_STICKY asks the system to recreate the service after killing it; onStartCommand
        // then runs again, possibly with a null intent, which this method does not read.
        return START_STICKY;
    }
}
