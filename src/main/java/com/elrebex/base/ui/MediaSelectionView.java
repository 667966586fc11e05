/*
 * Shows the device's photos in a three-column grid, grouped by album, with a drop-down dialog for
 * switching albums. The constructor inflates the layout, wires the views and asks MediaStoreHelper
 * for the albums; the context must be a FragmentActivity, or the cast throws ClassCastException.
 * The result arrives in onResultCallback, which stores the list, refreshes the dialog if one
 * exists and selects the album whose id is ALL. Neither adapter keeps data of its own: both read
 * mAlbumList and mCurrentAlbumID from the outer view, so each change to these needs a notify call.
 * Tapping a photo passes it to the listener, and setMediaImportState keeps a list of imported
 * paths that decides whether a cell shows its import-state button.
 */
package com.elrebex.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.albumloader.MediaStoreHelper;
import com.elrebex.base.albumloader.Photo;
import com.elrebex.base.albumloader.PhotoDirectory;
import com.elrebex.base.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class MediaSelectionView extends FrameLayout implements MediaStoreHelper.PhotosResultCallback
{
    /**
     * Id of the album selected by default after loading. If no loaded directory has this id, the
     * grid stays empty and the title is never set.
     */
    private static final String FULL_PHOTO_ALBUM_ID = "ALL";

    private TextView mCategoryNameTxtView = null;
    private ImageView mCategoryExpandImgView = null;
    private RecyclerView mMediaRecyclerView = null;

    /**
     * Stays null until the first non-null callback; both adapters treat null as an empty list.
     */
    private List<PhotoDirectory> mAlbumList = null;
    /**
     * Holds the paths of imported media. Adding does not check for duplicates, and removing drops
     * only the first equal entry.
     */
    private List<String> mImportedList = null;
    /**
     * Starts as null, and is compared with TextUtils.equals, so a null id only matches a null id.
     */
    private String mCurrentAlbumID;

    /**
     * Both rotations are built on first use and reused after that; fillAfter keeps the arrow at
     * its end angle once the animation finishes.
     */
    private RotateAnimation mExpandAnimation = null;
    private RotateAnimation mReduceAnimation = null;

    /**
     * Built on the first tap of the album header and reused after that, so its listeners are
     * attached only once.
     */
    private MediaSelectionView.MediaAlbumListDialog mAlbumListDialog = null;

    private OnMediaSelectListener mListener = null;

    public interface OnMediaSelectListener
    {
        void onMediaSelected(Photo photo);
    }

    public MediaSelectionView(@NonNull Context context) {
        this(context, null);
    }

    public MediaSelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaSelectionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as the root attaches the layout's children directly to this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.view_media_selection, this);
        mCategoryNameTxtView = findViewById(R.id.txt_media_selection_album_category_name);
        mCategoryExpandImgView = findViewById(R.id.imgv_media_selection_album_category_expand);
        mMediaRecyclerView = findViewById(R.id.recyv_media_selection_media_list);
        findViewById(R.id.clayout_media_selection_album_category).setOnClickListener(view -> {
            showAlbumListDialog(true);
        });

        // Created here so that setMediaImportState can be called at any time after construction.
        mImportedList = new ArrayList<>();

        // The adapter is attached before any data exists; getItemCount returns 0 until the albums
        // arrive.
        initMediaRecyclerView();

        //初始化数据
        MediaStoreHelper.getPhotoDirs((FragmentActivity) context, null, this);
    }

    /**
     * Linear search that returns the first directory whose id equals albumId. It returns null if
     * the list is not loaded yet or no id matches. Both adapter methods call it for every count
     * and bind.
     */
    private PhotoDirectory getAlbumContent(String albumId) {
        if (mAlbumList == null) {
            return null;
        }
        PhotoDirectory photoDirectory = null;
        for (PhotoDirectory tempAlbum : mAlbumList) {
            if (TextUtils.equals(tempAlbum.getId(), albumId)) {
                photoDirectory = tempAlbum;
                break;
            }
        }
        return photoDirectory;
    }

    private void initMediaRecyclerView() {
        // Three columns that scroll vertically.
        mMediaRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mMediaRecyclerView.setAdapter(new MediaSelectionView.MediaItemAdatper());
        mMediaRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every side gets 4dp, so two neighbouring cells are 8dp apart and the outer cells
                // sit 4dp from the list edge.
                outRect.set(ScreenUtil.dp2px(4), ScreenUtil.dp2px(4), ScreenUtil.dp2px(4), ScreenUtil.dp2px(4));
            }
        });
    }

    /**
     * Does nothing when the id is unchanged. A second callback with new data therefore refreshes
     * the dialog but not the grid while ALL is already current.
     */
    private void setCurrentAlbumID(String albumID) {
        if (TextUtils.equals(mCurrentAlbumID, albumID)) {
            return;
        }
        // The id is stored before the lookup, so an unknown id still becomes current and the grid
        // counts 0 items on its next layout pass.
        mCurrentAlbumID = albumID;
        PhotoDirectory photoDirectory = getAlbumContent(albumID);
        if (photoDirectory == null) {
            return;
        }
        mCategoryNameTxtView.setText(photoDirectory.getName());
        if (mMediaRecyclerView.getAdapter() != null) {
            mMediaRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * true opens the dialog if it is not already showing; false dismisses it.
     */
    private void showAlbumListDialog(boolean isShow) {
        if (mAlbumListDialog == null) {
            mAlbumListDialog = new MediaSelectionView.MediaAlbumListDialog(getContext());
            mAlbumListDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (mExpandAnimation == null) {
                        // Turns the arrow from 0 to 180 degrees about its own centre in 200ms.
                        mExpandAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        mExpandAnimation.setDuration(200);
                        mExpandAnimation.setFillAfter(true);
                    }
                    mCategoryExpandImgView.startAnimation(mExpandAnimation);
                }
            });
            mAlbumListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mReduceAnimation == null) {
                        mReduceAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        mReduceAnimation.setDuration(200);
                        mReduceAnimation.setFillAfter(true);
                    }
                    mCategoryExpandImgView.startAnimation(mReduceAnimation);
                }
            });
        }
        // The isShowing check stops a second show, which would apply the window settings again.
        if (isShow && !mAlbumListDialog.isShowing()) {
            mAlbumListDialog.show();
        } else if (!isShow) {
            mAlbumListDialog.dismiss();
        }
    }

    @Override
    public void onResultCallback(List<PhotoDirectory> photoDirectories)
    {
        // A null result is ignored and the previous album list is kept.
        if (photoDirectories == null)
        {
            return;
        }
        mAlbumList = photoDirectories;
        // The dialog exists only after the first tap; one created later reads mAlbumList when its
        // adapter binds.
        if (mAlbumListDialog != null) {
            mAlbumListDialog.notifyAlbumDataSetChanged();
        }

        //设置默认相册
        setCurrentAlbumID(FULL_PHOTO_ALBUM_ID);
    }

    public void setListener(MediaSelectionView.OnMediaSelectListener listener) {
        mListener = listener;
    }

    /**
     * true adds the path and false removes one matching entry. Either way, the grid then redraws
     * only the first cell in the current album with that path. An empty or null path is ignored.
     */
    public void setMediaImportState(String mediaPath, boolean state) {
        if (TextUtils.isEmpty(mediaPath)) {
            return;
        }
        if (!state) {
            // Indexed loop, so remove(int) takes out exactly one occurrence; if the path was added
            // twice, one copy remains.
            for (int i = 0; i < mImportedList.size(); i++) {
                if (mImportedList.get(i).equals(mediaPath)) {
                    mImportedList.remove(i);
                    break;
                }
            }
        } else {
            mImportedList.add(mediaPath);
        }
        PhotoDirectory photoDirectory = getAlbumContent(mCurrentAlbumID);
        if (photoDirectory == null || photoDirectory.getPhotos() == null) {
            return;
        }
        // If the current album has no photo with this path, no cell is redrawn, and the button
        // state changes only when that cell is bound again.
        for (int i = 0; i < photoDirectory.getPhotos().size(); i++) {
            Photo photo = photoDirectory.getPhotos().get(i);
            if (TextUtils.equals(photo.getPath(), mediaPath) && mMediaRecyclerView.getAdapter() != null) {
                mMediaRecyclerView.getAdapter().notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Full-screen transparent dialog that lists the albums vertically; its adapter reads the outer
     * view's album list.
     */
    class MediaAlbumListDialog extends Dialog
    {
        private RecyclerView mAlbumRecyView = null;

        public MediaAlbumListDialog(@NonNull Context context) {
            this(context, R.style.dialog_transparent_fullscreen);
        }

        public MediaAlbumListDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
            // Inflated without a parent, and the dialog's theme and the show override set the
            // window size.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_media_album_list, null);
            setContentView(view);
            mAlbumRecyView = view.findViewById(R.id.recyv_media_album_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            mAlbumRecyView.setLayoutManager(layoutManager);
            mAlbumRecyView.setAdapter(new MediaSelectionView.AlbumItemAdapter());
        }

        /**
         * 刷新相册列表
         */
        public void notifyAlbumDataSetChanged() {
            if (mAlbumRecyView.getAdapter() != null) {
                mAlbumRecyView.getAdapter().notifyDataSetChanged();
            }
        }

        public void notifyAlbumItemInserted(int position) {
            if (mAlbumRecyView.getAdapter() != null) {
                mAlbumRecyView.getAdapter().notifyItemInserted(position);
            }
        }

        /**
         * The window settings are applied after super.show(), once the dialog window has been set
         * up.
         */
        @Override
        public void show() {
            super.show();
            Window window = getWindow();
            window.setGravity(Gravity.TOP);
            window.setWindowAnimations(R.style.albumlist_dialog_anim);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // With TOP gravity, this moves the window 43dp down from the top edge; it fills the
            // width and is as tall as its content.
            layoutParams.y = ScreenUtil.dp2px(43);
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Adapter for the album list. It binds from the outer mAlbumList, so the count changes only
     * after notifyAlbumDataSetChanged.
     */
    class AlbumItemAdapter extends RecyclerView.Adapter<AlbumItemAdapter.ViewHolder>
    {
        @Override
        public int getItemCount() {
            return mAlbumList == null ? 0 : mAlbumList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Guards against a list that was replaced or shortened before this bind.
            if (mAlbumList == null || position >= mAlbumList.size()) {
                return;
            }
            PhotoDirectory item = mAlbumList.get(position);
            if (item == null) {
                return;
            }
            //设置相册名称
            String titleStr = item.getName() + " (";
            // The count comes from getPhotoPaths, not getPhotos; an album named Camera with 12
            // paths shows "Camera (12)".
            titleStr += String.valueOf(item.getPhotoPaths().size());
            titleStr += ")";
            holder.mTitleTxtView.setText(titleStr);
            //设置相册封面
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtil.dp2px(6)));
            // The cover skips Glide's memory cache and lets Glide choose what to keep on disk.
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            if (holder.mCoverImgView != null && !TextUtils.isEmpty(item.getCoverPath())) {
                // The request is tied to the photo grid's RecyclerView rather than the dialog's
                // list.
                Glide.with(mMediaRecyclerView)
                        .load(item.getCoverPath())
                        .apply(options)
                        .into(holder.mCoverImgView);
            }
            // Selecting an album switches the grid to it and closes the dialog, which runs the
            // arrow's reverse animation.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        setCurrentAlbumID(item.getId());
                        showAlbumListDialog(false);
                    }
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
            return new ViewHolder(view);
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            ImageView mCoverImgView = null;
            TextView mTitleTxtView = null;

            public ViewHolder(View itemView) {
                super(itemView);
                mCoverImgView = itemView.findViewById(R.id.imgv_album_item_cover);
                mTitleTxtView = itemView.findViewById(R.id.txt_album_item_title);
            }
        }
    }

    /**
     * Adapter for the photo grid. It looks up the current album on each call, so switching albums
     * only needs notifyDataSetChanged.
     */
    class MediaItemAdatper extends RecyclerView.Adapter<MediaSelectionView.MediaItemAdatper.ViewHolder>
    {
        @Override
        public int getItemCount() {
            // Returns 0 when no album is loaded, the id is unknown or the album has no photo list.
            int count = 0;
            PhotoDirectory photoDirectory = MediaSelectionView.this.getAlbumContent(mCurrentAlbumID);
            if (photoDirectory != null && photoDirectory.getPhotos() != null) {
                count = photoDirectory.getPhotos().size();
            }
            return count;
        }

        @Override
        public void onBindViewHolder(@NonNull MediaSelectionView.MediaItemAdatper.ViewHolder holder, int position) {
            Photo item = null;
            PhotoDirectory photoDirectory = MediaSelectionView.this.getAlbumContent(mCurrentAlbumID);
            if (photoDirectory != null && photoDirectory.getPhotos() != null) {
                // position is expected to be within the count reported by getItemCount for the
                // same album.
                item = photoDirectory.getPhotos().get(position);
            }

            if (item == null) {
                return;
            }

            // Every cell is forced to a fixed 113dp square, whatever the actual column width.
            holder.itemView.setLayoutParams(new ConstraintLayout.LayoutParams(ScreenUtil.dp2px(113), ScreenUtil.dp2px(113)));

            // The button is visible only while the photo's path is in the imported list, and is
            // re-evaluated on every bind.
            if (mImportedList != null && mImportedList.contains(item.getPath())) {
                holder.mImportStateBtn.setVisibility(VISIBLE);
            } else {
                holder.mImportStateBtn.setVisibility(GONE);
            }

            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtil.dp2px(6)));
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            // The soft reference points at the same ImageView the holder also holds strongly, so
            // get() returns it while the holder is alive.
            if (holder.mMediaImgViewReference != null && holder.mMediaImgViewReference.get() != null) {
                Glide.with(mMediaRecyclerView)
                        .load(item.getPath())
                        .apply(options)
                        .into(holder.mMediaImgViewReference.get());
            }

            // A final copy is needed because the anonymous listener cannot capture item, which is
            // reassigned above.
            Photo finalItem = item;
            // Only taps on the image report a selection; the rest of the cell does not respond.
            holder.mMediaImgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onMediaSelected(finalItem);
                    }
                }
            });
        }

        @NonNull
        @Override
        public MediaSelectionView.MediaItemAdatper.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
            return new MediaSelectionView.MediaItemAdatper.ViewHolder(view);
        }

        /**
         * Clears any pending Glide request when a cell is recycled, so a late image cannot land in
         * a cell that is reused for another photo.
         */
        @Override
        public void onViewRecycled(@NonNull MediaSelectionView.MediaItemAdatper.ViewHolder holder) {
            super.onViewRecycled(holder);
            //清除Glide的图片加载
            if (holder.mMediaImgViewReference != null && holder.mMediaImgViewReference.get() != null) {
                Glide.with(mMediaRecyclerView).clear(holder.mMediaImgViewReference.get());
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            ImageView mMediaImgView = null;
            /**
             * A strong reference to the same view is kept in mMediaImgView.
             */
            SoftReference<ImageView> mMediaImgViewReference = null;
            Button mImportStateBtn = null;

            public ViewHolder(View itemView) {
                super(itemView);
                mMediaImgView = itemView.findViewById(R.id.imgv_photo_item);
                mMediaImgViewReference = new SoftReference<>(mMediaImgView);
                mImportStateBtn = itemView.findViewById(R.id.btn_photo_item_import_state);
            }
        }
    }
}
