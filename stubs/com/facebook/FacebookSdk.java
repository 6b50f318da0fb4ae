// Stand-in for the Facebook SDK: like the real one, it counts as initialised from the app's start.
package com.facebook;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return true;
    }
}
