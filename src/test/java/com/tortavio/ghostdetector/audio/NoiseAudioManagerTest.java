/*
 * Checks NoiseAudioManager's sample helpers as plain array functions on hand-made short arrays,
 * compared element by element, so exact integer truncation, in-place versus new-array returns and
 * clamp bounds are all pinned down. The setter and filter tests read the package-visible fields
 * rate, octaves, wet, feedback, envelope and filterState4 directly, so those must stay readable
 * from this package. JUnit builds a new test object per method, so each test gets its own manager
 * and clamped settings never carry from one test to the next.
 */
package com.tortavio.ghostdetector.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The sample rules NoiseAudioManager's effects rest on: gate, fades, clamps, distortion, vibrato, stretch, PCM.
 */
@RunWith(RobolectricTestRunner.class)
public class NoiseAudioManagerTest {

    /**
     * Built with null; every helper exercised below runs on that instance and passes.
     */
    private final NoiseAudioManager manager = new NoiseAudioManager(null);

    @Test
    public void gateSkipsIndexZeroThenPassesThreeAndMutesTwo() {
        short[] samples = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        // With arguments 2 and 1 the expected array shows the cycle: index 0 is skipped, then from
        // index 1 three samples pass (1 to 3) and two are zeroed (4 and 5), repeating so 6 to 8
        // pass, 9 and 10 are zeroed and 11 begins the next pass. The array is changed in place and
        // the same reference is returned.
        short[] out = manager.gateSamples(samples, 2, 1);
        assertSame(samples, out);
        assertArrayEquals(new short[] {1, 2, 3, 4, 0, 0, 7, 8, 9, 0, 0, 12}, out);
    }

    @Test
    public void fadeInOutRampsBothEndsAndLeavesTheMiddle() {
        short[] samples = new short[12];
        Arrays.fill(samples, (short) 300);
        // 12 / 4 = 3: weights 0, 1/3, 2/3 at the start; 1/3 then 0 at the last two indices.
        manager.applyFadeInOut(samples, 4);
        // Indices 3 to 9 keep 300 because the ramps cover only the first three and the last two
        // samples.
        assertArrayEquals(new short[] {0, 100, 200, 300, 300, 300, 300, 300, 300, 300, 100, 0}, samples);
    }

    @Test
    public void fadeOutRisesOverTheFirstNinetyPercentOnly() {
        short[] samples = new short[10];
        Arrays.fill(samples, (short) 900);
        // Ten samples give a ramp over nine: index i is scaled by i/9, so 900 becomes 100 * i, and
        // index 9 lies past the ramp and keeps 900.
        manager.fadeOut(samples);
        assertArrayEquals(new short[] {0, 100, 200, 300, 400, 500, 600, 700, 800, 900}, samples);
    }

    @Test
    public void settersClampToTheirRanges() {
        // The bounds asserted here are rate 0.1 to 5, octaves 1 to 10, and wet and feedback 0 to
        // 100; values outside are pinned to the nearer bound.
        manager.setRate(0.01);
        assertEquals(0.1, manager.rate, 0);
        manager.setRate(9);
        assertEquals(5.0, manager.rate, 0);
        manager.setOctaves(0);
        assertEquals(1, manager.octaves);
        manager.setOctaves(11);
        assertEquals(10, manager.octaves);
        manager.setWet(-1);
        assertEquals(0.0, manager.wet, 0);
        manager.setWet(101);
        assertEquals(100.0, manager.wet, 0);
        manager.setFeedback(-1);
        assertEquals(0.0, manager.feedback, 0);
        manager.setFeedback(101);
        assertEquals(100.0, manager.feedback, 0);
    }

    @Test
    public void filterWithWetZeroChangesNeitherSamplesNorSettings() {
        manager.setRate(2);
        manager.setOctaves(4);
        manager.setFeedback(40);
        manager.setWet(60);
        double envelope = manager.envelope;
        short[] samples = {1000, -2000, 3000};
        // With a last argument of 0 the call returns the input array untouched and leaves the
        // setter values, envelope and filterState4 as they were, so a dry pass has no side effect
        // on later filtering.
        short[] out = manager.applyFilter(samples, 1f, 3, 10, 0);
        assertSame(samples, out);
        assertArrayEquals(new short[] {1000, -2000, 3000}, out);
        assertEquals(2.0, manager.rate, 0);
        assertEquals(4, manager.octaves);
        assertEquals(40.0, manager.feedback, 0);
        assertEquals(60.0, manager.wet, 0);
        assertEquals(envelope, manager.envelope, 0);
        assertEquals(0.0, manager.filterState4, 0);
    }

    @Test
    public void softDistortionMapsSamplesBeyondInputGainToWaveShapePoint() {
        // outputGain 0 and clipPoint 100: the result is the shaped value itself.
        short[] samples = {1000, 5000, -1000, -5000, 500, -500, 0};
        // Samples of magnitude 1000 or more become 2000 carrying the sample's sign, while 500,
        // -500 and 0 pass unchanged; 1000 itself is already shaped.
        manager.applyDistortion(samples, false, 2000, 1000, 100, 0);
        assertArrayEquals(new short[] {2000, 2000, -2000, -2000, 500, -500, 0}, samples);
    }

    @Test
    public void hardDistortionMapsSamplesInsideTheBandToWaveShapePoint() {
        short[] samples = {1000, 500, 0, -500, -1000, 5000, -5000};
        // Here the band is inclusive on both ends: every sample from -1000 to 1000 becomes +2000,
        // and 5000 and -5000 lie outside and keep their value.
        manager.applyDistortion(samples, true, 2000, 1000, 100, 0);
        // With outputGain 0 the scaled dry value is never negative, so nothing is inverted.
        assertArrayEquals(new short[] {2000, 2000, 2000, 2000, 2000, 5000, -5000}, samples);
    }

    @Test
    public void distortionAddsOutputGainPercentAndInvertsForNegativeDryValues() {
        // outputGain 10: dry/10 plus the shaped value (clipPoint 100), its sign flipped when dry < 0.
        short[] hard = {500, -500, 5000, -5000};
        // Traced: 500 gives 50 + 2000 = 2050; -500 gives -50 - 2000 = -2050; 5000 is outside the
        // band, so 500 + 5000 = 5500; -5000 gives -500 + 5000 = 4500.
        manager.applyDistortion(hard, true, 2000, 1000, 100, 10);
        assertArrayEquals(new short[] {2050, -2050, 5500, 4500}, hard);
        short[] soft = {500, -500, 5000, -5000};
        // clipPoint 50 halves the shaped value: 500 gives 50 + 250 = 300; -500 gives -50 + 250 =
        // 200; 5000 gives 500 + 1000 = 1500; -5000 gives -500 + 1000 = 500.
        manager.applyDistortion(soft, false, 2000, 1000, 50, 10);
        assertArrayEquals(new short[] {300, 200, 1500, 500}, soft);
    }

    @Test
    public void vibratoReturnsInputWhenOffAndUsesDrySamplesOutsideTheArray() {
        short[] samples = {1000, 1000, 1000, 1000};
        assertSame(samples, manager.applyVibrato(samples, 0f, 3f));
        assertSame(samples, manager.applyVibrato(samples, 5f, 0f));
        // A non-zero pair allocates a new array, and the next assertion shows the input keeps its
        // values.
        short[] out = manager.applyVibrato(samples, 5f, 3f);
        assertNotSame(samples, out);
        assertArrayEquals(new short[] {1000, 1000, 1000, 1000}, samples);
        // Delay 3 at index 0, then 2 (truncated cosine): indices 0 and 1 reach before the array and
        // stay dry; 2 and 3 add the delayed sample times tnp2 (about 0.99929): 1000 + 999.29.
        assertArrayEquals(new short[] {1000, 1000, 1999, 1999}, out);
    }

    @Test
    public void timeStretchScalesTheLengthWithNearestSamples() {
        short[] input = new short[16];
        for (int i = 0; i < input.length; i++) {
            input[i] = (short) (i + 1);
        }
        // Left stream 1,2,5,6,... right stream 3,4,7,8,...; each sample repeated for 2.
        short[] doubled = manager.timeStretch(input, 2f);
        // The length is 2 * (int) (length / 2 * factor): 2 * (8 * 2) = 32 here, and 2 * (8 * 0.5)
        // = 8 for the halved case.
        assertEquals(32, doubled.length);
        // The output interleaves the two stretched streams two samples at a time: 1,1 from the
        // left, 3,3 from the right, then 2,2 and 4,4, then 5,5 and 7,7.
        assertArrayEquals(new short[] {1, 1, 3, 3, 2, 2, 4, 4, 5, 5, 7, 7}, Arrays.copyOf(doubled, 12));
        // Every other sample of each stream for 0.5.
        short[] halved = manager.timeStretch(input, 0.5f);
        assertEquals(8, halved.length);
        // Left 1,5,9,13 and right 3,7,11,15 are interleaved in pairs, so the output opens 1,5 then
        // 3,7.
        assertArrayEquals(new short[] {1, 5, 3, 7}, Arrays.copyOf(halved, 4));
        // Odd length: 2 * (int) (11 / 2 * 0.5) = 4.
        assertEquals(4, manager.timeStretch(new short[11], 0.5f).length);
    }

    @Test
    public void pcmBytesAreLittleEndian() {
        // Each short becomes two bytes, low byte first, so the output is twice as long as the
        // input; -1 keeps its sign bits as 0xFF in both bytes.
        assertArrayEquals(new byte[] {0x34, 0x12, (byte) 0xCD, (byte) 0xAB, (byte) 0xFF, (byte) 0xFF},
                manager.toPcmBytes(new short[] {0x1234, (short) 0xABCD, -1}));
    }
}
