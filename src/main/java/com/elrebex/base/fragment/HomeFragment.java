/*
 * Drives the home screen: a pull-to-refresh feed of banners and paged template categories, a
 * search box that switches the screen into a search mode, and a VIP discount tip with a live
 * countdown. A refresh sends the banner request and the first category page request at the same
 * time, and load-more fetches the next category page; the callbacks of both close the refresh
 * layout. Focusing the search box enters search mode, where an empty box lists local LitePal
 * history and typed text fetches remote suggestions, which are dropped if they are stale. The
 * countdown ticks on a java.util.Timer thread and posts each tick to a Handler; both are stopped
 * in onDestroy and when the tip is closed.
 */
package com.elrebex.base.fragment;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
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

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.activity.AICreatorActivity;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.BaseRecyclerAdapter;
import com.elrebex.base.adapter.HomeContentEntryAdapter;
import com.elrebex.base.adapter.SearchHistoryAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.db.ICommon.ISearchHistoryModel;
import com.elrebex.base.db.TemplateSearchHistoryModel;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.BannerContent;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateSearchInfo;
import com.elrebex.base.model.FunctionContent;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.DesignSizeSelectionDialog;
import com.elrebex.base.ui.popupWindow.UnlockPromptWindow;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.InputMethodUtils;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.LitePal;

/**
 * The fragment is its own listener for clicks, refresh and load-more, text changes, the IME
 * action, focus changes and content-adapter clicks, so the fields below act as shared state
 * between these callbacks.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener, TextWatcher, TextView.OnEditorActionListener, View.OnFocusChangeListener, HomeContentEntryAdapter.OnContentClickListener {
    //主界面状态
    public static final int MODE_CONTENT = 0;
    /**
     * The two values of mMode, which only switchMode changes. MODE_CONTENT shows the feed and the
     * classify button. MODE_SEARCH shows the history and suggestion panel and the cancel button.
     */
    public static final int MODE_SEARCH = 1;

    /**
     * Owns pull-to-refresh and load-more. Both request methods call finishRefresh on it in
     * onCompleted and in onError, and the category request also calls finishLoadMore.
     */
    private SmartRefreshLayout mContentRefreshLayout;
    /**
     * The next category page to request, counted from 1. onRefresh resets it to 1, and
     * requestTemplateList increments it only after a successful, non-empty page. A failed or empty
     * page is therefore requested again on the next load-more. Page 1 replaces the adapter's
     * categories and later pages are appended.
     */
    private int mReqCategoryPageNumber = 1;
    private RecyclerView mContentEntryRecyView;
    private HomeContentEntryAdapter mContentEntryAdapter;
    /**
     * Shown in place of the content list when the category request fails. Its action button runs
     * onRefresh again.
     */
    private EmptyPageView mEmptyPageCustomView;

    //分类按钮的上次点击时间
    private long mClassifyViewLastClickTime;

    //搜索
    private int mMode = MODE_CONTENT;
    /**
     * Panel for the list that shows either saved history or remote suggestions. switchMode shows
     * it in search mode, and a suggestion response shows it as well.
     */
    private LinearLayout mSearchHistoryLayout;
    private EditText mSearchEditText;
    private TextView mSearchHistoryTitleTxtView;
    private RecyclerView mSearchHistoryRecyView;
    private SearchHistoryAdapter mSearchHistoryAdapter;
    private ImageView mClearTextImgView;
    private ImageView mClassifyImgView;
    private TextView mCancelTxtView;

    //VIP倒计时座钟
    private LinearLayout mVipDiscountLayout;
    private TextView mVipDiscountDescTxtView;
    private TextView mVipDiscountCountdownTxtView;
    /**
     * Created lazily by the first countdown and then reused. Timer ticks post to it so that views
     * are updated on its Looper thread. onDestroy removes every callback still pending on it.
     */
    private Handler mMainHandler = null;
    /**
     * At most one countdown timer exists at a time. setVipDiscountInfo cancels any existing timer
     * before scheduling a new one. The timer is cancelled and nulled when the time runs out, when
     * the tip is closed and in onDestroy.
     */
    private Timer mDiscountTimer = null;

    // 内容RecyclerView滚动距离
    private int mContentRecyViewScrollDy = 0;
    /**
     * The scroll total adds up each onScrolled dy, which is positive downward and negative upward.
     * The flag makes the unlock prompt appear at most once per fragment instance.
     */
    private boolean mIsShowedUnlockWindow = false;

    /**
     * Shows the history title and fills the list adapter with every saved keyword, newest
     * searchTime first. The same adapter also shows remote suggestions, so this call replaces any
     * suggestions on screen.
     */
    private void loadSearchHistory() {
        mSearchHistoryTitleTxtView.setVisibility(View.VISIBLE);

        //加载搜索记录
        List<TemplateSearchHistoryModel> historyList = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        // A null query result leaves the list contents as they were.
        if (mSearchHistoryAdapter != null && historyList != null) {
            mSearchHistoryAdapter.setData(historyList);
        }
    }

    /**
     * Fetches banners and gives the filtered list to the content adapter. Any failed check in
     * onResponse returns early and leaves the current banners in place. finishRefresh still runs
     * through onCompleted or onError.
     */
    private void requestBannerList() {
        Api.getInstance().getBannerList().subscribe(new ApiListener<BaseListResponse<BannerContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // 关闭刷新
                mContentRefreshLayout.finishRefresh();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // 关闭刷新
                mContentRefreshLayout.finishRefresh();
            }

            @Override
            public void onResponse(BaseListResponse<BannerContent> response) {
                //1. 异常验证
                if (null == response) {
                    return;
                }

                if (!response.isSucceed()) {
                    return;
                }

                //2. 填充Banner条目
                if (null == response.getResultList()) {
                    return;
                }

                if (null == mContentEntryAdapter) {
                    return;
                }

                List<BannerContent> bannerList = response.getResultList().getList();
                if (null == bannerList) {
                    return;
                }

                List<BannerContent> enableList = new ArrayList<>();
                // Type-4 banners whose functionType is AI painting or AI writing are kept only
                // when AppConfigManager enables that feature. Every other banner is kept. Example:
                // banners of type 1, type 4 with AI painting disabled, and type 4 with another
                // function give a list of two.
                for (BannerContent bannerContent : bannerList) {
                    // 功能类型的Banner根据开关来显示
                    if (4 == bannerContent.type) {
                        int functionType = bannerContent.content.get("functionType").getAsInt();
                        if (FunctionManager.FUNCTION_TYPE_AI_PAINTING == functionType) {
                            if (AppConfigManager.getInstance().enableAIPainting()) {
                                enableList.add(bannerContent);
                            }
                        } else if (FunctionManager.FUNCTION_TYPE_AI_WRITING == functionType) {
                            if (AppConfigManager.getInstance().enableAIWriting()) {
                                enableList.add(bannerContent);
                            }
                        } else {
                            enableList.add(bannerContent);
                        }
                    } else {
                        enableList.add(bannerContent);
                    }
                }
                mContentEntryAdapter.setBannerInfos(enableList);
            }
        });
    }

    private void requestTemplateList() {
        // The app's first-open flag is sent to the server with the page number and a page size of
        // 20.
        boolean isTaskProtect = BaseApplication.getDefaultApplication().isAppFirstOpen();

        //加载设计列表
        Api.getInstance().getHomeTemplateCategoryList(mReqCategoryPageNumber, 20, isTaskProtect).subscribe(new ApiListener<BaseListResponse<DesignTemplateCategory>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // 关闭刷新
                mContentRefreshLayout.finishRefresh();
                mContentRefreshLayout.finishLoadMore();
                // When a request completes, the list replaces any earlier error page. onError does
                // the reverse and marks the empty page as an error, so its action button can
                // retry.
                mContentEntryRecyView.setVisibility(View.VISIBLE);
                mEmptyPageCustomView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // 关闭刷新
                mContentRefreshLayout.finishRefresh();
                mContentRefreshLayout.finishLoadMore();
                mContentEntryRecyView.setVisibility(View.GONE);
                mEmptyPageCustomView.setVisibility(View.VISIBLE);
                mEmptyPageCustomView.setIsError(true);
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateCategory> baseResponse) {
                //1. 异常验证
                if (null == baseResponse) {
                    return;
                }

                if (!baseResponse.isSucceed()) {
                    return;
                }

                if (null == baseResponse.getResultList()) {
                    return;
                }

                List<DesignTemplateCategory> templateCategoryList = baseResponse.getResultList().getList();
                // Returning here leaves the adapter's categories as they were and does not advance
                // the page counter.
                if (null == templateCategoryList || templateCategoryList.isEmpty()) {
                    return;
                }

                // 过滤掉H5数据
                if (!AppConfigManager.getInstance().enableH5()) {
                    // Removes items in place through the Iterator, because removing inside a
                    // for-each loop would throw ConcurrentModificationException. Categories with
                    // templateType 2 are dropped when enableH5 is false. The page counter still
                    // advances even if this empties the list.
                    for (Iterator<DesignTemplateCategory> iterator = templateCategoryList.iterator(); iterator.hasNext(); ) {
                        DesignTemplateCategory templateCategory = iterator.next();
                        if (2 == templateCategory.templateType) {
                            iterator.remove();
                        }
                    }
                }

                //填充数据
                if (null != mContentEntryAdapter) {
                    // Example: a refresh sets page 1 and the counter becomes 2; the next load-more
                    // appends page 2 and the counter becomes 3.
                    if (1 == mReqCategoryPageNumber) {
                        mContentEntryAdapter.setTemplateCategorys(templateCategoryList);
                    } else {
                        mContentEntryAdapter.addTemplateCategorys(templateCategoryList);
                    }
                }
                mReqCategoryPageNumber++;
            }
        });
    }

    /**
     * Fetches suggestions for one keyword. afterTextChanged calls this for every non-empty edit,
     * and earlier requests are not cancelled.
     */
    private void requestTemplateSearchList(String keyword) {
        Api.getInstance().getTemplateSearchList(keyword).subscribe(new ApiListener<BaseListResponse<DesignTemplateSearchInfo>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateSearchInfo> baseResponse) {
                //1. 异常验证
                if (null == baseResponse) {
                    return;
                }

                if (!baseResponse.isSucceed()) {
                    return;
                }

                if (null == baseResponse.getResultList()) {
                    return;
                }

                // Guards against stale replies, since responses can arrive in any order. A reply
                // is shown only while the screen is still in search mode and the box still holds
                // exactly the keyword that was requested. Example: after typing "ca" and then
                // "cat", a late reply for "ca" is dropped.
                if (MODE_SEARCH != mMode || !TextUtils.equals(keyword, mSearchEditText.getText().toString())) {
                    return;
                }

                List<DesignTemplateSearchInfo> templateSearchList = baseResponse.getResultList().getList();

                // Hides the history title so the list reads as suggestions. The list is shared
                // with history, so this replaces the history rows.
                mSearchHistoryLayout.setVisibility(View.VISIBLE);
                mSearchHistoryTitleTxtView.setVisibility(View.GONE);
                if (null != mSearchHistoryAdapter) {
                    mSearchHistoryAdapter.setData(templateSearchList);
                }
            }
        });
    }

    /**
     * saveOrUpdate with the condition keyWord=? updates the existing row for that keyword instead
     * of inserting a duplicate. A repeated search therefore only renews searchTime, which moves
     * the keyword to the top of the history order.
     */
    private void saveSearchHistory(String keyWord) {
        TemplateSearchHistoryModel searchHistoryModel = new TemplateSearchHistoryModel();
        searchHistoryModel.setKeyWord(keyWord);
        searchHistoryModel.setSearchTime(System.currentTimeMillis());
        searchHistoryModel.saveOrUpdate("keyWord=?", keyWord);
    }

    /**
     * 设置VIP优惠信息(启动倒计时)
     *
     * @param discount       折扣
     * @param price          价格
     * @param endTimestamp   折扣结束时间戳(ms)
     */
    private void setVipDiscountInfo(String discount, String price, long endTimestamp) {
        if (null != mVipDiscountLayout) {
            mVipDiscountLayout.setVisibility(View.VISIBLE);
        }

        // Outside the overseas build, the discount string is parsed as a float, multiplied by 10
        // and truncated to an int. For example, "0.85" becomes 8 and "0.75" becomes 7.
        if (!TextUtils.isEmpty(discount) && null != mVipDiscountDescTxtView) {
            if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
                mVipDiscountDescTxtView.setText(R.string.vip_time_limit_discount_format);
            } else {
                int discountValue = (int) (Float.parseFloat(discount) * 10);
                mVipDiscountDescTxtView.setText(String.format(getString(R.string.vip_time_limit_discount_format), discountValue));
            }
        }

        // Cancelling the previous timer first stops repeated calls from leaving two timers writing
        // the same text view.
        if (null != mDiscountTimer) {
            mDiscountTimer.cancel();
            mDiscountTimer = null;
        }

        if (null == mMainHandler) {
            mMainHandler = new Handler();
        }
        // Runs with no initial delay and a 1000 ms period, so the first tick is immediate and the
        // text updates about once a second.
        mDiscountTimer = new Timer();
        mDiscountTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Computed on the Timer thread. Integer division truncates, so a final partial
                // second counts as 0, which hides the tip. With the preference default
                // endTimestamp of -1, leftSeconds is far below zero, so the first tick stops the
                // timer and hides the tip.
                long leftSeconds = (endTimestamp - System.currentTimeMillis()) / 1000;
                //RunOnUIThread
                if (null != mMainHandler) {
                    mMainHandler.post(() -> {
                        // The check runs in the posted runnable, so the timer is cancelled and the
                        // layout hidden on the Handler's thread.
                        if (leftSeconds <= 0) {
                            //关闭定时器
                            if (null != mDiscountTimer) {
                                mDiscountTimer.cancel();
                                mDiscountTimer = null;
                            }

                            //隐藏VIP折扣提示
                            if (null != mVipDiscountLayout) {
                                mVipDiscountLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // Example: leftSeconds 3725 gives hours 1, minutes 2 and seconds 5,
                            // shown as "01：02：05". Hours are not capped, so 90000 seconds shows
                            // "25：00：00".
                            long hours = leftSeconds / 60 / 60;
                            long minutes = leftSeconds / 60 % 60;
                            long seconds = leftSeconds % 60;
                            if (null != mVipDiscountCountdownTxtView) {
                                mVipDiscountCountdownTxtView.setText(String.format("%s：%s：%s", (hours < 10 ? "0" + hours : "" + hours), (minutes < 10 ? "0" + minutes : "" + minutes), (seconds < 10 ? "0" + seconds : "" + seconds)));
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Returns at once when the mode is unchanged, so repeated focus events in search mode do not
     * reapply the visibility changes. Content mode hides the panel and cancel button and shows the
     * refresh layout and classify button. Search mode does the opposite.
     */
    private void switchMode(int mode) {
        if (mMode == mode) {
            return;
        }

        mMode = mode;
        if (MODE_CONTENT == mode) {
            mSearchHistoryLayout.setVisibility(View.GONE);
            // 设置刷新控件
            mContentRefreshLayout.setVisibility(View.VISIBLE);
            mClassifyImgView.setVisibility(View.VISIBLE);
            mCancelTxtView.setVisibility(View.GONE);
            if (mEmptyPageCustomView.getVisibility() != View.VISIBLE) {
                mContentRefreshLayout.setVisibility(View.VISIBLE);
            }
        } else if (MODE_SEARCH == mode) {
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
            // 设置刷新控件
            mContentRefreshLayout.setVisibility(View.GONE);
            mClassifyImgView.setVisibility(View.GONE);
            mCancelTxtView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides stopping the timer and hiding the tip, this clears the promotion manager's show
     * flag. Later calls to requestAndSetVipDiscountInfo then return before any network request.
     */
    public void closeVipDiscountCountdownTip() {
        if (null != mDiscountTimer) {
            mDiscountTimer.cancel();
            mDiscountTimer = null;
        }

        if (null != mVipDiscountLayout) {
            mVipDiscountLayout.setVisibility(View.GONE);
        }

        VipPromotionManager.getInstance().setmVipViewShow(false);
    }

    /**
     * The timer is cancelled and the Handler queue emptied before super.onDestroy. Otherwise a
     * pending tick could touch views after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (null != mDiscountTimer) {
            mDiscountTimer.cancel();
            mDiscountTimer = null;
        }
        if (null != mMainHandler) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public int layoutResID() {
        return R.layout.fragment_home;
    }

    /**
     * Binds every view from mContentView and wires its listeners. The callbacks and initData read
     * the fields set here, so this must run before them.
     */
    @Override
    public void initView() {
        super.initView();

        // 查找控件
        mSearchEditText = (EditText) mContentView.findViewById(R.id.et_search);
        mClearTextImgView = (ImageView) mContentView.findViewById(R.id.imgv_clear_text);
        mSearchHistoryLayout = (LinearLayout) mContentView.findViewById(R.id.llayout_search_history);
        mSearchHistoryTitleTxtView = (TextView) mContentView.findViewById(R.id.txt_search_history_title);
        mSearchHistoryRecyView = (RecyclerView) mContentView.findViewById(R.id.recyv_search_history_content);
        mClassifyImgView = (ImageView) mContentView.findViewById(R.id.imgv_classify);
        mCancelTxtView = (TextView) mContentView.findViewById(R.id.txt_cancel);
        mVipDiscountLayout = (LinearLayout) mContentView.findViewById(R.id.llayout_vip_discount);
        mVipDiscountDescTxtView = (TextView) mContentView.findViewById(R.id.txt_vip_discount_desc);
        mVipDiscountCountdownTxtView = (TextView) mContentView.findViewById(R.id.txt_vip_discount_countdown);
        mContentRefreshLayout = (SmartRefreshLayout) mContentView.findViewById(R.id.srlayout_content_refresh);
        mContentEntryRecyView = (RecyclerView) mContentView.findViewById(R.id.recyv_content_entry);
        mEmptyPageCustomView = (EmptyPageView) mContentView.findViewById(R.id.customv_empty_page);

        // 设置监听
        mClearTextImgView.setOnClickListener(this);
        mCancelTxtView.setOnClickListener(this);
        mClassifyImgView.setOnClickListener(this);
        mVipDiscountLayout.setOnClickListener(this);
        mSearchHistoryLayout.setOnClickListener(this);
        mContentView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);
        mContentView.findViewById(R.id.imgv_create_design).setOnClickListener(this);

        //设置搜索Hint文本
        String hintText = AppConfigManager.getInstance().getSearchKeyword();
        if (!TextUtils.isEmpty(hintText)) {
            mSearchEditText.setHint(hintText);
        }

        //设置搜索Edit的监听
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.setOnFocusChangeListener(this);

        //设置搜索记录RecyclerView
        mSearchHistoryAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.getWHITE_THEME());
        //Item点击事件监听器
        mSearchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEventNotify(RecyclerView.ViewHolder holder, String eventType, View eventView, Object eventInfo, int position) {
                // ItemView点击
                if (TextUtils.equals("click", eventType)) {
                    // The position is read from the holder at click time, so it matches the
                    // current data after the list changes. A null model is skipped.
                    int adapterPosition = holder.getAdapterPosition();
                    ISearchHistoryModel historyModel = mSearchHistoryAdapter.getData(adapterPosition);
                    if (null != historyModel) {
                        String keyWord = historyModel.getHistory();
                        // History is saved before launching, so the keyword tops the next history
                        // load. Leaving search mode and clearing focus means the feed is showing
                        // when the user returns.
                        saveSearchHistory(keyWord);
                        switchMode(MODE_CONTENT);
                        mSearchEditText.clearFocus();
                        TemplateSearchActivity.launchActivity(getContext(), keyWord, 2, 1);
                    }
                }
            }
        });
        mSearchHistoryRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mSearchHistoryRecyView.setAdapter(mSearchHistoryAdapter);

        //监听刷新和加载事件
        mContentRefreshLayout.setOnLoadMoreListener(this);
        mContentRefreshLayout.setOnRefreshListener(this);

        //设置模板分栏RecyclerView
        mContentEntryAdapter = new HomeContentEntryAdapter();
        //如果是审核版本，则不显示Banner内容
        mContentEntryAdapter.setBannerVisible(!AppConfigManager.getInstance().isExamine());
        mContentEntryAdapter.setOnContentClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mContentEntryRecyView.setLayoutManager(linearLayoutManager);
        mContentEntryRecyView.setAdapter(mContentEntryAdapter);
        mContentEntryRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 累计滚动距离超过两屏内容高度时，非VIP用户弹出解锁提示(只弹一次)
                mContentRecyViewScrollDy += dy;
                int scrolledDistance = (QMUIDisplayHelper.getScreenHeight(getContext()) - ScreenUtil.getNavMenuHeightEx(getContext()) - ScreenUtil.dp2px(51)) * 2;
                if (mContentRecyViewScrollDy >= scrolledDistance && AppConfigManager.getInstance().enableVipUnlockPrompt() && !mIsShowedUnlockWindow && !UserCache.getInstance().isVip() && null != mContentView) {
                    // The flag is set before showing, so later scroll events cannot open a second
                    // window.
                    mIsShowedUnlockWindow = true;
                    UnlockPromptWindow unlockPromptWindow = new UnlockPromptWindow(getContext());
                    // Anchored to the bottom of the root view and raised by 62 dp, plus the nav
                    // menu height when it is positive.
                    int offset = ScreenUtil.dp2px(62);
                    int navMenuHeight = ScreenUtil.getNavMenuHeightEx(getContext());
                    if (navMenuHeight > 0) {
                        offset += navMenuHeight;
                    }
                    unlockPromptWindow.showAtLocation(mContentView, Gravity.BOTTOM, 0, offset);
                }
            }
        });

        // Retrying from the empty page runs a full refresh: banners and category page 1.
        mEmptyPageCustomView.setOnActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh(mContentRefreshLayout);
            }
        });
    }

    /**
     * Loads the feed without a user pull and asks for the discount tip. Both rely on the views
     * bound in initView.
     */
    @Override
    public void initData() {
        super.initData();
        // 触发刷新
        onRefresh(mContentRefreshLayout);

        // 展示优惠码信息
        requestAndSetVipDiscountInfo();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Ids without a branch are ignored.
        int viewId = v.getId();
        if (R.id.imgv_clear_text == viewId) {
            this.onClearTextClick();
        } else if (R.id.txt_cancel == viewId) {
            this.onCancelClick();
        } else if (R.id.imgv_classify == viewId) {
            this.onClassifyClick();
        } else if (R.id.llayout_vip_discount == viewId) {
            this.onVipDiscountClick();
        } else if (R.id.imgv_vip_discount_close == viewId) {
            this.onVipDiscountCloseClick();
        } else if (R.id.llayout_search_history == viewId) {
            this.onSearchHistoryLayoutClick();
        } else if (R.id.imgv_create_design == viewId) {
            this.onCreateClick();
        }
    }

    public void onCreateClick() {
        // 打开初始化界面
        DesignSizeSelectionDialog.showDialog(getChildFragmentManager(), 0);
    }

    /**
     * Tapping the panel background only hides the keyboard. The focus and the mode stay the same.
     */
    public void onSearchHistoryLayoutClick() {
        InputMethodUtils.hideKeyBoard(getLifecycleActivity());
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // 加载更多
        requestTemplateList();
    }

    /**
     * The two requests run at the same time, and both call finishRefresh, so the first to finish
     * ends the refresh animation. The page is reset to 1 before the request, so its reply replaces
     * the categories instead of being appended.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Banner信息
        requestBannerList();

        // 设置模板
        if (null != mContentEntryAdapter) {
            mContentEntryAdapter.clearTemplateCachePool();
        }
        mReqCategoryPageNumber = 1;
        requestTemplateList();
    }

    /**
     * Setting empty text triggers afterTextChanged, which hides this button and reloads the
     * history.
     */
    public void onClearTextClick() {
        mSearchEditText.setText("");
    }

    public void onClassifyClick() {
        // Debounce: a click within 1000 ms of the last recorded click is dropped but still updates
        // the timestamp. Example: clicks at 0 s (launches), 0.6 s (dropped), 1.3 s (dropped, 0.7 s
        // after 0.6 s) and 2.4 s (launches).
        if ((System.currentTimeMillis() - mClassifyViewLastClickTime) < 1000f) {
            //间隔小于1000毫秒，直接返回
            mClassifyViewLastClickTime = System.currentTimeMillis();
            return;
        }

        mClassifyViewLastClickTime = System.currentTimeMillis();
        TemplateSearchActivity.launchActivity(getContext());
    }

    /**
     * The mode switches first. setText("") then runs afterTextChanged, which loads history into
     * the now hidden panel. Focus is cleared last, and onFocusChange acts only when focus is
     * gained.
     */
    public void onCancelClick() {
        switchMode(MODE_CONTENT);
        InputMethodUtils.hideKeyBoard(getLifecycleActivity());
        mSearchEditText.setText("");
        mSearchEditText.clearFocus();
    }

    /**
     * Opens the VIP page with a source tag and then closes the tip. That also clears the promotion
     * flag, so the tip is not requested again.
     */
    public void onVipDiscountClick() {
        StartUtil.startVipActivity(getLifecycleActivity(), "vippage_home_discount_countdown_tip");
        closeVipDiscountCountdownTip();
    }

    public void onVipDiscountCloseClick() {
        closeVipDiscountCountdownTip();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for every edit, including the setText("") calls in onClearTextClick, onCancelClick
        // and onEditorAction. Empty text shows history; any other text fetches suggestions.
        String keyWord = mSearchEditText.getText().toString();
        if (TextUtils.isEmpty(keyWord)) {
            mClearTextImgView.setVisibility(View.GONE);
            //加载搜索历史
            loadSearchHistory();
        } else {
            mClearTextImgView.setVisibility(View.VISIBLE);

            //搜索关联关键字
            requestTemplateSearchList(keyWord);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_SEARCH is consumed. Other actions return false, so the widget's default
        // handling goes on.
        boolean ret = false;
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            //搜索
            ret = true;
            String keyWord = mSearchEditText.getText().toString();
            if (TextUtils.isEmpty(keyWord)) {
                //使用hint给的关键字
                keyWord = mSearchEditText.getHint().toString();
            }

            // The keyword is the typed text, or the hint if nothing was typed. When both are
            // empty, the method returns false and nothing is launched.
            if (TextUtils.isEmpty(keyWord)) {
                return false;
            }

            InputMethodUtils.hideKeyBoard(v);
            // Clearing the box after a search goes through afterTextChanged and reloads history.
            // The mode stays in search.
            mSearchEditText.setText("");
            TemplateSearchActivity.launchActivity(getContext(), keyWord, 2, 1);
        }

        return ret;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus has an effect. Losing focus keeps search mode, which ends through
        // cancel or a history item click.
        if (v == mSearchEditText) {
            if (hasFocus) {
                switchMode(MODE_SEARCH);

                //加载搜索历史记录
                loadSearchHistory();
            }
        }
    }

    @Override
    public void onBannerContentClick(BannerContent bannerContent) {
        if (null == bannerContent) {
            return;
        }

        // Dispatches on banner type, and types not handled below are ignored. Type 1 opens the url
        // with the banner name as title when the url is not empty. Type 2 opens a tag-group
        // search. Type 4 runs a function.
        int type = bannerContent.type;
        if (1 == type) {
            //Web内容
            String url = bannerContent.content.get("url").getAsString();
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.launchActivity(getContext(), bannerContent.name, url);
            }
        } else if (2 == type) {
            //模板标签组
            int materialType = bannerContent.content.get("materialType").getAsInt();
            int templateType = 1;
            if (bannerContent.content.has("templateType")) {
                templateType = bannerContent.content.get("templateType").getAsInt();
            }
            String tagGroupId = bannerContent.content.get("tagGroupId").getAsString();
            // ！！注意这里的类型都要转换一下
            int pageIndex = 1 == templateType ? 0 : 1;
            if (1 == materialType) {
                TemplateSearchActivity.launchActivity(getContext(), tagGroupId, 1, 1, pageIndex, false);
            }
        } else if (4 == type) {
            //功能
            int functionType = bannerContent.content.get("functionType").getAsInt();
            // These four AI function types open AICreatorActivity. Every other function type goes
            // through FunctionManager.executeFunction.
            if (FunctionManager.FUNCTION_TYPE_AI_BACKGROUND == functionType
                    || FunctionManager.FUNCTION_TYPE_AI_PAINTING == functionType
                    || FunctionManager.FUNCTION_TYPE_AI_FILTER == functionType
                    || FunctionManager.FUNCTION_TYPE_AI_WRITING == functionType) {
                AICreatorActivity.launchActivity(getLifecycleActivity(), functionType);
            } else {
                FunctionManager.getInstance().executeFunction(getLifecycleActivity(), functionType);
            }
        }
    }

    @Override
    public void onFunctionContentClick(FunctionContent functionContent) {
        if (null == functionContent) {
            return;
        }

        FunctionManager.getInstance().executeFunction(getLifecycleActivity(), functionContent.type);
    }

    @Override
    public void onTemplateCategroyClick(DesignTemplateCategory designTemplateCategory) {
        if (null == designTemplateCategory) {
            return;
        }

        // Uses the same mapping as tag-group banners: templateType 1 gives pageIndex 0, anything
        // else gives 1. The category's searchName is the query.
        int pageIndex = 1 == designTemplateCategory.templateType ? 0 : 1;
        TemplateSearchActivity.launchActivity(getContext(), designTemplateCategory.searchName, 1, 1, pageIndex, false);
    }

    @Override
    public void onTemplateContentClick(DesignTemplateContent designTemplateContent) {
        if (null == designTemplateContent) {
            return;
        }

        // One listener serves both detail endpoints. On success it opens the edit preview dialog,
        // treated as static when the result type is 1. A failed response toasts the server
        // message, and a request error toasts a generic message.
        ApiListener<BaseResponse<DesignTemplateContent>> apiListener = new ApiListener<BaseResponse<DesignTemplateContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showShort(R.string.unknown_error);
            }

            @Override
            public void onResponse(BaseResponse<DesignTemplateContent> baseResponse) {
                if (null == baseResponse) {
                    return;
                }

                if (baseResponse.isSucceed()) {
                    boolean isStaticTemplate;
                    isStaticTemplate = 1 == baseResponse.getResult().type;
                    EditManager.getInstance().showDesignPreviewDialogForEdit(getChildFragmentManager(), baseResponse.getResult(), 0, 0, true, isStaticTemplate, null);
                } else {
                    ToastUtil.showShort(baseResponse.getMsg());
                }
            }
        };

        // Design types 1 and 2 use the V2 template detail endpoint and type 3 uses the H5 detail
        // endpoint. Any other type sends no request.
        if (1 == designTemplateContent.getDesignType() || 2 == designTemplateContent.getDesignType()) {
            //原创内容、模板内容
            Api.getInstance().getTemplateDetailV2(designTemplateContent.templateId).subscribe(apiListener);
        } else if (3 == designTemplateContent.getDesignType()) {
            //H5动画模板
            Api.getInstance().getH5TemplateDetail(designTemplateContent.templateId).subscribe(apiListener);
        }
    }

    /**
     * Shows the discount tip only outside the overseas build and while the promotion manager's
     * show flag is set. isDiscount() is sent with the price request and is compared with 1 for
     * each combo.
     */
    public void requestAndSetVipDiscountInfo() {
        // 海外版本不需要请求
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            return;
        }

        if (!VipPromotionManager.getInstance().ismVipViewShow()) {
            return;
        }

        // 获取VIP价格列表
        Api.getInstance().getVipPriceList(0, VipPromotionManager.getInstance().isDiscount()).subscribe(new ApiListener<BaseListResponse<VipComboContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseListResponse<VipComboContent> baseListResponse) {
                if (null == baseListResponse) {
                    return;
                }

                if (baseListResponse.isSucceed()) {
                    List<VipComboContent> vipComboContentList = baseListResponse.getResultList().getList();
                    if (null == vipComboContentList || vipComboContentList.isEmpty()) {
                        return;
                    }

                    boolean isVipDiscountShow = false;
                    // While isDiscount() is 1, every combo with a non-empty discount stores its
                    // discount, so the last such combo's value is kept. Only the first one starts
                    // the countdown. Example: discounts "", "0.8" and "0.7" store "0.7", and the
                    // tip is built from "0.8".
                    for (VipComboContent vipComboContent : vipComboContentList) {
                        if (!TextUtils.isEmpty(vipComboContent.discount)) {
                            if (VipPromotionManager.getInstance().isDiscount() == 1) { //设置会员折扣
                                VipPromotionManager.getInstance().setDiscountValue(vipComboContent.discount);

                                if (!isVipDiscountShow) {
                                    isVipDiscountShow = true;

                                    // 获取折扣结束时间
                                    long discountEndTimestamp = PreferenceUtil.getLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1L);

                                    // 显示优惠信息
                                    setVipDiscountInfo(vipComboContent.discount, vipComboContent.price, discountEndTimestamp);
                                }
                            }
                        }
                    }

                    // Hides the tip when no combo started a countdown, including when isDiscount()
                    // is not 1.
                    if (!isVipDiscountShow && null != mVipDiscountLayout) {
                        mVipDiscountLayout.setVisibility(View.GONE);
                    }
                } else if (!TextUtils.isEmpty(baseListResponse.getMsg())) {
                    ToastUtil.showShort(baseListResponse.getMsg());
                }
            }
        });
    }
}
