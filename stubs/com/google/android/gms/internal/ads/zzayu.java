// Stand-in for Google Play services' internal ads logger zzayu: only the members this project's unnamed helpers call.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class zzayu {

    private static final String TAG = "Ads";

    public static void zze(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
