/*
 * Shows a confirmation dialog holding a text field and two buttons, with the window sized during
 * setup to the screen width less 16 dp on each side. Each button notifies the optional listener
 * first, the confirm button passing the field's current text, and then cancels the dialog.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

/**
 * @Description: 确认删除账号
 */
public class ConfirmDeleteAccountDialog extends Dialog implements View.OnClickListener {
    private TextView tvCancel, tvConfirm;
    private EditText etContent;
    private OnDialogButtonClickListener onDialogButtonClickListener;

    public ConfirmDeleteAccountDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        initView();
    }

    public ConfirmDeleteAccountDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    protected ConfirmDeleteAccountDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    /**
     * Called from every constructor, so the views and click wiring exist before any setter or
     * show; the layout must contain tv_give_up, tv_save and etContent.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm_delete_account, null);
        setContentView(view);

        Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams defaultParams = window.getAttributes();

            // For example, a raw width of 1080 and dp2px(16) = 48 give 1080 - 96 = 984 px, with
            // the height following the content.
            defaultParams.width = ScreenUtil.getRawScreenWidth(getContext()) - ScreenUtil.dp2px(16) * 2;
            defaultParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(defaultParams);
        }

        tvCancel = (TextView) view.findViewById(R.id.tv_give_up);
        tvConfirm = (TextView) view.findViewById(R.id.tv_save);
        etContent = (EditText) view.findViewById(R.id.etContent);

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference; the listener runs before cancel, so the typed text is
        // read before the dialog closes, and with no listener a click only closes the dialog.
        if (view == tvCancel) {
            if (onDialogButtonClickListener != null) onDialogButtonClickListener.cancelClick();
            cancel();
        }
        if (view == tvConfirm) {
            // Passes the field's text even when it is empty; any check on it is left to the
            // listener.
            if (onDialogButtonClickListener != null) onDialogButtonClickListener.confirmClick(etContent.getText().toString());
            cancel();
        }
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener onDialogButtonClickListener) {
        this.onDialogButtonClickListener = onDialogButtonClickListener;
    }

    public interface OnDialogButtonClickListener {
        void cancelClick();
        void confirmClick(String content);
    }
}
