/*
 * Callback interface with one method, which receives an int position.
 */
package com.brivirel.myclockfree.listeners;

public interface PositionListener {
    void onPositionChanged(int position);
}
