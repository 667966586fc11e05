/*
 * A horizontal progress bar preset to show a determinate value from 0 to 100.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar of a download's progress, from 0 to 100.
 */
public class DownloadProgressView extends ProgressBar
{
    public DownloadProgressView(Context context)
    {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs)
    {
        // The style attribute gives the horizontal bar look instead of the default spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }
}
