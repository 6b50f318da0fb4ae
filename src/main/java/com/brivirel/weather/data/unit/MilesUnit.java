/*
 * Divides a distance input by 1.609344 and prints it as a whole number, or "-" for NaN.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class MilesUnit extends MeasureUnit {

    private static final DecimalFormat formatter = new DecimalFormat("0");

    public MilesUnit(int type) {
        super(type);
        symbolId = R.string.miles_symbol;
        titleId = R.string.miles_title;
    }

    @Override
    public String format(double valueKilometers) {
        if (Double.isNaN(valueKilometers))
            return "-";
        return formatter.format(convert(valueKilometers));
    }

    public double convert(double valueKilometers) {
        // Example: 10 gives about 6.21 and prints "6", while an input of 0.8 gives about 0.497 and
        // prints "0".
        return valueKilometers / 1.609344;
    }
}
