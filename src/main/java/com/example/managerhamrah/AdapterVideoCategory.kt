/*
 * Binds each Category to a card that shows its title, with the card background tinted by the
 * category's own color string.
 */
package com.example.managerhamrah

import android.graphics.Color
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import ir.obleren.R
import ir.obleren.net.model.Category

class AdapterVideoCategory : BaseQuickAdapter<Category,BaseViewHolder>(R.layout.adapter_video_category_item)  {
    override fun convert(helper: BaseViewHolder, item: Category) {
        val name=helper.itemView.findViewById<TextView>(R.id.tv_adapterCAtegory_name)
        val card=helper.itemView.findViewById<CardView>(R.id.cv_adapterCategory)

        name.text=item?.title
        // color must be a string Color.parseColor accepts, such as "#RRGGBB". Otherwise parseColor
        // throws IllegalArgumentException and the bind fails.
        card.setCardBackgroundColor(Color.parseColor(item?.color))
    }

}
