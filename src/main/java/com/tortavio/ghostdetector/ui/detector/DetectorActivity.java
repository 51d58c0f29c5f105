/*
 * Hosts the detector screen and the services that depend on consent. onCreate applies the theme
 * passed in the intent, keeps the screen on, places a DetectorFragment in the container, shows the
 * action bar only when GDPR consent is needed, and then starts the GDPR manager with this activity
 * as listener. Each consent answer reaches onConsentChange, which sets up analytics, crash
 * reporting and ads to match it; it loads a banner and creates the interstitial without loading
 * it. The fragment calls showInter, and some of those calls load the interstitial, so
 * onConsentChange must have run first to create it.
 */
package com.tortavio.ghostdetector.ui.detector;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.tortavio.gdpr_lib.GDPRManager;
import com.tortavio.ghostdetector.R;
import com.tortavio.ghostdetector.analytics.AnalyticsManager;
import com.tortavio.ghostdetector.ui.MainActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import unnamed.InterstitialAdListener;

public class DetectorActivity extends AppCompatActivity implements DetectorFragment.InterstitialListener
, GDPRManager.GDPRListener {

    /**
     * Counts showInter calls and is static, so it is shared by every instance. Starting at 1, the
     * first call raises it to 2 and loads nothing. The second call reaches 3, loads and resets it
     * to 0. After that a load happens on every third call.
     */
    public static int showCounter = 1;
    public AdView adView;
    public InterstitialAd interstitialAd;

    /**
     * Static accessor for the interstitial, which stays null until onConsentChange has run.
     */
    public static InterstitialAd getInterstitialAd(DetectorActivity activity) {
        return activity.interstitialAd;
    }

    @Override
    public void finish() {
        // The transition is set right after finish so that it applies to this close.
        super.finish();
        //fade animation on close
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onConsentChange(boolean consentGiven, boolean canPersonalize, boolean crashlyticsAllowed) {
        //init analytics yes or not depending on GDPR consent
        FirebaseAnalytics firebaseAnalytics = null;
        // Without analytics consent, null is passed on instead of a Firebase instance.
        if (GDPRManager.instance().isAnalyticsAllowed(getApplicationContext()))
            firebaseAnalytics = FirebaseAnalytics.getInstance(this); //get an instance of Firebase

        AnalyticsManager.refresh(firebaseAnalytics);

        //init crashlytics yes or not depending on GDPR consent
        Crashlytics crashlytics = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(!crashlyticsAllowed)
                        .build())
                .build();
    
        // Crashlytics is registered in both cases. When it is not allowed, its core is built
        // disabled, so it does not report.
        Fabric.with(this, crashlytics);

        // Init ads
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        //load Banner
        adView = findViewById(R.id.adView);

        AdRequest adRequest;

        // This is decided again on each consent change, so a new answer affects the next banner
        // request.
        if (GDPRManager.instance().isPersonalizedAds(getApplicationContext())) {
            //if user gave consent for  personalized ads. Load the personalized ad
            adRequest = new AdRequest.Builder()
                    .build();
        } else {
            //user doesn't give consent to personalized ads. Load non personalized ads.
            Bundle extras = new Bundle();
            // The npa extra set to 1 on the AdMob adapter asks for non-personalized ads. showInter
            // builds its request the same way.
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        // The banner is found and loaded only here, so adView stays null until consent has been
        // reported. That is why onResume, onPause and onDestroy check it.
        adView.loadAd(adRequest);


        //set on listener for interstitial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The interstitial is only created and given a listener here; showInter loads it later.
        interstitialAd.setAdListener(new InterstitialAdListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme id comes from the launching intent and defaults to StyleThemeMain. It is set
        // before setContentView so the layout inflates with it.
        int themeColorId = getIntent().getIntExtra(MainActivity.KEY_THEME_ID, R.style.StyleThemeMain);
        setTheme(themeColorId);

        /* Set content view to let ad works */
        setContentView(R.layout.activity_main);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /* Set fragment */
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // After recreation the fragment manager has already restored the fragment, so a new one is
        // made only when none is found. The sound flag defaults to true.
        DetectorFragment detectorFragment = (DetectorFragment) fragmentManager.findFragmentById(R.id.fragment_container);

        if (detectorFragment == null) {
            detectorFragment = DetectorFragment.getInstance(getIntent().getBooleanExtra(MainActivity.KEY_SOUND, true));
        }

        fragmentTransaction.replace(R.id.fragment_container, detectorFragment, DetectorFragment.TAG);

        fragmentTransaction.commit();

        /* hide actionbar if needed */
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The action bar carries the menu with the consent entry, so it is shown only where
            // GDPR consent applies.
            boolean needGDPR = GDPRManager.instance().needGDPR(getApplicationContext());

            if (needGDPR) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }

        //init gdpr
        GDPRManager.instance().start(getApplicationContext(), getSupportFragmentManager(),
                true, false, true, true, this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the consent item is handled here; every other item goes to the default handling.
        if (id != R.id.action_gdpr_compliance) {
            return super.onOptionsItemSelected(item);
        }

        // Reopens the consent dialog with the same flags used at start. The new answer comes back
        // through onConsentChange, which rebuilds the ads to match it.
        GDPRManager.instance().showDialog(getSupportFragmentManager(),
                true, false, true, true, this);


        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null until onConsentChange has found the banner view.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // The banner is released before the activity's own teardown.
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void showInter() {
        showCounter++;

        // The consent check is repeated at each load, so the request follows the user's current
        // choice rather than the choice in force when the interstitial was created.
        if (showCounter > 2) {
            showCounter = 0;
            AdRequest adRequest;

            if (GDPRManager.instance().isPersonalizedAds(getApplicationContext())) {
                //if user gave consent for  personalized ads. Load the personalized ad
                adRequest = new AdRequest.Builder()
                        .build();
            } else {
                //user doesn't give consent to personalized ads. Load non personalized ads.
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }

            //load Interstitial Ad.
            interstitialAd.loadAd(adRequest);
        }
    }
}
