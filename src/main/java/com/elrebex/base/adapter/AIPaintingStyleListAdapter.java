/*
 * Holds a list of painting styles and one selected index, highlighting the cell whose adapter
 * position matches the index. A tap on another cell calls setSelectedPosition, which redraws the
 * previous and new cells, then passes the tapped style to the listener. setStyleList replaces the
 * list and selects its first entry.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIPaintingStyleDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of AI painting styles, shown by name like the AI writing styles.
 */
public class AIPaintingStyleListAdapter extends RecyclerView.Adapter<AIPaintingStyleListAdapter.ViewHolder>
{
    /**
     * Null until setStyleList; the count and the lookups treat null as empty.
     */
    private List<AIPaintingStyleDetail> mStyleList;
    private OnAIPaintingStyleClickListener mListener;
    /**
     * Index into mStyleList, 0 before any list is set and after each setStyleList.
     */
    private int mSelectedPosition = 0;

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mStyleNameTxtView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mStyleNameTxtView = itemView.findViewById(R.id.txt_style_name);
        }

        public void bindData(AIPaintingStyleDetail styleDetail)
        {
            mStyleNameTxtView.setText(styleDetail.name);

            // Both branches set background and text color, since a recycled cell may still carry
            // the other state.
            if(mSelectedPosition == getAdapterPosition()){
                itemView.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_5);
                mStyleNameTxtView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                itemView.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_13);
                mStyleNameTxtView.setTextColor(Color.parseColor("#333333"));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // 相同的不处理
                    if(mSelectedPosition == position) {
                        return;
                    }
                    // The redraws are requested before the listener runs, so the listener already
                    // sees the new selection.
                    setSelectedPosition(position);

                    if(mListener != null) {
                        mListener.onAIPaintingStyleItemClick(styleDetail);
                    }
                }
            });
        }
    }

    public interface OnAIPaintingStyleClickListener
    {
        void onAIPaintingStyleItemClick(AIPaintingStyleDetail styleDetail);
    }

    /**
     * Every new list starts with its first item selected.
     */
    public void setStyleList(List<AIPaintingStyleDetail> styleList)
    {
        // A fresh list each time, so the caller's list can change afterwards without affecting the
        // adapter.
        mStyleList = new ArrayList<>();
        if(styleList != null) {
            mStyleList.addAll(styleList);
        }
        mSelectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position)
    {
        int lastSelectedPosition = mSelectedPosition;
        mSelectedPosition = position;
        // The old position is redrawn without a range check; a tap on the selected cell returns
        // before reaching here, so old and new differ on that path.
        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(position);
    }

    public AIPaintingStyleDetail getStyleDetailByPosition(int position)
    {
        if(mStyleList == null || position < 0 || position >= mStyleList.size()) {
            return null;
        }
        return mStyleList.get(position);
    }

    /**
     * Returns -1 when no style has this id.
     */
    public int positionById(int styleId)
    {
        // Linear scan guarded against a null list; with repeated ids the first position is
        // returned.
        for(int i = 0; mStyleList != null && i < mStyleList.size(); i++) {
            if(mStyleList.get(i).styleId == styleId) {
                return i;
            }
        }
        return -1;
    }

    public void setOnAIPaintingStyleClickListener(OnAIPaintingStyleClickListener listener)
    {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mStyleList == null ? 0 : mStyleList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        // Positions outside the list bind nothing, leaving the recycled cell's views and click
        // handler from its last bind.
        AIPaintingStyleDetail styleDetail = getStyleDetailByPosition(position);
        if(styleDetail != null) {
            holder.bindData(styleDetail);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the writing-style cell layout, so that layout must hold txt_style_name for the
        // holder to find it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_writing_style, parent, false);
        return new ViewHolder(view);
    }
}
