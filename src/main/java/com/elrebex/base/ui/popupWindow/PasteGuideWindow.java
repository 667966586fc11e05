/*
 * Guide popup sized to the screen width and height in pixels, made focusable with a background
 * drawable, that inflates the paste guide layout and dismisses itself when the imgv_guide_known
 * view in that layout is tapped.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

/**
 * 粘贴指引弹出框
 */
public class PasteGuideWindow extends PopupWindow {

    private Context mContext;

    public PasteGuideWindow(Context context) {
        super(context);
        mContext = context;

        View contentView = View.inflate(mContext, R.layout.view_paste_guide, null);
        setContentView(contentView);

        setWidth(ScreenUtil.getScreenWidthPx(mContext));
        setHeight(ScreenUtil.getScreenHeightPx(mContext));
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());

        contentView.findViewById(R.id.imgv_guide_known).setOnClickListener(v -> dismiss());
    }
}
