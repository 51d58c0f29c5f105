/*
 * Derives a repeatable angle from the coordinates of a location fix.
 */
package com.tortavio.ghostdetector.utils;

import android.location.Location;

/**
 * Turns a location fix into the angle that becomes the dot speed.
 */
public final class CalcUtils {

    /**
     * The sum of latitude and longitude in thousandths of a degree (about 100 m), wrapped to
     * [0, 360), so every place gives its own fixed angle.
     */
    public static double getAngleToAdd(Location location) {
        // Example: latitude 48.1 plus longitude 11.5 gives 59600, and 59600 % 360 is 200.
        double angle = ((location.getLatitude() + location.getLongitude()) * 1000.0) % 360.0;
        // Java's % keeps the sign of the dividend, so a sum of -0.4 gives -400 % 360 = -40, which
        // is shifted to 320.
        return angle < 0.0 ? angle + 360.0 : angle;
    }
}
