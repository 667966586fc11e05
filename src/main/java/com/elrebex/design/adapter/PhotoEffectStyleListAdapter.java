/*
 * Lists photo-effect styles as 55 dp square tiles with single selection. A style whose styleId is
 * -1 shows a "none" icon instead of a preview image. selectedPosition (-1 for none) decides which
 * tile shows a border. A tap moves the selection, rebinds the old and new tiles, and reports the
 * style to OnStyleSelectListener. setSelectedPosition moves the border from code without calling
 * the listener. The style list is adapter-owned, and setStyles and appendStyles copy into it.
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
import com.elrebex.design.model.EditStyleContent;
import com.elrebex.design.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class PhotoEffectStyleListAdapter extends RecyclerView.Adapter<PhotoEffectStyleListAdapter.StyleViewHolder> {
    private List<EditStyleContent> styles;
    /**
     * Adapter position of the selected tile, or -1 when none is selected; it is not reset when the
     * list changes.
     */
    private int selectedPosition = -1;
    private OnStyleSelectListener styleListener;

    class StyleViewHolder extends RecyclerView.ViewHolder {
        ImageView noneIcon = null;
        ImageView previewImage = null;
        View selectionBorder = null;

        public StyleViewHolder( @NonNull View itemView) {
            super(itemView);

            noneIcon = itemView.findViewById(R.id.iv_none);
            previewImage = itemView.findViewById(R.id.iv_preview);
            selectionBorder = itemView.findViewById(R.id.view_selection_border);
        }

        public void bindStyle(EditStyleContent style) {
            if (style == null) {
                return;
            }

            // styleId -1 marks the "none" entry: its icon is shown and the preview is hidden.
            if (-1 == style.styleId) {
                noneIcon.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
            } else {
                noneIcon.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(style.previewImgUrl)) {
                    // Previews skip the memory cache but use the AUTOMATIC disk cache, so repeat
                    // binds can come from disk.
                    RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    Glide.with(itemView).load(style.previewImgUrl).apply(requestOptions).into(previewImage);
                } else {
                    // Clearing stops a recycled tile from keeping a preview from its previous
                    // style.
                    Glide.with(itemView).clear(previewImage);
                }
            }

            // The border is drawn when the holder's current position equals selectedPosition.
            selectionBorder.setVisibility(selectedPosition == getAdapterPosition() ? View.VISIBLE : View.GONE);

            // Replaced on every bind so that the tap reports the style bound now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int lastSelectedPosition = selectedPosition;
                    // Assigned before the comparison, so tapping the already-selected tile changes
                    // nothing and fires no callback.
                    selectedPosition = getAdapterPosition();
                    if (selectedPosition == lastSelectedPosition) {
                        return;
                    }

                    // With no previous selection (-1), only the newly selected tile is rebound.
                    if (lastSelectedPosition != -1) {
                        notifyItemChanged(lastSelectedPosition);
                    }
                    notifyItemChanged(selectedPosition);

                    if (styleListener != null) {
                        styleListener.onStyleSelected(style);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with the parent so layout params exist, then forced to a 55 dp square whatever
        // the XML size is.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_edit_style_item, viewGroup, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = DisplayUtils.dpToPx(55.0f);
        layoutParams.height = DisplayUtils.dpToPx(55.0f);
        itemView.setLayoutParams(layoutParams);
        return new StyleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull StyleViewHolder viewHolder, int position) {
        if (styles == null || position >= styles.size()) {
            return;
        }

        EditStyleContent style = styles.get(position);
        if (style != null) {
            viewHolder.bindStyle(style);
        }
    }

    @Override
    public int getItemCount() {
        return styles == null ? 0 : styles.size();
    }

    /**
     * Inserts after the existing items, e.g. 10 styles plus 4 more fills positions 10–13. Null
     * adds nothing and sends no notification, but the list is still created.
     */
    public void appendStyles(List<EditStyleContent> styles) {
        if (this.styles == null) {
            this.styles = new ArrayList<>();
        }

        int startPosition = this.styles.size();
        if (styles != null) {
            this.styles.addAll(styles);
            notifyItemRangeInserted(startPosition, styles.size());
        }
    }

    /**
     * Replaces the contents of the adapter-owned list; null leaves it empty. selectedPosition is
     * kept, so it now points into the new list.
     */
    public void setStyles(List<EditStyleContent> styles) {
        if (this.styles == null) {
            this.styles = new ArrayList<>();
        }
        this.styles.clear();

        if (styles != null) {
            this.styles.addAll(styles);
        }
        notifyDataSetChanged();
    }

    /**
     * Only in-range old and new positions are rebound, so passing -1 clears the border without
     * touching other tiles. The listener is not called.
     */
    public void setSelectedPosition(int selectedPosition) {
        int lastSelectedPosition = this.selectedPosition;
        if (lastSelectedPosition == selectedPosition) {
            return;
        }

        this.selectedPosition = selectedPosition;
        if (styles != null && lastSelectedPosition >= 0 && lastSelectedPosition < styles.size()) {
            notifyItemChanged(lastSelectedPosition);
        }

        if (styles != null && this.selectedPosition >= 0 && this.selectedPosition < styles.size()) {
            notifyItemChanged(this.selectedPosition);
        }
    }

    public void setOnPhotoEffectStyleListener(OnStyleSelectListener styleListener) {
        this.styleListener = styleListener;
    }

    public interface OnStyleSelectListener {
        void onStyleSelected(EditStyleContent style);
    }
}
