/*
 * Shows a list of photo directories, each row with a cover image that Glide loads from a local
 * file and a label made of the directory name and its photo count. The adapter keeps its own list:
 * setAlbumInfoData replaces it, clear empties it, and both then refresh the whole list.
 * RecyclerView inflates item_album_list rows and passes the directory at each position to the view
 * holder.
 */
package com.elrebex.base.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.R
import com.elrebex.base.albumloader.PhotoDirectory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File

class AlbumListAdapter : RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder>() {
    /**
     * Holds only the adapter's own copy, because setAlbumInfoData copies elements in with addAll.
     * Later changes to a caller's list do not reach the rows until the list is set again.
     */
    private val albumInfoData = ArrayList<PhotoDirectory>()

    fun setAlbumInfoData(data: List<PhotoDirectory>) {
        albumInfoData.clear()
        albumInfoData.addAll(data)
        notifyDataSetChanged()
    }

    fun clear() {
        albumInfoData.clear()
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return albumInfoData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        return AlbumViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_album_list, parent, false))
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        holder.bindData(albumInfoData[position])
    }

    inner class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * Accepts a nullable directory; a null one takes the same cleared-row branch as a missing
         * cover file.
         */
        fun bindData(albumInfo: PhotoDirectory?) {
            // With no cover path or a missing file, the row is cleared: no cover, name or count.
            if (albumInfo?.coverPath == null || !File(albumInfo.coverPath).exists()) {
                // Clearing the Glide request stops a recycled row from still showing the cover of
                // the directory it was last bound to.
                Glide.with(itemView).clear(itemView.findViewById<ImageView>(R.id.ivPreview))
                itemView.findViewById<TextView>(R.id.tvName).text = ""
                return
            }

            Glide.with(itemView).load(File(albumInfo.coverPath))
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    }).into(itemView.findViewById<ImageView>(R.id.ivPreview))

            // For example, a directory named Camera holding 12 photos reads "Camera (12)".
            itemView.findViewById<TextView>(R.id.tvName).text = albumInfo.name + " (" + albumInfo.photos.size + ")"
        }
    }
}
