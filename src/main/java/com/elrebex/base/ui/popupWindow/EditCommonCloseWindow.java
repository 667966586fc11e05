/*
 * Full-width bottom bar, 60dp high, holding a single close icon. A tap on the icon notifies
 * OnEditCommonCloseListener if one is set and then dismisses, so the bar closes even with no
 * listener.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

/**
 * 关闭按钮popwindow
 */
public class EditCommonCloseWindow extends PopupWindow{
    private Activity mActivity;
    private Context mContext;
    private OnEditCommonCloseListener mListener = null;

    public EditCommonCloseWindow(Context context, Activity activity) {
        super(context);

        mContext = context;
        mActivity = activity;

        // 设置contentView
        View contentView = View.inflate(context, R.layout.view_edit_common_close, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ScreenUtil.dp2px(60));

        // The background drawable is loaded through the Activity's resources, so the Activity
        // passed in must be non-null.
        setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        contentView.findViewById(R.id.imgv_close).setOnClickListener(view ->{
            if(null != mListener)
                mListener.onCloseButtonClick();

            // Dismiss runs after the callback, so the listener sees the bar still showing.
            dismiss();
        });
    }

    /**
     * 当关闭按钮点下去的时候回调
     */
    public interface OnEditCommonCloseListener{
        void onCloseButtonClick();
    }

    /**
     * Replaces any earlier listener; passing null leaves the close icon only dismissing.
     */
    public void setOnEditCommonCloseListener(OnEditCommonCloseListener listener){
        mListener = listener;
    }
}
