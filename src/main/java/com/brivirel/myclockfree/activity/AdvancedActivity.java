/*
 * Shows the advanced options in a list fed by AdvancedOptionsAdapter and acts on each tap by the
 * row's type. Dialog rows show their dialog, sub-activity rows start their intent with request
 * code 5, and every other row flips its checkbox and stores the flag in AppSettings. The adapter
 * is re-read after each tap, on resume, when a SettingsChangedEvent arrives, and when request code
 * 5 comes back OK with an auto-snooze extra.
 */
package com.brivirel.myclockfree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.adapter.AdvancedOptionsAdapter;
import com.brivirel.myclockfree.data.ItemSettings;
import com.brivirel.myclockfree.events.SettingsChangedEvent;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.view.NavigationBar;

public class AdvancedActivity extends BaseActivity {

	private NavigationBar navigationBar;

	private ListView optionsList;

	AdvancedOptionsAdapter adapter;

	AppSettings settings;

	private void refresh(){
		adapter.refresh();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a sub-activity started from the item listener uses code 5, and only one that
		// returns an auto-snooze value causes a reload here.
		if (requestCode == 5 && resultCode == RESULT_OK && data.hasExtra("intent_extra_autosnooze_min")) {
			refresh();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_display);

		settings=ClockApplication.getSettings();

		navigationBar = (NavigationBar)findViewById(R.id.navBar);
		// The layout is shared with the fragment of this screen: this bar stands in for its toolbar.
		navigationBar.setVisibility(View.VISIBLE);
		findViewById(R.id.toolbar).setVisibility(View.GONE);
		navigationBar.setIcon(R.drawable.bar_icon_advanced);
		navigationBar.setTitle(R.string.settings_advanced);
		navigationBar.setButtonClickListener(new View.OnClickListener() {   
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		optionsList  = (ListView)findViewById(R.id.displayOptList);
		adapter = new AdvancedOptionsAdapter(this);
		optionsList.setAdapter(adapter);

		optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ItemSettings option = adapter.getOption(position);
				switch (option.type) {
				case DIALOG:
					if (option.dialogBuilder != null)
						option.dialogBuilder.show();
					break;
				case SUB_ACTIVITY:
					if (option.intent != null)
						startActivityForResult(option.intent, 5);
					break;
				default:
					// The row's own checkbox is toggled first, so its new state is what gets
					// saved, keyed by the option title.
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.rowChecked);
					checkBox.setChecked(!checkBox.isChecked());
					settings.putFlag(option.title, checkBox.isChecked());
					break;
				}
				// This runs for every row type, even right after a dialog is shown, so changes
				// made later inside that dialog rely on the settings event or onResume to reach
				// the list.
				adapter.refresh();									
			}
		});
	}

	/**
	 * Keeps the list in step with settings changed from elsewhere; it runs on the main thread, so
	 * touching the adapter is allowed.
	 */
	public void onEventMainThread(SettingsChangedEvent event){
		refresh();
	}
	
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onSleepTimerConnected(SleepTimerService service) {
	}

	@Override
	protected void onTimerConnected(TimerService service) {
	}

	/**
	 * No root view is offered to the base class for this screen.
	 */
	@Override
	protected View getRootView() {
		return null;
	}
}
