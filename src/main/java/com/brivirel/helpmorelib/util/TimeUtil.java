package com.brivirel.helpmorelib.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtil {

    /**
     * Whole units from one date to the other, rounded down.
     */
    public static long getDateDiff(Date from, Date to, TimeUnit unit) {
        return unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
    }
}
