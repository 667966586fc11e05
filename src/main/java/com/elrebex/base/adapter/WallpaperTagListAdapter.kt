/*
 * Shows a list of category tags in which one position is current. The current tag gets white,
 * larger text and its own background, and the tags right before and after it get backgrounds that
 * join to it. The selection is kept only as an index. selectItem changes that index and, unless
 * told otherwise, rebinds every row so the old and new neighbours redraw. The Long overload maps a
 * category id to its index.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrebex.base.R
import com.elrebex.base.model.EditWallpaperTag
import com.elrebex.base.util.ConvertUtil

class WallpaperTagListAdapter(private val data: List<EditWallpaperTag>) : RecyclerView.Adapter<WallpaperTagListAdapter.WallpaperTagListViewHolder>() {
    /**
     * Index of the current tag. It starts at 0, so the first tag shows as current until something
     * else is chosen.
     */
    private var selectedPosition: Int = 0

    inner class WallpaperTagListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int, data: EditWallpaperTag) {
            itemView.findViewById<TextView>(R.id.tvTag).text = data.name
            // Colour and size are reset on every bind because holders are recycled; the selected
            // branch below overrides them.
            itemView.findViewById<TextView>(R.id.tvTag).setTextColor(ConvertUtil.convertColorToInt("#999999"))
            itemView.findViewById<TextView>(R.id.tvTag).setTextSize(13f)
            //选中
            if (selectedPosition == position) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected)
                itemView.findViewById<TextView>(R.id.tvTag).setTextColor(ConvertUtil.convertColorToInt("#FFFFFF"))
                itemView.findViewById<TextView>(R.id.tvTag).setTextSize(17f)
            } else if (selectedPosition - position == 1) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_bottom)
            } else if (position - selectedPosition == 1) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_top)
            } else {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_normal)
            }
        }
    }

    fun selectItem(position: Int, isRefresh: Boolean = true) {
        selectedPosition = position
        if (isRefresh) {
            // Every row is rebound, because moving the index also changes which rows count as
            // neighbours.
            notifyItemRangeChanged(0, itemCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallpaperTagListViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_sticky_tag_list, parent, false)
        return WallpaperTagListViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: WallpaperTagListViewHolder, position: Int) {
        holder.bindData(position, data[position])
    }

    fun getData(position: Int): EditWallpaperTag {
        return data[position]
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Returns the index of the first tag with this id and selects it without a refresh, so the
     * caller must redraw. If no tag matches, it returns 0 and leaves the selection unchanged.
     */
    fun selectItem(wallpaperCategoryId: Long): Int {
        for (tag in data) {
            if (tag.wallpaperCategoryId == wallpaperCategoryId) {
                val index = data.indexOf(tag)
                selectItem(index, false)
                return index
            }
        }
        return 0
    }
}
