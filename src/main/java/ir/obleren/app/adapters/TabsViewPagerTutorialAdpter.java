/*
 * Supplies the pages of a tutorial tab pager, making a fresh gym video, six-pack or yoga video
 * fragment for positions 0, 1 and 2. Page count and titles come only from the lists filled by
 * addVideoFragment. addMediaFragment fills a second pair of lists that getCount and getPageTitle
 * do not read.
 */
package ir.obleren.app.adapters;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ir.obleren.app.fragment.SixPackFragment;
import ir.obleren.app.fragment.VideoGymFragment;
import ir.obleren.app.fragment.VideoYogaFragment;

import java.util.ArrayList;
import java.util.List;

public class TabsViewPagerTutorialAdpter extends FragmentStatePagerAdapter {

    private Context context;

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<Fragment> mediaFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private final List<String> mediaFragmentTitleList = new ArrayList<>();


    public TabsViewPagerTutorialAdpter(FragmentManager fm) {
        // Only the visible page reaches the resumed state; the state-pager base class destroys
        // off-screen fragments and keeps their saved state.
        super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int i) {
        // Returns a new instance on each call rather than a stored fragment; positions past 2
        // return null.
        switch (i) {
            case 0:
                return new VideoGymFragment();
            case 1:
                return new SixPackFragment();
            case 2:
                return new VideoYogaFragment();
        }
        return null;
    }


    @Override
    public int getCount() {
        // Counts only the fragments added through addVideoFragment.
        return mFragmentList.size();
    }


    /**
     * Title and fragment share an index, so the order of calls sets the tab order and the titles
     * shown.
     */
    public void addVideoFragment(Fragment fragment, String title) {

        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);

    }

    /**
     * Adds to a separate fragment and title pair that the count and title lookups leave alone.
     */
    public void addMediaFragment(Fragment fragment, String title) {

        mediaFragmentList.add(fragment);
        mediaFragmentTitleList.add(title);

    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Reads from the video title list, so the position must be below the number of
        // addVideoFragment calls.
        return mFragmentTitleList.get(position);
    }
}
