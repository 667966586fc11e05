/*
 * Bottom menu with cancel, delete and rename buttons: delete and rename pass a fixed id (0 or 1)
 * to an OnMenuClickListener and then close, while cancel only closes. The hasRename flag is read
 * only inside show(), so it must be set before show() for the rename row to be hidden.
 * getLayoutParams sets up the window as full width and content height, anchored to the bottom,
 * with the BottomDialogStyle animation.
 */
package com.elrebex.design.ui.popupWindow

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import com.elrebex.design.R
import com.elrebex.base.ui.dialog.BaseBottomDialog

class DesignsMorePopupWindow(context: Context) : BaseBottomDialog(context), View.OnClickListener {
    private var onMenuClickListener: OnMenuClickListener? = null
    /**
     * Changing this after show() does not update buttons that are already visible.
     */
    var hasRename: Boolean = true
    protected override fun initView() {
        val btnCancel = findViewById<View>(R.id.btnCancel) as Button
        btnCancel.setOnClickListener(this)
        val btnDelete = findViewById<View>(R.id.btnDelete) as Button
        btnDelete.setOnClickListener(this)
        val btnRename = findViewById<View>(R.id.btnRename) as Button
        btnRename.setOnClickListener(this)
    }

    /**
     * Each branch compares v with a fresh findViewById lookup, so only the three buttons wired in
     * initView match. Delete and rename close the dialog only when a listener is set; without one,
     * tapping them leaves the dialog open.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<View>(R.id.btnCancel)) {
            dismiss()
        }
        if (v == findViewById<View>(R.id.btnDelete)) {
            if (onMenuClickListener != null) {
                onMenuClickListener!!.onMenuClick(DELETE_CLICK_ID)
                dismiss()
            }
        }

        if (v == findViewById<View>(R.id.btnRename)) {
            if (onMenuClickListener != null) {
                onMenuClickListener!!.onMenuClick(RENAME_CLICK_ID)
                dismiss()
            }
        }
    }

    override fun show() {
        if (!hasRename) {
            // Removes the rename button and its line1 separator, and gives delete the same
            // bg_designs_more_shape background that getLayoutParams puts on the window.
            findViewById<View>(R.id.line1).visibility = View.GONE
            (findViewById<View>(R.id.btnRename) as Button).visibility = View.GONE
            (findViewById<View>(R.id.btnDelete) as Button).setBackgroundResource(R.drawable.bg_designs_more_shape)
        }
        super.show()
    }

    fun setOnMenuClickListener(onMenuClickListener: OnMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener
    }

    interface OnMenuClickListener {
        fun onMenuClick(clickId: Int)
    }

    protected override fun getLayoutParams(): WindowManager.LayoutParams {
        val window = window
        // The window is asserted non-null here. Android accepts requestFeature only before the
        // window's content is set, so this must run before the layout is attached.
        window!!.setBackgroundDrawableResource(R.drawable.bg_designs_more_shape)
        window.requestFeature(Window.FEATURE_NO_TITLE) //去掉标题区域
        window.decorView.setPadding(0, 0, 0, 0) //去掉系统默认padding
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT //宽度根据屏幕的宽度自动调节
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        layoutParams.windowAnimations = R.style.BottomDialogStyle //设置窗口的进入和退出动画
        layoutParams.gravity = Gravity.BOTTOM
        return layoutParams
    }

    override fun getLayoutId(): Int {
        return R.layout.popup_designs_more
    }

    protected override fun initData() {}
    companion object {
        @JvmStatic
        val DELETE_CLICK_ID: Int = 0
        @JvmStatic
        val RENAME_CLICK_ID: Int = 1
    }
}
