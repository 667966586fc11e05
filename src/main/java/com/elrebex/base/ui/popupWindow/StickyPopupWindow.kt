/*
 * Shows a bottom sheet of stickers with two pager pages: a recent grid read from local LitePal
 * records, and a "more" page with a tag list, a paged sticker grid loaded from the API, and
 * keyword search with saved history. The companion keeps one shared instance, which
 * showPopupWindow replaces, shows, points at a page and gives an optional preselected tag.
 * Building page 1 requests the tag list, and its response picks a tag and requests that tag's
 * stickers. Load more then advances mPagerNum from the last server page number. A picked sticker
 * is reported to one of two listeners, chosen by page, and heights and swipe state are driven
 * through the superclass overrides.
 */
package com.elrebex.base.ui.popupWindow

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.elrebex.base.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.adapter.SearchHistoryAdapter
import com.elrebex.base.adapter.StickyListAdapter
import com.elrebex.base.adapter.StickyMoreListAdapter
import com.elrebex.base.adapter.StickyTagListAdapter
import com.elrebex.base.api.Api
import com.elrebex.base.api.RequestHelper
import com.elrebex.base.db.RecentlyUsedStickyModel
import com.elrebex.base.db.StickySearchHistoryModel
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.listener.SoftKeyBoardListener
import com.elrebex.base.model.EditStickyContent
import com.elrebex.base.model.EditStickyTag
import com.elrebex.base.response.BaseListResponse
import com.elrebex.base.ui.EditTitleBar
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.base.ui.widget.EmptyPageView
import com.elrebex.base.ui.widget.NoScrollViewPager
import com.elrebex.base.util.InputMethodUtils
import com.elrebex.base.util.QMUI.QMUIDisplayHelper
import com.elrebex.base.util.ScreenUtil
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import org.litepal.LitePal

import retrofit2.Call
import retrofit2.Response

/**
 * The window is its own click, request-callback, editor-action, keyboard, load-more and
 * page-change listener, so each handler tells its sources apart by comparing the view or the call
 * it was given.
 */
class StickyPopupWindow(context: Context) : SwipeBottomPopupWindow(context), View.OnClickListener, RequestHelper.Callback,
        TextView.OnEditorActionListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener, OnLoadMoreListener, ViewPager.OnPageChangeListener {
    companion object {
        @JvmStatic
        val SEARCH_MODE = 1
        @JvmStatic
        val MORE_MODE = 0

        /**
         * The single shared window. showPopupWindow dismisses and replaces it, and
         * dismissPopupWindow dismisses it and clears it.
         */
        private var window: StickyPopupWindow? = null

        @JvmStatic
        fun showPopupWindow(view: View?, editTitleBar: EditTitleBar?, index: Int = 0): StickyPopupWindow? {
            return showPopupWindow(0, view, editTitleBar, index)
        }

        @JvmStatic
        fun showPopupWindow(stickyTagId: Long, view: View?, editTitleBar: EditTitleBar?, index: Int = 0): StickyPopupWindow? {
            if (window != null && window!!.isShowing) {
                window!!.dismiss()
            }
            if (view == null) {
                return null
            }
            window = StickyPopupWindow(view.context)
            window!!.show(view, editTitleBar)
            window!!.setCurrentItem(index)
            window!!.showTagId = stickyTagId
            return window
        }

        @JvmStatic
        fun dismissPopupWindow(isCallback: Boolean) {
            window?.dismiss(isCallback)
            window = null
        }

        @JvmStatic
        fun getPopupWindow(): StickyPopupWindow? {
            return window
        }
    }

    /**
     * The last searched text, reused by onLoadMore and by the empty-page retry in search mode.
     */
    private var keyword = ""
    private var mAdapter: StickyListAdapter? = null
    private var mStickyAdapter: StickyMoreListAdapter? = null
    private var tagAdapter: StickyTagListAdapter? = null
    private var historyAdapter: SearchHistoryAdapter? = null
    /**
     * Page 0 is a bare recycler view. Page 1 is the inflated layout that holds the tag list, the
     * sticker grid, the search bar and the history list. Both are built at construction and reused
     * by getPagerView.
     */
    private val mViewList = arrayOf(SwipePopupRecyclerView(mContext),
            LayoutInflater.from(mContext).inflate(R.layout.popup_sticky_more, null ,false))
    /**
     * Page number of the sticker grid. Each response overwrites it with the server's pageNum, and
     * onLoadMore increments it before requesting.
     */
    private var mPagerNum = 1
    /**
     * Page that show switches to after its delay. It defaults to 1, so show opens the More page
     * unless setCurrentItem changed it.
     */
    private var requestedPage = 1
    /**
     * The tag whose stickers are listed. It starts as the first tag or the preselected one, and
     * onResponse stamps it onto every sticker it receives.
     */
    private var selectedTagId: Long = 0
    /**
     * The internal dismiss listener resets this to true after every dismissal, so a dismiss(false)
     * silences only that one dismissal.
     */
    private var isCallback = true //默认回调

    /**
     * onResponse and onFailure match a result to its request by comparing against these fields.
     * Each new request overwrites its field, so a result whose call is no longer stored matches no
     * branch and is ignored.
     */
    private var getStickyTagListCall: Call<BaseListResponse<EditStickyTag>>? = null
    private var getStickyByTagIdCall: Call<BaseListResponse<EditStickyContent>>? = null
    private var getStickyByKeywordCall: Call<BaseListResponse<EditStickyContent>>? = null

    /**
     * onSelectedStickyListener receives picks from the recent grid on page 0, and
     * onStickySelectListener receives picks from the sticker grid on page 1.
     */
    private var onSelectedStickyListener: OnSelectedStickyListener? = null
    private var onCloseClickListener: OnCloseClickListener? = null
    private var onStickySelectListener: OnSelectedStickyListener? = null
    private var onDismissListener: PopupWindow.OnDismissListener? = null
    /**
     * 0 means no preselection. It is cleared back to 0 once the tag list response has applied it.
     */
    private var showTagId: Long = 0// 预选中的贴图标签id

    /**
     * Its left and right buttons are disabled while the window shows and re-enabled by the
     * internal dismiss listener.
     */
    private var titleBar: EditTitleBar? = null

    /**
     * Returns the recent grid, the tag list and the sticker grid, in that order. mViewList is
     * declared non-null, but on the JVM it is still null while the superclass constructor runs,
     * and in that case an empty list is returned.
     */
    override fun getRecyclerViewList(): List<RecyclerView> {
        val list = ArrayList<RecyclerView>()
        if (mViewList == null) {
            return list
        }
        list.add(mViewList[0] as RecyclerView)
        list.add(mViewList[1].findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList))
        list.add(mViewList[1].findViewById<SwipePopupRecyclerView>(R.id.rvStickyList))
        return list
    }

    fun setOnStickySelectListener(listener: OnSelectedStickyListener) {
        this.onStickySelectListener = listener
    }

    fun setOnCloseClickListener(listener: OnCloseClickListener) {
        this.onCloseClickListener = listener
    }

    /**
     * Collapsed height, fixed at 275dp.
     */
    override fun getNormalWindowHeight() : Int {
        return ScreenUtil.dp2px(275f)
    }

    /**
     * Expanded height is the raw screen height minus the status bar, the edit title bar and the
     * navigation menu. For example, 2400 - 80 - 150 - 130 gives 2040 px.
     */
    override fun getExpandWindowHeight() : Int {
        return ScreenUtil.getRawScreenHeight(BaseApplication.getDefaultApplication()) - QMUIDisplayHelper.getStatusBarHeight(BaseApplication.getDefaultApplication()) -
                BaseApplication.getDefaultApplication().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height) - ScreenUtil.getNavMenuHeightEx(BaseApplication.getDefaultApplication())
    }

    /**
     * Inflated without a parent. The PopupWindow hosts it as the content view.
     */
    override fun getChildContentView(): View {
        return LayoutInflater.from(mContext).inflate(R.layout.popup_sticky, null)
    }

    /**
     * Always true, so either page may switch between the collapsed and expanded heights.
     */
    override fun canChangeState(): Boolean {
        return true
    }

    /**
     * Acts on the visible page's list or lists. While a drag is under way and a list can no longer
     * scroll down, the current totalDy is stored in scrollDownOffset and the list gets a bottom
     * margin equal to the expanded height minus the normal height, for example 2040 - 825 = 1215
     * px. The margin stays while totalDy stays within 20 px of the stored offset. Otherwise the
     * margin and the offset go back to 0. Heights are always forced to MATCH_PARENT.
     */
    override fun changeScrollViewMatchHeight(isScrolling: Boolean) {
        if (contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem == 0) {
            val view = mViewList[0]
            // Posted so that canScrollVertically is read after any pending layout.
            mViewList[0].post {
                val params = view.layoutParams as FrameLayout.LayoutParams
                val canScrollDown = view.canScrollVertically(1)
                if (isScrolling && !canScrollDown && scrollDownOffset == 0) {
                    scrollDownOffset = totalDy
                    params.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT
                } else {
                    // A call with isScrolling false, such as the one from onPageSelected, always
                    // lands in the else branch, which clears the margin and the offset.
                    if (scrollDownOffset != 0 && Math.abs(totalDy - scrollDownOffset) < 20 && isScrolling) {
                        params.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT
                    } else {
                        params.bottomMargin = 0
                        scrollDownOffset = 0
                    }
                }
                if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                view.layoutParams = params
            }
        } else {
            val view = mViewList[1]
            view.post {
                val recyclerViewTag = view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
                val canTagScrollDown = recyclerViewTag.canScrollVertically(1)
                val tagParams  = recyclerViewTag.layoutParams as ViewGroup.MarginLayoutParams
                // Both lists on page 1 share scrollDownOffset. If the tag list stores it here, the
                // sticker grid's first test fails and only its 20 px tolerance test can keep the
                // margin.
                if (isScrolling && !canTagScrollDown && scrollDownOffset == 0) {
                    scrollDownOffset = totalDy
                    tagParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT
                } else {
                    if (scrollDownOffset != 0 && Math.abs(totalDy - scrollDownOffset) < 20 && isScrolling) {
                        tagParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT
                    } else {
                        tagParams.bottomMargin = 0
                        scrollDownOffset = 0
                    }
                }
                if (tagParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    tagParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                recyclerViewTag.layoutParams = tagParams

                val recyclerViewSticker = view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList)
                val canStickerScrollDown = recyclerViewSticker.canScrollVertically(1)
                val stickerParams  = recyclerViewSticker.layoutParams as ViewGroup.MarginLayoutParams
                if (isScrolling && !canStickerScrollDown && scrollDownOffset == 0) {
                    scrollDownOffset = totalDy
                    stickerParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT
                } else {
                    if (scrollDownOffset != 0 && Math.abs(totalDy - scrollDownOffset) < 20 && isScrolling) {
                        stickerParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT
                    } else {
                        stickerParams.bottomMargin = 0
                        scrollDownOffset = 0
                    }
                }
                if (stickerParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    stickerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                recyclerViewSticker.layoutParams = stickerParams
            }
        }
    }

    /**
     * Page 0 takes the collapsed height minus titleHeight. On page 1 only the tag list is resized
     * and its margin cleared, and the sticker grid keeps its params.
     */
    override fun changeScrollViewNormalHeight() {
        if (contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem == 0) {
            val view = mViewList[0]
            val params = view.layoutParams as FrameLayout.LayoutParams
            params.height = WINDOW_HEIGHT - titleHeight
            view.layoutParams = params
        } else {
            val view = mViewList[1]
            val tagParams = view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutParams as ViewGroup.MarginLayoutParams
            tagParams.height = WINDOW_HEIGHT - titleHeight
            tagParams.bottomMargin = 0
            view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutParams = tagParams
        }
        scrollDownOffset = 0
    }

    /**
     * Page 1 counts as a full scroll view and page 0 does not.
     */
    override fun isFullScrollView(): Boolean {
        return contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem != 0
    }

    /**
     * The pager is the view whose height the superclass changes.
     */
    override fun getChangeHeightScrollView(): View {
        return contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
    }

    /**
     * Wires the pager, the tabs, the close and search buttons and the touch handling, then
     * installs the real dismiss listener on the superclass.
     */
    override fun init() {
        //设置背景色
        setBackgroundDrawable(BitmapDrawable())
        //设置可以获取焦点
        isFocusable = true

        // The adapter builds each page lazily through getPagerView.
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).adapter = PagerAdapter()
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(contentView.findViewById<NoScrollViewPager>(R.id.viewPager))
        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.ivStickySearch).setOnClickListener(this)

        // Touches on the title bar, the tab strip and each tab view are passed to this window's
        // own touch handling.
        contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.view?.setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.view?.setOnTouchListener(this)
        // getPagerView assigns mAdapter to the page 0 grid, so it must exist before that page is
        // built.
        mAdapter = StickyListAdapter()
        // The cast requires mContext to be an Activity and throws otherwise.
        SoftKeyBoardListener.setListener(mContext as Activity, this)
        // The superclass listener is set here because this class's setOnDismissListener override
        // only stores the outer listener. This lambda forwards to that listener when isCallback
        // allows it, then resets the flag and re-enables the title bar.
        super.setOnDismissListener {
            if (isCallback) {
                onDismissListener?.onDismiss()
            }
            isCallback = true
            titleBar?.setLeftEnable(true)
            titleBar?.setTvRightEnable(true)
        }
    }

    /**
     * Called from PagerAdapter.instantiateItem, and each call wraps the page in a new FrameLayout.
     * Page 0 is a 4-column grid with 8dp spacing filled from recent records. Page 1 sets up a
     * 3-column sticker grid with 4.5dp spacing and early load more, search and history, then
     * requests the tag list.
     */
    private fun getPagerView(position: Int): View {
        initScrollListener()
        return if (position == 0) {
            val view = mViewList[position] as RecyclerView
            view.layoutManager = GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false)
            val itemDistance = ScreenUtil.dp2px(8f)
            view.addOnItemTouchListener(OnStickyItemClickListener(view))
            view.addItemDecoration(RecyclerViewItemDecoration(itemDistance, itemDistance, itemDistance, itemDistance))
            view.adapter = mAdapter
            view.setOnTouchListener(this)
            if (position == 0) {
                initSvgData()
            }
            return FrameLayout(mContext).apply { addView(view) }
        } else {
            val  view = mViewList[position]
            mStickyAdapter = StickyMoreListAdapter()
            val manager = GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false)
            view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).run {
                layoutManager = manager
                adapter = mStickyAdapter
                addOnItemTouchListener(OnMoreStickyItemClickListener(view.findViewById(R.id.rvStickyList)))
                // Triggers load more early. With at least 18 attached children and more pages
                // available, it looks at the 18th child from the end, for example child 12 of 30.
                // If that child's top is above the grid's bottom and the last item is visible, the
                // next page is requested. Load more is first disabled and moreIsLoadMore cleared,
                // so the trigger fires once per page until the response sets both again.
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val totalItem = manager.getItemCount()
                        val find = manager.findLastVisibleItemPosition()
                        val lastCompletelyIndex = manager.getChildCount() - 18
                        if(lastCompletelyIndex >=0 && moreIsLoadMore){
                            val itemView = manager.getChildAt(lastCompletelyIndex)
                            if (itemView != null) {
                                val bottom = itemView.top
                                if(bottom < view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).bottom && find==totalItem-1){
                                    view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                                    moreIsLoadMore = false
                                    onLoadMore(view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
                                }
                            }
                        }
                    }
                })
            }
            // The refresh layout's own load-more gesture goes to the same onLoadMore.
            view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(this)
            val itemDistance = ScreenUtil.dp2px(4.5f)
            view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).addItemDecoration(RecyclerViewItemDecoration(itemDistance, itemDistance, itemDistance, itemDistance))

            view.findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(this)
            view.findViewById<TextView>(R.id.tvDismiss).setOnClickListener(this)
            view.findViewById<ImageView>(R.id.ivClassification).setOnClickListener (this)

            historyAdapter = SearchHistoryAdapter(SearchHistoryAdapter.BLACK_THEME)
            // A history click copies the stored text into the search field and runs the search.
            // setModeState reads the keyword back from that field.
            historyAdapter?.setOnItemEventListener { vh, event, view, data, position ->if (event == "click")
            {
                historyAdapter!!.getData(position)?.let {
                    keyword = it.history
                    contentView.findViewById<EditText>(R.id.etSearch).setText(keyword)
                }
                mode = SEARCH_MODE
                setModeState()
            }
            }


            view.findViewById<RecyclerView>(R.id.rvStickySearchHistory).apply {
                layoutManager = LinearLayoutManager(mContext)
                adapter = historyAdapter
            }
            view.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).setOnTouchListener(this)
            view.findViewById<LinearLayout>(R.id.linearTop).setOnTouchListener(this)
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
            view.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)
            // The tag list is fetched as soon as page 1 is built, and its response starts the
            // sticker loading chain.
            getStickyTagList()
            return FrameLayout(mContext).apply { addView(view) }
        }
    }

    /**
     * Selects between browsing by tag (MORE_MODE) and keyword results (SEARCH_MODE). onLoadMore
     * and the empty-page retry branch on it.
     */
    private var mode  : Int = MORE_MODE
    /**
     * Passed unchanged to both selection listeners.
     */
    private var isReplace = false
    /**
     * True while the server reports more pages. The early-load scroll listener checks it and
     * clears it.
     */
    var moreIsLoadMore = false

    /**
     * MORE_MODE restores tag browsing: the tag list and title bar show, and the search bar and
     * history hide, with the field cleared. SEARCH_MODE takes the keyword from the search field,
     * saves it to history and requests page 1 of keyword results. It then hides the keyboard, the
     * tag list and the history.
     */
    private fun setModeState(){
            if (mode == MORE_MODE) {
                contentView.findViewById<ImageView>(R.id.ivClassification).visibility = View.GONE
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
                contentView.findViewById<EditText>(R.id.etSearch).setText("")
                contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.GONE
                contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.VISIBLE
                mViewList[1].findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).smoothScrollBy(0, 1)
            }
            if (mode == SEARCH_MODE){
                contentView.findViewById<ImageView>(R.id.ivClassification).visibility = View.VISIBLE
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).visibility = View.GONE
                keyword = contentView.findViewById<EditText>(R.id.etSearch).text.toString()
                //保存记录到数据库
                saveSearchHistory(keyword)
                mPagerNum = 1
                getStickyByKeyWord(keyword, 1)
                InputMethodUtils.hideKeyBoard(contentView)
                contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            }
    }

    /**
     * ivClassification returns to tag browsing and reloads page 1 of the selected tag. tvCancel
     * returns without reloading. ivDismiss closes the window, then notifies the close listener.
     * ivStickySearch opens the search bar on page 1, expands the window, shows the history and
     * raises the keyboard.
     */
    override fun onClick(v: View?) {
        if (v == contentView.findViewById<ImageView>(R.id.ivClassification)) {
            mode  = MORE_MODE
            setModeState()
            getStickyByTagId(selectedTagId, 1)
        }
        if (v == contentView.findViewById<TextView>(R.id.tvCancel)) {
            mode = MORE_MODE
            InputMethodUtils.hideKeyBoard(v)
            setModeState()
        }
        if (v == contentView.findViewById<ImageView>(R.id.ivDismiss)) {
            dismiss()
            onCloseClickListener?.onCloseClick()
        }
        if (v == contentView.findViewById<ImageView>(R.id.ivStickySearch)) {
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.VISIBLE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.GONE
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 1
            setExpand(true)
            loadHistory()
            InputMethodUtils.showKeyBoard(contentView.findViewById<EditText>(R.id.etSearch))
        }
    }

    /**
     * isError selects the error look of the empty page, and the sticker list is hidden while it
     * shows. The retry listener is set again on every call.
     */
    private fun showEmptyPageView(isError: Boolean = false) {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).apply {
            setIsError(isError)
            visibility = View.VISIBLE
        }
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).apply {
            visibility = View.GONE
        }
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setOnActionButtonClickListener {
            // In search mode retry repeats the keyword page. Otherwise it reloads the tags when none
            // have been loaded yet, or else the current page of the selected tag.
            if (mode == SEARCH_MODE) {
                getStickyByKeyWord(keyword, mPagerNum)
            } else if (tagAdapter == null || tagAdapter?.itemCount == 0) {
                getStickyTagList()
            } else {
                getStickyByTagId(selectedTagId, mPagerNum)
            }
        }
    }

    private fun hideEmptyPageView() {
        //显示列表，隐藏数据为空界面。
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.GONE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
    }

    /**
     * A new tag adapter is built for each tag list response, and it replaces the previous one on a
     * vertical list.
     */
    private fun initTagList(data: List<EditStickyTag>) {
        tagAdapter = StickyTagListAdapter(data)

        contentView.findViewById<RecyclerView>(R.id.rvStickyTagList).apply {
            layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            adapter = tagAdapter
        }

        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)
                .addOnItemTouchListener(OnStickyMoreTagItemClickListener(contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList)))
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).setOnTouchListener(this)
    }

    /**
     * Recent stickers are read newest first. A null or empty result leaves the grid's data
     * untouched.
     */
    private fun initSvgData() {
        LitePal.order("time desc").find(RecentlyUsedStickyModel::class.java)?.apply {
            if (isNullOrEmpty()) {
                return
            }
            mAdapter?.setData(this)
        }
    }

    /**
     * Any keyboard appearance expands the window and shows the search history.
     */
    override fun keyBoardShow(height: Int) {
        setExpand(true)
        loadHistory()
    }

    override fun keyBoardHide(height: Int) {
        if (contentView != null && contentView.findViewById<TextView>(R.id.tvDismiss) != null) {
            contentView.findViewById<TextView>(R.id.tvDismiss).visibility = View.GONE
        }
    }

    /**
     * Only the IME search action starts a search. Other actions return false so the editor handles
     * them normally.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            mode = SEARCH_MODE
            setModeState()
            return true
        }
        return false
    }

    /**
     * 本地搜索历史记录
     * */
    private fun loadHistory() {
        // The views are checked because the keyboard listener can call this at any time.
        if (contentView != null && contentView.findViewById<View>(R.id.searchHistory) != null) {
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.VISIBLE
        }
        //按时间倒序排序
        val list = LitePal.order("time desc").find(StickySearchHistoryModel::class.java)
        historyAdapter?.setData(list)
    }

    /**
     * Results are dispatched by comparing the call with the stored request fields.
     */
    override fun onResponse(call: Call<Any>, response: Response<Any>, data: Any, tag: Any?) {
        if (call == getStickyTagListCall) {
            val dataList = (response.body() as BaseListResponse<EditStickyTag>).resultList.list
            // An empty tag list shows the empty page; otherwise the first tag is the default.
            if (dataList.isEmpty()) {
                showEmptyPageView()
                return
            }
            selectedTagId = dataList[0].stickyTagId

            initTagList(dataList)
            mPagerNum = 1
            // A preselected tag overrides the first-tag default. Its index in the adapter is used
            // to scroll the tag list, and it is then consumed.
            if (showTagId != 0L) {
                selectedTagId = showTagId
                val selectedIndex = tagAdapter!!.selectItem(selectedTagId)
                showTagId = 0
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).scrollToPosition(selectedIndex)
            }
            getStickyByTagId(selectedTagId, mPagerNum)
        }
        if (call == getStickyByTagIdCall || call == getStickyByKeywordCall) {
            val response = response.body() as BaseListResponse<EditStickyContent>
            // A missing result list or page info clears the grid and shows the empty page. A list
            // that is present but empty, with page info, keeps the list visible.
            if (response.resultList == null || response.resultList.pageInfo == null){
                mStickyAdapter?.clearData()
                showEmptyPageView()
                return
            } else {
                hideEmptyPageView()
            }
            val stickerList = response.resultList.list
            val pageInfo = response.resultList.pageInfo

            mPagerNum = pageInfo.pageNum
            val totalNum = pageInfo.total
            val pageSize = pageInfo.pageSize
            stickerList.forEach {
                it.stickyTagId = selectedTagId
            }
            // The server's page 1 replaces the grid contents, and any later page appends to them.
            if (mPagerNum == 1) {
                mStickyAdapter?.setData(stickerList)

            } else {
                mStickyAdapter?.addData(stickerList)
            }
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            // More pages remain while pageNum × pageSize < total. For example, page 2 of 40 with
            // 95 in total gives 80 < 95, so more remain. Page 3 gives 120 ≥ 95, which disables
            // load more.
            moreIsLoadMore = mPagerNum * pageSize < totalNum
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(mPagerNum * pageSize < totalNum)
        }
    }

    /**
     * Either request kind shows the error page. Its retry button then picks what to reload from
     * mode and from whether tags exist.
     */
    override fun onFailure(call: Call<Any>, throws: Throwable, tag: Any?) {
        //加载列表失败
        if (call == getStickyByTagIdCall || call == getStickyByKeywordCall){
            showEmptyPageView(true)
        }
        if (call == getStickyTagListCall) {
            showEmptyPageView(true)
        }
    }

    /**
     * Advances mPagerNum and requests that page for the current mode. The layout parameter is not
     * used.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (mode == MORE_MODE) {
            mPagerNum += 1
            getStickyByTagId(selectedTagId, mPagerNum)
        } else {
            mPagerNum += 1
            getStickyByKeyWord(keyword, mPagerNum)
        }
    }

    private fun getStickyTagList() {
        getStickyTagListCall = Api.getInstance().getApiService().stickyTagList
        RequestHelper.request(getStickyTagListCall, this)
    }

    /**
     * Tag pages hold 40 stickers. The field is replaced before the request, so only the newest
     * call's result is handled.
     */
    private fun getStickyByTagId(tagId: Long, pageNum: Int) {
        val pageSize = 40
        getStickyByTagIdCall = Api.getInstance().getApiService().getStickyListByTagId(tagId, pageNum, pageSize)
        RequestHelper.request(getStickyByTagIdCall, this)
    }

    /**
     * 根据关键字搜索
     *
     * @param keyWord
     */
    private fun getStickyByKeyWord(keyWord: String, pageNum: Int) {
        // Keyword pages hold 80 stickers, so the pageNum × pageSize test in onResponse uses 80 for
        // search results.
        val pageSize = 80
        getStickyByKeywordCall = Api.getInstance().getApiService().getStickyListByTagKeyWord(keyWord, pageNum, pageSize)
        RequestHelper.request(getStickyByKeywordCall, this)
    }

    /**
     * 存储搜索历史记录
     * @param history 搜索关键字
     */
    private fun saveSearchHistory(history: String) {
        val model = StickySearchHistoryModel()
        model.time = System.currentTimeMillis()
        model.history = history
        // LitePal's saveOrUpdate updates any existing row with the same text instead of adding
        // another one, and the refreshed time moves it to the top of the newest-first history.
        model.saveOrUpdate("history=?", history)
    }

    fun setOnSelectedStickyListener(onSelectedStickyListener: OnSelectedStickyListener) {
        this.onSelectedStickyListener = onSelectedStickyListener
    }

    /**
     * Only stores the listener. The superclass listener installed in init decides whether to call
     * it.
     */
    override fun setOnDismissListener(dismissListener: PopupWindow.OnDismissListener?) {
        this.onDismissListener = dismissListener
    }

    /**
     * The title bar buttons are disabled only when a view is given, and the window is shown at the
     * bottom of that view's window.
     */
    fun show(view: View?, editTitleBar: EditTitleBar?) {
        view?.let {
            titleBar = editTitleBar
            titleBar?.setLeftEnable(false)
            titleBar?.setTvRightEnable(false)
        }
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
        // After 50 ms the pager is moved to the page setCurrentItem asked for, else the More page.
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed(
                {
                    contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = requestedPage
                }, 50)
    }

     /**
      * 切换页面
      *
      * @param index
      */
     fun setCurrentItem(index: Int) {
         requestedPage = index
         contentView.findViewById<NoScrollViewPager>(R.id.viewPager).post {
             contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = index
         }
     }

     /**
      * Has the same effect as the id given to showPopupWindow: it is applied when the tag list
      * response arrives.
      */
     fun setStickyTagId(tagId: Long) {
         showTagId = tagId
     }

    fun isReplace(isReplace : Boolean){
        this.isReplace = isReplace
    }
    interface OnSelectedStickyListener {
        /**
         * @param stickyTagId   标签id
         * @param svgData       贴图数据，可以是url地址或者svg字符串
         * @param width         贴图宽度
         * @param height        贴图高度
         * @param isReplace     是否替换元素
         * @param isVip         是否付费内容
         */
        fun onSelectedSticky(stickyTagId: Long, svgData: String, width: Int, height: Int, isReplace: Boolean, isVip:Int)
    }

     /**
      * Passing false suppresses the outer dismiss listener for this one dismissal. The plain
      * dismiss() keeps the current flag, true by default.
      */
     fun dismiss(isCallback: Boolean) {
         this.isCallback = isCallback
         super.dismiss()
     }

    interface OnCloseClickListener {
        fun onCloseClick()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Re-applies heights with isScrolling false, which clears the list margins and
     * scrollDownOffset for the newly shown page.
     */
    override fun onPageSelected(position: Int) {
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = position
        changeScrollViewMatchHeight(false)
    }

    /**
     * Two pages, titled recent and more. instantiateItem adds the wrapper from getPagerView to the
     * container and returns it, so isViewFromObject matches that same wrapper.
     */
    inner class PagerAdapter: androidx.viewpager.widget.PagerAdapter() {
        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            if (position == 0) {
                return mContext.getString(R.string.recent)
            } else {
                return mContext.getString(R.string.more)
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var pagerView = getPagerView(position)
            container.addView(pagerView)
            return pagerView
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return 2
        }
    }

    /**
     * Handles taps on the recent grid. An svg whose holder reports zero width or height is
     * ignored. Other picks go to onSelectedStickyListener without dismissing the window or
     * updating the recent records.
     */
    inner class OnStickyItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            vh?.apply {
                if (this is StickyListAdapter.EditStickyViewHolder) {
                    if (surl.endsWith("svg") && (width == 0 || height == 0)) {
                        return
                    }
                    val data = mAdapter!!.getData(adapterPosition)
                    onSelectedStickyListener?.onSelectedSticky(data.stickyTagId, surl, width, height,isReplace,data.isVip)
                }
            }
        }
    }

    /**
     * Selecting a tag clears the grid and resets paging to page 1. It then requests that tag's
     * stickers and hides the search history.
     */
    inner class OnStickyMoreTagItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            vh?.apply {
                mStickyAdapter?.clearData()
                val position = vh.adapterPosition
                tagAdapter!!.selectItem(position)
                mPagerNum = 1
                selectedTagId = tagAdapter!!.getData(position).stickyTagId
                getStickyByTagId(selectedTagId, mPagerNum)
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).scrollY = 0
                contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            }
        }

    }

    /**
     * Handles taps on the sticker grid. A holder without an adapter position is ignored, as is an
     * svg with zero size. A pick is stored or refreshed as a recent record keyed by stickyId,
     * reported to onStickySelectListener, and then the window closes.
     */
    inner class OnMoreStickyItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            if (vh == null) {
                return
            }
            (vh as StickyMoreListAdapter.StickyMoreListHolder).run {
                val position = vh.adapterPosition
                if (position < 0) {
                    return
                }
                val itemData = mStickyAdapter!!.getData(position)
                if(itemData.imgUrl.endsWith("svg") && (vh.width == 0 || vh.height == 0)){
                    return
                }
                RecentlyUsedStickyModel(itemData.stickyTagId,itemData.stickyId,itemData.imgUrl,itemData.isVip)
                    .apply{
                        time = System.currentTimeMillis()
                        saveOrUpdate("stickyId=?",itemData.stickyId.toString())
                    }

                onStickySelectListener?.onSelectedSticky(itemData.stickyTagId, itemData.imgUrl, vh.width, vh.height,isReplace,itemData.isVip)
                // Uses the plain dismiss, so the outer dismiss listener fires unless an earlier
                // dismiss(false) had cleared the flag.
                this@StickyPopupWindow.dismiss()
            }
        }
    }
}
