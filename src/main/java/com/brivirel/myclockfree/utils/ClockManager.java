package com.brivirel.myclockfree.utils;

import com.brivirel.myclockfree.fragments.ClockFragment;

/**
 * Hands out the clock face as a fragment for screens other than the main one (the day dream).
 */
public class ClockManager {

    private static ClockManager instance;

    public static ClockManager getInstance() {
        if (instance == null) {
            instance = new ClockManager();
        }
        return instance;
    }

    public ClockFragment getClockFragment() {
        return new ClockFragment();
    }
}
