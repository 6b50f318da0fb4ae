/*
 * Formats a distance input unchanged as a whole number, returning "-" for NaN.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class KilometersUnit extends MeasureUnit {

    private static final DecimalFormat formatter = new DecimalFormat("0");

    public KilometersUnit(int type) {
        super(type);
        symbolId = R.string.kilometers_symbol;
        titleId = R.string.kilometers_title;
    }

    @Override
    public String format(double valueKilometers) {
        if (Double.isNaN(valueKilometers))
            return "-";
        // Because convert is the identity, the pattern alone decides the output: 0.4 prints "0"
        // and 9.6 prints "10".
        return formatter.format(convert(valueKilometers));
    }

    public double convert(double valueKilometers) {
        return valueKilometers;
    }
}
