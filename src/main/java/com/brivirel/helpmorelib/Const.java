/*
 * Holds shared constants for the help and more library: four distinct source codes, the default
 * asset folder and refresh intervals.
 */
package com.brivirel.helpmorelib;

public class Const {

    /**
     * These four values are compared as plain ints, so each must stay distinct from the others.
     */
    public static final int WEB = 1;
    public static final int CACHE = 2;
    public static final int RES = 3;
    public static final int WEB_DEFAULT = 4;

    public static final String DEFAULT_ASSET_FOLDER = "help_more";
    /*Help update interval in milliseconds*/
    public static final int HELP_UPDATE_INTERVAL = 15 * 60 * 1000;
    /*House ad interval in milliseconds*/
    public static final int HOUSE_AD_UPDATE_INTERVAL = 15 * 60 * 1000;

    /**
     * Shared label used as the value for organic, non-campaign installs.
     */
    public static final String ORGANIC = "Organic";
}
