/*
 * The work runs off the main thread, and any exception is returned as the result instead of
 * thrown, so onPostExecute can tell success (null) from failure and notify the manager's listener
 * only on success.
 */
package unnamed;

import android.os.AsyncTask;

import com.tortavio.ghostdetector.audio.NoiseAudioManager;

import java.util.Random;

/**
 * AsyncTask which generates a short white noise clip, randomly either gated or faded out, and loads
 * it into the {@link NoiseAudioManager}.
 */

public class WhiteNoiseTask extends AsyncTask<Void, Void, Exception> {

    public final NoiseAudioManager manager;

    public WhiteNoiseTask(NoiseAudioManager manager) {
        this.manager = manager;
    }

    @Override
    public Exception doInBackground(Void... voids) {
        try {

            Random random = new Random();
            if (random.nextBoolean()) {
                // The first argument falls in the range 4 to 7, because nextInt(4) gives 0 to 3;
                // the gate arguments fall in 1 to 850 and 1 to 550, and the +1 keeps each above
                // zero.
                short[] samples = NoiseAudioManager.accessGenerateWhiteNoise(manager, random.nextInt(4) + 4, 1000.0F);
                NoiseAudioManager.accessGateSamples(manager, samples, random.nextInt(850) + 1, random.nextInt(550) + 1);
                NoiseAudioManager.accessReloadSoundSamples(manager, samples);
            } else {
                short[] samples = NoiseAudioManager.accessGenerateWhiteNoise(manager, random.nextInt(4) + 4, 1000.0F);
                NoiseAudioManager.accessFadeOut(manager, samples);
                NoiseAudioManager.accessReloadSoundSamples(manager, samples);
            }

            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    public void onPostExecute(Exception e) {
        // A failure or a missing listener ends the task silently.
        if (e == null && NoiseAudioManager.accessListener(manager) != null) {
            NoiseAudioManager.accessListener(manager).onShortWhiteNoisePrepared();
        }
    }
}
