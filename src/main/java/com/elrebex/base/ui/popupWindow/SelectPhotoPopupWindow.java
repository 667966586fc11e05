/*
 * A bottom-sheet picker for one image or background, from these sources: local albums read through
 * MediaStoreHelper, a paged network gallery, tag-grouped network lists, a fixed colour grid and a
 * paged horizontal texture strip. show stores a mode, and setViewStateByMode uses it to choose
 * which title bars and tabs appear and which tab opens first. selectPager then swaps the visible
 * containers and starts each tab's first load. RequestHelper delivers every network result to this
 * object, and onResponse and onFailure tell the requests apart by comparing the call with the
 * stored Call fields. Item-touch listeners turn taps into OnSelectPhotoListener or
 * OnSelectBackgroundListener callbacks and clear the selection highlights of the other adapters.
 */
package com.elrebex.base.ui.popupWindow;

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

import com.elrebex.base.BaseApplication;
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.adapter.AlbumListAdapter;
import com.elrebex.base.adapter.ColorListAdapter;
import com.elrebex.base.adapter.GalleryListAdapter;
import com.elrebex.base.adapter.NetPhotoTagListAdapter;
import com.elrebex.base.adapter.SelectPhotoListAdapter;
import com.elrebex.base.adapter.TextureListAdapter;
import com.elrebex.base.adapter.WallpaperMoreListAdapter;
import com.elrebex.base.adapter.WallpaperTagListAdapter;
import com.elrebex.base.albumloader.MediaStoreHelper;
import com.elrebex.base.albumloader.Photo;
import com.elrebex.base.albumloader.PhotoDirectory;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditWallpaperTag;
import com.elrebex.base.model.NetPhotoTag;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.GalleryModel;
import com.elrebex.base.response.TextureModel;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the click, touch, request and dismiss callbacks itself, so one object receives every
 * view event and every network result it starts.
 */
public class SelectPhotoPopupWindow extends SwipeBottomPopupWindow
        implements View.OnTouchListener, View.OnClickListener, RequestHelper.Callback, PopupWindow.OnDismissListener {
    // 选择照片
    public static final int SELECT_PHOTO_MODE = 0;
    // 选择背景
    public static final int SELECT_BACKGROUND_MODE = 1;
    // 反馈弹窗使用
    public static final int FEED_BACK_MODE = 2;
    // 选择背景，只有颜色
    public static final int SELECT_COLOR_MODE = 3;

    /**
     * Holds the instance last created by showWindow. getInstance returns it, and the onDismiss of
     * any instance resets it to null, so a dismissed popup is not handed out again.
     */
    private static SelectPhotoPopupWindow window;
    private OnSelectPhotoListener onSelectPhotoListener;
    private RecyclerView recyclerviewPhotoList;
    /**
     * Photos of the album now shown in the grid. Photo taps index into this list by adapter
     * position, so it is always replaced together with photoListadapter's data in
     * getMediaInfosInAlbum.
     */
    private List<Photo> albumMediaInfoList;
    /**
     * Stays null until the first media store result arrives. selectPager(1) loads albums only
     * while it is null, and OnAlbumSelectListener indexes into it by position.
     */
    private List<PhotoDirectory> albumList;
    private final AlbumListAdapter albumListAdapter = new AlbumListAdapter();
    private TextView btnPhotoList;
    private SelectPhotoListAdapter photoListadapter;
    private ConstraintLayout conSelectBackgroundTitle;
    private View conSelectPhotoTitle;
    private ImageView ivSearch;
    private ImageView ivDismiss;
    private ImageView ivPhotoConfirm;
    private RecyclerView rvColorList;
    private ColorListAdapter colorListAdapter;
    private RecyclerView recyclerviewWallpaperList;
    private RecyclerView recyclerviewWallpaperTagList;
    private WallpaperTagListAdapter wallpaperTagAdapter;
    private WallpaperMoreListAdapter wallpaperAdapter;
    /**
     * These four Call fields and the gallery and texture calls below each keep the latest request
     * of their kind. Results are matched by reference against them, and a non-null gallery, tag or
     * texture call also tells selectPager that the tab's first load was already started.
     */
    private Call<BaseListResponse<EditWallpaperTag>> getWallpaperTagListCall;
    private Call<BaseListResponse<GalleryModel.ListBean>> getWallpaperByTagIdCall;
    private Call<BaseListResponse<NetPhotoTag>> getNetPhotoTagListCall;
    private Call<BaseListResponse<GalleryModel.ListBean>> getNetPhotoByTagIdCall;
    /**
     * Category whose items fill the wallpaper grid. Every item of a returned page is stamped with
     * this id through setPhotoId.
     */
    private Long selectedTagId = 0L;
    /**
     * One-based page of the tag-based list. Load-more increments it, each response overwrites it
     * with the server's page number, and onFailure steps it back.
     */
    private int pagerNum = 1;
    /**
     * One of the four mode constants. It is set before setViewStateByMode runs, because
     * selectPager reads it.
     */
    public int mode;
    private SmartRefreshLayout wallpaperSmartRefreshLayout;
    private NetPhotoTagListAdapter netPhotoTagAdapter;
    /**
     * Written on each tag-page response as whether more pages remain beyond the one just received.
     */
    private boolean moreIsLoadMore = false;
    private ImageView ivBgDismiss;
    private ImageView ivBgConfirm;
    /**
     * Category to preselect when a tag list arrives. Zero means none, and it is reset to zero
     * after one use.
     */
    private Long showTagId = 0L;
    private View selectPhotoTopBar;
    private TextView tvPhotoGallery;
    private TextView tvPhotoAlbum;
    private TextView tvAlbum;
    private TextView tvGallery;
    private TextView tvColor;
    // 是否是编辑模式
    public boolean isReplace = false;
    /**
     * Active tab: 0 is colour and texture, 1 is the local album grid, 2 is the network gallery. It
     * drives visibility, tap handling, and the height checks in isFullScrollView and
     * changeScrollViewMatchHeight.
     */
    private int currentPager;
    private Call<BaseResponse<GalleryModel>> getGalleryListCall;
    //上拉加载
    private SmartRefreshLayout smartRefreshLayout;
    private FrameLayout wallpaperListFrameLayout;
    private FrameLayout photoListFrameLayout;
    private FrameLayout colorListFrameLayout;
    //页批次
    private int galleryPager = 1;
    /**
     * Number of items asked for in each gallery page.
     */
    private int galleryPagerSize = 50;
    /**
     * -1 until a background is chosen, then one of the BG_TYPE values set in
     * callbackSelectBackgroundListener. selectPager(0) reads it to decide whether to re-highlight
     * the stored colour.
     */
    private int selectedType = -1;
    private String selectedUrl;
    private String selectedPath;
    /**
     * Colour int of the current choice. It is also sent along with texture choices, so colour and
     * texture travel together.
     */
    private int selectedColor;
    private EmptyPageView emptyPageView;
    private final GalleryListAdapter galleryListAdapter = new GalleryListAdapter();
    private OnSelectBackgroundListener onSelectBackgroundListener;
    private OnCloseListener onCloseListener;
    /**
     * True only through the single-argument constructor. The isReplace constructor leaves it
     * false, so that popup does not dismiss on outside taps.
     */
    public boolean isClickOutsideDismiss;
    private RecyclerView rvTexture;
    private final TextureListAdapter textureListAdapter = new TextureListAdapter();
    private SmartRefreshHorizontal textureRefreshLayout;
    /**
     * Texture paging advances through the load-more handler and requests 30 items per page.
     */
    private int texturePage = 1;
    private int textureSize = 30;
    private String selectedTextureUrl;
    private FrameLayout frameTexture;
    private Call<BaseListResponse<TextureModel>> getTextureListCall;
    /**
     * Outer dismiss listener. It is kept here because setOnDismissListener is overridden, and
     * onDismiss forwards to it.
     */
    private PopupWindow.OnDismissListener onDismissListener;

    /**
     * Stores isReplace, which is passed back unchanged with every onSelectOnePhoto call.
     */
    public SelectPhotoPopupWindow(Context context, boolean isReplace) {
        super(context);
        this.isReplace = isReplace;
    }

    /**
     * Constructor used by showWindow. It enables dismissal on outside taps and leaves isReplace
     * false.
     */
    public SelectPhotoPopupWindow(Context context) {
        super(context);
        isClickOutsideDismiss = true;
    }

    /**
     * Returns null when no showWindow popup is open or the last one was dismissed.
     */
    public static SelectPhotoPopupWindow getInstance() {
        return window;
    }

    /**
     * Closes a showing popup before replacing the static field, so each call opens a fresh
     * instance in the requested mode, anchored to the window of the given view.
     */
    public static void showWindow(View view, int mode) {
        dismissWindow();
        window = new SelectPhotoPopupWindow(view.getContext());
        window.show(view, mode);
    }

    /**
     * Acts only while the held popup is showing. A popup that is not showing stays in the field.
     */
    public static void dismissWindow() {
        if (window != null && window.isShowing()) {
            window.dismiss();
            window = null;
        }
    }

    /**
     * Looks up every child view in rootView and wires click, touch and item-touch listeners,
     * layout managers, adapters and load-more handlers. No data is loaded here: loads wait until
     * selectPager first opens a tab.
     */
    @Override
    protected void init() {
        // Registers through super because this class's setOnDismissListener only stores the
        // listener. Passing this through the override would store the popup itself, and onDismiss
        // would then call itself.
        super.setOnDismissListener(this);
        this.setBackgroundDrawable(new BitmapDrawable());
        ivPhotoConfirm = rootView.findViewById(R.id.ivPhotoConfirm);
        ivDismiss = rootView.findViewById(R.id.ivDismiss);
        ivSearch = rootView.findViewById(R.id.ivSearch);
        conSelectPhotoTitle = rootView.findViewById(R.id.conSelectPhotoTitle);
        smartRefreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        wallpaperSmartRefreshLayout = rootView.findViewById(R.id.wallpaperSmartRefreshLayout);
        conSelectBackgroundTitle = rootView.findViewById(R.id.conSelectBackgroundTitle);
        wallpaperListFrameLayout = rootView.findViewById(R.id.wallpaperListLayout);
        photoListFrameLayout = rootView.findViewById(R.id.framePhotoListLayout);
        ivBgDismiss = rootView.findViewById(R.id.ivBgDismiss);
        ivBgConfirm = rootView.findViewById(R.id.ivConfirm);
        selectPhotoTopBar = rootView.findViewById(R.id.include_select_photo_top_bar);
        tvPhotoGallery = rootView.findViewById(R.id.tvPhotoGallery);
        tvPhotoAlbum = rootView.findViewById(R.id.tvPhotoAlbum);
        rvTexture = rootView.findViewById(R.id.rvTexture);
        frameTexture = rootView.findViewById(R.id.frameTexture);
        rvTexture.addOnItemTouchListener(new OnTextureListSelectListener(rvTexture));
        // 1.5dp converted to pixels. The texture and colour decorations both use it, with double
        // spacing at the bottom.
        int offset = ScreenUtil.dp2px(1.5f);
        RecyclerViewItemDecoration textureDecoration = new RecyclerViewItemDecoration(offset, 0, offset, offset * 2);
        rvTexture.addItemDecoration(textureDecoration);

        emptyPageView = rootView.findViewById(R.id.emptyPageView);
        rvColorList = rootView.findViewById(R.id.rvColorList);
        colorListFrameLayout = rootView.findViewById(R.id.frameColorList);
        rvColorList.addOnItemTouchListener(new OnColorListSelectListener(rvColorList));
        RecyclerViewItemDecoration colorListDecoration = new RecyclerViewItemDecoration(offset, 0, offset, offset * 2);
        rvColorList.addItemDecoration(colorListDecoration);

        tvAlbum = rootView.findViewById(R.id.tvAlbum);
        tvAlbum.setOnClickListener(this);
        tvGallery = rootView.findViewById(R.id.tvGallery);
        tvGallery.setOnClickListener(this);
        tvColor = rootView.findViewById(R.id.tvColor);
        tvColor.setOnClickListener(this);
        btnPhotoList = rootView.findViewById(R.id.btnPhotoList);
        btnPhotoList.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivDismiss.setOnClickListener(this);
        ivPhotoConfirm.setOnClickListener(this);

        // The colour adapter gets the fixed Const.BG_COLOR_LIST. It is attached to rvColorList
        // only on the first visit to tab 0.
        colorListAdapter = new ColorListAdapter(mContext, Const.BG_COLOR_LIST);

        //标签列表
        recyclerviewWallpaperTagList = rootView.findViewById(R.id.rvWallpaperTagList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerviewWallpaperTagList.setLayoutManager(linearLayoutManager);
        recyclerviewWallpaperTagList.setOnTouchListener(this);

        //照片与相册的两个列表显示
        recyclerviewPhotoList = rootView.findViewById(R.id.recyclerviewPhotoList);
        // Four columns. isFullScrollView divides the photo count by 4 to estimate rows for this
        // grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        recyclerviewPhotoList.setLayoutManager(gridLayoutManager);
        photoListadapter = new SelectPhotoListAdapter();
        recyclerviewPhotoList.setAdapter(photoListadapter);
        RecyclerViewItemDecoration photoListDecoration = new RecyclerViewItemDecoration(0, 0, ScreenUtil.dp2px(8),
                ScreenUtil.dp2px(8));
        recyclerviewPhotoList.addItemDecoration(photoListDecoration);
        // Two item-touch listeners share this list. Each one checks whether albumListAdapter is
        // the current adapter and returns early in the opposite case, so a tap acts as a photo
        // pick or as an album pick, never both.
        recyclerviewPhotoList.addOnItemTouchListener(new OnSelectPhotoRecyclerViewItemOnClickListener(recyclerviewPhotoList));
        recyclerviewPhotoList.addOnItemTouchListener(new OnAlbumSelectListener(recyclerviewPhotoList));
        recyclerviewPhotoList.setOnTouchListener(this);
        conSelectBackgroundTitle.setOnTouchListener(this);
        tvColor.setOnTouchListener(this);
        tvGallery.setOnTouchListener(this);
        tvAlbum.setOnTouchListener(this);
        conSelectPhotoTitle.setOnTouchListener(this);

        //三个样式的展示列表
        recyclerviewWallpaperList = rootView.findViewById(R.id.rvWallpaperList);
        // Three columns. isFullScrollView divides the wallpaper count by 3 to match.
        GridLayoutManager wallpaperLayoutManager = new GridLayoutManager(mContext, 3);
        recyclerviewWallpaperList.setLayoutManager(wallpaperLayoutManager);
        wallpaperAdapter = new WallpaperMoreListAdapter();
        recyclerviewWallpaperList.setAdapter(wallpaperAdapter);
        RecyclerViewItemDecoration wallpaperListDecoration = new RecyclerViewItemDecoration(0, 0,
                ScreenUtil.dp2px(8), ScreenUtil.dp2px(8));
        recyclerviewWallpaperList.addItemDecoration(wallpaperListDecoration);
        recyclerviewWallpaperList.addOnItemTouchListener(new OnSelectWallpaperRecyclerViewItemOnClickListener(recyclerviewWallpaperList));
        recyclerviewWallpaperList.setOnTouchListener(this);
        // Gallery load-more stays off until a gallery response reports more pages than it has
        // delivered.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableRefresh(false);
        // Advances galleryPager before requesting, so onResponse sees a page number above 1 and
        // appends instead of replacing.
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            galleryPager++;
            getGalleryList();
        });

        wallpaperSmartRefreshLayout.setEnableLoadMore(false);
        wallpaperSmartRefreshLayout.setEnableRefresh(false);
        // Asks for the next page of selectedTagId from the wallpaper or network photo endpoint,
        // chosen by mode. In feedback and colour modes no request is made.
        wallpaperSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            pagerNum = pagerNum + 1;
            if (mode == SELECT_BACKGROUND_MODE) {
                getWallpaperByTagId(selectedTagId, pagerNum);
            } else if (mode == SELECT_PHOTO_MODE) {
                getNetPhotoByTagId(selectedTagId, pagerNum);
            }
        });
        ivBgDismiss.setOnClickListener(this);
        ivBgConfirm.setOnClickListener(this);
        tvPhotoGallery.setOnClickListener(this);
        tvPhotoAlbum.setOnClickListener(this);

        textureRefreshLayout = rootView.findViewById(R.id.textureRefreshLayout);
        textureRefreshLayout.setEnableRefresh(false);
        // Advances texturePage and asks for the next texture page. onFailure switches this
        // load-more off after a failed texture request.
        textureRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            texturePage++;
            getTextureList();
        });
    }

    /**
     * Shows at the bottom first, then records mode before setViewStateByMode. selectPager depends
     * on mode for texture visibility, which tag list to fetch and the gallery image type.
     */
    public void show(View view, int mode) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        this.mode = mode;
        setViewStateByMode(mode);
    }

    /**
     * The mode-less show always opens in photo mode.
     */
    @Override
    public void show(View view) {
        super.show(view);
        this.mode = SELECT_PHOTO_MODE;
        setViewStateByMode(mode);
    }

    @Override
    protected boolean isClickOutsideDismiss() {
        return isClickOutsideDismiss;
    }

    // 内容高度是否超出展开后的可滚动区域
    @Override
    protected boolean isFullScrollView() {
        if (mode == SELECT_PHOTO_MODE) {
            if (currentPager == 1) {
                if (recyclerviewPhotoList.getAdapter() == albumListAdapter) {
                    return ScreenUtil.dp2px(77) * albumListAdapter.getItemCount()
                            >= getExpandWindowHeight() - ScreenUtil.dp2px(60);
                }
                return ScreenUtil.dp2px(82) * photoListadapter.getItemCount() / 4
                        >= getExpandWindowHeight() - ScreenUtil.dp2px(60);
            }
            return ScreenUtil.dp2px(82) * wallpaperAdapter.getItemCount() / 3
                    >= getExpandWindowHeight() - ScreenUtil.dp2px(60);
        }
        if (currentPager == 0) {
            return ScreenUtil.dp2px(82) * photoListadapter.getItemCount() / 4
                    >= getExpandWindowHeight() - ScreenUtil.dp2px(60);
        }
        if (currentPager == 1) {
            return ScreenUtil.dp2px(82) * photoListadapter.getItemCount() / 4
                    >= getExpandWindowHeight() - ScreenUtil.dp2px(60);
        }
        return ScreenUtil.dp2px(82) * wallpaperAdapter.getItemCount() / 3
                >= getExpandWindowHeight() - ScreenUtil.dp2px(60);
    }

    /**
     * Each view is tested in its own if, so a click runs every matching branch. Confirm resends
     * the stored choice with isFinish true and dismisses. The other dismiss buttons also notify
     * onCloseListener after dismissing.
     */
    @Override
    public void onClick(View view) {
        if (view == ivSearch) {
            if (onSelectPhotoListener != null) {
                onSelectPhotoListener.OnClickSearchPhotoBtn(this);
            }
        }
        if (view == ivBgConfirm) {
            if (onSelectBackgroundListener != null)
                onSelectBackgroundListener.onSelectBackground(
                        true, selectedType, selectedUrl, selectedPath, selectedColor, selectedTextureUrl);
            dismiss();
        }
        if (view == ivBgDismiss || ivDismiss == view || ivPhotoConfirm == view) {
            dismiss();
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
        }
        if (view == btnPhotoList) {
            // Swaps the grid for a one-column album list and queries the media store again. That
            // query also resets the photo adapter to the ALL album or the first album.
            recyclerviewPhotoList.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerviewPhotoList.setAdapter(albumListAdapter);
            getData();
        }
        // Both tab bars have album and gallery tabs, so either view of a pair selects the same
        // page.
        if (view == tvAlbum || view == tvPhotoAlbum) {
            //选择相册展示(状态管理,与选择图片的状态栏一样)
            selectPager(1);
        }
        if (view == tvGallery || view == tvPhotoGallery) {
            selectPager(2);
        }
        if (view == tvColor) {
            selectPager(0);
        }
    }

    @Override
    public void onDismiss() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
        window = null;
    }

    @Override
    protected void onExpandStateChange(boolean isExpand) {
        FrameLayout.LayoutParams btnLayoutParams = (FrameLayout.LayoutParams) btnPhotoList.getLayoutParams();
        if (isExpand) {
            btnLayoutParams.topMargin = EXPAND_WINDOW_HEIGHT - ScreenUtil.dp2px(60)
                    - ScreenUtil.dp2px(30) - ScreenUtil.dp2px(15);
        } else {
            btnLayoutParams.topMargin = WINDOW_HEIGHT - ScreenUtil.dp2px(60)
                    - ScreenUtil.dp2px(30) - ScreenUtil.dp2px(15);
        }
        btnPhotoList.setLayoutParams(btnLayoutParams);
    }

    @Override
    protected View getChildContentView() {
        // Inflates without attaching. rootView only supplies the layout parameters for the
        // returned view.
        return LayoutInflater.from(mContext).inflate(R.layout.popup_select_photo, rootView, false);
    }

    @Override
    public int getExpandWindowHeight() {
        return ScreenUtil.getRawScreenHeight(BaseApplication.getDefaultApplication())
                - QMUIDisplayHelper.getStatusBarHeight(BaseApplication.getDefaultApplication())
                - ScreenUtil.getNavMenuHeightEx(BaseApplication.getDefaultApplication())
                // 减去title的高度
                - BaseApplication.getDefaultApplication().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height);
    }

    @Override
    public int getNormalWindowHeight() {
        // The collapsed sheet has a fixed height of 305dp.
        return ScreenUtil.dp2px(305);
    }

    /**
     * Requires the popup to be built with a FragmentActivity context, otherwise the cast throws.
     * Directory results are delivered to handleAlbumInfos.
     */
    private void getData() {
        MediaStoreHelper.getPhotoDirs((FragmentActivity) mContext, null,
                this::handleAlbumInfos);
    }

    /**
     * @param albumInfos 所有相册的信息
     */
    private void handleAlbumInfos(List<PhotoDirectory> albumInfos) {
        // Stores the directories for album-list taps and gives them to the album adapter, then
        // chooses which album fills the photo grid.
        albumList = albumInfos;
        albumListAdapter.setAlbumInfoData(albumInfos);
        PhotoDirectory allPhotoAlbumInfo = null;
        // Looks for the directory whose id is "ALL". If several match, the last one wins.
        for (PhotoDirectory folder : albumInfos) {
            if (TextUtils.equals("ALL", folder.getId())) {
                allPhotoAlbumInfo = folder;
            }
        }

        // With no "ALL" directory, the first directory is used. An empty list leaves null, and the
        // photo grid keeps its previous data.
        if (allPhotoAlbumInfo == null && albumInfos.size() > 0) {
            allPhotoAlbumInfo = albumInfos.get(0);
        }
        getMediaInfosInAlbum(allPhotoAlbumInfo);
    }

    /**
     * 只展示那个
     *
     * @param albumInfo
     */
    private void getMediaInfosInAlbum(PhotoDirectory albumInfo) {
        // A null album leaves both albumMediaInfoList and the adapter unchanged.
        if (albumInfo == null) {
            return;
        }
        albumMediaInfoList = albumInfo.getPhotos();
        photoListadapter.setAlbumMediaInfoData(albumMediaInfoList);
    }

    /**
     * Builds a tag adapter from the response, puts it on the shared tag list, and adds a tap
     * handler that reloads the wallpaper grid for the tapped category.
     */
    private void initWallpaperTagList(List<EditWallpaperTag> data) {
        wallpaperTagAdapter = new WallpaperTagListAdapter(data);
        recyclerviewWallpaperTagList.setAdapter(wallpaperTagAdapter);
        recyclerviewWallpaperTagList.addOnItemTouchListener(new OnSelectWallpaperTagRecyclerViewItemOnClickListener(recyclerviewWallpaperTagList));
    }

    /**
     * Same as initWallpaperTagList, but for network photo categories keyed by photoCategoryId.
     * Both share recyclerviewWallpaperTagList.
     */
    private void initNetPhotoTagList(List<NetPhotoTag> data) {
        netPhotoTagAdapter = new NetPhotoTagListAdapter(data);
        recyclerviewWallpaperTagList.setAdapter(netPhotoTagAdapter);
        recyclerviewWallpaperTagList.addOnItemTouchListener(new OnSelectNetPhotoTagRecyclerViewItemOnClickListener(recyclerviewWallpaperTagList));
    }

    private void getWallpaperTagList() {
        // The Call is stored before the request so onResponse can match it and selectPager knows
        // the tag list was already requested.
        getWallpaperTagListCall = Api.getInstance().getApiService().getWallpaperTagList(0, 100);
        RequestHelper.request(getWallpaperTagListCall, this);
    }

    private void getNetPhotoTagList() {
        getNetPhotoTagListCall = Api.getInstance().getApiService().getNetPhotoTagList(0, 100);
        RequestHelper.request(getNetPhotoTagListCall, this);
    }

    private void getWallpaperByTagId(Long tagId, int pager) {
        // Requests one page of the category with a fixed page size of 50. The stored Call lets
        // onResponse and onFailure recognise this request.
        getWallpaperByTagIdCall = Api.getInstance().getApiService().getWallpaperListByTagId(tagId, pager, 50);
        RequestHelper.request(getWallpaperByTagIdCall, this);
    }

    private void getNetPhotoByTagId(Long tagId, int pager) {
        getNetPhotoByTagIdCall = Api.getInstance().getApiService().getNetPhotoListByTagId(tagId, pager, 50);
        RequestHelper.request(getNetPhotoByTagIdCall, this);
    }

    private void getTextureList() {
        // Uses texturePage and textureSize (30), so texture paging is advanced only by the
        // load-more handler.
        getTextureListCall = Api.getInstance().getApiService().getTextureList(texturePage, textureSize);
        RequestHelper.request(getTextureListCall, this);
    }

    //转换状态
    public void selectPager(int currentPager) {
        // Highlights the tab on both tab bars. tvAlbum and tvPhotoAlbum both stand for page 1, and
        // tvGallery and tvPhotoGallery for page 2.
        this.currentPager = currentPager;
        tvColor.setSelected(this.currentPager == 0);
        tvAlbum.setSelected(this.currentPager == 1);
        tvPhotoAlbum.setSelected(this.currentPager == 1);
        tvGallery.setSelected(this.currentPager == 2);
        tvPhotoGallery.setSelected(this.currentPager == 2);

        // Values other than 0, 1 and 2 only update the tab highlights.
        switch (currentPager) {
            case 0:
                hideEmptyPageView();
                btnPhotoList.setVisibility(View.GONE);
                recyclerviewPhotoList.setVisibility(View.GONE);
                colorListFrameLayout.setVisibility(View.VISIBLE);
                //没有纹理入口时，隐藏
                frameTexture.setVisibility(SELECT_COLOR_MODE == mode ? View.GONE : View.VISIBLE);
                photoListFrameLayout.setVisibility(View.GONE);
                wallpaperListFrameLayout.setVisibility(View.GONE);
                // A null texture call means tab 0 has never been set up. The first visit attaches
                // an eight-column colour grid, a horizontal texture strip and the texture frame
                // height, then asks for the first texture page.
                if (getTextureListCall == null) {
                    GridLayoutManager ccLayoutManager = new GridLayoutManager(mContext, 8,
                            RecyclerView.VERTICAL, false);
                    rvColorList.setLayoutManager(ccLayoutManager);
                    rvColorList.setAdapter(colorListAdapter);
                    LinearLayoutManager lm = new LinearLayoutManager(mContext,
                            RecyclerView.HORIZONTAL, false);

                    rvTexture.setLayoutManager(lm);
                    rvTexture.setAdapter(textureListAdapter);
                    ViewGroup.LayoutParams layoutParams = frameTexture.getLayoutParams();
                    // The frame is one texture item plus 4dp tall. For example, a 200px item at 3x
                    // density gives 212px.
                    layoutParams.height = textureListAdapter.getItemWidth() + ScreenUtil.dp2px(4);
                    frameTexture.setLayoutParams(layoutParams);
                    getTextureList();
                }
                // Re-applies the stored colour highlight when the colour page is shown, unless a
                // photo is the stored choice.
                if (selectedType != OnSelectBackgroundListener.BG_TYPE_LOCAL_FILE
                        && selectedType != OnSelectBackgroundListener.BG_TYPE_NET_PHOTO) {
                    setSelectedColor();
                }
                break;
            case 1:
                hideEmptyPageView();
                colorListFrameLayout.setVisibility(View.GONE);
                frameTexture.setVisibility(View.GONE);
                photoListFrameLayout.setVisibility(View.VISIBLE);
                btnPhotoList.setVisibility(View.VISIBLE);
                ivSearch.setVisibility(View.GONE);
                recyclerviewPhotoList.setVisibility(View.VISIBLE);
                wallpaperListFrameLayout.setVisibility(View.GONE);
                // Rebuilds the four-column photo grid each time, because the album button may have
                // left the album list in place.
                recyclerviewPhotoList.setLayoutManager(new GridLayoutManager(mContext, 4));
                recyclerviewPhotoList.setAdapter(photoListadapter);
                smartRefreshLayout.setEnableRefresh(false);
                smartRefreshLayout.setEnableLoadMore(false);
                // The media store is queried only on the first visit. Later visits reuse the
                // loaded albums.
                if (albumList == null) {
                    getData();
                }
                break;
            case 2:
                colorListFrameLayout.setVisibility(View.GONE);
                frameTexture.setVisibility(View.GONE);
                photoListFrameLayout.setVisibility(View.GONE);
                btnPhotoList.setVisibility(View.GONE);
                ivSearch.setVisibility(View.VISIBLE);
                recyclerviewPhotoList.setVisibility(View.GONE);
                wallpaperListFrameLayout.setVisibility(View.VISIBLE);
                wallpaperSmartRefreshLayout.setEnableRefresh(false);
                wallpaperSmartRefreshLayout.setEnableLoadMore(true);
                // The gallery loads its first page only while no gallery call exists. A failure
                // nulls the field, so the next visit to this tab retries.
                if (getGalleryListCall == null) {
                    getGalleryList();
                }
                // Wallpaper tags are fetched only in background mode and network photo tags only
                // in photo mode. Feedback and colour modes fetch neither.
                if (getWallpaperTagListCall == null) {
                    if (mode == SELECT_BACKGROUND_MODE) {
                        getWallpaperTagList();
                    }
                }
                if (getNetPhotoTagListCall == null) {
                    if (mode == SELECT_PHOTO_MODE) {
                        getNetPhotoTagList();
                    }
                }
                break;
        }
    }

    @Override
    protected List<RecyclerView> getRecyclerViewList() {
        List<RecyclerView> recyclerViewList = new ArrayList<>();
        recyclerViewList.add(recyclerviewPhotoList);
        return recyclerViewList;
    }

    @Override
    protected RecyclerView getChangeHeightScrollView() {
        return recyclerviewPhotoList;
    }

    public void setOnSelectPhotoListener(OnSelectPhotoListener onSelectPhotoListener) {
        this.onSelectPhotoListener = onSelectPhotoListener;
    }

    public void setOnSelectBackgroundListener(OnSelectBackgroundListener onSelectBackgroundListener) {
        this.onSelectBackgroundListener = onSelectBackgroundListener;
    }

    @Override
    protected void changeScrollViewMatchHeight(boolean isMatch) {
        super.changeScrollViewMatchHeight(isMatch);
        if (currentPager == 2) {
            if (recyclerviewWallpaperTagList != null) {
                boolean isRecyclerIntercept = recyclerviewWallpaperTagList.canScrollVertically(1);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerviewWallpaperTagList.getLayoutParams();
                if (isMatch && !isRecyclerIntercept && scrollDownOffset == 0) {
                    scrollDownOffset = totalDy;
                    layoutParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT;
                } else if (scrollDownOffset != 0 && Math.abs(totalDy - scrollDownOffset) < 20 && isMatch) {
                    layoutParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT;
                } else {
                    layoutParams.bottomMargin = 0;
                    scrollDownOffset = 0;
                }
                // Forces MATCH_PARENT height, undoing the fixed height that
                // changeScrollViewNormalHeight gives the tag list.
                if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                recyclerviewWallpaperTagList.setLayoutParams(layoutParams);
            }

            if (recyclerviewWallpaperList != null) {
                boolean isRecyclerIntercept = recyclerviewWallpaperList.canScrollVertically(1);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerviewWallpaperList.getLayoutParams();
                if (isMatch && !isRecyclerIntercept && scrollDownOffset == 0) {
                    scrollDownOffset = totalDy;
                    layoutParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT;
                } else if (scrollDownOffset != 0 && Math.abs(totalDy - scrollDownOffset) < 20 && isMatch) {
                    layoutParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT;
                } else {
                    layoutParams.bottomMargin = 0;
                    scrollDownOffset = 0;
                }
                if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                recyclerviewWallpaperList.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected void changeScrollViewNormalHeight() {
        super.changeScrollViewNormalHeight();
        if (currentPager == 2) {
            if (recyclerviewWallpaperTagList != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerviewWallpaperTagList.getLayoutParams();
                layoutParams.height = WINDOW_HEIGHT - ScreenUtil.dp2px(60);
                layoutParams.bottomMargin = 0;
                recyclerviewWallpaperTagList.setLayoutParams(layoutParams);
                scrollDownOffset = 0;
            }
        }
    }

    // 是否能够折叠展开
    @Override
    protected boolean canChangeState() {
        // Always allows the sheet to switch between collapsed and expanded.
        return true;
    }

    private void getGalleryList() {
        // Image type 1 in photo mode and 2 in every other mode, so background, feedback and colour
        // modes share a type.
        int imgType = mode == SELECT_PHOTO_MODE ? 1 : 2;
        getGalleryListCall = Api.getInstance().getApiService().getGalleryList(imgType,
                galleryPager, galleryPagerSize);
        RequestHelper.request(getGalleryListCall, this);
    }

    @Override
    public void onFailure(Call call, Throwable t, Object tag) {
        if (getGalleryListCall == call) {
            showEmptyPageView(true);
            // Clearing the call lets the next selectPager(2) request the gallery again.
            getGalleryListCall = null;
            // Both refresh layouts are finished because either one may be showing a load-more
            // spinner.
            smartRefreshLayout.finishLoadMore(false);
            wallpaperSmartRefreshLayout.finishLoadMore(false);
        }
        if (call == getTextureListCall) {
            textureRefreshLayout.finishLoadMore();
            // After a texture failure, load-more stays off until a later texture response turns it
            // back on.
            textureRefreshLayout.setEnableLoadMore(false);
            ToastUtil.showShort("获取纹理失败 " + t.getMessage());
        }
        // A failed tag-based page ends load-more and steps the page counter back so it can be
        // requested again.
        if (call == getWallpaperByTagIdCall || call == getNetPhotoByTagIdCall) {
            wallpaperSmartRefreshLayout.finishLoadMore(false);
            if (pagerNum > 1) {
                pagerNum = pagerNum - 1;
            }
            ToastUtil.showShort("加载失败 " + t.getMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response, Object tag, Object rawData) {
        if (getGalleryListCall == call) {
            if (tag == null) {
                ToastUtil.showShort("图库没有内容");
                showEmptyPageView(false);
            } else {
                GalleryModel itemsBean = (GalleryModel) tag;
                GalleryModel.PageInfoBean pageInfo = itemsBean.getPageInfo();
                if (pageInfo == null || pageInfo.getTotal() == 0) {
                    ToastUtil.showShort("图库没有内容");
                    showEmptyPageView(false);
                    return;
                }
                // Page 1 replaces the adapter data and later pages append.
                if (pageInfo.getPageNum() == 1) {
                    galleryListAdapter.setData(itemsBean.getList());
                } else {
                    galleryListAdapter.addData(itemsBean.getList());
                }
                // More pages exist while total exceeds pageNum × pageSize. For example, a total of
                // 120 with page size 50 enables load-more after page 2 (100) and disables it after
                // page 3 (150).
                smartRefreshLayout.setEnableLoadMore(pageInfo.getTotal()
                        > pageInfo.getPageNum() * pageInfo.getPageSize());
                hideEmptyPageView();
            }
            // Reached on both the null-tag path and the success path. Only the early return for an
            // empty page info skips it.
            smartRefreshLayout.finishLoadMore();
        }
        if (call == getTextureListCall) {
            textureRefreshLayout.finishLoadMore();
            if (tag == null) {
                ToastUtil.showShort("暂没有纹理");
            } else {
                // The page data is read from the response body, not from tag.
                BaseListResponse<TextureModel> data = (BaseListResponse<TextureModel>) response.body();
                BaseListResponse.PageInfoBean pageInfoBean = data.getResultList().getPageInfo();
                if (pageInfoBean.getPageNum() == 1) {
                    List<TextureModel> textureModelList = data.getResultList().getList();
                    // On page 1, a "none" entry with a grey background is put in front. Adapter
                    // positions are therefore one ahead of the server list, and position 0 is the
                    // entry that photo taps restore with selectPosition(0).
                    TextureModel model = new TextureModel();
                    model.isNone = true;
                    model.setBgColor("#404040");
                    textureModelList.add(0, model);
                    textureListAdapter.setData(textureModelList);
                } else {
                    textureListAdapter.addData(data.getResultList().getList());
                }
                // For example, page 1 of size 30 with a total of 45 gives 30 < 45, so load-more
                // stays on.
                textureRefreshLayout.setEnableLoadMore(pageInfoBean.getPageNum() * pageInfoBean.getPageSize() < pageInfoBean.getTotal());
            }

        }
        if (call == getWallpaperTagListCall) {
            BaseListResponse<EditWallpaperTag> data = (BaseListResponse<EditWallpaperTag>) response.body();
            List<EditWallpaperTag> tagList = data.getResultList().getList();
            // An empty tag list shows the empty page; otherwise the first tag is the default
            // selection.
            if (tagList.isEmpty()) {
                showEmptyPageView(false);
                return;
            }
            // The first tag is the default category. Paging restarts at 1 below.
            selectedTagId = tagList.get(0).wallpaperCategoryId;
            initWallpaperTagList(tagList);
            pagerNum = 1;
            // 选择分类
            if (showTagId != 0) {
                selectedTagId = showTagId;
                // selectItem marks the tag and returns its position, which is used to scroll it
                // into view.
                int selectIndex = wallpaperTagAdapter.selectItem(selectedTagId);
                showTagId = 0L;
                recyclerviewWallpaperTagList.scrollToPosition(selectIndex);
            }
            // Requests the first page of the chosen category. It arrives as a tag-page response
            // and replaces the grid.
            getWallpaperByTagId(selectedTagId, pagerNum);
        }
        if (call == getWallpaperByTagIdCall) {
            BaseListResponse<GalleryModel.ListBean> data = (BaseListResponse<GalleryModel.ListBean>) response.body();
            // A missing result or missing page info clears the grid and shows the empty page.
            if (data.getResultList() == null || data.getResultList().getPageInfo() == null) {
                wallpaperAdapter.clearData();
                showEmptyPageView(false);
                return;
            }
            hideEmptyPageView();
            List<GalleryModel.ListBean> list = data.getResultList().getList();
            BaseListResponse.PageInfoBean pageInfoBean = data.getResultList().getPageInfo();
            // Syncing with the server's page number makes the setData or addData choice follow the
            // page the server returned.
            pagerNum = pageInfoBean.getPageNum();
            int total = pageInfoBean.getTotal();
            int pageSize = pageInfoBean.getPageSize();
            for (GalleryModel.ListBean listBean : list) {
                listBean.setPhotoId(selectedTagId);
            }
            if (pagerNum == 1) {
                wallpaperAdapter.setData(list);
            } else {
                wallpaperAdapter.addData(list);
            }
            wallpaperSmartRefreshLayout.finishLoadMore();
            // For example, page 2 of size 50 with a total of 130 gives 100 < 130, so another page
            // can be loaded.
            moreIsLoadMore = pagerNum * pageSize < total;
            wallpaperSmartRefreshLayout.setEnableLoadMore(pagerNum * pageSize < total);
        }
        // Same flow as the wallpaper tag branch, using photoCategoryId and the network photo
        // endpoint.
        if (call == getNetPhotoTagListCall) {
            BaseListResponse<NetPhotoTag> data = (BaseListResponse<NetPhotoTag>) response.body();
            List<NetPhotoTag> tagList = data.getResultList().getList();
            // As with wallpaper tags, an empty network photo tag list shows the empty page.
            if (tagList.isEmpty()) {
                showEmptyPageView(false);
                return;
            }
            selectedTagId = tagList.get(0).photoCategoryId;
            initNetPhotoTagList(tagList);
            pagerNum = 1;
            // 选择分类
            if (showTagId != 0) {
                selectedTagId = showTagId;
                int selectIndex = netPhotoTagAdapter.selectItem(selectedTagId);
                showTagId = 0L;
                recyclerviewWallpaperTagList.scrollToPosition(selectIndex);
            }
            getNetPhotoByTagId(selectedTagId, pagerNum);
        }
        // Same handling as the wallpaper page branch. Both share wallpaperAdapter, pagerNum and
        // wallpaperSmartRefreshLayout.
        if (call == getNetPhotoByTagIdCall) {
            BaseListResponse<GalleryModel.ListBean> data = (BaseListResponse<GalleryModel.ListBean>) response.body();
            if (data.getResultList() == null || data.getResultList().getPageInfo() == null) {
                wallpaperAdapter.clearData();
                showEmptyPageView(false);
                return;
            }
            hideEmptyPageView();
            List<GalleryModel.ListBean> list = data.getResultList().getList();
            BaseListResponse.PageInfoBean pageInfoBean = data.getResultList().getPageInfo();
            pagerNum = pageInfoBean.getPageNum();
            int total = pageInfoBean.getTotal();
            int pageSize = pageInfoBean.getPageSize();
            for (GalleryModel.ListBean listBean : list) {
                listBean.setPhotoId(selectedTagId);
            }
            if (pagerNum == 1) {
                wallpaperAdapter.setData(list);
            } else {
                wallpaperAdapter.addData(list);
            }
            wallpaperSmartRefreshLayout.finishLoadMore();
            moreIsLoadMore = pagerNum * pageSize < total;
            wallpaperSmartRefreshLayout.setEnableLoadMore(pagerNum * pageSize < total);
        }
    }

    //空壳
    private void showEmptyPageView(boolean isNetError) {
        // isNetError is true after a gallery failure and false when the server returned nothing.
        // The action button asks for the gallery again at the current galleryPager.
        emptyPageView.setIsError(isNetError);
        emptyPageView.setVisibility(View.VISIBLE);
        recyclerviewPhotoList.setVisibility(View.GONE);
        emptyPageView.setOnActionButtonClickListener(v -> getGalleryList());
        emptyPageView.setOnActionButtonClickListener(v -> getGalleryList());
    }

    private void hideEmptyPageView() {
        // Also makes the photo list visible again, undoing showEmptyPageView.
        emptyPageView.setVisibility(View.GONE);
        recyclerviewPhotoList.setVisibility(View.VISIBLE);
    }

    private void setViewStateByMode(int mode) {
        // selectPager runs first, so the tab's containers and loads are set before the tab bars
        // and title bars are adjusted. Mode values outside the four constants change nothing.
        switch (mode) {
            case SELECT_PHOTO_MODE:
                selectPager(1);
                tvColor.setVisibility(View.GONE);
                selectPhotoTopBar.setVisibility(View.VISIBLE);
                conSelectBackgroundTitle.setVisibility(View.GONE);
                conSelectPhotoTitle.setVisibility(View.GONE);
                break;
            case SELECT_BACKGROUND_MODE:
                selectPager(0);
                tvColor.setVisibility(View.VISIBLE);
                selectPhotoTopBar.setVisibility(View.GONE);
                conSelectBackgroundTitle.setVisibility(View.VISIBLE);
                conSelectPhotoTitle.setVisibility(View.GONE);
                break;
            case FEED_BACK_MODE:
                selectPager(1);
                selectPhotoTopBar.setVisibility(View.GONE);
                conSelectBackgroundTitle.setVisibility(View.GONE);
                conSelectPhotoTitle.setVisibility(View.VISIBLE);
                break;
            case SELECT_COLOR_MODE:
                selectPager(0);
                selectPhotoTopBar.setVisibility(View.GONE);
                conSelectBackgroundTitle.setVisibility(View.VISIBLE);
                conSelectPhotoTitle.setVisibility(View.GONE);
                tvColor.setVisibility(View.GONE);
                tvGallery.setVisibility(View.GONE);
                tvAlbum.setVisibility(View.GONE);
                // Colour mode hides every tab and the texture strip, leaving only the colour grid.
                frameTexture.setVisibility(View.GONE);
                break;
        }
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * The getters below return the stored background choice: selectedType is -1 before any choice,
     * and the strings are null until first set.
     */
    public int getSelectedType() {
        return selectedType;
    }

    public String getSelectedUrl() {
        return selectedUrl;
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    public String getSelectedTextureUrl() {
        return selectedTextureUrl;
    }

    /**
     * The choice is stored only when a background listener is registered. It is then sent with
     * isFinish false as a live preview, and the confirm button later resends it with isFinish
     * true.
     */
    private void callbackSelectBackgroundListener(int type, String selectedUrl,
                                                  String selectedPath, int color, String textureUrl) {
        if (onSelectBackgroundListener != null) {
            selectedType = type;
            this.selectedUrl = selectedUrl;
            this.selectedPath = selectedPath;
            this.selectedColor = color;
            this.selectedTextureUrl = textureUrl;
            onSelectBackgroundListener.onSelectBackground(false, selectedType, this.selectedUrl,
                    this.selectedPath, this.selectedColor, this.selectedTextureUrl);
        }
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setSelectedColor(int selectedColor) {
        // Stores the colour and highlights it now if the colour grid is visible; otherwise
        // selectPager(0) applies it later. Then it collapses the sheet.
        this.selectedColor = selectedColor;
        if (rvColorList.getVisibility() == View.VISIBLE) {
            setSelectedColor();
        }
        setExpand(false);
    }

    private void setSelectedColor() {
        // Posted to rvColorList's queue, so it runs after the current call returns. It highlights
        // the stored colour and clears the photo, gallery and wallpaper highlights.
        rvColorList.post(() -> {
            colorListAdapter.setColorSelected(selectedColor);
            galleryListAdapter.clearSelectedData();
            photoListadapter.clearSelectedData();
            wallpaperAdapter.clearSelectedData();
        });
    }

    /**
     * For local photos, width and height are sent as 0. Network items pass the server's
     * dimensions.
     */
    public interface OnSelectPhotoListener {
        void onSelectOnePhoto(String photoPath, int width, int height, boolean isReplace);

        void OnClickSearchPhotoBtn(SelectPhotoPopupWindow popupWindow);
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * 背景选择接口
     */
    public interface OnSelectBackgroundListener {
        // 背景颜色
        int BG_TYPE_COLOR = 0;
        // 图库本地照片
        int BG_TYPE_LOCAL_FILE = 1;
        // 图库网络照片
        int BG_TYPE_NET_PHOTO = 2;
        // 图库纹理
        int BG_TYPE_TEXTURE = 3;

        /**
         * isFinish is true only from the confirm button. Per-item taps send false.
         */
        void onSelectBackground(boolean isFinish, int selectedType, String selectedUrl,
                                String selectedPath, int selectedColor, String textureUrl);
    }

    /**
     * Handles taps on the photo grid. It picks from albumMediaInfoList on tab 1 and from
     * galleryListAdapter on tab 2, and the callback it fires depends on mode.
     */
    class OnSelectPhotoRecyclerViewItemOnClickListener extends OnRecyclerViewItemClickListener {
        public OnSelectPhotoRecyclerViewItemOnClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder clickedViewHolder) {
            // Taps on the album list are left to OnAlbumSelectListener.
            if (recyclerviewPhotoList.getAdapter() == albumListAdapter) {
                return;
            }
            int itemPosition = clickedViewHolder.getAdapterPosition();
            if (itemPosition < 0) {
                return;
            }

            // In photo mode, the choice is reported and the popup dismisses. On tabs other than 1
            // and 2, it dismisses without reporting.
            if (onSelectPhotoListener != null && mode == SELECT_PHOTO_MODE) {
                switch (currentPager) {
                    case 1:
                        Photo photoInfo = albumMediaInfoList.get(itemPosition);
                        onSelectPhotoListener.onSelectOnePhoto(photoInfo.getPath(), 0, 0, isReplace);
                        break;
                    case 2:
                        GalleryModel.ListBean item = galleryListAdapter.getData(itemPosition);
                        onSelectPhotoListener.onSelectOnePhoto(item.getImgUrl(), item.getWidth(), item.getHeight(), isReplace);
                        break;

                }
                dismiss();
                return;
            }

            // Background mode previews the choice without closing. It highlights the tapped
            // holder, clears the other adapters, collapses the sheet, and resets the texture strip
            // to its "none" entry and the colour highlight to 0.
            if (mode == SELECT_BACKGROUND_MODE) {
                if (onSelectBackgroundListener != null) {
                    switch (currentPager) {
                        case 1:
                            Photo photoInfo = albumMediaInfoList.get(itemPosition);
                            callbackSelectBackgroundListener(OnSelectBackgroundListener.BG_TYPE_LOCAL_FILE,
                                    "", photoInfo.getPath(), 0, "");
                            break;
                        case 2:
                            GalleryModel.ListBean item = galleryListAdapter.getData(itemPosition);
                            callbackSelectBackgroundListener(OnSelectBackgroundListener.BG_TYPE_NET_PHOTO,
                                    item.getImgUrl(), "", 0, "");
                            break;

                    }
                }
                // The holder type shows which adapter the tap came from, and so which other
                // highlights to clear.
                if (clickedViewHolder instanceof SelectPhotoListAdapter.NormalViewHolder) {
                    ((SelectPhotoListAdapter.NormalViewHolder) clickedViewHolder).select();
                    galleryListAdapter.clearSelectedData();
                    wallpaperAdapter.clearSelectedData();
                }
                if (clickedViewHolder instanceof GalleryListAdapter.GalleryViewHolder) {
                    ((GalleryListAdapter.GalleryViewHolder) clickedViewHolder).select();
                    photoListadapter.clearSelectedData();
                }
                setExpand(false);
                textureListAdapter.selectPosition(0);
                colorListAdapter.setColorSelected(0);
                return;
            }

            // Feedback mode always picks from the local album list and dismisses even without a
            // listener.
            if (mode == FEED_BACK_MODE) {
                if (onSelectPhotoListener != null) {
                    Photo photoInfo = albumMediaInfoList.get(itemPosition);
                    onSelectPhotoListener.onSelectOnePhoto(photoInfo.getPath(), 0, 0, isReplace);
                }
                dismiss();
            }
        }
    }

    class OnSelectWallpaperTagRecyclerViewItemOnClickListener extends OnRecyclerViewItemClickListener {
        public OnSelectWallpaperTagRecyclerViewItemOnClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder clickedViewHolder) {
            // Clears the grid first so items of the previous category do not stay while the new
            // page loads. It restarts at page 1 and resets the tag list's scroll.
            int position = clickedViewHolder.getAdapterPosition();
            if (position < 0) {
                return;
            }
            wallpaperAdapter.clearData();
            wallpaperTagAdapter.selectItem(position, true);
            pagerNum = 1;
            selectedTagId = wallpaperTagAdapter.getData(position).wallpaperCategoryId;
            getWallpaperByTagId(selectedTagId, pagerNum);
            recyclerviewWallpaperTagList.setScrollY(0);
        }
    }

    class OnSelectNetPhotoTagRecyclerViewItemOnClickListener extends OnRecyclerViewItemClickListener {
        public OnSelectNetPhotoTagRecyclerViewItemOnClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder clickedViewHolder) {
            // Same as the wallpaper tag tap, for network photo categories.
            int position = clickedViewHolder.getAdapterPosition();
            if (position < 0) {
                return;
            }
            wallpaperAdapter.clearData();
            netPhotoTagAdapter.selectItem(position, true);
            pagerNum = 1;
            selectedTagId = netPhotoTagAdapter.getData(position).photoCategoryId;
            getNetPhotoByTagId(selectedTagId, pagerNum);
            recyclerviewWallpaperTagList.setScrollY(0);
        }
    }

    class OnSelectWallpaperRecyclerViewItemOnClickListener extends OnRecyclerViewItemClickListener {
        public OnSelectWallpaperRecyclerViewItemOnClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder clickedViewHolder) {
            // In photo mode, the picked item is reported with its dimensions and the popup
            // dismisses. In background mode it is sent as a network photo preview, and the popup
            // stays open and collapses.
            int itemPosition = clickedViewHolder.getAdapterPosition();
            if (itemPosition < 0) {
                return;
            }

            if (onSelectPhotoListener != null && mode == SELECT_PHOTO_MODE) {
                GalleryModel.ListBean item = wallpaperAdapter.getData(itemPosition);
                onSelectPhotoListener.onSelectOnePhoto(item.getImgUrl(), item.getWidth(), item.getHeight(), isReplace);
                dismiss();
                return;
            }

            if (mode == SELECT_BACKGROUND_MODE) {
                if (onSelectBackgroundListener != null) {
                    GalleryModel.ListBean item = wallpaperAdapter.getData(itemPosition);
                    callbackSelectBackgroundListener(OnSelectBackgroundListener.BG_TYPE_NET_PHOTO,
                            item.getImgUrl(), "", 0, "");
                }
                // Marks the tapped wallpaper and clears only the photo grid's highlight. The
                // texture and colour highlights are reset below.
                if (clickedViewHolder instanceof WallpaperMoreListAdapter.WallpaperMoreListHolder) {
                    ((WallpaperMoreListAdapter.WallpaperMoreListHolder) clickedViewHolder).select();
                    photoListadapter.clearSelectedData();
                }
                setExpand(false);
                textureListAdapter.selectPosition(0);
                colorListAdapter.setColorSelected(0);
            }
        }
    }

    class OnAlbumSelectListener extends OnRecyclerViewItemClickListener {

        public OnAlbumSelectListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder clickedViewHolder) {
            // Acts only while the album list is shown. The bounds check against albumList guards
            // against positions outside the loaded directories.
            if (recyclerviewPhotoList.getAdapter() != albumListAdapter) {
                return;
            }
            int itemPosition = clickedViewHolder.getAdapterPosition();
            if (itemPosition < 0 || itemPosition >= albumList.size()) {
                return;
            }
            PhotoDirectory directory = albumList.get(itemPosition);
            // Switches back to the four-column grid and fills it with the tapped album's photos.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
            recyclerviewPhotoList.setLayoutManager(gridLayoutManager);
            recyclerviewPhotoList.setAdapter(photoListadapter);
            getMediaInfosInAlbum(directory);
        }
    }

    class OnColorListSelectListener extends OnRecyclerViewItemClickListener {

        public OnColorListSelectListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder clickedViewHolder) {
            // A colour tap clears all photo highlights and collapses the sheet. It then sends a
            // colour choice that keeps the current texture URL.
            int itemPosition = clickedViewHolder.getAdapterPosition();
            if (itemPosition < 0) {
                return;
            }

            galleryListAdapter.clearSelectedData();
            photoListadapter.clearSelectedData();
            wallpaperAdapter.clearSelectedData();
            setExpand(false);

            int selectedColor = colorListAdapter.getColor(itemPosition);
            colorListAdapter.setColorSelected(selectedColor);
            callbackSelectBackgroundListener(OnSelectBackgroundListener.BG_TYPE_COLOR, "", "", selectedColor,
                    selectedTextureUrl);
        }
    }

    class OnTextureListSelectListener extends OnRecyclerViewItemClickListener {

        public OnTextureListSelectListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder clickedViewHolder) {
            // Keeps the current colour while sending the texture choice. selectPosition highlights
            // the tapped entry after the photo highlights are cleared.
            int position = clickedViewHolder.getAdapterPosition();
            if (position < 0) {
                return;
            }
            String selectedUrl = textureListAdapter.getData(position).getImgUrl();
            selectedTextureUrl = selectedUrl;
            callbackSelectBackgroundListener(OnSelectBackgroundListener.BG_TYPE_TEXTURE, "", "",
                    selectedColor, selectedTextureUrl);

            galleryListAdapter.clearSelectedData();
            photoListadapter.clearSelectedData();
            wallpaperAdapter.clearSelectedData();
            setExpand(false);
            textureListAdapter.selectPosition(position);
        }
    }
}
