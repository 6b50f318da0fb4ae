/*
 * Shows display options as a checkable list and saves each toggle at once as a flag in
 * AppSettings. Tapping a row flips its checkbox, stores the new state under the option's title as
 * the key, and refreshes the adapter. No result is returned, and the navigation-bar button only
 * closes the screen.
 */
package com.brivirel.myclockfree.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.adapter.DisplayOptionsAdapter;
import com.brivirel.myclockfree.data.ItemSettings;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.view.NavigationBar;

public class DisplayActivity extends BaseActivity {

	private ListView optionList;
	private NavigationBar navigationBar;
	
	AppSettings settings;
	DisplayOptionsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 setContentView(R.layout.activity_display);
		 settings = ClockApplication.getSettings();
		 
		 navigationBar = (NavigationBar)findViewById(R.id.navBar);
		 // The layout is shared with the fragment of this screen: this bar stands in for its toolbar.
		 navigationBar.setVisibility(View.VISIBLE);
		 findViewById(R.id.toolbar).setVisibility(View.GONE);
		 navigationBar.setIcon(R.drawable.bar_icon_display);
		 navigationBar.setTitle(R.string.settings_display);
		 navigationBar.setButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		optionList = (ListView)findViewById(R.id.displayOptList);
		adapter = new DisplayOptionsAdapter(this);
		optionList.setAdapter(adapter);
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The option's title field is used directly as the settings key that is written
				// below.
				ItemSettings currentOption = adapter.getOption(position);
				CheckBox cb = (CheckBox)view.findViewById(R.id.rowChecked);
				cb.setChecked(!cb.isChecked());
				settings.putFlag(currentOption.title, cb.isChecked());
				// The refresh runs after the flag is written, so the list is redrawn once the new
				// value is stored.
				adapter.refresh();
			}
		});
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
