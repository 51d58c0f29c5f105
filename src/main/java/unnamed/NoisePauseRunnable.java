/*
 * Ends a pause by restarting the white-noise loop when the fragment has a NoiseAudioManager. It
 * then always schedules the next noise event, so the cycle continues even when no manager exists.
 */
package unnamed;

import com.tortavio.ghostdetector.audio.NoiseAudioManager;
import com.tortavio.ghostdetector.ui.detector.DetectorFragment;

/**
 * Ends a pause of the white-noise loop and schedules the next noise event.
 */
public final class NoisePauseRunnable implements Runnable {

    public final DetectorFragment fragment;

    public NoisePauseRunnable(DetectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        NoiseAudioManager manager = DetectorFragment.getNoiseAudioManager(fragment);
        if (manager != null) {
            manager.playWhiteNoise();
        }

        DetectorFragment.scheduleNoisePlaybackOf(fragment);
    }
}
