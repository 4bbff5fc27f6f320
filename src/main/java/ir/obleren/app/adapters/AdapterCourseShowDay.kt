/*
 * Binds a course day row: the title, a rest marker when rest equals 1, and either a success image
 * at exactly 100 percent or a circular progress with its percent text.
 */
package ir.obleren.app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.app.adprogressbarlib.AdCircleProgress
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import ir.obleren.R
import ir.obleren.app.activities.MainActivity
import ir.obleren.net.model.DayCourseShow

class AdapterCourseShowDay : BaseQuickAdapter<DayCourseShow, BaseViewHolder>(R.layout.adapter_course_show_day_item) {
    override fun convert(helper: BaseViewHolder, item: DayCourseShow) {
        val textTitleDayCourseShow = helper.getView<TextView>(R.id.textTitleDayCourseShow)
        val progressPercentDayCourseShow = helper.getView<AdCircleProgress>(R.id.progressPercentDayCourseShow)
        val imageSuccessDayCourseShow = helper.getView<ImageView>(R.id.imageSuccessDayCourseShow)
        val imgRestDayCourseShow = helper.getView<ImageView>(R.id.imgRestDayCourseShow)
        textTitleDayCourseShow.text = item.title

        if (item.rest == 1) imgRestDayCourseShow.visibility = View.VISIBLE
        else imgRestDayCourseShow.visibility = View.GONE

        // Both branches set the visibility of both views, so a recycled row that was complete
        // shows the progress again. The percent string, for example "40%", goes through
        // MainActivity.replaceArabicNumbers before display.
        if (item.percent == 100) {
            progressPercentDayCourseShow.visibility = View.GONE
            imageSuccessDayCourseShow.visibility = View.VISIBLE
        } else {
            progressPercentDayCourseShow.setProgress(item.percent)
            progressPercentDayCourseShow.setText(MainActivity.replaceArabicNumbers(item.percent.toString() + "%"))
            progressPercentDayCourseShow.visibility = View.VISIBLE
            imageSuccessDayCourseShow.visibility = View.GONE
        }
    }

}
