/*
 * Volume row. A slider from 0 to 100 writes every change straight into the alarm's volume, and the
 * summary shows the volume, prefixed with the sound's title when the catalog knows ringtoneId. The
 * volume keys are captured while this row has focus and move the slider instead.
 */
package com.brivirel.myclockfree.alarm.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;

/**
 * The alarm volume (0-100) of the chosen sound, set with the slider or the volume keys.
 */
public class AlarmVolumePreferenceView extends AlarmPreferenceView {

    /**
     * One volume-key press moves the slider by 10 of its 100 steps.
     */
    private static final int KEY_STEP = 10;

    private final SeekBar seekBar;
    /**
     * Kept apart from the alarm so setRingtone can relabel the row for another sound. The next
     * refresh() resets it to the alarm's ringtone.
     */
    private int ringtoneId;

    public AlarmVolumePreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.alarm_volume);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        addView(seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress set before an alarm is bound is ignored. Later changes, including the
                // setProgress in refresh(), update the alarm and the label.
                if (alarm != null) {
                    alarm.setVolume(progress);
                    showVolume();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /**
     * The sound whose volume this row sets.
     */
    public void setRingtone(int ringtoneId) {
        this.ringtoneId = ringtoneId;
        showVolume();
    }

    @Override
    void refresh() {
        ringtoneId = alarm.getRingtoneId();
        // If the progress already equals the stored volume the listener does not fire, which is
        // why showVolume is called again below.
        seekBar.setProgress(alarm.getVolume());
        showVolume();
    }

    private void showVolume() {
        RingtoneInfo ringtone = RingtoneCatalog.getSoundById(ringtoneId);
        String volume = getResources().getString(R.string.alarm_volume_percent, alarm.getVolume());
        // For a known sound the label reads "title: volume text"; otherwise it is the volume text
        // alone.
        summaryView.setText(ringtone != null ? ringtone.title + ": " + volume : volume);
    }

    /**
     * The volume keys move the slider by a step instead of changing the device volume.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Only key-down moves the slider. At 95, one up press asks for 105, and the
                // SeekBar clamps it to its max of 100.
                seekBar.setProgress(seekBar.getProgress() + (keyCode == KeyEvent.KEYCODE_VOLUME_UP ? KEY_STEP : -KEY_STEP));
            }
            // Both down and up events of the volume keys are consumed, so the device volume does
            // not change while this row handles keys.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
