/*
 * Shows VIP price packages as selectable cards, with one card highlighted at a time. setPriceList
 * copies the packages into the adapter's own list and moves the highlight back to the first card.
 * onBindViewHolder passes each non-null package to its ViewHolder, which fills the texts and picks
 * the highlighted or plain backgrounds by comparing its adapter position with mSelectedPosition. A
 * tap on another card moves mSelectedPosition, rebinds the old and new cards, and then reports the
 * tapped package to the listener.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

public class VipPersonalPriceListAdapter extends RecyclerView.Adapter<VipPersonalPriceListAdapter.ViewHolder>
{
    /**
     * Owned copy of the packages, created on the first setPriceList call; getItemCount returns 0
     * until then.
     */
    private List<VipComboContent> mPriceList;
    private OnVipPersonalPriceClickListener onVipPriceClickListener;
    /**
     * Adapter position of the highlighted card, shared by all ViewHolders through the outer
     * instance; it starts at 0, so the first card is highlighted before any tap.
     */
    private int mSelectedPosition = 0;

    @Override
    public int getItemCount() {
        return mPriceList == null ? 0 : mPriceList.size();
    }

    public void setOnPriceClickListener(OnVipPersonalPriceClickListener onVipPriceClickListener) {
        this.onVipPriceClickListener = onVipPriceClickListener;
    }

    /**
     * Clears and refills the adapter's list rather than keeping the caller's list, so later
     * changes to the argument do not reach the adapter; null leaves the list empty. The highlight
     * returns to position 0 and every row is redrawn.
     */
    public void setPriceList(List<VipComboContent> priceList) {
        if(mPriceList == null) {
            mPriceList = new ArrayList<>();
        }
        mPriceList.clear();
        if(priceList != null) {
            mPriceList.addAll(priceList);
        }
        mSelectedPosition = 0;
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_personal_price, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mPriceContentLayout;
        private TextView mTitleTxtView;
        private TextView mPriceTxtView;
        private TextView mAvgPriceTxtView;
        private LinearLayout mPriceDescLayout;
        private TextView mDescTxtView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mPriceContentLayout = itemView.findViewById(R.id.clayout_price_content);
            mTitleTxtView = itemView.findViewById(R.id.txt_title);
            mPriceTxtView = itemView.findViewById(R.id.txt_price);
            mAvgPriceTxtView = itemView.findViewById(R.id.txt_avg_price);
            mPriceDescLayout = itemView.findViewById(R.id.llayout_price_desc);
            mDescTxtView = itemView.findViewById(R.id.txt_desc);
        }

        /**
         * A price of exactly "0" gives a fixed text instead of a number. Otherwise the yuan sign
         * is prefixed and only that first character is sized to 17sp; for example "19.9" becomes
         * "¥19.9", with the span covering index 0 to 1.
         */
        private CharSequence formatPrice(String price) {
            if (TextUtils.equals(price, "0")) {
                return "免费";
            }
            String priceText = String.format("¥%s", price);
            Spannable spannable = new SpannableString(priceText);
            spannable.setSpan(new AbsoluteSizeSpan(QMUIDisplayHelper.sp2px(BaseApplication.getDefaultApplication(), 17)),
                    0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannable;
        }

        public void bindData(VipComboContent priceData) {
            if(priceData == null) {
                return;
            }
            // Name and price are set only when non-empty; an empty value leaves whatever text the
            // view already shows.
            if(!TextUtils.isEmpty(priceData.name)) {
                mTitleTxtView.setText(priceData.name);
            }
            if(!TextUtils.isEmpty(priceData.price)) {
                mPriceTxtView.setText(formatPrice(priceData.price));
            }
            // Empty descriptions are hidden with GONE, so they leave no blank space in the card.
            if (!TextUtils.isEmpty(priceData.descr1)) {
                mAvgPriceTxtView.setVisibility(View.VISIBLE);
                mAvgPriceTxtView.setText(priceData.descr1);
            } else {
                mAvgPriceTxtView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(priceData.descr2)) {
                mDescTxtView.setVisibility(View.VISIBLE);
                mDescTxtView.setText(priceData.descr2);
            } else {
                mDescTxtView.setVisibility(View.GONE);
            }
            // Both branches set every styled view because holders are recycled and would otherwise
            // keep the previous card's highlight.
            if(mSelectedPosition == getAdapterPosition()) {
                mPriceContentLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_6);
                mPriceDescLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_3);
                mDescTxtView.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                mPriceContentLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_4);
                mPriceDescLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_2);
                mDescTxtView.setTextColor(itemView.getResources().getColor(R.color.vip_per_text_color2));
            }

            // A new listener is attached on each bind, and it reads the position at tap time.
            // Tapping the highlighted card does nothing. For example, with card 0 highlighted,
            // tapping card 2 stores 2, rebinds 0 and 2 so both swap backgrounds, and then sends
            // package 2 to the listener.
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

    /**
     * Called with a card's package only when a tap moves the highlight to it, never for the
     * default highlight at position 0.
     */
    public interface OnVipPersonalPriceClickListener {
        void onVipPersonalPriceItemClick(VipComboContent priceData);
    }
}
