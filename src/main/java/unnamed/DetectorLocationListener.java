/*
 * Forwards every location update to DetectorFragment.handleLocationOf for the fragment given at
 * construction, keeping no state of its own.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;

import com.tortavio.ghostdetector.ui.detector.DetectorFragment;

/**
 * Hands each location fix to the detector.
 */
public final class DetectorLocationListener implements LocationListener {

    public final DetectorFragment fragment;

    public DetectorLocationListener(DetectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLocationChanged(Location location) {
        DetectorFragment.handleLocationOf(fragment, location);
    }
}
