/*
 * Shows textures as fixed-size square tiles, each with a background colour and a preview image
 * loaded with Glide, and marks one tile as selected. The tile edge is computed once from the
 * screen width when the adapter is created. It is applied to each view in onCreateViewHolder, and
 * getItemSize exposes it to callers. Data comes in through setTextures or addTextures, and
 * setSelectedIndex moves the selection by rebinding the old and new tiles.
 */
package com.elrebex.design.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.response.TextureModel;
import com.elrebex.design.util.ColorUtils;
import com.elrebex.design.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public final class TextureListAdapter extends RecyclerView.Adapter<TextureListAdapter.TextureViewHolder> {
    private final ArrayList<TextureModel> textures = new ArrayList();
    private int itemSize;
    /**
     * Starts at 0, so the first texture is drawn as selected until setSelectedIndex is called.
     */
    private int selectedIndex;

    public TextureListAdapter() {
        // This value is overwritten right away by computeItemSize.
        this.itemSize = DisplayUtils.dpToPx(43.0f);
        computeItemSize();
    }

    // Fits eight items in a row between the side margins and item spacing
    private void computeItemSize() {
        // Uses integer division. For example, on a screen 1080 px wide where dpToPx gives 40 for
        // 13.5 and 8 for 2.5, the size is (1080 - (80 + 72)) / 8 = 116, with any remainder
        // dropped.
        this.itemSize = (DisplayUtils.getScreenWidth(DesignApplication.getInstance()) - ((DisplayUtils.dpToPx(13.5f) * 2) + (DisplayUtils.dpToPx(2.5f) * 9))) / 8;
    }

    /**
     * Appends after the current textures; setTextures replaces them instead.
     */
    public final void addTextures(List<? extends TextureModel> data) {
        this.textures.addAll(data);
        notifyDataSetChanged();
    }

    public final TextureModel getTexture(int position) {
        return this.textures.get(position);
    }

    public final int getItemSize() {
        return this.itemSize;
    }

    @Override
    public void onBindViewHolder(TextureViewHolder holder, int position) {
        holder.bind(this.textures.get(position));
    }

    @Override
    public int getItemCount() {
        return this.textures.size();
    }

    @Override
    public TextureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_texture_list_item, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Sizing the view here rather than in bind works because itemSize is set only in the
        // constructor.
        layoutParams.width = this.itemSize;
        layoutParams.height = this.itemSize;
        view.setLayoutParams(layoutParams);
        return new TextureViewHolder(view);
    }

    public final void setSelectedIndex(int index) {
        int lastSelectedIndex = this.selectedIndex;
        this.selectedIndex = index;
        // Rebinds both the old and the new tile so that the padding and the selected state move
        // between them.
        notifyItemChanged(lastSelectedIndex);
        notifyItemChanged(this.selectedIndex);
    }

    public final void setTextures(List<? extends TextureModel> data) {
        this.textures.clear();
        this.textures.addAll(data);
        notifyDataSetChanged();
    }

    public final class TextureViewHolder extends RecyclerView.ViewHolder {
        public TextureViewHolder(View itemView) {
            super(itemView);
        }

        public final void bind(TextureModel data) {
            // The preview image is preferred, with the full image URL as the fallback.
            String previewUrl = data.getPreviewImgUrl() != null ? data.getPreviewImgUrl() : data.getImgUrl();
            String bgColor = data.getBgColor();
            View view = this.itemView;
            ((CardView) view.findViewById(R.id.viewTexture)).setCardBackgroundColor(ColorUtils.parseHexColor(bgColor));
            // With no URL at all, a placeholder icon is shown inset by 7dp. The other branch
            // resets the padding to 0 because views are recycled.
            if (previewUrl == null) {
                int padding = DisplayUtils.dpToPx(7.0f);
                View view2 = this.itemView;
                ((ImageView) view2.findViewById(R.id.imageView)).setPadding(padding, padding, padding, padding);
                RequestBuilder<Drawable> apply = Glide.with(this.itemView).load(Integer.valueOf(R.drawable.ic_no_texture)).apply(new RequestOptions().centerCrop());
                View view3 = this.itemView;
                apply.into((ImageView) view3.findViewById(R.id.imageView));
            } else {
                View view4 = this.itemView;
                ((ImageView) view4.findViewById(R.id.imageView)).setPadding(0, 0, 0, 0);
                RequestBuilder<Drawable> apply2 = Glide.with(this.itemView).load(previewUrl).apply(new RequestOptions().centerCrop());
                View view5 = this.itemView;
                apply2.into((ImageView) view5.findViewById(R.id.imageView));
            }
            // The selected tile gets 4dp padding and the selected state, while other tiles get 1dp
            // and no selected state. Both values are set on every bind because views are recycled.
            if (getAdapterPosition() == TextureListAdapter.this.selectedIndex) {
                int padding2 = DisplayUtils.dpToPx(4.0f);
                this.itemView.setPadding(padding2, padding2, padding2, padding2);
                View view6 = this.itemView;
                view6.setSelected(true);
                return;
            }
            int padding3 = DisplayUtils.dpToPx(1.0f);
            this.itemView.setPadding(padding3, padding3, padding3, padding3);
            View view7 = this.itemView;
            view7.setSelected(false);
        }
    }
}
