/*
 * Runs a bottom panel for picking a photo from the device albums and putting it into the current
 * canvas photo element. initViews must run first: it sizes the panel through initPanelSize and
 * creates the photo adapter that loadData's album callback fills. The panel's position is its
 * bottomMargin: openMargin (0) shows it fully, -slideDistance leaves only collapsedHeight visible
 * and -expandedHeight hides it. Drags on either list go through onTouch to handleTouchEvent, which
 * moves the margin live and on release snaps it open, collapsed or closed; a photo tap swaps that
 * photo into the element given by setCanvasElement.
 */
package com.elrebex.design.fragment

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

import com.elrebex.design.BaseApplication
import com.elrebex.design.DesignApplication
import com.elrebex.design.R
import com.elrebex.design.activity.EditActivity
import com.elrebex.design.adapter.AlbumListAdapter
import com.elrebex.design.adapter.SelectPhotoListAdapter
import com.elrebex.design.albumloader.AlbumLoader
import com.elrebex.design.albumloader.Photo
import com.elrebex.design.albumloader.PhotoDirectory
import com.elrebex.design.edit.CanvasEditPhotoElement
import com.elrebex.design.edit.EditElement
import com.elrebex.design.fragment.common.BaseFragment
import com.elrebex.design.listener.OnRecyclerViewItemClickListener
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.design.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.design.util.CanvasElementUtils
import com.elrebex.design.util.DisplayUtils
import com.elrebex.design.util.ScreenUtils

import kotlin.math.abs

class EditSelectPhotoFragment : BaseFragment(), View.OnClickListener, View.OnTouchListener {
    private var photos : List<Photo>? = null
    private var photoAdapter: SelectPhotoListAdapter? = null

    private var albumDirectories: List<PhotoDirectory>? = null
    private val albumAdapter = AlbumListAdapter()

    private var canvasElement: EditElement? = null

    /**
     * True once the panel is set fully open; it is changed at the start of the snap animation, not
     * at its end.
     */
    private var isPanelOpen = false

    /**
     * Panel geometry in pixels, computed by initPanelSize: slideDistance is expandedHeight minus
     * collapsedHeight, and openMargin is 0.
     */
    private var collapsedHeight = 0
    private var expandedHeight = 0
    private var slideDistance = 0
    private var openMargin = 0
    private var dimView: View? = null
    private var panelLayout: FrameLayout? = null
    private var doneListener: OnSelectDoneListener? = null
    private var closeListener: OnCloseListener? = null

    /**
     * -1f means no gesture start is recorded; ACTION_UP resets it to this value.
     */
    private var touchStartY = -1f

    // 滑动阈值（100dp）
    private val SWIPE_THRESHOLD = DisplayUtils.dpToPx(100f)

    override fun loadData() {
        loadAlbums()
    }

    /**
     * On end the host is cast to EditActivity without a check; it drops this fragment, refreshes
     * the edit UI and notifies closeListener.
     */
    private fun animateClose() {
        val start = getBottomMargin()
        val end = -expandedHeight // -expandedHeight表示面板完全隐藏
        val animator = ValueAnimator.ofInt(start, end).apply {
            duration = 150 // 动画时长150ms
            addUpdateListener { animation ->
                val newMargin = animation.animatedValue as Int
                setPanelMargin(newMargin)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator?) {
                    // 动画结束后隐藏面板，并同步ui
                    activity?.let {
                        (it as EditActivity).setSelectPhotoFragment(null)
                        it.updateEditUi()
                        closeListener?.onClose()
                    }
                }
                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationRepeat(animation: Animator?) {}
            })
        }
        animator.start()
    }

    private fun loadAlbums() {
        AlbumLoader.load(mContext as FragmentActivity, null, object : AlbumLoader.AlbumLoadCallback {
            override fun onAlbumLoaded(directories: List<PhotoDirectory>) {
                displayAlbums(directories)
            }
        })
    }

    /**
     * The panel's bottomMargin is the single value that positions it, so every drag and animation
     * reads and writes only this.
     */
    private fun getBottomMargin(): Int {
        return (panelLayout!!.layoutParams as LinearLayout.LayoutParams).bottomMargin
    }


    /**
     * If several directories are named ALL the last one wins; with none, the first is used; an
     * empty list leaves the photo grid unchanged.
     */
    private fun displayAlbums(directories: List<PhotoDirectory>) {
        albumDirectories = directories

        albumAdapter.setData(directories)
        
        var allDirectory: PhotoDirectory? = null
        for (directory in directories) {
            if (TextUtils.equals("ALL", directory.name)) {
                allDirectory = directory
            }
        }
        if (allDirectory == null && directories.size > 0) {
            allDirectory = directories[0]
        }
        showAlbumPhotos(allDirectory)
    }

    private fun showAlbumPhotos(directory: PhotoDirectory?) {
        if (directory == null) {
            return
        }
        photos = directory.photos
        // photoAdapter is created in initViews, so this relies on initViews having run before the
        // albums arrive.
        photoAdapter!!.setData(photos!!)
    }

    private fun handleTouchEvent(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartY = event.rawY
                Log.d("handleTouchEvent", "ACTION_DOWN:" + event.rawY)
            }
            MotionEvent.ACTION_MOVE -> {
                // No DOWN was recorded for this gesture, so this move only sets the start point.
                if (touchStartY == -1f) {
                    touchStartY = event.rawY
                    return true// 延迟一次，减少误触。认为事件已经处理，拦截recycleview的响应
                }
                val deltaY = event.rawY - touchStartY // 向下为正，向上为负
                Log.d("handleTouchEvent", "ACTION_MOVE:" + event.rawY + "offset:" + deltaY)


                // While open, a drag up (deltaY < 0) is clamped at openMargin and a drag down
                // lowers the margin by deltaY. While collapsed the margin starts at
                // -slideDistance: with slideDistance 900, a drag up of 300 gives -600, and a drag
                // up past 900 clamps to 0.
                if (isPanelOpen) {
                    if (openMargin + deltaY < openMargin) { // 不能大于初始位置
                        setPanelMargin(openMargin)
                    } else {
                        setPanelMargin((openMargin - deltaY).toInt())
                    }
                } else {
                    if (slideDistance + deltaY < openMargin) { // 不能大于初始位置
                        setPanelMargin(openMargin)
                    } else {
                        setPanelMargin((-slideDistance - deltaY).toInt())
                    }
                }
                return true // 事件已经处理，拦截recycleview的响应
            }
            MotionEvent.ACTION_UP -> {
                Log.d("handleTouchEvent", "ACTION_DOWN:" + event.rawY)
                touchStartY = -1f

                // An open panel closes if less than collapsedHeight of it is still visible,
                // otherwise collapses if dragged by more than SWIPE_THRESHOLD. With expandedHeight
                // 1500 and collapsedHeight 600, a margin of -1000 leaves 500 visible, so it
                // closes.
                if (isPanelOpen) {
                    val distance = getBottomMargin() - openMargin
                    if (distance + expandedHeight < collapsedHeight) {
                        animateClose()
                        return true
                    }
                    if(abs(distance) > SWIPE_THRESHOLD) {
                        setPanelState(false)
                        return true
                    }
                } else {
                    // 计算滑动距离
                    val distance = getBottomMargin() - (-slideDistance)
                    // distance is how far the collapsed panel moved from its rest margin: positive
                    // past the threshold opens it, negative past it closes it.
                    if (distance > 0) {
                        if (distance > SWIPE_THRESHOLD) {
                            setPanelState(true)
                            return true
                        }
                    } else {
                        if (abs(distance) > SWIPE_THRESHOLD) {
                            animateClose()
                            return true
                        }
                    }
                }

                setPanelState(isPanelOpen)// 滑动距离小于阈值，回弹到当前状态的位置
            }
        }
        // Returning false on DOWN and on a snap-back UP lets the touched list run its own handling
        // of the event.
        return false
    }

    /**
     * collapsedHeight is 215dp scaled up by screen width over 375dp on wider screens, never down:
     * where 215dp is 430px and 375dp is 750px, a 900px-wide screen gives ratio 1.2 and 516px.
     * expandedHeight is the real screen height minus the action bar, the dp88 dimension, 69dp and
     * the navigation bar.
     */
    private fun initPanelSize() {
        // 1. 计算底部面板初始高度（215dp）
        val defaultHeightDp = 215f
        var heightPx = DisplayUtils.dpToPx(defaultHeightDp) // dp转像素

        // 2. 根据屏幕宽度调整高度比例（参考设计稿375dp宽度）
        val screenWidth = DisplayUtils.getScreenWidth(DesignApplication.getInstance())
        val referenceWidth = DisplayUtils.dpToPx(375f) // 设计稿宽度转像素

        if (screenWidth > referenceWidth) {
            val ratio = screenWidth / referenceWidth.toFloat()
            heightPx = (ratio * heightPx).toInt()
        }
        collapsedHeight = heightPx

        // 3. 计算屏幕高度
        val actionBarHeight = ScreenUtils.getActionBarHeight(BaseApplication.getDefaultApplication())
        val screenHeight = DisplayUtils.getRealScreenHeight(BaseApplication.getDefaultApplication()) - actionBarHeight

        // 4. 计算底部工具条高度
        val bottomToolHeightPx = BaseApplication.getDefaultApplication().resources.getDimensionPixelOffset(R.dimen.dp88)

        expandedHeight =
            screenHeight - bottomToolHeightPx - DisplayUtils.dpToPx(69f) - ScreenUtils.getNavigationBarHeight(
                requireContext()
            )
        openMargin = 0

        slideDistance = expandedHeight - collapsedHeight // 计算偏移量
    }

    /**
     * When collapsed the button is raised by expandedHeight minus collapsedHeight, the same amount
     * the -slideDistance margin lowers the panel, so it keeps its 15dp offset from the panel's
     * visible part.
     */
    private fun updateButtonMargin(isOpen: Boolean) {
        val layoutParams = requireView().findViewById<TextView>(R.id.btnPhotoList).layoutParams as FrameLayout.LayoutParams

        if (isOpen == true) { // 展开态
            layoutParams.bottomMargin = DisplayUtils.dpToPx(15f)
        } else { // 折叠态
            layoutParams.bottomMargin = expandedHeight  - collapsedHeight + DisplayUtils.dpToPx(15f)
        }
        requireView().findViewById<TextView>(R.id.btnPhotoList).layoutParams = layoutParams
    }

    /**
     * isPanelOpen and the button margin change at once, while the panel itself animates over 150ms
     * toward the target margin.
     */
    private fun setPanelState(isOpen: Boolean) {
        if (isOpen == false) {
            animatePanelTo(-slideDistance)
        } else {
            animatePanelTo(openMargin)
        }
        isPanelOpen = isOpen
        updateButtonMargin(isOpen)
    }

    private fun setPanelMargin(bottomMargin: Int) {
        val layoutParams = panelLayout!!.layoutParams as LinearLayout.LayoutParams
        layoutParams.bottomMargin = bottomMargin
        panelLayout!!.layoutParams = layoutParams
    }

    /**
     * Starts from the current margin, so a release mid-drag animates from wherever the finger left
     * the panel.
     */
    private fun animatePanelTo(targetMargin: Int) {
        val start = getBottomMargin()
        ValueAnimator.ofInt(start, targetMargin).apply {
            duration = 150 //动画时长150ms
            addUpdateListener { animation ->
                val newMargin = animation.animatedValue as Int
                setPanelMargin(newMargin)
                Log.d("onAnimationUpdate", "" + newMargin.toString())
            }
        }.start()
    }

    /**
     * initPanelSize must run before the panel layout below uses expandedHeight and slideDistance;
     * the panel starts collapsed at -slideDistance. Both lists use this fragment as their touch
     * listener, so a drag on either moves the panel.
     */
    override fun initViews() {
        initPanelSize()
        // 设置 GridLayoutManager 为四列
        val layoutManager = GridLayoutManager(mContext, 4)
        requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList).setLayoutManager(layoutManager)
        photoAdapter = SelectPhotoListAdapter()
        requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList).setAdapter(photoAdapter)
        requireView().findViewById<TextView>(R.id.btnPhotoList).setOnClickListener(this)
        requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList).addItemDecoration(
            RecyclerViewItemDecoration(
                DisplayUtils.dpToPx(8f),
                DisplayUtils.dpToPx(8f),
                DisplayUtils.dpToPx(8f),
                DisplayUtils.dpToPx(8f)
            )
        )
        requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList).addOnItemTouchListener(OnSelectPhotoRecyclerViewItemOnClickListener(
            requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList)))

        requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList).setLayoutManager(LinearLayoutManager(mContext))
        requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList).setAdapter(albumAdapter)
        requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList).addOnItemTouchListener(OnAlbumSelectListener(
            requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList)))

        requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList).setOnTouchListener(this)
        requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList).setOnTouchListener(this)

        dimView = activity?.findViewById(R.id.dimView)
        // panelLayout comes from the host activity's layout, and the panel code dereferences it
        // with !!, so that layout must contain flPanelPhotoLayout.
        panelLayout = activity?.findViewById(R.id.flPanelPhotoLayout)

        val layoutParams = panelLayout!!.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = expandedHeight
        layoutParams.bottomMargin = -slideDistance
        panelLayout!!.layoutParams = layoutParams

        updateButtonMargin(false)
    }

    /**
     * Switches from the photo grid to the album list; picking an album in OnAlbumSelectListener
     * switches back.
     */
    override fun onClick(view: View?) {
        if (view == requireView().findViewById<TextView>(R.id.btnPhotoList)) {
            requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList).visibility = View.VISIBLE
            requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList).visibility = View.GONE
            requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList).adapter = albumAdapter
        }
    }

    /**
     * Until this is set with a CanvasEditPhotoElement, photo taps do nothing.
     */
    fun setCanvasElement(canvasElement: EditElement) {
        this.canvasElement = canvasElement
    }


    interface OnSelectDoneListener {
        fun onPhotoSelected()
    }

    interface OnCloseListener {
        fun onClose()
    }

    inner class OnAlbumSelectListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            // adapterPosition indexes albumDirectories, the same list handed to albumAdapter in
            // displayAlbums.
            val position = vh.adapterPosition
            val album = albumDirectories!![position]

            requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewAlbumList).visibility = View.GONE
            requireView().findViewById<SwipePopupRecyclerView>(R.id.recyclerviewPhotoList).visibility = View.VISIBLE
            showAlbumPhotos(album)
        }
    }

    inner class OnSelectPhotoRecyclerViewItemOnClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            // Acts only when the element is a CanvasEditPhotoElement and photos is loaded; the
            // tapped position indexes photos, the list last given to photoAdapter.
            if (canvasElement is CanvasEditPhotoElement) {
                val photoList = photos
                if (photoList != null) {
                    val path = photoList[vh.adapterPosition].path
                    if (canvasElement != null) {
                        CanvasElementUtils.replacePhoto(canvasElement as CanvasEditPhotoElement, path)
                        doneListener?.onPhotoSelected()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_photo_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Invokes closeListener without animating the panel; animateClose's end path calls the same
     * listener.
     */
    fun notifyClose() {
        closeListener?.onClose()
    }

    /**
     * Passes every touch on both lists to handleTouchEvent and returns its result.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        var handled: Boolean? = null
        if (event != null && view != null) {
            handled = handleTouchEvent(view, event)
        }
        return handled!!
    }

    fun setOnCloseListener(closeListener: OnCloseListener) {
        this.closeListener = closeListener
    }
}
