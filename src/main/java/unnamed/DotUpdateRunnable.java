/*
 * Each run goes over the fragment's dot list as it stands at that moment, one reload per dot in
 * list order.
 */
package unnamed;

import com.tortavio.ghostdetector.ui.detector.DetectorFragment;

/**
 * Reloads the dot bitmap for each dot.
 */
public final class DotUpdateRunnable implements Runnable {

    public final DetectorFragment fragment;

    public DotUpdateRunnable(DetectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        for (DetectorFragment.DotState dot : DetectorFragment.getDots(fragment)) {
            DetectorFragment.loadDotBitmapOf(fragment, dot);
        }
    }
}
