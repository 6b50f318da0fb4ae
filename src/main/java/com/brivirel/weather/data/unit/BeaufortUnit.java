/*
 * Turns a raw speed value into a whole-number Beaufort force for display. format returns "-" for
 * NaN and otherwise prints convert's result with no decimals.
 */
package com.brivirel.weather.data.unit;

import com.brivirel.weather.R;

import java.text.DecimalFormat;

public class BeaufortUnit extends MeasureUnit {

    private static final DecimalFormat formatter = new DecimalFormat("0");

    BeaufortUnit(int type) {
        super(type);
        symbolId = R.string.beaufort_symbol;
        titleId = R.string.beaufort_title;
    }

    @Override
    public String format(double metersPerSecond) {
        if (Double.isNaN(metersPerSecond))
            return "-";
        return formatter.format(convert(metersPerSecond));
    }

    // Maps a speed to its Beaufort scale number (0..12).
    public double convert(double metersPerSecond) {
        double result;
        // Bands are tested from lowest to highest and each upper bound is exclusive. So 15 fails
        // the first three tests and gives 3, exactly 12 also gives 3, and any negative value gives
        // 0.
        if (metersPerSecond < 1.1) {
            result = 0;
        } else if (metersPerSecond < 5.6){
            result = 1;
        } else if (metersPerSecond < 12) {
            result = 2;
        } else if (metersPerSecond < 20) {
            result = 3;
        } else if (metersPerSecond < 29) {
            result = 4;
        } else if (metersPerSecond < 39) {
            result = 5;
        } else if (metersPerSecond < 50) {
            result = 6;
        } else if (metersPerSecond < 62) {
            result = 7;
        } else if (metersPerSecond < 75) {
            result = 8;
        } else if (metersPerSecond < 89) {
            result = 9;
        } else if (metersPerSecond < 103) {
            result = 10;
        } else if (metersPerSecond < 118) {
            result = 11;
        } else {
            // Any value of 118 or more ends here. A NaN passed straight to convert fails every
            // comparison and also reaches 12, so format checks for NaN before calling convert.
            result = 12;
        }
        return result;
    }
}
