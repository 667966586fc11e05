/*
 * An `AppCompatImageView` used for edit previews. Every constructor only forwards to the
 * superclass, so attributes and styles are handled entirely by the image view, and `onDraw` adds
 * nothing.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Drawing is the plain AppCompatImageView behaviour; onDraw adds nothing.
 */
public class EditPreviewView extends AppCompatImageView
{
    public EditPreviewView(Context context)
    {
        super(context);
    }

    public EditPreviewView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EditPreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

    }
}
