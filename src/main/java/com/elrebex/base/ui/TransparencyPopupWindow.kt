/*
 * A dark panel that edits a canvas element's opacity with a seek bar scaled 0 to 100. Each
 * progress change writes the opacity straight to the element, while the opacity field keeps the
 * value from before the drag. Releasing the bar records one modify entry from the old to the new
 * value and then advances the field. Before init supplies an element, dragging only updates the
 * label. The dismiss icon just forwards to the registered listener.
 */
package com.elrebex.base.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elrebex.base.R
import com.elrebex.base.edit.CanvasEditElement
import com.elrebex.base.edit.record.CanvasEditModifyRecord

/**
 * 不透明度popupwindow
 */
class TransparencyPopupWindow : LinearLayout, CustomSeekBar.OnSeekBarChangeListener,
    View.OnClickListener {

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    private var mElement: CanvasEditElement? = null
    private var onDismissBtnClickListener: OnDismissBtnClickListener? = null
    private var customSeekBar: CustomSeekBar? = null
    private var tvTransparency: TextView? = null
    private var ivTransparencyDismiss: ImageView? = null
    /**
     * Opacity at the start of the current drag; stays 1.0 until init copies the element's value.
     */
    private var opacity = 1.0f

    fun init(element: CanvasEditElement) {
        mElement = element
        opacity = element.opacity
        // Example: opacity 0.35 gives progress 35; toInt truncates, so 0.357 also shows 35.
        customSeekBar?.progress = (opacity * 100).toInt()
        tvTransparency?.text = (opacity * 100).toInt().toString()
    }

    fun initView() {
        setBackgroundColor(Color.parseColor("#FF1F1F1E"))
        LayoutInflater.from(context).inflate(R.layout.popup_edit_transparency, this, true)
        customSeekBar = findViewById(R.id.csbTransparency)
        tvTransparency = findViewById(R.id.tvTransparency)
        ivTransparencyDismiss = findViewById(R.id.ivTransparencyDismiss)
        customSeekBar?.setOnSeekBarChangeListener(this)
        ivTransparencyDismiss?.setOnClickListener(this)
    }

    override fun onProgressChanged(customSeekBar: CustomSeekBar?, progress: Int) {
        // Progress 35 becomes 0.35f and is applied live while dragging.
        mElement?.opacity = progress / 100f
        tvTransparency?.text = progress.toString()
    }

    override fun onStartTrackingTouch(customSeekBar: CustomSeekBar?) {

    }

    override fun onStopTrackingTouch(customSeekBar: CustomSeekBar?) {
        mElement?.apply {
            // Inside apply, this.opacity is the element's new value and the qualified name is the
            // pre-drag value, so each drag yields one record.
            appendModifyRecord(CanvasEditModifyRecord.TYPE_OPACITY, this@TransparencyPopupWindow.opacity, this.opacity)
            this@TransparencyPopupWindow.opacity = this.opacity
        }
    }

    fun setOnDismissBtnClickListener(onDismissBtnClickListener: OnDismissBtnClickListener) {
        this.onDismissBtnClickListener = onDismissBtnClickListener
    }

    override fun onClick(v: View?) {
        when (v) {
            ivTransparencyDismiss -> {
                onDismissBtnClickListener?.onDismissBtnClick()
            }
        }
    }

    interface OnDismissBtnClickListener {
        fun onDismissBtnClick()
    }
}
