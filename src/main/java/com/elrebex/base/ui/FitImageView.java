/*
 * An ImageView that takes its height from the layout and sets its width from the drawable's aspect
 * ratio, rounded up; with no drawable it measures as a normal ImageView.
 */
package com.elrebex.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class FitImageView extends ImageView
{
    public FitImageView(Context context)
    {
        super(context);
    }

    public FitImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable drawable = getDrawable();
        if (drawable != null)
        {
            // 按图片宽高比，由高度推算宽度
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // For example, height 100 with a 300x150 drawable gives ceil(100 * 300 / 150) = 200;
            // the width spec is ignored.
            int width = (int) Math.ceil((float) height * (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight());
            setMeasuredDimension(width, height);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
