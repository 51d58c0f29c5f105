// Stand-in for Google Play services' internal ads listener holder zzamf: only the members this project's unnamed helpers call.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public class zzamf {

    /** The ad listener, which may sit in another process. */
    public interface Listener {
        void onAdLeftApplication() throws RemoteException;
    }

    private final Listener listener;

    public zzamf(Listener listener) {
        this.listener = listener;
    }

    public static Listener a(zzamf holder) {
        return holder.listener;
    }
}
