/*
 * Small popup offering "copy to current page" and "copy to other page" actions, each forwarded to
 * OnEditCopyListener. Its width comes from a dimension resource and its height wraps the content.
 * Being focusable and outside-touchable, it closes when the user touches elsewhere. Picking an
 * action does not dismiss it, so the caller must close it.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elrebex.base.R;

public class EditCopyWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private Activity mActivity;

    private OnEditCopyListener mListener;

    public EditCopyWindow(Context context, Activity activity) {
        super(context);

        mContext = context;
        mActivity = activity;

        // 设置contentView
        View contentView = View.inflate(context, R.layout.view_edit_copy, null);
        setContentView(contentView);
        // The dimension is read in pixels and truncated to an int.
        setWidth((int) mActivity.getResources().getDimension(R.dimen.edit_copy_wnd_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_edit_more));
        setFocusable(true);
        // Combined with focusable and a background, a touch outside the popup dismisses it.
        setOutsideTouchable(true);

        contentView.findViewById(R.id.customv_copy_to_curr_page).setOnClickListener(this);
        contentView.findViewById(R.id.customv_copy_to_other_page).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Neither branch dismisses the popup, and with no listener set a tap does nothing.
        int id = v.getId();
        if (R.id.customv_copy_to_curr_page == id) {
            if (mListener != null) {
                mListener.onCopyToCurrentPage();
            }
        } else if (R.id.customv_copy_to_other_page == id){
            if (mListener != null) {
                mListener.onCopyToOtherPage();
            }
        }
    }

    public interface OnEditCopyListener {
        void onCopyToCurrentPage();

        void onCopyToOtherPage();
    }

    public void setOnEditCopyListener(OnEditCopyListener listener) {
        mListener = listener;
    }
}
