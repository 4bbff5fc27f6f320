/*
 * An activity that only inflates the intro layout on creation and holds no state of its own.
 */
package ir.obleren.app.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.obleren.R;

public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
    }
}
