/*
 * Sends second, minute, hour and day change callbacks to weakly held TimeListener objects, driven
 * by a Handler that fires once per second of uptime. Each tick advances an internal Time by one
 * second and compares its fields with those saved on the previous tick. Only the callbacks whose
 * field changed are called. start resets the time to now and schedules ticks on the caller's
 * looper on the main thread, or on a new HandlerThread otherwise. stop cancels the ticks, and
 * ticking also stops once no listeners remain.
 */
package com.brivirel.myclockfree.timer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.format.Time;

import com.brivirel.myclockfree.listeners.TimeListener;
import com.brivirel.myclockfree.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClockTicker {

    /**
     * Weak references let listeners be garbage collected without unregistering; cleared references
     * are pruned during notification.
     */
    private List<WeakReference<TimeListener>> listeners =
            new ArrayList<WeakReference<TimeListener>>();

    private Runnable tickTask;
    private Handler handler;
    private HandlerThread handlerThread;

    /**
     * Field values from the last notified tick; -1 only until the constructor saves the current
     * time.
     */
    private int lastSecond = -1;
    private int lastMinute = -1;
    private int lastHour = -1;
    private int lastYearDay = -1;

    private Time time = new Time();

    public ClockTicker() {
        time.setToNow();
        saveLastValues();
    }

    /**
     * Advances the time by the given step instead of rereading the clock, so after start it counts
     * on from the moment start read the clock.
     */
    private void tick(long value) {
        if (listeners.size() == 0) {
            stop();
            return;
        }
        time.set(time.toMillis(true) + value);
        notifyListeners();
    }

    private void notifyListeners() {
        for (Iterator<WeakReference<TimeListener>> it = listeners.iterator(); it.hasNext(); ) {
            WeakReference<TimeListener> listener = it.next();
            // A collected listener is removed through the iterator, so the list shrinks without a
            // ConcurrentModificationException.
            if (listener.get() == null) {
                it.remove();
                continue;
            }
            if (time.second != lastSecond) {
                listener.get().onSecondChanged(time);
            }
            if (time.minute != lastMinute) {
                listener.get().onMinuteChanged(time);
            }
            if (time.hour != lastHour) {
                listener.get().onHourChanged(time);
            }
            if (time.yearDay != lastYearDay) {
                listener.get().onDayChanged(time);
            }
        }
        // Saved once after the loop, so every listener is compared against the same previous
        // values; e.g. a move from 10:59:59 to 11:00:00 gives each listener second, minute and
        // hour calls.
        saveLastValues();
    }

    private void saveLastValues() {
        lastSecond = time.second;
        lastMinute = time.minute;
        lastHour = time.hour;
        lastYearDay = time.yearDay;
    }

    public void start() {
        // Stopping first cancels any pending tick and quits an earlier HandlerThread, so calling
        // start twice does not double the tick rate.
        stop();
        time.setToNow();
        saveLastValues();
        // A Handler built without a looper binds to the current thread's looper, which the main
        // thread has; any other thread gets a dedicated HandlerThread instead.
        if(AppUtils.isMainThread()) {
            handler = new Handler();
        } else {
            HandlerThread run = new HandlerThread("ClockHandlerThread");
            run.start();
            handlerThread = run;
            handler = new Handler(run.getLooper());
        }

        tickTask = new Runnable() {
            @Override
            public void run() {
                tick(1000L);
                // schedule the next tick on the next whole second of uptime
                long uptimeInMillis = SystemClock.uptimeMillis();
                // Aligns to the next whole second of uptime: at uptime 12345 ms the next run is at
                // 13000, and at exactly 13000 it is 14000.
                long nexttime = uptimeInMillis +
                        (1000L - (uptimeInMillis % 1000L));
                // Once stop has nulled these fields, a run already in progress does not reschedule
                // itself.
                if (handler != null && tickTask != null) {
                    handler.postAtTime(tickTask, nexttime);
                }
            }
        };
        // The first tick runs synchronously on the calling thread; because it adds 1000 ms, the
        // second always changes, so listeners get onSecondChanged before start returns.
        tickTask.run();
    }

    public void addListener(TimeListener l) {
        listeners.add(new WeakReference<TimeListener>(l));
    }

    public void stop()
    {
        if (handler != null) {
            handler.removeCallbacks(tickTask);
            handler = null;
        }
        if(tickTask != null) {
            tickTask = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }
}
