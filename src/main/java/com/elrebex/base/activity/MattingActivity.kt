/*
 * Takes a bitmap out of ImagePool under "KEY_MATTING_BITMAP", frees that slot, and gives both the
 * full bitmap and a copy passed through ImageUtil.resizeBitmap with MAX_SIZE bounds to MattingView
 * in common mode. The user draws keep, discard and erase strokes, and EditThicknessWindow sets how
 * thick they are. Callbacks from MattingView drive the undo, redo and eraser buttons, the progress
 * bar and the label of the top-right button. A first-run guide shows steps 1, 2 and 3 in turn,
 * moved along by the preference flag and by onScrollEnd. When matting finishes, the result bitmap
 * is stored under the same pool key and a result code is set before the activity finishes.
 */
package com.elrebex.base.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.elrebex.base.R
import com.elrebex.base.ui.MattingView
import com.elrebex.base.ui.popupWindow.EditThicknessWindow
import com.elrebex.base.ui.popupWindow.MattingGuideWindow
import com.elrebex.base.util.ImagePool
import com.elrebex.base.util.ImageUtil
import com.elrebex.base.util.PreferenceUtil
import com.elrebex.base.util.ProgressUtils
import com.elrebex.base.util.ScreenUtil
import com.elrebex.base.util.ToastUtil
import kotlinx.android.synthetic.main.activity_matting.*

/**
 * 抠图Activity
 */
class MattingActivity : BaseFragmentActivity(), View.OnClickListener, MattingView.OnMattingListener, MattingView.OnRevokeStateChangeListener, MattingView.OnRecoverStateChangeListener, MattingView.OnScrollEndListener, EditThicknessWindow.OnEditThicknessListener {

    // Holds only the most recent guide, because showMattingGuideWindow creates a new window on
    // every call.
    private var noviceGuideWindow: MattingGuideWindow? = null
    // Created lazily once, reused on each show, and dismissed in onDestroy.
    private var thicknessWindow: EditThicknessWindow? = null

    // Full-size image given to MattingView as its source; the resized smallBitmap is what the user
    // interacts with.
    private var bitmap: Bitmap? = null

    // 大图或者过长图抠图图片缩放后的交互Bitmap
    private var smallBitmap: Bitmap? = null

    // Used as both the width bound and the height bound for the interaction bitmap.
    private val MAX_SIZE = 2048
    // The guide runs as a chain: the first-run guide sets isFirstDiscard, the next onScrollEnd
    // shows step 2 and sets isFirstErase, and the scroll end after that shows step 3.
    private var isFirstErase = false
    private var isFirstDiscard = false

    // 抠图标记线条粗细
    private var mattingThicknessValue = ScreenUtil.dp2px(5f)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matting)

        setMattingScribbleType(MattingView.SCRIBBLE_KEEP_TYPE)

        ctrl_common_matting.setOnScrollEndListener(this)
        txt_matting_keep.setOnClickListener(this)
        txt_matting_discard.setOnClickListener(this)
        txt_matting_eraser.setOnClickListener(this)
        txt_matting_undo.setOnClickListener(this)
        txt_matting_redo.setOnClickListener(this)
        tvMatting.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        // Eraser, undo and redo stay disabled until MattingView reports something to undo or redo;
        // onRevokeStateChange enables the eraser together with undo.
        txt_matting_eraser.isEnabled = false
        txt_matting_undo.isEnabled = false
        txt_matting_redo.isEnabled = false

        ctrl_common_matting.setOnMattingListener(this)
        ctrl_common_matting.setOnRevokeStateChangeListener(this)
        ctrl_common_matting.setOnRecoverStateChangeListener(this)

        // The pool lookup and all setup run in this posted block; if no bitmap is found, a toast
        // is shown, the activity finishes and return@post skips the rest.
        ctrl_common_matting.post {
            bitmap = ImagePool.getInstance().getImage("KEY_MATTING_BITMAP")
            if (bitmap == null) {
                ToastUtil.showShort("无法取得抠图Bitmap对象")
                finish()
                return@post
            }

            // The slot is freed once the image is taken; onMattingFinish later reuses the same key
            // for the result.
            ImagePool.getInstance().freeImage("KEY_MATTING_BITMAP")

            // 为了交互方便，将过大图片缩小用于交互
            smallBitmap = bitmap?.run { ImageUtil.resizeBitmap(this, MAX_SIZE, MAX_SIZE) }

            // Must run before the guide so that the view already has its bitmaps and mode.
            selectCommonMatting()

            showGuidePopupWindow()
        }
    }

    private fun selectCommonMatting() {
        setMattingMode(MattingView.COMMON_MATTING_MODE)
        // Posted on linearMenu so it runs after setMattingMode has made the menu visible;
        // showMattingThicknessWindow only shows the window while the menu is visible.
        linearMenu.post { showMattingThicknessWindow() }
    }

    /**
     * 普通抠图时点击下一步调用
     */
    private fun commonMattingNext() {
        // If isDrawDiscardAndKeep is false, stateArray index 0 is checked for keep strokes and
        // index 1 for discard strokes. For example, [0, 0] shows only step 1, and dismissing it
        // selects the keep brush. If both are nonzero, nothing happens.
        if (ctrl_common_matting.isDrawDiscardAndKeep) {
            ctrl_common_matting.next()
        } else {
            val stateArray = ctrl_common_matting.drawKeepAndDiscardState

            // 是否画了Keep标记的线
            if (stateArray[0] == 0) {
                showMattingGuideWindow(1)
                return
            }

            // 是否画了discard标记的线
            if (stateArray[1] == 0) {
                showMattingGuideWindow(2)
                return
            }
        }
    }

    override fun onClick(v: View?) {
        // ivBack matches no branch of the when below, so tapping back only finishes the activity.
        if (v == ivBack) {
            finish()
        }

        when (v) {
            tvMatting -> commonMattingNext()
            txt_matting_keep -> {
                setMattingScribbleType(MattingView.SCRIBBLE_KEEP_TYPE)
            }
            txt_matting_discard -> {
                setMattingScribbleType(MattingView.SCRIBBLE_DISCARD_TYPE)
            }
            txt_matting_eraser -> {
                setMattingScribbleType(MattingView.SCRIBBLE_ERASE_TYPE)
            }
            txt_matting_undo -> {
                ctrl_common_matting.revoke()
            }
            txt_matting_redo -> {
                ctrl_common_matting.recover()
            }
        }
    }

    private fun setMattingScribbleType(scribbleType: Int) {
        // Keeps the selected button in step with the type sent to the view; a type that matches
        // none of the three deselects all of them.
        txt_matting_keep.isSelected = MattingView.SCRIBBLE_KEEP_TYPE == scribbleType
        txt_matting_discard.isSelected = MattingView.SCRIBBLE_DISCARD_TYPE == scribbleType
        txt_matting_eraser.isSelected = MattingView.SCRIBBLE_ERASE_TYPE == scribbleType
        ctrl_common_matting.scribbleType = scribbleType
    }

    // 是否可以点击右上角抠图
    private fun setTvRightEnable(enable: Boolean) {
        tvMatting.isEnabled = enable
    }

    override fun isHandleStateBar(): Boolean {
        return true
    }

    /**
     * 设置抠图模式
     *
     * @param mattingMode 0 显示菜单，1 隐藏菜单
     */
    private fun setMattingMode(mattingMode: Int) {
        // Both bitmaps are set before setMode. A mode other than common or portrait leaves the
        // menu, seat and shadow visibility unchanged.
        if (ctrl_common_matting == null) {
            return
        }

        ctrl_common_matting.setSrcBitmap(bitmap)
        ctrl_common_matting.setImage(smallBitmap)

        ctrl_common_matting.setMode(mattingMode)
        // 通用抠图
        if (mattingMode == MattingView.COMMON_MATTING_MODE) {
            linearMenu.visibility = View.VISIBLE
            viewSeat.visibility = View.VISIBLE
            shadow.visibility = View.VISIBLE
        } else if (mattingMode == MattingView.PORTRAIT_MATTING_MODE) {
            linearMenu.visibility = View.GONE
            viewSeat.visibility = View.GONE
            shadow.visibility = View.GONE
        }
    }

    // 显示抠图调整粗细的PopupWindow
    private fun showMattingThicknessWindow() {
        if (thicknessWindow == null) {
            thicknessWindow = EditThicknessWindow(this, this)
        }
        // The slider allows 3dp to 22dp and opens at the last chosen value, which starts at 5dp.
        thicknessWindow!!.minThickness = ScreenUtil.dp2px(3f)
        thicknessWindow!!.maxThickness = ScreenUtil.dp2px(22f)
        thicknessWindow!!.setOnEditThicknessListener(this)
        thicknessWindow!!.thickness = mattingThicknessValue

        // 只在菜单可见时显示
        if (linearMenu != null && linearMenu.visibility == View.VISIBLE) {
            // In portrait mode the menu is gone, so the window is set up but not shown.
            thicknessWindow!!.showAsDropDown(linearMenu, 0, 0, Gravity.TOP)
        }
    }

    private fun dismissMattingThicknessWindow() {
        // Does nothing if the window was never created or is already hidden.
        thicknessWindow?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    override fun nextState(enable: Boolean) {
        // Puts back the "下一步" label, replacing the countdown text written by onMattingReciprocal.
        tvMatting.text = "下一步"
        setTvRightEnable(enable)
    }

    override fun onBuildingMask() {
        setTvRightEnable(false)
        tvMatting.text = "下一步"
        // The button is hidden while the mask builds, and onBuildMaskFinish shows and enables it
        // again.
        tvMatting.visibility = View.GONE
        progressbar.visibility = View.VISIBLE
    }

    override fun onBuildMaskFinish() {
        setTvRightEnable(true)
        tvMatting.visibility = View.VISIBLE
        progressbar.visibility = View.GONE
    }

    /**
     * 展示显示第一次使用新手引导
     */
    private fun showGuidePopupWindow() {
        // The preference defaults to true and is set to false right away, so the guide appears
        // only on first use.
        if (ctrl_common_matting != null && PreferenceUtil.getBoolean("PREF_SHOW_MATTING_GUIDE", true)) {
            isFirstDiscard = true
            showMattingGuideWindow(1)
            PreferenceUtil.putBoolean("PREF_SHOW_MATTING_GUIDE", false)
        }
    }

    // 显示抠图指导蒙版
    private fun showMattingGuideWindow(step: Int) {
        noviceGuideWindow = MattingGuideWindow(this)
        noviceGuideWindow!!.showAtLocation(ctrl_common_matting, step)
        // On dismiss, the guide step picks the brush: 1 keep, 2 discard, 3 erase; any other step
        // leaves the brush unchanged.
        noviceGuideWindow!!.setOnDismissListener {
            if (step == 1) {
                setMattingScribbleType(MattingView.SCRIBBLE_KEEP_TYPE)
            }
            if (step == 2) {
                setMattingScribbleType(MattingView.SCRIBBLE_DISCARD_TYPE)
            }
            if (step == 3) {
                setMattingScribbleType(MattingView.SCRIBBLE_ERASE_TYPE)
            }
        }
    }

    override fun onMatting() {
        tvMatting.visibility = View.GONE
        progressbar.visibility = View.VISIBLE
    }

    override fun onMattingFinish(mattingBitmap: Bitmap?) {
        tvMatting.visibility = View.VISIBLE
        progressbar.visibility = View.GONE
        // A null result ends the activity with RESULT_CANCELED, and nothing is put in the pool.
        if (mattingBitmap != null) {
            // The result goes back through the pool, under the key the caller handed the photo in.
            ImagePool.getInstance().putImage("KEY_MATTING_BITMAP", mattingBitmap)
            setResult(Activity.RESULT_OK)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }

        finish()
    }

    override fun onMattingReciprocal(reciprocal: Int) {
        // For example reciprocal = 3 shows "抠图(3)".
        tvMatting.text = "抠图(" + reciprocal + ")"
    }

    override fun onBackPressed() {
        // Closes any loading dialog before the default back handling finishes the activity.
        ProgressUtils.dismissLoadingDialog()
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Hides the thickness popup so it is not left showing when the activity is destroyed.
        dismissMattingThicknessWindow()
        super.onDestroy()
    }

    override fun onRecoverStateChange(isEnable: Boolean) {
        txt_matting_redo.isEnabled = isEnable
        // Redo is enabled and selected together, so the button's look follows whether a redo is
        // possible.
        txt_matting_redo.isSelected = isEnable
    }

    override fun onRevokeStateChange(isEnable: Boolean) {
        txt_matting_undo.isEnabled = isEnable
        txt_matting_undo.isSelected = isEnable

        // 如果悔棋回到没有操作的状态，而当前在擦除模式下不可用
        if (!isEnable && txt_matting_eraser.isSelected) {
            setMattingScribbleType(MattingView.SCRIBBLE_KEEP_TYPE)
        }
        txt_matting_eraser.isEnabled = isEnable
    }

    override fun onThicknessChanged(value: Int) {
        // Stored so that the thickness window opens at this value the next time it is shown.
        mattingThicknessValue = value
        ctrl_common_matting?.run {
            setMarkLineThickness(value)
        }
    }


    override fun onScrollEnd() {
        // 先检查擦除引导，避免同一次回调中接连弹出丢弃和擦除两个引导
        if (isFirstErase) {
            showMattingGuideWindow(3)
            isFirstErase = false
            // All three buttons are deselected while a guide shows; the view's brush changes only
            // when the guide is dismissed.
            txt_matting_discard.isSelected = false
            txt_matting_keep.isSelected = false
            txt_matting_eraser.isSelected = false
        }

        if (isFirstDiscard) {
            showMattingGuideWindow(2)
            isFirstDiscard = false
            isFirstErase = true
            txt_matting_keep.isSelected = false
            txt_matting_discard.isSelected = false
            txt_matting_eraser.isSelected = false
        }
    }

    companion object {

        /**
         * 启动抠图Activity
         *
         * @param context
         * @param usage
         */
        @JvmStatic
        fun launchActivity(context: Context, usage: Int) {
            // The caller must first put a bitmap in ImagePool under "KEY_MATTING_BITMAP", or the
            // activity finishes at once; no result comes back to this caller.
            context.startActivity(Intent(context, MattingActivity::class.java))
        }

        /**
         * 启动抠图Activity（可获得结果）
         *
         * @param activity
         * @param requestCode
         */
        @JvmStatic
        fun launchActivityForResult(activity: Activity, requestCode: Int) {
            // RESULT_OK means the pool now holds the matted bitmap under "KEY_MATTING_BITMAP".
            activity.startActivityForResult(Intent(activity, MattingActivity::class.java), requestCode)
        }
    }
}
