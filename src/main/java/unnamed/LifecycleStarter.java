/*
 * Replays lifecycle calls on a callback in their usual order, going only as far as the value
 * returned by zzc.a(host) allows.
 */
package unnamed;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.zzc;

/**
 * A {@link Runnable} that brings a {@link LifecycleCallback} up to the host's current lifecycle state.
 */
public final class LifecycleStarter implements Runnable {

    public final zzc host;
    public final LifecycleCallback callback;
    public final String bundleKey;

    public LifecycleStarter(zzc host, LifecycleCallback callback, String bundleKey) {
        this.host = host;
        this.callback = callback;
        this.bundleKey = bundleKey;
    }

    @Override
    public final void run() {
        // Any positive value triggers onCreate, which gets the bundle under bundleKey, or null
        // when zzc.b(host) is null; for example, a value of 3 runs onCreate, onStart and onResume.
        if (zzc.a(host) > 0) {
            callback.onCreate(zzc.b(host) != null ? zzc.b(host).getBundle(bundleKey) : null);
        }
        if (zzc.a(host) >= 2) {
            callback.onStart();
        }
        if (zzc.a(host) >= 3) {
            callback.onResume();
        }
        if (zzc.a(host) >= 4) {
            callback.onStop();
        }
        if (zzc.a(host) >= 5) {
            callback.onDestroy();
        }
    }
}
