/*
 * Turns raw touches into drag and pinch callbacks for a MaskTouchListener, and shows a bitmap
 * through an AlphaAreaDrawable that wraps the view's background. onTouchEvent tracks the gesture
 * in touchMode: 0 idle, 1 single-finger drag, 2 two-finger pinch. The lastX, lastY and
 * lastDistance fields carry each move's baseline, so the listener gets deltas and ratios relative
 * to the previous event rather than to the gesture's start.
 */
package com.elrebex.design.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CanvasMaskView extends View
{
    private AlphaAreaDrawable alphaDrawable = null;
    private MaskTouchListener touchListener = null;
    // 当前触控模式
    private int touchMode = 0;
    // 上次触摸位置X
    private float lastX = 0.0f;
    // 上次触摸位置Y
    private float lastY = 0.0f;
    // 上次双指缩放距离
    private float lastDistance = 1.0f;

    public CanvasMaskView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CanvasMaskView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // getBackground() is read before setBackground, so the drawable wraps whatever background
        // the layout attributes gave the view.
        alphaDrawable = new AlphaAreaDrawable(getBackground());
        setBackground(alphaDrawable);
    }

    public void setTouchListener(MaskTouchListener touchListener)
    {
        // A null argument is ignored, so once a listener is set it cannot be cleared through this
        // method.
        if(touchListener == null)
        {
            return;
        }
        this.touchListener = touchListener;
    }

    //获取两个点的距离
    private float getPointerDistance(MotionEvent event)
    {
        // Reads pointer indices 0 and 1, so it is only called from branches that run with at least
        // two pointers down.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        return distance;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false while locked means the event is not consumed; on ACTION_DOWN the view
        // then gets no further events of that gesture.
        if(touchListener != null && touchListener.isTouchLocked())
        {
            return false;
        }

        int maskedAction = event.getActionMasked();
        // For ACTION_MOVE the action index is 0, so drag deltas follow the first pointer.
        int pointerIndex = event.getActionIndex();
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);
        switch (maskedAction)
        {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                lastX = x;
                lastY = y;

                if(touchListener != null)
                {
                    touchListener.onTouchDown();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                lastDistance = getPointerDistance(event);
                break;

            case MotionEvent.ACTION_MOVE:

                if (1 == touchMode)
                {
                    float dx = x - lastX;
                    float dy = y - lastY;

                    if(touchListener != null)
                    {
                        touchListener.onMove(dx, dy);
                    }

                    lastX = x;
                    lastY = y;

                }
                else if(2 == touchMode)
                {
                    float distance = getPointerDistance(event);
                    // Ratio against the previous move, not the gesture start: fingers going from
                    // 100px to 120px apart give onScale(1.2), and then 120px to 132px gives 1.1.
                    float scale = distance / lastDistance;

                    if(touchListener != null)
                    {
                        touchListener.onScale(scale);
                    }
                    lastDistance = distance;
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture: mode 0 makes later moves of the
                // remaining finger produce no drag until a new ACTION_DOWN.
                touchMode = 0;
                if(touchListener != null)
                {
                    touchListener.onTouchUp();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                if(touchListener != null)
                {
                    touchListener.onTouchUp();
                }
                break;

            default:
                break;
        }

        // Every event that gets past the lock check is consumed, including ones that fall to the
        // default branch.
        return true;
    }

    public void setAlphaAreaBitmap(Bitmap bitmap)
    {
        alphaDrawable.setBitmap(bitmap);
    }

    public void setAlphaAreaMatrix(Matrix matrix)
    {
        alphaDrawable.setMatrix(matrix);
    }
}
