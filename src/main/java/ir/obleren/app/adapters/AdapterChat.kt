/*
 * Renders a chat list whose rows come in four view types, registered in init: incoming text,
 * outgoing text and two image message layouts. convert picks the views by itemViewType and passes
 * each row's minute-count date through elapsedTimeLabel, which buckets it the same way as the
 * answer list.
 */
package ir.obleren.app.adapters

import android.widget.ImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.squareup.picasso.Picasso

import ir.obleren.R
import ir.obleren.net.model.Chat

class AdapterChat : BaseMultiItemQuickAdapter<Chat, BaseViewHolder>(), LoadMoreModule {
    init {
        // BaseMultiItemQuickAdapter picks the layout by each Chat's item type, so these keys must
        // match the values the model reports; convert switches on the same numbers.
        addItemType(1, R.layout.chat_incomming_message)
        addItemType(2, R.layout.chat_outgoing_message)
        addItemType(3, R.layout.chat_image_message_1)
        addItemType(4, R.layout.chat_image_message_2)
    }

    override fun convert(helper: BaseViewHolder, item: Chat) {
        when(helper.itemViewType) {
            1 -> {
                helper.setText(R.id.tv_incoming_chat_message, item.message)
                helper.setText(R.id.tv_incoming_chat_date, elapsedTimeLabel(item.date))
            }
            2 -> {
                helper.setText(R.id.tv_outgoing_chat_message, item.message)
                helper.setText(R.id.tv_outgoing_chat_date, elapsedTimeLabel(item.date))
            }
            3 -> {
                helper.setText(R.id.textDateImageChatMessage1, elapsedTimeLabel(item.date))
                Picasso.get().load("https://app-server.example/fitness/${item.image}").into(helper.getView<ImageView>(R.id.imageChatMessage1))
            }
            4 -> {
                helper.setText(R.id.textDateImageChatMessage2, elapsedTimeLabel(item.date))
                // Only the second image layout shows a placeholder color while the image loads;
                // both image layouts prepend the server base to the image path.
                Picasso.get().load("https://app-server.example/fitness/${item.image}").placeholder(R.color.colorPrimaryLight).into(helper.getView<ImageView>(R.id.imageChatMessage2))

            }
        }
    }

    /**
     * The ranges cover every Int, so the result is non-null whenever minutes parses; a non-numeric
     * string throws NumberFormatException. For example, 90 yields 1 hour and 1500 yields 1 day, by
     * integer division.
     */
    private fun elapsedTimeLabel(minutes: String): String? {
        var out: String? = null
        if(minutes.toInt() <=59){
            if (minutes=="0" || minutes=="1"){
                out = "همین الان"
            }else{
                out = "${minutes} دقیقه پیش "
            }
        }else{
            if (minutes.toInt() in 60..1439){
                out = "${minutes.toInt()/60} ساعت پیش "
            }else if (minutes.toInt() in 1440..43199){
                out = "${minutes.toInt()/60/24} روز پیش "
            }else if (minutes.toInt() in 43200..518399){
                out = "${minutes.toInt()/60/24/30} ماه پیش "
            }else if (minutes.toInt() >= 518400){
                out = "${minutes.toInt()/60/24/30/12} سال پیش "
            }
        }
        return out
    }
}
