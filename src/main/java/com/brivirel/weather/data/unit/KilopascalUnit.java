/*
 * Scales a pressure input by one tenth and shows it as a whole number, or "-" for NaN.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class KilopascalUnit extends MeasureUnit {

    private static final DecimalFormat formatter = new DecimalFormat("0");

    public KilopascalUnit(int type) {
        super(type);
        symbolId = R.string.kilopascal_symbol;
        titleId = R.string.kilopascal_title;
    }

    @Override
    public String format(double valueMbar) {
        if (Double.isNaN(valueMbar))
            return "-";
        return formatter.format(convert(valueMbar));
    }

    public double convert(double valueMbar) {
        // Example: 1013.25 becomes 101.325 and prints "101", so the whole-number pattern discards
        // the tenths that this scaling produces.
        return valueMbar * 0.1;
    }
}
