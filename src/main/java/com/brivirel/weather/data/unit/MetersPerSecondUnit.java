/*
 * Divides a speed input by 3.6, written as a multiplication by 0.2777…, and prints a whole number,
 * or "-" for NaN.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class MetersPerSecondUnit extends MeasureUnit {

    private static final DecimalFormat formatter = new DecimalFormat("0");

    public MetersPerSecondUnit(int type) {
        super(type);
        symbolId = R.string.meter_per_second_symbol;
        titleId = R.string.meter_per_second_title;

    }

    @Override
    public String format(double valueKilometersPerHours) {
        if (Double.isNaN(valueKilometersPerHours))
            return "-";
        return formatter.format(convert(valueKilometersPerHours));
    }

    public double convert(double valueKilometersPerHours) {
        // Example: 36 gives about 10 and prints "10"; 20 gives about 5.56 and prints "6".
        return valueKilometersPerHours * 0.2777777777777778;
    }
}
