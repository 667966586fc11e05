/*
 * Backs a pageable list of sticker choices. Each cell previews its image and shows a VIP badge
 * when the item's isVip is nonzero. setData replaces all rows, while addData appends a page with a
 * range insert rather than a full redraw. Each holder tags its view with the bound URL. The SVG
 * path downloads the file, reads its text into svgData, width and height, and renders those bytes
 * as a PictureDrawable, but only while the tag still matches.
 */
package com.elrebex.base.adapter

import android.graphics.drawable.PictureDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.edit.helper.CanvasHelper
import com.elrebex.base.glide.GlideOptions
import com.elrebex.base.model.EditStickyContent
import com.elrebex.base.svg.SvgSoftwareLayerSetter
import com.elrebex.base.util.FileUtil
import com.elrebex.base.util.ScreenUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File

class StickyMoreListAdapter : RecyclerView.Adapter<StickyMoreListAdapter.StickyMoreListHolder>() {
    private var data = ArrayList<EditStickyContent>()

    fun setData(data: List<EditStickyContent>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun addData(data: List<EditStickyContent>) {
        // The old size is the first inserted index. For example, with 10 rows and a page of 5,
        // rows 10 to 14 are announced as inserted.
        val startPos = this.data.size
        this.data.addAll(data)
        notifyItemRangeInserted(startPos, data.size)
    }

    /**
     * Empties the list and redraws. getItemCount then returns 0, and getData throws for any
     * position.
     */
    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    fun getData(position: Int): EditStickyContent {
        return data[position]
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: StickyMoreListHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickyMoreListHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sticky_more, parent, false)
        return StickyMoreListHolder(view)
    }

    inner class StickyMoreListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // svg相关信息
        var svgData = ""
        /**
         * SVG size parsed from the downloaded text. Both are 0 until the SVG of the item bound
         * last has loaded.
         */
        var width = 0
        var height = 0

        fun bindData(data: EditStickyContent) {
            val surl = data.imgUrl
            // Records which URL this view now expects. Download callbacks started by an earlier
            // bind compare their model against this tag and quit on a mismatch.
            itemView.tag = surl
            width = 0
            height = 0
            //svg图层
            if (surl.endsWith(".svg")) {

                (itemView.findViewById<View>(R.id.ivPreview) as ImageView).setImageDrawable(null)
                // The image is cleared just above so a recycled view does not show the previous
                // row's picture while this download runs.
                Glide.with(itemView)
                    .downloadOnly()
                    .load(surl)
                    .addListener(object : RequestListener<File> {
                        override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            // After a rebind, the tag holds another URL, so this result is dropped
                            // and svgData, width and height stay as bindData reset them.
                            if (model != itemView.tag) return false
                            svgData = FileUtil.readStringFromFile(resource)
                            val size = CanvasHelper.getSvgSize(svgData)
                            width = size[0]
                            height = size[1]
                            //显示svg预览
                            Glide.with(itemView)
                                .`as`(PictureDrawable::class.java)
                                .listener(SvgSoftwareLayerSetter())
                                .load(svgData.toByteArray())
                                .apply(GlideOptions.getRoundOptions(ScreenUtil.dp2px(3f)))
                                .into(itemView.findViewById<View>(R.id.ivPreview) as ImageView)
                            // Returning false leaves the download's own result handling to Glide.
                            // The preview is drawn by the nested byte request above.
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    }).preload()
            } else {
                Glide.with(itemView)
                    .load(surl)
                    .apply(GlideOptions.getRoundOptions(ScreenUtil.dp2px(3f)))
                    .into(itemView.findViewById<View>(R.id.ivPreview) as ImageView)
            }
            // Applied after both branches and on every bind, so a recycled view never keeps the
            // previous row's badge. An isVip of 0 hides it, and any other value shows it.
            itemView.findViewById<View>(R.id.imgv_sticky_vip_flag).visibility = if (data.isVip == 0) View.GONE else View.VISIBLE
        }
    }
}
