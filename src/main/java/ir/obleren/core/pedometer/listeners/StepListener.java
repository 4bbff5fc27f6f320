package ir.obleren.core.pedometer.listeners;

/**
 * Told of each step that a detector counts.
 */
public interface StepListener {

    void step(long timeNs);
}
