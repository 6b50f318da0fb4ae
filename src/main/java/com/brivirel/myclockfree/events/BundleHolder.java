/*
 * Immutable wrapper around a single Bundle reference, set once in the constructor.
 */
package com.brivirel.myclockfree.events;

import android.os.Bundle;

public class BundleHolder {
    public final Bundle bundle;

    public BundleHolder(final Bundle bun) {
        bundle = bun;
    }

}
