/*
 * Shows the slots of an AI painting generation in a RecyclerView. The caller sets the cell width
 * with setItemViewWidth, fills the slots with setMakeDetailList, and then changes single slots
 * with updateMakeDetailByPosition. Each of these calls triggers a rebind. The inner ViewHolder
 * reads the adapter's width and listener at bind time, and picks the processing, result or failed
 * view from each slot's status. Taps on a cell or its watermark logo go to the listener along with
 * the slot object. The width should be set before the cells bind, because cells bound while it is
 * 0 get zero size.
 */
package com.elrebex.base.adapter;

import android.graphics.Bitmap;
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
import com.elrebex.base.model.AIPaintingMakeDetail;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the AI painting slots of one generation. Each cell is sized from the shared item width and
 * the slot's aspect, and shows a processing, succeeded or failed state.
 */
public class AIPaintingMakeListAdapter extends RecyclerView.Adapter<AIPaintingMakeListAdapter.ViewHolder> {

    /**
     * The adapter's own list. getMakeDetailList hands out this same object, so changes made
     * through it are not followed by any notify call.
     */
    private List<AIPaintingMakeDetail> mMakeDetailList;
    private OnAIPaintingMakeClickListener mListener;
    /**
     * Width in pixels of every cell's content area. It stays 0 until setItemViewWidth is called.
     */
    private int mItemViewWidth = 0;

    @Override
    public int getItemCount() {
        // Before the first setMakeDetailList the list is null, and the adapter counts as empty.
        return mMakeDetailList == null ? 0 : mMakeDetailList.size();
    }

    public AIPaintingMakeDetail getMakeDetailByPosition(int position) {
        // Returns null instead of throwing for a missing list or an out-of-range position.
        // onBindViewHolder and updateMakeDetailByPosition rely on this to skip such positions.
        if (mMakeDetailList == null || position < 0 || position >= mMakeDetailList.size()) {
            return null;
        }
        return mMakeDetailList.get(position);
    }

    public List<AIPaintingMakeDetail> getMakeDetailList() {
        return mMakeDetailList;
    }

    public void setItemViewWidth(int width) {
        mItemViewWidth = width;
        // Every cell is refreshed, because each cell's width and height depend on this value.
        notifyDataSetChanged();
    }

    /**
     * The internal list is cleared and refilled rather than replaced, so later changes to the
     * caller's list don't reach the adapter. Passing null leaves it empty.
     */
    public void setMakeDetailList(List<AIPaintingMakeDetail> makeDetailList) {
        if (mMakeDetailList == null) {
            mMakeDetailList = new ArrayList<>();
        }

        mMakeDetailList.clear();

        if (makeDetailList != null) {
            mMakeDetailList.addAll(makeDetailList);
        }

        notifyDataSetChanged();
    }

    public void setOnAIPaintingMakeClickListener(OnAIPaintingMakeClickListener listener) {
        mListener = listener;
    }

    /**
     * Positions out of range are ignored. The aspect is recomputed only when a result bitmap is
     * given, otherwise the previous aspect is kept.
     */
    public void updateMakeDetailByPosition(int position, int status, Bitmap resultBitmap, String resultUrl, boolean unsafeResult, boolean selected) {
        AIPaintingMakeDetail makeDetail = getMakeDetailByPosition(position);
        if (makeDetail == null) {
            return;
        }

        makeDetail.status = status;
        makeDetail.resultBitmap = resultBitmap;
        makeDetail.resultUrl = resultUrl;
        if (resultBitmap != null) {
            // Multiplying by 1.f avoids integer division: 1024x768 gives 1.333 rather than 1. In a
            // 300px cell that bitmap gets a height of 225px.
            makeDetail.aspect = resultBitmap.getWidth() / (resultBitmap.getHeight() * 1.f);
        }
        makeDetail.isUnsafeResult = unsafeResult;
        makeDetail.isSelected = selected;

        // Only this row rebinds, which re-reads its status and aspect.
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AIPaintingMakeDetail makeDetail = getMakeDetailByPosition(position);
        if (makeDetail != null) {
            holder.bindData(makeDetail);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_painting_make, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * The class is non-static so that bindData can read the adapter's current mItemViewWidth and
     * mListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mContentLayout;
        private LinearLayout mProcessAnimLayout;
        private LottieAnimationView mProcessLottieView;
        private TextView mProcessDescTxtView;
        private ImageView mResultImgView;
        private ImageView mWmkLogoImgView;
        private LinearLayout mFailedLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mContentLayout = itemView.findViewById(R.id.flayout_content);
            mProcessAnimLayout = itemView.findViewById(R.id.llayout_anim);
            mProcessLottieView = itemView.findViewById(R.id.lottiev_anim);
            mProcessDescTxtView = itemView.findViewById(R.id.txt_anim_desc);
            mResultImgView = itemView.findViewById(R.id.imgv_result);
            mWmkLogoImgView = itemView.findViewById(R.id.imgv_watermark_logo);
            mFailedLayout = itemView.findViewById(R.id.llayout_failed);
        }

        public void bindData(AIPaintingMakeDetail makeDetail) {
            // 调整大小
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentLayout.getLayoutParams();
            // Both the width and the height are set on every bind, because recycled holders keep
            // the size of their previous slot.
            layoutParams.width = mItemViewWidth;
            // The height follows the slot's aspect. A 300px width with aspect 0.75 gives 400px.
            layoutParams.height = (int) (mItemViewWidth / makeDetail.aspect);
            mContentLayout.setLayoutParams(layoutParams);

            // The animation is a square a quarter of the cell width, capped at 80dp.
            int containerSize = Math.min(mItemViewWidth / 4, ScreenUtil.dp2px(80));
            layoutParams = (LinearLayout.LayoutParams) mProcessLottieView.getLayoutParams();
            layoutParams.width = containerSize;
            layoutParams.height = containerSize;
            mProcessLottieView.setLayoutParams(layoutParams);

            // Computed before the branch because the watermark visibility below uses it too. A
            // succeeded but unsafe result counts as not succeeded.
            boolean succeed = AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == makeDetail.status && !makeDetail.isUnsafeResult;
            if (AIPaintingMakeDetail.MAKE_STATUS_PROCESSING == makeDetail.status) {
                mProcessAnimLayout.setVisibility(View.VISIBLE);
                // Playing in the processing state and cancelling in the others stops a recycled
                // cell from animating under a result.
                mProcessLottieView.playAnimation();
                // Position 1, or a total of 1, shows the generic processing text; higher ones
                // show position and total; 0 or less keeps the text's space empty.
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
                mResultImgView.setVisibility(View.GONE);
                mFailedLayout.setVisibility(View.GONE);
            } else {
                // An unsafe result is not shown, like a failed one.
                mProcessAnimLayout.setVisibility(View.GONE);
                mProcessLottieView.cancelAnimation();
                mResultImgView.setVisibility(succeed ? View.VISIBLE : View.GONE);
                // Clearing the bitmap on failure keeps a recycled cell from showing a previous
                // slot's image while hidden.
                mResultImgView.setImageBitmap(succeed ? makeDetail.resultBitmap : null);
                mFailedLayout.setVisibility(succeed ? View.GONE : View.VISIBLE);
            }
            // The watermark logo is shown on results of non-VIP users only.
            mWmkLogoImgView.setVisibility(succeed && !UserCache.getInstance().isVip() ? View.VISIBLE : View.GONE);

            // The listeners are created again on each bind so that they capture the slot bound
            // now. getAdapterPosition is read at tap time and can be RecyclerView.NO_POSITION (-1)
            // while the list is changing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAIPaintingMakeItemClick(getAdapterPosition(), makeDetail);
                    }
                }
            });

            mWmkLogoImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAIPaintingWatermarkLogoClick(getAdapterPosition(), makeDetail);
                    }
                }
            });
        }
    }

    /**
     * Both callbacks get the tapped position and the slot object itself, so a caller can act even
     * when the position is -1.
     */
    public interface OnAIPaintingMakeClickListener {
        void onAIPaintingMakeItemClick(int position, AIPaintingMakeDetail makeDetail);

        void onAIPaintingWatermarkLogoClick(int position, AIPaintingMakeDetail makeDetail);
    }
}
