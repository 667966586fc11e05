/*
 * Lists enterprise VIP price plans and tracks one selected row by adapter position, starting at 0
 * and reset to 0 whenever the list is replaced. Binding fills the title, average price and price
 * text. An optional JSON string in ext can add two promotional lines and a price unit. Selected
 * and unselected rows use different backgrounds and description colors. A click moves the
 * selection, refreshes the old and new rows so each redraws its own style, and passes the tapped
 * plan to the listener.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class VipEnterprisePriceListAdapter extends RecyclerView.Adapter<VipEnterprisePriceListAdapter.ViewHolder> {
    private List<VipComboContent> mPriceList;
    private OnVipEnterprisePriceClickListener onVipPriceClickListener;
    /**
     * Defaults to the first row, so the first plan appears selected before any click.
     */
    private int mSelectedPosition = 0;

    @Override
    public int getItemCount() {
        return mPriceList == null ? 0 : mPriceList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mPriceContentLayout;
        private TextView mTitleTxtView;
        private TextView mPriceTxtView;
        private TextView mAvgPriceTxtView;
        private LinearLayout mPriceDescLayout;
        private TextView mDesc1TxtView;
        private TextView mDesc2TxtView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mPriceContentLayout = itemView.findViewById(R.id.clayout_price_content);
            mTitleTxtView = itemView.findViewById(R.id.txt_title);
            mPriceTxtView = itemView.findViewById(R.id.txt_price);
            mAvgPriceTxtView = itemView.findViewById(R.id.txt_avg_price);
            mPriceDescLayout = itemView.findViewById(R.id.llayout_price_desc);
            mDesc1TxtView = itemView.findViewById(R.id.txt_desc1);
            mDesc2TxtView = itemView.findViewById(R.id.txt_desc2);
        }

        /**
         * A price of exactly "0" returns the free label without spans. Otherwise the yuan sign and
         * any unit are set to 17sp, while the digits keep the TextView's size. For example, price
         * "199" with unit "/yr" gives "¥199/yr", with spans over 0..1 and 4..7.
         */
        private CharSequence formatPrice(String price, String unit) {
            if (TextUtils.equals(price, "0")) {
                // 免费
                return "免费";
            }

            String priceText = "¥" + price;
            if (!TextUtils.isEmpty(unit)) {
                priceText += unit;
            }

            SpannableString spannableString = new SpannableString(priceText);
            // ¥字号缩小
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(QMUIDisplayHelper.sp2px(BaseApplication.getDefaultApplication(), 17));
            spannableString.setSpan(absoluteSizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // 单位字号缩小
            if (!TextUtils.isEmpty(unit)) {
                absoluteSizeSpan = new AbsoluteSizeSpan(QMUIDisplayHelper.sp2px(BaseApplication.getDefaultApplication(), 17));
                // The unit span is counted back from the end, since the unit is always appended
                // last.
                spannableString.setSpan(absoluteSizeSpan, spannableString.length() - unit.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            return spannableString;
        }

        public void bindData(VipComboContent vipComboContent) {
            if(vipComboContent == null) {
                return;
            }

            // 标题
            if (!TextUtils.isEmpty(vipComboContent.name)) {
                mTitleTxtView.setText(vipComboContent.name);
            }

            // 平均价格
            if (!TextUtils.isEmpty(vipComboContent.descr1)) {
                mAvgPriceTxtView.setVisibility(View.VISIBLE);
                mAvgPriceTxtView.setText(vipComboContent.descr1);
            } else {
                mAvgPriceTxtView.setVisibility(View.GONE);
            }

            // 价格单位
            String unit = "";
            // 活动数据
            if (!TextUtils.isEmpty(vipComboContent.ext)) {
                try {
                    JsonParser jsonParser = new JsonParser();
                    // Expects ext to be a JSON object with optional string keys msg1, msg2 and
                    // unit. Any parse or type error falls through to the catch, leaving the unit
                    // empty and the rest of the row bound normally.
                    JsonObject jsonObject = jsonParser.parse(vipComboContent.ext).getAsJsonObject();
                    if (jsonObject != null) {
                        if (jsonObject.has("msg1")) {
                            // 活动描述1
                            mDesc1TxtView.setText(jsonObject.get("msg1").getAsString());
                        }

                        if (jsonObject.has("msg2")) {
                            // 活动描述2
                            mDesc2TxtView.setText(jsonObject.get("msg2").getAsString());
                        }

                        if (jsonObject.has("unit")) {
                            unit = jsonObject.get("unit").getAsString();
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (!TextUtils.isEmpty(vipComboContent.price)) {
                // When price is empty the price view keeps whatever text it already had.
                mPriceTxtView.setText(formatPrice(vipComboContent.price, unit));
            }

            // 更新选中状态
            if (mSelectedPosition == getAdapterPosition()) {
                mPriceContentLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_7);
                mPriceDescLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_9);
                mDesc1TxtView.setTextColor(Color.parseColor("#FFFFFF"));
                mDesc2TxtView.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                mPriceContentLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_4);
                mPriceDescLayout.setBackgroundResource(R.drawable.bg_rounded_corner_6dp_8);
                mDesc1TxtView.setTextColor(itemView.getResources().getColor(R.color.vip_ent_background_color));
                mDesc2TxtView.setTextColor(itemView.getResources().getColor(R.color.vip_ent_background_color));
            }

            // 点击某个价格
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time, not captured at bind time, so it stays
                    // correct after insertions or moves.
                    int selectedPos = getAdapterPosition();
                    if (mSelectedPosition == selectedPos) {
                        return;
                    }

                    // 刷新之前和当前选中项
                    int oldPos = mSelectedPosition;
                    mSelectedPosition = selectedPos;
                    // Both rows are refreshed, so the old row drops the selected style and the new
                    // row takes it.
                    notifyItemChanged(oldPos);
                    notifyItemChanged(selectedPos);
                    if (onVipPriceClickListener != null) {
                        onVipPriceClickListener.onVipEnterprisePriceItemClick(vipComboContent);
                    }
                }
            });
        }
    }

    public void setOnPriceClickListener(OnVipEnterprisePriceClickListener priceClickListener) {
        onVipPriceClickListener = priceClickListener;
    }

    /**
     * Copies the given plans into the adapter's own list, or clears it when given null, and resets
     * the selection to the first row.
     */
    public void setPriceList(List<VipComboContent> priceList) {
        if (mPriceList == null) {
            mPriceList = new ArrayList<>();
        }

        mPriceList.clear();
        if (priceList != null) {
            mPriceList.addAll(priceList);
        }

        mSelectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions past the end and null entries are left unbound.
        if(mPriceList == null || position >= mPriceList.size()) {
            return;
        }

        VipComboContent priceData = mPriceList.get(position);
        if(priceData == null) {
            return;
        }

        holder.bindData(priceData);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_enterprise_price, parent, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        return viewHolder;
    }

    public interface OnVipEnterprisePriceClickListener {
        void onVipEnterprisePriceItemClick(VipComboContent priceData);
    }
}
