/*
 * Displays a temperature input unchanged as a whole number, with "?" for NaN, the same marker the
 * Celsius unit uses.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class FahrenheitUnit extends MeasureUnit {
    private static final DecimalFormat formatter = new DecimalFormat("0");


    public FahrenheitUnit(int type) {
        super(type);
        symbolId = R.string.fahrenheit_symbol;
        titleId = R.string.fahrenheit_title;
    }

    @Override
    public String format(double valueFahrenheit) {
        String result;
        if (Double.isNaN(valueFahrenheit)) {
            result = "?";
        } else {
            // convert is the identity, so this step only rounds: 71.5 becomes 72 through
            // Math.round, which leaves the "0" pattern no fraction to drop.
            double valueF = Math.round(convert(valueFahrenheit));
            result = formatter.format(valueF);
        }
        return result;
    }

    public double convert(double valueFahrenheit) {
        return valueFahrenheit;
    }
}
