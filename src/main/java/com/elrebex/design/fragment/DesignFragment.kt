/*
 * Shows a paged, pull-to-refresh list of template groups with a banner on top, plus a search bar
 * that swaps the list for a panel of saved history or server keyword suggestions. Network requests
 * go through ApiCallHelper with this fragment as the callback, and onResponse and onFailure tell
 * results apart by comparing the call with the field that started it. pageNum is shared by
 * onLoadMore, onRefresh and both callbacks. showSearchPanel and resetSearchState switch between
 * the two modes. Nearly every view lookup uses !!, so most methods assume the fragment's view
 * exists.
 */
package com.elrebex.design.fragment

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.elrebex.design.R
import com.elrebex.design.activity.TemplateActivity
import com.elrebex.design.activity.WebViewActivity
import com.elrebex.design.adapter.BaseRecyclerAdapter
import com.elrebex.design.adapter.DesignPagerBannerAdapter
import com.elrebex.design.adapter.DesignTemplateListAdapter
import com.elrebex.design.adapter.SearchHistoryAdapter
import com.elrebex.design.c.Api
import com.elrebex.design.c.ApiCallHelper
import com.elrebex.design.db.TemplateSearchHistoryModel
import com.elrebex.design.fragment.common.BaseFragment
import com.elrebex.design.h.KeyboardUtils
import com.elrebex.design.h.ToastUtils
import com.elrebex.design.listener.KeyboardHeightHelper
import com.elrebex.design.response.BannerListResponse
import com.elrebex.design.response.BaseResponse
import com.elrebex.design.response.ICommon.ITemplateModel
import com.elrebex.design.response.SearchKeyWordResponse
import com.elrebex.design.response.TemplateGroupModel
import com.elrebex.design.ui.dialog.DesignTemplateDetailFragmentDialog
import com.elrebex.design.ui.recyclerView.VerticalRecyclerView
import com.elrebex.design.ui.widget.EmptyPageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import retrofit2.Call
import retrofit2.Response

import org.litepal.LitePal

/**
 * This one instance is the listener for refresh and load-more, adapter clicks, the search field's
 * editor action and text changes, keyboard events and plain button clicks.
 */
class DesignFragment : BaseFragment(), ApiCallHelper.ApiCallback, OnLoadMoreListener,
        OnRefreshListener,
        DesignTemplateListAdapter.OnTemplateItemClickListener,
        TextView.OnEditorActionListener,
        DesignPagerBannerAdapter.OnBannerClickListener,
        KeyboardHeightHelper.KeyboardListener,
        TextWatcher,
        View.OnClickListener {
    private var templateAdapter: DesignTemplateListAdapter? = null
    /**
     * One adapter serves two sources: loadSearchHistory fills it from the local database, and the
     * keyword branch of onResponse fills it with server suggestions. tvSearchHistoryText is shown
     * only for the local list.
     */
    private val searchHistoryAdapter = SearchHistoryAdapter(SearchHistoryAdapter.defaultMode())

    /**
     * Each field holds only the latest request of its kind. A response from a call that has since
     * been replaced or set to null matches no branch in onResponse or onFailure and is dropped.
     */
    private var bannerCall: Call<BaseResponse<BannerListResponse>>? = null
    private var templateCall: Call<BaseResponse<TemplateGroupModel>>? = null
    private var searchKeyWordCall: Call<BaseResponse<SearchKeyWordResponse>>? = null

    /**
     * Page number, starting at 1. onLoadMore raises it before requesting, onFailure lowers it
     * again after a failed later page, and a successful response overwrites it with the server's
     * pageInfo.pageNum.
     */
    private var pageNum = 1
    /**
     * Also used in onResponse to decide whether more pages remain.
     */
    private val pageSize = 20

    override fun getLayoutId(): Int {
        return R.layout.fragment_design
    }

    // Looks up a view in this fragment's layout; null once the view is gone.
    private fun <T : View> findViewById(id: Int): T? {
        return view?.findViewById(id)
    }

    override fun initViews() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.G(this)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.H(this)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.a(false)

        // Holds both the banner data and the template groups, so banner clicks are also reported
        // through it.
        templateAdapter = DesignTemplateListAdapter()
        findViewById<VerticalRecyclerView>(R.id.rvTemplateList)!!.layoutManager = LinearLayoutManager(context)
        findViewById<VerticalRecyclerView>(R.id.rvTemplateList)!!.adapter = templateAdapter

        findViewById<RecyclerView>(R.id.rvSearchHistory)!!.layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvSearchHistory)!!.adapter = searchHistoryAdapter

        templateAdapter!!.setOnDesignTemplateItemClickListener(this)
        findViewById<EditText>(R.id.etSearch)!!.setOnEditorActionListener(this)
        templateAdapter?.setOnBannerClickListener(this)
        (findViewById<VerticalRecyclerView>(R.id.rvTemplateList)!!.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        KeyboardHeightHelper.register(activity, this)

        findViewById<EditText>(R.id.etSearch)!!.addTextChangedListener(this)
        findViewById<ImageView>(R.id.ivClearText)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivVipIcon)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener(this)

        findViewById<EmptyPageView>(R.id.emptyPageView)!!.setOnActionButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                reloadAll()
            }
        })

        // Only the "click" event is handled. The tapped entry is saved again, which gives it a
        // fresh searchTime and moves it to the top of the next history load. Then the search UI is
        // reset and TemplateActivity opens with the keyword.
        searchHistoryAdapter.setOnItemEventListener(object : BaseRecyclerAdapter.OnItemEventListener {
            override fun onItemEvent(holder: RecyclerView.ViewHolder?, type: String?, itemView: View?, data: Any?, position: Int) {
                when (type) {
                    "click" -> {
                        val adapterPosition = holder!!.adapterPosition
                        val searchKeyWord = searchHistoryAdapter.getHistoryItem(adapterPosition).history
                        saveSearchHistory(searchKeyWord)
                        resetSearchState()
                        TemplateActivity.startWithSearch(context, searchKeyWord, 2)
                    }
                }
            }
        })
    }

    override fun reloadAll() {
        requestBanners()
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.k()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the fragment clears the field and hides the search panel, so the list is
        // shown again after coming back from a search.
        resetSearchState()
    }

    /**
     * With the fields cleared, responses that arrive after the view is torn down match no branch
     * and do not reach the !! view lookups.
     */
    override fun onDestroyView() {
        bannerCall = null
        templateCall = null
        searchKeyWordCall = null
        super.onDestroyView()
    }

    private fun requestBanners() {
        val api = Api.getInstance()
        bannerCall = api.apiService.getBannerList()
        ApiCallHelper.enqueue(bannerCall, this)
    }

    private fun requestSearchKeyWords(searchKeyWord: String) {
        val api = Api.getInstance()
        searchKeyWordCall = api.apiService.getSearchKeyWords(searchKeyWord)
        ApiCallHelper.enqueue(searchKeyWordCall, this)
    }

    private fun requestTemplateList() {
        val api = Api.getInstance()
        templateCall = api.apiService.getTemplateGroupList(pageNum, pageSize)
        ApiCallHelper.enqueue(templateCall, this)
    }

    /**
     * Branches are chosen by which stored call produced the response, and data is cast to that
     * call's response type.
     */
    override fun onResponse(call: Call<Any>, response: Response<Any>, data: Any, userTag: Any?) {
        if (call == bannerCall) {
            val bannerListResponse = data as BannerListResponse
            templateAdapter?.setBannerData(bannerListResponse)
        }
        if (call == templateCall) {
            val templateGroupModel = data as TemplateGroupModel
            // Missing pageInfo or a total of 0 hides the list and shows the empty page in
            // non-error mode. This happens even when a later page returns it.
            if (templateGroupModel.pageInfo == null || templateGroupModel.pageInfo.total == 0) {
                ToastUtils.show("没有更多模板")
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.n()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.s()
                findViewById<VerticalRecyclerView>(R.id.rvTemplateList)!!.visibility = View.GONE
                findViewById<EmptyPageView>(R.id.emptyPageView)!!.setIsError(false)
                findViewById<EmptyPageView>(R.id.emptyPageView)!!.visibility = View.VISIBLE
                return
            }
            pageNum = templateGroupModel.pageInfo.pageNum
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.n()
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.s()
            // The flag is whether the total exceeds the rows covered so far. With total 45 and
            // page 2, 45 > 40 gives true; with page 3, 45 > 60 gives false.
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.a(templateGroupModel.pageInfo.total > pageSize * pageNum)

            // Page 1 replaces the groups, so a refresh discards earlier pages. Any later page is
            // appended.
            if (pageNum == 1) {
                templateAdapter?.setTemplateGroups(templateGroupModel.list)
            } else {
                templateAdapter?.addTemplateGroups(templateGroupModel.list)
            }
            findViewById<EmptyPageView>(R.id.emptyPageView)!!.visibility = View.GONE
            findViewById<VerticalRecyclerView>(R.id.rvTemplateList)!!.visibility = View.VISIBLE
        }
        // Suggestions reuse the history panel, but the history label is hidden because these
        // entries come from the server.
        if (call === searchKeyWordCall) {
            val searchKeyWordResponse = data as SearchKeyWordResponse
            findViewById<TextView>(R.id.tvSearchHistoryText)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearSearchHistory)!!.visibility = View.VISIBLE
            searchHistoryAdapter.setHistoryList(searchKeyWordResponse.list)
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable, userTag: Any?) {
        if (call == bannerCall) {
        }
        // A template failure ends both refresh states. A first-page failure shows the empty page in
        // error mode; a later-page failure steps the page back so it is requested again. A
        // banner failure changes nothing.
        if (call == templateCall) {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.n()
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.s()
            if (pageNum > 1) {
                pageNum--
            } else {
                findViewById<VerticalRecyclerView>(R.id.rvTemplateList)!!.visibility = View.GONE
                findViewById<EmptyPageView>(R.id.emptyPageView)!!.setIsError(true)
                findViewById<EmptyPageView>(R.id.emptyPageView)!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The page is raised before the request. If the request fails, onFailure lowers it, so the
     * next load-more asks for the same page.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum++
        requestTemplateList()
    }

    /**
     * A refresh restarts at page 1 and reloads the banners alongside the list.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        requestTemplateList()
        requestBanners()
    }

    override fun onTemplateItemClick(model: ITemplateModel?) {
        if (model == null) {
            return
        }
        DesignTemplateDetailFragmentDialog.launcher.show(childFragmentManager, model, false)
    }

    override fun onBannerClick(position: Int, bean: BannerListResponse.ListBean?) {
        if (bean == null) {
            return
        }

        // content is read as a JSON object. Type 1 opens its "url" in a web view titled with the
        // banner name. Type 2 opens a template search by tagGroupId only when materialType is 1.
        // Every other type or materialType does nothing.
        when (bean.type) {
            1 -> {
                val url = bean.content.get("url").asString
                WebViewActivity.start(context, bean.name, url)
            }
            2 -> {
                val tagGroupId = bean.content.get("tagGroupId").asString
                val materialType = bean.content.get("materialType").asInt
                if (materialType == 1) {
                    TemplateActivity.startWithSearch(requireContext(), tagGroupId, 1)
                }
            }
        }
    }

    override fun onKeyboardHeightChanged(height: Int) {

    }

    /**
     * An empty field hides the clear button, drops any pending suggestion request by nulling its
     * field and shows local history. Otherwise a suggestion request is sent on every text change,
     * and only the latest one can update the list.
     */
    override fun afterTextChanged(s: Editable?) {
        val searchKeyWord = findViewById<EditText>(R.id.etSearch)!!.text.toString()
        if (TextUtils.isEmpty(searchKeyWord)) {
            findViewById<ImageView>(R.id.ivClearText)!!.visibility = View.GONE
            searchKeyWordCall = null
            loadSearchHistory()
        } else {
            findViewById<ImageView>(R.id.ivClearText)!!.visibility = View.VISIBLE
            requestSearchKeyWords(searchKeyWord)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Clearing the text goes through afterTextChanged, which then shows local history. Cancel
     * leaves search mode and hides the keyboard.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.ivClearText)) {
            findViewById<EditText>(R.id.etSearch)!!.setText("")
        }
        if (v == findViewById<TextView>(R.id.tvCancel)) {
            resetSearchState()
            KeyboardUtils.hideKeyboard(activity)
        }
        if (v == findViewById<ImageView>(R.id.ivVipIcon)) {
            TemplateActivity.startRecommend(activity)
        }
    }

    /**
     * Only the search IME action is handled. An empty field falls back to its hint as the query.
     * If both are empty it returns false, so the action is not consumed.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false
        }

        var input = findViewById<EditText>(R.id.etSearch)!!.text.toString()
        if (TextUtils.isEmpty(input)) {
            input = findViewById<EditText>(R.id.etSearch)!!.hint.toString()
        }
        if (TextUtils.isEmpty(input)) {
            return false
        }
        KeyboardUtils.hideKeyboardFromView(v)
        // The field is cleared before the search screen opens, which fires afterTextChanged and
        // reloads local history.
        findViewById<EditText>(R.id.etSearch)!!.setText("")
        TemplateActivity.startWithSearch(context, input, 2)
        return true
    }

    /**
     * Gaining focus on search switches to the panel and fills it from local history.
     */
    override fun onSearchFocused(hasFocus: Int) {
        showSearchPanel()
        loadSearchHistory()
    }

    /**
     * The back press is consumed only while the search panel is visible, and it returns to the
     * list instead.
     */
    override fun handleBackPressed(): Boolean {
        if (View.VISIBLE == findViewById<LinearLayout>(R.id.linearSearchHistory)!!.visibility) {
            resetSearchState()
            return true
        }
        return false
    }

    override fun onEventReceived(eventType: Int, intent: Intent?) {
        if (eventType == 4) {
            resetSearchState()
        } else if (eventType == 17) {
            val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            // Event 17 runs the same reload as onRefresh(): page 1 plus banners.
            onRefresh(smartRefreshLayout!!)
        }
    }

    fun resetSearchState() {
        // Setting empty text fires afterTextChanged, which nulls searchKeyWordCall so a late
        // suggestion response cannot reopen the panel.
        findViewById<EditText>(R.id.etSearch)!!.setText("")
        findViewById<ImageView>(R.id.ivClearText)!!.visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearSearchHistory)!!.visibility = View.GONE
        findViewById<EditText>(R.id.etSearch)!!.clearFocus()
        findViewById<TextView>(R.id.tvCancel)!!.visibility = View.GONE
        findViewById<ImageView>(R.id.ivVipIcon)!!.visibility = View.VISIBLE

        // The refresh layout is shown again only when the empty page is not visible, so an empty
        // or error state stays in front after search mode ends.
        if (View.VISIBLE != findViewById<EmptyPageView>(R.id.emptyPageView)!!.visibility) {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.visibility = View.VISIBLE
        }
    }

    private fun loadSearchHistory() {
        // Loads every saved entry, newest first by searchTime.
        val list = LitePal.order("searchTime desc").find<TemplateSearchHistoryModel>(TemplateSearchHistoryModel::class.java)
        searchHistoryAdapter.setHistoryList(list)
        findViewById<TextView>(R.id.tvSearchHistoryText)!!.visibility = View.VISIBLE
    }

    private fun saveSearchHistory(searchKeyWord: String) {
        val model = TemplateSearchHistoryModel()
        model.keyWord = searchKeyWord
        model.searchTime = System.currentTimeMillis()
        // saveOrUpdate with the keyWord condition updates the existing row for that keyword, so
        // repeating a search refreshes its time instead of adding a duplicate.
        model.saveOrUpdate("keyWord=?", searchKeyWord)
    }

    /**
     * The inverse of resetSearchState: it hides the list container and VIP icon and shows the
     * cancel button.
     */
    private fun showSearchPanel() {
        findViewById<LinearLayout>(R.id.linearSearchHistory)!!.visibility = View.VISIBLE
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.visibility = View.GONE
        findViewById<TextView>(R.id.tvCancel)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivVipIcon)!!.visibility = View.GONE
    }

    fun scrollToTop() {
        // Uses ?. rather than !!, so it does nothing once the view is gone.
        findViewById<VerticalRecyclerView>(R.id.rvTemplateList)?.smoothScrollToPosition(0)
    }
}
