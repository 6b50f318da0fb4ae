/*
 * Callback receiving one message string; AmSdk.addListener registers it alongside an API key.
 */
package com.brivirel.am3;

public interface MessageListener
{
	void onMessage(String message);
}
