/*
 * Binds each Practice to an adapter_video_item row, showing its title and category text, with
 * BaseQuickAdapter's load-more module enabled for paging.
 */
package com.example.managerhamrah

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import ir.obleren.R
import ir.obleren.net.model.Practice

class AdapterVideo : BaseQuickAdapter<Practice,BaseViewHolder>(R.layout.adapter_video_item) , LoadMoreModule{
    override fun convert(helper: BaseViewHolder, item: Practice) {
        val title=helper.itemView.findViewById<TextView>(R.id.tv_adapterVideo_title)
        val category=helper.itemView.findViewById<TextView>(R.id.tv_adapterVideo_category)
        // Both texts are set on every bind, so a reused row shows only the current item's values.
        category.text=item?.cat
        title.text=item?.title

    }
}
