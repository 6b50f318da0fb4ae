/*
 * Prints a percentage input unchanged as a whole number, or "-" for NaN.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class PercentUnit extends MeasureUnit {

    private static final DecimalFormat formatter = new DecimalFormat("0");

    public PercentUnit(int type) {
        super(type);
        symbolId = R.string.percent_symbol;
        titleId = R.string.percent_symbol;
    }

    @Override
    public String format(double valuePercent) {
        if (Double.isNaN(valuePercent))
            return "-";
        return formatter.format(convert(valuePercent));
    }

    public double convert(double valuePercent) {
        // Identity conversion: 57.6 prints "58" and 0.4 prints "0", so fractional percentages are
        // rounded away only when displayed.
        return valuePercent;
    }
}
