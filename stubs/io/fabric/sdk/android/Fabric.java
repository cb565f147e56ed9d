/*
 * A plain stand-in for Fabric: there is no crash-report server here, so nothing is set up.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    /**
     * Ignores the kits, which real Fabric starts.
     */
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "crash reporting is not set up (stand-in)");
    }
}
