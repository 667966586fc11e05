/*
 * Bottom popup with a seek bar that edits a CanvasEditElement's opacity, from 0 to 100 on the bar
 * and 0 to 1 on the element. The companion holds one shared window and the element being edited.
 * show(view, element) reuses the visible window for the same element and otherwise replaces it.
 * During a drag, each progress change writes opacity straight to the element and the label. On
 * release, one modify record is appended holding the previous opacity and the new one. The dismiss
 * icon notifies an optional listener before closing.
 */
package com.elrebex.design.ui.popupWindow

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elrebex.design.R
import com.elrebex.design.edit.CanvasEditElement
import com.elrebex.design.ui.CustomSeekBar
import com.elrebex.design.util.ScreenUtil

class TransparencyPopupWindow(context: Context) : BaseBottomPopupWindow(context), CustomSeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Opacity at the start of the current drag. It is passed to appendModifyRecord as the before
     * value and then moved on to the new value.
     */
    private var opacity = 1f
    private var onDismissBtnClickListener: OnDismissBtnClickListener? = null
    protected override fun initView() {
        setBackgroundDrawable(BitmapDrawable())
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ScreenUtil.dp2px(60f)
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_edit_transparency, null)
        setContentView(contentView)
        val csbTransparency = contentView.findViewById<View>(R.id.csbTransparency) as CustomSeekBar
        csbTransparency.setOnSeekBarChangeListener(this)
        val ivDismiss = contentView.findViewById<View>(R.id.ivDismiss) as ImageView
        ivDismiss.setOnClickListener(this)
    }

    /**
     * Shows the window first and binds afterwards, so the seek bar and label are filled once the
     * window is already on screen.
     */
    fun show(view: View?, element: CanvasEditElement) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
        init(element)
    }

    /**
     * Does the same binding as show(view, element), but with placement chosen by the caller and a
     * dimWindow() call after showing.
     */
    fun showAtLocation(element: CanvasEditElement, parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        dimWindow()
        init(element)
    }

    /**
     * Stores the element in the companion, where every instance shares it. Converting to percent
     * truncates: opacity 0.456 becomes 45 on both the seek bar and the label.
     */
    private fun init(element: CanvasEditElement) {
        TransparencyPopupWindow.element = element
        opacity = element.opacity
        contentView.findViewById<CustomSeekBar>(R.id.csbTransparency).setProgress((opacity * 100).toInt())
        (contentView.findViewById<View>(R.id.tvTransparency) as TextView).text = (opacity * 100).toInt().toString()
    }

    override fun onStartTrackingTouch(seekBar: CustomSeekBar) {}
    /**
     * Example: progress 37 sets the element's opacity to 0.37 and shows 37.
     */
    override fun onProgressChanged(seekBar: CustomSeekBar, progress: Int) {
        if (element != null) {
            element!!.opacity = progress / 100.0f
        }
        (contentView.findViewById<View>(R.id.tvTransparency) as TextView).text = progress.toString()
    }

    /**
     * Records one change per drag rather than one per step: dragging from 100 to 40 appends (1.0,
     * 0.4) a single time.
     */
    override fun onStopTrackingTouch(seekBar: CustomSeekBar) {
        if (element != null) {
            // 34952: modify-record type for an opacity change
            element!!.appendModifyRecord(34952, opacity, element!!.opacity)
            opacity = element!!.opacity
        }
    }

    override fun onClick(v: View?) {
        if (v === contentView.findViewById<ImageView>(R.id.ivDismiss)) {
            if (onDismissBtnClickListener != null) onDismissBtnClickListener!!.onDismissBtnClick()
            dismiss()
        }
    }

    fun setOnDismissBtnClickListener(onDismissBtnClickListener: OnDismissBtnClickListener) {
        this.onDismissBtnClickListener = onDismissBtnClickListener
    }

    interface OnDismissBtnClickListener {
        fun onDismissBtnClick()
    }

    companion object {
        private var element: CanvasEditElement? = null
        private var window: TransparencyPopupWindow? = null
        /**
         * If the same element is already showing, the existing window is returned without
         * rebinding. Otherwise any visible window is dismissed, and a new one is created from the
         * view's context and shown at the bottom.
         */
        fun show(view: View, element: CanvasEditElement): TransparencyPopupWindow? {
            if (window != null && window!!.isShowing && element == TransparencyPopupWindow.element) {
                return window
            }
            if (window != null && window!!.isShowing) {
                window!!.dismiss()
            }
            window = TransparencyPopupWindow(view.context)
            window!!.show(view, element)
            return window
        }

        @JvmStatic
        fun dismissWindow() {
            if (window != null && window!!.isShowing) {
                window!!.dismiss()
            }
        }
    }
}
