package ir.obleren.core.pedometer.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StepDetectorTest {

    private static final double GRAVITY = 9.81;

    /** Feeds ten seconds of readings at 50 Hz: gravity plus a wave of the given size and rate, plus noise. */
    private static List<Long> run(double amplitude, double stepsPerSecond) {
        StepDetector detector = new StepDetector();
        List<Long> steps = new ArrayList<>();
        detector.registerListener(steps::add);
        Random noise = new Random(7);
        for (int i = 0; i < 500; i++) {
            double t = i / 50.0;
            double g = GRAVITY + amplitude * Math.sin(2 * Math.PI * stepsPerSecond * t) + noise.nextGaussian() * 0.3;
            detector.updateAccel(5_000_000_000L + (long) (t * 1e9), 0.5f, (float) (g * 0.6), (float) (g * 0.8));
        }
        return steps;
    }

    @Test
    public void countsOneStepPerStride() {
        assertEquals(10, run(3, 1.0).size());
    }

    @Test
    public void ignoresStillnessAndCapsShaking() {
        assertEquals(0, run(0, 1.0).size());
        // Shaking ten times a second is counted at most once every quarter second.
        List<Long> shaking = run(4, 10);
        for (int i = 1; i < shaking.size(); i++) {
            assertTrue(shaking.get(i) - shaking.get(i - 1) >= 250_000_000L);
        }
    }
}
