/*
 * Binds Questions items into forum-style rows for a paged list, with LoadMoreModule adding
 * BaseQuickAdapter's load-more support. convert fills in the title, description, view count and
 * reply count. It turns the date field into a relative-time label, which it both shows and stores
 * in item.lastDate, and then picks the avatar. A private item shows a fixed name and a
 * gender-based avatar; otherwise a non-empty profile is loaded with Picasso, and an empty one
 * falls back to a gender-based avatar.
 */
package ir.obleren.app.adapters

import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import ir.obleren.R
import ir.obleren.net.model.Questions

class AdapterQuestionAndAnswer() :
    BaseQuickAdapter<Questions, BaseViewHolder>(R.layout.adapter_item_questionandanswer), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: Questions) {
        val title: TextView = helper.itemView.findViewById(R.id.tv_adapterQuestionAnswer_title)

        val descRiption: TextView =
            helper.itemView.findViewById(R.id.tv_adapterQuestionAnswer_descRiption)
        val answerName: TextView = helper.itemView.findViewById(R.id.tv_adapterQuestionAnswer_name)
        val lastDate: TextView =
            helper.itemView.findViewById(R.id.tv_adapterQuestionAnswer_lastDate)
        val lastView: TextView =
            helper.itemView.findViewById(R.id.tv_adapterQuestionAnswer_lastView)
        val replyCount: TextView =
            helper.itemView.findViewById(R.id.tv_adapterQuestionAnswer_replyCount)
        val profileItem: CircleImageView =
            helper.itemView.findViewById(R.id.iv_adapteritemQuestionAnswer_profile)
        val llQuestionRoot: LinearLayout = helper.itemView.findViewById(R.id.llQuestionRoot)

        title.text = item.title
        descRiption.text = item.description
        lastView.text = "${item.view}"
        replyCount.text = "${item.commentValue}"
        // date is a count of minutes stored as text, and toInt throws if it is not an integer. The
        // buckets are 0–59 minutes, under 1440 hours, under 43200 days, and under 518400 months of
        // 30 days, with years of 360 days beyond that. For example, 3000 gives 2 days and 100000
        // gives 2 months. Negative values land in this first branch.
        if (item.date.toInt() <= 59) {
            // The check compares exact strings: "0" and "1" show the just-now label, while other
            // values up to 59, such as "5", show a minute count.
            if (item.date == "0" || item.date == "1") {
                lastDate.text = "همین الان"
                item.lastDate = "همین الان"
            } else {
                lastDate.text = "${item.date} دقیقه پیش "
                item.lastDate = "${item.date} دقیقه پیش "
            }
        } else if (item.date.toInt() in 60..1439) {
            // Integer division drops the remainder, so 150 minutes shows as 2 hours.
            lastDate.text = "${item.date.toInt() / 60} ساعت پیش "
            item.lastDate = "${item.date.toInt() / 60} ساعت پیش "
        } else if (item.date.toInt() in 1440..43199) {
            lastDate.text = "${item.date.toInt() / 60 / 24} روز پیش "
            item.lastDate = "${item.date.toInt() / 60 / 24} روز پیش "
        } else if (item.date.toInt() in 43200..518399) {
            lastDate.text = "${item.date.toInt() / 60 / 24 / 30} ماه پیش "
            item.lastDate = "${item.date.toInt() / 60 / 24 / 30} ماه پیش "
        } else if (item.date.toInt() >= 518400) {
            lastDate.text = "${item.date.toInt() / 60 / 24 / 30 / 12} سال پیش "
            item.lastDate = "${item.date.toInt() / 60 / 24 / 30 / 12} سال پیش "
        }
        answerName.text = item.name
        // Any pending Picasso load for this reused view is cancelled first, so a late image from
        // an earlier row cannot replace the one set below.
        Picasso.get().cancelRequest(profileItem)
        // A private value of 1 hides the real name and photo even when a profile is present;
        // gender 1 selects the women's avatar.
        if (item.private == 1) {
            answerName.text = "ناشناس"
            if (item.gender == 1) {
                profileItem.setImageResource(R.mipmap.avatar_women)
            } else {
                profileItem.setImageResource(R.mipmap.avatar)
            }
        } else {
            if (item.profile.isNullOrEmpty()) {
                // With no profile, only gender 0 or 1 sets an avatar, so any other value leaves
                // the image the view already holds.
                if (item.gender == 0) {
                    profileItem.setImageResource(R.mipmap.avatar)
                } else if (item.gender == 1) {
                    profileItem.setImageResource(R.mipmap.avatar_women)
                }
            } else {
                Picasso.get()
                    .load("https://coach-app.example/fitness/${item.profile}")
                    .into(profileItem)
            }
        }
    }
}
