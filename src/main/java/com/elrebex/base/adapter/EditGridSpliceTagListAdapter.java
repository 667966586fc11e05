/*
 * Shows grid splice tags as icon rows in a RecyclerView, with one tag selected by id. The "all"
 * tag uses local drawables. Every other tag loads its normal or highlight image from a URL through
 * Glide once and caches the Bitmap on the tag object, so later binds reuse it. Tapping a row calls
 * the optional listener and then setSelectedTagId, which redraws only the previously and newly
 * selected rows found through tagIndexById. Each holder's mBoundTag records the tag it last bound,
 * so a late image load does not paint over a recycled row.
 */
package com.elrebex.base.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditGridSpliceTag;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class EditGridSpliceTagListAdapter extends RecyclerView.Adapter<EditGridSpliceTagListAdapter.ViewHolder> {
    /**
     * Owned by the adapter: setTagList clears and refills it rather than keeping the caller's
     * list.
     */
    private List<EditGridSpliceTag> mTagContentList = null;
    /**
     * Starts at 0 and is not reset by setTagList, so a selection carries over to a new list that
     * still contains that id.
     */
    private long mSelectedTagId;
    private OnEditGridTagClickListener mGridTagClickListener;

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mTagImgView;
        /**
         * Tag this holder currently shows; the asynchronous Glide callbacks compare against it
         * before setting their bitmap.
         */
        private EditGridSpliceTag mBoundTag;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTagImgView = itemView.findViewById(R.id.imgv_tag_icon);
        }

        public void bindData(EditGridSpliceTag tagContent) {
            if (tagContent == null) {
                return;
            }
            // Set before any load starts, because the callbacks below check it.
            mBoundTag = tagContent;

            // The "all" tag never loads from a URL; it only switches between two drawable
            // resources depending on selection.
            if (EditGridSpliceTag.ID_ALL == tagContent.spliceTemplateTagId) {
                int resID = tagContent.spliceTemplateTagId == mSelectedTagId ?
                        R.drawable.ic_grid_splice_tag_all_selected : R.drawable.ic_grid_splice_tag_all_normal;
                mTagImgView.setImageResource(resID);
            } else {
                if (tagContent.spliceTemplateTagId == mSelectedTagId) {
                    if (!TextUtils.isEmpty(tagContent.highlightImgUrl)) {
                        if (tagContent.highlightImgBitmap == null) {
                            // First load of the highlight image: the bitmap is stored on the tag,
                            // so later binds take the branch that sets it directly.
                            Glide.with(itemView).asBitmap()
                                    .load(tagContent.highlightImgUrl)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            tagContent.highlightImgBitmap = resource;
                                            // If the holder was rebound to another tag while
                                            // loading, the bitmap is not shown here but stays
                                            // cached on its tag.
                                            if (mBoundTag == tagContent) {
                                                mTagImgView.setImageBitmap(resource);
                                            }
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) { }
                                    });
                        } else {
                            mTagImgView.setImageBitmap(tagContent.highlightImgBitmap);
                        }
                    }
                } else {
                    // Unselected tags use imgUrl, cached in imgBitmap the same way as the
                    // highlight image above.
                    if (!TextUtils.isEmpty(tagContent.imgUrl)) {
                        if (tagContent.imgBitmap == null) {
                            Glide.with(itemView).asBitmap()
                                    .load(tagContent.imgUrl)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            tagContent.imgBitmap = resource;
                                            if (mBoundTag == tagContent) {
                                                mTagImgView.setImageBitmap(resource);
                                            }
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) { }
                                    });
                        } else {
                            mTagImgView.setImageBitmap(tagContent.imgBitmap);
                        }
                    }
                }
            }
            
            // The listener is told first, then the tag is selected; if it is already selected,
            // setSelectedTagId returns without redrawing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGridTagClickListener != null) {
                        mGridTagClickListener.onEditGridTagItemClick(tagContent);
                    }
                    setSelectedTagId(tagContent.spliceTemplateTagId);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mTagContentList == null ? 0 : mTagContentList.size();
    }

    /**
     * 设置标签点击监听
     *  
     * @param listener
     */
    public void setOnTagClickListener(OnEditGridTagClickListener listener) {
        mGridTagClickListener = listener;
    }

    /**
     * 设置选中标签
     *  
     * @param tagId
     */
    public void setSelectedTagId(long tagId) {
        if (tagId == mSelectedTagId) {
            return;
        }

        // Both indexes are found before the field changes so the old row can still be located; a
        // negative index means the id is absent and that row is skipped.
        int oldIndex = tagIndexById(mSelectedTagId);
        int curIndex = tagIndexById(tagId);
        mSelectedTagId = tagId;
        // 重新绘制老的和当前选中的item
        if (oldIndex >= 0) {
            notifyItemChanged(oldIndex);
        }
        if (curIndex >= 0) {
            notifyItemChanged(curIndex);
        }
    }

    /**
     * 设置标签列表
     *  
     * @param tagList
     */
    public void setTagList(List<EditGridSpliceTag> tagList) {
        // A null tagList empties the adapter rather than leaving the old tags.
        if (mTagContentList == null) {
            mTagContentList = new ArrayList<>();
        }

        mTagContentList.clear();
        if (tagList != null) {
            mTagContentList.addAll(tagList);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first position with a matching spliceTemplateTagId, or -1 when none matches or
     * the list is null.
     */
    public int tagIndexById(long tagId) {
        if (mTagContentList != null) {
            for(int i = 0; i < mTagContentList.size(); i++) {
                if (mTagContentList.get(i).spliceTemplateTagId == tagId) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mTagContentList == null || position >= mTagContentList.size()) {
            return;
        }

        EditGridSpliceTag tagContent = mTagContentList.get(position);
        if (tagContent == null) {
            return;
        }
        holder.bindData(tagContent);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_splice_tag, parent, false);
        return new ViewHolder(view);
    }

    public interface OnEditGridTagClickListener {
        void onEditGridTagItemClick(EditGridSpliceTag tagContent);
    }
}
