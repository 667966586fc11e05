/*
 * Drives a template screen with three modes held in the mode field: 0 shows keyword search results
 * in the collection list, 1 shows search history or keyword suggestions while the user types, and
 * 2 shows a tag list next to paged templates in the result list. onCreate binds every view in
 * initViews before readIntentArgs runs, because the intent path may search and switch modes at
 * once. Searches go through searchTemplates, which shares pageNum, pageSize, searchName and
 * fuzzySearchFlag with pull-to-refresh and load-more. Replies arrive through onResponse and
 * onFailure, which tell requests apart by comparing the call with the last stored Call field, and
 * handleTemplateResponse fills whichever template adapter matches the mode current at that moment.
 */
package com.elrebex.design.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.design.R;
import com.elrebex.design.adapter.BaseRecyclerAdapter;
import com.elrebex.design.adapter.DesignCommonAdapter;
import com.elrebex.design.adapter.SearchHistoryAdapter;
import com.elrebex.design.adapter.TemplateCategoryListAdapter;
import com.elrebex.design.adapter.TemplateTagListAdapter;
import com.elrebex.design.db.TemplateSearchHistoryModel;
import com.elrebex.design.db.model.HistoryItem;
import com.elrebex.design.listener.EndlessRecyclerOnScrollListener;
import com.elrebex.design.listener.KeyboardHeightHelper;
import com.elrebex.design.network.Api;
import com.elrebex.design.network.ApiCallHelper;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.response.ICommon.ITemplateModel;
import com.elrebex.design.response.SearchKeyWordResponse;
import com.elrebex.design.response.TemplateGroupListResponse;
import com.elrebex.design.response.TemplateGroupModel;
import com.elrebex.design.response.TemplateModel;
import com.elrebex.design.ui.dialog.DesignTemplateDetailFragmentDialog;
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.design.ui.widget.EmptyPageView;
import com.elrebex.design.util.AppUtils;
import com.elrebex.design.util.ColorHelper;
import com.elrebex.design.util.DensityHelper;
import com.elrebex.design.util.KeyboardUtils;
import com.elrebex.design.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import retrofit2.Call;
import retrofit2.Response;

import java.util.List;

import org.litepal.LitePal;

/**
 * 模板页面界面
 */
public class TemplateActivity extends BaseFragmentActivity implements ApiCallHelper.ApiCallback, TextView.OnEditorActionListener, View.OnClickListener,
        TextWatcher, KeyboardHeightHelper.KeyboardListener, OnRefreshListener, OnLoadMoreListener,
        BaseRecyclerAdapter.OnItemEventListener, TemplateTagListAdapter.OnClassSelectedListener, DesignCommonAdapter.OnCommonTemplateClickListener {
    /**
     * Tag list adapter; its item at index 0 becomes the locally inserted "推荐" entry once tags
     * load, and clicks on it reach onItemEvent while selections reach onTemplateSelected.
     */
    private final TemplateTagListAdapter mTagListAdapter = new TemplateTagListAdapter();
    private final SearchHistoryAdapter mSearchHistoryAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.createDiffCallback());
    /**
     * Backs resultRecyclerView, the list visible in mode 2; handleTemplateResponse and
     * onItemAction use it whenever mode is not 0.
     */
    private final DesignCommonAdapter mDesignTemplateAdapter = new DesignCommonAdapter();
    /**
     * Backs collectionRecyclerView, the keyword-result list visible in mode 0; searchTemplates
     * clears it before any first-page request.
     */
    private final DesignCommonAdapter mDesignTemplateAdapter2 = new DesignCommonAdapter();

    private EmptyPageView collectionEmptyView;
    private TextView historyTitleView;
    private EmptyPageView resultEmptyView;
    private RecyclerView collectionRecyclerView;
    private SmartRefreshLayout collectionRefreshLayout;

    private ImageView closeButton;
    private EditText searchEdit;

    private ImageView searchBackView;
    private TextView cancelView;

    /**
     * Keyword reused by refresh and load-more; the value "推荐" makes searchTemplates request the
     * recommended tag instead of a keyword search.
     */
    private String searchName;
    private ImageView clearButton;
    /**
     * One-based page index: reset to 1 before each new search, incremented by onLoadMore, then
     * overwritten by the page number the server reports.
     */
    private int pageNum = 1;
    /**
     * Requested page size; the has-more check uses the page size the server returns instead.
     */
    private int pageSize = 30;

    private LinearLayout hotLayout;
    /**
     * Last clicked tag position; 0 is the inserted "推荐" entry, the only position that triggers a
     * fetch.
     */
    private int selectedTagPosition;
    private LinearLayout historyLayout;
    private RecyclerView tagRecyclerView;
    private RecyclerView historyRecyclerView;
    private RecyclerView resultRecyclerView;
    private SmartRefreshLayout resultRefreshLayout;

    /**
     * Screen mode read by switchMode: 0 keyword results, 1 history and suggestions, 2 tag
     * recommendations; the intent may override it.
     */
    private int mode = 2;
    /**
     * Mode the cancel button returns to; switchMode never stores mode 1 here, so cancel leaves
     * history for the previous list mode.
     */
    private int lastMode = mode;
    /**
     * Shared with the endless scroll listener below, so the listener reads positions from the same
     * manager resultRecyclerView lays out with.
     */
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    // 无限滚动监听器
    private final EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mStaggeredGridLayoutManager) {
        @Override
        public void onLoadMore(int currentPage) {
            // Scrolling to the end and the pull-up gesture both go through onLoadMore, so they
            // share one page increment.
            TemplateActivity.this.onLoadMore(resultRefreshLayout);
        }
    };
    /**
     * Tag id sent to getTemplatesByTag for the "推荐" entry.
     */
    private long recommendTagId = 4000743960461376L;
    /**
     * Each Call field holds the latest request of its kind; starting a new one replaces it, so a
     * late reply from an older call matches no field and is ignored.
     */
    private Call<BaseResponse<TemplateModel>> templateCall;
    private Call<BaseResponse<TemplateGroupListResponse>> tagGroupCall;
    /**
     * Sent with keyword searches; intent launches and tag taps use 1, typed and history searches
     * use 2.
     */
    private int fuzzySearchFlag = 1;
    private Call<BaseResponse<SearchKeyWordResponse>> searchKeywordCall;

    /**
     * Shows both lists and hides both empty views; which list is on screen is decided by the
     * refresh-layout visibility set in switchMode.
     */
    private void showResultList() {
        resultEmptyView.setVisibility(View.GONE);
        collectionEmptyView.setVisibility(View.GONE);
        resultRecyclerView.setVisibility(View.VISIBLE);
        collectionRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Missing extras fall back to fuzzy flag 1 and mode 2, which lands on the tag-loading branch.
     */
    private void readIntentArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            fuzzySearchFlag = intent.getIntExtra("fuzzySearch", 1);
            searchName = intent.getStringExtra("searchName");
            mode = intent.getIntExtra("mode", 2);
            // 非搜索模式或无搜索名称时加载标签，否则搜索指定的模板
            if (TextUtils.isEmpty(searchName) || mode != 0) {
                requestTemplateTags();
            } else {
                // History is saved before the search so the keyword is stored even if the request
                // fails.
                saveSearchHistory(searchName);
                searchTemplates(searchName, fuzzySearchFlag);
                switchMode(mode);
                // Runs after switchMode(0), so the afterTextChanged this triggers sees mode 0 and
                // only shows the clear button instead of requesting suggestions.
                searchEdit.setText(searchName);
            }
        } else {
            requestTemplateTags();
        }
    }

    /**
     * Wires every view and listener: both template adapters report clicks to onItemAction, the tag
     * adapter to onItemEvent and onTemplateSelected, and history rows to onHistoryItemEvent.
     */
    private void initViews() {
        collectionRecyclerView = findViewById(R.id.recyclerView_collection);
        collectionRefreshLayout = findViewById(R.id.refreshLayout_collection);
        collectionEmptyView = findViewById(R.id.emptyView_collection);

        resultEmptyView = findViewById(R.id.emptyView_result_collect);
        historyTitleView = findViewById(R.id.tv_history_title);
        resultRefreshLayout = findViewById(R.id.refreshLayout_result);
        resultRefreshLayout.H(this);
        resultRefreshLayout.G(this);
        resultRefreshLayout.D(true);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        hotLayout = findViewById(R.id.layout_hot);
        historyLayout = findViewById(R.id.layout_history);
        historyRecyclerView = findViewById(R.id.recyclerView_history);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyRecyclerView.setAdapter(mSearchHistoryAdapter);
        // History rows go to their own handler because onItemEvent already serves tag clicks with
        // the same event shape.
        mSearchHistoryAdapter.setOnItemEventListener((vh, event, view, data, position)
                -> TemplateActivity.this.onHistoryItemEvent(vh, event, view, data, position));

        clearButton = findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        searchBackView = findViewById(R.id.iv_search_back);
        searchBackView.setOnClickListener(this);

        searchEdit = findViewById(R.id.et_search);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(this);

        tagRecyclerView = findViewById(R.id.recyclerView_tag);
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        tagRecyclerView.setAdapter(mTagListAdapter);
        // Starts with the first row selected, which becomes the "推荐" entry once tags arrive.
        mTagListAdapter.setSelectedPosition(0, false);
        mTagListAdapter.setOnItemEventListener(this);
        mTagListAdapter.setOnClassSelectedListener(this);

        resultRecyclerView = findViewById(R.id.recyclerView_result);
        resultRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
        resultRecyclerView.setAdapter(mDesignTemplateAdapter);
        resultRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(
                DensityHelper.dp2px(8), DensityHelper.dp2px(8),
                DensityHelper.dp2px(8), DensityHelper.dp2px(8)));
        // Only the result list has the endless listener; the collection list pages through its
        // refresh layout alone.
        resultRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);

        // The collection list needs its own layout manager, since RecyclerView does not allow one
        // manager to be attached to two views.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        collectionRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        collectionRecyclerView.setAdapter(mDesignTemplateAdapter2);
        collectionRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(
                DensityHelper.dp2px(8), DensityHelper.dp2px(8),
                DensityHelper.dp2px(8), DensityHelper.dp2px(8)));

        // Gaining focus in the search field switches to mode 1 and starts watching keyboard
        // height.
        searchEdit.setOnFocusChangeListener(this::onSearchFocusChanged);
        mDesignTemplateAdapter2.setOnTemplateItemClickListener(this);
        mDesignTemplateAdapter.setOnTemplateItemClickListener(this);
        collectionRefreshLayout.G(this);
        collectionRefreshLayout.H(this);
    }

    private void scrollCollectionToTop() {
        collectionRecyclerView.scrollToPosition(0);
    }

    private void scrollResultToTop() {
        resultRecyclerView.scrollToPosition(0);
    }

    /**
     * Only "click" is handled, and data is cast to HistoryItem, so every row this adapter reports
     * must be one.
     */
    private void onHistoryItemEvent(RecyclerView.ViewHolder vh, String event, View view, Object data, int position) {
        switch (event) {
            case "click":
                // Mode switches before setText so the resulting afterTextChanged skips the
                // suggestion request; pageNum is reset before the search so it clears the old
                // results, and searchName is set last so refresh and load-more reuse this keyword.
                switchMode(0);
                HistoryItem model = (HistoryItem) data;
                String keyword = model.getHistory();
                searchEdit.setText(keyword);
                pageNum = 1;
                searchTemplates(keyword, 2);
                saveSearchHistory(keyword);
                searchName = keyword;
                break;
        }
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            // 监听键盘高度
            KeyboardHeightHelper.observe(this, this);
            switchMode(1);
        }
    }

    /**
     * Both result retries reload page 1 of the current searchName.
     */
    private void onEmptyResultRetry(View v) {
        onRefresh(resultRefreshLayout);
    }

    private void onFailedResultRetry(View v) {
        onRefresh(resultRefreshLayout);
    }

    /**
     * Reloads tags when none exist yet in mode 2; otherwise reloads page 1 of the current search.
     */
    private void onEmptyTagRetry(View v) {
        if (mTagListAdapter.getItemCount() == 0 && mode == 2) {
            requestTemplateTags();
        } else {
            onRefresh(resultRefreshLayout);
        }
    }

    private void onFailedTagRetry(View v) {
        if (mTagListAdapter.getItemCount() == 0 && mode == 2) {
            requestTemplateTags();
        } else {
            onRefresh(resultRefreshLayout);
        }
    }

    /**
     * 以搜索模式创建intent，该模式显示搜索界面，并搜索对应的模板
     *
     * @param context    Context
     * @param searchName 搜索模板名称
     */
    public static void startWithSearch(Context context, String searchName, int fuzzySearch) {
        // Mode 0 with a non-empty searchName makes readIntentArgs run this search immediately
        // instead of loading tags.
        Intent intent = new Intent(context, TemplateActivity.class);
        intent.putExtra("searchName", searchName);
        intent.putExtra("mode", 0);
        intent.putExtra("fuzzySearch", fuzzySearch);

        boolean fromActivity = context instanceof Activity;
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!fromActivity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When MainActivity is not running, both are launched as a stack with this screen on top,
        // so going back lands on MainActivity.
        if (!AppUtils.isMainActivityAlive(context)) {
            Intent homeIntent = new Intent(context, MainActivity.class);
            if (!fromActivity) {
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivities(new Intent[]{homeIntent, intent});
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 推荐模式创建intent，这个模式下有分类列表、有推荐模板列表
     *
     * @param context Context
     */
    public static void startRecommend(Context context) {
        // Mode 2 makes readIntentArgs load tags; the "推荐" page is fetched after the tag reply.
        Intent intent = new Intent(context, TemplateActivity.class);
        intent.putExtra("searchName", "推荐");
        intent.putExtra("mode", 2);
        intent.putExtra("fuzzySearch", 1);
        context.startActivity(intent);
    }

    /**
     * 加载搜索历史
     */
    private void loadSearchHistory() {
        // Newest searches first; the untyped list goes straight into the history adapter.
        List list = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        mSearchHistoryAdapter.setData(list);
        // Shown here and hidden when suggestions arrive, so one list shows either history or
        // suggestions.
        historyTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * 保存搜索历史
     *
     * @param word 搜索关键词
     */
    private void saveSearchHistory(String word) {
        TemplateSearchHistoryModel model = new TemplateSearchHistoryModel();
        model.setKeyWord(word);
        model.setSearchTime(System.currentTimeMillis());
        // LitePal updates a row whose keyWord matches instead of inserting a duplicate, refreshing
        // its time so a repeated keyword moves to the top.
        model.saveOrUpdate("keyWord=?", word);
    }

    /**
     * 空的数据界面
     *
     * @param isError 是否错误
     */
    private void showEmptyState(boolean isError) {
        // Hides both lists and shows both empty views, passing isError on to each; switchMode
        // decides which pair is on screen.
        resultRecyclerView.setVisibility(View.GONE);
        collectionRecyclerView.setVisibility(View.GONE);

        resultEmptyView.setIsError(isError);
        collectionEmptyView.setIsError(isError);
        resultEmptyView.setVisibility(View.VISIBLE);
        collectionEmptyView.setVisibility(View.VISIBLE);
        resultEmptyView.setOnActionButtonClickListener(this::onEmptyResultRetry);
        collectionEmptyView.setOnActionButtonClickListener(this::onFailedResultRetry);
        resultEmptyView.setOnActionButtonClickListener(this::onEmptyTagRetry);
        collectionEmptyView.setOnActionButtonClickListener(this::onFailedTagRetry);
    }

    private void switchMode(int mode) {
        // Example: mode 2, focus gives switchMode(1) with lastMode 2; cancel calls switchMode(2)
        // while mode is 1, so lastMode stays 2.
        if (this.mode != 1) {
            this.lastMode = this.mode;
        }
        this.mode = mode;
        switch (mode) {
            case 0:// 搜索结果界面
                hotLayout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);

                tagRecyclerView.setVisibility(View.GONE);

                cancelView.setVisibility(View.GONE);
                searchBackView.setVisibility(View.VISIBLE);

                KeyboardUtils.hideKeyboard(this);

                collectionRefreshLayout.setVisibility(View.VISIBLE);
                resultRefreshLayout.setVisibility(View.GONE);

                // The empty check uses the adapter count at switch time; a later reply calls
                // showResultList or showEmptyState again.
                if (mDesignTemplateAdapter2.getItemCount() == 0) {
                    showEmptyState(false);
                } else {
                    showResultList();
                }
                break;
            case 1:// 显示搜索历史(搜索)
                // Only swaps the header layouts and buttons; the list panes stay as the previous
                // mode left them.
                hotLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);

                cancelView.setVisibility(View.VISIBLE);
                searchBackView.setVisibility(View.GONE);
                loadSearchHistory();
                break;
            case 2:// 分类推荐界面
                hotLayout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);

                tagRecyclerView.setVisibility(View.VISIBLE);
                searchBackView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
                // Clearing the text triggers afterTextChanged, which hides the clear button and
                // reloads history; mode is already 2, so no suggestions are requested.
                searchEdit.setText("");

                KeyboardUtils.hideKeyboard(this);
                collectionRefreshLayout.setVisibility(View.GONE);
                resultRefreshLayout.setVisibility(View.VISIBLE);
                if (mDesignTemplateAdapter.getItemCount() == 0) {
                    showEmptyState(false);
                } else {
                    showResultList();
                }
                break;
        }
    }

    private void requestRecommendTemplates() {
        // Setting searchName lets refresh and load-more repeat this request; the current pageNum
        // is sent, so callers set it first.
        this.searchName = "推荐";
        templateCall = Api.getInstance().getTemplateApi().getTemplatesByTag(recommendTagId, pageNum, pageSize);
        ApiCallHelper.enqueue(templateCall, this);
    }

    private void requestSearchKeywords(String keyword) {
        // Replacing searchKeywordCall means only the reply for the newest keyword is shown.
        searchKeywordCall = Api.getInstance().getCommonApi().getSearchKeywords(keyword);
        ApiCallHelper.enqueue(searchKeywordCall, this);
    }

    private void requestTemplateTags() {
        // Fetched once with fixed arguments 1 and 20; the tag list has no paging.
        tagGroupCall = Api.getInstance().getCommonApi().getTemplateGroups(1, 20);
        ApiCallHelper.enqueue(tagGroupCall, this);
    }

    private void searchTemplates(String name, int fuzzy) {
        // The flag is stored even for an empty name, so a later refresh uses it; an empty name
        // sends no request.
        this.fuzzySearchFlag = fuzzy;
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Only the collection adapter is cleared here; the result adapter is replaced by setData
        // when page 1 arrives.
        if (pageNum == 1) {
            mDesignTemplateAdapter2.clearData();
        }
        if ("推荐".equals(name)) {
            requestRecommendTemplates();
        } else {
            templateCall = Api.getInstance().getCommonApi().searchTemplates(name, fuzzy, pageNum, pageSize);
            ApiCallHelper.enqueue(templateCall, this);
        }
    }

    private void handleTemplateResponse(TemplateModel templateModel) {
        TemplateModel.PageInfoBean pageInfo = templateModel.getPageInfo();
        // A missing page info or zero total counts as no data, and only the adapter for the
        // current mode is cleared.
        if (pageInfo == null || pageInfo.getTotal() == 0) {
            // 没有数据，重置数据源
            if (mode == 0) {
                mDesignTemplateAdapter2.clearData();
            } else {
                mDesignTemplateAdapter.clearData();
            }

            collectionRefreshLayout.n();
            collectionRefreshLayout.s();
            resultRefreshLayout.n();
            resultRefreshLayout.s();

            showEmptyState(false);
            return;
        }

        showResultList();

        // 更新列表数据
        List<TemplateModel.ListBean> modelList = templateModel.getList();
        // Taking pageNum from the server keeps the next onLoadMore aligned with what was actually
        // returned.
        pageNum = pageInfo.getPageNum();
        int currentPageSize = pageInfo.getPageSize();
        int total = pageInfo.getTotal();

        if (mode == 0) {
            if (pageNum == 1) {
                mDesignTemplateAdapter2.setData(modelList);
                collectionRecyclerView.post(this::scrollCollectionToTop);
            } else {
                mDesignTemplateAdapter2.addData(modelList);
            }
            collectionRefreshLayout.n();
            collectionRefreshLayout.s();
            // Example: page 2, size 30, total 75 gives 60 < 75, so more is allowed; page 3 gives
            // 90, which stops it.
            collectionRefreshLayout.a(pageNum * currentPageSize < total);
        } else {
            if (pageNum == 1) {
                // 刷新数据，第一次滚动到最上面
                mDesignTemplateAdapter.setData(modelList);
                resultRecyclerView.post(this::scrollResultToTop);
                // 强制设置滚动状态为顶部
                mEndlessRecyclerOnScrollListener.reset(0, true);
            } else {
                mDesignTemplateAdapter.addData(modelList);
            }
            resultRefreshLayout.n();
            resultRefreshLayout.s();
            resultRefreshLayout.a(pageNum * currentPageSize < total);
            // The endless listener gets the same has-more result as the refresh layout, so neither
            // requests past the last page.
            mEndlessRecyclerOnScrollListener.setHasMore(pageNum * currentPageSize < total);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is incremented before the request, and searchTemplates reuses the stored
        // keyword and fuzzy flag.
        this.pageNum++;
        searchTemplates(this.searchName, this.fuzzySearchFlag);
    }

    @Override
    public void onTemplateSelected(TemplateGroupModel.ListBean t, RecyclerView.ViewHolder holder) {
        // Tag selection always searches page 1 with fuzzy flag 1, then shows mode 2 and clears the
        // tag list's previous selection before updating this row.
        this.searchName = t.getSearchName();
        pageNum = 1;
        searchTemplates(searchName, 1);
        resultRefreshLayout.m();
        switchMode(2);
        this.mTagListAdapter.clearSelection();
        if (holder instanceof TemplateCategoryListAdapter.TemplateCategoryListViewHolder) {
            ((TemplateCategoryListAdapter.TemplateCategoryListViewHolder) holder).updateSelectedState();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field rather than s; suggestions are requested only in mode 1, so text set by
        // code in other modes sends no request.
        String keyword = searchEdit.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            clearButton.setVisibility(View.GONE);
            loadSearchHistory();
        } else {
            clearButton.setVisibility(View.VISIBLE);
            if (mode == 1) {
                requestSearchKeywords(keyword);
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // With an empty searchName, searchTemplates returns without a request.
        pageNum = 1;
        searchTemplates(searchName, fuzzySearchFlag);
    }

    @Override
    public void onItemEvent(RecyclerView.ViewHolder vh, String type, View view, Object data, int position) {
        switch (type) {
            case "click":
                // Any tag click updates selection and expansion, but only position 0 fetches
                // recommendations here.
                selectedTagPosition = position;
                mTagListAdapter.setSelectedPosition(position, true);
                if (vh instanceof TemplateTagListAdapter.TemplateViewHolder) {
                    ((TemplateTagListAdapter.TemplateViewHolder) vh).toggleExpand();
                }
                if (selectedTagPosition == 0) {
                    pageNum = 1;
                    requestRecommendTemplates();
                }
                break;
        }
    }

    @Override
    public void onItemAction(int position, int action, ITemplateModel model) {
        // Non-click actions are ignored; the item is looked up in the adapter for the current mode
        // and the dialog opens only for a TemplateModel.ListBean, though it receives the model
        // argument.
        if (action != DesignCommonAdapter.getClickAction()) {
            return;
        }
        Object object;
        if (mode == 0) {
            object = mDesignTemplateAdapter2.getItem(position);
        } else {
            object = mDesignTemplateAdapter.getItem(position);
        }
        if (!(object instanceof TemplateModel.ListBean)) {
            return;
        }
        DesignTemplateDetailFragmentDialog.Companion.show(getSupportFragmentManager(), model, false);
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        // White status bar, paired with the dark icons from isLightStatusBar.
        return ColorHelper.parseColor("#ffffff");
    }

    @Override
    public void onClick(View v) {
        // The back arrow in mode 2 with a keyword reruns that search and shows mode 0; otherwise
        // it returns to mode 2, reloading tags if none are loaded.
        if (v == searchBackView) {
            if (searchName != null && mode == 2) {
                searchTemplates(searchName, 1);
                switchMode(0);
            } else {
                if (mTagListAdapter.getItemCount() == 0) {
                    mDesignTemplateAdapter.clearData();
                    requestTemplateTags();
                }
                switchMode(2);
            }
        }

        if (v == cancelView) {
            switchMode(lastMode);
        }

        if (v == clearButton) {
            searchEdit.setText("");
        }

        if (v == closeButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        // Views must exist before readIntentArgs, which may set text and switch modes.
        initViews();
        readIntentArgs();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An empty field falls back to the hint text; with both empty nothing is searched.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = searchEdit.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                keyword = searchEdit.getHint().toString();
            }

            if (TextUtils.isEmpty(keyword)) {
                return false;
            }

            pageNum = 1;
            searchTemplates(keyword, 2);
            KeyboardUtils.hideKeyboard(this);
            saveSearchHistory(keyword);
            switchMode(0);
            this.searchName = keyword;
        }
        // Returning false leaves the default editor-action handling in place.
        return false;
    }

    @Override
    public void onFailure(Call call, Throwable t, Object tag) {
        // Failures are matched by call reference; either kind switches to the error empty state.
        if (call == tagGroupCall) {
            ToastUtils.showToast("获取模板标签失败");
            showEmptyState(true);
        }

        if (call == templateCall) {
            ToastUtils.showToast("获取模板失败");
            resultRefreshLayout.q(false);
            resultRefreshLayout.v(false);
            collectionRefreshLayout.q(false);
            collectionRefreshLayout.v(false);
            showEmptyState(true);
        }
    }

    @Override
    public void onResponse(Call call, Response response, Object value, Object tag) {
        if (call == tagGroupCall) {
            // A local "推荐" entry with no id is inserted at index 0; an empty tag list adds nothing
            // and fetches no templates.
            TemplateGroupListResponse listResponse = (TemplateGroupListResponse) value;
            List<TemplateGroupListResponse.ListBean> tagList = listResponse.getList();
            if (tagList != null && tagList.size() > 0) {
                TemplateGroupListResponse.ListBean recommend = new TemplateGroupListResponse.ListBean();
                recommend.setName("推荐");
                tagList.add(0, recommend);
                // Expansion and selection are set only on the first load, so a reload keeps the
                // user's current selection.
                if (mTagListAdapter.getItemCount() == 0) {
                    recommend.isExpand = true;
                    mTagListAdapter.setSelectedGroup(recommend);
                }
                mTagListAdapter.setTagList(tagList);
                pageNum = 1;
                requestRecommendTemplates();
            }
        }

        if (call == templateCall) {
            handleTemplateResponse((TemplateModel) value);
            // Both adapters return to the default item mode after each template reply.
            mDesignTemplateAdapter.setItemMode(DesignCommonAdapter.getDefaultItemMode());
            mDesignTemplateAdapter2.setItemMode(DesignCommonAdapter.getDefaultItemMode());
        }

        if (call == searchKeywordCall) {
            SearchKeyWordResponse dataList = (SearchKeyWordResponse) value;
            // Suggestions replace the history rows and hide the history title; they share the same
            // adapter and click handler.
            historyTitleView.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
            mSearchHistoryAdapter.setData(dataList.getList());
        }
    }

    @Override
    public void handleActivityResult(int requestCode, Intent data) {
        super.handleActivityResult(requestCode, data);
        // A result for request code 17 reloads page 1 of the current search.
        if (requestCode == 17) {
            onRefresh(resultRefreshLayout);
        }
    }

    @Override
    public void onKeyboardShown(int height) {
        // The keyboard appearing enters mode 1, as gaining focus does.
        switchMode(1);
    }

    @Override
    public void onKeyboardHidden(int height) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
