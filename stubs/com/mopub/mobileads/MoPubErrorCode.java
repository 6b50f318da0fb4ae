// Stand-in for the MoPub SDK's banner error codes (with the ads library's quick-banner timeout).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL(1, "No ads found."),
    ADAPTER_NOT_FOUND(2, "Unable to find Native Network or Custom Event adapter."),
    QUICK_BANNER_TIMEOUT(3, "Quick banner loading timed out.");

    private final int errorCode;
    private final String message;

    MoPubErrorCode(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return message;
    }
}
