/*
 * Shows a speed input unchanged as a whole number, with "-" for NaN.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class KilometersPerHourUnit extends MeasureUnit {

    /**
     * The "0" pattern rounds half to even by default, so 12.5 prints "12" and 13.5 prints "14",
     * unlike the Math.round step in the temperature units.
     */
    private static final DecimalFormat formatter = new DecimalFormat("0");

    public KilometersPerHourUnit(int type) {
        super(type);
        symbolId = R.string.kilometers_per_hour_symbol;
        titleId = R.string.kilometers_per_hour_title;
    }

    @Override
    public String format(double valueKilometersPerHour) {
        if (Double.isNaN(valueKilometersPerHour))
            return "-";
        return formatter.format(convert(valueKilometersPerHour));
    }

    public double convert(double valueKilometersPerHour) {
        return valueKilometersPerHour;
    }
}
