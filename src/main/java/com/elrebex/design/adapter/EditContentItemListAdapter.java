/*
 * Shows the items being edited as thumbnails, each labelled with a 1-based index. setItems swaps
 * the list and refreshes every row. Binding loads the thumbnail uncached, or clears it when no URI
 * is set. A click passes the item and its current position to the listener set by
 * setOnEditItemListener.
 */
package com.elrebex.design.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.model.EditContentItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class EditContentItemListAdapter extends RecyclerView.Adapter<EditContentItemListAdapter.ItemViewHolder> {
    private List<EditContentItem> items;
    private OnEditItemClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        if (null == items || position >= items.size()) {
            return;
        }

        EditContentItem item = items.get(position);
        if (null == item) {
            return;
        }

        holder.bind(item);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Inflated against the parent without attaching, so the root keeps the size given in the
        // layout.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_edit_content_item, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
        return itemViewHolder;
    }

    public void setItems(List<EditContentItem> dataList) {
        items = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (null == items) {
            return 0;
        }

        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private TextView indexText;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_cover);
            indexText = itemView.findViewById(R.id.tv_index);
        }

        public void bind(final EditContentItem item) {
            if (null == item) {
                return;
            }

            if (!TextUtils.isEmpty(item.thumbURI)) {
                // Caching is skipped, so a thumbnail rewritten under the same URI shows its
                // current content.
                Glide.with(itemView).load(item.thumbURI).skipMemoryCache(true).
                        diskCacheStrategy(DiskCacheStrategy.NONE).into(thumbView);
            } else {
                // Clearing the Glide target cancels a load still pending from the holder's
                // previous item; nulling the drawable removes its old image.
                Glide.with(itemView).clear(thumbView);
                thumbView.setImageDrawable(null);
            }
            // The label uses the position at bind time plus one, so row 0 reads as index 1 in the
            // index_str format. Labels of other rows change only when they are rebound.
            String indexContent = String.format(itemView.getContext().getString(R.string.index_str),
                    getAdapterPosition() + 1);
            indexText.setText(indexContent);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        // The position is read again at click time, because rows may have moved
                        // since the label was drawn.
                        listener.onItemClick(item, getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setOnEditItemListener(OnEditItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnEditItemClickListener {
        void onItemClick(EditContentItem item, int position);
    }
}
