/*
 * Callback receiving a spot type, a string value and a numeric step.
 */
package com.brivirel.am3;

import com.brivirel.am3.model.SpotType;

public interface SpotValueListener
{
	void onSpotValue(SpotType type, String value, double step);
}
