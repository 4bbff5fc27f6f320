/*
 * Binds ProfileCoach reviews into the question-display row layout, reused here with a fixed
 * identity label, the star hidden, a white card and fixed text colors. convert shows the
 * reviewer's name and review text, and loads the profile image with Picasso or falls back to the
 * default avatar. It also turns the date field, a count of minutes stored as text, into a
 * relative-time label using the same buckets as the question adapter, but does not store that
 * label on the item.
 */
package ir.obleren.app.adapters

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import ir.obleren.R
import ir.obleren.net.model.ProfileCoach

class AdapterReview() :
    BaseQuickAdapter<ProfileCoach, BaseViewHolder>(R.layout.adapter_item_questionshow), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: ProfileCoach) {
        val lastDate: TextView = helper.itemView.findViewById(R.id.tv_adapterquestionshow_lastDate)
        val name: TextView = helper.itemView.findViewById(R.id.tv_adapterQuestionShwAnswer_name)
        val identity: TextView =
            helper.itemView.findViewById(R.id.tv_adapterQuestionShwAnswer_identity)
        val answer: TextView = helper.itemView.findViewById(R.id.tv_adapterquestionshow_answer)
        val profile: CircleImageView = helper.itemView.findViewById(R.id.iv_adapterquestionshow_profile)
        val star: ImageView = helper.itemView.findViewById(R.id.tv_adapterQuestionShwAnswer_star)
        val cvAdapterQuestionShowAnswerRoot: CardView = helper.itemView.findViewById(R.id.cv_adapterQuestionShowAnswer_root)
        name.text = item.name
        answer.text=item.review
        identity.text="کاربر مربی همراه"
        star.visibility=View.GONE
        // The card and text colors and the hidden star are set on every bind, so each reused row
        // looks the same whatever it showed before.
        cvAdapterQuestionShowAnswerRoot.setCardBackgroundColor(Color.parseColor("#ffffff"))
        answer.setTextColor(Color.parseColor("#242424"))
        lastDate.setTextColor(Color.parseColor("#3C3C3C"))



        // When profile is null or empty, no image is loaded and the view shows the default avatar.
        if (!item.profile.isNullOrEmpty()) {
            Picasso.get()
                .load("https://coach-app.example/fitness/${item.profile}")
                .into(profile)
        } else {
            // Cancelling here stops an earlier load for this reused view from overwriting the
            // default avatar.
            Picasso.get().cancelRequest(profile)
            profile.setImageResource(R.mipmap.avatar)
        }

        // toInt throws if date is not an integer. For example, 90000 minutes gives 90000 / 60 / 24
        // / 30 = 2 months, and 600000 gives 1 year.
        if (item.date.toInt() <= 59) {
            if (item.date == "0" || item.date == "1") {
                lastDate.text = "همین الان"
            } else {
                lastDate.text = "${item.date} دقیقه پیش "
            }
        } else if (item.date.toInt() in 60..1439) {
            lastDate.text = "${item.date.toInt() / 60} ساعت پیش "
        } else if (item.date.toInt() in 1440..43199) {
            lastDate.text = "${item.date.toInt() / 60 / 24} روز پیش "
        } else if (item.date.toInt() in 43200..518399) {
            lastDate.text = "${item.date.toInt() / 60 / 24 / 30} ماه پیش "
        } else if (item.date.toInt() >= 518400) {
            lastDate.text = "${item.date.toInt() / 60 / 24 / 30 / 12} سال پیش "
        }

    }
}
