/*
 * Shows a fixed layout and holds no state or logic.
 */
package ir.obleren.app.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ir.obleren.R;

/**
 * The questions card of MainFaqFragment: common questions about subscriptions and the app.
 */
public class faqFragment extends Fragment {

    /**
     * The public no-argument constructor lets the fragment manager re-create the fragment when it
     * restores it.
     */
    public faqFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // false: the fragment manager attaches the returned view to the container itself.
        return inflater.inflate(R.layout.fragment_faq, container, false);
    }
}
