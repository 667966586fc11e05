/*
 * A bottom popup for choosing a colour for a canvas element, which reports to an
 * OnColorConfirmListener. A setElement overload or setOldColor captures the starting colour as a
 * string. Each picker change sets newColor and calls onColorChange, and for text elements it also
 * applies the colour live. Cancel puts oldColor back on a text element and reports it. Confirm
 * adds one modify record from oldColor to newColor for a text element and then reports newColor.
 */
package com.elrebex.design.ui.popupWindow

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.elrebex.design.R
import com.elrebex.design.edit.CanvasEditElement
import com.elrebex.design.edit.CanvasEditSvgElement
import com.elrebex.design.edit.CanvasEditTextElement
import com.elrebex.design.edit.model.CanvasColour
import com.elrebex.design.edit.model.CanvasTextContent
import com.elrebex.design.util.ConvertUtil
import com.elrebex.design.util.ScreenUtil
import com.jaredrummler.android.colorpicker.ColorPickerView

class ColorPickerPopupWindow(context: Context) : BaseBottomPopupWindow(context), View.OnClickListener, ColorPickerView.OnColorChangedListener {
    private var onColorConfirmListener: OnColorConfirmListener? = null
    private var element: CanvasEditElement? = null
    /**
     * This stays -1 unless the SVG overload of setElement supplies a colour index.
     */
    private var index: Int = -1
    private var newColor: String? = null
    private var oldColor: String? = null
    override fun initView() {
        width = LinearLayout.LayoutParams.MATCH_PARENT
        height = ScreenUtil.dp2px(286f)
        val view = LayoutInflater.from(mContext).inflate(R.layout.popup_color_picker, null, false)
        contentView = view
        backgroundDrawable = BitmapDrawable()
        val ivCancel = view.findViewById<ImageView>(R.id.ivCancel)
        ivCancel.setOnClickListener(this)
        val cpv_color_picker_view = view.findViewById<ColorPickerView>(R.id.cpv_color_picker_view)
        cpv_color_picker_view.setOnColorChangedListener(this)
        val ivConfirm = view.findViewById<ImageView>(R.id.ivConfirm)
        ivConfirm.setOnClickListener(this)
    }

    /**
     * Only a solid text colour with at least one entry sets oldColor, and its first entry is used.
     * Any other element keeps whatever oldColor held before.
     */
    fun setElement(element: CanvasEditElement?) {
        this.element = element
        if (element is CanvasEditTextElement) {
            val contentData = element.getContentData() as CanvasTextContent
            if (contentData.textColour != null) {
                if (contentData.textColour.type.equals("solid")) {
                    if(contentData.textColour.colors!=null){
                        if(contentData.textColour.colors.size>=1) {
                            oldColor = contentData.textColour.colors[0]
                        }
                    }
                }
            }
        }
    }

    fun setOldColor(oldColor: String?){
        this.oldColor = oldColor
    }

    fun setElement(
        element: CanvasEditSvgElement,
        index: Int
    ) {
        this.element = element
        this.index = index
        // The index must be within the element's colorList. The colour is converted with the same
        // flag as onColorChanged, so the old and new strings share one format.
        val color = element.colorList[index]
        oldColor = ConvertUtil.convertColorToString(color, true)
    }

    override fun show(view: View?) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }


    override fun onClick(v: View?) {
        // Both buttons are looked up again on each click and compared by reference with the
        // clicked view.
        val ivCancel = contentView.findViewById<ImageView>(R.id.ivCancel)
        if(v==ivCancel){
            val color = oldColor
            if(color!=null) {
                // Restoring oldColor undoes the live preview that onColorChanged applied to a text
                // element.
                setElementColor(color)
            }
            onColorConfirmListener?.onColorCancel(oldColor)
            dismiss()
        }
        val ivConfirm = contentView.findViewById<ImageView>(R.id.ivConfirm)
        if (v == ivConfirm) {
            dismiss()
            // If the picker never reported a change, newColor is still null, so nothing is
            // recorded or reported.
            setElementColor(newColor , true)
            if(newColor!=null) {
                onColorConfirmListener?.onColorConfirm(newColor!!)
            }
        }
    }

    override fun onColorChanged(newColor: Int) {
        this.newColor = ConvertUtil.convertColorToString(newColor, true)
        onColorConfirmListener?.onColorChange(this.newColor!!)
        // Only text elements get a live preview. Other element types are changed only by the
        // listener.
        if (element is CanvasEditTextElement) {
            setElementColor(this.newColor)
        }
    }

    /**
     * Only text elements are touched. With isRecord set, the colour has already been applied live,
     * so the method only appends a history entry from oldColor to newColor and returns before
     * setTextSolidColor.
     */
    private fun setElementColor(newColor: String?, isRecord: Boolean = false) {
        if (newColor == null) {
            return
        }
        if (element is CanvasEditTextElement) {
            if(isRecord) {
                val origin: CanvasColour = CanvasColour()
                val aim: CanvasColour = CanvasColour()

                origin.type = "solid"
                origin.colors = arrayListOf(oldColor)

                aim.type = "solid"
                aim.colors = arrayListOf(newColor)
                element?.appendModifyRecord(
                    8203,
                    origin,
                    aim
                )
                return
            }
            (element as CanvasEditTextElement).setTextSolidColor(newColor,isRecord)
        }
    }

    fun setOnColorConfirmListener(listener: OnColorConfirmListener) {
        onColorConfirmListener = listener
    }

    interface OnColorConfirmListener {
        fun onColorConfirm(color: String)
        fun onColorChange(color:String)
        fun onColorCancel(oldColor: String?)
    }

}
