// Stand-in for the MoPub native-ads SDK's ad positions in a list: fixed by the app, or sent by the
// server.
package com.mopub.nativeads;

public final class MoPubNativeAdPositioning {

    private MoPubNativeAdPositioning() {
    }

    public static class MoPubClientPositioning {
    }

    public static class MoPubServerPositioning {
    }
}
