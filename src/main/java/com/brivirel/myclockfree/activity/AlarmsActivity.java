/*
 * Lists stored alarms through AlarmAdapter and lets the user add, edit, toggle or delete them. Add
 * and row taps open AlarmEditActivity with request code 1, and any return on that code reloads the
 * list from storage. The add button first checks AlarmDao.isValid and shows an upgrade dialog
 * instead when it fails. A long press opens a two-item menu: toggling saves the alarm and reloads
 * AlarmController's schedule, while delete asks for confirmation, cancels the scheduled alarm,
 * then removes the record. The adapter's listener shows the empty-list label whenever the loaded
 * list has no alarms.
 */
package com.brivirel.myclockfree.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.adapter.AlarmAdapter;
import com.brivirel.myclockfree.adapter.AlarmAdapter.AlarmsListener;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.dialog.UpgradeDialogs;
import com.brivirel.myclockfree.notification.AlarmNotifier;
import com.brivirel.myclockfree.view.NavigationBar;

import java.util.ArrayList;

public class AlarmsActivity extends BaseListActivity {

	AlarmDao alarms;

	Button addButton;

	ListView alarmsList;

	private NavigationBar navigationBar;

	TextView noAlarmsLabel;

	private AlarmsListener listener;

	AlarmAdapter adapter;

	/**
	 * Reuses the shared dialog title layout: the time label carries the blue delete heading and
	 * the notes row is hidden.
	 */
	private void setDeleteTitle(AlertDialog.Builder dialogBuilder) {
		View titleView = getLayoutInflater().inflate(R.layout.dialog_title, null);
		((TextView) titleView.findViewById(R.id.timeLabel)).setTextColor(getResources().getColor(R.color.holo_blue));
		((TextView) titleView.findViewById(R.id.timeLabel)).setText(getResources().getString(R.string.alarm_delete));
		titleView.findViewById(R.id.alarm_notes).setVisibility(View.GONE);
		dialogBuilder.setCustomTitle(titleView);
	}

	/**
	 * The menu title shows the alarm's time with its notes beneath.
	 */
	private void setAlarmTitle(AlertDialog.Builder dialogBuilder, Alarm alarm) {
		View titleView = getLayoutInflater().inflate(R.layout.dialog_title, null);
		((TextView) titleView.findViewById(R.id.timeLabel)).setText(alarm.getTimeString());
		((TextView) titleView.findViewById(R.id.alarm_notes)).setText(alarm.getNotes());
		dialogBuilder.setCustomTitle(titleView);
	}

	private void showAlarmMenu(final Alarm alarm) {
		// Item 0's text follows the current state, so an active alarm offers disable. Items 0 and
		// 1 map to the switch cases below.
		CharSequence[] items = { getResources().getString(alarm.isActive()?R.string.alarm_disable:R.string.alarm_enable), getResources().getString(R.string.alarm_delete) };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// This plain title is overridden by the custom title set on the next line.
		builder.setTitle(getResources().getString(R.string.weather_select_temp_units));
		setAlarmTitle(builder, alarm);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	switch (which) {
					case 0:
						// Saving before reloadAlarms lets the controller reschedule from the
						// stored state.
						alarm.setActive(!alarm.isActive());
						alarm.save();
						AlarmController.getInstance().reloadAlarms();
						break;
					case 1:
					    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									// The scheduled alarm is cancelled by id before the record is
									// deleted, while the id is still valid.
									AlarmController.getInstance().cancelAlarmById(alarm.getId());
									alarm.delete();
									adapter.loadAlarms();
									break;
								}
								dialog.dismiss();
							}
						};
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AlarmsActivity.this);
						alertDialogBuilder.setMessage(getResources().getString(R.string.confirm_alarm_delete))
								.setPositiveButton(getResources().getString(R.string.delete), clickListener)
								.setNegativeButton(getResources().getString(android.R.string.cancel), clickListener);
						setDeleteTitle(alertDialogBuilder);								
						alertDialogBuilder.show();
					}//end switch
		        	// For delete this reload runs before the user confirms, so the row stays until
		        	// the positive button reloads again.
		        	adapter.loadAlarms();
		        	dialog.dismiss();
		        }//end onClick
		    });
		builder.create().show();
	}//end showAlarmMenu
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 reloads whatever the result code, so a cancelled edit also re-reads storage.
		if (requestCode == 1) 
			adapter.loadAlarms();
	}

    /**
     * Only redraws the existing rows; nothing is reloaded from storage.
     */
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        adapter.notifyDataSetChanged();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarms);

		navigationBar = (NavigationBar)findViewById(R.id.navBar);
		// The layout is shared with the fragment of this screen: this bar stands in for its toolbar.
		navigationBar.setVisibility(View.VISIBLE);
		// The layout is shared, so the activity shows its plain add button and hides the floating
		// one.
		findViewById(R.id.addAlarmButton).setVisibility(View.VISIBLE);
		findViewById(R.id.toolbar).setVisibility(View.GONE);
		findViewById(R.id.addAlarmFAB).setVisibility(View.GONE);
		navigationBar.setIcon(R.drawable.bar_icon_alarm);
		navigationBar.setTitle(R.string.title_activity_alarms);
		navigationBar.setButtonClickListener(new View.OnClickListener() {   
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		noAlarmsLabel  = (TextView)findViewById(R.id.noAlarmsLabel);		
		// The label stays hidden until the adapter's listener reports an empty list.
		noAlarmsLabel.setVisibility(View.GONE);

		addButton = (Button)findViewById(R.id.addAlarmButton);
		addButton.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				// When the DAO check fails, the upgrade dialog appears instead of the editor.
				if (alarms.isValid()) {
					Intent intent = new Intent(AlarmsActivity.this, AlarmEditActivity.class);
					// Id 0 is passed in place of an existing alarm's id.
					intent.putExtra("alarm_id", 0);
					startActivityForResult(intent, 1);
				}
				else UpgradeDialogs.showUpgradeDialog(AlarmsActivity.this, R.string.upgrade_alarm, R.string.upgrade_msg_alarm);
			}
		});

		alarmsList = (ListView)findViewById(R.id.alarmsList);
		// The DAO is created here, after the add listener is attached but before any click can
		// reach it.
		alarms = new AlarmDao();

		adapter = new AlarmAdapter(this);
		listener = new AlarmsListener() {
			@Override
			public void onAlarmsChanged(ArrayList<Alarm> alarms) {
				// The adapter passes in the list it just loaded, so an empty result shows the
				// label.
				noAlarmsLabel.setVisibility(alarms.size() == 0 ? View.VISIBLE : View.GONE);
			}
		};
		adapter.setListener(listener);
		alarmsList.setAdapter(adapter);

		alarmsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(AlarmsActivity.this, AlarmEditActivity.class);					
				// The id of the tapped row's alarm tells the editor which alarm to open.
				intent.putExtra("alarm_id", adapter.getAlarm(position).getId());
				startActivityForResult(intent, 1);
			}//end onItemClick
		});
		
		alarmsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Alarm alarm = adapter.getAlarm(position);
				showAlarmMenu(alarm);
				// Returning true consumes the long press, so the normal item click does not also
				// open the editor.
				return true;
			}
		});

		// Refreshes the notifier's next-alarm state once for each creation of the activity.
		new AlarmNotifier(this).refreshNextAlarm();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Redraws the rows on a new intent without reloading alarms.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws after returning to the activity; fresh data comes only from loadAlarms.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Redraws each time the activity becomes visible.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();		
	}
}
