/*
 * Provides the bottom popup for editing a selected SVG sticker on the canvas: opacity, swapping up
 * to three of its colors, replacing the SVG, and rounded corners and an outer stroke. The
 * companion keeps at most one open instance; showPopupWindow closes the previous one, and show
 * then stores the stage, element, scroll adapter and title bar that every later callback reads.
 * Toolbar taps toggle either the transparency panel or the style panel, resizing the content view
 * between 60dp and 275dp and asking the scroll adapter to shift the layout. Seek bar and
 * style-view callbacks write straight to the element, converting between the panels' percentages
 * and transform-based sizes. Only opacity changes are recorded as modify records, captured between
 * the start and stop of a seek bar drag.
 */
package com.elrebex.base.ui.popupWindow

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elrebex.base.R
import com.elrebex.base.edit.CanvasEditStage
import com.elrebex.base.edit.CanvasEditSvgElement
import com.elrebex.base.edit.model.CanvasSvgContent
import com.elrebex.base.edit.record.CanvasEditModifyRecord
import com.elrebex.base.ui.CustomSeekBar
import com.elrebex.base.ui.EditBarView
import com.elrebex.base.ui.EditRoundCornerStyleView
import com.elrebex.base.ui.EditStrokeStyleView
import com.elrebex.base.ui.EditTitleBar
import com.elrebex.base.util.EditStageHelper.ScrollLayoutAdapter
import com.elrebex.base.util.ScreenUtil
import com.elrebex.base.util.ViewUtils

/**
 * Acts as the listener for its own toolbar clicks, the opacity seek bar, and the corner and stroke
 * style views, so every edit path ends in this class.
 */
class StickyEditPopupWindow(
        context: Context,
) : BaseBottomPopupWindow(context), View.OnClickListener, CustomSeekBar.OnSeekBarChangeListener, EditRoundCornerStyleView.OnRoundCornerEditListener, EditStrokeStyleView.OnStrokeEditListener {

    /**
     * Implemented by the host to handle SVG replacement and to apply a chosen replacement color to
     * the element.
     */
    interface OnSelectedStickyListener {
        fun onSvgReplaceClick()
        fun showSvgColorPicker(replaceColorIndex: Int)
        fun onColorReplace(replaceIndex: Int, color: Int, isRecord: Boolean)
    }

    companion object {

        @JvmStatic
        val STICKY_LIST_STATE = 0 // 编辑列表状态
        @JvmStatic
        val STICKY_COLOR_LIST_STATE = 2 // 编辑颜色列表状态

        /**
         * The one shared instance; it is null when nothing is showing or when the last
         * showPopupWindow call got a null title bar.
         */
        private var window: StickyEditPopupWindow? = null

        @JvmStatic
        fun getPopupWindow() = window

        @JvmStatic
        fun dismissPopupWindow() {
            // window?.dismiss() goes through the overridden dismiss, so the title bar buttons are
            // re-enabled before the reference is cleared.
            if (window != null && window?.isShowing == true) {
                window?.dismiss()
            }
            window = null
        }

        @JvmStatic
        fun showPopupWindow(activity: Activity, stage: CanvasEditStage, canvasSvgElement: CanvasEditSvgElement, scrollAdapter: ScrollLayoutAdapter, view: EditTitleBar?): StickyEditPopupWindow? {
            // Any popup that is already open is closed first, so two sticker editors never stay on
            // screen at once.
            dismissPopupWindow()
            // With a null title bar no window is created, and the method returns null because
            // window was already cleared above.
            if (view != null) {
                window = StickyEditPopupWindow(activity).apply {
                    // The activity has to be set before show, because setParentActivity also
                    // passes it to the corner and stroke style views.
                    setParentActivity(activity)
                    show(stage, canvasSvgElement, scrollAdapter, view)
                }
            }
            return window
        }
    }

    private var onSelectedStickyListener: OnSelectedStickyListener? = null
    private var svgElement: CanvasEditSvgElement? = null   // 将要编辑的对象
    private var stage: CanvasEditStage? = null
    private var activity: Activity? = null
    /**
     * Opacity at the start of a seek bar drag; it is the "old" value when the drag ends and a
     * modify record is written.
     */
    private var oldOpacity = 0f
    /**
     * The last list passed to setColorList; it is passed to the color selector dialog when that
     * dialog opens.
     */
    private var colorList: List<Int>? = null
    private var scrollAdapter: ScrollLayoutAdapter? = null  // 当出现底部能够弹框的弹框时，需要改变底部区域的layout，该接口用于给出接口,使得整个PopWindow在底部上跳一个，弹框在屏幕中间
    /**
     * Which swatch (0 to 2) the user last tapped; it stays -1 until a swatch is tapped.
     */
    private var svgReplaceColorIndex = -1
    private var titleBar: EditTitleBar? = null  // 编辑时控制标题栏左右按钮是否可用

    fun setColorList(colorList: List<Int>) {
        this.colorList = colorList
        // An empty list hides the whole swatch row and returns early, so the swatch backgrounds
        // keep their previous colors. INVISIBLE keeps the row's space in the layout.
        if (colorList.isEmpty()) {
            getContentView().findViewById<LinearLayout>(R.id.linearStickyColor).visibility = View.INVISIBLE
            return
        } else {
            getContentView().findViewById<LinearLayout>(R.id.linearStickyColor).visibility = View.VISIBLE
        }
        // Only the first three entries are shown. For example, a list of five colors fills
        // swatches 1 to 3 and ignores the other two, while a single color leaves swatches 2 and 3
        // invisible.
        if (colorList.size == 1) {
            getContentView().findViewById<FrameLayout>(R.id.frameColor2).visibility = View.INVISIBLE
            getContentView().findViewById<FrameLayout>(R.id.frameColor3).visibility = View.INVISIBLE
            setViewColorBg(getContentView().findViewById<ImageView>(R.id.stickyColor1), colorList[0])
        } else if (colorList.size == 2) {
            getContentView().findViewById<FrameLayout>(R.id.frameColor2).visibility = View.VISIBLE
            getContentView().findViewById<FrameLayout>(R.id.frameColor3).visibility = View.INVISIBLE
            setViewColorBg(getContentView().findViewById<ImageView>(R.id.stickyColor1), colorList[0])
            setViewColorBg(getContentView().findViewById<ImageView>(R.id.stickyColor2), colorList[1])
        } else {
            getContentView().findViewById<FrameLayout>(R.id.frameColor2).visibility = View.VISIBLE
            getContentView().findViewById<FrameLayout>(R.id.frameColor3).visibility = View.VISIBLE
            setViewColorBg(getContentView().findViewById<ImageView>(R.id.stickyColor1), colorList[0])
            setViewColorBg(getContentView().findViewById<ImageView>(R.id.stickyColor2), colorList[1])
            setViewColorBg(getContentView().findViewById<ImageView>(R.id.stickyColor3), colorList[2])
        }
    }

    fun setOnCloseClickListener(onClickListener: View.OnClickListener) {
        getContentView().findViewById<ImageView>(R.id.ivDismiss)?.setOnClickListener(onClickListener)
    }

    fun setOnSelectedStickyListener(onSelectedStickyListener: OnSelectedStickyListener) {
        this.onSelectedStickyListener = onSelectedStickyListener
    }

    /**
     * Uses the content view set up in initView, so the layout must already be inflated when this
     * is called.
     */
    fun setParentActivity(activity: Activity) {
        this.activity = activity
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setParentActivity(this.activity)
        contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setParentActivity(this.activity)
    }

    /**
     * Repaints only the swatch at svgReplaceColorIndex, then forwards the color to the host with
     * that index. If no swatch has been tapped yet, no swatch changes and the listener receives
     * -1.
     */
    fun setSelectedColor(selectColor: Int, isRecord: Boolean = false) {
        if (svgReplaceColorIndex == 0) {
            setViewColorBg(getContentView().findViewById<ImageView>(R.id.stickyColor1), selectColor)
        }
        if (svgReplaceColorIndex == 1) {
            setViewColorBg(getContentView().findViewById<ImageView>(R.id.stickyColor2), selectColor)
        }
        if (svgReplaceColorIndex == 2) {
            setViewColorBg(getContentView().findViewById<ImageView>(R.id.stickyColor3), selectColor)
        }
        onSelectedStickyListener?.onColorReplace(svgReplaceColorIndex, selectColor, isRecord)
    }

    /**
     * Undoes the title bar lock that onClick applies while the transparency or style panel is
     * open.
     */
    override fun dismiss() {
        super.dismiss()
        titleBar?.setLeftEnable(true)
        titleBar?.setTvRightEnable(true)
    }

    override fun initView() {
        // Sets a non-null background drawable. The popup spans the full width and wraps its
        // height, and the panel methods later override that height.
        setBackgroundDrawable(BitmapDrawable())
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_edit_sticky, null)
        setContentView(contentView)

        // Each swatch gets its own listener instance; the listener finds which swatch was tapped
        // by comparing view identity, not by holding an index.
        getContentView().findViewById<ImageView>(R.id.stickyColor1).setOnClickListener(ReplaceColorClickListener())
        getContentView().findViewById<ImageView>(R.id.stickyColor2).setOnClickListener(ReplaceColorClickListener())
        getContentView().findViewById<ImageView>(R.id.stickyColor3).setOnClickListener(ReplaceColorClickListener())

        getContentView().findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)

        getContentView().findViewById<EditBarView>(R.id.ebTransparency).setOnClickListener(this)
        getContentView().findViewById<EditBarView>(R.id.ebReplacePhoto).setOnClickListener(this)
        getContentView().findViewById<EditBarView>(R.id.ebFrame).setOnClickListener(this)

        // 圆角和边框
        getContentView().findViewById<TextView>(R.id.txt_round_corner).setOnClickListener(ModifyStyleClickListener())
        getContentView().findViewById<TextView>(R.id.txt_stroke).setOnClickListener(ModifyStyleClickListener())
        getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setOnRoundCornerEditListener(this)
        getContentView().findViewById<EditStrokeStyleView>(R.id.customv_stroke).setOnStrokeEditListener(this)

        // The transparency panel's own close icon is removed, so the panel can only be closed from
        // the transparency toolbar button.
        contentView.findViewById<ImageView>(R.id.ivTransparencyDismiss).visibility = View.GONE
    }

    override fun showAnimation(): Boolean = false

    /**
     * Shows the window before storing the element and stage. Those fields are only read in later
     * user callbacks, which cannot run before this method returns.
     */
    fun show(stage: CanvasEditStage, canvasElement: CanvasEditSvgElement, scrollAdapter: ScrollLayoutAdapter, view: EditTitleBar?) {
        this.scrollAdapter = scrollAdapter
        titleBar = view
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
        svgElement = canvasElement
        this.stage = stage
    }

    override fun onClick(v: View?) {
        // The dismiss check stands apart from the else-if chain below, which then tests the
        // transparency, replace and frame buttons.
        if (v === getContentView().findViewById<View>(R.id.ivDismiss)) {
            this.dismiss()
        }
        // The transparency and style panels are mutually exclusive: opening one deselects the
        // other's button and hides its panel. Whether this tap opens or closes the panel depends
        // on the panel's current visibility.
        if (v === getContentView().findViewById<View>(R.id.ebTransparency)) {
            getContentView().findViewById<EditBarView>(R.id.ebFrame).isSelected = false
            ViewUtils.hideView(getContentView().findViewById<LinearLayout>(R.id.llayout_style))
            if (getContentView().findViewById<View>(R.id.transparency).visibility == View.VISIBLE) {
                hideTransparencyProgress()
                getContentView().findViewById<EditBarView>(R.id.ebTransparency).isSelected = false
                titleBar?.setLeftEnable(true)
                titleBar?.setTvRightEnable(true)
            } else {
                showTransparencyProgress()
                getContentView().findViewById<EditBarView>(R.id.ebTransparency).isSelected = true
                // While a panel is open, both title bar buttons are disabled until the panel
                // closes or the popup is dismissed.
                titleBar?.setLeftEnable(false)
                titleBar?.setTvRightEnable(false)
            }
        } else if (v === getContentView().findViewById<View>(R.id.ebReplacePhoto)) {
            // Collapses the popup to 60dp and re-enables the title bar, then lifts the layout by
            // 275dp to make room for the replacement UI the host opens.
            hideColorList()
            onSelectedStickyListener?.onSvgReplaceClick()
            scrollAdapter?.scrollLayoutAdaptPopupWindow(ScreenUtil.dp2px(275f))
        } else if (v === getContentView().findViewById<View>(R.id.ebFrame)) {
            getContentView().findViewById<EditBarView>(R.id.ebTransparency).isSelected = false
            ViewUtils.hideView(getContentView().findViewById<View>(R.id.transparency))
            if (getContentView().findViewById<LinearLayout>(R.id.llayout_style).visibility == View.VISIBLE) {
                hideStyleEditLayout()
                getContentView().findViewById<EditBarView>(R.id.ebFrame).isSelected = false
                titleBar?.setLeftEnable(true)
                titleBar?.setTvRightEnable(true)
            } else {
                showStyleEditLayout()
                getContentView().findViewById<EditBarView>(R.id.ebFrame).isSelected = true
                titleBar?.setLeftEnable(false)
                titleBar?.setTvRightEnable(false)
            }
        }
    }

    /**
     * Does nothing when no element has been set. Otherwise it lifts the layout, shows the style
     * container, resets both editors to defaults, then overwrites the defaults with the element's
     * current corner and stroke settings.
     */
    private fun showStyleEditLayout() {
        svgElement?.let { svgElement ->
            scrollAdapter?.scrollLayoutAdaptPopupWindow(ScreenUtil.dp2px(275f))
            ViewUtils.showView(getContentView().findViewById<LinearLayout>(R.id.llayout_style))

            // Cast to CanvasSvgContent so the element's imageRoundCorner and imageStroke can be
            // read.
            val canvasSvgContent = svgElement.contentData as CanvasSvgContent

            // The style panel always opens on the corner tab: corner is marked selected and
            // visible, stroke unselected and hidden.
            getContentView().findViewById<TextView>(R.id.txt_round_corner).setSelected(true)
            getContentView().findViewById<TextView>(R.id.txt_round_corner).setBackgroundColor(Color.parseColor("#1f1f1e"))
            ViewUtils.showView(getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner))
            getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRoundCornerEnable(false)
            // Defaults for an element with no corner rounding: rounding off, radius 25%, and all
            // four corners checked.
            getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRoundCornerRadius(0.25f)    // 初始化圆角大小为25%吧
            getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setLeftTopEnable(true)
            getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRightTopEnable(true)
            getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setLeftBottomEnable(true)
            getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRightBottomEnable(true)

            canvasSvgContent.imageRoundCorner?.let { imageRoundCorner ->
                // 显示原本的圆角设置
                if (imageRoundCorner.isEnable) {
                    getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRoundCornerEnable(true)
                    // 可能用户分别设置了左右圆角的不同大小,那我们就取个最大值吧
                    val topRadius = Math.max(imageRoundCorner.ltRadius, imageRoundCorner.rtRadius)
                    val bottomRadius = Math.max(imageRoundCorner.lbRadius, imageRoundCorner.rbRadius)
                    val maxRadius = Math.max(topRadius, bottomRadius)
                    // 计算圆角的百分比
                    val radiusPercent = roundCornerRadiusToPercent(maxRadius)
                    getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRoundCornerRadius(radiusPercent)
                    // 设置圆角的方向
                    getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setLeftTopEnable(imageRoundCorner.ltRadius > 0)
                    getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRightTopEnable(imageRoundCorner.rtRadius > 0)
                    getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setLeftBottomEnable(imageRoundCorner.lbRadius > 0)
                    getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRightBottomEnable(imageRoundCorner.rbRadius > 0)
                }
            }

            getContentView().findViewById<TextView>(R.id.txt_stroke).setSelected(false)
            getContentView().findViewById<TextView>(R.id.txt_stroke).setBackgroundColor(Color.parseColor("#262626"))
            ViewUtils.hideView(getContentView().findViewById<EditStrokeStyleView>(R.id.customv_stroke))
            getContentView().findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeEnable(false)
            getContentView().findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeWidth(0.25f)
            getContentView().findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeColor("#999999")

            canvasSvgContent.imageStroke?.let { imageStroke ->
                // 显示原本的stroke设置
                if (imageStroke.isEnable) {
                    getContentView().findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeEnable(true)
                    // 将宽度转化为百分比
                    val percent = strokeWidthToPercent(imageStroke.width)
                    getContentView().findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeWidth(percent)
                    getContentView().findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeColor(imageStroke.color)
                }

            }
            // Expands the content view to 275dp to fit the panel; hideStyleEditLayout shrinks it
            // back to 60dp.
            val layoutParams = getContentView().layoutParams
            layoutParams.height = ScreenUtil.dp2px(275f)
            getContentView().layoutParams = layoutParams
        }
    }

    /**
     * Reverses showStyleEditLayout: restores the scroll layout, hides the container and both
     * editors, and returns to the 60dp toolbar height.
     */
    private fun hideStyleEditLayout() {
        scrollAdapter?.restoreScrollLayout()
        ViewUtils.hideView(getContentView().findViewById<LinearLayout>(R.id.llayout_style))
        ViewUtils.hideView(getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner))
        ViewUtils.hideView(getContentView().findViewById<EditStrokeStyleView>(R.id.customv_stroke))
        val layoutParams = getContentView().layoutParams
        layoutParams.height = ScreenUtil.dp2px(60f)
        getContentView().layoutParams = layoutParams
    }

    /**
     * Like the style panel, this only acts when an element is set. Opacity in 0 to 1 maps to seek
     * bar progress 0 to 100, so 0.8 shows as 80.
     */
    private fun showTransparencyProgress() {
        svgElement?.let { svgElement ->
            scrollAdapter?.scrollLayoutAdaptPopupWindow(ScreenUtil.dp2px(275f))
            ViewUtils.showView(getContentView().findViewById<View>(R.id.transparency))
            val layoutParams = getContentView().layoutParams
            layoutParams.height = ScreenUtil.dp2px(275f)
            getContentView().layoutParams = layoutParams
            val opacity = svgElement.opacity * 100
            getContentView().findViewById<CustomSeekBar>(R.id.csbTransparency).progress = opacity.toInt()
            getContentView().findViewById<TextView>(R.id.tvTransparency).text = opacity.toInt().toString()
            // The seek bar listener is attached after the progress is set, so the initial value is
            // applied before this popup is wired as the listener.
            getContentView().findViewById<CustomSeekBar>(R.id.csbTransparency).setOnSeekBarChangeListener(this)
        }
    }

    private fun hideTransparencyProgress() {
        scrollAdapter?.restoreScrollLayout()
        ViewUtils.hideView(getContentView().findViewById<View>(R.id.transparency))
        val layoutParams = getContentView().layoutParams
        layoutParams.height = ScreenUtil.dp2px(60f)
        getContentView().layoutParams = layoutParams
        // Clears the transparency button's selected state, which onClick also sets after calling
        // this.
        getContentView().findViewById<EditBarView>(R.id.ebTransparency).isSelected = false
    }

    /**
     * Applies each progress step straight to the element (progress 45 gives opacity 0.45). No
     * record is written here; the record is written once when the drag stops.
     */
    override fun onProgressChanged(csb: CustomSeekBar?, progress: Int) {
        svgElement?.setOpacity(progress / 100f)
        getContentView().findViewById<TextView>(R.id.tvTransparency).text = progress.toString()
    }

    /**
     * Captures the opacity at the start of a drag, for the record written in onStopTrackingTouch.
     */
    override fun onStartTrackingTouch(customSeekBar: CustomSeekBar?) {
        svgElement?.let {
            oldOpacity = it.opacity
        }
    }

    /**
     * Writes one record spanning the whole drag, from the captured value to the current one, then
     * moves the baseline forward. If a stop arrives without a matching start, the record begins at
     * the last stored baseline, which is 0 before any drag.
     */
    override fun onStopTrackingTouch(customSeekBar: CustomSeekBar?) {
        svgElement?.let {
            // 记录透明度修改
            it.appendModifyRecord(CanvasEditModifyRecord.TYPE_OPACITY, oldOpacity, it.opacity)
            oldOpacity = it.opacity
        }
    }

    //********************描边相关*****************

    override fun onEnableStroke(enable: Boolean, widthPercent: Float, colorString: String?) {
        // Turning the stroke on always uses the "outer" type with the percent converted to a
        // width; turning it off sets width 0 and an empty color.
        svgElement?.let { svgElement ->
            if (enable) {
                val width = strokePercentToWidth(widthPercent)
                svgElement.setSvgStroke("outer", width, colorString, false)
            } else {
                svgElement.setSvgStroke("outer", 0f, "", false)
            }
        }
    }

    override fun onStrokeColorModified(colorString: String?) {
        svgElement?.let { svgElement ->
            val imageStroke = (svgElement.contentData as CanvasSvgContent).imageStroke ?: return
            svgElement.setSvgStroke(imageStroke.type, imageStroke.width, colorString, false)
        }
    }

    /**
     * Auxiliary guide lines are hidden while the stroke width is being dragged and shown again in
     * onStrokeWidthModifyEnd, so these two calls must come in pairs.
     */
    override fun onStrokeWidthModifyStart() {
        // 修改边框的时候先暂时隐藏辅助线
        if (stage?.editLayout != null) {
            stage?.editLayout?.isShowAuxilary = false
        }
    }

    /**
     * Called repeatedly during a width drag. It keeps the stroke's type and color, converts the
     * percent to a width, and does nothing if the element has no stroke.
     */
    override fun onStrokeWidthModifying(widthPercent: Float) {
        svgElement?.let { svgElement ->
            val imageStroke = (svgElement.contentData as CanvasSvgContent).imageStroke ?: return
            val width = strokePercentToWidth(widthPercent)
            svgElement.setSvgStroke(imageStroke.type, width, imageStroke.color, false)
        }
    }

    override fun onStrokeWidthModifyEnd() {
        if (stage?.editLayout != null) {
            stage?.editLayout?.isShowAuxilary = true
        }
    }

    // *****************圆角相关信息***********************
    override fun onModifyRoundCornerInfo(radiusPercent: Float, ltEnable: Boolean, rtEnable: Boolean, lbEnable: Boolean, rbEnable: Boolean) {
        // Rounding is applied only when the percent is positive and at least one corner is
        // checked; otherwise all four radii are cleared.
        svgElement?.let { svgElement ->
            if (radiusPercent > 0 && (ltEnable || rtEnable || lbEnable || rbEnable)) {
                // 如果有一个角圆角被选择了,那就给选择的角设置圆角大小
                val radius = roundCornerPercentToRadius(radiusPercent)
                val lt = if (ltEnable) radius else 0f
                val rt = if (rtEnable) radius else 0f
                val rb = if (rbEnable) radius else 0f
                val lb = if (lbEnable) radius else 0f
                // setSvgRoundCorner takes its radii in lt, rt, lb, rb order, which differs from
                // the order the locals are computed in.
                svgElement.setSvgRoundCorner(lt, rt, lb, rb, false)
            } else {
                // 如果没有一个角被选中,那么取消该边圆角
                svgElement.setSvgRoundCorner(0f, 0f, 0f, 0f, false)
            }
        }
    }

    /**
     * Hides the auxiliary lines during a radius drag; onRoundCornerRadiusModifyEnd shows them
     * again.
     */
    override fun onRoundCornerRadiusModifyStart() {
        // 修改圆角的时候先暂时隐藏辅助线
        if (stage?.editLayout != null) {
            stage?.editLayout?.isShowAuxilary = false
        }
    }

    override fun onRoundCornerRadiusModifyEnd() {
        if (stage?.editLayout != null) {
            stage?.editLayout?.isShowAuxilary = true
        }
    }

    // **************圆角和边框的百分比和实际值的转换**************

    private fun roundCornerPercentToRadius(percent: Float): Float {
        // Returns 0 when no element is set. A 100% radius is half the shorter scaled side, the
        // largest radius that still fits the element.
        if (svgElement == null) return 0f
        val transform = svgElement!!.contentData.transform
        return Math.min(transform.width * transform.scaleX, transform.height * transform.scaleY) * 0.5f * percent
    }

    private fun roundCornerRadiusToPercent(radius: Float): Float {
        if (svgElement == null) return 0f
        val transform = svgElement!!.contentData.transform
        val maxRound = Math.min(transform.width * transform.scaleX, transform.height * transform.scaleY) * 0.5f
        // A zero or negative scaled size would make the division meaningless, so the percent is
        // reported as 0.
        if (maxRound <= 0) {
            return 0f
        }
        return radius / maxRound
    }

    /**
     * A 100% stroke is one tenth of the scaled width. For example, width 300 at scaleX 2 with
     * percent 0.25 gives 600 × 0.1 × 0.25 = 15.
     */
    private fun strokePercentToWidth(percent: Float): Float {
        if (svgElement == null) return 0f
        val transform = svgElement!!.contentData.transform
        return transform.width * transform.scaleX * 0.1f * percent
    }

    private fun strokeWidthToPercent(width: Float): Float {
        if (svgElement == null) return 0f
        val transform = svgElement!!.contentData.transform
        val base = transform.width * transform.scaleX
        // A zero or negative scaled width would divide by zero, so the percent falls back to 0.
        if (base <= 0) {
            return 0f
        }
        return width / (base * 0.1f)
    }

    /**
     * Opens the color selector for the tapped swatch. It uses stage and svgElement with non-null
     * assertions, so show must have run before any swatch is tapped.
     */
    inner class ReplaceColorClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            if (view === getContentView().findViewById<View>(R.id.stickyColor1)) {
                svgReplaceColorIndex = 0
            }
            if (view === getContentView().findViewById<View>(R.id.stickyColor2)) {
                svgReplaceColorIndex = 1
            }
            if (view === getContentView().findViewById<View>(R.id.stickyColor3)) {
                svgReplaceColorIndex = 2
            }
            // The dialog gets the swatch index computed just above; a view that matches none of
            // the three swatches leaves the previous index in place.
            val dialog = StickyColorSelectorDialog(mContext, svgReplaceColorIndex, stage!!, svgElement!!)
            dialog.show()
            scrollAdapter?.scrollLayoutAdaptPopupWindow(ScreenUtil.dp2px(275f))
            // When the dialog closes, the layout is restored and the swatches are rebuilt from the
            // element's own colorList, so changes made in the dialog appear in the row.
            dialog.setOnDismissListener {
                scrollAdapter?.restoreScrollLayout()
                svgElement?.colorList?.let { setColorList(it) }
            }
            // The cached list is passed after show; if setColorList was never called, the dialog
            // gets no list from here.
            colorList?.let {
                dialog.setColorList(it)
            }
        }
    }

    /**
     * Each swatch is drawn as a filled oval of the given color, replacing any earlier background.
     */
    private fun setViewColorBg(view: View, color: Int) {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.setShape(GradientDrawable.OVAL)
        view.background = drawable
    }

    /**
     * Switches between the corner and stroke tabs. The chosen tab gets the selected state,
     * selected background and visible editor; the other tab gets the opposite.
     */
    inner class ModifyStyleClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            if (view === getContentView().findViewById<View>(R.id.txt_round_corner)) {// 圆角
                getContentView().findViewById<TextView>(R.id.txt_round_corner).setSelected(true)
                getContentView().findViewById<TextView>(R.id.txt_round_corner).setBackgroundColor(Color.parseColor("#1f1f1e"))
                ViewUtils.showView(getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner))

                getContentView().findViewById<TextView>(R.id.txt_stroke).setSelected(false)
                getContentView().findViewById<TextView>(R.id.txt_stroke).setBackgroundColor(Color.parseColor("#262626"))
                ViewUtils.hideView(getContentView().findViewById<EditStrokeStyleView>(R.id.customv_stroke))

            } else if (view === getContentView().findViewById<View>(R.id.txt_stroke)) { // 描边
                getContentView().findViewById<TextView>(R.id.txt_stroke).setSelected(true)
                getContentView().findViewById<TextView>(R.id.txt_stroke).setBackgroundColor(Color.parseColor("#1f1f1e"))
                ViewUtils.showView(getContentView().findViewById<EditStrokeStyleView>(R.id.customv_stroke))

                getContentView().findViewById<TextView>(R.id.txt_round_corner).setSelected(false)
                getContentView().findViewById<TextView>(R.id.txt_round_corner).setBackgroundColor(Color.parseColor("#262626"))
                ViewUtils.hideView(getContentView().findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner))
            }
        }
    }

    /**
     * Re-enables the title bar and collapses the content view to 60dp. Unlike hideStyleEditLayout,
     * it neither hides any panel nor restores the scroll layout.
     */
    private fun hideColorList() {
        titleBar?.setLeftEnable(true)
        titleBar?.setTvRightEnable(true)
        val layoutParams = getContentView().layoutParams
        layoutParams.height = ScreenUtil.dp2px(60f)
        getContentView().layoutParams = layoutParams
    }
}
