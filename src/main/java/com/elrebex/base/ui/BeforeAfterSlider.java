package com.elrebex.base.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The guide's before/after comparison: the before image on the left of a draggable slider and the
 * after image on its right (PhotoCompareView does the splitting and dragging).
 */
public class BeforeAfterSlider extends PhotoCompareView {
    private ValueAnimator mSweepAnimator;

    public BeforeAfterSlider(Context context) {
        super(context);
    }

    public BeforeAfterSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBeforeImage(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public void setAfterImage(Bitmap bitmap) {
        setCompareBitmap(bitmap);
    }

    public void setSliderThumb(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        setCursorBitmap(bitmap);
    }

    /**
     * Sweeps the slider across to show the after image, back to the before image, and on to the
     * middle, taking duration milliseconds in all. A touch stops it.
     */
    public void startAnimations(long duration) {
        if (mSweepAnimator != null) {
            mSweepAnimator.cancel();
        }
        mSweepAnimator = ValueAnimator.ofFloat(0f, 1f, 0f, 0.5f);
        mSweepAnimator.setDuration(duration);
        mSweepAnimator.addUpdateListener(animation -> setComparePercent((float) animation.getAnimatedValue(), false));
        mSweepAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSweepAnimator != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mSweepAnimator.cancel();
        }
        return super.onTouchEvent(event);
    }
}
