/*
 * Drives the countdown through a CountdownTimer whose StateListener fans each state change out to
 * the bound TimerListeners and then redraws the notification. At zero, startPlayer builds a
 * looping alarm-stream player, and a non-null player is what marks the ringing state. The
 * notification's actions come back as intents to onStartCommand, which routes them to the same
 * methods the bound screens call, so both paths share one state. updateNotification runs after
 * each change and leaves the foreground once neither the countdown nor the ringing is active.
 */
package com.brivirel.myclockfree.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.listeners.StateListener;
import com.brivirel.myclockfree.media.ClockMediaPlayer;
import com.brivirel.myclockfree.timer.CountdownTimer;
import com.brivirel.myclockfree.utils.AppLog;

import java.util.ArrayList;

/**
 * The countdown timer. It counts the set duration down with a CountdownTimer and, at zero, rings
 * the sound stored under cd_timer_media_id at the countdown volume until stopPlayer silences it.
 * Every screen starts and binds it; while it counts or rings it stays in the foreground with a
 * notification whose actions pause, resume, stop and silence it.
 */
public class TimerService extends Service {

    /**
     * Action strings of the notification's buttons, matched in onStartCommand; each gets its own
     * PendingIntent through actionIntent.
     */
    public static final String ACTION_PAUSE = "com.brivirel.myclockfree.timer.PAUSE";
    public static final String ACTION_RESUME = "com.brivirel.myclockfree.timer.RESUME";
    public static final String ACTION_STOP = "com.brivirel.myclockfree.timer.STOP";
    private static final int NOTIFICATION_ID = 4711;
    private static final String TAG = "TimerService";

    public interface TimerListener {
        void onCountdownStarted();

        void onPaused();

        void onReset();

        void onCancelled();

        void onStopped();

        void onTimerFinished();

        void onAlarmStarted();

        void onTimeUpdated(int hours, int minutes, int seconds);
    }

    public class LocalBinder extends Binder {
        public TimerService getService() {
            return TimerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final ArrayList<TimerListener> listeners = new ArrayList<TimerListener>();
    private CountdownTimer countdown;
    private ClockMediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        countdown = new CountdownTimer(new StateListener() {
            @Override
            public void onTimerStarted() {
                for (TimerListener l : copyListeners()) l.onCountdownStarted();
                updateNotification();
            }

            @Override
            public void onTimerResumed() {
                for (TimerListener l : copyListeners()) l.onCountdownStarted();
                updateNotification();
            }

            @Override
            public void onTimerPaused() {
                for (TimerListener l : copyListeners()) l.onPaused();
                updateNotification();
            }

            @Override
            public void onTimerReset() {
                for (TimerListener l : copyListeners()) l.onReset();
                updateNotification();
            }

            @Override
            public void onTimerTick() {
                for (TimerListener l : copyListeners())
                    l.onTimeUpdated(countdown.getRemainingHours(), countdown.getRemainingMinutes(), countdown.getRemainingSeconds());
                updateNotification();
            }

            @Override
            public void onTimerFinished() {
                // The player starts before the listeners hear of the finish, so isPlaying is
                // already true inside onTimerFinished and onAlarmStarted, and startPlayer has
                // already switched the notification to its done state.
                startPlayer();
                for (TimerListener l : copyListeners()) l.onTimerFinished();
                for (TimerListener l : copyListeners()) l.onAlarmStarted();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an intent with no action as from a plain start, matches no branch and
        // changes nothing.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PAUSE.equals(action)) {
            pauseTimer();
        } else if (ACTION_RESUME.equals(action)) {
            startTimer();
        } else if (ACTION_STOP.equals(action)) {
            // One stop button serves both states: while ringing it silences, otherwise it cancels
            // the countdown.
            if (isPlaying()) {
                stopPlayer();
            } else {
                stopTimer();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Only a counting or paused countdown is reset; the ringing player is released right after
        // either way.
        if (isCountingDown()) {
            countdown.reset();
        }
        releasePlayer();
        listeners.clear();
        super.onDestroy();
    }

    private ArrayList<TimerListener> copyListeners() {
        // Callbacks iterate a copy, so a listener may add or remove listeners while being told
        // without disturbing the loop.
        return new ArrayList<TimerListener>(listeners);
    }

    public void addListener(TimerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TimerListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public CountdownTimer getCountdown() {
        return countdown;
    }

    /**
     * True while the finished timer rings.
     */
    public boolean isPlaying() {
        return player != null;
    }

    /**
     * True from the start of a countdown until it finishes or is stopped, paused time included.
     */
    public boolean isCountingDown() {
        return countdown.isRunning() || countdown.isPaused();
    }

    public boolean isActive() {
        return isCountingDown() || isPlaying();
    }

    public boolean isRunning() {
        return isActive();
    }

    public void setTimerDuration(int seconds) {
        countdown.setDuration(seconds);
    }

    /**
     * Silences a ringing timer and counts the set duration down from the start.
     */
    public void resetCountdown() {
        // The ringing player is released quietly, with no onStopped, before the countdown restarts
        // from the full duration.
        releasePlayer();
        countdown.restart();
    }

    /**
     * Starts the countdown, or resumes it where it was paused.
     */
    public void startTimer() {
        // While ringing, a start or the resume action is ignored; the ringing has to be silenced
        // first.
        if (isPlaying()) {
            return;
        }
        countdown.start();
    }

    public void pauseTimer() {
        // Pausing is ignored unless the countdown is running, so pausing an idle or already paused
        // countdown changes nothing.
        if (countdown.isRunning()) {
            countdown.pause();
        }
    }

    /**
     * Cancels the countdown before it rings.
     */
    public void stopTimer() {
        // told before the reset, while the elapsed time is still known
        for (TimerListener l : copyListeners()) l.onCancelled();
        countdown.reset();
        // onStopped is sent after the reset, so listeners see the cleared countdown.
        for (TimerListener l : copyListeners()) l.onStopped();
    }

    /**
     * Silences the ringing timer.
     */
    public void stopPlayer() {
        // releasePlayer reports whether a player existed, so onStopped goes out only when
        // something was ringing; the notification is refreshed either way, which drops it when
        // nothing else is active.
        if (releasePlayer()) {
            for (TimerListener l : copyListeners()) l.onStopped();
        }
        updateNotification();
    }

    public void setVolume(int percent) {
        // Only a ringing player changes; the next ring reads the countdown volume from storage
        // again.
        if (player != null) {
            player.setVolumePercent(percent);
        }
    }

    private void startPlayer() {
        // Any earlier player is released so that only one ring sounds.
        releasePlayer();
        RingtoneInfo sound = RingtoneCatalog.getSoundById(ClockApplication.getSharedStorage().getCountdownMediaId());
        if (sound == null) {
            sound = RingtoneCatalog.getPresetById(1);
        }
        // Preset 1 replaces a stored id that has no sound, and also a sound that fails to prepare;
        // the retry is skipped when its uri is the one that just failed.
        RingtoneInfo fallback = RingtoneCatalog.getPresetById(1);
        // A sound that cannot play gives way to the first preset.
        if (!preparePlayer(sound) && fallback != null && !fallback.uri.equals(sound.uri)) {
            // The failed player is released here; preparePlayer then assigns a new one to player.
            player.release();
            preparePlayer(fallback);
        }
        updateNotification();
    }

    private boolean preparePlayer(RingtoneInfo sound) {
        // Each call replaces player; on failure the new player stays assigned and false is
        // returned, leaving its release to the caller.
        player = new ClockMediaPlayer();
        // The alarm stream and looping keep the sound ringing until stopPlayer or resetCountdown
        // releases it.
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        player.setLooping(true);
        player.setVolumePercent(ClockApplication.getSharedStorage().getCountdownVolume());
        try {
            player.setDataSource(getApplicationContext(), sound.uri);
            player.prepare();
            return true;
        } catch (Exception e) {
            AppLog.logErrorWithThrowable(TAG, "cannot play " + sound.uri, e);
            return false;
        }
    }

    /**
     * Returns false when nothing was ringing, which stopPlayer uses to decide whether to notify.
     */
    private boolean releasePlayer() {
        if (player == null) {
            return false;
        }
        player.stop();
        player.release();
        player = null;
        return true;
    }

    private PendingIntent actionIntent(String action) {
        // The request code comes from the action's hash, so the three actions keep separate
        // PendingIntents, and FLAG_UPDATE_CURRENT refreshes each one on every redraw.
        return PendingIntent.getService(this, action.hashCode(), new Intent(this, TimerService.class).setAction(action), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shows the time left (or that the timer is done) while the timer counts or rings, and leaves
     * the foreground otherwise. A tap opens the timers screen.
     */
    private void updateNotification() {
        // Leaving the foreground with true also removes the notification, e.g. after stopPlayer
        // silences a finished timer or stopTimer cancels one.
        if (!isActive()) {
            stopForeground(true);
            return;
        }
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // the main screen reads the timer extra only from an intent that names its deep-link source
        open.putExtra("deep_link_source", "timer notification");
        open.putExtra("intent_extra_open_timer_fragment", true);
        String text;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_notification_gp)
                .setContentTitle(getString(R.string.timer))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 66672, open, PendingIntent.FLAG_UPDATE_CURRENT));
        // Three states give three layouts: ringing shows the total and a stop action in the alarm
        // category, paused offers resume and stop, and counting shows the time left with pause and
        // stop.
        if (isPlaying()) {
            text = countdown.getTotalFormatted() + " " + getString(R.string.done);
            builder.setCategory(NotificationCompat.CATEGORY_ALARM)
                    .addAction(0, getString(R.string.btn_stop), actionIntent(ACTION_STOP));
        } else if (countdown.isPaused()) {
            text = getString(R.string.timer_paused);
            builder.addAction(0, getString(R.string.timer_resume), actionIntent(ACTION_RESUME))
                    .addAction(0, getString(R.string.btn_stop), actionIntent(ACTION_STOP));
        } else {
            text = countdown.getRemainingFormatted();
            builder.addAction(0, getString(R.string.timer_pause), actionIntent(ACTION_PAUSE))
                    .addAction(0, getString(R.string.btn_stop), actionIntent(ACTION_STOP));
        }
        Notification notification = builder.setContentText(text).build();
        // startForeground runs on every redraw; repeated calls with the same id update the shown
        // notification in place.
        startForeground(NOTIFICATION_ID, notification);
    }
}
