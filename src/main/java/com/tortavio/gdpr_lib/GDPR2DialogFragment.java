/*
 * Shows a non-cancelable consent dialog for ads, analytics, crash reports and a paid-version
 * option. The four service flags travel from instance() through the arguments Bundle into fields
 * in onCreate, and onCreateDialog then uses them to reveal one AdMob text variant. onCreateDialog
 * also starts each control from what GDPRManager and SharedPrefsUtils report for the application
 * context. The OK button and link text get listeners built with this fragment, which can reach the
 * widget fields directly or through the static getters.
 */
package com.tortavio.gdpr_lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import unnamed.GDPR2OkClickListener;
import unnamed.GDPR2LinkClickListener;

public class GDPR2DialogFragment extends DialogFragment {

	public static final String FRAGMENT_TAG = "GDPR2DialogFragment";

	private static final String KEY_ADMOB = "KEY_ADMOB";
	private static final String KEY_GOOGLE_ANALYTICS = "KEY_GOOGLE_ANALYTICS";
	private static final String KEY_FIREBASE = "KEY_FIREBASE";
	private static final String KEY_CRASHLYTICS = "KEY_CRASHLYTICS";

	public boolean admobEnabled;
	public boolean googleAnalyticsEnabled;
	public boolean firebaseEnabled;
	public boolean crashlyticsEnabled;

	public RadioButton paidVersionButton;
	public RadioButton personalizedAdsButton;
	public RadioButton nonPersonalizedAdsButton;
	public CheckBox analyticsCheckBox;
	public CheckBox crashReportCheckBox;

	/**
	 * The flags are kept in the arguments Bundle rather than only in fields, so the framework
	 * still has them when it recreates the fragment.
	 */
	public static GDPR2DialogFragment instance(boolean admobEnabled, boolean googleAnalyticsEnabled, boolean firebaseEnabled, boolean crashlyticsEnabled) {
		GDPR2DialogFragment fragment = new GDPR2DialogFragment();
		final Bundle args = new Bundle();
		args.putBoolean(KEY_ADMOB, admobEnabled);
		args.putBoolean(KEY_GOOGLE_ANALYTICS, googleAnalyticsEnabled);
		args.putBoolean(KEY_FIREBASE, firebaseEnabled);
		args.putBoolean(KEY_CRASHLYTICS, crashlyticsEnabled);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: arguments must be set, so build the fragment through instance(). A key
		// that is missing reads as false.
		admobEnabled = getArguments().getBoolean(KEY_ADMOB);
		googleAnalyticsEnabled = getArguments().getBoolean(KEY_GOOGLE_ANALYTICS);
		firebaseEnabled = getArguments().getBoolean(KEY_FIREBASE);
		crashlyticsEnabled = getArguments().getBoolean(KEY_CRASHLYTICS);
		// Turns off cancelling, so back presses and taps outside the dialog do not dismiss it.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_fragment_gdpr2, null);

		// Stays null when AdMob is off, so no AdMob text is revealed.
		TextView admobTextView = null;

		// Picks at most one text variant, and Google Analytics is tested before Firebase, so with
		// both on a Firebase variant is never chosen. For example, AdMob on, Analytics off,
		// Firebase on and Crashlytics off selects textAdmobFirebase.
		if (admobEnabled) {
			if (googleAnalyticsEnabled) {
				if (crashlyticsEnabled) {
					admobTextView = layout.findViewById(R.id.textAdmobGaCrashlytics);
				} else {
					admobTextView = layout.findViewById(R.id.textAdmobGa);
				}
			} else if (firebaseEnabled) {
				if (crashlyticsEnabled) {
					admobTextView = layout.findViewById(R.id.textAdmobFirebaseCrashlytics);
				} else {
					admobTextView = layout.findViewById(R.id.textAdmobFirebase);
				}
			} else if (crashlyticsEnabled) {
				admobTextView = layout.findViewById(R.id.textAdmobCrashlytics);
			} else {
				admobTextView = layout.findViewById(R.id.textAdmob);
			}
		}

		if (admobTextView != null) {

			// Only the chosen variant is made visible here. LinkMovementMethod lets links inside
			// its text respond to taps.
			admobTextView.setVisibility(View.VISIBLE);
			admobTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// These fields stay null until this method runs, so the static getters return null before
		// the dialog is built.
		analyticsCheckBox = layout.findViewById(R.id.analyticsCheckBox);
		crashReportCheckBox = layout.findViewById(R.id.crashReportCheckBox);
		personalizedAdsButton = layout.findViewById(R.id.personalizedAdsButton);
		nonPersonalizedAdsButton = layout.findViewById(R.id.nonPersonalizedAdsButton);
		paidVersionButton = layout.findViewById(R.id.paidVersionButton);

		// Each checkbox starts from what GDPRManager currently reports, so reopening the dialog
		// shows the same answers.
		analyticsCheckBox.setChecked(GDPRManager.instance().isAnalyticsAllowed(getActivity().getApplicationContext()));
		crashReportCheckBox.setChecked(GDPRManager.instance().isCrashReportsAllowed(getActivity().getApplicationContext()));

		boolean isElegibleForPPA = GDPRManager.instance().isPersonalizedAds(getActivity().getApplicationContext());

		// Both buttons are set from one flag, so exactly one of them starts checked.
		personalizedAdsButton.setChecked(isElegibleForPPA);
		nonPersonalizedAdsButton.setChecked(!isElegibleForPPA);

		paidVersionButton.setChecked(SharedPrefsUtils.isPaidVersion(getActivity().getApplicationContext()));

		// Each listener is given the fragment itself, which lets it read the widgets assigned
		// above.
		layout.findViewById(R.id.okButton).setOnClickListener(new GDPR2OkClickListener(this));

		layout.findViewById(R.id.linkText).setOnClickListener(new GDPR2LinkClickListener(this));

		// The builder is also made non-cancelable, to match the fragment setting in onCreate.
		alert.setCancelable(false);
		alert.setView(layout);

		return alert.create();
	}

	/**
	 * Each static accessor takes a fragment and returns one of its widget fields as it stands,
	 * which can be null before onCreateDialog.
	 */
	public static RadioButton getPaidVersionButton(GDPR2DialogFragment fragment) {
		return fragment.paidVersionButton;
	}

	public static RadioButton getPersonalizedAdsButton(GDPR2DialogFragment fragment) {
		return fragment.personalizedAdsButton;
	}

	public static RadioButton getNonPersonalizedAdsButton(GDPR2DialogFragment fragment) {
		return fragment.nonPersonalizedAdsButton;
	}

	public static CheckBox getAnalyticsCheckBox(GDPR2DialogFragment fragment) {
		return fragment.analyticsCheckBox;
	}

	public static CheckBox getCrashReportCheckBox(GDPR2DialogFragment fragment) {
		return fragment.crashReportCheckBox;
	}
}
