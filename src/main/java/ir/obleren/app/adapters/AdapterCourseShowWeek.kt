package ir.obleren.app.adapters

import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import ir.obleren.R
import ir.obleren.app.fragment.PurchaseWorkoutFragment
import ir.obleren.app.fragment.workout.DaysFragment
import ir.obleren.app.fragment.workout.PracticeRestDayFragment
import ir.obleren.net.model.DayCourseShow
import ir.obleren.net.model.WeekCourseShow
import ir.obleren.storage.preference.SecurePreference

/**
 * One row per week with its days. A day that is not free opens the purchase screen unless the
 * workout pack is held; otherwise a rest day opens the rest screen and any other day its
 * exercises. The screen is added over [fragment], which stays hidden until Back.
 */
class AdapterCourseShowWeek(private val fragment: Fragment, private val dayCover: String) :
    BaseQuickAdapter<WeekCourseShow, BaseViewHolder>(R.layout.adapter_course_show_week_item) {

    override fun convert(helper: BaseViewHolder, item: WeekCourseShow) {
        helper.getView<TextView>(R.id.textTitleWeekCourseShow).text = item.title
        val days = AdapterCourseShowDay()
        val recyclerDays = helper.getView<RecyclerView>(R.id.recyclerDaysWeekCourseShow)
        recyclerDays.layoutManager = LinearLayoutManager(helper.itemView.context, RecyclerView.HORIZONTAL, false)
        // The click listener must be set before the day views are created, which bind it.
        days.setOnItemClickListener { _, _, position -> openDay(days.data[position]) }
        recyclerDays.adapter = days
        days.setList(item.days)
    }

    private fun openDay(day: DayCourseShow) {
        val locked = day.free != 1 && !SecurePreference.getInstance(fragment.activity).getWorkoutPack()
        val (screen, backStackName) = when {
            locked -> PurchaseWorkoutFragment() to null
            day.rest == 1 -> PracticeRestDayFragment(day.id) to "practiceRestDay"
            else -> DaysFragment(day.id, dayCover) to null
        }
        fragment.activity!!.supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container_mainActivity, screen)
            .addToBackStack(backStackName)
            .hide(fragment)
            .commit()
    }
}
