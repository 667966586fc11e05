/*
 * Draws a list of sticker tags in which the selected tag is highlighted. The rows just before and
 * after it get matching edge backgrounds. The list is fixed at construction, and only
 * selectedPosition changes. Selecting by position can repaint every row. Selecting by tag id only
 * moves the selection and returns the row it found, leaving the repaint to the caller.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.model.EditStickyTag
import com.elrebex.base.util.ConvertUtil

class StickyTagListAdapter(private val data: List<EditStickyTag>) : RecyclerView.Adapter<StickyTagListAdapter.StickyTagListViewHolder>() {
    /**
     * Starts at row 0, so the first tag is highlighted before any selectItem call.
     */
    private var selectedPosition = 0

    fun getData(position: Int): EditStickyTag {
        return data[position]
    }

    fun selectItem(position: Int, isRefresh: Boolean = true) {
        selectedPosition = position
        if (isRefresh) {
            // Every row is refreshed, not just two, because the rows beside both the old and the
            // new selection change background as well.
            notifyItemRangeChanged(0, getItemCount())
        }
    }

    /**
     * Scans for the first tag with a matching id and moves the selection there without redrawing.
     */
    fun selectItem(stickyTagId: Long): Int {
        for (tag in data) {
            if (tag.stickyTagId == stickyTagId) {
                val pos: Int = data.indexOf(tag)
                selectItem(pos, false)
                return pos
            }
        }
        // If no tag has that id, the method returns 0 and leaves the selection as it was.
        return 0
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: StickyTagListViewHolder, position: Int) {
        holder.bindData(position, data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickyTagListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sticky_tag_list, parent, false)
        return StickyTagListViewHolder(view)
    }

    inner class StickyTagListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int, data: EditStickyTag) {
            (itemView.findViewById<View>(R.id.tvTag) as TextView).text = data.name
            (itemView.findViewById<View>(R.id.tvTag) as TextView).setTextColor(
                ConvertUtil.convertColorToInt("#999999"))
            (itemView.findViewById<View>(R.id.tvTag) as TextView).textSize = 13f
            // Text colour and size are reset above so recycled rows lose the selected style. For
            // example, with selectedPosition 3, row 3 gets the selected look, row 2 the bottom
            // background, row 4 the top background, and every other row the normal one.
            if (selectedPosition == position) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected)
                (itemView.findViewById<View>(R.id.tvTag) as TextView).setTextColor(
                    ConvertUtil.convertColorToInt("#FFFFFF"))
                (itemView.findViewById<View>(R.id.tvTag) as TextView).textSize = 17f
            } else if (selectedPosition - position == 1) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_bottom)
            } else if (position - selectedPosition == 1) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_top)
            } else {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_normal)
            }
        }
    }
}
