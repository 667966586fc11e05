package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

/**
 * Shows a mark: style 0 draws the mark image itself; style 1 (blur) and 2 (mosaic) draw the page
 * background under the mark, blurred or pixelated, only where the mark image is opaque. The
 * position and rotation tell which part of the background lies under the view.
 */
public class CanvasMarkView extends View {
    private Bitmap mMarkBitmap = null;
    private Bitmap mMarkBgBitmap = null;
    private Bitmap mEffectBitmap = null;
    private int mMarkStyle = 0;
    private float mMarkX = 0;
    private float mMarkY = 0;
    private float mMarkRotate = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CanvasMarkView(Context context) {
        super(context);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMarkBitmap(Bitmap bitmap) {
        mMarkBitmap = bitmap;
        invalidate();
    }

    public void setMarkStyle(int style) {
        if (mMarkStyle != style) {
            mMarkStyle = style;
            mEffectBitmap = null;
        }
        invalidate();
    }

    public void setMarkBgBitmap(Bitmap bitmap) {
        mMarkBgBitmap = bitmap;
        mEffectBitmap = null;
        invalidate();
    }

    public void setMarkPosition(float x, float y) {
        mMarkX = x;
        mMarkY = y;
        invalidate();
    }

    public void setMarkRotate(float rotate) {
        mMarkRotate = rotate;
        invalidate();
    }

    /**
     * The background made coarse: mosaic blocks of 1/40 of its width, or a blur from a 1/10
     * copy drawn back smoothly.
     */
    public static Bitmap makeEffectBitmap(Bitmap source, int style) {
        if (source == null || style == 0) {
            return source;
        }
        int width = Math.max(1, Math.min(source.getWidth(), style == 2 ? 40 : source.getWidth() / 10));
        int height = Math.max(1, Math.round((float) width * source.getHeight() / source.getWidth()));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, style != 2);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), style != 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMarkBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Rect dst = new Rect(0, 0, getWidth(), getHeight());
        if (mMarkStyle == 0 || mMarkBgBitmap == null) {
            canvas.drawBitmap(mMarkBitmap, null, dst, mPaint);
            return;
        }
        if (mEffectBitmap == null) {
            mEffectBitmap = makeEffectBitmap(mMarkBgBitmap, mMarkStyle);
        }
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.save();
        // Undo the view's own turn and position so the background lines up with the page.
        canvas.rotate(-mMarkRotate, getWidth() / 2.0f, getHeight() / 2.0f);
        canvas.translate(-mMarkX, -mMarkY);
        canvas.drawBitmap(mEffectBitmap, 0, 0, mPaint);
        canvas.restore();
        canvas.drawBitmap(mMarkBitmap, null, dst, mMaskPaint);
        canvas.restoreToCount(saveCount);
    }
}
