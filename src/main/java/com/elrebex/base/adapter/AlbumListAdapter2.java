/*
 * Lists photo albums, each row showing a center-cropped cover loaded by Glide and a label of name
 * plus photo count, e.g. "Camera (12)". Clicks on a row go to a single listener with that album,
 * and an optional color string tints the labels.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.albumloader.PhotoDirectory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter2 extends RecyclerView.Adapter<AlbumListAdapter2.ViewHolder>
{
    private List<PhotoDirectory> mAlbumList;
    private OnAlbumClickListener mAlbumClickListener;
    private String mAlbumNameColor;

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView mCoverImgView;
        private TextView mNameTxtView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mCoverImgView = (ImageView) itemView.findViewById(R.id.imgv_cover);
            mNameTxtView = (TextView) itemView.findViewById(R.id.txt_name);
        }

        public void bindData(PhotoDirectory album)
        {
            if(album == null) {
                return;
            }

            // A new RequestOptions is built on each bind only to apply centerCrop, so the cover
            // fills the image view.
            if(!TextUtils.isEmpty(album.getCoverPath())) {
                RequestOptions requestOptions = new RequestOptions();
                Glide.with(itemView).load(album.getCoverPath()).apply(requestOptions.centerCrop()).into(mCoverImgView);
            } else {
                // Without a cover path any pending Glide load is cleared and the image removed, so
                // a recycled row neither keeps nor later receives another album's cover.
                Glide.with(itemView).clear(mCoverImgView);
                mCoverImgView.setImageDrawable(null);
            }

            // A null photo list counts as 0, giving e.g. "Downloads (0)".
            String name = String.format("%s (%d)", album.getName(), album.getPhotos() == null ? 0 : album.getPhotos().size());
            mNameTxtView.setText(name);
            if(!TextUtils.isEmpty(mAlbumNameColor)) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse,
                // such as a name it does not know.
                mNameTxtView.setTextColor(Color.parseColor(mAlbumNameColor));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mAlbumClickListener != null) {
                        mAlbumClickListener.onAlbumItemClick(album);
                    }
                }
            });
        }
    }

    public interface OnAlbumClickListener
    {
        void onAlbumItemClick(PhotoDirectory album);
    }

    /**
     * Copies the elements into the adapter's own list; a null argument leaves the list empty.
     */
    public void setAlbumList(List<PhotoDirectory> albumList)
    {
        if(mAlbumList == null) {
            mAlbumList = new ArrayList<>();
        }

        mAlbumList.clear();;
        if(albumList != null) {
            mAlbumList.addAll(albumList);
        }
        notifyDataSetChanged();
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener)
    {
        mAlbumClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mAlbumList == null ? 0 : mAlbumList.size();
    }

    /**
     * Does not notify the RecyclerView, so only rows bound after this call use the new color.
     */
    public void setAlbumNameColor(String color)
    {
        mAlbumNameColor = color;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        if(mAlbumList == null || position >= mAlbumList.size()) {
            return;
        }

        PhotoDirectory album = mAlbumList.get(position);
        if(album == null) {
            return;
        }
        holder.bindData(album);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_2, parent, false);
        return new ViewHolder(view);
    }
}
