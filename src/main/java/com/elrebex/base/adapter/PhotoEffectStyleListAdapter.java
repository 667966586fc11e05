/*
 * Shows style entries as fixed 55 dp square tiles, each either a "none" icon or a preview image
 * loaded with Glide, and tracks one selected index. setStyleContentList replaces the entries and
 * addStyleContentList appends to them. The selected index lives in the adapter, and each
 * ViewHolder reads it at bind time to show or hide its selection box. A tap or a call to
 * setSelectedPosition moves the index and rebinds the old and new rows. Only a tap reports the
 * chosen entry to the OnPhotoEffectStyleListener.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class PhotoEffectStyleListAdapter extends RecyclerView.Adapter<PhotoEffectStyleListAdapter.ViewHolder> {

    private List<EditStyleContent> mStyleContentList;

    private OnPhotoEffectStyleListener mListener;

    /**
     * -1 means nothing is selected; any value outside the list draws no box, because binding
     * compares it with each row's adapter position.
     */
    private int mSelectedPosition = -1;

    public void addStyleContentList(List<EditStyleContent> dataList) {
        if (mStyleContentList == null) {
            mStyleContentList = new ArrayList<>();
        }

        // The old size is taken before addAll so the inserted range starts right after the
        // existing rows: with 3 rows and 2 new entries this calls notifyItemRangeInserted(3, 2). A
        // null list adds nothing and sends no notification.
        int insertIndex = mStyleContentList.size();
        if (dataList != null) {
            mStyleContentList.addAll(dataList);
            this.notifyItemRangeInserted(insertIndex, dataList.size());
        }
    }

    @Override
    public int getItemCount() {
        return mStyleContentList == null ? 0 : mStyleContentList.size();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setOnPhotoEffectStyleListener(OnPhotoEffectStyleListener listener) {
        mListener = listener;
    }

    /**
     * Moves the selection without calling the listener. The old and new rows are rebound only when
     * they lie inside the list, so passing -1 just clears the box on the previous row.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (mSelectedPosition != selectedPosition) {
            int oldPosition = mSelectedPosition;
            mSelectedPosition = selectedPosition;

            if (mStyleContentList != null && 0 <= oldPosition && oldPosition < mStyleContentList.size()) {
                notifyItemChanged(oldPosition);
            }

            if (mStyleContentList != null && 0 <= mSelectedPosition && mSelectedPosition < mStyleContentList.size()) {
                notifyItemChanged(mSelectedPosition);
            }
        }
    }

    /**
     * Copies the entries into the adapter's own list rather than keeping the caller's list object;
     * null leaves the adapter empty.
     */
    public void setStyleContentList(List<EditStyleContent> dataList) {
        if (mStyleContentList == null) {
            mStyleContentList = new ArrayList<>();
        }
        mStyleContentList.clear();
        if (dataList != null) {
            mStyleContentList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mStyleContentList == null || position >= mStyleContentList.size()) {
            return;
        }

        EditStyleContent content = mStyleContentList.get(position);
        // A null entry is skipped, so the recycled holder keeps whatever it showed before.
        if (content != null) {
            holder.bindData(content);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_effect_style, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Overrides the size from the inflated layout so every tile is 55 dp square.
        layoutParams.width = ScreenUtil.dp2px(55);
        layoutParams.height = ScreenUtil.dp2px(55);
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    public interface OnPhotoEffectStyleListener {
        void onPhotoStyleContentSelected(EditStyleContent styleContent);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mNoneImgView = null;
        ImageView mIconImgView = null;
        View mSelectBoxView = null;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mNoneImgView = itemView.findViewById(R.id.imgv_photo_style_none);
            mIconImgView = itemView.findViewById(R.id.imgv_photo_style_icon);
            mSelectBoxView = itemView.findViewById(R.id.view_photo_style_select_box);
        }

        public void bindData(EditStyleContent styleContent) {
            if (styleContent == null) {
                return;
            }

            // The entry whose styleId equals ID_NONE_STYLE shows the fixed "none" image instead of
            // a preview.
            if (EditStyleContent.ID_NONE_STYLE == styleContent.styleId) {
                mNoneImgView.setVisibility(View.VISIBLE);
                mIconImgView.setVisibility(View.GONE);
            } else {
                mNoneImgView.setVisibility(View.GONE);
                mIconImgView.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(styleContent.previewImgUrl)) {
                    RequestOptions options = new RequestOptions();
                    // Previews bypass Glide's memory cache but may still be kept on disk under the
                    // AUTOMATIC strategy.
                    options.skipMemoryCache(true);
                    options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    Glide.with(itemView)
                            .load(styleContent.previewImgUrl)
                            .apply(options)
                            .into(mIconImgView);
                } else {
                    // Clearing drops any earlier request, so a recycled tile does not keep another
                    // entry's preview.
                    Glide.with(itemView).clear(mIconImgView);
                }
            }

            mSelectBoxView.setVisibility(mSelectedPosition == getAdapterPosition() ? View.VISIBLE : View.GONE);

            // The listener is set again on each bind so it captures the entry bound at that
            // moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int oldPosition = mSelectedPosition;
                    // Writes the adapter's field through getOuterAdapter, so the later reads of
                    // mSelectedPosition see the tapped position. Tapping the tile that is already
                    // selected changes nothing and fires no callback.
                    getOuterAdapter().mSelectedPosition = getAdapterPosition();

                    if (mSelectedPosition != oldPosition) {
                        if (oldPosition != -1) {
                            notifyItemChanged(oldPosition);
                        }

                        notifyItemChanged(mSelectedPosition);

                        if (mListener != null) {
                            mListener.onPhotoStyleContentSelected(styleContent);
                        }
                    }
                }
            });
        }

        private PhotoEffectStyleListAdapter getOuterAdapter() {
            return PhotoEffectStyleListAdapter.this;
        }
    }
}
