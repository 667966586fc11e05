/*
 * Shows a small drop-down menu under an anchor view with two entries: resize the design canvas
 * and, when requested, ungroup the selected element. showAtAnchor stores the stage, element and
 * layout, sizes and inflates the content, shows the popup centred under the anchor, and then shows
 * or hides the group entry. onClick reads that stored state to act on the chosen entry and closes
 * the popup afterwards.
 */
package com.elrebex.design.ui.popupWindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import com.elrebex.design.R
import com.elrebex.design.edit.CanvasEditController
import com.elrebex.design.edit.CanvasEditElementGroup
import com.elrebex.design.edit.EditElement
import com.elrebex.design.edit.view.CanvasEditLayout
import com.elrebex.design.ui.EditBarView
import com.elrebex.design.ui.dialog.DesignSizeSelectionDialog
import com.elrebex.design.user.UserCache
import com.elrebex.design.util.CanvasElementUtils
import com.elrebex.design.util.DisplayUtils

class ElementMenuPopup(private val context: Context) : PopupWindow(), View.OnClickListener
{
    private var canvasLayout: CanvasEditLayout? = null
    private var popupWidth = 0
    private var stage: CanvasEditController? = null
    private var element: EditElement? = null

    // Inflates a fresh content view on every call, so the click listeners are bound again to the
    // new views. It reads popupWidth, so it must run after that field is set.
    private fun setupContent()
    {
        isFocusable = true
        isOutsideTouchable = true
        width = popupWidth
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(context.getDrawable(R.drawable.shape_black_24_e))
        contentView =
            LayoutInflater.from(context).inflate(R.layout.popup_element_menu, null, false)
        contentView.findViewById<EditBarView>(R.id.editResizeCanvas).setOnClickListener(this)
        contentView.findViewById<EditBarView>(R.id.editGroup).setOnClickListener(this)
    }

    fun showAtAnchor(
        anchorView: View?,
        stage: CanvasEditController,
        showGroup: Boolean,
        element: EditElement?,
        canvasEditLayout: CanvasEditLayout
    )
    {
        // The wider 122dp menu leaves room for the group entry; the 80dp menu holds only the
        // resize entry.
        popupWidth =
            if (showGroup) DisplayUtils.dpToPx(122f) else DisplayUtils.dpToPx(80f)
        this.stage = stage
        this.element = element
        canvasLayout = canvasEditLayout
        setupContent()
        // The x offset centres the popup on the anchor: with a 240px popup and a 100px anchor it
        // is -120 + 50 = -70. anchorView must not be null here, despite its nullable type.
        super.showAsDropDown(
            anchorView,
            -popupWidth / 2 + anchorView!!.width / 2,
            0
        )
        // The group entry's visibility is set after the popup has been shown, through the content
        // view's message queue.
        contentView.post {
            if (showGroup)
            {
                val groupView = contentView.findViewById<EditBarView>(R.id.editGroup)
                groupView.visibility = View.VISIBLE
            }
            else
            {
                val groupView = contentView.findViewById<EditBarView>(R.id.editGroup)
                groupView.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?)
    {
        if (v === contentView.findViewById<View>(R.id.editResizeCanvas))
        {
            if (context is FragmentActivity)
            {
                // Clears the canvas selection before opening the size dialog. The dialog needs a
                // FragmentActivity for its fragment manager; with any other context only the popup
                // closes.
                canvasLayout?.setSelectedEditView(null)
                DesignSizeSelectionDialog.showDialog(context.supportFragmentManager, 1)
            }
            dismiss()
        }
        else if (v === contentView.findViewById<View>(R.id.editGroup))
        {
            var list: List<EditElement?>? = null
            // Only a group element is ungrouped; for any other element the popup just closes.
            if (element is CanvasEditElementGroup)
            {
                list = stage?.ungroup(element as CanvasEditElementGroup)
                val groupElement = element as CanvasEditElementGroup
                // The flag is read from the group itself, so a nonzero flag marks every child
                // returned by ungroup.
                val vipFlag = CanvasElementUtils.getVipFlag(groupElement.customData)
                // non-VIP users get the badge on every element taken out of a paid group
                if (!UserCache.getInstance().isVip && vipFlag != 0 && list != null)
                {
                    for (element: EditElement? in list)
                    {
                        CanvasElementUtils.applyVipBadge(element, 1)
                    }
                }
            }
            dismiss()
        }
    }
}
