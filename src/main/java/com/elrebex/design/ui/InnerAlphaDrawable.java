/*
 * Wraps another drawable and cuts a transparent hole through it in the shape of a path. draw
 * renders the wrapped drawable into an offscreen layer, clears the path area in that layer, and
 * then merges the layer back onto the canvas. With no path, or an empty one, it draws the wrapped
 * drawable directly.
 */
package com.elrebex.design.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

/**
 * 可内部Alpha镂空的Drawable
 */
public class InnerAlphaDrawable extends Drawable {
    private Paint mPaint = null;
    private Drawable mAlphaDrawable = null;
    private Path mAlphaPath = null;

    public InnerAlphaDrawable(Drawable drawable) {
        mAlphaDrawable = drawable;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * 设置Alpha的路径
     * @param path
     */
    public void setAlphaPath(Path path) {
        // The path is used in canvas coordinates, not relative to getBounds(), and it is kept by
        // reference.
        mAlphaPath = path;
    }

    @Override
    public void draw(Canvas canvas) {
        mAlphaDrawable.setBounds(getBounds());
        if (mAlphaPath == null || mAlphaPath.isEmpty()) {
            mAlphaDrawable.draw(canvas);
            return;
        }

        // The separate layer confines the CLEAR below to the wrapped drawable's pixels; drawn
        // directly on the canvas, it would also erase whatever lies beneath.
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
        mAlphaDrawable.draw(canvas);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(mAlphaPath, mPaint);
        // Reset so that the next draw's saveLayer, which reuses this paint, composites normally.
        mPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlphaDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mAlphaDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // A hole makes part of the result transparent even when the wrapped drawable is opaque.
        if (mAlphaPath != null && !mAlphaPath.isEmpty()) {
            return PixelFormat.TRANSLUCENT;
        }
        return mAlphaDrawable.getOpacity();
    }
}
