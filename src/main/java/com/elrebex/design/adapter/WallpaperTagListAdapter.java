/*
 * Shows a list of wallpaper tags with one selected position, whose immediate neighbours get their
 * own backgrounds. The adapter keeps the caller's list reference and a selected index that starts
 * at 0. setSelectedPosition and findPositionByCategoryId change that index, and bind compares each
 * row's position with it to pick the text style and background.
 */
package com.elrebex.design.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.util.ColorUtils;
import com.elrebex.design.model.EditWallpaperTag;

import java.util.List;

public final class WallpaperTagListAdapter extends RecyclerView.Adapter<WallpaperTagListAdapter.WallpaperTagListViewHolder> {
    /**
     * Index of the highlighted tag, 0 until changed; the setter does not check it against the list
     * size.
     */
    private int selectedPosition;
    private final List<EditWallpaperTag> tags;

    @SuppressWarnings("unchecked")
    public WallpaperTagListAdapter(List<? extends EditWallpaperTag> data) {
        super();

        // The cast keeps the caller's list object itself, so changes made to it later appear only
        // after a notify call.
        tags = (List<EditWallpaperTag>) data;
    }

    @Override
    public WallpaperTagListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_wallpaper_tag_list, parent, false);
        return new WallpaperTagListViewHolder(view);
    }

    public final EditWallpaperTag getTag(int position) {
        return tags.get(position);
    }

    @Override
    public void onBindViewHolder(WallpaperTagListViewHolder holder, int position) {
        EditWallpaperTag data = tags.get(position);
        holder.bind(position, data);
    }

    public final int findPositionByCategoryId(long id) {
        int index;

        // Scans in list order and selects the first tag whose wallpaperCategoryId equals id. When
        // none matches, 0 is returned and the selection stays as it was.
        for (EditWallpaperTag editWallpaperTag : tags) {
            if (editWallpaperTag.wallpaperCategoryId == id) {
                index = tags.indexOf(editWallpaperTag);
                setSelectedPosition(index, true);
                return index;
            }
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public final void setSelectedPosition(int position, boolean needRefresh) {
        selectedPosition = position;
        if (needRefresh) {
            // Every row is refreshed, not just the old and new ones, because the rows beside the
            // selection also change background.
            this.notifyItemRangeChanged(0, this.getItemCount());
        }
    }

    public final class WallpaperTagListViewHolder extends RecyclerView.ViewHolder {
        public WallpaperTagListViewHolder(View view) {
            super(view);
        }

        public final void bind(int position, EditWallpaperTag data) {
            TextView textView = itemView.findViewById(R.id.tvTag);
            textView.setText(data.name);
            ((TextView) itemView.findViewById(R.id.tvTag)).setTextColor(ColorUtils.parseColor("#999999"));
            textView = itemView.findViewById(R.id.tvTag);
            textView.setTextSize(13.0F);
            if (selectedPosition == position) {
                itemView.setBackgroundResource(R.mipmap.icon_more_wallpaper_tag_center_per);
                ((TextView) itemView.findViewById(R.id.tvTag)).setTextColor(ColorUtils.parseColor("#FFFFFF"));
                textView = itemView.findViewById(R.id.tvTag);
                textView.setTextSize(17.0F);
            } else if (selectedPosition - position == 1) {
                itemView.setBackgroundResource(R.mipmap.icon_more_wallpaper_tag_previous);
            } else if (position - selectedPosition == 1) {
                itemView.setBackgroundResource(R.mipmap.icon_more_wallpaper_tag_next);
            } else {
                itemView.setBackgroundResource(R.mipmap.icon_more_wallpaper_tag_center);
            }
        }
    }
}
