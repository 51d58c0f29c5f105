/*
 * Decides from the device's SIM or locale country whether consent must be asked, and answers what
 * is allowed from the stored answers. start either shows GDPR2DialogFragment, remembering the
 * listener, or reports to the listener at once. The dialog's OK listeners reach this same object
 * through instance() and call saveConsent, which stores the answers through SharedPrefsUtils and
 * reports to the remembered listener. The three allow queries check the country again on every
 * call, so they return true wherever consent does not apply, whatever is stored.
 */
package com.tortavio.gdpr_lib;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.fragment.app.FragmentManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Asks for consent where GDPR applies and answers what is allowed. Where it does not apply,
 * everything is allowed and no dialog is shown.
 */
public class GDPRManager {

	/**
	 * The EEA countries and the UK, as ISO 3166 codes.
	 */
	private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
			"FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES",
			"SE", "IS", "LI", "NO", "GB");

	/**
	 * Created on the first instance() call. The OK click listeners fetch it the same way, which is
	 * how saveConsent finds the listener that showDialog set.
	 */
	private static GDPRManager sharedInstance;

	/**
	 * The listener of the last start or showDialog call; the dialog's OK reports to it.
	 */
	public GDPRListener listener;

	/**
	 * Every call made from this class passes true for isConsentGiven. The other two flags are the
	 * stored answers, or true where consent does not apply.
	 */
	public interface GDPRListener {
		void onConsentChange(boolean isConsentGiven, boolean canPersonalize, boolean crashReportsAllowed);
	}

	public static GDPRManager instance() {
		if (sharedInstance == null) {
			sharedInstance = new GDPRManager();
		}
		return sharedInstance;
	}

	/**
	 * Decided on the device: the SIM's country, else the locale's.
	 */
	public boolean needGDPR(Context context) {
		// When the SIM gives no country, the locale's country is used instead. The code is
		// upper-cased before the lookup, so "de" and "DE" both match.
		String country = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
		if (country.isEmpty()) {
			country = Locale.getDefault().getCountry();
		}
		return GDPR_COUNTRIES.contains(country.toUpperCase(Locale.ROOT));
	}

	/**
	 * Shows the consent dialog where GDPR applies and no answer is stored; otherwise reports the
	 * current consent to the listener at once.
	 */
	public void start(Context context, FragmentManager fragmentManager, boolean admob, boolean googleAnalytics, boolean firebase, boolean crashlytics, GDPRListener listener) {
		// Once KEY_ANSWERED is stored, start never shows the dialog again; showDialog is the only
		// way to reopen it.
		if (needGDPR(context) && !SharedPrefsUtils.get(context, SharedPrefsUtils.KEY_ANSWERED)) {
			showDialog(fragmentManager, admob, googleAnalytics, firebase, crashlytics, listener);
		} else {
			// The flags come from the allow queries, so outside the listed countries both are
			// true, and inside them they are the stored answers.
			listener.onConsentChange(true, isPersonalizedAds(context), isCrashReportsAllowed(context));
		}
	}

	public void showDialog(FragmentManager fragmentManager, boolean admob, boolean googleAnalytics, boolean firebase, boolean crashlytics, GDPRListener listener) {
		// This replaces any earlier listener, so only the most recent caller gets the OK's report.
		this.listener = listener;
		GDPR2DialogFragment.instance(admob, googleAnalytics, firebase, crashlytics).show(fragmentManager, GDPR2DialogFragment.FRAGMENT_TAG);
	}

	/**
	 * Stores the dialog's answers and reports them to the listener.
	 */
	public void saveConsent(Context context, boolean analytics, boolean crashReports, boolean personalizedAds, boolean paidVersion) {
		// The answers are stored before the report, so a listener that queries isPersonalizedAds
		// or isCrashReportsAllowed already sees the new values.
		SharedPrefsUtils.save(context, analytics, crashReports, personalizedAds, paidVersion);
		// A dialog shown without showDialog or start may find no listener set, and then nothing is
		// reported.
		if (listener != null) {
			listener.onConsentChange(true, personalizedAds, crashReports);
		}
	}

	public boolean isAnalyticsAllowed(Context context) {
		// Outside the listed countries the stored value is never read. Inside them, an unanswered
		// prompt reads as false, because get defaults to false.
		return !needGDPR(context) || SharedPrefsUtils.get(context, SharedPrefsUtils.KEY_ANALYTICS);
	}

	public boolean isCrashReportsAllowed(Context context) {
		return !needGDPR(context) || SharedPrefsUtils.get(context, SharedPrefsUtils.KEY_CRASH_REPORTS);
	}

	public boolean isPersonalizedAds(Context context) {
		return !needGDPR(context) || SharedPrefsUtils.get(context, SharedPrefsUtils.KEY_PERSONALIZED_ADS);
	}
}
