/*
 * Holds the screen density and the most recently computed ring radius and dot distance in static
 * fields. getY fills these fields and getDotBitmap reads them, so init must run before getY, and
 * getY before getDotBitmap. cleanUp sets all three back to zero.
 */
package com.tortavio.ghostdetector.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Places the detector dot on the ring and draws it into a ring-sized bitmap.
 */
public final class GraphicUtils {

    // Radius of the drawn dot in dp.
    private static final float DOT_RADIUS_DP = 8f;

    /**
     * This is zero until init runs, and every pixel size below is scaled by it.
     */
    private static float density;
    private static float radiusPx;
    private static float dotDistance;

    public static void init(Resources resources) {
        density = resources.getDisplayMetrics().density;
    }

    /**
     * The ring's radius is scaleFactor dp. Phase 0.0-0.4 puts the dot at 40-80% of it, so the dot
     * (80% + 8 dp at most) always stays inside the ring.
     */
    public static float getY(float phase, int scaleFactor) {
        // Example: scaleFactor 100 at density 2 gives a 200 px radius, and phase 0.2 then puts the
        // dot 0.6 * 200 = 120 px from the centre.
        radiusPx = scaleFactor * density;
        dotDistance = (0.4f + phase) * radiusPx;
        return dotDistance;
    }

    /**
     * A transparent square the size of the ring with the dot straight above the centre, so
     * rotating the view about its centre moves the dot round the ring.
     */
    public static Bitmap getDotBitmap() {
        // The bitmap is twice the radius, so its centre is the ring's centre. With a 200 px radius
        // and a 120 px distance, the bitmap is 400 x 400 and the dot's centre sits at (200, 80).
        int size = Math.round(2f * radiusPx);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f - dotDistance, DOT_RADIUS_DP * density, paint);
        return bitmap;
    }

    public static void cleanUp() {
        density = 0f;
        radiusPx = 0f;
        dotDistance = 0f;
    }
}
