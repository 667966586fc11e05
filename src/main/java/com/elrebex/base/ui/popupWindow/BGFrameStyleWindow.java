/*
 * Runs the editor's bottom sheet for picking a background frame style. It loads frame tags from
 * Api, then loads the chosen tag's style contents page by page into a four-column grid whose first
 * item always stands for "no frame". Clicking an item downloads that style's JSON on a worker
 * thread, parses it into a CanvasEffectStyle and reports it through OnBGFrameListener on the main
 * thread. The current tag, the content list, the next page number and the in-flight flag are
 * shared by the request callbacks, the scroll listener and both adapters. Width and opacity edits
 * made in PhotoFrameAdjustWindow are stored here and forwarded to the same listener.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.model.EditStyleTag;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;
import com.elrebex.base.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑页相框的底部对话框
 */
public class BGFrameStyleWindow extends SwipeBottomPopupWindow implements View.OnTouchListener,
        PhotoFrameAdjustWindow.OnFrameChangedListener {

    /**
     * Callbacks to the editor; onBGFrameSelected receives null and 0 when the "no frame" item is
     * chosen, and the width and opacity callbacks pass on the adjust window's values unchanged.
     */
    public interface OnBGFrameListener {
        void onBGFrameSelected(CanvasEffectStyle effectStyle, int isVip);
        void onBGFrameWidthChanged(int width);
        void onBGFrameOpacityChanged(int opacity);
    }

    private BGFrameStyleWindow.OnBGFrameListener mListener = null;

    // 数据相关
    private List<EditStyleTag> mFrameTagList = null;
    /**
     * Request callbacks compare this by reference with the tag they were started for, so switching
     * tags must assign a new object here rather than mutate the old one.
     */
    private EditStyleTag mCurrentFrameTag = null;
    /**
     * Always begins with a placeholder whose styleId is -1 (see resetFrameContentList); pages from
     * the server are appended after it.
     */
    private List<EditStyleContent> mFrameContentList = null;
    private EditStyleContent mCurrentFrameContent = null;
    private CanvasEffectStyle mCurrentFrameStyle = null;
    /**
     * Derived from the parsed style in selectFrameContent and later overwritten by the adjust
     * window; reset to 0 together with opacity when "no frame" is picked.
     */
    private int mCurrentFrameWidth = 0;
    private int mCurrentFrameOpacity = 0;
    /**
     * Next page to request for the current tag; starts at 1 and is only advanced when a non-empty
     * page arrives.
     */
    private int mReqContentPageNumber = 1;
    /**
     * Allows one content request at a time; every callback path must clear it, otherwise paging
     * stops for good.
     */
    private boolean mReqContentIsRunning = false;

    private SwipePopupRecyclerView mFrameTagRecyView;
    private RecyclerView mFrameContentRecyView;
    private PhotoFrameAdjustWindow mFrameAdjustWindow = null;

    private Activity mActivity;

    /**
     * Background width used in selectFrameContent to rescale a style's frame width from the
     * style's own reference width.
     */
    private float mBGWidth;

    public BGFrameStyleWindow(Context context, Activity activity, float bgWidth) {
        super(context);
        mActivity = activity;
        mBGWidth = bgWidth;
    }

    @NonNull
    @Override
    protected View getChangeHeightScrollView() {
        return mFrameContentRecyView;
    }

    @Override
    protected View getChildContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.view_bg_frame_style, rootView, false);
    }

    @Override
    public int getExpandWindowHeight() {
        // Expanded height fills the screen below the status bar and the edit title bar, minus the
        // navigation bar height.
        return ScreenUtil.getRawScreenHeight(BaseApplication.getDefaultApplication())
                - QMUIDisplayHelper.getStatusBarHeight(BaseApplication.getDefaultApplication())
                - BaseApplication.getDefaultApplication().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height)
                - ScreenUtil.getNavMenuHeightEx(BaseApplication.getDefaultApplication());
    }

    @Override
    public int getNormalWindowHeight() {
        return ScreenUtil.dp2px(275);
    }

    @Override
    protected List<RecyclerView> getRecyclerViewList() {
        List<RecyclerView> scrollViewList = new ArrayList<>();
        scrollViewList.add(mFrameContentRecyView);

        return scrollViewList;
    }

    @Override
    protected boolean isFullScrollView() {
        if (mFrameContentRecyView.getAdapter() == null) {
            return true;
        }
        // Estimates the grid height as 82dp per item divided over four columns, without rounding
        // up to whole rows; for example 40 items give 820dp, and the list counts as full once that
        // reaches the expanded height minus 60dp.
        int height = (ScreenUtil.dp2px(82) * mFrameContentRecyView.getAdapter().getItemCount()) / 4;
        if (height >= getExpandWindowHeight() - ScreenUtil.dp2px(60)) {
            return true;
        }

        return false;
    }

    @Override
    protected boolean canChangeState() {
        return true;
    }

    @Override
    protected void init() {
        setBackgroundDrawable(new BitmapDrawable());

        mFrameTagRecyView = rootView.findViewById(R.id.recyv_bgframe_tag);
        mFrameTagRecyView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mFrameTagRecyView.setAdapter(new BGFrameTagItemAdatper());
        mFrameTagRecyView.setOnTouchListener(this);

        mFrameContentRecyView = rootView.findViewById(R.id.recyv_bgframe_content);
        // Four columns here match the divide-by-4 in isFullScrollView and in the item width
        // computed by onCreateViewHolder.
        mFrameContentRecyView.setLayoutManager(new GridLayoutManager(mContext, 4));
        mFrameContentRecyView.addItemDecoration(new RecyclerViewItemDecoration(0, 0,
                ScreenUtil.dp2px(8), ScreenUtil.dp2px(8)));
        mFrameContentRecyView.setAdapter(new BGFrameContentItemAdatper());
        mFrameContentRecyView.addOnItemTouchListener(new OnBGFrameContentItemClickListener(mFrameContentRecyView));
        mFrameContentRecyView.setOnTouchListener(this);
        mFrameContentRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires once the visible extent plus offset reaches the total range, meaning the
                // bottom is in view; it keeps firing while scrolling there, and the in-flight flag
                // turns the extra calls into no-ops.
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                        >= recyclerView.computeVerticalScrollRange()) {
                    requestAndUpdateStyleContent();
                }
            }
        });

        // 关闭按钮
        ImageView closeImageView = rootView.findViewById(R.id.imgv_bgframe_close);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Starts the first load as soon as the views exist, so the response callbacks can notify
        // the adapters.
        updateFrameTagAndContent();
    }

    // 更新整个相框界面
    public void updateFrameTagAndContent() {
        // Errors leave the previous tags and contents untouched; only a successful response with a
        // result list replaces them.
        Api.getInstance().getEditPhotoStyleTagList(1)
                .subscribe(new ApiListener<BaseListResponse<EditStyleTag>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // 网络连接错误等情况
                    }

                    @Override
                    public void onResponse(BaseListResponse<EditStyleTag> response) {
                        if (null == response || !response.isSucceed() || null == response.getResultList()) {
                            return;
                        }

                        // Resetting the content list before picking the first tag drops any items
                        // that belonged to the previously selected tag.
                        mFrameTagList = response.getResultList().getList();
                        // 重新设置相框列表
                        resetFrameContentList();
                        // 加载第一个Tag
                        if (!mFrameTagList.isEmpty()) {
                            mCurrentFrameTag = mFrameTagList.get(0);
                            // Page numbering restarts because the new tag's contents are loaded
                            // from scratch.
                            mReqContentPageNumber = 1;
                            requestAndUpdateStyleContent();
                        }


                        // 更新相框Tag
                        if (null != mFrameTagRecyView && null != mFrameTagRecyView.getAdapter()) {
                            mFrameTagRecyView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Linear search returning the position of the tag with this id, or -1 if the list is null or
     * has no match; the adapters use it to rebind rows.
     */
    private int frameTagIndexById(long styleTagId) {
        if (mFrameTagList == null) {
            return -1;
        }

        for(int i = 0; i < mFrameTagList.size(); i++) {
            EditStyleTag editPhotoStyleTag = mFrameTagList.get(i);
            if (editPhotoStyleTag.styleTagId == styleTagId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same lookup for content items; the "no frame" placeholder is found with id -1.
     */
    private int frameContentIndexById(long styleId) {
        if (mFrameContentList == null) {
            return -1;
        }

        for(int i = 0; i < mFrameContentList.size(); i++) {
            if (mFrameContentList.get(i).styleId == styleId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Loads the next page of 20 items for the current tag and appends it; it returns at once when
     * no tag is chosen or a request is already running.
     */
    private void requestAndUpdateStyleContent() {
        if (mCurrentFrameTag == null || mReqContentIsRunning) {
            return;
        }

        mReqContentIsRunning = true;
        // Captured so the callbacks can tell if the user switched tags while this request was in
        // flight.
        final EditStyleTag reqTag = mCurrentFrameTag;
        Api.getInstance().getEditStyleContentsByTagId(mCurrentFrameTag.styleTagId, mReqContentPageNumber, 20)
                .subscribe(new ApiListener<BaseListResponse<EditStyleContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mReqContentIsRunning = false;
                        // After a failure it retries only when the tag changed meanwhile, loading
                        // the new tag at once; otherwise it just clears the flag so the next
                        // scroll to the bottom tries the same page again.
                        if (reqTag != mCurrentFrameTag) {
                            requestAndUpdateStyleContent();
                        }
                        // 网络连接错误等情况
                    }

                    @Override
                    public void onResponse(BaseListResponse<EditStyleContent> response) {
                        // A response for a tag that is no longer current is dropped, and the
                        // request is restarted for the new tag, whose page number was already
                        // reset to 1.
                        if (reqTag != mCurrentFrameTag) {
                            mReqContentIsRunning = false;
                            requestAndUpdateStyleContent();
                            return;
                        }
                        if (null == response || !response.isSucceed() || null == response.getResultList()) {
                            mReqContentIsRunning = false;
                            return;
                        }

                        List<EditStyleContent> frameContentList = response.getResultList().getList();
                        if (frameContentList != null && !frameContentList.isEmpty()) {
                            // The insert starts after the existing items; with the placeholder
                            // plus one page (21 items), page 2 goes in at position 21 and the page
                            // counter becomes 3.
                            int range = mFrameContentList.size();
                            mFrameContentList.addAll(frameContentList);
                            mReqContentPageNumber++;
                            // 更新对话框
                            if (mFrameContentRecyView != null && mFrameContentRecyView.getAdapter() != null) {
                                mFrameContentRecyView.getAdapter().notifyItemRangeInserted(range, frameContentList.size());
                            }
                        }
                        // Cleared only after the list and counter are updated, so a scroll event
                        // can't request the same page twice.
                        mReqContentIsRunning = false;
                    }
                });
    }

    // 重置相框，即设置初始值
    private void resetFrameContentList() {
        if (mFrameContentList == null) {
            mFrameContentList = new ArrayList<>();
        }
        mFrameContentList.clear();

        // 第一个填充一个无框，即id为-1的相框样式
        EditStyleContent editPhotoStyleContent = new EditStyleContent();
        editPhotoStyleContent.styleId = -1;
        mFrameContentList.add(editPhotoStyleContent);

        // 更新相框UI界面
        if (mFrameContentRecyView != null && mFrameContentRecyView.getAdapter() != null) {
            mFrameContentRecyView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Applies mCurrentFrameContent: the placeholder resets the frame values and reports at once,
     * while any other item is loaded in the background and reported later.
     */
    private void selectFrameContent() {
        if (null == mCurrentFrameContent) {
            return;
        }

        if (-1 == mCurrentFrameContent.styleId) {
            mCurrentFrameStyle = null;
            mCurrentFrameWidth = 0;
            mCurrentFrameOpacity = 0;

            if (mListener != null) {
                mListener.onBGFrameSelected(null, 0);
            }
        } else {
            // 获取样式json文件并生成CanvasEffectStyle
            final EditStyleContent content = mCurrentFrameContent;
            // Created on the calling thread, the main thread for item clicks, so posted results
            // return there to touch views and the listener.
            Handler handler = new Handler();
            // Glide's downloadOnly(...).get() blocks until the file is ready, which is why the
            // download and the file read run on a separate thread.
            new Thread() {
                @Override
                public void run() {
                    File styleJsonFile = null;
                    String json = "";
                    try {
                        styleJsonFile = Glide.with(mContext).load(mCurrentFrameContent.jsonUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        json = FileUtil.readStringFromFile(styleJsonFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When the download or read fails, json stays empty and nothing is posted, so
                    // the item stays highlighted but the listener is not told.
                    if (!TextUtils.isEmpty(json)) {
                        CanvasEffectStyle effectStyle = null;
                        try {
                            effectStyle = new Gson().fromJson(json, CanvasEffectStyle.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        CanvasEffectStyle finalEffectStyle = effectStyle;
                        handler.post(() -> {
                            // Drops the result if the user picked another item while this one was
                            // downloading.
                            if (content != mCurrentFrameContent) {
                                return;
                            }
                            // The parsed style is kept even when it has no enabled frame, but in
                            // that case the listener is not called and the adjust button stays
                            // hidden.
                            mCurrentFrameStyle = finalEffectStyle;
                            if (finalEffectStyle == null || finalEffectStyle.frame == null || !finalEffectStyle.frame.isEnable()) {
                                return;
                            }

                            float scale = 1.0f;
                            if (finalEffectStyle.imageAdjustSize != null && finalEffectStyle.imageAdjustSize.size() >= 2) {
                                // Scale maps the style's reference width onto the real background:
                                // with mBGWidth 1080 and imageAdjustSize[0] 540, scale is 2.
                                scale = mBGWidth / finalEffectStyle.imageAdjustSize.get(0);
                            }
                            // Continuing that example, frame.scaleX 0.15 gives 0.15 × 2 × 100 / 3
                            // = 10; opacity 0.8 gives 80.
                            mCurrentFrameWidth = (int) (finalEffectStyle.frame.scaleX * scale * 100 / 3.0f);
                            mCurrentFrameOpacity = (int) (finalEffectStyle.frame.opacity * 100);
                            // Setting hasFrame before the rebind makes the adjust button appear on
                            // the selected item.
                            mCurrentFrameContent.hasFrame = true;
                            // 更新UI
                            if (mFrameContentRecyView != null && mFrameContentRecyView.getAdapter() != null) {
                                mFrameContentRecyView.getAdapter().notifyItemChanged(frameContentIndexById(mCurrentFrameContent.styleId));
                            }

                            if (mListener != null) {
                                mListener.onBGFrameSelected(mCurrentFrameStyle, mCurrentFrameContent.isVip);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    public void setOnBGFrameListener(OnBGFrameListener listener) {
        mListener = listener;
    }

    @Override
    public void onFrameInfoChangeStart() {

    }

    @Override
    public void onFrameInfoChangeEnd() {

    }

    @Override
    public void onFrameWidthChanged(int width) {
        // Stored so that reopening the adjust window starts from the last value the user set.
        mCurrentFrameWidth = width;
        if (mListener != null) {
            mListener.onBGFrameWidthChanged(width);
        }
    }

    @Override
    public void onFrameOpacityChanged(int opacity) {
        mCurrentFrameOpacity = opacity;
        if (mListener != null) {
            mListener.onBGFrameOpacityChanged(opacity);
        }
    }

    /**
     * Creates the adjust window once and reuses it; each call syncs its height, listener and
     * current width and opacity before showing it, and show is skipped if it is already visible.
     */
    public void showFrameAdjustWindow() {
        if (mFrameAdjustWindow == null) {
            mFrameAdjustWindow = new PhotoFrameAdjustWindow(mContext, mActivity);
        }
        mFrameAdjustWindow.setHeight(getNormalWindowHeight());
        mFrameAdjustWindow.setOnFrameChangedListener(this);
        mFrameAdjustWindow.setFrameWidth(mCurrentFrameWidth);
        mFrameAdjustWindow.setFrameOpacity(mCurrentFrameOpacity);
        if (!mFrameAdjustWindow.isShowing()) {
            mFrameAdjustWindow.show();
        }
    }

    public void dismissFrameAdjustWindow() {
        if (mFrameAdjustWindow != null && mFrameAdjustWindow.isShowing()) {
            mFrameAdjustWindow.dismiss();
        }
    }

    /**
     * Horizontal tag list that highlights the current tag by id and switches the content grid when
     * a different tag is tapped.
     */
    class BGFrameTagItemAdatper extends RecyclerView.Adapter<BGFrameTagItemAdatper.ViewHolder> {
        @Override
        public int getItemCount() {
            return (mFrameTagList == null) ? 0 : mFrameTagList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BGFrameTagItemAdatper.ViewHolder holder, int position) {
            if (mFrameTagList == null || position >= mFrameTagList.size()) {
                return;
            }
            EditStyleTag frameTag = mFrameTagList.get(position);
            if (frameTag == null) {
                return;
            }

            holder.mTagTextView.setTextColor((mCurrentFrameTag != null && frameTag.styleTagId == mCurrentFrameTag.styleTagId)
                    ? Color.WHITE : Color.parseColor("#999999"));
            holder.mTagTextView.setText(frameTag.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 相同则不处理
                    if (mCurrentFrameTag != null && frameTag.styleTagId == mCurrentFrameTag.styleTagId) {
                        return;
                    }

                    // 更新UI
                    int oldIndex = -1;
                    if (mCurrentFrameTag != null) {
                        oldIndex = frameTagIndexById(mCurrentFrameTag.styleTagId);
                    }
                    int newIndex = frameTagIndexById(frameTag.styleTagId);
                    // Reset, tag swap and page reset happen before the request, so it loads page 1
                    // of the new tag; if an old request is still running this call returns early,
                    // and that request's callback restarts the load for the new tag.
                    resetFrameContentList();
                    mCurrentFrameTag = frameTag;
                    mReqContentPageNumber = 1;
                    requestAndUpdateStyleContent();
                    // The old index is -1 when no tag was selected yet, and only then is its
                    // rebind skipped.
                    if (oldIndex != -1) {
                        notifyItemChanged(oldIndex);
                    }
                    notifyItemChanged(newIndex);
                }
            });
        }

        @NonNull
        @Override
        public BGFrameTagItemAdatper.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Tag cells get a fixed 80dp by 60dp size, overriding the size in the layout file.
            layoutParams.width = ScreenUtil.dp2px(80f);
            layoutParams.height = ScreenUtil.dp2px(60f);
            view.setLayoutParams(layoutParams);

            return new ViewHolder(view);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View mTagBgView = null;
            TextView mTagTextView = null;

            public ViewHolder(View itemView) {
                super(itemView);
                mTagBgView = itemView.findViewById(R.id.view_tag_bg);
                mTagBgView.setBackgroundColor(Color.parseColor("#1F1F1E"));
                mTagTextView = itemView.findViewById(R.id.txt_tag_name);
                mTagTextView.setTextSize(15);
            }
        }
    }

    /**
     * Grid of style contents: the placeholder shows the none icon, real items show their preview,
     * VIP flag, selection box and, on the selected item that has a frame, an adjust button.
     */
    class BGFrameContentItemAdatper extends RecyclerView.Adapter<BGFrameContentItemAdatper.ViewHolder> {
        @Override
        public int getItemCount() {
            return (mFrameContentList == null) ? 0 : mFrameContentList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (mFrameContentList != null && position < mFrameContentList.size()) {
                EditStyleContent editPhotoStyleContent = mFrameContentList.get(position);
                if (editPhotoStyleContent == null) {
                    return;
                }

                if (-1 == editPhotoStyleContent.styleId) { // 无
                    holder.mNoneImageView.setVisibility(View.VISIBLE);
                    holder.mIconImageView.setVisibility(View.GONE);
                    holder.mAdjustFrameImageView.setVisibility(View.GONE);
                } else {
                    holder.mNoneImageView.setVisibility(View.GONE);
                    holder.mIconImageView.setVisibility(View.VISIBLE);
                    RequestOptions options = new RequestOptions();
                    // Previews skip the memory cache and rely on Glide's automatic disk cache.
                    options.skipMemoryCache(true);
                    options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    Glide.with(mFrameContentRecyView).load(editPhotoStyleContent.previewImgUrl).apply(options).into(holder.mIconImageView);
                    holder.mVipFlagImageView.setVisibility((editPhotoStyleContent.isVip != 0) ? View.VISIBLE : View.GONE);
                    holder.mAdjustFrameImageView.setVisibility(((mCurrentFrameContent != null && mCurrentFrameContent.styleId == editPhotoStyleContent.styleId)
                            && editPhotoStyleContent.hasFrame) ? View.VISIBLE : View.GONE);
                }
                // The selection box is matched by styleId, so the placeholder (-1) shows it when
                // "no frame" is current.
                holder.mSelectBoxView.setVisibility((mCurrentFrameContent != null && mCurrentFrameContent.styleId == editPhotoStyleContent.styleId) ? View.VISIBLE : View.GONE);
                holder.mAdjustFrameImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Collapses the sheet before opening the adjust window.
                        BGFrameStyleWindow.this.setExpand(false);
                        showFrameAdjustWindow();
                    }
                });
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_effect_style, parent, false);
            // Square cells: the screen width minus 8dp is shared by four columns, minus 8dp of
            // spacing each; on a 1080px screen where 8dp is 24px, that is 1056 / 4 − 24 = 240px.
            int width = (ScreenUtil.getRawScreenWidth(mContext) - ScreenUtil.dp2px(8)) / 4 - ScreenUtil.dp2px(8);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = width;
            view.setLayoutParams(params);

            return new ViewHolder(view);
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView mNoneImageView = null;
            ImageView mIconImageView = null;
            ImageView mVipFlagImageView = null;
            View mSelectBoxView = null;
            ImageView mAdjustFrameImageView = null;

            public ViewHolder(View itemView) {
                super(itemView);
                mNoneImageView = itemView.findViewById(R.id.imgv_photo_style_none);
                mIconImageView = itemView.findViewById(R.id.imgv_photo_style_icon);
                mVipFlagImageView = itemView.findViewById(R.id.imgv_photo_style_vip_flag);
                mSelectBoxView = itemView.findViewById(R.id.view_photo_style_select_box);
                mAdjustFrameImageView = itemView.findViewById(R.id.imgv_photo_style_adjust_frame);
            }
        }
    }

    /**
     * Handles taps on grid items: it moves the selection, rebinds the old and new cells, collapses
     * the sheet and applies the chosen style.
     */
    class OnBGFrameContentItemClickListener extends OnRecyclerViewItemClickListener {
        public OnBGFrameContentItemClickListener(RecyclerView parentView) {
            super(parentView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            // getAdapterPosition can be negative while the adapter is updating, so such taps, and
            // any outside the list, are ignored.
            if (mFrameContentList == null || position < 0 || position >= mFrameContentList.size()) {
                return;
            }

            EditStyleContent editPhotoStyleContent = mFrameContentList.get(position);
            if (editPhotoStyleContent == null) {
                return;
            }

            // Re-tapping the selected style is ignored, which avoids downloading and reporting it
            // again.
            if (mCurrentFrameContent != null && mCurrentFrameContent.styleId == editPhotoStyleContent.styleId) {
                return;
            }

            int oldIndex = -1;
            if (mCurrentFrameContent != null) {
                // The old position is found before mCurrentFrameContent changes, so that cell can
                // be rebound without its selection box.
                oldIndex = frameContentIndexById(mCurrentFrameContent.styleId);
            }

            mCurrentFrameContent = editPhotoStyleContent;
            if (mFrameContentRecyView != null && mFrameContentRecyView.getAdapter() != null) {
                if (oldIndex != -1) {
                    mFrameContentRecyView.getAdapter().notifyItemChanged(oldIndex);
                }
                mFrameContentRecyView.getAdapter().notifyItemChanged(position);
            }

            setExpand(false);
            // Runs after the grid is notified, so the selection box shows at once while the style
            // may still be downloading.
            selectFrameContent();
        }
    }
}
