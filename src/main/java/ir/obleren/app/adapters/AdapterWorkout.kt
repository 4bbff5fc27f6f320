/*
 * Binds each Workout to one row of adapter_workout_item. BaseQuickAdapter inflates the layout and
 * calls convert for every visible item, and convert looks up the row's views and fills them. The
 * status code drives two labels, the status text and the calories text, and Picasso loads the
 * header image asynchronously.
 */
package ir.obleren.app.adapters

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso
import ir.obleren.R
import ir.obleren.net.model.Workout

class AdapterWorkout : BaseQuickAdapter<Workout, BaseViewHolder>(R.layout.adapter_workout_item) {
    override fun convert(helper: BaseViewHolder, item: Workout) {
        val type = helper.itemView.findViewById<TextView>(R.id.tv_workoutAdapter_type)
        val name = helper.itemView.findViewById<TextView>(R.id.tv_workoutAdapter_name)
        val leftDay = helper.itemView.findViewById<TextView>(R.id.textLeftDaysWorkout)
        val desc = helper.itemView.findViewById<TextView>(R.id.tv_workoutAdapter_desc)
        val status = helper.itemView.findViewById<TextView>(R.id.tv_workoutAdapter_status)
        val calories = helper.itemView.findViewById<TextView>(R.id.tv_workoutAdapter_colories)
        val header = helper.itemView.findViewById<ImageView>(R.id.iv_workoutAdapter_header)
        val progress = helper.itemView.findViewById<ProgressBar>(R.id.progressWorkoutFinish)

        type.text = item?.type
        name.text = item?.name
        desc.text = item?.description

        // Codes 0 and -1 share one label. A code outside -1..2 sets nothing, so a reused row keeps
        // the text of the item it showed before.
        when (item?.status) {
            0 -> status.text = "شروع نشده"
            -1 -> status.text = "شروع نشده"
            1 -> status.text = "در حال انجام"
            2 -> status.text = "تمام شده"
        }
        // Calories are shown only once a workout has left the 0/-1 state; for example, status 1
        // with calories 120 shows 120 followed by the suffix.
        when (item?.status) {
            0 -> calories.text = "شروع نشده"
            -1 -> calories.text = "شروع نشده"
            else -> calories.text = "${item?.calories} کالری مصرف شده"
        }
        // An empty image_header skips the Picasso request, so the header keeps whatever it held;
        // the placeholder color fills the view while a download runs.
        if (item?.image_header!!.length > 0) {
            Picasso.get()
                .load("https://app.example/fitness/" + item?.image_header)
                .placeholder(R.color.colorPrimaryLight)
                .into(header)
        }
        leftDay.text = item?.left_day.toString() + " روز مانده"
        // percent is converted by toInt to the bar's integer progress.
        progress.progress = item?.percent!!.toInt()
    }
}
