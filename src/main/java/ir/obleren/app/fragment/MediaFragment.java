/*
 * Hosts the news, article and cooking lists as three tabs of a view pager, with the tab strip
 * bound to the pager. The pages are created up front and kept in the child fragment manager, since
 * they live inside this fragment.
 */
package ir.obleren.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.obleren.R;
import ir.obleren.app.adapters.TabsViewPagerMediaAdpter;

public class MediaFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_media, container, false);

        // load view pager
        ViewPager viewPager = view.findViewById(R.id.viewPager_fragmentMedia);
        setupViewPager(viewPager);

        // call tabLayout
        TabLayout tabLayout = view.findViewById(R.id.Tablayout_fragmentMedia);
        // Sets the tab strip to left-to-right, so the tab order does not follow the app's layout
        // direction.
        tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Runs after the adapter is set, so the tabs take their titles from it.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    private void setupViewPager(ViewPager viewPager) {

        TabsViewPagerMediaAdpter tabsAdapter = new TabsViewPagerMediaAdpter(getChildFragmentManager());
        tabsAdapter.addMediaFragment(new NewsFragment(), "اخبار");
        tabsAdapter.addMediaFragment(new ArticleFragment(), "مقاله تخصصی");
        tabsAdapter.addMediaFragment(new CookingFragment(), "غذاهای رژیمی و مقوی");
        // With three pages, a limit of 3 covers every neighbour of any page, so all three keep
        // their views and loaded rows while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(tabsAdapter);


    }


}
