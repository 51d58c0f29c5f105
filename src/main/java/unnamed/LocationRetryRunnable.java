/*
 * Acts as a fallback while waiting for a location fix. If none has arrived, it stops location
 * updates and schedules a timed move with a random angle from 0 to 359, used in place of the angle
 * CalcUtils would derive from a fix.
 */
package unnamed;

import com.tortavio.ghostdetector.ui.detector.DetectorFragment;

import java.util.Random;

/**
 * Gives up waiting for a fix and goes on with a random angle.
 */
public final class LocationRetryRunnable implements Runnable {

    public final DetectorFragment fragment;

    public LocationRetryRunnable(DetectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // handleLocation nulls the location manager, so non-null means no fix has come.
        if (DetectorFragment.getLocationManager(fragment) != null) {
            // Updates are stopped before the random move is scheduled, so no further fix reaches
            // DetectorLocationListener after this point.
            DetectorFragment.stopLocationUpdatesOf(fragment);
            DetectorFragment.scheduleTimedMoveOf(fragment, new Random().nextInt(360));
        }
    }
}
