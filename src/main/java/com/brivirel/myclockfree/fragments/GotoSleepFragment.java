/*
 * Shows one checkbox that mirrors the stored go-to-sleep flag and writes every change back to
 * shared settings. The box is loaded from storage in onResume before the change listener is
 * attached, and the listener is removed in onPause. Changes therefore reach storage only while the
 * fragment is resumed. Tapping the header row toggles the box, so it saves through the same
 * listener.
 */
package com.brivirel.myclockfree.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;

public class GotoSleepFragment extends BaseFragment {

    private CheckBox gotoSleepCheckBox;
    private RelativeLayout gotoSleepHeader;
    private AppSettings appSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_settings_goto_sleep, null);

        setupToolbar(rootView, R.string.settings_advanced_check_goto_sleep);

        appSettings = ClockApplication.getSharedStorage();

        gotoSleepHeader = (RelativeLayout) rootView.findViewById(R.id.goto_sleep_header);
        gotoSleepCheckBox = (CheckBox) rootView.findViewById(R.id.cb_goto_sleep);

        // The whole header works as a larger touch target. Toggling the box fires the change
        // listener, so no separate save is needed here.
        gotoSleepHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSleepCheckBox.setChecked(!gotoSleepCheckBox.isChecked());
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The listener is detached so that changes to the box while paused, such as state restored
        // with the view, do not overwrite the stored setting.
        gotoSleepCheckBox.setOnCheckedChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored value is applied before the listener is attached. Otherwise loading it would
        // immediately write the same value back.
        gotoSleepCheckBox.setChecked(appSettings.isCheckGoToSleep());
        gotoSleepCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appSettings.setCheckGoToSleep(isChecked);
            }
        });
    }
}
