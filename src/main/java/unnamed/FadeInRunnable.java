/*
 * Whenever it is posted and run, this calls the fragment's playBeep; it keeps no state beyond that
 * fragment.
 */
package unnamed;

import com.tortavio.ghostdetector.ui.detector.DetectorFragment;

/**
 * Plays the beep as the dot fades in.
 */
public final class FadeInRunnable implements Runnable {

    public final DetectorFragment fragment;

    public FadeInRunnable(DetectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.playBeep();
    }
}
