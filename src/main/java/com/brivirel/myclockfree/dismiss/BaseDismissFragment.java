/*
 * Base for the settings screens of the dismiss methods. The alarm is attached with the chainable
 * setAlarm before the fragment is created, and onCreate then calls load so that subclasses can
 * read the alarm's settings.
 */
package com.brivirel.myclockfree.dismiss;

import android.os.Bundle;

import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.fragments.BaseFragment;

public abstract class BaseDismissFragment extends BaseFragment {
    protected Alarm alarm;

    public BaseDismissFragment setAlarm(Alarm alarm) {
        this.alarm = alarm;
        return this;
    }

    protected abstract boolean save();
    protected abstract void load();

    protected abstract void onSaved();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load();
    }

}
