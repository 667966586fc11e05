/*
 * Shows VIP price packages as selectable cards in a second item layout, with one card selected at
 * a time. setPriceList copies the packages into the adapter's own list and redraws it without
 * changing the selection. setDefaultSelected stores a position without redrawing, so it shows on
 * screen only at the next bind, such as the redraw that setPriceList triggers. Each ViewHolder
 * sets the views' selected state by comparing its adapter position with mSelectedPosition. A tap
 * on another card moves the selection, rebinds both cards and reports the package to the listener.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.VipComboContent;

import java.util.ArrayList;
import java.util.List;

public class VipPersonalPriceListAdapter2 extends RecyclerView.Adapter<VipPersonalPriceListAdapter2.ViewHolder>
{
    private List<VipComboContent> mPriceList;
    private OnVipPersonalPriceClickListener onVipPriceClickListener;
    private int mSelectedPosition = 0;

    @Override
    public int getItemCount() {
        return mPriceList == null ? 0 : mPriceList.size();
    }

    /**
     * The position is not checked against the list; a value that matches no card, such as -1,
     * leaves no card selected.
     */
    public void setDefaultSelected(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    public void setOnPriceClickListener(OnVipPersonalPriceClickListener onVipPriceClickListener) {
        this.onVipPriceClickListener = onVipPriceClickListener;
    }

    /**
     * mSelectedPosition is kept as it is, so a default or tapped selection survives a reload. Null
     * leaves the list empty, and every row is redrawn.
     */
    public void setPriceList(List<VipComboContent> priceList) {
        if(mPriceList == null) {
            mPriceList = new ArrayList<>();
        }
        mPriceList.clear();
        if(priceList != null) {
            mPriceList.addAll(priceList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(mPriceList != null && position < mPriceList.size()) {
            VipComboContent priceData = mPriceList.get(position);
            if(priceData != null) {
                holder.bindData(priceData);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_personal_price2, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mPriceContentLayout;
        private TextView mTitleTxtView;
        private TextView mPriceTxtView;
        private TextView mDescTxtView;
        private TextView mSelectorView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mPriceContentLayout = itemView.findViewById(R.id.clayout_price_content);
            mTitleTxtView = itemView.findViewById(R.id.txt_title);
            mPriceTxtView = itemView.findViewById(R.id.txt_price);
            mDescTxtView = itemView.findViewById(R.id.txt_desc);
            mSelectorView = itemView.findViewById(R.id.txt_selector);
        }

        public void bindData(VipComboContent priceData) {
            if(priceData == null) {
                return;
            }
            if(!TextUtils.isEmpty(priceData.name)) {
                mTitleTxtView.setText(priceData.name);
            }
            // priceDesc is shown as given, with no currency formatting. An empty name or priceDesc
            // leaves the previous text in place.
            if(!TextUtils.isEmpty(priceData.priceDesc)) {
                mPriceTxtView.setText(priceData.priceDesc);
            }
            if (!TextUtils.isEmpty(priceData.descr2)) {
                mDescTxtView.setVisibility(View.VISIBLE);
                mDescTxtView.setText(priceData.descr2);
            } else {
                mDescTxtView.setVisibility(View.GONE);
            }
            // Selection is shown only through the selected state of the card, the description and
            // the selector view. Both branches set all three because recycled holders would
            // otherwise keep the last card's state.
            if(mSelectedPosition == getAdapterPosition()) {
                itemView.setSelected(true);
                mDescTxtView.setSelected(true);
                mSelectorView.setSelected(true);
            } else {
                itemView.setSelected(false);
                mDescTxtView.setSelected(false);
                mSelectorView.setSelected(false);
            }

            // The position is read at tap time, and a tap on the selected card returns before any
            // redraw. For example, with card 1 set by setDefaultSelected, tapping card 3 rebinds
            // cards 1 and 3 and passes package 3 to the listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if(mSelectedPosition == position) {
                        return;
                    }

                    int lastSelectedPos = mSelectedPosition;
                    mSelectedPosition = position;
                    // 刷新旧的和新的item界面
                    notifyItemChanged(lastSelectedPos);
                    notifyItemChanged(position);

                    if(null != onVipPriceClickListener) {
                        onVipPriceClickListener.onVipPersonalPriceItemClick(priceData);
                    }
                }
            });
        }
    }

    public interface OnVipPersonalPriceClickListener {
        void onVipPersonalPriceItemClick(VipComboContent priceData);
    }
}
