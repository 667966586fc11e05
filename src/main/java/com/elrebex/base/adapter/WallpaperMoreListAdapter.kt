/*
 * Shows wallpaper thumbnails as square cells in three columns and marks one as chosen. The adapter
 * owns the list and the last chosen item. setData, addData and clearData change the list and
 * redraw every row. Each holder keeps the item it last bound, so select() can clear the old item's
 * isSelected flag, set its own flag, and ask for both rows to be rebound. bindData then draws or
 * removes the frame from that flag.
 */
package com.elrebex.base.adapter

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

//选择壁纸背景的列表显示
//适配器
class WallpaperMoreListAdapter : RecyclerView.Adapter<WallpaperMoreListAdapter.WallpaperMoreListHolder>() {
    private val data = ArrayList<GalleryModel.ListBean>()
    /**
     * Item chosen by the most recent select(). clearSelectedData and select use it to find the row
     * to unmark and redraw.
     */
    private var lastSelectedData: GalleryModel.ListBean? = null
    /**
     * Cell side in px: the screen width minus 105dp and 8dp, split into three columns, minus 8dp
     * per cell. With a 1080px screen and 3px per dp this is (1080-315-24)/3-24 = 223. It is worked
     * out once, when the adapter is built.
     */
    private val ITEM_SIZE = (ScreenUtil.getRawScreenWidth(BaseApplication.getDefaultApplication()) - ScreenUtil.dp2px(105f) - ScreenUtil.dp2px(8f)) / 3 - ScreenUtil.dp2px(8f)

    fun setData(data: List<GalleryModel.ListBean>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Appends without clearing, but the full notify rebinds every row, not only the new ones.
     */
    fun addData(data: List<GalleryModel.ListBean>) {
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun getData(position: Int): GalleryModel.ListBean {
        return data[position]
    }

    //获取数据个数
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallpaperMoreListHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_select_photo_list, parent, false)
        val lp = itemView.layoutParams
        // Width and height both get ITEM_SIZE, so every cell is square whatever the layout file
        // sets.
        lp.width = ITEM_SIZE
        lp.height = ITEM_SIZE
        itemView.layoutParams = lp
        return WallpaperMoreListHolder(itemView)
    }

    //绑定控制层
    override fun onBindViewHolder(holder: WallpaperMoreListHolder, position: Int) {
        holder.bindData(data[position])
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    fun clearSelectedData() {
        if (lastSelectedData != null) {
            lastSelectedData!!.isSelected = false
            val index = data.indexOf(lastSelectedData!!)
            notifyItemChanged(index)
        }
    }

    inner class WallpaperMoreListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Item this holder last showed. Because holders are recycled, select() always acts on the
         * current item rather than the first one bound.
         */
        private var data: GalleryModel.ListBean? = null
        private val IMAGE_WIDTH = 163
        private val IMAGE_HEIGHT = 163
        var surl = ""

        fun bindData(data: GalleryModel.ListBean) {
            this.data = data

            var imgUrl = data.imgUrl
            //替换oss缩略图
            imgUrl = UrlUtil.handleOssImageUrl(imgUrl, IMAGE_WIDTH, IMAGE_HEIGHT, 90)
            //glide加载图片
            Glide.with(itemView).load(imgUrl).apply(RequestOptions().centerCrop().placeholder(GlideOptions.placeHolder())).into(itemView.findViewById<View>(R.id.ivPreview) as ImageView)

            // Both branches set padding and background because holders are reused; without the
            // else branch, a cell that was framed once would keep its frame.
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
            // Unmarks the previous choice and redraws its row. For example, choosing row 5 while
            // row 2 is chosen clears row 2 first, then sets and redraws row 5.
            if (lastSelectedData != null) {
                lastSelectedData?.isSelected = false
                // The this@ label picks the adapter's list, because the holder's own data field
                // shadows it.
                val index = this@WallpaperMoreListAdapter.data.indexOf(lastSelectedData!!)
                notifyItemChanged(index)
            }

            lastSelectedData = data
            data?.isSelected = true
            val index = this@WallpaperMoreListAdapter.data.indexOf(lastSelectedData)
            notifyItemChanged(index)
        }
    }
}
