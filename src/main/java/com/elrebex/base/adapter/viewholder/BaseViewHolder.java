/*
 * Forwards taps on a RecyclerView item to its adapter: the holder listens on its own item view and
 * reports each tap as a "click" event with the bound item and its position.
 */
package com.elrebex.base.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.adapter.BaseRecyclerAdapter;

/**
 * ViewHolder 基类
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private BaseRecyclerAdapter adapter;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    /**
     * Must be called before the item can be clicked, because onClick reads this adapter directly.
     */
    public void setAdapter(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // Only taps on the item view itself are forwarded; any other view given this listener is
        // ignored.
        if (v == itemView) {
            adapter.onItemEventNotify(this, "click", v, adapter.getItem(position), position);
        }
    }
}
