/*
 * Hosts an EditEffectColorSelectorView in a bottom dialog so the user can pick a colour for an SVG
 * element on the canvas stage. initData gives the selector the starting index, the stage and the
 * element. initView makes the selector's close and confirm callbacks dismiss the dialog.
 * setColorList turns raw colour ints into models for the selector, and show uses the base dialog's
 * no-dim display.
 */
package com.elrebex.base.ui.popupWindow

import android.content.Context
import android.view.View
import android.widget.TextView
import com.elrebex.base.R
import com.elrebex.base.edit.CanvasEditStage
import com.elrebex.base.edit.CanvasEditSvgElement
import com.elrebex.base.model.EditColorInfoModel
import com.elrebex.base.ui.dialog.BaseBottomDialog
import com.elrebex.base.ui.widget.EditEffectColorSelectorView

class StickyColorSelectorDialog(context: Context, private val selectedIndex: Int,
                                val stage: CanvasEditStage,
                                val svgElement: CanvasEditSvgElement
) : BaseBottomDialog(context, R.style.BottomDialogStyleNoneDim), View.OnClickListener {

    private var colorModelList : List<EditColorInfoModel>? = null

    override fun getLayoutId(): Int {
        return R.layout.popupwindow_sticky_color_selector
    }

    /**
     * The selector gets the stage and the element together with the starting index, so it has what
     * it needs to apply the chosen colour.
     */
    override fun initData() {
        findViewById<EditEffectColorSelectorView>(R.id.selectorView)
            .setEditColorAndElement(selectedIndex, stage, svgElement)
    }

    override fun initView() {
        findViewById<EditEffectColorSelectorView>(R.id.selectorView)
            .setOnCloseClickListener { dismiss() }
        findViewById<EditEffectColorSelectorView>(R.id.selectorView)
            .setOnConfirmClickListener { dismiss() }
    }

    override fun onClick(v: View?) {
        // Compares the clicked view by identity with the cancel and confirm text views inside the
        // selector. Either one dismisses the dialog.
        if(v === findViewById<EditEffectColorSelectorView>(R.id.selectorView).findViewById<TextView>(R.id.tvCancel)){
            dismiss()
        }
        if(v === findViewById<EditEffectColorSelectorView>(R.id.selectorView).findViewById<TextView>(R.id.tvConfirmCrop)){
            dismiss()
        }
    }

    fun setColorList(colorList : List<Int>){
        // Each colour int is parsed into a model. The resulting list is stored and handed to the
        // selector, which replaces the colours it shows.
        colorModelList = EditColorInfoModel.parse(colorList) as MutableList<EditColorInfoModel>?
        findViewById<EditEffectColorSelectorView>(R.id.selectorView).setChangeColorList(colorModelList)
    }

    override fun show() {
        super.noneDimShow()
    }
}
