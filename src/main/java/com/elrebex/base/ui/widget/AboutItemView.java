package com.elrebex.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A contact row of the about page: setting_name is the label and setting_desc the value, such as a
 * QQ group number or an email address, which the page copies on click.
 */
public class AboutItemView extends SettingItemView
{
    public AboutItemView(Context context)
    {
        super(context);
    }

    public AboutItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public String getItemValue()
    {
        return getDesc();
    }
}
