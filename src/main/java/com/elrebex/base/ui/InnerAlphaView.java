/*
 * A FrameLayout whose background can have a transparent hole cut along a given path, done by
 * wrapping that background in InnerAlphaDrawable.
 */
package com.elrebex.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InnerAlphaView extends FrameLayout
{
    private InnerAlphaDrawable mBackground = null;

    public InnerAlphaView(@NonNull Context context)
    {
        this(context, null);
    }

    public InnerAlphaView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public InnerAlphaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initView();
    }

    @SuppressLint("NewApi")
    private void initView()
    {
        // Runs in the constructor after any XML background is applied, so that background gets
        // wrapped; with none, a transparent colour is wrapped. A background set later replaces the
        // wrapper, and paths then no longer affect what is shown.
        mBackground = new InnerAlphaDrawable(getBackground() != null ? getBackground() : new ColorDrawable(Color.TRANSPARENT));
        setBackground(mBackground);
    }

    public void setAlphaAreaPath(Path path)
    {
        // A null or empty path is ignored, so this method cannot remove an existing hole.
        if (path == null || path.isEmpty())
        {
            return;
        }

        mBackground.setAlphaPath(path);
        mBackground.invalidateSelf();
    }
}
