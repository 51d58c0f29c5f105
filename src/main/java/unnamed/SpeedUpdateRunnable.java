/*
 * A TimedRunnable that also carries a speed: value goes to the superclass, and speed is kept here.
 * run hands the speed to updateDotSpeedOf for the first dot in the fragment's list.
 */
package unnamed;

import com.tortavio.ghostdetector.ui.detector.DetectorFragment;

/**
 * Sets the dot speed that a location fix (or the retry) gave.
 */
public final class SpeedUpdateRunnable extends DetectorFragment.TimedRunnable {

    public final DetectorFragment fragment;
    public final double speed;

    public SpeedUpdateRunnable(DetectorFragment fragment, double value, double speed) {
        super(value);
        this.fragment = fragment;
        this.speed = speed;
    }

    @Override
    public final void run() {
        // updateDotSpeed also restarts the timers, so it is called once, for the single dot that
        // onCreateView adds.
        DetectorFragment.updateDotSpeedOf(fragment, DetectorFragment.getDots(fragment).get(0), speed);
    }
}
