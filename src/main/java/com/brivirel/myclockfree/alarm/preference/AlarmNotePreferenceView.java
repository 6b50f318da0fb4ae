/*
 * Single-line text row holding the alarm's notes. Every edit is written to the bound alarm at
 * once, so the activity's save picks up the current text without reading the field.
 */
package com.brivirel.myclockfree.alarm.preference;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brivirel.myclock.R;

/**
 * The alarm's label, edited in place.
 */
public class AlarmNotePreferenceView extends AlarmPreferenceView {

    private final EditText noteEdit;

    public AlarmNotePreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.alarm_notes_hint);
        // The editor itself shows the value, so the summary line under the title is hidden.
        summaryView.setVisibility(GONE);
        noteEdit = new EditText(context);
        noteEdit.setSingleLine(true);
        addView(noteEdit);
        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Guards typing before bindAlarm. The setText in refresh() also reaches here and
                // writes the same notes back.
                if (alarm != null) {
                    alarm.setNotes(s.toString());
                }
            }
        });
    }

    @Override
    void refresh() {
        // Requires a bound alarm; null notes would show as an empty field.
        noteEdit.setText(alarm.getNotes());
    }
}
