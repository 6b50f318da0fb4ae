/*
 * Shows a precipitation input unchanged with at most one decimal place, or "-" for NaN.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class PrecipitationMillimetersUnit extends MeasureUnit {

    /**
     * "0.#" keeps one decimal only when it is nonzero after rounding: 2.34 prints "2.3", 3.0
     * prints "3", and 0.04 prints "0".
     */
    private static final DecimalFormat formatter = new DecimalFormat("0.#");

    PrecipitationMillimetersUnit(int type) {
        super(type);
        symbolId = R.string.millimeters_symbol;
        titleId = R.string.millimeters_title;
    }

    @Override
    public String format(double valueMillimeters) {
        if (Double.isNaN(valueMillimeters))
            return "-";
        return formatter.format(convert(valueMillimeters));
    }

    public double convert(double valueMillimeters) {
        return valueMillimeters;
    }
}
