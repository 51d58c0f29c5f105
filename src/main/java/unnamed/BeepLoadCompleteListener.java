/*
 * Receives the SoundPool's load callback and sets the fragment's beepReady flag only when loading
 * succeeded. A failed load leaves the flag as it was.
 */
package unnamed;

import android.media.SoundPool;

import com.tortavio.ghostdetector.ui.detector.DetectorFragment;

/**
 * Marks the beep as ready once the SoundPool has loaded it.
 */
public final class BeepLoadCompleteListener implements SoundPool.OnLoadCompleteListener {

    public final DetectorFragment fragment;

    public BeepLoadCompleteListener(DetectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Status 0 means success.
        if (status == 0) {
            fragment.beepReady = true;
        }
    }
}
