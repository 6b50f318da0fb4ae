/*
 * Multiplies a speed input by 0.539956803455724 and prints the whole-number result, or "-" for
 * NaN.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class KnotsUnit extends MeasureUnit {

    private static final DecimalFormat formatter = new DecimalFormat("0");

    KnotsUnit(int type) {
        super(type);
        symbolId = R.string.knots_symbol;
        titleId = R.string.knots_title;
    }

    @Override
    public String format(double valueMilesPerHour) {
        if (Double.isNaN(valueMilesPerHour))
            return "-";
        return formatter.format(convert(valueMilesPerHour));
    }

    public double convert(double speedMetersPerSecond) {
        // Example: 100 becomes about 53.996 and prints "54"; 10 becomes about 5.4 and prints "5".
        return speedMetersPerSecond * 0.539956803455724;
    }
}
