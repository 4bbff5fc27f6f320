/*
 * Binds one Answer to a row of a load-more list: it fills name, text and specialty, loads the
 * profile picture, restyles the card by whether user_id is set, and turns the date field into an
 * elapsed-time label. The date field is a minute count held as a string. Each styling branch sets
 * the star, colors and texts it touches, so a recycled row does not keep an earlier answer's look.
 */
package ir.obleren.app.adapters

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import ir.obleren.R
import ir.obleren.net.model.Answer

class AdapterAnswerShow : BaseQuickAdapter<Answer, BaseViewHolder>(R.layout.adapter_item_questionshow), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: Answer) {
        val date = helper.itemView.findViewById<TextView>(R.id.tv_adapterquestionshow_lastDate)
        val name = helper.itemView.findViewById<TextView>(R.id.tv_adapterQuestionShwAnswer_name)
        val identity = helper.itemView.findViewById<TextView>(R.id.tv_adapterQuestionShwAnswer_identity)
        val desc = helper.itemView.findViewById<TextView>(R.id.tv_adapterquestionshow_answer)
        val profile = helper.itemView.findViewById<CircleImageView>(R.id.iv_adapterquestionshow_profile)
        val star = helper.itemView.findViewById<ImageView>(R.id.tv_adapterQuestionShwAnswer_star)
        val layout = helper.itemView.findViewById<RelativeLayout>(R.id.ll_adapterQuestionShowAnswer_root)
        val cardView = helper.itemView.findViewById<CardView>(R.id.cv_adapterQuestionShowAnswer_root)

        name.text = item.name
        desc.text = item.description
        identity.text = item.specialty

        // The profile value is a relative path appended to the server base. A null or empty path
        // skips the load and shows the default avatar.
        if (!(item.profile.isNullOrEmpty())) {
            Picasso.get().load("https://app-server.example/fitness/" + item.profile).into(profile)
        } else {
            // Cancelling any pending Picasso load for this view keeps an earlier row's image from
            // landing on top of the default avatar after the row is recycled.
            Picasso.get().cancelRequest(profile)
            profile.setImageResource(R.mipmap.avatar)
        }
        // A non-zero user_id replaces the specialty set above with a fixed label and hides the
        // star; zero keeps the specialty and shows the star on a tinted card.
        if (item.user_id!=0){
            star.visibility =View.GONE
            identity.setText("کاربر مربی همراه")
            cardView.setCardBackgroundColor(Color.parseColor("#ffffff"))
            desc.setTextColor(Color.parseColor("#242424"))
            date.setTextColor(Color.parseColor("#3C3C3C"))
        } else {
            star.visibility = View.VISIBLE
            cardView.setCardBackgroundColor(Color.parseColor("#E0F2F1"))
            desc.setTextColor(Color.parseColor("#212121"))
            date.setTextColor(Color.parseColor("#424242"))
        }

        // date must parse as an Int, or toInt throws NumberFormatException. Integer division picks
        // the unit: 150 gives 150/60 = 2 hours, 2000 gives 1 day, 43200 gives 1 thirty-day month,
        // and 518400 gives 1 year of twelve such months. The values 0 and 1 get a fixed label
        // instead of a count.
        if(item.date.toInt()<=59){
            if (item.date=="0" || item.date=="1"){
                date.setText("همین الان")
            }else{
                date.setText("${item.date} دقیقه پیش ")
            }
        }else{
            if (item.date.toInt() in 60..1439){
                date.setText("${ item.date.toInt()/60} ساعت پیش ")
            }else if (item.date.toInt()  in 1440..43199){
                date.setText("${  item.date.toInt()/60/24 } روز پیش ")
            }else if (item.date.toInt() in 43200..518399){
                date.setText("${ item.date.toInt()/60/24/30 } ماه پیش ")
            }else if (item.date.toInt() > 518399){
                date.setText("${  item.date.toInt()/60/24/30/12} سال پیش ")
            }
        }
    }
}
