/*
 * Draws an SVGModel's path in a light grey, anti-aliased fill. The path is scaled uniformly to fit
 * the padded content area and centred in it. Assigning svgModel triggers a redraw. Each onDraw
 * pass rebuilds the matrix and writes the transformed path into a reused destination Path, so the
 * model's own path is left unchanged.
 */
package com.elrebex.design.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import com.elrebex.design.model.SVGModel
import kotlin.math.min

class SvgImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var svgModel: SVGModel? = null
        set(value) {
            field = value
            invalidate()
        }

    private var mDestPath = Path()
    private val mPaint = Paint()
    private val mMatrix = Matrix()

    init {
        mPaint.isAntiAlias = true
        mPaint.color = Color.parseColor("#cccccc")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val svgModel = svgModel ?: return
        val srcPath = svgModel.path ?: return
        val srcBoundRect = svgModel.rect ?: return
        val targetWidth = width - paddingLeft - paddingRight
        val targetHeight = height - paddingTop - paddingBottom
        mMatrix.reset()
        // The smaller ratio makes the whole bounds fit. For example, a 200x100 content area and
        // 50x50 bounds give min(4, 2) = 2.
        val scale = min(targetWidth / srcBoundRect.width(), targetHeight / srcBoundRect.height())
        mMatrix.setScale(scale, scale, srcBoundRect.centerX(), srcBoundRect.centerY())
        // Scaling is about the bounds' centre, so this translation only moves that centre to the
        // middle of the padded area.
        mMatrix.postTranslate(paddingLeft + targetWidth / 2f - srcBoundRect.centerX(), paddingTop + targetHeight / 2f - srcBoundRect.centerY())
        srcPath.transform(mMatrix, mDestPath)
        canvas.drawPath(mDestPath, mPaint)
    }
}
