/*
 * Shows sticker entries in a RecyclerView, each with a rounded preview image and a VIP badge. The
 * list is filled through addData, replaceData and clearData, and each holder's bind loads its
 * entry's imgUrl with Glide. A URL ending in .svg is first downloaded to a file, read as text and
 * rendered from those bytes as a PictureDrawable; any other URL is loaded straight into the
 * preview.
 */
package com.elrebex.design.adapter

import android.graphics.drawable.PictureDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.elrebex.design.R
import com.elrebex.design.glide.GlideOptions
import com.elrebex.design.model.EditStickyContent
import com.elrebex.design.svg.SvgRequestListener
import com.elrebex.design.svg.SvgUtil
import com.elrebex.design.util.DisplayUtils
import com.elrebex.design.util.FileUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.File

class StickyMoreListAdapter : RecyclerView.Adapter<StickyMoreListAdapter.StickyMoreListHolder>() {

    private val dataList = ArrayList<EditStickyContent>()

    fun addData(data: List<EditStickyContent>) {
        val start = dataList.size
        dataList.addAll(data)
        // start is taken before addAll, so with 5 items and 3 added the inserted range is
        // positions 5 to 7; an empty list notifies a range of 0 items.
        notifyItemRangeInserted(start, data.size)
    }

    fun clearData() {
        dataList.clear()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): EditStickyContent {
        return dataList[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickyMoreListHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_more_sticky_list, parent, false)
        return StickyMoreListHolder(itemView)
    }

    override fun onBindViewHolder(holder: StickyMoreListHolder, position: Int) {
        holder.bind(getItem(position))
    }

    fun replaceData(data: List<EditStickyContent>) {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class StickyMoreListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var svgContent = ""
        var width: Int = 0
        var height: Int = 0

        fun bind(data: EditStickyContent) {
            val url: String = data.imgUrl
            // The tag holds the URL of the current binding, so a download that finishes after the
            // holder was rebound to another entry can be recognised and dropped.
            itemView.tag = url
            // Reset so size values from a previous entry don't remain while the new SVG is still
            // loading.
            width = 0
            height = 0
            if (url.endsWith(".svg")) {
                // Cleared first so a recycled holder shows no old image until the SVG download
                // completes.
                itemView.findViewById<ImageView>(R.id.ivPreview).setImageDrawable(null)
                Glide.with(itemView).downloadOnly().load(url).addListener(object : RequestListener<File> {

                    override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // The holder now shows another URL, so this result is stale and nothing is
                        // drawn. Returning false in both callbacks leaves Glide's own handling
                        // unchanged.
                        if (model != itemView.tag) return false
                        // svgContent, width and height are overwritten by the download of the
                        // item bound last. size[0] is the width and size[1] the height.
                        svgContent = FileUtil.readStringFromFile(resource)
                        val size = SvgUtil.getSvgSize(svgContent)
                        width = size[0]
                        height = size[1]
                        // The SVG is decoded from the text just read, not from the URL, and gets
                        // the same 3dp rounded options as the non-SVG path.
                        Glide.with(itemView).`as`(PictureDrawable::class.java)
                                .listener(SvgRequestListener())
                                .load(svgContent.toByteArray()).apply(GlideOptions.createRoundedOptions(DisplayUtils.dpToPx(3f))).into(itemView.findViewById<ImageView>(R.id.ivPreview))
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                        return false
                    }

                }).preload()
            } else {
                Glide.with(itemView)
                        .load(url)
                        .apply(GlideOptions.createRoundedOptions(DisplayUtils.dpToPx(3f)))
                        .into(itemView.findViewById<ImageView>(R.id.ivPreview))
            }
            // Only an isVip of 0 hides the badge; any other value shows it.
            itemView.findViewById<ImageView>(R.id.imgv_sticky_vip_flag).visibility = if (data.isVip == 0) View.GONE else View.VISIBLE
        }
    }
}
