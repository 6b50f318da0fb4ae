/*
 * Shared setup for the luxury analog skins. After the base init it finds the icon that doubles as
 * logo or alarm indicator and the day-of-week panel, sets the weekday background supplied by the
 * subclass, and applies the configuration. updateConfig shows or hides the panel according to
 * mShowDayOfWeek and picks the icon image from the next-alarm string.
 */
package com.brivirel.myclockfree.skins.analog.luxury;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.skins.analog.BaseAnalogSkin;
import com.brivirel.myclockfree.utils.Utils;

/**
 * Abstract base class for the Luxury skins
 * 
 */
public abstract class BaseLuxurySkin extends BaseAnalogSkin {
	private ImageView mAlarmOrLogoView;
	private RelativeLayout mDayOfWeekPanel;

	public BaseLuxurySkin(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseLuxurySkin(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseLuxurySkin(final Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		// Both views must be found before updateConfig runs at the end of init, because
		// updateConfig uses them.
		mAlarmOrLogoView = (ImageView) findViewById(R.id.next_alarm_icon);
		mDayOfWeekPanel = (RelativeLayout) findViewById(R.id.day_of_week_panel);
		
		ImageView dayOfWeekBack = (ImageView) findViewById(R.id.day_of_week_back);
		dayOfWeekBack.setImageResource(getWeekDayBack());
		
		updateConfig();
	}

	@Override
	public void updateConfig() {
		super.updateConfig();

		updateAlarmIndicator(getContext());
		if (mShowDayOfWeek) {
			mDayOfWeekPanel.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE, unlike GONE, keeps the panel's space reserved in the layout.
			mDayOfWeekPanel.setVisibility(View.INVISIBLE);
		}
	}

	protected void updateAlarmIndicator(final Context context) {
		String nextAlarmStr = Utils.getNextAlarmString(context);

		// One ImageView serves as both logo and alarm indicator. An empty string from
		// Utils.getNextAlarmString selects the logo, and any other string selects the alarm image.
		if (nextAlarmStr.length() == 0) {
			mAlarmOrLogoView.setImageResource(R.drawable.analogue_luxury_logo);
		} else {
			mAlarmOrLogoView.setImageResource(R.drawable.analogue_luxury_alarm);
		}
	}
	
	/**
	 * Returns the drawable resource for the day-of-week background. It is applied once, in init.
	 */
	protected abstract int getWeekDayBack();
}
