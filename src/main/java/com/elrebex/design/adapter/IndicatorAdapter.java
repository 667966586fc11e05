/*
 * Renders a row of indicator dots: count items, each a bare ImageView showing the selected or the
 * normal drawable depending on selectedIndex. Changing the selection rebinds only the old dot and
 * the new dot.
 */
package com.elrebex.design.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;

public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorViewHolder> {
    private int count = 0;
    private int selectedIndex = 0;

    @NonNull
    @Override
    public IndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        ImageView icon = new ImageView(viewGroup.getContext());
        return new IndicatorViewHolder(icon);
    }

    @Override
    public void onBindViewHolder(@NonNull IndicatorViewHolder viewHolder, int position) {
        ImageView icon = (ImageView) viewHolder.itemView;
        icon.setImageResource(selectedIndex == position ? R.drawable.indicator_home_banner_selected : R.drawable.indicator_home_banner_normal);
    }

    /**
     * Rebinds every dot but leaves selectedIndex unchanged; if it is at or past the new count, no
     * dot appears selected.
     */
    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    /**
     * For example, moving from 0 to 2 rebinds positions 0 and 2 only; setting the index already
     * held does nothing.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex == selectedIndex) {
            return;
        }

        int lastSelectedIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;

        notifyItemChanged(lastSelectedIndex);
        notifyItemChanged(selectedIndex);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    class IndicatorViewHolder extends RecyclerView.ViewHolder {
        public IndicatorViewHolder(View itemView) {
            super(itemView);
        }
    }
}
