/*
 * Shows a draggable bottom popup that lists word-template tags as horizontal tabs and the chosen
 * tag's templates as a grid, then hands a picked template's JSON to a listener. setupScrollView
 * wires the views and starts requestTags. The tag response fills tagList, selects the first tag or
 * the tag matching a pending search keyword, and calls requestContents, whose response fills the
 * grid. Each list pages through its own counter, which onFailure steps back on error. Tapping a
 * template downloads its JSON file, reads it through JsonLoadTask and delivers it to
 * OnTextTemplateSelectedListener from the callback posted with runOnMainThread.
 */
package com.elrebex.design.ui.popupWindow

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrebex.design.AppContextHolder
import com.elrebex.design.DesignApplication
import com.elrebex.design.R
import com.elrebex.design.adapter.BaseRecyclerAdapter
import com.elrebex.design.adapter.WordTemplateListAdapter
import com.elrebex.design.adapter.viewholder.BaseViewHolder
import com.elrebex.design.listener.OnRecyclerViewItemClickListener
import com.elrebex.design.model.EditWordTemplateContent
import com.elrebex.design.model.EditWordTemplateTag
import com.elrebex.design.network.Api
import com.elrebex.design.network.ApiCallHelper
import com.elrebex.design.response.BaseListResponse
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.design.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.design.ui.widget.EmptyPageView
import com.elrebex.design.util.ColorUtils
import com.elrebex.design.util.DisplayUtils
import com.elrebex.design.util.FileUtil
import com.elrebex.design.util.PathUtil
import com.elrebex.design.util.ScreenUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import retrofit2.Call
import retrofit2.Response
import java.io.File

/**
 * Implements the base popup's hooks for size, content view and scrolling, and serves as the click
 * listener and as the ApiCallHelper callback for both list requests.
 */
class EditQuickInputWindow(context: Context)
    : DraggablePopupWindow(context), View.OnClickListener, ApiCallHelper.ResponseCallback {

    /**
     * Receives either a template pick or a keyboard-button press. A pick carries the JSON text
     * read from the downloaded file plus the template's id, type, image domain and isVip. After a
     * keyboard press the window dismisses itself.
     */
    interface OnTextTemplateSelectedListener {
        fun onTextTemplateSelected(wordTemplateId: Long, type: Int, json: String, imgDomain: String, isVip: Int)
        fun onKeyboardButtonClick()
    }

    private var textTemplateListener: OnTextTemplateSelectedListener? = null
    private var tabAdapter: PagerTabAdapter? = null

    /**
     * Backing list of the tab adapter. PagerTabAdapter reads it by position, and onResponse clears
     * it on page 1 and appends to it on later pages.
     */
    private val tagList = ArrayList<EditWordTemplateTag>()
    /**
     * Next tag page to request. setupScrollView resets the page to 1 and the page size to 20
     * before any request, so these initial values are replaced.
     */
    private var tagPage = 1
    private var tagPageSize = 40
    /**
     * Holds the latest tag call. onResponse and onFailure handle a call only when it equals this
     * field.
     */
    private var tagListCall: Call<BaseListResponse<EditWordTemplateTag>>? = null

    private var contentPage = 1
    private var contentPageSize = 80
    private var wordTemplateAdapter = WordTemplateListAdapter()
    private var contentListCall: Call<BaseListResponse<EditWordTemplateContent>>? = null
    /**
     * Group whose templates are shown. Content load-more re-requests this group with the next
     * contentPage.
     */
    private var currentGroupId = 0L

    /**
     * Search keyword that waits for the tags to load. The first-page tag response uses it to
     * choose the tab instead of the first tag.
     */
    private var pendingKeyword = ""

    override fun getContentRatio(): Int {
        return mContext.resources.getDimensionPixelSize(2131100013)
    }

    /**
     * Returns the real screen height minus the status bar and a fixed dimension offset.
     */
    override fun getContentHeight(): Int {
        return DisplayUtils.getRealScreenHeight(AppContextHolder.getContext()) - ScreenUtils.getStatusBarHeight(AppContextHolder.getContext()) -
                AppContextHolder.getContext().resources.getDimensionPixelOffset(2131099802)
    }

    /**
     * Each setup starts from page 1 with page size 20 and a fresh adapter, then wires the
     * listeners. reloadTags runs last, so tabAdapter and the grid exist before the tag response
     * arrives.
     */
    override fun setupScrollView() {
        tagPage = 1
        tagPageSize = 20
        contentPage = 1
        contentPageSize = 20
        wordTemplateAdapter = WordTemplateListAdapter()

        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true

        // The top bar, tab list and grid pass touches to this window's own touch handling, which
        // lets the user drag the popup.
        contentView.findViewById<ImageView>(R.id.ivKeyBoard).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.linearTopBar).setOnTouchListener(this)

        contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).apply {
            C(false)
            A(true)
            // Tab load-more raises the counter before the request. onFailure lowers it again, so a
            // retry asks for the same page.
            E {
                tagPage += 1
                requestTags()
            }
        }

        tabAdapter = PagerTabAdapter()
        contentView.findViewById<RecyclerView>(R.id.recyclerTabLayout).apply {
            layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            adapter = tabAdapter
            addItemDecoration(RecyclerViewItemDecoration().apply { setSpace(DisplayUtils.dpToPx(18f)) })
            setOnTouchListener(this@EditQuickInputWindow)
        }
        // A tab click restarts content paging at page 1 for the clicked group and marks that tag
        // selected. The first tab uses a 5-column grid and every other tab uses 4, set on both the
        // layout manager and the adapter.
        tabAdapter!!.setOnItemEventListener(object : BaseRecyclerAdapter.OnItemEventListener {
            override fun onItemEvent(holder: RecyclerView.ViewHolder?, type: String?, view: View?, bean: Any?, position: Int) {
                contentPage = 1
                val tag = bean as EditWordTemplateTag
                requestContents(tag.wordTemplateGroupId)
                tabAdapter!!.selectTag(tag)
                if (position == 0) {
                    contentView.findViewById<RecyclerView>(R.id.recyclerWordTemplate)
                            .layoutManager = GridLayoutManager(mContext, 5)
                    wordTemplateAdapter.setSpanCount(5)
                } else {
                    contentView.findViewById<RecyclerView>(R.id.recyclerWordTemplate)
                            .layoutManager = GridLayoutManager(mContext, 4)
                    wordTemplateAdapter.setSpanCount(4)
                }
            }
        })

        contentView.findViewById<RecyclerView>(R.id.recyclerWordTemplate).apply {
            layoutManager = GridLayoutManager(mContext, 5)
            addItemDecoration(RecyclerViewItemDecoration(
                    0,
                    0,
                    DisplayUtils.dpToPx(9f),
                    DisplayUtils.dpToPx(9f)
            ))
            setOnTouchListener(this@EditQuickInputWindow)
            adapter = wordTemplateAdapter
            addOnItemTouchListener(OnWordTemplateList(this))
        }

        contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).apply {
            C(false)
            A(true)
            // Template load-more asks currentGroupId for the next page. onFailure undoes the
            // increment.
            E {
                contentPage += 1
                requestContents(currentGroupId)
            }
        }

        reloadTags()
    }

    override fun showAtBottom(parent: View) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
    }

    /**
     * 搜索模板
     * @param keyword 搜索课关键词
     */
    fun searchTemplates(keyword: String) {
        // If the tabs have not loaded (no adapter or no items), the keyword stays pending for the
        // first tag page. Otherwise it is consumed at once, even when no tag matches.
        pendingKeyword = keyword
        tabAdapter?.let {
            if (it.itemCount > 0) {
                // findTagByKeyword needs an exact name match and also selects the found tab. On a
                // match the grid resets to page 1 and uses 5 columns when the tag is first in
                // tagList, else 4.
                val tag = it.findTagByKeyword(pendingKeyword)
                pendingKeyword = ""
                tag?.let {
                    contentPage = 1
                    requestContents(it.wordTemplateGroupId)
                    val spanCount = if (tagList.indexOf(it) == 0) 5 else 4
                    contentView.findViewById<RecyclerView>(R.id.recyclerWordTemplate)
                            .layoutManager = GridLayoutManager(mContext, spanCount)
                    wordTemplateAdapter.setSpanCount(spanCount)
                }
            }
        }
    }

    fun setOnTextTemplateSelectedListener(onTextTemplateSelectedListener: OnTextTemplateSelectedListener) {
        textTemplateListener = onTextTemplateSelectedListener
    }

    /**
     * The keyboard button acts only when a listener is set: it notifies the listener, then
     * dismisses. The dismiss button always dismisses.
     */
    override fun onClick(v: View?) {
        if (v == contentView.findViewById<ImageView>(R.id.ivKeyBoard)) {
            textTemplateListener?.let {
                it.onKeyboardButtonClick()
                dismiss()
            }
        }

        if (v == contentView.findViewById<ImageView>(R.id.ivDismiss)) {
            dismiss()
        }
    }

    private fun showTemplateList() {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.GONE
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).visibility = View.VISIBLE
    }

    private fun reloadTags() {
        requestTags()
    }

    /**
     * Collapses an expanded window first, then reads the file through JsonLoadTask via
     * runInBackground instead of in the caller.
     */
    private fun loadTemplateJsonAsync(wordTemplateId: Long, type: Int, filePath: String, imgDomain: String, isVip: Int) {
        if (expanded) {
            setExpanded(false)
        }
        DesignApplication.getInstance().runInBackground(JsonLoadTask(this, filePath, wordTemplateId, type, imgDomain, isVip))
    }

    private fun requestTags() {
        val accountService = Api.getInstance().accountService
        // The call is stored before enqueueing, so the callbacks can tell it apart from the
        // content call.
        tagListCall = accountService.getWordTemplateGroupList(tagPage, tagPageSize)
        ApiCallHelper.enqueue(tagListCall, this)
    }

    private fun requestContents(groupId: Long) {
        // Remembers the group first, so a later load-more pages the same group. The caller must
        // set contentPage beforehand.
        currentGroupId = groupId
        val accountService = Api.getInstance().accountService
        contentListCall = accountService.getWordTemplateList(groupId, contentPage, contentPageSize)
        ApiCallHelper.enqueue(contentListCall, this)
    }

    /**
     * Hides the grid and shows the empty view, flagged as a network error or not. Its action
     * button restarts at tag page 1 and content page 1, so a retry reloads the tags and then the
     * chosen tag's first template page.
     */
    private fun showEmptyPage(isNetworkError: Boolean) {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(isNetworkError)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).visibility = View.GONE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setOnActionButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tagPage = 1
                contentPage = 1
                requestTags()
            }
        })
    }

    /**
     * Each branch runs only for the call currently stored, so a failure of an earlier, replaced
     * call changes nothing.
     */
    override fun onFailure(call: Call<Any>?, t: Throwable?, id: Any?) {
        if (call == tagListCall) {
            // A failed tag request shows the network-error page. A failed template request shows
            // the plain empty page. A failed later page keeps the loaded list on screen.
            if (tagPage > 1) tagPage -= 1 else showEmptyPage(true)
            contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).a(false)
        }

        if (call == contentListCall) {
            // Follows the same rule as tags. A failed later page lowers contentPage so the next
            // load-more retries it. A failed first page replaces the grid with the plain empty
            // page.
            if (contentPage > 1) contentPage -= 1 else showEmptyPage(false)
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).n(false)
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).a(false)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: Call<Any>, response: Response<Any>, result: Any, id: Any?) {
        if (call == tagListCall) {
            contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).k()
            val tagResponse = response.body() as BaseListResponse<EditWordTemplateTag>
            tagResponse.resultList.let {
                if (it.pageInfo == null || it.pageInfo!!.pageSize == 0 || it.list == null || it.list!!.size == 0) {
                    showEmptyPage(false)
                    contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).a(false)
                    return
                }
                showTemplateList()

                // Page 1 replaces tagList and picks the tab. Later pages only append.
                if (it.pageInfo!!.pageNum == 1) {
                    tagList.clear()
                    tagList.addAll(it.list!!)

                    val firstTag = it.list!![0]
                    // tagList is filled before this lookup, so a pending keyword can match the new
                    // tags. With no match, no templates are requested.
                    if (!TextUtils.isEmpty(pendingKeyword)) {
                        tabAdapter?.findTagByKeyword(pendingKeyword)?.let {
                            requestContents(it.wordTemplateGroupId)
                        }
                    } else {
                        tabAdapter?.selectTag(firstTag)
                        requestContents(firstTag.wordTemplateGroupId)
                    }
                } else {
                    tagList.addAll(it.list!!)
                }
                tabAdapter?.notifyDataSetChanged()
                // Passes whether more tags remain. With pageSize 20, pageNum 2 and total 45, 40 <
                // 45 gives true. At pageNum 3, 60 < 45 gives false.
                contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).a(
                        it.pageInfo!!.pageSize * it.pageInfo!!.pageNum < it.pageInfo!!.total)

                // 标签总宽度不足列表宽度时，左侧留白使标签居中
                contentView.findViewById<RecyclerView>(R.id.recyclerTabLayout).post(object : Runnable {
                    override fun run() {
                        // Runs via post so the widths are measured. Example: list width 1080 and
                        // tab range 600 give a left padding of 240. When the tabs fill or overflow
                        // the width, the padding is left unchanged.
                        val allTabWidth = contentView.findViewById<RecyclerView>(R.id.recyclerTabLayout).computeHorizontalScrollRange()
                        val screenWidth = contentView.findViewById<RecyclerView>(R.id.recyclerTabLayout).width
                        val padding = (screenWidth - allTabWidth) / 2
                        if (padding > 0) {
                            contentView.findViewById<RecyclerView>(R.id.recyclerTabLayout).setPadding(padding, 0, 0, 0)
                        }
                    }
                })
            }
        }

        if (call == contentListCall) {
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).k()
            val contentResponse = response.body() as BaseListResponse<EditWordTemplateContent>
            contentResponse.resultList.let {
                if (it.pageInfo == null || it.pageInfo!!.pageSize == 0 || it.list == null || it.list!!.size == 0) {
                    showEmptyPage(false)
                    contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).a(false)
                    return
                }
                showTemplateList()

                // Page 1 replaces the grid data and later pages append to it, so load-more keeps
                // the earlier templates.
                if (it.pageInfo!!.pageNum == 1) {
                    wordTemplateAdapter.setData(it.list)
                } else {
                    wordTemplateAdapter.addData(it.list)
                }

                // Uses the same has-more test as the tags, applied to the template page info.
                contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).a(
                        it.pageInfo!!.pageSize * it.pageInfo!!.pageNum < it.pageInfo!!.total)

                val recyclerWordTemplate = contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate)
                // Reattaches the adapter only if the grid holds a different one.
                if (recyclerWordTemplate.adapter !== wordTemplateAdapter) {
                    recyclerWordTemplate.adapter = wordTemplateAdapter
                }
            }
        }
    }

    override fun createContentView(): View {
        return LayoutInflater.from(mContext).inflate(2131427581, null)
    }

    override fun canStartDrag(): Boolean = true

    /**
     * Reports no list of scrollable views. The template grid is the single view returned by
     * getScrollableView.
     */
    override fun getScrollableViews(): MutableList<RecyclerView>? = null

    override fun getScrollableView(): View {
        return contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate)
    }

    /**
     * Tab adapter over the outer tagList. As an inner class it shares that list and the window's
     * views.
     */
    inner class PagerTabAdapter : BaseRecyclerAdapter<PagerTabAdapter.TabViewHolder>() {

        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(2131427524, parent, false)
            // itemCount is tagList.size at the moment the holder is created. With three or fewer
            // tags, the list width minus one 18dp gap per tag is split evenly. Example: width 1080
            // px, 3 tags and a 54 px gap give (1080 - 162) / 3 = 306 px.
            val itemCount = itemCount
            // 标签数量较少时按列表宽度平分
            if (itemCount <= 3) {
                var width = (contentView.findViewById<RecyclerView>(R.id.recyclerTabLayout).width - DisplayUtils.dpToPx(18f) * itemCount) / itemCount
                val layoutParams = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
                view.layoutParams = layoutParams
            }
            return TabViewHolder(view)
        }

        override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
            holder.bindTag(tagList[position])
        }

        /**
         * Clears every selected flag and refreshes each row that changes, then selects data, so at
         * most one tag stays selected.
         */
        fun selectTag(data: EditWordTemplateTag) {
            for (tag in tagList) {
                if (tag.isSelected) {
                    tag.isSelected = false
                    notifyItemChanged(tagList.indexOf(tag))
                }
            }

            val position = tagList.indexOf(data)
            data.isSelected = true
            notifyItemChanged(position)
        }

        override fun getItem(position: Int): Any {
            return tagList[position]
        }

        override fun getItemCount(): Int {
            return tagList.size
        }

        /**
         * Returns the first tag whose name equals keyword exactly and selects it as a side effect.
         * Returns null when none match.
         */
        fun findTagByKeyword(keyword: String): EditWordTemplateTag? {
            for (tag in tagList) {
                if (tag.name == keyword) {
                    selectTag(tag)
                    return tag
                }
            }
            return null
        }

        inner class TabViewHolder(itemView: View) : BaseViewHolder(itemView) {
            /**
             * Selected tags get the -0x1 color and the others #999999. The item view must be a
             * TextView for the cast to hold.
             */
            fun bindTag(data: EditWordTemplateTag) {
                val tabText = itemView as TextView
                tabText.text = data.name
                if (data.isSelected) {
                    tabText.setTextColor(-0x1)
                } else {
                    tabText.setTextColor(ColorUtils.parseHexColor("#999999"))
                }
            }
        }
    }

    /**
     * Handles grid item clicks. The holder is cast to WordTemplateViewHolder, shows its
     * downloading state, and starts the JSON download for its template. getData() must not be
     * null.
     */
    inner class OnWordTemplateList(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {
        override fun onItemClick(viewHolder: RecyclerView.ViewHolder?) {
            viewHolder?.let {
                val itemHolder = it as WordTemplateListAdapter.WordTemplateViewHolder
                itemHolder.showDownloading()
                val wordTemplate = itemHolder.getData()!!
                downloadTemplateJson(wordTemplate)
            }
        }
    }

    /**
     * 下载模板json
     * @param wordTemplate 请求的模板对象
     */
    private fun downloadTemplateJson(wordTemplate: EditWordTemplateContent) {
        // The target file path comes from the template id, and the download URL comes from
        // jsonUrl.
        val jsonFilePath = PathUtil.getDesignJsonPath(wordTemplate.wordTemplateId)
        val jsonUrl = wordTemplate.jsonUrl
        FileDownloader.getImpl().create(jsonUrl).setPath(jsonFilePath).setListener(object : FileDownloadListener() {
                // Of the listener overrides, only b does work; the rest are empty.
                protected override fun d(task: BaseDownloadTask?, e: Throwable?) {}
                protected override fun g(task: BaseDownloadTask?, soFar: Int, total: Int) {}
                protected override fun h(task: BaseDownloadTask?, soFar: Int, total: Int) {}
                protected override fun k(task: BaseDownloadTask?) {}
                protected override fun f(task: BaseDownloadTask?, soFar: Int, total: Int) {}

                override fun b(task: BaseDownloadTask?) {
                    Log.d("downloadJsonFile", "下载完成")
                    // Passes the saved path plus the template's id, type, image domain and isVip,
                    // which JsonLoadTask carries until delivery.
                    loadTemplateJsonAsync(wordTemplate.wordTemplateId, wordTemplate.type,
                            jsonFilePath, wordTemplate.imgDomain, wordTemplate.isVip)
                }
            }).start()
    }

    /**
     * When run, reads the file to a string and posts a JsonLoadCallback through runOnMainThread.
     * It keeps the window so the callback can reach its listener.
     */
    private class JsonLoadTask(private var window: EditQuickInputWindow, private var filePath: String,
                               private var wordTemplateId: Long, private var type: Int,
                               private var imgDomain: String, private var isVip: Int) : Runnable {

        override fun run() {
            val json = FileUtil.readFileToString(File(filePath))
            Log.d("loadJsonFileToString", json)
            DesignApplication.getInstance().runOnMainThread(JsonLoadCallback(this, json))
        }

        private class JsonLoadCallback(private var task: JsonLoadTask, private var json: String) : Runnable {
            override fun run() {
                // The listener is read when the callback runs, so if none is set at that point the
                // JSON is dropped.
                task.window.textTemplateListener?.let {
                    it.onTextTemplateSelected(task.wordTemplateId, task.type, json, task.imgDomain, task.isVip)
                }
            }
        }
    }
}
