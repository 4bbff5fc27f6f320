/*
 * Binds each PurchaseModel into a purchase card, using the bazaar and bazaarOld price fields
 * instead of the toman ones. After the default texts and one feature row, a position-1 card with
 * bazaarOld above zero shows struck-through per-month prices. A position-2 card gets the
 * highlighted layout with full prices and a saving computed against the first entry of
 * PurchaseWorkoutBazaarActivity.list. bazaarOld is dereferenced with !!, so every bound item needs
 * a non-null value.
 */
package ir.obleren.app.adapters

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import ir.obleren.R
import ir.obleren.app.activities.MainActivity
import ir.obleren.app.activities.PurchaseWorkoutBazaarActivity
import ir.obleren.net.model.PurchaseModel

class PurchaseWorkoutBazaarAdapter : BaseQuickAdapter<PurchaseModel, BaseViewHolder>(R.layout.adapter_purchase_workout_bazaar_item) {
    override fun convert(helper: BaseViewHolder, item: PurchaseModel) {
        val title = helper.itemView.findViewById<TextView>(R.id.tv_workoutBazaarAdapter_title)
        val titlePrice = helper.itemView.findViewById<TextView>(R.id.tv_workoutBazaarAdapter_priceTitle)
        val description = helper.itemView.findViewById<TextView>(R.id.tv_workoutBazaarAdapter_desc)
        val linearFeatures = helper.itemView.findViewById<LinearLayout>(R.id.linearFeatures_workoutBazaarAdapter)
        val recommended = helper.itemView.findViewById<TextView>(R.id.tv_workoutBazaarAdapter_recommended)
        val saveMoney = helper.itemView.findViewById<TextView>(R.id.tv_workoutBazaarAdapter_saveMoney)
        val price = helper.itemView.findViewById<TextView>(R.id.tv_workoutBazaarAdapter_price)
        val view = helper.itemView.findViewById<View>(R.id.view_workoutBazaarAdapter)
        val imageView = helper.itemView.findViewById<ImageView>(R.id.iv_workoutBazaarAdapter_header)
        val ll_newPrice = helper.itemView.findViewById<LinearLayout>(R.id.ll_workoutBazaarAdapter_newPrice)
        val tv_newPrice = helper.itemView.findViewById<TextView>(R.id.tv_workoutBazaarAdapter_newPrice)
        val tvToman = helper.itemView.findViewById<TextView>(R.id.tv_workoutBazaarAdapter_toman)

        title.text = item?.title
        titlePrice.text="هزینه هرماه فقط"
        description.text = item?.description
        // This is the raw bazaar price. It is replaced when a discount block below runs.
        price.text = item?.bazaar?.toLong()?.let { MainActivity.numberFormater(it) }


        // Only one row is added per call, because the single-element list holds the whole
        // features.toString() text.
        for (subTitle in arrayListOf(item?.features.toString())) {

            val child = LinearLayout(context)
            child.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            child.orientation = LinearLayout.HORIZONTAL
            val img = ImageView(context)
            img.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            img.setImageResource(R.drawable.ic_check_16dp)
            val tv = TextView(context)
            tv.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            tv.setTextColor(Color.parseColor("#646464"))
            tv.textSize=9f
            tv.text = subTitle
            child.addView(img)
            child.addView(tv)
            linearFeatures.addView(child)
        }


        // The !! throws NullPointerException if the item or bazaarOld is null. Positive old prices
        // only take effect here for position 1.
        if (item?.bazaarOld!!.toInt()>0){
            if (item.position==1)
            {
               ll_newPrice.visibility=View.VISIBLE
                price.paintFlags= Paint.STRIKE_THRU_TEXT_FLAG
                tvToman.paintFlags= Paint.STRIKE_THRU_TEXT_FLAG
                price.textSize=9f

                // Per-month display divides both prices by 12. For example, a bazaarOld of 240000
                // shows 20000 struck through, and a bazaar of 180000 shows 15000.
                price.text=MainActivity.numberFormater(item.bazaarOld.toLong().div(12))
                tv_newPrice.text=MainActivity.numberFormater(item.bazaar.toLong().div(12))


            }
        }

        // Position 2 is the one-time plan. It changes the label, header, accent color and badge.
        if (item.position==2)
        {
            titlePrice.text="یک بار برای همیشه"
            saveMoney.visibility=View.VISIBLE
            // The saving is bazaar minus list[0].bazaar. An empty list throws
            // IndexOutOfBoundsException.
            saveMoney.text=caculateSaveMoney(PurchaseWorkoutBazaarActivity.list[0].bazaar,item.bazaar)

            imageView.setImageResource(R.drawable.purchase_light_header)
            view.setBackgroundColor(Color.parseColor("#ff3ca1"))



            recommended.visibility = View.VISIBLE


            // Unlike the position-1 branch, the old and new prices here are shown as full amounts,
            // not divided by 12.
            if (item.bazaarOld.toLong()>0)
            {
                ll_newPrice.visibility=View.VISIBLE
                price.paintFlags= Paint.STRIKE_THRU_TEXT_FLAG
                tvToman.paintFlags= Paint.STRIKE_THRU_TEXT_FLAG
                price.textSize=9f

                price.text=MainActivity.numberFormater(item.bazaarOld.toLong())
                tv_newPrice.text=MainActivity.numberFormater(item.bazaar.toLong())


            }

        }
    }
    /**
     * Both strings are parsed with toInt, so a non-numeric or over-range value throws
     * NumberFormatException. For example, 450000 and 150000 give 300000 in the fixed sentence.
     */
    private fun caculateSaveMoney(firstPrice : String, orginalPrice:String) : String
    {
        return "فقط ${MainActivity.replaceArabicNumbers(MainActivity.numberFormater((orginalPrice.toInt()-firstPrice.toInt()).toLong()))} تومان بیشتر از یک ساله "
    }

    }
