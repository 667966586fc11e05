/*
 * Draws a wrapped drawable and, when a path is set, cuts a fully transparent hole in the shape of
 * that path. Alpha and colour filter are forwarded to the wrapped drawable, and the wrapper
 * reports itself as translucent whenever a hole exists.
 */
package com.elrebex.base.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 内部镂空状态的Drawable
 */
public class InnerAlphaDrawable extends Drawable
{
    private Drawable mAlphaDrawable;
    /**
     * Serves as the layer paint and as the hole-cutting paint; under CLEAR only the path's
     * coverage matters, not its white colour.
     */
    private Paint mPaint = null;
    private Path mAlphaPath = null;

    public InnerAlphaDrawable(Drawable drawable)
    {
        mAlphaDrawable = drawable;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        // Bounds are copied on every draw so the wrapped drawable always follows this one's
        // bounds.
        mAlphaDrawable.setBounds(getBounds());
        if (mAlphaPath == null || mAlphaPath.isEmpty())
        {
            mAlphaDrawable.draw(canvas);
            return;
        }

        // The hole is cleared inside an offscreen layer, so CLEAR erases only the wrapped drawable
        // and not what the canvas held before.
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
        mAlphaDrawable.draw(canvas);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(mAlphaPath, mPaint);

        mPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha)
    {
        mAlphaDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter)
    {
        mAlphaDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        return (mAlphaPath == null || mAlphaPath.isEmpty()) ? mAlphaDrawable.getOpacity() : PixelFormat.TRANSLUCENT;
    }

    /**
     * Does not redraw by itself; the caller must request it, as InnerAlphaView does with
     * invalidateSelf.
     */
    public void setAlphaPath(Path path)
    {
        mAlphaPath = path;
    }
}
