/*
 * Renders purchase plan cards from PurchaseModel items; BaseQuickAdapter calls convert once per
 * visible row. convert fills the title, description and formatted price, appends feature rows to
 * the card's linearFeatures container, then styles the card from the item's position and
 * recommended fields. For cards at position 2 or higher it shows a savings figure computed against
 * the first plan in PurchaseFragment.list, so that list must already hold at least one plan
 * whenever such a card is bound.
 */
package ir.obleren.app.adapters

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import ir.obleren.R
import ir.obleren.app.activities.MainActivity
import ir.obleren.app.fragment.PurchaseFragment
import ir.obleren.net.model.PurchaseModel

/**
 * Adapter class for PurchaseFragment
 * create view for every position(item) of the recyclerview
 */
class PurchaseAdapter : BaseQuickAdapter<PurchaseModel, BaseViewHolder>(R.layout.adapter_purchase_item) {
    override fun convert(helper: BaseViewHolder, item: PurchaseModel) {
        val title = helper.itemView.findViewById<TextView>(R.id.tv_purchaseAdapter_title)
        val TitleSummerOff = helper.itemView.findViewById<TextView>(R.id.tv_purchaseAdapter_title_summerOff)
        val description = helper.itemView.findViewById<TextView>(R.id.tv_purchaseAdapter_description)
        val features = helper.itemView.findViewById<LinearLayout>(R.id.linearFeatures)
        val recommended = helper.itemView.findViewById<TextView>(R.id.tv_purchaseAdapter_recommended)
        val saveMoney = helper.itemView.findViewById<TextView>(R.id.tv_purchaseAdapter_saveMoney)
        val Price_in_Toman = helper.itemView.findViewById<TextView>(R.id.tv_purchaseAdapter_price)
        val viewbackground = helper.itemView.findViewById<View>(R.id.view_purchaseAdapter)
        val iv_header = helper.itemView.findViewById<ImageView>(R.id.iv_purchaseAdapter_header)
        title.text = item?.title
        description.text = item?.description
        // price_in_toman is a string that must hold only digits for toLong; a null price leaves
        // the text empty through the safe call.
        Price_in_Toman.text = item?.price_in_toman?.let { MainActivity.numberFormater(it.toLong()) }


        // create a view for every item of features list
        for (i in arrayListOf(item?.features.toString())) {
            // Each row is a horizontal strip of a check icon followed by the text in small grey
            // type, added at the end of the features container.
            val featureRow = LinearLayout(context)
            featureRow.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            featureRow.orientation = LinearLayout.HORIZONTAL
            val img1 = ImageView(context)
            img1.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            img1.setImageResource(R.drawable.ic_check_16dp)
            val t = TextView(context)
            t.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            t.setTextColor(Color.parseColor("#646464"))
            t.textSize= 9F
            t.text = i
            featureRow.addView(img1)
            featureRow.addView(t)
            features.addView(featureRow)

        }

        // polish every card (header image , text ,color and .. ) based on its position
        if (item?.position!! >= 2) {
            iv_header.setImageResource(R.drawable.purchase_light_header)

            viewbackground.setBackgroundColor(Color.parseColor("#ff3ca1"))
            Log.i("list1",item.price_in_toman)
            saveMoney.visibility=View.VISIBLE
            // The first plan's monthly price serves as the baseline, multiplied by this plan's
            // month count.
            saveMoney.text=caculateSaveMoney(PurchaseFragment.list[0].price_in_toman,item.total_price_toman,item.price_in_toman,item.month_count)
        }
        // The badge shows when the flag is 1, and the block below also shows it for position 3
        // whatever the flag holds.
        if(item.recommended==1)
            recommended.visibility=View.VISIBLE

        if(item.position == 3){
            recommended.visibility=View.VISIBLE
            TitleSummerOff.visibility=View.VISIBLE
            // Only the position-3 card carries this extra subtitle next to its title.
            TitleSummerOff.text ="(به همراه یک دوره تثبیت وزن رایگان)"
        }
    }

    private fun caculateSaveMoney(firstPrice: String, totalPrice: String, princeInToman: String, monthCount: Int): String {
        // Savings equal the first plan's price times the month count minus this plan's total
        // price. For example, a first price of 120, 6 months and a total of 600 give 720 − 600 =
        // 120, which MainActivity.numberFormater formats before the suffix is added. Both price
        // strings must parse as Int.
        return MainActivity.numberFormater(firstPrice.toInt().times(monthCount).minus(totalPrice.toInt()).toLong())  + " هزارتومان سود برای شما "
    }

}
