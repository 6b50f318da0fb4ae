/*
 * Holds a single boolean in a final field set by the constructor.
 */
package com.brivirel.myclockfree.events;

public class FlagHolder {
    public final boolean flag;

    public FlagHolder(final boolean f) {
        flag = f;
    }

}
