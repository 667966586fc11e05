/*
 * Shows a list of image URLs, each row filling its parent with one image. Images load through
 * Glide with memory and disk caching turned off, a shared placeholder and
 * TransparentTransformation, so every bind fetches from the source again.
 */
package com.elrebex.design.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.glide.PlaceholderProvider;
import com.elrebex.design.glide.TransparentTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {
    private List<String> imageUrls;

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // item的根布局
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, null, false);
        // Inflating with a null parent drops the root's XML layout params, so they are set here to
        // fill the parent.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // Out-of-range positions leave the holder untouched; empty URLs clear its image.
        if (imageUrls == null || position >= imageUrls.size()) {
            return;
        }

        String imageUrl = imageUrls.get(position);
        if (TextUtils.isEmpty(imageUrl)) {
            if (holder.imageView != null) {
                // Clearing cancels any load still pending from this holder's previous position, so
                // a recycled row cannot later show an old image.
                Glide.with(holder.itemView).clear(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }
            return;
        }

        holder.loadImage(imageUrl);
    }

    /**
     * Keeps the caller's list itself and rebinds all rows; null empties the list.
     */
    public void setImageUrls(List<String> imageUrls){
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
        }

        public void loadImage(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            if (imageView != null) {
                // Memory cache is skipped and the disk strategy is NONE, so each bind downloads
                // and transforms the image again.
                Glide.with(itemView).load(url)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(PlaceholderProvider.placeholderDrawable())
                        .transform(new TransparentTransformation())
                        .into(imageView);
            }
        }
    }
}
