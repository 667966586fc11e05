/*
 * Shows gallery items in a grid of square cells and keeps one of them selected at a time. Items
 * come in through setData or addData. Each bind loads a preview image with Glide and draws a
 * padded border when the item's isSelected flag is set. The selection flag lives on the item
 * objects, while lastSelectedData records which item to unset when a holder's select is called.
 * Both are changed together, and the affected rows are notified so they rebind.
 */
package com.elrebex.base.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.glide.GlideOptions
import com.elrebex.base.response.GalleryModel
import com.elrebex.base.util.ScreenUtil
import com.elrebex.base.util.UrlUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class GalleryListAdapter :
    RecyclerView.Adapter<GalleryListAdapter.GalleryViewHolder>() {
    private val data = ArrayList<GalleryModel.ListBean>()
    /**
     * Cell side in pixels is the screen width minus 8dp, divided by four, minus another 8dp; with
     * a 1080 px screen and 8dp equal to 24 px this gives (1080 - 24) / 4 - 24 = 240.
     */
    private val ITEM_SIZE =(ScreenUtil.getRawScreenWidth(BaseApplication.getDefaultApplication()) - ScreenUtil.dp2px(8f)) / 4 - ScreenUtil.dp2px(8f)

    private var lastSelectedData: GalleryModel.ListBean?= null

    fun addData(data: List<GalleryModel.ListBean>) {
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * This clears the flag and redraws that row but keeps the reference, so a later select will
     * touch this item again.
     */
    fun clearSelectedData() {
        lastSelectedData?.apply {
            this.isSelected = false
            notifyItemChanged(data.indexOf(this))
        }
    }

    fun getData(position: Int): GalleryModel.ListBean {
        return data[position]
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(data: List<GalleryModel.ListBean>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: GalleryViewHolder, position: Int) {
        viewHolder.bindData(data[position])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GalleryViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_select_photo_list, viewGroup, false)
        val layoutParams = view.layoutParams
        layoutParams.width = ITEM_SIZE
        layoutParams.height = ITEM_SIZE
        view.layoutParams = layoutParams
        return GalleryViewHolder(view)
    }

    inner class GalleryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var data: GalleryModel.ListBean?= null
        private val IMAGE_WIDTH = 163
        private val IMAGE_HEIGHT = 163

        fun bindData(data: GalleryModel.ListBean) {
            this.data = data

            // Uses the preview URL, or the full image URL when the preview is null or empty.
            var imageUrl =if (TextUtils.isEmpty(data.previewImgUrl)) {data.imgUrl} else {data.previewImgUrl}
            imageUrl = UrlUtil.handleOssImageUrl(imageUrl, IMAGE_WIDTH, IMAGE_HEIGHT, 90)

            val requestOptions = RequestOptions()
                .centerCrop()
                .placeholder(GlideOptions.placeHolder())

            Glide.with(itemView)
                .load(imageUrl)
                .apply(requestOptions)
                .into(itemView.findViewById(R.id.ivPreview))

            // Both branches set the padding and background because a recycled view may still show
            // the selected look from an earlier item.
            if (data.isSelected) {
                val padding = ScreenUtil.dp2px(6f)
                itemView.setPadding(padding, padding, padding, padding)
                itemView.setBackgroundResource(R.drawable.bg_photo_item_selected_shape)
            } else {
                itemView.setPadding(0, 0, 0, 0)
                itemView.background = null
            }
        }

        fun select() {
            // The old selection is cleared and its row rebound first, so only one item shows as
            // selected.
            if (lastSelectedData != null) {
                lastSelectedData?.isSelected = false
                val index = this@GalleryListAdapter.data.indexOf(lastSelectedData!!)
                notifyItemChanged(index)
            }

            lastSelectedData = data
            data?.isSelected = true
            val index = this@GalleryListAdapter.data.indexOf(lastSelectedData)
            notifyItemChanged(index)
        }
    }
}
