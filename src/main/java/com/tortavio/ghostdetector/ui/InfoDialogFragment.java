/*
 * Shows a static information dialog whose OK button dismisses it. On any dismissal it reports
 * RESULT_OK with an empty Intent to the target fragment under INFO_REQUEST_CODE. getInstance sets
 * that target, and onDismiss needs it.
 */
package com.tortavio.ghostdetector.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.tortavio.ghostdetector.R;

public class InfoDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "InfoDialogFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_info, container, false);
        view.findViewById(R.id.ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Intent data = new Intent();
        // The result code is fixed, so the caller cannot tell an OK tap from a back press.
        // MainFragment only uses this callback to clear its overlay and to call showInter.
        getTargetFragment().onActivityResult(MainFragment.INFO_REQUEST_CODE, Activity.RESULT_OK, data);
    }

    public static InfoDialogFragment getInstance(Fragment parentFragment) {
        InfoDialogFragment myDialogFragment = new InfoDialogFragment();
        myDialogFragment.setTargetFragment(parentFragment, MainFragment.INFO_REQUEST_CODE);
        return myDialogFragment;

    }
}
