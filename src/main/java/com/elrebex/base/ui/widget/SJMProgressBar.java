/*
 * An image view that plays the looping `animation_drawable_loading` animation. The drawable is
 * loaded in a runnable posted from each constructor. After that, `setVisibility` starts the
 * animation when the view is `VISIBLE` and stops it for any other value.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.elrebex.base.R;

public class SJMProgressBar extends AppCompatImageView
{
    private AnimationDrawable mAnimationDrawable;

    public SJMProgressBar(@NonNull Context context)
    {
        super(context);
        initView();
    }

    public SJMProgressBar(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public SJMProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        // Until this runnable runs, `mAnimationDrawable` is null, so visibility changes made
        // before then only affect the view.
        post(()->{
            Resources resources = getContext().getResources();
            mAnimationDrawable = (AnimationDrawable) resources.getDrawable(R.drawable.animation_drawable_loading);
            setImageDrawable(mAnimationDrawable);
            // Handles a view that was already visible when the drawable arrived, since no
            // `setVisibility` call follows to start it.
            if (getVisibility() == VISIBLE)
            {
                mAnimationDrawable.start();
            }
        });
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        // The drawable is only loaded once the posted initialisation has run
        if (mAnimationDrawable == null)
        {
            return;
        }
        if(visibility == VISIBLE)
        {
            mAnimationDrawable.start();
        }
        else
        {
            mAnimationDrawable.stop();
        }
    }
}
