/*
 * Divides a pressure input by 33.8637526 and shows up to two decimals, or "-" for NaN.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class InchesOfMercuryUnit extends MeasureUnit {

    /**
     * "0.##" drops trailing zeros and follows the default locale's decimal separator. For example,
     * 1013.25 gives about 29.9214 and prints "29.92", while an exact 30.0 prints "30".
     */
    private static final DecimalFormat formatter = new DecimalFormat("0.##");

    public InchesOfMercuryUnit(int type) {
        super(type);
        symbolId = R.string.inches_of_mercury_symbol;
        titleId = R.string.inches_of_mercury_title;

    }

    @Override
    public String format(double valueMbar) {
        if (Double.isNaN(valueMbar))
            return "-";
        return formatter.format(convert(valueMbar));
    }

    public double convert(double valueMbar) {
        return valueMbar / 33.8637526;
    }
}
