// STAND-IN for the Fabric SDK's entry point; does nothing. See the comment on the class.
package io.fabric.sdk.android;

import android.content.Context;

/** STAND-IN for the Fabric SDK's entry point (not served by a registry here): with() starts nothing and reports nothing. */
public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    /**
     * Ignores the kits; real Fabric.with initializes them.
     */
    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
