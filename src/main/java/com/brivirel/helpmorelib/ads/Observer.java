/*
 * Callback through which an Observable hands over each ad it has loaded.
 */
package com.brivirel.helpmorelib.ads;

public interface Observer {

    void notifyAdLoaded(NativeAdWrapper wrapper);
}
