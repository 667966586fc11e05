/*
 * Shows a bottom sheet for picking a gallery photo to put into the photo element being edited. The
 * photo grid and the album list share the same slot. The sheet's position is the bottom margin of
 * the activity's frameContainer, which is sized once to the full expanded height: a margin of 0
 * shows all of it, -WINDOW_Y leaves only the collapsed strip visible, and -EXPAND_WINDOW_HEIGHT
 * pushes it fully off screen. Drags on either list move that margin directly, and on release
 * handleTouchEvent animates the sheet to expanded, collapsed or dismissed. Album data arrives
 * asynchronously from MediaStoreHelper and fills both adapters, and tapping a photo hands its path
 * to OnReplacePhotoCallback.
 */
package com.elrebex.base.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elrebex.base.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.activity.EditActivity
import com.elrebex.base.adapter.AlbumListAdapter
import com.elrebex.base.adapter.SelectPhotoListAdapter
import com.elrebex.base.albumloader.MediaStoreHelper
import com.elrebex.base.albumloader.Photo
import com.elrebex.base.albumloader.PhotoDirectory
import com.elrebex.base.edit.CanvasEditElement
import com.elrebex.base.edit.CanvasEditPhotoElement
import com.elrebex.base.fragment.common.BaseFragment
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.base.util.QMUI.QMUIDisplayHelper
import com.elrebex.base.util.ScreenUtil

/**
 * 编辑界面选择图库图片页面
 */
class EditSelectPhotoFragment : BaseFragment(), View.OnClickListener, View.OnTouchListener {
    
    /**
     * The activity owns this container, and its LinearLayout bottom margin is the only position
     * state of the sheet. getListMarginBottom and setListMarginBottom assume initView has found it
     * and that it has LinearLayout params.
     */
    private var frameContainer: FrameLayout? = null

    // 窗口的高度
    protected var WINDOW_HEIGHT: Int = 0 // 收起时高度

    /**
     * The usable screen height between the title bar plus info bar and the navigation bar,
     * computed in initValue.
     */
    protected var EXPAND_WINDOW_HEIGHT: Int = 0    // 展开时的高度

    // 窗口的位置
    protected var WINDOW_Y: Int = 0      // 收起时startY

    /**
     * Always 0, the bottom margin at which the whole expanded height is on screen.
     */
    protected var EXPAND_WINDOW_Y: Int = 0         // 展开时startY

    private var photoListadapter: SelectPhotoListAdapter? = null
    private val albumListAdapter = AlbumListAdapter()

    /**
     * The target state, set as soon as an animation starts rather than when it ends. Both
     * setExpand and the release logic branch on it.
     */
    private var isRealExpand: Boolean = false
    private val defaultAlbumName = "DCIM"
    /**
     * Raw Y where the current gesture started, or -1 when no gesture is being tracked.
     */
    private var touchY = -1f
    /**
     * Minimum drag distance in pixels on release that switches state. Shorter drags snap back.
     */
    private val ACTION_OFFSET = ScreenUtil.dp2px(100f)
    private var onCloseListener: OnCloseListener? = null
    /**
     * A replacement only goes ahead when this is a CanvasEditPhotoElement.
     */
    private var element: CanvasEditElement? = null
    private var onReplacePhotoCallback: OnReplacePhotoCallback? = null
    private var imageBar: View? = null
    fun setElement(element: CanvasEditElement) {
        this.element = element
    }

    override fun initData() {
        getData()
    }

    /**
     * initValue must run first because the container height and margins set below come from the
     * sizes it computes. Both lists use this fragment as their touch listener, so dragging either
     * list moves the sheet.
     */
    override fun initView() {
        initValue()
        val gridLayoutManager = GridLayoutManager(mContext, 4)
        view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList).layoutManager = gridLayoutManager
        photoListadapter = SelectPhotoListAdapter()
        view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList).adapter = photoListadapter
        view!!.findViewById<TextView>(R.id.btnPhotoList).setOnClickListener(this)
        view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList).addItemDecoration(RecyclerViewItemDecoration(ScreenUtil.dp2px(8f), ScreenUtil.dp2px(8f), ScreenUtil.dp2px(8f), ScreenUtil.dp2px(8f)))
        view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList).addOnItemTouchListener(OnSelectPhotoRecyclerViewItemOnClickListener(view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList)))
        view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList).layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList).adapter = albumListAdapter
        view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList).addOnItemTouchListener(OnAlbumSelectListener(view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList)))
        view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList).setOnTouchListener(this)
        view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList).setOnTouchListener(this)
        imageBar = lifecycleActivity?.findViewById(R.id.edit_imagebar)
        frameContainer = lifecycleActivity?.findViewById<View>(R.id.frameContainer) as FrameLayout?
        val params = frameContainer!!.layoutParams as LinearLayout.LayoutParams
        params.height = EXPAND_WINDOW_HEIGHT
        params.bottomMargin = -WINDOW_Y
        frameContainer!!.layoutParams = params
        onExpandStateChange(false)
    }

    override fun layoutResID(): Int {
        return R.layout.fragment_edit_select_photo
    }

    override fun onClick(v: View?) {
        // Switches the slot from the photo grid to the album list. OnAlbumSelectListener switches
        // it back.
        if (v == view!!.findViewById<TextView>(R.id.btnPhotoList)) {
            view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList).visibility = View.VISIBLE
            view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList).visibility = View.GONE
            view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList).adapter = albumListAdapter
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Both arguments are assumed non-null. The result says whether the drag consumed the
        // event.
        return handleTouchEvent(v!!, event!!)
    }

    fun onClose() {
        if (onCloseListener != null) {
            onCloseListener!!.onSelectPhotoFragmentClosed()
        }
    }

    /**
     * Ignores a request for the state already targeted, so picking a photo while collapsed does
     * not replay the animation.
     */
    fun setExpand(expand: Boolean) {
        if (isRealExpand == expand) {
            return
        }
        setExpandState(expand)
    }

    fun setOnCloseListener(listener: OnCloseListener) {
        onCloseListener = listener
    }

    fun setOnReplacePhotoCallback(onReplacePhotoCallback: OnReplacePhotoCallback) {
        this.onReplacePhotoCallback = onReplacePhotoCallback
    }

    inner class OnSelectPhotoRecyclerViewItemOnClickListener(recyclerView: RecyclerView?) : OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            // Taps are ignored when the edited element is not a photo, or until an album's photos
            // have loaded.
            if (element !is CanvasEditPhotoElement) {
                return
            }
            if (albumMediaInfoList == null) {
                return
            }
            // adapterPosition indexes albumMediaInfoList directly, so the grid adapter must show
            // exactly this list in the same order.
            val path = albumMediaInfoList!![vh.adapterPosition].path
            val element = element
            if (element != null) {
                if (onReplacePhotoCallback != null) {
                    onReplacePhotoCallback!!.onReplacePhoto(path)
                }
                // Collapses the sheet after a pick. This has no effect when the sheet is already
                // collapsed.
                setExpand(false)
            }
        }
    }

    inner class OnAlbumSelectListener(recyclerView: RecyclerView?) : OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            val index = vh.adapterPosition
            // The index is the position in the album adapter, which holds the same list as
            // albumList.
            val albumInfo = albumList!![index]
            this@EditSelectPhotoFragment.view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList).visibility = View.GONE
            this@EditSelectPhotoFragment.view!!.findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList).visibility = View.VISIBLE
            getMediaInfosInAlbum(albumInfo)
        }
    }

    private var albumList: List<PhotoDirectory>? = null
    private var albumMediaInfoList: List<Photo>? = null
    /**
     * Loads albums asynchronously and passes the result to handleAlbumInfos. mContext must be a
     * FragmentActivity.
     */
    private fun getData() {
        MediaStoreHelper.getPhotoDirs(
                mContext as FragmentActivity, null
        ) { directories -> handleAlbumInfos(directories) }
    }

    private fun getMediaInfosInAlbum(albumInfo: PhotoDirectory?) {
        if (albumInfo == null) {
            return
        }
        albumMediaInfoList = albumInfo.photos
        photoListadapter!!.setAlbumMediaInfoData(albumMediaInfoList!!)
    }

    /**
     * photoListadapter must already exist, since getMediaInfosInAlbum dereferences it.
     */
    private fun handleAlbumInfos(albumList: List<PhotoDirectory>) {
        this.albumList = albumList
        albumListAdapter.setAlbumInfoData(albumList)
        var defaultAlbum: PhotoDirectory? = null
        // Prefers the album named "ALL". If several albums match, the last one wins.
        for (photoDirectory in albumList) {
            if (TextUtils.equals("ALL", photoDirectory.name)) {
                defaultAlbum = photoDirectory
            }
        }
        // Falls back to the first album. An empty list yields null, which leaves the grid
        // unchanged.
        val mediaDir = defaultAlbum ?: if (albumList.size > 0) {
            albumList[0]
        } else {
            null
        }
        getMediaInfosInAlbum(mediaDir)
    }

    /**
     * Gesture handling for the sheet. offset is rawY minus the gesture start, positive when the
     * finger moves down, and the margin follows the finger as the base margin minus offset.
     * Example with EXPAND_WINDOW_HEIGHT 1500 and WINDOW_HEIGHT 600, so WINDOW_Y is 900: the
     * collapsed margin is -900. Dragging up 400 px gives offset -400 and margin -500. On release,
     * offset = -500 + 900 = 400, which exceeds an ACTION_OFFSET of 300 px at density 3, so the
     * sheet expands.
     */
    private fun handleTouchEvent(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchY = event.rawY
                Log.d("handleTouchEvent", "ACTION_DOWN:" + event.rawY)
            }
            MotionEvent.ACTION_MOVE -> {
                // A move with no recorded start only records this point as the start and consumes
                // the event.
                if (touchY == -1f) {
                    touchY = event.rawY
                    return true
                }
                val offset = event.rawY - touchY
                Log.d("handleTouchEvent", "ACTION_MOVE:" + event.rawY + "offset:" + offset)
                if (isRealExpand) {
                    // When expanded, upward drags are clamped at margin 0 so the sheet cannot rise
                    // past full height.
                    if (EXPAND_WINDOW_Y + offset < EXPAND_WINDOW_Y) {
                        setListMarginBottom(EXPAND_WINDOW_Y)
                    } else {
                        setListMarginBottom((EXPAND_WINDOW_Y - offset).toInt());
                    }
                } else {
                    // When collapsed, an upward drag larger than WINDOW_Y would go past full
                    // expansion, so the margin is clamped at 0.
                    if (WINDOW_Y + offset < EXPAND_WINDOW_Y) {
                        setListMarginBottom(EXPAND_WINDOW_Y)
                    } else {
                        setListMarginBottom((-WINDOW_Y + -offset).toInt())
                    }
                }
                return true

            }
            MotionEvent.ACTION_UP -> {
                touchY = -1f
                Log.d("handleTouchEvent", "ACTION_DOWN:" + event.rawY)
                if (isRealExpand) {
                    // Here offset equals the current margin, which is negative after a downward
                    // drag. Dragging an expanded sheet down until less than WINDOW_HEIGHT remains
                    // visible dismisses it. With the numbers above, that takes a drag of more than
                    // 900 px.
                    val offset = getListMarginBottom() - EXPAND_WINDOW_Y
                    if (EXPAND_WINDOW_HEIGHT + offset < WINDOW_HEIGHT) {
                        // 收回到从底部开始的状态
                        dismissAnimation()
                        return true
                    } else {
                        // 往下滑大于ACTION_OFFSET，则收起到折叠界面
                        if (Math.abs(offset) > ACTION_OFFSET) {
                            setExpandState(false)
                            return true
                        }
                    }
                } else {
                    // Offset from the collapsed margin -WINDOW_Y: positive means dragged up,
                    // negative means dragged down.
                    val offset = getListMarginBottom() - -WINDOW_Y
                    if (offset > 0 && offset > ACTION_OFFSET) {
                        // 往上滑大于ACTION_OFFSET，则展开到展开界面
                        setExpandState(true)
                        return true
                    } else {
                        // 收回到从底部开始的状态
                        if (offset < 0 && Math.abs(offset) > ACTION_OFFSET) {
                            dismissAnimation()
                            return true
                        }
                    }
                }

                // 返回到原来的状态
                setExpandState(isRealExpand)
            }
        }
        // Returned for ACTION_DOWN so the list still receives the press, and also after a release
        // that snaps the sheet back.
        return false
    }

    /**
     * Collapsing animates to margin -WINDOW_Y and expanding animates to 0. The state flag and
     * button position update immediately, before the animation finishes.
     */
    private fun setExpandState(isExpand: Boolean) {
        if (!isExpand) {
            startAnimation(-WINDOW_Y)
        } else {
            startAnimation(EXPAND_WINDOW_Y)
        }
        isRealExpand = isExpand
        onExpandStateChange(isRealExpand)
    }

    private fun startAnimation(endValue: Int) {
        // Animates from wherever the drag left the margin, so the sheet continues from the
        // finger's position. It runs for 150 ms, and each frame writes the margin.
        val animator = ValueAnimator.ofInt(getListMarginBottom(), endValue)
        animator.duration = 150
        animator.addUpdateListener { animation ->
            val margin = animation.animatedValue as Int
            setListMarginBottom(margin)
            Log.d("onAnimationUpdate", margin.toString() + "")
        }
        animator.start()
    }

    private fun dismissAnimation() {
        // Slides the sheet fully below its container. Only after the animation ends, and only if
        // lifecycleActivity is non-null, is the activity cast to EditActivity to deselect photos
        // and hide the container.
        val animator = ValueAnimator.ofInt(getListMarginBottom(), -EXPAND_WINDOW_HEIGHT)
        animator.duration = 150
        animator.addUpdateListener { animation -> setListMarginBottom(animation.animatedValue as Int) }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                if (lifecycleActivity != null) {
                    val editActivity = lifecycleActivity as EditActivity?
                    editActivity!!.unSelectAllPhotoEbView(null)
                    editActivity.hidePhotoFragmentContainer()
                    if (onCloseListener != null) {
                        onCloseListener!!.onSelectPhotoFragmentClosed()
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        animator.start()
    }

    /**
     * Computes all four sizes in pixels. The collapsed height is 215 dp, scaled up in proportion
     * on screens wider than 375 dp. At density 3, 215 dp is 645 px and 375 dp is 1125 px, so a
     * 1440 px wide screen gives 645 * 1440 / 1125 = 825 px after truncation.
     */
    private fun initValue() {
        val windowHeightForAdapter = 215  // UI上的默认高度

        // 适应不同分辨率手机
        var windowHeight = ScreenUtil.dp2px(windowHeightForAdapter.toFloat()).toFloat()
        val screenWidth = ScreenUtil.getScreenWidthPx(BaseApplication.getDefaultApplication()).toFloat()
        if (screenWidth > ScreenUtil.dp2px(375f)) {
            windowHeight = screenWidth * 1.0f / ScreenUtil.dp2px(375f) * windowHeight
        }
        WINDOW_HEIGHT = windowHeight.toInt()
        val screenHeight = ScreenUtil.getRawScreenHeight(BaseApplication.getDefaultApplication())
        val statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(BaseApplication.getDefaultApplication())
        val titleBarHeight = BaseApplication.getDefaultApplication().resources.getDimensionPixelOffset(R.dimen.edit_title_bar_height)
        val infoBarHeight = ScreenUtil.dp2px(69f)
        // The expanded height is the raw screen height minus the status bar, title bar, 69 dp info
        // bar and navigation menu height.
        EXPAND_WINDOW_HEIGHT = screenHeight - statusBarHeight - titleBarHeight - infoBarHeight - ScreenUtil.getNavMenuHeightEx(requireContext())
        EXPAND_WINDOW_Y = 0
        // The part of the expanded sheet that stays hidden below the screen while collapsed.
        WINDOW_Y = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT
    }

    /**
     * The fragment view is always laid out at expanded height. While collapsed, the album button
     * is therefore lifted by the hidden part (EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT, which equals
     * WINDOW_Y) so it stays 15 dp above the bottom of the visible strip.
     */
    private fun onExpandStateChange(isExpand: Boolean) {
        val params = view!!.findViewById<TextView>(R.id.btnPhotoList).layoutParams as FrameLayout.LayoutParams
        if (isExpand) {
            params.bottomMargin = ScreenUtil.dp2px(15f)
        } else {
            params.bottomMargin = ScreenUtil.dp2px(15f) + EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT
        }
        view!!.findViewById<TextView>(R.id.btnPhotoList).layoutParams = params
    }

    private fun getListMarginBottom(): Int {
        val params = frameContainer!!.layoutParams as LinearLayout.LayoutParams
        return params.bottomMargin
    }

    /**
     * Reassigning layoutParams makes the container lay out again with the new margin.
     */
    private fun setListMarginBottom(bottom: Int) {
        val params = frameContainer!!.layoutParams as LinearLayout.LayoutParams
        params.bottomMargin = bottom
        frameContainer!!.layoutParams = params
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnCloseListener {
        fun onSelectPhotoFragmentClosed()
    }

    interface OnReplacePhotoCallback {
        fun onReplacePhoto(path: String)
    }
}
