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
 * 游客提示对话框
 */
public class TouristTipDialog extends Dialog implements View.OnClickListener{

    public interface OnButtonClickListener {

        /**
         * 点击左边按钮
         */
        void onLeftButtonClick();

        /**
         * 点击右边按钮
         */
        void onRightButtonClick();
    }

    private TextView mTvTitle;
    private TextView mTvContent;

    private TextView mTvGiveUp;
    private TextView mTvSave;
    private View mDivider;

    private OnButtonClickListener mOnButtonClickListener;
    /**
     * After either button's listener runs, the dialog is closed by cancel(), not dismiss().
     */
    private boolean mAutoCancel = true; // default cancel the dialog.while the user clicks

    public TouristTipDialog(@NonNull Context context) {
        // The window width is fixed in the constructor. setMargin can override it later.
        super(context, R.style.dialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tip_tourist, null);
        setContentView(view);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvContent = view.findViewById(R.id.tv_content);

        mTvGiveUp = view.findViewById(R.id.tv_give_up);
        mTvSave = view.findViewById(R.id.tv_save);
        mDivider = view.findViewById(R.id.divider);

        mTvGiveUp.setOnClickListener(this);
        mTvSave.setOnClickListener(this);

        Window window =  getWindow();
        if(window != null)
        {
            WindowManager.LayoutParams params = window.getAttributes();
            int scrWidth = ScreenUtil.getRawScreenWidth(context);
            // This leaves a 41dp margin on each side, the same as setMargin(dp2px(41)).
            params.width = scrWidth - 2 * ScreenUtil.dp2px(41);
            window.setAttributes(params);
        }
    }

    /**
     * Posted so that getLineCount is read after the text has been laid out; before layout it can
     * be 0. Example: 3 lines of 60px each with dp2px(10) = 30px gives a height of 150px.
     */
    private void checkContentHeight() {
        mTvContent.post(new Runnable() {
            @Override
            public void run() {
                int height = mTvContent.getLineHeight() * mTvContent.getLineCount() - ScreenUtil.dp2px(10);
                ViewGroup.LayoutParams layoutParams = mTvContent.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = height;
                    mTvContent.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * The user click left button,then the method will be called
     */
    void clickLeftButton() {
        // cancel() runs before the listener, so the listener sees the dialog already closing. With
        // auto cancel off, the dialog stays open and the listener must close it.
        if (mAutoCancel) {
            cancel();
        }
        if (mOnButtonClickListener != null) {
            mOnButtonClickListener.onLeftButtonClick();
        }
    }

    /**
     * The user click right button,then the method will be called
     */
    void clickRightButton() {
        if (mAutoCancel) {
            cancel();
        }
        if (mOnButtonClickListener != null) {
            mOnButtonClickListener.onRightButtonClick();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.tv_give_up == id) {
            clickLeftButton();
        } else if (R.id.tv_save == id) {
            clickRightButton();
        }
    }

    /**
     * set whether the dialog can be auto cancel
     * @param autoCancel
     */
    public void setAutoCancel(boolean autoCancel) {
        mAutoCancel = autoCancel;
    }

    /**
     * set the dialog margin
     * @param margin
     */
    public void setMargin(int margin) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            int scrWidth = ScreenUtil.getRawScreenWidth(getContext());
            params.width = scrWidth - 2 * margin;
            window.setAttributes(params);
        }
    }

    /**
     * set the OnButtonClickListener
     * @param onButtonClickListener
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    /**
     * set title, content and button text
     * @param title
     * @param contentText
     * @param leftText
     * @param rightText
     */
    public void setText(String title, String contentText, String leftText, String rightText) {
        mTvTitle.setText(title);
        mTvContent.setText(contentText);
        mTvSave.setText(rightText);
        // A null or empty left text hides both the left button and the divider, leaving only the
        // right button.
        if(TextUtils.isEmpty(leftText)) {
            mTvGiveUp.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        } else {
            mTvGiveUp.setText(leftText);

            mTvGiveUp.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set title, content and button text from string resources
     * @param text        the title text id
     * @param textId      the content text id
     * @param leftTextId  the left button text id
     * @param rightTextId the right button text id
     */
    public void setText(@StringRes int text, @StringRes int textId, @StringRes int leftTextId, @StringRes int rightTextId) {
        // Every id is resolved with getString, so each one must be a valid string resource. An id
        // of 0 makes getString throw Resources.NotFoundException.
        setText(getContext().getString(text), getContext().getString(textId), getContext().getString(leftTextId), getContext().getString(rightTextId));
    }

    @Override
    public void show() {
        super.show();
    }
}
