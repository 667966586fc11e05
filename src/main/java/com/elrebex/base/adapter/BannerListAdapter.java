/*
 * Shows banners as ImageViews built in code rather than inflated, loading each banner's image URL
 * with Glide and optionally cropping it to rounded corners. Margins and corner radius live in
 * fields that are read when holders are created or bound, so they need to be set before the list
 * is shown. Clicks reach one listener, throttled to one per second per holder.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.model.BannerContent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

public class BannerListAdapter extends RecyclerView.Adapter<BannerListAdapter.ViewHolder>
{
    private List<BannerContent> mBannerList;
    private OnBannerClickListener mBannerClickListener;
    /**
     * Radius in pixels for RoundedCorners; 0 or less loads the image without Glide transforms,
     * leaving only the view's CENTER_CROP scale type.
     */
    private int mRoundCornerRadius = 0;
    private int mLeftMargin = 0;
    private int mTopMargin = 0;
    private int mRightMargin = 0;
    private int mBottomMargin = 0;

    class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Kept per holder, so the throttle applies to each row view, not the whole banner;
         * starting at 0 lets the first click always pass.
         */
        private long mItemViewLastClickTime;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bindData(BannerContent bannerData)
        {
            if(bannerData == null) {
                return;
            }

            if(!TextUtils.isEmpty(bannerData.imgUrl)) {
                if(mRoundCornerRadius > 0) {
                    // CenterCrop runs before RoundedCorners, so the corners are cut from the
                    // already cropped image; the load is tied to the application, not to an
                    // activity.
                    Glide.with(BaseApplication.getDefaultApplication()).load(bannerData.imgUrl).transform(new CenterCrop(), new RoundedCorners(mRoundCornerRadius)).into((ImageView)itemView);
                } else {
                    Glide.with(BaseApplication.getDefaultApplication()).load(bannerData.imgUrl).into((ImageView)itemView);
                }
            } else {
                // Clears any image left in the recycled view when the banner has no URL.
                Glide.with(BaseApplication.getDefaultApplication()).clear(itemView);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long curTime = System.currentTimeMillis();
                    // The time is stored even for dropped clicks: clicks at 0, 600 and 1200 ms
                    // give gaps of 600 each, so both later clicks are dropped.
                    float dltTime = curTime - mItemViewLastClickTime;
                    mItemViewLastClickTime = curTime;
                    // 1s内重复点击，拦截事件
                    if(dltTime < 1000) {
                        return;
                    }

                    if(mBannerClickListener != null) {
                        mBannerClickListener.onBannerItemClick(bannerData);
                    }
                }
            });
        }
    }

    public interface OnBannerClickListener
    {
        void onBannerItemClick(BannerContent bannerContent);
    }

    public void setBannerList(List<BannerContent> bannerList)
    {
        // Keeps the caller's list object itself, so later edits to it are seen by getItemCount
        // without any notify.
        mBannerList = bannerList;
        notifyDataSetChanged();
    }

    /**
     * Read only in onCreateViewHolder, so holders that already exist keep their old margins.
     */
    public void setBannerMarginInfos(int leftMargin, int topMargin, int rightMargin, int bottomMargin)
    {
        mLeftMargin = leftMargin;
        mTopMargin = topMargin;
        mRightMargin = rightMargin;
        mBottomMargin = bottomMargin;
    }

    /**
     * Does not notify, so the radius applies only to rows bound afterwards.
     */
    public void setBannerRoundCornerRadius(int radius)
    {
        mRoundCornerRadius = radius;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener)
    {
        mBannerClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mBannerList == null ? 0 : mBannerList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        if(mBannerList == null || position >= mBannerList.size()) {
            return;
        }

        BannerContent bannerContent = mBannerList.get(position);
        if(bannerContent == null) {
            return;
        }
        holder.bindData(bannerContent);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        ImageView imgView = new ImageView(parent.getContext());
        // LinearLayout.LayoutParams extends MarginLayoutParams, which is what makes setMargins
        // available here.
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);
        imgView.setLayoutParams(layoutParams);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imgView);
    }
}
