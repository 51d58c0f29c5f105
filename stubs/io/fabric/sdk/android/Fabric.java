// Stand-in for Fabric: it keeps the kits it was started with; no service is reached from here.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static Crashlytics[] kits;

    /**
     * Returns nothing here. The real Fabric.with returns the Fabric instance.
     */
    public static void with(Context context, Crashlytics... kits) {
        Fabric.kits = kits;
    }
}
