package ir.obleren.core.pedometer.sensors;

import ir.obleren.core.pedometer.listeners.StepListener;

/**
 * Counts steps from accelerometer readings. The length of the acceleration vector is smoothed and
 * compared with a slowly following baseline (gravity); each rise above the baseline by THRESHOLD
 * is one step, provided the reading fell back below half that height since the last step and at
 * least MIN_STEP_NS have passed.
 */
public class StepDetector {

    private static final float THRESHOLD = 1.2f;
    private static final long MIN_STEP_NS = 250_000_000L;
    private static final float SMOOTH_TAU_S = 0.02f;
    private static final float BASELINE_TAU_S = 1f;

    private StepListener listener;
    private boolean started;
    private boolean armed = true;
    private long lastTimeNs;
    private long lastStepNs;
    private float smoothed;
    private float baseline;

    public void registerListener(StepListener listener) {
        this.listener = listener;
    }

    public void updateAccel(long timeNs, float x, float y, float z) {
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        if (!started) {
            started = true;
            smoothed = baseline = magnitude;
            lastTimeNs = timeNs;
            lastStepNs = timeNs - MIN_STEP_NS;
            return;
        }
        float dt = Math.max(0, timeNs - lastTimeNs) / 1e9f;
        lastTimeNs = timeNs;
        smoothed += (magnitude - smoothed) * dt / (SMOOTH_TAU_S + dt);
        baseline += (smoothed - baseline) * dt / (BASELINE_TAU_S + dt);

        float height = smoothed - baseline;
        if (armed && height > THRESHOLD && timeNs - lastStepNs >= MIN_STEP_NS) {
            armed = false;
            lastStepNs = timeNs;
            if (listener != null) listener.step(timeNs);
        } else if (!armed && height < THRESHOLD / 2) {
            armed = true;
        }
    }
}
