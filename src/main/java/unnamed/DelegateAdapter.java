package unnamed;

import com.google.android.gms.internal.ads.zzaii;
import com.google.android.gms.internal.ads.zzbex;

/**
 * An adapter that forwards its callback to a specified {@link zzaii}.
 */

public final class DelegateAdapter implements zzbex {

    public final zzaii delegate;

    public DelegateAdapter(zzaii delegate) {
        this.delegate = delegate;
    }

    /**
     * Each call returns a new adapter, even for the same delegate.
     */
    public static zzbex wrap(zzaii delegate) {
        return new DelegateAdapter(delegate);
    }

    @Override
    public final void zzsb() {
        // Pure forwarding; the adapter keeps no other state.
        delegate.zzsa();
    }
}
