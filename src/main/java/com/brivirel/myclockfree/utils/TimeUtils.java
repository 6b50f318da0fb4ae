package com.brivirel.myclockfree.utils;

import com.brivirel.myclockfree.ClockApplication;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Converts time unit (hour, minute etc) to angle or return 0 if value is out of the [0..60] range
     *
     * @param value time unit to convert to angle
     * @return converted angle
     */
    public static int toDegrees(int value) {
        // Six degrees per unit, so 15 gives 90. A value of 60 is a full turn and maps to 0, as do
        // values outside 0..60.
        if (value >= 0 && value <= 60) {
            return (value >= 60 ? 0 : value) * 6;
        } else {
            return 0;
        }
    }

    /**
     * Converts time (both hour and minutes) to angle or returns 0 if one of the values is out of the expected range
     *
     * @param hour   - hour to convert to angle
     * @param minute - minutes to convert to angle
     * @return angle
     */
    public static int getHourAngle(int hour, int minute) {
        // Only one 12 is taken off, so 13..24 map to 1..12. Anything above 24 fails the range
        // check and yields 0.
        if (hour > 12) {
            hour -= 12;
        }

        if (hour >= 0 && minute >= 0 && hour <= 12 && minute <= 60) {
            // Half a degree per minute since 12 o'clock: 3:30 gives (180 + 30) * 0.5 = 105. Hour
            // 12 and minute 60 count as 0, and minute 60 does not carry into the hour.
            return Math.round(
                    ((hour == 12 ? 0 : hour) * 60 + (minute == 60 ? 0 : minute)) * 0.5f);
        } else {
            return 0;
        }
    }

    /**
     * Converts 12-hour time to 24-hour time.
     *
     * @param hour - hour to convert [1..12]
     * @param am   - true if the resulting hour is ante meridiem
     *
     * @return 24-hour time
     */
    public static int to24Hour(int hour, boolean am) {
        // 12 AM is 0 and 12 PM is 12. Otherwise PM adds 12, so 5 PM gives 17. The hour is not
        // range-checked.
        if (hour == 12) {
            hour = am ? 0 : 12;
        } else {
            hour = am ? hour : hour + 12;
        }

        return hour;
    }

    /**
     * Formats time and returns the value as a string
     *
     * @param timeInMillis - time to format
     * @return formatted time
     */
    public static String formatTime(long timeInMillis) {
        Calendar c = getCalendar();
        c.setTimeInMillis(timeInMillis);
        boolean use24h = ClockApplication.getSharedStorage().isUse24h();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // In 12-hour mode, 0 shows as 12 and 13..23 show as 1..11. The hour is not padded but the
        // minute is, e.g. 9:05 PM.
        if (!use24h) {
            if (hour > 12) {
                hour = hour - 12;
            }

            if (hour == 0) {
                hour = 12;
            }
        }

        StringBuilder sb = new StringBuilder(String.valueOf(hour));

        sb.append(":").append(formatTwoDigits(minute));


        if (!use24h) {
            // AM/PM is read again from the calendar because hour was rewritten above.
            int amPm = c.get(Calendar.HOUR_OF_DAY);
            sb.append(" ").append(amPm >= 12 ? "PM" : "AM");
        }

        return sb.toString();
    }

    /**
     * Formats the value as a zero-padded two-digit number
     *
     * @param value the value to format
     * @return formatted number
     */
    public static String formatTwoDigits(int value) {
        // String.format without a locale uses the default one, so the digits can be
        // locale-specific.
        return String.format("%02d", value);
    }

    /**
     * Creates calendar using default time zone and locale.
     *
     * @return new calendar instance
     */
    public static Calendar getCalendar() {
        return Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
    }

    public static int toAngle(int value) {
        return toDegrees(value);
    }

    /**
     * Converts 24-hour time format to 12-hour time
     *
     * @param hour - hour to convert
     * @return converted time
     */
    public static int to12Hour(int hour) {
        // Both 0 and 12 give 12, and 13..23 give 1..11. Values above 23 are only reduced by 12.
        if (hour == 0 || hour == 12) {
            hour = 12;
        } else if (hour > 12) {
            hour -= 12;
        }
        return hour;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Formats the date as dd-MM-yyyy followed by the formatted time.
     *
     * @param time the time to format in millis
     * @return formatted date string
     */
    public static String formatDateTime(long time) {
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(time);

        StringBuilder sb = new StringBuilder();
        // Calendar months start at 0, hence the +1. The time part follows the 12/24-hour setting.
        sb.append(formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH))).append("-")
                .append(formatTwoDigits(calendar.get(Calendar.MONTH) + 1)).append("-")
                .append(calendar.get(Calendar.YEAR)).append(" ").append(formatTime(time));


        return sb.toString();
    }

    /**
     * Converts the week day number to angle
     * @param weekDay the number to convert
     * @return converted value
     */
    public static int toWeekDayAngle(int weekDay) {
        // 51.42 is close to 360 / 7. The result is truncated, so 3 gives 154 and 7 gives 359.
        return (int) (weekDay * 51.42f);
    }

    public static boolean isAm(long time) {
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(time);

        // Uses the default time zone, as getCalendar does.
        return calendar.get(Calendar.AM_PM) == Calendar.AM;
    }
}
