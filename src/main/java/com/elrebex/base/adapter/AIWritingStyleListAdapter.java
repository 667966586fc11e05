/*
 * Renders style names as chips with exactly one highlighted position, drawn with one background
 * and white text, while the others use another background and dark text. A click on a different
 * chip moves the highlight by rebinding only the old and new rows, then reports the name to the
 * listener. setStyleList replaces the names and resets the highlight to the first row.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;

import java.util.ArrayList;
import java.util.List;

public class AIWritingStyleListAdapter extends RecyclerView.Adapter<AIWritingStyleListAdapter.ViewHolder>
{
    private List<String> mStyleList;
    private OnAIWritingStyleClickListener mListener;
    /**
     * Starts at 0 so the first chip is highlighted by default, and is reset to 0 by every
     * setStyleList.
     */
    private int mSelectedPosition = 0;

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mStyleNameTxtView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mStyleNameTxtView = itemView.findViewById(R.id.txt_style_name);
        }

        public void bindData(String styleName)
        {
            if(TextUtils.isEmpty(styleName)) {
                return;
            }

            mStyleNameTxtView.setText(styleName);

            // Compares with the holder's current adapter position, so a recycled holder takes the
            // look of the row it now shows.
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
                    int lastSelectedPosition = mSelectedPosition;
                    mSelectedPosition = position;
                    // Both rows must be rebound: the old one to drop its highlight and the new one
                    // to gain it.
                    notifyItemChanged(lastSelectedPosition);
                    notifyItemChanged(position);

                    if(mListener != null) {
                        mListener.onAIWritingStyleItemClick(styleName);
                    }
                }
            });
        }
    }

    public interface OnAIWritingStyleClickListener
    {
        void onAIWritingStyleItemClick(String styleName);
    }

    /**
     * A null list clears all chips; the highlight still returns to 0 even when the list is empty.
     */
    public void setStyleList(List<String> styleList)
    {
        if(mStyleList == null) {
            mStyleList = new ArrayList<>();
        }

        mStyleList.clear();

        if(styleList != null) {
            mStyleList.addAll(styleList);
        }
        mSelectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setOnAIWritingStyleClickListener(OnAIWritingStyleClickListener listener)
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
        if(mStyleList == null || position >= mStyleList.size()) {
            return;
        }

        String styleName = mStyleList.get(position);
        if(TextUtils.isEmpty(styleName)) {
            return;
        }
        holder.bindData(styleName);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_writing_style, parent, false);
        return new ViewHolder(view);
    }
}
