/*
 * Drives a home screen for browsing design templates: a search bar with stored history and live
 * suggestions, a paged list of template categories with banners, shortcut functions, and a timed
 * VIP discount strip. When the search box gains focus, searchState switches to keyword input and
 * the history panel replaces the content list. Text changes then choose between history rows
 * stored locally through LitePal and suggestions from the server, and a chosen keyword is handed
 * to TemplateSearchActivity. lazyLoad triggers the first onRefresh, which resets contentPage to 1
 * before loadContentPage runs; load-more calls loadContentPage again for the next page. The
 * discount countdown runs on a Timer thread and posts each tick to a Handler, and views bound by
 * ButterKnife in initView must exist before any of these paths run.
 */
package com.elrebex.design.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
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
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.design.BitmapCallback;
import com.elrebex.design.R;
import com.elrebex.design.activity.LoginActivity;
import com.elrebex.design.activity.TemplateSearchActivity;
import com.elrebex.design.activity.ToolboxActivity;
import com.elrebex.design.activity.VipActivity;
import com.elrebex.design.activity.WebViewActivity;
import com.elrebex.design.adapter.BaseRecyclerAdapter;
import com.elrebex.design.adapter.HomeContentEntryAdapter;
import com.elrebex.design.adapter.SearchHistoryAdapter;
import com.elrebex.design.db.TemplateSearchHistoryModel;
import com.elrebex.design.db.history.SearchHistory;
import com.elrebex.design.draft.AppConfigManager;
import com.elrebex.design.draft.DesignEditManager;
import com.elrebex.design.fragment.common.BaseFragment;
import com.elrebex.design.model.BannerContent;
import com.elrebex.design.model.DesignTemplateCategory;
import com.elrebex.design.model.DesignTemplateContent;
import com.elrebex.design.model.DesignTemplateSearchInfo;
import com.elrebex.design.model.VipComboContent;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.design.ui.dialog.DesignSizeSelectionDialog;
import com.elrebex.design.ui.popupWindow.BackgroundPickerPopup;
import com.elrebex.design.ui.widget.EmptyPageView;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.AnalyticsEvents;
import com.elrebex.design.util.BitmapUtils;
import com.elrebex.design.util.FileUtil;
import com.elrebex.design.util.KeyboardUtil;
import com.elrebex.design.util.LoadingDialogUtil;
import com.elrebex.design.util.PermissionUtil;
import com.elrebex.design.util.ToastUtils;
import com.elrebex.design.util.UrlUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.LitePal;

/**
 * Serves as its own listener for refresh and load-more, search-box text, editor-action and focus
 * events, and clicks from the home content adapter, so every callback shares the fields below.
 */
public class HomeFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener, TextWatcher, TextView.OnEditorActionListener,
        View.OnFocusChangeListener, HomeContentEntryAdapter.OnContentClickListener {
    /**
     * The two search states: SEARCH_NONE shows the content list, and SEARCH_INPUT_KEY_WORD shows
     * the history and suggestion panel with a cancel button.
     */
    private static final int SEARCH_NONE = 0;
    private static final int SEARCH_INPUT_KEY_WORD = 1;

    private SearchHistoryAdapter searchHistoryAdapter;
    private HomeContentEntryAdapter contentEntryAdapter;
    /**
     * Changed only through setSearchState. Suggestion responses check it so that results arriving
     * after cancel do not reopen the panel.
     */
    private int searchState = SEARCH_NONE;
    // 分类模板当前页码
    private int contentPage = 1;
    // 点击分类时间
    private long lastClassifyClickTime;
    // vip折扣倒计时
    private Handler handler = null;
    /**
     * At most one timer runs at a time. A new countdown cancels the old one, and expiry,
     * hideVipDiscount or onDestroy sets this back to null.
     */
    private Timer countdownTimer = null;

    @BindView(R.id.edit_text_search)
    EditText mSearchEditText;
    @BindView(R.id.img_view_classify)
    ImageView mClassifyImgView;
    @BindView(R.id.img_view_clear_text)
    ImageView mClearTextImgView;
    @BindView(R.id.linear_layout_search_history)
    LinearLayout mSearchHistoryLayout;
    @BindView(R.id.recycler_view_search_history)
    RecyclerView mSearchHistoryRecyView;
    @BindView(R.id.recycler_view_content_entry)
    RecyclerView mContentEntryRecyView;
    @BindView(R.id.text_view_search_history_title)
    TextView mSearchHistoryTitleTxtView;
    @BindView(R.id.refresh_content)
    SmartRefreshLayout mContentRefreshLayout;
    @BindView(R.id.empty_page_custom_view)
    EmptyPageView mEmptyPageCustomView;
    @BindView(R.id.text_view_cancel)
    TextView mCancelTxtView;
    @BindView(R.id.linear_layout_vip_discount)
    LinearLayout mVipDiscountLayout;
    @BindView(R.id.text_view_vip_discount_countdown)
    TextView mVipDiscountCountdownTxtView;
    @BindView(R.id.text_view_discount_desc)
    TextView mVipDiscountDescTxtView;

    /**
     * setSearchState runs before the text is cleared. setText("") then fires afterTextChanged,
     * which reloads history into the hidden panel. Clearing focus does not re-enter input mode,
     * because onFocusChange acts only when focus is gained.
     */
    @OnClick(R.id.text_view_cancel)
    public void onCancelClick() {
        setSearchState(SEARCH_NONE);
        KeyboardUtil.hideKeyboard(getActivity());
        // 清空输入框
        mSearchEditText.setText("");
        // 失去焦点
        mSearchEditText.clearFocus();
    }

    @OnClick(R.id.img_view_clear_text)
    public void onClearTextClick() {
        // Clearing the text fires afterTextChanged with an empty string, which hides this button
        // and shows the stored history again.
        mSearchEditText.setText("");
    }

    @OnClick(R.id.image_view_create)
    public void onCreateClick() {
        DesignSizeSelectionDialog.show(getChildFragmentManager(), 0);
    }

    @OnClick(R.id.img_view_classify)
    public void onClassifyClick() {
        // Debounces taps. The timestamp is updated even when a tap is ignored, so taps at 0, 800
        // and 1600 ms launch only once: each later tap falls 800 ms after the one before it. The
        // field starts at 0, so the first tap always launches.
        long curTimeMillis = System.currentTimeMillis();
        long interval = curTimeMillis - lastClassifyClickTime;
        lastClassifyClickTime = curTimeMillis;
        if (interval < 1000) {
            return;
        }
        // 模板大类目展示
        TemplateSearchActivity.launchClassify(getContext());
    }

    @OnClick(R.id.linear_layout_search_history)
    public void onSearchHistoryLayoutClick() {
        KeyboardUtil.hideKeyboard(getActivity());
    }

    /**
     * Rows come back newest first because of the searchTime ordering. Only the list title is made
     * visible here; the panel's own visibility is left to setSearchState.
     */
    private void loadSearchHistory() {
        mSearchHistoryTitleTxtView.setVisibility(View.VISIBLE);
        List<TemplateSearchHistoryModel> list = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        if (searchHistoryAdapter != null && list != null) {
            searchHistoryAdapter.setData(list);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_home;
    }

    @Override
    public void initView() {
        super.initView();
        // Binding has to happen before the steps below, because they all use the @BindView fields.
        ButterKnife.bind(this, rootView);
        String keyword = AppConfigManager.getInstance().getSearchKeyword();
        // The configured keyword becomes the hint, which onEditorAction uses as the search term
        // when the box is empty.
        if (!TextUtils.isEmpty(keyword)) {
            mSearchEditText.setHint(keyword);
        }

        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        // 添加焦点改变监听
        mSearchEditText.setOnFocusChangeListener(this);

        // 搜索历史列表
        searchHistoryAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.getDefaultHeaderType());
        searchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(RecyclerView.ViewHolder viewHolder, String action, View view, Object data, int flag) {
                // Ignores any adapter action other than "click".
                if (!TextUtils.equals("click", action)) {
                    return;
                }

                int position = viewHolder.getAdapterPosition();
                SearchHistory history = searchHistoryAdapter.getHistoryItem(position);
                if (history == null) {
                    return;
                }

                // Saving the keyword refreshes its searchTime, so it sorts to the top the next
                // time history loads.
                String searchKey = history.getHistory();
                saveSearchHistory(searchKey);

                // Leaves input mode and drops focus before opening the search screen, so the home
                // list is showing when the user comes back.
                setSearchState(SEARCH_NONE);
                mSearchEditText.clearFocus();

                TemplateSearchActivity.launchSearch(getContext(), searchKey, 2, 1);
            }
        });
        mSearchHistoryRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mSearchHistoryRecyView.setAdapter(searchHistoryAdapter);

        // 下拉刷新组件
        mContentRefreshLayout.E(this);
        mContentRefreshLayout.F(this);

        // 主页内容列表
        contentEntryAdapter = new HomeContentEntryAdapter();
        // Banners are turned off whenever AppConfigManager reports isExamineEnabled as true.
        contentEntryAdapter.setHasBanner(!AppConfigManager.getInstance().isExamineEnabled());
        contentEntryAdapter.setOnContentClickListener(this);
        LinearLayoutManager itemLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mContentEntryRecyView.setLayoutManager(itemLayoutManager);
        mContentEntryRecyView.setAdapter(contentEntryAdapter);

        // The empty page's action button retries with a full refresh: banners, cleared cache and
        // page 1.
        mEmptyPageCustomView.setOnActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh(mContentRefreshLayout);
            }
        });
    }

    /**
     * LitePal's saveOrUpdate updates the rows whose keyWord matches and saves a new row only if
     * none match. Each keyword therefore keeps one row, and repeat searches just move its time
     * forward.
     */
    private void saveSearchHistory(String keyword) {
        TemplateSearchHistoryModel model = new TemplateSearchHistoryModel();
        model.setKeyWord(keyword);
        model.setSearchTime(System.currentTimeMillis());
        model.saveOrUpdate("keyWord=?", keyword);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Reuses contentPage, which only moves forward after a non-empty successful page. If a
        // page comes back empty or fails, the next load-more asks for the same page again.
        loadContentPage();
    }

    /**
     * Public, so it can be called from outside as well. It stops the countdown before hiding the
     * strip so that no later tick can make it visible again. The null checks let it run before
     * binding.
     */
    public void hideVipDiscount() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (mVipDiscountLayout != null) {
            mVipDiscountLayout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.linear_layout_vip_discount)
    public void onVipDiscountClick() {
        // The discount strip is dismissed as soon as the VIP page opens.
        VipActivity.launch(getActivity(), "vippage_home_discount_countdown_tip");
        hideVipDiscount();
    }

    @OnClick(R.id.image_view_close)
    public void onVipDiscountCloseClick() {
        hideVipDiscount();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Banners and categories load as independent requests; the banner request does not wait
        // for the page reload.
        loadBanners();

        if (contentEntryAdapter != null) {
            // The cache is cleared and contentPage reset before loading, so the first successful
            // response replaces the list instead of appending to it.
            contentEntryAdapter.clearContentCache();
        }

        contentPage = 1;
        loadContentPage();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field itself rather than s. An empty value covers both a cleared box and the
        // setText("") calls elsewhere in this class.
        String keyword = mSearchEditText.getText().toString();
        // 输入内容为空时的界面显示
        if (TextUtils.isEmpty(keyword)) {
            mClearTextImgView.setVisibility(View.GONE);

            loadSearchHistory();
        } else {
            mClearTextImgView.setVisibility(View.VISIBLE);

            // Sends one request for each text change. Replies are not matched to the keyword that
            // produced them, so whichever arrives last fills the list.
            loadSearchSuggestions(keyword);
        }
    }

    /**
     * @param category 搜索的分类
     */
    @Override
    public void onCategoryClick(DesignTemplateCategory category) {
        // A null category is ignored. Otherwise the category's searchName is passed to the search
        // screen.
        if (category == null) {
            return;
        }

        // 模板大类搜索
        TemplateSearchActivity.launchSearch(getContext(), category.searchName, 1, 1);
    }

    @Override
    public void onFunctionClick(int clickId) {
        switch (clickId) {
            case 0: // 图片编辑
                // The picker opens only when both storage permissions are granted. Otherwise this
                // click just issues the permission request, and the user has to tap again after
                // granting.
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                if (PermissionUtil.hasDeniedPermission(permissions)) {
                    ActivityCompat.requestPermissions(getActivity(), permissions, 10160);
                } else {
                    BackgroundPickerPopup.showPopup(getView(), 2);
                    BackgroundPickerPopup.getInstance().setOnSelectPhotoListener(new BackgroundPickerPopup.PhotoSelectListener() {
                        @Override
                        public void onPhotoSelected(String pic, int width, int height, boolean isPngFormat) {
                            // Rejects a blank path or a file that is missing on disk before any
                            // decoding starts.
                            if (TextUtils.isEmpty(pic) || !FileUtil.isFileExists(pic)) {
                                // 图片无效或不存在
                                ToastUtils.showToastRes(R.string.not_valid_photo);
                                return;
                            }

                            Bitmap bitmap = null;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            // With inJustDecodeBounds set, this call fills outWidth and outHeight
                            // without allocating pixels; the size test below depends on those two
                            // values.
                            BitmapFactory.decodeFile(pic, options);
                            // The image is decoded here only when a side exceeds 6000 px, sampled
                            // down by a power of two that keeps its longer side at 6000 or more. It
                            // is then rotated by its stored rotation and scaled evenly so that
                            // neither side exceeds 6000. For example, an unrotated 8000x4000 image
                            // gives a scale of min(0.75, 1.5) = 0.75 and a 6000x3000 result.
                            // Smaller files leave bitmap null and are passed on by path.
                            if (options.outWidth > 6000 || options.outHeight > 6000) {
                                options.inJustDecodeBounds = false;
                                options.inSampleSize = 1;
                                // Doubles the sample size while half the current reduction still
                                // leaves at least 6000 px. For a 13000x9000 image: 13000/2 = 6500
                                // is at least 6000, so the size becomes 2; 13000/4 = 3250 is below
                                // 6000, so the loop stops at 2 and decodes about 6500x4500.
                                while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 6000) {
                                    options.inSampleSize *= 2;
                                }
                                bitmap = BitmapFactory.decodeFile(pic, options);
                                if (bitmap == null) {
                                    ToastUtils.showToastRes(R.string.get_photo_failed);
                                    return;
                                }
                                int photoDegree = BitmapUtils.getRotationDegree(pic);
                                // Scale is taken from the decoded, unrotated width and height.
                                // Because the scale is the same on both axes, rotating first
                                // leaves the result within 6000. For 6500x4500, min(0.923, 1.333)
                                // = 0.923 gives about 6000x4154.
                                float scaleSize = Math.min(6000F / bitmap.getWidth(), 6000F / bitmap.getHeight());
                                Matrix matrix = new Matrix();
                                matrix.postRotate(photoDegree);
                                matrix.postScale(scaleSize, scaleSize);
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            }
                            // The loading dialog stays up until the callback's onComplete
                            // dismisses it, whichever create path is taken.
                            LoadingDialogUtil.showLoading(getContext(), "", 0);
                            BitmapCallback<Boolean> callback = new BitmapCallback<Boolean>() {
                                @Override
                                public void onComplete(Boolean success) {
                                    LoadingDialogUtil.dismissLoading();
                                    if (!success) {
                                        ToastUtils.showToastRes(R.string.get_photo_failed);
                                    }
                                }
                            };
                            // A bitmap exists only after the oversize branch. Every other image
                            // goes to the editor by file path.
                            if (bitmap != null) {
                                DesignEditManager.getInstance().createFromBitmap(getActivity(), 1, bitmap, true, callback);
                            } else {
                                DesignEditManager.getInstance().createFromFile(getActivity(), 1, pic, true, callback);
                            }
                        }

                        @Override
                        public void onPickPhotoClick(BackgroundPickerPopup backgroundPickerPopup) {
                        }
                    });
                }
                break;
            case 1: // 工具箱
                ToolboxActivity.launch(getContext());
                break;
            case 2: // 营销活动
            case 3: // 创意团队
            case 4: // 企业签
                String url;
                // Marketing, team and signing all require login. Without it this returns from the
                // whole method, so no page opens and no event is tracked.
                if (!UserCache.getInstance().isUserLogin()) {
                    ToastUtils.showToastRes(R.string.please_login);
                    LoginActivity.launch(getContext());
                    return;
                }

                if (4 == clickId) {  // 企业签
                    url = UrlUtils.getSignUrl();
                } else if (2 == clickId) {  // 营销活动
                    url = UrlUtils.getMaterialContentUrl();
                } else if (3 == clickId) {  // 创意团队
                    url = UrlUtils.getTeamMainUrl();
                } else {
                    url = "";
                }

                // An empty URL opens nothing. The marketing event is tracked only when a page
                // actually opens.
                if (!TextUtils.isEmpty(url)) {
                    WebViewActivity.launchWithOptions(getContext(), "", url, false, true, "", "");

                    // 埋入打开营销素材事件
                    if (2 == clickId) {
                        AnalyticsEvents.trackOpenMarketing();
                    }
                }
                break;
        }
    }

    @Override
    public void onSuccessContentClick(DesignTemplateContent designTemplateContent) {
        if (designTemplateContent == null) {
            return;
        }

        // The content item only provides templateId. Full details are fetched before the preview
        // opens, and a failed request shows a load-failed toast.
        ApiManager.getInstance().getTemplateDetail(designTemplateContent.templateId)
                .subscribe(new BaseApiObserver<BaseResponse<DesignTemplateContent>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showToastRes(R.string.load_failed);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onSuccess(BaseResponse<DesignTemplateContent> response) {
                        if (response == null) {
                            return;
                        }

                        if (response.isSucceed()) {
                            boolean isVideo;
                            // A result type of 1 opens the preview in video mode; any other type
                            // opens it as a still template.
                            if (1 == response.getResult().type) {
                                isVideo = true;
                            } else {
                                isVideo = false;
                            }
                            // 模板内容展示
                            DesignContentPreviewDialog.show(getChildFragmentManager(), response.getResult(), 0, isVideo);
                        } else {
                            // When the server rejects the request, its own message is shown as the
                            // toast.
                            ToastUtils.showToastTextWithAppContext(response.getMsg());
                        }
                    }
                });
    }

    /**
     * 网络请求获取banner
     */
    private void loadBanners() {
        ApiManager.getInstance().getBanners()
                .subscribe(new BaseApiObserver<BaseListResponse<BannerContent>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // 恢复刷新状态
                        mContentRefreshLayout.p();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // 恢复刷新状态
                        mContentRefreshLayout.p();
                    }

                    @Override
                    public void onSuccess(BaseListResponse<BannerContent> response) {
                        // A missing, failed or empty-bodied response leaves the current banners in
                        // place.
                        if (response == null || !response.isSucceed() || response.getResultList() == null) {
                            return;
                        }

                        List<BannerContent> bannerContents = response.getResultList().getList();
                        if (contentEntryAdapter != null && bannerContents != null) {
                            contentEntryAdapter.setBanners(bannerContents);
                        }
                    }
                });
    }

    /**
     * Requests 20 categories per page. On success, page 1 replaces the adapter's categories and
     * any later page is appended.
     */
    private void loadContentPage() {
        ApiManager.getInstance().getTemplateCategories(contentPage, 20)
                .subscribe(new BaseApiObserver<BaseListResponse<DesignTemplateCategory>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // 恢复刷新状态
                        mContentRefreshLayout.p();
                        mContentRefreshLayout.k();
                        // 展示空页面错误提示
                        mContentEntryRecyView.setVisibility(View.GONE);
                        mEmptyPageCustomView.setVisibility(View.VISIBLE);
                        mEmptyPageCustomView.setIsError(true);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // 恢复刷新状态
                        mContentRefreshLayout.p();
                        mContentRefreshLayout.k();
                        // 展示内容列表，隐藏空页面
                        mContentEntryRecyView.setVisibility(View.VISIBLE);
                        mEmptyPageCustomView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(BaseListResponse<DesignTemplateCategory> response) {
                        if (response == null || !response.isSucceed() || response.getResultList() == null) {
                            return;
                        }

                        List<DesignTemplateCategory> categories = response.getResultList().getList();
                        if (categories == null || categories.isEmpty()) {
                            return;
                        }

                        if (contentEntryAdapter != null) {
                            if (1 == contentPage) {
                                contentEntryAdapter.setCategories(categories);
                            } else {
                                contentEntryAdapter.appendCategories(categories);
                            }
                        }

                        // Only a non-empty successful page moves the counter forward, so after a
                        // refresh of page 1 the next load-more asks for page 2.
                        contentPage++;
                    }
                });
    }

    private void loadSearchSuggestions(String keyword) {
        ApiManager.getInstance().getSearchSuggestions(keyword)
                .subscribe(new BaseApiObserver<BaseListResponse<DesignTemplateSearchInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onSuccess(BaseListResponse<DesignTemplateSearchInfo> response) {
                        if (response == null || !response.isSucceed() || response.getResultList() == null) {
                            return;
                        }

                        // Drops suggestions that arrive after the user has left input mode.
                        if (searchState != SEARCH_INPUT_KEY_WORD) {
                            return;
                        }

                        mSearchHistoryLayout.setVisibility(View.VISIBLE);
                        // Suggestions use the same panel and adapter as history, with the title
                        // hidden so they do not read as past searches.
                        mSearchHistoryTitleTxtView.setVisibility(View.GONE);

                        List<DesignTemplateSearchInfo> list = response.getResultList().getList();
                        if (searchHistoryAdapter != null) {
                            searchHistoryAdapter.setData(list);
                        }
                    }
                });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled. Returning true consumes it; returning
        // false lets the system handle other actions.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            // 输入框中存在文字用输入框内容，输入框为空且hint文字不为空时用hint文字
            String keyword = mSearchEditText.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                // An empty box falls back to the hint, which may hold the configured keyword from
                // initView. If both are empty, nothing happens.
                keyword = mSearchEditText.getHint().toString();
            }

            if (TextUtils.isEmpty(keyword)) {
                return false;
            }

            // 隐藏输入法
            KeyboardUtil.hideKeyboard(v);
            // 清空输入框
            mSearchEditText.setText("");
            TemplateSearchActivity.launchSearch(getContext(), keyword, 2, 1);
            return true;
        }
        return false;
    }

    private void setSearchState(int state) {
        // Repeat calls with the current state return early, so focus and click paths can call this
        // freely.
        if (searchState == state) {
            return;
        }

        searchState = state;

        if (searchState == SEARCH_NONE) {
            mSearchHistoryLayout.setVisibility(View.GONE);
            mContentRefreshLayout.setVisibility(View.VISIBLE);
            mClassifyImgView.setVisibility(View.VISIBLE);
            // 取消键消失
            mCancelTxtView.setVisibility(View.GONE);

            // The empty page takes the content area's place after a failed load, so the list is
            // only shown when the empty page is not visible.
            if (mEmptyPageCustomView.getVisibility() != View.VISIBLE) {
                mContentRefreshLayout.setVisibility(View.VISIBLE);
            }
        } else if (SEARCH_INPUT_KEY_WORD == searchState) {
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
            mContentRefreshLayout.setVisibility(View.GONE);
            mClassifyImgView.setVisibility(View.GONE);
            // 取消键出现
            mCancelTxtView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // hasFocus 是否有焦点
        if (v == mSearchEditText) {
            // Only gaining focus acts. Losing focus leaves the state alone, so cancel or an item
            // click must reset it.
            if (hasFocus) {
                setSearchState(SEARCH_INPUT_KEY_WORD);
                loadSearchHistory();
            }
        }
    }

    public void loadVipDiscount() {
        ApiManager.getInstance().getVipCombos(0)
                .subscribe(new BaseApiObserver<BaseListResponse<VipComboContent>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onSuccess(BaseListResponse<VipComboContent> response) {
                        // A null response is ignored. A failed response shows the server message
                        // only when it is non-empty.
                        if (response == null) {
                            return;
                        }

                        if (response.isSucceed()) {
                            List<VipComboContent> list = response.getResultList().getList();
                            if (list == null || list.isEmpty()) {
                                return;
                            }

                            for (VipComboContent item : list) {
                                // 取第一个存在有效折扣的套餐
                                if (TextUtils.isEmpty(item.discount) || item.discountEndTime <= System.currentTimeMillis()) {
                                    continue;
                                }

                                startVipDiscountCountdown(item.discount, item.price, item.discountEndTime);
                                break;
                            }
                        } else {
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                ToastUtils.showToastTextWithAppContext(response.getMsg());
                            }
                        }
                    }

                });
    }

    private void startVipDiscountCountdown(String discount, String originPrice, long endTime) {
        // 展示折扣布局
        if (mVipDiscountLayout != null) {
            mVipDiscountLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(discount) && mVipDiscountDescTxtView != null) {
            // The discount string is read as a fraction and multiplied by ten for the text, so
            // "0.8" becomes 8.
            int discountNumber = (int) (Float.parseFloat(discount) * 10);
            mVipDiscountDescTxtView.setText(String.format(getString(R.string.vip_monthly_discount), discountNumber));
        }

        // Cancelling any running timer first keeps at most one countdown posting ticks.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (handler == null) {
            // Handler() binds to the Looper of the thread that first calls this method. Every tick
            // is posted there, so the view updates run on that thread and not on the Timer thread.
            handler = new Handler();
        }

        countdownTimer = new Timer();
        // The first tick runs at once and then once a second. Each tick computes the remaining
        // seconds on the Timer thread and hands that value to the posted update.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long leftSeconds = (endTime - System.currentTimeMillis()) / 1000L;
                if (handler != null) {
                    handler.post(() -> updateCountdown(leftSeconds));
                }
            }

            private void updateCountdown(long leftSeconds) {
                // When the time is up, the timer is cancelled and the strip hidden; a tick already
                // posted finds countdownTimer null and just hides the strip again.
                if (leftSeconds <= 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }

                    if (mVipDiscountLayout != null) {
                        mVipDiscountLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Hours are not capped at 24. For example, 3725 s gives 1 h, 62 % 60 = 2 min
                    // and 5 s, shown as 01：02：05, and 90000 s shows 25 hours.
                    long hour = leftSeconds / 3600;
                    long minutes = leftSeconds / 60 % 60;
                    long seconds = leftSeconds % 60;
                    if (mVipDiscountCountdownTxtView != null) {
                        mVipDiscountCountdownTxtView.setText(String.format(
                                "%s：%s：%s",
                                hour < 10 ? ("0" + hour) : ("" + hour),
                                minutes < 10 ? ("0" + minutes) : ("" + minutes),
                                seconds < 10 ? ("0" + seconds) : ("" + seconds)));
                    }
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onBannerClick(BannerContent banner) {
        if (banner == null) {
            return;
        }

        // Type 1 opens the "url" value from the content object in a web view. Type 2 with
        // materialType 1 searches by tagGroupId. Every other combination is ignored.
        int bannerType = banner.type;
        // 网页
        if (1 == bannerType) {
            String url = banner.content.get("url").getAsString();
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.launch(getContext(), banner.name, url);
            }
        }
        // 模板素材
        else if (2 == bannerType) {
            int subjectContentType = banner.content.get("materialType").getAsInt();
            String searchName = banner.content.get("tagGroupId").getAsString();
            // 模板专题
            if (1 == subjectContentType) {
                TemplateSearchActivity.launchSearch(getContext(), searchName, 1, 1);
            }
        }
    }

    @Override
    public void lazyLoad() {
        // The first visible load runs a full refresh and then fetches the discount combos, so both
        // requests go out together.
        super.lazyLoad();
        onRefresh(mContentRefreshLayout);

        // vip折扣
        loadVipDiscount();
    }

    @Override
    public void onDestroy() {
        // Stopping the timer first ends new ticks, and removeCallbacksAndMessages(null) drops any
        // updates already posted, so none reach views after destruction.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
