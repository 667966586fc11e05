/*
 * Drop-down menu shown under an anchor in the canvas editor, offering box selection, canvas
 * resizing and ungrouping of a selected group. showAsDropDown stores the stage, the selected
 * element and the layout, sizes the width by whether a group is selected, rebuilds the content
 * through init and centres the popup on the anchor. Each menu tap acts on the stored stage or
 * layout, then dismisses the window.
 */
package com.elrebex.base.ui.popupWindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import com.elrebex.base.R
import com.elrebex.base.edit.CanvasEditElement
import com.elrebex.base.edit.CanvasEditElementGroup
import com.elrebex.base.edit.CanvasEditStage
import com.elrebex.base.edit.view.CanvasEditLayout
import com.elrebex.base.ui.EditBarView
import com.elrebex.base.ui.dialog.DesignSizeSelectionDialog
import com.elrebex.base.user.UserCache
import com.elrebex.base.util.EditStageHelper
import com.elrebex.base.util.ScreenUtil

class EditMorePopupWindow(val context: Context) : PopupWindow(), View.OnClickListener {
    /**
     * Popup width in pixels. It is recalculated on every show, before init reads it.
     */
    var CANVAS_WIDTH = 0
    private var stage: CanvasEditStage? = null
    private var canvasEditLayout: CanvasEditLayout? = null
    private var selectedElement: CanvasEditElement? = null

    /**
     * Runs on every show, inflating a fresh content view and rewiring its click listeners.
     */
    private fun init() {
        isFocusable = true
        isOutsideTouchable = true
        width = CANVAS_WIDTH
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(context.getDrawable(R.drawable.bg_edit_more))
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_edit_more, null, false)
        contentView.findViewById<EditBarView>(R.id.editBoxSelect).setOnClickListener(this)
        contentView.findViewById<EditBarView>(R.id.editResizeCanvas).setOnClickListener(this)
        contentView.findViewById<EditBarView>(R.id.editGroup).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == contentView.findViewById<EditBarView>(R.id.editBoxSelect)) {
            stage?.showBoxSelectView()
            dismiss()
        } else if (v == contentView.findViewById<EditBarView>(R.id.editResizeCanvas)) {
            if (context is FragmentActivity) {
                // Clears the selected edit view before the resize dialog opens. Without a
                // FragmentActivity no dialog is shown, but the menu still closes.
                canvasEditLayout?.setSelectedEditView(null)
                DesignSizeSelectionDialog.showDialog(
                    (context as FragmentActivity).supportFragmentManager,
                    1
                )
            }
            dismiss()
        } else if (v == contentView.findViewById<EditBarView>(R.id.editGroup)) {
            if (selectedElement is CanvasEditElementGroup) {
                // Ungrouping returns the former members of the group. When the stage is null,
                // nothing is ungrouped and no flags are set.
                var subElementList =
                    if (stage != null) stage!!.cancelElementGroup(selectedElement as CanvasEditElementGroup) else null
                //检查元素组是否为VIP元素组
                val isVipGroup =
                    EditStageHelper.getVipFlagFromCustomData((selectedElement as CanvasEditElementGroup).customData)
                // For a user who is not VIP, a group whose custom data carries a non-zero VIP flag
                // passes the flag on as 1 to each former member.
                if (!UserCache.getInstance().isVip && isVipGroup != 0 && subElementList != null) {
                    for (element in subElementList) {
                        EditStageHelper.setElementVipFlag(element, 1)
                    }
                }
            }
            dismiss()
        }
    }

    fun showAsDropDown(
        anchor: View?,
        stage: CanvasEditStage,
        isSelectedGroup: Boolean,
        selectedElement: CanvasEditElement?,
        canvasEditLayout: CanvasEditLayout
    ) {
        CANVAS_WIDTH =
            if (isSelectedGroup) ScreenUtil.dp2px(166f) else ScreenUtil.dp2px(126f)
        this.stage = stage
        this.selectedElement = selectedElement
        this.canvasEditLayout = canvasEditLayout
        init()
        // The x offset centres the popup under the anchor: with a 378 px width and a 90 px anchor
        // it is -189 + 45 = -144. A null anchor throws here.
        super.showAsDropDown(anchor, -CANVAS_WIDTH / 2 + anchor!!.width / 2, 0)
        // The group item's visibility is set from isSelectedGroup on a posted runnable, after the
        // popup has been shown.
        contentView.post {
            if (isSelectedGroup) {
                contentView.findViewById<View>(R.id.editGroup).visibility = View.VISIBLE
            } else {
                contentView.findViewById<View>(R.id.editGroup).visibility = View.GONE
            }
        }
    }


}
