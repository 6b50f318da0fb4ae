// Stand-in for the desugar runtime's ThrowableExtension (a build artefact, not a served library):
// only the member the code calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
