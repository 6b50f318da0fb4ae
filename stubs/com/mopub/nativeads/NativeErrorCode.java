// Stand-in for the MoPub native-ads SDK's error codes.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
