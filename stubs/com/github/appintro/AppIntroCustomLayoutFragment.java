// Stand-in for AppIntro's AppIntroCustomLayoutFragment: a slide that shows the layout it is made with.
package com.github.appintro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public final class AppIntroCustomLayoutFragment extends Fragment {

    private static final String ARG_LAYOUT_ID = "layoutId";

    public static AppIntroCustomLayoutFragment newInstance(int layoutId) {
        AppIntroCustomLayoutFragment fragment = new AppIntroCustomLayoutFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(requireArguments().getInt(ARG_LAYOUT_ID), container, false);
    }
}
