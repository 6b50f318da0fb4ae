// Stand-in for Google Play Licensing (LVL): an obfuscator keyed by salt, app and device. Nothing
// is stored by the stand-in policy, so it only keeps its key.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
