/*
 * A bare `View` subclass. Every constructor forwards to `View` and nothing else is added, so there
 * is no drawing, progress state or attribute handling beyond what `View` itself provides from XML.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class SimpleProgressBar extends View
{

    public SimpleProgressBar(Context context)
    {
        super(context);
    }

    public SimpleProgressBar(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SimpleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public SimpleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
