/*
 * Title bar built from an inflated layout with a title, a back icon and an optional right-side
 * text. When created from XML it reads the title, right text, colours and back icon from the
 * TitleBar styleable attributes. The right text is hidden unless the attribute gives non-empty
 * text. Clicking the back icon calls OnBackBtnClickListener if one is set, otherwise it finishes
 * the hosting Activity when the context is one. setTvRightText and setTvRightColor also make the
 * right text visible.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

public class TitleBar extends ConstraintLayout implements View.OnClickListener {

    public interface OnBackBtnClickListener {
        void onBackBtnClick();
    }

    private OnBackBtnClickListener onBackBtnClickListener;
    /**
     * Protected so subclasses can work with the inflated child views.
     */
    protected TextView tvTitle;
    protected TextView tvRight;
    protected ImageView ivBack;
    protected FrameLayout frameContainer;
    protected LinearLayout llTitleBarParentLayout;
    protected TextView tvBack;

    /**
     * Unlike the other constructors this one does not call initView, so no layout is inflated and
     * the view fields stay null.
     */
    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void showRightText() {
        tvRight.setVisibility(VISIBLE);
    }

    protected void initView(AttributeSet attrs) {
        // 2dp elevation gives the bar its own shadow.
        setElevation(ScreenUtil.dp2px(2));
        LayoutInflater.from(getContext()).inflate(R.layout.view_title_bar, this, true);
        tvTitle = findViewById(R.id.tvTitle);
        tvRight = findViewById(R.id.tvRight);
        ivBack = findViewById(R.id.ivBack);
        frameContainer = findViewById(R.id.container);
        llTitleBarParentLayout = findViewById(R.id.llTitleBarParentLayout);
        ivBack.setOnClickListener(this);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);
            String title = typedArray.getString(R.styleable.TitleBar_title);
            String rightText = typedArray.getString(R.styleable.TitleBar_right_text);
            ColorStateList colorStateList = typedArray.getColorStateList(R.styleable.TitleBar_rightTextColor);
            // -1 marks "not given" for both the colour and the resource id; only other values
            // override the layout's defaults.
            int titleColor = typedArray.getColor(R.styleable.TitleBar_titleTextColor, -1);
            int resource = typedArray.getResourceId(R.styleable.TitleBar_left_icon, -1);
            if (colorStateList != null) {
                tvRight.setTextColor(colorStateList);
            }
            if (resource != -1) {
                ivBack.setImageResource(resource);
            }
            if (titleColor != -1) {
                tvTitle.setTextColor(titleColor);
            }
            // The right text shows only when the attribute gives non-empty text.
            if (TextUtils.isEmpty(rightText)) {
                tvRight.setVisibility(GONE);
            } else {
                tvRight.setVisibility(VISIBLE);
            }
            tvRight.setText(rightText);
            tvTitle.setText(title);
            // Recycle only after the last read from the typed array.
            typedArray.recycle();
        }
    }

    public void setOnBackBtnClickListener(OnBackBtnClickListener onBackBtnClickListener) {
        this.onBackBtnClickListener = onBackBtnClickListener;
    }

    public void setOnRightTextViewOnClickListener(OnClickListener onClickListener) {
        // Replaces any click listener already set on the right text.
        tvRight.setOnClickListener(onClickListener);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitle(@StringRes int titleRes) {
        setTitle(getResources().getString(titleRes));
    }

    public void setRightTextColor(@ColorInt int color) {
        tvRight.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon has this view registered as its click listener.
        if (v == tvBack || v == ivBack) {
            if (onBackBtnClickListener != null) {
                onBackBtnClickListener.onBackBtnClick();
            } else {
                // Without a listener, back closes the screen when the context is an Activity; any
                // other context leaves the click with no effect.
                Context context = getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }
    }

    /**
     * 设置左边返回按钮是否可用
     */
    public void setLeftEnable(boolean enable) {
        ivBack.setEnabled(enable);
    }

    public void setTvRightText(String title) {
        tvRight.setText(title);
        // Setting the right text also shows it, even if the XML attribute left it hidden.
        showRightText();
    }

    public void setTvRightColor(@ColorInt int color) {
        tvRight.setTextColor(color);
        showRightText();
    }

    /**
     * 设置右边文本是否可用
     */
    public void setTvRightEnable(boolean enable) {
        tvRight.setEnabled(enable);
    }
}
