/*
 * Drives a scrolling list of downloadable typefaces, where a row is not downloaded (0),
 * downloading (1) or downloaded (2). Tapping a state-0 row starts a file download, and tapping a
 * state-2 row selects that typeface. Selection is tracked by file name in mSelectedTypefaceName
 * rather than by position. When the selection changes, the old and new rows are found by name and
 * refreshed. Each holder remembers its bound entry in mBoundEntry, so download callbacks that
 * arrive after the holder was recycled refresh the row through the adapter instead of drawing on a
 * holder that now shows another entry.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.model.TypefaceEntry;
import com.elrebex.base.ui.RingProgressBar;
import com.elrebex.base.util.DownloadUtils;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class TypefaceListAdapter extends RecyclerView.Adapter<TypefaceListAdapter.ViewHolder> {
    /**
     * Created lazily by the first add or set call, so a null list means zero items and every
     * lookup returns -1.
     */
    private List<TypefaceEntry> mTypefaceEntryList;
    private OnTypefaceSelectedListener mTypefaceSelectedListener;
    /**
     * File name of the selected typeface; null or empty means nothing is selected.
     */
    private String mSelectedTypefaceName;

    /**
     * Appends to the current list and announces only the new range; for example, with 5 existing
     * and 3 new entries it calls notifyItemRangeInserted(5, 3). A null argument is ignored.
     */
    public void addTypefaceList(List<TypefaceEntry> typefaceEntryList) {
        if(typefaceEntryList == null) {
            return;
        }

        if(mTypefaceEntryList == null) {
            mTypefaceEntryList = new ArrayList<>();
        }

        int startPos = mTypefaceEntryList.size();
        mTypefaceEntryList.addAll(typefaceEntryList);
        notifyItemRangeInserted(startPos, typefaceEntryList.size());
    }

    /**
     * A linear scan that returns the first position whose fileName matches, or -1. Because
     * TextUtils.equals treats two nulls as equal, a null name matches the first entry whose
     * fileName is also null.
     */
    public int getIndexByTypefaceFileName(String typefaceFileName) {
        // 根据字体文件名获取列表位置
        if (mTypefaceEntryList == null || mTypefaceEntryList.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < mTypefaceEntryList.size(); i++) {
            if(TextUtils.equals(typefaceFileName, mTypefaceEntryList.get(i).fileName)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        return mTypefaceEntryList == null ? 0 : mTypefaceEntryList.size();
    }

    /**
     * Holds one row's views and the entry last passed to bindData, which download callbacks
     * compare against to tell whether the row still shows their entry.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPreviewImgView;
        private ImageView mDownloadImgView;
        private ImageView mSelectedImgView;
        private RingProgressBar mRingProgressBar;
        private TypefaceEntry mBoundEntry;

        public ViewHolder(View itemView) {
            super(itemView);
            mPreviewImgView = itemView.findViewById(R.id.imgv_preview);
            mDownloadImgView = itemView.findViewById(R.id.imgv_download);
            mSelectedImgView = itemView.findViewById(R.id.imgv_selected);
            mRingProgressBar = itemView.findViewById(R.id.customv_progress);
        }

        // 状态: 0 未下载, 1 下载中, 2 已下载
        private void updateTypefaceState(TypefaceEntry typefaceEntry, int state) {
            // The state is written back into the entry before the views change, so the entry keeps
            // its state across recycling and later binds redraw from it.
            typefaceEntry.state = state;
            // Alpha is only raised to 1.0 for the selected entry; other rows keep the 0.5 that
            // bindData set, so unselected previews stay dimmed.
            if (state == 0) {
                mSelectedImgView.setVisibility(View.GONE);
                mRingProgressBar.setVisibility(View.GONE);
                mDownloadImgView.setVisibility(View.VISIBLE);
                if (TextUtils.equals(typefaceEntry.fileName, mSelectedTypefaceName)) {
                    mPreviewImgView.setAlpha(1.0F);
                }
            } else if (2 == state) {
                mSelectedImgView.setVisibility(View.GONE);
                mRingProgressBar.setVisibility(View.GONE);
                mDownloadImgView.setVisibility(View.GONE);
                if (TextUtils.equals(typefaceEntry.fileName, mSelectedTypefaceName)) {
                    mPreviewImgView.setAlpha(1.0F);
                    mSelectedImgView.setVisibility(View.VISIBLE);
                }
            } else if (1 == state) {
                // Progress comes from the entry, so a row rebound in the middle of a download
                // resumes at the last reported value.
                mSelectedImgView.setVisibility(View.GONE);
                mDownloadImgView.setVisibility(View.GONE);
                mRingProgressBar.setVisibility(View.VISIBLE);
                mRingProgressBar.setProgress(typefaceEntry.downloadProgress);
            }
        }

        /**
         * If this holder still shows the entry, its views are redrawn directly. Otherwise only the
         * entry's state is stored, and the row currently showing it (looked up by file name) is
         * refreshed through the adapter.
         */
        private void applyDownloadState(TypefaceEntry typefaceEntry, int state) {
            if (mBoundEntry == typefaceEntry) {
                updateTypefaceState(typefaceEntry, state);
                return;
            }
            typefaceEntry.state = state;
            int index = getIndexByTypefaceFileName(typefaceEntry.fileName);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }

        public void bindData(final TypefaceEntry typefaceEntry) {
            // Assigned before the null checks, so callbacks for a previously bound entry stop
            // touching this holder even when binding returns early.
            mBoundEntry = typefaceEntry;
            if(typefaceEntry == null || typefaceEntry.detail == null) {
                return;
            }

            RequestOptions options = new RequestOptions();
            // Memory caching is skipped for preview images, while the disk cache uses Glide's
            // automatic strategy.
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            // 设置字体名字和预览图
            Glide.with(itemView).load(typefaceEntry.detail.imgUrl).apply(options).into(mPreviewImgView);
            // Dimmed by default; updateTypefaceState restores full opacity only for the selected
            // entry.
            mPreviewImgView.setAlpha(0.5F);

            // 更新状态显示
            updateTypefaceState(typefaceEntry, typefaceEntry.state);

            // 点击下载或者选择字体
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the state at click time rather than at bind time, so a tap during a
                    // download (state 1) does nothing.
                    int state = typefaceEntry.state;
                    // 未下载
                    if (state == 0) {
                        // Without a source URL or a file name there is nowhere to download from or
                        // to, so the tap is ignored.
                        if (TextUtils.isEmpty(typefaceEntry.detail.fileUrl) || TextUtils.isEmpty(typefaceEntry.fileName)) {
                            return;
                        }
                        // 更新下载状态
                        updateTypefaceState(typefaceEntry, 1);

                        String destFilePath = CanvasEditManager.getInstance().getTypefacePath(typefaceEntry.fileName);
                        DownloadUtils.downloadSingleFile(typefaceEntry.detail.fileUrl, destFilePath, new DownloadUtils.OnDownloadCallback() {
                            @Override
                            public void onDownloadFinish(boolean success) {
                                // 下载完成
                                if (success) {
                                    // The selected name is updated before the state is applied, so
                                    // the redraw in updateTypefaceState already sees this entry as
                                    // selected and shows the check mark.
                                    updateSelectedTypefaceName(typefaceEntry.fileName);
                                    applyDownloadState(typefaceEntry, 2);
                                    if (mTypefaceSelectedListener != null) {
                                        mTypefaceSelectedListener.onTypefaceSelected(typefaceEntry);
                                    }
                                } else {
                                    // A failed download returns the row to the not-downloaded
                                    // state, so the user can tap it again.
                                    applyDownloadState(typefaceEntry, 0);
                                    ToastUtil.showShort(R.string.download_file_failed);
                                }
                            }

                            @Override
                            public void onDownloadProgress(float progress) {
                                // Progress is scaled to a whole percentage; for example, 0.427
                                // becomes 42. It is stored on the entry even when the row is off
                                // screen.
                                typefaceEntry.downloadProgress = (int)(progress * 100);
                                if (mBoundEntry == typefaceEntry) {
                                    mRingProgressBar.setProgress(typefaceEntry.downloadProgress);
                                }
                            }
                        });
                    } else if (2 == state) {
                        // 选中
                        updateSelectedTypefaceName(typefaceEntry.fileName);
                        // Redraws this row at once; updateSelectedTypefaceName has already
                        // scheduled refreshes for the old and new rows.
                        updateTypefaceState(typefaceEntry, 2);
                        if (mTypefaceSelectedListener != null) {
                            mTypefaceSelectedListener.onTypefaceSelected(typefaceEntry);
                        }
                    }
                }
            });
        }
    }

    public void setOnTypefaceSelectedListener(OnTypefaceSelectedListener typefaceSelectedListener) {
        mTypefaceSelectedListener = typefaceSelectedListener;
    }

    /**
     * Replaces the contents with a copy of the given entries and refreshes every row; a null list
     * is ignored and leaves the current rows in place.
     */
    public void setTypefaceList(List<TypefaceEntry> typefaceEntryList) {
        if(typefaceEntryList == null) {
            return;
        }

        if(mTypefaceEntryList == null) {
            mTypefaceEntryList = new ArrayList<>();
        }

        mTypefaceEntryList.clear();
        mTypefaceEntryList.addAll(typefaceEntryList);
        notifyDataSetChanged();
    }

    /**
     * Both indices are looked up before the field changes, so the previously selected row is still
     * found under its old name. Passing an empty or null name clears the selection and refreshes
     * only the old row.
     */
    public void updateSelectedTypefaceName(String selectedTypefaceName) {
        if (TextUtils.equals(mSelectedTypefaceName, selectedTypefaceName)) {
            return;
        }

        // 更新选中，更新上一个选中的位置
        int oldSelectedIndex = -1;
        if (!TextUtils.isEmpty(mSelectedTypefaceName)) {
            oldSelectedIndex = getIndexByTypefaceFileName(mSelectedTypefaceName);
        }

        int newSelectedIndex = -1;
        if (!TextUtils.isEmpty(selectedTypefaceName)) {
            newSelectedIndex = getIndexByTypefaceFileName(selectedTypefaceName);
        }

        mSelectedTypefaceName = selectedTypefaceName;

        if (oldSelectedIndex >= 0 ) {
            notifyItemChanged(oldSelectedIndex);
        }

        if (newSelectedIndex >= 0) {
            notifyItemChanged(newSelectedIndex);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Guards against positions past the end, and null entries are left unbound.
        if(mTypefaceEntryList == null || position >= mTypefaceEntryList.size()) {
            return;
        }

        TypefaceEntry typefaceEntry = mTypefaceEntryList.get(position);
        if(typefaceEntry == null) {
            return;
        }

        holder.bindData(typefaceEntry);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_typeface, parent, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        return viewHolder;
    }

    public interface OnTypefaceSelectedListener {
        void onTypefaceSelected(TypefaceEntry typefaceEntry);
    }
}
