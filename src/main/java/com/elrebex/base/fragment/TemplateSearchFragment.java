/*
 * Hosts a search header above a nested template list and switches the body between that list and a
 * keyword panel, which shows either stored search history or server suggestions. The panel opens
 * when the field gains focus, when the search icon's reveal animation finishes, or when the text
 * is cleared. Submitting a keyword or tapping a row stores it, resets the header and body, and
 * opens TemplateSearchActivity with the keyword. Each text change either reloads local history or
 * requests suggestions, and a reply is dropped if the field text no longer matches its keyword.
 * The header is either a collapsible bar with tabs or a fixed bar, chosen by the H5 config flag
 * and the locale.
 */
package com.elrebex.base.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.adapter.BaseRecyclerAdapter;
import com.elrebex.base.adapter.SearchHistoryAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.db.ICommon.ISearchHistoryModel;
import com.elrebex.base.db.TemplateSearchHistoryModel;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.model.DesignTemplateSearchInfo;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.InputMethodUtils;
import com.elrebex.base.util.ScreenUtil;

import java.util.List;

import org.litepal.LitePal;

public class TemplateSearchFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, TextView.OnEditorActionListener {
    /**
     * The two body states accepted by setShowState; any other value leaves every view's visibility
     * unchanged.
     */
    private static final int SHOW_STATE_TEMPLATE = 0;
    private static final int SHOW_STATE_HISTORY = 1;

    /**
     * One adapter serves both local history rows and server suggestion rows, showing whichever
     * setData call ran last.
     */
    private SearchHistoryAdapter mSearchHistoryAdapter;

    private ImageView mSearchImgView;
    private EditText mSearchEditText;
    private ConstraintLayout mSearchWrapperLayout;
    private LinearLayout mTabLayout;
    private TextView mPosterTxtView;
    private TextView mH5TxtView;
    private ImageView mClassifyImgView;
    private TextView mCancelTxtView;
    private ImageView mClearTextImgView;

    private LinearLayout mSearchHistoryLayout;
    private TextView mSearchHistoryTitleTxtView;
    private RecyclerView mSearchHistoryRecyView;
    private FrameLayout mTemplateListContainerLayout;
    /**
     * Null until initView creates it, which is why the classify, poster and H5 handlers check it
     * first.
     */
    private TemplateListFragment mTemplateListFragment;

    /**
     * Set by the animators' start callback and cleared on end or cancel. Both show and hide return
     * early while it is true, so two reveals never run on the bar at once.
     */
    private boolean mSearchAnimIsRunning = false;

    @Override
    public int layoutResID() {
        return R.layout.fragment_template_search;
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initView() {
        super.initView();
        mSearchImgView = mContentView.findViewById(R.id.imgv_search);
        mSearchEditText = mContentView.findViewById(R.id.et_search);
        mSearchWrapperLayout = mContentView.findViewById(R.id.clayout_search_wrapper);
        mTabLayout = mContentView.findViewById(R.id.llayout_tab);
        mPosterTxtView = mContentView.findViewById(R.id.txt_poster);
        mH5TxtView = mContentView.findViewById(R.id.txt_h5);
        mClassifyImgView = mContentView.findViewById(R.id.imgv_classify);
        mCancelTxtView = mContentView.findViewById(R.id.txt_cancel);
        mClearTextImgView = mContentView.findViewById(R.id.imgv_clear_text);
        mSearchHistoryLayout = mContentView.findViewById(R.id.llayout_search_history);
        mSearchHistoryTitleTxtView = mContentView.findViewById(R.id.txt_search_history_title);
        mSearchHistoryRecyView = mContentView.findViewById(R.id.recyv_search_history_content);
        mTemplateListContainerLayout = mContentView.findViewById(R.id.flayout_template_list_container);

        mSearchImgView.setOnClickListener(this);
        mClassifyImgView.setOnClickListener(this);
        mCancelTxtView.setOnClickListener(this);
        mClearTextImgView.setOnClickListener(this);
        mSearchHistoryLayout.setOnClickListener(this);
        mPosterTxtView.setOnClickListener(this);
        mH5TxtView.setOnClickListener(this);

        // Puts the header into the layout that fits the current H5/locale mode before anything
        // else is shown.
        revertSearchAndTabLayout();

        // 自动添加TemplateListFragment
        mTemplateListFragment = new TemplateListFragment();
        Bundle extraBundle = new Bundle();
        // These arguments make the child list start on the poster page with an empty keyword and
        // its own tab view hidden, because this fragment's poster/H5 tabs drive its page
        // switching.
        extraBundle.putInt("EXTRA_SEARCH_MODE", 1);
        extraBundle.putString("EXTRA_SEARCH_KEYWORD", "");
        extraBundle.putInt("EXTRA_DISPLAY_MODE", TemplateListFragment.MODE_TEMPLATE_AND_CATEGORY);
        extraBundle.putInt("EXTRA_PAGE_INDEX", TemplateListFragment.PAGE_INDEX_POSTER);
        extraBundle.putBoolean("EXTRA_SHOW_TAB_VIEW", false);
        mTemplateListFragment.setArguments(extraBundle);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.flayout_template_list_container, mTemplateListFragment, mTemplateListFragment.getFragmentTag());
        // Allowing state loss avoids the exception a plain commit throws if the host state has
        // already been saved.
        transaction.commitAllowingStateLoss();

        // The configured keyword becomes the hint, and onEditorAction searches the hint when the
        // field is empty.
        String searchHintText = AppConfigManager.getInstance().getSearchKeyword();
        if (!TextUtils.isEmpty(searchHintText)) {
            mSearchEditText.setHint(searchHintText);
        }

        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.setOnFocusChangeListener(this);

        mSearchHistoryAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.getWHITE_THEME());
        mSearchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEventNotify(RecyclerView.ViewHolder holder, String eventType, View v, Object param, int relyType) {
                if (TextUtils.equals("click", eventType)) {
                    // The null check on the item below skips the click when the position resolves
                    // to no row.
                    int pos = holder.getAdapterPosition();
                    ISearchHistoryModel searchHistory = mSearchHistoryAdapter.getData(pos);
                    if (searchHistory != null) {
                        String keyword = searchHistory.getHistory();
                        if (!TextUtils.isEmpty(keyword)) {
                            // The row is saved before the field is cleared. setText("") fires
                            // afterTextChanged, which reloads history, so the refreshed row order
                            // is ready the next time the panel opens.
                            saveSearchHistory(keyword);
                            InputMethodUtils.hideKeyBoard(getLifecycleActivity());
                            mSearchEditText.setText("");
                            mSearchEditText.clearFocus();
                            revertSearchAndTabLayout();
                            setShowState(SHOW_STATE_TEMPLATE);
                            // The keyword and the two int arguments are passed exactly as
                            // onEditorAction passes them, so both entry points open the same
                            // search.
                            TemplateSearchActivity.launchActivity(getLifecycleActivity(),
                                    keyword, 2, 1);
                        }
                    }
                }
            }
        });
        mSearchHistoryRecyView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mSearchHistoryRecyView.setAdapter(mSearchHistoryAdapter);

        // Matches EXTRA_PAGE_INDEX set to the poster page, so the tab state agrees with the child
        // list's first page.
        mPosterTxtView.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_search == id) {
            // The icon and tabs are hidden before the bar reveals. The history panel and keyboard
            // appear only in the completion callback, once the animation ends.
            mSearchImgView.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.GONE);
            showSearchBarWithAnimation(new DesignCallback.OnComplete0() {
                @Override
                public void onComplete() {
                    setShowState(SHOW_STATE_HISTORY);
                    loadSearchHistory();
                    InputMethodUtils.showKeyBoard(mSearchEditText);
                }
            });
        }
        // 分类按钮
        else if (R.id.imgv_classify == id) {
            // Classify always returns to the list body, then flips the list between its two
            // display modes; any other mode is left as it is.
            setShowState(SHOW_STATE_TEMPLATE);
            if (mTemplateListFragment != null) {
                int mode = mTemplateListFragment.getMode();
                if (mode == TemplateListFragment.MODE_TEMPLATE_AND_CATEGORY) {
                    mTemplateListFragment.setMode(TemplateListFragment.MODE_TEMPLATE_ONLY);
                } else if(TemplateListFragment.MODE_TEMPLATE_ONLY == mode) {
                    mTemplateListFragment.setMode(TemplateListFragment.MODE_TEMPLATE_AND_CATEGORY);
                }
            }
        }
        // 取消按钮
        else if (R.id.txt_cancel == id) {
            // 1.复原搜索栏和tab
            if (AppConfigManager.getInstance().enableH5() && !AppUtil.isForeignLocale()) {
                //h5模式
                hideSearchBarWithAnimation(new DesignCallback.OnComplete0() {
                    @Override
                    public void onComplete() {
                        mSearchImgView.setVisibility(View.VISIBLE);
                        mTabLayout.setVisibility(View.VISIBLE);

                        setShowState(SHOW_STATE_TEMPLATE);
                        InputMethodUtils.hideKeyBoard(getLifecycleActivity());
                        mSearchEditText.setText("");
                        mSearchEditText.clearFocus();
                    }
                });
            } else {
                setShowState(SHOW_STATE_TEMPLATE);
                InputMethodUtils.hideKeyBoard(getLifecycleActivity());
                // Clearing the text fires afterTextChanged, which reloads history into the now
                // hidden panel.
                mSearchEditText.setText("");
                mSearchEditText.clearFocus();
            }
        }
        // 删除搜索框中text按钮
        else if (R.id.imgv_clear_text == id) {
            // The history state is set first; the setText("") below then hides the clear button
            // and reloads history through afterTextChanged.
            setShowState(SHOW_STATE_HISTORY);
            mSearchEditText.setText("");
        }
        // 点击隐藏键盘
        else if (R.id.llayout_search_history == id) {
            // Taps on the panel background only dismiss the keyboard; row taps are handled by the
            // adapter listener.
            InputMethodUtils.hideKeyBoard(getLifecycleActivity());
        }
        // 海报按钮
        else if (R.id.txt_poster == id) {
            if (mTemplateListFragment != null) {
                // The page switch and both selected flags change together, so exactly one tab
                // shows as selected.
                mTemplateListFragment.setPosterPage();
                mPosterTxtView.setSelected(true);
                mH5TxtView.setSelected(false);
            }
        }
        // H5按钮
        else if (R.id.txt_h5 == id) {
            if (mTemplateListFragment != null) {
                mTemplateListFragment.setH5Page();
                mPosterTxtView.setSelected(false);
                mH5TxtView.setSelected(true);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is handled; on focus loss, each caller sets the body state itself.
        if (v == mSearchEditText && hasFocus) {
            setShowState(SHOW_STATE_HISTORY);
            loadSearchHistory();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search IME action is handled. Every path returns false, so default editor
        // handling still runs.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            String keyword = mSearchEditText.getText().toString();
            // An empty field falls back to the hint, so searching with no typing uses the
            // configured keyword; if both are empty, nothing happens.
            if (TextUtils.isEmpty(keyword)) {
                keyword = mSearchEditText.getHint().toString();
            }
            if (TextUtils.isEmpty(keyword)) {
                return false;
            }

            InputMethodUtils.hideKeyBoard(getLifecycleActivity());
            // The field is cleared before the state changes and the row is saved; its
            // afterTextChanged reload therefore runs first, and the panel is then hidden by
            // setShowState.
            mSearchEditText.setText("");
            mSearchEditText.clearFocus();
            revertSearchAndTabLayout();
            setShowState(SHOW_STATE_TEMPLATE);
            saveSearchHistory(keyword);
            TemplateSearchActivity.launchActivity(getLifecycleActivity(),
                    keyword, 2, 1);
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field rather than s; both hold the same text at this point.
        String keyword = mSearchEditText.getText().toString();
        // Empty text shows local history and hides the clear button. Non-empty text sends one
        // suggestion request per edit, and stale replies are filtered in the callback.
        if (TextUtils.isEmpty(keyword)) {
            mClearTextImgView.setVisibility(View.GONE);
            loadSearchHistory();
        }
        else {
            mClearTextImgView.setVisibility(View.VISIBLE);
            // 网络请求搜索框提示文字
            requestTemplateSearchList(keyword);
        }
    }

    private void setShowState(int state) {
        // The list body shows the classify button and hides cancel; the history body does the
        // reverse. Each state sets all six views, so the previous state never matters.
        if (state == SHOW_STATE_TEMPLATE) {
            mClassifyImgView.setVisibility(View.VISIBLE);
            mCancelTxtView.setVisibility(View.GONE);
            mTemplateListContainerLayout.setVisibility(View.VISIBLE);
            mSearchHistoryLayout.setVisibility(View.GONE);
            mSearchHistoryTitleTxtView.setVisibility(View.GONE);
            mSearchHistoryRecyView.setVisibility(View.GONE);
        } else if (SHOW_STATE_HISTORY == state) {
            mClassifyImgView.setVisibility(View.GONE);
            mCancelTxtView.setVisibility(View.VISIBLE);
            mTemplateListContainerLayout.setVisibility(View.GONE);
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
            mSearchHistoryTitleTxtView.setVisibility(View.VISIBLE);
            mSearchHistoryRecyView.setVisibility(View.VISIBLE);
        }
    }


    private void requestTemplateSearchList(final String keyword) {
        // onCompleted and onError only defer to the base listener, so a failed request leaves the
        // panel showing what it had.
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
            public void onResponse(BaseListResponse<DesignTemplateSearchInfo> baseListResponse) {
                // A null reply, a reply not marked successful, or a reply with no result list is
                // ignored.
                if (baseListResponse == null
                        || !baseListResponse.isSucceed()
                        || baseListResponse.getResultList() == null) {
                    return;
                }
                // Drops out-of-order replies. For example, if a reply for "ab" arrives after the
                // field already reads "abc", it is discarded, so only the latest keyword's
                // suggestions are shown.
                if (!TextUtils.equals(keyword, mSearchEditText.getText().toString())) {
                    return;
                }

                // 显示搜索结果
                mSearchHistoryLayout.setVisibility(View.VISIBLE);
                // Suggestions use the same panel as history, but the history title is hidden so
                // the rows read as suggestions.
                mSearchHistoryTitleTxtView.setVisibility(View.GONE);
                List<DesignTemplateSearchInfo> historyList = baseListResponse.getResultList().getList();
                if (mSearchHistoryAdapter != null) {
                    mSearchHistoryAdapter.setData(historyList);
                }
            }
        });
    }

    private void loadSearchHistory() {
        // Loads every stored keyword, newest first by searchTime, with no row limit in the query.
        List<TemplateSearchHistoryModel> searchHistoryModels = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        // A null query result leaves the adapter's current rows in place.
        if (mSearchHistoryAdapter == null || searchHistoryModels == null) {
            return;
        }

        mSearchHistoryAdapter.setData(searchHistoryModels);
    }

    private void saveSearchHistory(String keyword) {
        TemplateSearchHistoryModel searchHistory = new TemplateSearchHistoryModel();
        searchHistory.setKeyWord(keyword);
        searchHistory.setSearchTime(System.currentTimeMillis());
        // Matching on keyWord updates an existing row instead of adding a duplicate. Repeating a
        // keyword only refreshes its timestamp, which moves it to the top of loadSearchHistory's
        // order.
        searchHistory.saveOrUpdate("keyWord=?", keyword);
    }

    private void revertSearchAndTabLayout() {
        // With H5 enabled and a non-foreign locale, the bar is collapsed behind the icon and tabs;
        // otherwise the bar is always shown with no icon or tabs.
        if (AppConfigManager.getInstance().enableH5() && !AppUtil.isForeignLocale()) {
            //默认为海报页面，h5模式
            mSearchWrapperLayout.setVisibility(View.GONE);
            mSearchImgView.setVisibility(View.VISIBLE);
            mTabLayout.setVisibility(View.VISIBLE);
        } else {
            //默认为海报模式，非h5模式
            mSearchWrapperLayout.setVisibility(View.VISIBLE);
            mSearchImgView.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.GONE);
        }
    }

    private void showSearchBarWithAnimation(final DesignCallback.OnComplete0 callback) {
        // Returns without calling the callback if the bar is already shown or an animation is
        // running.
        if (mSearchWrapperLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if (mSearchAnimIsRunning) {
            return;
        }

        // 揭开动画
        int width = mSearchWrapperLayout.getMeasuredWidth();
        if (width <= 0) {
            width = (int) (ScreenUtil.getScreenWidthPx(getContext()) * 0.792f);
        }
        int height = mSearchWrapperLayout.getMeasuredHeight();
        if (height <= 0) {
            height = ScreenUtil.dp2px(43);
        }
        // The bar must be visible before the reveal starts, or the animation has nothing to draw.
        mSearchWrapperLayout.setVisibility(View.VISIBLE);

        // The circle is centred on the left edge at half height, and its radius grows from 0 to
        // the width, so it sweeps left to right across the bar in 150 ms.
        Animator animator = ViewAnimationUtils.createCircularReveal(mSearchWrapperLayout, 0, height / 2, 0, width);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mSearchAnimIsRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSearchAnimIsRunning = false;
                // The callback runs only on a normal end; a cancelled reveal clears the flag
                // without it.
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mSearchAnimIsRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void hideSearchBarWithAnimation(final DesignCallback.OnComplete0 callback) {
        // Returns without calling the callback if the bar is already gone or an animation is
        // running.
        if (View.GONE == mSearchWrapperLayout.getVisibility()) {
            return;
        }

        if (mSearchAnimIsRunning) {
            return;
        }

        // 揭开动画
        int width = mSearchWrapperLayout.getMeasuredWidth();
        if (width <= 0) {
            width = (int) (ScreenUtil.getScreenWidthPx(getContext()) * 0.792f);
        }
        int height = mSearchWrapperLayout.getMeasuredHeight();
        if (height <= 0) {
            height = ScreenUtil.dp2px(43);
        }

        // The same circle shrinks from the width to 0, sweeping right to left.
        Animator animator = ViewAnimationUtils.createCircularReveal(mSearchWrapperLayout, 0, height / 2, width, 0);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mSearchAnimIsRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSearchAnimIsRunning = false;
                // The bar is hidden only after the shrink ends, so it stays drawn during the
                // animation; a cancel leaves it visible.
                mSearchWrapperLayout.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mSearchAnimIsRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
