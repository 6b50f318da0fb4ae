package com.brivirel.myclockfree.widget.clock.luxury;

import android.content.Context;
import android.text.format.Time;
import android.view.View;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.utils.Utils;
import com.brivirel.myclockfree.widget.WidgetConfig2;
import com.brivirel.myclockfree.widget.clock.BaseClockWidgetProvider;

/**
 * Fills a luxury analog clock widget. It runs the base fill first, then sets the dial, centre dot
 * and weekday backing images from abstract getters that each subclass implements with its own
 * drawables. Depending on the config, it either shows today's weekday image or hides that panel.
 * Finally it shows the luxury logo or the alarm icon in the next-alarm slot.
 */
public abstract class BaseLuxuryWidgetProvider extends BaseClockWidgetProvider {

        @Override
        public void fillWidget(final Context context, 
                                  final Object layoutObject, 
                                  final WidgetConfig2 config, 
                                  final int widgetId) {

                // Runs first, so the image and visibility settings below are applied on top of
                // whatever the base fill sets.
                super.fillWidget(context, layoutObject, config, widgetId);

                setImageViewResId(layoutObject, R.id.dial, getDialResId());

                setImageViewResId(layoutObject, R.id.central_dot, getCentralDotResId());

                setImageViewResId(layoutObject, R.id.day_of_week_back, getWeekDayBackResId());

                if(config.isShowDayOfWeek())
                {
                        Time curTime = new Time();
                        curTime.setToNow();
                        // Time.weekDay runs from 0 for Sunday to 6 for Saturday, so mDayResIdArray
                        // needs seven entries starting with Sunday; on a Wednesday, for example,
                        // index 3 is used.
                        setImageViewResId(layoutObject, R.id.day_of_week, mDayResIdArray[curTime.weekDay]);
                        setViewVisibility(layoutObject, R.id.day_of_week_panel, View.VISIBLE);
                }
                else
                {
                        // INVISIBLE rather than GONE keeps the panel's space in the layout, so the
                        // other views do not shift when the day is hidden.
                        setViewVisibility(layoutObject, R.id.day_of_week_panel, View.INVISIBLE);
                }

                String nextAlarmStr = Utils.getNextAlarmString(context);
                // The alarm icon appears only when an alarm string exists and showing it is
                // enabled. An empty string or a disabled setting both show the logo instead.
                if((nextAlarmStr.length() == 0)||(!config.isShowNextAlarm()))
                {
                        setImageViewResId(layoutObject, R.id.next_alarm_icon, R.drawable.analogue_luxury_logo);
                }
                else {
                        setImageViewResId(layoutObject, R.id.next_alarm_icon, mNextAlarmIconResId);
                }
        }

        /**
         * Each subclass returns its own drawable ids for the hands, dial, centre dot and weekday
         * backing.
         */
        protected abstract int getMinutieArrowResId();
        protected abstract int getHourArrowResId();
        protected abstract int getDialResId();
        protected abstract int getCentralDotResId();
        protected abstract int getWeekDayBackResId();

        @Override
        protected int getNextAlarmIconResId()
        {
                return R.drawable.analogue_luxury_alarm;
        }
}
