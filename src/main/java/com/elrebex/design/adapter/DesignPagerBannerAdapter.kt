/*
 * Shows banner images in a RecyclerView, with one full-size, centre-cropped ImageView per item.
 * Each image is loaded from its URL with Glide, and taps go to one registered listener. setBanners
 * replaces the whole list and redraws every item. The view holder keeps the item it last bound, so
 * a click can report both its adapter position and its data. Images load only when the view's
 * context is an Activity that is neither finishing nor destroyed.
 */
package com.elrebex.design.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.design.response.BannerListResponse
import com.bumptech.glide.Glide

class DesignPagerBannerAdapter : RecyclerView.Adapter<DesignPagerBannerAdapter.BannerViewHolder>() {
    /**
     * The adapter's own copy of the data; setBanners copies into it, so later changes to the
     * caller's list are not shown until setBanners is called again.
     */
    private val banners: ArrayList<BannerListResponse.ListBean> = ArrayList()
    private var bannerClickListener: OnBannerClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        // The item view is built in code rather than inflated, and bind depends on it being an
        // ImageView.
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        holder.bind(banners[position])
    }

    fun setBanners(data: List<BannerListResponse.ListBean>) {
        banners.clear()
        banners.addAll(data)
        // Every item is rebound, since no per-item difference is worked out.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return banners.size
    }

    fun setOnBannerClickListener(listener: OnBannerClickListener) {
        bannerClickListener = listener
    }

    interface OnBannerClickListener {
        fun onBannerClick(position: Int, bean: BannerListResponse.ListBean?)
    }

    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var banner: BannerListResponse.ListBean? = null

        fun bind(data: BannerListResponse.ListBean) {
            // The holder is its own click handler, so one listener covers the whole image.
            itemView.setOnClickListener(this)
            banner = data
            if (itemView is ImageView) {
                // When Glide is skipped here, the ImageView is left untouched, so a recycled view
                // keeps its earlier image.
                if (itemView.getContext() is Activity) {
                    val activity = itemView.getContext() as Activity
                    if (!activity.isFinishing
                            && !activity.isDestroyed) {
                        Glide.with(itemView)
                                .load(data.imgUrl)
                                .into(itemView as ImageView)
                    }
                }
            }
        }

        override fun onClick(view: View?) {
            if (null != bannerClickListener) {
                // adapterPosition can be RecyclerView.NO_POSITION (-1) if the holder is no longer
                // tied to an item.
                bannerClickListener!!.onBannerClick(adapterPosition, banner)
            }
        }
    }
}
