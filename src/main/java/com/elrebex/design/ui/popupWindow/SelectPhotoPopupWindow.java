/*
 * Shows a bottom popup that either picks one local photo (photo mode) or picks a background
 * (background mode) from four sources: local albums, a paged server gallery, a color grid and a
 * server texture list. One RecyclerView is shared: it switches between the photo grid, the album
 * list and the gallery grid by swapping its layout manager and adapter, while the color and
 * texture lists sit in their own frames. show stores the mode and then setViewStateByMode either
 * loads album directories from MediaStore or opens tab 0. Network results come back through
 * onResponse and onFailure, which match the stored Call fields by identity. Background picks are
 * written to the selected* fields and reported with isClick false; the confirm button reports the
 * same fields again with isClick true.
 */
package com.elrebex.design.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.BaseApplication;
import com.elrebex.design.Const;
import com.elrebex.design.R;
import com.elrebex.design.adapter.AlbumListAdapter;
import com.elrebex.design.adapter.ColorListAdapter;
import com.elrebex.design.adapter.GalleryListAdapter;
import com.elrebex.design.adapter.SelectPhotoListAdapter;
import com.elrebex.design.adapter.TextureListAdapter;
import com.elrebex.design.albumloader.MediaStoreHelper;
import com.elrebex.design.albumloader.Photo;
import com.elrebex.design.albumloader.PhotoDirectory;
import com.elrebex.design.api.Api;
import com.elrebex.design.api.RequestHelper;
import com.elrebex.design.listener.OnRecyclerViewItemClickListener;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.response.GalleryModel;
import com.elrebex.design.response.TextureModel;
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.design.ui.widget.EmptyPageView;
import com.elrebex.design.util.ColorSelectRectHelper;
import com.elrebex.design.util.QMUIDisplayHelper;
import com.elrebex.design.util.ScreenUtil;
import com.elrebex.design.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 图片选择框
 */
public class SelectPhotoPopupWindow extends SwipeBottomPopupWindow implements View.OnTouchListener, View.OnClickListener, RequestHelper.Callback, PopupWindow.OnDismissListener {

    /**
     * Modes taken by show(View, int); setViewStateByMode handles only these two values, so any
     * other value changes no title bar and loads nothing.
     */
    public static final int SELECT_PHOTO_MODE = 0;
    public static final int SELECT_BACKGROUND_MODE = 1;

    /**
     * The instance opened by showWindow; dismissWindow and onDismiss set it back to null, so
     * getInstance returns null once the window has closed.
     */
    private static SelectPhotoPopupWindow window;

    /**
     * handleAlbumInfos compares this with each directory name using equals, so the match is exact
     * and case-sensitive.
     */
    private final String defaultAlbumName = "DCIM";
    private OnDismissListener onDismissListener;
    private RecyclerView recyclerviewPhotoList;
    private TextView btnPhotoList;

    /**
     * Null until the first MediaStore result arrives; selectPager(0) uses that null to decide
     * whether to load albums.
     */
    private List<PhotoDirectory> albumList;
    /**
     * Photos of the album the grid currently shows; photo clicks look up items in it by adapter
     * position, so it must stay in step with photoListadapter's data.
     */
    private List<Photo> albumMediaInfoList;
    private AlbumListAdapter albumListAdapter = new AlbumListAdapter();
    private SelectPhotoListAdapter photoListadapter;

    private OnSelectPhotoListener onSelectPhotoListener;

    private TextureListAdapter textureListAdapter = new TextureListAdapter();
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * Set by show before setViewStateByMode runs; it decides what a photo tap does and how
     * isFullScrollView measures content.
     */
    private int mode;
    /**
     * Tab index set only by selectPager: 0 albums, 1 gallery, 2 colors and textures.
     */
    private int currentPager;
    private ConstraintLayout conSelectBackgroundTitle;
    private ConstraintLayout conSelectPhotoTitle;
    private FrameLayout photoListFrameLayout;
    private ImageView ivDismiss;

    /**
     * Page number and page size sent by getGalleryList.
     */
    private int galleryPager = 1;
    private int galleryPagerSize = 20;
    private FrameLayout frameTexture;
    private ImageView ivBgDismiss;
    private GalleryListAdapter galleryListAdapter = new GalleryListAdapter();
    private RecyclerView rvTexture;
    private ImageView ivBgConfirm;

    /**
     * isReplace is passed unchanged to OnSelectPhotoListener.onSelectOnePhoto when a photo is
     * picked.
     */
    public SelectPhotoPopupWindow(Context context, boolean isReplace) {
        super(context);
        this.isReplace = isReplace;
    }

    private boolean isReplace;
    private TextView tvAlbum;
    private TextView tvGallery;
    private TextView tvColor;
    private RecyclerView rvColorList;
    private ColorListAdapter colorListAdapter;
    private ColorSelectRectHelper csrhColorList;
    private FrameLayout colorListFrameLayout;
    private OnCloseListener onCloseListener;
    private EmptyPageView emptyPageView;
    private ColorSelectRectHelper csrhTextureList;
    private OnSelectBackgroundListener onSelectBackgroundListener;

    private Call<BaseResponse<TextureModel>> getTextureListCall;
    private Call<BaseResponse<GalleryModel>> getGalleryListCall;

    private int selectedType = -1;
    private String selectedUrl;
    private String selectedPath;
    private int selectedColor;
    private String selectedTextureUrl;

    /**
     * Leaves isReplace false.
     */
    public SelectPhotoPopupWindow(Context context) {
        super(context);
    }

    /**
     * Any window that is showing is dismissed before the new one is built from the anchor's
     * context. The new window uses the one-argument constructor, so isReplace is false for it.
     */
    public static void showWindow(View anchor, int mode) {
        dismissWindow();
        window = new SelectPhotoPopupWindow(anchor.getContext());
        window.show(anchor, mode);
    }

    public static SelectPhotoPopupWindow getInstance() {
        return window;
    }

    /**
     * The reference is cleared here only when the window is showing; dismiss also triggers
     * onDismiss, which clears it as well.
     */
    public static void dismissWindow() {
        if (window != null && window.isShowing()) {
            window.dismiss();
            window = null;
        }
    }

    @Override
    protected View getChildContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.popup_select_photo, rootView, false);
    }

    @Override
    public int getNormalWindowHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.select_bg_window_height);
    }

    @Override
    public int getExpandWindowHeight() {
        // Screen height minus the status bar and the edit title bar, so the expanded window ends
        // just below that bar. Example: 2340 raw, 80 status bar and 150 title bar give 2110 px.
        return ScreenUtil.getRawScreenHeight(BaseApplication.getDefaultApplication())
                - QMUIDisplayHelper.getStatusBarHeight(BaseApplication.getDefaultApplication())
                - BaseApplication.getDefaultApplication().getResources()
                .getDimensionPixelOffset(R.dimen.edit_title_bar_height);
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setOnSelectPhotoListener(OnSelectPhotoListener onSelectPhotoListener) {
        this.onSelectPhotoListener = onSelectPhotoListener;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Override
    protected void init() {
        // Calls super so that this object, not the caller, becomes the PopupWindow's dismiss
        // listener.
        super.setOnDismissListener(this);
        setBackgroundDrawable(new BitmapDrawable());

        smartRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smartRefreshLayout);
        conSelectBackgroundTitle = (ConstraintLayout) rootView.findViewById(R.id.conSelectBackgroundTitle);
        conSelectPhotoTitle = (ConstraintLayout) rootView.findViewById(R.id.conSelectPhotoTitle);
        photoListFrameLayout = (FrameLayout) rootView.findViewById(R.id.framePhotoListLayout);
        ivBgDismiss = (ImageView) rootView.findViewById(R.id.ivBgDismiss);
        ivDismiss = (ImageView) rootView.findViewById(R.id.ivDismiss);
        ivBgConfirm = (ImageView) rootView.findViewById(R.id.ivBgConfirm);
        ivDismiss.setOnClickListener(this);

        rvTexture = rootView.findViewById(R.id.rvTexture);
        frameTexture = rootView.findViewById(R.id.frameTexture);
        // The helper draws the selection rect over rvTexture inside frameTexture; photo, gallery
        // and color picks call clearView on these helpers.
        csrhTextureList = new ColorSelectRectHelper(frameTexture, rvTexture);
        rvTexture.addOnItemTouchListener(new OnTextureListSelectListener(rvTexture));

        emptyPageView = rootView.findViewById(R.id.epv_page);
        rvColorList = rootView.findViewById(R.id.rvColorList);
        colorListFrameLayout = (FrameLayout) rootView.findViewById(R.id.frameColorList);
        csrhColorList = new ColorSelectRectHelper(colorListFrameLayout, rvColorList);
        rvColorList.addOnItemTouchListener(new OnColorListSelectListener(rvColorList));

        tvAlbum = rootView.findViewById(R.id.tvAlbum);
        tvAlbum.setOnClickListener(this);

        tvGallery = rootView.findViewById(R.id.tvGallery);
        tvGallery.setOnClickListener(this);

        tvColor = rootView.findViewById(R.id.tvColor);
        tvColor.setOnClickListener(this);

        btnPhotoList = rootView.findViewById(R.id.btnPhotoList);
        btnPhotoList.setOnClickListener(this);

        colorListAdapter = new ColorListAdapter(mContext, Const.TEXT_COLOR_LIST);
        colorListAdapter.setColorSelectRectHelper(csrhColorList);

        recyclerviewPhotoList = (RecyclerView) rootView.findViewById(R.id.recyclerviewPhotoList);
        // Four columns; isFullScrollView divides item counts by the same 4 to estimate rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);

        recyclerviewPhotoList.setLayoutManager(gridLayoutManager);
        photoListadapter = new SelectPhotoListAdapter();
        recyclerviewPhotoList.setAdapter(photoListadapter);
        recyclerviewPhotoList.addItemDecoration(
                new RecyclerViewItemDecoration(ScreenUtil.dp2px(8), ScreenUtil.dp2px(8), ScreenUtil.dp2px(8), ScreenUtil.dp2px(8)));
        // Both click listeners watch the same RecyclerView, and each returns early depending on
        // whether albumListAdapter is attached, so only one of them acts on a given tap.
        recyclerviewPhotoList.addOnItemTouchListener(new OnSelectPhotoRecyclerViewItemOnClickListener(recyclerviewPhotoList));
        recyclerviewPhotoList.addOnItemTouchListener(new OnAlbumSelectListener(recyclerviewPhotoList));
        recyclerviewPhotoList.setOnTouchListener(this);

        conSelectPhotoTitle.setOnTouchListener(this);
        conSelectBackgroundTitle.setOnTouchListener(this);

        // Pull-to-refresh and load-more start off; only tab 1 turns them on, and tabs 0 and 2 turn
        // them off again.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableRefresh(false);

        ivBgDismiss.setOnClickListener(this);
        ivBgConfirm.setOnClickListener(this);
    }

    @Override
    protected void onExpandStateChange(boolean expand) {
        // When collapsed, the bottom margin grows by the gap between the expanded and normal
        // heights on top of the base 15dp. Example: 2110 expanded, 900 normal and 45 px for 15dp
        // give 1255 px.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) btnPhotoList.getLayoutParams();
        if (expand) {
            layoutParams.bottomMargin = ScreenUtil.dp2px(15);
        } else {
            layoutParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT + ScreenUtil.dp2px(15);
        }
        btnPhotoList.setLayoutParams(layoutParams);
    }

    private void getData() {
        // mContext must be a FragmentActivity or the cast throws. Directories are delivered
        // asynchronously to handleAlbumInfos.
        MediaStoreHelper.getPhotoDirs((FragmentActivity) mContext,
                null, new MediaStoreHelper.PhotosResultCallback() {
                    @Override
                    public void onResultCallback(List<PhotoDirectory> dirs) {
                        handleAlbumInfos(dirs);
                    }
                });
    }

    /**
     * isError selects the error look (from onFailure) or the empty look (a response without data).
     * In both cases the action button retries the gallery request.
     */
    private void showEmptyPageView(boolean isError) {
        emptyPageView.setIsError(isError);
        emptyPageView.setVisibility(View.VISIBLE);
        recyclerviewPhotoList.setVisibility(View.GONE);
        emptyPageView.setOnActionButtonClickListener(view -> getGalleryList());
    }

    private void hideEmptyPageView() {
        emptyPageView.setVisibility(View.GONE);
        recyclerviewPhotoList.setVisibility(View.VISIBLE);
    }

    /**
     * Assumes a non-null list.
     */
    private void handleAlbumInfos(List<PhotoDirectory> albumList) {
        this.albumList = albumList;
        albumListAdapter.setAlbumInfoData(albumList);

        PhotoDirectory defaultAlbum = null;
        // The loop does not stop at the first match, so if several directories are named DCIM the
        // last one wins.
        for (PhotoDirectory albumInfo : albumList) {
            if (defaultAlbumName.equals(albumInfo.getName())) {
                defaultAlbum = albumInfo;
            }
        }

        // Falls back to the first directory; an empty list leaves defaultAlbum null, and
        // getMediaInfosInAlbum then does nothing.
        if (defaultAlbum == null && albumList.size() > 0) {
            defaultAlbum = albumList.get(0);
        }
        getMediaInfosInAlbum(defaultAlbum);
    }

    private void getMediaInfosInAlbum(PhotoDirectory albumInfo) {
        if (albumInfo == null) {
            return;
        }
        // The same list is kept in albumMediaInfoList so that clicks can index into what the
        // adapter shows.
        albumMediaInfoList = albumInfo.getPhotos();
        photoListadapter.setAlbumMediaInfoData(albumMediaInfoList);
    }

    private void getGalleryList() {
        // The call is stored before the request starts so that onResponse and onFailure can
        // recognize it by reference; a stored call also stops selectPager(1) from asking again.
        Call<BaseResponse<GalleryModel>> call = Api.getInstance().getApiService().getGalleryList(galleryPager, galleryPagerSize);
        getGalleryListCall = call;
        RequestHelper.request(call, SelectPhotoPopupWindow.this);
    }

    private void getTextureList() {
        // Page 1 with 40 items. This class never clears the stored call, so tab 2 builds the color
        // and texture lists and requests textures only on its first visit.
        Call<BaseResponse<TextureModel>> call = Api.getInstance().getApiService().getTextureList(1, 40);
        getTextureListCall = call;
        RequestHelper.request(call, this);
    }

    public void show(View anchor, int mode) {
        // The window is shown before the mode is applied, and the data load starts from
        // setViewStateByMode.
        super.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        this.mode = mode;
        setViewStateByMode(mode);
    }

    @Override
    public void show(View view) {
        // The one-argument show always opens in photo mode.
        super.show(view);
        this.mode = SELECT_PHOTO_MODE;
        setViewStateByMode(mode);
    }

    /**
     * Photo mode reloads album directories on every show; background mode opens tab 0, which loads
     * albums only if none are loaded yet.
     */
    private void setViewStateByMode(int mode) {
        switch (mode) {
            case SELECT_PHOTO_MODE:
                conSelectBackgroundTitle.setVisibility(View.GONE);
                conSelectPhotoTitle.setVisibility(View.VISIBLE);
                getData();
                break;
            case SELECT_BACKGROUND_MODE:
                conSelectBackgroundTitle.setVisibility(View.VISIBLE);
                conSelectPhotoTitle.setVisibility(View.GONE);
                selectPager(0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm reports the stored selection with isClick true and then dismisses. The close
        // listener fires only for the two dismiss icons, while the dismiss listener fires on any
        // dismissal, this one included.
        if (v == ivBgConfirm) {
            if (onSelectBackgroundListener != null) {
                onSelectBackgroundListener.onSelectBackground(true, selectedType, selectedUrl, selectedPath, selectedColor, selectedTextureUrl);
            }
            dismiss();
        }
        if (v == ivBgDismiss || v == ivDismiss) {
            dismiss();
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
        }
        // Puts a one-column album list into the shared RecyclerView and reloads directories.
        // handleAlbumInfos also refills the photo adapter with the default album while the album
        // list is showing.
        if (v == btnPhotoList) {
            recyclerviewPhotoList.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerviewPhotoList.setAdapter(albumListAdapter);
            getData();
        }
        if (v == tvAlbum) {
            selectPager(0);
        }
        if (v == tvGallery) {
            selectPager(1);
        }
        if (v == tvColor) {
            selectPager(2);
        }
    }

    /**
     * The three tabs share these views, so every case sets the visibility of each frame it depends
     * on and reattaches the adapter that the other tabs may have swapped out.
     */
    private void selectPager(int pager) {
        currentPager = pager;
        tvAlbum.setSelected(pager == 0);
        tvGallery.setSelected(pager == 1);
        tvColor.setSelected(pager == 2);

        switch (pager) {
            case 0: {
                hideEmptyPageView();
                colorListFrameLayout.setVisibility(View.GONE);
                frameTexture.setVisibility(View.GONE);
                photoListFrameLayout.setVisibility(View.VISIBLE);

                btnPhotoList.setVisibility(View.VISIBLE);
                recyclerviewPhotoList.setVisibility(View.VISIBLE);
                // A new 4-column grid is needed because the album list or the gallery tab may have
                // replaced the layout manager.
                recyclerviewPhotoList.setLayoutManager(new GridLayoutManager(mContext, 4));
                recyclerviewPhotoList.setAdapter(photoListadapter);
                smartRefreshLayout.setEnableRefresh(false);
                smartRefreshLayout.setEnableLoadMore(false);
                if (albumList == null) {
                    getData();
                }
                break;
            }
            case 1: {
                // Unlike tabs 0 and 2, this tab does not hide the empty page, so an earlier empty
                // or error state stays until a new response changes it.
                colorListFrameLayout.setVisibility(View.GONE);
                frameTexture.setVisibility(View.GONE);
                photoListFrameLayout.setVisibility(View.VISIBLE);

                btnPhotoList.setVisibility(View.GONE);
                recyclerviewPhotoList.setVisibility(View.VISIBLE);

                recyclerviewPhotoList.setLayoutManager(new GridLayoutManager(mContext, 4));
                recyclerviewPhotoList.setAdapter(galleryListAdapter);
                smartRefreshLayout.setEnableRefresh(true);
                smartRefreshLayout.setEnableLoadMore(true);
                // The gallery is requested only while no call is stored. onFailure and a response
                // with no data clear the call so the next visit retries. A response with data
                // keeps it, so the list is not fetched again.
                if (getGalleryListCall == null) {
                    getGalleryList();
                }
                break;
            }
            case 2: {
                hideEmptyPageView();
                btnPhotoList.setVisibility(View.GONE);
                recyclerviewPhotoList.setVisibility(View.GONE);

                colorListFrameLayout.setVisibility(View.VISIBLE);
                frameTexture.setVisibility(View.VISIBLE);
                photoListFrameLayout.setVisibility(View.GONE);
                // The color grid has 8 columns and the texture list scrolls horizontally;
                // csrhColorList.clearView removes any old rect before the grid is filled.
                if (getTextureListCall == null) {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 8, RecyclerView.VERTICAL, false);
                    rvColorList.setLayoutManager(gridLayoutManager);
                    rvColorList.setAdapter(colorListAdapter);
                    csrhColorList.clearView();

                    rvTexture.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
                    rvTexture.setAdapter(textureListAdapter);
                    getTextureList();
                }
                // Runs on every visit so the grid shows the color held in selectedColor.
                setSelectedColor();
                break;
            }
        }
    }

    /**
     * Posted to rvColorList so it runs after pending layout work. It marks the stored color and
     * clears the photo and gallery selections, so only the color appears selected.
     */
    private void setSelectedColor() {
        rvColorList.post(() -> {
            colorListAdapter.setColorSelected(selectedColor);
            galleryListAdapter.clearSelectedData();
            photoListadapter.clearSelectedData();
        });
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    public String getSelectedUrl() {
        return selectedUrl;
    }

    public int getSelectedType() {
        return selectedType;
    }

    /**
     * Each branch is chosen by comparing the call with the stored fields by reference. A texture
     * response without data only shows a toast and leaves the call stored.
     */
    @Override
    public void onResponse(Call call, Response response, Object data) {
        if (call == getGalleryListCall) {
            if (data != null) {
                GalleryModel galleryModel = (GalleryModel) data;
                galleryListAdapter.setData(galleryModel.getList());
                hideEmptyPageView();
            } else {
                ToastUtil.showShort("图库没有内容");
                showEmptyPageView(false);
                getGalleryListCall = null;
            }
        }
        if (call == getTextureListCall) {
            if (data != null) {
                TextureModel textureModel = (TextureModel) data;
                textureListAdapter.setData(textureModel.getList());
            } else {
                ToastUtil.showShort("暂没有纹理");
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Only gallery failures change the UI; a failed texture request is left as it is.
        if (call == getGalleryListCall) {
            showEmptyPageView(true);
            getGalleryListCall = null;
        }
    }

    @Override
    public void onDismiss() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
        window = null;
    }

    /**
     * The selection is stored only when a listener is set, and the confirm button checks for the
     * listener as well. A texture pick passes the current color and a color pick passes the
     * current texture URL, so those two combine, while photo and gallery picks reset color to 0
     * and texture to an empty string.
     */
    private void callbackSelectBackgroundListener(int type, String url, String path, int color, String textureUrl) {
        if (onSelectBackgroundListener != null) {
            selectedType = type;
            selectedUrl = url;
            selectedPath = path;
            selectedColor = color;
            selectedTextureUrl = textureUrl;
            onSelectBackgroundListener.onSelectBackground(false, type, url, path, color, textureUrl);
        }
    }

    public void setOnSelectBackgroundListener(OnSelectBackgroundListener onSelectBackgroundListener) {
        this.onSelectBackgroundListener = onSelectBackgroundListener;
    }

    public String getSelectedTextureUrl() {
        return selectedTextureUrl;
    }

    /**
     * The markers are refreshed now only if the color grid is visible; otherwise the next visit to
     * tab 2 refreshes them. The window collapses in both cases.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        if (rvColorList.getVisibility() == View.VISIBLE) {
            setSelectedColor();
        }
        setExpand(false);
    }

    @Override
    protected RecyclerView getChangeHeightScrollView() {
        // The only scroll view the base class resizes when the window height changes.
        return recyclerviewPhotoList;
    }

    @Override
    protected List<RecyclerView> getRecyclerViewList() {
        List<RecyclerView> recyclerViewList = new ArrayList<>();
        recyclerViewList.add(recyclerviewPhotoList);
        return recyclerViewList;
    }

    @Override
    protected boolean isFullScrollView() {
        // Estimates content height against the expanded height minus 60dp. Album rows are 77dp
        // each; grid rows are 82dp with 4 items per row, and the code multiplies before it
        // divides. Example at 3x density: 40 photos give 246*40/4 = 2460 px, which is at least
        // 2110-180 = 1930, so the result is true.
        boolean bRet = false;
        if (mode == SELECT_PHOTO_MODE) {
            if (recyclerviewPhotoList.getAdapter() == albumListAdapter) {
                bRet = ScreenUtil.dp2px(77) * albumListAdapter.getItemCount() >= getExpandWindowHeight() - ScreenUtil.dp2px(60);
            } else {
                bRet = (ScreenUtil.dp2px(82) * photoListadapter.getItemCount() / 4) >= (getExpandWindowHeight() - ScreenUtil.dp2px(60));
            }
        } else {
            // In background mode any tab other than 0, tab 2 included, is measured with the
            // gallery adapter's count.
            if (currentPager == 0) {
                bRet = (ScreenUtil.dp2px(82) * photoListadapter.getItemCount() / 4) >= (getExpandWindowHeight() - ScreenUtil.dp2px(60));
            } else {
                bRet = (ScreenUtil.dp2px(82) * galleryListAdapter.getItemCount() / 4) >= (getExpandWindowHeight() - ScreenUtil.dp2px(60));
            }
        }
        return bRet;
    }

    @Override
    protected boolean canChangeState() {
        // The window may always switch between normal and expanded height.
        return true;
    }

    public interface OnSelectPhotoListener {
        void onSelectOnePhoto(Photo bean, boolean isReplace);
    }

    public interface OnSelectBackgroundListener {
        /**
         * Values passed as type; selectedType stays -1 until the first background pick.
         */
        int BG_TYPE_COLOR = 0; // 纯色
        int BG_TYPE_LOCAL_FILE = 1; // 本地照片
        int BG_TYPE_NET_PHOTO = 2; // 网络图片
        int BG_TYPE_TEXTURE = 3; // 纹理

        /**
         * isClick is false for each pick in a list and true when the confirm button sends the
         * final choice.
         */
        void onSelectBackground(boolean isClick, int type, String url, String path, int color, String textureUrl);
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Handles taps on photos and gallery items; taps are ignored while the album list is attached.
     */
    class OnSelectPhotoRecyclerViewItemOnClickListener extends OnRecyclerViewItemClickListener {

        public OnSelectPhotoRecyclerViewItemOnClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            if (recyclerviewPhotoList.getAdapter() == albumListAdapter) {
                return;
            }
            int position = vh.getAdapterPosition();
            // In photo mode the photo is reported and the window closes. Without a photo listener,
            // the else-if fails as well, because the mode is not background mode, so the tap does
            // nothing.
            if (onSelectPhotoListener != null && mode == SELECT_PHOTO_MODE) {
                Photo imageItem = albumMediaInfoList.get(position);
                onSelectPhotoListener.onSelectOnePhoto(imageItem, isReplace);
                dismiss();
            } else if (mode == SELECT_BACKGROUND_MODE) {
                if (onSelectBackgroundListener != null) {
                    switch (currentPager) {
                        case 0:
                            Photo imageItem = albumMediaInfoList.get(position);
                            callbackSelectBackgroundListener(OnSelectBackgroundListener.BG_TYPE_LOCAL_FILE, "", imageItem.getPath(), 0, "");
                            break;
                        case 1:
                            GalleryModel.ListBean listBean = galleryListAdapter.getData(position);
                            callbackSelectBackgroundListener(OnSelectBackgroundListener.BG_TYPE_NET_PHOTO, listBean.getImgUrl(), "", 0, "");
                            break;
                        default:
                            break;
                    }
                }
                // Marks the tapped holder and clears the other adapter's marks, since the two
                // adapters take turns in the same RecyclerView. Then the color and texture rects
                // are cleared so that only this pick looks selected.
                if (vh instanceof SelectPhotoListAdapter.NormalViewHolder) {
                    ((SelectPhotoListAdapter.NormalViewHolder) vh).select();
                    galleryListAdapter.clearSelectedData();
                }
                if (vh instanceof GalleryListAdapter.GalleryViewHolder) {
                    ((GalleryListAdapter.GalleryViewHolder) vh).select();
                    photoListadapter.clearSelectedData();
                }
                csrhColorList.clearView();
                csrhTextureList.clearView();

                setExpand(false);
            }
        }
    }

    class OnAlbumSelectListener extends OnRecyclerViewItemClickListener {

        public OnAlbumSelectListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            if (recyclerviewPhotoList.getAdapter() != albumListAdapter) {
                return;
            }
            // Positions in the album list index albumList directly. The tap switches back to the
            // 4-column photo grid and fills it with that album's photos.
            int position = vh.getAdapterPosition();
            PhotoDirectory albumInfo = albumList.get(position);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
            recyclerviewPhotoList.setLayoutManager(gridLayoutManager);
            recyclerviewPhotoList.setAdapter(photoListadapter);
            getMediaInfosInAlbum(albumInfo);
        }
    }

    class OnColorListSelectListener extends OnRecyclerViewItemClickListener {

        public OnColorListSelectListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            final int position = vh.getAdapterPosition();
            int color;
            // For position 0 the photo and gallery marks stay and the window does not collapse,
            // but the pick is still reported as BG_TYPE_COLOR with the marker value and the
            // current texture URL.
            if (position == 0) {
                // 第一项不是颜色,用 -2 作为特殊标记
                color = -2;
            } else {
                color = colorListAdapter.getColor(position);
                galleryListAdapter.clearSelectedData();
                photoListadapter.clearSelectedData();
                setExpand(false);
            }
            colorListAdapter.setColorSelected(color);
            callbackSelectBackgroundListener(OnSelectBackgroundListener.BG_TYPE_COLOR, "", "", color, selectedTextureUrl);
        }
    }

    class OnTextureListSelectListener extends OnRecyclerViewItemClickListener {

        public OnTextureListSelectListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            // The rect is drawn around the tapped item. The URL is stored before the callback so
            // that the callback receives it and keeps it, and the current color goes with it.
            View view = vh.itemView;
            csrhTextureList.showSelectedRect(view);

            int position = vh.getAdapterPosition();
            String imgUrl = textureListAdapter.getData(position).getImgUrl();
            selectedTextureUrl = imgUrl;
            callbackSelectBackgroundListener(OnSelectBackgroundListener.BG_TYPE_TEXTURE, "", "", selectedColor, selectedTextureUrl);

            galleryListAdapter.clearSelectedData();
            photoListadapter.clearSelectedData();
            setExpand(false);
        }
    }
}
