/*
 * Starts DetectorActivity with the theme and sound extras MainActivity sends, finds its
 * DetectorFragment by tag, and then drives the fragment's timers, sensors, location, sound and
 * camera through the paused main looper, moving the clock with idleFor to reach delayed posts.
 * setUp resets the static show counter and the analytics singleton, makes AsyncTask work run
 * inline, and registers an orientation sensor so one can be found. The tests read the fragment's
 * package-visible fields, runnables and static helpers directly, so those must stay reachable from
 * this package. tearDown restores the AsyncTask executor so the inline override does not leak into
 * other test classes.
 */
package com.tortavio.ghostdetector.ui.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.tortavio.gdpr_lib.SharedPrefsUtils;
import com.tortavio.ghostdetector.R;
import com.tortavio.ghostdetector.analytics.AnalyticsManager;
import com.tortavio.ghostdetector.audio.NoiseAudioManager;
import com.tortavio.ghostdetector.ui.MainActivity;
import com.tortavio.ghostdetector.utils.CalcUtils;

import io.fabric.sdk.android.Fabric;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The detector's jobs, from DetectorActivity as MainFragment starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectorActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by every start(), so after a second start both fields refer to the latest run.
     */
    private ActivityController<DetectorActivity> controller;
    private DetectorFragment fragment;

    @Before
    public void setUp() {
        DetectorActivity.showCounter = 1;
        AnalyticsManager.sharedInstance = null;
        // Runs AsyncTask work on the calling thread, so its results are in place once the looper
        // is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Added so getDefaultSensor returns an orientation sensor for the fragment to listen to
        // and for the orientation test to send events through.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private void start(boolean sound) {
        Intent intent = new Intent(app, DetectorActivity.class)
                .putExtra(MainActivity.KEY_THEME_ID, R.style.StyleThemeMain)
                .putExtra(MainActivity.KEY_SOUND, sound);
        controller = Robolectric.buildActivity(DetectorActivity.class, intent).setup();
        idle();
        fragment = (DetectorFragment) controller.get().getSupportFragmentManager().findFragmentByTag(DetectorFragment.TAG);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the paused looper clock forward by the given time and runs everything that falls
        // due, which is how the fragment's delayed handler posts are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void ringPulsesAgainTheDotBitmapIsSetAndTheHoleIsCut() {
        start(true);
        Animation ring = fragment.ringView.getAnimation();
        long firstPulse = ring.getStartTime();
        // After seven seconds the ring animation's start time has moved on, so its pulse was
        // started again by delayed work.
        idleFor(7000);
        assertTrue(ring.getStartTime() > firstPulse);

        // The dot bitmap is as wide as the ring; its centre pixel is transparent and the pixel
        // dotY above the centre is opaque, so the dot is drawn at that offset.
        Bitmap dot = ((BitmapDrawable) fragment.dotView.getDrawable()).getBitmap();
        int size = fragment.ringView.getWidth();
        assertEquals(size, dot.getWidth());
        assertEquals(0, Color.alpha(dot.getPixel(size / 2, size / 2)));
        assertEquals(255, Color.alpha(dot.getPixel(size / 2, size / 2 - Math.round(fragment.dotY))));

        HoleView hole = fragment.holeView;
        Bitmap screen = Bitmap.createBitmap(hole.getWidth(), hole.getHeight(), Bitmap.Config.ARGB_8888);
        hole.draw(new Canvas(screen));
        // The hole radius is 150dp in pixels; two pixels inside its edge are fully transparent and
        // two pixels outside are drawn, which shows the circle is cut from the overlay.
        int edge = Math.round(hole.radius);
        assertEquals(Math.round(150 * app.getResources().getDisplayMetrics().density), edge);
        assertEquals(0, Color.alpha(screen.getPixel(hole.getWidth() / 2 + edge - 2, hole.getHeight() / 2)));
        assertTrue(Color.alpha(screen.getPixel(hole.getWidth() / 2 + edge + 2, hole.getHeight() / 2)) > 0);
    }

    @Test
    public void orientationTurnsTheDotAgainstTheHeadingPlusSpeed() {
        start(true);
        SensorManager sensors = controller.get().getSystemService(SensorManager.class);
        Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{90.4f, 0f, 0f}).build());

        // No fix yet, so the speed is still -1.
        assertEquals(-89f, fragment.dots.get(0).rotation, 0f);
        // The turn is animated through a RotateAnimation set on the dot view.
        assertTrue(fragment.dotView.getAnimation() instanceof RotateAnimation);
    }

    @Test
    public void locationFixSetsTheDotSpeedAfterItsDelay() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(true);
        // Kept in a local because the fragment clears its own field once the first location
        // arrives, as asserted next.
        LocationManager locationManager = fragment.locationManager;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.137);
        fix.setLongitude(11.575);
        shadowOf(locationManager).simulateLocation(fix);
        idle();

        assertNull(fragment.locationManager);
        // The speed is not set at once: it stays -1 until the 15-second idle lets the delayed post
        // run, then equals CalcUtils.getAngleToAdd of the received location.
        assertEquals(-1f, fragment.dots.get(0).speed, 0f);
        idleFor(15000);
        assertEquals((float) CalcUtils.getAngleToAdd(fix), fragment.dots.get(0).speed, 0f);

        // Only the first fix counts: the updates have stopped.
        Location later = new Location(LocationManager.GPS_PROVIDER);
        later.setLatitude(40.0);
        shadowOf(locationManager).simulateLocation(later);
        idleFor(15000);
        assertEquals((float) CalcUtils.getAngleToAdd(fix), fragment.dots.get(0).speed, 0f);
    }

    /**
     * As on a device, asking for updates from a provider that it lacks throws.
     */
    @Implements(LocationManager.class)
    public static class ShadowDeviceLocationManager extends ShadowLocationManager {
        @Implementation
        @Override
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            // The shadow's provider list is consulted, so removing GPS in a test makes any GPS
            // request throw.
            if (!getAllProviders().contains(provider)) {
                throw new IllegalArgumentException("provider \"" + provider + "\" does not exist");
            }
            super.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    @Test
    @Config(shadows = ShadowDeviceLocationManager.class)
    public void withoutAGpsProviderTheNetworkFixStillSetsTheSpeed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // With GPS removed every GPS request throws as on a device, yet the location from the
        // network provider must still reach the dot speed.
        shadowOf(locationManager).removeProvider(LocationManager.GPS_PROVIDER);
        start(true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.137);
        shadowOf(locationManager).simulateLocation(fix);
        idleFor(15000);

        assertEquals((float) CalcUtils.getAngleToAdd(fix), fragment.dots.get(0).speed, 0f);
    }

    @Test
    public void pauseBeforeAFixStopsTheLocationUpdatesAndResumeAsksAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(true);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Listeners registered at resume are removed on pause and registered again on the next
        // resume while no location has arrived.
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        controller.pause();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        controller.resume();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutAFixTheRetryGoesOnWithoutOne() {
        start(true);
        // With no location after 35 seconds the fragment stops asking and clears locationManager.
        idleFor(35000);
        assertNull(fragment.locationManager);

        idleFor(15000);
        // Fifteen seconds later the speed has been set anyway, to a value from 0 up to but not
        // including 360.
        float speed = fragment.dots.get(0).speed;
        assertTrue(speed >= 0f && speed < 360f);
    }

    @Test
    public void beepPlaysWhenTheDotFadesInOnlyWithSoundOn() {
        // Runs once with sound and once without, each with a new activity; marking the beep loaded
        // sets beepReady, and after 11 seconds the dot has faded in, with the beep played only in
        // the sound-on run.
        for (boolean sound : new boolean[]{true, false}) {
            start(sound);
            shadowOf(fragment.soundPool).notifyResourceLoaded(R.raw.beep, true);
            assertTrue(fragment.beepReady);
            idleFor(11000);
            assertEquals(sound, shadowOf(fragment.soundPool).wasResourcePlayed(R.raw.beep));
        }
    }

    @Test
    public void noiseLoopPlaysOnResumeAndTheNoiseEventsSoundOrPauseIt() {
        start(true);
        NoiseAudioManager noise = fragment.noiseAudioManager;
        // Resume starts the looping white-noise track.
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, noise.whiteNoiseTrack.getPlayState());

        DetectorFragment.prepareWhiteNoiseOf(fragment);
        idle();
        AudioTrack eerie = noise.soundTrack;
        // The first noise event plays a separate sound track; the short variant replaces it with a
        // new AudioTrack that is playing too.
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, eerie.getPlayState());

        DetectorFragment.prepareShortWhiteNoiseOf(fragment);
        idle();
        assertNotSame(eerie, noise.soundTrack);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, noise.soundTrack.getPlayState());

        DetectorFragment.pauseWhiteNoiseOf(fragment);
        // Pausing affects only the white-noise loop, which is playing again within 60 seconds.
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, noise.whiteNoiseTrack.getPlayState());
        idleFor(60000);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, noise.whiteNoiseTrack.getPlayState());
    }

    @Test
    public void pauseRemovesEveryTimer() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(true);
        // A location is delivered and 15 seconds pass so the location-driven timers run and
        // schedule the next ones before pause.
        shadowOf(fragment.locationManager).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        idleFor(15000);
        DetectorFragment.pauseWhiteNoiseOf(fragment);
        Runnable[] timers = {fragment.dotUpdateRunnable, fragment.ringDelayRunnable, fragment.ghostMoveRunnable,
                fragment.fadeInRunnable, fragment.noisePlayRunnable, fragment.noisePauseRunnable,
                fragment.timedMoveRunnable, fragment.locationRetryRunnable};
        // These three are shown to be pending first, so the loop after pause proves pause removed
        // them rather than that they were never posted.
        assertTrue(fragment.handler.hasCallbacks(fragment.ghostMoveRunnable));
        assertTrue(fragment.handler.hasCallbacks(fragment.noisePlayRunnable));
        assertTrue(fragment.handler.hasCallbacks(fragment.noisePauseRunnable));

        controller.pause();

        for (Runnable timer : timers) {
            assertFalse(fragment.handler.hasCallbacks(timer));
        }
    }

    /**
     * Taps the camera button and answers as the camera app does: the photo is written to the file
     * behind the uri.
     */
    private ShadowActivity.IntentForResult takePhoto() throws Exception {
        fragment.cameraButton.performClick();
        idle();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        // A PNG is written, so the JPEG check later proves the fragment re-encoded the photo.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(fragment.photoPath)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return capture;
    }

    private static void assertSavedAsJpeg(String photoPath) throws Exception {
        // JPEG files open with the bytes 0xFF 0xD8; the file is looked up in the pictures folder
        // under the photo's file name.
        File saved = new File(DetectorFragment.getPicsFolder(), new File(photoPath).getName());
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void cameraPhotoIsWrittenAsJpegIntoThePicturesFolder() throws Exception {
        start(true);
        // Registers an activity for the capture intent so the camera button has an app to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Intent capture = takePhoto().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri is a content uri from the package's file provider, not a file path.
        assertEquals("content", output.getScheme());
        assertEquals("com.tortavio.ghostdetector.fileprovider", output.getAuthority());

        // A successful result writes the JPEG and also counts one show: showCounter goes from 1 to
        // 2.
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
        idle();

        assertSavedAsJpeg(fragment.photoPath);
        assertEquals(2, DetectorActivity.showCounter);

        // The screen is recreated while the camera app is open.
        int requestCode = takePhoto().requestCode;
        String photoPath = fragment.photoPath;
        controller.recreate();
        idle();
        shadowOf(controller.get()).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
        idle();

        assertSavedAsJpeg(photoPath);
    }

    @Test
    public void crashReportingFollowsTheCrashReportAnswer() {
        // A German SIM makes consent apply; with only the second saved answer true, the first
        // Fabric kit's core stays enabled.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        SharedPrefsUtils.save(app, false, true, false, false);
        start(true);

        assertFalse(Fabric.kits[0].core.disabled);
    }

    @Test
    public void everyThirdShowInterLoadsAndShowsAnInterstitial() {
        start(true);
        DetectorActivity activity = controller.get();
        // The expected counts step up on the second, fifth and eighth calls: one load-and-show
        // every three calls, counted from showCounter 1 set in setUp.
        int[] shownAfter = {0, 1, 1, 1, 2, 2, 2, 3};
        for (int shown : shownAfter) {
            activity.showInter();
            assertEquals(shown, activity.interstitialAd.shown);
        }
    }
}
