/*
 * Lays out text template previews in a grid whose cell size comes from the screen width, the
 * column count and a scale, and tracks one chosen template. getViewHolder picks the wider layout
 * when scale is 2 and sizes each cell. bindData loads the preview, shows a flag when isVip is
 * non-zero, and pads and marks the cell from the item's isSelected flag. select() changes the
 * views directly instead of notifying the adapter: it unmarks the view and item held in
 * lastSelectedView and lastSelectedData, then marks its own.
 */
package com.elrebex.base.adapter

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.elrebex.base.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.adapter.viewholder.BaseViewHolder
import com.elrebex.base.model.EditWordTemplateContent
import com.elrebex.base.util.ConvertUtil
import com.elrebex.base.util.ScreenUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class WordTemplateListAdapter() :
        BaseRecyclerAdapter<WordTemplateListAdapter.WordTemplateViewHolder>() {

    private val data = ArrayList<EditWordTemplateContent>()
    /**
     * Padding around a chosen cell; it goes back to 0 when the cell is no longer chosen.
     */
    private val selectedItemPadding = ScreenUtil.dp2px(5.5f)
    private var lastSelectedData: EditWordTemplateContent? = null
    /**
     * View of the current choice. bindData also sets it for any bound item whose flag is already
     * true, so select() can unmark a choice that came from the data.
     */
    private var lastSelectedView: View? = null
    private var groupId: Long = 0
    private val itemDecoration = ScreenUtil.dp2px(9f)
    /**
     * Two 16dp margins, taken off the width before it is split into columns.
     */
    private val padding = ScreenUtil.dp2px(16f) * 2
    private val width = ScreenUtil.getScreenWidthPx(BaseApplication.getDefaultApplication())
    /**
     * gridCount and scale are read only when a holder is built, so setMGridCount and setMScale
     * affect only cells created after the call.
     */
    private var gridCount = 4
    private var scale = 1

    /**
     * Clears the list and then reuses addData, so a single notify covers both steps.
     */
    fun setData(data: List<EditWordTemplateContent>) {
        this.data.clear()
        addData(data)
    }

    fun setMGroupId(groupId: Long) {
        this.groupId = groupId
    }

    fun addData(data: List<EditWordTemplateContent>) {
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun clear() {
        data.clear()
    }

    override fun getItem(position: Int): Any {
        return data.get(position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setMGridCount(count: Int) {
        this.gridCount = count
    }

    fun setMScale(scale: Int) {
        this.scale = scale
    }

    override fun getViewHolder(parent: ViewGroup, viewType: Int): WordTemplateViewHolder {
        var view: View
        if (scale == 2) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_word_brand_template_list, parent, false)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_word_template_list, parent, false)
        }
        // Cell side: (width - 2*16dp - gridCount gaps) / gridCount. With a 1080px screen, 3px per
        // dp and 4 columns this is (1080-96-108)/4 = 219.
        var widthSize = (width - padding - itemDecoration * gridCount) / gridCount
        if (scale == 2) {
            // A scale-2 cell spans two columns plus the gap between them; in the example above it
            // is 219*2+27 = 465 wide and 219 high.
            view.layoutParams = RecyclerView.LayoutParams(widthSize * scale + itemDecoration, widthSize)
        } else {
            view.layoutParams = RecyclerView.LayoutParams(widthSize, widthSize)
        }

        return WordTemplateViewHolder(view)
    }

    override fun onBindViewHolder(holder: WordTemplateViewHolder, position: Int) {
        holder.bindData(data.get(position))
    }

    inner class WordTemplateViewHolder(iview: View) : BaseViewHolder(iview) {
        private var data: EditWordTemplateContent? = null

        fun bindData(data: EditWordTemplateContent) {
            this.data = data

            itemView.findViewById<CardView>(R.id.cardView).isSelected = data.isSelected
            // Padding and the selected state are set in both cases because holders are recycled.
            val itemPadding = if (data.isSelected) selectedItemPadding else 0
            itemView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding)
            itemView.isSelected = data.isSelected
            if (data.isSelected) lastSelectedView = itemView
            itemView.findViewById<CardView>(R.id.cardView).setBackgroundResource(R.drawable.bg_text_style_item_selector)
            val color: ColorDrawable = ColorDrawable(ConvertUtil.convertColorToInt("#404040"))
            // Loaded with the application context, so the request follows the application's
            // lifecycle rather than the view's. A flat colour shows until the image arrives.
            Glide.with(BaseApplication.getDefaultApplication()).load(data.previewImgUrl).apply(
                    RequestOptions().placeholder(color)
            ).into(itemView.findViewById<View>(R.id.ivPreview) as ImageView)

            // Any isVip value other than 0 shows the flag.
            itemView.findViewById<ImageView>(R.id.imgv_word_template_vip_flag).visibility = if (data.isVip == 0) View.GONE else View.VISIBLE
        }

        fun getData(): EditWordTemplateContent? {
            return data
        }

        fun setData(data: EditWordTemplateContent?) {
            this.data = data
        }

        fun select() {
            // Unmarks the previous view and its padding. lastSelectedData is set only by select(),
            // so it can be null when the choice came from bindData, and ?. then skips it.
            if (lastSelectedView != null) {
                lastSelectedView!!.isSelected = false
                lastSelectedData?.isSelected = false
                lastSelectedView?.setPadding(0, 0, 0, 0)
            }

            itemView.isSelected = true
            // The model flag is set too, so a later rebind of this row draws it as chosen.
            data?.isSelected = true
            itemView.setPadding(selectedItemPadding, selectedItemPadding, selectedItemPadding, selectedItemPadding)
            lastSelectedView = itemView
            lastSelectedData = data
        }
    }
}
