/*
 * Lets the user fill each image slot of the current template. The slots are the imageParam list of
 * the shared VideoTemplateManager config, and a null entry is an empty slot. A photo picked from
 * the media pool fills the slot at mCurrentHandleIndex, which is recomputed as the first null slot
 * after each change. The Next button is enabled only when no slot is empty (index -1). A
 * horizontal strip shows one item per slot, with a delete button that empties it; for normal
 * templates, tapping an item opens single-photo editing, whose result is written back in
 * onActivityResult. Next goes to multi-photo editing for normal templates, or, after a login
 * check, straight to video making for other types.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.albumloader.Photo;
import com.elrebex.base.manager.VideoTemplateManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.ui.MediaSelectionView;
import com.elrebex.base.ui.dialog.VideoTemplateUndoEditPrompt;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;

public class VideoPhotoSelectionActivity extends BaseFragmentActivity implements View.OnClickListener, MediaSelectionView.OnMediaSelectListener, VideoTemplateUndoEditPrompt.OnUndoEditListener
{
    private final String TAG = getClass().getName();
    private MediaSelectionView mMediaSelectionCtrl;
    private TextView mUploadDescTxtView;
    private RecyclerView mHandleRecyclerView;
    private Button mNextBtn = null;

    /**
     * video make type：1--普通视频制作，2--换脸，5--无限视频
     */
    private int mVideoMakeType = VideoTemplateConfig.VIDEO_MAKE_TYPE_NORMAL;

    /**
     * Index of the slot the next picked photo will fill, where -1 means every slot is filled. It
     * stays 0 when there is no config or no image list.
     */
    private int mCurrentHandleIndex = 0;

    /**
     * 提示保存的对话框
     */
    private VideoTemplateUndoEditPrompt mUndoEditPrompt = null;


    /**
     * Stores the design content as the manager's current template before starting, because this
     * activity and its adapter read everything from that shared state rather than from intent
     * extras. A null content starts nothing.
     */
    public static void launchActivity(Context context, DesignContent designContent)
    {
        if (designContent == null)
        {
            return;
        }

        VideoTemplateManager.getInstance().setCurrentTemplateInfo(designContent);
        context.startActivity(new Intent(context, VideoPhotoSelectionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtil.setStatusBarTransparent(getWindow());

        setContentView(R.layout.activity_video_photo_selection);

        mMediaSelectionCtrl = (MediaSelectionView) findViewById(R.id.ctrl_photo_selection_media_pool);
        mUploadDescTxtView = (TextView) findViewById(R.id.txt_photo_selection_upload_desc);
        mHandleRecyclerView = (RecyclerView) findViewById(R.id.recyv_photo_selection_handle_content);
        mNextBtn = (Button) findViewById(R.id.btn_photo_selection_next);
        findViewById(R.id.imgv_photo_selection_back).setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        String uploadDescFormat = getString(R.string.upload_photos_format);
        VideoTemplateConfig config = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
        // The make type and upload hint change only when the config has assets. The hint is
        // formatted with the asset count, so a template with 4 assets formats 4 into the chosen
        // string.
        if (config != null && config.assets != null)
        {
            mVideoMakeType = config.type;
            if (VideoTemplateConfig.VIDEO_MAKE_TYPE_FACE_DETECT == mVideoMakeType)
            {
                uploadDescFormat = getString(R.string.upload_face_photos_format);
            }
            else if (VideoTemplateConfig.VIDEO_MAKE_TYPE_PERSON_SEGMENT == mVideoMakeType)
            {
                uploadDescFormat = getString(R.string.upload_person_photos_format);
            }
            mUploadDescTxtView.setText(String.format(uploadDescFormat, config.assets.size()));
        }
        // Face and person-segment templates skip the editing step (see onNextClick), so the button
        // shows the make label instead of next.
        if (VideoTemplateConfig.VIDEO_MAKE_TYPE_FACE_DETECT == mVideoMakeType || VideoTemplateConfig.VIDEO_MAKE_TYPE_PERSON_SEGMENT == mVideoMakeType)
        {
            mNextBtn.setText(R.string.make);
        }
        else
        {
            mNextBtn.setText(R.string.next);
        }

        mMediaSelectionCtrl.setListener(this);
        if (config != null && config.imageParam != null)
        {
            // indexOf(null) finds the first empty slot: with slots [A, null, null] it gives 1, and
            // with all slots filled it gives -1.
            mCurrentHandleIndex = config.imageParam.indexOf(null);
        }

        // Next is enabled only when no slot is left empty.
        mNextBtn.setEnabled(-1 == mCurrentHandleIndex ? true : false);

        initHandleRecyclerView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful single-photo-edit result that carries data is applied.
        if (Const.REQUEST_CODE_SINGLE_PHOTO_EDIT != requestCode
                || Activity.RESULT_OK != resultCode || data == null)
        {
            return;
        }

        int editIndex = data.getIntExtra("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", -1);
        String imagePath = data.getStringExtra("EXTRA_TEMPLATE_IMAGE_PATH");
        PointF translate = (PointF) data.getParcelableExtra("EXTRA_TEMPLATE_IMAGE_TRANSLATE_PARAM");
        float rotation = data.getFloatExtra("EXTRA_TEMPLATE_IMAGE_ROTATE_PARAM", 0f);
        float scale = data.getFloatExtra("EXTRA_TEMPLATE_IMAGE_SCALE_PARAM", 1f);

        VideoTemplateConfig config = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
        // The index comes back from the edit screen, so it is checked against the current slot
        // list's bounds before use.
        if (config == null || config.imageParam == null || (editIndex < 0 || editIndex >= config.imageParam.size()))
        {
            return;
        }

        VideoTemplateConfig.ImageBean imageAsset = config.imageParam.get(editIndex);
        if (imageAsset == null)
        {
            return;
        }

        // If the editor swapped in a different file, the old file's imported mark is cleared and
        // the new file is marked, so the pool matches the slot contents.
        if (!imageAsset.fileName.equals(imagePath))
        {
            mMediaSelectionCtrl.setMediaImportState(imageAsset.fileName, false);
            mMediaSelectionCtrl.setMediaImportState(imagePath, true);
        }

        // inJustDecodeBounds reads only the image header, filling outWidth and outHeight without
        // allocating pixels. These dimensions are stored in the slot's bean together with the
        // editor's translate, scale and rotation. Translate and rotation are truncated to int, so
        // 12.7 becomes 12.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        imageAsset.set(imagePath, (int) translate.x, (int) translate.y, options.outWidth, options.outHeight, scale, (int) rotation);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.imgv_photo_selection_back == id)
        {
            onBackClick();
        }
        else if (R.id.btn_photo_selection_next == id)
        {
            onNextClick();
        }
    }

    /**
     * Leaves at once when there is no config or no slot is filled. Otherwise it shows the
     * undo-edit prompt, which is created once, reused, and shown only if not already showing; the
     * prompt's discard callback finishes the activity.
     */
    public void onBackClick()
    {
        VideoTemplateConfig config = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
        if (config == null || config.imageParam == null)
        {
            finish();
            return;
        }
        boolean haveImageAdded = false;
        for (int i = 0; i < config.imageParam.size(); i++)
        {
            VideoTemplateConfig.ImageBean bean = config.imageParam.get(i);
            if (bean != null)
            {
                haveImageAdded = true;
                break;
            }
        }

        if (!haveImageAdded)
        {
            finish();
            return;
        }
        // 添加资源以后弹出保存提示
        if (mUndoEditPrompt == null)
        {
            mUndoEditPrompt = new VideoTemplateUndoEditPrompt(this);
            mUndoEditPrompt.setListener(this);
        }

        if (mUndoEditPrompt != null && !mUndoEditPrompt.isShowing())
        {
            mUndoEditPrompt.show();
        }
    }

    /**
     * Called from the prompt when the user discards. It only finishes the screen and does not
     * clear the slots in the shared config.
     */
    @Override
    public void onDiscardEdit()
    {
        finish();
    }

    /**
     * Fills the current empty slot with a new bean holding the photo path and its decoded bounds,
     * then moves to the next empty slot. Example: with slots [A, null, null] and index 1, a pick
     * fills slot 1 and the index moves to 2; filling slot 2 then makes it -1 and enables Next.
     */
    @Override
    public void onMediaSelected(Photo photo)
    {
        VideoTemplateConfig config = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
        // Nothing happens when every slot is already filled (-1) or the index is outside the list.
        if (config == null || config.imageParam == null || -1 == mCurrentHandleIndex || mCurrentHandleIndex >= config.imageParam.size())
        {
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), options);
        // inJustDecodeBounds gives the dimensions without loading the full bitmap.
        config.imageParam.set(mCurrentHandleIndex, new VideoTemplateConfig.ImageBean(photo.getPath(), options.outWidth, options.outHeight));
        mCurrentHandleIndex = config.imageParam.indexOf(null);
        mNextBtn.setEnabled(-1 == mCurrentHandleIndex ? true : false);

        if (mHandleRecyclerView.getAdapter() != null)
        {
            mHandleRecyclerView.getAdapter().notifyDataSetChanged();
        }
        mHandleRecyclerView.scrollToPosition(mCurrentHandleIndex);

        // Marks the picked file as imported so the pool shows it as used.
        mMediaSelectionCtrl.setMediaImportState(photo.getPath(), true);
    }

    /**
     * onActivityResult runs before onResume, so this refresh shows slot changes applied there,
     * such as an edited image path.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (mHandleRecyclerView.getAdapter() != null)
        {
            mHandleRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Normal templates go to multi-photo editing. Other types require a logged-in user and then go
     * straight to video making, finishing this screen. When login is needed, only the login screen
     * is started and this screen stays in place.
     */
    public void onNextClick()
    {
        if (VideoTemplateConfig.VIDEO_MAKE_TYPE_NORMAL == mVideoMakeType)
        {
            startMultiPhotoEditActivity();
        }
        else
        {
            // 需要登录
            if (!UserCache.getInstance().isUserLogin())
            {
                StartUtil.startLoginActivity(this);
                return;
            }
            startActivity(new Intent(this, VideoMakingActivity.class));
            finish();
        }
    }

    /**
     * Sets up a horizontal strip with 2dp of spacing on the left and right of each item and none
     * above or below.
     */
    private void initHandleRecyclerView()
    {
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        llManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHandleRecyclerView.setLayoutManager(llManager);
        PhotoHandleItemAdatper adapter = new PhotoHandleItemAdatper();
        mHandleRecyclerView.setAdapter(adapter);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(ScreenUtil.dp2px(2f), ScreenUtil.dp2px(0), ScreenUtil.dp2px(2f), ScreenUtil.dp2px(0));
            }
        };
        mHandleRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Shows one item per slot of the shared config, read afresh on every bind and count, so
     * notifyDataSetChanged is needed after any slot change.
     */
    class PhotoHandleItemAdatper extends RecyclerView.Adapter<PhotoHandleItemAdatper.ViewHolder>
    {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.item_photo_2, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position)
        {
            VideoTemplateConfig config = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
            if (config == null)
            {
                return;
            }

            // A position past the list, which can happen if the list shrank, only hides the delete
            // button.
            if (config.imageParam == null || position >= config.imageParam.size())
            {
                holder.mDeleteImgView.setVisibility(View.GONE);
                return;
            }

            // The select box marks the slot the next pick will fill. Numbering is 1-based, so slot
            // 0 shows "1".
            holder.mSelectBoxView.setVisibility(position == mCurrentHandleIndex ? View.VISIBLE : View.GONE);
            holder.mNumberTxtView.setText(String.valueOf(position + 1));
            VideoTemplateConfig.ImageBean imageAsset = config.imageParam.get(position);
            // Empty slots show their number and select box but no delete button, and no image is
            // loaded for them.
            if (imageAsset == null)
            {
                holder.mDeleteImgView.setVisibility(View.GONE);
                return;
            }
            holder.mDeleteImgView.setVisibility(View.VISIBLE);
            RoundedCorners roundedCorners = new RoundedCorners(ScreenUtil.dp2px(6f));
            // Images get 6dp rounded corners, bypass Glide's memory cache, and use the automatic
            // disk cache strategy.
            RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            if (holder.mPhotoImgViewReference != null && holder.mPhotoImgViewReference.get() != null)
            {
                Glide.with(mHandleRecyclerView).load(imageAsset.fileName).apply(options).into(holder.mPhotoImgViewReference.get());
            }

            // Tapping an image opens the single-photo editor for that slot only in normal
            // templates; other types ignore the tap.
            holder.mPhotoImgView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (VideoTemplateConfig.VIDEO_MAKE_TYPE_NORMAL == mVideoMakeType)
                    {
                        startSinglePhotoEditActivity(position);
                    }
                }
            });

            // Delete empties this slot, then recomputes the first empty slot, which may come
            // before this one: deleting slot 2 while slot 0 is empty leaves the index at 0.
            // Because at least one slot is now null, Next is disabled, and the file's imported
            // mark is cleared in the pool.
            holder.mDeleteImgView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The position was captured at bind time, so it is checked against the list as
                    // it is now.
                    if (position < config.imageParam.size())
                    {
                        config.imageParam.set(position, null);
                    }
                    mCurrentHandleIndex = config.imageParam.indexOf(null);

                    mNextBtn.setEnabled(-1 == mCurrentHandleIndex ? true : false);
                    notifyDataSetChanged();
                    mHandleRecyclerView.scrollToPosition(mCurrentHandleIndex);
                    mMediaSelectionCtrl.setMediaImportState(imageAsset.fileName, false);
                }
            });
        }

        /**
         * Cancels any pending Glide load into a recycled view so it is not filled with an earlier
         * slot's image.
         */
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder)
        {
            super.onViewRecycled(holder);
            if (holder.mPhotoImgViewReference != null && holder.mPhotoImgViewReference.get() != null)
            {
                Glide.with(mHandleRecyclerView).clear(holder.mPhotoImgViewReference.get());
            }
        }

        @Override
        public int getItemCount()
        {
            VideoTemplateConfig config = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
            if (config == null)
            {
                return 0;
            }
            if (config.imageParam == null)
            {
                return 0;
            }
            return config.imageParam.size();
        }

        /**
         * mPhotoImgViewReference wraps the same view as mPhotoImgView. Glide loads and clears go
         * through the reference and are skipped if it has been cleared, while the click listener
         * uses the direct field.
         */
        class ViewHolder extends RecyclerView.ViewHolder
        {
            ImageView mPhotoImgView = null;
            SoftReference<ImageView> mPhotoImgViewReference = null;
            View mSelectBoxView = null;
            TextView mNumberTxtView = null;

            ImageView mDeleteImgView = null;

            public ViewHolder(View view)
            {
                super(view);

                mPhotoImgView = (ImageView) view.findViewById(R.id.imgv_photo_item2_content);
                mSelectBoxView = (View) view.findViewById(R.id.view_photo_item2_select_box);
                mPhotoImgViewReference = new SoftReference<>(mPhotoImgView);

                mNumberTxtView = (TextView) view.findViewById(R.id.txt_photo_item2_number);
                mDeleteImgView = (ImageView) view.findViewById(R.id.imgv_photo_item2_delete);
            }
        }
    }

    /**
     * The editor is started before this screen is finished, so pressing back in the editor does
     * not return here.
     */
    public void startMultiPhotoEditActivity()
    {
        Intent intent = new Intent(this, VideoMultiPhotoEditActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the editor for one slot by index. The result comes back to onActivityResult under the
     * single-photo-edit request code, with the same index echoed back.
     */
    public void startSinglePhotoEditActivity(int assetIndex)
    {
        Intent intent = new Intent(this, VideoSinglePhotoEditActivity.class);
        intent.putExtra("EXTRA_TEMPLATE_ASSET_EDIT_INDEX", assetIndex);
        startActivityForResult(intent, Const.REQUEST_CODE_SINGLE_PHOTO_EDIT);
    }
}
