/*
 * Draws a horizontal dial bar that slides under a fixed pointer as the user drags, and turns the
 * drag into a whole-degree value. onTouchEvent measures each move from the touch-down point and
 * snaps the bar offset to steps of DISTANCE_PER_DEGREE pixels, clamped to ±1890 pixels (±90
 * steps). It then invalidates, and onDraw reads the same offset to place the bar.
 * OnModifyDegreeListener hears about the start on touch down, each changed degree during the move,
 * and the end on up or cancel.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

/**
 * 旋转度数盘
 */
public class RotateDegreeView extends View
{
    /**
     * Pixels of bar movement per degree; used both as the snap step and as the divisor that turns
     * offset into degree.
     */
    private final int DISTANCE_PER_DEGREE = 21;
    private Bitmap mDegreeBarBitmap = null;
    private Bitmap mDegreePointerBitmap = null;

    /**
     * Bar offset captured at touch down; each move adds the whole drag since touch down to it, not
     * an incremental delta.
     */
    private int mPreOffsetDistance = 0;
    /**
     * Current bar offset in pixels; after any applied move it is a multiple of DISTANCE_PER_DEGREE
     * within -1890..1890.
     */
    private int mOffsetDistance = 0;
    private float mTouchDownX = 0;
    private int mPreDegree = 0;
    private int mDegree = 0;

    private OnModifyDegreeListener mListener = null;

    private Paint mPaint = null;

    public RotateDegreeView(Context context)
    {
        this(context, null);
    }

    public RotateDegreeView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RotateDegreeView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        BitmapFactory.Options option = new BitmapFactory.Options();
        // With inScaled false the bitmaps keep the resource's pixel size instead of being scaled
        // to screen density, so offsets stay in bitmap pixels.
        option.inScaled = false;
        mDegreeBarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_degree_bar, option);
        mDegreePointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_degree_pointer, option);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (mDegreeBarBitmap != null)
        {
            Matrix matrix = new Matrix();
            // Centres the bar, nudged 2dp left and 6dp up, before the second translate shifts it
            // horizontally by the drag offset.
            matrix.postTranslate((canvas.getWidth() - mDegreeBarBitmap.getWidth()) / 2f - ScreenUtil.dp2px(2),
                    (canvas.getHeight() - mDegreeBarBitmap.getHeight()) / 2f - ScreenUtil.dp2px(6));
            matrix.postTranslate(mOffsetDistance, 0);
            canvas.drawBitmap(mDegreeBarBitmap, matrix, mPaint);
        }

        if (mDegreePointerBitmap != null)
        {
            // The pointer never moves: it is centred horizontally with its bottom edge 8dp above
            // the view's bottom.
            canvas.drawBitmap(mDegreePointerBitmap, (canvas.getWidth() - mDegreePointerBitmap.getWidth()) / 2f,
                    canvas.getHeight() - mDegreePointerBitmap.getHeight() - ScreenUtil.dp2px(8), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                {
                    mTouchDownX = event.getX(event.getActionIndex());
                    // Snapshot the offset so this drag is measured from where the bar stood when
                    // the finger went down.
                    mPreOffsetDistance = mOffsetDistance;

                    if (mListener != null)
                    {
                        mListener.onModifyDegreeStart();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                {
                    float moveX = event.getX(event.getActionIndex());
                    // A finger still less than one step from the touch-down point leaves the
                    // offset and degree unchanged.
                    if (Math.abs(moveX - mTouchDownX) < DISTANCE_PER_DEGREE)
                    {
                        break;
                    }

                    mOffsetDistance = mPreOffsetDistance + Math.round(moveX - mTouchDownX);
                    // Snap to the nearest step, e.g. previous offset 0 and drag +50: 50/21 ≈ 2.38
                    // rounds to 2, giving 42.
                    mOffsetDistance = Math.round(mOffsetDistance / (float)DISTANCE_PER_DEGREE) * DISTANCE_PER_DEGREE;
                    // 1890 is 90 × 21, so the clamp keeps the degree within -90..90.
                    if (mOffsetDistance < -1890)
                    {
                        mOffsetDistance = -1890;
                    }
                    else if (mOffsetDistance > 1890)
                    {
                        mOffsetDistance = 1890;
                    }
                    mPreDegree = mDegree;
                    // Negated, so dragging the bar right gives a negative degree: offset 42 gives
                    // -2.
                    mDegree = - mOffsetDistance / DISTANCE_PER_DEGREE;
                    if(mListener != null)
                    {
                        // Report only when the snapped degree changed, so moves within the same
                        // step do not repeat the callback.
                        if(mDegree != mPreDegree)
                        {
                            mListener.onModifyRotateDegree(mDegree);
                        }
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null)
                {
                    mListener.onModifyDegreeEnd();
                }
                break;
            default:
                break;
        }
        // Consume every event so MOVE and UP keep arriving. The end callback fires on
        // ACTION_UP or ACTION_CANCEL.
        return true;
    }

    public void setListener(OnModifyDegreeListener listener)
    {
        mListener = listener;
    }

    public interface OnModifyDegreeListener
    {
        void onModifyDegreeStart();

        void onModifyRotateDegree(int degree);

        void onModifyDegreeEnd();
    }
}
