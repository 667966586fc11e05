/*
 * Shows a bottom-anchored, draggable sticker picker with two pages: a "recent" grid filled from
 * the local LitePal table of recently used stickers, and an "all" page holding a server-fetched
 * tag list, a paged sticker grid and a keyword search with stored history. Network calls are
 * enqueued through ApiCallHelper with this window as the callback, and onResponse and onFailure
 * tell them apart by identity against the stored stickyContentCall, tagCall and searchCall. Paging
 * state (pageNum, currentTagId, hasMore, keyword, filterType) is shared by the tag-click, search,
 * load-more and retry paths. The companion keeps one instance: showWithTag shows it, picks the
 * page, then sets pendingTagId, which the tag-list response consumes.
 */
package com.elrebex.design.ui.popupWindow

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
import com.elrebex.design.AppContextHolder
import com.elrebex.design.DesignApplication
import com.elrebex.design.R
import com.elrebex.design.adapter.BaseRecyclerAdapter
import com.elrebex.design.adapter.SearchHistoryAdapter
import com.elrebex.design.adapter.StickyListAdapter
import com.elrebex.design.adapter.StickyMoreListAdapter
import com.elrebex.design.adapter.StickyTagListAdapter
import com.elrebex.design.db.RecentlyUsedStickyModel
import com.elrebex.design.db.StickySearchHistoryModel
import com.elrebex.design.listener.KeyboardListener
import com.elrebex.design.listener.OnRecyclerViewItemClickListener
import com.elrebex.design.model.EditStickyContent
import com.elrebex.design.model.EditStickyTag
import com.elrebex.design.network.ApiCallHelper
import com.elrebex.design.network.ApiManager
import com.elrebex.design.response.BaseListResponse
import com.elrebex.design.ui.EditTitleBar
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.design.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.design.ui.widget.EmptyPageView
import com.elrebex.design.ui.widget.NoScrollViewPager
import com.elrebex.design.util.DisplayUtils
import com.elrebex.design.util.KeyboardUtil
import com.elrebex.design.util.ScreenUtils
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.litepal.LitePal
import retrofit2.Call
import retrofit2.Response

/**
 * Supplies the content hooks DraggablePopupWindow reads (content view, heights, scrollable views,
 * margin updates) and serves as its own click, editor-action, keyboard and refresh listener, so
 * every wired view reports back into this class.
 */
class StickyPopupWindow(context: Context) : DraggablePopupWindow(context),
    View.OnClickListener,
    ApiCallHelper.ResponseCallback,
    TextView.OnEditorActionListener,
    KeyboardListener.OnKeyboardListener,
    OnRefreshListener {

    /**
     * Index 0 is the recent-page grid and index 1 the inflated root of the "all" page. Both are
     * built once at construction and reused by createPageView, resetContentMargin,
     * updateScrollMargin and getScrollableViews, which pick one by the pager's current item.
     */
    private val views = arrayOf(SwipePopupRecyclerView(context), LayoutInflater.from(context).inflate(R.layout.view_edit_window_sticky, null, false))
    private var recentAdapter: StickyListAdapter? = null
    private var tagAdapter: StickyTagListAdapter? = null
    private var moreAdapter: StickyMoreListAdapter? = null
    /**
     * Passed through unchanged as the vipMode argument of both selection listeners.
     */
    private var vipMode = false

    /**
     * Page number of the list shown. onResponse overwrites it from the server's pageInfo,
     * onRefresh adds one before requesting, and tag switches and new searches reset it to 1.
     */
    private var pageNum = 1
    /**
     * Tag whose stickers are listed; onResponse writes it onto every received sticker, so
     * recently-used records saved from the grid carry it.
     */
    private var currentTagId: Long = 0
    /**
     * Tag asked for by showWithTag before the tag list exists; 0 means none. The tag-list branch
     * of onResponse selects it and then resets it to 0.
     */
    private var pendingTagId: Long = 0

    /**
     * Latest content request. Callbacks compare calls by identity, so once this is replaced, a
     * reply to the older call matches no branch and is dropped.
     */
    private var stickyContentCall: Call<BaseListResponse<EditStickyContent>>? = null
    private var tagCall: Call<BaseListResponse<EditStickyTag>>? = null

    /**
     * Whether the last page reported more items. The scroll listener clears it before firing
     * onRefresh, so one scroll burst starts at most one next-page request until the next reply
     * sets it again.
     */
    private var hasMore = false
    private var onCloseListener: OnCloseListener? = null
    private var dismissListener: PopupWindow.OnDismissListener? = null
    private var onSelectedStickyListener: OnStickySelectListener? = null
    private var stickySelectListener: OnStickySelectListener? = null
    /**
     * When false, the next dismiss skips dismissListener; the dismiss handler sets it back to true
     * after every dismiss, so it covers one dismiss only.
     */
    private var notifyOnDismiss = true
    /**
     * Stored only when showAtAnchor gets a non-null anchor; its left and right actions stay
     * disabled while the window is shown and are re-enabled in the dismiss handler.
     */
    private var titleBar: EditTitleBar? = null
    private var searchCall: Call<BaseListResponse<EditStickyContent>>? = null
    private var searchHistoryAdapter: SearchHistoryAdapter? = null
    /**
     * MODE_TAG or MODE_SEARCH; onRefresh and the empty-page retry use it to choose between the tag
     * request and the search request.
     */
    private var filterType = MODE_TAG
    /**
     * Last submitted search text, reused when onRefresh requests further search pages.
     */
    private var keyword: String = ""
    /**
     * Page set by selectPage; showAtAnchor reapplies it to the pager after a delay.
     */
    private var requestedPage = 1

    /**
     * Real screen height minus status bar, the edit dock dimension and navigation bar; e.g. 2340 -
     * 80 - 300 - 130 = 1830 px.
     */
    override val contentHeight: Int
        get() = DisplayUtils.getRealScreenHeight(AppContextHolder.getContext()) - ScreenUtils.getStatusBarHeight(AppContextHolder.getContext()) -
                AppContextHolder.getContext().resources.getDimensionPixelOffset(R.dimen.edit_dock_height) - ScreenUtils.getNavigationBarHeight(DesignApplication.getInstance())
    override val scrollableView: View
        get() = contentView.findViewById<NoScrollViewPager>(R.id.viewPager)
    override val contentRatio: Int
        get() = DisplayUtils.dpToPx(275f)

    /**
     * Dragging is allowed only while the pager shows the "all" page (item 1); on the recent page
     * (item 0) it is off.
     */
    override val isDragEnabled: Boolean
        get() = contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem != 0

    override fun createContentView(): View {
        return LayoutInflater.from(context).inflate(R.layout.view_edit_bottom_window_sticky, null)
    }

    /**
     * Any failure of a tracked call shows the empty page in its error state, which also hides the
     * refresh layout; replies from replaced calls are ignored.
     */
    override fun onFailure(call: Call<*>, t: Throwable, tag: Any?) {
        if (call === stickyContentCall || call === searchCall) {
            showEmptyPage(true)
        }
        if (call === tagCall) {
            showEmptyPage(true)
        }
    }


    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: Call<*>, response: Response<*>, responseData: Any, tag: Any?) {
        // Content and search replies share one path. A reply with no resultList or no pageInfo
        // clears the grid and shows the empty page in its non-error state.
        if (call === stickyContentCall || call === searchCall) {
            val listResponse = response.body() as BaseListResponse<EditStickyContent>
            if (listResponse.resultList == null || listResponse.resultList.pageInfo == null) {
                moreAdapter?.clearData()
                showEmptyPage(false)
                return
            }
            showContent()
            val list = listResponse.resultList.list
            val pageInfo = listResponse.resultList.pageInfo
            pageNum = pageInfo.pageNum
            val total = pageInfo.total
            val pageSize = pageInfo.pageSize

            // Search results are stamped too, with whatever tag was current when the search ran.
            for (sticker in list) {
                sticker.stickyTagId = currentTagId
            }
            // The page number from the reply decides between replacing the grid (page 1) and
            // appending to it.
            if (pageNum == 1) {
                //第一页数据，刷新
                moreAdapter?.replaceData(list)
            } else {
                //第二页以上数据，加载更多
                moreAdapter?.addData(list)
            }
            // Ends the refresh layout's load-more indicator whichever page arrived.
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            // e.g. pageNum 2, pageSize 40, total 95: 80 < 95, so more remains; at pageNum 3, 120
            // >= 95 turns both hasMore and load-more off.
            hasMore = pageNum * pageSize < total
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(pageNum * pageSize < total)
        }

        // The first tag becomes current by default and the tag list is rebuilt; a pending tag then
        // overrides it, is selected in the adapter and scrolled into view, and page 1 of the
        // resulting tag is requested.
        if (call === tagCall) {
            val listResponse = response.body() as BaseListResponse<EditStickyTag>
            val result = listResponse.resultList
            val list = result.list

            currentTagId = list[0].stickyTagId
            setupTagList(list)
            pageNum = 1
            if (pendingTagId != 0L) {
                val position: Int
                currentTagId = pendingTagId
                // selectTagById returns the adapter position used for the scroll below.
                position = tagAdapter!!.selectTagById(currentTagId)
                pendingTagId = 0L

                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).scrollToPosition(position)
            }
            requestStickyContents(currentTagId, pageNum)
        }
    }

    /**
     * 显示内容
     */
    private fun showContent() {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.GONE
        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
    }

    /**
     * Replaces stickyContentCall before enqueueing, so only this request's reply reaches the
     * content branch of onResponse; the last argument is fixed at 40.
     */
    private fun requestStickyContents(tagId: Long, pageNum: Int) {
        stickyContentCall = ApiManager.getInstance().accountService.listStickyContentsByTag(tagId, pageNum, 40)
        ApiCallHelper.enqueue(stickyContentCall!!, this@StickyPopupWindow)
    }


    /**
     * Runs the one-time wiring: pager adapter and tabs, dismiss and search buttons, title-bar
     * touch forwarding, keyboard listener and the internal dismiss handler.
     */
    override fun setupScrollView() {
        setBackgroundDrawable(BitmapDrawable())
        // A focusable popup window is needed for the search EditText to take keyboard input.
        isFocusable = true
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).adapter = PagerAdapter()
        contentView.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(contentView.findViewById<NoScrollViewPager>(R.id.viewPager))
        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.ivStickySearch).setOnClickListener(this)
        contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).setOnTouchListener(this)

        recentAdapter = StickyListAdapter()

        // The window must be created with an Activity context, or this cast throws
        // ClassCastException.
        val activity = context as Activity
        KeyboardListener.register(activity, this)

        // Installed on the superclass because the public setOnDismissListener below only stores
        // the caller's listener; this handler decides whether to call it and restores the title
        // bar.
        super.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                if (notifyOnDismiss && dismissListener != null) {
                    dismissListener!!.onDismiss()
                }
                notifyOnDismiss = true
                titleBar?.setLeftEnable(true)
                titleBar?.setTvRightEnable(true)
            }
        })
    }


    /**
     * Reads the recently-used table newest first; an empty table leaves the adapter's current data
     * as it is.
     */
    private fun loadRecentlyUsed() {
        val list = LitePal.order("time desc").find(RecentlyUsedStickyModel::class.java)
        if (list != null && list.size != 0) {
            recentAdapter?.setData(list)
        }
    }

    /**
     * Builds a new tag adapter on every tag-list reply and attaches it with a vertical layout, a
     * click listener and touch forwarding to the window.
     */
    private fun setupTagList(list: List<EditStickyTag>) {
        tagAdapter = StickyTagListAdapter(list)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).adapter = tagAdapter
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).addOnItemTouchListener(OnStickyMoreTagItemClickListener(contentView.findViewById(R.id.rvStickyTagList)))
        contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).setOnTouchListener(this)
    }

    /**
     * Each branch compares the clicked view with one found in contentView; the branches are
     * independent ifs.
     */
    override fun onClick(v: View?) {
        // Leaves search mode and requests page 1 of the current tag; pageNum itself is set again
        // from the reply.
        if (v == contentView.findViewById<ImageView>(R.id.ivClassification)) {
            filterType = MODE_TAG
            applyFilterMode()
            requestStickyContents(currentTagId, 1)
        }

        // Leaves search mode without requesting anything; applyFilterMode clears the search text
        // and restores the tag list.
        if (v == contentView.findViewById<TextView>(R.id.tvCancel)) {
            filterType = MODE_TAG
            KeyboardUtil.hide(v)
            applyFilterMode()

        }
        // Closing notifies onCloseListener after dismiss, so the dismiss handler runs first.
        if (v == contentView.findViewById<ImageView>(R.id.ivDismiss)) {
            dismiss()
            onCloseListener?.onClose()
        }

        // Opens search: switches to the "all" page, expands the window, shows stored history and
        // raises the keyboard on the search field.
        if (v == contentView.findViewById<ImageView>(R.id.ivStickySearch)) {
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.VISIBLE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.GONE
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 1
            setExpanded(true)
            showSearchHistory()
            //打开键盘
            KeyboardUtil.show(contentView.findViewById<EditText>(R.id.etSearch))

        }
    }

    /**
     * 设置历史记录
     */
    private fun saveSearchHistory(keyword: String) {
        // Each submitted keyword is stored with the current time.
        val searchHistory = StickySearchHistoryModel()
        searchHistory.time = System.currentTimeMillis()
        searchHistory.history = keyword
        //如果有就相同的名字就更新，没有就保存
        searchHistory.saveOrUpdate("history=?", keyword)
    }

    /**
     * 处理分类布局
     */
    private fun applyFilterMode() {
        // Tag mode hides the classification button and history, restores the tag list and title
        // bar, and clears the search text.
        if (filterType == MODE_TAG) {
            contentView.findViewById<ImageView>(R.id.ivClassification).visibility = View.GONE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).visibility = View.VISIBLE
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
            contentView.findViewById<EditText>(R.id.etSearch).setText("")
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility = View.GONE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility = View.VISIBLE
        }
        // Search mode reads the field, saves it to history, resets paging and requests page 1,
        // then hides the keyboard and the history panel.
        if (filterType == MODE_SEARCH) {
            //关闭状态
            contentView.findViewById<ImageView>(R.id.ivClassification).visibility = View.VISIBLE
            contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).visibility = View.GONE
            keyword = contentView.findViewById<EditText>(R.id.etSearch).text.toString()
            saveSearchHistory(keyword)
            pageNum = 1
            requestSearch(keyword, 1)
            //关闭键盘
            KeyboardUtil.hide(contentView)
            contentView.findViewById<View>(R.id.searchHistory).visibility = View.GONE
        }
    }

    fun setVipMode(vipMode: Boolean) {
        this.vipMode = vipMode
    }

    /**
     * Two fixed pages, built lazily by createPageView when the pager instantiates them; each
     * page's view is also its key object.
     */
    inner class PagerAdapter : androidx.viewpager.widget.PagerAdapter() {
        override fun getCount(): Int {
            return 2
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = createPageView(position)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Position 0 uses a literal title, position 1 a string resource.
            return if (position == 0) "最近" else context.getString(R.string.all)
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }
    }

    /**
     * Handles taps on the "all" grid: records the sticker as recently used, reports it to
     * stickySelectListener and dismisses the window.
     */
    inner class OnMoreStickyItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(viewHolder: RecyclerView.ViewHolder?) {
            //这里只处理点击的事件
            if (viewHolder != null) {
                val moreStickyViewHolder = viewHolder as StickyMoreListAdapter.StickyMoreListHolder
                val position = viewHolder.adapterPosition
                val moreAdapter = moreAdapter
                val stickyContent = moreAdapter!!.getItem(position)
                val imgUrl = stickyContent.imgUrl
                // The check matches "svg" anywhere in the URL; such an item is ignored while its
                // holder reports zero width or height, since those sizes go to the listener.
                if (imgUrl.contains("svg")) {
                    if (moreStickyViewHolder.width == 0 || moreStickyViewHolder.height == 0) {
                        return
                    }
                }
                val newSticker = RecentlyUsedStickyModel(stickyContent.stickyTagId, stickyContent.stickyId, stickyContent.imgUrl)
                newSticker.time = System.currentTimeMillis()
                // Upserts by stickyId, so picking the same sticker again refreshes its time and
                // moves it to the front of loadRecentlyUsed's time-desc order.
                newSticker.saveOrUpdate("stickyId=?", stickyContent.stickyId.toString())

                if (stickySelectListener != null) {
                    stickySelectListener!!.onStickySelected(stickyContent.stickyTagId, stickyContent.imgUrl,
                            moreStickyViewHolder.width, moreStickyViewHolder.height, vipMode, stickyContent.isVip)
                }
                // Goes through the dismiss handler, so dismissListener is notified unless
                // notifyOnDismiss was cleared.
                dismiss()
            }
        }
    }

    /**
     * 获取贴纸分类列表事件
     */
    inner class OnStickyMoreTagItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {
        /**
         * Switches tag: clears the grid, moves the adapter's selection, resets paging and requests
         * page 1 of the tapped tag.
         */
        override fun onItemClick(viewHolder: RecyclerView.ViewHolder?) {
            if (viewHolder != null) {
                val moreAdapter = moreAdapter
                moreAdapter?.clearData()

                val position = viewHolder.adapterPosition

                tagAdapter!!.updateSelection(position)

                pageNum = 1
                currentTagId = tagAdapter!!.getTagAt(position).stickyTagId
                requestStickyContents(currentTagId, 1)

                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).scrollY = 0
            }
        }
    }

    /**
     * Handles taps on the recent grid; unlike the "all" grid it neither updates the recently-used
     * table nor dismisses, and it reports through onSelectedStickyListener with a vipFlag of 1.
     */
    inner class OnStickyItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(viewHolder: RecyclerView.ViewHolder?) {
            // The type check here makes the cast on the next line always succeed.
            if (viewHolder != null && viewHolder is StickyListAdapter.EditStickyViewHolder) {
                val stickyViewHolder = viewHolder as StickyListAdapter.EditStickyViewHolder
                if (stickyViewHolder.imgUrl.contains("svg")) {
                    if (stickyViewHolder.width == 0 || stickyViewHolder.height == 0) {
                        return
                    }
                }
                val adapter = recentAdapter
                // The tag id comes from the stored recently-used row, while the URL and size come
                // from the view holder.
                val recentlyUsedStickyModel = adapter!!.getItem(stickyViewHolder.adapterPosition)
                if (onSelectedStickyListener != null) {
                    onSelectedStickyListener!!.onStickySelected(recentlyUsedStickyModel.stickyTagId, stickyViewHolder.imgUrl,
                            stickyViewHolder.width, stickyViewHolder.height, vipMode, 1)
                }
            }
        }
    }

    /**
     * 创建页面view
     */
    private fun createPageView(position: Int): View {
        // Both pages start by calling the base resetScrollState before building.
        resetScrollState()
        if (position == 0) {
            val recentlyRecyclerView = views[0] as RecyclerView
            // The recent page lays out 4 columns with 8 dp spacing on every side of each item.
            recentlyRecyclerView.layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)

            val padding = DisplayUtils.dpToPx(8f)
            recentlyRecyclerView.addOnItemTouchListener(OnStickyItemClickListener(recentlyRecyclerView))
            recentlyRecyclerView.addItemDecoration(RecyclerViewItemDecoration(padding, padding, padding, padding))
            recentlyRecyclerView.adapter = recentAdapter
            recentlyRecyclerView.setOnTouchListener(this)

            if (position == 0) {
                loadRecentlyUsed()
            }

            // Wrapping in a FrameLayout gives the grid FrameLayout.LayoutParams, which
            // resetContentMargin and updateScrollMargin cast to.
            val frameLayout = FrameLayout(context)
            frameLayout.addView(recentlyRecyclerView)
            return frameLayout
        } else {
            // The "all" page gets a new content adapter in a 3-column grid, its scroll and refresh
            // listeners, search field and history list, and ends by requesting the tag list.
            val listRootView = views[1]
            moreAdapter = StickyMoreListAdapter()

            val gridLayoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            listRootView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).layoutManager = gridLayoutManager
            listRootView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).adapter = moreAdapter

            listRootView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).addOnItemTouchListener(OnMoreStickyItemClickListener(listRootView.findViewById(R.id.rvStickyList)))
            // Next-page trigger: index = childCount - 18, so fewer than 18 children never trigger.
            // With hasMore set and that child's top above the list's bottom, reaching the last
            // item disables load-more, clears hasMore and calls onRefresh. e.g. 24 children check
            // child 6; with 40 items and last visible position 39, page pageNum + 1 is requested.
            listRootView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val totalItemCount = gridLayoutManager.itemCount
                    val lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition()
                    val lastFirstVisibleItem = gridLayoutManager.childCount - 18
                    if (lastFirstVisibleItem >= 0) {
                        if (hasMore) {
                            val view = gridLayoutManager.getChildAt(lastFirstVisibleItem)
                            if (view != null) {
                                //当某个条目刚要显示出来的时候就会有值
                                if (view.top < listRootView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).bottom) {
                                    if (lastVisibleItemPosition == totalItemCount - 1) {
                                        listRootView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                                        hasMore = false
                                        onRefresh(listRootView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
                                    }
                                }
                            }
                        }
                    }
                }
            })
            // Pull-to-refresh also lands in onRefresh, which advances to the next page rather than
            // reloading page 1.
            listRootView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(this)

            //分割线
            val padding = DisplayUtils.dpToPx(4.5f)
            listRootView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).addItemDecoration(RecyclerViewItemDecoration(padding, padding, padding, padding))
            listRootView.findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(this)
            listRootView.findViewById<TextView>(R.id.tvDismiss).setOnClickListener(this)
            listRootView.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)

            val itemType = SearchHistoryAdapter.getDefaultItemType()
            searchHistoryAdapter = SearchHistoryAdapter(itemType)
            // A history tap puts the stored text in the search field and enters search mode;
            // applyFilterMode then saves it again, updating its time, and requests page 1.
            searchHistoryAdapter!!.setOnItemEventListener(object : BaseRecyclerAdapter.OnItemEventListener {
                override fun onItemEvent(holder: RecyclerView.ViewHolder?, eventType: String?, view: View?, data: Any?, position: Int) {
                    // Only the "click" event type is handled; other event types are ignored.
                    if (eventType == "click") {
                        val searchHistory = searchHistoryAdapter!!.getHistoryItem(position)
                        if (searchHistory != null) {
                            keyword = searchHistory.history
                            contentView.findViewById<EditText>(R.id.etSearch).setText(keyword)
                        }
                        filterType = getSearchType()
                        applyFilterMode()
                    }
                }
            })
            // History entries are shown in a vertical list; the same close, cancel and
            // classification views get this window as their click listener.
            listRootView.findViewById<RecyclerView>(R.id.rvStickySearchHistory).layoutManager = LinearLayoutManager(context)
            listRootView.findViewById<RecyclerView>(R.id.rvStickySearchHistory).adapter = searchHistoryAdapter
            listRootView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).setOnTouchListener(this)
            listRootView.findViewById<LinearLayout>(R.id.linearTop).setOnTouchListener(this)
            listRootView.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
            listRootView.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)
            // The tag list is first requested here, when the pager builds the "all" page.
            requestTags()

            val frameLayout = FrameLayout(context)
            frameLayout.addView(listRootView)
            return frameLayout
        }
    }


    /**
     * Replaces tagCall, so only this request's reply reaches the tag branch of onResponse.
     */
    private fun requestTags() {
        tagCall = ApiManager.getInstance().accountService.listStickyTags()
        ApiCallHelper.enqueue<BaseListResponse<EditStickyTag>>(tagCall!!, this@StickyPopupWindow)
    }

    /**
     * 搜索贴纸
     */
    private fun requestSearch(keyword: String, pageNum: Int) {
        // Replaces searchCall before enqueueing; the last argument is fixed at 80.
        searchCall = ApiManager.getInstance().accountService.searchStickyContents(keyword, pageNum, 80)
        ApiCallHelper.enqueue<BaseListResponse<EditStickyContent>>(searchCall!!, this@StickyPopupWindow)
    }

    /**
     * Sizes the active page's list (the recent grid, or the tag list on the "all" page) to
     * visibleHeight - collapsedPadding, clears the tag list's bottom margin and forgets the
     * recorded drag offset.
     */
    override fun resetContentMargin() {
        if (contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem == 0) {
            val recyclerView = views[0]
            val params = recyclerView.layoutParams as FrameLayout.LayoutParams
            params.height = visibleHeight - collapsedPadding
            recyclerView.layoutParams = params
        } else {
            val list = views[1]
            val mlistLayoutParams = list.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutParams as ViewGroup.MarginLayoutParams
            mlistLayoutParams.height = visibleHeight - collapsedPadding
            mlistLayoutParams.bottomMargin = 0
            list.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutParams = mlistLayoutParams
        }
        scrollDownOffset = 0
    }

    /**
     * 刷新滑动距离
     */
    override fun updateScrollMargin(press: Boolean) {
        // Runs in post so layout has settled. While pressed at the bottom of a list with no offset
        // recorded, it records scrollOffset and adds a bottom margin of maxHeight - visibleHeight,
        // e.g. 1800 - 1100 = 700 px; that margin stays while pressed within 20 px of the recorded
        // offset, otherwise margin and offset are cleared.
        if (contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem == 0) {
            val recentlyRecyclerView = views[0]
            recentlyRecyclerView.post {
                val rvLayoutParams = recentlyRecyclerView.layoutParams as FrameLayout.LayoutParams
                val canScrollDown = recentlyRecyclerView.canScrollVertically(1)
                if (press && !canScrollDown && scrollDownOffset == 0) {
                    scrollDownOffset = scrollOffset
                    rvLayoutParams.bottomMargin = maxHeight - visibleHeight
                } else {
                    if (Math.abs(scrollOffset - scrollDownOffset) < 20 && press) {
                        rvLayoutParams.bottomMargin = maxHeight - visibleHeight
                    } else {
                        rvLayoutParams.bottomMargin = 0
                        scrollDownOffset = 0
                    }
                }
                // -1 is MATCH_PARENT, undoing the fixed height set by resetContentMargin.
                if (rvLayoutParams.height != -1) {
                    rvLayoutParams.height = -1
                }
                recentlyRecyclerView.layoutParams = rvLayoutParams
            }
        } else {
            val listRootView = views[1]
            listRootView.post {
                // On the "all" page the tag list and the grid share scrollDownOffset; the tag list
                // is evaluated first, so an offset it records sends the grid to the within-20 test
                // instead of the first branch.
                val mlistCanScrollDown = listRootView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).canScrollVertically(1)
                val mlistLayoutParams = listRootView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutParams as ViewGroup.MarginLayoutParams
                if (press && !mlistCanScrollDown && scrollDownOffset == 0) {
                    scrollDownOffset = scrollOffset
                    mlistLayoutParams.bottomMargin = maxHeight - visibleHeight
                } else {
                    if (Math.abs(scrollOffset - scrollDownOffset) < 20 && press) {
                        mlistLayoutParams.bottomMargin = maxHeight - visibleHeight
                    } else {
                        mlistLayoutParams.bottomMargin = 0
                        scrollDownOffset = 0
                    }
                }
                if (mlistLayoutParams.height != -1) {
                    mlistLayoutParams.height = -1
                }
                listRootView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList).layoutParams = mlistLayoutParams
                val canScrollDown = listRootView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).canScrollVertically(1)
                val rvlayoutParams = listRootView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).layoutParams as ViewGroup.MarginLayoutParams
                if (press && !canScrollDown && scrollDownOffset == 0) {
                    scrollDownOffset = scrollOffset
                    rvlayoutParams.bottomMargin = maxHeight - visibleHeight
                } else {
                    if (Math.abs(scrollOffset - scrollDownOffset) < 20 && press) {
                        rvlayoutParams.bottomMargin = maxHeight - visibleHeight
                    } else {
                        rvlayoutParams.bottomMargin = 0
                        scrollDownOffset = 0
                    }
                }
                if (rvlayoutParams.height != -1) {
                    rvlayoutParams.height = -1
                }
                listRootView.findViewById<SwipePopupRecyclerView>(R.id.rvStickyList).layoutParams = rvlayoutParams
            }
        }
    }

    /**
     * Returns the recent grid, the tag list and the sticker grid, always in that order.
     */
    override fun getScrollableViews(): List<RecyclerView> {
        val recyclerViews = ArrayList<RecyclerView>()
        if (views == null) {
            return recyclerViews
        }
        recyclerViews.add(views[0] as RecyclerView)
        recyclerViews.add(views[1].findViewById<SwipePopupRecyclerView>(R.id.rvStickyTagList))
        recyclerViews.add(views[1].findViewById<SwipePopupRecyclerView>(R.id.rvStickyList))
        return recyclerViews
    }

    /**
     * Only the keyboard's search action submits; returning true consumes it, and other actions
     * fall through.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            filterType = MODE_SEARCH
            applyFilterMode()
            return true
        }
        return false
    }

    /**
     * Hides tvDismiss while the keyboard is up; nothing in this class shows it again.
     */
    override fun onKeyboardShown(height: Int) {
        if (contentView != null) {
            val tvDismiss = contentView.findViewById<TextView>(R.id.tvDismiss)
            if (tvDismiss != null) {
                tvDismiss.visibility = View.GONE
            }
        }
    }

    override fun onKeyboardHidden(height: Int) {
        // Every keyboard hide expands the window. The history panel is reopened outside search mode.
        setExpanded(true)
        if (filterType != MODE_SEARCH) {
            showSearchHistory()
        }
    }

    /**
     * 显示搜索历史
     */
    private fun showSearchHistory() {
        // Reloads the whole history table newest first on each call.
        if (contentView != null) {
            val view = contentView.findViewById<View>(R.id.searchHistory)
            if (view != null) {
                view.visibility = View.VISIBLE
            }
        }
        val list = LitePal.order("time desc").find(StickySearchHistoryModel::class.java)
        searchHistoryAdapter?.setData(list)
    }

    /**
     * Both modes advance pageNum before requesting; if the request fails, pageNum stays advanced
     * and the empty-page retry asks for that same page again.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (filterType == MODE_TAG) {
            pageNum += 1
            requestStickyContents(currentTagId, pageNum)
        } else {
            pageNum += 1
            requestSearch(keyword, pageNum)
        }
    }


    fun setOnCloseClickListener(closeListener: StickyPopupWindow.OnCloseListener) {
        onCloseListener = closeListener
    }

    /**
     * Only stores the listener; the handler installed in setupScrollView decides when to call it.
     */
    override fun setOnDismissListener(dismissListener: PopupWindow.OnDismissListener?) {
        this.dismissListener = dismissListener
    }

    /**
     * Listener for taps on the recent page.
     */
    fun setOnSelectedStickyListener(onSelectedStickyListener: OnStickySelectListener) {
        this.onSelectedStickyListener = onSelectedStickyListener
    }

    /**
     * Listener for taps on the "all" page.
     */
    fun setOnStickySelectListener(listener: OnStickySelectListener) {
        stickySelectListener = listener
    }

    /**
     * The title bar is taken and disabled only when an anchor is given; the window is then shown
     * at the bottom of the anchor's window.
     */
    fun showAtAnchor(view: View?, titleBar: EditTitleBar?) {
        if (view != null) {
            this@StickyPopupWindow.titleBar = titleBar
            titleBar?.setLeftEnable(false)
            titleBar?.setTvRightEnable(false)
        }
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
        // The page is applied 50 ms later from requestedPage, so a selectPage made right after
        // this call still decides the page.
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed(Runnable {
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = requestedPage
        }, 50)
    }

    /**
     * vipFlag is 1 for picks from the recent page and the content's isVip for picks from the "all"
     * page.
     */
    interface OnStickySelectListener {
        fun onStickySelected(stickyTagId: Long, imgUrl: String, imgWidth: Int, imgHeight: Int, vipMode: Boolean, vipFlag: Int)
    }

    interface OnCloseListener {
        fun onClose()
    }

    /**
     * Stores the page for showAtAnchor's delayed switch and also switches on the next pager frame.
     */
    fun selectPage(postion: Int) {
        requestedPage = postion
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).post {
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = postion
        }
    }

    /**
     * 显示空页面
     */
    private fun showEmptyPage(isError: Boolean) {
        // isError is true for failed requests and false for replies without page data.
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(isError)
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE

        contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setOnActionButtonClickListener(View.OnClickListener {
            // In search mode, retry repeats the search page. Otherwise, while no tags are loaded,
            // retry refetches the tag list. Once tags are loaded, it refetches the current tag's page.
            val isEmpty = tagAdapter == null || tagAdapter!!.itemCount == 0
            if (filterType == MODE_SEARCH) {
                requestSearch(keyword, pageNum)
            } else if (isEmpty) {
                requestTags()
            } else {
                requestStickyContents(currentTagId, pageNum)
            }
        })
    }

    override fun canStartDrag(): Boolean {
        return true
    }


    /**
     * instance is the window last opened through showWithTag; the two MODE constants are the only
     * values filterType takes.
     */
    companion object {
        private const val MODE_TAG = 0
        private const val MODE_SEARCH = 1
        private var instance: StickyPopupWindow? = null

        @JvmStatic
        fun dismissAll(notifyDismiss: Boolean) {
            if (instance != null) {
                instance!!.dismissAndSetNotify(notifyDismiss)
            }
            instance = null
        }

        /**
         * Lets the history click handler set filterType to search mode.
         */
        fun getSearchType(): Int {
            return MODE_SEARCH
        }

        @JvmStatic
        fun showWithoutTag(anchor: View?, titleBar: EditTitleBar?, page: Int): StickyPopupWindow? {
            return showWithTag(0, anchor, titleBar, page)
        }

        @JvmStatic
        fun showWithTag(tagId: Long, anchor: View?, titleBar: EditTitleBar?, page: Int): StickyPopupWindow? {
            if (instance != null && instance!!.isShowing) {
                instance!!.dismiss()
            }
            if (anchor != null) {
                val context = anchor.context
                instance = StickyPopupWindow(context)
                instance!!.showAtAnchor(anchor, titleBar)
                instance!!.selectPage(page)
                instance!!.pendingTagId = tagId
                return instance
            }
            return null
        }

    }

    /**
     * super.dismiss still runs the installed dismiss handler, which reads this flag and then
     * resets it to true.
     */
    fun dismissAndSetNotify(notifyDismiss: Boolean) {
        notifyOnDismiss = notifyDismiss
        super.dismiss()
    }

}
