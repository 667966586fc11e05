/*
 * Shows one of four paged lists in a two-column staggered grid, chosen by pagerType: common sizes,
 * collected templates, the user's works, or the templates of one tag. Pull-to-refresh, load-more
 * and reload set pageNum and call loadCurrentPage, which starts the request for the current pager
 * and keeps its Call in a field. onResponse and onFailure then find the branch to run by comparing
 * the returned call with those fields. The works pager also merges design saves that failed
 * locally, read from LitePal on a background thread, and polls video generation status every 3
 * seconds through the handler while any work is still generating. Item taps, the popup menu and
 * results from other screens act on the shared selectedModel field to rename, copy, delete,
 * collect or reload items.
 */
package com.elrebex.design.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.elrebex.design.DesignApplication
import com.elrebex.design.R
import com.elrebex.design.activity.CreateDesignTemplateListActivity
import com.elrebex.design.activity.DesignsRenameActivity
import com.elrebex.design.activity.EditActivity
import com.elrebex.design.activity.LoginActivity
import com.elrebex.design.adapter.DesignCommonAdapter
import com.elrebex.design.api.Api
import com.elrebex.design.api.ApiCallHelper
import com.elrebex.design.api.BaseResponseCallback
import com.elrebex.design.db.DesignSaveFailedModel
import com.elrebex.design.fragment.common.BaseFragment
import com.elrebex.design.manager.DesignSaveHelper
import com.elrebex.design.manager.DesignWorkHelper
import com.elrebex.design.util.DensityHelper
import com.elrebex.design.util.ColorHelper
import com.elrebex.design.util.DesignFileHelper
import com.elrebex.design.util.FileHelper
import com.elrebex.design.util.LoadingDialogHelper
import com.elrebex.design.util.ToastUtils
import com.elrebex.design.listener.OnRecyclerViewItemClickListener
import com.elrebex.design.model.VideoTemplateContent
import com.elrebex.design.response.BaseListResponse
import com.elrebex.design.response.BaseResponse
import com.elrebex.design.response.CommonTemplateListResponse
import com.elrebex.design.response.ICommon.ITemplateModel
import com.elrebex.design.response.SaveDesignResultModel
import com.elrebex.design.response.TemplateCollectionListResponse
import com.elrebex.design.response.TemplateModel
import com.elrebex.design.response.WorksListModel
import com.elrebex.design.ui.dialog.BaseTipDialog
import com.elrebex.design.ui.dialog.DesignTemplateDetailFragmentDialog
import com.elrebex.design.ui.popupWindow.CustomSizeInputPopupWindow
import com.elrebex.design.ui.popupWindow.ItemMenuPopupWindow
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration
import com.elrebex.design.ui.widget.EmptyPageView
import com.elrebex.design.user.UserCache
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.io.File
import java.util.HashMap
import org.litepal.LitePal
import retrofit2.Call
import retrofit2.Response

/**
 * The fragment is itself the API callback, the refresh and load-more listener, the adapter click
 * listener and the popup listener, so every one of these events comes back into this single
 * instance and its shared fields.
 */
class TemplateFragment : BaseFragment(), CustomSizeInputPopupWindow.CustomSizeConfirmListener,
    ApiCallHelper.ApiCallback, OnLoadMoreListener, OnRefreshListener,
    DesignCommonAdapter.OnCommonTemplateClickListener, ItemMenuPopupWindow.OnMenuClickListener {
    /**
     * Holds one of the PAGER_* values. It is set by setPagerType, by the "pager" argument in
     * initViews and by the "pagerIndex" saved state, and it selects the request, the item style
     * and the click handling.
     */
    private var pagerType = 0
    /**
     * Each call field keeps only the latest request of its kind. onResponse and onFailure compare
     * the incoming call with these fields by equality, so only a result for the most recently
     * stored call of a kind is handled.
     */
    private var commonListCall: Call<BaseResponse<CommonTemplateListResponse>>? = null
    private var collectionListCall: Call<BaseResponse<TemplateCollectionListResponse>>? = null
    private var worksListCall: Call<BaseResponse<WorksListModel>>? = null
    private var templateListCall: Call<BaseResponse<TemplateModel>>? = null

    /**
     * The item that the menu, rename, sync and delete flows act on. onItemAction sets it from the
     * adapter position, and it is cleared after a server delete succeeds or fails.
     */
    private var selectedModel: ITemplateModel? = null

    private var adapter: DesignCommonAdapter? = null
    /**
     * Filled with the call that DesignSaveHelper.syncFailedDesign returns, so the sync result can
     * be recognised later in onResponse or onFailure.
     */
    private var saveSyncCall: Call<BaseResponse<SaveDesignResultModel>>? = null
    private var deleteWorkCall: Call<BaseResponse<Any>>? = null
    private var collectTemplateCall: Call<BaseResponse<Any>>? = null
    /**
     * Tag id for loadTemplateList, read from INTENT_KEY_TEMPLATE_TAG_ID. A missing key reads as 0.
     */
    private var templateId: Long = 0
    /**
     * Set by request code 3 on the works pager. While it is true, the next works response
     * dismisses the loading dialog, and a non-empty page 1 also opens the detail of
     * selectedDesignId.
     */
    private var needRefresh = false

    /**
     * 模板宽度
     */
    private var designWidth = 0

    /**
     * 模板高度
     */
    private var designHeight = 0

    /**
     * 是否显示登录提示
     */
    private var showLoginTip = false

    /**
     * Passed to EditActivity.launch when the custom-size header of the template pager is tapped.
     * It defaults to 0.
     */
    private var tagId: Long = 0
    /**
     * Kept so that both result paths of a copy can dismiss the loading dialog that copyWork shows.
     */
    private var copyWorkCall: Call<BaseResponse<*>>? = null
    /**
     * The same "什么也没有" text is shown whether or not isError is set. The action button calls k() on
     * the refresh layout.
     */
    private fun showEmptyPage(isError: Boolean) {
        val emptyPageView = requireView().findViewById<EmptyPageView>(R.id.emptyPageView)
        emptyPageView?.setIsError(isError)
        emptyPageView?.visibility = View.VISIBLE
        emptyPageView?.setContent("什么也没有")
        emptyPageView?.setOnActionButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                smartRefreshLayout?.k()
            }
        })
    }

    /**
     * Does nothing unless setShowLoginTip(true) was called first. It passes false to E() on the
     * refresh layout, and the next onResponse passes true to E() again. The button opens
     * LoginActivity.
     */
    private fun showLoginPrompt() {
        if (!showLoginTip) {
            return
        }

        val emptyPageView = requireView().findViewById<EmptyPageView>(R.id.emptyPageView)
        emptyPageView?.setIsError(false)
        emptyPageView?.visibility = View.VISIBLE
        val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        smartRefreshLayout?.E(false)
        emptyPageView?.setContent("请先登录")
        emptyPageView?.setOnActionButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                LoginActivity.launch(requireContext())
            }
        })
    }

    /**
     * One-based page index. Refresh, reload and request code 0 reset it to 1, and load more
     * increments it. The works and template responses overwrite it with the page number that the
     * server reports.
     */
    private var pageNum = 1

    /**
     * 每页的个数
     */
    private val pageSize: Int = 20

    /**
     * 模板列表的类型
     */
    private var listType = 1

    /**
     * 作品视频生成进度，按workId缓存
     */
    private val progressMap = HashMap<Long, Int>()
    /**
     * Carries the 3-second status polls. All of its pending callbacks are removed before each
     * works response starts a new poll and again in onDestroy.
     */
    private val handler = Handler()

    /**
     * 跳转到作品详情用来匹配
     */
    private var selectedDesignId: Long = -1

    /**
     * Scans the adapter data in order and opens the detail dialog for the first item whose design
     * id matches. If no id matches, as with the default -1, nothing is shown. It needs the adapter
     * created in initViews.
     */
    private fun showDesignDetail(designId: Long) {
        val listData = adapter!!.getdata()
        val iterator: Iterator<ITemplateModel> = listData.iterator()
        while (iterator.hasNext()) {
            val model = iterator.next()
            if (model.getDesignId() != designId) {
                continue
            }
            DesignTemplateDetailFragmentDialog.showDialog(childFragmentManager, model, true)
            break
        }
    }

    /**
     * Reached from DeleteConfirmListener when the selected item is a collection entry. It sends
     * the entry's type and template id. A success shows the collect toast and calls k() in
     * onResponse, while a failure has no branch in onFailure.
     */
    private fun collectTemplate(model: TemplateCollectionListResponse.ListBean?) {
        if (model == null) return

        val call = Api.getInstance()
            .getDesignService()
            .collectTemplate(model.type, model.templateId)
        collectTemplateCall = call
        ApiCallHelper.enqueueWithOption(call, this, true)
    }

    /**
     * The loading dialog shown here is dismissed by the copyWorkCall branch of onResponse or of
     * onFailure.
     */
    private fun copyWork(model: WorksListModel.ListBean) {
        LoadingDialogHelper.show(requireContext())
        val call = Api.getInstance()
            .getDesignService()
            .copyWork(model.workId)
        copyWorkCall = call
        ApiCallHelper.enqueue(call, this)
    }

    /**
     * Deletes only on the device: DesignSaveHelper removes the failed design stored for the
     * current user, then the item leaves the adapter. No request is sent.
     */
    private fun deleteFailedModel(model: DesignSaveFailedModel?) {
        if (model == null) return

        val userId = UserCache.getInstance().userId
        DesignSaveHelper.deleteFailedDesign(userId, model.designId)
        adapter?.removeItem(model)
    }

    /**
     * The server delete is keyed by designId. The item is removed from the adapter only after
     * success in onResponse, using selectedModel's design id rather than this parameter.
     */
    private fun deleteWork(model: WorksListModel.ListBean?) {
        if (model == null) return

        val call = Api.getInstance()
            .getDesignService()
            .deleteWork(model.designId)
        deleteWorkCall = call
        ApiCallHelper.enqueueWithOption(call, this, true)
    }

    /**
     * Fetches the given page of common sizes. The result arrives in the commonListCall branch of
     * onResponse or onFailure.
     */
    private fun loadCommonTemplates() {
        val call = Api.getInstance()
            .getCommonService()
            .getCommonTemplateList(pageNum, pageSize)
        commonListCall = call
        ApiCallHelper.enqueue(call, this)
    }

    /**
     * The item style is set before the request so that the response is drawn in that pager's
     * style. The common branch dereferences the adapter with !!, so initViews must have run first.
     */
    private fun loadCurrentPage() {
        when (pagerType) {
            PAGER_COMMON -> {
                adapter!!.setItemStyle(DesignCommonAdapter.itemViewType.getCommonStyle())
                loadCommonTemplates()
            }
            PAGER_COLLECTION -> {
                adapter?.setItemStyle(DesignCommonAdapter.itemViewType.getWorksStyle())
                loadCollections()
            }
            PAGER_WORKS -> {
                adapter?.setItemStyle(DesignCommonAdapter.itemViewType.getWorksStyle())
                loadWorks()
            }
            PAGER_TEMPLATE -> {
                adapter?.setItemStyle(DesignCommonAdapter.itemViewType.getTemplateStyle())
                loadTemplateList(templateId)
            }
        }
    }

    /**
     * When the user is not logged in, no request is made, and neither onResponse nor onFailure
     * follows for this load.
     */
    private fun loadWorks() {
        val userCache = UserCache.getInstance()
        if (userCache.isUserLogin) {
            val call = Api.getInstance()
                .getDesignService()
                .getWorksList(pageNum, pageSize)
            worksListCall = call
            ApiCallHelper.enqueue(call, this)
        }
    }

    /**
     * Like loadWorks, this sends nothing for a user who is not logged in.
     */
    private fun loadCollections() {
        val userCache = UserCache.getInstance()
        if (userCache.isUserLogin) {
            val call = Api.getInstance()
                .getDesignService()
                .getCollectionList(pageNum, pageSize)
            collectionListCall = call
            ApiCallHelper.enqueue(call, this)
        }
    }

    /**
     * Receives templateId from loadCurrentPage. The pageNum and pageSize sent are the current
     * field values.
     */
    private fun loadTemplateList(templateId: Long) {
        val call = Api.getInstance()
            .getDesignService()
            .getTemplateList(templateId, pageNum, pageSize)

        templateListCall = call
        ApiCallHelper.enqueue(call, this)
    }

    /**
     * Handles one status poll for a fixed list of works. It updates the matching beans in place,
     * stores their progress in progressMap and schedules the next poll over the same list.
     */
    private inner class GeneratingVideoCallback(list: List<WorksListModel.ListBean>) :
        BaseResponseCallback<BaseListResponse<VideoTemplateContent>>() {
        /**
         * The same list object that handleGeneratingVideos filtered. The next poll is built from
         * it again, so status changes written here decide whether polling goes on.
         */
        private val list: List<WorksListModel.ListBean>
        /**
         * Adds nothing to the base handling and schedules no further poll, so after an error
         * polling stops until another works response starts it.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
        }

        /**
         * Nothing is updated, and no next poll is scheduled, unless the response succeeded with a
         * non-empty video list.
         */
        override fun onSuccess(response: BaseListResponse<VideoTemplateContent>) {
            if (response.isSucceed && response.resultList != null) {
                val resultList = response.resultList
                val videoList = resultList.list
                if (videoList != null && videoList.isNotEmpty()) {
                    for (videoTemplateContent in videoList) {
                        for (listBean in list) {
                            // 有视频生成更新状态
                            if (listBean.workId == videoTemplateContent.videoId) {
                                // A match copies the status, finish time and URLs. previewImg
                                // fills both image fields.
                                listBean.generateStatus = videoTemplateContent.generateStatus
                                listBean.finishTimeStamp = videoTemplateContent.finishTimeStamp
                                listBean.videoUrl = videoTemplateContent.videoUrl
                                listBean.imgUrl = videoTemplateContent.previewImg
                                listBean.previewImgUrl = videoTemplateContent.previewImg
                                listBean.jsonUrl = videoTemplateContent.jsonUrl

                                // 处理progress
                                // 获取上一次的进度
                                val lastProgress = progressMap[listBean.workId]
                                // 更新有上次进度就使用上次的进度
                                if (lastProgress != null && listBean.progress < lastProgress) {
                                    // Keeps progress from going backwards when a reloaded bean
                                    // starts lower. For example, with 15 cached and the bean back
                                    // at 0, progress becomes 15, then +15 gives 30, which is
                                    // cached.
                                    listBean.progress = lastProgress
                                }

                                // 进度提高
                                listBean.progress = listBean.progress + 15
                                // 缓存下进度
                                progressMap.put(listBean.workId, listBean.progress)
                                // The item is matched in the adapter by equality. An item not yet
                                // in the adapter is skipped.
                                val index = adapter!!.getdata().indexOf(listBean)
                                if (index < 0) {
                                    continue
                                }
                                adapter?.notifyItemChanged(index)
                            }
                        }
                    }

                    // 3秒后再次查询生成状态
                    if (isAdded) {
                        // The next poll runs after 3000 ms over the same list, and only while the
                        // fragment is added. handleGeneratingVideos drops beans that are no longer
                        // at status 1, so the loop ends once none is generating.
                        handler.postDelayed({ handleGeneratingVideos(list) }, 3000)
                    }
                }
            }
        }

        init {
            this.list = list
        }
    }

    /**
     * Builds a comma-separated id string of works whose type is 2 and generateStatus is 1. For
     * example, ids 7 and 9 give "7,9,". All other works lose their cached progress. An empty
     * string means nothing is generating, and no query is sent.
     */
    private fun handleGeneratingVideos(list: List<WorksListModel.ListBean>) {
        var generatingVideoList = ""
        for (bean in list) {
            if (bean.type == 2 && bean.generateStatus == 1) {
                generatingVideoList = generatingVideoList + bean.workId + ","
            } else {
                progressMap.remove(bean.workId)
            }
        }
        Log.d("handleGeneratingVideo", "generatingVideoList:$generatingVideoList")
        if (TextUtils.isEmpty(generatingVideoList)) {
            return
        }
        // The status result is handled by a new GeneratingVideoCallback over the same list, which
        // calls this method again after the delay.
        Api.getInstance()
            .queryVideoStatus(generatingVideoList)
            .subscribe(GeneratingVideoCallback(list))
    }

    /**
     * Hides the empty page and shows the list. Every non-empty list response calls it before
     * filling the adapter.
     */
    private fun showRecyclerView() {
        val emptyPageView = requireView().findViewById<EmptyPageView>(R.id.emptyPageView)
        emptyPageView?.visibility = View.GONE
        val container = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        container?.visibility = View.VISIBLE
    }

    /**
     * Reads the current user's failed saves, newest first, and removes any whose files are gone.
     * Type 0 needs data.json under the root path. Other types stay if either the template or the
     * design data.json exists. For a removed record, its directories and its database row are
     * deleted too. Because this is file and database work, callers run it through runInBackground.
     */
    private fun loadSaveFailedModels(): List<DesignSaveFailedModel> {
        val failedModels = LitePal.order("time desc")
            .where("userId=?", UserCache.getInstance().userId.toString())
            .find(
                DesignSaveFailedModel::class.java
            )

        // 剔除设计文件已不存在的记录
        var i = 0
        // i advances only when a record is kept. After remove, the next record has moved into
        // index i, so it is checked without skipping.
        while (i < failedModels.size) {
            val model = failedModels[i]
            // A type 0 failure keeps a single design directory. Every other type keeps separate
            // template and design directories, which are checked below.
            if (model.failedType == 0) {
                val rootPath =
                    DesignFileHelper.getRootPath(
                        UserCache.getInstance().userId,
                        model.designId
                    )
                val jsonFile = File(rootPath, "data.json")
                // json文件不存在，删除数据
                if (!jsonFile.exists()) {
                    FileHelper.deletePath(rootPath)
                    failedModels.remove(model)
                    // 如果存在数据库，就删除
                    model.delete()
                    continue
                }
            } else {
                val templatePath =
                    DesignFileHelper.getTemplatePath(
                        UserCache.getInstance().userId,
                        model.designId
                    )
                val designPath =
                    DesignFileHelper.getDesignPath(
                        UserCache.getInstance().userId,
                        model.designId
                    )
                val templateJsonFile = File(templatePath + "data.json")
                val designJsonFile = File(designPath + "data.json")
                // 删除不完整的目录
                if (!templateJsonFile.exists() && !designJsonFile.exists()) {
                    FileHelper.deletePath(templatePath)
                    FileHelper.deletePath(designPath)
                    failedModels.remove(model)
                    // 如果存在数据库，就删除
                    model.delete()
                    continue
                }
            }
            i++
        }
        return failedModels
    }

    /**
     * A server work only has its title updated in the adapter. A local failed design is also
     * written to LitePal, matched by designId, so the new title survives the next
     * loadSaveFailedModels.
     */
    private fun refreshItemTitle(model: ITemplateModel) {
        if (model is WorksListModel.ListBean) {
            adapter?.updateTitle(model.designId, model.title)
        } else if (model is DesignSaveFailedModel) {
            // 保存数据库
            model.saveOrUpdate("designId=?", model.designId.toString())
            adapter?.updateTitle(model.designId, model.title)
        }
    }

    /**
     * Each request code is checked by its own if, so one call could run more than one branch. Code
     * 3 applies only on the works pager: it scrolls to the top, shows loading, refreshes after
     * 1000 ms and keeps the "designId" extra so that work's detail opens after the refresh.
     */
    override fun onFragmentResult(requestCode: Int, data: Intent?) {
        if (requestCode == 3 && PAGER_WORKS == pagerType) {
            LoadingDialogHelper.show(requireContext())
            // 作品发生变化的处理
            val container = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            container?.scrollTo(0, 0)
            // 延时刷新
            container?.postDelayed(
                Runnable {
                    // Looks up the view with view?, so if the view is gone when the delay ends, no
                    // refresh runs.
                    val smartRefreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    smartRefreshLayout?.let { onRefresh(it) }
                },
                1000
            )
            // 刷新后跳转到指定作品
            needRefresh = true
            //作品跳转
            if (data != null) {
                selectedDesignId = data.getLongExtra("designId", -1)
            }
        }
        // Reloads page 1 of whichever pager is current by calling loadCurrentPage directly,
        // without going through onRefresh.
        if (requestCode == 0) {
            pageNum = 1
            loadCurrentPage()
        }
        // Shows the login prompt, which appears only when showLoginTip is set, and empties the
        // list.
        if (requestCode == 2) {
            showLoginPrompt()
            adapter!!.clearItems()
        }
        // The "works" extra decides the removal. A failed local design is deleted from disk and
        // the database as well, while a server work is only removed from the adapter by its
        // designId.
        if (requestCode == 8 && data != null) {
            val dataObject = data.getSerializableExtra("works")
            if (dataObject is DesignSaveFailedModel) {
                deleteFailedModel(dataObject)
            } else if (dataObject is WorksListModel.ListBean) {
                adapter?.removeByDesignId(dataObject.designId)
            }
        }
        if (requestCode == 9 && data != null) {
            // The "model" extra must hold an ITemplateModel. The as cast throws on null or on any
            // other type.
            val model = data.getSerializableExtra("model") as ITemplateModel
            refreshItemTitle(model)
        }
        // Both result codes reload the collection pager from page 1 through onRefresh.
        if (requestCode == 16 && pagerType == PAGER_COLLECTION) {
            val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            smartRefreshLayout?.let { onRefresh(it) }
        } else if (requestCode == 15 && pagerType == PAGER_COLLECTION) {
            val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            smartRefreshLayout?.let { onRefresh(it) }
        }
    }

    /**
     * 在创建view之前设置type
     *
     * @param pagerType
     */
    fun setPagerType(pagerType: Int) {
        this.pagerType = pagerType
    }

    /**
     * Incrementing first makes the request ask for the next page. The works and template responses
     * then replace pageNum with the page the server returns.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        loadCurrentPage()
    }

    /**
     * Also called directly from onFragmentResult with the refresh layout, to reload page 1 without
     * a pull gesture.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        loadCurrentPage()
    }

    /**
     * Opens the editor at the given size. The last argument is 0, where a tap on the template
     * pager's header passes tagId instead.
     */
    override fun onEditTemplate(width: Int, height: Int) {
        EditActivity.launch(context, width, height, 0)
    }

    /**
     * Handles three adapter action ids. The menu action stores the item and opens the popup. The
     * open action shows a detail dialog or reopens a local design. The sync action retries a
     * failed local save.
     */
    override fun onItemAction(position: Int, actionType: Int, model: ITemplateModel?) {
        val actionTypeIdDel = DesignCommonAdapter.itemViewType.getActionMenu()
        val actionTypeIdEdit = DesignCommonAdapter.itemViewType.getActionOpen()
        val actionTypeIdSync = DesignCommonAdapter.itemViewType.getActionSync()
        if (actionType == actionTypeIdDel) {
            val context = context
            if (context != null) {
                // The item is taken from the adapter by position, not from the model parameter,
                // and every menu choice later acts on it.
                selectedModel = adapter!!.getItem(position)

                val popupWindow = ItemMenuPopupWindow(context)
                popupWindow.setOnMenuClickListener(this)
                if (pagerType == PAGER_COLLECTION) {
                    // Both of the first two menu entries are hidden on the collection pager. A
                    // failed local design hides only the first entry.
                    popupWindow.setFirstItemVisible(false)
                    popupWindow.setSecondItemVisible(false)
                } else if (selectedModel is DesignSaveFailedModel) {
                    popupWindow.setFirstItemVisible(false)
                }

                popupWindow.show()
            }
        }
        if (actionType == actionTypeIdEdit) {
            val model = adapter!!.getItem(position)
            // 判断是否是收藏夹
            if (pagerType == PAGER_COLLECTION) {
                // Collection entries open their detail dialog directly, with false as the last
                // argument and without the generation checks that works get.
                DesignTemplateDetailFragmentDialog.showDialog(childFragmentManager, model as ITemplateModel, false)
            } else {
                if (model is WorksListModel.ListBean) {
                    // Only works with mediaType 2 are checked here. Status 1, 3 and 4 each show a
                    // toast and stop, and any other status goes on to the detail dialog.
                    if (model.mediaType == 2) {
                        // 视频生成状态：1-生成中  3-失败  4-违规
                        if (model.generateStatus == 1) {
                            ToastUtils.show("作品正在制作中，请稍候。")
                            return
                        }
                        if (model.generateStatus == 3) {
                            ToastUtils.show("作品制作失败。")
                            return
                        }
                        if (model.generateStatus == 4) {
                            ToastUtils.show("作品内容违规。")
                            return
                        }
                    }
                    DesignTemplateDetailFragmentDialog.showDialog(childFragmentManager, model, false)
                    return
                } else if (model is DesignSaveFailedModel) {
                    val designId = model.designId
                    // failedType 1 reopens the local design through openTemplateDesign, and every
                    // other type through openDesign.
                    if (model.failedType == 1) {
                        DesignWorkHelper.openTemplateDesign(requireContext(), designId)
                    } else {
                        DesignWorkHelper.openDesign(requireContext(), designId)
                    }
                }
            }
        }
        if (actionType == actionTypeIdSync) {
            selectedModel = adapter!!.getItem(position)
            if (selectedModel is DesignSaveFailedModel) {
                // Storing the returned call lets onResponse call k() after a successful sync and
                // lets onFailure show the sync failure toast.
                saveSyncCall =
                    DesignSaveHelper.syncFailedDesign(context, selectedModel as DesignSaveFailedModel, this)
            }
        }
    }

    /**
     * Must be set to true before showLoginPrompt will show anything.
     */
    fun setShowLoginTip(showLoginTip: Boolean) {
        this.showLoginTip = showLoginTip
    }

    /**
     * Handles the rename result. The new title is applied only when the returned designId matches
     * selectedModel, and a missing id reads as 0. When the result is RESULT_OK, data must not be
     * null because of the !! dereference.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_RENAME) {
            // 设计标题重新命名界面返回
            if (Activity.RESULT_OK == resultCode) {
                val newTitle = data!!.getStringExtra("currentTitle")
                val designId = data.getLongExtra("designId", 0)
                val model = selectedModel
                if (model != null && designId == model.getDesignId()) {
                    selectedModel?.setTitle(newTitle)
                    refreshItemTitle(model)
                }
            }
        }
    }

    /**
     * Each branch matches one stored call. List failures show a toast and the error empty page.
     * The copy and works branches also dismiss the loading dialog where it was shown.
     */
    override fun onFailure(call: Call<Any>, t: Throwable, tag: Any?) {
        if (call == copyWorkCall) {
            LoadingDialogHelper.dismiss(requireContext())
            ToastUtils.show("复制作品失败:" + t.message)
        }
        if (call == commonListCall) {
            val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            smartRefreshLayout?.n()
            smartRefreshLayout?.s()
            ToastUtils.show("获取常用大小失败")
            showEmptyPage(true)
        }
        if (call == collectionListCall) {
            val container = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            container?.n()
            container?.s()
            ToastUtils.show("获取收藏模板失败")
            showEmptyPage(true)
        }
        if (call == worksListCall) {
            val container = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            container?.v(false)
            container?.q(false)
            if (needRefresh) {
                LoadingDialogHelper.dismiss(requireContext())
                needRefresh = false
            }
            // Even when the works request fails, the failed local saves are loaded off the main
            // thread and then set as the adapter data on the UI thread, replacing what was shown.
            val runnable =
                Runnable {
                    val failedModels = loadSaveFailedModels()
                    DesignApplication.getInstance().runOnUi(Runnable {
                        if (failedModels != null) {
                            adapter?.setData(failedModels)
                        }
                    })
                }
            DesignApplication.getInstance().runInBackground(runnable)
            // Runs at once, before the background load above has finished.
            showEmptyPage(true)
        }
        if (call == deleteWorkCall) {
            ToastUtils.show("删除失败")
            // Clears the selection, so a later successful delete response could not remove an
            // item.
            selectedModel = null
        }
        if (call == saveSyncCall) {
            ToastUtils.show("同步失败")
        }
        if (call == templateListCall) {
            val container = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            container?.v(false)
            container?.q(false)
            ToastUtils.show("获取模板列表失败")
            showEmptyPage(true)
        }
    }

    /**
     * model is the parsed body. Each branch casts it to the response type of its own call. Refresh
     * or load-more state is reset first by calling E(true).
     */
    override fun onResponse(call: Call<Any>, response: Response<Any>, model: Any, tag: Any?) {
        val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // 重设state
        smartRefreshLayout?.E(true)
        if (call == commonListCall) {
            val data = model as CommonTemplateListResponse
            val pageInfo = data.pageInfo
            smartRefreshLayout?.n()
            smartRefreshLayout?.s()
            // A missing page info or a total of 0 shows the non-error empty page and returns.
            if (pageInfo == null || pageInfo.total == 0) {
                showEmptyPage(false)
                return
            }
            showRecyclerView()
            if (pageInfo.pageNum == 1) {
                // Page 1 gets a synthetic header bean at index 0, with viewType 1 and a size of
                // 1080 by 1080. OnTemplateListItemClickListener treats position 0 on this pager as
                // the custom-size entry.
                val headerBean = CommonTemplateListResponse.ListBean()
                headerBean.viewType = 1
                headerBean.itemViewWidth = 1080
                headerBean.itemViewHeight = 1080
                data.list.add(0, headerBean)
                adapter!!.setData(data.list)
            } else {
                adapter!!.addData(data.list)
            }
            // Checks whether more pages exist using the local pageSize. For example, page 3 of 45
            // items gives 60 ≥ 45, so false is passed to a().
            smartRefreshLayout?.a(pageInfo.pageNum * pageSize < pageInfo.total)
        }
        if (collectionListCall == call) {
            val data = model as TemplateCollectionListResponse
            val pageInfo = data.pageInfo
            smartRefreshLayout?.n()
            smartRefreshLayout?.s()
            if (pageInfo == null || pageInfo.total == 0) {
                showEmptyPage(false)
                // An empty collection also clears the adapter, so entries from before an uncollect
                // do not stay on screen.
                adapter!!.clearItems()
                return
            }
            showRecyclerView()
            if (pageInfo.pageNum == 1) {
                adapter!!.setData(data.list)
            } else {
                adapter!!.addData(data.list)
            }

            smartRefreshLayout?.a(pageInfo.pageNum * pageSize < pageInfo.total)
        }
        if (call == worksListCall) {
            val result = model as WorksListModel
            val pageInfo = result.pageInfo
            if (pageInfo == null || pageInfo.total == 0) {
                smartRefreshLayout?.s()
                showEmptyPage(false)
                if (needRefresh) {
                    LoadingDialogHelper.dismiss(requireContext())
                    needRefresh = false
                }
                return
            }
            showRecyclerView()

            // The server's page number replaces the local counter, and the check below uses the
            // server's page size.
            pageNum = pageInfo.pageNum
            smartRefreshLayout?.a(pageNum * pageInfo.pageSize < pageInfo.total)
            val list = result.list
            // On page 1 the failed local saves are read in the background. Then, on the UI thread,
            // the server list replaces the data, the failed saves are appended after it, and a
            // pending needRefresh opens the selected detail.
            if (pageNum == 1) {
                smartRefreshLayout?.s()
                val runnable =
                    Runnable { // 获取在本地失败的模板
                        val failedModels = loadSaveFailedModels()
                        DesignApplication.getInstance().runOnUi(Runnable {
                            // pageNum == 1则替换为新数据list
                            adapter?.setData(list)
                            // 刷新选中
                            if (needRefresh) {
                                // Runs after setData, so the design id being looked for is already
                                // in the adapter data.
                                showDesignDetail(selectedDesignId)
                                LoadingDialogHelper.dismiss(requireContext())
                            }
                            // 下次不做刷新
                            needRefresh = false
                            if (failedModels != null) {
                                adapter?.addSaveFailedModels(failedModels)
                            }
                        })
                    }
                DesignApplication.getInstance().runInBackground(runnable)
            } else {
                smartRefreshLayout?.n()
                adapter?.addData(list)
            }

            // Pending polls from earlier responses are dropped. After a load more, only the works
            // of the newest page are polled.
            handler.removeCallbacksAndMessages(null)

            handleGeneratingVideos(result.list)
        }
        if (call == saveSyncCall) {
            // A successful sync calls k() on the refresh layout.
            smartRefreshLayout?.k()
        }
        if (call == deleteWorkCall) {
            // Removes by selectedModel's design id, which was captured when the menu opened.
            if (selectedModel != null) {
                adapter?.removeByDesignId(selectedModel!!.getDesignId())
            }
            selectedModel = null
        }
        if (call == templateListCall) {
            val result = model as TemplateModel
            val pageInfo = result.pageInfo
            if (pageInfo == null || pageInfo.total == 0) {
                smartRefreshLayout?.s()
                showEmptyPage(false)
                return
            }
            showRecyclerView()

            pageNum = pageInfo.pageNum
            smartRefreshLayout?.a(pageNum * pageInfo.pageSize < pageInfo.total)
            val list = result.list
            if (pageNum == 1) {
                // Unless listType is 2, page 1 starts with a custom-size header whose name comes
                // from a string resource. The item click listener opens the editor for it.
                if (listType != 2) {
                    val headerBean = TemplateModel.ListBean()
                    headerBean.type = 1
                    headerBean.itemViewWidth = 1080
                    headerBean.itemViewHeight = 1080
                    headerBean.name = getString(R.string.template_size_custom)
                    result.list.add(0, headerBean)
                }
                // The template style is set again before setData, so page 1 is drawn in that style
                // even if another style was set after the request.
                adapter!!.setItemStyle(DesignCommonAdapter.itemViewType.getTemplateStyle())
                adapter!!.setData(result.list)

                smartRefreshLayout?.s()
            } else {
                smartRefreshLayout?.n()
                adapter?.addData(list)
            }
        }
        // Reached after a collect request sent from the delete confirmation of a collection entry.
        if (collectTemplateCall == call) {
            ToastUtils.showRes(R.string.toast_message_collect_success)
            smartRefreshLayout?.k()
        }
        // Dismisses the dialog that copyWork showed and calls k() on the refresh layout.
        if (call == copyWorkCall) {
            LoadingDialogHelper.dismiss(requireContext())
            ToastUtils.show("复制作品成功")
            smartRefreshLayout?.k()
        }
    }

    /**
     * Removes pending status polls so that none runs after the fragment is destroyed.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under "pagerIndex" and read back in onViewStateRestored.
        outState.putInt("pagerIndex", pagerType)
    }

    public override fun onViewStateRestored(savedInstanceState: Bundle?) {
        // 有数据则恢复，没有则以自带的为准
        if (savedInstanceState != null) {
            // The saved pager type is applied before setupListView, so the click handling matches
            // the restored pager. Without saved state, the current value is kept.
            pagerType = savedInstanceState.getInt("pagerIndex")
        }
        super.onViewStateRestored(savedInstanceState)
        // 列表事件设置
        setupListView()
    }

    /**
     * 设置列表事件的处理
     */
    private fun setupListView() {
        // Common and template pagers get a touch listener that calls
        // OnTemplateListItemClickListener.onItemClick, plus their own background colour.
        // Collection and works pagers instead register this fragment as the adapter's template
        // click listener.
        if (pagerType != PAGER_COLLECTION && pagerType != PAGER_WORKS) {
            if (pagerType == PAGER_COMMON) {
                val constraintLayout =
                    requireView().findViewById<ConstraintLayout>(R.id.container)
                constraintLayout?.setBackgroundColor(ColorHelper.parseColor("#F2FFFFFF"))
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
                val recyclerView1 = requireView().findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView?.addOnItemTouchListener(OnTemplateListItemClickListener(recyclerView1!!))
            } else {
                val constraintLayout =
                    requireView().findViewById<ConstraintLayout>(R.id.container)
                constraintLayout?.setBackgroundColor(ColorHelper.parseColor("#FFFFFF"))
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
                val recyclerView1 = requireView().findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView?.addOnItemTouchListener(OnTemplateListItemClickListener(recyclerView1!!))
            }
        } else {
            adapter?.setOnTemplateItemClickListener(this)
        }
    }

    /**
     * Acts on the selectedModel stored by onItemAction. Delete asks for confirmation first. Rename
     * starts DesignsRenameActivity for REQUEST_CODE_RENAME. The edit id copies the item, but only
     * when it is a server work.
     */
    override fun onPopupMenuClick(itemId: Int) {
        val menuIdDel = ItemMenuPopupWindow.menuIds.getDeleteId()
        val menuIdRename = ItemMenuPopupWindow.menuIds.getRenameId()
        val menuIdEdit = ItemMenuPopupWindow.menuIds.getEditId()

        if (itemId == menuIdDel) {
            if (selectedModel != null) {
                val dialog = BaseTipDialog(requireActivity())
                dialog.setButtonTexts(
                    getString(R.string.confirm_delete_design),
                    getString(R.string.cancel),
                    getString(R.string.confirm)
                )
                dialog.setOnButtonClickListener(DeleteConfirmListener(selectedModel!!, this))
                dialog.show()
            }
        }
        if (itemId == menuIdRename) {
            if (selectedModel != null) {
                DesignsRenameActivity.start(this, REQUEST_CODE_RENAME, selectedModel!!)
            }
        }

        if (itemId == menuIdEdit) {
            val selectModel = selectedModel
            if (selectModel is WorksListModel.ListBean) {
                //复制作品
                copyWork(selectModel)
            }
        }
    }

    /**
     * On confirm, the held model decides the action. A failed local design is deleted on the
     * device, a server work is deleted through the API, and a collection entry is passed to
     * collectTemplate. Any other type does nothing.
     */
    class DeleteConfirmListener(private val model: ITemplateModel, private val fragment: TemplateFragment) :
        BaseTipDialog.TipDialogButtonListener {
        override fun onConfirm() {
            if (model is DesignSaveFailedModel) {
                fragment.deleteFailedModel(model)
            } else if (model is WorksListModel.ListBean) {
                fragment.deleteWork(model)
            } else if (model is TemplateCollectionListResponse.ListBean) {
                fragment.collectTemplate(model)
            }
        }

        override fun onCancel() {}
    }

    fun getPagerType(): Int {
        return pagerType
    }

    /**
     * Same as a refresh, but without a refresh layout: page 1 of the current pager is reloaded.
     */
    override fun onReload() {
        pageNum = 1
        loadCurrentPage()
    }

    /**
     * Pager ids and argument keys. The getters expose the private constants so other classes can
     * build arguments and compare pager types.
     */
    companion object {
        private const val PAGER_COMMON = 0
        private const val PAGER_COLLECTION = 1
        private val PAGER_WORKS = 2
        private val PAGER_TEMPLATE = 3

        fun getCommonPagerType(): Int {
            return PAGER_COMMON
        }

        fun getCollectionPagerType(): Int {
            return PAGER_COLLECTION
        }

        fun getWorksPagerType(): Int {
            return PAGER_WORKS
        }

        fun getTemplatePagerType(): Int {
            return PAGER_TEMPLATE
        }

        /**
         * Request code for DesignsRenameActivity.start, which is checked in onActivityResult.
         */
        private const val REQUEST_CODE_RENAME = 0
        private const val INTENT_KEY_TEMPLATE_TAG_ID = "INTENT_KEY_TEMPLATE_TAG_ID"
        private const val INTENT_KEY_TEMPLATE_WIDTH = "INTENT_KEY_TEMPLATE_WIDTH"
        private const val INTENT_KEY_TEMPLATE_HEIGHT = "INTENT_KEY_TEMPLATE_HEIGHT"
        private const val INTENT_KEY_COMMON_TYPE = "INTENT_KEY_COMMON_TYPE"
        private const val INTENT_KEY_TAG_ID = "INTENT_KEY_TAG_ID"

        fun getRenameRequestCode(): Int {
            return REQUEST_CODE_RENAME
        }

        fun getKeyTemplateTagId(): String {
            return INTENT_KEY_TEMPLATE_TAG_ID
        }

        fun getKeyTemplateWidth(): String {
            return INTENT_KEY_TEMPLATE_WIDTH
        }

        fun getKeyTemplateHeight(): String {
            return INTENT_KEY_TEMPLATE_HEIGHT
        }

        fun getKeyCommonType(): String {
            return INTENT_KEY_COMMON_TYPE
        }

        fun getKeyTagId(): String {
            return INTENT_KEY_TAG_ID
        }
    }

    /**
     * When arguments exist, their values overwrite those set before. Missing keys read as 0, so a
     * missing "pager" selects PAGER_COMMON. The adapter is then created, a two-column vertical
     * grid with 8 dp spacing is set up, and this fragment is passed to G() and H() on the refresh
     * layout.
     */
    override fun initViews() {
        // 获取传入的模板id和模板尺寸
        val arguments = arguments
        if (arguments != null) {
            pagerType = arguments.getInt("pager")
            templateId = arguments.getLong(INTENT_KEY_TEMPLATE_TAG_ID)
            designWidth = arguments.getInt(INTENT_KEY_TEMPLATE_WIDTH)
            designHeight = arguments.getInt(INTENT_KEY_TEMPLATE_HEIGHT)
            listType = arguments.getInt(INTENT_KEY_COMMON_TYPE)
            tagId = arguments.getLong(INTENT_KEY_TAG_ID, 0)
        }
        adapter = DesignCommonAdapter()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        val recyclerView1 = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView1?.adapter = adapter
        val recyclerView2 = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView2?.addItemDecoration(
            RecyclerViewItemDecoration(
                DensityHelper.dp2px(8F),
                DensityHelper.dp2px(8F),
                DensityHelper.dp2px(8F),
                DensityHelper.dp2px(8F)
            )
        )

        // 下拉刷新，上拉加载
        val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        smartRefreshLayout?.G(this)
        smartRefreshLayout?.H(this)

        val userCache = UserCache.getInstance()
        if (!userCache.isUserLogin) {
            showLoginPrompt()
        }
    }

    /**
     * Does nothing when the fragment has no view.
     */
    fun scrollToTop() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_commone
    }

    /**
     * 模板条目点击事件处理
     */
    inner class OnTemplateListItemClickListener(recyclerView: RecyclerView) : OnRecyclerViewItemClickListener(
        recyclerView
    ) {

        /**
         * Only common and template pagers attach this listener. On the common pager, position 0
         * opens the custom-size popup and every other position opens
         * CreateDesignTemplateListActivity. On the template pager, position 0 opens the editor
         * with the argument size and tagId unless listType is 2, and every other position opens
         * the detail dialog.
         */
        public override fun onItemClick(holder: RecyclerView.ViewHolder?) {
            if (holder == null) {
                return
            }

            val position = holder.adapterPosition
            // The item is read before the position checks, so it is also read for the header row.
            val model = adapter!!.getItem(position)

            // 常用尺寸第一项弹出自定义尺寸
            if ((pagerType == getCommonPagerType()) && position == 0) {
                // The popup is shown first and then given this fragment as its confirm listener.
                val popupWindow =
                    CustomSizeInputPopupWindow(0, 1080, 1920)
                //弹出自定义尺寸
                popupWindow.show(childFragmentManager, "")
                //监听
                popupWindow.setOnCustomSizeConfirmListener(this@TemplateFragment)
                return
            }

            // 常用尺寸
            if (pagerType == getCommonPagerType()) {
                CreateDesignTemplateListActivity.launch(context!!, model)
            } else if (pagerType == getTemplatePagerType()) {
                if (position == 0 && listType != 2) {
                    EditActivity.launch(
                        requireContext(),
                        designWidth,
                        designHeight,
                        tagId
                    )
                } else {
                    DesignTemplateDetailFragmentDialog.showDialog(childFragmentManager, model, false)
                }
            }
        }
    }
}
