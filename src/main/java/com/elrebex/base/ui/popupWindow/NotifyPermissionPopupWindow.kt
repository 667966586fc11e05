/*
 * Shows a focusable prompt that asks the user to turn on notifications. The open button launches
 * the system app-details settings screen for this package, and the close icon only dismisses the
 * prompt. Both buttons send their clicks to onClick, which checks which view was pressed.
 */
package com.elrebex.base.ui.popupWindow

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.elrebex.base.R
import com.elrebex.base.util.ScreenUtil

class NotifyPermissionPopupWindow(context: Context) : BaseBottomPopupWindow(context) , View.OnClickListener {
    override fun initView() {
        val attachView = LayoutInflater.from(mContext).inflate(R.layout.popup_notify_permission, null, false)
        contentView = attachView
        // Leaves a 41dp margin on each side. For example, on a 1080px screen at 3x density the
        // width is 1080 - 123 * 2 = 834px.
        width = ScreenUtil.getScreenWidthPx(mContext) - ScreenUtil.dp2px(41f) * 2
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setBackgroundDrawable(BitmapDrawable())
        attachView.findViewById<Button>(R.id.btnOpenNotify).setOnClickListener(this)
        attachView.findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if(contentView.findViewById<ImageView>(R.id.ivClose) == v){
            dismiss()
        }
        if(contentView.findViewById<Button>(R.id.btnOpenNotify) == v){
            try {
                val intent = Intent()
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // The package URI built from this app's own package name makes the settings screen
                // open this app's details page.
                val uri = Uri.fromParts("package", mContext.packageName, null)
                intent.data = uri
                mContext.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dismiss()
        }
    }
}
