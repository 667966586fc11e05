/*
 * Bottom, full-width text-entry dialog that hands the typed text to a listener on confirm. The
 * constructor inflates the layout, wires the confirm button and sets the window to keep the
 * keyboard open and resize above it. Callers can pre-fill the field with setDefaultEditText and
 * register a listener before show, which focuses the field.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.elrebex.base.R;

public class VideoTemplateTextEditDialog extends Dialog {
    private EditText mEditText = null;
    private OnTextEditListener mListener = null;

    public interface OnTextEditListener {
        void onGetEditText(String text);
    }

    public VideoTemplateTextEditDialog(@NonNull Context context) {
        this(context, R.style.dialog_transparent_notitle);
    }


    public VideoTemplateTextEditDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_template_text_edit, null);
        setContentView(dialogView);

        mEditText = dialogView.findViewById(R.id.et_template_text_edit_content);
        // Confirm always dismisses; the text is passed on only when a listener is set.
        dialogView.findViewById(R.id.txt_template_text_edit_confirm).setOnClickListener(view -> {
            if (mListener != null && mEditText.getText() != null) {
                mListener.onGetEditText(mEditText.getText().toString());
            }
            dismiss();
        });

        // 设置窗口属性
        Window window = getWindow();
        // Without a window the constructor stops here, leaving the default width, gravity and
        // keyboard mode.
        if(window == null) return;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        // ALWAYS_VISIBLE opens the keyboard when the window gains focus, and ADJUST_RESIZE shrinks
        // the window so the bottom-anchored field stays above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setDefaultEditText(String defaultText) {
        if (defaultText != null) {
            mEditText.setText(defaultText);
            // The cursor goes after the last character, so a 5-character default puts it at index
            // 5; a null default leaves the field unchanged.
            mEditText.setSelection(defaultText.length());
            mEditText.requestFocus();
        }
    }

    public void setListener(OnTextEditListener listener) {
        // A null listener is ignored, so a listener that has been set cannot be cleared through
        // this method.
        if (listener == null) return;
        mListener = listener;
    }

    @Override
    public void show() {
        super.show();
        mEditText.requestFocus();
    }
}
