/*
 * Divides a speed input by 1.609344 and shows the whole-number result, or "-" for NaN.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class MilesPerHourUnit extends MeasureUnit {

    private static final DecimalFormat formatter = new DecimalFormat("0");

    MilesPerHourUnit(int type) {
        super(type);
        symbolId = R.string.miles_per_hour_symbol;
        titleId = R.string.miles_per_hour_title;
    }

    @Override
    public String format(double valueKilometersPerHour) {
        if (Double.isNaN(valueKilometersPerHour))
            return "-";
        return formatter.format(convert(valueKilometersPerHour));
    }

    public double convert(double valueKilometersPerHour) {
        // Example: 100 gives about 62.14 and prints "62", and 1.609344 maps to exactly 1.
        return valueKilometersPerHour / 1.609344;
    }
}
