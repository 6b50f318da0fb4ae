/*
 * Runs the sleep timer screen, where the user picks a duration, a volume, white noise or selected
 * music tracks, and random order, and each choice is saved through ClockApplication.getSettings().
 * onCreate starts and binds SleepTimerService. Once the binding connects, a listener redraws the
 * start button with the remaining time and enables or disables the white-noise section. The fields
 * hours, minutes, trackCount and sleepTimerService are shared by all handlers, and
 * sleepTimerService stays null until onServiceConnected runs. The track count is re-read from
 * SelectedMusicDao on create, after request code 4 returns and on TracksUpdatedHolder events, and
 * each refresh then updates the random and white-noise sections.
 */
package com.brivirel.myclockfree.activity;

import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AdManager;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.data.SelectedMusicDao;
import com.brivirel.myclockfree.events.TracksUpdatedHolder;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.utils.FontManager;
import com.brivirel.myclockfree.utils.ViewUtils;
import com.brivirel.myclockfree.view.NavigationBar;

public class TimerActivity extends BaseListActivity {

    private SeekBar volumeBar;
    private NavigationBar navBar;
    private TextView intervalText;
    CheckBox whiteNoiseCheckBox;
    CheckBox randomOrderCheckBox;
    private SelectedMusicDao trackRepository;
    int hours, minutes;
    private RelativeLayout randomSection;
    RelativeLayout whiteNoiseSection;
    private Intent serviceIntent;
    SleepTimerService sleepTimerService;
    private ServiceConnection serviceConnection;
    private TextView selectedTracksText;
    private RelativeLayout intervalSection;

    private RelativeLayout pickFileSection;
    Button startButton;

    int trackCount;
    TimePickerDialog timePickerDialog;

    /**
     * draws remaining time on the start button
     */
    final void showRemainingTime(int remainingHours, int remainingMinutes, int remainingSeconds) {
        // Hours appear only when positive, each part zero-padded to two digits: (1, 5, 9) gives
        // "01:05:09", while (0, 5, 9) gives "05:09".
        String time = (remainingHours > 0 ? String.format("%02d", remainingHours) + ":" : "") + String.format("%02d", remainingMinutes) + ":" + String.format("%02d", remainingSeconds);
        // The result reads as the stop label followed by the time in parentheses; onStopped puts
        // the plain start label back.
        startButton.setText(getResources().getString(R.string.btn_stop) + " (" + time + ")");
    }

    /**
     * Sends analytics data about the timer duration and sound type
     *
     * @param startState how the timer was ended
     */
    private void sendAnalytics(String startState) {
        // With no bound service nothing is logged; the only caller is the stop branch of the start
        // button.
        if (sleepTimerService != null) {
            int timerHours = sleepTimerService.getTimer().getTotalHours();
            String timerHoursString;
            // Buckets are checked from the largest down on whole hours from getTotalHours: 5 falls
            // to "3-8h", 0 to "<1h", and 1 or 2 to "1-3h".
            if (timerHours >= 16) {
                timerHoursString = ">=16h";
            } else if (timerHours >= 8) {
                timerHoursString = "8-16h";
            } else if (timerHours >= 3) {
                timerHoursString = "3-8h";
            } else if (timerHours == 0) {
                timerHoursString = "<1h";
            } else {
                timerHoursString = "1-3h";
            }

            // Any play type other than WHITE_NOISE is reported as music.
            String soundType = (sleepTimerService.getPlayType() == SleepTimerService.PlayType.WHITE_NOISE) ? "noise" : "music";

            com.brivirel.myclockfree.analytics.Analytics.logSleepTimerSet(timerHoursString, soundType, startState);
        }
    }

    /**
     * draws interval time on intervalText
     */
    final void updateIntervalText() {
        // Hours are not padded but minutes are: 7 h 5 min shows "7:05", 12 h shows "12:00".
        String time = String.format("%01d", hours) + ":" + String.format("%02d", minutes);
        intervalText.setText(time);
    }

    /**
     * @return if music tracks are selected
     */
    final boolean hasSelectedTracks() {
        return trackCount > 0;
    }

    /**
     * @return if random order can be enabled
     */
    private boolean canRandomOrder() {
        // Asks the repository directly rather than using trackCount; with white noise on, or with
        // fewer than two tracks, there is nothing to shuffle.
        return !whiteNoiseCheckBox.isChecked() &&
                trackRepository.getSelectedIds().size() > 1;
    }

    /**
     * checks if random order can be enabled and enables random section respectively
     */
    final void updateRandomSection() {
        ViewUtils.setViewEnabled(randomSection, canRandomOrder());
    }

    /**
     * if music tracks not selected then white noise should be turned on,
     * white noise section is enabled only if tracks are selected
     */
    final void updateWhiteNoiseSection() {
        // This can only turn white noise on, never off: an unchecked box becomes checked when
        // trackCount is 0, and a checked box stays checked even if tracks exist. A change fires
        // the listener set in onCreate, which saves the flag and refreshes the random section.
        if (!whiteNoiseCheckBox.isChecked()) {
            whiteNoiseCheckBox.setChecked(trackCount == 0);
        }
        ViewUtils.setViewEnabled(whiteNoiseSection, hasSelectedTracks());
    }

    /**
     * opens {@link TimePickerDialog} after click on interval section,
     * sets selected values to hours and minutes fields
     */
    void showTimePicker() {

        // The choice goes into the fields and into settings, so the next onCreate restores it.
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, final int selectedHours, final int selectedMinutes) {
                hours = selectedHours;
                minutes = selectedMinutes;
                updateIntervalText();
                ClockApplication.getSettings().setSleepTimerHour(hours);
                ClockApplication.getSettings().setSleepTimerMinute(minutes);
            }
        };

        // The themed constructor is used from Lollipop on; a picker type of 1 selects the spinner
        // style, any other value the default style.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int dialogTheme;
            if (ClockApplication.getSettings().getTimePickerType() == 1) {
                dialogTheme = R.style.AppCompatTimePickerDialogStyleSpinner;
            } else {
                dialogTheme = R.style.AppCompatTimePickerDialogStyle;
            }
            // The picker runs in 24-hour mode and its hour is used as the duration's hours, so the
            // longest interval it can give is 23:59.
            timePickerDialog = new TimePickerDialog(this, dialogTheme, listener, hours, minutes, true);
        } else {
            timePickerDialog = new TimePickerDialog(this, listener, hours, minutes, true);
        }
        timePickerDialog.setTitle("");
        timePickerDialog.show();
    }

    /**
     * is invoked when a started activity returns; after
     * {@link com.brivirel.myclockfree.activity.SelectedMusicActivity} the track count is refreshed,
     * updates view
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 4 is the request code used when SelectedMusicActivity is opened; the result code and
        // data are ignored and the count is re-read either way.
        if (requestCode == 4) {
            trackCount = trackRepository.getSelectedIds().size();
            selectedTracksText.setText(trackCount == 0 ?
                    getResources().getString(R.string.not_track_selected) :
                    getResources().getQuantityString(R.plurals.selected_tracks, trackCount, trackCount)
            );
        }
        // These two updates run for every request code, not only 4.
        updateRandomSection();
        updateWhiteNoiseSection();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open picker is closed on a configuration change; whatever it showed but wasn't
        // confirmed is not applied.
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        onContentViewSet();
        serviceIntent = new Intent(this, SleepTimerService.class);

        // bindService delivers this callback later, on the main thread, so code before it must
        // cope with a null sleepTimerService.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                sleepTimerService = ((SleepTimerService.LocalBinder) service).getService();
                sleepTimerService.setListener(new SleepTimerService.SleepTimerListener() {

                    @Override
                    public void onTimeUpdated(int h, int m, int s) {
                        // Called for each tick, so the start button shows a live countdown.
                        showRemainingTime(h, m, s);
                    }

                    @Override
                    public void onStarted() {
                        // The section stays disabled while the timer runs; onStopped
                        // re-enables it only if tracks are selected.
                        ViewUtils.setViewEnabled(whiteNoiseSection, false);
                    }

                    @Override
                    public void onStopped() {
                        // When stopped, the section's enabled state again follows whether tracks
                        // are selected, and the button returns to the start label.
                        ViewUtils.setViewEnabled(whiteNoiseSection, hasSelectedTracks());
                        startButton.setText(getResources().getString(R.string.btn_start));
                    }

                    @Override
                    public void onPaused() {
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onTrackChanged(RingtoneInfo track) {
                    }
                });

                // Reopening the screen while a timer runs shows the remaining time at once instead
                // of waiting for the next tick.
                if (sleepTimerService != null && sleepTimerService.isRunning()) {
                    showRemainingTime(sleepTimerService.getTimer().getRemainingHours(), sleepTimerService.getTimer().getRemainingMinutes(), sleepTimerService.getTimer().getRemainingSeconds());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };

        // The service is started as well as bound, so unbinding in onDestroy does not end it and a
        // running timer outlives this screen.
        startService(new Intent(getApplicationContext(), SleepTimerService.class));
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        trackRepository = new SelectedMusicDao();
        selectedTracksText = (TextView) findViewById(R.id.selectedRington);
        // Initial count; selectedTracksText shows a "no track" string for 0 and a plural string
        // with the count otherwise.
        trackCount = trackRepository.getSelectedIds().size();
        selectedTracksText.setText(trackCount == 0 ?
                getResources().getString(R.string.not_track_selected) :
                getResources().getQuantityString(R.plurals.selected_tracks, trackCount, trackCount)
        );

        pickFileSection = (RelativeLayout) findViewById(R.id.pickFileSection);

        navBar = (NavigationBar) findViewById(R.id.navBar);
        navBar.setIcon(R.drawable.bar_icon_timer);
        navBar.setTitle(R.string.title_activity_timer);
        navBar.setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                TimerActivity.this.finish();
            }
        });

        // Restores the duration last saved by the time picker.
        hours = ClockApplication.getSettings().getSleepTimerHour();
        minutes = ClockApplication.getSettings().getSleepTimerMinute();
        intervalSection = (RelativeLayout) findViewById(R.id.timerIntervalSection);
        intervalText = (TextView) findViewById(R.id.timerInterval);
        intervalText.setTypeface(FontManager.getInstance().digitalFont);
        updateIntervalText();

        intervalSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        volumeBar = (SeekBar) findViewById(R.id.sbVolume);
        // Volume is kept in the range 0–30, as AppSettings stores it. It is saved and sent to the
        // service only when the touch is released, not while dragging.
        volumeBar.setMax(30);
        volumeBar.setProgress(ClockApplication.getSettings().getSleepTimerVolume());
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ClockApplication.getSettings().setSleepTimerVolume(seekBar.getProgress());
                if (sleepTimerService != null) {
                    sleepTimerService.setVolume(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        whiteNoiseSection = (RelativeLayout) findViewById(R.id.white_noise_section);
        whiteNoiseCheckBox = (CheckBox) findViewById(R.id.cbWhiteNoise);
        // The saved state is applied before the change listener is attached, so restoring it
        // neither writes it back nor calls updateRandomSection.
        whiteNoiseCheckBox.setChecked(ClockApplication.getSettings().isWhiteNoise());
        whiteNoiseSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whiteNoiseCheckBox.setChecked(!whiteNoiseCheckBox.isChecked());
            }
        });

        randomOrderCheckBox = (CheckBox) findViewById(R.id.cbRandomOrder);
        // As with white noise, the saved state is set before the listener, so restoring it is not
        // written back.
        randomOrderCheckBox.setChecked(ClockApplication.getSettings().isRandomOrder());
        randomOrderCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ClockApplication.getSettings().setSleepTimerRandomOrder(isChecked);
                    }
                });
        randomSection = (RelativeLayout) findViewById(R.id.random_section);
        randomSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomOrderCheckBox.setChecked(!randomOrderCheckBox.isChecked());
            }
        });

        // Attached only after randomSection is found, because the listener calls
        // updateRandomSection, which uses it.
        whiteNoiseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClockApplication.getSettings().setSleepTimerWhiteNoise(isChecked);
                updateRandomSection();
            }
        });

        startButton = (Button) findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the null check, so a tap made before the service connects still
                // refreshes the white-noise section.
                updateWhiteNoiseSection();
                if (sleepTimerService == null) {
                    return;
                }
                // The same button both starts and stops; only stopping is reported to analytics.
                if (sleepTimerService.isRunning()) {
                    sleepTimerService.stop();
                    sendAnalytics("byStop");
                } else {
                    // With no tracks, white noise is forced on before start; the checkbox listener
                    // saves that flag.
                    if (trackCount == 0)
                        whiteNoiseCheckBox.setChecked(true);
                    // The duration is in seconds: 1 h 30 min gives 3600 + 1800 = 5400.
                    sleepTimerService.setDuration(hours * 3600 + minutes * 60);
                    sleepTimerService.start();
                }
            }
        });

        pickFileSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!AdManager.isAdFree()) {

                }
                Intent intent = new Intent(TimerActivity.this, SelectedMusicActivity.class);
                // The result comes back to onActivityResult with request code 4.
                startActivityForResult(intent, 4);
            }
        });

        if (sleepTimerService != null && sleepTimerService.isRunning()) {
            showRemainingTime(sleepTimerService.getTimer().getRemainingHours(), sleepTimerService.getTimer().getRemainingMinutes(), sleepTimerService.getTimer().getRemainingSeconds());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in onCreate.
        unbindService(serviceConnection);
    }

    /**
     * callback method,
     * is invoked on TracksUpdatedHolder, updates views
     *
     * @param event callback object
     */
    public void onEventMainThread(TracksUpdatedHolder event) {
        // Same refresh as onActivityResult for code 4, run when the selected tracks change
        // elsewhere.
        trackCount = trackRepository.getSelectedIds().size();
        selectedTracksText.setText(trackCount == 0 ?
                getResources().getString(R.string.not_track_selected) :
                getResources().getQuantityString(R.plurals.selected_tracks, trackCount, trackCount)
        );
        updateRandomSection();
        updateWhiteNoiseSection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the interval and re-checks both sections each time the screen comes back to the
        // front.
        updateIntervalText();
        updateRandomSection();
        updateWhiteNoiseSection();
    }
}
