/*
 * A full-screen popup that loads an image with Glide into a ShapeImageCropView under a rectangular
 * crop path of a given size. On confirm, it turns the view's image matrix into a rotation, offset
 * and scale for OnCropImageCompleteListener. setImageUrl and setImagePath load the bitmap, then
 * setPathAndBitmap sets up the view and records its initial matrix. The companion keeps the last
 * confirmed matrix and image URI across instances, so reopening the same image restores its
 * previous placement.
 */
package com.elrebex.design.ui.popupWindow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.elrebex.design.R
import com.elrebex.design.svg.SvgPathParser
import com.elrebex.design.ui.ShapeImageCropView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos

class CropPopupWindow(context: Context) : BaseBottomPopupWindow(context), View.OnClickListener {
    private var onCropImageCompleteListener: OnCropImageCompleteListener? = null
    private var pathWidth : Int = 0
    private var pathHeight : Int = 0
    private var initialMatrixValue : FloatArray? = null
    private var currentImageUri : String ?=null

    /**
     * This state is shared by every CropPopupWindow and holds the last confirmed placement and the
     * URI it belongs to.
     */
    companion object {
        @JvmStatic
        var matrixValue : FloatArray ?=null
        @JvmStatic
        var imageUri : String? =null
    }

    override fun initView() {
        val view = LayoutInflater.from(mContext).inflate(R.layout.popup_crop_image, null)
        isFocusable = true
        backgroundDrawable = BitmapDrawable()
        width = -1
        height = -1
        contentView = view
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        tvCancel.setOnClickListener(this)
        val tvConfirmCrop = view.findViewById<TextView>(R.id.tvConfirmCrop)
        tvConfirmCrop.setOnClickListener(this)
        initData()
    }

    /**
     * width and height set the crop frame size. currentImageUri is set only when the bitmap
     * arrives, not when loading starts.
     */
    fun setImageUrl(bitmap: String, width: Int, height: Int) {
        Glide.with(mContext)
            .asBitmap()
            .load(bitmap)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    currentImageUri = bitmap
                    setPathAndBitmap(resource, width, height)
                }
            })
    }

    fun setImagePath(path: String, width: Int, height: Int) {
        Glide.with(mContext)
            .asBitmap()
            .load(path)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    currentImageUri = path
                    setPathAndBitmap(resource, width, height)
                }
            })
    }

    private fun setPathAndBitmap(bitmap: Bitmap, width: Int, height: Int){
        pathWidth = width
        pathHeight = height
        // This builds a view-box line followed by a closed rectangle path. For example, 300x200
        // gives "0 0 300 200\nM0,0L0,200L300,200L300,0z".
        val pathString = String.format("0 0 %s %s\nM0,0L0,%sL%s,%sL%s,0z", width, height, height, width, height, width)
        // post defers the setup to the view's message queue, so it runs after the view is attached
        // rather than during the Glide callback.
        contentView.findViewById<ShapeImageCropView>(R.id.cropView).post{
            contentView.findViewById<ShapeImageCropView>(R.id.cropView).setImage(bitmap)
            contentView.findViewById<ShapeImageCropView>(R.id.cropView).setFrame(null, null)
            contentView.findViewById<ShapeImageCropView>(R.id.cropView).setOriginalMode(false)
            val svgBounds = RectF()
            val path = SvgPathParser.parsePathAndBounds(pathString, svgBounds)
            contentView.findViewById<ShapeImageCropView>(R.id.cropView).setCropPath(path)
            // The default matrix is captured before any saved one is restored, so later offsets
            // and scale are measured from the default fit.
            initialMatrixValue = contentView.findViewById<ShapeImageCropView>(R.id.cropView).imageMatrix
            // The saved matrix is reused only when it was confirmed for the same image URI.
            if (matrixValue != null && (currentImageUri == imageUri) ) {
                contentView.findViewById<ShapeImageCropView>(R.id.cropView).setmImageMatrix(matrixValue)
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == contentView.findViewById<TextView>(R.id.tvConfirmCrop)) {
            matrixValue = contentView.findViewById<ShapeImageCropView>(R.id.cropView).imageMatrix
            // The initial matrix comes from setPathAndBitmap, and the current one was read on the
            // line above.
            getRotateByMatrixValue(initialMatrixValue!!, matrixValue!!)
            imageUri = currentImageUri
            dismiss()
        }
        if (v == contentView.findViewById<TextView>(R.id.tvCancel)) {
            dismiss()
        }
    }

    private fun initData() {


    }

    fun setOnCropImageCompleteListener(listener: OnCropImageCompleteListener) {
        onCropImageCompleteListener = listener
    }

    interface OnCropImageCompleteListener {
        /**
         * angel is in degrees. left and top are offsets in crop-path units, and scale is relative
         * to the initial fit.
         */
        fun onCropImageComplete(imageUri: String, angel: Float, left: Float, top: Float , scale:Double)

    }

    /**
     * This reads the arrays in Android Matrix value order: index 0 is scale times cos, index 3 is
     * scale times sin, and indexes 2 and 5 are the translation.
     */
    fun getRotateByMatrixValue(initialValue : FloatArray, currentValue: FloatArray) {
        val imageWidth = contentView.findViewById<ShapeImageCropView>(R.id.cropView).image.width
        val imageHeight = contentView.findViewById<ShapeImageCropView>(R.id.cropView).image.height
        // atan(sin/cos) gives the angle in radians, and 57.29577951308232 is 180/π, so radio ends
        // up in degrees.
        var tan = atan((currentValue[3] / currentValue[0]).toDouble())
        var radio = tan * 57.29577951308232
        // atan only covers -90° to 90°, so a negative cos term adds 180. For 135°, values[0] is
        // -0.707s and values[3] is 0.707s, so atan(-1) gives -45, and -45 + 180 = 135.
        if (currentValue[0] < 0) {
            // 第二象限和第三象限  90° - 270°
            radio += 180
        }
        // Dividing the cos term by cos(angle) recovers the scale. For scale 2 at 60°, values[0] is
        // 1, and 1 / 0.5 = 2.
        var currentScale = abs(currentValue[0] / cos(Math.toRadians(radio)))
        var currentLeft = currentValue[2]
        var currentTop = currentValue[5]

        tan = atan((initialValue[3] / initialValue[0]).toDouble())
        var initialRadio = tan * 57.29577951308232
        if (initialValue[0] < 0) {
            // 第二象限和第三象限  90° - 270°
            initialRadio += 180
        }
        var initialScale = abs(initialValue[0] / cos(Math.toRadians(initialRadio)))
        var initialLeft = initialValue[2]
        var initialTop = initialValue[5]

        // Zoom relative to the default fit, so 1.0 means the user did not zoom.
        val scaleRatio = currentScale / initialScale
        var realPathLeft: Double
        var realPathTop: Double
        val leftOffset = (currentLeft - initialLeft)
        val topOffset = ( currentTop - initialTop)
        // The smaller image-to-path ratio picks which axis converts screen offsets into path
        // units. For a 1000x500 image in a 100x100 path, 10 is greater than 5, so the height ratio
        // 5 is used.
        if ((imageWidth * 1.0f / pathWidth) < (imageHeight * 1.0f / pathHeight)) {
            realPathLeft = leftOffset / currentScale / (imageWidth.toDouble() / pathWidth) * scaleRatio
            realPathTop =  topOffset / currentScale / (imageWidth.toDouble() / pathWidth) * scaleRatio
        } else {
            realPathLeft =  leftOffset / currentScale / (imageHeight.toDouble() / pathHeight) * scaleRatio
            realPathTop =  topOffset / currentScale / (imageHeight.toDouble() / pathHeight) * scaleRatio
        }
        // The angle is the absolute current rotation, while the offsets and scale are relative to
        // the initial matrix.
        onCropImageCompleteListener?.onCropImageComplete(currentImageUri!!, radio.toFloat(), realPathLeft.toFloat(), realPathTop.toFloat(),scaleRatio)

        val f = FloatArray(2)

        contentView.findViewById<ShapeImageCropView>(R.id.cropView).getScaleFromMatrix(contentView.findViewById<ShapeImageCropView>(R.id.cropView).mImageMatrix!!, f)
    }

}
