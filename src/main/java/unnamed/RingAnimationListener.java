/*
 * Keeps the ring pulsing: each time the scale animation ends, it asks the fragment to post the
 * next pulse after a random delay.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.tortavio.ghostdetector.ui.detector.DetectorFragment;

import java.util.Random;

/**
 * Posts the next ring pulse when the ring's scale animation ends.
 */
public final class RingAnimationListener implements Animation.AnimationListener {

    public final DetectorFragment fragment;
    public final View ring;

    public RingAnimationListener(DetectorFragment fragment, View ring) {
        this.fragment = fragment;
        this.ring = ring;
    }

    /**
     * Nothing happens when a pulse starts or repeats; only the end of a pulse drives the next one.
     */
    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // 400-2399 ms, the same ring delay as restartTimers.
        DetectorFragment.postRingDelayOf(fragment, new Random().nextInt(2000) + 400);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
