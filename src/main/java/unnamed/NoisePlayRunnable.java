/*
 * Draws 0, 1 or 2 with equal chance and hands the fragment one of three noise actions. It holds no
 * timer of its own, so together with NoisePauseRunnable it forms a loop driven by the fragment's
 * scheduling.
 */
package unnamed;

import com.tortavio.ghostdetector.ui.detector.DetectorFragment;

import java.util.Random;

/**
 * Picks the next noise event: an eerie sound, a short burst or a pause of the white-noise loop.
 */
public final class NoisePlayRunnable implements Runnable {

    public final DetectorFragment fragment;

    public NoisePlayRunnable(DetectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Each choice schedules the next event itself.
        switch (new Random().nextInt(3)) {
            case 0:
                DetectorFragment.prepareWhiteNoiseOf(fragment);
                break;
            case 1:
                DetectorFragment.prepareShortWhiteNoiseOf(fragment);
                break;
            default:
                // The default branch takes 2, the only result of nextInt(3) not handled above.
                DetectorFragment.pauseWhiteNoiseOf(fragment);
                break;
        }
    }
}
