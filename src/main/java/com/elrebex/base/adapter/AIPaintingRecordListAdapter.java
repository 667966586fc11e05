/*
 * Shows AI painting records as image cells whose height follows each record's pixel size, with an
 * optional select mark. Records and selected uuids are held separately: setRecordSelected,
 * clearSelectedIDList and removeRecordByID change one of them and notify only the cells affected,
 * and each bind reads the select mode and the selected uuids to draw the mark. Clicks reach the
 * listener the same way in both modes.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrebex.base.R;
import com.elrebex.base.model.AIPaintingRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists AI painting records as their images, each cell the given width and the image's aspect. In
 * select mode each cell shows a check mark, and selection is keyed by record uuid.
 */
public class AIPaintingRecordListAdapter extends RecyclerView.Adapter<AIPaintingRecordListAdapter.ViewHolder>
{
    /**
     * Null until the first non-null setRecordList; the count and index lookup treat null as empty.
     */
    private List<AIPaintingRecord> mRecordList;
    private OnAIPaintingRecordClickListener mListener;
    /**
     * Until setItemViewWidth runs, cells bind with width and height 0.
     */
    private int mItemViewWidth = 0;
    // 是否启用选择模式
    private boolean mHasSelectView = false;
    // 选择模式下选中的项ID
    private List<String> mSelectedIDList = new ArrayList<>();

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView mImageImgView;
        private ImageView mSelectImgView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageImgView = itemView.findViewById(R.id.imgv_image);
            mSelectImgView = itemView.findViewById(R.id.imgv_select);
        }

        public void bindData(AIPaintingRecord record)
        {
            // A 500px cell for a 1024x768 image is 375px high.
            ViewGroup.LayoutParams layoutParams = mImageImgView.getLayoutParams();
            layoutParams.width = mItemViewWidth;
            // Integer math truncates, e.g. a 333 high, 1000 wide record in a 500px cell gets
            // 166px; a record with width 0 or less gets a square cell.
            layoutParams.height = record.width > 0 ? mItemViewWidth * record.height / record.width : mItemViewWidth;
            mImageImgView.setLayoutParams(layoutParams);
            Glide.with(itemView).load(record.imagePath).into(mImageImgView);

            mSelectImgView.setVisibility(mHasSelectView ? View.VISIBLE : View.GONE);
            // Selection is looked up by uuid, so it follows the record when other records are
            // removed or the list is reordered.
            mSelectImgView.setSelected(mSelectedIDList.contains(record.uuid));

            // The same click callback fires in both modes; the fragment toggles the selection.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null) {
                        mListener.onAIPaintingRecordItemClick(record);
                    }
                }
            });
        }
    }

    public interface OnAIPaintingRecordClickListener
    {
        void onAIPaintingRecordItemClick(AIPaintingRecord record);
    }

    public void setItemViewWidth(int width)
    {
        mItemViewWidth = width;
        notifyDataSetChanged();
    }

    public void setHasSelectView(boolean hasSelectView)
    {
        mHasSelectView = hasSelectView;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the current cells stay.
     */
    public void setRecordList(List<AIPaintingRecord> recordList)
    {
        if(recordList == null) {
            return;
        }
        // Copied, so the caller can change its list afterwards without putting the adapter out of
        // step with its notifications.
        mRecordList = new ArrayList<>(recordList);
        notifyDataSetChanged();
    }

    public List<AIPaintingRecord> getRecordList()
    {
        // Returns the adapter's own list; edits made through it send no notifications.
        return mRecordList;
    }

    public void setRecordSelected(String recordID, boolean selected)
    {
        // A request for the current state changes nothing, which keeps each uuid at most once in
        // the selected list.
        if(mSelectedIDList.contains(recordID) == selected) {
            return;
        }
        if(selected) {
            mSelectedIDList.add(recordID);
        } else {
            mSelectedIDList.remove(recordID);
        }
        // A uuid that matches no record is still stored; only the redraw is skipped.
        int index = indexOfRecord(recordID);
        if(index != -1) {
            notifyItemChanged(index);
        }
    }

    public void clearSelectedIDList()
    {
        mSelectedIDList.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the record with this uuid and returns it, or returns null when none has it.
     */
    public AIPaintingRecord removeRecordByID(String recordID)
    {
        int index = indexOfRecord(recordID);
        if(index == -1) {
            return null;
        }
        // Removing a record leaves its uuid in the selected list.
        AIPaintingRecord record = mRecordList.remove(index);
        notifyItemRemoved(index);
        return record;
    }

    private int indexOfRecord(String recordID)
    {
        // Guarded for a null list; TextUtils.equals also matches a null id to a record whose uuid
        // is null.
        for(int i = 0; mRecordList != null && i < mRecordList.size(); i++) {
            if(TextUtils.equals(recordID, mRecordList.get(i).uuid)) {
                return i;
            }
        }
        return -1;
    }

    public void setOnAIPaintingRecordClickListener(OnAIPaintingRecordClickListener listener)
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
        holder.bindData(mRecordList.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_painting_record, parent, false);
        return new ViewHolder(view);
    }
}
