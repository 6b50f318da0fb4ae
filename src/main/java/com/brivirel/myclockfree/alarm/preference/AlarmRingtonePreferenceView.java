/*
 * Sound row. A tap sends the alarm's ringtone id and volume to RingtoneActivity. An OK result
 * takes the picked id back and redraws the title shown from RingtoneCatalog.
 */
package com.brivirel.myclockfree.alarm.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.activity.RingtoneActivity;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;

/**
 * The alarm sound; a tap opens RingtoneActivity (request code 3).
 */
public class AlarmRingtonePreferenceView extends AlarmPreferenceView {

    private static final int REQUEST_RINGTONE = 3;

    public AlarmRingtonePreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.alarm_ringtone);
        setOnClickListener(v -> openPicker(new Intent(getContext(), RingtoneActivity.class)
                .putExtra("intent_extra_ringtone_id", alarm.getRingtoneId())
                .putExtra("intent_extra_ringtone_volume", alarm.getVolume()), REQUEST_RINGTONE));
    }

    @Override
    void refresh() {
        // An id the catalog does not know yields null and leaves the summary empty rather than
        // failing.
        RingtoneInfo ringtone = RingtoneCatalog.getSoundById(alarm.getRingtoneId());
        summaryView.setText(ringtone != null ? ringtone.title : "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RINGTONE && resultCode == Activity.RESULT_OK && data != null) {
            // The current id is the fallback, so a result without the extra keeps the sound
            // unchanged.
            alarm.setRingtoneId(data.getIntExtra("intent_extra_ringtone_id", alarm.getRingtoneId()));
            refresh();
        }
    }
}
