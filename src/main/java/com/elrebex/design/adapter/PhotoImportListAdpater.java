/*
 * Shows photo import slots. Each slot is a string in photos, where an empty string means the slot
 * has no photo and shows an add area, and an optional parallel thumbnailUrls list gives the image
 * tiled behind each slot. emptyIndex marks the first empty slot with a selection mark.
 * replacePhoto changes one slot, recomputes emptyIndex, refreshes the rows whose mark moved and
 * passes the whole list to OnPhotoImportListener. The delete button works through replacePhoto by
 * setting its slot to an empty string.
 */
package com.elrebex.design.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class PhotoImportListAdpater extends RecyclerView.Adapter<PhotoImportListAdpater.PhotoViewHolder> {

    private OnPhotoImportListener listener;
    private List<String> photos;
    private List<String> thumbnailUrls;
    /**
     * Position of the first empty slot, or -1 when every slot has a photo or there are none.
     */
    private int emptyIndex = -1;
    /**
     * Side length in pixels for each slot; while it is 0 or less, bind uses 70 dp.
     */
    private int itemSize = 0;

    /**
     * TextUtils.isEmpty treats both null and "" as empty: for ["a", "", "b", ""] this gives 1.
     */
    private void updateEmptyIndex() {
        emptyIndex = -1;
        if (null == photos || photos.isEmpty()) {
            return;
        }

        for (int i = 0; i < photos.size(); i++) {
            if (TextUtils.isEmpty(photos.get(i))) {
                emptyIndex = i;
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        if (null == photos || position >= photos.size()) {
            return;
        }

        // thumbnailUrls may be null or shorter than photos; missing entries become "", and bind
        // then clears that thumbnail.
        String thumbnailUrl = "";
        if (null != thumbnailUrls && position < thumbnailUrls.size()) {
            thumbnailUrl = thumbnailUrls.get(position);
        }

        holder.bind(photos.get(position), thumbnailUrl);
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_editor_photo_import_item, parent, false);
        return new PhotoViewHolder(itemView);
    }

    /**
     * A null argument empties the slots. emptyIndex is recomputed before the refresh so that bind
     * marks the right slot.
     */
    public void setPhotos(List<String> photos) {
        if (this.photos == null) {
            this.photos = new ArrayList<>();
        }

        this.photos.clear();
        if (null != photos) {
            this.photos.addAll(photos);
        }
        updateEmptyIndex();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return null == photos ? 0 : photos.size();
    }


    public void replacePhoto(int position, String photo) {
        if (null == photos) {
            return;
        }

        if (position < 0 || position >= photos.size()) {
            return;
        }

        this.photos.set(position, photo);
        notifyItemChanged(position);

        // The old mark position is saved so both rows can redraw. For ["a", "", ""] with
        // emptyIndex 1, putting "b" at 1 moves emptyIndex to 2, and rows 1 and 2 are refreshed.
        int tmpEmptyIndex = emptyIndex;
        updateEmptyIndex();
        if (tmpEmptyIndex != -1) {
            notifyItemChanged(tmpEmptyIndex);
        }
        if (emptyIndex != -1) {
            notifyItemChanged(emptyIndex);
        }

        // The listener receives the adapter's own list, not a copy.
        if (null != listener) {
            listener.onPhotosChanged(this.photos);
        }
    }

    /**
     * The list is stored as given, and all rows redraw to pick up the new thumbnails.
     */
    public void setThumbnailUrls(List<String> urls) {
        thumbnailUrls = urls;
        notifyDataSetChanged();
    }

    public void setOnPhotoImportListener(OnPhotoImportListener listener) {
        this.listener = listener;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout itemContainer;
        private FrameLayout addContainer;
        private ImageView thumbnailView;
        private ImageView photoView;
        private View selectedMark;
        private TextView indexText;
        private ImageView deleteButton;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.fl_item_container);
            addContainer = itemView.findViewById(R.id.fl_add_container);
            thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
            photoView = itemView.findViewById(R.id.iv_photo);
            selectedMark = itemView.findViewById(R.id.view_selected_mark);
            indexText = itemView.findViewById(R.id.tv_index);
            deleteButton = itemView.findViewById(R.id.iv_delete);
        }

        public void bind(String photoUrl, String thumbnailUrl) {
            // 设置控件大小
            ViewGroup.LayoutParams lp = itemContainer.getLayoutParams();
            lp.width = itemSize > 0 ? itemSize : DensityUtil.dp2px(70);
            lp.height = itemSize > 0 ? itemSize : DensityUtil.dp2px(70);
            itemContainer.setLayoutParams(lp);

            // 设置角标
            indexText.setText(String.valueOf(getAdapterPosition() + 1));

            // 显示平铺图
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                RequestOptions options = new RequestOptions();
                Glide.with(itemView).load(thumbnailUrl).apply(options.centerCrop()).into(thumbnailView);
            } else {
                // Clearing cancels any earlier load on this recycled view and drops its old image.
                Glide.with(itemView).clear(thumbnailView);
                thumbnailView.setImageDrawable(null);
            }

            // An empty slot hides the photo and its delete button and shows the add area instead.
            boolean isEmpty = TextUtils.isEmpty(photoUrl);
            if (isEmpty) {
                photoView.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                addContainer.setVisibility(View.VISIBLE);
            } else {
                // 显示上传照片
                photoView.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions();
                Glide.with(itemView).load(photoUrl).apply(options.centerCrop()).into(photoView);
                deleteButton.setVisibility(View.VISIBLE);
                addContainer.setVisibility(View.GONE);
            }

            // Only the first empty slot is marked.
            selectedMark.setVisibility(getAdapterPosition() == emptyIndex ? View.VISIBLE : View.GONE);


            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, since rows may have moved after binding;
                    // a detached holder gives a negative value, which the check rejects.
                    int position = getAdapterPosition();
                    if (null == photos || position < 0 || position >= photos.size()) {
                        return;
                    }

                    // Deleting stores "" in the slot, so it becomes empty and may become the
                    // marked slot.
                    replacePhoto(position, "");
                }
            });
        }
    }

    public interface OnPhotoImportListener {
        void onPhotosChanged(List<String> photos);
    }
}
