/*
 * Shows writing records in a RecyclerView, each row showing the record's name and keyword plus
 * either an enter arrow or, in selection mode, a select marker whose state comes from a list of
 * selected uuids. Callers load rows with setRecordList, switch modes with setHasSelectView, and
 * mark rows with setRecordSelected and clearSelectedIDList. They can also remove a row by uuid.
 * Every row click goes to a single listener with the bound record, whatever the mode.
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
import com.elrebex.base.model.AIWritingRecord;

import java.util.ArrayList;
import java.util.List;

public class AIWritingRecordListAdapter extends RecyclerView.Adapter<AIWritingRecordListAdapter.ViewHolder>
{
    /**
     * Created on the first setRecordList call and null until then, which getItemCount and
     * onBindViewHolder treat as an empty list.
     */
    private List<AIWritingRecord> mRecordList;
    private OnAIWritingRecordClickListener mListener;
    // 是否启用选择模式
    private boolean mHasSelectView = false;
    // 选择模式下选中的项ID
    private List<String> mSelectedIDList;

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mTitleTxtView;
        private TextView mContentTxtView;
        private ImageView mEnterImgView;
        private ImageView mSelectImgView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitleTxtView = itemView.findViewById(R.id.txt_title);
            mContentTxtView = itemView.findViewById(R.id.txt_content);
            mEnterImgView = itemView.findViewById(R.id.imgv_enter);
            mSelectImgView = itemView.findViewById(R.id.imgv_select);
        }

        public void bindData(AIWritingRecord recordData)
        {
            if(recordData == null) {
                return;
            }

            // Empty name or keyword is set to "" explicitly because holders are recycled and would
            // otherwise keep a previous record's text.
            if(!TextUtils.isEmpty(recordData.name)) {
                mTitleTxtView.setText(recordData.name);
            } else {
                mTitleTxtView.setText("");
            }

            if(!TextUtils.isEmpty(recordData.keyword)) {
                mContentTxtView.setText(recordData.keyword);
            } else {
                mContentTxtView.setText("");
            }

            // 是否启用选择模式
            if(mHasSelectView) {
                mSelectImgView.setVisibility(View.VISIBLE);
                mEnterImgView.setVisibility(View.GONE);

                // A null list (nothing ever selected) leaves every marker unselected; setSelected
                // switches the marker's selected state, e.g. for a state-list drawable.
                if(mSelectedIDList != null && mSelectedIDList.contains(recordData.uuid))
                {
                    mSelectImgView.setSelected(true);
                } else {
                    mSelectImgView.setSelected(false);
                }

            } else {
                mSelectImgView.setVisibility(View.GONE);
                mEnterImgView.setVisibility(View.VISIBLE);
            }

            // The listener is read at click time, so one set after binding still takes effect; the
            // click fires in both modes.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null) {
                        mListener.onAIWritingRecordItemClick(recordData);
                    }
                }
            });
        }
    }

    public interface OnAIWritingRecordClickListener
    {
        void onAIWritingRecordItemClick(AIWritingRecord record);
    }

    /**
     * Rebinds all rows because every visible holder must switch between arrow and marker; selected
     * uuids are kept, so turning the mode back on restores earlier marks unless
     * clearSelectedIDList is called.
     */
    public void setHasSelectView(boolean hasSelectView)
    {
        mHasSelectView = hasSelectView;
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and the current rows stay; otherwise the elements are copied into
     * the adapter's own list, so later changes to the caller's list do not reach it.
     */
    public void setRecordList(List<AIWritingRecord> recordList)
    {
        if(recordList == null) {
            return;
        }

        if(mRecordList == null) {
            mRecordList = new ArrayList<>();
        }

        mRecordList.clear();;
        mRecordList.addAll(recordList);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list object (null before the first setRecordList), so edits made
     * through it are not announced to the RecyclerView.
     */
    public List<AIWritingRecord> getRecordList()
    {
        return mRecordList;
    }

    /**
     * Only a real change goes on to a refresh: selecting "a" twice adds it once and the second
     * call returns at once, and unselecting an absent id also returns. The row is then found by a
     * linear uuid search and only that row is rebound; an id with no row still changes the list
     * but refreshes nothing.
     */
    public void setRecordSelected(String recordID, boolean selected)
    {
        if(mSelectedIDList == null) {
            mSelectedIDList = new ArrayList<>();
        }
        if(mSelectedIDList.contains(recordID) && !selected) {
            mSelectedIDList.remove(recordID);
        } else if(!mSelectedIDList.contains(recordID) && selected) {
            mSelectedIDList.add(recordID);
        } else {
            return;
        }

        int itemIndex = -1;
        if(mRecordList != null) {
            for(int i = 0; i < mRecordList.size(); i++) {
                AIWritingRecord record = mRecordList.get(i);
                if(TextUtils.equals(recordID, record.uuid)) {
                    itemIndex = i;
                    break;
                }
            }
        }
        if(itemIndex != -1) {
            notifyItemChanged(itemIndex);
        }
    }

    /**
     * Does nothing if no selection was ever made; otherwise redraws every row since any of them
     * may carry a mark.
     */
    public void clearSelectedIDList()
    {
        if(mSelectedIDList == null) {
            return;
        }

        mSelectedIDList.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first row whose uuid matches and returns it, or null when none does;
     * notifyItemRemoved lets the RecyclerView animate that single row out.
     */
    public AIWritingRecord removeRecordByID(String recordID)
    {
        int index = -1;
        AIWritingRecord record = null;

        if(mRecordList != null) {
            for(int i = 0; i < mRecordList.size(); i++) {
                AIWritingRecord item = mRecordList.get(i);
                if(TextUtils.equals(recordID, item.uuid)) {
                    index = i;
                    record = item;
                    break;
                }
            }
        }
        if(index != -1) {
            mRecordList.remove(index);
            notifyItemRemoved(index);
        }

        return record;
    }

    public void setOnAIWritingRecordClickListener(OnAIWritingRecordClickListener listener)
    {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mRecordList == null ? 0 : mRecordList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        if(mRecordList == null || position >= mRecordList.size()) {
            return;
        }

        AIWritingRecord record = mRecordList.get(position);
        if(record == null) {
            return;
        }
        holder.bindData(record);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_writing_record, parent, false);
        return new ViewHolder(view);
    }
}
