/*
 * Full-screen popup that loads an image with Glide and lets the user pan, zoom and rotate it under
 * a rectangular crop frame. It reports the result as an angle, an offset and a scale. setImagePath
 * or setImageUrl load the bitmap; setPathAndBitmap then builds a rectangular SVG path of the given
 * size and sets up the crop view on a posted runnable, capturing the starting matrix. On confirm,
 * getRotateByMatrixValue compares the current matrix with that starting matrix and calls the
 * listener before the window closes. The companion fields keep the last confirmed matrix and URI
 * across instances, so reopening the same image restores the previous crop.
 */
package com.elrebex.base.ui.popupWindow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.elrebex.base.R
import com.elrebex.base.svg.SvgPathParser
import com.elrebex.base.ui.ShapeImageCropView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.math.atan
import kotlin.math.cos

class CropPopupWindow(context: Context) : BaseBottomPopupWindow(context), View.OnClickListener {
    interface OnCropImageCompleteListener {
        /**
         * 获取裁剪后的图片,仅处理矩形
         */
        fun onCropImageComplete(
            imageUri: String,
            angel: Float,
            left: Float,
            top: Float,
            scale: Double
        )
    }

    /**
     * Size of the crop rectangle in path units. It also scales the translation into the reported
     * offsets.
     */
    private var pathWidth = 0
    private var pathHeight = 0
    private var onCropImageCompleteListener: OnCropImageCompleteListener? = null
    private var currentImageUri: String? = null
    /**
     * Crop view matrix taken right after setup, before any saved matrix is restored. It is null
     * until the image loads, and while it is null confirm is ignored.
     */
    private var initialMatrixValue: FloatArray? = null

    companion object {
        /**
         * Shared by every instance: the last confirmed matrix and the URI it belongs to. A later
         * image load compares this URI with currentImageUri.
         */
        @JvmStatic
        var matrixValue: FloatArray? = null //裁剪的矩阵
        @JvmStatic
        var imageUri: String? = null
    }

    override fun initView() {
        isFocusable = true
        setBackgroundDrawable(BitmapDrawable())
        width = -1
        height = -1
        contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_crop_image, null)
        contentView.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tvConfirmCrop).setOnClickListener(this)
        initData()
    }

    private fun initData() {}
    override fun onClick(v: View?) {
        if (v == contentView.findViewById<TextView>(R.id.tvConfirmCrop)) {
            // initialMatrixValue is only set once the image has loaded and the posted setup has
            // run. Confirming earlier is ignored.
            val initial = initialMatrixValue ?: return
            // Saving to the companion before reporting lets the next popup for the same URI start
            // from this crop.
            matrixValue = contentView.findViewById<ShapeImageCropView>(R.id.cropView).imageMatrix
            getRotateByMatrixValue(initial, matrixValue!!)
            imageUri = currentImageUri
            dismiss()
        }
        if (v == contentView.findViewById<TextView>(R.id.tvCancel)) {
            dismiss()
        }
    }

    fun setImagePath(path: String, width: Int, height: Int) {
        Glide.with(mContext).asBitmap().load(path)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    // The URI is stored only once the bitmap is ready. It is the value the saved
                    // matrix is matched against.
                    currentImageUri = path
                    setPathAndBitmap(resource, width, height)
                }
            })
    }

    fun setImageUrl(bitmap: String, width: Int, height: Int) {
        Glide.with(mContext).asBitmap().load(bitmap)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    currentImageUri = bitmap
                    setPathAndBitmap(resource, width, height)
                }
            })
    }

    private fun setPathAndBitmap(bitmap: Bitmap, pathWidth: Int, pathHeight: Int) {
        this.pathWidth = pathWidth
        this.pathHeight = pathHeight
        // With pathWidth 300 and pathHeight 200 the string is 0 0 300 200, a newline, then
        // M0,0L0,200L300,200L300,0z. That is a size line followed by a closed rectangle from the
        // origin through (0,200), (300,200) and (300,0).
        val pathData = String.format(
            "0 0 %s %s\nM0,0L0,%sL%s,%sL%s,0z",
            pathWidth,
            pathHeight,
            pathHeight,
            pathWidth,
            pathHeight,
            pathWidth
        )
        contentView.findViewById<ShapeImageCropView>(R.id.cropView)
            .post(Runnable {
                contentView.findViewById<ShapeImageCropView>(R.id.cropView).setImage(bitmap)
                contentView.findViewById<ShapeImageCropView>(R.id.cropView).setFrame(null, null)
                contentView.findViewById<ShapeImageCropView>(R.id.cropView).setOriginalMode(false)
                val parseResult = RectF()
                val path = SvgPathParser.parsePathAndBounds(pathData, parseResult)
                contentView.findViewById<ShapeImageCropView>(R.id.cropView).setCropPath(path)
                // Captured after the crop path is set and before the saved matrix is applied.
                // Later deltas are therefore measured from the fresh fit, not from the restored
                // crop.
                initialMatrixValue =
                    contentView.findViewById<ShapeImageCropView>(R.id.cropView).imageMatrix
                // Restores only when a matrix was saved and it was saved for exactly this URI
                // string.
                if (matrixValue != null && currentImageUri == imageUri) {
                    contentView.findViewById<ShapeImageCropView>(R.id.cropView)
                        .setmImageMatrix(matrixValue)
                }
            })
    }

    /**
     * 通过matrix获得图片缩放和旋转
     * @param initialValue 初始matrix数值
     * @param currentValue 改变后matrix数值
     */
    fun getRotateByMatrixValue(initialValue: FloatArray, currentValue: FloatArray) {
        val imageWidth =
            contentView.findViewById<ShapeImageCropView>(R.id.cropView).image.width
        val imageHeight =
            contentView.findViewById<ShapeImageCropView>(R.id.cropView).image.height
        // The values are read in Android Matrix order: [0] scale-x, [2] translate-x, [3] skew-y,
        // [5] translate-y. For rotation θ with uniform scale s, [0] = s·cosθ and [3] = s·sinθ. A
        // [0] of zero gives an infinite ratio, so atan yields 90 or -90.
        var currentRadian =
            atan((currentValue[3] / currentValue[0]).toDouble()) * (180 / Math.PI)
        // atan only covers -90..90, so a negative cosine adds 180. For s = 2 and θ = 120: [0] =
        // -1, [3] = 1.732, atan gives -60, then +180 gives 120 degrees, and scale =
        // hypot(-1, 1.732) = 2.
        if (currentValue[0] < 0) {
            currentRadian += 180.0
        }
        // Taking hypot of the cosine and sine terms removes the rotation and leaves the uniform
        // scale.
        val currentScale =
            Math.hypot(currentValue[0].toDouble(), currentValue[3].toDouble())
        val currentTransX = currentValue[2]
        val currentTransY = currentValue[5]
        var initialRadian =
            atan((initialValue[3] / initialValue[0]).toDouble()) * (180 / Math.PI)
        if (initialValue[0] < 0) {
            initialRadian += 180.0
        }
        val initialScale = Math.hypot(initialValue[0].toDouble(), initialValue[3].toDouble())
        val initialTransX = initialValue[2]
        val initialTransY = initialValue[5]
        // The scale is relative to the initial fit, and the translation is the movement since
        // setup. The angle reported below is the current absolute one from currentRadian.
        val scale = currentScale / initialScale
        val transX = currentTransX - initialTransX
        val transY = currentTransY - initialTransY
        var x = 0.0 // 裁剪框中心点距离图片中心点的偏移
        var y = 0.0
        // Comparing the image-to-path ratios picks the side with the smaller ratio as the one that
        // spans the frame. Example: a 1000x500 image on a 200x200 path gives 5 against 2.5, so 2.5
        // is used. With transX 100, currentScale 2 and initialScale 1 (scale 2), x = 100 / 2 / 2.5
        // * 2 = 40.
        if (imageWidth * 1.0f / pathWidth < imageHeight * 1.0f / pathHeight) {
            x = transX / currentScale / (imageWidth * 1.0 / pathWidth) * scale
            y = transY / currentScale / (imageWidth * 1.0 / pathWidth) * scale
        } else {
            x = transX / currentScale / (imageHeight * 1.0 / pathHeight) * scale
            y = transY / currentScale / (imageHeight * 1.0 / pathHeight) * scale
        }
        if (onCropImageCompleteListener != null) {
            // currentImageUri is set before the setup that fills initialMatrixValue. onClick only
            // gets here after that, so it is non-null.
            onCropImageCompleteListener!!.onCropImageComplete(
                currentImageUri!!,
                currentRadian.toFloat(),
                x.toFloat(),
                y.toFloat(),
                scale.toDouble()
            )
        }
        contentView.findViewById<ShapeImageCropView>(R.id.cropView).getScaleFromMatrix(
            contentView.findViewById<ShapeImageCropView>(R.id.cropView).mImageMatrix!!, FloatArray(2)
        )
    }

    fun setOnCropImageCompleteListener(onCropImageCompleteListener: OnCropImageCompleteListener) {
        this.onCropImageCompleteListener = onCropImageCompleteListener
    }
}
