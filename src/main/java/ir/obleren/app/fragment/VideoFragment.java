/*
 * Hosts two tabbed pages, the gym video list first and the six-pack video list second, in a
 * ViewPager. The pager's adapter uses the child fragment manager because the pages are fragments
 * nested inside this one. The tab strip is linked to the pager, so selecting a tab or swiping
 * changes the page.
 */
package ir.obleren.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.obleren.R;
import ir.obleren.app.adapters.TabsViewPagerTutorialAdpter;

public class VideoFragment extends Fragment {
    private TabLayout tabs;
    private String fontPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        //get view pager
        ViewPager viewPager = view.findViewById(R.id.viewPager_fragmentVideo);
        setupViewPager(viewPager);

        //get Tab layout
        tabs = view.findViewById(R.id.Tablayout_videoFragment);
        // Forces left-to-right, so the tab order matches the order in which the pages are added,
        // even under a right-to-left locale.
        tabs.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        tabs.setupWithViewPager(viewPager);

        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        TabsViewPagerTutorialAdpter adpter = new TabsViewPagerTutorialAdpter(getChildFragmentManager());
        adpter.addVideoFragment(new VideoGymFragment(), "حرکات صحیح");
        adpter.addVideoFragment(new SixPackFragment(), "حرکات شکم");
        viewPager.setAdapter(adpter);
    }
}
