package com.elrebex.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A bound-account row: setting_name names the account (phone, WeChat, QQ, email, Google) and the
 * description shows the bind action, set through setDesc.
 */
public class AccountManagerItemView extends SettingItemView
{
    public AccountManagerItemView(Context context)
    {
        super(context);
    }

    public AccountManagerItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
