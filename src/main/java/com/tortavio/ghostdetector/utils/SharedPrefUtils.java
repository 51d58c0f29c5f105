/*
 * Reads and writes the app's own settings in a private preferences file. The theme is stored as a
 * swatch index that picks a style from THEMES and a name from COLOR_NAMES, so the two arrays must
 * keep the same order and length. Sound defaults to on.
 */
package com.tortavio.ghostdetector.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortavio.ghostdetector.R;

/**
 * Saved settings: the theme swatch (0 to 5, in the order of the colour dialog) and the sound.
 */
public class SharedPrefUtils {

    private static final String KEY_THEME = "theme";
    private static final String KEY_SOUND = "sound";

    /**
     * getTheme indexes this array with the stored value without any check, so only 0 to 5 may be
     * saved.
     */
    private static final int[] THEMES = new int[]{R.style.StyleThemeMain, R.style.StyleThemeOrange,
            R.style.StyleThemeGreen, R.style.StyleThemeBlue, R.style.StyleThemeRed, R.style.StyleThemeGrey};
    private static final String[] COLOR_NAMES = new String[]{"main", "orange", "green", "blue", "red", "grey"};

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ghost_detector", Context.MODE_PRIVATE);
    }

    /**
     * The style resource id of the saved swatch, StyleThemeMain by default.
     */
    public static int getTheme(Context context) {
        return THEMES[prefs(context).getInt(KEY_THEME, 0)];
    }

    /**
     * Saves the swatch and returns true only when it changed.
     */
    public static boolean setTheme(Context context, int swatch) {
        // The comparison is with the stored swatch, or with 0 when none is stored. Saving 0 on a
        // fresh install therefore returns false and writes nothing.
        if (prefs(context).getInt(KEY_THEME, 0) == swatch) {
            return false;
        }
        prefs(context).edit().putInt(KEY_THEME, swatch).apply();
        return true;
    }

    /**
     * This takes the index directly rather than reading preferences, and indexes the same way as
     * THEMES.
     */
    public static String getThemeColorString(int swatch) {
        return COLOR_NAMES[swatch];
    }

    public static boolean isSound(Context context) {
        return prefs(context).getBoolean(KEY_SOUND, true);
    }

    public static void setSound(Context context, boolean sound) {
        prefs(context).edit().putBoolean(KEY_SOUND, sound).apply();
    }
}
