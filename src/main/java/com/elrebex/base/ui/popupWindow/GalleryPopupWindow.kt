/*
 * Shows a bottom swipe popup with two pages in a ViewPager: page 0 lists local photos from
 * MediaStore in a grid and can switch to an album list, and page 1 shows network gallery images,
 * either by tag or by keyword search. Network requests go through RequestHelper with this class as
 * the callback. onResponse tells the replies apart by comparing the returned Call with the last
 * Call stored in each field. The mode field decides which adapter rvGalleryList shows and which
 * request onLoadMore sends. The companion keeps one shared instance: showPopupWindow closes any
 * open one, shows a new one, then picks the page and the tag to preselect. Picks reach the caller
 * through the two OnSelectedGalleryListener fields.
 */
package com.elrebex.base.ui.popupWindow

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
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
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.elrebex.base.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.adapter.AlbumListAdapter
import com.elrebex.base.adapter.NetPhotoTagListAdapter
import com.elrebex.base.adapter.SearchHistoryAdapter
import com.elrebex.base.adapter.SelectPhotoListAdapter
import com.elrebex.base.adapter.WallpaperMoreListAdapter
import com.elrebex.base.adapter.WallpaperSearchListAdapter
import com.elrebex.base.albumloader.MediaStoreHelper
import com.elrebex.base.albumloader.Photo
import com.elrebex.base.albumloader.PhotoDirectory
import com.elrebex.base.api.Api
import com.elrebex.base.api.RequestHelper
import com.elrebex.base.db.PhotoSearchHistoryModel
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.listener.SoftKeyBoardListener
import com.elrebex.base.model.NetPhotoTag
import com.elrebex.base.response.BaseListResponse
import com.elrebex.base.response.BaseResponse
import com.elrebex.base.response.GalleryModel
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

import org.litepal.LitePal

import retrofit2.Call
import retrofit2.Response

class GalleryPopupWindow(context: Context) : SwipeBottomPopupWindow(context), View.OnClickListener, RequestHelper.Callback, TextView.OnEditorActionListener,
        SoftKeyBoardListener.OnSoftKeyBoardChangeListener, OnLoadMoreListener, ViewPager.OnPageChangeListener {

    /**
     * Album-list adapter for page 0. onClick swaps it onto views[0] when the album button is
     * tapped, and OnAlbumSelectListener swaps it back out once an album is picked.
     */
    private val albumListAdapter: AlbumListAdapter = AlbumListAdapter()
    /**
     * Both pages are built once, when the popup is created, and reused: index 0 is the bare photo
     * RecyclerView and index 1 is the inflated gallery layout. getPagerView, the height-change
     * overrides and getRecyclerViewList all read these fixed indices.
     */
    private val views: Array<View> = arrayOf(SwipePopupRecyclerView(mContext),
            LayoutInflater.from(mContext).inflate(R.layout.popup_photo_gallery, null, false))
    /**
     * Photo grid adapter for page 0. init creates it, and getMediaInfosInAlbum dereferences it
     * with !!, so init must run before any album data arrives.
     */
    private var adapter: SelectPhotoListAdapter? = null
    /**
     * rvGalleryList holds galleryAdapter in GALLERY_MODE and gallerySearchAdapter in SEARCH_MODE;
     * setModeState swaps between them.
     */
    private var galleryAdapter: WallpaperMoreListAdapter? = null
    private var gallerySearchAdapter: WallpaperSearchListAdapter? = null

    /**
     * Gate for the scroll-driven load in page 1. Each gallery response sets it true only while
     * pages remain, and the scroll listener clears it before calling onLoadMore, so one scroll
     * burst asks for at most one extra page.
     */
    var moreIsLoadMore = false
    private var keyword = ""
    /**
     * Last page number taken from the server's pageInfo. onLoadMore pre-increments it before each
     * request, and a reply then overwrites it with the page the server reports.
     */
    private var pagerNum = 1
    private var tagAdapter: NetPhotoTagListAdapter? = null
    /**
     * Tag whose images are shown in GALLERY_MODE. It starts as the first tag of the tag list, and
     * tag clicks and the sticky tag replace it.
     */
    private var selectedTagId: Long = 0L
    /**
     * Album directories from the last MediaStore load. OnAlbumSelectListener indexes into this
     * list by adapter position.
     */
    private var albumList: List<PhotoDirectory>? = null
    /**
     * Photos of the album now shown. OnGalleryItemClickListener maps a grid position to a path
     * through this list, so it must match what the photo adapter holds.
     */
    private var albumMediaInfoList: List<Photo>? = null

    /**
     * The last Call of each request kind. onResponse and onFailure match callbacks to these fields
     * by identity, so a callback whose call is no longer stored here matches no branch and is
     * ignored.
     */
    private var getGalleryTagListCall: Call<BaseListResponse<NetPhotoTag>>? = null
    private var getGalleryByTagIdCall: Call<BaseListResponse<GalleryModel.ListBean>>? = null
    private var getGalleryByKeywordCall: Call<BaseResponse<GalleryModel>>? = null
    /**
     * External dismiss listener. It is kept here instead of being passed to super, because init
     * already installs a wrapper on super that decides whether to forward to it.
     */
    private var onDismissListener: PopupWindow.OnDismissListener? = null
    private var onCloseClickListener: OnCloseClickListener? = null
    private var titleBar: EditTitleBar? = null


    private var historyAdapter: SearchHistoryAdapter? = null

    private var onSelectedGalleryListener: OnSelectedGalleryListener? = null
    private var onGallerySelectListener: OnSelectedGalleryListener? = null
    /**
     * GALLERY_MODE shows tag browsing and SEARCH_MODE shows keyword results. It also selects the
     * request sent by onLoadMore and by the empty-page retry.
     */
    private var mode = GALLERY_MODE

    private var isCallback = true //区分手动dismiss还是自动回调
    /**
     * Tag to preselect once the tag list arrives. 0 means none, and onResponse resets it to 0
     * after using it, so it applies only once.
     */
    private var showTagId: Long = 0L

    /**
     * Passed unchanged to every selection callback.
     */
    private var isReplace = false


    /**
     * Loads the photo directories asynchronously. mContext must be a FragmentActivity or the cast
     * throws, and the result goes to handleAlbumInfos.
     */
    private fun getData() {
        MediaStoreHelper.getPhotoDirs(mContext as FragmentActivity, null) { list -> handleAlbumInfos(list as List<PhotoDirectory>) }
    }

    private fun getGalleryByKeyWord(keyword: String, pagerNum: Int) {
        // Keyword search asks for 80 items per page. The reply is read in onResponse from the
        // unwrapped data argument as a GalleryModel.
        getGalleryByKeywordCall = Api.getInstance().apiService.getGalleryList(keyword, 1, pagerNum, 80)
        RequestHelper.request(getGalleryByKeywordCall, this)
    }

    private fun getGalleryByTagId(galleryTagId: Long, pagerNum: Int) {
        // Tag browsing asks for 40 items per page.
        getGalleryByTagIdCall = Api.getInstance().apiService.getNetPhotoListByTagId(galleryTagId, pagerNum, 40)
        RequestHelper.request(getGalleryByTagIdCall, this)
    }

    private fun getGalleryTagList() {
        // Asks for the tag list starting at 0 with up to 100 entries. The reply selects a tag and
        // starts the first image request.
        getGalleryTagListCall = Api.getInstance().apiService.getNetPhotoTagList(0, 100)
        RequestHelper.request(getGalleryTagListCall, this)
    }

    private fun getMediaInfosInAlbum(albumInfo: PhotoDirectory?) {
        if (albumInfo == null) {
            return
        }
        albumMediaInfoList = albumInfo.photos
        (albumMediaInfoList as MutableList<Photo>?)?.let {
            adapter!!.setAlbumMediaInfoData(it)
        }
    }

    private fun getPagerView(position: Int): View {
        // Called on every instantiation before either page is built.
        initScrollListener()
        if (position == 0) {
            // Page 0: a 4-column grid of local photos. Two item-touch listeners sit on the same
            // RecyclerView, and each checks which adapter is attached before acting, so only one
            // responds to a tap.
            val recyclerView = views[0] as RecyclerView
            val gridLayoutManager = GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false)
            recyclerView.layoutManager = gridLayoutManager
            recyclerView.addOnItemTouchListener(OnGalleryItemClickListener(recyclerView))
            recyclerView.addOnItemTouchListener(OnAlbumSelectListener(recyclerView))
            recyclerView.setPadding(ScreenUtil.dp2px(8f), ScreenUtil.dp2px(8f), 0, 0)
            val decoration = RecyclerViewItemDecoration(
                    0, 0,
                    ScreenUtil.dp2px(8f),
                    ScreenUtil.dp2px(8f))
            recyclerView.addItemDecoration(decoration)
            recyclerView.adapter = adapter
            // Routes touches to the popup's own touch handling, like the other lists and bars that
            // receive setOnTouchListener(this).
            recyclerView.setOnTouchListener(this)
            if (position == 0) {
                getData()
            }
            // Each page is wrapped in a new FrameLayout. changeScrollViewMatchHeight casts
            // views[0].layoutParams to FrameLayout.LayoutParams, which depends on this parent.
            val frameLayout = FrameLayout(mContext)
            frameLayout.addView(recyclerView)
            return frameLayout
        } else {
            // Page 1: a 3-column image grid with a search bar, search history and a tag list.
            // Building it also fetches the tag list, which drives the first image request.
            val mView = views[1]
            galleryAdapter = WallpaperMoreListAdapter()
            gallerySearchAdapter = WallpaperSearchListAdapter()
            val etSearch = mView.findViewById<EditText>(R.id.etSearch)
            val tvDismiss = mView.findViewById<TextView>(R.id.tvDismiss)
            val gridLayoutManager = GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false)
            mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).layoutManager = gridLayoutManager
            mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).adapter = galleryAdapter
            mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).addOnItemTouchListener(OnMoreGalleryItemClickListener(mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList)))
            mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Index of the last adapter item. Loading only starts when it is the last
                    // visible one.
                    val itemCount = gridLayoutManager.itemCount - 1
                    val lastVisibleItemPostion = gridLayoutManager.findLastVisibleItemPosition()

                    // Picks the attached child 18 positions before the end. For example, with 30
                    // children attached it checks child 12, and with fewer than 18 it returns
                    // early, so short lists never trigger a load from here.
                    val postion = gridLayoutManager.childCount - 18

                    if (postion < 0 || moreIsLoadMore == false) {

                        return
                    }

                    val childAt = gridLayoutManager.getChildAt(postion) ?: return
                    // When that child's top is above the list's bottom and the final item is
                    // visible, the refresh layout's own load-more is turned off and the flag is
                    // cleared before loading. This stops the two from sending a second request for
                    // the same page.
                    if (childAt.top < mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).bottom && lastVisibleItemPostion == itemCount) {
                        mView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
                        moreIsLoadMore = false
                        onLoadMore(mView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
                    }
                }
            })
            mView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(this)
            mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).addItemDecoration(RecyclerViewItemDecoration(
                    ScreenUtil.dp2px(3f), ScreenUtil.dp2px(3f),
                    ScreenUtil.dp2px(3f), ScreenUtil.dp2px(3f)))
            etSearch.setOnEditorActionListener(this)
            tvDismiss.setOnClickListener(this)
            mView.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)
            historyAdapter = SearchHistoryAdapter(SearchHistoryAdapter.BLACK_THEME)
            // A tap on a history row copies the stored keyword into the search box and enters
            // SEARCH_MODE. setModeState then reads the box, saves the keyword again and requests
            // page 1.
            historyAdapter?.setOnItemEventListener { viewHolder, viewType, view, data, position ->
                if (viewType == "click") {
                    val keyword = historyAdapter!!.getData(position)
                    keyword?.let {
                        this.keyword = it.history
                        getContentView().findViewById<EditText>(R.id.etSearch).setText(this.keyword)
                    }
                    mode = SEARCH_MODE
                    setModeState()
                }
            }
            mView.findViewById<RecyclerView>(R.id.rvGallerySearchHistory).layoutManager = LinearLayoutManager(mContext)
            mView.findViewById<RecyclerView>(R.id.rvGallerySearchHistory).adapter = historyAdapter
            mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).setOnTouchListener(this);
            mView.findViewById<LinearLayout>(R.id.linearTop).setOnTouchListener(this);
            mView.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
            mView.findViewById<ImageView>(R.id.ivClassification).setOnClickListener(this)
            // The tag list request starts when page 1 is built, not when the popup is shown.
            getGalleryTagList()
            val frameLayout = FrameLayout(mContext)
            frameLayout.addView(mView)
            return frameLayout
        }
    }

    /**
     * Prefers the directory whose id is "ALL", and when several match the last one wins. Otherwise
     * it takes the first directory, and with an empty list nothing is loaded and the photo grid is
     * left as it was.
     */
    private fun handleAlbumInfos(albumInfos: List<PhotoDirectory>) {
        albumList = albumInfos
        albumListAdapter.setAlbumInfoData(albumInfos)
        var albumInfo: PhotoDirectory? = null
        for (info in albumInfos) {
            if (TextUtils.equals("ALL", info.id)) {
                albumInfo = info
            }
        }
        if (albumInfo == null && albumInfos.size > 0) {
            albumInfo = albumList!![0]
        }
        getMediaInfosInAlbum(albumInfo)
    }

    /**
     * Shows the results and hides the empty page. showEmptyPageView does the reverse.
     */
    private fun hideEmptyPageView() {
        getContentView().findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.GONE
        getContentView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
    }

    private fun initTagList(netPhotoTags: List<NetPhotoTag>) {
        // A new adapter is created on every tag-list reply, and the item-touch listener is added
        // again each time this runs.
        tagAdapter = NetPhotoTagListAdapter(netPhotoTags)
        getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).adapter = tagAdapter
        getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).addOnItemTouchListener(OnGelleryMoreTagItemClickListener(getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList)))
        //点击该listView的时候让popowindow不滑动
        getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).setOnTouchListener(this)
    }

    /**
     * Shows the history panel and fills it from LitePal, newest first by the time column.
     */
    private fun loadHistory() {
        if (getContentView() != null && getContentView().findViewById<View>(R.id.searchHistory) != null) {
            getContentView().findViewById<View>(R.id.searchHistory).visibility = View.VISIBLE
        }
        val list = LitePal.order("time desc").find(PhotoSearchHistoryModel::class.java)
        historyAdapter?.setData(list)
    }

    private fun saveSearchHistory(keyword: String) {
        val model = PhotoSearchHistoryModel()
        model.time = System.currentTimeMillis()
        model.history = keyword
        // saveOrUpdate with "history=?" updates an existing row that has the same keyword. A
        // repeated search therefore gets a new time and moves to the top instead of adding a
        // duplicate row.
        model.saveOrUpdate("history=?", keyword)
    }

    /**
     * Applies the current mode to the views. SEARCH_MODE also reads the keyword, saves it and
     * requests page 1, so calling this in SEARCH_MODE always starts a new search.
     */
    private fun setModeState() {
        if (mode == GALLERY_MODE) {
            getContentView().findViewById<ImageView>(R.id.ivClassification).visibility = View.GONE
            getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).visibility = View.VISIBLE
            getContentView().findViewById<View>(R.id.searchHistory).visibility = View.GONE
            // Clears the search box when going back to tag browsing, so a later history tap or
            // search starts from an empty field.
            getContentView().findViewById<EditText>(R.id.etSearch).setText("")
            getContentView().findViewById<LinearLayout>(R.id.linearTop).visibility=View.GONE
            getContentView().findViewById<ConstraintLayout>(R.id.conTitleBar).visibility=View.VISIBLE
            // Scrolls the tag list by one pixel before the tag-results adapter goes back on
            // rvGalleryList.
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).smoothScrollBy(0,1)
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).adapter = galleryAdapter
        }
        if (mode == SEARCH_MODE) {
            getContentView().findViewById<ImageView>(R.id.ivClassification).visibility = View.VISIBLE
            getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).visibility = View.GONE
            // The keyword comes from the box, not from the field, so a history tap must set the
            // box text first, which the history listener does.
            keyword = getContentView().findViewById<EditText>(R.id.etSearch).text.toString()
            saveSearchHistory(keyword)
            getGalleryByKeyWord(keyword, 1)
            InputMethodUtils.hideKeyBoard(contentView)
            getContentView().findViewById<View>(R.id.searchHistory).visibility = View.GONE
            views[1].findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).adapter = gallerySearchAdapter
        }
    }

    /**
     * isError is passed to EmptyPageView to pick its display. The retry button depends on state:
     * with no tags loaded it fetches the tag list again, otherwise it repeats the current search
     * or tag request at the stored pagerNum.
     */
    private fun showEmptyPageView(isError: Boolean = false) {
        getContentView().findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(isError)
        getContentView().findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        getContentView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
        getContentView().findViewById<EmptyPageView>(R.id.emptyPageView).setOnActionButtonClickListener { v: View? ->
            if (tagAdapter == null || tagAdapter != null && tagAdapter!!.itemCount == 0) {
                getGalleryTagList()
            } else if (mode == SEARCH_MODE) {
                getGalleryByKeyWord(keyword, pagerNum)
            } else {
                getGalleryByTagId(selectedTagId, pagerNum)
            }
        }
    }

    /*
        动态改变ScrollView的高度与底部margin值。
     */
    override fun changeScrollViewMatchHeight(isScrolling: Boolean) {
        // When the list has reached its end while scrolling and no offset is stored yet, the
        // current totalDy is stored and a bottom margin of expanded minus normal height is added.
        // The margin stays while totalDy stays within 20 px of that offset, and anything else
        // resets both. For example, with 1800 and 800 px heights the margin is 1000 px.
        if (contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem == 0) {
            val mView = views[0]
            mView.post {
                val layoutParams = mView.layoutParams as FrameLayout.LayoutParams
                val canScrollVertically = mView.canScrollVertically(1)
                if (isScrolling && !canScrollVertically && scrollDownOffset == 0) {
                    scrollDownOffset = totalDy
                    layoutParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT
                } else if (scrollDownOffset != 0 && Math.abs(totalDy - scrollDownOffset) < 20 && isScrolling) {
                    layoutParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT
                } else {
                    layoutParams.bottomMargin = 0
                    scrollDownOffset = 0
                }
                if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                mView.layoutParams = layoutParams
            }
        } else {
            // Page 1 runs the same rule for the tag list and then for the image list, and both
            // share scrollDownOffset. If the first block stores an offset, the second block is
            // judged against that stored value.
            val mView = views[1]
            mView.post {
                run {
                    val canScrollVertically = mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).canScrollVertically(1)
                    val layoutParams = mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).layoutParams as ViewGroup.MarginLayoutParams
                    if (isScrolling && !canScrollVertically && scrollDownOffset == 0) {
                        scrollDownOffset = totalDy
                        layoutParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT
                    } else if (scrollDownOffset != 0 && Math.abs(totalDy - scrollDownOffset) < 20 && isScrolling) {
                        layoutParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT
                    } else {
                        layoutParams.bottomMargin = 0
                        scrollDownOffset = 0
                    }
                    if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).layoutParams = layoutParams
                }
                run {
                    val canScrollVertically = mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).canScrollVertically(1)
                    val layoutParams = mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).layoutParams as ViewGroup.MarginLayoutParams
                    if (isScrolling && !canScrollVertically && scrollDownOffset == 0) {
                        scrollDownOffset = totalDy
                        layoutParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT
                    } else if (scrollDownOffset != 0 && Math.abs(totalDy - scrollDownOffset) < 20 && isScrolling) {
                        layoutParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT
                    } else {
                        layoutParams.bottomMargin = 0
                        scrollDownOffset = 0
                    }
                    if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryList).layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * Restores the list height to the normal window height minus the title height and clears the
     * stored offset. On page 1 only the tag list is resized.
     */
    override fun changeScrollViewNormalHeight() {
        if (contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem == 0) {
            val mView = views[0]
            val layoutParams = mView.layoutParams as FrameLayout.LayoutParams
            layoutParams.height = WINDOW_HEIGHT - titleHeight
            mView.layoutParams = layoutParams
        } else {
            val mView = views[1]
            val layoutParams = mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.height = WINDOW_HEIGHT - titleHeight
            layoutParams.bottomMargin = 0
            mView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).layoutParams = layoutParams
        }
        scrollDownOffset = 0
    }

    /**
     * Passing false skips the external dismiss listener for this one dismissal. The wrapper
     * installed in init sets the flag back to true afterwards.
     */
    fun dismiss(isCallback: Boolean) {
        this.isCallback = isCallback
        super.dismiss()
    }

    /**
     * The ViewPager is the view whose height changes between normal and expanded.
     */
    override fun getChangeHeightScrollView(): View {
        return contentView.findViewById(R.id.viewPager)
    }

    override fun getChildContentView(): View {
        return LayoutInflater.from(mContext).inflate(R.layout.popup_photo_album, null)
    }

    /**
     * Expanded height is the raw screen height minus the status bar, the edit title bar dimension
     * and the navigation menu height.
     */
    override fun getExpandWindowHeight(): Int {
        val statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(BaseApplication.getDefaultApplication())
        val titleBarHeight = BaseApplication.getDefaultApplication().resources.getDimensionPixelOffset(R.dimen.edit_title_bar_height)
        return ScreenUtil.getRawScreenHeight(BaseApplication.getDefaultApplication()) - statusBarHeight - titleBarHeight - ScreenUtil.getNavMenuHeightEx(BaseApplication.getDefaultApplication())
    }

    override fun getNormalWindowHeight(): Int {
        return ScreenUtil.dp2px(305f)
    }

    /**
     * Lists the three scrollable views: the page 0 grid, the tag list and the image list on page
     * 1.
     */
    override fun getRecyclerViewList(): List<RecyclerView> {
        val viewList = ArrayList<RecyclerView>()
        if (views == null) {
            return viewList
        }
        val view = views[0]
        viewList.add(view as RecyclerView)
        viewList.add(views[1].findViewById(R.id.rvGalleryTagList))
        viewList.add(views[1].findViewById(R.id.rvGalleryList))
        return viewList
    }

    override fun init() {
        // A background drawable is set together with focusable, which PopupWindow needs in order
        // to take focus.
        setBackgroundDrawable(BitmapDrawable())
        this.isFocusable = true

        // The pager adapter builds both pages through getPagerView. The tab layout takes its
        // titles from getPageTitle.
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).adapter = PagerAdapter()
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(contentView.findViewById(R.id.viewPager))
        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.ivGallerySearch).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.btnPhotoList).setOnClickListener(this)
        contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.view?.setOnTouchListener(this)
        contentView.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.view?.setOnTouchListener(this)
        adapter = SelectPhotoListAdapter()
        // Keyboard show and hide events come to keyBoardShow and keyBoardHide. mContext must be an
        // Activity for this cast.
        SoftKeyBoardListener.setListener((mContext as Activity), this)
        // Installed through super so that the override of setOnDismissListener below cannot
        // replace it. After forwarding (or not), it re-enables the title bar buttons that show
        // disabled.
        super.setOnDismissListener {
            if (isCallback) {
                if (onDismissListener != null) {
                    onDismissListener!!.onDismiss()
                }
            }
            isCallback = true
            titleBar?.setLeftEnable(true)
            titleBar?.setTvRightEnable(true)
        }
    }

    override fun isFullScrollView(): Boolean {
        // Only the network gallery page counts as full-scroll.
        return contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem != 0
    }

    fun isReplace(isReplace: Boolean) {
        this.isReplace = isReplace
    }

    override fun keyBoardHide(height: Int) {
        // Hides tvDismiss when the keyboard closes, after checking that both the content view and
        // the view exist.
        if (contentView != null) if (contentView.findViewById<TextView>(R.id.tvDismiss) != null) {
            contentView.findViewById<TextView>(R.id.tvDismiss).visibility = View.GONE
        }
    }

    override fun keyBoardShow(height: Int) {
        // Opening the keyboard expands the popup and shows the search history.
        setExpand(true)
        loadHistory()
    }

    override fun onClick(v: View?) {
        // Several if blocks, not else-if: each compares the clicked view by identity with a view
        // looked up in contentView.
        if (v === contentView.findViewById<ImageView>(R.id.ivClassification)) {
            mode = GALLERY_MODE
            setModeState()
            // Asks for page 1 without resetting the pagerNum field. The reply sets the field from
            // pageInfo.
            getGalleryByTagId(selectedTagId, 1)
        }
        if (v === contentView.findViewById<TextView>(R.id.tvCancel)) {
            // Cancel leaves search and reloads the selected tag from page 1.
            mode = GALLERY_MODE
            InputMethodUtils.hideKeyBoard(v)
            setModeState()
            pagerNum = 1
            moreIsLoadMore = false
            getGalleryByTagId(selectedTagId, 1)
        }
        if (v === contentView.findViewById<ImageView>(R.id.ivDismiss)) {
            dismiss()
            onCloseClickListener?.onCloseClick()
        }
        if (v === contentView.findViewById<ImageView>(R.id.ivGallerySearch)) {
            // Opens search: shows the search bar in place of the title bar, moves to page 1,
            // expands and shows the history, then opens the keyboard on the search box.
            contentView.findViewById<LinearLayout>(R.id.linearTop).visibility= View.VISIBLE
            contentView.findViewById<ConstraintLayout>(R.id.conTitleBar).visibility=View.GONE
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 1
            setExpand(true)
            loadHistory()
            InputMethodUtils.showKeyBoard(contentView.findViewById(R.id.etSearch))
        }
        if (v === contentView.findViewById<TextView>(R.id.btnPhotoList)) {
            // Switches page 0 to a one-column album list and reloads the directories. Picking an
            // album switches back to the grid.
            val recyclerView = views[0] as RecyclerView
            recyclerView.layoutManager = LinearLayoutManager(mContext)
            recyclerView.adapter = albumListAdapter
            getData()
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the IME search action starts a search; every other action returns false so the
        // system handles it.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            mode = SEARCH_MODE
            setModeState()
            return true;
        }
        return false;
    }

    override fun onExpandStateChange(isExpand: Boolean) {
        super.onExpandStateChange(isExpand)
        val params = contentView.findViewById<TextView>(R.id.btnPhotoList).layoutParams as FrameLayout.LayoutParams
        if (isExpand) {
            // The photo-list button sits 60 + 30 + 15 = 105 dp above the bottom of the current
            // window height. For example, at the normal 305 dp height its top margin is 200 dp.
            params.topMargin = EXPAND_WINDOW_HEIGHT - ScreenUtil.dp2px(60f) - ScreenUtil.dp2px(30f) - ScreenUtil.dp2px(15f)
        } else {
            params.topMargin = WINDOW_HEIGHT - ScreenUtil.dp2px(60f) - ScreenUtil.dp2px(30f) - ScreenUtil.dp2px(15f)
        }
        contentView.findViewById<TextView>(R.id.btnPhotoList).layoutParams = params
    }

    /**
     * Any failure of the three tracked requests shows the empty page in its error state. Failures
     * of untracked calls are ignored.
     */
    override fun onFailure(call: Call<*>, t: Throwable, tag: Any?) {
        if (call === getGalleryByTagIdCall || call === getGalleryByKeywordCall) {
            showEmptyPageView(true)
        }
        if (call === getGalleryTagListCall) {
            showEmptyPageView(true)
        }
    }

    /**
     * Pre-increments pagerNum and asks for the next page in the current mode. For example, after
     * page 2 it asks for page 3.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (mode == GALLERY_MODE) {
            getGalleryByTagId(selectedTagId, ++pagerNum)
        } else {
            getGalleryByKeyWord(keyword, ++pagerNum)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        // Sets currentItem to the page just selected. Page 0 shows the photo-list button and page
        // 1 shows the search icon; then the height is recomputed with isScrolling false, which
        // clears the extra margin.
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem=position
        if (position == 0) {
            contentView.findViewById<ImageView>(R.id.ivGallerySearch).visibility = View.GONE
            contentView.findViewById<TextView>(R.id.btnPhotoList).visibility = View.VISIBLE
        } else {
            contentView.findViewById<ImageView>(R.id.ivGallerySearch).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.btnPhotoList).visibility = View.GONE
        }
        changeScrollViewMatchHeight(false)
    }

    override fun onResponse(call: Call<*>, response: Response<*>, data: Any, tag: Any?) {
        if (call === getGalleryTagListCall) {
            // An empty tag list shows the empty page and sends no image request.
            val netPhotoTags = (response.body() as BaseListResponse<NetPhotoTag>).resultList.list
            if (netPhotoTags.isEmpty()) {
                showEmptyPageView()
                return
            }
            // The first tag is the default. A sticky tag, when set, replaces it and scrolls the
            // tag list to the position returned by selectItem.
            selectedTagId = netPhotoTags[0].photoCategoryId
            initTagList(netPhotoTags)
            pagerNum = 1
            if (showTagId != 0L) {
                selectedTagId = showTagId
                val selectPosition = tagAdapter!!.selectItem(selectedTagId)
                showTagId = 0L
                contentView.findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).scrollToPosition(selectPosition)
            }
            getGalleryByTagId(selectedTagId, pagerNum)
        }
        if (call === getGalleryByTagIdCall) {
            // A reply without resultList or pageInfo clears the results and shows the empty page.
            val baseListResponse = response.body() as BaseListResponse<GalleryModel.ListBean>?
            if (baseListResponse!!.resultList == null || baseListResponse.resultList.pageInfo == null) {
                galleryAdapter?.clearData()
                showEmptyPageView()
                return
            }
            hideEmptyPageView()
            val list = baseListResponse.resultList.list
            val pageInfo = baseListResponse.resultList.pageInfo
            // pagerNum follows the server's page. Page 1 replaces the adapter data and later pages
            // append to it.
            pagerNum = pageInfo.pageNum
            val total = pageInfo.total
            val pageSize = pageInfo.pageSize
            if (pagerNum == 1) {
                galleryAdapter?.setData(list)
            } else {
                galleryAdapter?.addData(list)
            }
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            // More pages remain while pageNum × pageSize < total. For example, 2 × 40 = 80 < 100
            // keeps loading on, and 3 × 40 = 120 ≥ 100 turns it off.
            moreIsLoadMore = pagerNum * pageSize < total
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(pagerNum * pageSize < total)
        }
        if (call === getGalleryByKeywordCall) {
            // Search results are read from the unwrapped data argument rather than
            // response.body(), and pageNum is converted to Int.
            val galleryModel = data as GalleryModel?
            if (galleryModel!!.list == null || galleryModel.pageInfo == null) {
                gallerySearchAdapter?.setData(ArrayList())
                showEmptyPageView()
                return
            }
            hideEmptyPageView()
            val list = galleryModel.list
            val pageInfo = galleryModel.pageInfo
            pagerNum = galleryModel.pageInfo.pageNum.toInt()
            val total = pageInfo.total
            val pageSize = pageInfo.pageSize
            if (pagerNum == 1) {
                gallerySearchAdapter?.setData(list)
            } else {
                gallerySearchAdapter?.addData(list)
            }
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            moreIsLoadMore = pagerNum * pageSize < total
            contentView.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(pagerNum * pageSize < total)
        }
    }

    fun setCurrentItem(index: Int) {
        // Posted with a 50 ms delay. In showPopupWindow this is queued after show's own reset to
        // page 0 with the same delay, so the requested index is expected to run last.
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed({
            contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem=index
        }, 50)
    }

    fun setOnCloseClickListener(closeListener: OnCloseClickListener) {
        onCloseClickListener = closeListener
    }

    /**
     * Stores the listener for the init wrapper to forward instead of replacing the wrapper on
     * super.
     */
    override fun setOnDismissListener(onDismissListener: PopupWindow.OnDismissListener?) {
        this.onDismissListener = onDismissListener
    }

    /**
     * Gets network gallery picks with the image URL and size from the item data.
     */
    fun setOnGallerySelectListener(listener: OnSelectedGalleryListener) {
        onGallerySelectListener = listener
    }

    /**
     * Gets local photo picks with the file path and a width and height of 0.
     */
    fun setOnSelectedGalleryListener(onSelectedGalleryListener: OnSelectedGalleryListener) {
        this.onSelectedGalleryListener = onSelectedGalleryListener
    }

    fun setStickyTagId(tagId: Long) {
        showTagId = tagId
    }

    fun show(view: View?, editTitleBar: EditTitleBar?) {
        view?.let {
            this.titleBar = editTitleBar
            editTitleBar?.setLeftEnable(false)
            editTitleBar?.setTvRightEnable(false)
        }
        // Title bar buttons are disabled only when an anchor view is given. The dismiss wrapper in
        // init enables them again.
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
        contentView.findViewById<ImageView>(R.id.ivGallerySearch).visibility = View.GONE
        contentView.findViewById<NoScrollViewPager>(R.id.viewPager).postDelayed({ contentView.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 0 }, 50)
    }

    override fun canChangeState(): Boolean {
        return true
    }

    inner class PagerAdapter : androidx.viewpager.widget.PagerAdapter() {
        override fun getCount(): Int {
            // Always two pages: 0 is the phone album and 1 is the network gallery.
            return 2
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Each page is built and wired by getPagerView when the pager first asks for it.
            val view = getPagerView(position)
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) {
                mContext.getString(R.string.phone_album)
            } else mContext.getString(R.string.gallery)
        }
    }

    /**
     * Receives a selected image as a path or URL, its width and height, and the isReplace flag.
     */
    interface OnSelectedGalleryListener {
        fun onSelectedGallery(path: String, width: Int, height: Int, isReplace: Boolean)
    }

    interface OnCloseClickListener {
        fun onCloseClick()
    }

    inner class OnAlbumSelectListener(recyclerView: RecyclerView?) : OnRecyclerViewItemClickListener(recyclerView) {
        /**
         * Acts only while the album list adapter is attached, so taps on the photo grid are left
         * to OnGalleryItemClickListener.
         */
        override fun onItemClick(vh: RecyclerView.ViewHolder) {
            val recyclerView = views[0] as RecyclerView
            if (recyclerView.adapter !== albumListAdapter) {
                return
            }
            val position = vh.adapterPosition
            if (position < 0 || position >= albumList!!.size) {
                return
            }

            //选择某个相册之后显示Grid模式
            val albumInfo = albumList!![position]
            // After an album is picked the RecyclerView goes back to a 4-column grid with the
            // photo adapter, then loads that album's photos.
            recyclerView.layoutManager = GridLayoutManager(mContext, 4)
            recyclerView.adapter = adapter
            getMediaInfosInAlbum(albumInfo)
        }

    }

    inner class OnGalleryItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {

        override fun onItemClick(vh: RecyclerView.ViewHolder?) {

            val recyclerView = views[0] as RecyclerView
            // Acts only while the photo grid is shown; album-list taps belong to
            // OnAlbumSelectListener.
            if (recyclerView.adapter === albumListAdapter) {
                return
            }
            if (vh != null) {
                if (vh is SelectPhotoListAdapter.NormalViewHolder) {
                    val selectPosition = vh.getAdapterPosition()
                    if (selectPosition < 0) {
                        return
                    }
                    // The adapter position maps directly to albumMediaInfoList, and width and
                    // height are sent as 0.
                    val photo = albumMediaInfoList!![selectPosition]
                    if (null != onSelectedGalleryListener) {
                        onSelectedGalleryListener?.onSelectedGallery(photo.path, 0, 0, isReplace)
                    }
                }
            }

        }

    }

    inner class OnGelleryMoreTagItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {

        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            if (vh != null) {
                // A tag tap clears the results, marks the tapped tag, resets paging and asks for
                // page 1 of that tag.
                galleryAdapter?.clearData()
                val selectPosition = vh.adapterPosition
                tagAdapter!!.selectItem(selectPosition)
                pagerNum = 1
                selectedTagId = tagAdapter!!.getData(selectPosition).photoCategoryId
                getGalleryByTagId(selectedTagId, 1)
                getContentView().findViewById<SwipePopupRecyclerView>(R.id.rvGalleryTagList).setScrollY(0)
                getContentView().findViewById<View>(R.id.searchHistory).visibility = View.GONE
            }
        }

    }

    inner class OnMoreGalleryItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {

        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            if (vh != null) {
                val selectPosition = vh.adapterPosition
                if (selectPosition < 0) {
                    return
                }
                // The holder type shows which adapter is attached: WallpaperMoreListHolder means
                // tag results, and any other holder means search results.
                val data = if (vh is WallpaperMoreListAdapter.WallpaperMoreListHolder) {
                    galleryAdapter!!.getData(selectPosition)
                } else {
                    gallerySearchAdapter!!.getData(selectPosition)
                }
                if (null != onGallerySelectListener) {
                    onGallerySelectListener!!.onSelectedGallery(data.imgUrl, data.width, data.height, isReplace)
                }
                // Closes with the default dismiss, so isCallback stays true and the external
                // dismiss listener runs.
                dismiss()
            }
        }

    }

    companion object {
        /**
         * The one shared popup. showPopupWindow replaces it and dismissPopupWindow clears it.
         */
        private var sInstance: GalleryPopupWindow? = null
        /**
         * Values held by the mode field.
         */
        @JvmStatic
        val GALLERY_MODE = 0
        @JvmStatic
        val SEARCH_MODE = 1

        @JvmStatic
        fun getPopupWindow(): GalleryPopupWindow? {
            return sInstance
        }

        /**
         * Closes the shared popup, passing isCallback through to control the dismiss listener, and
         * clears the reference.
         */
        @JvmStatic
        fun dismissPopupWindow(isCallback: Boolean) {
            if (sInstance != null) {
                sInstance!!.dismiss(isCallback)
            }
            sInstance = null
        }

        /**
         * 显示Popup窗口
         *
         * @param view 该popwindow的anchorview,必须提供
         */
        @JvmStatic
        fun showPopupWindow(view: View?, editTitleBar: EditTitleBar?, index:Int=0): GalleryPopupWindow? {
            // Passes tag id 0, which onResponse treats as no sticky tag.
            return showPopupWindow(0, view, editTitleBar,index)
        }

        /**
         * Closes a popup that is already showing, then creates, shows and sets up a new one. A
         * null anchor view returns null and leaves sInstance unchanged.
         */
        @JvmStatic
        fun showPopupWindow(galleryTagId: Long, view: View?, editTitleBar: EditTitleBar?, index: Int = 0): GalleryPopupWindow? {
            if (sInstance != null && sInstance!!.isShowing) {
                sInstance!!.dismiss()
            }
            if (view != null) {
                sInstance = GalleryPopupWindow(view.context)
                sInstance!!.show(view, editTitleBar)
                sInstance!!.setCurrentItem(index)
                // Runs right after show. The sticky tag is read later, when the tag list reply
                // arrives.
                sInstance!!.setStickyTagId(galleryTagId)
                return sInstance
            }
            return null
        }
    }
}
