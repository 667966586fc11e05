/*
 * Shows a 60dp bottom bar with cancel and confirm buttons while a photo element is being cropped,
 * and passes the user's choice to that element. The static show method builds a new window for the
 * element, shows it at the bottom of the given view's window and stores it in the companion field
 * that getInstance returns. onClick calls cancelCropPhoto or confirmCropPhoto on the element, then
 * dismisses the window.
 */
package com.elrebex.base.ui.popupWindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrebex.base.R
import com.elrebex.base.edit.CanvasEditPhotoElement
import com.elrebex.base.util.ConvertUtil
import com.elrebex.base.util.ScreenUtil

class EditPhotoCropPopupWindow(
    context: Context,
    val element: CanvasEditPhotoElement
) : BaseBottomPopupWindow(context), View.OnClickListener {

    override fun initView() {
        // Fills the full width with a fixed dark background and a height of 60dp.
        setBackgroundDrawable(ColorDrawable(ConvertUtil.convertColorToInt("#1F1F1E")));
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ScreenUtil.dp2px(60f)

        val customView: View = LayoutInflater.from(mContext).inflate(R.layout.popup_edit_crop_photo, null)

        customView.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        customView.findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
        contentView = customView
    }

    override fun onClick(v: View?) {
        // Buttons are matched by identity against the views found in contentView, so a click on
        // any other view does nothing.
        if (v === contentView.findViewById<TextView>(R.id.tvCancel)) {
            element.cancelCropPhoto()
            dismiss()
        }
        if (v === contentView.findViewById<TextView>(R.id.tvConfirm)) {
            element.confirmCropPhoto()
            dismiss()
        }
    }

    companion object{
        /**
         * Each show call overwrites this, and nothing here resets it on dismiss, so getInstance
         * returns the most recent window even after it has closed.
         */
        var window : EditPhotoCropPopupWindow? = null
        fun show(context: Context, v: View?, canvasEditPhotoElement: CanvasEditPhotoElement): EditPhotoCropPopupWindow?{
            window = EditPhotoCropPopupWindow(context, canvasEditPhotoElement)
            window?.showAtLocation(v, Gravity.BOTTOM, 0, 0)
            return window
        }

        fun getInstance(): EditPhotoCropPopupWindow? {
            return window
        }
    }
}
