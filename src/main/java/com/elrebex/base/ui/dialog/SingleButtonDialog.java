/*
 * Plain dialog with one content text and one button that only dismisses it. Every constructor
 * calls initView after the superclass constructor, so the view fields are ready before
 * setButtonText or setContentText can be called.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

public class SingleButtonDialog extends Dialog {
    private Button btnOk;
    private TextView tvContent;

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_single_button, null, false);
        setContentView(rootView);

        Window window =  getWindow();
        if(window != null)
        {
            WindowManager.LayoutParams params = window.getAttributes();
            int scrWidth = ScreenUtil.getRawScreenWidth(getContext());
            // The width leaves a 41 dp margin on each side of the raw screen width. For example,
            // if dp2px(41) gives 123 on a 1080-pixel screen, the width is 1080 - 246 = 834.
            params.width = scrWidth - 2 * ScreenUtil.dp2px(41);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        tvContent = rootView.findViewById(R.id.tvContent);

        btnOk = rootView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button offers no callback hook to callers; tapping it only dismisses the
                // dialog.
                dismiss();
            }
        });
    }

    public SingleButtonDialog(@NonNull Context context) {
        super(context);
        initView();
    }

    public SingleButtonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    protected SingleButtonDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public void setButtonText(String buttonText) {
        btnOk.setText(buttonText);
    }

    public void setContentText(CharSequence contentText) {
        // LinkMovementMethod makes ClickableSpans in the given CharSequence respond to taps, so
        // callers can pass spanned text that contains links.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(contentText);
    }
}
