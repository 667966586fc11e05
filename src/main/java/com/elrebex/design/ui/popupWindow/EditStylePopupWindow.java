/*
 * Shows a draggable panel with a horizontal row of style tags and a four-column grid of the styles
 * under the selected tag. Tags load during setup, the first tag becomes selected, and its styles
 * are fetched 20 per page; another page is requested whenever the grid reaches its bottom. After
 * each reset the grid starts with a placeholder whose styleId is -1 and which stands for "none".
 * Tapping a style selects it. For a real style, its JSON is downloaded and parsed off the main
 * thread, then applied on the handler's thread, and only if that style is still selected. Frame
 * scale and opacity pass between PhotoFrameAdjustWindow and OnBgFrameListener.
 */
package com.elrebex.design.ui.popupWindow;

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

import com.elrebex.design.AppContextHolder;
import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.edit.model.CanvasEffectStyle;
import com.elrebex.design.listener.OnRecyclerViewItemClickListener;
import com.elrebex.design.model.EditStyleContent;
import com.elrebex.design.model.EditStyleTag;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.util.FileUtil;
import com.elrebex.design.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditStylePopupWindow extends DraggablePopupWindow implements View.OnTouchListener, PhotoFrameAdjustWindow.OnFrameChangedListener {
    private Activity activity = null;
    private float canvasWidth = 0.0f;
    private OnBgFrameListener bgFrameListener = null;
    private List<EditStyleTag> styleTags = null;
    private RecyclerView tagRecyclerView = null;
    private EditStyleTag selectedTag = null;
    private List<EditStyleContent> styleContents = null;
    private RecyclerView contentRecyclerView = null;
    private EditStyleContent selectedContent = null;
    private CanvasEffectStyle selectedStyle = null;
    /**
     * Scale and opacity are kept here so that reopening the adjust window restores the last
     * values; selecting "none" sets both to 0.
     */
    private int frameScaleProgress = 0;
    private int frameOpacity = 0;
    /**
     * One-based page number for the selected tag. It moves forward only when a page actually
     * returns items.
     */
    private int nextPageIndex = 1;
    /**
     * Blocks overlapping page requests; it is cleared by a success, by an error of the current
     * request, or by a tag switch.
     */
    private boolean loadingContent = false;
    /**
     * Raised on every page request; replies whose captured id no longer matches are ignored, so
     * results from an earlier tag never land in the new tag's list.
     */
    private int contentRequestId = 0;
    private PhotoFrameAdjustWindow frameAdjustWindow = null;

    public interface OnBgFrameListener {
        /**
         * isVip comes from the selected content and is 0 when "none" is chosen.
         */
        void onStyleApplied(CanvasEffectStyle style, int isVip);

        void onScaleUpdated(int scale);

        void onOpacityUpdated(int opacity);
    }

    public EditStylePopupWindow(Context context, Activity activity, float canvasWidth) {
        super(context);
        this.activity = activity;
        this.canvasWidth = canvasWidth;
    }

    @Override
    public int getContentRatio() {
        // This value also becomes the height of the frame adjust window.
        return DisplayUtils.dpToPx(275f);
    }

    @Override
    protected void setupScrollView() {
        setBackgroundDrawable(new BitmapDrawable());

        // Wires the tag row, the grid with its bottom-reached paging, and the close button, then
        // starts the tag request.
        tagRecyclerView = contentContainer.findViewById(R.id.style_tag_recycler_view);
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        tagRecyclerView.setAdapter(new StyleTagAdapter());

        contentRecyclerView = contentContainer.findViewById(R.id.style_content_recycler_view);
        contentRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        contentRecyclerView.addItemDecoration(new RecyclerViewItemDecoration(0, 0, DisplayUtils.dpToPx(8f), DisplayUtils.dpToPx(8f)));
        contentRecyclerView.setAdapter(new StyleContentAdapter());
        contentRecyclerView.addOnItemTouchListener(new ContentItemClickListener(contentRecyclerView));
        contentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Extent plus offset reaching the range means the last row is visible.
                // RecyclerView also calls onScrolled with zero deltas after a layout pass, so a
                // grid shorter than the view asks for the next page without any user scroll.
                // Repeated calls are absorbed by loadingContent.
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    loadMoreContents();
                }
            }
        });

        ImageView closeButton = contentContainer.findViewById(R.id.style_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        loadStyleTags();
    }

    @Override
    protected boolean canStartDrag() {
        return true;
    }

    @Override
    protected boolean isDragEnabled() {
        if (null == contentRecyclerView.getAdapter()) {
            return true;
        } else {
            //内容区域的高度
            int contentHeight = DisplayUtils.dpToPx(82f) * contentRecyclerView.getAdapter().getItemCount() / 4;
            // Dragging is enabled only when that estimate reaches the panel height minus 60dp.
            if (contentHeight >= (getContentHeight() - DisplayUtils.dpToPx(60f))) {
                return true;
            } else {
                return false;
            }
        }
    }

    @NonNull
    @Override
    protected View getScrollableView() {
        return contentRecyclerView;
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.edit_style_popup_window_content_layout, contentContainer, false);
    }

    public void dismissFrameAdjustWindow() {
        if (null != frameAdjustWindow && frameAdjustWindow.isShowing()) {
            frameAdjustWindow.dismiss();
        }
    }

    @Override
    public int getContentHeight() {
        //内容的高度为屏幕高度减去状态栏高度、d82尺寸和底部虚拟键盘高度
        int contentHeight = DisplayUtils.getRealScreenHeight(AppContextHolder.getContext()) - ScreenUtils.getStatusBarHeight(AppContextHolder.getContext()) - AppContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.d82) - ScreenUtils.getNavigationBarHeight(DesignApplication.getInstance());
        return contentHeight;
    }

    public void setOnBGFrameListener(OnBgFrameListener listener) {
        this.bgFrameListener = listener;
    }

    @Override
    protected List<RecyclerView> getScrollableViews() {
        List<RecyclerView> recyclerViewList = new ArrayList<>();
        recyclerViewList.add(contentRecyclerView);
        return recyclerViewList;
    }

    @Override
    public void onScaleChanged(int progress) {
        // Called by the adjust window; the value is stored before it is forwarded, so the listener
        // and a later reopening see the same value.
        this.frameScaleProgress = progress;
        if (null != bgFrameListener) {
            bgFrameListener.onScaleUpdated(progress);
        }
    }

    @Override
    public void onOpacityChanged(int progress) {
        this.frameOpacity = progress;
        if (null != bgFrameListener) {
            bgFrameListener.onOpacityUpdated(progress);
        }
    }
    //获取给定styleId在contentList里的下标，不存在返回-1
    private int findContentIndex(long styleId) {
        int resultIndex = -1;
        if (null != styleContents) {
            for (int i = 0; i < styleContents.size(); i++) {
                EditStyleContent content = styleContents.get(i);
                if (content.styleId == styleId) {
                    resultIndex = i;
                    break;
                }
            }
        }
        return resultIndex;
    }

    //在tagList中寻找给定tagId的下标，不存在返回-1
    private int findTagIndex(long styleTagId) {
        int resultIndex = -1;
        if (null != styleTags) {
            for (int i = 0; i < styleTags.size(); i++) {
                EditStyleTag tag = styleTags.get(i);
                if (tag.styleTagId == styleTagId) {
                    resultIndex = i;
                    break;
                }
            }
        }

        return resultIndex;
    }

    //分页获取当前tag下的模板内容
    private void loadMoreContents() {
        // There is nothing to load before a tag is chosen or while a request is in flight.
        if (null == selectedTag || loadingContent) {
            return;
        }
        loadingContent = true;
        // The request id is captured so the callbacks below can tell whether a newer request has
        // replaced this one.
        final int requestId = ++contentRequestId;
        //加载新的模板内容数据
        ApiManager.getInstance().getEditStyleContents(selectedTag.styleTagId, nextPageIndex, 20).subscribe(new BaseApiObserver<BaseListResponse<EditStyleContent>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only the current request may clear the flag; a stale error must not unblock a
                // newer request that is still pending.
                if (requestId == contentRequestId) {
                    loadingContent = false;
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(BaseListResponse<EditStyleContent> baseListResponse) {
                if (requestId != contentRequestId) {
                    // A stale reply leaves loadingContent alone, because the newer request owns
                    // it.
                    return;
                }
                if (null != baseListResponse && baseListResponse.isSucceed()
                        && null != baseListResponse.getResultList()) {
                    List<EditStyleContent> newContentList = baseListResponse.getResultList().getList();
                    // An empty page neither appends rows nor advances nextPageIndex, so the next
                    // bottom scroll asks for the same page again.
                    if (null != newContentList && !newContentList.isEmpty()) {
                        // The insertion point is read before the append; with "none" plus 20 items
                        // already present, the next 20 are inserted at positions 21 to 40.
                        // styleContents is non-null here because resetContentList runs before
                        // every tag selection.
                        int startPosition = styleContents.size();
                        styleContents.addAll(newContentList);
                        nextPageIndex++;
                        if (null != contentRecyclerView && null != contentRecyclerView.getAdapter()) {
                            //插入新内容
                            contentRecyclerView.getAdapter().notifyItemRangeInserted(startPosition, newContentList.size());
                        }
                    }
                }
                loadingContent = false;
            }
        });
    }

    //重置ContentList中的内容
    private void resetContentList() {
        // The list is created lazily and then cleared, leaving exactly the "none" placeholder at
        // index 0.
        if (null == styleContents) {
            styleContents = new ArrayList<>();
        }
        styleContents.clear();
        //增加一个styleId为-1的NoneStyle
        EditStyleContent noneStyle = new EditStyleContent();
        noneStyle.styleId = -1;
        styleContents.add(noneStyle);
        if (null != contentRecyclerView && null != contentRecyclerView.getAdapter()) {
            // A full refresh is used because every earlier row has been removed.
            contentRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    //应用SelectedContent
    private void applySelectedContent() {
        // A "none" selection clears the style and both progress values, and tells the listener
        // with a null style and isVip 0.
        if (null == selectedContent) {
            return;
        }
        //如果选中的是None
        if (-1 == selectedContent.styleId) {
            selectedStyle = null;
            frameScaleProgress = 0;
            frameOpacity = 0;
            if (null != bgFrameListener) {
                bgFrameListener.onStyleApplied(null, 0);
            }
        } else {
            // The Handler binds to the calling thread's looper; this is the item click path, so
            // parsed results are posted back to that thread.
            Handler handler = new Handler();
            // The selection is captured so the posted result can be checked by reference against
            // whatever is selected when it arrives.
            final EditStyleContent requestedContent = selectedContent;
            new Thread() {
                @Override
                public void run() {
                    String json = "";
                    try {
                        // Glide's downloadOnly future blocks until the file is cached, which is
                        // why this runs on a separate thread; any failure leaves json empty.
                        File jsonFile = Glide.with(context).load(requestedContent.jsonUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        json = FileUtil.readFileToString(jsonFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When the download yields no text, nothing is posted: the row stays selected,
                    // but no style is applied and the listener is not called.
                    if (!TextUtils.isEmpty(json)) {
                        CanvasEffectStyle effectStyle = null;
                        try {
                            effectStyle = new Gson().fromJson(json, CanvasEffectStyle.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // finalEffectStyle is null when parsing fails; applyFrameStyle then stores
                        // null and does nothing more.
                        CanvasEffectStyle finalEffectStyle = effectStyle;
                        handler.post(() -> {
                            // A result that arrives after the user picked another style is
                            // dropped.
                            if (requestedContent == selectedContent) {
                                applyFrameStyle(finalEffectStyle);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    private void applyFrameStyle(CanvasEffectStyle canvasEffectStyle) {
        selectedStyle = canvasEffectStyle;
        // A style without an enabled frame is still stored in selectedStyle, but the progress
        // values keep their old values and the listener is not called.
        if (null != selectedStyle && null != selectedStyle.frame && selectedStyle.frame.isEnable()) {
            float percent = 1.0f;
            if (null != selectedStyle.imageAdjustSize && selectedStyle.imageAdjustSize.size() >= 2) {
                // percent relates canvas width to the style's first adjust size and needs at least
                // two entries; otherwise it stays 1.
                percent = canvasWidth / selectedStyle.imageAdjustSize.get(0);
            }

            // Example: canvas width 1080 and first adjust size 720 give a percent of 1.5; with
            // scaleX 2 the progress is (int)(1.5 * 2 * 100 / 3) = 100. An opacity of 0.8 becomes
            // 80.
            frameScaleProgress = (int) (percent * selectedStyle.frame.scaleX * 100f / 3);
            frameOpacity = (int) (selectedStyle.frame.opacity * 100);
            // Marking the content as having a frame makes its row show the adjust button on the
            // next bind.
            selectedContent.hasFrame = true;
            if (null != contentRecyclerView && null != contentRecyclerView.getAdapter()) {
                contentRecyclerView.getAdapter().notifyItemChanged(findContentIndex(selectedContent.styleId));
            }
            if (null != bgFrameListener) {
                bgFrameListener.onStyleApplied(selectedStyle, selectedContent.isVip);
            }
        }
    }

    public void showFrameAdjustWindow() {
        if (null == frameAdjustWindow) {
            // Created once and reused; the listener, height and both progress values are pushed
            // again on every call, so the window always reflects the current style.
            frameAdjustWindow = new PhotoFrameAdjustWindow(context, activity);
        }
        frameAdjustWindow.setHeight(getContentRatio());
        frameAdjustWindow.setOnFrameChangedListener(EditStylePopupWindow.this);
        frameAdjustWindow.setScaleProgress(frameScaleProgress);
        frameAdjustWindow.setOpacityProgress(frameOpacity);
        if (!frameAdjustWindow.isShowing()) {
            frameAdjustWindow.show();
        }
    }

    //加载Tag
    public void loadStyleTags() {
        // On success the tag list is replaced and the grid is reset to the placeholder. The first
        // tag is selected and its page 1 is requested, and the tag row is refreshed to show the
        // new selection.
        ApiManager.getInstance().getEditStyleTags(1).subscribe(new BaseApiObserver<BaseListResponse<EditStyleTag>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(BaseListResponse<EditStyleTag> baseListResponse) {
                if (null != baseListResponse && baseListResponse.isSucceed() && null != baseListResponse.getResultList()) {
                    styleTags = baseListResponse.getResultList().getList();
                    //重置内容列表
                    resetContentList();
                    if (!styleTags.isEmpty()) {
                        selectedTag = styleTags.get(0);
                        nextPageIndex = 1;
                        loadMoreContents();
                    }
                    if (null != tagRecyclerView && null != tagRecyclerView.getAdapter()) {
                        tagRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        });
    }

    //显示模板Tag的适配器
    class StyleTagAdapter extends RecyclerView.Adapter<StyleTagAdapter.StyleTagViewHolder> {
        class StyleTagViewHolder extends RecyclerView.ViewHolder {
            View tagBackground = null;
            TextView nameText = null;

            public StyleTagViewHolder(View itemView) {
                super(itemView);
                tagBackground = itemView.findViewById(R.id.style_tag_background);
                // Every tag item uses the same fixed background; selection is shown only by text
                // color.
                tagBackground.setBackgroundColor(Color.parseColor("#1F1F1E"));

                nameText = itemView.findViewById(R.id.style_tag_title_text);
                nameText.setTextSize(15);
            }
        }

        @NonNull
        @Override
        public StyleTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_style_tag_layout, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = DisplayUtils.dpToPx(80f);
            layoutParams.height = DisplayUtils.dpToPx(60f);
            view.setLayoutParams(layoutParams);
            return new StyleTagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StyleTagViewHolder holder, int position) {
            if (null == styleTags || position >= styleTags.size()) {
                return;
            }
            EditStyleTag tag = styleTags.get(position);
            if (null == tag) {
                return;
            }
            //判断Tag是否选中
            holder.nameText.setTextColor((null != selectedTag && tag.styleTagId == selectedTag.styleTagId) ? Color.WHITE : Color.parseColor("#999999"));
            holder.nameText.setText(tag.name);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tag that is already selected does nothing, so its loaded pages
                    // are kept.
                    if (null != selectedTag && tag.styleTagId == selectedTag.styleTagId) {
                        return;
                    }
                    // The previous index has to be looked up before selectedTag is replaced.
                    int requestUnselectIndex = -1;
                    if (null != selectedTag) {//之前有一个选中的Tag
                        //获取上一个选中的Tag下标
                        requestUnselectIndex = findTagIndex(selectedTag.styleTagId);
                    }
                    //获取当前点击的Tag下标
                    int requestSelectIndex = findTagIndex(tag.styleTagId);
                    //清空内容数据
                    resetContentList();
                    selectedTag = tag;
                    nextPageIndex = 1;
                    // The flag is cleared so the new tag's first page can start even while the old
                    // tag's request is pending; that older reply is then discarded through
                    // contentRequestId.
                    loadingContent = false;
                    loadMoreContents();
                    //取消之前一个Tag的选中状态
                    if (requestUnselectIndex != -1) {
                        // Only the old and new tag rows are rebound to swap their text colors.
                        StyleTagAdapter.this.notifyItemChanged(requestUnselectIndex);
                    }
                    //设置当前Tag的选中状态
                    StyleTagAdapter.this.notifyItemChanged(requestSelectIndex);
                }
            });
        }

        @Override
        public int getItemCount() {
            return null == styleTags ? 0 : styleTags.size();
        }
    }

    /**
     * 显示模板内容的适配器，第一项为无
     */
    class StyleContentAdapter extends RecyclerView.Adapter<StyleContentAdapter.StyleContentViewHolder> {
        class StyleContentViewHolder extends RecyclerView.ViewHolder {
            ImageView noneIcon = null;
            ImageView previewImage = null;
            ImageView vipIcon = null;
            View selectedBorder = null;
            ImageView adjustButton = null;

            public StyleContentViewHolder(View itemView) {
                super(itemView);
                noneIcon = (ImageView) itemView.findViewById(R.id.style_content_none_icon);
                previewImage = (ImageView) itemView.findViewById(R.id.style_content_preview_image);
                vipIcon = (ImageView) itemView.findViewById(R.id.style_content_vip_icon);
                selectedBorder = (View) itemView.findViewById(R.id.style_content_border_view);
                adjustButton = (ImageView) itemView.findViewById(R.id.style_content_adjust_button);
            }
        }

        @NonNull
        @Override
        public StyleContentAdapter.StyleContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_style_content_layout, parent, false);
            // Four items share the screen width minus 8dp, and each then loses 8dp; at 3x density
            // on a 1080 px screen this gives (1080 - 24) / 4 - 24 = 240 px square.
            int itemSize = (DisplayUtils.getRealScreenWidth(context) - DisplayUtils.dpToPx(8f)) / 4 - DisplayUtils.dpToPx(8f);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            view.setLayoutParams(params);
            return new StyleContentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StyleContentAdapter.StyleContentViewHolder holder, int position) {
            if (null == styleContents || position >= styleContents.size()) {
                return;
            }
            EditStyleContent content = styleContents.get(position);
            if (null == content) {
                return;
            }

            // The placeholder shows the "none" icon in place of a preview and never offers the
            // adjust button.
            if (-1 == content.styleId) {//当styleId=-1时设置无模板背景效果
                holder.noneIcon.setVisibility(View.VISIBLE);
                holder.previewImage.setVisibility(View.GONE);
                holder.adjustButton.setVisibility(View.GONE);
            } else {
                holder.noneIcon.setVisibility(View.GONE);
                holder.previewImage.setVisibility(View.VISIBLE);

                RequestOptions options = new RequestOptions();
                options.skipMemoryCache(true);
                options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                Glide.with(contentRecyclerView).load(content.previewImgUrl).apply(options).into(holder.previewImage);
                holder.vipIcon.setVisibility(content.isVip == 0 ? View.GONE : View.VISIBLE);
                //只有选中的背景框才显示调整背景框
                holder.adjustButton.setVisibility((null != selectedContent && selectedContent.styleId == content.styleId && content.hasFrame) ? View.VISIBLE : View.GONE);
            }
            // The border is matched by styleId, so it also marks the placeholder when "none" is
            // selected.
            holder.selectedBorder.setVisibility(null == selectedContent || selectedContent.styleId != content.styleId ? View.GONE : View.VISIBLE);

            // The click listener is reattached on every bind and opens the adjust window for the
            // current selection.
            holder.adjustButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFrameAdjustWindow();
                }
            });
        }

        @Override
        public int getItemCount() {
            return null == styleContents ? 0 : styleContents.size();
        }

    }

    /**
     * 模板内容列表的点击事件
     */
    class ContentItemClickListener extends OnRecyclerViewItemClickListener {
        public ContentItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int adapterPosition = vh.getAdapterPosition();
            if (null == styleContents || adapterPosition >= styleContents.size()) {
                return;
            }

            EditStyleContent content = styleContents.get(adapterPosition);
            // Tapping the row that is already selected is ignored, so its style is not downloaded
            // again.
            if (null == content || (null != selectedContent && selectedContent.styleId == content.styleId)) {
                return;
            }

            int requestUnSelectContentIndex = -1;
            if (null != selectedContent) {
                // The old row's index is looked up before selectedContent changes, so that row can
                // be rebound without its border.
                requestUnSelectContentIndex = findContentIndex(selectedContent.styleId);
            }
            //设置当前点击的Content为选中状态
            selectedContent = content;
            if (null != contentRecyclerView && null != contentRecyclerView.getAdapter()) {
                //取消上一个内容的选中状态
                if (requestUnSelectContentIndex != -1) {
                    contentRecyclerView.getAdapter().notifyItemChanged(requestUnSelectContentIndex);
                }
                //刷新当前内容的选中状态
                contentRecyclerView.getAdapter().notifyItemChanged(adapterPosition);
            }

            //应用效果
            applySelectedContent();
        }
    }
}
