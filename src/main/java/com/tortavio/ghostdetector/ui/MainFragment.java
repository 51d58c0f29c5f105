/*
 * Runs the home screen. A start button walks through runtime permissions before launching
 * DetectorActivity, a sound switch is saved to preferences, and two buttons open the color and
 * info dialogs over a dark overlay. The dialogs report back through onActivityResult with
 * COLOR_REQUEST_CODE or INFO_REQUEST_CODE. That handler hides the overlay and then either stores a
 * new theme and recreates the activity or asks the host for an interstitial. The host must
 * implement InterstitialListener. showInter is called on resume, on sound toggles and on most
 * dialog results, so the host can count these events.
 */
package com.tortavio.ghostdetector.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tortavio.gdpr_lib.GDPRManager;
import com.tortavio.ghostdetector.R;
import com.tortavio.ghostdetector.analytics.AnalyticsManager;
import com.tortavio.ghostdetector.ui.detector.DetectorActivity;
import com.tortavio.ghostdetector.utils.SharedPrefUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "MainFragment";

    /**
     * These two codes route dialog results in onActivityResult. The dialogs pass the same
     * constants themselves, so both sides must stay in step.
     */
    public static final int COLOR_REQUEST_CODE = 834;
    public static final int INFO_REQUEST_CODE = 835;
    private static final int PERMISSIONS_REQUEST_CODE = 666;

    public View darkOverlay;
    /**
     * Saved in onSaveInstanceState and restored in onCreate, so it survives recreation.
     */
    public long videoTime = 0;
    public boolean soundEnabled;

    public InterstitialListener listener;
    public AnalyticsManager analytics;

    /**
     * Create the fragment through this factory: onCreate reads the sound flag from getArguments,
     * and the arguments are set only here. Because the flag lives in the arguments bundle, it is
     * kept when the fragment manager recreates the fragment.
     */
    public static MainFragment getInstance(boolean soundEnabled) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(MainActivity.KEY_SOUND, soundEnabled);
        MainFragment instance = new MainFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        soundEnabled = getArguments().getBoolean(MainActivity.KEY_SOUND);

        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");

        if (savedInstanceState != null) {
            videoTime = savedInstanceState.getLong("videoTime");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);

        v.findViewById(R.id.start).setOnClickListener(this);
        // The color button gets a listener only on Lollipop and later; on older versions, tapping
        // it does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.findViewById(R.id.color).setOnClickListener(this);
        }
        v.findViewById(R.id.info).setOnClickListener(this);
        darkOverlay = v.findViewById(R.id.dark);
        // The overlay starts hidden and is made visible only while a dialog opened from this
        // fragment is up. onActivityResult hides it again.
        darkOverlay.setVisibility(View.GONE);

        Switch sound = v.findViewById(R.id.sound);
        sound.setChecked(soundEnabled);
        sound.setOnCheckedChangeListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FirebaseAnalytics firebaseAnalytics = GDPRManager.instance().isAnalyticsAllowed(getActivity().getApplicationContext())?FirebaseAnalytics.getInstance(getActivity()):null;
        analytics = AnalyticsManager.instance(firebaseAnalytics);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume, including a return from DetectorActivity or a recreation, counts toward
        // the host's interstitial counter.
        listener.showInter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        outstate.putLong("videoTime", videoTime);
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement InterstitialListener; any other host throws
        // ClassCastException here.
        listener = (InterstitialListener)context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case COLOR_REQUEST_CODE:
                darkOverlay.setVisibility(View.GONE);
                if (Activity.RESULT_OK == resultCode) {
                    // Falls back to 0 if the extra is missing, though the color dialog always sets
                    // it.
                    int colorId = data.getIntExtra(MainActivity.KEY_THEME_ID, 0);
                    // The change is logged and the activity is recreated only when
                    // SharedPrefUtils.setTheme returns true; the recreate lets
                    // MainActivity.onCreate apply the theme through setTheme. Otherwise the result
                    // only calls showInter.
                    if (SharedPrefUtils.setTheme(getActivity(), colorId)) {
                        analytics.logColorChanged(SharedPrefUtils.getThemeColorString(colorId));
                        getActivity().recreate();
                    } else {
                        listener.showInter();
                    }
                } else {
                    listener.showInter();
                }
                break;
            case INFO_REQUEST_CODE:
                darkOverlay.setVisibility(View.GONE);
                listener.showInter();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color:
                analytics.logColorClicked();
                showColorDialog();
                break;
            case R.id.start:
                // Permissions are requested one at a time, and onRequestPermissionsResult
                // continues the chain.
                if (needsPermissions()) {
                    requestMissingPermission(PERMISSIONS_REQUEST_CODE);
                } else {
                    startDetector();
                }
                break;
            case R.id.info:
                analytics.logInfoClicked();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment previousFragment = getFragmentManager().findFragmentByTag(InfoDialogFragment.TAG);
                if (previousFragment != null) {
                    transaction.remove(previousFragment);
                }
                transaction.addToBackStack(null);
                DialogFragment infoFragment = InfoDialogFragment.getInstance(this);
                infoFragment.show(fm, InfoDialogFragment.TAG);
                // The overlay stays visible until the info dialog's result arrives in
                // onActivityResult.
                darkOverlay.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // An empty grantResults is treated like a denial. Example: with storage granted
                // and location and camera missing, granting location leads to a camera request,
                // and granting camera then starts the detector.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (needsPermissions()) {
                        requestMissingPermission(PERMISSIONS_REQUEST_CODE);
                    } else {
                        startDetector();
                    }
                } else {
                    // Any denial ends the chain and shows the explanation dialog; the next start
                    // tap begins again from the first missing permission.
                    permissionAlert();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        analytics.logBeepToggled(isChecked);
        // soundEnabled is passed to DetectorActivity by startDetector. The preference is what
        // MainActivity reads through SharedPrefUtils.isSound when it builds a new fragment.
        soundEnabled = isChecked;
        SharedPrefUtils.setSound(getActivity(), soundEnabled);
        listener.showInter();
    }

    /**
     * True if any one of storage, fine location or camera is not granted; requestMissingPermission
     * asks for them in this same order.
     */
    public final boolean needsPermissions() {
        return (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED);
    }

    public final void showColorDialog() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment previousFragment = getFragmentManager().findFragmentByTag(ColorSelectionDialogFragment.TAG);
        if (previousFragment != null) {
            transaction.remove(previousFragment);
        }
        transaction.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment colorSelectionFragment = ColorSelectionDialogFragment.getInstance(this);
        // isAdded skips the dialog when the fragment is detached from its activity.
        if (isAdded()) {
            try {
                // show() throws IllegalStateException once the host state has been saved. The
                // exception is swallowed, so the tap does not crash and no overlay is left behind.
                colorSelectionFragment.show(fm, ColorSelectionDialogFragment.TAG);
                darkOverlay.setVisibility(View.VISIBLE);
            } catch (IllegalStateException e) {
                // dialog cannot be shown in the current state; ignored
            }
        }
    }

    public final void startDetector() {
        analytics.logStartClicked();
        Intent intent = new Intent(getActivity(), DetectorActivity.class);
        // The detector gets the theme from preferences, not from a field, so it matches the value
        // saved by the last color change.
        intent.putExtra(MainActivity.KEY_THEME_ID, SharedPrefUtils.getTheme(getActivity()));
        intent.putExtra(MainActivity.KEY_SOUND, soundEnabled);
        getActivity().startActivity(intent);
        // Replaces the default window animation with a cross-fade; it must come right after
        // startActivity to take effect.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Requests only the first missing permission, in storage, location, camera order, and does
     * nothing if all three are granted. The result comes back through onRequestPermissionsResult
     * with the given code.
     */
    public final void requestMissingPermission(final int requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        } else if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    requestCode);
        } else if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    requestCode);
        }
    }

    public void permissionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.permission_required));
        builder.setMessage(getString(R.string.permission_message));

        // A null listener on the positive button just dismisses the dialog.
        builder.setPositiveButton("OK", null);

        Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        // getWindow is called after create, so the window exists when the background drawable is
        // set.
        window.setBackgroundDrawableResource(R.drawable.background);

        dialog.show();
    }

    /**
     * Implemented by the host activity. The fragment calls showInter on resume, on sound toggles
     * and on dialog results, without knowing whether an ad will follow.
     */
    interface InterstitialListener{
        void showInter();
    }

}
