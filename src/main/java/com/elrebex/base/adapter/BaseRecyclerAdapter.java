/*
 * Base adapter whose holders get a reference to the adapter when created, so they can report item
 * events back through onItemEventNotify to a single listener. Subclasses supply holders through
 * getViewHolder and items through getItem; "click" and "delete" are the event names provided as
 * constants.
 */
package com.elrebex.base.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.adapter.viewholder.BaseViewHolder;

public abstract class BaseRecyclerAdapter<T extends BaseViewHolder> extends RecyclerView.Adapter<T> {
    public static final String EVENT_ITEM_CLICK = "click";
    public static final String EVENT_ITEM_DELETE = "delete";
    protected OnItemEventListener mOnItemEventListener;

    /**
     * Final, so every event passes the null check; with no listener set the event is dropped.
     */
    public final void onItemEventNotify(RecyclerView.ViewHolder holder, String event, View view,
                                        Object item, int position) {
        if (mOnItemEventListener != null) {
            mOnItemEventListener.onItemEventNotify(holder, event, view, item, position);
        }
    }

    public abstract Object getItem(int position);

    public interface OnItemEventListener {
        void onItemEventNotify(RecyclerView.ViewHolder holder, String event, View view,
                               Object item, int position);
    }

    public void setOnItemEventListener(OnItemEventListener listener) {
        mOnItemEventListener = listener;
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Subclasses build holders in getViewHolder instead of overriding onCreateViewHolder, so
        // that setAdapter is always called on each new holder.
        T holder = getViewHolder(parent, viewType);
        holder.setAdapter(this);
        return holder;
    }

    /**
     * 在onCreateViewHolder中调用此方法来获取ViewHolder
     * 返回的ViewHolder会调用setAdapter方法
     */
    public abstract T getViewHolder(@NonNull ViewGroup parent, int viewType);
}
