/*
 * Template search screen. It hosts a TemplateListFragment for results and a panel that lists
 * either saved keywords, newest first, or server suggestions while the user types. setShowState
 * swaps two layouts: focusing the search box shows the history panel, while submitting, tapping a
 * row, cancel or the classify button shows the results fragment. afterTextChanged runs on every
 * edit and loads saved history when the box is empty or requests suggestions otherwise. Submitted
 * keywords are stored with saveOrUpdate keyed on the keyword, so repeating a search refreshes its
 * time instead of adding a row.
 */
package com.elrebex.base.activity;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.BaseRecyclerAdapter;
import com.elrebex.base.adapter.SearchHistoryAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.db.ICommon.ISearchHistoryModel;
import com.elrebex.base.db.TemplateSearchHistoryModel;
import com.elrebex.base.fragment.TemplateListFragment;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.model.DesignTemplateSearchInfo;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.InputMethodUtils;

import java.util.List;

import org.litepal.LitePal;

public class TemplateSearchActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, TextView.OnEditorActionListener
{
    /**
     * The same keys name both the Intent extras and the fragment's argument Bundle, so the
     * fragment must read its arguments with these strings.
     */
    private static final String EXTRA_SEARCH_MODE = "EXTRA_SEARCH_MODE";
    private static final String EXTRA_SEARCH_KEYWORD = "EXTRA_SEARCH_KEYWORD";
    private static final String EXTRA_DISPLAY_MODE = "EXTRA_DISPLAY_MODE";
    private static final String EXTRA_PAGE_INDEX = "EXTRA_PAGE_INDEX";
    private static final String EXTRA_SHOW_TAB_VIEW = "EXTRA_SHOW_TAB_VIEW";

    private EditText mSearchEditText;
    private TextView mCancelTxtView;
    private ImageView mClearTextImgView;
    private ImageView mClassifyImgView;
    private LinearLayout mSearchHistoryLayout;
    private RecyclerView mSearchHistoryRecyView;
    private TextView mSearchHistoryTitleTxtView;

    private FrameLayout mTemplateListContainerLayout;

    private TemplateListFragment mTemplateListFragment;

    private SearchHistoryAdapter mSearchHistoryAdapter;

    /**
     * Text saved when the clear button is tapped, and written back into the box by cancel. It is
     * never reset, so a later cancel restores the same text again.
     */
    private String mSearchKeywordForClear;

    //显示类型
    private static final int SHOW_STATE_TEMPLATE = 0;
    private static final int SHOW_STATE_HISTORY = 1;

    /**
     * Opens with an empty keyword, search mode 1, display mode 0, page index -1 and the tab view
     * shown.
     */
    public static void launchActivity(Context context)
    {
        launchActivity(context, "", 1, 0, -1, true);
    }

    public static void launchActivity(Context context, String searchKeyWord, int searchMode, int displayMode)
    {
        launchActivity(context, searchKeyWord, searchMode, displayMode, -1, true);
    }

    /**
     * Every value is forwarded unchanged to the fragment through onCreate.
     */
    public static void launchActivity(Context context, String searchKeyWord, int searchMode, int displayMode, int pageIndex, boolean showTabView)
    {
        Intent intent = new Intent(context, TemplateSearchActivity .class);
        intent.putExtra(EXTRA_SEARCH_KEYWORD, searchKeyWord);
        intent.putExtra(EXTRA_SEARCH_MODE, searchMode);
        intent.putExtra(EXTRA_DISPLAY_MODE, displayMode);
        intent.putExtra(EXTRA_PAGE_INDEX, pageIndex);
        intent.putExtra(EXTRA_SHOW_TAB_VIEW, showTabView);
        context.startActivity(intent);
    }

    /**
     * Any state other than the two constants leaves every view as it is.
     */
    private void setShowState(int state)
    {
        if(SHOW_STATE_TEMPLATE == state)
        {
            // The results state shows the classify button and hides the cancel text.
            mClassifyImgView.setVisibility(View.VISIBLE);
            mCancelTxtView.setVisibility(View.GONE);
            mTemplateListContainerLayout.setVisibility(View.VISIBLE);

            mSearchHistoryLayout.setVisibility(View.GONE);
            mSearchHistoryTitleTxtView.setVisibility(View.GONE);
            mSearchHistoryRecyView.setVisibility(View.GONE);
        }
        else if(SHOW_STATE_HISTORY == state)
        {
            mClassifyImgView.setVisibility(View.GONE);
            mCancelTxtView.setVisibility(View.VISIBLE);
            mTemplateListContainerLayout.setVisibility(View.GONE);

            mSearchHistoryLayout.setVisibility(View.VISIBLE);
            mSearchHistoryTitleTxtView.setVisibility(View.VISIBLE);
            mSearchHistoryRecyView.setVisibility(View.VISIBLE);
        }
    }

    private void loadSearchHistory()
    {
        // Reads every saved keyword with no limit, newest search time first.
        List<TemplateSearchHistoryModel> templateSearchHistoryModels = LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class);
        // A null query result leaves the adapter's current data in place.
        if(mSearchHistoryAdapter != null && templateSearchHistoryModels != null)
        {
            mSearchHistoryAdapter.setData(templateSearchHistoryModels);
        }
    }

    /**
     * Suggestion lookup for the text being typed. An error runs only the base listener, so the
     * panel keeps what it showed before.
     */
    private void requestTemplateSearchList(String keyword)
    {
        Api.getInstance().getTemplateSearchList(keyword)
                .subscribe(new ApiListener<BaseListResponse<DesignTemplateSearchInfo>>()
                {
                    @Override
                    public void onCompleted()
                    {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateSearchInfo> response)
                    {
                        if(response == null || !response.isSucceed())
                        {
                            return;
                        }

                        // Applied only while the results container is hidden. A response that
                        // arrives after the screen has switched to results is dropped, so it
                        // cannot overwrite them.
                        if(response.getResultList() != null && mTemplateListContainerLayout.getVisibility() != View.VISIBLE)
                        {
                            mSearchHistoryLayout.setVisibility(View.VISIBLE);
                            // The history title is hidden because the panel now lists server
                            // suggestions rather than saved keywords.
                            mSearchHistoryTitleTxtView.setVisibility(View.GONE);
                            List<DesignTemplateSearchInfo> resultList = response.getResultList().getList();
                            if(mSearchHistoryAdapter != null)
                            {
                                mSearchHistoryAdapter.setData(resultList);
                            }
                        }
                    }
                });
    }

    private void saveSearchHistory(String keyword)
    {
        final TemplateSearchHistoryModel templateSearchHistoryModel = new TemplateSearchHistoryModel();
        templateSearchHistoryModel.setKeyWord(keyword);
        templateSearchHistoryModel.setSearchTime(System.currentTimeMillis());
        // Updates the row whose keyWord matches, or inserts a new one when none does. Repeating a
        // search therefore moves it to the top of loadSearchHistory's order.
        templateSearchHistoryModel.saveOrUpdate("keyWord=?", keyword);
    }

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    @Override
    protected int getStateBarColor()
    {
        return ConvertUtil.convertColorToInt("#ffffff");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_template_search);

        mSearchEditText = findViewById(R.id.et_search);
        mClassifyImgView = findViewById(R.id.imgv_classify);
        mCancelTxtView = findViewById(R.id.txt_cancel);
        mClearTextImgView = findViewById(R.id.imgv_clear_text);
        mSearchHistoryLayout = findViewById(R.id.llayout_search_history);
        mSearchHistoryTitleTxtView = findViewById(R.id.txt_search_history_title);
        mSearchHistoryRecyView = findViewById(R.id.recyv_search_history_content);
        mTemplateListContainerLayout = findViewById(R.id.flayout_template_list_container);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mClassifyImgView.setOnClickListener(this);
        mCancelTxtView.setOnClickListener(this);
        mClearTextImgView.setOnClickListener(this);
        mSearchHistoryLayout.setOnClickListener(this);

        Intent intent = getIntent();
        // Used only when the Intent is null. When the Intent exists but lacks the keyword extra,
        // searchKeyWord becomes null, and the page index default here is 0 rather than the -1 the
        // launch overloads pass.
        String searchKeyWord = "";
        int searchMode = 1;
        int displayMode = 0;
        int pageIndex = 0;
        boolean showTabView = true;
        if(intent != null)
        {
            searchMode = intent.getIntExtra(EXTRA_SEARCH_MODE, 1);
            searchKeyWord = intent.getStringExtra(EXTRA_SEARCH_KEYWORD);
            displayMode = intent.getIntExtra(EXTRA_DISPLAY_MODE, 0);
            pageIndex = intent.getIntExtra(EXTRA_PAGE_INDEX, 0);
            showTabView = intent.getBooleanExtra(EXTRA_SHOW_TAB_VIEW, true);
        }

        // Launch values reach the fragment only through its arguments, using the same keys as the
        // extras.
        int containerId = R.id.flayout_template_list_container;
        mTemplateListFragment = new TemplateListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SEARCH_MODE, searchMode);
        bundle.putString(EXTRA_SEARCH_KEYWORD, searchKeyWord);
        bundle.putInt(EXTRA_DISPLAY_MODE, displayMode);
        bundle.putInt(EXTRA_PAGE_INDEX, pageIndex);
        bundle.putBoolean(EXTRA_SHOW_TAB_VIEW, showTabView);
        mTemplateListFragment.setArguments(bundle);
        addAndShowFragment(containerId, mTemplateListFragment);

        // A configured keyword becomes the hint, which onEditorAction searches when the box is
        // empty.
        String searchFrequent = AppConfigManager.getInstance().getSearchKeyword();
        if(!TextUtils.isEmpty(searchFrequent))
        {
            mSearchEditText.setHint(searchFrequent);
        }
        // Listeners are attached before the setText below, so prefilling fires afterTextChanged
        // and sends a suggestion request. Its result is ignored while the results container is
        // visible.
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.setOnFocusChangeListener(this);

        // The box is prefilled only in display mode 1 with a non-empty keyword.
        if(1 == displayMode && !TextUtils.isEmpty(searchKeyWord))
        {
            mSearchEditText.setText(searchKeyWord);
            mClearTextImgView.setVisibility(View.VISIBLE);
        }

        // Created after the text listeners, which is why loadSearchHistory and the suggestion
        // callback check it for null.
        mSearchHistoryAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.getWHITE_THEME());
        mSearchHistoryAdapter.setOnItemEventListener(new BaseRecyclerAdapter.OnItemEventListener()
        {
            @Override
            public void onItemEventNotify(RecyclerView.ViewHolder holder, String event, View view, Object params, int requestId)
            {
                // Only "click" events are handled; other event names from the adapter do nothing.
                if(TextUtils.equals("click", event))
                {
                    int position = holder.getAdapterPosition();

                    ISearchHistoryModel searchHistoryModel = mSearchHistoryAdapter.getData(position);
                    if(searchHistoryModel != null)
                    {
                        String keyword = searchHistoryModel.getHistory();

                        if(!TextUtils.isEmpty(keyword))
                        {
                            // Saving first refreshes the keyword's time before the search runs.
                            saveSearchHistory(keyword);
                            InputMethodUtils.hideKeyBoard(TemplateSearchActivity.this);
                            // This setText fires afterTextChanged and a suggestion request. The
                            // switch to the results state just after makes that response get
                            // dropped.
                            mSearchEditText.setText(keyword);
                            mSearchEditText.clearFocus();
                            setShowState(SHOW_STATE_TEMPLATE);

                            if(mTemplateListFragment != null)
                            {
                                // The same mode, search and tab calls as a keyboard search, so
                                // tapping a row and submitting behave alike.
                                mTemplateListFragment.setMode(1);
                                mTemplateListFragment.searchTemplateList(keyword, 2, null);
                                mTemplateListFragment.setTabVisible(true);
                            }

                        }
                    }
                }
            }
        });
        mSearchHistoryRecyView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mSearchHistoryRecyView.setAdapter(mSearchHistoryAdapter);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if(R.id.imgv_back == id)
        {
            finish();
        }
        //点击分类
        else if(R.id.imgv_classify == id)
        {
            // The classify button shows results and flips the fragment mode between 0 and 1. Any
            // other mode is left unchanged.
            setShowState(SHOW_STATE_TEMPLATE);

            if(mTemplateListFragment != null)
            {
                int mode = mTemplateListFragment.getMode();
                if(0 == mode)
                {
                    mTemplateListFragment.setMode(1);
                }
                else if(1 == mode)
                {
                    mTemplateListFragment.setMode(0);
                }
            }
        }
        //点击取消
        else if(R.id.txt_cancel == id)
        {
            // Cancel returns to results and restores the text removed by the clear button, if
            // there was any.
            setShowState(SHOW_STATE_TEMPLATE);
            InputMethodUtils.hideKeyBoard(this);
            if(!TextUtils.isEmpty(mSearchKeywordForClear))
            {
                mSearchEditText.setText(mSearchKeywordForClear);
            }

            mSearchEditText.clearFocus();
        }
        else if(R.id.imgv_clear_text == id)
        {
            //点击清空
            setShowState(SHOW_STATE_HISTORY);
            // Saved before clearing. The empty setText that follows fires afterTextChanged, which
            // hides the clear button and reloads saved history.
            mSearchKeywordForClear = mSearchEditText.getText().toString();
            mSearchEditText.setText("");
        }
        else if(R.id.llayout_search_history == id)
        {
            //搜索历史布局onclick事件用于隐藏软键盘
            InputMethodUtils.hideKeyBoard(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Runs on every edit, so each non-empty change sends a separate suggestion request.
        String keyword = mSearchEditText.getText().toString();
        if(TextUtils.isEmpty(keyword))
        {
            mClearTextImgView.setVisibility(View.GONE);
            loadSearchHistory();
        }
        else
        {
            mClearTextImgView.setVisibility(View.VISIBLE);
            requestTemplateSearchList(keyword);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
    {
        // With an empty box the hint is searched instead. If both are empty, nothing happens.
        if(EditorInfo.IME_ACTION_SEARCH == i)
        {
            String keyword = mSearchEditText.getText().toString();
            //热词关键词
            if(TextUtils.isEmpty(keyword))
            {
                keyword = mSearchEditText.getHint().toString();
            }

            if(TextUtils.isEmpty(keyword))
            {
                // Returning false leaves the action unconsumed, so the editor's default handling
                // also runs; the same holds at the end of the method.
                return false;
            }

            // The keyboard is hidden through the TextView that sent the action rather than the
            // activity, as the other paths do.
            InputMethodUtils.hideKeyBoard(textView);
            setShowState(SHOW_STATE_TEMPLATE);

            if(mTemplateListFragment != null)
            {
                mTemplateListFragment.setMode(1);
                mTemplateListFragment.searchTemplateList(keyword, 2, null);
                mTemplateListFragment.setTabVisible(true);
            }

            // Saved after the search starts, so the next history load lists this keyword first.
            saveSearchHistory(keyword);
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean isFocus)
    {
        // Only gaining focus switches to the history state; losing focus changes nothing.
        if(view == mSearchEditText && isFocus)
        {
            setShowState(SHOW_STATE_HISTORY);
            loadSearchHistory();
        }
    }
}
