/*
 * Shows texture swatches as square cells sized so that eight fit across the screen. Each cell has
 * a background colour and an optional preview image. The cell width is computed once when the
 * adapter is built and applied to every view in onCreateViewHolder. selectPosition moves a single
 * highlighted cell, which bindData marks with isSelected and wider padding.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.response.TextureModel
import com.elrebex.base.util.ConvertUtil
import com.elrebex.base.util.ScreenUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class TextureListAdapter : RecyclerView.Adapter<TextureListAdapter.TextureViewHolder>() {
    private val data = ArrayList<TextureModel>()

    private var selectedPosition = 0
    /**
     * Starts at 43dp, but initWidth in init replaces it straight away.
     */
    private var width = ScreenUtil.dp2px(43f)

    init {
        initWidth()
    }


    /**
     * Subtracts both side margins and nine gaps, one on each side of the eight items, then divides
     * by 8 using integer division. For example, on a 1080px screen where 13.5dp is 40px and 2.5dp
     * is 8px, the width is (1080 - 80 - 72) / 8 = 116px.
     */
    private fun initWidth() {
        val screenWidth = ScreenUtil.getScreenWidthPx(BaseApplication.getDefaultApplication())
        //左右边距
        val leftMargin = ScreenUtil.dp2px(13.5f)
        //item之间的间距, 包括两边
        val itemSpace = ScreenUtil.dp2px(2.5f) * 9
        //item的宽度
        width = (screenWidth - leftMargin * 2 - itemSpace) / 8
    }

    fun getItemWidth(): Int {
        return width
    }

    fun setData(data: List<TextureModel>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun addData(data: List<TextureModel>) {
        // Appends rows but redraws the whole list, unlike a range insert.
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun getData(position: Int): TextureModel {
        return data[position]
    }

    /**
     * Repaints only the old and new rows. If the position is already selected, the same row is
     * simply refreshed twice.
     */
    fun selectPosition(position: Int) {
        val pre = selectedPosition
        selectedPosition = position
        notifyItemChanged(pre)
        notifyItemChanged(selectedPosition)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: TextureViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextureViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_texture_list, parent, false)
        // Replaces the inflated width and height with the computed width, so every cell is the
        // same square.
        val params = view.layoutParams
        params.height = width
        params.width = width
        view.layoutParams = params
        return TextureViewHolder(view)
    }

    inner class TextureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(data: TextureModel) {
            // The preview URL takes priority over the full image. When both are null, a built-in
            // none icon is shown inset by 7dp.
            val imgUrl = if (data.previewImgUrl != null) data.previewImgUrl else data.imgUrl
            val colorString = data.bgColor
            (itemView.findViewById<View>(R.id.viewTexture) as CardView).setCardBackgroundColor(ConvertUtil.convertColorToInt(colorString))
            if (imgUrl == null) {
                val padding = ScreenUtil.dp2px(7f)
                (itemView.findViewById<View>(R.id.imageView) as ImageView).setPadding(padding, padding, padding, padding)
                Glide.with(itemView)
                    .load(R.drawable.ic_none_frame)
                    .apply(RequestOptions().centerCrop())
                    .into((itemView.findViewById<View>(R.id.imageView) as ImageView))
            } else {
                (itemView.findViewById<View>(R.id.imageView) as ImageView).setPadding(0, 0, 0, 0)
                // The padding was set to 0 just above to undo the inset that a recycled "none"
                // cell may still carry.
                Glide.with(itemView)
                    .load(imgUrl)
                    .apply(RequestOptions().centerCrop())
                    .into((itemView.findViewById<View>(R.id.imageView) as ImageView))
            }
            // Compares the holder's adapterPosition with the selection. The selected cell gets 4dp
            // padding and isSelected true, and all others get 1dp padding and false, so recycled
            // cells always lose the old state.
            if (adapterPosition == selectedPosition) {
                val padding = ScreenUtil.dp2px(4f)
                itemView.setPadding(padding, padding, padding, padding)
                itemView.isSelected = true
            } else {
                val padding = ScreenUtil.dp2px(1f)
                itemView.setPadding(padding, padding, padding, padding)
                itemView.isSelected = false
            }
        }
    }
}
