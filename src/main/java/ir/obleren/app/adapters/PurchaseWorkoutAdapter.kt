/*
 * Binds each PurchaseModel into one purchase card, filling title, description, a feature row and
 * the price area. After setting default texts, convert applies three optional overrides in a fixed
 * order: lifetime plan, discount, then the highlighted plan at position 2. A later block
 * overwrites price texts set by an earlier one, so this order decides what is shown. The lifetime
 * saving is measured against the first entry of the shared PurchaseWorkoutFragment.list, which
 * must already be filled.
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
import ir.obleren.app.fragment.PurchaseWorkoutFragment
import ir.obleren.net.model.PurchaseModel

class PurchaseWorkoutAdapter : BaseQuickAdapter<PurchaseModel, BaseViewHolder>(R.layout.adapter_purchase_workout_item) {
    override fun convert(helper: BaseViewHolder, item: PurchaseModel) {
        var title = helper.itemView.findViewById<TextView>(R.id.tv_purchaseWorkoutAdapter_title)
        var titlePrice = helper.itemView.findViewById<TextView>(R.id.tv_purchaseWorkoutAdapter_priceTitle)
        var description = helper.itemView.findViewById<TextView>(R.id.tv_purchaseWorkoutAdapter_description)
        var linearFeatures = helper.itemView.findViewById<LinearLayout>(R.id.linearFeatures_purchaseWorkoutAdapter)
        var recommended = helper.itemView.findViewById<TextView>(R.id.tv_purchaseWorkoutAdapter_recommended)
        var saveMoney = helper.itemView.findViewById<TextView>(R.id.tv_purchaseWorkoutAdapter_saveMoney)
        var price = helper.itemView.findViewById<TextView>(R.id.tv_purchaseWorkoutAdapter_price)
        var view = helper.itemView.findViewById<View>(R.id.view_purchaseWorkoutAdapter)
        var imageView = helper.itemView.findViewById<ImageView>(R.id.iv_purchaseWorkoutAdapter_header)
        var ll_newPrice = helper.itemView.findViewById<LinearLayout>(R.id.ll_purchaseWorkoutAdapter_newPrice)
        var tv_newPrice = helper.itemView.findViewById<TextView>(R.id.tv_purchaseWorkoutAdapter_newPrice)
        var tvToman = helper.itemView.findViewById<TextView>(R.id.tv_purchaseWorkoutAdapter_toman)

        title.text = item?.title
        titlePrice.text="هزینه هرماه فقط"
        description.text = item?.description
        // The price is parsed with String.toLong, so a non-numeric value throws
        // NumberFormatException. Without a discount this stays the shown price.
        price.text = item?.price_in_toman?.toLong()?.let { MainActivity.numberFormater(it) }

        // arrayListOf wraps the whole features.toString() result as one element, so each call adds
        // exactly one check-icon row with that full text.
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

        // A month_count of 0 marks the one-time plan, which gets the alternate label and a visible
        // saving line.
        if (item != null && item.month_count==0)
        {
            titlePrice.text="یک بار برای همیشه"
            saveMoney.visibility=View.VISIBLE
            // If the shared list is empty, get(0) throws IndexOutOfBoundsException.
            saveMoney.text=caculateSaveMoney(PurchaseWorkoutFragment.list.get(0).price_in_toman,item.price_in_toman)
        }

        // The safe-call chain yields null when the item or price_discount is null, and null != 0,
        // so that case also uses the discount layout.
        if (item?.price_discount?.toInt() != 0)
        {
            ll_newPrice.visibility=View.VISIBLE
            price.paintFlags= Paint.STRIKE_THRU_TEXT_FLAG
            tvToman.paintFlags= Paint.STRIKE_THRU_TEXT_FLAG
            price.textSize=9f
            price.setTextColor(Color.parseColor("#FFADADAD"))
            tvToman.setTextColor(Color.parseColor("#FFADADAD"))
            tvToman.textSize=8f

            // Both amounts are divided by 12 for a per-month figure. For example, a
            // total_price_toman of 1200000 shows 100000 struck through, and a price_in_toman of
            // 960000 shows 80000.
            price.text=MainActivity.replaceArabicNumbers(item?.total_price_toman?.toLong()?.div(12)?.let { MainActivity.numberFormater(it) })
            tv_newPrice.text=item?.price_in_toman?.toLong()?.div(12)?.let { MainActivity.numberFormater(it) }


        }
        // For the highlighted card, the prices are rewritten as full, undivided amounts, replacing
        // any per-month text from the discount block.
        if (item != null && item.position == 2) {

            imageView.setImageResource(R.drawable.purchase_light_header)
            view.setBackgroundColor(Color.parseColor("#ff3ca1"))



            recommended.visibility = View.VISIBLE

            price.text=MainActivity.replaceArabicNumbers(MainActivity.numberFormater(item.total_price_toman.toLong()))
            tv_newPrice.text=MainActivity.numberFormater(item.price_in_toman.toLong())


        }
    }

    /**
     * Returns a fixed sentence around orginalPrice minus firstPrice. For example, 900000 and
     * 600000 give 300000. Both values must parse as Int.
     */
    private fun caculateSaveMoney(firstPrice : String, orginalPrice:String) : String
    {
        return "فقط ${MainActivity.replaceArabicNumbers(MainActivity.numberFormater((orginalPrice.toInt()-firstPrice.toInt()).toLong()))} تومان بیشتر از یک ساله "
    }

}
