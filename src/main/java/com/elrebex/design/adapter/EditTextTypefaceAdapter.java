/*
 * Lists downloadable fonts and tracks which one is selected. Each TypefaceResponse carries its own
 * state: 2 shows the progress ring, 1 marks it selected with a check and full opacity, and any
 * other value shows a download icon when CanvasExportUtils reports the font file missing. bind
 * records the holder of a state 1 item, and setSelectedState uses that record to dim the old
 * choice without a full refresh. updateProgress and updateState change an item and rebind only its
 * row. Tapping the ring of a row cancels that item's pending download call and returns the row to
 * state 0.
 */
package com.elrebex.design.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.draft.CanvasExportUtils;
import com.elrebex.design.response.TypefaceResponse;
import com.elrebex.design.ui.RingProgressBar;
import com.bumptech.glide.Glide;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体列表适配器
 */
public class EditTextTypefaceAdapter extends RecyclerView.Adapter<EditTextTypefaceAdapter.EditTextTypefaceViewHolder> {
    /**
     * The one selected item and the holder that last showed it. Because holders are reused,
     * selectedHolder may by then be showing a different font.
     */
    private TypefaceResponse selectedItem;
    private EditTextTypefaceViewHolder selectedHolder;

    /**
     * Owned by the adapter: addItems and replaceItems copy elements in, so the caller's list is
     * never kept.
     */
    private List<TypefaceResponse> items = new ArrayList<>();

    public void addItems(List<TypefaceResponse> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public TypefaceResponse getItem(int position) {
        // Negative positions, such as NO_POSITION (-1) from a holder that is being removed, give
        // null instead of throwing.
        if (position < 0) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull EditTextTypefaceViewHolder holder, int position) {
        holder.bind(this.items.get(position));
    }

    @NonNull
    @Override
    public EditTextTypefaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_text_typeface, parent, false);
        EditTextTypefaceViewHolder editTextTypefaceViewHolder = new EditTextTypefaceViewHolder(view);
        return editTextTypefaceViewHolder;
    }

    public void replaceItems(List<TypefaceResponse> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public class EditTextTypefaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView previewImage;
        private ImageView checkIcon;
        private RingProgressBar progressBar;
        private ImageView downloadIcon;

        private TypefaceResponse item;

        public EditTextTypefaceViewHolder(@NonNull View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.iv_preview);
            checkIcon = itemView.findViewById(R.id.iv_check);
            progressBar = itemView.findViewById(R.id.rpb_typeface);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            // Only the progress ring listens here, so taps on it act as "cancel download".
            // Selection is driven from outside through setSelectedState.
            progressBar.setOnClickListener(this);
        }

        public void bind(TypefaceResponse item) {
            this.item = item;

            //加载字体库封面
            Glide.with(itemView).load(item.getImgUrl()).into(previewImage);
            // Dimmed by default; only the selected state below restores full opacity.
            previewImage.setAlpha(0.5f);

            if (item.state == 2) {
                checkIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
            } else if (item.state == 1) {
                checkIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                previewImage.setAlpha(1f);
                // Binding a selected item also records it, so later selection changes know which
                // row to un-highlight.
                selectedItem = item;
                selectedHolder = this;
            } else {
                // 字体已下载
                if (CanvasExportUtils.isFontDownloaded(item.getTTFid())) {
                    downloadIcon.setVisibility(View.GONE);
                } else {
                    // 字体未下载
                    downloadIcon.setVisibility(View.VISIBLE);
                    downloadIcon.setImageResource(R.drawable.ic_typeface_download);
                }
                checkIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            // Set in every state, so the ring already holds the right value when a row turns to
            // state 2.
            progressBar.setProgress(item.getProgress());
        }

        /**
         * Clears the old selection first: only the known selected item when there is one,
         * otherwise every item. This holder then becomes the selected one even when select is
         * false.
         */
        public void setSelectedState(boolean select) {
            if (null != selectedItem) {
                selectedItem.state = 0;
            } else {
                for (TypefaceResponse item : items) {
                    item.state = 0;
                    selectedHolder = null;
                }
            }

            item.state = select ? 1 : 0;

            // With a known previous holder, only its check and alpha change; with none, every row
            // is rebound so no stale check remains.
            if (null != selectedHolder) {
                selectedHolder.checkIcon.setVisibility(View.GONE);
                selectedHolder.previewImage.setAlpha(0.5f);
            }  else {
                // 没有item被选中过
                notifyDataSetChanged();
            }

            // 更新选中item
            selectedItem = item;
            selectedHolder = this;
            if (select) {
                checkIcon.setVisibility(View.VISIBLE);
                selectedHolder.previewImage.setAlpha(1f);
            } else {
                checkIcon.setVisibility(View.GONE);
                selectedHolder.previewImage.setAlpha(0.5f);
            }
        }

        @Override
        public void onClick(View v) {
            // 正在下载中，点击图标，停止下载
            TypefaceResponse previousTypefaceResponse = getItem(getAdapterPosition());
            if (null == previousTypefaceResponse) {
                return;
            }
            Call previousDownLoadCall = previousTypefaceResponse.downloadCall;
            if (null != previousDownLoadCall) {
                // Cancelling and then nulling the call means a second tap finds no call and does
                // nothing.
                previousDownLoadCall.cancel();
                previousTypefaceResponse.downloadCall = null;
                // 变换回准备下载状态
                updateState(previousTypefaceResponse, 0);
            }
        }
    }

    public void updateProgress(TypefaceResponse item, float progress) {
        // The row is found by equals through indexOf, so the item passed in must be in the list.
        // The float is truncated, so 42.7 is stored as 42.
        int itemPosition = items.indexOf(item);
        item.setProgress((int) progress);
        notifyItemChanged(itemPosition);
    }

    public void updateState(TypefaceResponse item, int state) {
        int itemPosition = items.indexOf(item);
        // Only that row is rebound, so states held by other items are not rechecked.
        item.state = state;
        notifyItemChanged(itemPosition);
    }
}
