/*
 * Shows a before/after comparison of two bitmaps split by a vertical divider, with the main bitmap
 * on the left and the compare bitmap on the right. The setters store the source bitmaps and
 * request a layout; onLayout then rescales them to fit the view and centres them, and onDraw crops
 * each one at the divider. mComparePercent is the state that touch, the animator and drawing all
 * share: 0 shows only the main bitmap and 1 shows only the compare bitmap. Touch input moves the
 * divider only after a press lands on the cursor, and it is ignored while an animation is running.
 */
package com.elrebex.base.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.ScreenUtil;

public class PhotoCompareView extends View {
    private Paint mPaint;

    /**
     * Source bitmaps as supplied by the caller; the mShow* fields below are their scaled copies,
     * sized to fit the view.
     */
    private Bitmap mBitmap = null;
    private Bitmap mCompareBitmap = null;

    private Bitmap mShowBitmap = null;
    private Bitmap mShowCompareBitmap = null;

    private Bitmap mCursorBitmap = null;
    private Bitmap mBeforeCmpDescBitmap = null;
    private Bitmap mAfterCmpDescBitmap = null;

    /**
     * The fraction of the shown width given to the compare bitmap, kept in 0..1 by
     * setComparePercent.
     */
    private float mComparePercent = 0.0f;
    private ValueAnimator mAnimation = null;
    /**
     * Set only by an ACTION_DOWN that lands on the cursor, and cleared on ACTION_UP or
     * ACTION_CANCEL, so a drag that starts away from the divider does nothing.
     */
    private boolean mCanTouchCompare = false;

    public PhotoCompareView(Context context) {
        this(context, null);
    }

    public PhotoCompareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoCompareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        // The default cursor comes from resources; setCursorBitmap can replace it, and while it is
        // null, touch is ignored.
        mCursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_compare_cursor);
    }

    // 把屏幕上的点转换为图片上的坐标
    private float[] convertTouchPtToShowPt(float x, float y) {
        float[] pt = new float[]{x, y};

        if (mShowBitmap != null) {
            Matrix matrix = new Matrix();
            // The shown bitmap is drawn centred, so this matrix is only that centring offset. Its
            // inverse subtracts the offset, which turns view coordinates into bitmap coordinates.
            matrix.postTranslate((getWidth() - mShowBitmap.getWidth()) / 2.0f, (getHeight() - mShowBitmap.getHeight()) / 2.0f);

            Matrix invertMatrix = new Matrix();
            matrix.invert(invertMatrix);
            invertMatrix.mapPoints(pt);
        }

        return pt;
    }

    private void updateShowBitmapAndInvalidate() {
        if (mBitmap == null) {
            return;
        }

        mShowBitmap = mBitmap;
        // Fit-inside scale. For a 1080x1920 view and a 2160x2880 bitmap, min(0.5, 0.667) = 0.5
        // gives a shown size of 1080x1440, drawn at y offset 240.
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        if (scale != 1.0f) {
            mShowBitmap = ImageUtil.scaleBitmap(mBitmap, scale, scale);
        }

        if (mCompareBitmap != null) {
            // The compare bitmap is stretched to exactly the shown size, even if its aspect ratio
            // differs, so that the crops in onDraw line up pixel for pixel.
            mShowCompareBitmap = Bitmap.createScaledBitmap(mCompareBitmap, mShowBitmap.getWidth(), mShowBitmap.getHeight(), true);
        }
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Bitmap getCompareBitmap() {
        return mCompareBitmap;
    }

    public float getComparePercent() {
        return mComparePercent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mShowBitmap == null) {
            return;
        }

        // 绘制before
        int beforeWidth = (int) (mShowBitmap.getWidth() * (1.0f - mComparePercent));
        if (beforeWidth > 0) {
            Bitmap beforeBitmap = Bitmap.createBitmap(mShowBitmap, 0, 0, beforeWidth, mShowBitmap.getHeight());
            canvas.drawBitmap(beforeBitmap, (getWidth() - mShowBitmap.getWidth()) / 2.0f, (getHeight() - mShowBitmap.getHeight()) / 2.0f, mPaint);
        }

        // 计算得到分割线的X坐标
        if (mShowCompareBitmap != null) {
            float cursorX = (getWidth() - mShowBitmap.getWidth()) / 2.0f + beforeWidth;
            float cursorY = (getHeight() - mShowBitmap.getHeight()) / 2.0f;

            int afterWidth = (int) (mShowCompareBitmap.getWidth() * mComparePercent);
            // 绘制after
            if (afterWidth > 0) {
                // The right-hand part is taken from the compare bitmap's own right edge: here
                // columns 810..1080, which match the space left of the divider.
                Bitmap afterBitmap = Bitmap.createBitmap(mShowCompareBitmap, mShowCompareBitmap.getWidth() - afterWidth, 0, afterWidth, mShowCompareBitmap.getHeight());
                canvas.drawBitmap(afterBitmap, cursorX, cursorY, mPaint);
            }

            // 绘制分割线
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(ScreenUtil.dp2px(2));
            canvas.drawLine(cursorX, cursorY, cursorX, cursorY + mShowBitmap.getHeight(), paint);

            // 绘制cursor
            if (mCursorBitmap != null) {
                canvas.drawBitmap(mCursorBitmap,
                        cursorX - mCursorBitmap.getWidth() / 2.0f,
                        cursorY + mShowBitmap.getHeight() / 2.0f - mCursorBitmap.getHeight() / 2.0f,
                        mPaint);
            }

            // 绘制比较说明图片
            if (mBeforeCmpDescBitmap != null) {
                canvas.drawBitmap(mBeforeCmpDescBitmap,
                        (getWidth() - mShowBitmap.getWidth()) / 2.0f + ScreenUtil.dp2px(13.0f),
                        (getHeight() - mShowBitmap.getHeight()) / 2.0f + ScreenUtil.dp2px(11.0f), mPaint);
            }

            if (mAfterCmpDescBitmap != null) {
                canvas.drawBitmap(mAfterCmpDescBitmap,
                        (getWidth() + mShowBitmap.getWidth()) / 2.0f - mAfterCmpDescBitmap.getWidth() - ScreenUtil.dp2px(13.0f),
                        (getHeight() - mShowBitmap.getHeight()) / 2.0f + ScreenUtil.dp2px(11.0f), mPaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // setBitmap and setCompareBitmap only request a layout, so the scaled copies are rebuilt
        // here, once the view size is known.
        updateShowBitmapAndInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true even when nothing can be dragged keeps the gesture stream coming to this
        // view.
        if (mShowBitmap == null || mShowCompareBitmap == null || mCursorBitmap == null) {
            return true;
        }

        if (mAnimation != null && mAnimation.isRunning()) {
            return true;
        }

        int action = event.getActionMasked();
        int pointIndex = event.getActionIndex();
        // 获得坐标系转换
        float[] pts = convertTouchPtToShowPt(event.getX(pointIndex), event.getY(pointIndex));
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The hit box is centred on the divider, is as wide as the cursor bitmap and spans
                // the full image height, all in bitmap coordinates.
                RectF cursorRectF = new RectF(mShowBitmap.getWidth() * (1.0f - mComparePercent) - mCursorBitmap.getWidth() / 2.0f,
                        0.0f,
                        mShowBitmap.getWidth() * (1.0f - mComparePercent) + mCursorBitmap.getWidth() / 2.0f,
                        mShowBitmap.getHeight());
                if (cursorRectF.contains(pts[0], pts[1])) {
                    mCanTouchCompare = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCanTouchCompare) {
                    // A finger at x = 270 on a 1080-wide image gives 0.25, so the compare share
                    // becomes 0.75. Points outside the image are clamped by setComparePercent.
                    float percent = pts[0] / mShowBitmap.getWidth();
                    setComparePercent(1.0f - percent, false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCanTouchCompare = false;
                break;
            default:
                break;
        }
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, and the previous bitmap stays shown.
        if (bitmap == null) {
            return;
        }

        mBitmap = bitmap;
        requestLayout();
    }

    public void setCompareBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        mCompareBitmap = bitmap;
        requestLayout();
    }

    public void setCursorBitmap(Bitmap bitmap) {
        mCursorBitmap = bitmap;
        invalidate();
    }

    public void setCompareDescBitmap(Bitmap beforeBitmap, Bitmap afterBitmap) {
        mBeforeCmpDescBitmap = beforeBitmap;
        mAfterCmpDescBitmap = afterBitmap;
        invalidate();
    }

    public void setComparePercent(float percent, boolean animator) {
        // Clamps to 0..1 before either path, so the animator never targets a value outside that
        // range.
        if (percent < 0) {
            percent = 0;
        } else if (percent > 1) {
            percent = 1;
        }

        if (animator) {
            if (mAnimation != null) {
                mAnimation.cancel();
            }
            mAnimation = ValueAnimator.ofFloat(mComparePercent, percent);
            // The duration is proportional to distance: going from 0.2 to 0.7 takes 500 ms. Any
            // running animation is cancelled first, so only one drives mComparePercent.
            mAnimation.setDuration((int) (Math.abs(mComparePercent - percent) * 1000));
            mAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mComparePercent = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimation.start();
        } else {
            mComparePercent = percent;
            invalidate();
        }
    }
}
