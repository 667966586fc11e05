/*
 * A bare View subclass whose four constructors pass their arguments straight to the matching View
 * constructors; it adds no drawing, measuring or state of its own, so it behaves as a plain View.
 */
package com.elrebex.design.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SimpleProgressBar extends View {
    public SimpleProgressBar(Context context) {
        super(context);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
