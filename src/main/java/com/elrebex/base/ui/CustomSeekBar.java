/*
 * Horizontal slider that draws a 2dp track, white up to the thumb and grey after it, with a white
 * circular thumb. The thumb's centre maps linearly to mProgress within [miniProgress,
 * maxProgress]. The track is inset by the thumb radius at both ends so the thumb stays inside the
 * view. Touches set the progress from the finger's x and report start, change and stop to the
 * listener, while setProgress clamps the value but notifies no one. The range comes from the
 * maxValue and miniValue XML attributes or from the setters, which do not redraw.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;

/**
 * 一个自定义实现的SeekBar
 */

public class CustomSeekBar extends View
{
    private Paint mPaint;

    private RectF mRectF;

    private Path mPath;

    /**
     * Thumb radius in pixels; it also sets how far both track ends are inset from the view edges.
     */
    private int mRadius = ScreenUtil.dp2px(6);

    /**
     * Whole-number progress, kept inside the range by setProgress and by the clamping in
     * onTouchEvent.
     */
    private int mProgress;

    private float maxProgress = 100;

    private float miniProgress = 0;

    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    public interface OnSeekBarChangeListener
    {
        public void onStartTrackingTouch(CustomSeekBar seekBar);

        public void onStopTrackingTouch(CustomSeekBar seekBar);

        public void onProgressChanged(CustomSeekBar seekBar, int progress);
    }

    public CustomSeekBar(Context context)
    {
        super(context);
        init(null);
    }

    public CustomSeekBar(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs)
    {
        if(attrs != null)
        {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);
            // Falls back to 100 and 0 when the attributes are absent.
            maxProgress = typedArray.getInt(R.styleable.CustomSeekBar_maxValue, 100);
            miniProgress = typedArray.getInt(R.styleable.CustomSeekBar_miniValue, 0);
            typedArray.recycle();
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectF = new RectF();
        mPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        mPaint.setColor(ConvertUtil.convertColorToInt("#ffffff"));
        // Example: width 212, radius 6 and progress 25 in 0..100 give 6 + 200 * 0.25 = 56, the
        // reverse of the touch mapping.
        int x = (int) (mRadius + (width - 2 * mRadius) * ((mProgress - miniProgress) / (maxProgress - miniProgress)));
        int y = height / 2;
        // The white part runs from the left track end to the thumb centre, 2dp tall and centred
        // vertically.
        mRectF.set(mRadius, y - ScreenUtil.dp2px(1), x, y + ScreenUtil.dp2px(1));
        mPath.addRoundRect(mRectF, ScreenUtil.dp2px(1), ScreenUtil.dp2px(1), Path.Direction.CW);
        canvas.drawPath(mPath, mPaint);

        mPaint.setColor(ConvertUtil.convertColorToInt("#666666"));
        mRectF.set(x, y - ScreenUtil.dp2px(1), width - mRadius, y + ScreenUtil.dp2px(1));
        // The path is reset so it holds only the grey rectangle from the thumb to the right track
        // end.
        mPath.reset();
        mPath.addRoundRect(mRectF, ScreenUtil.dp2px(1), ScreenUtil.dp2px(1), Path.Direction.CW);
        canvas.drawPath(mPath, mPaint);

        mPaint.setColor(ConvertUtil.convertColorToInt("#ffffff"));
        // The thumb is drawn last so it covers the join between the two track parts.
        canvas.drawCircle(x, y, mRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int width = getMeasuredWidth();
        float x = event.getX();
        // Clamping keeps progress within [miniProgress, maxProgress] when the finger leaves the
        // track. Example: width 212, radius 6, x 56, range 0..100 gives 25, truncated by the cast.
        x = Math.max(mRadius, x);
        x = Math.min(width - mRadius, x);
        float percent = (x - mRadius) / (width - 2 * mRadius);
        mProgress = (int) (miniProgress + (maxProgress - miniProgress) * percent);
        // Progress is updated and redrawn before the listener check, so the bar follows the finger
        // even with no listener; returning true keeps the gesture's later events coming.
        invalidate();
        if(mOnSeekBarChangeListener == null)
        {
            return true;
        }

        int action = event.getAction();
        switch (action)
        {
            // Down reports start and then the first value, and move reports each new value. Up and
            // cancel report only stop, even though the release position has already updated
            // mProgress.
            case MotionEvent.ACTION_DOWN:
                mOnSeekBarChangeListener.onStartTrackingTouch(this);
                mOnSeekBarChangeListener.onProgressChanged(this, mProgress);
                break;
            case MotionEvent.ACTION_MOVE:
                mOnSeekBarChangeListener.onProgressChanged(this, mProgress);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOnSeekBarChangeListener.onStopTrackingTouch(this);
                break;
        }

        return true;
    }

    public int getProgress()
    {
        return mProgress;
    }

    public void setProgress(int progress)
    {
        // Out-of-range values are clamped, and no listener is called. Example: range 0..100 turns
        // 150 into 100.
        this.mProgress = progress;
        if(this.mProgress > maxProgress)
        {
            this.mProgress = (int) maxProgress;
        }
        if(this.mProgress < miniProgress)
        {
            this.mProgress = (int) miniProgress;
        }
        invalidate();
    }

    public void setRadius(int radius)
    {
        this.mRadius = radius;
        invalidate();
    }

    public void setMaxProgress(float maxProgress)
    {
        // Does not redraw or re-clamp the current progress; the new range takes effect at the next
        // draw or touch. setMiniProgress behaves the same way.
        this.maxProgress = maxProgress;
    }

    public void setMiniProgress(float miniProgress)
    {
        this.miniProgress = miniProgress;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener)
    {
        this.mOnSeekBarChangeListener = onSeekBarChangeListener;
    }
}
