// Stand-in for the MoPub native-ads SDK's ViewBinder: holds the view ids of an ad layout.
package com.mopub.nativeads;

public class ViewBinder {

    public static class Builder {
        public Builder(int layoutId) {
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
