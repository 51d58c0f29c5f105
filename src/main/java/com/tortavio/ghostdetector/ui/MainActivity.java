/*
 * Hosts MainFragment, applies the stored theme, and runs the consent flow that controls analytics,
 * crash reporting and ads. onCreate reuses a MainFragment found by tag, or builds one with the
 * stored sound setting, and then starts GDPRManager with itself as listener. The banner AdView is
 * loaded and the InterstitialAd is created only in onConsentChange, so both fields stay null until
 * that callback runs. MainFragment calls showInter at many UI events, and a static counter turns
 * the fifth call and then every sixth call into an interstitial load, with the ad shown as soon as
 * it loads.
 */
package com.tortavio.ghostdetector.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.tortavio.gdpr_lib.GDPRManager;
import com.tortavio.ghostdetector.R;
import com.tortavio.ghostdetector.analytics.AnalyticsManager;
import com.tortavio.ghostdetector.utils.SharedPrefUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity implements MainFragment.InterstitialListener, GDPRManager.GDPRListener {

    public static final String KEY_THEME_ID = "themeColorId";
    public static final String KEY_SOUND = "sound";

    public AdView adView;
    public InterstitialAd interstitialAd;
    /**
     * Static, so the count survives recreation of the activity, such as the recreate after a theme
     * change. Starting at 1 makes the first load happen on the fifth showInter call.
     */
    public static int interstitialCounter = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView so the inflated layout uses the stored theme.
        setTheme(SharedPrefUtils.getTheme(this));
        setContentView(R.layout.activity_main);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After a recreate or a configuration change, the fragment manager already holds the
        // fragment under this tag, so it is reused instead of building a new one.
        MainFragment fragment = (MainFragment) fm.findFragmentByTag(MainFragment.TAG);
        if (fragment == null) {
            fragment = MainFragment.getInstance(SharedPrefUtils.isSound(this));
        }
        transaction.replace(R.id.fragment_container, fragment, MainFragment.TAG);
        transaction.commit();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            // The action bar, which holds the consent menu item, is shown only when GDPRManager
            // reports that consent is needed.
            if (GDPRManager.instance().needGDPR(getApplicationContext())) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }

        // Passes this activity as the GDPRListener, so consent results arrive in onConsentChange.
        GDPRManager.instance().start(getApplicationContext(), getSupportFragmentManager(), true, false, true, true, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_gdpr_compliance:
                // Reopens the consent dialog with the same flags and listener as the start call in
                // onCreate.
                GDPRManager.instance().showDialog(getSupportFragmentManager(), true, false, true, true, this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showInter() {
        interstitialCounter++;
        // Trace: starting from 1, calls raise the counter through 2 to 6. The fifth call exceeds
        // 5, resets the counter to 0 and loads an ad. From 0, the next load takes six calls.
        if (interstitialCounter>5) {
            interstitialCounter = 0;
            AdRequest adRequest;
            if (GDPRManager.instance().isPersonalizedAds(getApplicationContext())) {
                adRequest = new AdRequest.Builder().build();
            } else {
                Bundle extras = new Bundle();
                // Without personalization consent, the request carries AdMob's "npa" extra set to
                // "1", which asks for non-personalized ads.
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            // Loading does not display the ad; the listener set in onConsentChange shows it in
            // onAdLoaded.
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onDestroy() {
        // adView is null until consent arrives, which is why these lifecycle methods check it.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    /**
     * Ads, analytics and crash reporting are set up only here, after consent is known. Analytics
     * gets null when it is not allowed, and crash reporting is disabled unless crash reports are
     * allowed.
     */
    @Override
    public void onConsentChange(boolean isConsentGiven, boolean canPersonalize,
                                boolean crashReportsAllowed) {
        FirebaseAnalytics firebaseAnalytics = GDPRManager.instance().isAnalyticsAllowed(getApplicationContext())?FirebaseAnalytics.getInstance(this):null;
        AnalyticsManager.refresh(firebaseAnalytics);
        // Crash reporting is initialized whatever the consent, but it is built disabled when crash
        // reports are not allowed.
        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(!crashReportsAllowed).build();
        Fabric.with(this, new Crashlytics.Builder().core(core).build());
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = findViewById(R.id.adView);
        AdRequest adRequest;
        if (GDPRManager.instance().isPersonalizedAds(getApplicationContext())) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        adView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad as soon as it loads, so each successful loadAd from showInter leads
                // straight to a displayed interstitial.
                interstitialAd.show();
            }
        });
    }
}
