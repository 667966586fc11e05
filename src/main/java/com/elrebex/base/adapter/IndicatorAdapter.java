/*
 * Draws a row of page-indicator dots, one plain ImageView per position, with the selected position
 * using bg_circle_2 and the rest bg_circle. setIndicateCount sets how many dots exist and rebinds
 * all of them, while setIndicatePosition moves the highlight by rebinding only the old and new
 * dots.
 */
package com.elrebex.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;

public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.ViewHolder>
{
    private int mIndicateCount = 0;
    private int mIndicatePosition = 0;

    @Override
    public int getItemCount()
    {
        return mIndicateCount;
    }

    public void setIndicateCount(int indicateCount)
    {
        mIndicateCount = indicateCount;
        notifyDataSetChanged();
    }

    public void setIndicatePosition(int indicatePosition)
    {
        // Moving from position 0 to 2 notifies items 0 and 2 only; setting the current position
        // again does nothing.
        if (mIndicatePosition == indicatePosition)
        {
            return;
        }
        int oldPosition = mIndicatePosition;
        mIndicatePosition = indicatePosition;
        notifyItemChanged(oldPosition);
        notifyItemChanged(indicatePosition);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        // The item view is the ImageView built in onCreateViewHolder, so the cast holds for every
        // holder this adapter creates.
        ImageView indicateImgView = (ImageView) holder.itemView;
        indicateImgView.setImageResource(mIndicatePosition == position ? R.drawable.bg_circle_2 : R.drawable.bg_circle);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        ImageView imageView = new ImageView(parent.getContext());
        return new ViewHolder(imageView);
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {

        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}
