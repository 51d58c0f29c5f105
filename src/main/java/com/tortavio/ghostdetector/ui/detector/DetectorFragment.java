/*
 * Drives the detector screen. A ring grows in a four-second scale animation while a dot, rotated
 * from orientation readings, fades in and out at a delay set by its distance from the center. All
 * timing runs on one Handler, with the runnables built in initRunnables and posted after random
 * delays by the post and schedule methods; onPause and onDestroy remove them all. A dot's speed
 * stays at -1 until updateDotSpeed sets it, and onResume uses that sign to choose between
 * restarting the timers and asking for location again. A location fix stops updates and schedules
 * a timed move carrying the bearing that CalcUtils derives from it. The camera button captures a
 * photo to a file; on return the photo is processed in the background and the host's showInter is
 * called.
 */
package com.tortavio.ghostdetector.ui.detector;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.tortavio.gdpr_lib.GDPRManager;
import com.tortavio.ghostdetector.R;
import com.tortavio.ghostdetector.analytics.AnalyticsManager;
import com.tortavio.ghostdetector.audio.NoiseAudioManager;
import com.tortavio.ghostdetector.utils.CalcUtils;
import com.tortavio.ghostdetector.utils.GraphicUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import unnamed.RingAnimationListener;
import unnamed.SpeedUpdateRunnable;
import unnamed.PhotoProcessTask;
import unnamed.FadeInRunnable;
import unnamed.DotUpdateRunnable;
import unnamed.RingDelayRunnable;
import unnamed.GhostMoveRunnable;
import unnamed.NoisePlayRunnable;
import unnamed.LocationRetryRunnable;
import unnamed.NoisePauseRunnable;
import unnamed.BeepLoadCompleteListener;
import unnamed.DetectorLocationListener;

public class DetectorFragment extends Fragment implements SensorEventListener, NoiseAudioManager.AudioManagerListener,
        View.OnClickListener {

    public static String TAG = "MainFragmentTag";
    /**
     * Request code that links the camera launch in onClick to onActivityResult.
     */
    private static final int CAMERA_RESULT = 666;

    public ImageView ringView;
    public ImageView dotView;
    public ImageView cameraButton;
    public SensorManager sensorManager;
    public Sensor orientationSensor;
    public Sensor magnetometer;
    public List<DotState> dots;
    public boolean soundEnabled;
    public float dotY;
    public float currentVolume;
    public float maxVolume;
    public float volumeRatio;
    public AudioManager audioManager;
    public SoundPool soundPool;
    public int beepSoundId;
    public NoiseAudioManager noiseAudioManager;
    public boolean beepReady = false;
    public Handler handler;
    public LocationManager locationManager;
    public LocationListener locationListener;
    public float dotAlpha;
    public HoleView holeView;
    public DotBitmapTask dotBitmapTask;
    public String photoPath;
    public InterstitialListener interstitialListener;
    public ScaleAnimation scaleAnimation;

    //runnables
    public Runnable fadeInRunnable;
    public Runnable dotUpdateRunnable;
    public Runnable ringDelayRunnable;
    public Runnable ghostMoveRunnable;
    public Runnable noisePlayRunnable;
    public Runnable locationRetryRunnable;
    public Runnable noisePauseRunnable;
    public TimedRunnable timedMoveRunnable;

    public AnalyticsManager analyticsManager;


    /**
     * The sound flag travels in the arguments bundle so it survives recreation; onCreate reads it
     * under the same "sound" key.
     */
    public static DetectorFragment getInstance(boolean soundEnabled) {
        DetectorFragment fragment = new DetectorFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("sound", soundEnabled);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Builds the folder path under the external storage root and creates the folder when it does
     * not exist yet.
     */
    public static String getPicsFolder() {
        String path = Environment.getExternalStorageDirectory().getPath();
        File dir = new File(path, "GhostDetector");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir.getAbsolutePath();
    }

    /**
     * Static pass-through to the given fragment's field; the static methods below follow the same
     * pattern for other fields and methods.
     */
    public static List<DotState> getDots(DetectorFragment fragment) {
        return fragment.dots;
    }

    public static void stopLocationUpdatesOf(DetectorFragment fragment) {
        fragment.stopLocationUpdates();
    }

    public static NoiseAudioManager getNoiseAudioManager(DetectorFragment fragment) {
        return fragment.noiseAudioManager;
    }

    public static void scheduleNoisePlaybackOf(DetectorFragment fragment) {
        fragment.scheduleNoisePlayback();
    }

    public static Bitmap loadPhotoBitmapOf(DetectorFragment fragment) {
        return fragment.loadPhotoBitmap();
    }

    public static void pickRandomAlphaOf(DetectorFragment fragment) {
        fragment.pickRandomAlpha();
    }

    public static void prepareWhiteNoiseOf(DetectorFragment fragment) {
        fragment.prepareWhiteNoise();
    }

    public static void pauseWhiteNoiseOf(DetectorFragment fragment) {
        fragment.pauseWhiteNoise();
    }

    public static void prepareShortWhiteNoiseOf(DetectorFragment fragment) {
        fragment.prepareShortWhiteNoise();
    }

    public static LocationManager getLocationManager(DetectorFragment fragment) {
        return fragment.locationManager;
    }

    public static void loadDotBitmapOf(DetectorFragment fragment, DotState dot) {
        fragment.loadDotBitmap(dot);
    }

    public static void scheduleGhostMoveOf(DetectorFragment fragment, long delay) {
        fragment.scheduleGhostMove(delay);
    }

    public static void handleLocationOf(DetectorFragment fragment, Location location) {
        fragment.handleLocation(location);
    }

    public static void animateRingOf(DetectorFragment fragment, View ring) {
        fragment.animateRing(ring);
    }

    public static void updateDotSpeedOf(DetectorFragment fragment, DotState dot, double speed) {
        fragment.updateDotSpeed(dot, speed);
    }

    public static void postRingDelayOf(DetectorFragment fragment, long delay) {
        fragment.postRingDelay(delay);
    }

    public static void scheduleTimedMoveOf(DetectorFragment fragment, double bearing) {
        fragment.scheduleTimedMove(bearing);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only orientation events are acted on, in onSensorChanged.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        // Needs the arguments set by getInstance.
        soundEnabled = getArguments().getBoolean("sound");
        // The camera app may outlive this fragment; the path of the photo it writes is kept.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }


        // Init ads
        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");

        // Created on the main thread, so every posted runnable runs there.
        handler = new Handler();

        // The runnables are created once here. The post and schedule methods re-post these same
        // objects, which lets removeCallbacks in onPause and onDestroy match them.
        initRunnables();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_detector, container, false);

        ringView = view.findViewById(R.id.ringView);
        dotView = view.findViewById(R.id.dotView);
        cameraButton = view.findViewById(R.id.camera);
        cameraButton.setOnClickListener(this);
        holeView = view.findViewById(R.id.holeView);

        // hide the dot at start
        ObjectAnimator.ofFloat(dotView, View.ALPHA, 1f, 0f).setDuration(1L).start();

        /* Prepare Dots */
        dots = new ArrayList<>(2);
        // Only one dot is tracked. Its speed starts at -1, which onResume reads as no speed yet.
        dots.add(new DotState());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters here. The sound pool must exist before any beep, scaleAnimation must exist
        // before animateRing sets its listener, GraphicUtils is initialized before dot graphics
        // are used, and dotAlpha is chosen before animateRing builds the fades.
        initSound();
        initScaleAnimation();

        GraphicUtils.init(this.getActivity().getResources());
        pickRandomAlpha();
        animateRing(ringView);
        initLocation();

        FirebaseAnalytics analytics = null;
        if (GDPRManager.instance().isAnalyticsAllowed(getActivity().getApplicationContext()))
            analytics = FirebaseAnalytics.getInstance(getActivity()); //get an instance of Firebase
        // onClick logs through this manager, so clicks rely on this method having run.
        analyticsManager = AnalyticsManager.instance(analytics);
    }

    public final void initScaleAnimation() {
        // Grows the ring from nothing to full size around its own center, linearly over 4000 ms,
        // once. fillAfter keeps it at full size when the animation ends.
        scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(4000);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Create noise manager.
        noiseAudioManager = new NoiseAudioManager(this);
        // A new manager is made on each resume with this fragment as listener; its prepare
        // callbacks land in onSoundPrepared and the related methods.
        noiseAudioManager.prepareToPlayWhiteNoise(false);

        /* Register listener */
        sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);

        // determine if we need to restart the ring timer or try again if location service not available
        if (dots.get(0).speed >= 0.0f) {
            restartTimers();
        } else {
            initLocation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path so onActivityResult can still find the file after the
        // fragment is recreated.
        outState.putString("photoPath", photoPath);
    }

    @Override
    public void onPause() {
        super.onPause();

        sensorManager.unregisterListener(this);
        // Without a fix yet, onResume asks for location again.
        stopLocationUpdates();
        // The manager is paused, then cleaned up and dropped. onDestroy therefore finds it null
        // after a pause and does not clean it up a second time.
        noiseAudioManager.onPause();

        // Every pending step is removed so nothing runs while paused. onResume posts them again
        // through restartTimers or initLocation.
        handler.removeCallbacks(dotUpdateRunnable);
        handler.removeCallbacks(ringDelayRunnable);
        handler.removeCallbacks(ghostMoveRunnable);
        handler.removeCallbacks(fadeInRunnable);
        handler.removeCallbacks(noisePlayRunnable);
        handler.removeCallbacks(noisePauseRunnable);
        handler.removeCallbacks(timedMoveRunnable);
        handler.removeCallbacks(locationRetryRunnable);

        noiseAudioManager.cleanUp();
        noiseAudioManager = null;
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        if (noiseAudioManager != null) {
            noiseAudioManager.cleanUp();
        }

        // The view, sensor and audio references are cleared here.
        audioManager = null;
        noiseAudioManager = null;

        // The sound pool is created in initSound, so this assumes onActivityCreated has run.
        soundPool.release();
        soundPool = null;

        magnetometer = null;
        scaleAnimation = null;
        ringView = null;
        cameraButton = null;
        dotView = null;
        holeView = null;

        GraphicUtils.cleanUp();

        if (dotBitmapTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so the bitmap is not set after the views
            // above are dropped.
            dotBitmapTask.cancel(true);
            dotBitmapTask = null;
        }

        // Removal is repeated here for anything posted since onPause.
        handler.removeCallbacks(dotUpdateRunnable);
        handler.removeCallbacks(ringDelayRunnable);
        handler.removeCallbacks(ghostMoveRunnable);
        handler.removeCallbacks(fadeInRunnable);
        handler.removeCallbacks(noisePlayRunnable);
        handler.removeCallbacks(noisePauseRunnable);
        handler.removeCallbacks(timedMoveRunnable);
        handler.removeCallbacks(locationRetryRunnable);

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        interstitialListener = null;
    }

    /**
     * Called on activity result.
     *
     *
     * @param requestCode is request code
     * @param resultCode is result code
     * @param data intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                // The photo is processed only on RESULT_OK.
                processCameraResult();
            }

            // showInter is called for every camera return, including a cancelled capture. With the
            // activity's counter, the second return loads an ad, and after that every third return
            // does.
            interstitialListener.showInter();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement InterstitialListener or this cast throws; DetectorActivity does.
        interstitialListener = (InterstitialListener)context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera) {
            analyticsManager.logCameraClicked();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // resolveActivity is null when no app can take a picture, and then the click does
            // nothing.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                File photoFile = null;

                try {
                    // An IOException leaves photoFile null, so the camera is not launched.
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority must match a FileProvider declared for the app. EXTRA_OUTPUT
                    // makes the camera write the full image to this file, which is why the result
                    // is read later through photoPath and not from the returned intent.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                            "com.tortavio.ghostdetector.fileprovider",
                            photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(intent, CAMERA_RESULT);
                }
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Orientation events are the only ones acted on.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            rotateDots(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSoundPrepared() {
        // The null check covers callbacks arriving after onPause has dropped the manager.
        if (noiseAudioManager != null) {
            noiseAudioManager.play();
        }
    }

    public void playBeep() {
        // A beep plays only when sound is enabled, the sample has loaded (beepReady starts false)
        // and the fragment is attached. Both channels use the same volume ratio, with priority 1,
        // no loop and normal rate.
        if (soundEnabled && beepReady && isAdded()) {
            soundPool.play(beepSoundId, volumeRatio, volumeRatio, 1, 0, 1f);
        }
    }

    @Override
    public void onWhiteNoisePrepared() {
        noiseAudioManager.playWhiteNoise();
    }

    @Override
    public void onShortWhiteNoisePrepared() {
        if (noiseAudioManager != null) {
            noiseAudioManager.play();
        }
    }

    /**
     * Ties the dot's fade to the ring's growth. The ring's radius reaches dotY after (dotY / half
     * the width) × 4000 ms, and the dot shows 500 ms later. For example, with a width of 800 and
     * dotY of 200 the delay is 0.5 × 4000 + 500 = 2500 ms; the fade-in runs 500 ms from that point
     * and the fade-out starts at 3000 ms and lasts 400 ms.
     */
    public final void animateRing(View ring) {
        float ringWidth = ring.getWidth();
        long alphaStartDelay = (long) ((dotY / (ringWidth / 2f)) * 4000) + 500L;
        ObjectAnimator fadeInAlphaAnim = ObjectAnimator.ofFloat(dotView, View.ALPHA, 0f, dotAlpha).setDuration(500L);
        fadeInAlphaAnim.setStartDelay(alphaStartDelay);
        ObjectAnimator fadeOutAlphaAnim = ObjectAnimator.ofFloat(dotView, View.ALPHA, dotAlpha, 0f).setDuration(400L);
        fadeOutAlphaAnim.setStartDelay(alphaStartDelay + 500);

        scaleAnimation.setAnimationListener(new RingAnimationListener(this, ring));

        // The next dot update comes 500 to 2499 ms from now.
        postDotUpdate(new Random().nextInt(2000) + 500);

        ring.startAnimation(scaleAnimation);

        // No fade is run while dotY is 0, the default before loadDotBitmap has computed it.
        if (dotY > 0f) {
            fadeInAlphaAnim.start();
            fadeOutAlphaAnim.start();
            postFadeIn(alphaStartDelay);
        }
    }

    public final void updateDotSpeed(DotState dot, double speed) {
        dot.speed = (float) speed;
        // Restarting the timers posts a new round of ring, ghost-move and noise steps.
        restartTimers();
    }

    public final void handleLocation(Location location) {
        // One fix is enough, so updates stop before the bearing is used.
        stopLocationUpdates();
        double bearing = CalcUtils.getAngleToAdd(location);
        scheduleTimedMove(bearing);
    }

    public final void stopLocationUpdates() {
        // Both references are cleared so the next initLocation starts from a fresh manager and
        // listener.
        if (locationManager != null) {
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationListener = null;
            locationManager = null;
        }
    }

    public final void scheduleTimedMove(double bearing) {
        // Waits (0 to 9 + 5) × 1000, so 5000 to 14000 ms.
        long waitTime = (new Random().nextInt(10) + 5) * 1000;
        // A new runnable is made on each call and stored in the field, which onPause and onDestroy
        // remove.
        timedMoveRunnable = new SpeedUpdateRunnable(this, bearing, bearing);
        handler.postDelayed(timedMoveRunnable, waitTime);
    }

    public final void restartTimers() {
        // The ring step comes after 400 to 2399 ms and the ghost move after 60000 to 179999 ms.
        // Noise follows its own 90000 to 179999 ms delay.
        postRingDelay(new Random().nextInt(2000) + 400);
        scheduleGhostMove(new Random().nextInt(120000) + 60000);
        scheduleNoisePlayback();
    }

    public final void postFadeIn(long alphaStartDelay) {
        handler.postDelayed(fadeInRunnable, alphaStartDelay);
    }

    public final void postDotUpdate(long delay) {
        handler.postDelayed(dotUpdateRunnable, delay);
    }

    public final void postRingDelay(long delay) {
        handler.postDelayed(ringDelayRunnable, delay);
    }

    public final void scheduleGhostMove(long delay) {
        handler.postDelayed(ghostMoveRunnable, delay);
    }

    public final void scheduleNoisePlayback() {
        long waitTime = 90000 + new Random().nextInt(90000);
        handler.postDelayed(noisePlayRunnable, waitTime);
    }

    public final void scheduleNoisePause() {
        // Waits 30000 to 59999 ms.
        long waitTime = 30000 + new Random().nextInt(30000);
        handler.postDelayed(noisePauseRunnable, waitTime);
    }

    public final void scheduleLocationRetry() {
        // Waits (25 to 34) × 1000, so 25000 to 34000 ms.
        long waitTime = (25 + new Random().nextInt(10)) * 1000;
        handler.postDelayed(locationRetryRunnable, waitTime);
    }

    public final Bitmap loadPhotoBitmap() {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only reads the image size and returns no bitmap.
        BitmapFactory.decodeFile(photoPath, bmOptions);

        bmOptions.inJustDecodeBounds = false;
        // With a sample size of 1 the image is decoded at full resolution.
        bmOptions.inSampleSize = 1;
        bmOptions.inPurgeable = true;

        return BitmapFactory.decodeFile(photoPath, bmOptions);
    }

    /**
     * Gives a fade target in [0.4, 1). Values below 0.4 gain 0.1 and are then clamped. For
     * example, 0.35 becomes 0.45, and 0.1 becomes 0.2 and then 0.4.
     */
    public final void pickRandomAlpha() {
        dotAlpha = new Random().nextFloat();

        //make it min 0.4
        if (dotAlpha < 0.4f)
            dotAlpha += 0.1f;

        if (dotAlpha < 0.4f)
            dotAlpha = 0.4f;
    }

    public final void loadDotBitmap(DotState dot) {
        // A new load starts only when none is running, so calls made during a load are dropped.
        // isAdded guards getResources, which needs an attached fragment.
        if(dotBitmapTask == null || dotBitmapTask.getStatus() == AsyncTask.Status.FINISHED) {
            if(!isAdded())
                return;

            // dotY is set before the bitmap arrives, so the next animateRing already uses the new
            // distance.
            dotY = GraphicUtils.getY(dot.phase, getResources().getInteger(R.integer.scale_factor));
            dotBitmapTask = new DotBitmapTask(dotView);
            dotBitmapTask.execute(dot);
        }
    }

    public final void rotateDots(SensorEvent event) {
        // For an orientation event, values[0] is the heading in degrees. Each dot's speed is added
        // to it and the dot turns to the negative of the sum. For example, a heading of 90.4
        // rounds to 90; with speed 10 the target becomes -100. The animation runs over 210 ms from
        // the dot's last rotation and holds its end.
        float r = Math.round(event.values[0]);

        for (DotState dot : dots) {
            r += dot.speed;
            float toDegrees = -r;

            RotateAnimation animation = new RotateAnimation(dot.rotation, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(210);
            animation.setFillAfter(true);
            dotView.startAnimation(animation);

            dot.rotation = toDegrees;
        }
    }

    public final void pauseWhiteNoise() {
        if (noiseAudioManager != null) {
            noiseAudioManager.pauseWhiteNoise();
        }

        // The next pause step is posted even when the manager is null, which is the window after
        // onPause.
        scheduleNoisePause();
    }

    public final void prepareWhiteNoise() {
        if (noiseAudioManager != null) {
            noiseAudioManager.prepareToPlay();
        }

        // Preparing the sound schedules the next playback step.
        scheduleNoisePlayback();
    }

    public final void prepareShortWhiteNoise() {
        if (noiseAudioManager != null) {
            noiseAudioManager.prepareToPlayShortWhiteNoise();
        }

        scheduleNoisePlayback();
    }

    public final void initSound() {
        // Get audio manager
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Get volume stats
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Read once here. For example, a volume of 5 out of 15 gives a ratio of about 0.33 for
        // every beep.
        volumeRatio = currentVolume / maxVolume;

        // Hardware volume keys adjust the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Init sound pool
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        // Load sound
        soundPool.setOnLoadCompleteListener(new BeepLoadCompleteListener(this));

        // Loading is asynchronous: the id is returned now, but the sample can only be played once
        // loading completes.
        beepSoundId = soundPool.load(getActivity(), R.raw.beep, 1);
    }

    public final void processCameraResult() {
        new PhotoProcessTask(this).execute();
    }

    /**
     * Creates a new image file.
     *
     * @return image file
     * @throws IOException in case of IO error
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds random characters between this prefix and the suffix, so each
        // capture gets a distinct file in the app's external pictures folder.
        String imageFileName = "GhostDetector_" + timeStamp;

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        // Save a file path
        photoPath = image.getAbsolutePath();

        return image;
    }

    public final void initRunnables() {
        fadeInRunnable = new FadeInRunnable(this);
        dotUpdateRunnable = new DotUpdateRunnable(this);
        ringDelayRunnable = new RingDelayRunnable(this);
        ghostMoveRunnable = new GhostMoveRunnable(this);
        noisePlayRunnable = new NoisePlayRunnable(this);
        locationRetryRunnable = new LocationRetryRunnable(this);
        noisePauseRunnable = new NoisePauseRunnable(this);
    }

    public final void initLocation() {
        // onActivityCreated and onResume both get here on the first start: the earlier listener is
        // removed, so one fix stops all updates.
        stopLocationUpdates();
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        locationListener = new DetectorLocationListener(this);

        try {
            // A provider that cannot be used throws IllegalArgumentException, which is ignored
            // here; the retry below still follows.
            requestLocationUpdates();
        } catch (IllegalArgumentException ex) {
        }

        // The retry is posted whether or not the request succeeded.
        scheduleLocationRetry();
    }

    public final void requestLocationUpdates() {
        // With neither location permission granted, nothing is requested here and only the
        // scheduled retry remains.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Runtime permission
        } else {
            // Asking for a provider the device lacks throws, so each one is asked only where it exists.
            List<String> providers = locationManager.getAllProviders();
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                // A minimum time and distance of 0 ask for every update.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }

            // The network provider is used only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }

            // The passive provider is requested without the presence check used above.
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, locationListener);
        }
    }

    /**
     * Runnable carrying a value.
     */
    public abstract static class TimedRunnable implements Runnable {
        /**
         * The value is passed in by the creator; scheduleTimedMove stores its SpeedUpdateRunnable
         * as this type.
         */
        public final double value;

        public TimedRunnable(double value) {
            this.value = value;
        }
    }


    /**
     * Inner class used to store dot parameters.
     */
    public class DotState {
        /**
         * Being an inner class, each instance holds its fragment. A speed of -1 marks that no
         * speed has been set yet. The phase is one of 0, 0.1, 0.2, 0.3 or 0.4.
         */
        public float rotation = 0;
        public float speed = -1;
        public float phase = new Random().nextInt(5) / 10f;
    }


    /**
     * Loads the dot bitmap in background.
     */
    private static class DotBitmapTask extends AsyncTask<DotState, Void, Bitmap> {
        /**
         * Holds only the target view. The bitmap comes from GraphicUtils off the main thread,
         * ignoring the dot argument, and is set on the view in onPostExecute on the main thread.
         */
        public final ImageView target;

        public DotBitmapTask(ImageView target) {
            this.target = target;
        }

        @Override
        public Bitmap doInBackground(DotState... dots) {
            return GraphicUtils.getDotBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            target.setImageBitmap(bitmap);
        }
    }


    /**
     * Inner interface used to show InterstitialAd from the Activity.
     */
    interface InterstitialListener {
        /**
         * Implemented by the host activity, which onAttach casts to this type.
         */
        void showInter();
    }
}
