/*
 * Lets the user set the edited element's opacity with a 0–100 seek bar, applying each change live
 * and adding one modify record per drag. initData copies the element's opacity into the bar and
 * label, onProgressChanged writes it back, and onStopTrackingTouch records the change from
 * oldOpacity to the current value. setElement must be called before initData, or the bar keeps its
 * layout default.
 */
package com.elrebex.base.fragment

import android.widget.TextView

import com.elrebex.base.R
import com.elrebex.base.edit.CanvasEditElement
import com.elrebex.base.edit.record.CanvasEditModifyRecord
import com.elrebex.base.fragment.common.BaseFragment
import com.elrebex.base.ui.CustomSeekBar

/**
 * 透明度调节页面
 */
class EditTransparencyFragment : BaseFragment(), CustomSeekBar.OnSeekBarChangeListener {
    
    private var element: CanvasEditElement? = null
    /**
     * Opacity at the start of the current drag, used as the "before" value of the next modify
     * record.
     */
    private var oldOpacity = 1.0f
    
    fun setElement(element: CanvasEditElement) {
        this.element = element
    }

    override fun initData() {
        if (element != null) {
            oldOpacity = element!!.opacity
            // Opacity in 0..1 becomes 0..100 with truncation, so 0.555 gives 55.
            val opacityProgress = (oldOpacity * 100).toInt()
            view!!.findViewById<TextView>(R.id.tvProgress).text = opacityProgress.toString()
            view!!.findViewById<CustomSeekBar>(R.id.csbTransparency).progress = opacityProgress
        }
    }

    override fun initView() {
        super.initView()
        view!!.findViewById<CustomSeekBar>(R.id.csbTransparency).setOnSeekBarChangeListener(this)
    }

    override fun layoutResID(): Int {
        return R.layout.fragment_edit_transparency
    }

    override fun onStartTrackingTouch(bar: CustomSeekBar?) {}
    override fun onProgressChanged(bar: CustomSeekBar?, progress: Int) {
        if (element != null) {
            // A progress of 55 becomes opacity 0.55.
            element!!.opacity = progress / 100.toFloat()
        }
        view!!.findViewById<TextView>(R.id.tvProgress).text = progress.toString()
    }

    override fun onStopTrackingTouch(bar: CustomSeekBar?) {
        if (element != null) {
            element!!.appendModifyRecord(CanvasEditModifyRecord.TYPE_OPACITY,
                    oldOpacity, element!!.opacity)
            // Moves the baseline forward so the next drag records only its own change.
            oldOpacity = element!!.opacity
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
