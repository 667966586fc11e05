/*
 * Full-screen, focusable popup that hosts a MattingGuideView and dismisses itself when that view
 * reports the guide is finished.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elrebex.base.ui.MattingGuideView;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;
import com.elrebex.base.util.ScreenUtil;

/**
 * 抠图指引弹出框
 */
public class MattingGuideWindow extends PopupWindow implements MattingGuideView.OnGuideFinishListener {
    private Context mContext;
    private MattingGuideView mContentView;

    public MattingGuideWindow(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mContentView = new MattingGuideView(mContext);
        mContentView.setOnGuideFinishListener(this);
        setContentView(mContentView);
        // Focusable with a background set, so the popup takes key input such as back presses.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Called by the guide view when its steps end.
     */
    @Override
    public void onGuideFinish() {
        dismiss();
    }

    public void showAtLocation(View view, int index) {
        // The index goes to the guide view before showing, so the view has it when first drawn;
        // the window is then placed at the bottom with no offset and fills the screen.
        mContentView.setIndex(index);
        int navBottomHeight = ScreenUtil.getNavMenuHeightEx(view.getContext());
        int screenHeight = QMUIDisplayHelper.getScreenHeight(view.getContext());
        int realScreenHeight = QMUIDisplayHelper.getRealScreenSize(view.getContext())[1];
        super.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
