/*
 * Checks where a tap on a day in the week list leads. The test builds AdapterCourseShowWeek inside
 * a plain FragmentActivity whose single container has the id the adapter adds its screens to. Each
 * test binds one week that holds one day, taps that day's row, and reads the fragment now on top
 * of the container and the name of the last back stack entry. The day's last two constructor
 * arguments pick the case: 0,1,0 opens the exercises, 0,1,1 the rest screen, and 0,0,0 the
 * purchase screen unless the workout pack flag is set.
 */
package ir.obleren.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import ir.obleren.R;
import ir.obleren.app.fragment.PurchaseWorkoutFragment;
import ir.obleren.app.fragment.workout.DaysFragment;
import ir.obleren.app.fragment.workout.PracticeRestDayFragment;
import ir.obleren.net.model.DayCourseShow;
import ir.obleren.net.model.WeekCourseShow;
import ir.obleren.storage.preference.SecurePreference;

@RunWith(RobolectricTestRunner.class)
public class AdapterCourseShowWeekTest {

    private FragmentActivity activity;
    private Fragment host;

    @Before
    public void setUp() {
        // The activity is only created, so the screens that a tap adds are not built.
        activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        // The container has to carry R.id.fragment_container_mainActivity, because the tapped
        // screens are added there and looked up there.
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.fragment_container_mainActivity);
        activity.setContentView(container);
        // An empty fragment acts as the screen that owns the list, and a tap is expected to hide
        // it.
        host = new Fragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container_mainActivity, host).commitNow();
    }

    private Fragment tap(DayCourseShow day) {
        AdapterCourseShowWeek adapter = new AdapterCourseShowWeek(host, "uploads/day_cover.jpg");
        RecyclerView weeks = new RecyclerView(activity);
        weeks.setLayoutManager(new LinearLayoutManager(activity));
        weeks.setAdapter(adapter);
        adapter.setList(Collections.singletonList(new WeekCourseShow(1, "هفته اول", Collections.singletonList(day))));
        // An exact 1000 px measure and layout make the RecyclerView bind its rows, which a view
        // with no size would not do.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        weeks.measure(size, size);
        weeks.layout(0, 0, 1000, 1000);
        RecyclerView days = weeks.getChildAt(0).findViewById(R.id.recyclerDaysWeekCourseShow);
        // Child 0 of the outer list is the week row; child 0 of its inner list is the single day.
        days.getChildAt(0).performClick();
        FragmentManager manager = activity.getSupportFragmentManager();
        // Runs the transaction that the click queued, so the new fragment is on top before it is
        // read.
        manager.executePendingTransactions();
        assertTrue(host.isHidden());
        return manager.findFragmentById(R.id.fragment_container_mainActivity);
    }

    private String lastBackStackName() {
        FragmentManager manager = activity.getSupportFragmentManager();
        // This throws when the back stack is empty, so each caller also proves that the tap pushed
        // an entry.
        return manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
    }

    @Test
    public void normalDayOpensItsExercises() {
        assertTrue(tap(new DayCourseShow(11, "روز اول", 0, 1, 0)) instanceof DaysFragment);
        // The exercises screen is pushed with no back stack name.
        assertNull(lastBackStackName());
    }

    @Test
    public void restDayOpensTheRestScreen() {
        Fragment screen = tap(new DayCourseShow(12, "استراحت", 0, 1, 1));
        assertEquals(12, ((PracticeRestDayFragment) screen).getDay_id());
        assertEquals("practiceRestDay", lastBackStackName());
    }

    @Test
    public void lockedDayOpensThePurchaseUnlessThePackIsHeld() {
        DayCourseShow locked = new DayCourseShow(13, "روز دوم", 0, 0, 0);
        assertTrue(tap(locked) instanceof PurchaseWorkoutFragment);
        // The flag is stored through the SecurePreference singleton; the second tap, on a fresh
        // adapter and list, then opens the exercises for the same locked day.
        SecurePreference.getInstance(activity).setWorkoutPack(true);
        assertTrue(tap(locked) instanceof DaysFragment);
    }
}
