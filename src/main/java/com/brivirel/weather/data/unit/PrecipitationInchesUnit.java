/*
 * Multiplies a precipitation input by 0.03937 and shows up to two decimals, or "-" for NaN.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class PrecipitationInchesUnit extends MeasureUnit {

    private static final DecimalFormat formatter = new DecimalFormat("0.##");

    public PrecipitationInchesUnit(int type) {
        super(type);
        symbolId = R.string.inches_symbol;
        titleId = R.string.inches_title;
    }

    @Override
    public String format(double valueMillimeters) {
        if (Double.isNaN(valueMillimeters))
            return "-";
        return formatter.format(convert(valueMillimeters));
    }

    public double convert(double valueMillimeters) {
        // Example: 25.4 gives 0.999998, which the "0.##" pattern rounds to "1"; an input of 1
        // gives 0.03937 and prints "0.04".
        return valueMillimeters * 0.03937;
    }
}
