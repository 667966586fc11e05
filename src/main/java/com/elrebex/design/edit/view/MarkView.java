/*
 * Draws a mark bitmap stretched over the content area, either as is (style 0) or as a stencil. In
 * styles 1 and 2, the mark's alpha shape is filled with a filtered copy of a background bitmap
 * through SRC_IN inside an offscreen layer. updateMarkResult rebuilds that copy with GPUImage
 * whenever the background or the style changes. Offset and rotation only position the copy at draw
 * time.
 */
package com.elrebex.design.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.e.c_2;
import jp.co.cyberagent.android.gpuimage.e.e_2;

public class MarkView extends ContentDecorView {
    private int markStyle = 0;
    private Bitmap markBitmap = null;
    private Bitmap markBgBitmap = null;
    /**
     * Holds the unfiltered background itself for any style other than 1 or 2.
     */
    private Bitmap markResultBitmap = null;
    private float offsetX3 = 0;
    private float offsetY3 = 0;
    private float markRotate = 0;
    private Paint paint = null;

    public MarkView(Context context) {
        this(context, null);
    }

    public MarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public void setMarkOffset(float offsetX, float offsetY) {
        this.offsetX3 = offsetX;
        this.offsetY3 = offsetY;
        updateMeasuredSize();
    }

    /**
     * Runs the GPUImage filter on the calling thread; nothing happens until a background bitmap is
     * set.
     */
    protected void updateMarkResult() {
        if (markBgBitmap == null) {
            return;
        }
        markResultBitmap = markBgBitmap;
        if (1 == markStyle) {
            c_2 filter = new c_2(5.0f);
            GPUImage gpuImage = new GPUImage(getContext());
            gpuImage.setFilter(filter);
            gpuImage.setImage(markBgBitmap);
            markResultBitmap = gpuImage.getBitmapWithFilterApplied();
        } else if (2 == markStyle) {
            e_2 filter = new e_2();
            filter.t(30f);
            GPUImage gpuImage = new GPUImage(getContext());
            gpuImage.setFilter(filter);
            gpuImage.setImage(markBgBitmap);
            markResultBitmap = gpuImage.getBitmapWithFilterApplied();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (markBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(contentWidth / markBitmap.getWidth(), contentHeight / markBitmap.getHeight());
        if (markStyle == 0) {
            canvas.drawBitmap(markBitmap, matrix, paint);
        } else if (1 == markStyle || 2 == markStyle) {
            if (markResultBitmap == null) {
                return;
            }

            // The offscreen layer makes SRC_IN combine the background only with the mark, not with
            // what is already drawn below the view.
            int layerID = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(markBitmap, matrix, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Matrix tempMatrix = new Matrix();
            // The background point at offset plus content centre lands on the content centre,
            // rotated by -markRotate; e.g. offset (100, 50), content 400x300: background pixel
            // (300, 200) is drawn at (200, 150).
            tempMatrix.postRotate(-markRotate, offsetX3 + contentWidth / 2, offsetY3 + contentHeight / 2);
            tempMatrix.postTranslate(-offsetX3, -offsetY3);
            canvas.drawBitmap(markResultBitmap, tempMatrix, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(layerID);
        }
    }

    public void setMarkBgBitmap(Bitmap bitmap) {
        this.markBgBitmap = bitmap;
        updateMarkResult();
        updateMeasuredSize();
    }

    public void setMarkBitmap(Bitmap markBitmap) {
        this.markBitmap = markBitmap;
        updateMeasuredSize();
    }

    public void setMarkRotate(float rotate) {
        this.markRotate = rotate;
        updateMeasuredSize();
    }

    /**
     * Restyling reruns the filter on the stored background.
     */
    public void setMarkStyle(int style) {
        this.markStyle = style;
        updateMarkResult();
        updateMeasuredSize();
    }
}
