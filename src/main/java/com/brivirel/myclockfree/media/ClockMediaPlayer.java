/*
 * Extends MediaPlayer with percent-based volume, a timed fade-out, audio focus for the music
 * stream and forwarding of prepare, completion and stop to a weakly held PlaybackListener.
 * applyVolume always derives the volume from two percents, volumePercent and fadePercent. fadeOut
 * runs a thread that posts falling fade values to PlayerHandler, which applies them unless the
 * player is released, then posts stop, which resets the fade to 100. The released flag gates start
 * and stop; the constructor and reset set it false, release sets it true.
 */
package com.brivirel.myclockfree.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.device.DeviceScreenHelper;
import com.brivirel.myclockfree.utils.AppLog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;

public class ClockMediaPlayer extends MediaPlayer implements AudioManager.OnAudioFocusChangeListener {

    private int focusState = AudioManager.AUDIOFOCUS_NONE;
    private AudioManager audioManager;
    private int streamType = AudioManager.STREAM_MUSIC;
    private PlayerHandler handler;
    private int volumePercent = 10;
    private float fadePercent = 100;
    private boolean released = true;
    /**
     * Held weakly, so a listener that nothing else references can be collected and its callbacks
     * are then skipped.
     */
    private WeakReference<PlaybackListener> listenerRef;
    private Boolean fading = false;

    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingListener;

    public ClockMediaPlayer() {
        super();
        released = false;
        initListeners();
        // Handler() binds to the constructing thread's Looper, so the player must be built on a
        // thread that has one; fade steps and the final stop run there.
        handler = new PlayerHandler(this);
        audioManager = (AudioManager) ClockApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private void initListeners() {
        // Returning false makes MediaPlayer go on to call the completion listener, which restores
        // alarm volume and reports onCompleted after the error. mp is this player, so the
        // overridden stop also runs.
        errorListener = (mp, what, extra) -> {
            mp.stop();
            AppLog.logDebug("ClockMediaPlayer", "onError");
            return false;
        };
        setOnErrorListener(errorListener);

        preparedListener = mp -> {
            // The alarm stream is raised to maximum before playback; completion and stop restore
            // it.
            if (streamType == AudioManager.STREAM_ALARM) {
                DeviceScreenHelper.getInstance().setMaxVolume(AudioManager.STREAM_ALARM);
            }

            // mp.start() goes through the override, which requests focus for the music stream.
            mp.start();
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onPrepared();
            }
        };
        setOnPreparedListener(preparedListener);

        completionListener = mp -> {
            if (streamType == AudioManager.STREAM_ALARM) {
                DeviceScreenHelper.getInstance().restoreVolume(AudioManager.STREAM_ALARM);
            }
            AppLog.logDebug("ClockMediaPlayer", "onCompletion");
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onCompleted();
            }
        };
        setOnCompletionListener(completionListener);

        bufferingListener = (mp, percent) -> AppLog.logDebug("ClockMediaPlayer", "onBufferingUpdate");
        setOnBufferingUpdateListener(bufferingListener);
    }

    public void setFadePercent(float percent) {
        fadePercent = percent;
        applyVolume();
    }

    public void fadeOut(final int durationMillis) {
        if (!fading) {
            fading = true;
            final int startVolume = Math.round(fadePercent);
            Thread fadeThread = new Thread(() -> {
                int volume = startVolume;

                // Integer division, e.g. a fade from 100 over 3000 ms gives 30 ms steps; a
                // duration shorter than the start value gives 0 ms steps.
                long stepDuration = durationMillis / volume;
                if (handler != null) {
                    while (volume > 0) {
                        // The message's what field carries the fade percent; values run from
                        // startVolume down to 1, and silence comes from the posted stop.
                        handler.sendEmptyMessage(volume--);
                        try {
                            Thread.sleep(stepDuration);
                        } catch (InterruptedException e1) {
                            ThrowableExtension.printStackTrace(e1);
                            // The interrupt flag stays set, so every later sleep throws at once
                            // and the remaining steps are sent back to back.
                            Thread.currentThread().interrupt();
                        }
                    }
                    fading = false;
                    // Posted to the handler's thread, after the queued steps; stop then resets
                    // fadePercent to 100.
                    handler.post(() -> ClockMediaPlayer.this.stop());
                }
            });

            fadeThread.start();
        }
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listenerRef = new WeakReference<PlaybackListener>(listener);
    }

    public boolean isReleased() {
        return released;
    }

    private void applyVolume() {
        int maxVol = DeviceScreenHelper.getInstance().getMaxVolume(streamType);
        // The device maximum cancels out: with maxVol 15, volumePercent 10 and fadePercent 50,
        // coeff is 1.5, volume 0.1 after division and 0.05 after the fade.
        float coeff = (maxVol / 100f) * volumePercent;

        float volume = coeff / maxVol;
        // Clamps volumePercent above 100 before the fade is applied.
        if (volume > 1.0f) {
            volume = 1.0f;
        }
        volume = (volume / 100f) * fadePercent;

        AppLog.logDebug("VOLUME_LOG", "percent: " + volumePercent);
        AppLog.logDebug("VOLUME_LOG", "fade percent: " + fadePercent);
        AppLog.logDebug("VOLUME_LOG", "maxVol: " + maxVol);
        AppLog.logDebug("VOLUME_LOG", "setVolume: " + volume);
        // An IllegalStateException or Error from setVolume is logged and swallowed, so the volume
        // setters and fade steps never throw it.
        try {
            super.setVolume(volume, volume);
        } catch (IllegalStateException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Error e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void setVolumePercent(int percent) {
        volumePercent = percent;
        applyVolume();
    }

    /**
     * Focus changes are ignored: playback continues and focusState is left as it is.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    private void requestAudioFocus() {
        // Focus is only requested for the music stream; a state of 2 marks the focus as held.
        if (streamType == AudioManager.STREAM_MUSIC && focusState != 2
                && audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = 2;
        }
    }

    private void abandonAudioFocus() {
        // If abandoning is not granted, focusState stays at 2 and requestAudioFocus skips later
        // requests.
        if (focusState == 2) {
            //Lets abandon audio focus
            if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusState = AudioManager.AUDIOFOCUS_NONE;
            }
        }
    }

    @Override
    public void release() {
        super.release();
        try {
            // Drops queued fade steps and the posted stop; steps sent afterwards are skipped by
            // handleMessage's isReleased check.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        released = true;
    }

    @Override
    public void reset() {
        super.reset();
        // Marks the player as live again, which re-enables start and stop.
        released = false;
    }

    @Override
    public void setAudioStreamType(int streamType) {
        // Stored because the prepared, completion and stop paths and requestAudioFocus branch on
        // it; MediaPlayer applies the stream type only if it is set before prepare.
        this.streamType = streamType;
        super.setAudioStreamType(streamType);
    }

    @Override
    public void start() {
        if (!released) {
            requestAudioFocus();
            super.start();
        }
    }

    @Override
    public void stop() {
        if (!released) {
            super.stop();
            if (streamType == AudioManager.STREAM_ALARM) {
                DeviceScreenHelper.getInstance().restoreVolume(AudioManager.STREAM_ALARM);
            }
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onStopped();
            }
            // Resetting the fade after a fade-out lets the next start play at the full
            // volumePercent again.
            setFadePercent(100);
            abandonAudioFocus();
        }
    }

    /**
     * Static, with a weak reference to the player, so queued messages do not keep a discarded
     * player alive.
     */
    static class PlayerHandler extends Handler {
        private final WeakReference<ClockMediaPlayer> player;

        PlayerHandler(ClockMediaPlayer player) {
            this.player = new WeakReference<ClockMediaPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            ClockMediaPlayer ClockPlayer = player.get();
            if (ClockPlayer != null) {
                if (!ClockPlayer.isReleased()) {
                    ClockPlayer.setFadePercent((float) msg.what);
                }
            }
        }
    }

    /**
     * onPrepared follows start in the prepared listener, onCompleted follows the end of playback
     * or an error, and onStopped comes from stop on a player that is not released.
     */
    public interface PlaybackListener {
        void onPrepared();

        void onCompleted();

        void onStopped();

    }

}
