/*
 * A draggable popup that shows watermark template categories in a horizontal strip and the
 * templates of the chosen category in a four-column grid, both fetched from the API. Tags load
 * first; on success the first tag is selected and its templates are paged in 20 at a time, with
 * another page requested whenever the grid is scrolled to its bottom. Tapping a template marks it,
 * downloads its JSON through Glide on a background thread, clamps the template's numeric
 * properties and passes them to the registered listener through a Handler. The tag and content
 * lists, both selections, the page counter, the loading flag and the in-flight request are shared
 * by the adapters, the click listener and the API callbacks.
 */
package com.elrebex.design.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.util.ToastUtils;
import com.elrebex.design.util.FileUtil;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.util.ScreenUtils;
import com.elrebex.design.AppContextHolder;
import com.elrebex.design.listener.OnRecyclerViewItemClickListener;
import com.elrebex.design.model.EditWatermarkContent;
import com.elrebex.design.model.EditWatermarkTag;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class WatermarkPopup extends DraggablePopupWindow
{
    private RecyclerView tagListView;
    private RecyclerView contentListView;

    /**
     * Replaced wholesale by each successful tag response; read by TagAdapter and indexOfTag.
     */
    private List<EditWatermarkTag> tags = null;
    /**
     * The tag whose templates fill the grid; tags are compared by watermarkTemplateTagId, not by
     * reference.
     */
    private EditWatermarkTag selectedTag = null;
    /**
     * Created lazily by clearContents and grown page by page; it must be non-null before a page
     * arrives, because onSuccess calls contents.size() without a check.
     */
    private List<EditWatermarkContent> contents = null;
    /**
     * Matched by watermarkTemplateId when drawing the selected mark; the post in
     * downloadAndApplyContent compares it by reference to drop stale downloads.
     */
    private EditWatermarkContent selectedContent = null;
    /**
     * Next page to request for selectedTag. It is reset to 1 on each tag change and grows only
     * when a page returns at least one item.
     */
    private int page = 1;

    /**
     * Keeps the scroll listener, which fires repeatedly at the bottom, from starting overlapping
     * page requests.
     */
    private boolean loading = false;
    /**
     * Kept so that a tag tap can unsubscribe a page that is still loading for the previous tag.
     */
    private Subscription contentsRequest = null;

    private OnWatermarkTemplateListener listener = null;

    public interface OnWatermarkTemplateListener
    {
        /**
         * Values arrive already clamped: texts in 0.2 to 3.0, textHeightSpacing in 0 to 1,
         * lineSpacing in 0 to 1, rotation in the range of % 360, textMin at least 1 and textMax at
         * least textMin.
         */
        void onTemplateSelected(String json, boolean isFlat, float texts, float textHeightSpacing, float lineSpacing, float rotation, int textMin, int textMax, int isVip);
    }

    public WatermarkPopup(Context context, Activity activity)
    {
        super(context);
    }

    public void setOnWatermarkTemplateListener(OnWatermarkTemplateListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void setupScrollView()
    {
        setBackgroundDrawable(new BitmapDrawable());

        // 标签列表
        tagListView = contentContainer.findViewById(R.id.recyclerview_watermark_tag);
        LinearLayoutManager citlayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        tagListView.setLayoutManager(citlayoutManager);
        // adapter
        tagListView.setAdapter(new TagAdapter());

        // 内容列表
        contentListView = contentContainer.findViewById(R.id.recyclerview_watermark_content);
        GridLayoutManager citgridLayoutManager = new GridLayoutManager(context, 4);
        contentListView.setLayoutManager(citgridLayoutManager);
        RecyclerViewItemDecoration citiDec = new RecyclerViewItemDecoration(0, 0, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));
        contentListView.addItemDecoration(citiDec);
        // adapter
        contentListView.setAdapter(new ContentAdapter());
        // 点击事件监听
        contentListView.addOnItemTouchListener(new ContentClickListener(contentListView));
        // The popup itself receives the grid's touches, which lets it handle drags that start on
        // the list.
        contentListView.setOnTouchListener(this);
        contentListView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // True once the visible extent plus the scrolled offset reaches the full range,
                // e.g. extent 800 + offset 1200 >= range 2000. It can fire on every scroll event
                // at the bottom, so loadMoreContents relies on the loading flag.
                if ((recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()) >= recyclerView.computeVerticalScrollRange())
                {
                    // 加载更多数据
                    loadMoreContents();
                }
            }
        });

        // 关闭按钮
        ImageView closeButton = contentContainer.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // Runs after both adapters are attached so that the notify calls in the tag callback reach
        // them.
        loadTags();
    }

    @Override
    protected boolean isDragEnabled()
    {
        // 内容超出屏幕显示，则可以拖动
        if (contentListView.getAdapter() == null)
        {
            return true;
        }

        // Approximates the grid's total height in pixels rather than a row count: item height
        // times item count divided by four columns. With 82dp at 3x, that is 246 px; 10 items
        // gives 246 * 10 / 4 = 615, and a partial last row counts fractionally.
        int itemHeight = DisplayUtils.dpToPx(82);
        int rows = itemHeight * contentListView.getAdapter().getItemCount() / 4;
        // Dragging is disabled when the estimated grid height fits inside the content height minus
        // 60dp. For example, 615 < 2000 - 180 gives false.
        if (rows < getContentHeight() - DisplayUtils.dpToPx(60))
        {
            return false;
        }

        return true;
    }

    @Override
    protected boolean canStartDrag()
    {
        return true;
    }

    private void loadMoreContents()
    {
        // With no selected tag there is nothing to page, and a request already in flight must
        // finish first.
        if (selectedTag == null || loading)
        {
            return;
        }

        // The flag is cleared on error, once a response arrives, and when a tag tap drops the request.
        loading = true;
        // Requests page number page with 20 items for the selected tag. The subscription is kept
        // so that a tag tap can cancel it.
        contentsRequest = ApiManager.getInstance().getEditWatermarks(selectedTag.watermarkTemplateTagId, page, 20)
                .subscribe(new BaseApiObserver<BaseListResponse<EditWatermarkContent>>()
                {
                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        loading = false;
                    }

                    @Override
                    public void onComplete()
                    {
                        super.onComplete();
                    }

                    @Override
                    public void onSuccess(BaseListResponse<EditWatermarkContent> response)
                    {
                        // A failed or empty response leaves page unchanged, so the next scroll to
                        // the bottom asks for the same page again. The server's message is shown
                        // only when a response object exists.
                        if (response == null || !response.isSucceed() || response.getResultList() == null)
                        {
                            if (response != null)
                            {
                                ToastUtils.showToastTextWithAppContext(response.getMsg());
                            }

                            loading = false;
                            return;
                        }

                        List<EditWatermarkContent> contentList = response.getResultList().getList();
                        // An empty page adds nothing and does not advance page, so further
                        // scrolling keeps requesting that page.
                        if (contentList != null && !contentList.isEmpty())
                        {
                            // Records the old size so that only the new rows are announced. With
                            // 20 items present and 20 arriving, the range inserted starts at 20
                            // with a count of 20.
                            int lastSize = contents.size();
                            contents.addAll(contentList);
                            // 页数累加
                            page++;

                            if (contentListView != null && contentListView.getAdapter() != null)
                            {
                                contentListView.getAdapter().notifyItemRangeInserted(lastSize, contentList.size());
                            }
                        }
                        loading = false;
                    }
                });
    }

    /**
     * Creates the list on first use so that later size and addAll calls have a list to work on,
     * then empties it and redraws the grid.
     */
    private void clearContents()
    {
        if (contents == null)
        {
            contents = new ArrayList<>();
        }
        contents.clear();

        if (contentListView != null && contentListView.getAdapter() != null)
        {
            contentListView.getAdapter().notifyDataSetChanged();
        }
    }

    private void downloadAndApplyContent()
    {
        if (selectedContent == null)
        {
            return;
        }

        // Created on the calling thread, the tapping thread, so the posted result runs back on
        // that thread's looper.
        final Handler handler = new Handler();
        // The thread and applyContent read the template tapped now, not a later tap's.
        final EditWatermarkContent selectedContent = this.selectedContent;
        new Thread()
        {
            @Override
            public void run()
            {
                String templateContent = "";
                try
                {
                    //模板工程
                    RequestBuilder<Drawable> builder = Glide.with(context).load(selectedContent.jsonUrl);
                    // downloadOnly(...).get() blocks until the file is fetched or cached, which is
                    // why this runs on a separate thread.
                    File file = builder.downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    // 内容
                    templateContent = FileUtil.readFileToString(file);
                } catch (Exception e)
                {
                    // On any failure templateContent stays empty, and the empty check below skips
                    // applying it.
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(templateContent))
                {
                    final String finalTemplateContent = templateContent;
                    handler.post(()->
                    {
                        // A download finished after another template was tapped is dropped.
                        if (selectedContent == WatermarkPopup.this.selectedContent)
                        {
                            applyContent(finalTemplateContent);
                        }
                    });

                }
            }

            private void applyContent(String content)
            {
                setExpanded(false);

                // 如果有重要属性，解析出来
                float texts = 0.5f;
                if (!TextUtils.isEmpty(selectedContent.sizeScale))
                {
                    // Parsed values outside the range are clamped. For example, "5" becomes 3.0
                    // and "0.1" becomes 0.2; a blank field keeps the 0.5 default.
                    texts = Float.parseFloat(selectedContent.sizeScale);
                    texts =  texts < 0.2f ? 0.2f : texts;
                    texts =  texts > 3.0f ? 3.0f : texts;
                }

                float textHeightSpacing = 0.5f;
                if (!TextUtils.isEmpty(selectedContent.spacing))
                {
                    textHeightSpacing = Float.parseFloat(selectedContent.spacing);
                    // Limited to 0 to 1. Negative values become 0 and values above 1 become 1.
                    textHeightSpacing = textHeightSpacing < 0 ? 0 : textHeightSpacing;
                    textHeightSpacing = textHeightSpacing > 1 ? 1 : textHeightSpacing;
                }

                float lineSpacing = 0;
                if (!TextUtils.isEmpty(selectedContent.distance))
                {
                    lineSpacing = Float.parseFloat(selectedContent.distance);
                    lineSpacing = lineSpacing < 0 ? 0 : lineSpacing;
                    // Negatives become 0. Values above 1 keep only their fractional part, so 2.3
                    // becomes about 0.3 and exactly 2.0 becomes 0, while 1.0 itself is kept.
                    lineSpacing = lineSpacing > 1 ? (float)(lineSpacing - Math.floor(lineSpacing)) : lineSpacing;
                }

                float rotation = 0;
                if (!TextUtils.isEmpty(selectedContent.rotate))
                {
                    rotation = Float.parseFloat(selectedContent.rotate);
                    // Java's float remainder keeps the sign. 450 becomes 90, -400 becomes -40, and
                    // -30 stays -30.
                    rotation %= 360.0f;
                }

                int textMin = 1;
                if (!TextUtils.isEmpty(selectedContent.minimumContent))
                {
                    textMin = Integer.parseInt(selectedContent.minimumContent);
                    // At least one text is required. A parsed 0 or a negative number becomes 1.
                    textMin = textMin < 1 ? 1 : textMin;
                }
                int textMax = 6;
                if (!TextUtils.isEmpty(selectedContent.maximumContent))
                {
                    textMax = Integer.parseInt(selectedContent.maximumContent);
                }
                // Applied even when both fields are blank. For example, min 3 and max 2 yield max
                // 3; the defaults give 1 and 6.
                textMax = textMax < textMin ? textMin : textMax;

                if (listener != null)
                {
                    // isFlat is true only when the template's field equals 1; any other value
                    // gives false.
                    listener.onTemplateSelected(content, 1 == selectedContent.isFlat, texts, textHeightSpacing, lineSpacing, rotation, textMin, textMax, selectedContent.isVip);
                }
            }
        }.start();
    }

    /**
     * Linear search by tag id. It returns -1 when tags is null or no tag matches.
     */
    private int indexOfTag(long tagId)
    {
        if (tags != null)
        {
            for (int i = 0; i < tags.size(); i++)
            {
                EditWatermarkTag tag = tags.get(i);
                if (tag.watermarkTemplateTagId == tagId)
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Linear search by template id over the loaded pages. It returns -1 when contents is null or
     * nothing matches.
     */
    private int indexOfContent(long templateId)
    {
        if (contents != null)
        {
            for (int i = 0; i < contents.size(); i++)
            {
                EditWatermarkContent content = contents.get(i);
                if (content.watermarkTemplateId == templateId)
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Each successful call replaces the tag list, empties the grid and restarts paging from page 1
     * of the first tag. A failed response changes nothing.
     */
    public void loadTags()
    {
        ApiManager.getInstance().getWatermarkTags().subscribe(new BaseApiObserver<BaseListResponse<EditWatermarkTag>>()
        {
            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
            }

            @Override
            public void onComplete()
            {
                super.onComplete();
            }

            @Override
            public void onSuccess(BaseListResponse<EditWatermarkTag> response)
            {
                if (response == null || !response.isSucceed() || response.getResultList() == null)
                {
                    return;
                }

                tags = response.getResultList().getList();
                // 清空
                clearContents();
                // 加载第一个标签的内容

                if (!tags.isEmpty())
                {
                    selectedTag = tags.get(0);
                    page = 1;
                    loadMoreContents();
                }

                // Redraws the whole strip so the new tags and the first tag's highlight appear
                // together.
                if (tagListView != null && tagListView.getAdapter() != null)
                {
                    tagListView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @NonNull
    @Override
    protected View getScrollableView()
    {
        // The grid is the view whose scrolling the draggable base class has to coordinate with
        // dragging.
        return contentListView;
    }

    @Override
    protected View createContentView()
    {
        return LayoutInflater.from(context).inflate(R.layout.popup_edit_page_watermark_layout, contentContainer, false);
    }

    @Override
    public int getContentHeight()
    {
        // Usable height is the real screen height minus the status bar, the top toolbar dimension
        // and the navigation bar.
        int screenHeight = DisplayUtils.getRealScreenHeight(AppContextHolder.get()) - ScreenUtils.getStatusBarHeight(AppContextHolder.get()) -
                AppContextHolder.get().getResources().getDimensionPixelOffset(R.dimen.context_top_toolbar_height) -
                ScreenUtils.getNavigationBarHeight(DesignApplication.getInstance());
        return screenHeight;
    }

    @Override
    public int getCollapsedHeight()
    {
        return DisplayUtils.dpToPx(275);
    }

    @Override
    protected List<RecyclerView> getRecyclerViews()
    {
        // Only the template grid is listed; the tag strip is left out.
        List<RecyclerView> recyclerViews = new ArrayList<>();
        recyclerViews.add(contentListView);
        return recyclerViews;
    }

    // 标签适配器
    class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder>
    {
        /**
         * Background color and text size are fixed once per holder. Binding changes only the text
         * and its color.
         */
        class TagViewHolder extends RecyclerView.ViewHolder
        {
            View background = null;
            TextView nameText = null;

            public TagViewHolder(View itemView)
            {
                super(itemView);
                background = itemView.findViewById(R.id.layout_root);
                background.setBackgroundColor(Color.parseColor("#1F1F1E"));

                nameText = itemView.findViewById(R.id.tv_title);
                nameText.setTextSize(15);
            }
        }

        @NonNull
        @Override
        public TagAdapter.TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_editor_watermark_tag, parent, false);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Every tag cell is forced to 80dp by 60dp, whatever the layout file specifies.
            params.width = DisplayUtils.dpToPx(80);
            params.height = DisplayUtils.dpToPx(60);
            itemView.setLayoutParams(params);
            return new TagViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull TagAdapter.TagViewHolder holder, int position)
        {
            if (tags == null || position >= tags.size())
            {
                return;
            }

            EditWatermarkTag tag = tags.get(position);
            if (tag == null)
            {
                return;
            }

            // Selected tags draw white text and the rest draw grey. Selection is matched by id, so
            // a reloaded tag list still highlights the same tag.
            boolean isSelected = selectedTag != null && tag.watermarkTemplateTagId == selectedTag.watermarkTemplateTagId;
            holder.nameText.setTextColor(isSelected ? Color.WHITE : Color.parseColor("#999999"));
            holder.nameText.setText(tag.name);
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Re-tapping the current tag does nothing, which avoids clearing and reloading
                    // the same templates.
                    if ((selectedTag != null && tag.watermarkTemplateTagId == selectedTag.watermarkTemplateTagId))
                    {
                        return;
                    }

                    // Both indices are found before selectedTag changes, so the old and new rows
                    // can be redrawn afterwards.
                    int lastSelIndex = -1;
                    if (selectedTag != null)
                    {
                        lastSelIndex = indexOfTag(selectedTag.watermarkTemplateTagId);
                    }

                    int selIndex = indexOfTag(tag.watermarkTemplateTagId);

                    // 清空列表
                    clearContents();
                    // The old tag's page must not land under the new tag, nor block its first page.
                    if (contentsRequest != null)
                    {
                        // The order matters. The grid is emptied, the old page request is
                        // cancelled, and loading is reset before the new selection and page 1 are
                        // set. Without the reset, loadMoreContents would return early while the
                        // cancelled request's flag was still set.
                        contentsRequest.unsubscribe();
                    }
                    loading = false;
                    selectedTag = tag;
                    page = 1;
                    loadMoreContents();

                    if (lastSelIndex != -1)
                    {
                        notifyItemChanged(lastSelIndex);
                    }

                    // Redraws only the two affected rows. The old one is skipped when no tag was
                    // selected before.
                    notifyItemChanged(selIndex);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return tags == null ? 0 : tags.size();
        }
    }

    // 内容适配器
    class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentViewHolder>
    {
        class ContentViewHolder extends RecyclerView.ViewHolder
        {
            ImageView previewImage = null;
            ImageView vipBadge = null;
            View selectedMark = null;

            public ContentViewHolder(View itemView)
            {
                super(itemView);

                previewImage = itemView.findViewById(R.id.iv_template_preview);
                vipBadge = itemView.findViewById(R.id.iv_vip);
                selectedMark = itemView.findViewById(R.id.view_selected_mark);
            }
        }

        @NonNull
        @Override
        public ContentAdapter.ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_editor_watermark_content, parent, false);
            // 设置item大小
            int itemSize = (DisplayUtils.getRealScreenWidth(context) - DisplayUtils.dpToPx(8)) / 4 - DisplayUtils.dpToPx(8);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = params.height = itemSize;
            itemView.setLayoutParams(params);

            return new ContentViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ContentAdapter.ContentViewHolder holder, int position)
        {
            if (contents == null || position >= contents.size())
            {
                return;
            }

            EditWatermarkContent content = contents.get(position);
            if (content == null)
            {
                return;
            }

            RequestOptions options = new RequestOptions();
            // Previews bypass the memory cache but may be stored on disk, according to Glide's
            // automatic strategy.
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            Glide.with(contentListView).load(content.previewImgUrl).apply(options).into(holder.previewImage);
            // Any non-zero isVip shows the badge.
            holder.vipBadge.setVisibility(content.isVip == 0 ? View.GONE : View.VISIBLE);
            // Selection is matched by template id, so a row reused by the recycler clears its mark
            // when it shows another template.
            holder.selectedMark.setVisibility(selectedContent != null && selectedContent.watermarkTemplateId == content.watermarkTemplateId ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount()
        {
            return contents == null ? 0 : contents.size();
        }
    }

    class ContentClickListener extends OnRecyclerViewItemClickListener
    {

        public ContentClickListener(RecyclerView recyclerView)
        {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh)
        {
            // The position comes from the adapter, so it reflects the rows as they are in
            // contents.
            int clickItemIndex = vh.getAdapterPosition();
            if (contents == null || clickItemIndex >= contents.size())
            {
                return;
            }

            EditWatermarkContent item = contents.get(clickItemIndex);
            if (item == null)
            {
                return;
            }

            // Tapping the already selected template is ignored, so its JSON is not downloaded
            // again.
            if (selectedContent != null && selectedContent.watermarkTemplateId == item.watermarkTemplateId)
            {
                return;
            }

            int selectedIndex = -1;
            if (selectedContent != null)
            {
                // Found before the selection is replaced, so the previously marked cell can be
                // cleared.
                selectedIndex = indexOfContent(selectedContent.watermarkTemplateId);
            }

            selectedContent = item;

            if (contentListView != null && contentListView.getAdapter() != null)
            {
                if (selectedIndex != -1)
                {
                    contentListView.getAdapter().notifyItemChanged(selectedIndex);
                }

                contentListView.getAdapter().notifyItemChanged(clickItemIndex);
            }
            // Runs after the marks are redrawn. The download captures this selection, and a later
            // tap makes its result be dropped.
            downloadAndApplyContent();
        }
    }
}
