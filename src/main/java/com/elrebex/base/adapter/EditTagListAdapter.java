/*
 * Feeds a RecyclerView of style tags, where each row is a text label whose colors and size mark
 * the selected tag. The selection is tracked by styleTagId. Tapping a tag notifies the listener
 * and then calls setSelectedTagId, which rebinds the old and new rows. setTagList replaces the
 * contents; unlike the other lists here, a null argument empties the list, and the selected id is
 * kept across replacements.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditStyleTag;

import java.util.ArrayList;
import java.util.List;

public class EditTagListAdapter extends RecyclerView.Adapter<EditTagListAdapter.ViewHolder> {
    /**
     * Null until the first setTagList call; getItemCount reports 0 in the meantime.
     */
    private List<EditStyleTag> mTagContentList = null;
    /**
     * Compared with styleTagId in bindData to choose the selected styling; setTagList leaves it
     * unchanged.
     */
    private long mSelectedTagId;
    private OnEditTagClickListener mTagClickListener;

    public interface OnEditTagClickListener {
        void onEditTagItemClick(EditStyleTag tagContent);
    }

    @Override
    public int getItemCount() {
        return mTagContentList == null ? 0 : mTagContentList.size();
    }

    public void setOnTagClickListener(OnEditTagClickListener listener) {
        mTagClickListener = listener;
    }

    /**
     * An unchanged id returns early; otherwise both rows are looked up before the field changes,
     * and then both are rebound.
     */
    public void setSelectedTagId(long selectedTagId) {
        if (mSelectedTagId == selectedTagId) {
            return;
        }

        int oldPosition = tagIndexById(mSelectedTagId);
        int newPosition = tagIndexById(selectedTagId);

        mSelectedTagId = selectedTagId;
        notifyItemChanged(oldPosition);
        notifyItemChanged(newPosition);
    }

    /**
     * A null argument clears the list instead of being ignored; in every case all rows are
     * rebound.
     */
    public void setTagList(List<EditStyleTag> tagList) {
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
     * Linear scan that returns the first index with a matching styleTagId, or -1.
     */
    public int tagIndexById(long styleTagId) {
        if (mTagContentList != null) {
            for (int i = 0; i < mTagContentList.size(); i++) {
                if (mTagContentList.get(i).styleTagId == styleTagId) {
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

        EditStyleTag tagContent = mTagContentList.get(position);
        if (tagContent == null) {
            return;
        }
        holder.bindData(tagContent);
    }

    @NonNull
    @Override
    public EditTagListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View mTagBgView;
        private TextView mTagTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTagBgView = (View) itemView.findViewById(R.id.view_tag_bg);
            mTagTextView = (TextView) itemView.findViewById(R.id.txt_tag_name);
        }

        public void bindData(EditStyleTag tagContent) {
            if (tagContent == null) {
                return;
            }

            // The selected tag gets a #1F1F1E background with white text at size 17; the others
            // get #262626 with #999999 text at size 13. The single-argument setTextSize uses
            // scaled pixels.
            mTagBgView.setBackgroundColor(Color.parseColor(mSelectedTagId == tagContent.styleTagId ? "#1F1F1E" : "#262626"));
            mTagTextView.setTextColor(mSelectedTagId == tagContent.styleTagId ? Color.WHITE : Color.parseColor("#999999"));
            mTagTextView.setTextSize(mSelectedTagId == tagContent.styleTagId ? 17: 13);
            mTagTextView.setText(tagContent.name);

            // Rebound on each bind so the closure captures the tag this holder now shows; the
            // listener is called before the selection moves.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTagClickListener != null) {
                        mTagClickListener.onEditTagItemClick(tagContent);
                    }
                    EditTagListAdapter.this.setSelectedTagId(tagContent.styleTagId);
                }
            });
        }
    }
}
