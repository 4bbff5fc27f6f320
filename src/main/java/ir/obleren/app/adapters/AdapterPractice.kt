/*
 * Binds each Practice into a workout-day card, and lets the card open and close its description
 * panel with a height animation. convert paints the current practice teal and records its index in
 * DaysFragment.currentIndex. It then fills in the number, title, description and a timing or
 * repetition summary, and sets a click listener that flips the practice's expand flag and calls
 * expand or collapse on the description card. The open/closed state is kept on the model item, not
 * read from the view.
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

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import ir.obleren.R
import ir.obleren.app.activities.MainActivity
import ir.obleren.app.fragment.workout.DaysFragment
import ir.obleren.net.model.Practice

class AdapterPractice : BaseQuickAdapter<Practice, BaseViewHolder>(R.layout.adapter_days_item) {
    override fun convert(helper: BaseViewHolder, item: Practice) {
        item.let { practice ->
            val cardItemDay = helper.getView<CardView>(R.id.cardItemDay)
            val imageArrowItemDay = helper.getView<AppCompatImageView>(R.id.imageArrowItemDay)
            val textTitleItemDay = helper.getView<TextView>(R.id.textTitleItemDay)
            val textHelpItemDay = helper.getView<TextView>(R.id.textHelpItemDay)
            val textIdDayPracticeItem = helper.getView<TextView>(R.id.textIdDayPracticeItem)
            val textDescriptionItemDay = helper.getView<TextView>(R.id.textDescriptionItemDay)
            val cardDescriptionItemDay = helper.getView<CardView>(R.id.cardDescriptionItemDay)
            // Only a practice with current equal to 1 is highlighted. Every other row is set back
            // to white on each bind, because rows are reused for different items.
            if (practice.current == 1) {
                cardItemDay.setCardBackgroundColor(Color.parseColor("#4DB6AC"))
                cardDescriptionItemDay.setCardBackgroundColor(Color.parseColor("#26A69A"))
                // indexOf searches the shared DaysFragment.list, which must be non-null here or
                // the !! throws; if the practice is not found the index becomes -1.
                DaysFragment.currentIndex = DaysFragment.list!!.indexOf(practice)
            } else {
                cardItemDay.setCardBackgroundColor(Color.parseColor("#ffffff"))
                cardDescriptionItemDay.setCardBackgroundColor(Color.parseColor("#ffffff"))
            }

            // Positions are zero-based, so position 0 is shown as 1.
            textIdDayPracticeItem.text = MainActivity.replaceArabicNumbers("${practice.position + 1}")
            textTitleItemDay.text = practice.title
            textDescriptionItemDay.text = practice.description
            // A nonzero second marks a timed practice: second 30 with second_2 20 gives "20, 30"
            // before the unit word, and second_2 0 gives just "30".
            if (practice.second != 0) {
                val moves =
                    if (practice.second_2 != 0) "${practice.second_2}, ${practice.second}" else "${practice.second}"
                textHelpItemDay.text = MainActivity.replaceArabicNumbers("$moves ثانیه")
            } else {
                // Otherwise the practice is counted: set_number 3 and move_number 12 give "3X12",
                // and with move_2_number 10 the text becomes "(10, 12)3X".
                val moves =
                    if (practice.move_2_number == 0) "${practice.set_number}X${practice.move_number}" else "(${practice.move_2_number}, ${practice.move_number})${practice.set_number}X"
                textHelpItemDay.text = MainActivity.replaceArabicNumbers("$moves حرکت")

            }

            cardItemDay.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The flag is flipped before the animation starts, so a second tap during the
                    // animation runs the opposite branch.
                    when (practice.expand) {
                        false -> {
                            practice.expand = !practice.expand
                            imageArrowItemDay.let {
                                val animator = imageArrowItemDay.animate()
                                animator.duration = 300
                                // The arrow turns to -180 degrees over 300 ms while the panel
                                // opens, and back to 0 when it closes.
                                animator.rotation(-180f)
                            }
                            expand(cardDescriptionItemDay)
                        }
                        true -> {
                            practice.expand = !practice.expand
                            imageArrowItemDay.let {
                                val animator = imageArrowItemDay.animate()
                                animator.duration = 300
                                animator.rotation(0f)
                            }
                            collapse(cardDescriptionItemDay)
                        }
                    }
                }

            })
        }
    }

    /**
     * Measures the view at its parent's exact width with unbounded height to find its natural
     * height, then grows it from 1 pixel up to that height.
     */
    fun expand(v: View) {
        v.measure(
            View.MeasureSpec.makeMeasureSpec((v.getParent() as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val targetHeight = v.measuredHeight


        // The height is set to 1 before the view becomes visible, so it starts nearly closed
        // instead of appearing at full size.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                v.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            // Returning true tells the animation framework that this animation changes the view's
            // bounds.
            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // Expansion speed of 1dp/ms
        animation.duration = (targetHeight / v.context.resources.displayMetrics.density).toLong()
        // With the duration above, a 300 px panel at density 3.0 animates in 100 ms.
        v.startAnimation(animation)
    }

    /**
     * Shrinks the view from its last measured height down to zero, then hides it with GONE on the
     * final frame.
     */
    fun collapse(v: View) {
        val initialHeight = v.measuredHeight
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    // For an initial height of 240, interpolatedTime 0.25 gives 240 - 60 = 180.
                    // The height stays at its last partial value when the view is hidden, and
                    // expand resets it to 1 before the next opening.
                    v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        animation.duration = (initialHeight / v.context.resources.displayMetrics.density).toLong()
        v.startAnimation(animation)
    }
}
