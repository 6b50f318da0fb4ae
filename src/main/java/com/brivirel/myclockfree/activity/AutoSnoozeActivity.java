/*
 * Shows a single-choice list of auto-snooze values from SnoozeAdapter and returns the chosen value
 * to the calling activity as the extra intent_extra_autosnooze_min with RESULT_OK. Tapping a row
 * stores the selection, sets the settings_adv_auto_snooze flag, sends the result and closes. The
 * navigation-bar button and the back key return the current selection without touching the flag.
 */
package com.brivirel.myclockfree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.adapter.SnoozeAdapter;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.view.NavigationBar;

public class AutoSnoozeActivity extends BaseActivity {

	private ListView listView;
	private NavigationBar navigationBar;
	private AppSettings settings;
	
	SnoozeAdapter adapter;
	
	/**
	 * Copies the adapter's current selection into the result intent; every caller runs it before
	 * finish() or before the superclass handles back, so the caller gets the value when the
	 * activity closes.
	 */
	final void sendResult(){
		Intent result = new Intent();
		result.putExtra("intent_extra_autosnooze_min", adapter.getSelected());
		setResult(RESULT_OK, result);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_snooze);
		settings = ClockApplication.getSettings();
		
		adapter = new SnoozeAdapter(this, 0);
		
		listView = (ListView)findViewById(R.id.lvAutoSnooze);
		listView.setAdapter(adapter);
		
		navigationBar = (NavigationBar)findViewById(R.id.navBar);
		navigationBar.setIcon(R.drawable.bar_icon_snooze);
		navigationBar.setTitle(R.string.settings_advanced_autosnooze);
		navigationBar.setButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendResult();
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSelected(position);
				// The flag is on only when the selected value is greater than zero, so choosing a
				// zero entry switches auto-snooze off while that zero is still returned as the
				// result.
				settings.putFlag("settings_adv_auto_snooze", adapter.getSelected() > 0);
				sendResult();
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		// Back still closes the screen through super.onKeyDown; the result is set first so it
  		// travels back with it.
  		if (keyCode == KeyEvent.KEYCODE_BACK) {
  			sendResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSleepTimerConnected(SleepTimerService service) {
	}

	@Override
	protected void onTimerConnected(TimerService service) {
	}

	@Override
	protected View getRootView() {
		return null;
	}
}
