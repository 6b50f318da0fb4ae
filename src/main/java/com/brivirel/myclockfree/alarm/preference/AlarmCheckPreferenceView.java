/*
 * Base for rows that edit one boolean of the bound alarm. Subclasses supply read() and store().
 * refresh() loads the box from the alarm, and every change of the box is written back through
 * store().
 */
package com.brivirel.myclockfree.alarm.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A row that switches one flag of the alarm: a tap on the row toggles its check box.
 */
public abstract class AlarmCheckPreferenceView extends AlarmPreferenceView {

    private final CheckBox checkBox;

    AlarmCheckPreferenceView(Context context, AttributeSet attrs, int titleRes) {
        super(context, attrs, titleRes);
        summaryView.setVisibility(GONE);
        checkBox = new CheckBox(context);
        addView(checkBox);
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            // A change made before any alarm is bound is only shown, not stored. The setChecked in
            // refresh() also passes through here and writes the read value back.
            if (alarm != null) {
                store(checked);
            }
        });
        // Tapping anywhere on the row toggles the box, which in turn fires the listener above.
        setOnClickListener(v -> checkBox.toggle());
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    void refresh() {
        checkBox.setChecked(read());
    }

    abstract boolean read();

    abstract void store(boolean checked);
}
