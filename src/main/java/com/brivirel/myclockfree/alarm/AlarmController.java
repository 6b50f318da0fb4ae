/*
 * Lazily created singleton that owns AlarmManager scheduling for stored alarms. Alarms come from
 * AlarmDao; setAlarm first cancels every stored alarm, then schedules one main broadcast to
 * AlarmReceiver plus optional pre-alarm and go-to-sleep check broadcasts. The earliest non-silent
 * alarm is kept in nearAlarm and the shared cache, weakly held listeners are told of each set and
 * removal, and LocationHolder events on EventBus carry the current alarm. Database reads in
 * reloadAlarms and loadNearAlarmAsync run on the RxJava io scheduler and their results are applied
 * on the Android main thread.
 */
package com.brivirel.myclockfree.alarm;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmCheckScheduler;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.data.SleepModeController;
import com.brivirel.myclockfree.events.LocationHolder;
import com.brivirel.myclockfree.notification.AlarmNotifier;
import com.brivirel.myclockfree.receiver.AlarmReceiver;
import com.brivirel.myclockfree.receiver.CheckGotoSleepReceiver;
import com.brivirel.myclockfree.receiver.WeatherUpdateReceiver;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.AppUtils;
import com.brivirel.myclockfree.utils.TimeUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AlarmController {

    /**
     * Created on first getInstance call, with no locking.
     */
    private static AlarmController instance;

    private AlarmManager alarmManager;
    /**
     * Keyed by a caller-chosen string, so registering a second listener under the same key
     * replaces the first; weak references let a listener be collected without unregistering.
     */
    private HashMap<String, WeakReference<AlarmListener>> listeners;
    /**
     * Earliest alarm last scheduled in non-silent mode; cancelAlarm resets it to null, and it
     * starts null until the constructor's async load delivers a result.
     */
    private PreAlarmAlarm nearAlarm = null;

    private AlarmController() {
        // "alarm" is the value of Context.ALARM_SERVICE.
        alarmManager = (AlarmManager) ClockApplication.getAppContext().getSystemService("alarm");
        listeners = new HashMap<>();
        // Fills nearAlarm in the background at creation; when no active alarm exists nothing is
        // emitted, so no LocationHolder is posted and nearAlarm stays null.
        loadNearAlarmAsync(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            public void onAlarmLoaded(PreAlarmAlarm alarm) {
                nearAlarm = alarm;
                EventBus.getDefault().post(new LocationHolder(alarm));
            }

            @Override
            public void onNext(Object o) {
                onAlarmLoaded((PreAlarmAlarm)o);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Builds and saves an alarm only for the SET_ALARM intent action; for any other action it
     * returns 0, but reloadAlarms still runs so scheduling matches the database either way.
     */
    @TargetApi(9)
    public static long createAlarmFromIntent(Intent intent) {
        long alarmId = 0;
        if ("android.intent.action.SET_ALARM".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // Bundle.getInt yields 0 for a missing extra, so a request without hour or minutes
            // saves an alarm at that default.
            int hour = bundle.getInt("android.intent.extra.alarm.HOUR");
            int minute = bundle.getInt("android.intent.extra.alarm.MINUTES");
            String message = bundle.getString("android.intent.extra.alarm.MESSAGE");
            String notes = message == null ? "" : message;
            // Null when the caller sent no days; that value goes to setRepeatDays as is.
            ArrayList<Integer> daysOfWeek = bundle.getIntegerArrayList("android.intent.extra.alarm.DAYS");
            Alarm alarm = Alarm.newBuilder()
                    .setActive(true)
                    .setHour(hour)
                    .setMinute(minute)
                    .setNotes(notes)
                    .setRepeatDays(daysOfWeek)
                    .setVolume(100)
                    .setVibration(true)
                    .setRingtoneId(1)
                    .build();
            alarmId = alarm.save();
        }
        AlarmController alarmController = getInstance();
        alarmController.reloadAlarms();
        return alarmId;
    }

    /**
     * One PendingIntent per pre-alarm slot; returns null for a null alarm.
     */
    private PendingIntent getAlarmPendingIntent(PreAlarmAlarm alarm, int i) {
        if (alarm != null) {
            Intent intent = new Intent(ClockApplication.getAppContext(), AlarmReceiver.class);
            intent.putExtra("alarm_id", alarm.getId());
            intent.putExtra("is_pre_alarm_id", true);

            // Request code 341 + id + slot keeps slots apart, e.g. id 5 gives 346, 347 and 348 for
            // slots 0 to 2, and the is_pre_alarm_id extra lets the receiver tell these from the
            // main alarm.
            return PendingIntent.getBroadcast(ClockApplication.getAppContext(),
                    (int) (341L + alarm.getId() + i),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return null;
    }

    public static AlarmController getInstance() {
        if (instance == null) {
            instance = new AlarmController();
        }
        return instance;
    }

    /**
     * Times already past are only logged, never scheduled, so a stale trigger is dropped rather
     * than fired at once.
     */
    private void scheduleAlarm(PendingIntent operation, long triggerAtTime, boolean clockAlarm) {
        if (triggerAtTime < System.currentTimeMillis()) {
            AppLog.logDebug("ALARM_LOG", "Alarm time less than current time");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (clockAlarm) {
                    // On Android M and later, clockAlarm uses setAlarmClock, which the system
                    // treats as a user-visible alarm clock and links to the app launch intent.
                    AlarmManager.AlarmClockInfo clockInfo = new AlarmManager.AlarmClockInfo(triggerAtTime, getAppLaunchIntent());
                    alarmManager.setAlarmClock(clockInfo, operation);
                    AppLog.logDebug("ALARM_LOG", "ADD STRICTLY");
                } else {
                    // Non-clock entries use setExactAndAllowWhileIdle so they still fire while the
                    // device idles.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, operation);
                    AppLog.logDebug("ALARM_LOG", "ADD NOT STRICTLY");
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // KitKat to Lollipop use setExact, since from KitKat plain set may be batched and
                // delayed.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, operation);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, operation);
            }
        }
    }

    private void showRemainingTime(long time) {
        String text = formatRemainingTime(time);
        Toast.makeText(ClockApplication.getAppContext(), text, Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("unused")
    private String formatRemainingTime(long alarmTime) {
        long timeDiff = alarmTime - System.currentTimeMillis();
        // Whole-hour and minute parts of the gap, e.g. 26 h 30 min (95,400,000 ms) gives hours 26
        // and minutes 1590 % 60 = 30.
        long hours = timeDiff / (1000 * 60 * 60);
        long minutes = timeDiff / (1000 * 60) % 60;
        // Days are split off before hours are reduced, so 26 hours becomes 1 day and 2 hours.
        long days = hours / 24;
        hours = hours % 24;
        String dayText = days == 0 ? "" : ClockApplication.getAppResources().getQuantityString(R.plurals.plurals_day, (int) days, (int) days);
        String minuteText = minutes == 0 ? "" : ClockApplication.getAppResources().getQuantityString(R.plurals.plurals_minute, (int) minutes, (int) minutes);
        String hourText = hours == 0 ? "" : ClockApplication.getAppResources().getQuantityString(R.plurals.plurals_hour, (int) hours, (int) hours);
        // Bit 0 is set for days, bit 1 for hours, bit 2 for minutes; 1 day 2 h 30 min gives 1|2|4
        // = 7, and 2 h exactly gives 2, so the alarm_set array needs eight patterns.
        int caseIndex = (days > 0 ? 1 : 0) | (hours > 0 ? 1 : 0) << 1 | (minutes > 0 ? 1 : 0) << 2;
        // Each pattern receives all three texts in day, hour, minute order; an empty text stands
        // for a zero part.
        String pattern = ClockApplication.getAppResources().getStringArray(R.array.alarm_set)[caseIndex];
        return String.format(pattern, dayText, hourText, minuteText);
    }

    /**
     * Request code 340 + id gives each alarm its own sleep check; with a null alarm the fixed code
     * 340 is used and no alarm_id extra is added.
     */
    private PendingIntent getSleepCheckIntent(PreAlarmAlarm alarm) {
        Intent intent = new Intent(ClockApplication.getAppContext(), CheckGotoSleepReceiver.class);
        if (alarm != null) {
            intent.putExtra("alarm_id", alarm.getId());
            return PendingIntent.getBroadcast(ClockApplication.getAppContext(), (int) (340L + alarm.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getBroadcast(ClockApplication.getAppContext(), 340, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Entries whose listener was collected are skipped but stay in the map; iteration order of the
     * HashMap is unspecified.
     */
    private void notifyAlarmSet(PreAlarmAlarm alarm) {
        for (Map.Entry<String, WeakReference<AlarmListener>> listener : this.listeners.entrySet()) {
            String clsName = listener.getKey();
            WeakReference<AlarmListener> callback = listener.getValue();
            if (callback.get() != null) {
                callback.get().onAlarmSet(alarm);
                AppLog.logDebug("ALARM_CONTROLLER", "notifySetAlarm for class " + clsName);
            }
        }
    }

    private void notifyAlarmRemoved(PreAlarmAlarm alarm) {
        for (Map.Entry<String, WeakReference<AlarmListener>> listener : this.listeners.entrySet()) {
            String clsName = listener.getKey();
            WeakReference<AlarmListener> callback = listener.getValue();
            if (callback.get() != null) {
                callback.get().onAlarmRemoved(alarm);
                AppLog.logDebug("ALARM_CONTROLLER",
                        "notifyRemoveAlarm for class " + clsName);
            }
        }
    }

    /**
     * Does nothing when no stored alarm has this id.
     */
    public void cancelAlarmById(long id) {
        AlarmDao alarmDao = new AlarmDao();
        PreAlarmAlarm alarm = alarmDao.getAlarmById(id);
        if (alarm != null) {
            cancelAlarm(alarm);
        }
    }

    public void createAlarm(Alarm alarm) {
        PreAlarmAlarm preAlarmAlarm = new PreAlarmAlarm(alarm);
        this.removeAlarm(preAlarmAlarm);
    }

    public void removeAlarm(PreAlarmAlarm alarm) {
        showRemainingTime(alarm.getNextTime());
    }

    /**
     * cancelAllAlarms runs first, so at most one alarm is scheduled from here at a time, and a
     * null alarm just clears everything.
     */
    public void setAlarm(PreAlarmAlarm alarm, boolean isClockAlarm) {
        cancelAllAlarms();
        if (alarm != null) {
            AppLog.logDebug("ALCON", "ADD ALARM: " + alarm.getId());
            PendingIntent operation = getAlarmIntent(alarm, isClockAlarm);
            // Silent mode uses the silent time and the silent request code; the main entry is
            // always scheduled as a clock alarm.
            scheduleAlarm(operation, isClockAlarm ? alarm.getSilentAlarmTime() : alarm.getNextTime(), true);

            // Only the non-silent path records the last time in the database, caches the alarm,
            // updates nearAlarm and tells listeners.
            if (!isClockAlarm) {
                AlarmDao alarmDao = new AlarmDao();
                alarmDao.updateLastTime(alarm.getId(), alarm.getNextTime());
                ClockApplication.getSharedCache().cacheAlarm(alarm);
                nearAlarm = alarm;
                notifyAlarmSet(nearAlarm);
            }

            // When an event already exists for tomorrow, the pending next-day check notification
            // is cancelled.
            AlarmCheckScheduler alarmCheck = new AlarmCheckScheduler();
            if (alarmCheck.hasEventTomorrow()) {
                new AlarmNotifier(ClockApplication.getAppContext()).cancelNextDayAlarmCheck();
            }

            ClockApplication.getInstance().sendHeroRefresh();

            // The go-to-sleep check is added only when the setting is on, the alarm's next hour is
            // 3 to 12 inclusive, and the check time is not yet past; e.g. an alarm at 14:00 gets
            // none.
            if (ClockApplication.getSharedStorage().isCheckGoToSleep()) {
                long alarmReminder = alarm.getActiveWindowTime();
                AppLog.logDebugFormat("GOTO_SLEEP_LOG", "TRY TO ADD ALARM FOR %s AT %s", alarm.getTimeText(), TimeUtils.formatTime(alarmReminder));
                int hour = alarm.getNextAlarmCalendar().get(Calendar.HOUR_OF_DAY);
                if (hour >= 3 && hour <= 12) {
                    AppLog.logDebugFormat("GOTO_SLEEP_LOG", "CHECK TIME 3-12 OK %s AT %s", alarm.getTimeText(), TimeUtils.formatTime(alarmReminder));
                    if (alarmReminder >= System.currentTimeMillis()) {
                        scheduleAlarm(getSleepCheckIntent(alarm), alarmReminder, false);
                        AppLog.logDebugFormat("GOTO_SLEEP_LOG", "ADD ALARM FOR %s AT %s", alarm.getTimeText(), TimeUtils.formatTime(alarmReminder));
                    } else {
                        AppLog.logDebugFormat("GOTO_SLEEP_LOG", "SKIP BY TIME %s > %s", TimeUtils.formatTime(System.currentTimeMillis()), TimeUtils.formatTime(alarmReminder));
                    }
                }
            }

            // Pre-alarms are skipped in silent mode; each entry in getPreAlarmTimes becomes one
            // broadcast in its own slot.
            if (alarm.isPreAlarm() && !isClockAlarm) {
                ArrayList<Long> preAlarmTimes = alarm.getPreAlarmTimes();
                for (int i = 0; i < preAlarmTimes.size(); i++) {
                    PendingIntent preAlarmPendingIntent = getAlarmPendingIntent(alarm, i);
                    if (preAlarmPendingIntent != null) {
                        Calendar calendar = TimeUtils.getCalendar();
                        calendar.setTimeInMillis(preAlarmTimes.get(i));
                        AppLog.logDebug("FRONTIER", calendar.toString());
                        scheduleAlarm(preAlarmPendingIntent, preAlarmTimes.get(i), false);
                    }
                }
            }
        }
    }

    /**
     * Emits at most one alarm, the earliest active one, then completes; with no alarm only
     * onComplete is called.
     */
    public void loadNearAlarmAsync(Observer<PreAlarmAlarm> callback) {
        Observable.create((ObservableOnSubscribe<PreAlarmAlarm>) emitter -> {
            if (!emitter.isDisposed()) {
                AlarmDao alarmDao = new AlarmDao();
                PreAlarmAlarm earliestActiveAlarm = alarmDao.getEarliestActiveAlarm();
                AppLog.logDebug("ALARM_CONTROLLER", "loadNearAlarmAsync " + earliestActiveAlarm);
                if (earliestActiveAlarm != null) {
                    emitter.onNext(earliestActiveAlarm);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Removing a key that is not present changes nothing.
     */
    public void unregisterListener(String cls) {
        if (this.listeners.containsKey(cls)) {
            this.listeners.remove(cls);
        }
    }

    public void registerListener(String cls, AlarmListener listener) {
        this.listeners.put(cls, new WeakReference<>(listener));
    }

    /**
     * FLAG_UPDATE_CURRENT reuses the PendingIntent matching this receiver and request code and
     * refreshes its extras, which is also how cancel finds the one scheduled earlier.
     */
    protected PendingIntent getAlarmIntent(PreAlarmAlarm alarm, boolean silentAlarm) {
        Intent intent = new Intent(ClockApplication.getAppContext(), AlarmReceiver.class);
        intent.putExtra("alarm_id", alarm.getId());
        return PendingIntent.getBroadcast(ClockApplication.getAppContext(),
                silentAlarm ? alarm.getSilentRequestCode() : alarm.getRequestCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reads synchronously on the caller's thread; reloadAlarms calls it on the io scheduler.
     */
    public PreAlarmAlarm loadNearAlarm() {
        AppLog.logDebug("ALARM_CONTROLLER", "loadNearAlarm " + AppUtils.describeThread());
        AlarmDao alarmDao = new AlarmDao();
        return alarmDao.getEarliestActiveAlarm();
    }

    /**
     * Cancels the non-silent main entry, the weather update shared by all alarms, the sleep check
     * and pre-alarm slots 0 to 2, then resets the cached state and notifies listeners.
     */
    public void cancelAlarm(PreAlarmAlarm alarm) {
        alarmManager.cancel(getAlarmIntent(alarm, false));
        // Request code 333 is not tied to any alarm, so cancelling any one alarm also cancels the
        // weather update.
        alarmManager.cancel(getWeatherUpdateIntent());
        alarmManager.cancel(getSleepCheckIntent(alarm));
        for (int i = 0; i < 3; i++) {
            PendingIntent preAlarmPendingIntent = getAlarmPendingIntent(alarm, i);
            if (preAlarmPendingIntent != null) {
                alarmManager.cancel(preAlarmPendingIntent);
            }
        }
        ClockApplication.getInstance().sendHeroRefresh();
        // Clearing the cache and nearAlarm here means that after cancelAllAlarms, nearAlarm is
        // null whenever at least one alarm was stored.
        ClockApplication.getSharedCache().clear();
        this.nearAlarm = null;
        notifyAlarmRemoved(alarm);
    }

    /**
     * Re-reads the nearest active alarm and reschedules it through setAlarm; onComplete sets the
     * next-day check and posts whatever nearAlarm holds, which may be null.
     */
    public void reloadAlarms() {
        Observable.create((ObservableOnSubscribe<PreAlarmAlarm>) emitter -> {
            if (!emitter.isDisposed()) {
                PreAlarmAlarm newNearAlarm = loadNearAlarm();
                if (newNearAlarm != null) {
                    emitter.onNext(newNearAlarm);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    // Set when an alarm arrives, so onComplete can tell an empty database from a
                    // loaded alarm.
                    private boolean loaded = false;

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onAlarmLoaded((PreAlarmAlarm)o);
                    }

                    // Clears the cache before setAlarm so nothing from the previous alarm survives
                    // if scheduling stops early.
                    public void onAlarmLoaded(PreAlarmAlarm alarm) {
                        loaded = true;
                        ClockApplication.getSharedCache().clear();
                        setAlarm(alarm, false);
                        if (alarm != null) {
                            SleepModeController controller = new SleepModeController();
                            controller.refreshSleepState();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After an error onComplete is not called, so neither the next-day check
                        // nor the LocationHolder event happens.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // The next-day check is set with or without an active alarm: it is the
                        // reminder for having none.
                        if (!loaded) {
                            // With no active alarm this cancels every stored entry and schedules
                            // nothing.
                            setAlarm(null, false);
                        }
                        new AlarmCheckScheduler().scheduleCheck();
                        // nearAlarm is the alarm just scheduled, or null when cancelling cleared
                        // it.
                        EventBus.getDefault().post(new LocationHolder(nearAlarm));
                    }
                });
    }

    /**
     * Counterpart of cancelAlarm for silent entries: it leaves pre-alarms, nearAlarm and listeners
     * as they are.
     */
    public void cancelAlarmSilently(PreAlarmAlarm alarm) {
        alarmManager.cancel(getAlarmIntent(alarm, true));
        alarmManager.cancel(getWeatherUpdateIntent());
        alarmManager.cancel(getSleepCheckIntent(alarm));
        ClockApplication.getInstance().sendHeroRefresh();
        ClockApplication.getSharedCache().clear();
    }

    /**
     * Reads synchronously on the caller's thread.
     */
    public PreAlarmAlarm getNextAlarm() {
        AlarmDao alarmDao = new AlarmDao();
        return alarmDao.findNextAlarm(false);
    }

    /**
     * @return данной функцией был обновлен будильник
     */
    public boolean refreshNearAlarm() {
        // Schedules the upcoming alarm as a silent entry, which first cancels every stored alarm.
        // LocationHolder is posted in both branches, with null when there is none.
        AlarmDao alarmDao = new AlarmDao();
        PreAlarmAlarm nearAlarm = alarmDao.getUpcomingAlarm();
        if (nearAlarm == null) {
            EventBus.getDefault().post(new LocationHolder(null));
            return false;
        } else {
            // Silent mode skips the database time update, the cache, nearAlarm, listeners and
            // pre-alarms; only the main entry and sleep check are scheduled.
            setAlarm(nearAlarm, true);
            EventBus.getDefault().post(new LocationHolder(nearAlarm));
            return true;
        }
    }

    /**
     * Calls cancelAlarm for each stored alarm, so listeners get one onAlarmRemoved per alarm,
     * active or not.
     */
    public void cancelAllAlarms() {
        AlarmDao alarmDao = new AlarmDao();
        ArrayList<PreAlarmAlarm> allAlarms = alarmDao.getAllAlarms();
        for (int i = 0; i < allAlarms.size(); i++) {
            cancelAlarm(allAlarms.get(i));
        }
    }

    protected PendingIntent getWeatherUpdateIntent() {
        Intent intent = new Intent(ClockApplication.getAppContext(), WeatherUpdateReceiver.class);
        return PendingIntent.getBroadcast(ClockApplication.getAppContext(), 333, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Used as the show intent of setAlarmClock; request code 0 and flags 0 mean every call yields
     * the same PendingIntent.
     */
    protected PendingIntent getAppLaunchIntent() {
        Intent launchIntent = ClockApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(ClockApplication.getAppContext().getPackageName());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(ClockApplication.getAppContext(), 0, launchIntent, 0);
    }

    public PreAlarmAlarm getCachedNearAlarm() {
        return this.nearAlarm;
    }

    /**
     * Reads the cached nearAlarm at subscribe time, not at creation, and has no scheduler, so it
     * runs on the subscriber's thread; with no cached alarm it only completes.
     */
    public Observable<PreAlarmAlarm> getNearAlarmObservable() {
        return Observable.create((ObservableOnSubscribe<PreAlarmAlarm>) emitter -> {
            if (!emitter.isDisposed()) {
                PreAlarmAlarm nearAlarm = getCachedNearAlarm();
                if (nearAlarm != null) {
                    emitter.onNext(nearAlarm);
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Интерфейс слушателя будильника
     */
    public interface AlarmListener {
        /**
         * Called from setAlarm only for non-silent scheduling, on the thread that called setAlarm.
         */
        void onAlarmSet(PreAlarmAlarm alarm);

        /**
         * Called once per cancelled alarm with the alarm that was cancelled.
         */
        void onAlarmRemoved(PreAlarmAlarm alarm);
    }
}
