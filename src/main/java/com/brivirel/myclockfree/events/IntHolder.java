/*
 * Immutable wrapper around one int value, fixed when the instance is constructed.
 */
package com.brivirel.myclockfree.events;

public class IntHolder {

    public final int value;

    public IntHolder(final int val) {
        value = val;
    }

}
