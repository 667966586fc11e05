/*
 * Wraps another drawable and, when a non-empty path is set, draws the drawable into an offscreen
 * layer, then erases that path to transparency with a CLEAR transfer mode. Alpha, color filter and
 * opacity are passed straight through to the wrapped drawable.
 */
package com.elrebex.design.edit.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

public class CanvasAlphaDrawable extends Drawable
{
    private Paint mPaint = null;
    private Drawable mAlphaDrawable = null;
    private Path mAlphaPath = null;

    public CanvasAlphaDrawable(Drawable drawable)
    {
        mAlphaDrawable = drawable;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
    }

    public void setAlphaPath(Path path)
    {
        mAlphaPath = path;
    }

    @Override
    public void draw(Canvas canvas)
    {
        mAlphaDrawable.setBounds(getBounds());
        // With no path, or an empty one, the offscreen layer is skipped and the drawable is drawn
        // directly.
        if(mAlphaPath == null || mAlphaPath.isEmpty())
        {
            mAlphaDrawable.draw(canvas);
            return;
        }

        // The offscreen layer, sized to the whole canvas, keeps CLEAR from erasing what lies
        // beneath. Only the drawable's pixels are cut before the layer is composited back.
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
        mAlphaDrawable.draw(canvas);

        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(mAlphaPath, mPaint);
        // Resets the transfer mode so that mPaint goes back to plain drawing for its later use as
        // the layer paint.
        mPaint.setXfermode(null);

        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha)
    {
        mAlphaDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        mAlphaDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        // Opacity is taken from the wrapped drawable as is.
        return mAlphaDrawable.getOpacity();
    }
}
