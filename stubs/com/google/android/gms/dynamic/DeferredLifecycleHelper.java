// Stand-in for Google Play services' DeferredLifecycleHelper: only the members this project's unnamed helpers call.
package com.google.android.gms.dynamic;

public class DeferredLifecycleHelper {

    /** An action deferred until the delegate exists; getState is the lifecycle state it needs. */
    public interface a {
        void a(LifecycleDelegate delegate);

        int getState();
    }

    private final LifecycleDelegate delegate;

    public DeferredLifecycleHelper(LifecycleDelegate delegate) {
        this.delegate = delegate;
    }

    public static LifecycleDelegate b(DeferredLifecycleHelper helper) {
        return helper.delegate;
    }
}
