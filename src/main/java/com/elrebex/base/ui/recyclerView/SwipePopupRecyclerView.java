package com.elrebex.base.ui.recyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list inside a swipe popup (SwipeBottomPopupWindow), which hands itself in through
 * setOnTouchListener. The list scrolls its items while it can scroll in the finger's direction;
 * a vertical drag past its end, such as pulling down at the top, drags the popup instead.
 */
public class SwipePopupRecyclerView extends RecyclerView
{
    private OnTouchListener mPopupTouchListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDraggingPopup;

    public SwipePopupRecyclerView(Context context)
    {
        this(context, null);
    }

    public SwipePopupRecyclerView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener)
    {
        mPopupTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (mPopupTouchListener == null)
        {
            return super.dispatchTouchEvent(event);
        }

        int action = event.getActionMasked();
        if (MotionEvent.ACTION_DOWN == action)
        {
            mDraggingPopup = false;
            mDownX = event.getRawX();
            mDownY = event.getRawY();
        }
        else if (MotionEvent.ACTION_MOVE == action && !mDraggingPopup)
        {
            float dx = event.getRawX() - mDownX;
            float dy = event.getRawY() - mDownY;
            // dy > 0 pulls down, which needs the list to be able to scroll up (-1), and the other way round.
            if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx) && !canScrollVertically(dy > 0 ? -1 : 1))
            {
                mDraggingPopup = true;
                // The list lets go of the gesture, and the popup measures the drag from here.
                MotionEvent copy = MotionEvent.obtain(event);
                copy.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(copy);
                copy.setAction(MotionEvent.ACTION_DOWN);
                mPopupTouchListener.onTouch(this, copy);
                copy.recycle();
            }
        }

        if (mDraggingPopup)
        {
            mPopupTouchListener.onTouch(this, event);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
