/*
 * Callback receiving the previous and the new SDK state on each change.
 */
package com.brivirel.am3;

public interface AmStateListener
{
	void onStateChanged(AmState oldState, AmState newState);
}
