package com.brivirel.myclockfree.utils.settings;

/**
 * How the screens are shown: S0 is the night mode, S1 the day mode.
 */
public enum DisplayMode {
    S0, S1
}
