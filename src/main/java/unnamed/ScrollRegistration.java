/*
 * Base for objects that add and remove themselves on a view's ViewTreeObserver; register is left
 * for the creator to call. detach asks the view for its observer at call time, because a view's
 * observer can change while it is attached, so removal targets the one currently in use.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A registration on a {@link View}'s {@link ViewTreeObserver}: subclasses say how to add and
 * remove themselves, {@link #detach()} takes the registration off the view's current observer.
 */
public abstract class ScrollRegistration {

    private final View view;

    public ScrollRegistration(View view) {
        this.view = view;
    }

    public abstract void register(ViewTreeObserver observer);

    public abstract void unregister(ViewTreeObserver observer);

    public final void detach() {
        unregister(view.getViewTreeObserver());
    }
}
