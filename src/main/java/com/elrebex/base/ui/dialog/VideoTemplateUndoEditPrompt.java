/*
 * Shows a small fixed-width prompt asking whether to keep editing a video template or drop the
 * edits. The constructor inflates the layout, points its three clickable views at onClick and sets
 * the window width. onClick dismisses the prompt for every one of them, and only the discard
 * option then notifies the listener given through setListener.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

public class VideoTemplateUndoEditPrompt extends Dialog implements View.OnClickListener
{
    private OnUndoEditListener mListener = null;

    public VideoTemplateUndoEditPrompt(@NonNull Context context)
    {
        // Defaults to a transparent, title-less dialog style.
        this(context, R.style.dialog_transparent_notitle);
    }

    public VideoTemplateUndoEditPrompt(@NonNull Context context, int themeResId)
    {
        super(context, themeResId);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_template_undo_edit_prompt, null);
        setContentView(contentView);

        contentView.findViewById(R.id.imgv_undo_template_edit_close).setOnClickListener(this);
        //继续编辑
        contentView.findViewById(R.id.btn_undo_template_edit_continue).setOnClickListener(this);
        //放弃编辑，直接使用模板
        contentView.findViewById(R.id.txt_undo_template_edit_discard).setOnClickListener(this);

        Window window = getWindow();
        // Without a window the click listeners are already wired, so only the width setting is
        // skipped.
        if (window == null)
        {
            return;
        }

        WindowManager.LayoutParams wl = window.getAttributes();
        //设置宽
        wl.width = ScreenUtil.dp2px(269);
        window.setAttributes(wl);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.imgv_undo_template_edit_close || id == R.id.btn_undo_template_edit_continue)
        {
            dismiss();
        } else if (id == R.id.txt_undo_template_edit_discard)
        {
            // Dismissing first means the prompt is gone before the listener reacts.
            dismiss();
            if (mListener != null)
            {
                mListener.onDiscardEdit();
            }
        }
    }

    public void setListener(OnUndoEditListener listener)
    {
        // A null argument is ignored, so an existing listener cannot be cleared this way.
        if (listener == null)
        {
            return;
        }
        mListener = listener;
    }


    public interface OnUndoEditListener
    {
        void onDiscardEdit();
    }
}
