/*
 * Inflates the fragment_privacy layout and returns it; the fragment holds no state and adds no
 * behaviour of its own.
 */
package ir.obleren.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ir.obleren.R;

/**
 * The terms of use and privacy, shown over the registration form.
 */
public class PrivacyFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }
}
