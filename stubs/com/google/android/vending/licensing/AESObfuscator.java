// Stand-in for Google Play Licensing (LVL): an obfuscator keyed by salt, app and device. Nothing
// is stored by the stand-in policy, so there is nothing to obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
