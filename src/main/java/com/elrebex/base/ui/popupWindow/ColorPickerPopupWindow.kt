/*
 * Shows a bottom colour-picker popup that previews colours live on a text element, then either
 * records the final choice or restores the old colour. A caller sets the element (or an old
 * colour) and a start colour, then shows the window. Each picker change converts the int into
 * newColor, calls onColorChange and repaints a text element without recording. Confirm detaches
 * the dismiss listener, dismisses the window, appends one modify record from oldColor to newColor
 * and calls onColorConfirm. Any other dismissal runs onDismiss, which paints oldColor back and
 * calls onColorCancel.
 */
package com.elrebex.base.ui.popupWindow

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import com.elrebex.base.R
import com.elrebex.base.edit.CanvasEditElement
import com.elrebex.base.edit.CanvasEditSvgElement
import com.elrebex.base.edit.CanvasEditTextElement
import com.elrebex.base.edit.model.CanvasColour
import com.elrebex.base.edit.model.CanvasTextContent
import com.elrebex.base.edit.record.CanvasEditModifyRecord
import com.elrebex.base.util.ConvertUtil
import com.elrebex.base.util.ScreenUtil
import com.jaredrummler.android.colorpicker.ColorPickerView

class ColorPickerPopupWindow(context: Context) : BaseBottomPopupWindow(context), View.OnClickListener,
    ColorPickerView.OnColorChangedListener, PopupWindow.OnDismissListener {
    /**
     * Last colour reported by the picker, as a string. It stays null until the picker fires, and
     * in that case confirm records and reports nothing.
     */
    private var newColor: String? = null
    /**
     * Colour restored on cancel and used as the before value of the recorded change. It is set by
     * setElement or setOldColor.
     */
    private var oldColor: String? = null
    private var element: CanvasEditElement? = null
    private var onColorConfirmListener: OnColorConfirmListener? = null

    interface OnColorConfirmListener {
        fun onColorChange(color: String)
        fun onColorConfirm(color: String)
        fun onColorCancel(oldColor: String?)
    }

    override fun show(view: View?) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    override fun initView() {
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = ScreenUtil.dp2px(286f)
        contentView = LayoutInflater.from(mContext)
            .inflate(R.layout.popup_color_picker, null, false)
        // The empty background together with the focusable flag lets back presses and outside
        // touches dismiss the window. That dismissal goes through onDismiss, so it reverts the
        // colour.
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        contentView.findViewById<ImageView>(R.id.ivCancel).setOnClickListener(this)
        contentView.findViewById<ColorPickerView>(R.id.cpv_color_picker_view).setOnColorChangedListener(this)
        contentView.findViewById<ImageView>(R.id.ivConfirm).setOnClickListener(this)
        this.setOnDismissListener(this)
    }

    override fun onClick(v: View?) {
        if (v == contentView.findViewById<ImageView>(R.id.ivCancel)) {
            this.dismiss()
        }
        if (v == contentView.findViewById<ImageView>(R.id.ivConfirm)) {
            // The dismiss listener is cleared first so that onDismiss does not repaint oldColor or
            // fire onColorCancel over the confirmed colour.
            setOnDismissListener(null)
            this.dismiss()
            //保存选择的颜色
            setElementColor(newColor, true)
            if (newColor != null && onColorConfirmListener != null) {
                onColorConfirmListener!!.onColorConfirm(newColor!!)
            }
        }
    }

    fun setColor(color: Int) {
        // The library takes false as the flag for not calling onColorChanged, so setting the start
        // colour triggers no preview.
        contentView.findViewById<ColorPickerView>(R.id.cpv_color_picker_view).setColor(color, false)
    }

    fun setElement(element: CanvasEditElement?) {
        this.element = element
        // Only a solid text colour with at least one entry sets oldColor, taken from its first
        // entry. Gradient, missing or empty colours return early and leave any earlier oldColor in
        // place.
        if (element is CanvasEditTextElement) {
            val canvasTextContent = element.getContentData() as CanvasTextContent
            if (canvasTextContent.textColour == null
                || !canvasTextContent.textColour.type.equals("solid")
            ) {
                return
            }
            if (canvasTextContent.textColour
                    .colors == null || (canvasTextContent.textColour
                    .colors.size < 1)
            ) {
                return
            }
            oldColor = canvasTextContent.textColour.colors.get(0)
        }
    }

    fun setOldColor(oldColor: String?) {
        this.oldColor = oldColor
    }

    private var svgColorIndex = -1
    /**
     * For SVG elements, oldColor comes from the colour at index in the element's colour list, and
     * an index outside that list throws. setElementColor acts only on text elements, so previews
     * and reverts are not painted onto an SVG element here.
     */
    fun setElement(element: CanvasEditSvgElement, index: Int) {
        this.element = element
        svgColorIndex = index
        val color = element.getColorList().get(index)
        oldColor = ConvertUtil.convertColorToString(color, true)
    }

    fun setOnColorConfirmListener(onColorConfirmListener: OnColorConfirmListener) {
        this.onColorConfirmListener = onColorConfirmListener
    }

    /**
     * Does nothing for a null colour or a non-text element. With isRecord the element is not
     * repainted; only a modify record from oldColor to color is appended, because the live preview
     * has already painted newColor. Without isRecord the colour is painted with no record.
     */
    private fun setElementColor(color: String?, isRecord: Boolean = false) {
        color ?: return
        if (element is CanvasEditTextElement) {
            //记录颜色变化，对应的操作ID为8203
            if (isRecord) {
                val oldTextColour = CanvasColour()
                oldTextColour.type = "solid"
                oldTextColour.colors = arrayListOf(oldColor)
                val newTextColour = CanvasColour()
                newTextColour.type = "solid"
                newTextColour.colors = arrayListOf(color)
                element?.appendModifyRecord(CanvasEditModifyRecord.TYPE_TEXT_COLOUR, oldTextColour, newTextColour)
            } else {
                (element as CanvasEditTextElement).setTextSolidColor(color, isRecord)
            }
        }
    }

    override fun onColorChanged(newColor: Int) {
        this.newColor = ConvertUtil.convertColorToString(newColor, true)
        if (onColorConfirmListener != null) {
            onColorConfirmListener!!.onColorChange(this.newColor!!)
        }
        if (element is CanvasEditTextElement) {
            setElementColor(this.newColor)
        }
    }

    override fun onDismiss() {
        // Reverting without a record undoes unconfirmed previews. onColorCancel still fires when
        // oldColor is null.
        if (oldColor != null) {
            setElementColor(oldColor)
        }
        if (onColorConfirmListener != null) {
            onColorConfirmListener!!.onColorCancel(oldColor)
        }
    }
}
