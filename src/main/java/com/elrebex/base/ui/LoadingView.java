/*
 * A ProgressBar that always spins without a set progress, whichever constructor creates it, since
 * the one-argument form calls the two-argument one.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate spinning progress shown while something loads.
 */
public class LoadingView extends ProgressBar
{
    public LoadingView(Context context)
    {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setIndeterminate(true);
    }
}
