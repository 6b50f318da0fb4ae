/*
 * Multi-select list of ringtones that plays a preview through a bound SleepTimerService when an
 * item is checked and stops playback when it is unchecked. The service is bound in onCreate and
 * unbound in onDestroy, and until onServiceConnected fires, play and stop calls do nothing. The
 * add button returns the selected ringtone ids as intent_extra_ringtone_ids with RESULT_OK, while
 * any other exit leaves RESULT_CANCELED. The button container is shown only while at least one
 * item is selected.
 */
package com.brivirel.myclockfree.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.adapter.CheckableRingtoneAdapter;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.view.NavigationBar;

import java.util.ArrayList;

public class MusicActivity extends BaseActivity {

	private NavigationBar navigationBar;
	private ListView listView;
	private Button addButton;

	private ServiceConnection connection;
	SleepTimerService sleepTimerService;
	CheckableRingtoneAdapter adapter;
	private Intent serviceIntent;


	/**
	 * Plays the tapped ringtone, passing 20 to the service as given, and does nothing while the
	 * service is not yet bound.
	 */
	private void playMusic(RingtoneInfo item) {
		if (sleepTimerService != null) {
			sleepTimerService.play(item, 20);
		}
	}



	/**
	 * Holds the selection that onSaveInstanceState writes. It is set from the adapter in onCreate
	 * and replaced on restore.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();

	final void updateButtonVisibility(){
		findViewById(R.id.btnContainer).setVisibility(adapter.getSelectedCount()>0 ? View.VISIBLE : View.GONE);
	}

	
	final void stopPlayback(){
		if (sleepTimerService != null) {
			sleepTimerService.stop();
		}
	}
	
	/**
	 * Sets the result before finish() so the caller receives the ids, and stops any preview so
	 * playback does not go on after the screen.
	 */
	final void saveSelection(){
		Intent result = new Intent();
		result.putIntegerArrayListExtra("intent_extra_ringtone_ids", adapter.getSelectedIds());
		setResult(RESULT_OK, result);
		stopPlayback();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music);
		serviceIntent = new Intent(this, SleepTimerService.class);
		connection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				SleepTimerService.LocalBinder binder = (SleepTimerService.LocalBinder)service;
				sleepTimerService = binder.getService();
			}

		};
		bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
		
		navigationBar = (NavigationBar)findViewById(R.id.navBar);
		navigationBar.setIcon(R.drawable.bar_icon_sound);
		navigationBar.setTitle(R.string.title_activity_music);
		navigationBar.setButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		addButton = (Button)findViewById(R.id.btnAddSelected);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSelection();
				finish();
			}
		});
		
		listView = (ListView)findViewById(R.id.lvMusic);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new CheckableRingtoneAdapter(this);
		selectedIds = adapter.getSelectedIds();
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RingtoneInfo item = adapter.getRingtone(position);
				adapter.toggleSelection(item.number);
				// Checking an item starts its preview and unchecking stops playback. The button
				// container is refreshed afterwards because the selected count may have crossed
				// zero.
				if (adapter.isSelected(item.number)){ // isChecked
					playMusic(item);
				}else {
					stopPlayback();
				}
				updateButtonVisibility();
			}
		});
		
		// Cancelled until a selection is confirmed
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onDestroy() {
		// Unbinding here pairs with the bindService call in onCreate.
		unbindService(connection);
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The key is present only if onSaveInstanceState ran earlier, and the restored list is
		// pushed back into the adapter so the rows show the earlier checks.
		if(savedInstanceState.containsKey("selected_ids"))
		{
			selectedIds = savedInstanceState.getIntegerArrayList("selected_ids");
			adapter.setSelectedIds(selectedIds);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onRestoreInstanceState, so this also covers a selection restored
		// after onCreate.
		updateButtonVisibility();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntegerArrayList("selected_ids", selectedIds);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any preview ends once the screen is no longer visible.
		stopPlayback();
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
