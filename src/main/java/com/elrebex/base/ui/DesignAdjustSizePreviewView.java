/*
 * Previews a content bitmap over a background bitmap, which is drawn unscaled at the view origin.
 * The content is scaled by mContentScale and then shifted by mContentTransX/Y. The scale changes
 * only through setContentTransform, while one-finger drags change the translation. Each drag step
 * is clamped by correctTranslate, and the clamped translation goes to the listener. Touches are
 * ignored until both bitmaps are set.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DesignAdjustSizePreviewView extends View
{
    private Bitmap mBackgroundBitmap = null;

    private Bitmap mContentBitmap = null;

    private float mContentScale = 1.0f;

    private float mContentTransX = 0.0f;

    private float mContentTransY = 0.0f;

    /**
     * Position of the tracked pointer at the previous event; each drag delta is measured from it.
     */
    private float mPreTouchX = 0.0f;

    private float mPreTouchY = 0.0f;

    private Paint mPaint = null;

    private OnAdjustTransformListener mListener = null;

    public interface OnAdjustTransformListener
    {
        void OnAdjustTranslateChanged(float translateX, float translateY);
    }

    public DesignAdjustSizePreviewView(Context context)
    {
        this(context, null);
    }

    public DesignAdjustSizePreviewView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DesignAdjustSizePreviewView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap)
    {
        mBackgroundBitmap = backgroundBitmap;
        invalidate();
    }

    public void setContentBitmap(Bitmap contentBitmap)
    {
        mContentBitmap = contentBitmap;
        invalidate();
    }

    public void setContentTransform(float scale, float transX, float transY)
    {
        // Values are stored as given and are not clamped until the next drag runs
        // correctTranslate.
        mContentScale = scale;
        mContentTransX = transX;
        mContentTransY = transY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(mBackgroundBitmap != null)
        {
            canvas.drawBitmap(mBackgroundBitmap, 0, 0, mPaint);
        }
        if(mContentBitmap != null)
        {
            // postScale then postTranslate makes the translation apply in view pixels, independent
            // of scale. Example: scale 2 and transX 10 map bitmap x 5 to view x 20.
            Matrix matrix = new Matrix();
            matrix.postScale(mContentScale, mContentScale);
            matrix.postTranslate(mContentTransX, mContentTransY);
            canvas.drawBitmap(mContentBitmap, matrix, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(mBackgroundBitmap == null || mContentBitmap == null)
        {
            // Returning false while either bitmap is missing means this view does not take the
            // gesture.
            return false;
        }
        int action = event.getActionMasked();
        // For ACTION_MOVE the action index is 0, so the drag follows the pointer at index 0.
        int activeIndex = event.getActionIndex();
        float x = event.getX(activeIndex);
        float y = event.getY(activeIndex);
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                mPreTouchX = x;
                mPreTouchY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            {
                // The reference point is reset whenever a pointer goes down or up, so the content
                // does not jump. When the pointer at index 0 lifts, the one at index 1 takes its
                // place, so its position is used; otherwise index 0's position is used.
                int nextIndex = action == MotionEvent.ACTION_POINTER_UP && activeIndex == 0 ? 1 : 0;
                mPreTouchX = event.getX(nextIndex);
                mPreTouchY = event.getY(nextIndex);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                float translateX = x - mPreTouchX;
                float translateY = y - mPreTouchY;
                mContentTransX += translateX;
                mContentTransY += translateY;
                // Clamping happens before notifying, so the listener only ever sees bounded
                // values.
                correctTranslate();
                if(mListener != null)
                {
                    mListener.OnAdjustTranslateChanged(mContentTransX, mContentTransY);
                }

                mPreTouchX = x;
                mPreTouchY = y;
                invalidate();
                break;
            }
        }

        return true;
    }

    /**
     * Bounds use the bitmap's drawn size, its pixel size times mContentScale. If it is narrower
     * than the view, it stays fully inside, within [0, w - bw]. If it is wider, it stays covering
     * the view. Example: view 1000, bitmap 600 at scale 2 keeps trans in [-200, 0].
     */
    private void correctTranslate()
    {
        // A missing or zero-sized bitmap leaves the translation unchanged.
        if(mContentBitmap == null || mContentBitmap.getWidth() <= 0 || mContentBitmap.getHeight() <= 0)
        {
            return;
        }

        float minTranslateX;
        float maxTranslateX;
        float minTranslateY;
        float maxTranslateY;

        if(mContentBitmap.getWidth() * mContentScale <= getWidth())
        {
            minTranslateX = 0;
            maxTranslateX = getWidth() - mContentBitmap.getWidth() * mContentScale;
        }
        else
        {
            minTranslateX = getWidth() - mContentBitmap.getWidth() * mContentScale;
            maxTranslateX = 0;
        }

        if(mContentBitmap.getHeight() * mContentScale <= getHeight())
        {
            minTranslateY = 0;
            maxTranslateY = getHeight() - mContentBitmap.getHeight() * mContentScale;
        }
        else
        {
            minTranslateY = getHeight() - mContentBitmap.getHeight() * mContentScale;
            maxTranslateY = 0;
        }

        // A NaN bound, for example from a NaN scale, skips the clamp for that side. else-if is
        // enough because the minimum never exceeds the maximum, so only one bound can be crossed.
        if(!Float.isNaN(minTranslateX) && mContentTransX < minTranslateX)
        {
            mContentTransX = minTranslateX;
        }
        else if(!Float.isNaN(maxTranslateX) && mContentTransX > maxTranslateX)
        {
            mContentTransX = maxTranslateX;
        }

        if(!Float.isNaN(minTranslateY) && mContentTransY < minTranslateY)
        {
            mContentTransY = minTranslateY;
        }
        else if(!Float.isNaN(maxTranslateY) && mContentTransY > maxTranslateY)
        {
            mContentTransY = maxTranslateY;
        }
    }

    public void setOnAdjustTransformListener(OnAdjustTransformListener listener)
    {
        mListener = listener;
    }
}
