/*
 * Reads and writes the consent answers in one private preferences file. save puts all five keys
 * into a single editor so they are applied together, and get reads one key at a time.
 */
package com.tortavio.gdpr_lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the consent answers. Every value is false until the dialog's OK stores them.
 */
public class SharedPrefsUtils {

	/**
	 * Only save sets this key, and always to true, so it marks that an OK has been pressed at
	 * least once. GDPRManager.start stops showing the dialog once it is set.
	 */
	public static final String KEY_ANSWERED = "KEY_ANSWERED";
	public static final String KEY_ANALYTICS = "KEY_ANALYTICS";
	public static final String KEY_CRASH_REPORTS = "KEY_CRASH_REPORTS";
	public static final String KEY_PERSONALIZED_ADS = "KEY_PERSONALIZED_ADS";
	public static final String KEY_PAID_VERSION = "KEY_PAID_VERSION";

	public static boolean get(Context context, String key) {
		return context.getSharedPreferences("gdpr_lib", Context.MODE_PRIVATE).getBoolean(key, false);
	}

	/**
	 * The paid-version choice. It is only recorded: nothing is bought or unlocked by it.
	 */
	public static boolean isPaidVersion(Context context) {
		return get(context, KEY_PAID_VERSION);
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk in the background, so a
	 * get straight after save already sees the new values.
	 */
	public static void save(Context context, boolean analytics, boolean crashReports, boolean personalizedAds, boolean paidVersion) {
		SharedPreferences.Editor editor = context.getSharedPreferences("gdpr_lib", Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_ANALYTICS, analytics);
		editor.putBoolean(KEY_CRASH_REPORTS, crashReports);
		editor.putBoolean(KEY_PERSONALIZED_ADS, personalizedAds);
		editor.putBoolean(KEY_PAID_VERSION, paidVersion);
		editor.putBoolean(KEY_ANSWERED, true);
		editor.apply();
	}
}
