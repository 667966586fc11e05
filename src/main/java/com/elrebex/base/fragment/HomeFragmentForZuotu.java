/*
 * Drives the home screen: a pull-to-refresh list of banners, function entries and paged template
 * categories, plus a search bar and search panel over it. initView binds views, adapters and
 * listeners, and initData then calls onRefresh, which requests banners and the first template page
 * in parallel; onLoadMore fetches later pages using mReqCategoryPageNumber. Scrolling adds to
 * mContentRecyViewScrollDy, which decides whether the search bar is collapsed into an icon or
 * revealed with a circular animation, and when a one-time VIP unlock popup appears. Focus or a
 * search tap switches mMode to search, where the panel lists local LitePal history or server
 * suggestions as the text changes. A VIP discount tip runs a Timer whose ticks are posted through
 * mMainHandler to update a countdown.
 */
package com.elrebex.base.fragment;

import android.animation.Animator;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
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
import com.elrebex.base.ui.popupWindow.UnlockPromptOverseasWindow;
import com.elrebex.base.ui.popupWindow.UnlockPromptWindow;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtil;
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
 * The fragment is its own listener for paging, refresh, text, IME actions, clicks, focus and
 * adapter content clicks, so all of these callbacks read and write the same fields below.
 */
public class HomeFragmentForZuotu extends BaseFragment implements OnLoadMoreListener, OnRefreshListener, TextWatcher,
        TextView.OnEditorActionListener, View.OnClickListener, View.OnFocusChangeListener, HomeContentEntryAdapter.OnContentClickListener
{
    // 模式：首页内容展示
    public static final int MODE_CONTENT = 0;
    // 模式：搜索模式
    public static final int MODE_SEARCH = 1;

    /**
     * Current screen mode, changed only through switchMode; late search responses are dropped
     * unless this is still MODE_SEARCH.
     */
    private int mMode = MODE_CONTENT;

    private RecyclerView mContentEntryRecyView; // 首页内容RecyclerView
    private SmartRefreshLayout mContentRefreshLayout; // 内容可以刷新Layout
    private EmptyPageView mEmptyPageCustomView; // 首页错误界面

    private TextView mTitleTxtView; // 界面标题
    private ConstraintLayout mSearchWraperLayout; // 搜索框ConstraintLayout
    private EditText mSearchEditText;
    private ImageView mSearchImgView; // 搜索按钮
    private ImageView mClearTextImgView; // 清空内容按钮
    private ImageView mVipImgView; // Vip入口按钮
    private LinearLayout mSearchHistoryLayout;
    private TextView mSearchHistoryTitleTxtView;
    private RecyclerView mSearchHistoryRecyView;
    private TextView mCancelTxtView;

    // VIP限时优惠提示控件
    private LinearLayout mVipDiscountLayout;
    private TextView mVipDiscountDescTxtView;
    private TextView mVipDiscountCountdownTxtView;

    private HomeContentEntryAdapter mContentEntryAdapter;
    private SearchHistoryAdapter mSearchHistoryAdapter;

    /**
     * Next template page to request. onRefresh resets it to 1, and each response that passes the
     * null and empty checks raises it by one. Example: a refresh loads page 1 and sets it to 2, so
     * the next load-more asks for page 2 and appends.
     */
    private int mReqCategoryPageNumber = 1;

    /**
     * Keeps the unlock popup to at most one showing per fragment instance, however far the list
     * scrolls afterwards.
     */
    private boolean mIsShowedUnlockWindow = false;

    /**
     * Created lazily in setVipDiscountInfo on the thread that first calls it; timer ticks are
     * posted through it so view updates run on that thread's looper, and onDestroy clears its
     * queue.
     */
    private Handler mMainHandler = null;

    /**
     * At most one countdown timer is kept: setVipDiscountInfo, closeVipDiscountCountdownTip and
     * onDestroy each cancel the existing one before dropping it.
     */
    private Timer mDiscountTimer = null; // VIP折扣计时器

    /**
     * Running sum of every dy reported by onScrolled, so it tracks how far the content list is
     * scrolled from where it started; downward scrolls add and upward scrolls subtract.
     */
    private int mContentRecyViewScrollDy = 0; // 内容滚动距离

    /**
     * Set when a show or hide reveal animation starts and cleared when it ends or is cancelled;
     * both animation methods return early while it is true so the two never overlap.
     */
    private boolean mSearchAnimIsRunning = false;

    // 检测并显示解锁提示框
    private void checkAndShowUnlockWindow() {
        // Four gates in order: the remote config switch, the one-shot flag, VIP users excluded,
        // and a content view needed as the popup anchor.
        if (!AppConfigManager.getInstance().enableVipUnlockPrompt()) {
            return;
        }

        if (mIsShowedUnlockWindow) {
            return;
        }

        if (UserCache.getInstance().isVip()) {
            return;
        }

        if (null == mContentView) {
            return;
        }

        // Both popup variants sit at the bottom, 62dp up plus the navigation bar height when there
        // is one. Example: at density 3, 62dp is 186px; with a 126px nav bar the offset is 312px.
        if (AppUtil.isForeignLocale()) {
            UnlockPromptOverseasWindow unlockPromptWindow = new UnlockPromptOverseasWindow(getContext());
            int yOffset = ScreenUtil.dp2px(62);
            int navMenuHeight = QMUIDisplayHelper.getNavMenuHeight(getContext());
            if (navMenuHeight > 0) {
                yOffset += navMenuHeight;
            }
            unlockPromptWindow.showAtLocation(mContentView, Gravity.BOTTOM, 0, yOffset);
        } else {
            UnlockPromptWindow unlockPromptWindow = new UnlockPromptWindow(getContext());
            int yOffset = ScreenUtil.dp2px(62);
            int navMenuHeight = QMUIDisplayHelper.getNavMenuHeight(getContext());
            if (navMenuHeight > 0) {
                yOffset += navMenuHeight;
            }

            unlockPromptWindow.showAtLocation(mContentView, Gravity.BOTTOM, 0, yOffset);
        }

        // Set only after a popup was shown, so a call stopped by any gate above can still show it
        // later.
        mIsShowedUnlockWindow = true;
    }

    // 加载搜索历史记录
    private void loadSearchHistory() {
        // 显示标题
        mSearchHistoryTitleTxtView.setVisibility(View.VISIBLE);

        // 获取本地模板搜索历史
        List<TemplateSearchHistoryModel> allHistories = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);

        // 设置数据
        if (null != mSearchHistoryAdapter && null != allHistories) {
            // History is ordered by searchTime descending, so the newest keyword comes first.
            // requestTemplateSearchList feeds server suggestions into this same adapter, so the
            // panel shows whichever list was set last.
            mSearchHistoryAdapter.setData(allHistories);
        }
    }

    /**
     * Fetches banners, drops function entries whose feature is turned off in config, and gives the
     * rest to the content adapter; the refresh spinner is finished on completion or error.
     */
    private void requestBannerList() {
        Api.getInstance().getBannerList().subscribe(new ApiListener<BaseListResponse<BannerContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // requestTemplateList also calls finishRefresh, because onRefresh starts both
                // requests at once.
                mContentRefreshLayout.finishRefresh();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                mContentRefreshLayout.finishRefresh();
            }

            @Override
            public void onResponse(BaseListResponse<BannerContent> response) {
                // A failed or empty response leaves the banners already shown unchanged.
                if (null == response || !response.isSucceed() || null == response.getResultList()) {
                    return;
                }

                List<BannerContent> bannerInfos = response.getResultList().getList();
                if (null == mContentEntryAdapter || null == bannerInfos) {
                    return;
                }

                // 过滤已经关闭入口的功能
                List<BannerContent> validBannerInfos = new ArrayList<>();
                // Banners keep their server order. Non-function banners and function types other
                // than AI painting or AI writing are always kept; those two are kept only when
                // their config switch is on.
                for (int i = 0; i < bannerInfos.size(); ++i) {
                    BannerContent bannerContent = bannerInfos.get(i);
                    // 类型4为功能入口
                    if (4 == bannerContent.type) {
                        // The function type is read from the banner's JSON content object.
                        int functionType = bannerContent.content.get("functionType").getAsInt();
                        if (FunctionManager.FUNCTION_TYPE_AI_PAINTING == functionType) {
                            if (AppConfigManager.getInstance().enableAIPainting()) {
                                validBannerInfos.add(bannerContent);
                            }
                        } else if (FunctionManager.FUNCTION_TYPE_AI_WRITING == functionType) {
                            if (AppConfigManager.getInstance().enableAIWriting()) {
                                validBannerInfos.add(bannerContent);
                            }
                        } else {
                            validBannerInfos.add(bannerContent);
                        }
                    } else {
                        validBannerInfos.add(bannerContent);
                    }
                }

                mContentEntryAdapter.setBannerInfos(validBannerInfos);
            }
        });
    }

    /**
     * Serves both refresh and load-more, always asking for 20 categories per page and telling the
     * server whether this is the app's first open.
     */
    private void requestTemplateList() {
        boolean isAppFirstOpen = BaseApplication.getDefaultApplication().isAppFirstOpen();

        Api.getInstance().getHomeTemplateCategoryList(mReqCategoryPageNumber, 20, isAppFirstOpen).subscribe(new ApiListener<BaseListResponse<DesignTemplateCategory>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();

                // Both spinners are finished because the request may have been started by either
                // gesture; a completed request shows the list and hides the empty page.
                mContentRefreshLayout.finishRefresh();
                mContentRefreshLayout.finishLoadMore();
                mContentEntryRecyView.setVisibility(View.VISIBLE);
                mEmptyPageCustomView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);

                // A network error replaces the list with the empty page in error state, whose
                // action button calls onRefresh again.
                mContentRefreshLayout.finishRefresh();
                mContentRefreshLayout.finishLoadMore();
                mContentEntryRecyView.setVisibility(View.GONE);
                mEmptyPageCustomView.setVisibility(View.VISIBLE);
                mEmptyPageCustomView.setIsError(true);
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                // On failure or an empty list the page number is not advanced, so the next
                // load-more asks for the same page again.
                if (null == response || !response.isSucceed() || null == response.getResultList()) {
                    return;
                }

                List<DesignTemplateCategory> templateCategoryInfos = response.getResultList().getList();
                if (null == templateCategoryInfos || templateCategoryInfos.isEmpty()) {
                    return;
                }

                // 如果没有开启H5在线设计，过滤掉H5类型的
                if (!AppConfigManager.getInstance().enableH5()) {
                    // Removes categories whose templateType is 2 when the H5 switch is off.
                    // Iterator.remove edits the list in place without breaking the loop.
                    Iterator<DesignTemplateCategory> templateCategoryIt = templateCategoryInfos.iterator();
                    while (templateCategoryIt.hasNext()) {
                        DesignTemplateCategory templateCategoryInfo = templateCategoryIt.next();
                        if (2 == templateCategoryInfo.templateType) {
                            templateCategoryIt.remove();
                        }
                    }
                }

                // 设置数据
                if (null != mContentEntryAdapter) {
                    // Page 1 replaces the adapter's categories and later pages append to them,
                    // which is why onRefresh resets the page number before calling this.
                    if (1 == mReqCategoryPageNumber) {
                        mContentEntryAdapter.setTemplateCategorys(templateCategoryInfos);
                    } else {
                        mContentEntryAdapter.addTemplateCategorys(templateCategoryInfos);
                    }
                }

                mReqCategoryPageNumber++;
            }
        });
    }

    /**
     * Called on every non-empty text change, so several requests may be in flight while the user
     * types.
     */
    private void requestTemplateSearchList(String name) {
        Api.getInstance().getTemplateSearchList(name).subscribe(new ApiListener<BaseListResponse<DesignTemplateSearchInfo>>() {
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
                if (null == response || !response.isSucceed() || null == response.getResultList()) {
                    return;
                }

                // Stale-response guard: the result is used only if the screen is still in search
                // mode and the box still holds the exact query. Example: typing "ab" then "abc"
                // discards the "ab" reply if it arrives after "abc" was entered.
                if (MODE_SEARCH != mMode || !TextUtils.equals(name, mSearchEditText.getText().toString())) {
                    return;
                }

                mSearchHistoryLayout.setVisibility(View.VISIBLE);

                // 隐藏标题
                mSearchHistoryTitleTxtView.setVisibility(View.GONE);

                List<DesignTemplateSearchInfo> searchNameInfos = response.getResultList().getList();

                // 设置数据
                if (null != mSearchHistoryAdapter) {
                    mSearchHistoryAdapter.setData(searchNameInfos);
                }
            }
        });
    }

    // 保存搜索历史
    private void saveSearchHistory(String content) {
        // saveOrUpdate with the keyWord condition updates the row already holding this keyword
        // instead of adding a duplicate, so a repeated search only refreshes its time and moves to
        // the top of loadSearchHistory's ordering.
        TemplateSearchHistoryModel searchHistoryModel = new TemplateSearchHistoryModel();
        searchHistoryModel.setKeyWord(content);
        searchHistoryModel.setSearchTime(System.currentTimeMillis());
        searchHistoryModel.saveOrUpdate("keyWord=?", content);
    }

    // 设置VIP限时优惠信息
    private void setVipDiscountInfo(String discountValue, String discountPrice, long discountEndTime) {
        // 显示VIP折扣控件
        if (null != mVipDiscountLayout) {
            // The tip is shown before the countdown runs; the first tick hides it again if the end
            // time has already passed.
            mVipDiscountLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(discountValue) && null != mVipDiscountDescTxtView) {
            if (!BaseApplication.getDefaultApplication().isOverseasVersion()) {
                // The discount string is read as a fraction, multiplied by 10 and truncated to an
                // int for the format. Example: "0.75" gives 7.5, which becomes 7.
                int discountInt = (int) (Float.parseFloat(discountValue) * 10f);
                mVipDiscountDescTxtView.setText(String.format(getString(R.string.vip_time_limit_discount_format), discountInt));

            } else {
                mVipDiscountDescTxtView.setText(R.string.vip_time_limit_discount_format);
            }

        }

        // Cancelling any earlier timer means a repeated call restarts the countdown instead of
        // running two timers against the same views.
        if (null != mDiscountTimer) {
            mDiscountTimer.cancel();
            mDiscountTimer = null;
        }

        if (null == mMainHandler) {
            mMainHandler = new Handler();
        }

        // The first tick runs at once and later ticks follow with a one-second delay between runs,
        // on the Timer's own thread.
        mDiscountTimer = new Timer();
        mDiscountTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // Whole seconds left, computed on the timer thread. If the stored end time is the
                // preference default of -1 the value is negative, so the first tick hides the tip.
                long leftSeconds = (discountEndTime - currentTime) / 1000;
                if (null != mMainHandler) {
                    // View changes are posted to mMainHandler because the TimerTask runs off that
                    // handler's thread.
                    mMainHandler.post(() -> {
                        if (leftSeconds <= 0) {
                            // Once time runs out the timer stops itself and the tip is hidden;
                            // closeVipDiscountCountdownTip does the same when the user acts.
                            if (null != mDiscountTimer) {
                                mDiscountTimer.cancel();
                                mDiscountTimer = null;
                            }

                            if (null != mVipDiscountLayout) {
                                mVipDiscountLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // Splits the seconds into hours, minutes and seconds, each padded to
                            // two digits when below 10. Example: 3725 seconds gives 1, 2 and 5,
                            // shown as 01, 02 and 05; 100 hours or more shows three digits.
                            long hour = leftSeconds / (60 * 60);
                            long min = (leftSeconds % (60 * 60)) / 60;
                            long second = leftSeconds % 60;

                            if (null != mVipDiscountCountdownTxtView) {
                                mVipDiscountCountdownTxtView.setText(String.format("%s：%s：%s", hour >= 10 ? hour : "0" + hour, min >= 10 ? min : "0" + min, second >= 10 ? second : "0" + second));
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Returns early when the mode is unchanged, so repeated focus or click events do not redo the
     * visibility changes.
     */
    private void switchMode(int mode) {
        if (mMode == mode) {
            return;
        }

        mMode = mode;

        if (MODE_CONTENT == mMode) {
            mSearchHistoryLayout.setVisibility(View.GONE);
            mContentRefreshLayout.setVisibility(View.VISIBLE);
            mCancelTxtView.setVisibility(View.GONE);
            mVipImgView.setVisibility(View.VISIBLE);

            if (mEmptyPageCustomView.getVisibility() != View.VISIBLE) {
                mContentRefreshLayout.setVisibility(View.VISIBLE);
            }
        } else if (MODE_SEARCH == mMode) {
            // Search mode swaps the content list for the history panel and replaces the VIP icon
            // with the cancel button.
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
            mContentRefreshLayout.setVisibility(View.GONE);
            mCancelTxtView.setVisibility(View.VISIBLE);
            mVipImgView.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Empty text shows local history and hides the clear icon; any other text requests server
        // suggestions. Calls that set the text to empty elsewhere in this class also end up here
        // and reload history.
        String content = mSearchEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            mClearTextImgView.setVisibility(View.GONE);
            loadSearchHistory();
        } else {
            mClearTextImgView.setVisibility(View.VISIBLE);
            requestTemplateSearchList(content);
        }
    }

    /**
     * Besides stopping the timer and hiding the tip, clears the promotion manager's show flag, so
     * later calls to requestAndSetVipDiscountInfo return before making a request.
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
     * Returns without running the callback when the bar is already gone or an animation is
     * running. If the bar has not been measured yet, 79.2% of the screen width and 43dp are used
     * instead.
     */
    public void hideSearchBarWithAnimation(final DesignCallback.OnComplete0 complete0) {
        if (View.GONE == mSearchWraperLayout.getVisibility()) {
            return;
        }

        if (mSearchAnimIsRunning) {
            return;
        }

        int width = mSearchWraperLayout.getMeasuredWidth();
        if (width <= 0) {
            width = (int) (ScreenUtil.getScreenWidthPx(getContext()) * 0.792f);
        }

        int height = mSearchWraperLayout.getMeasuredHeight();
        if (height <= 0) {
            height = ScreenUtil.dp2px(43);
        }

        // Circular reveal centred on the bar's left edge at half its height, with the radius
        // shrinking from the full width to 0 over 150 ms.
        final Animator animator = ViewAnimationUtils.createCircularReveal(
                mSearchWraperLayout, 0, height / 2,
                width, 0f
        );
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mSearchAnimIsRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mSearchAnimIsRunning = false;
                // The bar is set to GONE only when the animation ends, so it stays drawable while
                // it collapses; the callback then restores whatever the caller needs.
                mSearchWraperLayout.setVisibility(View.GONE);
                if (null != complete0) {
                    complete0.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mSearchAnimIsRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    @Override
    public void initData() {
        super.initData();

        // Loads banners and the first template page through the same path as pull-to-refresh; the
        // callbacks use views bound in initView.
        onRefresh(mContentRefreshLayout);

        // 获取VIP限时优惠
        requestAndSetVipDiscountInfo();
    }

    @Override
    public void initView() {
        super.initView();

        // Binds every view the other methods use; all later callbacks assume these fields are set.
        mSearchImgView = mContentView.findViewById(R.id.imgv_search);
        mTitleTxtView = mContentView.findViewById(R.id.txt_title);
        mSearchWraperLayout = mContentView.findViewById(R.id.clayout_search_wrapper);
        mSearchEditText = mContentView.findViewById(R.id.et_search);
        mClearTextImgView = mContentView.findViewById(R.id.imgv_clear_text);
        mVipImgView = mContentView.findViewById(R.id.imgv_vip);
        mSearchHistoryLayout = mContentView.findViewById(R.id.llayout_search_history);
        mSearchHistoryTitleTxtView = mContentView.findViewById(R.id.txt_search_history_title);
        mSearchHistoryRecyView = mContentView.findViewById(R.id.recyv_search_history_content);
        mCancelTxtView = mContentView.findViewById(R.id.txt_cancel);
        mVipDiscountLayout = mContentView.findViewById(R.id.llayout_vip_discount);
        mVipDiscountDescTxtView = mContentView.findViewById(R.id.txt_vip_discount_desc);
        mVipDiscountCountdownTxtView = mContentView.findViewById(R.id.txt_vip_discount_countdown);
        mContentRefreshLayout = mContentView.findViewById(R.id.srlayout_content_refresh);
        mContentEntryRecyView = mContentView.findViewById(R.id.recyv_content_entry);
        mEmptyPageCustomView = mContentView.findViewById(R.id.customv_empty_page);

        // These two buttons have no field and are reached only through onClick by their id.
        mContentView.findViewById(R.id.imgv_create_design).setOnClickListener(this);
        mContentView.findViewById(R.id.imgv_vip_discount_close).setOnClickListener(this);
        mSearchImgView.setOnClickListener(this);
        mClearTextImgView.setOnClickListener(this);
        mCancelTxtView.setOnClickListener(this);
        mVipImgView.setOnClickListener(this);
        mVipDiscountLayout.setOnClickListener(this);
        mSearchHistoryLayout.setOnClickListener(this);

        // A hint from remote config replaces the default; onEditorAction searches with this hint
        // when the box is empty.
        String searchKey = AppConfigManager.getInstance().getSearchKeyword();
        if (!TextUtils.isEmpty(searchKey)) {
            mSearchEditText.setHint(searchKey);
        }
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.setOnFocusChangeListener(this);

        // Tapping a history or suggestion row saves it as history, leaves search mode, drops focus
        // and opens the search screen for that text.
        mSearchHistoryAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.getWHITE_THEME());
        mSearchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEventNotify(RecyclerView.ViewHolder vh, String action, View eventView, Object eventData, int position) {
                if (TextUtils.equals("click", action)) {
                    int pos = vh.getAdapterPosition();
                    ISearchHistoryModel searchHistoryModel = mSearchHistoryAdapter.getData(pos);
                    if (null != searchHistoryModel) {
                        String content = searchHistoryModel.getHistory();
                        saveSearchHistory(content);
                        switchMode(MODE_CONTENT);
                        mSearchEditText.clearFocus();
                        TemplateSearchActivity.launchActivity(getContext(), content, 2, 1);
                    }
                }
            }
        });
        mSearchHistoryRecyView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mSearchHistoryRecyView.setAdapter(mSearchHistoryAdapter);

        mContentRefreshLayout.setOnLoadMoreListener(this);
        mContentRefreshLayout.setOnRefreshListener(this);

        // 初始化默认界面列表View
        mContentEntryAdapter = new HomeContentEntryAdapter();
        // Banners are hidden when AppConfigManager.isExamine() returns true; the rest sets corner
        // radius and side margins of 16dp each.
        mContentEntryAdapter.setBannerVisible(!AppConfigManager.getInstance().isExamine());
        mContentEntryAdapter.setBannerRoundCornerRadius(ScreenUtil.dp2px(16));
        mContentEntryAdapter.setBannerMarginInfos(ScreenUtil.dp2px(16), 0, ScreenUtil.dp2px(16), 0);
        mContentEntryAdapter.setFunctionDisplayMode(HomeContentEntryAdapter.FUNCTION_DISPLAY_EXPAND_ALL);
        mContentEntryAdapter.setOnContentClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mContentEntryRecyView.setLayoutManager(layoutManager);
        mContentEntryRecyView.setAdapter(mContentEntryAdapter);
        mContentEntryRecyView.scrollToPosition(2);
        mContentEntryRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is positive when scrolling down, so this sum grows as the user moves further
                // into the list.
                mContentRecyViewScrollDy += dy;

                // The threshold is the height of the banner and function sections. Below it the
                // bar collapses and the icon and title come back after the animation; past it they
                // hide at once and the bar is revealed. Example: a 600px banner and 400px of
                // functions switch at 1000px.
                int contentHeight = mContentEntryAdapter.getBannerDisplayHeight() + mContentEntryAdapter.getFunctionDisplayHeight();
                if (mContentRecyViewScrollDy < contentHeight) {
                    hideSearchBarWithAnimation(new DesignCallback.OnComplete0() {
                        @Override
                        public void onComplete() {
                            mSearchImgView.setVisibility(View.VISIBLE);
                            mTitleTxtView.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    mSearchImgView.setVisibility(View.GONE);
                    mTitleTxtView.setVisibility(View.GONE);
                    showSearchBarWithAnimation(null);
                }

                // 滚动距离
                int height = QMUIDisplayHelper.getScreenHeight(getContext()) - QMUIDisplayHelper.getNavMenuHeight(getContext()) - ScreenUtil.dp2px(51);
                // The popup threshold is twice the screen height minus the nav bar and 51dp.
                // Example: 2400px screen, 126px nav bar and 153px at density 3 give 2121, so the
                // threshold is 4242px.
                int scrollHeight = height * 2;
                if (mContentRecyViewScrollDy > scrollHeight) {
                    // 显示VIP解锁弹窗
                    checkAndShowUnlockWindow();
                }
            }
        });

        // 设置界面点击监听
        mEmptyPageCustomView.setOnActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button on the empty page runs the full refresh, banners included.
                onRefresh(mContentRefreshLayout);
            }
        });
    }

    @Override
    public int layoutResID() {
        // Layout inflated by the base fragment to give mContentView.
        return R.layout.fragment_home_for_zuotu;
    }

    @Override
    public void onDestroy() {
        // The timer is stopped and pending handler posts are removed before the base class tears
        // down, so no tick updates views of a destroyed fragment.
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
    public void onBannerContentClick(BannerContent bannerContent) {
        // Type 1 opens a web page, type 2 opens the template search when materialType is 1, type 4
        // runs a function, and any other type is ignored.
        if (null == bannerContent) {
            return;
        }

        int type = bannerContent.type;
        if (1 == type) {
            // 启动Webview网页
            String webUrl = bannerContent.content.get("url").getAsString();
            if (!TextUtils.isEmpty(webUrl)) {
                WebViewActivity.launchActivity(getContext(), bannerContent.name, webUrl);
            }
        } else if (2 == type) {
            int materialType = bannerContent.content.get("materialType").getAsInt();
            // templateType defaults to 1 when missing. It then picks the page index: 0 for type 1,
            // 1 for any other type, as in onTemplateCategroyClick.
            int templateType = bannerContent.content.has("templateType") ? bannerContent.content.get("templateType").getAsInt() : 1;
            String tagGroupId = bannerContent.content.get("tagGroupId").getAsString();

            if (1 == materialType) {
                // 模板类型1传0，其它传1
                int pageIndex = 1 == templateType ? 0 : 1;
                TemplateSearchActivity.launchActivity(getContext(), tagGroupId, 1
                        , 1, pageIndex, false);
            }
        } else if (4 == type) {
            // The four AI function types open the AI creator screen; every other function type
            // goes to FunctionManager.
            int functionType = bannerContent.content.get("functionType").getAsInt();
            // AI相关功能进入AI创作界面
            if (FunctionManager.FUNCTION_TYPE_AI_WRITING == functionType || FunctionManager.FUNCTION_TYPE_AI_PAINTING == functionType
                    || FunctionManager.FUNCTION_TYPE_AI_BACKGROUND == functionType || FunctionManager.FUNCTION_TYPE_AI_FILTER == functionType) {
                AICreatorActivity.launchActivity(getLifecycleActivity(), functionType);
            } else {
                FunctionManager.getInstance().executeFunction(getLifecycleActivity(), functionType);
            }
        }
    }

    // 取消入口点击
    public void onCancelClick() {
        // Past the scroll threshold the bar stays visible and only search mode is left. Otherwise
        // the bar collapses first and the mode is restored in its callback, so the panel stays
        // visible until the animation ends.
        int contentHeight = mContentEntryAdapter.getBannerDisplayHeight() + mContentEntryAdapter.getFunctionDisplayHeight();
        if (mContentRecyViewScrollDy >= contentHeight) {
            switchMode(MODE_CONTENT);
            InputMethodUtils.hideKeyBoard(getLifecycleActivity());
            // Emptying the text triggers afterTextChanged, so the hidden history panel is reloaded
            // as well.
            mSearchEditText.setText("");
            mSearchEditText.clearFocus();
        } else {
            hideSearchBarWithAnimation(new DesignCallback.OnComplete0() {
                @Override
                public void onComplete() {
                    mSearchImgView.setVisibility(View.VISIBLE);
                    mTitleTxtView.setVisibility(View.VISIBLE);
                    switchMode(MODE_CONTENT);
                    InputMethodUtils.hideKeyBoard(getLifecycleActivity());
                    mSearchEditText.setText("");
                    mSearchEditText.clearFocus();
                }
            });
        }
    }

    // 清空内容点击
    public void onClearTextClick() {
        // The resulting afterTextChanged hides the clear icon and shows history again.
        mSearchEditText.setText("");
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the handlers below; clicks from other ids are ignored.
        int resId = v.getId();
        if (R.id.imgv_search == resId) {
            onSearchClick();
        } else if (R.id.imgv_clear_text == resId) {
            onClearTextClick();
        } else if (R.id.txt_cancel == resId) {
            onCancelClick();
        } else if (R.id.imgv_vip == resId) {
            onVipClick();
        } else if (R.id.llayout_vip_discount == resId) {
            onVipDiscountClick();
        } else if (R.id.imgv_vip_discount_close == resId) {
            onVipDiscountCloseClick();
        } else if (R.id.llayout_search_history == resId) {
            onSearchHistoryLayoutClick();
        } else if (R.id.imgv_create_design == resId) {
            onCreateClick();
        }
    }

    public void onCreateClick() {
        DesignSizeSelectionDialog.showDialog(getChildFragmentManager(), 0);
    }

    @Override
    public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
        // Handles only the IME search action. An empty box falls back to the hint, and returning
        // true consumes the action so the keyboard does not also handle it.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            String content = mSearchEditText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                content = mSearchEditText.getHint().toString();
            }

            if (!TextUtils.isEmpty(content)) {
                InputMethodUtils.hideKeyBoard(text);
                // The box is emptied before the search screen opens, which reloads history through
                // afterTextChanged.
                mSearchEditText.setText("");
                TemplateSearchActivity.launchActivity(getContext(), content, 2, 1);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus enters search mode and shows history. Losing focus changes nothing here;
        // leaving search mode happens through cancel or a history tap.
        if (v == mSearchEditText) {
            if (hasFocus) {
                switchMode(MODE_SEARCH);
                loadSearchHistory();
            }
        }
    }

    @Override
    public void onFunctionContentClick(FunctionContent functionContent) {
        if (null == functionContent) {
            return;
        }

        // Function entries go straight to FunctionManager, unlike banner type 4, which sends AI
        // types to the AI creator.
        FunctionManager.getInstance().executeFunction(getLifecycleActivity(), functionContent.type);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Uses the page number left by the last successful response, so a failed page is requested
        // again.
        requestTemplateList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Banners and templates are requested in parallel. The template cache is cleared and the
        // page reset to 1 first, so the first response replaces the categories.
        requestBannerList();

        if (null != mContentEntryAdapter) {
            mContentEntryAdapter.clearTemplateCachePool();
        }

        mReqCategoryPageNumber = 1;
        requestTemplateList();
    }


    public void onSearchClick() {
        // The icon and title hide at once. Search mode begins only after the reveal ends; if the
        // bar is already visible, showSearchBarWithAnimation returns early and the callback never
        // runs.
        mSearchImgView.setVisibility(View.GONE);
        mTitleTxtView.setVisibility(View.GONE);
        showSearchBarWithAnimation(new DesignCallback.OnComplete0() {
            @Override
            public void onComplete() {
                switchMode(MODE_SEARCH);
                loadSearchHistory();
            }
        });
    }

    public void onSearchHistoryLayoutClick() {
        // Tapping empty space in the search panel only dismisses the keyboard and keeps search
        // mode.
        InputMethodUtils.hideKeyBoard(getLifecycleActivity());
    }

    @Override
    public void onTemplateCategroyClick(DesignTemplateCategory templateCategoryInfo) {
        // A null category is ignored; otherwise the search screen opens for its searchName, using
        // the same page-index rule as banner type 2.
        if (null == templateCategoryInfo) {
            return;
        }

        // 模板类型1传0，其它传1
        int pageIndex = 1 == templateCategoryInfo.templateType ? 0 : 1;

        // 启动模板列表界面
        TemplateSearchActivity.launchActivity(getContext(), templateCategoryInfo.searchName, 1
                , 1, pageIndex, false);
    }

    @Override
    public void onTemplateContentClick(DesignTemplateContent templateContent) {
        if (null == templateContent) {
            return;
        }

        // One listener serves both detail requests. Success opens the edit preview dialog, a
        // server failure shows its message, and a network error shows a generic toast.
        ApiListener<BaseResponse<DesignTemplateContent>> listener = new ApiListener<BaseResponse<DesignTemplateContent>>() {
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
                if (null == response) {
                    return;
                }

                if (response.isSucceed()) {
                    // A result type of 1 is passed to the preview as the graphic-type flag.
                    boolean isGraphyType = 1 == response.getResult().type;
                    EditManager.getInstance().showDesignPreviewDialogForEdit(getChildFragmentManager(), response.getResult(), 0, 0, true, isGraphyType, null);
                } else {
                    ToastUtil.showShort(response.getMsg());
                }
            }
        };

        // Design types 1 and 2 use the V2 detail endpoint, type 3 uses the H5 endpoint, and any
        // other type sends no request.
        if (1 == templateContent.getDesignType() || 2 == templateContent.getDesignType()) {
            Api.getInstance().getTemplateDetailV2(templateContent.templateId).subscribe(listener);
        } else if (3 == templateContent.getDesignType()) {
            Api.getInstance().getH5TemplateDetail(templateContent.templateId).subscribe(listener);
        }
    }

    // 点击VIP按钮
    public void onVipClick() {
        // Each VIP entry point passes its own source tag to startVipActivity; the discount tip
        // uses a different one.
        StartUtil.startVipActivity(getContext(), "vippage_home_title_bar");
    }

    // 点击VIP折扣按钮
    public void onVipDiscountClick() {
        // 启动VIP界面
        StartUtil.startVipActivity(getLifecycleActivity(), "vippage_home_discount_countdown_tip");
        // The tip is closed after opening the VIP screen, which also clears the manager's show
        // flag.
        closeVipDiscountCountdownTip();
    }

    public void onVipDiscountCloseClick() {
        closeVipDiscountCountdownTip();
    }

    // 请求并设置VIP限时优惠信息
    public void requestAndSetVipDiscountInfo() {
        // Skipped on the overseas version and once the manager's show flag is false, for example
        // after the user closed the tip.
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            return;
        }

        if (!VipPromotionManager.getInstance().ismVipViewShow()) {
            return;
        }

        // The manager's isDiscount value is sent with the request and must also equal 1 for any
        // item to count below.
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
                if (null == response) {
                    return;
                }

                if (response.isSucceed()) {
                    List<VipComboContent> vipComboContents = response.getResultList().getList();
                    if (null == vipComboContents || vipComboContents.isEmpty()) {
                        return;
                    }

                    Boolean hasShow = false;
                    // Every item with a discount writes its value into the manager, so the last
                    // one remains. Only the first starts the countdown, which hasShow tracks.
                    for (int i = 0; i < vipComboContents.size(); i++) {
                        VipComboContent vipComboContent = vipComboContents.get(i);
                        if (!TextUtils.isEmpty(vipComboContent.discount) && VipPromotionManager.getInstance().isDiscount() == 1) {
                            VipPromotionManager.getInstance().setDiscountValue(vipComboContent.discount);
                            if (!hasShow) {
                                // 获取Vip活动截止时间
                                long discountEndTime = PreferenceUtil.getLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1);
                                setVipDiscountInfo(vipComboContent.discount, vipComboContent.price, discountEndTime);
                                hasShow = true;
                            }
                        }
                    }

                    // When no item qualifies the tip is hidden; an unsuccessful response shows the
                    // server message instead, if there is one.
                    if (!hasShow) {
                        if (null != mVipDiscountLayout) {
                            mVipDiscountLayout.setVisibility(View.GONE);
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

    /**
     * Mirrors hideSearchBarWithAnimation: returns without the callback when the bar is already
     * visible or an animation runs, and uses the same fallback sizes.
     */
    public void showSearchBarWithAnimation(final DesignCallback.OnComplete0 complete0) {
        if (View.VISIBLE == mSearchWraperLayout.getVisibility()) {
            return;
        }

        if (mSearchAnimIsRunning) {
            return;
        }

        int width = mSearchWraperLayout.getMeasuredWidth();
        if (width <= 0) {
            width = (int) (ScreenUtil.getScreenWidthPx(getContext()) * 0.792f);
        }

        int height = mSearchWraperLayout.getMeasuredHeight();
        if (height <= 0) {
            height = ScreenUtil.dp2px(43);
        }

        // The bar is made visible before the reveal starts, because a circular reveal can only
        // draw on a visible view.
        mSearchWraperLayout.setVisibility(View.VISIBLE);
        // The radius grows from 0 to the full width, centred on the left edge at half height, over
        // 150 ms.
        final Animator animator = ViewAnimationUtils.createCircularReveal(
                mSearchWraperLayout, 0, height / 2,
                0, width
        );
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mSearchAnimIsRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mSearchAnimIsRunning = false;
                // The callback runs only after the reveal ends, so callers such as onSearchClick
                // switch mode once the bar is fully shown.
                if (null != complete0) {
                    complete0.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mSearchAnimIsRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Required by TextWatcher; all text handling happens in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Also left empty, so each edit is processed once, after the text has changed.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
