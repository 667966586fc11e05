/*
 * Feeds a RecyclerView grid of gallery thumbnails and tracks one selected entry. Every cell is
 * forced to the same square size, computed once from the screen width. The adapter owns its list
 * of beans, which setItems, addItems and clearItems replace, extend or empty, each followed by a
 * full refresh. Selection is kept in two places: the adapter's selectedItem and each bean's
 * isSelected flag. A holder's select() moves the selection and asks for rebinds of the old and new
 * rows, and bind() reads the flag to draw or remove the highlight border.
 */
package com.elrebex.design.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.image.PlaceholderProvider;
import com.elrebex.design.util.DensityUtil;
import com.elrebex.design.util.ImageUrlUtils;
import com.elrebex.design.response.GalleryModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public final class WallpaperMoreListAdapter extends RecyclerView.Adapter<WallpaperMoreListAdapter.WallpaperMoreListHolder> {
    private ArrayList<GalleryModel.ListBean> items = new ArrayList<>();
    private final int itemSize;
    /**
     * The bean whose isSelected flag the adapter last set; select() reads it to unflag and redraw
     * the previous highlight before moving on.
     */
    private GalleryModel.ListBean selectedItem;

    public WallpaperMoreListAdapter() {
        super();
        // Square cell size for a three-column grid
        int w = DensityUtil.getScreenWidth(DesignApplication.getInstance().getApplicationContext());
        int padding = DensityUtil.dpToPx(8);
        int rightPadding = DensityUtil.dpToPx(105);
        // The screen width, minus 105dp of right margin and one 8dp gap, is split into three, and
        // each cell then loses another gap; integer division drops any remainder. If dpToPx scaled
        // by 3, a 1080px screen would give (1080 - 315 - 24) / 3 - 24 = 247 - 24 = 223px.
        itemSize = (w - rightPadding - padding) / 3 - padding;
    }

    public final void addItems(List<? extends GalleryModel.ListBean> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    public final void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public final void clearSelection() {
        GalleryModel.ListBean listBean = selectedItem;
        if (listBean != null) {
            // Clearing the flag alone does not redraw anything, so the row is rebound by position
            // and bind() drops its border.
            listBean.isSelected = false;

            ArrayList<GalleryModel.ListBean> arrayList = items;
            int position = arrayList.indexOf(listBean);

            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final GalleryModel.ListBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public WallpaperMoreListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper_more_list, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Overrides whatever size the inflated layout declares, so every cell is the same itemSize
        // square.
        params.height = params.width = itemSize;
        view.setLayoutParams(params);

        return new WallpaperMoreListHolder(view);
    }

    @Override
    public void onBindViewHolder(WallpaperMoreListHolder holder, int position) {
        GalleryModel.ListBean item = items.get(position);

        GalleryModel.ListBean data = item;
        holder.bind(data);
    }

    public final void setItems(List<? extends GalleryModel.ListBean> data) {
        items.clear();
        items.addAll(data);
        this.notifyDataSetChanged();
    }

    public final class WallpaperMoreListHolder extends RecyclerView.ViewHolder {
        private final int imageWidth;
        private final int imageHeight;
        private GalleryModel.ListBean bean;

        public WallpaperMoreListHolder(View view) {
            super(view);

            // Fixed pixel dimensions passed to the thumbnail URL builder, independent of the
            // on-screen itemSize.
            imageWidth = 163;
            imageHeight = 163;
        }

        public final void bind(GalleryModel.ListBean data) {
            int selectedPadding;

            bean = data;
            String imageUrl = ImageUrlUtils.getThumbnailUrl(data.getImgUrl(), imageWidth, imageHeight, 90);
            Glide.with(itemView).load(imageUrl).apply(((RequestOptions) (new RequestOptions()).centerCrop()).placeholder(PlaceholderProvider.getPlaceholder())).into((ImageView) itemView.findViewById(R.id.ivPreview));

            // Both branches set padding and background, because a recycled holder may still carry
            // the look of a previously bound bean.
            if (data.isSelected) {
                selectedPadding = DensityUtil.dpToPx(6);
                itemView.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
                itemView.setBackgroundResource(R.drawable.selected_rect_border);
            } else {
                itemView.setPadding(0, 0, 0, 0);
                itemView.setBackground((Drawable) null);
            }

        }

        public final void select() {
            // The previous highlight is unflagged and its row rebound first, so after the call
            // only this path's new bean is flagged. Selecting the same bean again unflags it,
            // reflags it and notifies its row twice.
            if (selectedItem != null) {
                GalleryModel.ListBean listBean = selectedItem;
                if (listBean != null) {
                    listBean.isSelected = false;
                }

                ArrayList<GalleryModel.ListBean> arrayList = items;
                GalleryModel.ListBean previousItem = selectedItem;
                int previousPosition = arrayList.indexOf(previousItem);

                notifyItemChanged(previousPosition);
            }
            selectedItem = bean;
            GalleryModel.ListBean currentItem = bean;
            if (currentItem != null) {
                currentItem.isSelected = true;
            }

            // indexOf uses equals, so the first element equal to the bean decides which row is
            // refreshed.
            int position = items.indexOf(selectedItem);

            notifyItemChanged(position);
        }
    }
}
