// Stand-in for the MoPub native-ads SDK's request parameters.
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {

    public enum NativeAdAsset {
        TITLE, TEXT, MAIN_IMAGE, ICON_IMAGE, CALL_TO_ACTION_TEXT
    }

    public static class Builder {
        /**
         * Unlike the SDK's builder, drops the assets.
         */
        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
