/*
 * Builds a random sound off the UI thread in a fixed chain. White noise is generated, stretched,
 * given vibrato, filtered, soft-clipped and faded, then scaled by a random gain with clamping and
 * loaded into the manager. Every parameter comes from one Random, so each run sounds different.
 * Any exception ends the chain and is returned. onPostExecute runs on the UI thread and notifies
 * the manager's listener only when nothing came back.
 */
package unnamed;

import android.os.AsyncTask;

import com.tortavio.ghostdetector.audio.NoiseAudioManager;

import java.util.Random;

/**
 * AsyncTask which turns white noise into an eerie sound through the {@link NoiseAudioManager}'s
 * effects and loads it as the manager's sound.
 */
public final class PrepareSoundTask extends AsyncTask<Void, Void, Exception> {

    public final NoiseAudioManager manager;

    public PrepareSoundTask(NoiseAudioManager manager) {
        this.manager = manager;
    }

    @Override
    public Exception doInBackground(Void... voids) {
        try {
            Random random = new Random();

            // Time 3 to 5; volume 500 (standard deviation about 4000) leaves room for the vibrato,
            // which adds a delayed copy to each sample without clamping.
            short[] samples = NoiseAudioManager.accessGenerateWhiteNoise(manager, random.nextInt(3) + 3, 500.0F);
            // Stretched 1.5 to 2.5 times, which also lowers it.
            samples = NoiseAudioManager.accessTimeStretch(manager, samples, 1.5f + random.nextFloat());
            // 2 to 6 Hz, a delay of 50 to 199 samples.
            samples = NoiseAudioManager.accessApplyVibrato(manager, samples, 2f + random.nextFloat() * 4f, random.nextInt(150) + 50);
            // Rate 0.5 to 2.5, 2 to 5 octaves, feedback 20 to 69 %, wet 40 to 90 % (0 would skip
            // the filter). The filter clamps its output to the short range.
            samples = NoiseAudioManager.accessApplyFilter(manager, samples, 0.5f + random.nextFloat() * 2f,
                    random.nextInt(4) + 2, random.nextInt(50) + 20, random.nextInt(51) + 40);
            // Soft clip at 6000 to 10000; clip point 50 to 90 % and output gain 20 to 40 % keep the
            // unclamped result within 0.4 * 32767 + 0.9 * 10000, inside the short range.
            int clipLevel = random.nextInt(4001) + 6000;
            // clipLevel is passed twice, so the two level arguments are always equal. Drawing it
            // once before the call is what makes them match.
            samples = NoiseAudioManager.accessApplyDistortion(manager, samples, false, clipLevel, clipLevel,
                    random.nextInt(41) + 50, random.nextInt(21) + 20);
            // The first and last 1/4 to 1/10 of the sound fade.
            samples = NoiseAudioManager.accessApplyFadeInOut(manager, samples, random.nextInt(7) + 4);

            // Progress 40 to 100 gives a gain of 1.6 to 1.
            float gain = NoiseAudioManager.accessToGain(manager, random.nextInt(61) + 40);
            for (int i = 0; i < samples.length; i++) {
                // Example: at gain 1.6 a sample of 25000 becomes 40000, which is clamped to 32767
                // before the cast. Without the clamp, the cast to short would wrap it to -25536.
                samples[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, samples[i] * gain));
            }

            // This is reached only when every step above succeeded. After an exception the
            // manager's sound is left as it was.
            NoiseAudioManager.accessLoadSoundSamples(manager, samples);

            return null;
        } catch (Exception e) {
            // Returned like WhiteNoiseTask does, so onPostExecute skips the listener.
            return e;
        }
    }

    @Override
    public void onPostExecute(Exception e) {
        // A null result means success. A missing listener is skipped, so the task can run with
        // nobody listening.
        if (e == null && NoiseAudioManager.accessListener(manager) != null) {
            NoiseAudioManager.accessListener(manager).onSoundPrepared();
        }
    }
}
