/*
 * Shows local photos, loaded by file path, in square grid cells and keeps one selected at a time.
 * setAlbumMediaInfoData replaces the photos and clear removes them. Each bind loads the path with
 * Glide and draws a padded border when the photo's isSelected flag is set. A holder's select moves
 * the flag from lastSelectedData to its own photo and notifies both rows.
 */
package com.elrebex.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.albumloader.Photo
import com.elrebex.base.util.ScreenUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class SelectPhotoListAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val data = ArrayList<Photo>()
    /**
     * Four columns with 8dp gaps; for a 1080 px screen with 8dp as 24 px, each cell is 240 px.
     */
    private val ITEM_SIZE =(ScreenUtil.getRawScreenWidth(BaseApplication.getDefaultApplication()) - ScreenUtil.dp2px(8f)) / 4 - ScreenUtil.dp2px(8f)

    private var lastSelectedData: Photo?= null

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    /**
     * The flag is cleared and the row redrawn, but lastSelectedData still points at the photo.
     */
    fun clearSelectedData() {
        lastSelectedData?.apply {
            this.isSelected = false
            notifyItemChanged(data.indexOf(this))
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only builds NormalViewHolder, so this check passes for every holder
        // this adapter creates.
        if (viewHolder is NormalViewHolder) {
            viewHolder.bindData(data[position])
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_select_photo_list, viewGroup, false)
        val layoutParams = view.layoutParams
        layoutParams.width = ITEM_SIZE
        layoutParams.height = ITEM_SIZE
        view.layoutParams = layoutParams
        return NormalViewHolder(view)
    }

    inner class NormalViewHolder(iview: View) : RecyclerView.ViewHolder(iview) {
        private var data: Photo?= null
        fun bindData(data: Photo) {
            this.data = data

            val requestOptions = RequestOptions()
                .centerCrop()

            Glide.with(itemView)
                .load(data.path)
                .apply(requestOptions)
                .into(itemView.findViewById(R.id.ivPreview))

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
            // If the same photo is selected again, its flag is first cleared and then set back, so
            // it ends up selected.
            if (lastSelectedData != null) {
                lastSelectedData?.isSelected = false
                val index = this@SelectPhotoListAdapter.data.indexOf(lastSelectedData!!)
                notifyItemChanged(index)
            }

            lastSelectedData = data
            lastSelectedData?.isSelected = true
            val index = this@SelectPhotoListAdapter.data.indexOf(data)
            notifyItemChanged(index)
        }
    }

    fun setAlbumMediaInfoData(data: List<Photo>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }
}
