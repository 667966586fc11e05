/*
 * Drives the poster app's home screen, which switches between a content mode and a search mode.
 * Content mode shows banners, recent functions and paged template categories; search mode shows
 * saved search history or live suggestions. Api observables report to ApiListener callbacks, which
 * fill a HomeContentEntryAdapter or a SearchHistoryAdapter and end the SmartRefreshLayout's
 * refresh or load-more state. Focusing the search box enters search mode, typing requests
 * suggestions, and choosing one or pressing search opens TemplateSearchActivity. A Timer ticks
 * each second and posts to a Handler to update a VIP discount countdown. The callbacks share the
 * mode, the next category page and the summed scroll distance that triggers a one-time unlock
 * prompt.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.activity.AICreatorActivity;
import com.elrebex.base.activity.MainActivityForPoster;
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
 * Implements the listener interfaces itself, so onClick dispatches on view id and the search box
 * sends its text, editor-action and focus events here. The refresh layout and the content adapter
 * also call back into this instance.
 */
public class HomeFragmentForPoster extends BaseFragment implements OnLoadMoreListener, OnRefreshListener, TextWatcher, TextView.OnEditorActionListener, View.OnClickListener, View.OnFocusChangeListener, HomeContentEntryAdapter.OnContentClickListener {
    /*页面显示状态*/
    public static final int MODE_CONTENT = 0;
    public static final int MODE_SEARCH = 1;

    /**
     * Current display mode, starting in MODE_CONTENT. Only switchMode changes it. Search responses
     * also read it to drop results that arrive after the user has left search mode.
     */
    private int mMode = MODE_CONTENT;

    private EditText mSearchEditText;//搜索编辑框
    private ImageView mClearTextImgView;//清除文字Btn
    private LinearLayout mSearchHistoryLayout;//搜索历史Layout
    private TextView mSearchHistoryTitleTxtView;//搜索历史标题
    private RecyclerView mSearchHistoryRecyView;//搜索历史RecyclerView
    private ImageView mVipImgView;//VIP
    private TextView mCancelTxtView;//取消
    private LinearLayout mVipDiscountLayout;//限时优惠
    private TextView mVipDiscountDescTxtView;//优惠描述
    private TextView mVipDiscountCountdownTxtView;//优惠倒计时
    private ImageView mCreateImgView;//创建

    private SmartRefreshLayout mContentRefreshLayout;//内容关联的RefreshLayout
    private RecyclerView mContentEntryRecyView;//内容入口RecyclerView
    private EmptyPageView mEmptyPageCustomView;//获取数据失败显示的页面
    private HomeContentEntryAdapter mContentEntryAdapter;//内容入口Adapter
    private SearchHistoryAdapter mSearchHistoryAdapter;//搜索关键字记录Adapter

    /**
     * Next page of categories to request, 20 per page. onRefresh resets it to 1 so the adapter's
     * list is replaced, and each non-empty response increments it so onLoadMore appends the
     * following page. An empty or failed response leaves it unchanged, so the next load more asks
     * for the same page again.
     */
    private int mReqCategoryPageNumber = 1;//请求分类列表页面号

    /**
     * Created lazily in setVipDiscountInfo with the no-argument constructor, so it binds to the
     * looper of the thread that first calls that method. The timer thread posts countdown updates
     * through it, and onDestroy removes its pending posts.
     */
    private Handler mMainHandler = null;//主线程Handler
    /**
     * At most one countdown timer runs at a time. setVipDiscountInfo cancels the previous one
     * before scheduling a new one. The timer is also cancelled and set to null on expiry, when the
     * tip is closed and in onDestroy.
     */
    private Timer mDiscountTimer = null;//计时器

    /**
     * Net vertical scroll of the content list, summed from every onScrolled dy, so scrolling back
     * up lowers it. Nothing in this class resets it, including a refresh.
     */
    private int mContentRecyViewScrollDy = 0;//内容View滚动距离
    /**
     * Set once the unlock prompt has been shown and never cleared, so the prompt appears at most
     * once per fragment instance.
     */
    private boolean mIsShowedUnlockWindow = false;//是否显示过解锁提示Window


    /**
     * 加载搜索的历史记录
     **/
    private void loadSearchHistory() {
        //显示标题
        mSearchHistoryTitleTxtView.setVisibility(View.VISIBLE);

        //按搜索时间倒序查询历史记录
        List<TemplateSearchHistoryModel> templateSearchHistoryModels = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        // The same adapter also holds search suggestions, so setData here swaps suggestions back
        // for stored history, newest first. A null query result leaves whatever the adapter showed
        // last.
        if (mSearchHistoryAdapter != null && templateSearchHistoryModels != null) {
            mSearchHistoryAdapter.setData(templateSearchHistoryModels);
        }
    }

    /**
     * 请求横幅数据
     **/
    private void requestBannerList() {
        // Both completion and error end the pull-to-refresh state, because onRefresh starts this
        // request together with requestTemplateList and either may finish last.
        Api.getInstance().getBannerList().subscribe(new ApiListener<BaseListResponse<BannerContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                mContentRefreshLayout.finishRefresh();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                mContentRefreshLayout.finishRefresh();
            }

            @Override
            public void onResponse(BaseListResponse<BannerContent> response) {
                if (response != null && response.isSucceed() && response.getResultList() != null) {
                    List<BannerContent> bannerInfos = response.getResultList().getList();
                    if (mContentEntryAdapter != null && bannerInfos != null) {
                        //过滤功能类型
                        List<BannerContent> filterBannerInfos = new ArrayList<>();
                        for (BannerContent bannerInfo : bannerInfos) {
                            // Only type-4 banners carry a functionType to check. AI painting and
                            // AI writing banners are kept only when the app config enables that
                            // feature, and the continue skips the unconditional add below. Every
                            // other banner, including other type-4 functions, is kept.
                            if (4 == bannerInfo.type) {
                                int functionType = bannerInfo.content.get("functionType").getAsInt();
                                if (FunctionManager.FUNCTION_TYPE_AI_PAINTING == functionType) {
                                    if (AppConfigManager.getInstance().enableAIPainting()) {
                                        filterBannerInfos.add(bannerInfo);
                                    }
                                    continue;
                                } else if (FunctionManager.FUNCTION_TYPE_AI_WRITING == functionType) {
                                    if (AppConfigManager.getInstance().enableAIWriting()) {
                                        filterBannerInfos.add(bannerInfo);
                                    }
                                    continue;
                                }
                            }
                            //添加不需要过滤的Banner
                            filterBannerInfos.add(bannerInfo);
                        }
                        // The filtered list replaces the adapter's banners even when filtering
                        // leaves it empty.
                        mContentEntryAdapter.setBannerInfos(filterBannerInfos);
                    }
                }
            }
        });
    }

    /**
     * 请求模板分类列表
     **/
    private void requestTemplateList() {
        //是否为应用首次打开
        boolean showRecommend = BaseApplication.getDefaultApplication().isAppFirstOpen();
        // Requests page mReqCategoryPageNumber with 20 categories per page and passes the app's
        // first-open flag as showRecommend.
        Api.getInstance().getHomeTemplateCategoryList(mReqCategoryPageNumber, 20, showRecommend).subscribe(new ApiListener<BaseListResponse<DesignTemplateCategory>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // The template request also ends pull-to-refresh, because onRefresh starts it
                // alongside the banner request.
                mContentRefreshLayout.finishRefresh();
                mContentRefreshLayout.finishLoadMore();

                // Any completed request shows the list and hides the error page, undoing an
                // earlier onError, even when the response was empty or unsuccessful.
                mContentEntryRecyView.setVisibility(View.VISIBLE);
                mEmptyPageCustomView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                mContentRefreshLayout.finishRefresh();
                mContentRefreshLayout.finishLoadMore();

                // On failure the list is hidden and the empty page is shown in its error state.
                // Its action button calls onRefresh, which restarts from page 1.
                mContentEntryRecyView.setVisibility(View.GONE);
                mEmptyPageCustomView.setVisibility(View.VISIBLE);
                mEmptyPageCustomView.setIsError(true);
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                if (response != null && response.isSucceed() && response.getResultList() != null) {
                    List<DesignTemplateCategory> templateCategorys = response.getResultList().getList();
                    // An empty page counts as the end of the data: nothing is added and the page
                    // number stays where it is.
                    if (templateCategorys != null && !templateCategorys.isEmpty()) {
                        //根据是否开放H5控制分类显示
                        if (!AppConfigManager.getInstance().enableH5()) {
                            Iterator<DesignTemplateCategory> iterator = templateCategorys.iterator();
                            while (iterator.hasNext()) {
                                DesignTemplateCategory templateCategory = iterator.next();
                                if (2 == templateCategory.templateType) {
                                    iterator.remove();
                                }
                            }
                        }

                        if (mContentEntryAdapter != null) {
                            //添加数据
                            if (1 == mReqCategoryPageNumber) {
                                mContentEntryAdapter.setTemplateCategorys(templateCategorys);
                            } else {
                                mContentEntryAdapter.addTemplateCategorys(templateCategorys);
                            }
                        }
                        mReqCategoryPageNumber++;
                    }
                }
            }
        });
    }

    /**
     * 请求模板搜索列表
     **/
    private void requestTemplateSearchList(String key) {
        // Called from afterTextChanged on each edit, so several requests can be in flight at once.
        Api.getInstance().getTemplateSearchList(key).subscribe(new ApiListener<BaseListResponse<DesignTemplateSearchInfo>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateSearchInfo> response) {
                // Drops a response that arrives after the user left search mode or changed the
                // text, so only the reply for the current query updates the list. For example,
                // typing "ab" quickly sends requests for "a" and then "ab". A late reply for "a"
                // is ignored because it no longer matches the box.
                if (mMode != MODE_SEARCH || !TextUtils.equals(key, mSearchEditText.getText().toString())) {
                    return;
                }
                if (response != null && response.isSucceed() && response.getResultList() != null) {
                    //显示搜索历史
                    mSearchHistoryLayout.setVisibility(View.VISIBLE);
                    mSearchHistoryTitleTxtView.setVisibility(View.GONE);

                    //更新数据
                    List<DesignTemplateSearchInfo> designTemplateSearchInfos = response.getResultList().getList();
                    if (mSearchHistoryAdapter != null) {
                        mSearchHistoryAdapter.setData(designTemplateSearchInfos);
                    }
                }
            }
        });
    }

    /**
     * 保存搜索历史,
     *  根据key的索引来看，如果有的话更新
     */
    private void saveSearchHistory(String keyStr) {
        TemplateSearchHistoryModel templateKeyInfo = new TemplateSearchHistoryModel();
        templateKeyInfo.setKeyWord(keyStr);
        templateKeyInfo.setSearchTime(System.currentTimeMillis());
        // LitePal's saveOrUpdate updates the row whose keyWord matches and inserts a new row only
        // when none does. Repeating a keyword therefore refreshes its searchTime and moves it to
        // the top of loadSearchHistory's list instead of adding a duplicate.
        templateKeyInfo.saveOrUpdate("keyWord=?", keyStr);
    }



    /**
     * 设置VIP优惠信息
     **/
    private void setVipDiscountInfo(String discount, String price, long endTimestamp) {
        //显示特惠区域
        if (mVipDiscountLayout != null) {
            // The tip is made visible before its text is set and is hidden again when the
            // countdown reaches zero.
            mVipDiscountLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(discount)) {
            //显示折扣
            if (mVipDiscountDescTxtView != null) {
                if (!BaseApplication.getDefaultApplication().isOverseasVersion()) {
                    // The discount is a fraction string multiplied by 10 and truncated, so "0.8"
                    // shows as 8 and "0.75" as 7. A string that is not a number makes
                    // Float.parseFloat throw NumberFormatException. The overseas build sets the
                    // string resource as it is, with no discount value.
                    int discountValue = (int) (Float.parseFloat(discount) * 10);
                    mVipDiscountDescTxtView.setText(String.format(getString(R.string.vip_time_limit_discount_format), discountValue));
                } else {
                    mVipDiscountDescTxtView.setText(R.string.vip_time_limit_discount_format);
                }
            }
        }
        //取消原有的计时器
        if (mDiscountTimer!=null){
            mDiscountTimer.cancel();
            mDiscountTimer = null;
        }

        if (mMainHandler == null) {
            mMainHandler = new Handler();
        }
        //进行倒计时操作
        mDiscountTimer = new Timer();
        // Scheduled with no delay and a one-second period, so the first tick runs at once. run
        // executes on the Timer's own thread, so it only computes the remaining seconds and posts
        // the view update to mMainHandler.
        mDiscountTimer.schedule(new TimerTask() {
            private void updateCountdown(long seconds) {
                // Once the end time has passed, the timer stops and the tip hides. This includes
                // the -1 default used when no end timestamp is stored, which ends the countdown on
                // the first tick.
                if (seconds <= 0) {
                    if (mDiscountTimer != null) {
                        mDiscountTimer.cancel();
                        mDiscountTimer = null;
                    }
                    if (mVipDiscountLayout != null) {
                        mVipDiscountLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Splits the remaining seconds into zero-padded hours, minutes and seconds.
                    // For 3725 seconds this gives 1, 62 % 60 = 2 and 5, shown as 01：02：05. Hours
                    // are not capped at 23, so 100 hours shows as 100.
                    long hours = seconds / 3600;
                    long minute = seconds / 60 % 60;
                    long second = seconds % 60;
                    if (mVipDiscountCountdownTxtView != null) {
                        mVipDiscountCountdownTxtView.setText(String.format("%s：%s：%s", hours < 10 ? "0" + hours : "" + hours,
                                minute < 10 ? "0" + minute : "" + minute, second < 10 ? "0" + second : "" + second));
                    }
                }
            }

            @Override
            public void run() {
                // Remaining whole seconds, truncated toward zero. Less than one second left, or a
                // small overrun, becomes 0 and ends the countdown.
                long displayTime = (endTimestamp - System.currentTimeMillis()) / 1000;
                if (mMainHandler != null) {
                    mMainHandler.post(() -> updateCountdown(displayTime));
                }
            }
        }, 0, 1000);
    }

    private void switchMode(int mode) {
        // Switching to the current mode does nothing, so repeated focus events do not toggle the
        // views again.
        if (mMode == mode) {
            return;
        }
        mMode = mode;
        if (mMode == MODE_CONTENT) {
            //隐藏搜索历史相关
            mSearchHistoryLayout.setVisibility(View.GONE);
            mContentRefreshLayout.setVisibility(View.VISIBLE);

            //显示VIP图标，隐藏取消按钮
            mVipImgView.setVisibility(View.VISIBLE);
            mCancelTxtView.setVisibility(View.GONE);
            mCreateImgView.setVisibility(View.VISIBLE);

            if (mEmptyPageCustomView.getVisibility() != View.VISIBLE){
                mContentRefreshLayout.setVisibility(View.VISIBLE);
            }
        } else if (MODE_SEARCH == mode) {

            // Search mode hides the content list and the VIP and create buttons, and shows the
            // cancel button that returns to content mode.
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
            mContentRefreshLayout.setVisibility(View.GONE);

            mVipImgView.setVisibility(View.GONE);
            mCancelTxtView.setVisibility(View.VISIBLE);
            mCreateImgView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新功能列表
     **/
    private void updateFunctionList() {
        // Rebuilt from FunctionManager's recent-function list. Called from initData and again on
        // login, logout, user-info and recent-tool events.
        List<FunctionContent> functionContents = FunctionManager.getInstance().getRecentFunctionList(getContext());
        if (mContentEntryAdapter != null && functionContents != null) {
            mContentEntryAdapter.setFunctionInfos(functionContents);
        }
    }

    /**
     * 文本内容改变这个方法返回已经输入完毕之后的内容
     **/
    @Override
    public void afterTextChanged(Editable editable) {
        String text = mSearchEditText.getText().toString();
        // Clearing the box hides the clear button and reloads stored history instead of requesting
        // suggestions. This happens whether the user deletes the text or it is cleared by
        // onClearTextClick, onCancelClick or onEditorAction.
        if (TextUtils.isEmpty(text)) {
            mClearTextImgView.setVisibility(View.GONE);
            loadSearchHistory();
            return;
        }
        mClearTextImgView.setVisibility(View.VISIBLE);
        //输入文本后调用该方法
        requestTemplateSearchList(text);
    }

    /**
     * 文本改变前
     **/
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * 文本改变
     **/
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Besides stopping the timer and hiding the tip, this clears the promotion manager's show
     * flag, which makes later requestAndSetVipDiscountInfo calls return early.
     */
    public void closeVipDiscountCountdownTip() {
        if (mDiscountTimer != null) {
            mDiscountTimer.cancel();
            mDiscountTimer = null;
        }
        if (mVipDiscountLayout != null) {
            mVipDiscountLayout.setVisibility(View.GONE);
        }
        VipPromotionManager.getInstance().setmVipViewShow(false);
    }

    @Override
    public void initData() {
        // Runs the same load as pull-to-refresh, so banners and page 1 of the categories load with
        // paging reset. It then fills the recent functions and requests the discount tip.
        super.initData();

        //设置加载数据
        onRefresh(mContentRefreshLayout);

        //更新功能列表
        updateFunctionList();

        //设置优惠信息
        requestAndSetVipDiscountInfo();
    }

    @Override
    public void initView() {
        super.initView();
        mSearchEditText = mContentView.findViewById(R.id.et_search);
        mClearTextImgView = mContentView.findViewById(R.id.imgv_clear_text);
        mSearchHistoryLayout = mContentView.findViewById(R.id.llayout_search_history);
        mSearchHistoryTitleTxtView = mContentView.findViewById(R.id.txt_search_history_title);
        mSearchHistoryRecyView = mContentView.findViewById(R.id.recyv_search_history_content);
        mVipImgView = mContentView.findViewById(R.id.imgv_vip);
        mCancelTxtView = mContentView.findViewById(R.id.txt_cancel);
        mVipDiscountLayout = mContentView.findViewById(R.id.llayout_vip_discount);
        mVipDiscountDescTxtView = mContentView.findViewById(R.id.txt_vip_discount_desc);
        mVipDiscountCountdownTxtView = mContentView.findViewById(R.id.txt_vip_discount_countdown);

        mContentRefreshLayout = mContentView.findViewById(R.id.srlayout_content_refresh);
        mContentEntryRecyView = mContentView.findViewById(R.id.recyv_content_entry);
        mCreateImgView = mContentView.findViewById(R.id.imgv_create);
        mEmptyPageCustomView = mContentView.findViewById(R.id.customv_empty_page);

        //添加点击事件
        mContentView.findViewById(R.id.imgv_mine).setOnClickListener(this);
        mContentView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);
        mClearTextImgView.setOnClickListener(this);
        mCancelTxtView.setOnClickListener(this);
        mVipImgView.setOnClickListener(this);
        mVipDiscountLayout.setOnClickListener(this);
        mCreateImgView.setOnClickListener(this);

        //设置搜索框Hint
        String searchKeyword = AppConfigManager.getInstance().getSearchKeyword();
        // When present, the configured keyword replaces the layout's hint and becomes the query
        // used when search is pressed on an empty box.
        if (!TextUtils.isEmpty(searchKeyword)) {
            mSearchEditText.setHint(searchKeyword);
        }
        //设置搜索框监听
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.setOnFocusChangeListener(this);

        mSearchHistoryAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.getWHITE_THEME());
        mSearchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEventNotify(RecyclerView.ViewHolder viewHolder, String action, View view, Object data, int position) {
                // Only the "click" action is handled. The item is read back by its current adapter
                // position and saved to history. The screen then returns to content mode with
                // focus cleared before TemplateSearchActivity opens with that keyword.
                if(TextUtils.equals("click",action)){
                    int index = viewHolder.getAdapterPosition();
                    ISearchHistoryModel keyInfo = mSearchHistoryAdapter.getData(index);
                    if (null != keyInfo) {
                        saveSearchHistory(keyInfo.getHistory());
                        switchMode(HomeFragmentForPoster.MODE_CONTENT);
                        mSearchEditText.clearFocus();
                        //打开模板搜索页面
                        TemplateSearchActivity.launchActivity(HomeFragmentForPoster.this.getContext(),
                                keyInfo.getHistory(), 2, 1);
                    }
                }
            }
        });
        mSearchHistoryRecyView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mSearchHistoryRecyView.setAdapter(mSearchHistoryAdapter);

        mContentRefreshLayout.setOnLoadMoreListener(this);
        mContentRefreshLayout.setOnRefreshListener(this);

        //设置内容入口Adapter
        boolean isExamine = AppConfigManager.getInstance().isExamine();
        // When isExamine is true, banners are hidden here and the create button is hidden further
        // down.
        mContentEntryAdapter = new HomeContentEntryAdapter();
        mContentEntryAdapter.setBannerVisible(!isExamine);
        mContentEntryAdapter.setOnContentClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mContentEntryRecyView.setLayoutManager(layoutManager);
        mContentEntryRecyView.setAdapter(mContentEntryAdapter);
        mContentEntryRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The threshold is twice the screen height minus the navigation bar and 51 dp.
                // With a 2000 px screen, a 100 px bar and 51 dp equal to 153 px, it is (2000 - 100
                // - 153) * 2 = 3494 px.
                mContentRecyViewScrollDy += dy;
                //首页内容滑动两屏，提示解锁弹框
                int checkScrollDy = (QMUIDisplayHelper.getScreenHeight(HomeFragmentForPoster.this.getContext()) - ScreenUtil.getNavMenuHeightEx(HomeFragmentForPoster.this.getContext()) - ScreenUtil.dp2px(51)) * 2;
                if (mContentRecyViewScrollDy >= checkScrollDy) {
                    // Shown only when the config enables it, it has not been shown before, the
                    // user is not a VIP and the content view exists. The flag is set first, so
                    // later scroll events skip this block.
                    if (AppConfigManager.getInstance().enableVipUnlockPrompt() && !mIsShowedUnlockWindow && !UserCache.getInstance().isVip() && mContentView != null) {
                        mIsShowedUnlockWindow = true;
                        UnlockPromptWindow unlockPromptWindow = new UnlockPromptWindow(HomeFragmentForPoster.this.getContext());
                        // The prompt sits 62 dp above the bottom and is raised by the navigation
                        // bar height when a positive height is reported.
                        int offesetY = ScreenUtil.dp2px(62);
                        int navMenuBottomOffset = ScreenUtil.getNavMenuHeightEx(HomeFragmentForPoster.this.getContext());
                        if (navMenuBottomOffset > 0) {
                            offesetY += navMenuBottomOffset;
                        }
                        unlockPromptWindow.showAtLocation(mContentView, Gravity.BOTTOM, 0, offesetY);
                    }
                }
            }
        });
        //创建按钮
        mCreateImgView.setVisibility(isExamine ? View.GONE : View.VISIBLE);

        mEmptyPageCustomView.setOnActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the error page goes through onRefresh, so paging restarts at page 1
                // and banners reload.
                HomeFragmentForPoster.this.onRefresh(mContentRefreshLayout);
            }
        });
    }

    @Override
    public int layoutResID() {
        return R.layout.fragment_home_for_poster;
    }

    @Override
    public void onDestroy() {
        // Stops the timer and removes callbacks already posted, so no countdown update touches the
        // views after destruction.
        if (mDiscountTimer != null) {
            mDiscountTimer.cancel();
            mDiscountTimer = null;
        }
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBannerContentClick(BannerContent bannerContentInfo) {
        if (bannerContentInfo == null) {
            return;
        }

        int type = bannerContentInfo.type;
        // Type 1 opens the banner's url in a web view titled with the banner name; an empty url
        // does nothing.
        if (1 == type) {
            String url = bannerContentInfo.content.get("url").getAsString();
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.launchActivity(getContext(), bannerContentInfo.name, url);
            }
        } else if (2 == type) {
            //获取素材类型
            int materialType = bannerContentInfo.content.get("materialType").getAsInt();
            //获取模板类型
            int templateType = 1;
            // templateType is optional and defaults to 1, while materialType and tagGroupId are
            // read without a presence check.
            if (bannerContentInfo.content.has("templateType")) {
                templateType = bannerContentInfo.content.get("templateType").getAsInt();
            }
            String templateTagGroupId = bannerContentInfo.content.get("tagGroupId").getAsString();

            // Only materialType 1 opens a template search by tagGroupId, with pageIndex 0 for
            // templateType 1 and 1 otherwise. Other material types do nothing.
            if (1 == materialType) {
                int pageIndex;
                if (1 == templateType) {
                    pageIndex = 0;
                } else {
                    pageIndex = 1;
                }
                //打开模板搜索页面
                TemplateSearchActivity.launchActivity(getContext(), templateTagGroupId, 1, 1, pageIndex, false);
            }
        } else if (4 == type) {
            int functionType = bannerContentInfo.content.get("functionType").getAsInt();
            // The four AI function types open AICreatorActivity, and every other function type
            // goes to FunctionManager.executeFunction. Banner types other than 1, 2 and 4 are
            // ignored.
            if (FunctionManager.FUNCTION_TYPE_AI_PAINTING == functionType
                    || FunctionManager.FUNCTION_TYPE_AI_WRITING == functionType
                    || FunctionManager.FUNCTION_TYPE_AI_BACKGROUND == functionType
                    || FunctionManager.FUNCTION_TYPE_AI_FILTER == functionType) {
                AICreatorActivity.launchActivity(getLifecycleActivity(), functionType);
            } else {
                FunctionManager.getInstance().executeFunction(getLifecycleActivity(), functionType);
            }
        }
    }

    @Override
    public void onFunctionContentClick(FunctionContent functionContentInfo) {
        if (functionContentInfo == null) {
            return;
        }

        FunctionManager.getInstance().executeFunction(getLifecycleActivity(), functionContentInfo.type);
    }

    @Override
    public void onTemplateCategroyClick(DesignTemplateCategory designTemplateCategory) {
        if (designTemplateCategory == null) {
            return;
        }
        // pageIndex is 0 for templateType 1 and 1 for any other type, the same rule the banner
        // click uses.
        int pageIndex = 1;
        if (1 == designTemplateCategory.templateType) {
            pageIndex = 0;
        }
        //打开模板搜索页面
        TemplateSearchActivity.launchActivity(getContext(), designTemplateCategory.searchName, 1, 1, pageIndex, false);
    }

    @Override
    public void onTemplateContentClick(DesignTemplateContent designTemplateInfo) {
        if (designTemplateInfo == null) {
            return;
        }

        // One listener serves both detail requests. A successful response opens the preview dialog
        // for editing and treats result type 1 as paid. An unsuccessful response shows its
        // message, and an error shows a generic toast.
        ApiListener apiListener = new ApiListener<BaseResponse<DesignTemplateContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);

                ToastUtil.showShort(R.string.unknown_error);
            }

            @Override
            public void onResponse(BaseResponse<DesignTemplateContent> response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed()) {
                    boolean isPaid = (1 == response.getResult().type);
                    EditManager.getInstance().showDesignPreviewDialogForEdit(getChildFragmentManager(), response.getResult(),
                            0, 0, true, isPaid, null);
                } else {
                    ToastUtil.showShort(response.getMsg());
                }
            }
        };
        // Design types 1 and 2 load their detail through getTemplateDetailV2 and type 3 through
        // getH5TemplateDetail; any other type sends no request.
        if (1 == designTemplateInfo.getDesignType() || 2 == designTemplateInfo.getDesignType()) {
            Api.getInstance().getTemplateDetailV2(designTemplateInfo.templateId).subscribe(apiListener);
        } else if (3 == designTemplateInfo.getDesignType()) {
            Api.getInstance().getH5TemplateDetail(designTemplateInfo.templateId).subscribe(apiListener);
        }
    }

    /******************************** 点击Click相关 *********************************/
    public void onMineClick() {
        // requireActivity throws IllegalStateException when the fragment is not attached. The
        // drawer opens only when the host is a MainActivityForPoster.
        FragmentActivity activity = requireActivity();
        if (activity instanceof MainActivityForPoster) {
            ((MainActivityForPoster) activity).openDrawerLayout();
        }
    }

    public void onClearTextClick() {
        // Triggers afterTextChanged with empty text, which hides the clear button and reloads
        // history.
        mSearchEditText.setText("");
    }

    public void onCancelClick() {
        // Switches mode before clearing the text, so the history reload from afterTextChanged
        // fills the now hidden list. Clearing focus afterwards does not switch the mode again,
        // because onFocusChange reacts only to gaining focus.
        switchMode(MODE_CONTENT);
        InputMethodUtils.hideKeyBoard(getLifecycleActivity());
        mSearchEditText.setText("");
        mSearchEditText.clearFocus();
    }

    public void onVipDiscountClick() {
        //显示VIP界面
        StartUtil.startVipActivity(getLifecycleActivity(), "vippage_home_discount_countdown_tip");
        // The tip is closed after the VIP page starts, which also keeps later discount requests
        // from showing it again.
        closeVipDiscountCountdownTip();
    }

    public void onVipDiscountCloseClick() {
        closeVipDiscountCountdownTip();
    }

    public void onVipClick() {
        StartUtil.startVipActivity(getContext(), "vippage_home_title_bar");
    }

    /**
     * Opens the design size dialog; the create button that leads here is hidden when isExamine is
     * true.
     */
    public void onCreateClick() {
        // 显示选择设计尺寸对话框
        DesignSizeSelectionDialog.showDialog(getChildFragmentManager(), 0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.imgv_mine == id) {
            onMineClick();
        } else if (R.id.imgv_clear_text == id) {
            onClearTextClick();
        } else if (R.id.txt_cancel == id) {
            onCancelClick();
        } else if (R.id.imgv_vip == id) {
            onVipClick();
        } else if (R.id.llayout_vip_discount == id) {
            onVipDiscountClick();
        } else if (R.id.imgv_vip_discount_close == id) {
            onVipDiscountCloseClick();
        } else if (R.id.imgv_create == id) {
            onCreateClick();
        }
    }

    /**
     * 搜索键按下时，以编辑框内容（为空则用Hint）打开模板搜索页面
     **/
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // An empty box falls back to the hint, and if both are empty the action is not consumed.
        // The text is cleared before launching, which reloads history through afterTextChanged.
        // The keyword is not saved to history here, unlike a suggestion click.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            String input = mSearchEditText.getText().toString();
            if (TextUtils.isEmpty(input)) {
                input = mSearchEditText.getHint().toString();
            }

            if (TextUtils.isEmpty(input)) {
                return false;
            }

            //隐藏键盘
            InputMethodUtils.hideKeyBoard(textView);
            mSearchEditText.setText("");

            //打开模板搜索页面
            TemplateSearchActivity.launchActivity(getContext(), input, 2, 1);
            return true;
        }
        return false;
    }

    @Override
    public void onEventReceive(int action, Intent data) {
        super.onEventReceive(action, data);
        // Action 21 re-requests the discount tip. Recent-tool, login, logout and user-info events
        // rebuild the function list.
        if (21 == action) {
            requestAndSetVipDiscountInfo();
        } else if (ReceiverAction.ACTION_UPDATE_RECENT_USED_TOOL == action || ReceiverAction.ACTION_USER_LOGIN == action
                || ReceiverAction.ACTION_USER_LOGIN_OUT == action || ReceiverAction.ACTION_USER_INFO_CHANGED == action) {
            updateFunctionList();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus matters: it enters search mode and shows stored history. Losing focus
        // leaves the mode unchanged, and content mode returns only through cancel or a suggestion
        // click.
        if (view == mSearchEditText && hasFocus) {
            switchMode(MODE_SEARCH);
            //加载搜索历史
            loadSearchHistory();
        }
    }

    @Override
    protected void onFragmentEventReceive(int action, Intent data) {
        super.onFragmentEventReceive(action, data);
    }

    /******************************** 刷新相关 *********************************/
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Loads the page at mReqCategoryPageNumber and appends it unless that number is 1; banners
        // are not reloaded.
        requestTemplateList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        //请求横幅数据
        requestBannerList();
        //清除分类缓存
        if (mContentEntryAdapter != null) {
            // The adapter's template cache is cleared and paging restarts at 1 before the request
            // is sent, so page 1 replaces the list when it arrives.
            mContentEntryAdapter.clearTemplateCachePool();
        }
        mReqCategoryPageNumber = 1;
        requestTemplateList();
    }

    /**
     * 请求和设置VIP优惠
     **/
    public void requestAndSetVipDiscountInfo() {
        // Skipped in the overseas build, and once the promotion manager's show flag is off, as it
        // is after closeVipDiscountCountdownTip.
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            return;
        }

        if (!VipPromotionManager.getInstance().ismVipViewShow()) {
            return;
        }

        // Passes the manager's isDiscount value, which must also equal 1 below for a combo to
        // count.
        Api.getInstance().getVipPriceList(0, VipPromotionManager.getInstance().isDiscount()).subscribe(new ApiListener<BaseListResponse<VipComboContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }

            @Override
            public void onResponse(BaseListResponse<VipComboContent> response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed()) {
                    List<VipComboContent> vipComboContents = response.getResultList().getList();
                    if (vipComboContents != null && !vipComboContents.isEmpty()) {
                        Boolean isDisShow = false;
                        // Every combo with a non-empty discount updates the manager's discount
                        // value, so the last such combo wins there. Only the first one starts the
                        // countdown, using the stored end timestamp, which defaults to -1.
                        for (VipComboContent vipComboContent : vipComboContents) {
                            //有限时优惠，且是限时优惠用户
                            if (!TextUtils.isEmpty(vipComboContent.discount)
                                    && VipPromotionManager.getInstance().isDiscount() == 1) {
                                VipPromotionManager.getInstance().setDiscountValue(vipComboContent.discount);
                                if (!isDisShow) {
                                    long discountEndTimestamp = PreferenceUtil.getLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1);
                                    setVipDiscountInfo(vipComboContent.discount, vipComboContent.price, discountEndTimestamp);
                                    isDisShow = true;
                                }
                            }
                        }

                        // With no qualifying combo the tip is hidden, while an empty list leaves
                        // it as it was.
                        if (!isDisShow) {
                            if (mVipDiscountLayout != null) {
                                mVipDiscountLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        ToastUtil.showShort(response.getMsg());
                    }
                }
            }
        });
    }

}
