/*
 * Shows a full-width, 60dp-high dark bar with cancel and confirm actions for cropping a photo
 * element. Each action tells the CanvasEditPhotoElement to drop or apply the crop, then dismisses
 * the bar.
 */
package com.elrebex.design.ui.popupWindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrebex.design.R
import com.elrebex.design.edit.CanvasEditPhotoElement
import com.elrebex.design.util.ScreenUtil

class EditPhotoCropPopupWindow(context: Context, val element: CanvasEditPhotoElement) : BaseBottomPopupWindow(context), View.OnClickListener {
    protected override fun initView() {
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#1F1F1E")))
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ScreenUtil.dp2px(60f)
        // The layout is inflated with no parent, so the width and height set just above determine
        // the popup's size.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_edit_crop_photo, null)
        contentView.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
    }

    /**
     * Uses an identity check against the inflated TextViews. The element call runs before dismiss,
     * so the crop is settled by the time the bar closes.
     */
    override fun onClick(v: View?) {
        if (v === contentView.findViewById<TextView>(R.id.tvCancel)) {
            element.cancelCropPhoto()
            dismiss()
        }
        if (v === contentView.findViewById<TextView>(R.id.tvConfirm)) {
            element.confirmCropPhoto()
            dismiss()
        }
    }

}
