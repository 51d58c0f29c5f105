/*
 * Drives MainActivity under Robolectric to check the consent flow end to end. With the SIM country
 * set to a listed country, the first start shows GDPR2DialogFragment, and OK must store the
 * choices and set up analytics, banner and interstitial ads and crash reporting to match.
 * Elsewhere no dialog appears and everything is allowed. setUp resets the static state that
 * outlives each activity, and idle drains the main looper so fragment transactions and clicks
 * finish before the assertions run.
 */
package com.tortavio.gdpr_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.tortavio.ghostdetector.analytics.AnalyticsManager;
import com.tortavio.ghostdetector.ui.MainActivity;

import io.fabric.sdk.android.Fabric;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The consent flow: GDPRManager with its dialogs, and how MainActivity sets up its services from the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * These are the six service texts. shownText requires that at most one of them is VISIBLE and
     * that all the others are GONE.
     */
    private static final int[] SERVICE_TEXTS = {R.id.textAdmob, R.id.textAdmobGa, R.id.textAdmobGaCrashlytics,
            R.id.textAdmobFirebase, R.id.textAdmobFirebaseCrashlytics, R.id.textAdmobCrashlytics};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the process-wide singleton, so its listener field carries over between tests unless
     * setUp clears it.
     */
    private final GDPRManager manager = GDPRManager.instance();

    @Before
    public void setUp() {
        // Static fields outlive each test's activity. Without this reset, a previous test's
        // listener, analytics instance or Fabric kits would leak into the next test.
        MainActivity.interstitialCounter = 1;
        AnalyticsManager.sharedInstance = null;
        manager.listener = null;
        Fabric.kits = null;
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as dialog shows and click handlers, so
        // their effects are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void consentApplies() {
        // "de" makes needGDPR true once it is upper-cased. Tests that skip this have no SIM
        // country and fall back to the default locale, which they expect to lie outside the list.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
    }

    private MainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so start's consent
        // check has already run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    private static DialogFragment dialog(MainActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** The one service text the dialog shows, or 0 when it shows none. */
    private static int shownText(Dialog dialog) {
        // 0 means "none found yet". This works because Android resource ids are never 0.
        int shown = 0;
        for (int id : SERVICE_TEXTS) {
            if (dialog.findViewById(id).getVisibility() == View.VISIBLE) {
                assertEquals("more than one service text shown", 0, shown);
                shown = id;
            } else {
                assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
            }
        }
        return shown;
    }

    /** The "npa" extra of the banner request, null for a personalised request. */
    private static String npa(MainActivity activity) {
        // With no AdMobAdapter extras on the request, the result is null, and this is treated as a
        // personalised request.
        Bundle extras = activity.adView.request.getNetworkExtrasBundle(AdMobAdapter.class);
        return extras == null ? null : extras.getString("npa");
    }

    @Test
    public void firstStartAsksThenOkStoresTheChoicesAndSetsUpServices() {
        consentApplies();
        MainActivity activity = start();

        DialogFragment fragment = dialog(activity, GDPR2DialogFragment.FRAGMENT_TAG);
        Dialog dialog = fragment.requireDialog();
        assertTrue(dialog.isShowing());
        // Until the dialog is answered, there is no ad request, interstitial or Fabric kit:
        // setting up services waits for the answer.
        assertEquals(R.id.textAdmobFirebaseCrashlytics, shownText(dialog));
        assertNull(((AdView) activity.findViewById(R.id.adView)).request);
        assertNull(activity.interstitialAd);
        assertNull(Fabric.kits);

        GDPR2DialogFragment gdpr = (GDPR2DialogFragment) fragment;
        // The mix of choices (analytics off, crash reports on, non-personalised ads) checks that
        // each service follows its own flag.
        gdpr.analyticsCheckBox.setChecked(false);
        gdpr.crashReportCheckBox.setChecked(true);
        gdpr.nonPersonalizedAdsButton.setChecked(true);
        click(dialog, R.id.okButton);

        assertFalse(dialog.isShowing());
        assertNull(dialog(activity, GDPR2DialogFragment.FRAGMENT_TAG));
        assertFalse(manager.isAnalyticsAllowed(app));
        assertTrue(manager.isCrashReportsAllowed(app));
        assertFalse(manager.isPersonalizedAds(app));
        // Analytics was declined, so the instance has no analytics object. npa "1" marks the
        // banner request as non-personalised, while the interstitial is still created.
        assertNull(AnalyticsManager.sharedInstance.analytics);
        assertEquals("1", npa(activity));
        assertNotNull(activity.interstitialAd);
        assertFalse(Fabric.kits[0].core.disabled);
    }

    @Test
    public void menuReopensTheDialogWithTheStoredChoices() {
        consentApplies();
        // The stored answers are analytics on, crash reports off, personalised ads off and paid
        // version on. save also sets KEY_ANSWERED, so start shows no dialog.
        SharedPrefsUtils.save(app, true, false, false, true);
        MainActivity activity = start();
        assertNull(dialog(activity, GDPR2DialogFragment.FRAGMENT_TAG));

        // The menu item reopens the dialog. Its controls must load the stored answers, with both
        // ad buttons unchecked alongside the checked paid-version button.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_gdpr_compliance));
        idle();

        GDPR2DialogFragment gdpr = (GDPR2DialogFragment) dialog(activity, GDPR2DialogFragment.FRAGMENT_TAG);
        assertTrue(gdpr.requireDialog().isShowing());
        assertTrue(gdpr.analyticsCheckBox.isChecked());
        assertFalse(gdpr.crashReportCheckBox.isChecked());
        assertTrue(gdpr.paidVersionButton.isChecked());
        assertFalse(gdpr.personalizedAdsButton.isChecked());
        assertFalse(gdpr.nonPersonalizedAdsButton.isChecked());
    }

    @Test
    public void whereConsentDoesNotApplyEverythingIsAllowedAtOnce() {
        // consentApplies is not called, so the country comes from the default locale.
        MainActivity activity = start();

        assertNull(dialog(activity, GDPR2DialogFragment.FRAGMENT_TAG));
        assertTrue(manager.isAnalyticsAllowed(app));
        assertTrue(manager.isCrashReportsAllowed(app));
        assertTrue(manager.isPersonalizedAds(app));
        assertNotNull(AnalyticsManager.sharedInstance.analytics);
        assertNull(npa(activity));
        assertFalse(Fabric.kits[0].core.disabled);
    }

    @Test
    public void privacyLinkOpensThePolicyPage() {
        consentApplies();
        MainActivity activity = start();

        // The click goes through GDPR2LinkClickListener. Robolectric records the started intent
        // rather than launching it.
        click(dialog(activity, GDPR2DialogFragment.FRAGMENT_TAG).requireDialog(), R.id.linkText);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(app.getString(R.string.privacy_url)), view.getData());
    }

    @Test
    public void dialogShowsTheTextForTheFlagsWithAnalyticsOverFirebase() {
        MainActivity activity = start();
        // Each row holds admob, googleAnalytics, firebase and crashlytics, in instance's parameter
        // order.
        boolean[][] flags = {{true, true, true, true}, {true, false, false, true}, {true, false, false, false},
                {false, true, true, true}};
        // Row 0 shows that analytics wins over firebase when both are set, and the last row shows
        // that without admob no text appears at all.
        int[] expected = {R.id.textAdmobGaCrashlytics, R.id.textAdmobCrashlytics, R.id.textAdmob, 0};

        for (int i = 0; i < flags.length; i++) {
            GDPR2DialogFragment fragment = GDPR2DialogFragment.instance(flags[i][0], flags[i][1], flags[i][2], flags[i][3]);
            // Each case gets its own tag. The dialogs stay open and are checked through the
            // fragment object, not looked up by tag.
            fragment.show(activity.getSupportFragmentManager(), "flags" + i);
            idle();
            assertEquals("case " + i, expected[i], shownText(fragment.getDialog()));
        }
    }

    @Test
    public void plainDialogOkStoresTheChoicesAndReportsToTheListener() {
        consentApplies();
        // With all answers false and KEY_ANSWERED set, start shows nothing and the banner starts
        // out non-personalised.
        SharedPrefsUtils.save(app, false, false, false, false);
        MainActivity activity = start();
        assertEquals("1", npa(activity));
        // The plain dialog is shown without showDialog, so the listener must be set by hand for
        // OK's report to reach the activity.
        manager.listener = activity;

        GDPRDialogFragment.instance().show(activity.getSupportFragmentManager(), GDPRDialogFragment.FRAGMENT_TAG);
        idle();
        GDPRDialogFragment gdpr = (GDPRDialogFragment) dialog(activity, GDPRDialogFragment.FRAGMENT_TAG);
        assertFalse(gdpr.analyticsCheckBox.isChecked());
        // The non-personalised button is checked, matching the stored false for personalised ads.
        assertTrue(gdpr.nonPersonalizedAdsButton.isChecked());
        gdpr.analyticsCheckBox.setChecked(true);
        gdpr.crashReportCheckBox.setChecked(true);
        gdpr.personalizedAdsButton.setChecked(true);
        click(gdpr.requireDialog(), R.id.okButton);

        assertNull(dialog(activity, GDPRDialogFragment.FRAGMENT_TAG));
        assertTrue(SharedPrefsUtils.get(app, SharedPrefsUtils.KEY_ANALYTICS));
        assertTrue(SharedPrefsUtils.get(app, SharedPrefsUtils.KEY_CRASH_REPORTS));
        assertTrue(SharedPrefsUtils.get(app, SharedPrefsUtils.KEY_PERSONALIZED_ADS));
        assertFalse(SharedPrefsUtils.isPaidVersion(app));
        // Having received the report, the activity rebuilds the banner request without npa, and
        // analytics and crash reporting are now set up.
        assertNull(npa(activity));
        assertNotNull(AnalyticsManager.sharedInstance.analytics);
        assertFalse(Fabric.kits[0].core.disabled);
    }
}
