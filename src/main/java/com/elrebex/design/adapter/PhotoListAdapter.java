/*
 * Shows photos as square thumbnails in a grid, loading each image through Glide with centre
 * cropping and optionally drawing a check mark on it. Callers give the list through setPhotos,
 * which copies it into the adapter. Selection is kept apart from the photos as a list of path
 * strings, so a row's check state depends only on whether its photo's path is in that list.
 * setPhotoSelected redraws just the matching row. A tap on a row passes the bound Photo to the
 * registered listener.
 */
package com.elrebex.design.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.albumloader.Photo;
import com.elrebex.design.util.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoViewHolder> {
    /**
     * Read only in bind and never triggers a refresh itself, so a change shows on rows only when
     * they are next bound.
     */
    private boolean selectionMode;

    private List<Photo> photos;
    private List<String> selectedPaths;

    private OnPhotoClickListener listener;

    /**
     * Fallback side length, worked out once when the adapter is created: a quarter of the real
     * screen width minus 8 dp. For example, on a 1080 px screen where 8 dp is 24 px, this gives
     * 270 - 24 = 246 px.
     */
    private int defaultItemSize = DisplayUtils.getRealScreenWidth(DesignApplication.getInstance()) / 4 - DisplayUtils.dpToPx(8);

    /**
     * Zero, or any value that is not positive, means bind uses defaultItemSize instead.
     */
    private int itemSize = 0;

    public PhotoListAdapter() {

    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        // Guards against a null list and against positions past the end, so bind is never called
        // with an index outside the list.
        if(photos != null && position < photos.size()) {
            Photo photo = photos.get(position);
            if(photo != null) {
                holder.bind(photo);
            }
        }
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_t, parent, false);
        return new PhotoViewHolder(view);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        // Re-binds every row, because only bind applies the size to each thumbnail.
        notifyDataSetChanged();
    }

    /**
     * Copies into the adapter's own list rather than keeping the caller's list, so later changes
     * to the caller's list are not seen. Passing null leaves the grid empty.
     */
    public void setPhotos(List<Photo> data) {
        if(this.photos == null) {
            this.photos = new ArrayList<>();
        }
        this.photos.clear();
        if(data != null) {
            this.photos.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * An empty or null path is ignored. The list changes only when the state really flips, so
     * selecting twice adds no duplicate and causes no extra redraw.
     */
    public void setPhotoSelected(String path, boolean selected) {
        if(TextUtils.isEmpty(path)) {
            return;
        }

        if(selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }

        boolean isChanged = false;
        if (selectedPaths.contains(path) && !selected) {
            selectedPaths.remove(path);
            isChanged = true;
        } else if (!selectedPaths.contains(path) && selected) {
            selectedPaths.add(path);
            isChanged = true;
        }

        if(isChanged && photos != null) {
            // 查找当前path的position
            for(int i = 0; i < photos.size(); i++) {
                // TextUtils.equals also matches a null photo path safely. Only the first row with
                // this path is refreshed, because of the break.
                if(TextUtils.equals(photos.get(i).getPath(), path)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(Photo photo);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private ImageView checkView;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_preview);
            checkView = itemView.findViewById(R.id.iv_check);
        }

        public void bind(Photo photo) {
            if(photo == null) {
                return;
            }

            ViewGroup.LayoutParams layoutParams = photoView.getLayoutParams();
            // Width and height get the same value, so each thumbnail is square.
            layoutParams.width = layoutParams.height = itemSize > 0 ? itemSize : defaultItemSize;
            photoView.setLayoutParams(layoutParams);

            if(!TextUtils.isEmpty(photo.getPath())) {
                RequestOptions options = new RequestOptions();
                Glide.with(itemView).load(photo.getPath()).apply(options.centerCrop()).into(photoView);
            }

            // The check view's selected state chooses which drawable it shows. Both branches set
            // it because holders are reused for other photos.
            if(selectionMode) {
                checkView.setVisibility(View.VISIBLE);
                if(selectedPaths != null && selectedPaths.contains(photo.getPath())) {
                    checkView.setSelected(true);
                } else {
                    checkView.setSelected(false);
                }
            } else {
                checkView.setVisibility(View.GONE);
            }

            // The listener field is read at click time, so a listener set after binding still
            // receives clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onPhotoClick(photo);
                    }
                }
            });
        }
    }
}
