package com.brivirel.myclockfree.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.utils.AppLog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

/**
 * Loops one Uri. On Jelly Bean and later, two chained players allow gapless repeats; older
 * versions fall back to setLooping.
 */
@SuppressWarnings("ALL")
public class LoopingPlayer {
	public static final String TAG = LoopingPlayer.class.getSimpleName();
	private Context context = null;
	private Uri uri = null;
	private int loopCount = 1;
	private float fadePercent = 100;

	private ClockMediaPlayer currentPlayer = null;
	private ClockMediaPlayer nextPlayer = null;

	/**
	 * The finished player is released, the queued one becomes current, and a fresh next player is
	 * prepared and chained to it.
	 */
	private MediaPlayer.OnCompletionListener completionListener = mediaPlayer -> {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mediaPlayer.reset();
			mediaPlayer.release();

			currentPlayer = nextPlayer;
			// The chained player starts by itself; one that did not is started here.
			if (!currentPlayer.isPlaying()) {
				currentPlayer.start();
			}
			updateVolume();
			prepareNext();
			// loopCount starts at 1 and is used only for logging.
			AppLog.logDebug(TAG, String.format("Loop #%d", ++loopCount));
		}
	};

	private LoopingPlayer(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;

		currentPlayer = new ClockMediaPlayer();
		// Stream type must be set before prepare to take effect.
		currentPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			currentPlayer.reset();
			currentPlayer.setDataSource(this.context, this.uri);
			updateVolume();
			currentPlayer.prepare();
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
			return;
		}
		currentPlayer.setOnPreparedListener(mp -> {
			updateVolume();
			mp.start();
		});

		prepareNext();
	}

	public static LoopingPlayer create(Context context, Uri uri) {
		return new LoopingPlayer(context, uri);
	}

	private void prepareNext() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			nextPlayer = new ClockMediaPlayer();
			nextPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC );
			try {
				nextPlayer.reset();
				nextPlayer.setDataSource(context, uri);
				// Also applies the volume to the current player, so both play at the same level.
				updateVolume();
				// The queued player waits for its turn instead of starting once prepared.
				nextPlayer.setOnPreparedListener(mp -> { });
				nextPlayer.prepare();
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
				nextPlayer.release();
				nextPlayer = null;
				currentPlayer.setLooping(true);
				return;
			}

			currentPlayer.setNextMediaPlayer(nextPlayer);
			currentPlayer.setOnCompletionListener(completionListener);
		} else {
			currentPlayer.setLooping(true);
		}
	}

	/**
	 * Both references are nulled, so a second call does nothing.
	 */
	public void release() {
		if (currentPlayer != null) {
			if (currentPlayer.isPlaying()) {
				currentPlayer.stop();
			}
			currentPlayer.release();
			currentPlayer = null;
		}

		if (nextPlayer != null) {
			if (nextPlayer.isPlaying()) {
				nextPlayer.stop();
			}
			nextPlayer.release();
			nextPlayer = null;
		}
	}

	public void updateVolume() {
		// Read on every call, so a changed setting applies at the next loop.
		// ClockMediaPlayer scales the percent by the fade, so a new loop keeps a running fade-out.
		int percent = ClockApplication.getSharedStorage().getInt("sleep_timer_volume", 30);
		if (currentPlayer != null) {
			currentPlayer.setVolumePercent(percent);
			currentPlayer.setFadePercent(fadePercent);
		}
		if (nextPlayer != null) {
			nextPlayer.setVolumePercent(percent);
			nextPlayer.setFadePercent(fadePercent);
		}
	}

	/**
	 * Scales the volume of this and every later loop, 100 being the full sleep-timer volume.
	 */
	public void setFadePercent(float percent) {
		fadePercent = percent;
		updateVolume();
	}
}
