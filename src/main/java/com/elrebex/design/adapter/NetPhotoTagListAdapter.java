/*
 * Shows network photo categories as text tags where the selected row gets a highlight background
 * with larger white text, and the rows directly above and below it get their own backgrounds. The
 * list passed to the constructor is kept as the adapter's data, and the selection is held as a
 * position. selectTagByCategoryId finds a tag by photoCategoryId and selects it with a full
 * refresh, because a selection change also changes the neighbouring rows' backgrounds.
 */
package com.elrebex.design.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.util.ColorUtils;
import com.elrebex.design.model.NetPhotoTag;

import java.util.List;

public final class NetPhotoTagListAdapter extends RecyclerView.Adapter<NetPhotoTagListAdapter.NetPhotoTagListViewHolder> {
    private final List<NetPhotoTag> tags;
    private int selectedPosition;
    public NetPhotoTagListAdapter(List<? extends NetPhotoTag> data) {
        super();

        // The caller's list is stored as it is and cast to List<NetPhotoTag>.
        this.tags = (List<NetPhotoTag>)data;
    }

    public final NetPhotoTag getTag(int position) {
        return tags.get(position);
    }

    @Override
    public void onBindViewHolder(NetPhotoTagListViewHolder holder, int position) {
        holder.bind(position, tags.get(position));
    }

    @Override
    public NetPhotoTagListViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_editor_left_tag_item, parent, false);
        return new NetPhotoTagListViewHolder(view);
    }

    /**
     * Returns the position of the first tag whose photoCategoryId matches. If none matches, it
     * returns 0 and leaves the selection unchanged.
     */
    public final int selectTagByCategoryId(long categoryId) {
        int currTagPosition = 0;
        for (NetPhotoTag tag : tags) {
            if (tag.photoCategoryId == categoryId) {
                currTagPosition = tags.indexOf(tag);
                setSelectedPosition(currTagPosition, true);
                break;
            }
        }
        return currTagPosition;
    }

    static int getSelectedPosition(NetPhotoTagListAdapter adapter) {
        return adapter.selectedPosition;
    }

    /**
     * With isRefresh false only the position is stored, and rows change when they are next bound.
     * With true, every row is refreshed, since the neighbours' backgrounds depend on it.
     */
    public final void setSelectedPosition(int position, boolean isRefresh) {
        selectedPosition = position;
        if (isRefresh) {
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public final class NetPhotoTagListViewHolder extends RecyclerView.ViewHolder {
        /**
         * Grey 13 sp text is set first as the default, because holders are recycled; the selected
         * branch then overrides it.
         */
        public final void bind(final int position, NetPhotoTag data) {
            TextView tagText = itemView.findViewById(R.id.tvTag);
            tagText.setText(data.name);
            tagText = itemView.findViewById(R.id.tvTag);
            tagText.setTextColor(ColorUtils.parseColor("#999999"));
            tagText = itemView.findViewById(R.id.tvTag);
            tagText.setTextSize(13.0F);
            if (NetPhotoTagListAdapter.getSelectedPosition(NetPhotoTagListAdapter.this) == position) {
                itemView.setBackgroundResource(R.drawable.tag_selected_bg);
                tagText = itemView.findViewById(R.id.tvTag);
                tagText.setTextColor(ColorUtils.parseColor("#FFFFFF"));
                tagText = itemView.findViewById(R.id.tvTag);
                tagText.setTextSize(17.0F);
            } else if (NetPhotoTagListAdapter.getSelectedPosition(NetPhotoTagListAdapter.this) - position == 1) {
                itemView.setBackgroundResource(R.drawable.tag_item_before_bg);
            } else if (position - NetPhotoTagListAdapter.getSelectedPosition(NetPhotoTagListAdapter.this) == 1) {
                itemView.setBackgroundResource(R.drawable.tag_item_after_bg);
            } else {
                itemView.setBackgroundResource(R.drawable.tag_item_normal_bg);
            }

        }

        public NetPhotoTagListViewHolder(View itemView) {
            super(itemView);
        }
    }
}
