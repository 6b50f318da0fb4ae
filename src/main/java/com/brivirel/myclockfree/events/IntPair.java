/*
 * Immutable pair of two ints, both set once in the constructor.
 */
package com.brivirel.myclockfree.events;

public class IntPair {
    public final int first;
    public final int second;

    public IntPair(final int f, final int s) {
        first = f;
        second = s;
    }
}
