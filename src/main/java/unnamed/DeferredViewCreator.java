/*
 * Deferred step that clears a frame container and fills it with a freshly created view, using the
 * inflater, parent and saved state captured in the constructor so the view can be built later,
 * when the helper runs this action.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.LifecycleDelegate;

public final class DeferredViewCreator implements DeferredLifecycleHelper.a{
    /**
     * Deferred action that replaces the container's content with the view created by the
     * {@link DeferredLifecycleHelper}'s delegate.
     */

    public final DeferredLifecycleHelper helper;
    public final FrameLayout container;
    public final LayoutInflater inflater;
    public final ViewGroup parent;
    public final Bundle savedState;

    public DeferredViewCreator(DeferredLifecycleHelper helper, FrameLayout container, LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        this.helper = helper;
        this.container = container;
        this.inflater = inflater;
        this.parent = parent;
        this.savedState = savedState;
    }

    @Override
    public final void a(LifecycleDelegate delegate) {
        // Clearing first means the container holds only the newly created view, even if this
        // action runs more than once.
        container.removeAllViews();
        // The view comes from the helper's delegate reached through b(helper), not from the
        // delegate argument.
        container.addView(DeferredLifecycleHelper.b(helper).onCreateView(inflater, parent, savedState));
    }

    @Override
    public final int getState() {
        return 2;
    }
}
