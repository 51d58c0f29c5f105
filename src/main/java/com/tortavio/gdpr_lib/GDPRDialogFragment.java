/*
 * Shows a non-cancelable consent dialog with controls for analytics, crash reports, personalized
 * or non-personalized ads, and a paid version. Unlike the variant with service flags, it takes no
 * configuration and reveals no extra text. onCreateDialog inflates a fixed layout and starts every
 * control from GDPRManager and SharedPrefsUtils. It then gives the OK button and link text
 * listeners built with this fragment, which can read the widgets through the public fields or the
 * static getters.
 */
package com.tortavio.gdpr_lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import unnamed.GDPROkClickListener;
import unnamed.GDPRLinkClickListener;

public class GDPRDialogFragment extends DialogFragment {

	public static final String FRAGMENT_TAG = "GDPRDialogFragment";

	public RadioButton paidVersionButton;
	public RadioButton personalizedAdsButton;
	public RadioButton nonPersonalizedAdsButton;
	public CheckBox analyticsCheckBox;
	public CheckBox crashReportCheckBox;

	public static GDPRDialogFragment instance() {
		GDPRDialogFragment fragment = new GDPRDialogFragment();
		// The arguments Bundle attached here is empty, and onCreate reads nothing from it.
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With cancelling off, back presses and taps outside the dialog leave it open.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_fragment_gdpr, null);

		// The widget fields stay null until this point, so the getters below return null before
		// the dialog is created.
		analyticsCheckBox = layout.findViewById(R.id.analyticsCheckBox);
		crashReportCheckBox = layout.findViewById(R.id.crashReportCheckBox);
		personalizedAdsButton = layout.findViewById(R.id.personalizedAdsButton);
		nonPersonalizedAdsButton = layout.findViewById(R.id.nonPersonalizedAdsButton);
		paidVersionButton = layout.findViewById(R.id.paidVersionButton);

		analyticsCheckBox.setChecked(GDPRManager.instance().isAnalyticsAllowed(getActivity().getApplicationContext()));
		crashReportCheckBox.setChecked(GDPRManager.instance().isCrashReportsAllowed(getActivity().getApplicationContext()));

		// One flag drives both ad buttons, so exactly one of them starts checked.
		boolean isElegibleForPPA = GDPRManager.instance().isPersonalizedAds(getActivity().getApplicationContext());

		personalizedAdsButton.setChecked(isElegibleForPPA);
		nonPersonalizedAdsButton.setChecked(!isElegibleForPPA);

		paidVersionButton.setChecked(SharedPrefsUtils.isPaidVersion(getActivity().getApplicationContext()));

		// Both listeners receive this fragment, which gives them access to the widgets found
		// above.
		layout.findViewById(R.id.okButton).setOnClickListener(new GDPROkClickListener(this));

		layout.findViewById(R.id.linkText).setOnClickListener(new GDPRLinkClickListener(this));

		alert.setCancelable(false);
		alert.setView(layout);

		return alert.create();
	}

	/**
	 * Each static accessor returns a widget field of the given fragment unchanged.
	 */
	public static RadioButton getPaidVersionButton(GDPRDialogFragment fragment) {
		return fragment.paidVersionButton;
	}

	public static RadioButton getPersonalizedAdsButton(GDPRDialogFragment fragment) {
		return fragment.personalizedAdsButton;
	}

	public static RadioButton getNonPersonalizedAdsButton(GDPRDialogFragment fragment) {
		return fragment.nonPersonalizedAdsButton;
	}

	public static CheckBox getAnalyticsCheckBox(GDPRDialogFragment fragment) {
		return fragment.analyticsCheckBox;
	}

	public static CheckBox getCrashReportCheckBox(GDPRDialogFragment fragment) {
		return fragment.crashReportCheckBox;
	}
}
