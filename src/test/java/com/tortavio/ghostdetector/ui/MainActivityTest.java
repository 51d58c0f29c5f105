/*
 * Drives MainActivity under Robolectric the way the launcher and a user would: start() resolves
 * the package's launch intent, builds the activity through setup() and drains the main looper, so
 * posted work has run before any assertion. Helpers click views, read the theme's primary colour,
 * search captured analytics log lines, and answer runtime permission requests by feeding a result
 * intent back to the activity. setUp resets the static interstitial counter and the analytics
 * singleton, since both are static and would otherwise carry over between tests. Consent-dependent
 * behaviour is switched by setting the SIM country and saving consent answers before start().
 */
package com.tortavio.ghostdetector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavio.ghostdetector.R;
import com.tortavio.ghostdetector.analytics.AnalyticsManager;
import com.tortavio.ghostdetector.ui.detector.DetectorActivity;
import com.tortavio.ghostdetector.utils.SharedPrefUtils;
import com.tortavio.gdpr_lib.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The home screen's jobs, from MainActivity as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Static, so it is reset to the same starting count; the interstitial schedule test counts
        // from here.
        MainActivity.interstitialCounter = 1;
        // Cleared so no analytics instance built in an earlier test is reused with that test's
        // consent answers.
        AnalyticsManager.sharedInstance = null;
    }

    private MainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Going through the launch intent also proves MainActivity is the package's launcher
        // entry.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every message already due on the paused main looper without moving the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int colorPrimary(Activity activity) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so data holds the final colour of the activity's
        // current theme.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static boolean logged(String text) {
        // Matches a substring of any message logged under the analytics tag, so the search covers
        // every event since the last ShadowLog.clear.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * The last activity started, leaving out the permission dialogs.
     */
    private static Intent lastStarted(ShadowActivity shadow) {
        // Drains the whole queue of started activities: permission dialog intents carry no
        // component and are skipped, so only the last explicit start is returned, or null when
        // none was made. Draining means a later call only sees activities started after this one.
        Intent last = null;
        for (Intent next = shadow.getNextStartedActivity(); next != null; next = shadow.getNextStartedActivity()) {
            if (next.getComponent() != null) {
                last = next;
            }
        }
        return last;
    }

    /**
     * Answers the pending permission request as the system's permission dialog does.
     */
    private static void answer(ShadowActivity shadow, int result) {
        // The permission request is started for result, so it is taken from that queue. The answer
        // always uses RESULT_OK, and grant or denial travels in the results extra, which holds one
        // entry because each request names a single permission.
        Intent ask = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadow.getLastRequestedPermission().requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appStartsOnHomeScreenAndSavesPicture() throws Exception {
        MainActivity activity = start();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MainFragment.TAG));
        assertTrue(activity.findViewById(R.id.start).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.dark).getVisibility());
        // No theme has been saved, so the primary colour is color_main.
        assertEquals(app.getColor(R.color.color_main), colorPrimary(activity));
        // Consent does not apply here, so no action bar and the banner was requested at once.
        assertFalse(activity.getSupportActionBar().isShowing());
        assertNotNull(activity.adView.request);

        View screen = activity.getWindow().getDecorView();
        // Draws the laid-out decor view into a bitmap, which needs the NATIVE graphics mode set on
        // this test, and writes it as a PNG; a non-empty file shows something was drawn and
        // compressed.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screen-main.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        assertTrue(file.length() > 0);
    }

    @Test
    public void actionBarShowsWhereConsentApplies() {
        // A French SIM with saved answers makes consent apply, so the home screen shows its action
        // bar, unlike a run with no consent requirement.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        SharedPrefsUtils.save(app, true, true, true, false);

        assertTrue(start().getSupportActionBar().isShowing());
    }

    @Test
    public void pickingAnotherColourSavesItLogsItAndRecreatesInThatTheme() {
        // Kept as a controller because choosing a new colour recreates the activity, and
        // controller.get() then returns the new instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        click(activity, R.id.color);

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ColorSelectionDialogFragment.TAG);
        RecyclerView swatches = dialog.getView().findViewById(R.id.recyclerView);
        // Six swatches in two columns; the dark overlay is visible while the dialog is open.
        assertEquals(6, swatches.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) swatches.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dark).getVisibility());

        // Position 1 is orange: clicking it saves StyleThemeOrange, logs the colour name and leads
        // to a recreated activity in the orange theme.
        swatches.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();

        assertEquals(R.style.StyleThemeOrange, SharedPrefUtils.getTheme(app));
        assertTrue(logged("orange"));
        MainActivity recreated = controller.get();
        assertEquals(app.getColor(R.color.color_orange), colorPrimary(recreated));
    }

    @Test
    public void sameColourOrBackChangesNothingButCountsTowardAnInterstitial() {
        MainActivity activity = start();
        int counter = MainActivity.interstitialCounter;

        click(activity, R.id.color);
        ColorSelectionDialogFragment dialog = (ColorSelectionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ColorSelectionDialogFragment.TAG);
        // Position 0 is the colour already in use, so choosing it and then cancelling the second
        // dialog each add one to the counter while the saved theme, overlay and activity stay as
        // they were.
        dialog.selectColor(0);
        idle();
        click(activity, R.id.color);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ColorSelectionDialogFragment.TAG)).requireDialog().cancel();
        idle();

        assertEquals(counter + 2, MainActivity.interstitialCounter);
        assertEquals(R.style.StyleThemeMain, SharedPrefUtils.getTheme(app));
        assertEquals(View.GONE, activity.findViewById(R.id.dark).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void infoOpensWithOverlayAndOkClosesIt() {
        MainActivity activity = start();
        click(activity, R.id.info);

        DialogFragment info = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(InfoDialogFragment.TAG);
        assertTrue(info.requireDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dark).getVisibility());

        info.getView().findViewById(R.id.ok).performClick();
        idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag(InfoDialogFragment.TAG));
        assertEquals(View.GONE, activity.findViewById(R.id.dark).getVisibility());
    }

    @Test
    public void soundSwitchIsSavedAndReadBackAtStart() {
        Switch sound = start().findViewById(R.id.sound);
        // The switch starts checked when nothing has been saved.
        assertTrue(sound.isChecked());

        sound.performClick();

        assertFalse(SharedPrefUtils.isSound(app));
        // A second start() reads the saved value back, so the new screen's switch is off.
        assertFalse(((Switch) start().findViewById(R.id.sound)).isChecked());
    }

    @Test
    public void startAsksEachPermissionInTurnThenStartsTheDetector() {
        // Saved theme index 3 reaches the detector as StyleThemeBlue, as the extra asserted at the
        // end shows.
        SharedPrefUtils.setTheme(app, 3);
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.start);

        // Storage, location and camera are asked one at a time in this order; each round checks
        // that the latest request names exactly that permission and that the detector has not
        // started, then grants and answers so the next request follows.
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertEquals(permission, request.requestedPermissions[0]);
            assertEquals(1, request.requestedPermissions.length);
            assertNull(lastStarted(shadow));
            // Granting in the package manager as well as answering the request makes later
            // permission checks see it as held.
            shadowOf(app).grantPermissions(permission);
            answer(shadow, PackageManager.PERMISSION_GRANTED);
        }

        // Only after the third grant is the detector started, with the theme style and the sound
        // flag, which is on by default.
        Intent detector = lastStarted(shadow);
        assertEquals(DetectorActivity.class.getName(), detector.getComponent().getClassName());
        assertEquals(R.style.StyleThemeBlue, detector.getIntExtra(MainActivity.KEY_THEME_ID, 0));
        assertTrue(detector.getBooleanExtra(MainActivity.KEY_SOUND, false));
    }

    @Test
    public void refusedPermissionShowsTheAlert() {
        MainActivity activity = start();
        click(activity, R.id.start);
        // A single denial ends the chain: the alert titled permission_required appears and no
        // explicit activity was started.
        answer(shadowOf(activity), PackageManager.PERMISSION_DENIED);

        assertEquals(app.getString(R.string.permission_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(lastStarted(shadowOf(activity)));
    }

    @Test
    public void interstitialLoadsOnTheFifthCallThenEverySixth() {
        // onResume made the first call.
        MainActivity activity = start();
        for (int call = 2; call <= 17; call++) {
            activity.showInter();
            // The expected count steps at calls 5, 11 and 17: the first load-and-show comes on the
            // fifth call counting onResume's, then one more every six calls.
            assertEquals("call " + call, call >= 17 ? 3 : call >= 11 ? 2 : call >= 5 ? 1 : 0, activity.interstitialAd.shown);
        }
        // Consent does not apply here, so the requests are personalised.
        assertNull(activity.interstitialAd.request.getNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class));
    }

    @Test
    public void clicksAreLoggedOnlyWhenAnalyticsIsAllowed() {
        // With no consent requirement the info click is logged.
        click(start(), R.id.info);
        assertTrue(logged("info clicked"));

        // The log is cleared so the earlier line cannot satisfy the next check; a German SIM with
        // every saved answer false then makes consent apply, and a new start logs no click.
        ShadowLog.clear();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        SharedPrefsUtils.save(app, false, false, false, false);
        click(start(), R.id.info);

        assertFalse(logged("info clicked"));
    }
}
