/*
 * Shows a two-button prompt built from a fixed layout: the constructor inflates it, wires both
 * buttons to onClick and sets the window width to the screen width less 41 dp on each side.
 * onClick maps the clicked view id to the left or right handler, each of which first cancels the
 * dialog when auto-cancel is on and then notifies the optional listener. setText fills the message
 * and buttons, hiding the left button and its divider when no left text is given.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

/**
 * @desc 是否保存弹窗
 */
public class BaseTipDialog extends Dialog implements View.OnClickListener {
    private OnButtonClickListener mOnButtonClickListener;
    private TextView mTvContent;
    private TextView mTvGiveUp;
    private TextView mTvSave;
    /**
     * When true, the default, either button cancels the dialog before the listener runs; when
     * false the listener has to close it.
     */
    private boolean mAutoCancel = true;
    private View mDivider;


    public BaseTipDialog(@NonNull Context context) {
        super(context, R.style.dialog);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tip_base, null);
        setContentView(view);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
        mTvGiveUp = (TextView) view.findViewById(R.id.tv_give_up);
        mTvSave = (TextView) view.findViewById(R.id.tv_save);
        mDivider = view.findViewById(R.id.divider);

        mTvGiveUp.setOnClickListener(this);
        mTvSave.setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams defaultParams = window.getAttributes();
            // For example, a raw screen width of 1080 and a dp2px(41) result of 123 give 1080 -
            // 246 = 834 px.
            defaultParams.width = ScreenUtil.getRawScreenWidth(context) - ScreenUtil.dp2px(41) * 2;
            window.setAttributes(defaultParams);
        }
    }

    private void checkContentHeight() {
        mTvContent.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when getLineCount reflects the wrapped text;
                // e.g. 3 lines of 50 px with dp2px(10) = 30 give a height of 120.
                int height = mTvContent.getLineHeight() * mTvContent.getLineCount() - ScreenUtil.dp2px(10);
                ViewGroup.LayoutParams params = mTvContent.getLayoutParams();
                if (params != null) {
                    params.height = height;
                    mTvContent.setLayoutParams(params);
                }
            }
        });
    }

    void clickLeftButton() {
        if (mAutoCancel) {
            cancel();
        }
        if (mOnButtonClickListener != null) {
            mOnButtonClickListener.onLeftButtonClick();
        }
    }

    void clickRightButton() {
        if (mAutoCancel) {
            cancel();
        }
        if (mOnButtonClickListener != null) {
            mOnButtonClickListener.onRightButtonClick();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_give_up == id) {
            clickLeftButton();
        } else if (R.id.tv_save == id) {
            clickRightButton();
        }
    }

    public void setAutoCancel(boolean autoCancel) {
        mAutoCancel = autoCancel;
    }

    public void setMargin(int margin) {
        Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams defaultParams = window.getAttributes();
            // Replaces the constructor's width; margin is in pixels and is taken from both sides,
            // e.g. 1080 - 2 × 40 = 1000.
            defaultParams.width = ScreenUtil.getRawScreenWidth(getContext()) - (margin * 2);
            window.setAttributes(defaultParams);
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    public void setText(String textContent, String btnLeftText, String btnRightText) {
        mTvContent.setText(textContent);
        mTvSave.setText(btnRightText);
        // Null or empty left text hides the left button and the divider, leaving only the right
        // button; the right text is always applied.
        if (TextUtils.isEmpty(btnLeftText)) {
            mTvGiveUp.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        } else {
            mTvGiveUp.setText(btnLeftText);
            mTvGiveUp.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Resolves each resource and delegates, so every id must name an existing string.
     */
    public void setText(@StringRes int textToastRes, @StringRes int textLeft, @StringRes int textRight) {
        setText(getContext().getString(textToastRes), getContext().getString(textLeft), getContext().getString(textRight));
    }

    public interface OnButtonClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }
}
