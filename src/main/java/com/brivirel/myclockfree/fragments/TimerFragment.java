/*
 * Countdown timer screen: the user picks a duration and a ringtone, sets a volume, and starts or
 * stops a countdown run by the TimerService that the host activity holds. The service reports
 * progress through a TimerListener registered in bindTimerService. Those callbacks redraw the
 * start button and enable or disable the interval and ringtone rows. Duration, volume and ringtone
 * id live in shared storage, and the hours, minutes and seconds fields mirror the stored duration.
 * A separate ClockMediaPlayer is prepared with the chosen ringtone while the volume bar is
 * dragged. It is stopped on pause and on a StopSoundEvent.
 */
package com.brivirel.myclockfree.fragments;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.BaseActivity;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.events.StopSoundEvent;
import com.brivirel.myclockfree.events.ServiceConnectedEvent;
import com.brivirel.myclockfree.media.ClockMediaPlayer;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.utils.FacebookEvents;
import com.brivirel.myclockfree.utils.FontManager;
import com.brivirel.myclockfree.utils.ViewUtils;

import java.io.IOException;

public class TimerFragment extends BaseFragment {

    private SeekBar volumeBar;
    private Button startButton;
    /**
     * True from the start of a drag on the volume bar until release. While it is true,
     * StopSoundEvent leaves the preview alone.
     */
    private boolean previewing = false;
    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;
    private TimerService timerService;
    private TimerService.TimerListener timerCallback;
    private ClockMediaPlayer player;
    private TextView ringtoneName;
    private ViewGroup pickFileSection;
    private ViewGroup intervalSection;
    private TextView intervalText;

    /**
     * Returns early when there is no service, the service's own alarm is playing, there is no
     * player, the player is already playing, or the stored media id has no catalog entry.
     * Otherwise it resets the player and prepares the ringtone's uri.
     */
    private void playPreview() {
        if (timerService == null || timerService.isPlaying())
            return;
        if (player == null)
            return;

        // tune volume...
        player.setVolumePercent(volumeBar.getProgress());
        if (player.isPlaying())
            return;

        // check media id...
        RingtoneInfo ringtoneInfo = RingtoneCatalog.getSoundById(ClockApplication.getSharedStorage().getCountdownMediaId());
        if (ringtoneInfo == null)
            return;

        try {
            if (!player.isPlaying()) {
                player.reset();
                player.setDataSource(getActivity(), ringtoneInfo.uri);
                player.prepare();
            }

        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private void stopPreview() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    private void bindTimerService() {
        // The activity may have no service yet. timerService then stays null, and a later
        // ServiceConnectedEvent binds again.
        timerService = ((BaseActivity)getActivity()).getTimerService();
        // One listener object per bind. Most callbacks only resync the button and row states.
        // onTimerFinished and onCancelled also log the elapsed time, with the last flag telling
        // them apart.
        timerCallback = new TimerService.TimerListener() {
            @Override
            public void onTimerFinished() {
                updateControls();
                updateRunningLabel();
                FacebookEvents.logTimerAction(formatElapsed(), false, false);
            }

            @Override
            public void onAlarmStarted() {
                updateControls();
            }

            @Override
            public void onReset() {
                updateControls();
                updateStartButton();
            }

            @Override
            public void onCountdownStarted() {
                updateControls();
                updateStartButton();
            }

            @Override
            public void onCancelled() {
                updateControls();
                FacebookEvents.logTimerAction(formatElapsed(), false, true);
            }

            @Override
            public void onStopped() {
                updateControls();
                updateStartButton();
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onTimeUpdated(int hrs, int min, int sec) {
                if (!TimerFragment.this.isAdded())
                    return;
                updateRunningLabel();
            }
        };
        // onDestroy removes this same listener from the service.
        if (timerService != null)
            timerService.addListener(timerCallback);
    }

    /**
     * The rows are enabled only when there is no service, or when the service is neither counting
     * down nor playing, so the duration and ringtone cannot change mid-run.
     */
    private void updateControls() {
        if (!isAdded())
            return;

        if (timerService == null) {
            showSections();

        } else if (timerService.isCountingDown()) {
            hideSections();

        } else if (timerService.isPlaying()) {
            hideSections();

        } else {
            showSections();
        }
    }

    /**
     * Three states: counting down shows Stop with the remaining time; alarm playing shows a red
     * button reading the total followed by done; idle shows Start. The normal background is set
     * first so leaving the playing state clears the red.
     */
    private void updateStartButton() {
        if (!isAdded())
            return;
        if (timerService == null)
            return;

        startButton.setBackgroundResource(R.drawable.btn_background);
        if (timerService.isCountingDown()) {
            updateRunningLabel();

        } else if (timerService.isPlaying()) {
            startButton.setBackgroundResource(R.drawable.btn_background_red);
            startButton.setText(timerService.getCountdown().getTotalFormatted() + " " + getResources().getString(R.string.done));
        } else {
            startButton.setText(R.string.btn_start);
        }
    }

    private void updateRunningLabel() {
        if (!isAdded())
            return;
        if (timerService == null)
            return;

        if (timerService.isCountingDown()) {
            startButton.setText(getResources().getString(R.string.btn_stop) + " (" + timerService.getCountdown().getRemainingFormatted() + ")");
        }
    }

    private void refreshRingtone() {
        if (!isAdded())
            return;

        int id = ClockApplication.getSharedStorage().getCountdownMediaId();
        RingtoneInfo ringtoneInfo = id == 0 ? null : RingtoneCatalog.getSoundById(id);
        String name = ringtoneInfo == null ? getResources().getString(R.string.not_track_selected) : ringtoneInfo.title;
        ringtoneName.setText(name);

        refreshIntervalText();
    }

    private void refreshIntervalText() {
        if (!isAdded())
            return;

        // Hours are not padded: 1 h 5 min 3 s shows 1:05:03 and 12 h shows 12:00:00.
        intervalText.setText(String.format("%01d:%02d:%02d", hours, minutes, seconds));
    }

    /**
     * Without a service both formatters return 0:00:00, so logging still gets a value.
     */
    private String formatRemaining() {
        if (timerService != null)
            return String.format("%01d:%02d:%02d", timerService.getCountdown().getRemainingHours(), timerService.getCountdown().getRemainingMinutes(), timerService.getCountdown().getRemainingSeconds());
        return "0:00:00";
    }

    private String formatElapsed() {
        if (timerService != null)
            return String.format("%01d:%02d:%02d", timerService.getCountdown().getElapsedHours(), timerService.getCountdown().getElapsedMinutes(), timerService.getCountdown().getElapsedSeconds());
        return "0:00:00";
    }

    private void hideSections() {
        ViewUtils.setViewEnabled(intervalSection, false);
        ViewUtils.setViewEnabled(pickFileSection, false);
    }

    private void showSections() {
        ViewUtils.setViewEnabled(intervalSection, true);
        ViewUtils.setViewEnabled(pickFileSection, true);
    }

    void showIntervalPicker() {
        // These static setters apply to the next dialog: seconds shown and 24-hour mode fixed,
        // because the value is a duration and not a time of day.
        AlarmTimePickerDialog.setSecondsVisible(true);
        AlarmTimePickerDialog.set24HourFormat(true);

        final AlarmTimePickerDialog builder = new AlarmTimePickerDialog();
        builder.setInitialTime(hours, minutes, seconds);
        builder.setListener(new AlarmTimePickerDialog.TimePickerListener() {
            @Override
            public void onCancelled() {}

            @Override
            public void onTimeSet(int hours, int minutes, int seconds) {
                // A zero duration becomes one minute, so 0:00:00 is stored as 0:01:00 and a
                // zero-length countdown is never saved.
                if (hours == 0 && minutes == 0 && seconds == 0) {
                    minutes = 1;
                }

                TimerFragment.this.hours = hours;
                TimerFragment.this.minutes = minutes;
                TimerFragment.this.seconds = seconds;

                refreshIntervalText();

                // Stored so that onCreateView loads the same duration next time.
                ClockApplication.getSharedStorage().setCountdownHour(hours);
                ClockApplication.getSharedStorage().setCountdownMinute(minutes);
                ClockApplication.getSharedStorage().setCountdownSecond(seconds);
            }

            @Override
            public void onConfirmed() {}
        });
        builder.show(getFragmentManager(), "time");
    }

    /**
     * Arguments handed on by TimersFragment; onResume reads them.
     */
    public void applyArguments(Bundle args) {
        withArguments(args);
    }

    /**
     * Called from onResume when the force-play argument is true. It stops the preview first, then
     * calls startTimer on the service if one is bound.
     */
    public void stopTimer() {
        stopPreview();

        if (timerService != null) {
            timerService.startTimer();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Button and row states are reapplied after a configuration change.
        updateStartButton();
        updateControls();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding in onCreate keeps the listener from create to destroy, which is longer than the
        // view lives. The callbacks reach views only through methods that check isAdded.
        bindTimerService();
        player = new ClockMediaPlayer();
        // Music stream, no looping: a preview plays the track once.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setLooping(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coundown, container, false);

        // The stored duration is reloaded into the fields each time the view is built.
        hours = ClockApplication.getSharedStorage().getCountdownHour();
        minutes = ClockApplication.getSharedStorage().getCountdownMinute();
        seconds = ClockApplication.getSharedStorage().getCountdownSecond();

        ringtoneName = view.findViewById(R.id.selectedRington);

        volumeBar = view.findViewById(R.id.sbVolume);
        // Progress runs from 0 to 100 and is passed to setVolumePercent and to the service's
        // setVolume.
        volumeBar.setMax(100);
        volumeBar.setProgress(ClockApplication.getSharedStorage().getCountdownVolume());
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                previewing = false;
                // On release the final value is stored and pushed to the service, and playPreview
                // runs once more.
                ClockApplication.getSharedStorage().setCountdownVolume(seekBar.getProgress());

                if (timerService != null)
                    timerService.setVolume(ClockApplication.getSharedStorage().getCountdownVolume());

                playPreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                previewing = true;

                playPreview();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Non-user changes, such as the setProgress call above, also save, writing back
                // the value that was just read.
                if (!fromUser) {
                    ClockApplication.getSharedStorage().setCountdownVolume(seekBar.getProgress());
                } else {
                    if (timerService != null) {
                        timerService.setVolume(progress);
                    }

                    // While dragging, a preview that is playing follows the dragged volume;
                    // otherwise a preview is prepared.
                    if (previewing && player != null) {
                        if (player.isPlaying()) {
                            player.setVolumePercent(progress);
                        } else
                            playPreview();
                    }
                }
            }
        });

        // Returning false lets the SeekBar still handle the touch itself.
        volumeBar.setOnTouchListener( (v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);// keep the parent from intercepting the drag
            return false;
            }
        );

        pickFileSection = view.findViewById(R.id.pickFileSection);
        // Opens the ringtone chooser with the current id and volume. The settings key names where
        // the chosen id is stored, and refreshRingtone in onResume then shows its name.
        pickFileSection.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putInt("intent_extra_ringtone_id", ClockApplication.getSharedStorage().getCountdownMediaId());
            args.putInt("intent_extra_ringtone_volume", ClockApplication.getSharedStorage().getCountdownVolume());
            args.putString("intent_extra_settings_key", "cd_timer_media_id");
            openFragment(new RingtoneFragment(), args, null);
        });

        startButton = view.findViewById(R.id.startButton);
        startButton.setOnClickListener(v -> {
            // With the alarm playing, the player stops. While counting down, the remaining time is
            // logged and the timer stops. When idle, the duration is set in seconds and the
            // countdown reset: 1:05:03 gives 3600 + 300 + 3 = 3903. Without a service only the
            // button is redrawn.
            if (timerService != null) {
                if (timerService.isPlaying()) {
                    timerService.stopPlayer();
                } else {
                    if (timerService.isCountingDown()) {
                        FacebookEvents.logTimerAction(formatRemaining(), true, false);
                        timerService.stopTimer();
                    } else {
                        timerService.setTimerDuration(hours * 60 * 60 + minutes * 60 + seconds);
                        timerService.resetCountdown();
                    }
                }
            }
            updateStartButton();
        });

        intervalSection = view.findViewById(R.id.timerIntervalSection);
        intervalText = view.findViewById(R.id.timerInterval);
        intervalText.setTypeface(FontManager.getInstance().regularFont);
        intervalSection.setOnClickListener(v -> showIntervalPicker());

        return view;
    }

    @Override
    public void onDestroy() {
        if (timerService != null) {
            timerService.removeListener(timerCallback);
        }
        if (player != null) {
            player.release();
            player = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Binds only when not already bound, so the listener is not added to the service twice.
     */
    public void onEventMainThread(ServiceConnectedEvent event) {
        if (timerService == null)
            bindTimerService();
        updateRunningLabel();
    }

    public void onEventMainThread(StopSoundEvent event) {
        // A StopSoundEvent does not cut off a preview while the bar is being dragged.
        if (!previewing) {
            stopPreview();
        }
    }

    @Override
    public void onPause() {
        stopPreview();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshRingtone();

        Bundle args = getExtraArguments();
        // Missing arguments or a missing flag count as false.
        boolean forcePlay = args != null ? args.getBoolean("intent_extra_force_play", false) : false;
        if (forcePlay) {
            stopTimer();
        }

        refreshIntervalText();

        // The button is redrawn before the rows are enabled or disabled. Both read the service's
        // current state.
        updateStartButton();
        updateControls();
    }
}
