package com.brivirel.am3;

/**
 * State of the current message session.
 */
public enum AmState
{
	EMPTY,
	INITIALIZATION,
	AUTO_SPOT_PROCESSING,
	READY,
	ON_SCREEN,
	DEACTIVATED,
	NO_DATA,
	FINISHED
}
