/*
 * Extension helpers that fill an ImageView from a URL through Glide, or directly from a Bitmap or
 * Drawable, and switch view visibility.
 */
package com.elrebex.base.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * 加载图片
 */
fun ImageView.loadImage(imgUrl: String?) {
    Glide.with(context).load(imgUrl).into(this)
}

fun ImageView.loadImage(bitmap: Bitmap?) {
    this.setImageBitmap(bitmap)
}

fun ImageView.loadImage(imgDrawable: Drawable?) {
    this.setImageDrawable(imgDrawable)
}

/**
 * 显示或隐藏
 * @param stay true显示否则隐藏
 */
fun View.stayVisibleOrGone(stay: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view takes no layout space.
    this.visibility = if (stay) View.VISIBLE else View.GONE
}
