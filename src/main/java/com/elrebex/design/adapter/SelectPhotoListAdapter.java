/*
 * Shows photos as a grid of fixed-size square tiles for choosing a single photo. The selection is
 * stored in two places: the selected flag on each Photo, and the adapter's selectedItem reference.
 * bind draws a padded, framed tile for a flagged photo. selectItem, called on a holder, unflags
 * the previous choice, flags the photo that holder last bound, and notifies both rows so they are
 * drawn again. clearSelection unflags the current photo and redraws it.
 */
package com.elrebex.design.adapter;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.albumloader.Photo;
import com.elrebex.design.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片列表适配器
 */
public final class SelectPhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Worked out once in the constructor: the screen width minus 8 dp, divided by four, minus 8
     * dp. For example, with a 1080 px width and 8 dp as 24 px, (1080 - 24) / 4 - 24 = 240 px.
     */
    private final int itemSize;

    private Photo selectedItem;

    private final ArrayList<Photo> items;

    public final class NormalViewHolder extends RecyclerView.ViewHolder {

        /**
         * The photo from the most recent bind, so selectItem acts on the photo this holder
         * currently shows.
         */
        private Photo item;

        public final void bind(Photo data) {
            item = data;

            Glide.with(itemView).load(data.getPath()).apply(new RequestOptions().centerCrop())
                    .into((ImageView) itemView.findViewById(R.id.ivPreview));
            // Each selected photo is inset by 6 dp and framed by the background drawable. The else
            // branch resets both because holders are reused.
            if (data.selected) {
                int padding = DisplayUtils.dpToPx(6f);
                itemView.setPadding(padding, padding, padding, padding);
                itemView.setBackgroundResource(R.drawable.bg_select_photo);
            } else {
                itemView.setPadding(0, 0, 0, 0);
                itemView.setBackground(null);
            }

        }

        public final void selectItem() {
            if (selectedItem != null) {
                if (selectedItem != null) {
                    selectedItem.selected = false;
                }

                // The previous choice's row is found by indexOf and redrawn without its frame.
                int n = items.indexOf(selectedItem);
                notifyItemChanged(n);
            }

            selectedItem = item;
            if (selectedItem != null) {
                selectedItem.selected = true;
            }

            // Notifies the row at the index found for item, so bind redraws the new choice with
            // its frame.
            int n = d.e.f_2.c(items, item);
            notifyItemChanged(n);
        }

        public NormalViewHolder(View iview) {
            super(iview);
        }
    }

    public final void clearSelection() {
        if (selectedItem != null) {
            selectedItem.selected = false;

            int n = items.indexOf(selectedItem);
            notifyItemChanged(n);
        }
    }

    /**
     * Replaces the list and redraws everything. A row's selection comes from each Photo's own
     * flag, and selectedItem is left unchanged.
     */
    public final void setData(List<? extends Photo> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder as a NormalViewHolder, so this check protects
        // the cast.
        if (holder instanceof NormalViewHolder) {
            NormalViewHolder  normalHolder = (NormalViewHolder)holder;

            Photo data = items.get(position);
            normalHolder.bind(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_photo, parent, false);
        // Inflating with the parent gives the view layout params, which are resized here so every
        // tile is a square of itemSize pixels.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = params.height = itemSize;
        view.setLayoutParams(params);
        return new NormalViewHolder(view);
    }

    public SelectPhotoListAdapter() {
        super();
        items = new ArrayList();
        Application application = DesignApplication.getInstance();
        itemSize = (DisplayUtils.getRealScreenWidth(application.getApplicationContext()) - DisplayUtils.dpToPx(8f)) / 4 - DisplayUtils.dpToPx(8f);
    }
}
