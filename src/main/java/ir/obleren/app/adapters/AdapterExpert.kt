/*
 * Binds expert cards and animates their description panel. In mode 0, a tap on the card flips the
 * item's expand flag and either grows the panel with expand and switches to the teal style, or
 * shrinks it with collapse and returns to the grey style; the arrow rotates over 300 ms alongside.
 * Mode 1 shows every card already in the teal style, with the review count and description visible
 * and no click handling. Other values of type get neither.
 */
package ir.obleren.app.adapters

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.graphics.toColorInt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import ir.obleren.R
import ir.obleren.net.model.Expert

/**
 * type is fixed per adapter and selects the mode read in convert.
 */
class AdapterExpert(val type: Int) : BaseQuickAdapter<Expert, BaseViewHolder>(R.layout.adapter_item_expert) {

    fun expand(v: View) {
        // Measuring at the parent's exact width with unspecified height gives the panel's natural
        // height when its text wraps, and that height becomes the animation target.
        val matchParentMeasureSpec: Int =
            View.MeasureSpec.makeMeasureSpec((v.parent as View).width, View.MeasureSpec.EXACTLY)
        val wrapContentMeasureSpec: Int =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        v.measure(matchParentMeasureSpec, wrapContentMeasureSpec)
        val targetHeight: Int = v.measuredHeight

        // The panel starts at one pixel and is made visible before the animation grows it.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                // At the final frame the height switches to WRAP_CONTENT rather than the measured
                // value, so later content changes still resize the panel. Before that it scales
                // linearly; for example, a 300 px target is 150 px at half time.
                v.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // 1dp/ms
        a.duration = (targetHeight / v.context.resources.displayMetrics.density).toLong()
        // Duration in ms equals the height in dp: a 300 px target at density 2 takes 150 ms.
        v.startAnimation(a)
    }

    fun collapse(v: View) {
        // The start height is the last measured height, so the panel must already have been laid
        // out, as it is after expand.
        val initialHeight: Int = v.measuredHeight
        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                // On the last frame the panel goes GONE instead of being set to zero. Its
                // layoutParams keep the small height from the previous frame, which expand later
                // overwrites with 1 before growing.
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height =
                        initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // 1dp/ms
        a.duration = (initialHeight / v.context.resources.displayMetrics.density).toLong()
        v.startAnimation(a)
    }

    override fun convert(helper: BaseViewHolder, item: Expert) {
        val imageProfileItemExpert = helper.getView<RoundedImageView>(R.id.imageProfileItemExpert)
        val imageArrowItemExpert = helper.getView<AppCompatImageView>(R.id.imageArrowItemExpert)
        val viewBackgroundArrowItemExpert = helper.getView<RoundedImageView>(R.id.viewBackgroundArrowItemExpert)
        val textTitleItemExpert = helper.getView<TextView>(R.id.textTitleItemExpert)
        val textSpecialtyItemExpert = helper.getView<TextView>(R.id.textSpecialtyItemExpert)
        val textDescriptionItemExpert = helper.getView<TextView>(R.id.textDescriptionItemExpert)
        val cardItemExpert = helper.getView<CardView>(R.id.cardItemExpert)
        val cardDescriptionItemExpert = helper.getView<CardView>(R.id.cardDescriptionItemExpert)
        val tvReviewItemExpert = helper.getView<TextView>(R.id.tvReviewItemExpert)
        textTitleItemExpert.text = item.fullname
        textDescriptionItemExpert.text = item.bio
        textSpecialtyItemExpert.text = item.specialty
        // The review count is shown with a fixed suffix; tvReviewItemExpert itself is only made
        // visible in mode 1.
        tvReviewItemExpert.text = item.total_review.toString() + " دیدگاه (مشاهده)"
        // Loaded only when profile is non-empty, else the default avatar is shown. The value is a
        // path under the server base.
        if (item.profile.count() > 0) Picasso.get().load("https://app-server.example/fitness/" + item.profile).placeholder(R.color.colorPrimaryLight).into(imageProfileItemExpert)
        else {
            Picasso.get().cancelRequest(imageProfileItemExpert)
            imageProfileItemExpert.setImageResource(R.mipmap.avatar)
        }

        if (type == 0) {
            cardItemExpert.setOnClickListener {
                // The flag lives on the Expert item, so the toggle state follows the data, not the
                // view.
                if (!item.expand) {
                    item.expand = !item.expand
                    // Rotating to -180 turns the arrow over; collapsing rotates it back to 0.
                    imageArrowItemExpert.animate().setDuration(300).rotation(-180f)
                    expand(cardDescriptionItemExpert)
                    imageProfileItemExpert.borderColor = ("#15b7b5").toColorInt()
                    cardItemExpert.setCardBackgroundColor(("#15b7b5").toColorInt())
                    textSpecialtyItemExpert.setTextColor(Color.WHITE)
                    textTitleItemExpert.setTextColor(Color.WHITE)
                    viewBackgroundArrowItemExpert.setColorFilter(("#0ca09e").toColorInt(), android.graphics.PorterDuff.Mode.SRC_IN)
                    imageArrowItemExpert.setColorFilter(("#004E4C").toColorInt(), android.graphics.PorterDuff.Mode.SRC_IN)
                } else {
                    item.expand = !item.expand
                    imageArrowItemExpert.animate().setDuration(300).rotation(0f)
                    collapse(cardDescriptionItemExpert)
                    imageProfileItemExpert.borderColor = ("#f5f5f5").toColorInt()
                    cardItemExpert.setCardBackgroundColor(("#f5f5f5").toColorInt())
                    textSpecialtyItemExpert.setTextColor(("#909090").toColorInt())
                    textTitleItemExpert.setTextColor(("#606060").toColorInt())
                    viewBackgroundArrowItemExpert.setColorFilter(("#e9e9e9").toColorInt(), android.graphics.PorterDuff.Mode.SRC_IN)
                    imageArrowItemExpert.setColorFilter(("#cfcfcf").toColorInt(), android.graphics.PorterDuff.Mode.SRC_IN)
                }
            }
        } else if (type == 1) {
            // Mode 1 applies the expanded style directly, without animation, and leaves the arrow
            // icon's own filter unchanged.
            imageProfileItemExpert.borderColor = ("#15b7b5").toColorInt()
            cardItemExpert.setCardBackgroundColor(("#15b7b5").toColorInt())
            textSpecialtyItemExpert.setTextColor(Color.WHITE)
            textTitleItemExpert.setTextColor(Color.WHITE)
            viewBackgroundArrowItemExpert.setColorFilter(("#0ca09e").toColorInt(), android.graphics.PorterDuff.Mode.SRC_IN)
            tvReviewItemExpert.visibility = View.VISIBLE
            cardDescriptionItemExpert.visibility = View.VISIBLE
        }
    }

}
