/*
 * Feeds a RecyclerView grid of splice templates, each cell showing a preview icon, a VIP flag and
 * a selection box. The backing list is created lazily: setTemplateList replaces its contents and
 * resets the selection to 0, while addTemplateList appends and notifies only the inserted range.
 * The selection is tracked by templateId rather than by position, so setSelectedTemplateId looks
 * up the old and new ids with templateIndexById and refreshes only those rows. setItemViewWidth
 * makes every cell square at the given width, when that width is positive, and rebinds all rows.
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
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class EditGridSpliceTemplateListAdapter extends RecyclerView.Adapter<EditGridSpliceTemplateListAdapter.ViewHolder> {
    /**
     * Null until the first set or add call; getItemCount reports 0 in the meantime.
     */
    private List<DesignTemplateContent> mTemplateContentList = null;
    /**
     * A row shows its select box when its templateId equals this value; setTemplateList resets it
     * to 0.
     */
    private long mSelectedTemplateId;
    private OnEditGridTemplateClickListener mTemplateClickListener;
    /**
     * Side length in pixels that bindData applies to each cell; 0 or less leaves the inflated
     * layout size untouched.
     */
    private int mItemViewWidth = 0;

    public interface OnEditGridTemplateClickListener {
        void onEditGridTemplateItemClick(DesignTemplateContent templateContent);
    }

    public void addTemplateList(List<DesignTemplateContent> templateContentList) {
        if (templateContentList == null) {
            return;
        }

        if (mTemplateContentList == null) {
            mTemplateContentList = new ArrayList<>();
        }

        // The size is read before addAll, so it is the index of the first appended row; for
        // example, 5 existing plus 3 new items notifies an insertion of 3 items at 5.
        int positionStart = mTemplateContentList.size();
        mTemplateContentList.addAll(templateContentList);
        notifyItemRangeInserted(positionStart, templateContentList.size());
    }

    @Override
    public int getItemCount() {
        return mTemplateContentList == null ? 0 : mTemplateContentList.size();
    }

    /**
     * Returns the backing list itself, so changes made through it bypass the adapter's
     * notifications; null before any list is set.
     */
    public List<DesignTemplateContent> getTemplateList() {
        return mTemplateContentList;
    }

    public void setItemViewWidth(int itemViewWidth) {
        this.mItemViewWidth = itemViewWidth;
        notifyDataSetChanged();
    }

    public void setOnEditGridTemplateClickListener(OnEditGridTemplateClickListener listener) {
        mTemplateClickListener = listener;
    }

    /**
     * An unchanged id returns early, so repeated calls trigger no rebinds.
     */
    public void setSelectedTemplateId(long selectedTemplateId) {
        if (mSelectedTemplateId == selectedTemplateId) {
            return;
        }

        // Both positions are resolved before the field changes, and -1 (id not in the list) is
        // skipped; for example, moving from id 7 at index 2 to id 9 at index 4 rebinds rows 2 and
        // 4.
        int oldPosition = templateIndexById(mSelectedTemplateId);
        int newPosition = templateIndexById(selectedTemplateId);

        mSelectedTemplateId = selectedTemplateId;
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition);
        }
        if (newPosition >= 0) {
            notifyItemChanged(newPosition);
        }
    }

    /**
     * Copies the elements into the existing list instead of keeping the caller's reference; a null
     * argument is ignored and leaves the current contents and selection.
     */
    public void setTemplateList(List<DesignTemplateContent> templateContentList) {
        if (templateContentList == null) {
            return;
        }

        if (mTemplateContentList == null) {
            mTemplateContentList = new ArrayList<>();
        }

        mTemplateContentList.clear();
        mTemplateContentList.addAll(templateContentList);

        mSelectedTemplateId = 0;
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first index with a matching templateId, or -1 when the id is
     * absent or no list exists.
     */
    public int templateIndexById(long templateId) {
        if (mTemplateContentList != null) {
            for (int i = 0; i < mTemplateContentList.size(); i++) {
                if (mTemplateContentList.get(i).templateId == templateId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Replaces one element in place; any out-of-range position, including every position on an
     * empty or missing list, is ignored.
     */
    public void updateTemplateContent(int position, DesignTemplateContent templateContent) {
        if (mTemplateContentList == null || mTemplateContentList.isEmpty() || position < 0 || position >= mTemplateContentList.size()) {
            return;
        }

        mTemplateContentList.set(position, templateContent);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null element returns without binding, so the holder keeps whatever it showed before it
        // was recycled.
        if (mTemplateContentList == null || position >= mTemplateContentList.size()) {
            return;
        }
        DesignTemplateContent templateContent = mTemplateContentList.get(position);
        if (templateContent == null) {
            return;
        }
        holder.bindData(templateContent);
    }

    @NonNull
    @Override
    public EditGridSpliceTemplateListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_splice_template, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Inner (non-static) class, so bindData reads the adapter's current mItemViewWidth and
     * mSelectedTemplateId on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIconImgView;
        private ImageView mVipFlagImgView;
        private View mSelectBoxView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mIconImgView = (ImageView) itemView.findViewById(R.id.imgv_icon);
            mVipFlagImgView = (ImageView) itemView.findViewById(R.id.imgv_vip_flag);
            mSelectBoxView = (View) itemView.findViewById(R.id.view_select_box);
        }

        public void bindData(DesignTemplateContent templateContent) {
            if (templateContent == null) {
                return;
            }

            //根据宽度设置高度的
            if (mItemViewWidth > 0) {
                // Width and height get the same value, giving a square cell; the inflated view's
                // own params object is modified and set back.
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = mItemViewWidth;
                layoutParams.height = mItemViewWidth;
                itemView.setLayoutParams(layoutParams);
            }

            // Frame ids never load from the network. Any other id needs a non-empty previewImgUrl;
            // otherwise the icon is cleared.
            if (templateContent.templateId == EditSpliceTemplateWndView.GRID_FRAME_NONE) {
                // Clearing the pending Glide request first stops an earlier network load on a
                // recycled holder from later overwriting the local frame icon.
                Glide.with(itemView).clear(mIconImgView);
                mIconImgView.setImageResource(R.drawable.ic_grid_splice_none_frame);
            } else if (templateContent.templateId == EditSpliceTemplateWndView.GRID_FRAME_SMALL) {
                Glide.with(itemView).clear(mIconImgView);
                mIconImgView.setImageResource(R.drawable.ic_grid_splice_small_frame);
            } else if (templateContent.templateId == EditSpliceTemplateWndView.GRID_FRAME_MEDIUM) {
                Glide.with(itemView).clear(mIconImgView);
                mIconImgView.setImageResource(R.drawable.ic_grid_splice_medium_frame);
            } else if (templateContent.templateId == EditSpliceTemplateWndView.GRID_FRAME_LARGE) {
                Glide.with(itemView).clear(mIconImgView);
                mIconImgView.setImageResource(R.drawable.ic_grid_splice_large_frame);
            } else if(!TextUtils.isEmpty(templateContent.previewImgUrl)) {
                // The memory cache is skipped and disk caching is left to Glide's automatic
                // strategy, so each bind reloads the preview from disk or network.
                mIconImgView.setVisibility(View.VISIBLE);
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.skipMemoryCache(true);
                requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                Glide.with(itemView).load(templateContent.previewImgUrl).apply(requestOptions).into(mIconImgView);
            } else {
                Glide.with(itemView).clear(mIconImgView);
                mIconImgView.setImageDrawable(null);
            }

            // Any nonzero isVipTemplate shows the VIP flag.
            mVipFlagImgView.setVisibility(templateContent.isVipTemplate == 0 ? View.GONE : View.VISIBLE);
            mSelectBoxView.setVisibility(mSelectedTemplateId == templateContent.templateId ? View.VISIBLE : View.GONE);
        }
    }
}
