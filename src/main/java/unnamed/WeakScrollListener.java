/*
 * Scroll listener that passes scroll changes to a callback it holds only weakly, so being
 * registered does not keep that callback alive; after the callback is collected, the next scroll
 * event calls detach instead.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public final class WeakScrollListener extends ScrollRegistration implements ViewTreeObserver.OnScrollChangedListener {

    /**
     * A {@link ViewTreeObserver.OnScrollChangedListener} which only holds a {@link WeakReference}
     * to its callback and detaches itself once that callback is gone.
     */

    public WeakScrollListener(View view, ViewTreeObserver.OnScrollChangedListener listener) {
        super(view);
        listenerRef = new WeakReference<>(listener);
    }

    public final WeakReference<ViewTreeObserver.OnScrollChangedListener> listenerRef;

    @Override
    public final void register(ViewTreeObserver observer) {
        // Registers this wrapper rather than the wrapped callback, so unregister must remove this
        // same object.
        observer.addOnScrollChangedListener(this);
    }

    @Override
    public final void unregister(ViewTreeObserver observer) {
        observer.removeOnScrollChangedListener(this);
    }

    @Override
    public final void onScrollChanged() {
        ViewTreeObserver.OnScrollChangedListener listener = listenerRef.get();

        if (listener != null) {
            listener.onScrollChanged();
        } else {
            // With no callback left to forward to, this calls detach, which is inherited from
            // ScrollRegistration.
            detach();
        }
    }
}
