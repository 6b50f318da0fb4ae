/*
 * Confirms the widget setup when OK is tapped. With a valid widget id, it returns RESULT_OK
 * carrying that id, starts WidgetUpdateService and sets saved so that onDestroy keeps the id. It
 * then logs the chosen type, color, size and flags through Analytics and notifies AppEvents. The
 * activity finishes in every case.
 */
package com.brivirel.myclockfree.widget.clock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import com.brivirel.myclockfree.analytics.Analytics;
import com.brivirel.myclockfree.events.AppEvents;
import com.brivirel.myclockfree.widget.WidgetType;
import com.brivirel.myclockfree.service.WidgetUpdateService;

class OkClickListener implements View.OnClickListener {
	final ClockWidgetSettingsActivity activity;
	/**
	 * Maximum heap the runtime may use, in KiB; cacheKb is one eighth of it, for example 262144
	 * and 32768 for a 256 MiB heap.
	 */
	final int									maxMemoryKb;
	final int									cacheKb;

	OkClickListener(ClockWidgetSettingsActivity activity) {
		this.activity = activity;
		this.maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
		this.cacheKb = maxMemoryKb / 8;
	}	

	@SuppressWarnings("deprecation")
	private String getVersionName() {
		String versionCode = "";
		try {
			versionCode = "v"
					+ activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(ClockWidgetSettingsActivity.tag, "getCodeVersion(): " + e);
		}
		return versionCode;
	}

	@Override
	public void onClick(View v) {
		if (activity.widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
			activity.setResult(Activity.RESULT_OK, resultValue);
			WidgetUpdateService.start(activity);
			// Built as "v<versionName>" plus a tag for each enabled option, for example
			// "_Seconds_24" when seconds and 24-hour format are on.
			StringBuilder gaSuffix = new StringBuilder(
					getVersionName());

			if (ClockWidgetSettingsActivity.settings.isShowSeconds()) {
				gaSuffix.append("_Seconds");
			}
			if (ClockWidgetSettingsActivity.settings.isShowDayOfWeek()) {
				gaSuffix.append("_DOW");
			}
			if (ClockWidgetSettingsActivity.settings.isShowNextAlarm()) {
				gaSuffix.append("_NextAlarm");
			}
			if (ClockWidgetSettingsActivity.settings.is24HourFormat()) {
				gaSuffix.append("_24");
			}

			// Set before finish, so that onDestroy skips deleting the widget id.
			activity.saved = true;
			WidgetType widgetType = activity.findWidgetType(activity, activity.widgetId);
			if (widgetType != null) {
				// Only the two thinline types count as thinline; every other type, wordy included,
				// is labeled digital.
				String kind = "digital";
				if (widgetType.equals(WidgetType.THINLINE_CLOCK_2X2)) {
					kind = "thinline";
				}
				if (widgetType.equals(WidgetType.THINLINE_CLOCK_4X3)) {
					kind = "thinline";
				}
				// A value of -1 keeps "thinline"; any other value starts as "blue" and is
				// overridden on an exact match. So 0x007FDD, or any unlisted value, gives "blue",
				// and -1 on a digital type ends as "white".
				String color = "thinline";
				if (ClockWidgetSettingsActivity.selectedColor != -1)
					color = "blue";
				if (ClockWidgetSettingsActivity.selectedColor == 0xffffff)
					color = "white";
				if (ClockWidgetSettingsActivity.selectedColor == 0xff0000)
					color = "red";
				if (ClockWidgetSettingsActivity.selectedColor == 0xffff00)
					color = "yellow";
				if (ClockWidgetSettingsActivity.selectedColor == 0x00a800)
					color = "green";
				if (color.equals("thinline") && kind.equals("digital"))
					color = "white";

				// Types not listed, such as DIGITAL_CLOCK_BLUE_2X1 and WORDY_CLOCK_4X4, keep
				// "2x1".
				String size = "2x1";
				if (widgetType.equals(WidgetType.THINLINE_CLOCK_2X2)) {
					size = "2x2";
				}
				if (widgetType.equals(WidgetType.THINLINE_CLOCK_4X3)) {
					size = "4x3";
				}
				if (widgetType.equals(WidgetType.DIGITAL_CLOCK_BLUE_2X2)) {
					size = "2x2";
				}
				if (widgetType.equals(WidgetType.DIGITAL_CLOCK_BLUE_4X2)) {
					size = "4x2";
				}
				if (widgetType.equals(WidgetType.DIGITAL_CLOCK_WHITE_4X2)) {
					size = "4x2";
				}
				if (widgetType.equals(WidgetType.DIGITAL_CLOCK_MULTI_4X2)) {
					size = "resizable";
				}
				String nextAlarm = "inactive";
				if (ClockWidgetSettingsActivity.settings.isShowNextAlarm()) {
					nextAlarm = "active";
				}
				String seconds = "inactive";
				if (ClockWidgetSettingsActivity.settings.isShowSeconds()) {
					seconds = "active";
				}
				Analytics.logWidgetSet(kind, color, size, nextAlarm,
						seconds);
				AppEvents.onWidgetAdded();
			}
		}
		// Also reached with an invalid id. The result then stays as set earlier, which is
		// RESULT_CANCELED if readWidgetId found extras.
		activity.finish();
	}

}
