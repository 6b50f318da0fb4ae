/*
 * Prints a pressure input unchanged as a whole number, with "-" for NaN.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class MbarUnit extends MeasureUnit {

    private static final DecimalFormat formatter = new DecimalFormat("0");

    MbarUnit(int type) {
        super(type);
        symbolId = R.string.mbar_symbol;
        titleId = R.string.mbar_title;
    }

    @Override
    public String format(double valueMbar) {
        if (Double.isNaN(valueMbar))
            return "-";
        return formatter.format(convert(valueMbar));
    }

    public double convert(double valueMbar) {
        // Identity conversion, so only rounding applies: 1013.25 prints "1013" and 1013.7 prints
        // "1014".
        return valueMbar;
    }
}
