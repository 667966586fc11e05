/*
 * Shows a popup that lists typefaces fetched page by page from the API, lets the user download one
 * and pick one, and reports the pick through OnTypefaceSelectListener. Each fetched page is
 * appended to typefaceItems, which the adapter reads directly. Every item carries a state (0 not
 * downloaded, 1 downloading, 2 downloaded) and a progress percent. selectedTypefaceName is the one
 * shared selection, matched by file name in binding, in clicks and in download callbacks.
 * Scrolling to the bottom asks for the next page, and the loading flag stops a second request from
 * starting while one is pending.
 */
package com.elrebex.design.ui.popupWindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.design.R;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.RingProgressBar;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.design.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

public class TextTypefaceWindow extends PopupWindow {
    @BindView(R.id.recy_typeface)
    RecyclerView mTypefaceRecyView = null;
    private Context context = null;

    private OnTypefaceSelectListener typefaceSelectListener = null;
    /**
     * Stays null until the first successful page arrives; the adapter treats null as an empty
     * list.
     */
    private List<TypefaceItem> typefaceItems = null;

    // 字体列表页码
    private int pageIndex = 1;
    /**
     * True from the moment a page request starts until it succeeds or fails. While it is true,
     * loadNextPage returns at once, so repeated scroll events at the bottom don't send duplicate
     * requests.
     */
    private boolean loading = false;

    /**
     * File name of the chosen typeface. It may name an item that is still downloading or one that
     * isn't loaded yet.
     */
    private String selectedTypefaceName;

    /**
     * Receives the detail of a typeface that is downloaded and chosen; it is never called for a
     * typeface that is still downloading.
     */
    public interface OnTypefaceSelectListener {
        void onTypefaceSelected(TypefaceDetail typefaceDetail);
    }

    /**
     * Width fills the parent and height is fixed at 275 dp. The list is set up only after
     * ButterKnife.bind has filled mTypefaceRecyView, and the request for the first page starts
     * immediately.
     */
    public TextTypefaceWindow(Context context) {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.window_text_typeface, null);
        ButterKnife.bind(this, view);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DisplayUtils.dpToPx(275.0F));
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rect_white));
        setAnimationStyle(R.style.menu_window_animation_style);
        initRecyclerView();
        // 加载字体数据
        loadNextPage();
    }

    /**
     * Linear scan by file name over the loaded items. It returns -1 for a null or empty list and
     * when nothing matches. TextUtils.equals treats two nulls as equal, so a null name matches an
     * item whose file name is null.
     */
    private int indexOfTypeface(String typefaceName) {
        if (typefaceItems != null && !typefaceItems.isEmpty()) {
            for (int i = 0; i < typefaceItems.size(); i++) {
                if (TextUtils.equals(typefaceName, typefaceItems.get(i).fileName)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Local save path for a typeface file, as given by CanvasEditManager.
     */
    private String getTypefacePath(String fileName) {
        return CanvasEditManager.getInstance().getTypefacePath(fileName);
    }

    private void initRecyclerView() {
        mTypefaceRecyView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mTypefaceRecyView.setAdapter(new TypefaceAdapter());
        mTypefaceRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalExtent = recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset();
                if (totalExtent >= recyclerView.computeVerticalScrollRange()) {
                    loadNextPage();
                }
            }
        });
    }

    private void loadNextPage() {
        if (loading) {
            return;
        }

        loading = true;
        // Requests page pageIndex with 50 items per page.
        ApiManager.getInstance().getTypefaces(pageIndex, 50).subscribe(new BaseApiObserver<BaseListResponse<TypefaceDetail>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Clearing loading without advancing pageIndex lets the next scroll to the bottom
                // retry the same page.
                loading = false;
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onSuccess(BaseListResponse<TypefaceDetail> response) {
                if (response != null && response.isSucceed() && response.getResultList() != null) {
                    List<TypefaceDetail> typefaceList = response.getResultList().getList();
                    // 列表数据更新
                    if (typefaceItems == null) {
                        typefaceItems = new ArrayList<>();
                    }

                    // Index where the new rows begin, used for the range insert below. With 50
                    // items already loaded and 50 fetched, rows 50 to 99 are inserted.
                    int startIndex = typefaceItems.size();
                    for (TypefaceDetail typefaceDetail : typefaceList) {
                        TypefaceItem typefaceItem = new TypefaceItem();
                        typefaceItem.detail = typefaceDetail;
                        typefaceItem.fileName = typefaceDetail.getTypefaceFileName();
                        // 0：未下载
                        typefaceItem.state = 0;
                        // 判断字体是否已下载
                        boolean isDownloaded = DesignsManager.checkTypefaceExist(typefaceItem.fileName);
                        if (isDownloaded) {
                            // 2：已下载
                            typefaceItem.state = 2;
                        }

                        typefaceItems.add(typefaceItem);
                    }
                    // Advances even when the page comes back empty, so each further scroll asks
                    // for the following page.
                    pageIndex++;

                    if (mTypefaceRecyView != null && mTypefaceRecyView.getAdapter() != null) {
                        // A range insert leaves the rows already shown untouched instead of
                        // rebinding the whole list.
                        mTypefaceRecyView.getAdapter().notifyItemRangeInserted(startIndex, typefaceItems.size() - startIndex);
                    }
                    loading = false;
                } else {
                    // A failed response also clears loading. The server's message is shown only
                    // when a response object exists.
                    loading = false;
                    if (response != null) {
                        ToastUtils.showToastTextWithAppContext(response.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Stores the selection and notifies only the newly named row. If that name isn't loaded yet,
     * nothing redraws now, but rows bound later still read selectedTypefaceName and show it as
     * selected.
     */
    public void setSelectedTypeface(String typefaceName) {
        selectedTypefaceName = typefaceName;
        // 找到对应item，并刷新对应的item
        int index = indexOfTypeface(typefaceName);
        if (index != -1 && mTypefaceRecyView.getAdapter() != null) {
            mTypefaceRecyView.getAdapter().notifyItemChanged(index);
        }
    }

    @OnClick(R.id.img_confirm)
    public void onConfirmClick() {
        dismiss();
    }

    public void setOnTypefaceSelectListener(OnTypefaceSelectListener listener) {
        typefaceSelectListener = listener;
    }

    /**
     * Binds rows straight from typefaceItems and handles selection and downloads on click.
     * Download callbacks update a row directly when the captured holder still shows that item, and
     * otherwise through notifyItemChanged.
     */
    class TypefaceAdapter extends RecyclerView.Adapter<TypefaceAdapter.TypefaceViewHolder> {

        @NonNull
        @Override
        public TypefaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_typeface, parent, false);
            return new TypefaceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TypefaceViewHolder holder, int position) {
            // Skips a bind for a position the list doesn't hold.
            if (typefaceItems == null || position >= typefaceItems.size()) {
                return;
            }

            TypefaceItem typefaceItem = typefaceItems.get(position);
            if (typefaceItem == null || typefaceItem.detail == null) {
                return;
            }

            // Thumbnails bypass Glide's memory cache but may still use its disk cache.
            RequestOptions options = new RequestOptions();
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            Glide.with(mTypefaceRecyView).load(typefaceItem.detail.imgUrl).apply(options).into(holder.thumbView);
            // Every thumbnail starts dimmed at half alpha; only the selected, downloaded typeface
            // is raised to full alpha below.
            holder.thumbView.setAlpha(0.5f);

            // All overlays are reset first because holders are recycled and may still show another
            // row's state.
            holder.selectedView.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            if (0 == typefaceItem.state) {
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.downloadView.setImageResource(R.drawable.icon_download);
            } else if (2 == typefaceItem.state) {
                if (TextUtils.equals(typefaceItem.fileName, selectedTypefaceName)) {
                    holder.selectedView.setVisibility(View.VISIBLE);
                    holder.thumbView.setAlpha(1.0f);
                }
            } else if (1 == typefaceItem.state) {
                // A row rebound in the middle of a download shows its ring at the last recorded
                // progress.
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setProgress(typefaceItem.progress);
            }

            // A new listener is set on every bind. It reads the row's position at click time
            // rather than using the position it was bound at.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getLayoutPosition();
                    TypefaceItem typefaceItem = typefaceItems.get(index);
                    if (typefaceItem == null || typefaceItem.detail == null || TextUtils.isEmpty(typefaceItem.fileName)) {
                        return;
                    }

                    // Tapping the typeface that is already selected does nothing. A row in state 1
                    // matches neither branch, so taps during a download are ignored.
                    if (2 == typefaceItem.state) {
                        // 已下载
                        if (!TextUtils.equals(typefaceItem.fileName, selectedTypefaceName)) {
                            // This holder is updated directly, while the previously selected row
                            // is redrawn by index so it loses its check mark and full alpha.
                            String oldSelectedTypefaceName = selectedTypefaceName;
                            selectedTypefaceName = typefaceItem.fileName;
                            holder.selectedView.setVisibility(View.VISIBLE);
                            holder.thumbView.setAlpha(1.0f);
                            // 取消之前选中的
                            int oldSelectedIndex = indexOfTypeface(oldSelectedTypefaceName);
                            if (oldSelectedIndex != -1) {
                                notifyItemChanged(oldSelectedIndex);
                            }

                            if (typefaceSelectListener != null) {
                                typefaceSelectListener.onTypefaceSelected(typefaceItem.detail);
                            }
                        }
                    } else if (0 == typefaceItem.state) {
                        // 未下载
                        if (TextUtils.isEmpty(typefaceItem.detail.fileUrl) || TextUtils.isEmpty(typefaceItem.fileName)) {
                            return;
                        }

                        // Selection moves to this item at once, before its file exists. The
                        // previous name travels with the task as tag 0 and the item as tag 1, so
                        // the callbacks can finish or undo the switch.
                        String oldSelectedTypefaceName = selectedTypefaceName;
                        selectedTypefaceName = typefaceItem.fileName;

                        // 1：下载中
                        typefaceItem.state = 1;
                        // Progress restarts at 0, even after an earlier attempt that failed
                        // partway.
                        typefaceItem.progress = 0;

                        String savePath = getTypefacePath(typefaceItem.fileName);
                        FileDownloader.getImpl().create(typefaceItem.detail.fileUrl).setPath(savePath)
                                .setTag(0, oldSelectedTypefaceName).setTag(1, typefaceItem)
                                .setListener(new FileDownloadListener() {
                                    @Override
                                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                    }

                                    @Override
                                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                        // The item is read back from the task tag, so each
                                        // callback works on the item that started this task.
                                        TypefaceItem typefaceItem = (TypefaceItem) task.getTag(1);
                                        // Percent from bytes, e.g. 512 of 2048 gives 25. An
                                        // unknown total (0 or below) shows 0.
                                        typefaceItem.progress = totalBytes > 0 ? (int) ((float) soFarBytes / (float) totalBytes * 100) : 0;
                                        // isBoundTo checks that the captured holder still shows
                                        // this item. If the holder was recycled for another row,
                                        // only the item's progress is kept, and the next bind
                                        // draws it.
                                        if (isBoundTo(holder, typefaceItem)) {
                                            holder.downloadView.setVisibility(View.GONE);
                                            holder.progressView.setVisibility(View.VISIBLE);
                                            holder.progressView.setProgress(typefaceItem.progress);
                                        }
                                    }

                                    @Override
                                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                        TypefaceItem typefaceItem = (TypefaceItem) task.getTag(1);
                                        // A paused task keeps its ring at the last percent and
                                        // stays in state 1.
                                        typefaceItem.progress = totalBytes > 0 ? (int) ((float) soFarBytes / (float) totalBytes * 100) : 0;
                                        if (isBoundTo(holder, typefaceItem)) {
                                            holder.downloadView.setVisibility(View.GONE);
                                            holder.progressView.setProgress(typefaceItem.progress);
                                        }
                                    }

                                    @Override
                                    protected void completed(BaseDownloadTask task) {
                                        // 下载成功
                                        TypefaceItem typefaceItem = (TypefaceItem) task.getTag(1);
                                        // Marked as downloaded before the rows are redrawn, so
                                        // their binds show the final state.
                                        typefaceItem.state = 2;
                                        String oldTypefaceName = (String) task.getTag(0);
                                        // 取消之前选中的样式
                                        int oldIndex = indexOfTypeface(oldTypefaceName);
                                        if (oldIndex != -1) {
                                            notifyItemChanged(oldIndex);
                                        }
                                        // 刷新当前正在下载的
                                        int downloadedIndex = indexOfTypeface(typefaceItem.fileName);
                                        if (downloadedIndex != -1) {
                                            notifyItemChanged(downloadedIndex);
                                        }

                                        // Reports only if this typeface is still the selection.
                                        // For example, with A selected, start downloading B and
                                        // then tap C, which is already downloaded: C is reported
                                        // right away, and B's completion only redraws rows.
                                        if (TextUtils.equals(typefaceItem.fileName, selectedTypefaceName)) {
                                            if (isBoundTo(holder, typefaceItem)) {
                                                holder.downloadView.setVisibility(View.GONE);
                                                holder.progressView.setVisibility(View.GONE);
                                                holder.selectedView.setVisibility(View.VISIBLE);
                                                holder.thumbView.setAlpha(1.0f);
                                            }

                                            if (typefaceSelectListener != null) {
                                                typefaceSelectListener.onTypefaceSelected(typefaceItem.detail);
                                            }
                                        }
                                    }

                                    @Override
                                    protected void error(BaseDownloadTask task, Throwable e) {
                                        // 下载失败
                                        ToastUtils.showToastRes(R.string.download_fail);

                                        TypefaceItem typefaceItem = (TypefaceItem) task.getTag(1);
                                        // Back to state 0, so the row shows the download icon
                                        // again and a tap retries.
                                        typefaceItem.state = 0;
                                        // The selection falls back to the name that was selected
                                        // before this download, but only if no other typeface was
                                        // chosen in the meantime.
                                        if (TextUtils.equals(typefaceItem.fileName, selectedTypefaceName)) {
                                            selectedTypefaceName = (String) task.getTag(0);
                                            int oldIndex = indexOfTypeface(selectedTypefaceName);
                                            if (oldIndex != -1) {
                                                notifyItemChanged(oldIndex);
                                            }
                                        }
                                        // The row is reset directly when the holder still shows
                                        // this item; otherwise it is redrawn by index.
                                        if (isBoundTo(holder, typefaceItem)) {
                                            holder.progressView.setVisibility(View.GONE);
                                            holder.downloadView.setVisibility(View.VISIBLE);
                                            holder.downloadView.setImageResource(R.drawable.icon_download);
                                        } else {
                                            int failedIndex = indexOfTypeface(typefaceItem.fileName);
                                            if (failedIndex != -1) {
                                                notifyItemChanged(failedIndex);
                                            }
                                        }
                                    }

                                    @Override
                                    protected void warn(BaseDownloadTask task) {

                                    }
                                }).start();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until the first page arrives.
            return typefaceItems == null ? 0 : typefaceItems.size();
        }

        /**
         * True only when the holder's current adapter position holds this exact item instance. It
         * is false for NO_POSITION, for a position past the end of the list, and for a different
         * item after recycling.
         */
        private boolean isBoundTo(TypefaceViewHolder holder, TypefaceItem item) {
            int position = holder.getAdapterPosition();
            return position != RecyclerView.NO_POSITION && typefaceItems != null
                    && position < typefaceItems.size() && typefaceItems.get(position) == item;
        }

        class TypefaceViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbView = null;
            ImageView downloadView = null;
            ImageView selectedView = null;
            RingProgressBar progressView = null;

            public TypefaceViewHolder(View itemView) {
                super(itemView);
                thumbView = (ImageView) itemView.findViewById(R.id.img_thumb);
                downloadView = (ImageView) itemView.findViewById(R.id.img_download);
                selectedView = (ImageView) itemView.findViewById(R.id.img_selected);
                progressView = (RingProgressBar) itemView.findViewById(R.id.progressbar);
            }
        }
    }

    /**
     * Per-row state: state is 0, 1 or 2 as set by loadNextPage and the download callbacks,
     * fileName is copied from detail for lookups, and progress is a percent computed from the
     * downloaded bytes.
     */
    public class TypefaceItem {
        public int state;
        public String fileName;
        public TypefaceDetail detail;
        public int progress;
    }
}
