/*
 * Bottom dialog without dimming that hosts an EditEffectColorSelectorView (selectorView, from the
 * synthetic layout import) for recoloring an SVG sticker on a CanvasEditStage. initData gives the
 * selector the starting selectedIndex, the stage and the element. setColorList turns raw color
 * ints into EditColorInfoModel entries and passes them to the selector. The selector's close and
 * confirm buttons both just dismiss the dialog, and the dialog itself never reads the chosen
 * color.
 */
package com.elrebex.design.ui.popupWindow

import android.content.Context
import android.view.View
import android.widget.TextView
import com.elrebex.design.R
import com.elrebex.design.edit.CanvasEditElement
import com.elrebex.design.edit.CanvasEditStage
import com.elrebex.design.edit.CanvasEditSvgElement
import com.elrebex.design.model.EditColorInfoModel
import com.elrebex.design.ui.dialog.BaseBottomDialog
import com.elrebex.design.ui.widget.EditEffectColorSelectorView
import kotlinx.android.synthetic.main.popupwindow_sticky_color_selector.*

/**
 *  颜色选择器弹框
 */
class StickyColorSelectorDialog(context: Context, private val selectedIndex: Int, val stage: CanvasEditStage, val svgElement: CanvasEditSvgElement) : BaseBottomDialog(context, R.style.BottomDialogStyleNoneDim), View.OnClickListener {
    // Holds the last list built by setColorList; it is null until that method is called.
    private var colorModelList: List<EditColorInfoModel>? = null
    protected override fun initView() {
        selectorView.setOnCloseClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        selectorView.setOnConfirmClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.popupwindow_sticky_color_selector
    }

    protected override fun initData() {
        selectorView.setEditColorAndElement(selectedIndex, stage, svgElement as CanvasEditElement)
    }

    override fun onClick(v: View?) {
        if (v === selectorView.findViewById<TextView>(R.id.tvCancel)) {
            dismiss()
        }
        if (v === selectorView.findViewById<TextView>(R.id.tvConfirmCrop)) {
            dismiss()
        }
    }

    // selectorView is looked up in the dialog's content view, so call this only once the layout is
    // in place.
    fun setColorList(colorList: List<Int>) {
        this.colorModelList = EditColorInfoModel.parse(colorList)
        selectorView.setChangeColorList(colorModelList)
    }

    // Sends every show() through the base class's noneDimShow instead of the default display path.
    override fun show() {
        super.noneDimShow()
    }

}
