// Stand-in for Google Play services' internal lifecycle host zzc: only the members this project's unnamed helpers call.
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public class zzc {

    private final int state;
    private final Bundle savedState;

    /**
     * @param state 0 new, 1 created, 2 started, 3 resumed, 4 stopped, 5 destroyed
     * @param savedState the host's saved state, or null
     */
    public zzc(int state, Bundle savedState) {
        this.state = state;
        this.savedState = savedState;
    }

    public static int a(zzc host) {
        return host.state;
    }

    public static Bundle b(zzc host) {
        return host.savedState;
    }
}
