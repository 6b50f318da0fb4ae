/*
 * Shows a dialog that explains why the app wants location permission and returns a result to its
 * caller. If the permission is already held, the activity sets RESULT_OK and finishes at once.
 * Otherwise the positive button stores the user's agreement in preferences and returns RESULT_OK,
 * while Back returns RESULT_CANCELED.
 */
package com.brivirel.myclockfree.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.utils.FontManager;

public class PrePermissionActivity extends BaseActivity
		implements View.OnClickListener
{
	Button positiveButton;

	@Override
	protected void onTimerConnected(TimerService timerService){}

	@Override
	protected void onSleepTimerConnected(SleepTimerService sleepTimer){}

	@Override
	protected View getRootView(){
		return null;
	}

	@Override
	public void onBackPressed()
	{
		// Set before super so the caller receives RESULT_CANCELED when the activity closes through
		// Back.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		// Compared by view id, so only the positive button acts. Any other click does nothing.
		if (v.getId() == positiveButton.getId()) {
			// Records agreement only; it does not request the permission itself.
			preferences.setLocationPermission(true);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pre_permission_dialog);

		// finish() only schedules closing, so the rest of onCreate still runs and binds the views.
		if (hasLocationPermission()) {
			setResult(RESULT_OK);
			finish();
		}

		((TextView) findViewById(R.id.text_block_1)).setText(getResources().getString(R.string.location_permission_text, getResources().getString(R.string.app_name)));

		positiveButton = (Button) findViewById(R.id.positive_btn);
		positiveButton.setOnClickListener(this);

		TextView text1 = (TextView) findViewById(R.id.text_block_1);
		TextView text2 = (TextView) findViewById(R.id.text_block_2);
		TextView text3 = (TextView) findViewById(R.id.text_block_3);

		text1.setTypeface(FontManager.getInstance().boldFont);
		text2.setTypeface(FontManager.getInstance().regularFont);
		text3.setTypeface(FontManager.getInstance().regularFont);

		text2.setLinksClickable(true);
		// Without LinkMovementMethod, links in this text would show but not respond to taps.
		text2.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
