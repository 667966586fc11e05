/*
 * Shows Photo items as square tiles: a photo with id -1 appears as a camera tile, and the rest
 * load their path with Glide. Selection is kept as a list of paths, and each bind checks the
 * photo's path against it. setPhotoSelected and setSelectedPhotoPathList update that list and
 * rebind only rows whose paths are involved. setHasSelectView and setSelectViewMode decide whether
 * selection is drawn as a check image whose selected state shows membership or as an import label
 * shown only on selected photos. Every tap, camera tile included, goes to the OnPhotoClickListener
 * with its Photo.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.albumloader.Photo;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.UrlUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.ViewHolder> {
    /**
     * Computed once per adapter as a quarter of the raw screen width minus 8 dp. On a 1080 px wide
     * screen where 8 dp is 24 px: 270 - 24 = 246 px.
     */
    private int DEFAULT_ITEM_SIZE = ScreenUtil.getRawScreenWidth(BaseApplication.getDefaultApplication()) / 4 - ScreenUtil.dp2px(8);
    private List<Photo> mPhotoList;
    private List<String> mSelectedPathList;
    private boolean mHasSelectView;
    private OnPhotoClickListener mPhotoClickListener;
    /**
     * 0 or less means DEFAULT_ITEM_SIZE is used.
     */
    private int mItemViewWidth = 0;

    public static final int SELECT_VIEW_MODE_CHECK = 0;
    public static final int SELECT_VIEW_MODE_IMPORT = 1;

    private int mSelectViewMode = SELECT_VIEW_MODE_CHECK;

    @Override
    public int getItemCount() {
        return mPhotoList == null ? 0 : mPhotoList.size();
    }

    /**
     * Sends no notification, so the change shows only as rows are next bound.
     */
    public void setHasSelectView(boolean showSelectView) {
        mHasSelectView = showSelectView;
    }

    public void setItemViewWidth(int width) {
        mItemViewWidth = width;
        notifyDataSetChanged();
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        mPhotoClickListener = listener;
    }

    public void setPhotoList(List<Photo> photoList) {
        if (mPhotoList == null) {
            mPhotoList = new ArrayList<>();
        }
        mPhotoList.clear();
        if (photoList != null) {
            mPhotoList.addAll(photoList);
        }
        notifyDataSetChanged();
    }

    /**
     * Acts only when the selected state changes; selecting a path already in the list returns with
     * no rebind. Afterwards only the first photo whose path matches is rebound.
     */
    public void setPhotoSelected(String path, boolean selected) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (mSelectedPathList == null) {
            mSelectedPathList = new ArrayList<>();
        }

        if (mSelectedPathList.contains(path) && !selected) {
            mSelectedPathList.remove(path);
        } else if (!mSelectedPathList.contains(path) && selected){
            mSelectedPathList.add(path);
        } else {
            return;
        }

        if (mPhotoList != null) {
            for (int i = 0; i < mPhotoList.size(); i++) {
                if (TextUtils.equals(mPhotoList.get(i).getPath(), path)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Sends no notification; it takes effect on the next bind of each row.
     */
    public void setSelectViewMode(int viewMode) {
        mSelectViewMode = viewMode;
    }

    public void setSelectedPhotoPathList(List<String> selectedPathList) {
        // A null list leaves the current selection unchanged.
        if (selectedPathList == null) {
            return;
        }

        if (mSelectedPathList == null) {
            mSelectedPathList = new ArrayList<>();
        }

        // Joins the old and new selections so both deselected and newly selected photos redraw. A
        // path in both lists is notified twice, and each path rebinds only its first matching row.
        List<String> changedPathList = new ArrayList<>();
        changedPathList.addAll(mSelectedPathList);
        changedPathList.addAll(selectedPathList);

        mSelectedPathList.clear();
        mSelectedPathList.addAll(selectedPathList);

        if (mPhotoList != null) {
            for (int i = 0; i < changedPathList.size(); i++) {
                for (int j = 0; j < mPhotoList.size(); j++) {
                    if (TextUtils.equals(mPhotoList.get(j).getPath(), changedPathList.get(i))) {
                        notifyItemChanged(j);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mPhotoList == null || position >= mPhotoList.size()) {
            return;
        }

        Photo photo = mPhotoList.get(position);
        if (photo != null) {
            holder.bindData(photo);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_5, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CardView mCameraCardView;
        private CardView mPhotoCardView;
        private ImageView mPhotoImgView;
        private ImageView mSelectImgView;
        private TextView mImportTxtView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mCameraCardView = itemView.findViewById(R.id.cardv_camera);
            mPhotoCardView = itemView.findViewById(R.id.cardv_photo);
            mPhotoImgView = itemView.findViewById(R.id.imgv_preview);
            mSelectImgView = itemView.findViewById(R.id.imgv_select);
            mImportTxtView = itemView.findViewById(R.id.txt_import);
        }

        public void bindData(Photo photo) {
            if (photo == null) {
                return;
            }

            // Sizes the whole item view square, using the set width or the default.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            int itemWidth;
            if (mItemViewWidth > 0) {
                itemWidth = mItemViewWidth;
            } else {
                itemWidth = DEFAULT_ITEM_SIZE;
            }
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
            itemView.setLayoutParams(layoutParams);

            if (-1 == photo.getId()) {
                mCameraCardView.setVisibility(View.VISIBLE);
                mPhotoCardView.setVisibility(View.GONE);
            } else {
                mCameraCardView.setVisibility(View.GONE);
                mPhotoCardView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(photo.getPath())) {
                    RequestOptions options = new RequestOptions();
                    // Paths starting with "http" go through UrlUtil.handleOssImageUrl with 512,
                    // 512 and 90 before loading; other paths load as given. An empty path starts
                    // no load.
                    if (photo.getPath().startsWith("http")) {
                        String imgUrl = UrlUtil.handleOssImageUrl(photo.getPath(), 512, 512, 90);
                        Glide.with(itemView)
                                .load(imgUrl)
                                .apply(options.centerCrop())
                                .into(mPhotoImgView);
                    } else {
                        Glide.with(itemView)
                                .load(photo.getPath())
                                .apply(options.centerCrop())
                                .into(mPhotoImgView);
                    }
                }
            }

            // The camera tile never shows a selection indicator, nor does any tile while the
            // select view is off.
            if (!mHasSelectView || (-1 == photo.getId())) {
                mSelectImgView.setVisibility(View.GONE);
                mImportTxtView.setVisibility(View.GONE);
            } else if (SELECT_VIEW_MODE_CHECK == mSelectViewMode) {
                mImportTxtView.setVisibility(View.GONE);
                mSelectImgView.setVisibility(View.VISIBLE);
                if (mSelectedPathList != null && mSelectedPathList.contains(photo.getPath())) {
                    mSelectImgView.setSelected(true);
                } else {
                    mSelectImgView.setSelected(false);
                }
            } else if (SELECT_VIEW_MODE_IMPORT == mSelectViewMode) {
                mSelectImgView.setVisibility(View.GONE);
                if (mSelectedPathList != null && mSelectedPathList.contains(photo.getPath())) {
                    mImportTxtView.setVisibility(View.VISIBLE);
                } else {
                    mImportTxtView.setVisibility(View.GONE);
                }
            }

            // The listener is set on each bind so it captures the photo bound at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPhotoClickListener != null) {
                        mPhotoClickListener.onPhotoItemClick(photo);
                    }
                }
            });
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoItemClick(Photo photo);
    }
}
