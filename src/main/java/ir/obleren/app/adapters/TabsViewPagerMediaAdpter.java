/*
 * Supplies the pages of a media tab pager, making a fresh news, article or cooking fragment for
 * positions 0, 1 and 2. The page count and tab titles come from what addMediaFragment has stored,
 * so callers must add one entry per tab before the pager shows anything.
 */
package ir.obleren.app.adapters;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ir.obleren.app.fragment.ArticleFragment;
import ir.obleren.app.fragment.CookingFragment;
import ir.obleren.app.fragment.NewsFragment;

import java.util.ArrayList;
import java.util.List;

public class TabsViewPagerMediaAdpter extends FragmentStatePagerAdapter {

    private final List<Fragment> mediaFragmentList = new ArrayList<>();
    private final List<String> mediaFragmentTitleList = new ArrayList<>();


    public TabsViewPagerMediaAdpter(FragmentManager fm) {
        // With this behaviour only the visible page reaches the resumed state; the others stay
        // started.
        super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int i) {
        // Builds a new fragment for each call and ignores the stored ones; any position past 2
        // returns null.
        switch (i) {
            case 0:
                return new NewsFragment();
            case 1:
                return new ArticleFragment();
            case 2:
                return new CookingFragment();
        }
        return null;
    }


    @Override
    public int getCount() {
        // The count follows the entries added, not the three cases in getItem.
        return mediaFragmentList.size();
    }


    /**
     * Adds a title at the same index as its fragment, so tab order is the order of calls.
     */
    public void addMediaFragment(Fragment fragment, String title) {

        mediaFragmentList.add(fragment);
        mediaFragmentTitleList.add(title);

    }
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mediaFragmentTitleList.get(position);
    }

}
