/*
 * A settings row with an icon, a name and a description, plus either a sub-icon (normal type) or a
 * switch (switch type). The two-argument constructor reads the attributes first, because `mType`
 * decides which layout `initView` inflates, and then fills the views from those attributes. The
 * one-argument constructor reads nothing, so it always inflates the normal layout with no values.
 * Both constructors set a white background.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.elrebex.base.R;

public class SettingItemView extends FrameLayout
{
    /**
     * These are the values of the `setting_type` attribute.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_SWITCH = 1;

    protected ImageView mIvIcon;
    protected TextView mTvName;
    protected TextView mTvDesc;
    private ImageView mIvSubIcon;
    private SwitchCompat mSwitch;

    private String mSettingName;
    private String mSettingDesc;
    private Drawable mIcon;
    private Drawable mSubIcon;

    private int mType = TYPE_NORMAL;

    public SettingItemView(@NonNull Context context)
    {
        super(context);
        initView();
        setBackgroundColor(Color.WHITE);
    }

    public SettingItemView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        // The order matters. `initAttrs` sets `mType` before `initView` uses it, and `initValue`
        // needs the views that `initView` found.
        initAttrs(attrs);
        initView();
        initValue();
        setBackgroundColor(Color.WHITE);
    }

    private void initAttrs(AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            if (array != null)
            {
                mSettingName = array.getString(R.styleable.SettingItemView_setting_name);
                mSettingDesc = array.getString(R.styleable.SettingItemView_setting_desc);
                mIcon = array.getDrawable(R.styleable.SettingItemView_setting_icon);
                mSubIcon = array.getDrawable(R.styleable.SettingItemView_setting_sub_icon);
                mType = array.getInteger(R.styleable.SettingItemView_setting_type, TYPE_NORMAL);
                array.recycle();
            }
        }
    }

    private void initValue()
    {
        if (mIcon != null)
        {
            mIvIcon.setImageDrawable(mIcon);
        }
        if (!TextUtils.isEmpty(mSettingName))
        {
            mTvName.setText(mSettingName);
        }
        if (!TextUtils.isEmpty(mSettingDesc))
        {
            mTvDesc.setText(mSettingDesc);
        }
        // `mIvSubIcon` is looked up only in the normal layout, so it stays null for switch rows
        // and the sub-icon is ignored there.
        if (mSubIcon != null && mIvSubIcon != null)
        {
            mIvSubIcon.setImageDrawable(mSubIcon);
        }
    }

    private void initView()
    {
        // Any type other than 1 falls back to the normal layout.
        if (TYPE_SWITCH == mType)
        {
            initViewSwitch();
        }
        else
        {
            initViewNormal();
        }
    }

    private void initViewNormal()
    {
        View.inflate(getContext(), R.layout.item_setting, this);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mIvSubIcon = (ImageView) findViewById(R.id.iv_sub_icon);
    }

    private void initViewSwitch()
    {
        View.inflate(getContext(), R.layout.item_setting_switch, this);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mSwitch = (SwitchCompat) findViewById(R.id.sc_item);
    }

    public String getDesc()
    {
        // Returns whatever the description view currently shows, not the stored `mSettingDesc`.
        return mTvDesc.getText().toString();
    }

    public void setDesc(String desc)
    {
        mSettingDesc = desc;
        mTvDesc.setText(desc);
    }

    public void setName(String name)
    {
        mSettingName = name;
        mTvName.setText(name);
    }

    public void setSwitchChecked(boolean checked)
    {
        // For type values other than 0 and 1, the normal layout is inflated and `mSwitch` stays
        // null, so the type check alone is not enough.
        if (TYPE_NORMAL != mType && mSwitch != null)
        {
            mSwitch.setChecked(checked);
        }
    }
}
