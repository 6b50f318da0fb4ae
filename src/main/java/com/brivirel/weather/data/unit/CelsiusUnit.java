/*
 * Renders a Fahrenheit input as a rounded Celsius string, or "?" when the input is NaN.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class CelsiusUnit extends MeasureUnit {

    private static final DecimalFormat formatter = new DecimalFormat("0");

    public CelsiusUnit(int type) {
        super(type);
        symbolId = R.string.celsius_symbol;
        titleId = R.string.celsius_title;
    }

    @Override
    public String format(double valueFahrenheit) {
        String result;
        if (Double.isNaN(valueFahrenheit)) {
            result = "?";
        } else {
            // Math.round rounds halves toward positive infinity before the formatter sees the
            // value. So 33°F becomes 0.56 and then 1, and 50°F becomes exactly 10.
            double valueCelsius = Math.round(convert(valueFahrenheit));
            result = formatter.format(valueCelsius);
        }
        return result;
    }

    public double convert(double valueFahrenheit) {
        return (valueFahrenheit - 32.0) * 5 / 9;
    }
}
