/*
 * Feeds a RecyclerView of editing styles, where each cell shows either a placeholder for the none
 * style or a preview image with a VIP flag, a selection box and an adjust-frame button. The
 * selection is tracked by styleId. Tapping a cell first informs the listener and then calls
 * setSelectedStyleId, which rebinds the previously and newly selected rows. The adjust-frame
 * button appears only on the selected style when its hasFrame flag is true, and
 * updateAndNotifyHasFrame changes that flag and rebinds the row. setStyleList replaces the
 * contents and clears the selection; addStyleList appends.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditStyleContent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class EditStyleListAdapter extends RecyclerView.Adapter<EditStyleListAdapter.ViewHolder> {
    /**
     * Null until the first set or add call; getItemCount reports 0 in the meantime.
     */
    private List<EditStyleContent> mStyleContentList = null;
    /**
     * Compared with each styleId in bindData to show the select box and adjust button;
     * setStyleList resets it to 0.
     */
    private long mSelectedStyleId;
    private OnEditStyleClickListener mStyleClickListener;
    /**
     * Side length in pixels that bindData applies to each cell; 0 or less keeps the inflated size.
     */
    private int mItemViewWidth = 0;

    public interface OnEditStyleClickListener {
        void onEditStyleItemClick(EditStyleContent styleContent);
        /**
         * Fired from the adjust-frame button, which carries no item, because only the selected
         * style shows that button.
         */
        void onEditStyleAdjustFrameClick();
    }

    public void addStyleList(List<EditStyleContent> styleContentList) {
        if (styleContentList == null) {
            return;
        }

        if (mStyleContentList == null) {
            mStyleContentList = new ArrayList<>();
        }

        // Read before addAll so it is the first new index; for example, 4 existing plus 2 new
        // items notifies an insertion of 2 items at 4.
        int positionStart = mStyleContentList.size();
        mStyleContentList.addAll(styleContentList);
        notifyItemRangeInserted(positionStart, styleContentList.size());
    }

    @Override
    public int getItemCount() {
        return mStyleContentList == null ? 0 : mStyleContentList.size();
    }

    /**
     * Returns the backing list itself, not a copy; null before any list is set.
     */
    public List<EditStyleContent> getStyleList() {
        return mStyleContentList;
    }

    public void setItemViewWidth(int itemViewWidth) {
        this.mItemViewWidth = itemViewWidth;
        notifyDataSetChanged();
    }

    public void setOnStyleClickListener(OnEditStyleClickListener listener) {
        mStyleClickListener = listener;
    }

    /**
     * An unchanged id returns early. The old and new rows are looked up before the field is
     * updated, then both are rebound so the old row loses its box and adjust button and the new
     * row gains them.
     */
    public void setSelectedStyleId(long selectedStyleId) {
        if (mSelectedStyleId == selectedStyleId) {
            return;
        }

        int oldPosition = styleIndexById(mSelectedStyleId);
        int newPosition = styleIndexById(selectedStyleId);

        mSelectedStyleId = selectedStyleId;
        notifyItemChanged(oldPosition);
        notifyItemChanged(newPosition);
    }

    /**
     * Copies the elements into the existing list; a null argument is ignored and leaves both the
     * contents and the selection as they were.
     */
    public void setStyleList(List<EditStyleContent> styleContentList) {
        if (styleContentList == null) {
            return;
        }

        if (mStyleContentList == null) {
            mStyleContentList = new ArrayList<>();
        }

        mStyleContentList.clear();
        mStyleContentList.addAll(styleContentList);

        mSelectedStyleId = 0;
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first index with a matching styleId, or -1.
     */
    public int styleIndexById(long styleId) {
        if (mStyleContentList != null) {
            for (int i = 0; i < mStyleContentList.size(); i++) {
                if (mStyleContentList.get(i).styleId == styleId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Sets hasFrame on the stored object of the first matching style, then rebinds that row so the
     * adjust-frame button follows the new flag.
     */
    public void updateAndNotifyHasFrame(long styleId, boolean hasFrame) {
        int index = -1;
        if (mStyleContentList != null) {
            for (int i = 0; i < mStyleContentList.size(); i++) {
                if (mStyleContentList.get(i).styleId == styleId) {
                    index = i;
                    mStyleContentList.get(i).hasFrame = hasFrame;
                    break;
                }
            }
        }

        notifyItemChanged(index);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null element returns without binding, leaving the recycled holder's previous content.
        if (mStyleContentList == null || position >= mStyleContentList.size()) {
            return;
        }
        EditStyleContent styleContent = mStyleContentList.get(position);
        if (styleContent == null) {
            return;
        }
        holder.bindData(styleContent);
    }

    @NonNull
    @Override
    public EditStyleListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_style, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Inner class, so bindData and its click handlers read the adapter's current selection, width
     * and listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mNoneImageView;
        private ImageView mIconImageView;
        private ImageView mVipFlagImageView;
        private View mSelectBoxView;
        private ImageView mAdjustFrameImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mNoneImageView = (ImageView) itemView.findViewById(R.id.imgv_style_none);
            mIconImageView = (ImageView) itemView.findViewById(R.id.imgv_style_icon);
            mVipFlagImageView = (ImageView) itemView.findViewById(R.id.imgv_style_vip_flag);
            mSelectBoxView = (View) itemView.findViewById(R.id.view_style_select_box);
            mAdjustFrameImageView = (ImageView) itemView.findViewById(R.id.imgv_style_adjust_frame);
        }

        public void bindData(EditStyleContent styleContent) {
            if (styleContent == null) {
                return;
            }

            //根据宽度设置高度的
            if (mItemViewWidth > 0) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = mItemViewWidth;
                layoutParams.height = mItemViewWidth;
                itemView.setLayoutParams(layoutParams);
            }

            // The none style hides the icon, the VIP flag and the adjust button, so its cell shows
            // only the placeholder plus the box when it is selected.
            if (EditStyleContent.ID_NONE_STYLE == styleContent.styleId) {
                mNoneImageView.setVisibility(View.VISIBLE);
                mIconImageView.setVisibility(View.GONE);
                mVipFlagImageView.setVisibility(View.GONE);
                mAdjustFrameImageView.setVisibility(View.GONE);
            } else {
                mNoneImageView.setVisibility(View.GONE);
                mIconImageView.setVisibility(View.VISIBLE);

                // The memory cache is skipped while disk caching uses Glide's automatic strategy,
                // so each bind reloads from disk or network.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.skipMemoryCache(true);
                requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                Glide.with(itemView).load(styleContent.previewImgUrl).apply(requestOptions).into(mIconImageView);
                // Visible only when this style is selected and has a frame; a selected style with
                // hasFrame false keeps it hidden.
                mAdjustFrameImageView.setVisibility((mSelectedStyleId == styleContent.styleId && styleContent.hasFrame) ? View.VISIBLE : View.GONE);
                mVipFlagImageView.setVisibility(styleContent.isVip == 0 ? View.GONE : View.VISIBLE);
            }

            mSelectBoxView.setVisibility(mSelectedStyleId == styleContent.styleId ? View.VISIBLE : View.GONE);
            // A new listener is set on each bind and captures this bind's styleContent, so a
            // recycled holder reports the item it currently shows; the listener hears the click
            // before the selection changes.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStyleClickListener != null) {
                        mStyleClickListener.onEditStyleItemClick(styleContent);
                    }
                    EditStyleListAdapter.this.setSelectedStyleId(styleContent.styleId);
                }
            });

            // Only forwards the tap; the selection and the hasFrame flag are not touched here.
            mAdjustFrameImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStyleClickListener != null) {
                        mStyleClickListener.onEditStyleAdjustFrameClick();
                    }
                }
            });
        }
    }
}
