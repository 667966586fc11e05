/*
 * Lists EditContentItem entries as thumbnail rows with a page number counted from 1, and forwards
 * row taps to an optional OnEditContentItemListener. setEditItemList stores the caller's list and
 * redraws all rows. onBindViewHolder passes each non-null entry to ViewHolder.bindData, which
 * loads or clears the thumbnail, sets the page label and installs the click handler.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditContentItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class EditContentItemListAdapter extends RecyclerView.Adapter<EditContentItemListAdapter.ViewHolder>{
    /**
     * Kept as the caller's reference; null shows no rows.
     */
    private List<EditContentItem> mEditItemList;
    private OnEditContentItemListener mEditItemListener;


    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPreviewImgView;
        private TextView mPageNumTxtView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mPreviewImgView = itemView.findViewById(R.id.imgv_preview);
            mPageNumTxtView = itemView.findViewById(R.id.txt_page_num);
        }

        public void bindData(EditContentItem editItem) {
            if (editItem == null) {
                return;
            }

            if (!TextUtils.isEmpty(editItem.thumbURI)) {
                // Thumbnails bypass both Glide's memory and disk caches, so every bind reads
                // thumbURI again.
                Glide.with(itemView)
                        .load(editItem.thumbURI)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(mPreviewImgView);
            } else {
                // With no thumbnail, the pending load is cancelled and the old image removed so a
                // recycled row shows nothing.
                Glide.with(itemView).clear(mPreviewImgView);
                mPreviewImgView.setImageDrawable(null);
            }
            // The page number is the adapter position plus one, so the first row is formatted with
            // 1 through R.string.page_number_format.
            mPageNumTxtView.setText(String.format(itemView.getContext().getString(R.string.page_number_format), getAdapterPosition() + 1));
            // Replaced on every bind; both the listener and the position it reports are read when
            // the click happens.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEditItemListener != null) {
                        mEditItemListener.onEditContentItemClick(editItem, getAdapterPosition());
                    }
                }
            });
        }
    }


    /**
     * 获取item个数
     *
     * @return
     */
    @Override
    public int getItemCount() {
        return mEditItemList == null ? 0 : mEditItemList.size();
    }

    /**
     * 设置编辑item列表
     *
     * @param editItemList
     */
    public void setEditItemList(List<EditContentItem> editItemList) {
        mEditItemList = editItemList;
        notifyDataSetChanged();
    }

    /**
     * 设置编辑item点击监听
     *
     * @param editItemListener
     */
    public void setOnEditItemListener(OnEditContentItemListener editItemListener) {
        mEditItemListener = editItemListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions past the list end and null entries return without binding.
        if (mEditItemList == null || position >= mEditItemList.size()) {
            return;
        }

        EditContentItem editItem = mEditItemList.get(position);
        if (editItem == null) {
            return;
        }

        holder.bindData(editItem);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_content, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    public interface OnEditContentItemListener {
        void onEditContentItemClick(EditContentItem editItem, int position);
    }
}
