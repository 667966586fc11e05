/*
 * Lists photo tags with one selected entry, whose index is held in selectedPosition and starts at
 * 0. Each bind resets the text colour and size. It then picks the background from where the row
 * sits relative to the selection. Because of that, a change of selection has to rebind every row,
 * which selectItem does.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.model.NetPhotoTag
import com.elrebex.base.util.ConvertUtil

class NetPhotoTagListAdapter(private val data: List<NetPhotoTag>) :
    RecyclerView.Adapter<NetPhotoTagListAdapter.NetPhotoTagListViewHolder>() {
    private var selectedPosition = 0

    fun getData(position: Int): NetPhotoTag {
        return data[position]
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun selectItem(position: Int, isRefresh: Boolean = true) {
        selectedPosition = position
        // Passing false only stores the index and leaves the redraw to the caller. All rows are
        // refreshed because the neighbours' backgrounds change as well.
        if (isRefresh) {
            notifyItemRangeChanged(0, itemCount)
        }
    }

    override fun onBindViewHolder(viewHolder: NetPhotoTagListViewHolder, position: Int) {
        viewHolder.bindData(position, data[position])
    }

    inner class NetPhotoTagListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int, data: NetPhotoTag) {
            itemView.findViewById<TextView>(R.id.tvTag).text = data.name
            itemView.findViewById<TextView>(R.id.tvTag).setTextColor(ConvertUtil.convertColorToInt("#999999"))
            itemView.findViewById<TextView>(R.id.tvTag).textSize = 13f
            if (selectedPosition == position) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected)
                itemView.findViewById<TextView>(R.id.tvTag)
                    .setTextColor(ConvertUtil.convertColorToInt("#FFFFFF"))
                itemView.findViewById<TextView>(R.id.tvTag).textSize = 17f
            } else if (selectedPosition - position == 1) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_bottom)
            } else if ((position - selectedPosition) == 1) {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_selected_top)
            } else {
                itemView.setBackgroundResource(R.drawable.bg_sticky_tag_normal)
            }
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): NetPhotoTagListViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_sticky_tag_list, viewGroup, false)
        return NetPhotoTagListViewHolder(view)
    }

    /**
     * Selects the first tag with the given category id and returns its index. When no tag matches,
     * the selection is left unchanged and 0 is returned.
     */
    fun selectItem(photoCategoryId: Long): Int {
        data.forEach {
            if (it.photoCategoryId == photoCategoryId) {
                selectItem(data.indexOf(it))
                return data.indexOf(it)
            }
        }
        return 0
    }
}
