/*
 * Immutable wrapper around one boolean, fixed when the instance is constructed.
 */
package com.brivirel.myclockfree.events;

public class Flag {
    public final boolean enabled;

    public Flag(final boolean en) {
        enabled = en;
    }
}
