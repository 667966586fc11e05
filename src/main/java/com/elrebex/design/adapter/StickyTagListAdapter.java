/*
 * Binds a list of sticky tags to RecyclerView rows and tracks one selected position. Each holder
 * styles its row by comparing its position with selectedPosition. Callers move the selection
 * through updateSelection or selectTagById, and only a forced update redraws the rows.
 */
package com.elrebex.design.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.model.EditStickyTag;
import com.elrebex.design.util.ColorUtils;

import java.util.List;

public final class StickyTagListAdapter extends RecyclerView.Adapter<StickyTagListAdapter.StickyTagListViewHolder> {
    private final List<EditStickyTag> tags;
    /**
     * Starts at 0, so the first tag is drawn as selected until a caller changes it.
     */
    private int selectedPosition;

    public StickyTagListAdapter(List<? extends EditStickyTag> data) {
        this.tags = (List<EditStickyTag>) data;
    }

    public final EditStickyTag getTagAt(int position) {
        return this.tags.get(position);
    }

    @Override
    public StickyTagListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sticker_tag_list_item, parent, false);
        return new StickyTagListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StickyTagListViewHolder holder, int position) {
        holder.bind(position, this.tags.get(position));
    }

    /**
     * Without force only the field changes and no row is redrawn until it is next bound. With
     * force every row is rebound, because the before and after backgrounds of both the old and the
     * new neighbours also change.
     */
    public final void updateSelection(int position, boolean force) {
        this.selectedPosition = position;
        if (force) {
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    /**
     * Returns the index of the first tag whose stickyTagId equals id and selects it with a full
     * redraw. If no tag matches, the selection is left unchanged and 0 is returned, which is the
     * same value as a match at index 0.
     */
    public final int selectTagById(long id) {
        for (EditStickyTag tag : this.tags) {
            if (tag.stickyTagId == id) {
                int index = this.tags.indexOf(tag);
                updateSelection(index, true);
                return index;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    public final class StickyTagListViewHolder extends RecyclerView.ViewHolder {

        public StickyTagListViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The unselected colour and size are set first, because a recycled view may still carry
         * the selected styling.
         */
        public final void bind(int position, EditStickyTag stickyTag) {
            TextView tvTag = this.itemView.findViewById(R.id.tvTag);
            tvTag.setText(stickyTag.name);
            TextView tvTag2 = this.itemView.findViewById(R.id.tvTag);
            tvTag2.setTextColor(ColorUtils.parseHexColor("#999999"));
            TextView tvTag3 = this.itemView.findViewById(R.id.tvTag);
            tvTag3.setTextSize(13.0f);
            // Neighbours of the selected tag get their own backgrounds
            if (StickyTagListAdapter.this.selectedPosition == position) {
                this.itemView.setBackgroundResource(R.drawable.background_sticker_tag_list_item_selected);
                TextView tvTag4 = this.itemView.findViewById(R.id.tvTag);
                tvTag4.setTextColor(ColorUtils.parseHexColor("#FFFFFF"));
                TextView tvTag5 = this.itemView.findViewById(R.id.tvTag);
                tvTag5.setTextSize(17.0f);
            } else if (StickyTagListAdapter.this.selectedPosition - position == 1) {
                this.itemView.setBackgroundResource(R.drawable.background_sticker_tag_list_item_before_selected);
            } else if (position - StickyTagListAdapter.this.selectedPosition == 1) {
                this.itemView.setBackgroundResource(R.drawable.background_sticker_tag_list_item_after_selected);
            } else {
                this.itemView.setBackgroundResource(R.drawable.background_sticker_tag_list_item);
            }
        }
    }
}
