/*
 * Shows a list of Comment objects in a RecyclerView, one comment_item_view row each. Callers fill
 * the public comments list, which getItemCount and onBindViewHolder both read, so after changing
 * it the owner has to call a notify method for the list to redraw. Each holder's bindItem writes
 * the author name, the message, a relative time derived from createdAt, and an optional picture.
 */
package ir.obleren.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ir.obleren.R
import ir.obleren.core.extension.toElapsedTime
import ir.obleren.net.model.Comment
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone

class CommentAdapter : RecyclerView.Adapter<CommentAdapter.CommentHolder>() {


    /**
     * Filled and changed from outside the adapter; positions passed to onBindViewHolder index
     * straight into it.
     */
    val comments: ArrayList<Comment> = ArrayList()

    class CommentHolder(item: View) : RecyclerView.ViewHolder(item) {

        // Bind Item
        fun bindItem(comment: Comment) = with(itemView) {
            findViewById<TextView>(R.id.tv_comment_item_user_fullName).text =
                comment.fullName
            findViewById<TextView>(R.id.tv_comment_item_text_message).text =
                comment.textMessage

            // createdAt must match the yyyy-MM-dd HH:mm:ss pattern and is read as UTC; the parsed
            // instant's epoch milliseconds go to toElapsedTime for display. Text that does not
            // match makes parse throw a ParseException.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")

            val date = simpleDateFormat.parse(comment.createdAt)

            // A null parse result leaves the time view empty.
            findViewById<TextView>(R.id.tv_comment_text_time).text =
                if (date != null) date.time.toElapsedTime() else null

            // Visibility is set in both branches because holders are reused; without the GONE
            // branch, a comment with no image would show the previous comment's picture.
            if (!comment.imageUrl.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.iv_comment_item_image).visibility = View.VISIBLE
                Picasso.get()
                    .load(comment.imageUrl)
                    .into(findViewById<ImageView>(R.id.iv_comment_item_image))
            } else {
                findViewById<ImageView>(R.id.iv_comment_item_image).visibility = View.GONE
            }

        }
    }


    // Inflate Holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.comment_item_view, parent, false)

        return CommentHolder(view)
    }

    override fun getItemCount(): Int {
        return comments.size
    }

    // Bind Data
    override fun onBindViewHolder(holder: CommentHolder, position: Int) {
        //get current item
        val item: Comment = comments[position]

        holder.bindItem(item)
    }

}
