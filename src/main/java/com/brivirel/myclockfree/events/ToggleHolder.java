/*
 * Immutable wrapper around one boolean, stored in a final field at construction.
 */
package com.brivirel.myclockfree.events;

public class ToggleHolder {
    public final boolean flag;

    public ToggleHolder(final boolean f) {
        flag = f;
    }

}
