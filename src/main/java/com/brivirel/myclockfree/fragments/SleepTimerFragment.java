/*
 * Screen that sets up and controls a sleep timer run by SleepTimerService: the duration, volume,
 * random order and track choice, plus start/stop and track playback buttons. onAttach builds a
 * listener and binds to the service. Once the connection is made, the service's callbacks drive
 * showRemainingTime, updatePlayerUi and refreshControls. sleepTimerService stays null until the
 * connection is made and again after a disconnect, so every call on it is guarded. Settings are
 * stored through ClockApplication.getSharedStorage(). DAO reads and some writes run on RxJava
 * background schedulers, and their results are applied on the main thread. A separate preview
 * player plays the first selected track, or the default noise, while the volume bar is being
 * dragged.
 */
package com.brivirel.myclockfree.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.BaseActivity;
import com.brivirel.myclockfree.analytics.Analytics;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.data.SelectedMusicDao;
import com.brivirel.myclockfree.events.ActiveStateChangedHolder;
import com.brivirel.myclockfree.events.IntHolder;
import com.brivirel.myclockfree.events.TracksUpdatedHolder;
import com.brivirel.myclockfree.media.ClockMediaPlayer;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.utils.AppStateUtils;
import com.brivirel.myclockfree.utils.FontManager;
import com.brivirel.myclockfree.utils.ViewUtils;
import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;

public class SleepTimerFragment extends BaseFragment {
    TimePickerDialog timePickerDialog;
    private Button startButton;
    private TextView timerInterval;
    private ViewGroup timerIntervalSection;
    private CheckBox randomOrderCheckBox;
    private ViewGroup randomSection;
    private ViewGroup pickFileSection;
    private SelectedMusicDao trackLibrary;
    /**
     * Number of selected track ids, updated on the main thread by updateTrackInfo.
     */
    private int selectedTrackCount;
    private TextView trackTitle;
    private ImageButton playerPrev;
    private ImageButton playerPlayPause;
    private ImageButton playerNext;
    private LinearLayout playerButtons;
    private SeekBar volumeSeekBar;
    private TextView selectedRingtone;
    private TextView ringtoneTitle;
    /**
     * The chosen duration. It is loaded from storage in onCreateView, replaced by the time
     * picker's result, and converted to seconds when the timer starts.
     */
    private int timerHours;
    private int timerMinutes;
    private int timerSeconds;
    private ServiceConnection serviceConnection;
    private SleepTimerService sleepTimerService;
    private SleepTimerService.SleepTimerListener sleepTimerListener;
    private Intent sleepTimerIntent;

    /**
     * Created in onCreate, and released and set to null in onDestroy. Every use checks it for
     * null.
     */
    private ClockMediaPlayer previewPlayer;

    /**
     * True while the user is dragging the volume bar. While it is true, each progress change
     * starts the preview, and ActiveStateChangedHolder events do not stop it.
     */
    private boolean volumeTracking = false;

    /**
     * The hour part is left out when it is zero: (0, 5, 7) gives the stop label followed by "
     * (05:07)", and (1, 5, 7) gives " (01:05:07)".
     */
    private void showRemainingTime(int hour, int minute, int second) {
        if (!isAdded())
            return;
        startButton.setText(getResources().getString(R.string.btn_stop) + " ("
                + (hour > 0 ? String.format("%02d", hour) + ":" : "")
                + String.format("%02d", minute)
                + ":" + String.format("%02d", second) + ")");
    }

    /**
     * The button is reset to the start label before the null check, so it is reset even when the
     * service is not bound. The timer's total hours are put into buckets for analytics: 0 gives
     * "<1h", 2 gives "1-3h", 5 gives "3-8h", 10 gives "8-16h", and 20 gives ">=16h".
     */
    private void reportStop(String reason) {
        startButton.setText(R.string.btn_start);
        if (sleepTimerService == null) {
            return;
        }
        final int duration = sleepTimerService.getTimer().getTotalHours();
        final String trackFilter;
        if (duration == 0) {
            trackFilter = "<1h";
        } else if (duration < 3) {
            trackFilter = "1-3h";
        } else if (duration < 8) {
            trackFilter = "3-8h";
        } else if (duration < 16) {
            trackFilter = "8-16h";
        } else {
            trackFilter = ">=16h";
        }
        // Any play type other than WHITE_NOISE is reported as "music".
        final String typeFilter = sleepTimerService.getPlayType() == SleepTimerService.PlayType.WHITE_NOISE ? "noise" : "music";

        Analytics.logSleepTimerSet(trackFilter, typeFilter, reason);
    }

    /**
     * Does nothing while the service is playing or paused, so the preview never plays over the
     * real timer. The volume is applied before the isPlaying check, so dragging the bar changes
     * the volume of a preview that is already playing.
     */
    private void startPreview() {
        if (sleepTimerService != null && (sleepTimerService.isPlaying() || sleepTimerService.isPaused())) {
            return;
        }
        if (previewPlayer == null) {
            return;
        }
        previewPlayer.setVolumePercent(volumeSeekBar.getProgress());
        if (previewPlayer.isPlaying()) {
            return;
        }

        final AppSettings appSettings = ClockApplication.getSharedStorage();
        final SelectedMusicDao dao = new SelectedMusicDao();
        // In random order, the first track of the shuffled list is used; otherwise the first
        // selected track is used.
        final ArrayList<RingtoneInfo> selectedSongs = appSettings.isRandomOrder() ? dao.getRandomSelectedSongs() : dao.getSelectedSongs();

        final RingtoneInfo selected;
        // White-noise mode, or a selection with no tracks, falls back to the catalog's default
        // noise.
        if (appSettings.isWhiteNoise() || selectedSongs.size() <= 0) {
            selected = RingtoneCatalog.getDefaultNoise();
        } else {
            selected = selectedSongs.get(0);
        }

        // Resets the player and loads the chosen uri into it. An IOException is only logged, and
        // the player is left in whatever state it reached.
        try {
            if (selected != null && !previewPlayer.isPlaying()) {
                previewPlayer.reset();
                previewPlayer.setDataSource(getActivity(), selected.uri);
                previewPlayer.prepare();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopPreview() {
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            previewPlayer.stop();
        }
    }

    /**
     * Disables the duration, random-order and track-picking sections, which are the settings that
     * cannot change while the timer runs.
     */
    private void hideTimerSections() {
        ViewUtils.setViewEnabled(timerIntervalSection, false);
        ViewUtils.setViewEnabled(randomSection, false);
        ViewUtils.setViewEnabled(pickFileSection, false);
    }

    private void showTimerSections() {
        ViewUtils.setViewEnabled(timerIntervalSection, true);
        ViewUtils.setViewEnabled(randomSection, true);
        ViewUtils.setViewEnabled(pickFileSection, true);
        startButton.setText(R.string.btn_start);
        // The random section is checked again rather than simply enabled, because it also depends
        // on the track count and on white-noise mode.
        updateRandomSection();
    }

    /**
     * Stops the preview first. Without a service, all settings are enabled. A running but paused
     * timer posts IntHolder(2). A timer that is running and not paused, or not running at all,
     * posts nothing, because msg stays 0.
     */
    private void refreshControls() {
        stopPreview();

        if (sleepTimerService == null) {
            showTimerSections();
        } else {
            final int msg;
            if (sleepTimerService.isRunning()) {
                hideTimerSections();
                if (sleepTimerService.isPaused()) {
                    msg = 2;
                } else {
                    msg = 0;
                }
            } else {
                showTimerSections();
                msg = 0;
            }
            if (msg > 0) {
                de.greenrobot.event.EventBus.getDefault().post(new IntHolder(msg));
            }
        }
    }

    private void bindViews(View view) {
        selectedRingtone = (TextView) view.findViewById(R.id.selectedRington);
        ringtoneTitle = (TextView) view.findViewById(R.id.ringtoneTitle);
        pickFileSection = (ViewGroup) view.findViewById(R.id.pickFileSection);
        playerButtons = (LinearLayout) view.findViewById(R.id.playerButtons);
        trackTitle = (TextView) view.findViewById(R.id.trackTitle);
        playerPrev = (ImageButton) view.findViewById(R.id.playerPrev);
        playerPlayPause = (ImageButton) view.findViewById(R.id.playerPlayPause);
        playerNext = (ImageButton) view.findViewById(R.id.playerNext);
        timerIntervalSection = (ViewGroup) view.findViewById(R.id.timerIntervalSection);
        timerInterval = (TextView) view.findViewById(R.id.timerInterval);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.sbVolume);
        randomOrderCheckBox = (CheckBox) view.findViewById(R.id.cbRandomOrder);
        randomSection = (ViewGroup) view.findViewById(R.id.random_section);
        startButton = (Button) view.findViewById(R.id.startButton);
    }

    private void skipPrevious() {
        if (sleepTimerService != null) {
            sleepTimerService.previousTrack();
        }
    }

    private void skipNext() {
        if (sleepTimerService != null) {
            sleepTimerService.nextTrack();
        }
    }

    private void togglePlayback() {
        if (sleepTimerService != null) {
            sleepTimerService.togglePlayPause();
        }
    }

    /**
     * The hours take at least one digit: (1, 5, 0) gives "1:05:00" and (12, 5, 0) gives
     * "12:05:00".
     */
    private void updateTimerText() {
        final String text = String.format("%01d:%02d:%02d", timerHours, timerMinutes, timerSeconds);
        timerInterval.setText(text);
    }

    /**
     * Random order is allowed only with more than one selected track, outside white-noise mode,
     * and while the timer is not running. The DAO read is the reason updateRandomSection calls
     * this off the main thread.
     */
    private boolean canRandomize() {
        return trackLibrary.getSelectedIds().size() > 1 && !ClockApplication.getSharedStorage().isWhiteNoise() &&
                (sleepTimerService == null || !sleepTimerService.isRunning());
    }

    private void updateRandomSection() {
        if (!isAdded())
            return;
        // The check runs on the io scheduler and the result is applied on the main thread. isAdded
        // is tested only before subscribing.
        Observable.create((ObservableOnSubscribe<Boolean>) subscriber -> {
            subscriber.onNext(canRandomize());
            subscriber.onComplete();

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(enabled -> ViewUtils.setViewEnabled(randomSection, enabled));
    }

    private void updatePlayerUi() {
        if (!isAdded() || sleepTimerService == null || playerButtons == null || sleepTimerService == null)
            return;
        // The playback buttons are visible only for the TRACK play type while the timer runs.
        // Previous and next are disabled when the service has one track or none.
        playerButtons.setVisibility(sleepTimerService.getPlayType() == SleepTimerService.PlayType.TRACK
                && sleepTimerService.isRunning() ? View.VISIBLE : View.GONE);
        ViewUtils.setEnabledRecursive(playerPrev, sleepTimerService.getTrackCount() > 1, 0.2f);
        ViewUtils.setEnabledRecursive(playerNext, sleepTimerService.getTrackCount() > 1, 0.2f);

        // The play or pause icon is loaded through Glide, chosen by whether the service is playing
        // at the moment.
        if (!sleepTimerService.isPlaying()) {
            Glide.with(getActivity())
                    .load(R.drawable.play_btn)
                    .into(playerPlayPause);
        } else {
            Glide.with(getActivity())
                    .load(R.drawable.pause_btn)
                    .into(playerPlayPause);
        }

        if (trackTitle != null) {
            trackTitle.setText(sleepTimerService.getTrackTitle());
            trackTitle.setVisibility(View.VISIBLE);
        }
    }

    private void updateTrackInfo() {
        // The selected ids are counted on the computation scheduler. isAdded is checked again on
        // the main thread, because the fragment may be detached before the result arrives.
        Observable.create((ObservableOnSubscribe<Integer>) subscriber -> {
            subscriber.onNext(new SelectedMusicDao().getSelectedIds().size());
            subscriber.onComplete();
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(selectedTrackCount -> {
                    if (!isAdded())
                        return;
                    this.selectedTrackCount = selectedTrackCount;
                    // With no tracks selected, white-noise mode is forced on, so the branch below
                    // then shows the default noise instead of an empty track list.
                    if (this.selectedTrackCount == 0 && !ClockApplication.getSharedStorage().isWhiteNoise()) {
                        ClockApplication.getSharedStorage().setSleepTimerWhiteNoise(true);
                    }
                    if (ClockApplication.getSharedStorage().isWhiteNoise()) {
                        selectedRingtone.setText(RingtoneCatalog.getDefaultNoise().title);
                        ringtoneTitle.setText(R.string.tab_sounds);
                    } else {
                        // In music mode, the label reads "no track selected" for zero and
                        // otherwise a pluralized count, for example 3 selected tracks.
                        selectedRingtone.setText(this.selectedTrackCount == 0
                                ? getResources().getString(R.string.not_track_selected)
                                : getResources().getQuantityString(R.plurals.selected_tracks, this.selectedTrackCount, this.selectedTrackCount));
                        ringtoneTitle.setText(R.string.tab_music);
                    }
                });
    }

    /**
     * The static picker options are set before the dialog is created, because they are applied to
     * AlarmTimePicker itself. The dialog starts at the current duration.
     */
    void showTimePicker() {
        stopPreview();

        AlarmTimePickerDialog.setSecondsVisible(true);
        AlarmTimePickerDialog.set24HourFormat(true);
        AlarmTimePickerDialog dialog = new AlarmTimePickerDialog();
        dialog.setInitialTime(timerHours, timerMinutes, timerSeconds);

        dialog.setListener(new AlarmTimePickerDialog.TimePickerListener() {
            @Override
            public void onTimeSet(int hourOfDay, int minute, int seconds) {
                // a zero interval becomes one minute
                if (hourOfDay == 0 && minute == 0 && seconds == 0)
                    minute = 1;
                // The fields and the label are updated on the main thread, while the three storage
                // writes run together on the io scheduler.
                timerHours = hourOfDay;
                timerMinutes = minute;
                timerSeconds = seconds;

                updateTimerText();

                Observable.create((ObservableOnSubscribe<Object>) subscriber -> {
                    ClockApplication.getSharedStorage().setSleepTimerHour(timerHours);
                    ClockApplication.getSharedStorage().setSleepTimerMinute(timerMinutes);
                    ClockApplication.getSharedStorage().setSleepTimerSecond(timerSeconds);

                }).subscribeOn(Schedulers.io()).subscribe();

            }

            @Override
            public void onConfirmed() {
            }

            @Override
            public void onCancelled() {
            }
        });

        dialog.show(getFragmentManager(), "time");
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null)
            return;
        // The storage permission request is posted to run 300 ms later on the main thread's
        // Handler.
        new Handler().postDelayed(() -> activity.requestStoragePermission(), 300);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // onTimeUpdated, onTrackChanged and onFinished check isAdded before touching views, but
        // onStarted, onPaused and onStopped do not. onFinished also reports the stop with the
        // reason "byTimer", and onStopped posts IntHolder(3).
        sleepTimerListener = new SleepTimerService.SleepTimerListener() {

            @Override
            public void onTimeUpdated(int hour, int minute, int seconds) {
                if (isAdded())
                    showRemainingTime(hour, minute, seconds);
            }

            @Override
            public void onTrackChanged(RingtoneInfo ringtoneInfo) {
                if (isAdded()) {
                    String title = null;
                    if (ringtoneInfo != null) {
                        title = ringtoneInfo.title;
                    }
                    // The title view is left unchanged when the track or its title is null. The
                    // player UI is refreshed either way.
                    if (title != null) {
                        if (trackTitle != null) {
                            trackTitle.setText(title);
                        }
                    }
                    updatePlayerUi();
                }
            }

            @Override
            public void onStarted() {
                updatePlayerUi();
                refreshControls();
            }

            @Override
            public void onPaused() {
                updatePlayerUi();
                refreshControls();
            }

            @Override
            public void onFinished() {
                if (isAdded()) {
                    refreshControls();
                    reportStop("byTimer");
                }
            }

            @Override
            public void onStopped() {
                updatePlayerUi();
                refreshControls();
                de.greenrobot.event.EventBus.getDefault().post(new IntHolder(3));
            }
        };

        // BIND_AUTO_CREATE creates the service if it is not already running. The listener is
        // registered only once the connection has been made.
        sleepTimerIntent = new Intent(getActivity(), SleepTimerService.class);

        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                sleepTimerService = ((SleepTimerService.LocalBinder) service).getService();
                sleepTimerService.setListener(sleepTimerListener);

                // When the timer is already playing or paused at bind time, the remaining time is
                // shown at once instead of waiting for the next tick.
                if (sleepTimerService != null && (sleepTimerService.isPlaying() || sleepTimerService.isPaused())) {
                    showRemainingTime(sleepTimerService.getTimer().getRemainingHours(),
                            sleepTimerService.getTimer().getRemainingMinutes(),
                            sleepTimerService.getTimer().getRemainingSeconds());
                }
                updatePlayerUi();
                refreshControls();
                updateRandomSection();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the reference makes every guarded call skip the service until it is
                // bound again.
                sleepTimerService = null;
            }
        };

        activity.bindService(sleepTimerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Dismisses timePickerDialog on a configuration change, but only when it is set and
        // currently showing.
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A single preview player is created per fragment instance, on the music stream, with
        // looping off.
        previewPlayer = new ClockMediaPlayer();
        previewPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        previewPlayer.setLooping(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_sleep_timer, container, false);
        bindViews(view);

        trackLibrary = new SelectedMusicDao();
        updateTrackInfo();

        // On each view creation, the duration is read back from the values the time picker stored.
        timerHours = ClockApplication.getSharedStorage().getSleepTimerHour();
        timerMinutes = ClockApplication.getSharedStorage().getSleepTimerMinute();
        timerSeconds = ClockApplication.getSharedStorage().getSleepTimerSecond();

        playerNext.setOnClickListener(view1 -> skipNext());
        playerPlayPause.setOnClickListener(view12 -> togglePlayback());
        playerPrev.setOnClickListener(view13 -> skipPrevious());

        timerInterval.setTypeface(FontManager.getInstance().regularFont);
        updateTimerText();
        timerIntervalSection.setOnClickListener(v -> showTimePicker());


        // The volume runs from 0 to 30, and stored values above 30 are clamped: for example, 45
        // becomes 30.
        volumeSeekBar.setMax(30);
        int volume = ClockApplication.getSharedStorage().getSleepTimerVolume();
        if (volume > 30) {
            volume = 30;
        }
        volumeSeekBar.setProgress(volume);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // A change made in code is stored right away, while a drag by the user is stored
                // in onStopTrackingTouch. The service gets the new volume in both cases.
                if (!fromUser) {
                    ClockApplication.getSharedStorage().setSleepTimerVolume(seekBar.getProgress());
                }

                if (sleepTimerService != null) {
                    sleepTimerService.setVolume(progress);
                }

                if (volumeTracking) {
                    startPreview();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                volumeTracking = true;
                startPreview();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeTracking = false;
                ClockApplication.getSharedStorage().setSleepTimerVolume(seekBar.getProgress());
                if (sleepTimerService != null) {
                    sleepTimerService.setVolume(seekBar.getProgress());
                }
                startPreview();
            }

        });
        // Stops the parent view from taking over the drag. Returning false lets the SeekBar still
        // handle the event itself.
        volumeSeekBar.setOnTouchListener((view14, motionEvent) -> {
            view14.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });

        randomOrderCheckBox.setChecked(ClockApplication.getSharedStorage().isRandomOrder());
        // A change to the checkbox is stored at once. Tapping the section toggles the box, which
        // runs this same listener.
        randomOrderCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> ClockApplication.getSharedStorage().setSleepTimerRandomOrder(isChecked));

        randomSection.setOnClickListener(v -> randomOrderCheckBox.setChecked(!randomOrderCheckBox.isChecked()));

        // setSleepTimerUsed and stopPreview run even when the service is not bound; after that,
        // nothing happens. When the timer is neither playing nor paused, the duration is passed in
        // seconds (1 h 30 min 0 s gives 5400) and the timer starts. Otherwise the timer stops and
        // "byStop" is reported.
        startButton.setOnClickListener(view15 -> {
            ClockApplication.getSharedStorage().setSleepTimerUsed();
            stopPreview();
            if (sleepTimerService == null) {
                return;
            }
            if (!sleepTimerService.isPlaying() && !sleepTimerService.isPaused()) {
                sleepTimerService.setDuration((timerHours * 60 * 60 + timerMinutes * 60 + timerSeconds));
                sleepTimerService.start();
                trackTitle.setText(sleepTimerService.getTrackTitle());

                // The low-battery dialog is shown only when the host is a BaseActivity.
                if (AppStateUtils.isBatteryLow() && getActivity() instanceof BaseActivity) {
                    ((BaseActivity)getActivity()).showLowBatteryDialog();
                }

            } else {
                sleepTimerService.stop();
                reportStop("byStop");
            }
        });

        pickFileSection.setOnClickListener(v -> {
            stopPreview();
            // The preview is stopped before the track-picking screen opens.
            openFragment(new SoundAndMusicFragment(), null, null);
        });

        return view;
    }

    @Override
    public void onDestroy() {
        if (previewPlayer != null) {
            // Releases the preview player's resources and sets it to null, so the null guards skip
            // it from then on.
            previewPlayer.release();
            previewPlayer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // unbindService throws IllegalArgumentException when the connection is not bound; that
        // exception is only logged here.
        try {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.unbindService(serviceConnection);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads the selected track count and the random order section.
     */
    public void onEventMainThread(TracksUpdatedHolder tracksUpdated) {
        // The track count is reloaded before the random section is checked again, so both labels
        // follow the new selection.
        updateTrackInfo();
        updateRandomSection();
    }

    /**
     * Stops the preview unless the volume bar is being dragged.
     */
    public void onEventMainThread(ActiveStateChangedHolder activeStateChanged) {
        if (!volumeTracking) {
            stopPreview();
        }
    }

    @Override
    public void onPause() {
        // Stops the preview whenever the screen is paused.
        stopPreview();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything is reloaded from storage and from the service on resume, and the volume is
        // read back without the 30 clamp used in onCreateView.
        volumeSeekBar.setProgress(ClockApplication.getSharedStorage().getSleepTimerVolume());
        updateTimerText();
        updateTrackInfo();
        updateRandomSection();
        updatePlayerUi();
        refreshControls();
    }
}
