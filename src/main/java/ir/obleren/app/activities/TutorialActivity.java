/*
 * Shows tutorial content: a bottom navigation bar swaps VideoFragment and MediaFragment in one
 * container, and a Room database is opened for other classes to use. onCreate attaches the
 * selection listener, gives the bar a CoordinatorLayout behavior, shows VideoFragment first and
 * then builds the database. The bar and the database are kept in static fields, which each
 * onCreate assigns again.
 */
package ir.obleren.app.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.room.Room;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import ir.obleren.R;
import ir.obleren.app.fragment.MediaFragment;
import ir.obleren.app.fragment.VideoFragment;
import ir.obleren.app.utils.BottomNavigationBehavior;
import ir.obleren.storage.sqlite.room.MyDatabaseTutorial;

public class TutorialActivity extends AppCompatActivity {

    /**
     * Returning true for the two known items lets the bar mark the tapped item as selected; for
     * any other id it returns false and the selection stays as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_bottom_tutorial_video:
                    Fragment fragment = new VideoFragment();
                    loadFragment(fragment);
                    return true;
                case R.id.navigation_bottom_tutorial_ashpazi:
                    Fragment fr_media = new MediaFragment();
                    loadFragment(fr_media);
                    return true;

            }
            return false;
        }
    };
    private ViewPager viewPager;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private CoordinatorLayout rootLayout;
    /**
     * Static so that other classes can reach the bar and the database without a reference to this
     * activity.
     */
    public static BottomNavigationView bottomNavigationView;
    public static MyDatabaseTutorial databaseTutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        rootLayout = findViewById(R.id.rootLayout);
        bottomNavigationView = findViewById(R.id.navigation_tutorialActivity);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        //init CoordinatorLayout behavior
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomNavigationView.getLayoutParams();
        // The cast works only because the bar's parent is a CoordinatorLayout, and the behavior
        // takes effect only through these layout params.
        params.setBehavior(new BottomNavigationBehavior());
        //init fragment
        Fragment fragment = new VideoFragment();
        loadFragment(fragment);
        //init tutorial db instance
        databaseTutorial = Room.databaseBuilder(
                getApplicationContext(),
                MyDatabaseTutorial.class,
                "tutorial_db")
                .allowMainThreadQueries()
                .build();

    }


    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in the container, and nothing is added to the back
        // stack, so Back leaves the activity instead of returning to the previous tab.
        transaction.replace(R.id.frame_container_tutorialActivity, fragment);
        transaction.commit();
    }
}
