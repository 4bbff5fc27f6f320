/*
 * Binds each inbox message to an item_inbox row, with load-more paging enabled. A row can show an
 * image fetched by name, a title and description styled bold or normal by read state, and a
 * relative-time label. Each check sets its views in every branch, because rows are reused for
 * other messages. The time label comes from date, taken as minutes, and is also written back into
 * the model's lastSeen.
 */
package com.example.managerhamrah

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso

import ir.obleren.R

class AdapterInbox : BaseQuickAdapter<ModelInbox, BaseViewHolder>(R.layout.item_inbox),
    LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: ModelInbox) {
        val time= helper.itemView.findViewById<TextView>(R.id.textTimeItemInbox)
        val title=helper.itemView.findViewById<TextView>(R.id.textTitleItemInbox)
        val content=helper.itemView.findViewById<TextView>(R.id.textContentItemInbox)
        val unread=helper.itemView.findViewById<TextView>(R.id.textUnread)

        // A blank image name hides the image view. Otherwise the view is shown and the name is
        // appended to the fixed base path.
        if (item!!.image.length > 0) {
            helper.setGone(R.id.imageItemInbox, false)
            //Load the image with Picasso library
            Picasso.get()
                    .load("https://images.example/fitness/" + item.image)
                    .placeholder(R.color.colorPrimaryLight)
                    .into(helper.getView<ImageView>(R.id.imageItemInbox))
        } else {
            helper.setGone(R.id.imageItemInbox, true)
        }
        title.text = item.title
        content.text = item.description


        // change ui depending on whether the message is read
        // read:unread
        if (item.checked == "unchecked") {
            // Only "unchecked" marks a message as unread. Any other value is styled as read and
            // hides the unread badge.
            title.setTypeface(getCustomTypeface(helper.itemView.context), Typeface.BOLD)
            content.setTypeface(getCustomTypeface(helper.itemView.context), Typeface.BOLD)
            content.setTextColor(Color.parseColor("#000000")) //100% black
            unread.setVisibility(View.VISIBLE)
        } else {
            title.setTypeface(getCustomTypeface(helper.itemView.context), Typeface.NORMAL)
            title.setTextColor(Color.parseColor("#42A5F5")) //blue
            content.setTypeface(getCustomTypeface(helper.itemView.context), Typeface.NORMAL)
            content.setTextColor(Color.parseColor("#a9a9a9")) //gray
            unread.setVisibility(View.GONE)
        }
        // time ui
        // min
        if (item.date.toInt() <= 59) {
            // date must parse as an integer, or toInt throws NumberFormatException. Values 0 and 1
            // get the fixed just-now text, and 2 to 59 show the minute count.
            if ((item.date == "0") || (item.date == "1")) {
                time.setText("همین الان")
                item.lastSeen = "همین الان"
            } else {
                time.setText(item.date + " دقیقه پیش ")
                item.lastSeen = item.date + " دقیقه پیش "
            }
        }
        // hour
        else if (item.date.toInt() in 60..1439) {
            // Integer division truncates, so 90 minutes gives 1 hour and 1439 gives 23.
            time.setText("${item.date.toInt() / 60} ساعت پیش ")
            item.lastSeen = "${item.date.toInt() / 60} ساعت پیش "
        }
        // day
        else if (item.date.toInt() in 1440..43199) {
            // Days are minutes divided by 1440, so 2000 gives 1.
            time.setText("${item.date.toInt() / 60 / 24} روز پیش ")
            item.lastSeen = "${item.date.toInt() / 60 / 24} روز پیش "
        }
        // month
        else if (item.date.toInt() in 43200..518399) {
            // A month counts as 30 days, so 43200 minutes gives 1 and 518399 gives 11.
            time.setText("${item.date.toInt() / 60 / 24 / 30} ماه پیش ")
            item.lastSeen = "${item.date.toInt() / 60 / 24 / 30} ماه پیش "
        }
        // year
        else if (item.date.toInt() >= 518400) {
            // A year counts as 12 such months, or 360 days, so 518400 gives 1.
            time.setText("${item.date.toInt() / 60 / 24 / 30 / 12} سال پیش ")
            item.lastSeen = "${item.date.toInt() / 60 / 24 / 30 / 12} سال پیش "
        }
    }

    /**
     * Loads the typeface from the app's assets on every call, and convert calls it twice per bind.
     */
    private fun getCustomTypeface(context: Context): Typeface {
        val fontFamily = "fonts/ira-farsi-font.ttf"
        return Typeface.createFromAsset(context.assets, fontFamily)
    }
}
