package com.elrebex.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform date picker under the name the layouts use. Months are 0-based, as in
 * updateDate(1990, 0, 1) for 1 January 1990.
 */
public class DatePicker extends android.widget.DatePicker
{
    public DatePicker(Context context)
    {
        super(context);
    }

    public DatePicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
