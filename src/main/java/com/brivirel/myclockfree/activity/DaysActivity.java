/*
 * Lets the user tick days of the week and returns them to the caller. The preselected day ids come
 * from the launching intent extra intent_extra_selected_days and feed a checkable DayAdapter list.
 * On the bar button or the back key the checked ids go back under the same extra with RESULT_OK.
 * Row taps only update the adapter until then.
 */
package com.brivirel.myclockfree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.adapter.DayAdapter;
import com.brivirel.myclockfree.data.DayOfWeekDao;
import com.brivirel.myclockfree.data.MusicTrack;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.view.NavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DaysActivity extends BaseActivity {

	private NavigationBar navigationBar;

	private DayOfWeekDao repository;
	private ListView dayList;
	
	DayAdapter adapter;
	
	
	/**
	 * Builds the result from the adapter's map of id to checked state. An entry is returned only
	 * when it is checked and its id is above zero, so unchecked days and id 0 are dropped. The
	 * order follows HashMap iteration, not the order of the list.
	 */
	final void sendResult(){
		Intent result = new Intent();
		HashMap<Integer, Boolean> selectedMap = adapter.getCheckedDays();
		ArrayList<Integer> selectedIds = new ArrayList<Integer>(selectedMap.size());
		Set<HashMap.Entry<Integer, Boolean>> entries = selectedMap.entrySet();
		for (Map.Entry<Integer, Boolean> e : entries){
			int day = e.getKey();
			if (e.getValue() && day > 0){
				selectedIds.add(day);
			}
		}
		result.putIntegerArrayListExtra("intent_extra_selected_days", selectedIds);
		setResult(RESULT_OK, result);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_days);
		// Passed as it is to the adapter as the initial selection.
		ArrayList<Integer> days = getIntent().getIntegerArrayListExtra("intent_extra_selected_days");

		navigationBar = (NavigationBar)findViewById(R.id.navBar);
		// The layout is shared with the fragment of this screen: this bar stands in for its toolbar.
		navigationBar.setVisibility(View.VISIBLE);
		findViewById(R.id.toolbar).setVisibility(View.GONE);
		navigationBar.setIcon(R.drawable.bar_icon_repeat);
		navigationBar.setTitle(R.string.title_activity_days);
		navigationBar.setButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendResult();
				finish();
			}
		});
		
		dayList = (ListView)findViewById(R.id.dayList);
		repository = new DayOfWeekDao();
		adapter= new DayAdapter(this, repository.getAllDays(), days);
		dayList.setAdapter(adapter);
		
		dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MusicTrack day = adapter.getDay(position);
				CheckBox cb = (CheckBox)view.findViewById(R.id.daySelected);
				cb.setChecked(!cb.isChecked());
				// Only the adapter's map changes here; nothing reaches the caller until sendResult
				// runs.
				adapter.setChecked((int)day.getId(), cb.isChecked());
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		// The result is set before super.onKeyDown closes the activity, so the selection reaches
  		// the caller on back as well.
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
