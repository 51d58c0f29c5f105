package unnamed;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzamf;
import com.google.android.gms.internal.ads.zzayu;

public final class LeftApplicationNotifier implements Runnable {

    /**
     * A {@link Runnable} whose sole job is to notify the ad listener that the user left the
     * application.
     */

    public final zzamf listener;

    public LeftApplicationNotifier(zzamf listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            // A RemoteException from the listener is logged and does not propagate out of run.
            zzamf.a(listener).onAdLeftApplication();
        } catch (RemoteException e) {
            zzayu.zze("#007 Could not call remote method.", e);
        }
    }
}
