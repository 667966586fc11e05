/*
 * Keeps a list of ratio entries and one selected index, and draws an entry highlighted when its
 * adapter position equals that index. A tap on an unselected cell moves the index through
 * setSelectedPosition, which redraws the old and new cells, then tells the listener.
 * insertRatioInfo and removeRatioInfo shift the index so it keeps pointing at the same entry,
 * while setRatioList resets it to the first entry.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIPaintingRatioDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of picture ratios, each an icon over its name. The selection is a position
 * and follows its item when items are inserted or removed before it.
 */
public class AIPaintingRatioListAdapter extends RecyclerView.Adapter<AIPaintingRatioListAdapter.ViewHolder>
{
    private List<AIPaintingRatioDetail> mRatioList = new ArrayList<>();
    private OnAIPaintingRatioClickListener mListener;
    /**
     * Index into mRatioList, or -1 when the selected entry was removed.
     */
    private int mSelectedPosition = 0;

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView mIconImgView;
        private TextView mNameTxtView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mIconImgView = itemView.findViewById(R.id.imgv_ratio_icon);
            mNameTxtView = itemView.findViewById(R.id.txt_ratio_name);
        }

        public void bindData(AIPaintingRatioDetail ratioDetail)
        {
            mIconImgView.setImageBitmap(ratioDetail.icon);
            mNameTxtView.setText(ratioDetail.name);

            // Both branches set background and text color, since a recycled cell may still carry
            // the other state.
            if(mSelectedPosition == getAdapterPosition()){
                itemView.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_5);
                mNameTxtView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                itemView.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_13);
                mNameTxtView.setTextColor(Color.parseColor("#333333"));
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
                    // sees the new selection; the entry it receives is the one captured when this
                    // cell was bound.
                    setSelectedPosition(position);

                    if(mListener != null) {
                        mListener.onAIPaintingRatioItemClick(ratioDetail);
                    }
                }
            });
        }
    }

    public interface OnAIPaintingRatioClickListener
    {
        void onAIPaintingRatioItemClick(AIPaintingRatioDetail ratioDetail);
    }

    /**
     * Every new list starts with its first item selected.
     */
    public void setRatioList(List<AIPaintingRatioDetail> ratioList)
    {
        mRatioList.clear();
        if(ratioList != null) {
            mRatioList.addAll(ratioList);
        }
        // Reset even for an empty list, in which case no cell matches index 0.
        mSelectedPosition = 0;
        notifyDataSetChanged();
    }

    public void insertRatioInfo(int index, AIPaintingRatioDetail ratioDetail)
    {
        // An index equal to the size appends at the end; anything outside 0 to size is ignored
        // without notifying.
        if(index < 0 || index > mRatioList.size()) {
            return;
        }
        mRatioList.add(index, ratioDetail);
        // An insert at or before the selection pushes it down: with entry 2 selected, an insert at
        // 1 or 2 makes it 3, while an insert at 3 leaves it 2.
        if(mSelectedPosition >= index) {
            mSelectedPosition++;
        }
        notifyItemInserted(index);
    }

    /**
     * Removing the selected item leaves nothing selected.
     */
    public void removeRatioInfo(int position)
    {
        if(position < 0 || position >= mRatioList.size()) {
            return;
        }
        mRatioList.remove(position);
        if(mSelectedPosition == position) {
            mSelectedPosition = -1;
        } else if(mSelectedPosition > position) {
            mSelectedPosition--;
        }
        notifyItemRemoved(position);
    }

    public void setSelectedPosition(int position)
    {
        int lastSelectedPosition = mSelectedPosition;
        mSelectedPosition = position;
        // The old cell is redrawn only when there was a selection, as -1 is not a valid position.
        if(lastSelectedPosition >= 0) {
            notifyItemChanged(lastSelectedPosition);
        }
        notifyItemChanged(position);
    }

    public AIPaintingRatioDetail getRatioDetailByPosition(int position)
    {
        if(position < 0 || position >= mRatioList.size()) {
            return null;
        }
        return mRatioList.get(position);
    }

    /**
     * Returns -1 when no ratio has this id.
     */
    public int positionById(int ratioId)
    {
        // Linear scan; with repeated ids the first position is returned.
        for(int i = 0; i < mRatioList.size(); i++) {
            if(mRatioList.get(i).id == ratioId) {
                return i;
            }
        }
        return -1;
    }

    public void setOnAIPaintingRatioClickListener(OnAIPaintingRatioClickListener listener)
    {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mRatioList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        holder.bindData(mRatioList.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_painting_ratio, parent, false);
        return new ViewHolder(view);
    }
}
