/*
 * A bottom-anchored dialog for recoloring the effect style of one canvas element, with every pick
 * applied to the stage as soon as it is made. show() stores the stage, element and starting index,
 * and onViewCreated then loads the element's effect colors into rvColorListSelected and snapshots
 * them. A tap on that row chooses which color is the edit target. A tap on the palette grid, or
 * any callback from the custom ColorPickerPopupWindow, goes through changeColor, which updates the
 * selected adapter, the palette highlight and the stage together. Confirm keeps the edits, and
 * dismiss writes the snapshot back to the stage.
 */
package com.elrebex.base.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.base.Const
import com.elrebex.base.R
import com.elrebex.base.adapter.ColorListAdapter
import com.elrebex.base.adapter.ColorSelectedListAdapter
import com.elrebex.base.edit.CanvasEditElement
import com.elrebex.base.edit.CanvasEditStage
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.model.EditColorInfoModel
import com.elrebex.base.ui.popupWindow.ColorPickerPopupWindow
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.util.ConvertUtil
import com.elrebex.base.util.ScreenUtil
import kotlinx.android.synthetic.main.fragment_photo_effect_select_color.*

class PhotoEffectSelectColorDialogFragment : DialogFragment(),
    ColorPickerPopupWindow.OnColorConfirmListener, View.OnClickListener {

    // Palette adapter. It stays null until the runnable posted from onViewCreated runs
    // initColorListAdapter.
    private var mColorListAdapter: ColorListAdapter? = null

    // Snapshot of the element's effect colors taken when the dialog opens. The ivDismiss handler
    // writes it back to undo the live edits.
    private var oldColorInfoList = arrayListOf<EditColorInfoModel>()
    private var colorInfoList = arrayListOf<EditColorInfoModel>()

    private var stage: CanvasEditStage? = null
    private var element: CanvasEditElement? = null
    // Position in colorSelectedListAdapter of the color being edited. It is set by show() and by
    // taps on rvColorListSelected, and it is read by changeColor and by the custom picker.
    private var index = 0
    private var onCloseClickListener: View.OnClickListener? = null
    private var onConfirmClickListener: View.OnClickListener? = null

    private val colorSelectedListAdapter = ColorSelectedListAdapter()

    // All color picks end here. If setColor gives null, nothing else changes. Otherwise the color
    // goes through a string and back before the palette highlight, so the highlight uses the
    // string form's value. The stage is then updated right away with the returned entry's layer,
    // type and index.
    private fun changeColor(color: Int) {
        val data = colorSelectedListAdapter.setColor(index, color) ?: return
        val colorStr = ConvertUtil.convertColorToString(color, true)
        // Asserted non-null, so this depends on initColorListAdapter having already run.
        mColorListAdapter!!.setColorSelected(ConvertUtil.convertColorToInt(colorStr))
        stage!!.modifyElementEffectStyleColor(element, data.layerIndex, data.type, data.index, data.color)
    }

    private fun initColorChangeList() {
        // Both lists are cleared before filling, so a second call replaces the data rather than
        // appending to it.
        colorInfoList.clear()
        colorInfoList.addAll(EditColorInfoModel.convert(stage!!.getElementEffectStyleColors(element)))

        oldColorInfoList.clear()
        oldColorInfoList.addAll(EditColorInfoModel.copy(colorInfoList))

        // 设置当前可以更改颜色的目标
        colorSelectedListAdapter.setData(colorInfoList)
        // Preselects the entry at the index passed to show().
        val data = colorSelectedListAdapter.getData(index)
        colorSelectedListAdapter.select(data)
    }

    private fun initColorListAdapter() {
        val gridLayoutManager = GridLayoutManager(context, 8, GridLayoutManager.VERTICAL, false)
        rvColorList.layoutManager = gridLayoutManager
        mColorListAdapter = ColorListAdapter(context, Const.TEXT_COLOR_LIST)
        rvColorList.adapter = mColorListAdapter
    }

    override fun getTheme(): Int {
        return R.style.dialog
    }

    override fun onClick(v: View?) {
        // Confirm keeps the live edits and notifies the listener before the dialog closes.
        if (v == ivConfirm) {
            onConfirmClickListener?.onClick(v)
            dismiss()
        }
        if (v == ivDismiss) {
            oldColorInfoList.forEach {
                // Only entries whose colorType is 0 are restored. Other entries keep whatever was
                // applied during the session.
                if (it.colorType == 0) {
                    stage!!.modifyElementEffectStyleColor(element, it.layerIndex, it.type, it.index, it.color)
                }
            }
            onCloseClickListener?.onClick(v)
            dismiss()
        }
    }

    // The picker's cancel reapplies the color it was opened with, which undoes its live previews.
    override fun onColorCancel(oldColor: String?) {
        changeColor(ConvertUtil.convertColorToInt(oldColor))
    }

    // Each intermediate picker change is applied to the stage at once, not only on confirm.
    override fun onColorChange(color: String) {
        changeColor(ConvertUtil.convertColorToInt(color))
    }

    override fun onColorConfirm(color: String) {
        changeColor(ConvertUtil.convertColorToInt(color))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Asserted non-null: the dialog and its window are expected to exist by the time the view
        // is created.
        val dialog = dialog!!
        val window: Window = dialog.window!!
        // 清除Dialog自带的padding
        window.decorView.setPadding(0, 0, 0, 0)

        window.setBackgroundDrawable(ColorDrawable(0))
        val params: WindowManager.LayoutParams = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        // Full width, a fixed 286dp tall, pinned to the bottom, with no dimming behind it.
        params.height = ScreenUtil.dp2px(286f)
        params.gravity = Gravity.BOTTOM
        params.alpha = 1f
        params.dimAmount = 0f

        params.windowAnimations = R.style.BottomDialogStyleNoneDim
        window.attributes = params
        window.setBackgroundDrawable(ColorDrawable())
        return inflater.inflate(R.layout.fragment_photo_effect_select_color, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvColorList.addOnItemTouchListener(OnColorListItemClickListener(rvColorList))
        // The palette adapter is set in a posted runnable. The touch listener attached just before
        // it can therefore exist while the adapter is still null.
        rvColorList.post {
            initColorListAdapter()
        }

        rvColorListSelected.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvColorListSelected.adapter = colorSelectedListAdapter
        rvColorListSelected.addOnItemTouchListener(EffectColorListItemClickListener(rvColorListSelected))

        // 设置间距
        val margin = ScreenUtil.dp2px(17f)
        // One gap for each of the 8 spaces between nine 33dp items inside 17dp side margins. For
        // example, on a 1080px screen where dp2px gives 51 and 99, (1080 − 102 − 891) / 8 is about
        // 10px.
        val itemSpace =
            (ScreenUtil.getScreenWidthPx(context) - margin * 2 - ScreenUtil.dp2px(33f) * 9) / 8
        rvColorListSelected.addItemDecoration(RecyclerViewItemDecoration().right(itemSpace))

        // Needs stage and element from show(). If they are absent, stage!! fails.
        initColorChangeList()

        ivConfirm.setOnClickListener(this)
        ivDismiss.setOnClickListener(this)
    }

    fun setOnCloseClickListener(onClickListener: View.OnClickListener) {
        onCloseClickListener = onClickListener
    }

    fun setOnConfirmClickListener(onClickListener: View.OnClickListener) {
        onConfirmClickListener = onClickListener
    }

    // The target is stored before super.show so that the view-creation callbacks can read it.
    fun show(
        manager: FragmentManager,
        tag: String?,
        stage: CanvasEditStage,
        element: CanvasEditElement,
        index: Int
    ) {
        this.stage = stage
        this.element = element
        this.index = index
        super.show(manager, tag)
    }

    inner class OnColorListItemClickListener(recyclerView: RecyclerView?) :
        OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            val position = vh.adapterPosition
            // 自定义
            if (position == 0) {
                val oldColor = colorSelectedListAdapter.getData(index).color
                // 打开自定义颜色弹窗
                val colorPickerPopupWindow = ColorPickerPopupWindow(requireContext())
                // The picker starts from the target's current color, which is also what its cancel
                // restores.
                colorPickerPopupWindow.setOldColor(ConvertUtil.convertColorToString(oldColor, false))
                colorPickerPopupWindow.show(rvColorList)
                colorPickerPopupWindow.setOnColorConfirmListener(this@PhotoEffectSelectColorDialogFragment)
                // -2 highlights the custom entry instead of any palette color.
                mColorListAdapter?.setColorSelected(-2)
            }
            // 列表颜色
            else if (position < Const.TEXT_COLOR_LIST.size + 1) {
                val color = mColorListAdapter!!.getColor(position)
                changeColor(color)
            }
        }
    }

    inner class EffectColorListItemClickListener(recyclerView: RecyclerView?) :
        OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            // Switches the edit target. Later picks go to this entry, and the palette highlight
            // moves to its current color.
            index = vh.adapterPosition
            val data = colorSelectedListAdapter.getData(index)
            colorSelectedListAdapter.select(data)
            mColorListAdapter?.setColorSelected(data.color)
        }
    }
}
