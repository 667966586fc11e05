/*
 * Lists search entries in a theme fixed at construction. Each bind sets the icon, the delete
 * button, the colours and the text. Entries of type SearchKeyWordResponse.ListBean show a search
 * icon and no delete button, and all other entries show a history icon and a delete button. A
 * delete click removes a LitePal-backed entry from its store and from the list before passing the
 * event on through onItemEventNotify.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elrebex.base.R
import com.elrebex.base.adapter.viewholder.BaseViewHolder
import com.elrebex.base.db.ICommon.ISearchHistoryModel
import com.elrebex.base.response.SearchKeyWordResponse
import com.elrebex.base.util.ConvertUtil
import org.litepal.crud.LitePalSupport

class SearchHistoryAdapter(val theme: Int) : BaseRecyclerAdapter<SearchHistoryAdapter.StickySearchHistoryViewHolder>() {

    private val data = ArrayList<ISearchHistoryModel>()
    companion object {
        @JvmStatic
        val WHITE_THEME = 0
        @JvmStatic
        val BLACK_THEME = 1
    }

    fun getData(position: Int): ISearchHistoryModel? {
        // Returns null instead of throwing for any index outside the list.
        return if (data != null && position >= 0 && position < data.size) {
            data[position]
        } else {
            null
        }
    }

    override fun getItem(position: Int): Any? {
        // Only -1 is mapped to null here; other out-of-range indexes go on to the list access.
        if (position == -1) {
            return null
        }

        return data[position]
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class StickySearchHistoryViewHolder(itemView: View) : BaseViewHolder(itemView) {
        fun bindData(data: ISearchHistoryModel) {
            itemView.findViewById<ImageView>(R.id.ivDeleteHistory)
                .setImageResource(R.drawable.ic_x_black_selector)
            itemView.findViewById<View>(R.id.line).setBackgroundColor(ConvertUtil.convertColorToInt("#EEEEEE"))
            // Colours, icons and visibility are set on every bind because holders are recycled
            // between suggestion rows and history rows.
            itemView.setBackgroundColor(ConvertUtil.convertColorToInt("#ffffff"))
            if (data is SearchKeyWordResponse.ListBean) {
                itemView.findViewById<ImageView>(R.id.ivHistoryIcon)
                    .setImageResource(R.drawable.ic_search_black)
                itemView.findViewById<ImageView>(R.id.ivDeleteHistory).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.ivDeleteHistory).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivHistoryIcon)
                    .setImageResource(R.drawable.ic_search_history_black)
            }
            // Any theme value other than WHITE_THEME takes the dark branch, including values other
            // than BLACK_THEME.
            if (theme == WHITE_THEME) {
                itemView.setBackgroundColor(ConvertUtil.convertColorToInt("#ffffff"))
                itemView.findViewById<TextView>(R.id.tvSearchHistory).setTextColor(
                    ConvertUtil.convertColorToInt("#999999"))
            } else {
                itemView.findViewById<TextView>(R.id.tvSearchHistory).setTextColor(
                    ConvertUtil.convertColorToInt("#FFFFFF"))
                itemView.setBackgroundColor(ConvertUtil.convertColorToInt("#FF1F1F1E"))
            }

            itemView.findViewById<TextView>(R.id.tvSearchHistory).text = data.history

            val ivDeleteHistory = itemView.findViewById<ImageView>(R.id.ivDeleteHistory)
            ivDeleteHistory.setOnClickListener {
                // Only LitePal-backed items are deleted from the database and from the list. Other
                // items stay in place, but the delete event is still sent on every click.
                if (data is LitePalSupport) {
                    data.delete()
                    this@SearchHistoryAdapter.data.remove(data)
                    this@SearchHistoryAdapter.notifyDataSetChanged()
                }
                // The listener receives the holder, the "delete" tag, the clicked view, the item
                // and the holder's current position.
                onItemEventNotify(this, "delete", it, data, adapterPosition)
            }
        }
    }

    fun setData(data: List<ISearchHistoryModel>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: StickySearchHistoryViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun getViewHolder(parent: ViewGroup, viewType: Int): StickySearchHistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sticky_search_history, parent, false)
        return StickySearchHistoryViewHolder(view)
    }
}
