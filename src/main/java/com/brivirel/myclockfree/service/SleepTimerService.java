package com.brivirel.myclockfree.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.data.SelectedMusicDao;
import com.brivirel.myclockfree.listeners.StateListener;
import com.brivirel.myclockfree.media.ClockMediaPlayer;
import com.brivirel.myclockfree.media.LoopingPlayer;
import com.brivirel.myclockfree.timer.CountdownTimer;
import com.brivirel.myclockfree.utils.AppLog;

import java.util.ArrayList;

/**
 * The sleep timer. For the set duration it loops the chosen white noise (LoopingPlayer) or plays
 * the selected tracks in turn, in stored or random order, at the sleep-timer volume. When the time
 * is up the sound fades out over FADE_OUT_MILLIS and stops.
 */
public class SleepTimerService extends Service {

    public static final int FADE_OUT_MILLIS = 5000;
    private static final int FADE_STEP_MILLIS = 100;
    private static final String TAG = "SleepTimerService";

    public enum PlayType {
        WHITE_NOISE, TRACK
    }

    public interface SleepTimerListener {
        void onStarted();

        void onPaused();

        void onStopped();

        void onFinished();

        void onTimeUpdated(int hours, int minutes, int seconds);

        void onTrackChanged(RingtoneInfo track);
    }

    public class LocalBinder extends Binder {
        public SleepTimerService getService() {
            return SleepTimerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final ArrayList<SleepTimerListener> listeners = new ArrayList<SleepTimerListener>();
    /** The listener of the sleep-timer screen, replaced each time that screen binds. */
    private SleepTimerListener screenListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountdownTimer countdown;
    private PlayType playType = PlayType.WHITE_NOISE;
    private ArrayList<RingtoneInfo> tracks = new ArrayList<RingtoneInfo>();
    private int trackIndex;
    private ClockMediaPlayer trackPlayer;
    private LoopingPlayer noisePlayer;
    private boolean active;
    private boolean paused;
    private int volume;
    private int fadeLeft;

    /** Held here because ClockMediaPlayer keeps its listener weakly. */
    private final ClockMediaPlayer.PlaybackListener trackListener = new ClockMediaPlayer.PlaybackListener() {
        @Override
        public void onPrepared() {
            // a track picked or prepared while paused waits for the resume
            if (paused && trackPlayer != null) {
                trackPlayer.pause();
            }
        }

        @Override
        public void onCompleted() {
            // the next track follows only while the timer runs; a fading or stopped player ends
            handler.post(() -> {
                if (active && !paused) {
                    nextTrack();
                }
            });
        }

        @Override
        public void onStopped() {
        }
    };

    private final Runnable fadeStep = new Runnable() {
        @Override
        public void run() {
            fadeLeft -= FADE_STEP_MILLIS;
            if (fadeLeft <= 0) {
                releasePlayers();
                for (SleepTimerListener l : copyListeners()) l.onStopped();
                return;
            }
            float percent = 100f * fadeLeft / FADE_OUT_MILLIS;
            if (trackPlayer != null) trackPlayer.setFadePercent(percent);
            if (noisePlayer != null) noisePlayer.setFadePercent(percent);
            handler.postDelayed(this, FADE_STEP_MILLIS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        countdown = new CountdownTimer(new StateListener() {
            @Override
            public void onTimerStarted() {
                for (SleepTimerListener l : copyListeners()) l.onStarted();
            }

            @Override
            public void onTimerResumed() {
                for (SleepTimerListener l : copyListeners()) l.onStarted();
            }

            @Override
            public void onTimerPaused() {
                for (SleepTimerListener l : copyListeners()) l.onPaused();
            }

            @Override
            public void onTimerReset() {
            }

            @Override
            public void onTimerTick() {
                for (SleepTimerListener l : copyListeners())
                    l.onTimeUpdated(countdown.getRemainingHours(), countdown.getRemainingMinutes(), countdown.getRemainingSeconds());
            }

            @Override
            public void onTimerFinished() {
                // The timer is over before the listeners hear of it; the sound fades out after.
                active = false;
                paused = false;
                fadeLeft = FADE_OUT_MILLIS;
                handler.postDelayed(fadeStep, FADE_STEP_MILLIS);
                for (SleepTimerListener l : copyListeners()) l.onFinished();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        active = false;
        countdown.reset();
        releasePlayers();
        listeners.clear();
        screenListener = null;
        super.onDestroy();
    }

    private ArrayList<SleepTimerListener> copyListeners() {
        ArrayList<SleepTimerListener> copy = new ArrayList<SleepTimerListener>(listeners);
        if (screenListener != null && !copy.contains(screenListener)) {
            copy.add(screenListener);
        }
        return copy;
    }

    public void addListener(SleepTimerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SleepTimerListener listener) {
        listeners.remove(listener);
    }

    public void setListener(SleepTimerListener listener) {
        screenListener = listener;
    }

    public void clearListeners() {
        listeners.clear();
        screenListener = null;
    }

    /** True from start until the timer ends or is stopped, paused time included. */
    public boolean isRunning() {
        return active;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCountingDown() {
        return active;
    }

    /** True while the timer runs and its sound is not paused. */
    public boolean isPlaying() {
        return active && !paused;
    }

    public boolean isPaused() {
        return active && paused;
    }

    public CountdownTimer getTimer() {
        return countdown;
    }

    public CountdownTimer getCountdown() {
        return countdown;
    }

    public PlayType getPlayType() {
        return playType;
    }

    public int getTrackCount() {
        return tracks.size();
    }

    public String getTrackTitle() {
        if (playType == PlayType.TRACK && trackIndex < tracks.size()) {
            return tracks.get(trackIndex).title;
        }
        return RingtoneCatalog.getDefaultNoise().title;
    }

    public void setDuration(int seconds) {
        countdown.setDuration(seconds);
    }

    /**
     * Plays the white noise when it is chosen or no track is selected, else the selected tracks
     * (shuffled when random order is on), and counts the set duration down.
     */
    public void start() {
        AppSettings settings = ClockApplication.getSharedStorage();
        volume = settings.getSleepTimerVolume();
        SelectedMusicDao dao = new SelectedMusicDao();
        // reads the device music again when it was empty, e.g. before the storage permission
        RingtoneCatalog.getMusic();
        tracks = settings.isWhiteNoise() ? new ArrayList<RingtoneInfo>()
                : settings.isRandomOrder() ? dao.getRandomSelectedSongs() : dao.getSelectedSongs();
        playType = tracks.isEmpty() ? PlayType.WHITE_NOISE : PlayType.TRACK;
        trackIndex = 0;
        active = true;
        paused = false;
        playSound();
        countdown.start();
    }

    /** Stops the timer and its sound at once. */
    public void stop() {
        boolean wasActive = active;
        active = false;
        paused = false;
        countdown.reset();
        releasePlayers();
        if (wasActive) {
            for (SleepTimerListener l : copyListeners()) l.onStopped();
        }
    }

    public void setVolume(int percent) {
        volume = percent;
        if (trackPlayer != null) trackPlayer.setVolumePercent(percent);
        if (noisePlayer != null) noisePlayer.updateVolume();
    }

    /** Pauses the sound and the countdown together, or resumes both. */
    public void togglePlayPause() {
        if (!active) {
            return;
        }
        if (paused) {
            paused = false;
            if (trackPlayer != null) {
                trackPlayer.start();
            } else {
                playSound();
            }
            countdown.start();
        } else {
            paused = true;
            if (trackPlayer != null) {
                trackPlayer.pause();
            } else {
                releasePlayers();
            }
            countdown.pause();
        }
    }

    public void nextTrack() {
        skip(1);
    }

    public void previousTrack() {
        skip(-1);
    }

    private void skip(int step) {
        if (!active || playType != PlayType.TRACK || tracks.isEmpty()) {
            return;
        }
        trackIndex = (trackIndex + step + tracks.size()) % tracks.size();
        playSound();
    }

    private void playSound() {
        releasePlayers();
        if (playType == PlayType.WHITE_NOISE) {
            noisePlayer = LoopingPlayer.create(this, RingtoneCatalog.getDefaultNoise().uri);
            return;
        }
        RingtoneInfo track = tracks.get(trackIndex);
        play(track, volume);
        for (SleepTimerListener l : copyListeners()) l.onTrackChanged(track);
    }

    /** Plays the track through the service's player at the given volume until stop(). */
    public void play(RingtoneInfo track, int percent) {
        releasePlayers();
        trackPlayer = new ClockMediaPlayer();
        trackPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        trackPlayer.setVolumePercent(percent);
        trackPlayer.setPlaybackListener(trackListener);
        try {
            trackPlayer.setDataSource(this, track.uri);
            trackPlayer.prepare();
        } catch (Exception e) {
            AppLog.logErrorWithThrowable(TAG, "cannot play " + track.uri, e);
            trackPlayer.release();
            trackPlayer = null;
            // an unplayable track leaves the timer's list; the next one, or the white noise, follows
            if (active && playType == PlayType.TRACK && tracks.remove(track)) {
                if (tracks.isEmpty()) {
                    playType = PlayType.WHITE_NOISE;
                } else if (trackIndex >= tracks.size()) {
                    trackIndex = 0;
                }
                handler.post(() -> {
                    if (active && !paused && trackPlayer == null && noisePlayer == null) {
                        playSound();
                    }
                });
            }
        }
    }

    private void releasePlayers() {
        handler.removeCallbacks(fadeStep);
        if (trackPlayer != null) {
            trackPlayer.stop();
            trackPlayer.release();
            trackPlayer = null;
        }
        if (noisePlayer != null) {
            noisePlayer.release();
            noisePlayer = null;
        }
    }
}
