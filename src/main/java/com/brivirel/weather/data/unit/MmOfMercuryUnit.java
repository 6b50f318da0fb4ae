/*
 * Scales a pressure input by 0.75 and prints it as a whole number, or "-" for NaN.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class MmOfMercuryUnit extends MeasureUnit {

    private static final DecimalFormat formatter = new DecimalFormat("0");

    public MmOfMercuryUnit(int type) {
        super(type);
        symbolId = R.string.mm_of_mercury_symbol;
        titleId = R.string.mm_of_mercury_title;
    }

    @Override
    public String format(double valueMbar) {
        if (Double.isNaN(valueMbar))
            return "-";
        return formatter.format(convert(valueMbar));
    }

    public double convert(double valueMbar) {
        // Example: 1000 becomes 750 and prints "750"; 1013.25 becomes 759.9375 and prints "760".
        return valueMbar * 0.75;
    }
}
