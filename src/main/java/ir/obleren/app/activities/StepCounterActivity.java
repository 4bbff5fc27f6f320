/*
 * Hosts the step counter screen in a single container and has no logic of its own.
 */
package ir.obleren.app.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.obleren.R;
import ir.obleren.app.fragment.laboratory.StepCounterFragment;

/**
 * Opened from the step counter notification; shows StepCounterFragment.
 */
public class StepCounterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_counter);
        // replace clears whatever the container holds before adding the fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container_stepCounterActivity, new StepCounterFragment())
                .commit();
    }
}
