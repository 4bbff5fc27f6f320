/*
 * Lays out MenuItem entries as fixed-size cards in a RecyclerView driven by a
 * StaggeredGridLayoutManager. The card size is computed once from the screen width when the
 * adapter is built and applied to every inflated view, so three cards fit across. Binding tints
 * the icon and the button text with the item's color and sets the name, button text and button
 * background from the item. The caller fills the public items list.
 */
package ir.obleren.app.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import ir.obleren.R
import ir.obleren.app.utils.Device
import ir.obleren.net.model.MenuItem
import java.util.ArrayList

class MenuAdapter(context: Context) : RecyclerView.Adapter<MenuAdapter.MenuItemHolder>(){

    /**
     * Read by getItemCount and onBindViewHolder; callers must notify the adapter after changing
     * it.
     */
    val items: ArrayList<MenuItem> = ArrayList()

    private var cellSize: Int = 0
    /**
     * Constructor
     */
    init {
        // Fixed at construction, so a later width change does not resize cells; for example, a
        // 1080-pixel-wide screen gives 360.
        cellSize = Device.getScreenWidth(context) / 3
    }




    class MenuItemHolder(item: View) : RecyclerView.ViewHolder(item) {

        // Bind Item
        fun bindItem(item: MenuItem) = with(itemView) {
            item.run {
                findViewById<ImageView>(R.id.ivMenuItemIcon).setImageResource(item.icon)
                // item.color is a color resource id, resolved here to an ARGB value that both the
                // icon tint and the button text use.
                val color = ContextCompat.getColor(itemView.context, item.color)
                findViewById<ImageView>(R.id.ivMenuItemIcon).changeColor(color)

                findViewById<TextView>(R.id.tvMenuItemName).text = item.name
                findViewById<TextView>(R.id.btnMenuItemButton).text = item.buttonText
                findViewById<TextView>(R.id.btnMenuItemButton).setBackgroundResource(item.btnDrawable)
                findViewById<TextView>(R.id.btnMenuItemButton).setTextColor(color)
            }
        }

        fun ImageView.changeColor(color: Int) {
            // SRC_ATOP paints the color only over the icon's opaque pixels, keeping its shape
            // while replacing its color.
            setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }


    // Inflate Holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemHolder {

        val v = LayoutInflater.from(parent.context).inflate(R.layout.menu_item_view, parent, false)
        // The cast holds only when the RecyclerView uses a StaggeredGridLayoutManager, because
        // inflating against the parent gives the view params built by that layout manager; with
        // any other manager this line throws ClassCastException.
        val param = v.layoutParams as StaggeredGridLayoutManager.LayoutParams
        param.width = cellSize
        // Height is a third larger than width: with cellSize 360 the card is 360 by 480.
        param.height = cellSize + (cellSize / 3)
        v.layoutParams = param
        return MenuItemHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // Bind Data
    override fun onBindViewHolder(holder: MenuItemHolder, position: Int) {
        //get current item
        val item: MenuItem = items[position]

        holder.bindItem(item)
    }

}
