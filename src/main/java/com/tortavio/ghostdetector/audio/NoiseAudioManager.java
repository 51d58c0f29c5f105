/*
 * Synthesises, processes and plays 16-bit PCM audio through two static AudioTrack buffers: one for
 * a processed sound and one for a looping white noise. The prepare methods start task objects
 * built with this manager. Those tasks reach the sample transforms and the load methods through
 * the static access wrappers. Each load converts samples to little-endian bytes, releases any
 * earlier track and writes a new one at 44100 Hz stereo. The phaser fields are shared by the
 * setters, resetFilter and filterSample, so applyFilter sets them before it filters a buffer.
 */
package com.tortavio.ghostdetector.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Random;

import unnamed.PrepareSoundTask;
import unnamed.PrepareWhiteNoiseTask;
import unnamed.WhiteNoiseTask;

public class NoiseAudioManager {
    /**
     * Sweep value for the all-pass coefficient. filterSample multiplies it by envelopeFactor on
     * every sample, so it moves geometrically between envelopeMin and envelopeMax.
     */
    public double envelope;
    public double envelopeFactor;
    public double envelopeFactorBase;
    public double envelopeMax;
    public double envelopeMin;
    /**
     * Percentage, clamped to 0–100, of the last stage output that is mixed back into the next
     * input.
     */
    public double feedback;
    /**
     * Output of each of the four all-pass stages. The previous* fields hold each stage's last
     * input. resetFilter leaves both sets alone, so they carry over from one buffer to the next.
     */
    public double filterState1;
    public double filterState2;
    public double filterState3;
    public double filterState4;
    public AudioManagerListener listener;
    public int octaves;
    public double previousInput1;
    public double previousState2;
    public double previousState3;
    public double previousState4;
    /**
     * Sweep speed, clamped to 0.1–5 by setRate.
     */
    public double rate;
    public AudioTrack soundTrack;
    /**
     * Percentage of filtered signal in the output; the rest is the dry input.
     */
    public double wet;
    public AudioTrack whiteNoiseTrack;
    /**
     * Byte count of the last loaded white-noise buffer, which playWhiteNoise turns into
     * frame-based loop points.
     */
    public int whiteNoiseLength = 0;

    public interface AudioManagerListener {
        void onShortWhiteNoisePrepared();

        void onSoundPrepared();

        void onWhiteNoisePrepared();
    }

    /**
     * cleanUp and onPause set the listener back to null.
     */
    public NoiseAudioManager(AudioManagerListener listener) {
        this.listener = listener;
    }

    // Static entry points used by the background preparation tasks.
    public static float accessToGain(NoiseAudioManager manager, int gainProgress) {
        return manager.toGain(gainProgress);
    }

    public static void accessLoadWhiteNoiseSamples(NoiseAudioManager manager, short[] samples) {
        manager.loadWhiteNoiseSamples(samples);
    }

    public static void accessReloadSoundSamples(NoiseAudioManager manager, short[] pcm) {
        manager.reloadSoundSamples(pcm);
    }

    public static void accessLoadSoundSamples(NoiseAudioManager manager, short[] samples) {
        manager.loadSoundSamples(samples);
    }

    public static short[] accessTimeStretch(NoiseAudioManager manager, short[] input, float newLength) {
        return manager.timeStretch(input, newLength);
    }

    public static short[] accessFadeOut(NoiseAudioManager manager, short[] input) {
        manager.fadeOut(input);
        // The array is changed in place and returned as the same object, as in the other in-place
        // wrappers.
        return input;
    }

    public static short[] accessGateSamples(NoiseAudioManager manager, short[] amplitudes, int openLimit, int closeLimit) {
        manager.gateSamples(amplitudes, openLimit, closeLimit);
        return amplitudes;
    }

    public static short[] accessApplyVibrato(NoiseAudioManager manager, short[] input, float vibFrequency, float vibDepth) {
        return manager.applyVibrato(input, vibFrequency, vibDepth);
    }

    public static short[] accessApplyFilter(NoiseAudioManager manager, short[] amplitudes, float rate, int octaves, int feedback, int wet) {
        manager.applyFilter(amplitudes, rate, octaves, feedback, wet);
        return amplitudes;
    }

    public static short[] accessApplyDistortion(NoiseAudioManager manager, short[] amplitudes, boolean hardClip, int waveShapePoint, int inputGain, int clipPoint, int outputGain) {
        manager.applyDistortion(amplitudes, hardClip, waveShapePoint, inputGain, clipPoint, outputGain);
        return amplitudes;
    }

    public static short[] accessApplyFadeInOut(NoiseAudioManager manager, short[] amplitudes, int fadeDivisor) {
        manager.applyFadeInOut(amplitudes, fadeDivisor);
        return amplitudes;
    }

    public static AudioManagerListener accessListener(NoiseAudioManager manager) {
        return manager.listener;
    }

    public static short[] accessGenerateWhiteNoise(NoiseAudioManager manager, int time, float volume) {
        return manager.generateWhiteNoise(time, volume);
    }

    public void cleanUp() {
        // Releases both tracks first, then drops the listener.
        releaseTracks();
        this.listener = null;
    }

    public void onPause() {
        // Unlike cleanUp, this only pauses the white-noise track and keeps it, so playWhiteNoise
        // can resume it later without rebuilding.
        this.listener = null;
        pauseWhiteNoise();
    }

    public void play() {
        if (this.soundTrack != null) {
            try {
                this.soundTrack.play();
            } catch (IllegalStateException e) {
                // play throws IllegalStateException when the track cannot play, for example after
                // release, so the sound is rebuilt instead.
                prepareToPlay();
            }
        }
    }

    public void prepareToPlay() {
        new PrepareSoundTask(this).execute();
    }

    public void prepareToPlayWhiteNoise(boolean forceRewrite) {
        // An existing track is reused unless forceRewrite is set. On reuse the listener is told
        // synchronously, on the calling thread.
        if (this.whiteNoiseTrack == null || forceRewrite) {
            new PrepareWhiteNoiseTask(this).execute();
        } else {
            this.listener.onWhiteNoisePrepared();
        }
    }

    public void prepareToPlayShortWhiteNoise() {
        new WhiteNoiseTask(this).execute();
    }

    /**
     * Writes each short low byte first, as 16-bit little-endian PCM, doubling the length. For
     * example 0x1234 becomes 0x34, 0x12, and -2 becomes 0xFE, 0xFF.
     */
    public final byte[] toPcmBytes(short[] pcm) {
        byte[] pcmBytes = new byte[pcm.length * 2];
        int idx = 0;
        for (short s : pcm) {
            pcmBytes[idx++] = (byte) (s & 255);
            pcmBytes[idx++] = (byte) ((s >> 8) & 255);
        }
        return pcmBytes;
    }

    public final void loadSoundSamples(short[] samples) {
        byte[] pcmBytes = toPcmBytes(samples);
        // The old track is released before the field is replaced, so its native buffer is not
        // leaked.
        if (this.soundTrack != null) {
            this.soundTrack.release();
        }
        // A MODE_STATIC track sized to the exact byte count takes one write of the whole buffer
        // before play. Because it is stereo, the shorts are read as interleaved left and right
        // pairs.
        this.soundTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, pcmBytes.length, AudioTrack.MODE_STATIC);
        this.soundTrack.write(pcmBytes, 0, pcmBytes.length);
    }

    public final void reloadSoundSamples(short[] pcm) {
        byte[] pcmBytes = toPcmBytes(pcm);
        if (this.soundTrack != null) {
            this.soundTrack.release();
        }
        this.soundTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, pcmBytes.length, AudioTrack.MODE_STATIC);
        this.soundTrack.write(pcmBytes, 0, pcmBytes.length);
    }

    public final void loadWhiteNoiseSamples(short[] samples) {
        byte[] pcmBytes = toPcmBytes(samples);
        // Stored in bytes, not samples or frames.
        this.whiteNoiseLength = pcmBytes.length;
        if (this.whiteNoiseTrack != null) {
            this.whiteNoiseTrack.release();
        }
        this.whiteNoiseTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, pcmBytes.length, AudioTrack.MODE_STATIC);
        this.whiteNoiseTrack.write(pcmBytes, 0, pcmBytes.length);
    }

    public void playWhiteNoise() {
        if (this.whiteNoiseTrack != null) {
            // A 16-bit stereo frame is 4 bytes, so length/4 is the frame count. The track loops
            // the last tenth forever (-1). For 44100 shorts: 88200 bytes, 22050 frames, so the
            // loop runs from frame 19845 to frame 22050.
            this.whiteNoiseTrack.setLoopPoints((int) ((this.whiteNoiseLength / 4) * 0.9f), this.whiteNoiseLength / 4, -1);
            try {
                this.whiteNoiseTrack.play();
            } catch (IllegalStateException e) {
            }
        }
    }

    public void pauseWhiteNoise() {
        if (this.whiteNoiseTrack != null) {
            try {
                this.whiteNoiseTrack.pause();
            } catch (IllegalStateException e) {
            }
        }
    }

    public final void releaseTracks() {
        try {
            if (this.soundTrack != null) {
                // pause() throws on a track that never initialised; release() does not.
                if (this.soundTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    this.soundTrack.pause();
                }
                this.soundTrack.release();
                this.soundTrack = null;
            }
            if (this.whiteNoiseTrack != null) {
                if (this.whiteNoiseTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    this.whiteNoiseTrack.pause();
                }
                this.whiteNoiseTrack.release();
                this.whiteNoiseTrack = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps a progress of 0–200 to a gain of 2.0 down to 0.0, with 100 giving 1.0. For example 50
     * gives 1.5 and 150 gives 0.5.
     */
    public final float toGain(int gainProgress) {
        float gain = (gainProgress - 100) / 100.0f;
        return gain < 0.0f ? Math.abs(gain) + 1.0f : 1.0f - gain;
    }

    public final void setRate(double rate) {
        this.rate = rate;
        if (this.rate < 0.1d) {
            this.rate = 0.1d;
        }
        if (this.rate > 5.0d) {
            this.rate = 5.0d;
        }
        // envelopeFactor depends on rate, so it is recomputed here. setOctaves does the same, but
        // setWet and setFeedback do not, as the sweep does not use those values.
        resetFilter();
    }

    public final void setOctaves(int octaves) {
        this.octaves = octaves;
        if (this.octaves < 1) {
            this.octaves = 1;
        }
        if (this.octaves > 10) {
            this.octaves = 10;
        }
        resetFilter();
    }

    public final void setWet(double wet) {
        this.wet = wet;
        if (this.wet < 0.0d) {
            this.wet = 0.0d;
        }
        if (this.wet > 100.0d) {
            this.wet = 100.0d;
        }
    }

    public final void setFeedback(double feedback) {
        this.feedback = feedback;
        if (this.feedback < 0.0d) {
            this.feedback = 0.0d;
        }
        if (this.feedback > 100.0d) {
            this.feedback = 100.0d;
        }
    }

    /**
     * Starts the sweep at its minimum. With range = 2^octaves, the factor 2^(octaves·rate/22050)
     * carries envelope from min to max in 22050/rate samples. For rate 1 and octaves 3, range is 8
     * and the sweep takes 22050 samples each way.
     */
    public final void resetFilter() {
        this.envelopeMin = 0.014247585730565955d;
        this.envelope = 0.014247585730565955d;
        double range = Math.pow(2.0d, this.octaves);
        this.envelopeMax = this.envelopeMin * range;
        this.envelopeFactor = Math.pow(range, this.rate / 22050.0d);
        this.envelopeFactorBase = this.envelopeFactor;
    }

    // Four cascaded all-pass stages whose coefficient sweeps between envelopeMin and envelopeMax.
    public final short filterSample(short amplitude) {
        // Normalises to about -1..1 so that the feedback and wet mix work on unit-range values.
        double dryInput = amplitude / 32767.0d;
        // At envelopeMin (≈0.01425) the coefficient is about 0.972. It falls as envelope rises.
        double coefficient = (1.0d - this.envelope) / (1.0d + this.envelope);
        double input = dryInput + (this.filterState4 * this.feedback) / 100.0d;
        // Each stage computes y = (y_prev + x)·c − x_prev. Each stage reads the freshly updated
        // output of the stage before it, and each previous* value is overwritten only after its
        // stage has used the old one.
        this.filterState1 = ((this.filterState1 + input) * coefficient) - this.previousInput1;
        this.previousInput1 = input;
        this.filterState2 = ((this.filterState2 + this.filterState1) * coefficient) - this.previousState2;
        this.previousState2 = this.filterState1;
        this.filterState3 = ((this.filterState3 + this.filterState2) * coefficient) - this.previousState3;
        this.previousState3 = this.filterState2;
        this.filterState4 = ((this.filterState4 + this.filterState3) * coefficient) - this.previousState4;
        this.previousState4 = this.filterState3;
        // A wet value of 100 gives only the filtered signal; 0 gives only the dry input.
        double output = (this.wet * this.filterState4) / 100.0d + ((dryInput * (100.0d - this.wet)) / 100.0d);
        // Clamped to ±1 so that scaling back by 32767 stays inside the short range.
        if (output > 1.0d) {
            output = 1.0d;
        }
        if (output < -1.0d) {
            output = -1.0d;
        }
        // When envelope passes a bound, the factor is inverted, so the sweep bounces between
        // envelopeMin and envelopeMax. It may overshoot a bound by one step before it turns.
        this.envelope *= this.envelopeFactor;
        if (this.envelope > this.envelopeMax) {
            this.envelopeFactor = 1.0d / this.envelopeFactorBase;
        } else if (this.envelope < this.envelopeMin) {
            this.envelopeFactor = this.envelopeFactorBase;
        }
        return (short) (32767.0d * output);
    }

    /**
     * Alternates between passing openLimit+1 samples and zeroing closeLimit+1 samples. The passing
     * run comes first, and index 0 is never touched. With openLimit 2 and closeLimit 1, indices
     * 1–3 are kept, 4–5 zeroed, 6–8 kept and 9–10 zeroed.
     */
    public final short[] gateSamples(short[] amplitudes, int openLimit, int closeLimit) {
        int gateCounter = 0;
        boolean gateOpen = false;
        for (int i = 1; i < amplitudes.length; i++) {
            if (gateOpen && gateCounter > closeLimit) {
                gateCounter = 0;
                gateOpen = false;
            } else if (!gateOpen && gateCounter > openLimit) {
                gateCounter = 0;
                gateOpen = true;
            }
            if (gateOpen) {
                amplitudes[i] = 0;
            }
            gateCounter++;
        }
        return amplitudes;
    }

    public final short[] applyFadeInOut(short[] amplitudes, int fadeDivisor) {
        // Integer division, so a fadeDivisor of 0 throws ArithmeticException.
        int fadePoint = amplitudes.length / fadeDivisor;
        int weightCounter = 0;
        for (int i = 0; i < fadePoint; i++) {
            amplitudes[i] = (short) (amplitudes[i] * ((float) i / fadePoint));
        }
        // Ramps fadePoint−1 samples, walking back from the end, with weights 0, 1/fadePoint and so
        // on, so the last sample becomes 0. For length 100 and divisor 10, indices 0–9 are scaled
        // 0.0–0.9 and indices 99 down to 91 are scaled 0.0–0.8.
        for (int i = amplitudes.length - 1; i > amplitudes.length - fadePoint; i--) {
            amplitudes[i] = (short) (amplitudes[i] * ((float) weightCounter / fadePoint));
            weightCounter++;
        }
        return amplitudes;
    }

    /**
     * Without hardClip, values at or beyond ±inputGain are replaced by ±waveShapePoint. With
     * hardClip, values inside ±inputGain become waveShapePoint. Example: amplitude 1000,
     * outputGain 50, inputGain 800, waveShapePoint 500, clipPoint 40 gives 500 + 200 = 700.
     */
    public final short[] applyDistortion(short[] amplitudes, boolean hardClip, int waveShapePoint, int inputGain, int clipPoint, int outputGain) {
        for (int i = 0; i < amplitudes.length; i++) {
            short amplitude = amplitudes[i];
            double scaledDry = (amplitude * outputGain) / 100.0d;
            double val = amplitude;
            double upper = inputGain;
            if (val >= upper && !hardClip) {
                val = waveShapePoint;
            }
            double lower = -inputGain;
            if (val <= lower && !hardClip) {
                val = -waveShapePoint;
            }
            if (val <= upper && val >= lower && hardClip) {
                val = waveShapePoint;
            }
            // The shaped value is negated whenever scaledDry is negative, whatever sign the
            // earlier branches gave it.
            if (scaledDry < 0.0d) {
                val = -val;
            }
            // Not clamped. Following Java narrowing, a result outside the short range wraps.
            amplitudes[i] = (short) (scaledDry + clipPoint * val / 100.0d);
        }
        return amplitudes;
    }

    public final short[] applyFilter(short[] amplitudes, float rate, int octaves, int feedback, int wet) {
        // A wet value of 0 leaves both the samples and the filter state untouched.
        if (wet == 0) {
            return amplitudes;
        }
        setWet(wet);
        // setRate and setOctaves both call resetFilter. The call made by setOctaves sees both new
        // values, so the order leaves the sweep consistent.
        setRate(rate);
        setOctaves(octaves);
        setFeedback(feedback);
        for (int i = 0; i < amplitudes.length; i++) {
            amplitudes[i] = filterSample(amplitudes[i]);
        }
        return amplitudes;
    }

    public final short[] applyVibrato(short[] input, float vibFrequency, float vibDepth) {
        double sampleRate = 44100.0f;
        // tnp2 = (1 - t) / (1 + t) with t = pi * vibFrequency / 44100. For vibFrequency 5, t is
        // about 0.000356 and tnp2 about 0.99929.
        float tnp1 = (float) ((Math.PI * vibFrequency) / sampleRate);
        float tnp2 = (1.0f - tnp1) / (tnp1 + 1.0f);
        short[] lfo = new short[input.length];
        short[] output = new short[input.length];
        // One cosine period spans 44100/vibFrequency elements. For frequency 5 and depth 20,
        // element 0 has delay 20 and element 2205 has delay 0.
        for (int k = 0; k < input.length; k++) {
            // The delay in samples is a cosine of vibFrequency Hz and amplitude vibDepth, truncated
            // to whole samples.
            lfo[k] = (short) (vibDepth * Math.cos(2 * Math.PI * vibFrequency / 44100.0d * k));
        }
        // Returns the input array itself when either parameter is not positive. Otherwise it
        // returns a new array and the input is left unchanged.
        if (vibFrequency > 0.0f && vibDepth > 0.0f) {
            for (int i = 0; i < input.length; i++) {
                // A positive lfo value reads earlier elements and a negative one reads later
                // elements. The delay counts array elements, not stereo frames. Indices out of
                // range copy the sample unchanged.
                int index = i - lfo[i];
                if (index < 0 || index >= input.length) {
                    output[i] = input[i];
                } else {
                    output[i] = (short) (input[i] + (input[index] * tnp2));
                }
            }
            return output;
        }
        return input;
    }

    /**
     * Scales the first 90% of samples from 0 up toward full level and leaves the last 10%
     * unchanged. For length 1000, index 450 is halved and indices 900–999 are kept.
     */
    public final short[] fadeOut(short[] input) {
        int fadeSamples = (int) (input.length * 0.9f);
        for (int i = 0; i < fadeSamples; i++) {
            input[i] = (short) (input[i] * ((float) i / fadeSamples));
        }
        return input;
    }

    public final short[] timeStretch(short[] input, float newLength) {
        // Splits the array in runs of four: the first two shorts go to the left half and the next
        // two to the right half. The loop stops before the final group of four, so the tail of
        // each half stays zero.
        short[] inputLeft = new short[input.length / 2];
        short[] inputRight = new short[input.length / 2];
        int j = 0;
        int k = 0;
        while (j < input.length - 4) {
            inputLeft[k] = input[j];
            inputLeft[k + 1] = input[j + 1];
            inputRight[k] = input[j + 2];
            inputRight[k + 1] = input[j + 3];
            k += 2;
            j += 4;
        }
        // Nearest-neighbour resampling. Each output index takes the input index
        // floor(i/newLength), clamped to the last element. A newLength of 2 repeats each element
        // and 0.5 keeps every other one.
        short[] outputLeft = new short[(int) (inputLeft.length * newLength)];
        short[] outputRight = new short[(int) (inputRight.length * newLength)];
        float subPos = 0.0f;
        for (int i = 0; i < outputLeft.length; i++) {
            int sourceIndex = (int) subPos;
            if (sourceIndex >= inputLeft.length) {
                sourceIndex = inputLeft.length - 1;
            }
            outputLeft[i] = inputLeft[sourceIndex];
            outputRight[i] = inputRight[sourceIndex];
            subPos += 1.0f / newLength;
        }
        short[] interleaved = new short[outputLeft.length + outputRight.length];
        int halfIndex = 0;
        int outIndex = 0;
        while (outIndex < interleaved.length - 4) {
            // Near the end halfIndex is clamped to the last pair, so that pair repeats. The last
            // four or fewer output slots stay zero.
            if (halfIndex + 1 >= outputLeft.length) {
                halfIndex = outputLeft.length - 2;
            }
            interleaved[outIndex] = outputLeft[halfIndex];
            interleaved[outIndex + 1] = outputLeft[halfIndex + 1];
            interleaved[outIndex + 2] = outputRight[halfIndex];
            interleaved[outIndex + 3] = outputRight[halfIndex + 1];
            halfIndex += 2;
            outIndex += 4;
        }
        return interleaved;
    }

    public final short[] generateWhiteNoise(int time, float volume) {
        // Gives time×44100 shorts. Played on the stereo tracks, that is 22050 frames per second of
        // time, so it lasts time/2 seconds.
        int sampleLength = time * 44100;
        double variance = volume * 32767.0f;
        double mean = 0.0d;
        short[] whiteNoiseSamples = new short[sampleLength];
        Random rng = new Random();
        for (int x = 0; x < sampleLength; x++) {
            // The standard deviation is the square root of volume·32767. For volume 1 that is
            // about 181, so most samples lie within about ±543.
            whiteNoiseSamples[x] = (short) (rng.nextGaussian() * Math.sqrt(variance) + mean);
        }
        return whiteNoiseSamples;
    }
}
