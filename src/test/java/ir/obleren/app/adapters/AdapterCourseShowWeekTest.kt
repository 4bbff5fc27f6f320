package ir.obleren.app.adapters

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.obleren.R
import ir.obleren.app.fragment.PurchaseWorkoutFragment
import ir.obleren.app.fragment.workout.DaysFragment
import ir.obleren.app.fragment.workout.PracticeRestDayFragment
import ir.obleren.net.model.DayCourseShow
import ir.obleren.net.model.WeekCourseShow
import ir.obleren.storage.preference.SecurePreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdapterCourseShowWeekTest {

    private lateinit var activity: FragmentActivity
    private lateinit var host: Fragment

    @Before
    fun setUp() {
        // The activity is only created, so the screens that a tap adds are not built.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).create().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.fragment_container_mainActivity })
        host = Fragment()
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container_mainActivity, host).commitNow()
    }

    private fun tap(day: DayCourseShow): Fragment {
        val adapter = AdapterCourseShowWeek(host, "uploads/day_cover.jpg")
        val weeks = RecyclerView(activity)
        weeks.layoutManager = LinearLayoutManager(activity)
        weeks.adapter = adapter
        adapter.setNewData(mutableListOf(WeekCourseShow(1, "هفته اول", listOf(day))))
        val size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        weeks.measure(size, size)
        weeks.layout(0, 0, 1000, 1000)
        weeks.getChildAt(0).findViewById<RecyclerView>(R.id.recyclerDaysWeekCourseShow)
            .getChildAt(0).performClick()
        val manager = activity.supportFragmentManager
        manager.executePendingTransactions()
        assertTrue(host.isHidden)
        return manager.findFragmentById(R.id.fragment_container_mainActivity)!!
    }

    private fun lastBackStackName(): String? = activity.supportFragmentManager.let {
        it.getBackStackEntryAt(it.backStackEntryCount - 1).name
    }

    @Test
    fun normalDayOpensItsExercises() {
        assertTrue(tap(DayCourseShow(11, "روز اول", 0, 1, 0)) is DaysFragment)
        assertNull(lastBackStackName())
    }

    @Test
    fun restDayOpensTheRestScreen() {
        val screen = tap(DayCourseShow(12, "استراحت", 0, 1, 1))
        assertEquals(12, (screen as PracticeRestDayFragment).day_id)
        assertEquals("practiceRestDay", lastBackStackName())
    }

    @Test
    fun lockedDayOpensThePurchaseUnlessThePackIsHeld() {
        val locked = DayCourseShow(13, "روز دوم", 0, 0, 0)
        assertTrue(tap(locked) is PurchaseWorkoutFragment)
        SecurePreference.getInstance(activity).setWorkoutPack(true)
        assertTrue(tap(locked) is DaysFragment)
    }
}
