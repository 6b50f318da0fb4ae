/*
 * Provides the shared base for display units and a fixed registry holding one instance per unit.
 * Each unit carries an int type taken from a Type ordinal, plus string resource ids that its
 * subclass constructor fills in. Each subclass supplies format, which turns a double into display
 * text. The static instances are grouped into arrays per quantity and are also indexed by type in
 * a SparseArray, so ofType can map an int back to its instance. getSymbol resolves the symbol id
 * through an Android Context.
 */
package com.brivirel.weather.data.unit;

import android.content.Context;
import android.util.SparseArray;

public abstract class MeasureUnit {

    /**
     * The ordinals of these constants are the type ints every unit is built with and the keys
     * ofType looks up. Inserting or reordering constants changes the number each unit reports and
     * the number that finds it.
     */
    public enum Type {
        UNIT_TEMP_CELSIUS,
        UNIT_TEMP_FAHRENHEIT,
        UNIT_SPEED_MILES_PER_HOUR,
        UNIT_SPEED_KILOMETERS_PER_HOUR,
        UNIT_SPEED_METER_PER_SECOND,
        UNIT_PRESSURE_INCHES,
        UNIT_PRESSURE_MM,
        UNIT_PRESSURE_MBAR,
        UNIT_DISTANCE_KILOMETERS,
        UNIT_DISTANCE_MILES,
        UNIT_PRECIPITATION_MM,
        UNIT_PRECIPITATION_INCHES,
        UNIT_INTEGER_PERCENT,
        UNIT_PRESSURE_KPASCAL,
        UNIT_SPEED_KNOTS,
        UNIT_SPEED_BEAUFORT
    }

    public static final MeasureUnit celsius = new CelsiusUnit(Type.UNIT_TEMP_CELSIUS.ordinal());
    public static final MeasureUnit fahrenheit = new FahrenheitUnit(Type.UNIT_TEMP_FAHRENHEIT.ordinal());
    public static final MeasureUnit[] temperatureUnits = {celsius, fahrenheit};

    public static final MeasureUnit milesPerHour = new MilesPerHourUnit(Type.UNIT_SPEED_MILES_PER_HOUR.ordinal());
    public static final MeasureUnit kilometersPerHour = new KilometersPerHourUnit(Type.UNIT_SPEED_KILOMETERS_PER_HOUR.ordinal());
    public static final MeasureUnit metersPerSecond = new MetersPerSecondUnit(Type.UNIT_SPEED_METER_PER_SECOND.ordinal());
    public static final MeasureUnit knots = new KnotsUnit(Type.UNIT_SPEED_KNOTS.ordinal());
    public static final MeasureUnit beaufort = new BeaufortUnit(Type.UNIT_SPEED_BEAUFORT.ordinal());
    /**
     * Array order is the order in which any loop over these arrays meets the units. For example,
     * speedUnits starts with kilometers per hour, not with the order the enum declares.
     */
    public static final MeasureUnit[] speedUnits = {kilometersPerHour,  milesPerHour, metersPerSecond, knots, beaufort};

    public static final MeasureUnit inchesOfMercury = new InchesOfMercuryUnit(Type.UNIT_PRESSURE_INCHES.ordinal());
    public static final MeasureUnit mmOfMercury = new MmOfMercuryUnit(Type.UNIT_PRESSURE_MM.ordinal());
    public static final MeasureUnit mbar = new MbarUnit(Type.UNIT_PRESSURE_MBAR.ordinal());
    public static final MeasureUnit kilopascal = new KilopascalUnit(Type.UNIT_PRESSURE_KPASCAL.ordinal());
    public static final MeasureUnit[] pressureUnits = {inchesOfMercury, mmOfMercury, mbar, kilopascal};

    public static final MeasureUnit kilometers = new KilometersUnit(Type.UNIT_DISTANCE_KILOMETERS.ordinal());
    public static final MeasureUnit miles = new MilesUnit(Type.UNIT_DISTANCE_MILES.ordinal());

    public static final MeasureUnit precipitationMm = new PrecipitationMillimetersUnit(Type.UNIT_PRECIPITATION_MM.ordinal());
    public static final MeasureUnit precipitationInches = new PrecipitationInchesUnit(Type.UNIT_PRECIPITATION_INCHES.ordinal());

    public static final MeasureUnit percent = new PercentUnit(Type.UNIT_INTEGER_PERCENT.ordinal());

    /**
     * Filled by the static block below. That block runs after every unit field above has been
     * assigned, because static initializers run in textual order; moving the block above the unit
     * fields would store null values.
     */
    private static final SparseArray<MeasureUnit> unitsByType = new SparseArray<>();

    static {
        unitsByType.put(Type.UNIT_TEMP_CELSIUS.ordinal(), celsius);
        unitsByType.put(Type.UNIT_TEMP_FAHRENHEIT.ordinal(), fahrenheit);
        unitsByType.put(Type.UNIT_SPEED_KILOMETERS_PER_HOUR.ordinal(), kilometersPerHour);
        unitsByType.put(Type.UNIT_SPEED_METER_PER_SECOND.ordinal(), metersPerSecond);
        unitsByType.put(Type.UNIT_SPEED_MILES_PER_HOUR.ordinal(), milesPerHour);
        unitsByType.put(Type.UNIT_SPEED_KNOTS.ordinal(), knots);
        unitsByType.put(Type.UNIT_SPEED_BEAUFORT.ordinal(), beaufort);
        unitsByType.put(Type.UNIT_DISTANCE_KILOMETERS.ordinal(), kilometers);
        unitsByType.put(Type.UNIT_DISTANCE_MILES.ordinal(), miles);
        unitsByType.put(Type.UNIT_PRESSURE_INCHES.ordinal(), inchesOfMercury);
        unitsByType.put(Type.UNIT_PRESSURE_MBAR.ordinal(), mbar);
        unitsByType.put(Type.UNIT_PRESSURE_MM.ordinal(), mmOfMercury);
        unitsByType.put(Type.UNIT_PRESSURE_KPASCAL.ordinal(), kilopascal);
        unitsByType.put(Type.UNIT_PRECIPITATION_INCHES.ordinal(), precipitationInches);
        unitsByType.put(Type.UNIT_PRECIPITATION_MM.ordinal(), precipitationMm);
    }

    /**
     * Returns null for any int that has no entry, such as a value outside the ordinals put in the
     * static block. Every caller receives the same shared instance.
     */
    public static MeasureUnit ofType(int type) {
        return unitsByType.get(type);
    }

    /**
     * Set once by the constructor from a Type ordinal.
     */
    protected int type;
    /**
     * Android string resource ids. They stay 0 until a subclass constructor assigns them after
     * super returns.
     */
    protected int symbolId;
    protected int titleId;

    public MeasureUnit(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Each subclass shown returns "-" or "?" for NaN, and otherwise passes the result of its
     * convert step to a DecimalFormat.
     */
    public abstract String format(double value);

    /**
     * Looks up symbolId in the given Context's resources, so the text follows that Context's
     * resource configuration.
     */
    public String getSymbol(Context context) {
        return context.getString(symbolId);
    }

}
