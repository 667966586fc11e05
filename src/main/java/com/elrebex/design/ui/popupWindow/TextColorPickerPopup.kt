/*
 * Bottom-sheet colour picker that previews a colour on an edit element while the user drags, then
 * either keeps or reverts it. Callers bind an element or set an original colour before showing.
 * That original comes from the element's solid text colour or from an SVG colour slot. Each picker
 * change is turned into a hex string and passed to the listener; for text elements it is also
 * applied without notification. Confirm removes the dismiss listener, so the revert path is
 * skipped, and records the change. Any other dismissal restores the original colour and reports a
 * cancel.
 */
package com.elrebex.design.ui.popupWindow

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import com.elrebex.design.R
import com.elrebex.design.edit.CanvasEditElementText
import com.elrebex.design.edit.EditElement
import com.elrebex.design.edit.SvgEditItem
import com.elrebex.design.edit.model.CanvasColour
import com.elrebex.design.edit.model.CanvasTextContent
import com.elrebex.design.util.ColorUtils
import com.elrebex.design.util.DisplayUtils
import com.jaredrummler.android.colorpicker.ColorPickerView

class TextColorPickerPopup(context: Context) : BasePopupWindow(context), View.OnClickListener,
    ColorPickerView.OnColorChangedListener, PopupWindow.OnDismissListener
{
    private var listener: ColorConfirmListener? = null
    // Hex string of the latest picker colour; it stays null until the picker reports a change.
    private var selectedColor: String? = null
    // Colour to restore on cancel and to record as the old value on confirm.
    private var originalColor: String? = null
    private var element: EditElement? = null

    override fun initContentView()
    {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = DisplayUtils.dpToPx(286f)
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_text_bottom, null, false)
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        contentView.findViewById<ImageView>(R.id.ivCancel).setOnClickListener(this)
        contentView.findViewById<ColorPickerView>(R.id.cpv_color_picker_view)
            .setOnColorChangedListener(this)
        contentView.findViewById<ImageView>(R.id.ivConfirm).setOnClickListener(this)
        // Every dismissal, including the cancel button and a touch outside, goes through
        // onDismiss, which reverts the preview.
        setOnDismissListener(this)
    }

    override fun showAtBottom(view: View?)
    {
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    fun setPickerColor(color: Int)
    {
        // Passing false moves the picker without triggering onColorChanged, so no preview is
        // applied and no listener is called.
        contentView.findViewById<ColorPickerView>(R.id.cpv_color_picker_view).setColor(color, false)
    }

    fun bindElement(element: EditElement?)
    {
        this.element = element
        if (element is CanvasEditElementText)
        {
            val contentData = element.getContentData() as CanvasTextContent
            contentData.textColour?.apply {
                // Only a solid colour with at least one entry supplies an original; any other
                // colour type leaves originalColor unchanged.
                if (type.equals("solid") && colors != null && colors.size >= 1)
                {
                    originalColor = colors!![0]
                }
            }
        }
    }

    override fun onClick(v: View?)
    {
        if (v === contentView.findViewById<View>(R.id.ivCancel))
        {
          dismiss()
        }

        if (v === contentView.findViewById<View>(R.id.ivConfirm))
        {
            // Detaching first stops dismiss() from calling onDismiss, which would otherwise
            // restore the original colour and report a cancel.
            setOnDismissListener(null)
            dismiss()
            // If the picker was never moved, selectedColor is null: applyColor returns at once and
            // the listener is not told.
            applyColor(selectedColor, true)
            if (selectedColor != null)
            {
                listener?.onColorConfirmed(selectedColor!!)
            }
        }
    }

    override fun onDismiss()
    {
        if (originalColor != null)
        {
            applyColor(originalColor, false)
        }

        // Fires even when originalColor is null, so the listener always learns of a cancel.
        listener?.onColorCancelled(originalColor)
    }

    fun setElementColor(element: SvgEditItem, colorIndex: Int)
    {
        this.element = element
        // The int at colorIndex becomes a hex string; an index outside colorList throws.
        originalColor = ColorUtils.toHexColor(element.colorList[colorIndex], true)
    }

    fun setOriginalColor(originalColor: String?)
    {
        this.originalColor = originalColor
    }

    fun setOnColorConfirmListener(listener: ColorConfirmListener)
    {
        this.listener = listener
    }

    override fun onColorChanged(selectedColor: Int)
    {
        this.selectedColor = ColorUtils.toHexColor(selectedColor, true)
        // Every picker move reaches the listener, but only text elements get the preview applied
        // here.
        listener?.onColorChanged(this.selectedColor!!)

        if (element is CanvasEditElementText)
        {
            applyColor(this.selectedColor, false)
        }
    }

    private fun applyColor(color: String?, withNotify: Boolean)
    {
        if (color == null)
        {
            return
        }

        // Elements that are not text elements are left untouched by this method.
        when (val element = element) {
            is CanvasEditElementText -> {
                // With notify, the change is recorded as old and new solid colour objects under
                // record code 8203. Without notify, the colour is set directly on the text
                // element.
                if (withNotify) {
                    // record the change from the original to the new solid colour
                    val solidColorOld = CanvasColour()
                    solidColorOld.type = "solid"
                    solidColorOld.colors = listOf(originalColor)
                    val solidColorNew = CanvasColour()
                    solidColorNew.type = "solid"
                    solidColorNew.colors = listOf(color)
                    this.element?.appendModifyRecord(
                        8203,
                        solidColorOld, solidColorNew
                    )
                } else {
                    element.setTextColourSolidWithNotify(color, withNotify)
                }
            }
        }

    }

    // Callbacks for a preview change, a confirmed colour and a cancel that carries the original
    // colour.
    interface ColorConfirmListener
    {
        fun onColorChanged(color: String)
        fun onColorConfirmed(color: String)
        fun onColorCancelled(color: String?)
    }
}
