/*
 * Shows template dimensions as square tiles. A normal tile shows an image loaded with Glide and a
 * name. The entry whose templateCommonId is -1 shows only a custom-size container. Callers supply
 * the data through setDimensions and the tile edge through setItemSize, and both calls redraw all
 * rows. Clicks go to the OnDimensionListener, split between onDimensionClick and onCustomClick by
 * the same id check.
 */
package com.elrebex.design.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.image.PlaceholderUtils;
import com.elrebex.design.model.DesignTemplateDimension;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class TemplateDimensionListAdapter extends RecyclerView.Adapter<TemplateDimensionListAdapter.DimensionViewHolder> {
    /**
     * Edge length of each tile in pixels. It stays 0 until setItemSize is called, so tiles bound
     * before then get zero width and height.
     */
    private int itemSize = 0;
    private List<DesignTemplateDimension> dimensions;
    private OnDimensionListener listener;

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not appear here. A null argument leaves the list empty.
     */
    public void setDimensions(List<DesignTemplateDimension> dimensions){
        if (this.dimensions == null) {
            this.dimensions = new ArrayList<>();
        }

        this.dimensions.clear();
        if (dimensions != null) {
            this.dimensions.addAll(dimensions);
        }

        notifyDataSetChanged();
    }

    public void setItemSize(int itemSize){
        this.itemSize = itemSize;
        notifyDataSetChanged();
    }

    public void setOnTemplateDimensionListener(OnDimensionListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public DimensionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_template_dimension_list_item, parent, false);
        return new DimensionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DimensionViewHolder holder, int position) {
        if (dimensions == null || position >= dimensions.size()) {
            return;
        }

        DesignTemplateDimension dimension = dimensions.get(position);
        if (dimension == null) {
            return;
        }

        holder.bind(dimension);
    }

    @Override
    public int getItemCount() {
        return dimensions == null ? 0 : dimensions.size();
    }

    class DimensionViewHolder extends RecyclerView.ViewHolder{
        private ConstraintLayout container;
        private ImageView imageView;
        private TextView nameView;

        public DimensionViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            imageView = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.nameView);
        }

        public void bind(DesignTemplateDimension dimension){
            if (dimension == null) {
                return;
            }

            // A templateCommonId of -1 marks the custom-size entry
            if (-1L == dimension.templateCommonId) {
                // The visibility of all three views is set in both branches, because a recycled
                // holder may have shown the other kind of entry.
                container.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
                // Only the visible view is sized. The size is applied on every bind so that a
                // change made through setItemSize reaches existing rows.
                ViewGroup.LayoutParams lp = container.getLayoutParams();
                lp.width = itemSize;
                lp.height = itemSize;
                container.setLayoutParams(lp);
            } else {
                container.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.width = itemSize;
                lp.height = itemSize;
                imageView.setLayoutParams(lp);
                if (!TextUtils.isEmpty(dimension.imgUrl)) {
                    Glide.with(itemView)
                         .load(dimension.imgUrl)
                         .placeholder(PlaceholderUtils.placeholderDrawable())
                         .into(imageView);
                } else {
                    // Clearing removes any image or pending load left over from the item this view
                    // showed before.
                    Glide.with(itemView).clear(imageView);
                }

                if (!TextUtils.isEmpty(dimension.name)) {
                    nameView.setText(dimension.name);
                } else {
                    // Setting null empties the text instead of leaving the old name of a recycled
                    // row.
                    nameView.setText(null);
                }
            }

            // A new listener is set on each bind so that the click refers to the dimension bound
            // last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (-1L == dimension.templateCommonId) {
                            listener.onCustomClick();
                        } else {
                            listener.onDimensionClick(dimension);
                        }
                    }
                }
            });
        }
    }

    /**
     * onCustomClick handles the -1 entry and receives no item; onDimensionClick receives every
     * other entry.
     */
    public interface OnDimensionListener{
        void onDimensionClick(DesignTemplateDimension dimension);
        void onCustomClick();
    }
}
