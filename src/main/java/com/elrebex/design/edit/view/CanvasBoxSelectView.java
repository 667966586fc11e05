/*
 * Lets the user drag out a rectangle over a canvas editor, draws it as an outline while the finger
 * moves, and reports its bounds when the gesture ends. onTouchEvent fixes the anchor on the first
 * touch and rebuilds mSelectionRect from the anchor and the current point on each move. On lift or
 * cancel it divides the rectangle by the parent layout's zoom factor, passes it to the
 * BoxSelectListener and then empties it. dispatchDraw paints whatever rectangle is current, and
 * both the listener and the parent layout are optional and set from outside.
 */
package com.elrebex.design.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.design.util.ColorUtils;
import com.elrebex.design.util.DensityUtil;

public class CanvasBoxSelectView extends View {
    /**
     * Callbacks for one drag: onBoxSelectStart on the first touch, then onBoxSelected once at lift
     * or cancel, with coordinates in unzoomed canvas units.
     */
    public interface BoxSelectListener {
        void onBoxSelectStart();
        void onBoxSelected(float left, float top, float right, float bottom);
    }

    private CanvasEditLayout mParentEditLayout = null;
    private BoxSelectListener mBoxSelectListener = null;
    private RectF mSelectionRect = null;
    private float mStartX = 0;
    private float mStartY = 0;

    private Paint mSolidPaint = null;
    private Paint mDashedPaint = null;

    public CanvasBoxSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasBoxSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mSelectionRect = new RectF();

        // Paint for solid outline
        mSolidPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mSolidPaint.setStyle(Paint.Style.STROKE);
        mSolidPaint.setStrokeWidth(DensityUtil.dpToPxWithContext(getContext(), 1));
        mSolidPaint.setColor(ColorUtils.parseColor("#FFFFFF"));

        // Paint for dashed outline
        mDashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mDashedPaint.setStyle(Paint.Style.STROKE);
        mDashedPaint.setStrokeWidth(DensityUtil.dpToPxWithContext(context, 1));
        // Dash pattern of 5dp drawn then 4dp gap, starting at offset 0.
        DashPathEffect dashEffect = new DashPathEffect(new float[]{DensityUtil.dpToPxWithContext(context, 5), DensityUtil.dpToPxWithContext(context, 4)}, 0);
        mDashedPaint.setPathEffect(dashEffect);
        mDashedPaint.setColor(ColorUtils.parseColor("#4D4D4D"));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The rectangle is stroked twice, white first and the dashed gray on top, so the gaps
        // between dashes show white. An empty rectangle, as after a tap without movement or after
        // a finished gesture, draws nothing.
        if (mSelectionRect != null && !mSelectionRect.isEmpty()) {
            canvas.drawRect(mSelectionRect, mSolidPaint);
            canvas.drawRect(mSelectionRect, mDashedPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final int pointerIndex = event.getActionIndex();
        final float x = event.getX(pointerIndex);
        final float y = event.getY(pointerIndex);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Remember where we started (for dragging)
                mStartX = x;
                mStartY = y;

                if (mBoxSelectListener != null) {
                    mBoxSelectListener.onBoxSelectStart();
                }

                // Returning true for the down event keeps this view receiving the rest of the
                // gesture.
                return true;

            case MotionEvent.ACTION_MOVE:
                // min/max keep left <= right and top <= bottom whichever way the finger drags.
                // Starting at (200, 50) and moving to (80, 120) gives left 80, top 50, right 200,
                // bottom 120.
                mSelectionRect.left = Math.min(mStartX, x);
                mSelectionRect.right = Math.max(mStartX, x);
                mSelectionRect.top = Math.min(mStartY, y);
                mSelectionRect.bottom = Math.max(mStartY, y);

                invalidate();

                return true;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a pointer other than the last one leaves the selection in progress.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBoxSelectListener != null) {
                    // Screen coordinates are divided by the zoom so the listener gets canvas
                    // units: at zoom 2, a rectangle spanning 100 to 300 becomes 50 to 150. Without
                    // a parent layout the values pass through unchanged, and a tap with no move
                    // reports all zeros.
                    float zoomFactor = 1.0f;
                    if (mParentEditLayout != null) {
                        zoomFactor = mParentEditLayout.getZoomFactor();
                    }

                    mBoxSelectListener.onBoxSelected(mSelectionRect.left / zoomFactor,
                            mSelectionRect.top / zoomFactor, mSelectionRect.right / zoomFactor, mSelectionRect.bottom / zoomFactor);
                }

                // Emptied after reporting, so the outline disappears on the next draw and the next
                // gesture starts from nothing.
                mSelectionRect.setEmpty();

                invalidate();
                break;
        }
        return true;
    }

    public void setOnBoxSelectListener(BoxSelectListener listener) {
        mBoxSelectListener = listener;
    }

    public void setParentEditLayout(CanvasEditLayout parentEditLayout) {
        mParentEditLayout = parentEditLayout;
    }
}
