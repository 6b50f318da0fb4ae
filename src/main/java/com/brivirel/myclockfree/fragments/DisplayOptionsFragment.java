/*
 * Lists the advanced settings through SettingsAdapter and routes each tap by the item's type. A
 * tap opens a fragment, starts an activity for a result, shows a dialog, or otherwise toggles a
 * boolean flag stored under the item's title. After any tap, on every resume and on each
 * SettingsChangedEvent, the adapter reloads its values so the rows match storage.
 */
package com.brivirel.myclockfree.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.adapter.SettingsAdapter;
import com.brivirel.myclockfree.data.ItemSettings;
import com.brivirel.myclockfree.events.SettingsChangedEvent;

/**
 * This class displays all the options that can be configured.
 */
public class DisplayOptionsFragment extends BaseFragment {

    private SettingsAdapter adapter;
	private ListView optionsList;
	private AppSettings settings;

	/**
	 * This method is responsible for reloading the values of all the configuration
	 * options.
	 */
	private void reloadOptions() {
       adapter.reloadSettings();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_display, container, false);
		setupToolbar(view, R.string.settings_advanced);
		
		settings = ClockApplication.getSharedStorage();
		optionsList = view.findViewById(R.id.displayOptList);
		
		// The host activity must be a MainActivity. The cast here and the one in the default
		// branch throw otherwise.
		adapter = new SettingsAdapter((MainActivity)getActivity());
		optionsList.setAdapter(adapter);
		optionsList.setOnItemClickListener( (parent, view1, position, id) -> {
		    ItemSettings item = adapter.getSettingsItem(position);
		    switch (item.type) {
                case FRAGMENT:
                    if (item.fragment != null) {
                        openFragment(item.fragment, null, null);
                    }
                    break;

                case SUB_ACTIVITY:
                    if (item.intent != null) {
                        // Request code 6 identifies this launch in the result callback.
                        startActivityForResult(item.intent, 6);
                    }
                    break;

                case DIALOG:
                    if (item.dialogBuilder != null) {
                        item.dialogBuilder.show();
                    }
                    break;

                default:
                    // Default branch: the row must contain a CheckBox with id rowChecked, and the
                    // item's title doubles as the settings key. Example: an unchecked row stores
                    // true under its title, then the activity resets its screen defaults.
                    CheckBox itemView = view1.findViewById(R.id.rowChecked);
                    itemView.setChecked(!itemView.isChecked());
                    settings.putFlag(item.title, itemView.isChecked());
                    ((MainActivity)getActivity()).resetScreenDefault();
                    break;
            }
            // Runs after every branch, including when nothing opened because the target was null.
            adapter.reloadSettings();
        });
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Follows greenrobot EventBus's naming convention, so it is delivered on the main thread, and
	 * only while this fragment is registered.
	 */
	public void onEventMainThread(SettingsChangedEvent event) {
		reloadOptions();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		reloadOptions();
	}
}
