/*
 * Shows the stop and snooze/skip buttons for a ringing or previewed PreAlarmAlarm and, in
 * interactive-dismiss mode, plays the alarm sound and vibration itself. setAlarm supplies the
 * alarm, and onCreateView wraps the button layout in a FrameLayout, binds the views and builds a
 * countdown timer whose ticks drive the player's fade volume. onStart starts the sound in
 * interactive mode, and onStop stops it and removes any pending snooze refresh. refreshButtons
 * rebinds click handlers and picks icons, text and visibility from the alarm's state, reporting
 * snooze-button visibility through StateListener; passing null to setAlarm closes the fragment.
 */
package com.brivirel.myclockfree.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.dismiss.DismissAlarmType;
import com.brivirel.myclockfree.dismiss.DismissDialogFragment;
import com.brivirel.myclockfree.dismiss.math.MathDialogFragment;
import com.brivirel.myclockfree.dismiss.shake.ShakeDialogFragment;
import com.brivirel.myclockfree.media.ClockMediaPlayer;
import com.brivirel.myclockfree.support.ShakeDetector;
import com.brivirel.myclockfree.timer.CountdownTimer;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.FontManager;

import java.io.IOException;

public class AlarmButtonsFragment extends UiFragment {
    /**
     * Created with the fragment; it only carries refreshSnoozeRunnable, posted by snooze() and
     * removed in onStop.
     */
    private Handler handler = new Handler();

    private PreAlarmAlarm alarm;
    private Button snoozeButton;

    private Runnable dismissCallback;
    private Runnable snoozeCallback;

    /**
     * Static, so shared by every instance: true from onResume until onPause or dismiss.
     */
    public static boolean resumed3;

    private StateListener listener;

    private Button dismissButton;

    private ClockMediaPlayer player;

    private Vibrator vibrator;

    private FrameLayout container;

    /**
     * Countdown timer given a duration of 60; startAlarmSound resets and starts it only for alarms
     * with increasing volume, and its tick callback turns its progress into the player's fade
     * percent.
     */
    private CountdownTimer shakeDetector;

    /**
     * Does nothing without a player; sets the fade percent, which is separate from the base volume
     * set in startAlarmSound.
     */
    private void setPlayerVolume(float volume){
        if (player != null)
            player.setFadePercent(volume);
    }

    /**
     * Called from onCreateView and again after re-inflation in onConfigurationChanged, so the view
     * fields always point at the current layout; a close click passes null to setAlarm, which
     * dismisses the fragment.
     */
    private void bindViews(View view) {
        closePreviewButton = view.findViewById(R.id.btnClosePreview);
        if (closePreviewButton != null) {
            com.jakewharton.rxbinding2.view.RxView.clicks(closePreviewButton).subscribe(click -> setAlarm(null));
        }
        snoozeButton = view.findViewById(R.id.btnAlarmSnooze);
        dismissButton = view.findViewById(R.id.btnAlarmDismiss);
        snoozeDesc = view.findViewById(R.id.btn_snooze_desc);
        stopDesc = view.findViewById(R.id.btn_stop_desc);
    }

    /**
     * Receives whether the snooze button is visible each time its visibility is set.
     */
    public interface StateListener {
        public void onStateChanged(boolean changed);
    }

    private void notifyListener(boolean changed) {
        if (listener != null)
            listener.onStateChanged(changed);
    }

    /**
     * When true the fragment plays the sound itself from onStart, shows the close button, goes
     * fullscreen and routes a dismiss click through the alarm's dismiss type; when false, clicks
     * go to the callbacks.
     */
    private boolean interactiveDismiss = false;

    private ImageButton closePreviewButton;

    /**
     * Media player
     */
    private void startAlarmSound() {
        // Stops first so that a repeat call releases the previous player and vibration before a
        // new player replaces the field.
        stopAlarmSound();
        // A snoozing alarm gets no sound or vibration.
        if (alarm == null || alarm.isSnoozing())
            return; // safety check

        player = new ClockMediaPlayer();

        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        // Base volume maps the alarm's 0-100 percent to 0-1 on both channels, e.g. 80 gives 0.8.
        player.setVolume(alarm.getVolume() / 100f, alarm.getVolume() / 100f);
        player.setVolumePercent(alarm.getVolume());
        player.setLooping(true);

        // The volume ramp runs only with increasing volume: the timer's start callback sets the
        // fade to 0 and each tick raises it.
        if (alarm.isIncVolume() && shakeDetector != null) {
            shakeDetector.reset();
            shakeDetector.start();
        }

        // If the ringtone id is not in the catalog, no data source is set; an IOException is
        // printed and vibration still starts.
        RingtoneInfo ri = RingtoneCatalog.getSoundById(alarm.getRingtoneId());
        if (ri != null) {
            try {
                player.setDataSource(getContext(), ri.uri);
                player.prepare();
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        // Start vibration if needed
        startVibration();

    }

    /**
     * Skips the player when none exists but always cancels vibration.
     */
    private void stopAlarmSound() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        stopVibration();
    }

    private void fadeOutSound(){
        if (player != null)
            player.fadeOut(1000);
    }

    private void startVibration() {
        // Vibrates only when the alarm asks for it and shared storage reports a vibrator.
        if (alarm == null || !alarm.isVibration() || !ClockApplication.getSharedStorage().hasVibrator2())
            return;

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Android vibrate pattern: 0 ms delay, 1000 ms on, 1000 ms off, with repeat index 0
            // looping from the start until cancel().
            long[] vibratorPattern = {0, 1000, 1000};
            vibrator.vibrate(vibratorPattern, 0);
        }
    }

    private void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }


    private TextView snoozeDesc;
    private TextView stopDesc;


    /**
     * All five views must be bound, the close-preview button included; if any is missing,
     * refreshButtons treats the fragment as not ready and clears the alarm.
     */
    private boolean areButtonsReady(){
        return (stopDesc != null && snoozeDesc != null && snoozeButton != null && dismissButton != null && closePreviewButton != null);
    }
    /**
     * Buttons actions
     */
    private void snooze() {
        // Does nothing without an alarm or bound views.
        if (alarm != null && areButtonsReady()) {
            stopAlarmSound();

            alarm.snooze(false);
            snoozeButton.setVisibility(View.GONE);
            notifyListener(snoozeButton.getVisibility() == View.VISIBLE);

            // Delay is the snooze timestamp minus now, e.g. a timestamp 5 minutes ahead posts
            // refreshSnoozeRunnable after 300000 ms, which then reshows the snooze button and
            // restarts the sound.
            handler.postDelayed(refreshSnoozeRunnable, alarm.getSnoozeTimestamp() - System.currentTimeMillis());

            refreshButtons();
        }
    }

    /**
     * With null and an attached activity, it unbinds the sleep timer service (the cast requires
     * MainActivity) and dismisses; without an activity only the field is cleared.
     */
    public AlarmButtonsFragment setAlarm(PreAlarmAlarm alarm) {
        this.alarm = alarm;
        if (this.alarm == null && getActivity() != null) {
            ((MainActivity) getActivity()).unbindSleepTimerService();
            dismiss();
        }
        return this;
    }

    public AlarmButtonsFragment setListener(StateListener listener) {
        this.listener = listener;
        return this;
    }

    public AlarmButtonsFragment setSnoozeCallback(Runnable snoozeCallback) {
        this.snoozeCallback = snoozeCallback;
        return this;
    }

    public AlarmButtonsFragment setInteractiveDismiss(boolean interactiveDismiss) {
        this.interactiveDismiss = interactiveDismiss;
        return this;
    }

    /**
     * In interactive mode, snoozes when isAlarmRinging is false; the buttons are refreshed either
     * way.
     */
    public void onProgress(int progress) {
        if (interactiveDismiss && !isAlarmRinging())
            snooze();
        refreshButtons();
    }

    public boolean isSnoozeShown() {
        return snoozeButton != null && snoozeButton.getVisibility() == View.VISIBLE;
    }

    public AlarmButtonsFragment setDismissCallback(Runnable dismissCallback) {
        this.dismissCallback = dismissCallback;
        return this;
    }

    public boolean isInteractiveDismiss() {
        return interactiveDismiss;
    }

    /**
     * Back on a preview (interactive dismiss) closes it, as its close button does.
     */
    public boolean canGoBack() {
        return isInteractiveDismiss();
    }

    public void goBack() {
        setAlarm(null);
    }

    public boolean isAlarmRinging() {
        // True only when the alarm reports both isSnoozing and isSnoozed.
        return alarm != null && alarm.isSnoozing() && alarm.isSnoozed();
    }

    public AlarmButtonsFragment clearListener() {
        listener = null;
        return this;
    }


    /**
     * Time of the last accepted dismiss click, used to drop rapid repeat clicks.
     */
    private long lastDismissTime = 0;

    @SuppressLint("CheckResult")
    public void refreshButtons() {
        // A missing alarm or unbound view closes the fragment instead of refreshing.
        if (alarm == null || !areButtonsReady()) {
            setAlarm(null);
            return;
        }
        // Both descriptions start hidden; only the pre-alarm branch below can show snoozeDesc
        // again.
        closePreviewButton.setVisibility(interactiveDismiss ? View.VISIBLE : View.GONE);
        stopDesc.setVisibility(View.GONE);
        snoozeDesc.setVisibility(View.GONE);
        // Interactive mode: snooze is handled here, and dismiss depends on the type: STANDARD
        // closes at once, while SHAKE and MATH open a dialog that closes on solve, snoozes when
        // dismissed for a pre-alarm and does nothing on failure; any other type does nothing.
        if (interactiveDismiss) {
            com.jakewharton.rxbinding2.view.RxView.clicks(snoozeButton).subscribe(click -> snooze());
            Runnable showDismiss = () -> {
                if (alarm.getDismissType() == DismissAlarmType.STANDARD.value) {
                    setAlarm(null);
                } else if (alarm.getDismissType() == DismissAlarmType.SHAKE.value) {
                    new ShakeDialogFragment().setAlarm(alarm).setListener(new DismissDialogFragment.DismissListener() {
                        @Override
                        public void onSolved() {
                            setAlarm(null);
                        }

                        @Override
                        public void onDismissed(boolean isPreAlarm) {
                            if (isPreAlarm)
                                snooze();
                        }

                        @Override
                        public void onFailed() {

                        }
                    }).show(getActivity().getFragmentManager(), "Dismiss");
                } else if (alarm.getDismissType() == DismissAlarmType.MATH.value) {
                    new MathDialogFragment().setAlarm(alarm).setListener(new DismissDialogFragment.DismissListener() {
                        @Override
                        public void onSolved() {
                            setAlarm(null);
                        }

                        @Override
                        public void onDismissed(boolean isPreAlarm) {
                            if (isPreAlarm)
                                snooze();
                        }

                        @Override
                        public void onFailed() {

                        }
                    }).show(getActivity().getFragmentManager(), "Dismiss");
                }
            };
            com.jakewharton.rxbinding2.view.RxView.clicks(dismissButton).subscribe(click -> {
                // 300 ms debounce: clicks at t and t+200 open one dialog, since the second click
                // is ignored and does not reset the time.
                if (System.currentTimeMillis() - lastDismissTime > 300){
                    showDismiss.run();
                    lastDismissTime = System.currentTimeMillis();
                }
            });
        } else {
            // Non-interactive mode hands both clicks to the callbacks, then redraws the buttons.
            com.jakewharton.rxbinding2.view.RxView.clicks(snoozeButton).subscribe(click -> {

                if (snoozeCallback != null)
                    snoozeCallback.run();

                refreshButtons();
            });
            com.jakewharton.rxbinding2.view.RxView.clicks(dismissButton).subscribe(click -> {

                if (dismissCallback != null)
                    dismissCallback.run();

                refreshButtons();
            });
        }

        snoozeButton.setTypeface(FontManager.getInstance().regularFont);
        dismissButton.setTypeface(FontManager.getInstance().regularFont);

        AnimationDrawable dismissAnimation;
        // Outside the pre-alarm window the buttons read snooze and stop; inside it the snooze
        // button becomes skip and its description follows its visibility.
        if (!alarm.isPreAlarmWindow()) {
            snoozeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_snooze, 0, 0);
            dismissButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.stop_alarm_anim, 0, 0);
            // Index 1 is the top drawable (left, top, right, bottom), where stop_alarm_anim was
            // just placed; the cast requires that drawable to be an AnimationDrawable.
            dismissAnimation = (AnimationDrawable) dismissButton.getCompoundDrawables()[1];
            // Snooze shows only when the alarm is snoozed and not currently snoozing.
            snoozeButton.setVisibility(alarm.isSnoozed() && !alarm.isSnoozing() ? View.VISIBLE : View.GONE);
            notifyListener(snoozeButton.getVisibility() == View.VISIBLE);
            snoozeButton.setText(R.string.snooze);
            dismissButton.setText(R.string.stop);
        } else {
            stopDesc.setVisibility(View.GONE);
            snoozeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_skip_prealarm, 0, 0);
            dismissButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.stop_alarm_anim, 0, 0);
            dismissAnimation = (AnimationDrawable) dismissButton.getCompoundDrawables()[1];
            snoozeButton.setVisibility(alarm.isSnoozed() && !alarm.isSnoozing() ? View.VISIBLE : View.GONE);
            notifyListener(snoozeButton.getVisibility() == View.VISIBLE);
            snoozeDesc.setVisibility(snoozeButton.getVisibility());
            snoozeButton.setText(R.string.skip);
            dismissButton.setText(R.string.stop);
        }
        // The isRunning check keeps repeated refreshes from restarting the animation.
        if (dismissAnimation != null && !dismissAnimation.isRunning()) {
            dismissAnimation.start();
        }
        if (uiController != null)
            uiController.dismiss();
    }

    @Override
    public void dismiss() {
        // Also clears resumed3, since dismiss can come without onPause.
        super.dismiss();
        resumed3 = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Swaps in a freshly inflated layout inside the same FrameLayout so the new
        // configuration's resources apply, rebinds the fields, then calls onResume directly to
        // redo the fullscreen flag and refresh.
        container.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View buttonsLayout = inflater.inflate(R.layout.alarm_buttons, null, false);
        container.addView(buttonsLayout);
        bindViews(container);
        if (uiController != null)
            uiController.dismiss();
        onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.alarm_buttons, container, false);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The wrapper, kept in a field, is the fragment's root, so a configuration change can
        // replace its child without replacing the root.
        this.container = new FrameLayout(getActivity());
        this.container.addView(layout);

        bindViews(this.container);
        refreshButtons();

        ShakeDetector.resetShakeCount();
        shakeDetector = new CountdownTimer(new com.brivirel.myclockfree.listeners.StateListener() {
            @Override
            public void onTimerStarted() {
                setPlayerVolume(0.0f);
            }

            @Override
            public void onTimerPaused() {

            }

            @Override
            public void onTimerResumed() {

            }

            @Override
            public void onTimerReset() {

            }

            @Override
            public void onTimerTick() {
                // Outside the pre-alarm window the fade follows progress; inside it, progress is
                // used until 2 or fewer seconds remain, then the sound fades out, e.g. with 60 the
                // fade-out begins at 58 elapsed.
                if (alarm != null){
                    if (!alarm.isPreAlarmWindow())
                        setPlayerVolume(shakeDetector.getProgress());
                    else {
                        if (shakeDetector.getRemainingSeconds() > 2)
                            setPlayerVolume(shakeDetector.getProgress());
                        else fadeOutSound();
                    }
                }
            }

            @Override
            public void onTimerFinished() {

            }
        });
        // Only configured here; it starts only from startAlarmSound.
        shakeDetector.setDuration(60);

        return this.container;
    }

    @Override
    public void onPause() {

        AppLog.logDebug("ABF", "onPause");
        resumed3 = false;

        // Undoes the fullscreen flag that onResume adds in interactive mode.
        if (interactiveDismiss)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onPause();
    }


    private Runnable refreshSnoozeRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the update when the views are unbound or the fragment is not attached.
            if (snoozeButton != null && isAdded()) {
                // Unlike refreshButtons, visibility here depends only on isSnoozed.
                snoozeButton.setVisibility(alarm != null && alarm.isSnoozed() ? View.VISIBLE : View.GONE);
                notifyListener(snoozeButton.getVisibility() == View.VISIBLE);
                // startAlarmSound returns early if the alarm is still snoozing.
                startAlarmSound();
            }
        }
    };


    @Override
    public void onResume() {

        AppLog.logDebug("ABF", "onResume");

        super.onResume();

        resumed3 = true;

        if (isInteractiveDismiss()) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        refreshButtons();
    }


    @Override
    public void onStart() {
        super.onStart();

        // Only interactive mode starts sound here.
        if (interactiveDismiss) {
            startAlarmSound();
        }
    }


    @Override
    public void onStop() {
        // Stops sound and vibration and drops the pending snooze refresh so it cannot restart the
        // sound while stopped.
        stopAlarmSound();
        handler.removeCallbacks(refreshSnoozeRunnable);
        super.onStop();
    }


}
