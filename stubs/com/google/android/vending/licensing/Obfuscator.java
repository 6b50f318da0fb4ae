// Stand-in for Google Play Licensing (LVL): hides the policy's stored values from other apps.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
