/*
 * Shows a draggable bottom popup for choosing a background from solid colours, textures, device
 * albums or a server gallery, or for picking a single photo, depending on the int mode. showPopup
 * keeps the static sInstance pointing at the popup it last opened and dismisses the previous one
 * first; showInMode then sets mode and picks the first tab through updateTabViews and switchTab.
 * Each tab loads its data on first use: albums through AlbumLoader, textures and gallery pages
 * through Retrofit calls enqueued with this popup as callback. onResponse and onFailure route
 * results by comparing the call with the stored textureCall or galleryCall. Item-click listeners
 * store the choice and report it through notifyListener or PhotoSelectListener; confirm re-sends
 * the stored choice with isUse true.
 */
package com.elrebex.design.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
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

import com.elrebex.design.AppConfig2;
import com.elrebex.design.AppContextHolder;
import com.elrebex.design.R;
import com.elrebex.design.adapter.AlbumListAdapter;
import com.elrebex.design.adapter.ColorListAdapter;
import com.elrebex.design.adapter.GalleryListAdapter;
import com.elrebex.design.adapter.SelectPhotoListAdapter;
import com.elrebex.design.adapter.TextureListAdapter;
import com.elrebex.design.albumloader.AlbumLoader;
import com.elrebex.design.albumloader.Photo;
import com.elrebex.design.albumloader.PhotoDirectory;
import com.elrebex.design.network.ApiCallHelper;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.util.ScreenUtils;
import com.elrebex.design.util.ToastUtils;
import com.elrebex.design.listener.OnRecyclerViewItemClickListener;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.response.GalleryModel;
import com.elrebex.design.response.TextureModel;
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.design.ui.widget.EmptyPageView;
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BackgroundPickerPopup extends DraggablePopupWindow implements View.OnTouchListener, View.OnClickListener,
        ApiCallHelper.ResponseCallback, PopupWindow.OnDismissListener
{
    /**
     * Popup last opened by showPopup; cleared by dismissCurrent while showing and by onDismiss.
     */
    private static BackgroundPickerPopup sInstance;
    private ImageView ivCancel;
    private ImageView ivBack;
    private RecyclerView rvMain;
    private ImageView ivPickPhoto;
    private SmartRefreshLayout refreshLayout;
    private TextView tvTabTexture;
    private TextView tvTabAlbum;
    private TextView tvTabAlbumAlt;
    private TextView tvTabGallery;
    private TextView tvTabGalleryAlt;
    private RecyclerView rvTexture;
    private RecyclerView rvColor;
    private TextView tvAlbumSwitch;
    private ColorListAdapter colorAdapter;
    private SelectPhotoListAdapter photoAdapter;
    /**
     * Identity of this adapter is compared with rvMain.getAdapter() to tell whether rvMain shows
     * the album list or a photo or gallery grid.
     */
    private final AlbumListAdapter albumAdapter = new AlbumListAdapter();
    private final TextureListAdapter textureAdapter = new TextureListAdapter();
    /**
     * Null until the first load, then the latest request of each kind. The reference routes
     * callbacks by identity, and null in switchTab means the tab has not loaded yet.
     */
    private Call<BaseListResponse<TextureModel>> textureCall;
    private Call<BaseResponse<GalleryModel>> galleryCall;
    /**
     * Page counters start at 1 and are incremented before each load-more request; the sizes are
     * sent to the server with them.
     */
    private int texturePage = 1, texturePageSize = 30;
    private int galleryPage = 1, galleryPageSize = 50;
    private final GalleryListAdapter galleryAdapter = new GalleryListAdapter();
    private View viewTextureTip;
    private View viewGalleryTip;
    private FrameLayout flColorContainer;
    private FrameLayout flSelectContainer;
    private FrameLayout flTextureContainer;
    private ConstraintLayout layoutBottom;
    private EmptyPageView emptyView;
    private SmartRefreshHorizontal refreshHorizontal;

    private ImageView ivConfirm;
    private ImageView ivClose;
    private BackgroundSelectListener backgroundListener;

    /**
     * 0 hides the texture tab and hands picked photos to PhotoSelectListener, 1 opens on textures
     * and reports background choices, 2 opens on albums and always picks from photoList.
     */
    public int mode;
    /**
     * 0 texture, 1 album, 2 gallery, as set by switchTab.
     */
    private int currentTab;
    private int colorIndex;
    private String imageUrl;
    private String localPath;
    private String textureUrl;
    /**
     * -1 until a choice is stored; notifyListener stores 0 for colour, 1 for local photo, 2 for
     * gallery image and 3 for texture.
     */
    private int selectType = -1;
    private OnDismissListener dismissListener;
    private CloseListener closeListener;
    private PhotoSelectListener photoSelectListener;
    /**
     * Passed unchanged to onPhotoSelected.
     */
    public boolean crop;

    private List<PhotoDirectory> albumList;
    private List<Photo> photoList;

    public BackgroundPickerPopup(Context context) {
        super(context);
    }

    public interface BackgroundSelectListener {
        /**
         * isUse is false for each preview on item tap and true when the confirm button re-sends
         * the stored choice.
         */
        void onSelectBackground(boolean isUse, int type, String imageUrl, String localPath, int colorIndex, String textureUrl);
    }

    public interface PhotoSelectListener {
        void onPhotoSelected(String filename, int width, int height, boolean crop);

        void onPickPhotoClick(BackgroundPickerPopup pickerPopup);
    }

    public interface CloseListener {
        void onClose();
    }

    @Override
    protected boolean isDragEnabled() {
        // Drag is allowed only when the estimated list height reaches the content height minus
        // 60dp. Album rows count 77dp each; grids count 82dp per item divided by 4 columns, e.g.
        // at 3x density 10 photos give 246 * 10 / 4 = 615 px.
        if (mode == 0) {
            int h;
            if (rvMain.getAdapter() == albumAdapter) {
                h = DisplayUtils.dpToPx(77) * albumAdapter.getItemCount();
            } else {
                h = DisplayUtils.dpToPx(82) * photoAdapter.getItemCount() / 4;
            }
            return h >= getContentHeight() - DisplayUtils.dpToPx(60);
        } else {
            int h;
            // Outside mode 0 the album adapter is not considered; photoAdapter is measured unless
            // the gallery tab is current.
            if (currentTab != 2) {
                h = DisplayUtils.dpToPx(82) * photoAdapter.getItemCount() / 4;
            } else {
                h = DisplayUtils.dpToPx(82) * galleryAdapter.getItemCount() / 4;
            }
            return h >= getContentHeight() - DisplayUtils.dpToPx(60);
        }
    }

    @Override
    protected void setupScrollView() {
        // Registers this popup with the base class, because the overridden setOnDismissListener
        // only stores external listeners; onDismiss forwards to them and clears sInstance.
        super.setOnDismissListener(this);
        setBackgroundDrawable(new BitmapDrawable());

        ivCancel = (ImageView) contentContainer.findViewById(R.id.iv_cancel);
        ivBack = (ImageView) contentContainer.findViewById(R.id.btn_close);
        ivPickPhoto = (ImageView) contentContainer.findViewById(R.id.iv_pick_photo);
        viewGalleryTip = contentContainer.findViewById(R.id.view_gallery_tip);
        refreshLayout = (SmartRefreshLayout) contentContainer.findViewById(R.id.refresh_layout);
        layoutBottom = contentContainer.findViewById(R.id.layout_bottom);
        flSelectContainer = contentContainer.findViewById(R.id.fl_select_container);
        ivClose = contentContainer.findViewById(R.id.iv_close);
        ivConfirm = contentContainer.findViewById(R.id.iv_confirm);
        viewTextureTip = contentContainer.findViewById(R.id.view_texture_tip);
        tvTabGalleryAlt = contentContainer.findViewById(R.id.tv_tab_gallery_alt);
        tvTabAlbumAlt = contentContainer.findViewById(R.id.tv_tab_album_alt);
        rvTexture = (RecyclerView) contentContainer.findViewById(R.id.rv_texture);
        flTextureContainer = contentContainer.findViewById(R.id.fl_texture_container);
        // Texture taps are handled by GalleryItemClickListener, which reads from textureAdapter.
        rvTexture.addOnItemTouchListener(new GalleryItemClickListener(rvTexture));
        rvTexture.addItemDecoration(new RecyclerViewItemDecoration(DisplayUtils.dpToPx(1.5f),
                0, DisplayUtils.dpToPx(1.5f), DisplayUtils.dpToPx(1.5f) * 2));
        emptyView = contentContainer.findViewById(R.id.empty_view);
        rvColor = contentContainer.findViewById(R.id.rv_color);
        flColorContainer = contentContainer.findViewById(R.id.fl_color_container);
        rvColor.addOnItemTouchListener(new ColorItemClickListener(rvColor));
        rvColor.addItemDecoration(new RecyclerViewItemDecoration(DisplayUtils.dpToPx(1.5f),
                0, DisplayUtils.dpToPx(1.5f), DisplayUtils.dpToPx(1.5f) * 2));

        tvTabAlbum = (TextView) contentContainer.findViewById(R.id.tv_tab_album);
        tvTabAlbum.setOnClickListener(this);
        tvTabGallery = (TextView) contentContainer.findViewById(R.id.tv_tab_gallery);
        tvTabGallery.setOnClickListener(this);
        tvTabTexture = (TextView) contentContainer.findViewById(R.id.tv_tab_texture);
        tvTabTexture.setOnClickListener(this);

        tvAlbumSwitch = (TextView) contentContainer.findViewById(R.id.tv_album_switch);
        tvAlbumSwitch.setOnClickListener(this);
        ivPickPhoto.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivCancel.setOnClickListener(this);

        colorAdapter = new ColorListAdapter(context, AppConfig2.colorList);
        rvMain = contentContainer.findViewById(R.id.rv_main);
        // rvMain starts as a 4-column grid of photoAdapter; tvAlbumSwitch later swaps in a linear
        // album list.
        GridLayoutManager glm = new GridLayoutManager(context, 4);
        rvMain.setLayoutManager(glm);
        photoAdapter = new SelectPhotoListAdapter();
        rvMain.setAdapter(photoAdapter);
        rvMain.addItemDecoration(new RecyclerViewItemDecoration(0, 0,
                DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8)));
        // Both listeners sit on rvMain and each returns early unless rvMain's adapter matches its
        // own case, so only one acts per tap.
        rvMain.addOnItemTouchListener(new PhotoItemClickListener(rvMain));
        rvMain.addOnItemTouchListener(new AlbumItemClickListener(rvMain));
        rvMain.setOnTouchListener(this);
        layoutBottom.setOnTouchListener(this);

        refreshLayout.a(false);
        refreshLayout.C(false);
        // Load-more on the vertical layout requests the next gallery page; the horizontal layout
        // below does the same for textures.
        refreshLayout.E(this::loadMoreGallery);

        ivClose.setOnClickListener(this);
        ivConfirm.setOnClickListener(this);
        tvTabGalleryAlt.setOnClickListener(this);
        tvTabAlbumAlt.setOnClickListener(this);

        refreshHorizontal = contentContainer.findViewById(R.id.refresh_horizontal);
        refreshHorizontal.C(false);
        refreshHorizontal.E(this::loadMoreTextures);
    }

    @Override
    protected RecyclerView getScrollableView() {
        return rvMain;
    }

    @Override
    public int getContentHeight() {
        // Real screen height minus the top safe inset and the status bar dimension, e.g. 2400 - 0
        // - 72 = 2328 px.
        int safeTop = ScreenUtils.getSafeInsetTop(AppContextHolder.getContext());
        int statusBarHeight = AppContextHolder.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.status_bar_height);
        int screenHeight = DisplayUtils.getRealScreenHeight(AppContextHolder.getContext());
        return screenHeight - safeTop - statusBarHeight;
    }

    @Override
    public int getContentRatio() {
        return context.getResources().getDimensionPixelSize(R.dimen.background_picker_weight);
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.popup_background_picker_layout, contentContainer, false);
    }

    @Override
    protected void onExpandedChanged(boolean expanded) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tvAlbumSwitch.getLayoutParams();
        if (expanded) {
            lp.bottomMargin = DisplayUtils.dpToPx(15);
        } else {
            // When collapsed, the hidden part (maxHeight - visibleHeight) is added so the switch
            // button stays above the visible edge, e.g. 2000 - 1200 = 800 px plus 15dp.
            lp.bottomMargin = maxHeight - visibleHeight + DisplayUtils.dpToPx(15);
        }
        tvAlbumSwitch.setLayoutParams(lp);
    }

    public static BackgroundPickerPopup getInstance() {
        return sInstance;
    }

    public static void showPopup(View anchorView, int mode) {
        dismissCurrent();
        sInstance = new BackgroundPickerPopup(anchorView.getContext());
        sInstance.showInMode(anchorView, mode);
    }

    /**
     * Only a showing popup is dismissed and cleared; a non-showing instance stays referenced.
     */
    public static void dismissCurrent() {
        if (sInstance != null && sInstance.isShowing()) {
            sInstance.dismiss();
            sInstance = null;
        }
    }

    public void showInMode(View anchorView, int mode) {
        // The popup is shown before mode is stored and the tabs are set up.
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        this.mode = mode;
        updateTabViews(mode);
    }

    /**
     * Each tab has a main and an alternate view; both get the same selected state.
     */
    public void switchTab(int type) {
        this.currentTab = type;
        tvTabTexture.setSelected(type == 0);
        tvTabAlbum.setSelected(type == 1);
        tvTabAlbumAlt.setSelected(type == 1);
        tvTabGallery.setSelected(type == 2);
        tvTabGalleryAlt.setSelected(type == 2);
        switch (type) {
            case 0:
                // 纹理
                showContent();
                tvAlbumSwitch.setVisibility(View.GONE);
                rvMain.setVisibility(View.GONE);
                flColorContainer.setVisibility(View.VISIBLE);
                flTextureContainer.setVisibility(View.VISIBLE);
                flSelectContainer.setVisibility(View.GONE);
                // Adapters and layout managers for colours and textures are attached only on the
                // first visit, since loadTextures assigns textureCall. The texture strip height is
                // the adapter's item height plus 4dp.
                if (textureCall == null) {
                    GridLayoutManager glm = new GridLayoutManager(context, 8, LinearLayoutManager.VERTICAL, false);
                    rvColor.setLayoutManager(glm);
                    rvColor.setAdapter(colorAdapter);
                    rvTexture.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    rvTexture.setAdapter(textureAdapter);
                    ViewGroup.LayoutParams layoutParams = flTextureContainer.getLayoutParams();
                    layoutParams.height = textureAdapter.getItemHeight() + DisplayUtils.dpToPx(4);
                    flTextureContainer.setLayoutParams(layoutParams);
                    loadTextures();
                }
                // Posted to rvColor's queue so the highlights are applied after the just-attached
                // adapters run.
                restoreSelectionLater();
                break;
            case 1:
                // 相册
                showContent();
                flColorContainer.setVisibility(View.GONE);
                flTextureContainer.setVisibility(View.GONE);
                flSelectContainer.setVisibility(View.VISIBLE);
                tvAlbumSwitch.setVisibility(View.VISIBLE);
                rvMain.setVisibility(View.VISIBLE);
                rvMain.setAdapter(photoAdapter);
                refreshLayout.C(false);
                refreshLayout.a(false);
                // Albums load once; albumList is set when AlbumLoader delivers.
                if (albumList == null) {
                    loadAlbums();
                }
                break;
            case 2:
                // 图库
                flColorContainer.setVisibility(View.GONE);
                flTextureContainer.setVisibility(View.GONE);
                flSelectContainer.setVisibility(View.VISIBLE);
                tvAlbumSwitch.setVisibility(View.GONE);
                rvMain.setVisibility(View.VISIBLE);
                rvMain.setAdapter(galleryAdapter);
                refreshLayout.C(false);
                refreshLayout.a(true);
                // Loads only on the first visit or after a failure, which resets galleryCall to
                // null.
                if (galleryCall == null) {
                    loadGallery();
                }
                break;
        }
    }

    private void updateTabViews(int mode) {
        // Mode 2 leaves the texture tab's visibility as it is; values other than 0 to 2 change
        // nothing.
        switch (mode) {
            case 0:
                switchTab(1);
                tvTabTexture.setVisibility(View.GONE);
                viewTextureTip.setVisibility(View.VISIBLE);
                layoutBottom.setVisibility(View.GONE);
                viewGalleryTip.setVisibility(View.GONE);
                break;
            case 1:
                switchTab(0);
                tvTabTexture.setVisibility(View.VISIBLE);
                viewTextureTip.setVisibility(View.GONE);
                layoutBottom.setVisibility(View.VISIBLE);
                viewGalleryTip.setVisibility(View.GONE);
                break;
            case 2:
                switchTab(1);
                viewTextureTip.setVisibility(View.GONE);
                layoutBottom.setVisibility(View.GONE);
                viewGalleryTip.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showContent() {
        emptyView.setVisibility(View.GONE);
        rvMain.setVisibility(View.VISIBLE);
    }

    /**
     * The retry button reloads the gallery at the current galleryPage, whatever tab produced the
     * empty state.
     */
    private void showEmptyView(boolean isError) {
        emptyView.setIsError(isError);
        emptyView.setVisibility(View.VISIBLE);
        rvMain.setVisibility(View.GONE);
        emptyView.setOnActionButtonClickListener(view -> onEmptyRetry(view));
    }

    private void onEmptyRetry(View view) {
        loadGallery();
    }

    private void restoreSelectionLater() {
        rvColor.post(() -> restoreSelection());
    }

    /**
     * Restores the colour highlight from colorIndex and drops any photo or gallery highlight.
     */
    private void restoreSelection() {
        colorAdapter.setSelectedColor(colorIndex);
        galleryAdapter.clearSelection();
        photoAdapter.clearSelection();
    }

    /**
     * Lets a caller preset the colour; when rvColor is not visible, the highlight is applied on
     * the next visit to the texture tab through switchTab.
     */
    public void selectColor(int index) {
        this.colorIndex = index;
        if (rvColor.getVisibility() == View.VISIBLE) {
            restoreSelectionLater();
        }
        setExpanded(false);
    }

    /**
     * With no listener set, nothing is stored, so the getters and the confirm button keep the
     * previous values.
     */
    private void notifyListener(int selectType, String imageUrl, String localPath,
                                int colorIndex, String textureUrl) {
        if (backgroundListener == null) {
            return;
        }

        this.selectType = selectType;
        this.imageUrl = imageUrl;
        this.localPath = localPath;
        this.colorIndex = colorIndex;
        this.textureUrl = textureUrl;
        backgroundListener.onSelectBackground(false, selectType, imageUrl, localPath, colorIndex, textureUrl);
    }

    @Override
    public void onClick(View view) {
        if (view == ivPickPhoto && photoSelectListener != null) {
            photoSelectListener.onPickPhotoClick(this);
        }

        // Confirm re-sends the stored choice with isUse true, so selectType is -1 if nothing was
        // picked, then dismisses without calling closeListener.
        if (view == ivConfirm) {
            if (backgroundListener != null) {
                backgroundListener.onSelectBackground(true, selectType, imageUrl,
                        localPath, colorIndex, textureUrl);
            }
            dismiss();
        }

        if (view == ivClose || ivBack == view || ivCancel == view) {
            dismiss();
            if (closeListener != null) {
                closeListener.onClose();
            }
        }

        // Each tap swaps rvMain to a linear album list and reloads the albums.
        if (view == tvAlbumSwitch) {
            rvMain.setLayoutManager(new LinearLayoutManager(context));
            rvMain.setAdapter(albumAdapter);
            loadAlbums();
        }

        if (view == tvTabAlbum || view == tvTabAlbumAlt) {
            switchTab(1);
        }

        if (view == tvTabGallery || view == tvTabGalleryAlt) {
            switchTab(2);
        }

        if (view == tvTabTexture) {
            switchTab(0);
        }
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        sInstance = null;
    }

    /**
     * Stores the caller's listener instead of replacing the one registered in setupScrollView.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setOnSelectBackgroundListener(BackgroundSelectListener listener) {
        this.backgroundListener = listener;
    }

    public void setOnSelectPhotoListener(PhotoSelectListener photoSelectListener) {
        this.photoSelectListener = photoSelectListener;
    }

    public void setOnCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    private void loadAlbums() {
        // The context is cast to FragmentActivity, so the popup must be built from one or a
        // ClassCastException follows.
        AlbumLoader.load((FragmentActivity) context, null, photos -> onAlbumsLoaded(photos));
    }

    /**
     * Shows the directory whose id is "ALL", the last such one if several match, or else the first
     * directory. An empty list leaves selectedDirectory null and the photo grid unchanged.
     */
    private void onAlbumsLoaded(List<PhotoDirectory> photos) {
        this.albumList = photos;
        albumAdapter.setData(photos);
        PhotoDirectory selectedDirectory = null;
        for (PhotoDirectory directory : photos) {
            if (TextUtils.equals("ALL", directory.getId())) {
                selectedDirectory = directory;
            }
        }
        if (selectedDirectory == null && photos.size() > 0) {
            selectedDirectory = photos.get(0);
        }
        selectAlbum(selectedDirectory);
    }

    private void selectAlbum(PhotoDirectory photoDirectory) {
        if (photoDirectory == null) {
            return;
        }
        photoList = photoDirectory.getPhotos();
        photoAdapter.setData(photoList);
    }

    private void loadGallery() {
        // Requests gallery type 1 in mode 0 and type 2 otherwise, keeping the call for callback
        // routing.
        int type = mode == 0 ? 1 : 2;
        galleryCall = ApiManager.getInstance().getMaterialService().getGalleryList(type, galleryPage, galleryPageSize);
        ApiCallHelper.enqueue(galleryCall, this);
    }

    private void loadTextures() {
        textureCall = ApiManager.getInstance().getMaterialService().getTextureList(
                texturePage, texturePageSize);
        ApiCallHelper.enqueue(textureCall, this);
    }

    /**
     * The page is advanced before the request and is not rolled back if it fails.
     */
    private void loadMoreGallery(RefreshLayout refreshLayout) {
        galleryPage++;
        loadGallery();
    }

    private void loadMoreTextures(RefreshLayout refreshLayout) {
        texturePage++;
        loadTextures();
    }

    @Override
    public void onFailure(Call call, Throwable t, Object tag) {
        if (call == galleryCall) {
            showEmptyView(true);
            galleryCall = null;
            refreshLayout.n(false);
        }

        if (call == textureCall) {
            refreshHorizontal.k();
            refreshHorizontal.a(false);
            ToastUtils.showToastText("获取纹理失败 " + t.getMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response, Object bodyObj, Object tag) {
        if (call == galleryCall) {
            if (bodyObj != null) {
                GalleryModel galleryModel = (GalleryModel) bodyObj;
                List<GalleryModel.ListBean> list = galleryModel.getList();
                GalleryModel.PageInfoBean pageInfo = galleryModel.getPageInfo();
                // A missing page info or zero total shows the empty page; the early return skips
                // the refreshLayout call at the end of this branch.
                if (pageInfo == null || pageInfo.getTotal() == 0) {
                    ToastUtils.showToastText("图库没有内容");
                    showEmptyView(false);
                    return;
                }
                // Page 1 replaces the list and later pages append. More remain while total exceeds
                // pageNum * pageSize, e.g. total 120 and size 50 give true after page 2 (100) and
                // false after page 3 (150).
                if (pageInfo.getPageNum() == 1) {
                    galleryAdapter.setData(galleryModel.getList());
                } else {
                    galleryAdapter.addData(list);
                }
                boolean hasMoreTextures = pageInfo.getTotal() > pageInfo.getPageNum() *
                        pageInfo.getPageSize();
                refreshLayout.a(hasMoreTextures);
                showContent();
            } else {
                ToastUtils.showToastText("图库没有内容");
                showEmptyView(false);
            }
            refreshLayout.k();
        }

        if (call == textureCall) {
            refreshHorizontal.k();
            if (bodyObj != null) {
                BaseListResponse<TextureModel> baseResponse = (BaseListResponse<TextureModel>) response.body();
                BaseListResponse.PageInfoBean pageInfo = baseResponse.getResultList().getPageInfo();
                // Page 1 gets a synthetic "none" texture inserted at index 0, so adapter positions
                // run one ahead of the server list. PhotoItemClickListener resets the texture
                // highlight to this entry.
                if (pageInfo.getPageNum() == 1) {
                    List<TextureModel> textures = baseResponse.getResultList().getList();
                    TextureModel textureModel = new TextureModel();
                    textureModel.isNone = true;
                    textureModel.setBgColor("#404040");
                    textures.add(0, textureModel);
                    textureAdapter.setTextures(textures);
                } else {
                    textureAdapter.addTextures(baseResponse.getResultList().getList());
                }
                // For example, page 1 of size 30 with total 45 gives 30 < 45, so more can load.
                boolean hasMoreTextures = pageInfo.getPageNum() * pageInfo.getPageSize() <
                        pageInfo.getTotal();
                refreshHorizontal.a(hasMoreTextures);
            } else {
                ToastUtils.showToastText("暂没有纹理");
            }
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getTextureUrl() {
        return textureUrl;
    }

    public int getSelectType() {
        return selectType;
    }

    @Override
    protected boolean canStartDrag() {
        return true;
    }

    @Override
    protected List<RecyclerView> getScrollableViews() {
        List<RecyclerView> recyclerViewList = new ArrayList<>();
        recyclerViewList.add(rvMain);
        return recyclerViewList;
    }

    /**
     * Picks a texture: it stores type 3 with empty image paths and the current colorIndex, clears
     * photo and gallery highlights, collapses the popup and highlights the tapped position.
     */
    class GalleryItemClickListener extends OnRecyclerViewItemClickListener {
        public GalleryItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            TextureModel textureModel = textureAdapter.getTexture(position);
            textureUrl = textureModel.getImgUrl();
            notifyListener(3, "", "", colorIndex, textureUrl);
            galleryAdapter.clearSelection();
            photoAdapter.clearSelection();
            setExpanded(false);
            textureAdapter.setSelectedIndex(position);
        }
    }

    /**
     * Handles taps on the photo or gallery grid. In mode 0 with a PhotoSelectListener the image is
     * handed over and the popup dismissed; in mode 0 without one nothing happens. Mode 1 stores
     * the choice and previews it. Mode 2 hands over a photo from photoList and dismisses.
     */
    class PhotoItemClickListener extends OnRecyclerViewItemClickListener {
        public PhotoItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            if (rvMain.getAdapter() == albumAdapter) {
                return;
            }
            int position = viewHolder.getAdapterPosition();
            if (photoSelectListener != null && mode == 0) {
                switch (currentTab) {
                    case 1:
                        // Position indexes photoList, the same list that selectAlbum gave to
                        // photoAdapter. Local photos report zero width and height; gallery items
                        // report their own.
                        Photo photo = photoList.get(position);
                        photoSelectListener.onPhotoSelected(photo.getPath(), 0, 0, crop);
                        break;
                    case 2:
                        GalleryModel.ListBean galleryBean = galleryAdapter.getItem(position);
                        photoSelectListener.onPhotoSelected(galleryBean.getImgUrl(), galleryBean.getWidth(),
                                galleryBean.getHeight(), crop);
                        break;
                }
                dismiss();
                return;
            }
            if (mode == 1) {
                if (backgroundListener != null) {
                    switch (currentTab) {
                        case 1:
                            Photo photo = photoList.get(position);
                            // Choosing an image resets the stored colour index to 0 and empties
                            // the texture URL.
                            notifyListener(1, "", photo.getPath(), 0, "");
                            break;
                        case 2:
                            GalleryModel.ListBean galleryBean = galleryAdapter.getItem(position);
                            notifyListener(2, galleryBean.getImgUrl(), "", 0, "");
                            break;
                    }
                }
                // The highlight follows the holder type, and the other grid's selection is
                // cleared.
                if (viewHolder instanceof SelectPhotoListAdapter.NormalViewHolder) {
                    ((SelectPhotoListAdapter.NormalViewHolder) viewHolder).selectItem();
                    galleryAdapter.clearSelection();
                }
                if (viewHolder instanceof GalleryListAdapter.GalleryViewHolder) {
                    ((GalleryListAdapter.GalleryViewHolder) viewHolder).selectItem();
                    photoAdapter.clearSelection();
                }
                setExpanded(false);
                // The texture highlight returns to the "none" entry and the colour highlight to
                // index 0.
                textureAdapter.setSelectedIndex(0);
                colorAdapter.setSelectedColor(0);
            } else if (mode == 2) {
                if (photoSelectListener != null) {
                    Photo photo = photoList.get(position);
                    photoSelectListener.onPhotoSelected(photo.getPath(), 0, 0, crop);
                }
                dismiss();
            }
        }
    }

    /**
     * An album row switches rvMain back to the 4-column photo grid and shows that album's photos.
     */
    class AlbumItemClickListener extends OnRecyclerViewItemClickListener {
        public AlbumItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holder) {
            if (rvMain.getAdapter() != albumAdapter) {
                return;
            }
            int position = holder.getAdapterPosition();
            PhotoDirectory photoDirectory = albumList.get(position);
            GridLayoutManager glm = new GridLayoutManager(context, 4);
            rvMain.setLayoutManager(glm);
            rvMain.setAdapter(photoAdapter);
            selectAlbum(photoDirectory);
        }
    }

    /**
     * Picks a colour: the adapter's value at the tapped position is stored as type 0, keeping the
     * current textureUrl.
     */
    class ColorItemClickListener extends OnRecyclerViewItemClickListener {
        public ColorItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            galleryAdapter.clearSelection();
            photoAdapter.clearSelection();
            setExpanded(false);
            int colorIdx = colorAdapter.getColor(position);
            colorAdapter.setSelectedColor(colorIdx);
            notifyListener(0, "", "", colorIdx, textureUrl);
        }
    }
}
