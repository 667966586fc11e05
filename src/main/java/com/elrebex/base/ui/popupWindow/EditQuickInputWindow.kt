/*
 * Bottom popup for picking a text template, with a horizontal strip of tag tabs loaded page by
 * page from the API above a grid of templates for the selected tag. init wires the views and
 * requests the first tag page. The reply selects a tab, chosen by a pending keyword from selectTab
 * or else the first tag kept, and that selection requests the group's templates. Both requests
 * share one RequestHelper callback, and onResponse and onFailure tell them apart by comparing the
 * incoming call with the call last stored for each kind. Tapping a template downloads its JSON
 * files, dismisses the popup and hands the file text to the listener on the UI thread.
 */
package com.elrebex.base.ui.popupWindow

import android.content.Context
import android.graphics.Color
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
import com.elrebex.base.BaseApplication
import com.elrebex.base.Const
import com.elrebex.base.R
import com.elrebex.base.adapter.BaseRecyclerAdapter
import com.elrebex.base.adapter.WordTemplateListAdapter
import com.elrebex.base.adapter.viewholder.BaseViewHolder
import com.elrebex.base.api.Api
import com.elrebex.base.api.RequestHelper
import com.elrebex.base.listener.OnRecyclerViewItemClickListener
import com.elrebex.base.model.EditWordTemplateContent
import com.elrebex.base.model.EditWordTemplateTag
import com.elrebex.base.response.BaseListResponse
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView
import com.elrebex.base.ui.widget.EmptyPageView
import com.elrebex.base.util.ConvertUtil
import com.elrebex.base.util.DownloadUtils
import com.elrebex.base.util.FileUtil
import com.elrebex.base.util.PathUtil
import com.elrebex.base.util.QMUI.QMUIDisplayHelper
import com.elrebex.base.util.ScreenUtil
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.File
import retrofit2.Call
import retrofit2.Response

class EditQuickInputWindow(context: Context) : SwipeBottomPopupWindow(context), View.OnClickListener, RequestHelper.Callback {
    /**
     * Receives the chosen template and the keyboard request. While it is null, the keyboard button
     * does nothing.
     */
    private var onTextTemplateSelectedListener: OnTextTemplateSelectedListener? = null
    private var pagerTabAdapter: PagerTabAdapter? = null
    /**
     * Tags backing the tab strip. PagerTabAdapter reads and changes this list directly, and the
     * tab response refills it.
     */
    private var pagerData = arrayListOf<EditWordTemplateTag>()
    /**
     * Current tag page, 1-based. The load-more listener increments it before requesting, and a
     * failed later page decrements it again.
     */
    private var page = 1
    private var pageSize = 40
    /**
     * Current template page within currentGroupId. It is reset to 1 whenever a different tab is
     * picked.
     */
    private var groupPage = 1
    private var groupPageSize = 80
    /**
     * Group whose templates were requested last. Template load-more reuses it, and the response
     * uses it to choose the grid layout.
     */
    private var currentGroupId = 0L
    /**
     * The latest tag call. onResponse and onFailure compare against it to route a reply to the tag
     * branch.
     */
    private var getWordTemplateGroupCall: Call<BaseListResponse<EditWordTemplateTag>>? = null
    private var getWordTemplateListCall: Call<BaseListResponse<EditWordTemplateContent>>? = null
    private var wordTemplateListAdapter = WordTemplateListAdapter()

    /**
     * Tag name waiting to be selected once tabs exist. selectTab sets it when tabs are not loaded
     * yet, and the first tag page consumes it.
     */
    private var selectKeyword: String = ""

    override fun getChangeHeightScrollView(): View {
        return contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate)
    }

    override fun getChildContentView(): View {
        return LayoutInflater.from(mContext).inflate(R.layout.popup_edit_quick_input, null)
    }

    override fun getExpandWindowHeight(): Int {
        return ScreenUtil.getRawScreenHeight(BaseApplication.getDefaultApplication()) -
                QMUIDisplayHelper.getStatusBarHeight(BaseApplication.getDefaultApplication()) -
                ScreenUtil.getNavMenuHeightEx(BaseApplication.getDefaultApplication()) - BaseApplication.getDefaultApplication().resources.getDimensionPixelOffset(R.dimen.edit_title_bar_height)
    }

    override fun getNormalWindowHeight(): Int {
        return mContext.resources.getDimensionPixelSize(R.dimen.quick_input_window_height)
    }

    override fun init() {
        page = 1
        pageSize = 20
        groupPage = 1
        groupPageSize = 20
        wordTemplateListAdapter = com.elrebex.base.adapter.WordTemplateListAdapter()

        // Together with isFocusable, this gives the popup a non-null background and lets it take
        // focus, for example for key events.
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true

        contentView.findViewById<ImageView>(R.id.ivKeyBoard).setOnClickListener(this)
        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
        // The top bar, both lists and the window itself share this class's touch handling, which
        // comes from SwipeBottomPopupWindow.
        contentView.findViewById<LinearLayout>(R.id.linearTopBar).setOnTouchListener(this)

        contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).setEnableRefresh(false)
        contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).setEnableAutoLoadMore(true)
        contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).setOnLoadMoreListener {
            page++
            requestTabData()
        }
        pagerTabAdapter = PagerTabAdapter()
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).adapter = pagerTabAdapter
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).addItemDecoration(
                RecyclerViewItemDecoration().right(ScreenUtil.dp2px(18F)))
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).setOnTouchListener(this)
        // A tab tap restarts template paging at page 1. requestTemplateListData must run before
        // setMGroupId, because it is the call that assigns currentGroupId, so the adapter receives
        // the new group id.
        pagerTabAdapter!!.setOnItemEventListener { _, _, _, data, _ ->
            groupPage = 1
            val tabData = data as EditWordTemplateTag
            requestTemplateListData(tabData.wordTemplateGroupId)
            pagerTabAdapter!!.select(tabData)
            wordTemplateListAdapter.setMGroupId(currentGroupId)
        }
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).addItemDecoration(
                RecyclerViewItemDecoration(0, 0, ScreenUtil.dp2px(9F), ScreenUtil.dp2px(14F)))
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).setOnTouchListener(this)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).adapter = wordTemplateListAdapter
        // Item taps go through OnWordTemplateList, which starts the template download.
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).addOnItemTouchListener(
                OnWordTemplateList(contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate)))
        contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).setEnableRefresh(false)
        contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).setEnableAutoLoadMore(true)
        // Loads the next template page of the same group. A failure decrements groupPage again in
        // onFailure.
        contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).setOnLoadMoreListener {
            groupPage++
            requestTemplateListData(currentGroupId)
        }
        initData()
    }

    private fun initData() {
        requestTabData()
    }

    private fun requestTabData() {
        getWordTemplateGroupCall = Api.getInstance().apiService.getAllEditWordTemplateTags(page, pageSize)
        RequestHelper.request(getWordTemplateGroupCall, this)
    }

    private fun requestTemplateListData(groupId: Long) {
        currentGroupId = groupId
        getWordTemplateListCall = Api.getInstance().apiService.getEditWordTemplateContentsByGroupId(groupId, groupPage, groupPageSize)
        RequestHelper.request(getWordTemplateListCall, this)
    }

    /**
     * The keyboard button dismisses only when a listener exists. Its callback runs before dismiss.
     */
    override fun onClick(v: View?) {
        if(v == contentView.findViewById<ImageView>(R.id.ivKeyBoard)) {
            if (onTextTemplateSelectedListener != null) {
                onTextTemplateSelectedListener?.onSelectedKeyBoard()
                dismiss()
            }
        }
        if(v == contentView.findViewById<ImageView>(R.id.ivDismiss)) {
            dismiss()
        }
    }

    /**
     * Routes the reply by identity with the stored calls. A reply whose call has since been
     * replaced by a newer request of the same kind matches neither branch. A reply with a null
     * pageInfo, a pageSize of 0 or an empty list shows the empty page and turns off load-more.
     */
    override fun onResponse(call: Call<Any>, response: Response<Any>, data: Any, tag: Any?) {
        //获取标签
        if (call == getWordTemplateGroupCall) {
            contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).finishLoadMore()
            val responseBody = response.body() as BaseListResponse<EditWordTemplateTag>
            val pageInfoResultList = responseBody.resultList
            val pageInfo = pageInfoResultList.pageInfo
            if (pageInfo != null && pageInfo.pageSize != 0 && pageInfoResultList.list != null && pageInfoResultList.list.size != 0) {
                hideEmptyPageView()
                // On page 1 the tab list is rebuilt. On every page, the list's first entry is left
                // out when the tags are appended. For example, a page of 5 tags adds entries 1
                // through 4.
                if (pageInfo.pageNum == 1) {
                    pagerData.clear()

                    if (pageInfoResultList.list.size > 0) {
                        pagerData.addAll(pageInfoResultList.list.subList(1, pageInfoResultList.list.size))
                    }

                    // firstTag is the first tab kept after that skip. It is used only when no
                    // keyword is pending.
                    val firstTag = pagerData.firstOrNull()
                    // selectKeyword is not cleared here, so any later page-1 reload, such as a
                    // retry, selects by the same name again. If no tab has that name, nothing is
                    // selected and no templates are requested.
                    if (!TextUtils.isEmpty(selectKeyword)) {
                        pagerTabAdapter?.run {
                            val selected = selectKeyWord(selectKeyword)
                            if (selected != null) {
                                requestTemplateListData(selected.wordTemplateGroupId)
                            }
                        }
                    } else if (firstTag != null) {
                        pagerTabAdapter?.select(firstTag)
                        requestTemplateListData(firstTag.wordTemplateGroupId)
                    }
                } else {
                    if (pageInfoResultList.list.size > 0) {
                        pagerData.addAll(pageInfoResultList.list.subList(1, pageInfoResultList.list.size))
                    }

                }
                pagerTabAdapter?.notifyDataSetChanged()
                // Load-more stays on while the pages fetched so far do not cover the total. For
                // example, a pageSize of 20 on pageNum 2 gives 40, which is below a total of 45,
                // so another page is offered. With a total of 40 it stops.
                contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).setEnableLoadMore(
                        pageInfo.pageSize * pageInfo.pageNum < pageInfo.total)

                // center the tabs when they don't fill the width
                contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout)
                    .post {
                        // The work is posted so that it runs after layout, when the scroll range
                        // reflects the new tabs. For a 1000 px wide strip with a 600 px content
                        // range, the left padding is 200 px and the tabs sit centred. Wider
                        // content resets the padding to 0.
                        val tabWidth =
                            contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).computeHorizontalScrollRange()
                        val padding =
                            (contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).width - tabWidth) / 2
                        if (padding > 0) {
                            contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout)
                                .setPadding(padding, 0, 0, 0)
                        } else {
                            contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout)
                                .setPadding(0, 0, 0, 0)
                        }
                    }

            } else {
                showEmptyPageView(false)
                contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).setEnableLoadMore(false)
            }
        }
        //获取上方模板列表
        if(call == getWordTemplateListCall) {
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).finishLoadMore()
            val responseBody = response.body() as BaseListResponse<EditWordTemplateContent>
            val pageInfoResultList = responseBody.resultList
            val pageInfo = pageInfoResultList.pageInfo
            // The template branch uses the same pageInfo rules as the tags. Page 1 replaces the
            // adapter data, and later pages append to it.
            if (pageInfo != null && pageInfo.pageSize != 0 && !pageInfoResultList.list.isNullOrEmpty()) {
                hideEmptyPageView()
                if(pageInfo.pageNum == 1) {
                    wordTemplateListAdapter.setData(pageInfoResultList.list)
                } else {
                    wordTemplateListAdapter.addData(pageInfoResultList.list)
                }
                //适配不同样式的列表
                if (pageInfo.pageNum == 1 && currentGroupId == 4827489295990848L) {
                    contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).layoutManager = GridLayoutManager(mContext, 2)
                    wordTemplateListAdapter.setMGridCount(4)
                    wordTemplateListAdapter.setMScale(2)
                } else if (pageInfo.pageNum == 1) {
                    contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).layoutManager = GridLayoutManager(mContext, 4)
                    wordTemplateListAdapter.setMGridCount(4)
                    wordTemplateListAdapter.setMScale(1)
                }
                contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).setEnableLoadMore(
                        pageInfo.pageSize * pageInfo.pageNum < pageInfo.total)
                // On page 1 the same adapter is attached again after the layout manager swap
                // above.
                if (pageInfo.pageNum == 1) {
                    contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).adapter = wordTemplateListAdapter
                }
            } else {
                showEmptyPageView(false)
                contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).setEnableLoadMore(false)
            }
        }
    }

    override fun onFailure(call: Call<Any>?, t: Throwable?, tag: Any?) {
        if (call == getWordTemplateGroupCall) {
            // A tag request failure shows the error state. A template list failure shows the plain
            // empty state instead. A failed later page keeps the loaded list on screen.
            if (page > 1) page-- else showEmptyPageView(true)
            contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).finishLoadMore(false)
            // Load-more stays off after a failure until a later successful response turns it on
            // again.
            contentView.findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).setEnableLoadMore(false)
        }
        if(call == getWordTemplateListCall) {
            // A failed first page hides the template grid behind the empty page. A failed later
            // page only rolls back the counter.
            if (groupPage > 1) groupPage-- else showEmptyPageView(false)
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).finishLoadMore(false)
            contentView.findViewById<SmartRefreshLayout>(R.id.wordTemplateRefreshLayout).setEnableLoadMore(false)
        }
    }

    /**
     * The popup is always anchored to the bottom of the given view's window with no offset.
     */
    override fun show(view: View?) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Files go into a folder named after the template id. For id 42, they are data.json and
     * detect.json under TEXT_TEMPLATE_FILE_PATH plus 42 and a separator. Each URL is paired with
     * the save path at the same index. A missing URL leaves out its file, and if neither URL is
     * present nothing is downloaded.
     */
    private fun downloadJsonFile(data: EditWordTemplateContent) {
        val filePath = Const.TEXT_TEMPLATE_FILE_PATH + data.wordTemplateId + File.separator
        PathUtil.createPath(filePath)
        val jsonPath = filePath + "data.json"
        val detectPath = filePath + "detect.json"

        val remoteUrls = arrayListOf<String>()
        val savePaths = arrayListOf<String>()
        if (!TextUtils.isEmpty(data.jsonUrl)) {
            remoteUrls.add(data.jsonUrl)
            savePaths.add(jsonPath)
        }
        if (!TextUtils.isEmpty(data.detectJsonUrl)) {
            remoteUrls.add(data.detectJsonUrl)
            savePaths.add(detectPath)
        }
        if (remoteUrls.isEmpty() || savePaths.isEmpty() || remoteUrls.size != savePaths.size) {
            return
        }

        DownloadUtils.downloadMultiFiles(remoteUrls, savePaths, object : DownloadUtils.OnDownloadCallback {
            override fun onDownloadProgress(progress: Float) {

            }

            // Only a successful download goes on to read the files. On failure the popup stays
            // open and the listener is not called.
            override fun onDownloadFinish(result: Boolean) {
                if (result) {
                    loadJsonFileToString(data.wordTemplateId, data.type, jsonPath, detectPath, data.imgDomain, data.isVip, data.flag)
                }
            }
        })
    }

    override fun canChangeState(): Boolean = true

    /**
     * The popup is dismissed and collapsed first. The files are then read on a worker thread, and
     * the listener is called back on the UI thread. detect.json is optional: when it is missing,
     * an empty string is passed as detectJson.
     */
    private fun loadJsonFileToString(wordTemplateId: Long, type: Int, jsonPath: String, detectPath: String, imgDomain: String, isVip: Int, flag: String) {
        dismiss()
        if (isRealExpand) {
            setExpand(false)
        }
        BaseApplication.getDefaultApplication().executeRunnableOnWorkThread {
            val jsonContent = FileUtil.readStringFromFile(File(jsonPath))

            var detectJsonContent = ""
            if (FileUtil.isFileExist(detectPath)) {
                detectJsonContent = FileUtil.readStringFromFile(File(detectPath))
            }

            Log.d("loadJsonFileToString", jsonContent)
            BaseApplication.getDefaultApplication().executeRunnableOnUiThread {
                onTextTemplateSelectedListener?.onTextTemplateSelected(wordTemplateId, type, jsonContent, detectJsonContent, imgDomain, isVip, flag)
            }
        }
    }

    /**
     * Handles a tap on a template cell. The holder is cast to WordTemplateViewHolder, marked
     * selected, and its data is passed to downloadJsonFile. getData is expected to be non-null
     * here.
     */
    inner class OnWordTemplateList(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(recyclerView) {

        override fun onItemClick(vh: RecyclerView.ViewHolder?) {
            vh?.run {
                val templateViewHolder = vh as WordTemplateListAdapter.WordTemplateViewHolder
                templateViewHolder.select()
                val data = templateViewHolder.getData()!!
                downloadJsonFile(data)
            }
        }

    }

    inner class PagerTabAdapter : BaseRecyclerAdapter<PagerTabAdapter.TabViewHolder>() {

        /**
         * When there are 3 tabs or fewer, each tab gets an equal share of the strip width, minus
         * the 18 dp right spacing that the item decoration adds per item. For example, a 1080 px
         * strip with 54 px spacing and 3 tabs gives each tab (1080 - 162) / 3 = 306 px. The count
         * is read when the holder is created.
         */
        override fun getViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_word_template_tab, parent, false)
            val itemCount = getItemCount()
            if (itemCount <= 3) {
                val tabLayoutWidth = contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerTabLayout).width
                val tabItemWidth = (tabLayoutWidth - ScreenUtil.dp2px(18F) * itemCount) / itemCount
                view.layoutParams = RecyclerView.LayoutParams(tabItemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            return TabViewHolder(view)
        }

        override fun getItemCount() = pagerData.size

        override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
            val data = pagerData[position]
            holder.bind(data)
        }

        /**
         * Clears every selected tag and refreshes its row, then marks the given tag and refreshes
         * its row. The result is that at most one tab is highlighted after each call. Rows are
         * found with indexOf, so equality of EditWordTemplateTag decides which position is
         * refreshed.
         */
        fun select(data: EditWordTemplateTag) {
            pagerData.forEach {
                if (it.isSelected) {
                    it.isSelected = false
                    notifyItemChanged(pagerData.indexOf(it))
                }
            }
            val index = pagerData.indexOf(data)
            data.isSelected = true
            notifyItemChanged(index)
        }

        /**
         * Selects and returns the first tag whose name equals the keyword exactly, or returns null
         * when no tag matches.
         */
        fun selectKeyWord(keyword: String): EditWordTemplateTag? {
            pagerData.forEach {
                if (it.name == keyword) {
                    select(it)
                    return it
                }
            }
            return null
        }

        override fun getItem(position: Int): Any {
            return pagerData[position]
        }

        inner class TabViewHolder(itemView: View) : BaseViewHolder(itemView) {

            /**
             * The item layout root is used directly as the TextView. The selected tab is drawn
             * white, and the others use a fixed grey.
             */
            fun bind(data: EditWordTemplateTag) {
                val textView = itemView as TextView
                textView.text = data.name
                if (data.isSelected) {
                    textView.setTextColor(Color.WHITE)
                } else {
                    textView.setTextColor(ConvertUtil.convertColorToInt("#999999"))
                }
            }

        }
    }


    /**
     * Both callbacks are made after the popup has started to dismiss. onTextTemplateSelected
     * always runs on the UI thread, after the JSON files have been read.
     */
    public interface OnTextTemplateSelectedListener {
        /**
         * 文字模板选中回调
         * @param wordTemplateId 文字模板Id
         * @param templateJson 文字模板Json文件内容
         * @param detectJson 文字预警框
         * @param imgDomain 模板图片动态拼接地址
         * @param isVip 是否是VIP
         */
        fun onTextTemplateSelected(wordTemplateId: Long, type: Int, templateJson: String, detectJson: String, imgDomain: String, isVip: Int, flag: String)
        /**
         * Called when the keyboard button is tapped, just before the popup dismisses.
         */
        fun onSelectedKeyBoard()
    }

    public fun setOnTextTemplateSelectedListener(onTextTemplateSelectedListener: OnTextTemplateSelectedListener) {
        this.onTextTemplateSelectedListener = onTextTemplateSelectedListener
    }

    /**
     * Used by both requests, so a successful reply for either one brings the template grid back.
     */
    private fun hideEmptyPageView() {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.GONE
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).visibility = View.VISIBLE
    }


    /**
     * The empty page replaces the template grid, while the tab strip stays visible.
     */
    private fun showEmptyPageView(isError: Boolean = false) {
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setIsError(isError)
        contentView.findViewById<SwipePopupRecyclerView>(R.id.recyclerWordTemplate).visibility = View.GONE
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).visibility = View.VISIBLE
        // The retry button reloads tags and templates from their first page.
        contentView.findViewById<EmptyPageView>(R.id.emptyPageView).setOnActionButtonClickListener {
            page = 1
            groupPage = 1
            requestTabData()
        }
    }

    /**
     * If tabs are already loaded, the keyword is applied at once and cleared, and the matching
     * group's templates load from page 1. Otherwise the keyword waits in selectKeyword for the
     * first tag page to arrive.
     */
    public fun selectTab(keyword: String) {
        selectKeyword = keyword
        pagerTabAdapter?.run {
            if (itemCount > 0) {
                val selected = selectKeyWord(selectKeyword)
                selectKeyword = ""
                if (selected != null) {
                    groupPage = 1
                    requestTemplateListData(selected.wordTemplateGroupId)
                }
            }
        }
    }

    override fun getRecyclerViewList(): MutableList<RecyclerView>? {
        return null
    }
}
