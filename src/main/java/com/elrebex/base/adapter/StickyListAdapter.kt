/*
 * Shows a list of recently used sticker images, each cell loading its picture with Glide. setData
 * replaces the whole backing list and redraws every row, and onBindViewHolder hands one model to
 * its holder. The holder first blanks the image, then picks a path by URL suffix. A URL ending in
 * .svg is downloaded to a file, parsed for its size, and only then drawn as a PictureDrawable. Any
 * other URL is loaded straight into the view.
 */
package com.elrebex.base.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.PictureDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.db.RecentlyUsedStickyModel
import com.elrebex.base.edit.helper.CanvasHelper
import com.elrebex.base.glide.GlideOptions
import com.elrebex.base.svg.SvgSoftwareLayerSetter
import com.elrebex.base.util.FileUtil
import com.elrebex.base.util.ScreenUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File

class StickyListAdapter : RecyclerView.Adapter<StickyListAdapter.EditStickyViewHolder>() {
    /**
     * Owned copy of the rows. setData copies the caller's elements into it, so later edits to the
     * caller's list do not reach the adapter until setData is called again.
     */
    private val data: ArrayList<RecentlyUsedStickyModel> = ArrayList<RecentlyUsedStickyModel>()

    fun setData(data: List<RecentlyUsedStickyModel>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    /**
     * Reads the backing list directly, so a position outside 0 until getItemCount throws.
     */
    fun getData(position: Int): RecentlyUsedStickyModel {
        return data[position]
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: EditStickyViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditStickyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sticky_edit, parent, false)
        return EditStickyViewHolder(view)
    }

    inner class EditStickyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * URL of the row bound last. The download callback compares its model against this value
         * to drop results that arrive after the holder was rebound to another row.
         */
        var surl = ""

        // svg相关信息
        var svgData = ""
        /**
         * bindData does not reset these, so they change only when an SVG download for this holder
         * finishes and passes the URL check.
         */
        var width = 0
        var height = 0

        fun bindData(data: RecentlyUsedStickyModel) {
            surl = data.imgUrl
            (itemView.findViewById<View>(R.id.siv) as ImageView).setImageDrawable(ColorDrawable(Color.parseColor("#00000000")))
            //svg图层
            if (surl.endsWith(".svg")) {
                // Works in two stages. downloadOnly fetches the raw file, and the listener reads
                // it as text to get the size. A second request then decodes the same file through
                // the SVG path into the image view.
                Glide.with(itemView)
                    .downloadOnly()
                    .load(surl)
                    .addListener(object : RequestListener<File> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            // If the holder was rebound meanwhile, surl now holds the newer URL
                            // and differs from model. This file is then ignored, and the newer
                            // request fills the view.
                            if (model != surl) return false
                            svgData = FileUtil.readStringFromFile(resource)
                            val size = CanvasHelper.getSvgSize(svgData)
                            width = size[0]
                            height = size[1]
                            //显示svg预览
                            Glide.with(itemView)
                                .`as`(PictureDrawable::class.java)
                                .listener(SvgSoftwareLayerSetter())
                                .load(resource)
                                .apply(GlideOptions.getRoundOptions(ScreenUtil.dp2px(3f)).placeholder(GlideOptions.placeHolder()))
                                .into(itemView.findViewById<View>(R.id.siv) as ImageView)
                            // Returning false lets Glide finish its own handling of the download
                            // request. The preview is shown by the nested request, not by this
                            // one.
                            return false
                        }
                    }).preload()
            } else {
                // Non-SVG images skip the size parsing, so width and height keep whatever values
                // they had.
                Glide.with(itemView)
                    .load(surl)
                    .apply(GlideOptions.getRoundOptions(ScreenUtil.dp2px(3f)))
                    .into(itemView.findViewById<View>(R.id.siv) as ImageView)
            }
        }
    }
}
