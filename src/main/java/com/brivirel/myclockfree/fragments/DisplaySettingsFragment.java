/*
 * Binds the display options list to SettingsAdapter2 and reacts to taps by row type: DIALOG rows
 * show their prepared dialog, all other rows are treated as checkbox flags. After any tap the
 * adapter refreshes so the list shows the stored state.
 */
package com.brivirel.myclockfree.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.adapter.SettingsAdapter2;
import com.brivirel.myclockfree.data.ItemSettings;

/**
 * Display settings: a checkbox row stores its flag under the row key and resets the main screen,
 * the rotation row opens its dialog.
 */
public class DisplaySettingsFragment extends BaseFragment {

    private SettingsAdapter2 adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_display, container, false);
        setupToolbar(view, R.string.settings_display);

        adapter = new SettingsAdapter2(getActivity());
        ListView optionsList = view.findViewById(R.id.displayOptList);
        optionsList.setAdapter(adapter);
        // The row's own checkbox is flipped first and its new state is what gets stored under
        // item.title; the cast assumes MainActivity hosts this fragment.
        optionsList.setOnItemClickListener((parent, row, position, id) -> {
            ItemSettings item = adapter.getSettingsAt(position);
            if (item.type == ItemSettings.ItemType.DIALOG) {
                // A DIALOG row without a builder does nothing but still refreshes the list.
                if (item.dialogBuilder != null) {
                    item.dialogBuilder.show();
                }
            } else {
                CheckBox checkBox = row.findViewById(R.id.rowChecked);
                checkBox.setChecked(!checkBox.isChecked());
                ClockApplication.getSharedStorage().putFlag(item.title, checkBox.isChecked());
                ((MainActivity) getActivity()).resetScreenDefault();
            }
            // Runs after both branches so rows read their values again.
            adapter.refresh();
        });
        return view;
    }
}
