package com.brivirel.helpmorelib.ads;

/**
 * Source of loaded ads; holds one observer at a time.
 */
public interface Observable {

    void registerObserver(Observer observer);

    void removeObserver();
}
