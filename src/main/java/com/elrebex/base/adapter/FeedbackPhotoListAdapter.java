/*
 * Feeds a RecyclerView of photos attached to feedback, where an item flagged mIsAddPhotoItem
 * renders as an add button instead of a photo. Photos are added one at a time, removed by position
 * or replaced as a whole, and each change sends the matching RecyclerView notification. Taps and
 * delete taps are only forwarded to the listener with the holder's current adapter position, so
 * the caller decides whether to call removeFeedbackPhotoByPosition.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.FeedbackPhotoContent;
import com.elrebex.base.util.FileUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class FeedbackPhotoListAdapter extends RecyclerView.Adapter<FeedbackPhotoListAdapter.ViewHolder> {
    /**
     * Null until the first add or set call; getItemCount reports 0 in the meantime.
     */
    private List<FeedbackPhotoContent> mFeedbackPhotoList;
    private OnFeedbackPhotoListener mListener;

    public interface OnFeedbackPhotoListener {
        void onFeedbackPhotoItemDelete(int position, FeedbackPhotoContent deletePhotoContent);
        void onFeedbackPhotoItemClick(int position, FeedbackPhotoContent photoContent);
    }

    public void addFeedbackPhoto(FeedbackPhotoContent photoContent) {
        if (photoContent == null) {
            return;
        }

        if (mFeedbackPhotoList == null) {
            mFeedbackPhotoList = new ArrayList<>();
        }

        // The size before add equals the new item's index; for example, with 2 photos the new one
        // is announced as inserted at 2.
        int positionStart = mFeedbackPhotoList.size();
        mFeedbackPhotoList.add(photoContent);
        notifyItemInserted(positionStart);
    }

    /**
     * Returns the backing list itself, so edits made through it skip the adapter's notifications.
     */
    public List<FeedbackPhotoContent> getFeedbackPhotoList() {
        return mFeedbackPhotoList;
    }

    @Override
    public int getItemCount() {
        return mFeedbackPhotoList == null ? 0 : mFeedbackPhotoList.size();
    }

    /**
     * Invalid positions are ignored; notifyItemRemoved shifts the later rows instead of rebinding
     * the whole list.
     */
    public void removeFeedbackPhotoByPosition(int position) {
        if (mFeedbackPhotoList == null || mFeedbackPhotoList.isEmpty() || position < 0 || position >= mFeedbackPhotoList.size()) {
            return;
        }

        mFeedbackPhotoList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * A null argument is ignored and keeps the current photos.
     */
    public void setFeedbackPhotoList(List<FeedbackPhotoContent> photoList) {
        if (photoList == null) {
            return;
        }

        if (mFeedbackPhotoList == null) {
            mFeedbackPhotoList = new ArrayList<>();
        }

        // The copy is taken before clear, so passing the list returned by getFeedbackPhotoList
        // does not empty the source before it is re-added.
        List<FeedbackPhotoContent> newList = new ArrayList<>(photoList);
        mFeedbackPhotoList.clear();
        if (mFeedbackPhotoList != null) {
            mFeedbackPhotoList.addAll(newList);
        }
        notifyDataSetChanged();
    }

    public void setOnFeedbackPhotoListener(OnFeedbackPhotoListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull FeedbackPhotoListAdapter.ViewHolder holder, int position) {
        // A null element returns without binding, leaving the holder's previous content.
        if (mFeedbackPhotoList == null || position >= mFeedbackPhotoList.size()) {
            return;
        }
        FeedbackPhotoContent photoContent = mFeedbackPhotoList.get(position);
        if (photoContent == null) {
            return;
        }
        holder.bindData(photoContent);
    }

    @NonNull
    @Override
    public FeedbackPhotoListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_photo, parent, false);
        return new FeedbackPhotoListAdapter.ViewHolder(itemView);
    }

    /**
     * Inner class, so the click handlers read the adapter's current mListener when they fire.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPhotoImgView;
        private ImageView mDeleteImgView;
        private TextView mUploadTxtView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mPhotoImgView = (ImageView) itemView.findViewById(R.id.imgv_photo);
            mDeleteImgView = (ImageView) itemView.findViewById(R.id.imgv_delete);
            mUploadTxtView = (TextView) itemView.findViewById(R.id.txt_upload);
        }

        public void bindData(FeedbackPhotoContent photoContent) {
            if (photoContent == null) {
                return;
            }

            // The add item shows the add icon and the upload label and hides delete, although a
            // delete listener is still attached below.
            if (photoContent.mIsAddPhotoItem) {
                mPhotoImgView.setImageResource(R.drawable.ic_add_photo);
                mDeleteImgView.setVisibility(View.GONE);
                mUploadTxtView.setVisibility(View.VISIBLE);
            } else {
                // The photo is loaded only when a file exists at mPhotoPath. Otherwise the photo
                // is cleared; the delete button still shows.
                if (FileUtil.isFileExist(photoContent.mPhotoPath)) {
                    mPhotoImgView.setBackgroundColor(Color.TRANSPARENT);
                    Glide.with(itemView.getContext()).load(photoContent.mPhotoPath).into(mPhotoImgView);
                    mDeleteImgView.setVisibility(View.VISIBLE);
                } else {
                    // Cancelling any Glide request before clearing stops a recycled holder's
                    // earlier load from later filling this missing photo.
                    Glide.with(itemView.getContext()).clear(mPhotoImgView);
                    mPhotoImgView.setImageDrawable(null);
                    mDeleteImgView.setVisibility(View.VISIBLE);
                }
                mUploadTxtView.setVisibility(View.GONE);
            }

            // getAdapterPosition is read at click time rather than at bind time, so it follows
            // later inserts and removals; it can be RecyclerView.NO_POSITION (-1) while an update
            // is pending.
            mDeleteImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onFeedbackPhotoItemDelete(getAdapterPosition(), photoContent);
                    }
                }
            });

            // Passes the same click-time position as the delete handler, together with the item
            // captured at bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onFeedbackPhotoItemClick(getAdapterPosition(), photoContent);
                    }
                }
            });
        }
    }
}
