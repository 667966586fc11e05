/*
 * Full-screen overlay that steps through guide panels stacked in one layout, with exactly one
 * visible at a time. The mode picks the sequence: common mode shows text edit, then photo edit,
 * then save, and splice mode shows the photo long-click panel, then save. A tap on the visible
 * panel either reveals the next panel or dismisses the overlay. setGuideMode resets to the first
 * panel of the chosen mode, and the constructor starts in common mode.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

/**
 * 提示引导popwindow
 */
public class EditGuideWindow extends PopupWindow implements View.OnClickListener {
    /**
     * The only two values setGuideMode accepts; any other value is ignored.
     */
    public static int GUIDE_MODE_COMMON = 0;
    public static int GUIDE_MODE_SPLICE = 1;

    private ConstraintLayout mTextEditGuideContentLayout;
    private ConstraintLayout mPhotoEditGuideContentLayout;
    /* 拼接图长按引导 */
    private ConstraintLayout mPhotoLongClickGuideContentLayout;
    private ConstraintLayout mSaveGuideContentLayout;

    /**
     * Decides what a tap on each panel does; it changes only through setGuideMode.
     */
    private int mMode = GUIDE_MODE_COMMON;
    private Context mContext;

    public EditGuideWindow(Context context) {
        super(context);
        mContext = context;

        // 设置contentView
        View contentView = View.inflate(context, R.layout.view_edit_guide, null);
        setContentView(contentView);
        setWidth(ScreenUtil.getScreenWidthPx(mContext));
        // Adding the navigation bar height lets the overlay extend over the area behind the
        // navigation bar as well as the screen.
        setHeight(ScreenUtil.getScreenHeightPx(mContext) + ScreenUtil.getNavMenuHeightEx(mContext));

        setFocusable(true);
        // A non-null background together with focusable lets the back key close the guide.
        setBackgroundDrawable(new BitmapDrawable());

        mTextEditGuideContentLayout = (ConstraintLayout) contentView.findViewById(R.id.clayout_text_edit_guide_content);
        mPhotoEditGuideContentLayout = (ConstraintLayout) contentView.findViewById(R.id.clayout_photo_edit_guide_content);
        mPhotoLongClickGuideContentLayout = (ConstraintLayout) contentView.findViewById(R.id.clayout_photo_longclick_guide_content);
        mSaveGuideContentLayout = (ConstraintLayout) contentView.findViewById(R.id.clayout_save_guide_content);

        mTextEditGuideContentLayout.setOnClickListener(this);
        mPhotoEditGuideContentLayout.setOnClickListener(this);
        mPhotoLongClickGuideContentLayout.setOnClickListener(this);
        mSaveGuideContentLayout.setOnClickListener(this);

        // Runs after all four panels are found, because setGuideMode changes their visibility.
        setGuideMode(GUIDE_MODE_COMMON);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.clayout_text_edit_guide_content == id){
            onTextEditGuideContentClick();
        }else if (R.id.clayout_photo_edit_guide_content == id){
            onPhotoEditGuideContentClick();
        }else if (R.id.clayout_photo_longclick_guide_content == id){
            onPhotoLongClickGuideContentClick();
        }else if(R.id.clayout_save_guide_content == id){
            onSaveGuideContentClick();
        }
    }

    /**
     * Common mode advances from text edit to photo edit; in splice mode this panel is never made
     * visible by this class, so the branch only dismisses.
     */
    public void onTextEditGuideContentClick() {
        if(GUIDE_MODE_COMMON == mMode){
            mTextEditGuideContentLayout.setVisibility(View.GONE);
            mPhotoEditGuideContentLayout.setVisibility(View.VISIBLE);
            mPhotoLongClickGuideContentLayout.setVisibility(View.GONE);
            mSaveGuideContentLayout.setVisibility(View.GONE);
        }else{
            dismiss();
        }
    }

    /**
     * Common mode goes from photo edit straight to save; in any other mode the tap dismisses.
     */
    public void onPhotoEditGuideContentClick(){
        if (GUIDE_MODE_COMMON == mMode) {
            mTextEditGuideContentLayout.setVisibility(View.GONE);
            mPhotoEditGuideContentLayout.setVisibility(View.GONE);
            mPhotoLongClickGuideContentLayout.setVisibility(View.GONE);
            mSaveGuideContentLayout.setVisibility(View.VISIBLE);
        }else{
            dismiss();
        }
    }

    /**
     * 拼接图长按引导
     */
    public void onPhotoLongClickGuideContentClick(){
        // Splice mode goes from the long-click panel to save, the second and last step of that
        // sequence; common mode never shows this panel, so the branch dismisses.
        if(GUIDE_MODE_SPLICE == mMode){
            mTextEditGuideContentLayout.setVisibility(View.GONE);
            mPhotoEditGuideContentLayout.setVisibility(View.GONE);
            mPhotoLongClickGuideContentLayout.setVisibility(View.GONE);
            mSaveGuideContentLayout.setVisibility(View.VISIBLE);
        }else{
            dismiss();
        }
    }

    /**
     * Save is the final panel in both sequences, so tapping it always closes the overlay.
     */
    public void onSaveGuideContentClick() {
        dismiss();
    }

    /**
     * 设置当前引导模式
     */
    public void setGuideMode(int mode){
        // An unknown mode returns here, leaving both the previous mode and the visible panel
        // unchanged.
        if((GUIDE_MODE_COMMON != mode) && (GUIDE_MODE_SPLICE != mode)){
            return;
        }

        mMode = mode;
        if(GUIDE_MODE_COMMON == mode){
            mTextEditGuideContentLayout.setVisibility(View.VISIBLE);
            mPhotoEditGuideContentLayout.setVisibility(View.GONE);
            mPhotoLongClickGuideContentLayout.setVisibility(View.GONE);
            mSaveGuideContentLayout.setVisibility(View.GONE);
            return;
        }

        // Mirrors the common branch, showing only the long-click panel as the first splice step.
        if(GUIDE_MODE_SPLICE == mode){
            mTextEditGuideContentLayout.setVisibility(View.GONE);
            mPhotoEditGuideContentLayout.setVisibility(View.GONE);
            mPhotoLongClickGuideContentLayout.setVisibility(View.VISIBLE);
            mSaveGuideContentLayout.setVisibility(View.GONE);
        }
    }
}
