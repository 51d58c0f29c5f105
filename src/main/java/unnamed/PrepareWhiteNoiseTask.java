/*
 * Generates the white-noise loop off the UI thread and loads it into the manager. Back on the UI
 * thread, it calls the listener's onWhiteNoisePrepared only when nothing threw.
 */
package unnamed;

import android.os.AsyncTask;

import com.tortavio.ghostdetector.audio.NoiseAudioManager;

/**
 * Generates the white-noise loop and loads it into the {@link NoiseAudioManager}.
 */
public final class PrepareWhiteNoiseTask extends AsyncTask<Void, Void, Exception> {

    public final NoiseAudioManager manager;

    public PrepareWhiteNoiseTask(NoiseAudioManager manager) {
        this.manager = manager;
    }

    @Override
    public Exception doInBackground(Void... voids) {
        try {
            // Time 2 gives 88200 samples = 176400 bytes, the length playWhiteNoise's loop points
            // are described for. Volume 300 (standard deviation about 3100) keeps the loop below
            // the 1000 of WhiteNoiseTask's bursts.
            short[] samples = NoiseAudioManager.accessGenerateWhiteNoise(manager, 2, 300.0F);
            // A failure while loading is caught and returned as well, so the listener only ever
            // hears of a loop that was actually loaded.
            NoiseAudioManager.accessLoadWhiteNoiseSamples(manager, samples);
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    public void onPostExecute(Exception e) {
        // A returned exception is dropped without any report, so a caller waiting for
        // onWhiteNoisePrepared gets no callback.
        if (e == null && NoiseAudioManager.accessListener(manager) != null) {
            NoiseAudioManager.accessListener(manager).onWhiteNoisePrepared();
        }
    }
}
