/*
 * Shows a growing list of background-generation jobs, one card each, and redraws a card as its job
 * moves between processing, succeeded and failed. Callers append jobs with addMakeDetail or
 * addMakeDetailList, which notify only the inserted range, or replace everything with
 * setMakeDetailList. updateMakeDetailByPosition then writes a job's new status and result bitmaps
 * into the stored object and rebinds only that card. Cards are sized from mItemViewWidth and the
 * job's aspect, so they are 0 px wide until setItemViewWidth is called. Card and watermark taps
 * report the adapter position at tap time together with the job.
 */
package com.elrebex.base.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.elrebex.base.R;
import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class AIBackgroundMakeListAdapter extends RecyclerView.Adapter<AIBackgroundMakeListAdapter.ViewHolder> {

    /**
     * Read only in the ViewHolder constructor, so setTitleVisible affects holders created after
     * the call and does not notify the adapter.
     */
    private boolean mTitleVisible = true;

    private List<AIBackgroundMakeDetail> mMakeDetailList;
    private OnAIBackgroundMakeClickListener mListener;
    /**
     * Width in pixels applied to every card; setItemViewWidth rebinds all cards so the new width
     * takes effect.
     */
    private int mItemViewWidth = 0;

    public void addMakeDetail(AIBackgroundMakeDetail makeDetail) {
        if (makeDetail == null) {
            return;
        }

        if (mMakeDetailList == null) {
            mMakeDetailList = new ArrayList<>();
        }

        int posStart = mMakeDetailList.size();
        mMakeDetailList.add(makeDetail);

        notifyItemInserted(posStart);
    }

    public void addMakeDetailList(List<AIBackgroundMakeDetail> makeDetailList) {
        if (makeDetailList == null || makeDetailList.isEmpty()) {
            return;
        }

        if (mMakeDetailList == null) {
            mMakeDetailList = new ArrayList<>();
        }

        // The old size is the index of the first new item; appending 3 jobs to a list of 5
        // notifies positions 5 to 7.
        int posStart = mMakeDetailList.size();
        mMakeDetailList.addAll(makeDetailList);

        notifyItemRangeInserted(posStart, makeDetailList.size());
    }

    @Override
    public int getItemCount() {
        return mMakeDetailList == null ? 0 : mMakeDetailList.size();
    }

    /**
     * Returns null for an out-of-range position or before any job was added, so callers must check
     * the result.
     */
    public AIBackgroundMakeDetail getMakeDetailByPosition(int position) {
        if (mMakeDetailList == null || position < 0 || position >= mMakeDetailList.size()) {
            return null;
        }
        return mMakeDetailList.get(position);
    }

    /**
     * Returns the adapter's own list rather than a copy, and null before any job is set or added;
     * changes made through it send no change notifications.
     */
    public List<AIBackgroundMakeDetail> getMakeDetailList() {
        return mMakeDetailList;
    }

    public void setItemViewWidth(int width) {
        mItemViewWidth = width;
        notifyDataSetChanged();
    }

    /**
     * Unlike the add methods, a null argument here empties the list.
     */
    public void setMakeDetailList(List<AIBackgroundMakeDetail> makeDetailList) {
        if (mMakeDetailList == null) {
            mMakeDetailList = new ArrayList<>();
        }

        mMakeDetailList.clear();

        if (makeDetailList != null) {
            mMakeDetailList.addAll(makeDetailList);
        }

        notifyDataSetChanged();
    }

    public void setOnAIBackgroundMakeClickListener(OnAIBackgroundMakeClickListener listener) {
        mListener = listener;
    }

    public void setTitleVisible(boolean titleVisible) {
        mTitleVisible = titleVisible;
    }

    /**
     * Out-of-range positions are ignored. The job stored at that position is changed in place, so
     * any caller holding the same object sees the new values.
     */
    public void updateMakeDetailByPosition(int position, int status, Bitmap resultDigoutBitmap, Bitmap resultPreviewBitmap, String resultUrl, boolean unsafeResult) {
        if (mMakeDetailList == null || position < 0 || position >= mMakeDetailList.size()) {
            return;
        }

        AIBackgroundMakeDetail makeDetail = mMakeDetailList.get(position);
        makeDetail.status = status;
        makeDetail.resultDigOutBitmap = resultDigoutBitmap;
        makeDetail.resultPreviewBitmap = resultPreviewBitmap;
        makeDetail.resultUrl = resultUrl;
        // The aspect keeps its earlier value when no preview is given; a 1080 x 1920 preview
        // yields 1080 / 1920.0 = 0.5625.
        if (resultPreviewBitmap != null) {
            makeDetail.aspect = resultPreviewBitmap.getWidth() / (resultPreviewBitmap.getHeight() * 1.f);
        }
        makeDetail.isUnsafeResult = unsafeResult;

        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mMakeDetailList != null && position < mMakeDetailList.size()) {
            AIBackgroundMakeDetail makeDetail = mMakeDetailList.get(position);
            if (makeDetail != null) {
                holder.bindData(makeDetail);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_background_make, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mContentLayout;
        private LinearLayout mProcessAnimLayout;
        private LottieAnimationView mProcessLottieView;
        private TextView mProcessDescTxtView;
        private ImageView mResultImgView;
        private ImageView mWmkLogoImgView;
        private LinearLayout mFailedLayout;
        private TextView mTitleTxtView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mContentLayout = itemView.findViewById(R.id.flayout_content);
            mProcessAnimLayout = itemView.findViewById(R.id.llayout_anim);
            mProcessLottieView = itemView.findViewById(R.id.lottiev_anim);
            mProcessDescTxtView = itemView.findViewById(R.id.txt_anim_desc);
            mResultImgView = itemView.findViewById(R.id.imgv_result);
            mWmkLogoImgView = itemView.findViewById(R.id.imgv_watermark_logo);
            mFailedLayout = itemView.findViewById(R.id.llayout_failed);
            mTitleTxtView = itemView.findViewById(R.id.txt_title);

            mTitleTxtView.setVisibility(mTitleVisible ? View.VISIBLE : View.GONE);
        }

        public void bindData(AIBackgroundMakeDetail makeDetail) {
            if (makeDetail == null) {
                return;
            }

            // 调整大小
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentLayout.getLayoutParams();
            layoutParams.width = mItemViewWidth;
            // Height follows the job's width-to-height ratio: with a width of 540 and an aspect of
            // 0.5625 the card is (int) (540 / 0.5625) = 960 px tall.
            layoutParams.height = (int) (mItemViewWidth / makeDetail.aspect);
            mContentLayout.setLayoutParams(layoutParams);

            // The animation square is a quarter of the card width in integer division, capped at
            // dp2px(80); a 540 px card gives min(135, dp2px(80)).
            int containerSize = Math.min(mItemViewWidth / 4, ScreenUtil.dp2px(80));
            layoutParams = (LinearLayout.LayoutParams) mProcessLottieView.getLayoutParams();
            layoutParams.width = containerSize;
            layoutParams.height = containerSize;
            mProcessLottieView.setLayoutParams(layoutParams);

            // When the name is empty, the TextView keeps whatever text it already had.
            if (!TextUtils.isEmpty(makeDetail.name)) {
                mTitleTxtView.setText(makeDetail.name);
            }

            // 显示进度
            if (AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING == makeDetail.status) {
                mProcessAnimLayout.setVisibility(View.VISIBLE);
                mProcessLottieView.playAnimation();
                // A queuePos of 0 or less hides the caption with INVISIBLE, which keeps its space.
                // A position of 1, or any position when queueTotal is 1 or less, shows the generic
                // processing text. Only a case such as position 3 of 5 uses the format string with
                // both numbers.
                if (makeDetail.queuePos > 0) {
                    mProcessDescTxtView.setVisibility(View.VISIBLE);
                    if (makeDetail.queuePos > 1 && makeDetail.queueTotal > 1) {
                        mProcessDescTxtView.setText(String.format(itemView.getResources().getString(R.string.queue_progress_desc_format), makeDetail.queuePos, makeDetail.queueTotal));
                    } else {
                        mProcessDescTxtView.setText(R.string.processing);
                    }
                } else {
                    mProcessDescTxtView.setVisibility(View.INVISIBLE);
                }
                mResultImgView.setVisibility(View.VISIBLE);
                mFailedLayout.setVisibility(View.GONE);
                mWmkLogoImgView.setVisibility(View.GONE);
                // While processing, the preview is shown if one exists; otherwise the image is
                // cleared so a recycled card shows nothing behind the animation.
                if (makeDetail.resultPreviewBitmap != null) {
                    mResultImgView.setImageBitmap(makeDetail.resultPreviewBitmap);
                } else {
                    mResultImgView.setImageBitmap(null);
                }
            } else if (AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == makeDetail.status) {
                mProcessAnimLayout.setVisibility(View.GONE);
                mProcessLottieView.cancelAnimation();
                mResultImgView.setVisibility(View.VISIBLE);
                mFailedLayout.setVisibility(View.GONE);
                if (makeDetail.resultPreviewBitmap != null) {
                    mResultImgView.setImageBitmap(makeDetail.resultPreviewBitmap);
                }
                // On finished results the watermark logo appears only for users whom UserCache
                // does not report as VIP.
                if (!UserCache.getInstance().isVip()) {
                    mWmkLogoImgView.setVisibility(View.VISIBLE);
                } else {
                    mWmkLogoImgView.setVisibility(View.GONE);
                }
            } else if (AIBackgroundMakeDetail.MAKE_STATUS_FAILED == makeDetail.status) {
                mProcessAnimLayout.setVisibility(View.GONE);
                mProcessLottieView.cancelAnimation();
                mResultImgView.setVisibility(View.GONE);
                mFailedLayout.setVisibility(View.VISIBLE);
                mWmkLogoImgView.setVisibility(View.GONE);
            }

            // Listeners are reset on every bind so they capture this binding's job. The position
            // is read with getAdapterPosition at tap time, so it reflects inserts made after
            // binding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAIBackgroundMakeItemClick(getAdapterPosition(), makeDetail);
                    }
                }
            });

            mWmkLogoImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAIBackgroundWatermarkLogoClick(getAdapterPosition(), makeDetail);
                    }
                }
            });
        }
    }

    public interface OnAIBackgroundMakeClickListener {
        void onAIBackgroundMakeItemClick(int position, AIBackgroundMakeDetail makeDetail);

        void onAIBackgroundWatermarkLogoClick(int position, AIBackgroundMakeDetail makeDetail);
    }
}
