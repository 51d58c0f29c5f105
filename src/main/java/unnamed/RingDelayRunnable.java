/*
 * Runs after the ring delay. It picks the dot's new random alpha first, then animates ringView, so
 * each pulse shows the alpha chosen just before it.
 */
package unnamed;

import com.tortavio.ghostdetector.ui.detector.DetectorFragment;

/**
 * Starts the next ring pulse with a new dot alpha.
 */
public final class RingDelayRunnable implements Runnable {

    public final DetectorFragment fragment;

    public RingDelayRunnable(DetectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        DetectorFragment.pickRandomAlphaOf(fragment);
        DetectorFragment.animateRingOf(fragment, fragment.ringView);
    }
}
