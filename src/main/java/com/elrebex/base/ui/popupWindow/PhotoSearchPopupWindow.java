/*
 * Bottom popup that searches a remote photo gallery by keyword and hands the chosen photo's URL
 * and size to an OnSelectPhotoListener. Each query goes through searchPhoto, which stores
 * non-blank keywords in a LitePal history table and requests one page of results. galleryPager and
 * currentKeyWord are the shared state: a new keyword resets the page to 1, and load-more advances
 * it. Results fill a four-column grid, replacing it for page 1 and appending for later pages, and
 * an empty page shows when there are no results or the request fails. Showing the soft keyboard
 * expands the popup and lists past searches, newest first.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.adapter.GalleryListAdapter;
import com.elrebex.base.adapter.SearchHistoryAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.db.ICommon.ISearchHistoryModel;
import com.elrebex.base.db.PhotoSearchHistoryModel;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.listener.SoftKeyBoardListener;
import com.elrebex.base.response.GalleryModel;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.InputMethodUtils;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;
import com.elrebex.base.util.ScreenUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import retrofit2.Call;
import retrofit2.Response;

public class PhotoSearchPopupWindow extends SwipeBottomPopupWindow implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, TextView.OnEditorActionListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
    /**
     * 1-based page index sent to the server, with 50 results per page.
     */
    private int galleryPager = 1;
    private int galleryPagerSize = 50;
    /**
     * Keyword of the last request, reused by load-more and by the empty page's retry button.
     */
    private String currentKeyWord;
    private RecyclerView rvSearchHistory;
    private View searchHistory;
    private LinearLayout linearTop;
    private RecyclerView rvPhotoList;
    private SmartRefreshLayout smartRefreshLayout;
    private EmptyPageView emptyPageView;
    private TextView tvDismiss;
    private TextView tvCancel;
    private EditText etSearch;
    private SearchHistoryAdapter historyAdapter;
    private GalleryListAdapter galleryListAdapter;

    public interface OnSelectPhotoListener {
        void onSelectPhoto(String url, int width, int height);
    }

    /**
     * Optional; taps on photos do nothing while this is null.
     */
    private OnSelectPhotoListener onSelectPhotoListener;

    public void setOnSelectPhotoListener(OnSelectPhotoListener onSelectPhotoListener) {
        this.onSelectPhotoListener = onSelectPhotoListener;
    }

    public PhotoSearchPopupWindow(Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected View getChangeHeightScrollView() {
        return rvPhotoList;
    }

    @Override
    protected View getChildContentView() {
        // The view fields below are assigned only when this method runs, and init() and every
        // callback dereference them.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_photo_search, null);
        rvSearchHistory = (RecyclerView) contentView.findViewById(R.id.rvStickySearchHistory);
        searchHistory = contentView.findViewById(R.id.searchHistory);
        linearTop = (LinearLayout) contentView.findViewById(R.id.linearTop);
        rvPhotoList = (RecyclerView) contentView.findViewById(R.id.rvStickyList);
        smartRefreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.smartRefreshLayout);
        emptyPageView = (EmptyPageView) contentView.findViewById(R.id.emptyPageView);
        tvDismiss = (TextView) contentView.findViewById(R.id.tvDismiss);
        tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
        etSearch = (EditText) contentView.findViewById(R.id.etSearch);
        tvDismiss.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is off, which is why onRefresh is empty; paging uses load-more only.
        smartRefreshLayout.setEnableRefresh(false);
        // Touches on the list, top bar and empty page go to the onTouch this class inherits, since
        // it declares none.
        rvPhotoList.setOnTouchListener(this);
        linearTop.setOnTouchListener(this);
        emptyPageView.setOnTouchListener(this);
        etSearch.setOnEditorActionListener(this);

        // The context must be an Activity, or this cast throws ClassCastException.
        SoftKeyBoardListener.setListener((Activity) mContext, this);
        return contentView;
    }

    @Override
    public int getExpandWindowHeight() {
        // Expanded height is the raw screen height minus the status bar, the edit title bar
        // dimension and the navigation bar; e.g. 2400 - 80 - 150 - 120 = 2050 px.
        return ScreenUtil.getRawScreenHeight(BaseApplication.getDefaultApplication()) - QMUIDisplayHelper.getStatusBarHeight(BaseApplication.getDefaultApplication()) - BaseApplication.getDefaultApplication().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height) - ScreenUtil.getNavMenuHeightEx(BaseApplication.getDefaultApplication());
    }

    @Override
    public int getNormalWindowHeight() {
        return ScreenUtil.dp2px(305);
    }

    @Override
    protected List<RecyclerView> getRecyclerViewList() {
        List<RecyclerView> recyclerViewList = new ArrayList<>();
        recyclerViewList.add(rvPhotoList);
        return recyclerViewList;
    }

    @Override
    protected boolean canChangeState() {
        return true;
    }

    @Override
    protected void init() {

        historyAdapter = new SearchHistoryAdapter(SearchHistoryAdapter.getBLACK_THEME());
        rvSearchHistory.setLayoutManager(new LinearLayoutManager(mContext));
        rvSearchHistory.setAdapter(historyAdapter);

        setBackgroundDrawable(new ColorDrawable(0));
        galleryListAdapter = new GalleryListAdapter();
        // The first search, with an empty keyword, is posted to the content view's queue, so it
        // runs after init returns rather than during it.
        getContentView().post(() -> searchPhoto(""));

        // Four columns; the decoration below gets 8dp for its last two spacing arguments.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        rvPhotoList.addOnItemTouchListener(new OnPhotoItemClickListener(rvPhotoList));
        rvPhotoList.setLayoutManager(layoutManager);
        rvPhotoList.setAdapter(galleryListAdapter);

        rvPhotoList.addItemDecoration(new RecyclerViewItemDecoration(0, 0, ScreenUtil.dp2px(8)
                , ScreenUtil.dp2px(8)));

        setFocusable(true);

        // A "click" echoes the stored keyword in the search box and reruns the search from page 1.
        // A "delete" removes only entries backed by LitePalSupport and then reloads the list. The
        // keyboard is hidden after any action.
        historyAdapter.setOnItemEventListener((holder, action, view, data, position) -> {
            if ("click".equals(action)) {
                currentKeyWord = historyAdapter.getData(position).getHistory();
                etSearch.setText(currentKeyWord);
                galleryPager = 1;
                searchPhoto(currentKeyWord);
            }

            if ("delete".equals(action)) {
                ISearchHistoryModel historyModel = historyAdapter.getData(position);
                if (historyModel instanceof LitePalSupport) {
                    ((LitePalSupport) historyModel).delete();
                    loadHistory();
                }

            }
            InputMethodUtils.hideKeyBoard(etSearch);
        });

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page advances before the request, so the response's pageNum is above 1 and its
        // results are appended instead of replacing the grid.
        galleryPager += 1;
        searchPhoto(currentKeyWord);
    }

    class OnPhotoItemClickListener extends OnRecyclerViewItemClickListener {

        public OnPhotoItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            // Negative when the holder is no longer bound to an adapter position, e.g. while it is
            // being removed; such taps are dropped.
            int position = vh.getAdapterPosition();
            if (position < 0) {
                return;
            }
            GalleryModel.ListBean data = galleryListAdapter.getData(position);
            if (onSelectPhotoListener != null) {
                onSelectPhotoListener.onSelectPhoto(data.getImgUrl(), data.getWidth(), data.getHeight());
            }
        }
    }

    private void showEmptyPageView(boolean isError) {
        emptyPageView.setIsError(isError);
        emptyPageView.setVisibility(View.VISIBLE);
        rvPhotoList.setVisibility(View.GONE);
        // Retry repeats the current keyword and page, so a failed load-more asks for the same page
        // again.
        emptyPageView.setOnActionButtonClickListener(v -> searchPhoto(currentKeyWord));
    }

    private void hideEmptyPageView() {
        emptyPageView.setVisibility(View.GONE);
        rvPhotoList.setVisibility(View.VISIBLE);
    }

    private void searchPhoto(String keyword) {
        // History is hidden whenever a search starts, including the one posted from init.
        searchHistory.setVisibility(View.GONE);
        // Null or whitespace-only keywords are still searched but are not stored in history.
        if (keyword != null && keyword.trim().length() > 0) {
            saveSearchHistory(keyword);
        }
        currentKeyWord = keyword;
        RequestHelper.request(Api.getInstance().getApiService().getGalleryList(keyword, 1, galleryPager, galleryPagerSize), new RequestHelper.Callback() {
            @Override
            public void onFailure(Call call, Throwable t, @Nullable Object extra) {
                // Any failure shows the error variant of the empty page and ends the load-more
                // indicator as unsuccessful.
                showEmptyPageView(true);
                smartRefreshLayout.finishLoadMore(false);
            }

            @Override
            public void onResponse(Call call, Response response, Object data, @Nullable Object extra) {
                if (data != null) {
                    GalleryModel galleryModel = (GalleryModel) data;
                    GalleryModel.PageInfoBean pageInfo = galleryModel.getPageInfo();
                    // Missing page info or a zero total shows the non-error empty page and returns
                    // before finishLoadMore.
                    if (pageInfo == null || pageInfo.getTotal() == 0) {
                        showEmptyPageView(false);
                        return;
                    }
                    // Page 1 replaces the grid so a new keyword starts from fresh results; later
                    // pages append.
                    if (pageInfo.getPageNum() == 1) {
                        galleryListAdapter.setData(galleryModel.getList());
                    } else {
                        galleryListAdapter.addData(galleryModel.getList());
                    }
                    // More pages exist while the total exceeds the items covered so far: total
                    // 120, page 2, size 50 gives 120 > 100, so load-more stays on; page 3 gives
                    // 120 > 150, so it turns off.
                    smartRefreshLayout.setEnableLoadMore(pageInfo.getTotal() > pageInfo.getPageNum() * pageInfo.getPageSize());
                    hideEmptyPageView();
                } else {
                    showEmptyPageView(false);
                }
                smartRefreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == tvDismiss || v == tvCancel) {
            dismiss();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a new query from page 1; returning true
        // consumes it, and other actions fall through.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            galleryPager = 1;
            searchPhoto(v.getText().toString());
            return true;
        }
        return false;
    }

    @Override
    public void keyBoardShow(int keyboardHeight) {
        // Focusing the search box expands the popup to full height and shows history above the
        // results.
        setExpand(true);
        loadHistory();
    }

    @Override
    public void keyBoardHide(int keyboardHeight) {

    }

    private void loadHistory() {
        searchHistory.setVisibility(View.VISIBLE);
        // Sorted newest first by the stored millisecond time.
        List<PhotoSearchHistoryModel> photoSearchHistoryModels = LitePal.order("time desc").find(PhotoSearchHistoryModel.class);
        historyAdapter.setData(photoSearchHistoryModels);
    }

    private void saveSearchHistory(String word) {
        PhotoSearchHistoryModel photoSearchHistoryModel = new PhotoSearchHistoryModel();
        photoSearchHistoryModel.setTime(System.currentTimeMillis());
        photoSearchHistoryModel.setHistory(word);
        // Updates the row whose history equals the word, or inserts one if none matches, so
        // repeating a search refreshes its time instead of adding a duplicate.
        photoSearchHistoryModel.saveOrUpdate("history=?", word);
    }
}
