/*
 * Lets the user edit each image slot and text slot of the template config held by the
 * VideoTemplateManager singleton, which every method and both adapters read on demand instead of
 * keeping their own copy. Two horizontal lists pick the slot being edited. An image slot gets a
 * VideoImageEditFragment in the container, created on first visit. A text slot shows its
 * background preview and takes its text from a dialog. The chosen indices are shared between the
 * activity, the adapters and the dialog callback, and fragment edits are copied back into the
 * config on resume and before making.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.fragment.VideoImageEditFragment;
import com.elrebex.base.manager.VideoTemplateManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.ui.dialog.VideoTemplateTextEditDialog;
import com.elrebex.base.ui.dialog.VideoTemplateUndoEditPrompt;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 多图片编辑页面
 */
public class VideoMultiPhotoEditActivity extends BaseFragmentActivity implements View.OnClickListener,
        View.OnFocusChangeListener, VideoTemplateTextEditDialog.OnTextEditListener,
        VideoTemplateUndoEditPrompt.OnUndoEditListener {
    /**
     * View references looked up once in onCreate and used for the whole life of the screen.
     */
    private FrameLayout mImageContainerLayout = null;
    private LinearLayout mTextContentLayout = null;
    private ImageView mTextPreviewImgView = null;
    private EditText mTextModifyEditText = null;
    private RecyclerView mImageRecyclerView = null;
    private RecyclerView mTextRecyclerView = null;
    private LinearLayout mEditSelectorLayout = null;
    private TextView mImageTxtView = null;
    private TextView mTextTxtView = null;
    private View mAnimMaskView = null;

    /**
     * Mode values compared with mCurrentEditType; because that field starts at -1, the first
     * setEditType call in onCreate is never skipped by its equality check.
     */
    private int EDIT_TYPE_IMAGE = 0;
    private int EDIT_TYPE_TEXT = 1;
    // 当前编辑类型
    private int mCurrentEditType = -1;
    /**
     * One entry per imageParam slot, sized on the first setAndShowEditFragment call; a null entry
     * means that slot's fragment has not been created yet.
     */
    private List<VideoImageEditFragment> mEditFragmentList = null;
    // 当前编辑图片的下标
    private int mCurrentEditImageIndex = 0;
    // 当前编辑文字下标
    private int mCurrentEditTextIndex = 0;

    /**
     * Built only when the template has text slots; stays null otherwise, and
     * setAndShowTextRelateImage checks for null before starting it.
     */
    private AlphaAnimation mAlphaAnimation = null;
    // 支持切换文字时显示动画
    private List<Boolean> mEditTextAnimFlagList = null;

    /**
     * Both dialogs are created on first use and then reused, so listeners are registered only
     * once.
     */
    private VideoTemplateTextEditDialog mTextEditDialog = null;
    private VideoTemplateUndoEditPrompt mUndoEditPrompt = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_multi_photo_edit);

        mImageContainerLayout = (FrameLayout) findViewById(R.id.flayout_multi_photo_edit_image_container);
        mTextContentLayout = (LinearLayout) findViewById(R.id.llayout_multi_photo_edit_text_content);
        mTextPreviewImgView = (ImageView) findViewById(R.id.imgv_multi_photo_edit_text_preview);
        mTextModifyEditText = (EditText) findViewById(R.id.et_multi_photo_edit_text_modify);
        mImageRecyclerView = (RecyclerView) findViewById(R.id.recyv_multi_photo_edit_image_list);
        mTextRecyclerView = (RecyclerView) findViewById(R.id.recyv_multi_photo_edit_text_list);
        mEditSelectorLayout = (LinearLayout) findViewById(R.id.llayout_multi_photo_edit_selector);
        mImageTxtView = (TextView) findViewById(R.id.txt_multi_photo_edit_image);
        mTextTxtView = (TextView) findViewById(R.id.txt_multi_photo_edit_text);
        mAnimMaskView = findViewById(R.id.view_multi_photo_edit_anim_mask);

        mImageTxtView.setOnClickListener(this);
        mTextTxtView.setOnClickListener(this);
        findViewById(R.id.imgv_multi_photo_edit_close).setOnClickListener(this);
        findViewById(R.id.btn_multi_photo_edit_make).setOnClickListener(this);
        findViewById(R.id.imgv_multi_photo_edit_text_modify).setOnClickListener(this);

        mTextModifyEditText.setOnFocusChangeListener(this);

        // The text selector and the flash state are set up only when the config has at least one
        // text slot; with none, the flag list and animation stay null and the text-side methods
        // skip them.
        VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
        if (templateConfig != null && templateConfig.textParam != null && !templateConfig.textParam.isEmpty()) {
            mEditSelectorLayout.setVisibility(View.VISIBLE);
            // 当前支持的字符片段数目
            mEditTextAnimFlagList = new ArrayList<>();
            // One flag per text slot, false meaning that slot's entry flash has not played yet.
            for (int i = 0; i < templateConfig.textParam.size(); i++) {
                mEditTextAnimFlagList.add(false);
            }

            // Repeat count 2 with REVERSE gives three 500 ms passes, 0.1 to 0, 0 to 0.1, 0.1 to 0,
            // about 1.5 s in all; fillAfter keeps the final alpha of 0 so the mask ends invisible.
            mAlphaAnimation = new AlphaAnimation(0.1f, 0.0f);
            mAlphaAnimation.setDuration(500);
            mAlphaAnimation.setRepeatCount(2);
            mAlphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
            mAlphaAnimation.setFillAfter(true);

            // 设置文字编辑界面
            setAndShowTextRelateImage(0);
        }
        // 设置图片编辑界面
        setAndShowEditFragment(0);

        // The adapters read mCurrentEditImageIndex and mCurrentEditTextIndex at bind time, so the
        // selection frame follows whatever index the set-and-show calls above left.
        initImageRecyclerView();
        initTextRecyclerView();

        // 设置默认选择编辑图片
        setEditType(EDIT_TYPE_IMAGE);
    }

    /**
     * Horizontal list of image slots; its adapter takes the item count straight from the current
     * config on each call.
     */
    private void initImageRecyclerView() {
        // 列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mImageRecyclerView.setLayoutManager(layoutManager);

        ImageEditItemAdatper adatper = new ImageEditItemAdatper();
        mImageRecyclerView.setAdapter(adatper);
        mImageRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 5 dp on the left and right of every item, so neighbouring thumbnails end up 10
                // dp apart, with no vertical spacing.
                outRect.set(ScreenUtil.dp2px(5), ScreenUtil.dp2px(0), ScreenUtil.dp2px(5), ScreenUtil.dp2px(0));
            }
        });
    }

    /**
     * Same layout as the image list, but for text slots, each showing a background thumbnail with
     * its caption.
     */
    private void initTextRecyclerView() {
        // 列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTextRecyclerView.setLayoutManager(layoutManager);

        TextEditItemAdatper adatper = new TextEditItemAdatper();
        mTextRecyclerView.setAdapter(adatper);
        mTextRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(ScreenUtil.dp2px(5), ScreenUtil.dp2px(0), ScreenUtil.dp2px(5), ScreenUtil.dp2px(0));
            }
        });
    }

    /**
     * A null design content returns without starting anything; otherwise the content is stored in
     * the manager before launch, because the activity reads all its data from there and passes no
     * intent extras.
     */
    public static void launchActivity(Context context, DesignContent designContent) {
        if (designContent == null) {
            return;
        }
        // 保存编辑对象
        VideoTemplateManager.getInstance().setCurrentTemplateInfo(designContent);
        Intent intent = new Intent(context, VideoMultiPhotoEditActivity.class);
        context.startActivity(intent);
    }

    /**
     * 设置和显示图片编辑Fragment
     */
    private void setAndShowEditFragment(int index) {
        // An index at or past the slot count, or a missing config, returns early and leaves the
        // current index and shown fragment unchanged.
        VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
        if (templateConfig == null || templateConfig.imageParam == null || index >= templateConfig.imageParam.size()) {
            return;
        }

        // Sized only once from imageParam; if the config's slot count later differs,
        // updateImageAssetsByFragment sees the mismatch and copies nothing.
        if (mEditFragmentList == null) {
            mEditFragmentList = new ArrayList<>();
            for (int i = 0; i < templateConfig.imageParam.size(); i++) {
                mEditFragmentList.add(null);
            }
        }

        // 保存当前编辑图片下标
        mCurrentEditImageIndex = index;

        // The first visit to a slot creates its fragment and adds it to the container; later
        // visits reuse the stored fragment through showFragment, so edits inside it are kept.
        VideoImageEditFragment editFragment = mEditFragmentList.get(index);
        if (editFragment == null) {
            editFragment = VideoImageEditFragment.createInstance(index);
            mEditFragmentList.set(index, editFragment);

            addAndShowFragment(R.id.flayout_multi_photo_edit_image_container, editFragment);
        } else {
            showFragment(editFragment);
        }
    }

    /**
     * 设置和显示文字编辑关联编辑图片预览界面
     */
    private void setAndShowTextRelateImage(int index) {
        // Same guard as the image side: an out-of-range index leaves mCurrentEditTextIndex as it
        // was.
        VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
        if (templateConfig == null || templateConfig.textParam == null || index >= templateConfig.textParam.size()) {
            return;
        }
        mCurrentEditTextIndex = index;

        // An empty background URL or empty text skips the update, so the preview or edit field
        // keeps what the previous slot showed.
        if (!TextUtils.isEmpty(templateConfig.textParam.get(index).bgImgUrl)) {
            // 设置文字预览
            RequestOptions requestOptions = new RequestOptions();
            // Skips Glide's memory cache while letting it choose the disk strategy, so the preview
            // is decoded again on each load.
            requestOptions.skipMemoryCache(true);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            Glide.with(VideoMultiPhotoEditActivity.this).load(templateConfig.textParam.get(index).bgImgUrl)
                    .placeholder(R.drawable.ic_placeholder).apply(requestOptions).into(mTextPreviewImgView);
        }

        if (!TextUtils.isEmpty(templateConfig.textParam.get(index).text)) {
            // 设置文字
            mTextModifyEditText.setText(templateConfig.textParam.get(index).text);
        }

        // 播放进入动画
        if (mEditTextAnimFlagList != null && index < mEditTextAnimFlagList.size() && !mEditTextAnimFlagList.get(index)) {
            if (mAlphaAnimation != null) {
                mAnimMaskView.startAnimation(mAlphaAnimation);
            }
            mEditTextAnimFlagList.set(index, true);
        }
    }

    /**
     * 设置编辑类型
     */
    private void setEditType(int type) {
        // Clicking the tab that is already active does nothing.
        if (type == mCurrentEditType) {
            return;
        }
        mCurrentEditType = type;

        // Tab selection state, the slot list and the content area all switch together: image mode
        // shows the image list and fragment container, text mode shows the text list and preview
        // layout.
        mImageTxtView.setSelected(EDIT_TYPE_IMAGE == type);
        mTextTxtView.setSelected(EDIT_TYPE_TEXT == type);

        mImageRecyclerView.setVisibility(EDIT_TYPE_IMAGE == type ? View.VISIBLE : View.GONE);
        mTextRecyclerView.setVisibility(EDIT_TYPE_TEXT == type ? View.VISIBLE : View.GONE);

        mImageContainerLayout.setVisibility(EDIT_TYPE_IMAGE == type ? View.VISIBLE : View.GONE);
        mTextContentLayout.setVisibility(EDIT_TYPE_TEXT == type ? View.VISIBLE : View.GONE);
    }

    /**
     * On dismiss the edit field loses focus and the keyboard is hidden; clearing focus is what
     * lets the next tap on the field fire onFocusChange again and reopen the dialog.
     */
    private void showTextEditDialog() {
        if (mTextEditDialog == null) {
            mTextEditDialog = new VideoTemplateTextEditDialog(this);
            mTextEditDialog.setCanceledOnTouchOutside(true);
            mTextEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mTextModifyEditText.clearFocus();
                    AppUtil.showSoftInputKeyboard(VideoMultiPhotoEditActivity.this, false);
                }
            });
            mTextEditDialog.setListener(this);
        }
        // Each time the dialog opens, its default text is refreshed from the current text slot in
        // the config, so switching slots shows that slot's text.
        if (!mTextEditDialog.isShowing()) {
            VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
            if (templateConfig != null && templateConfig.textParam != null && mCurrentEditTextIndex < templateConfig.textParam.size()) {
                mTextEditDialog.setDefaultEditText(templateConfig.textParam.get(mCurrentEditTextIndex).text);
            }
            mTextEditDialog.show();
        }
    }

    /**
     * 从Fragment中更新图片资源Config信息
     */
    private void updateImageAssetsByFragment() {
        // Copies nothing unless the fragment list and imageParam have the same length, keeping
        // slot i of the list matched to entry i of the config.
        VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
        if (templateConfig == null || templateConfig.imageParam == null || mEditFragmentList == null
                || templateConfig.imageParam.size() != mEditFragmentList.size()) {
            return;
        }

        // Slots never opened, or whose fragment has no bitmap, keep their existing config values;
        // for the others, translation and rotation are cast to int, so a translate x of 12.7 is
        // stored as 12 and a rotation of -45.9 as -45, with width and height taken from the
        // bitmap.
        for (int i = 0; i < mEditFragmentList.size(); i++) {
            VideoImageEditFragment imageEditFragment = mEditFragmentList.get(i);
            if (imageEditFragment == null || imageEditFragment.getImageBitmap() == null) {
                continue;
            }
            templateConfig.imageParam.get(i).set(imageEditFragment.getImagePath(), (int) imageEditFragment.getTranslate().x,
                    (int) imageEditFragment.getTranslate().y, imageEditFragment.getImageBitmap().getWidth(),
                    imageEditFragment.getImageBitmap().getHeight(), imageEditFragment.getScale(), (int) imageEditFragment.getRotation());

        }
    }

    @Override
    public void onClick(View v) {
        // Routes the tab, close, make and modify-text clicks registered in onCreate.
        int id = v.getId();
        if (R.id.txt_multi_photo_edit_image == id) {
            setEditType(EDIT_TYPE_IMAGE);
        } else if (R.id.txt_multi_photo_edit_text == id) {
            setEditType(EDIT_TYPE_TEXT);
        } else if (R.id.imgv_multi_photo_edit_close == id) {
            onCloseClick();
        } else if (R.id.btn_multi_photo_edit_make == id) {
            onMakeClick();
        } else if (R.id.imgv_multi_photo_edit_text_modify == id) {
            showTextEditDialog();
        }
    }

    @Override
    protected void onResume() {
        // On every resume, fragment edits are written into the config first and then the whole
        // image list is rebound, so each thumbnail reloads from its slot's fileName.
        super.onResume();
        // 更新资源
        updateImageAssetsByFragment();
        // 通知Adapter更新UI
        if (mImageRecyclerView.getAdapter() != null) {
            mImageRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void onCloseClick() {
        // The prompt is built once; choosing to discard comes back through onDiscardEdit, which
        // closes this screen.
        if (mUndoEditPrompt == null) {
            mUndoEditPrompt = new VideoTemplateUndoEditPrompt(this);
            mUndoEditPrompt.setListener(this);
        }
        if (mUndoEditPrompt != null && !mUndoEditPrompt.isShowing()) {
            mUndoEditPrompt.show();
        }
    }

    public void onMakeClick() {
        // Without a login the user is sent to the login screen and this screen stays open with no
        // config update.
        if (!UserCache.getInstance().isUserLogin()) {
            StartUtil.startLoginActivity(this);
            return;
        }
        // 更新图片信息
        updateImageAssetsByFragment();
        // 开始生成模板
        Intent intent = new Intent(VideoMultiPhotoEditActivity.this, VideoMakingActivity.class);
        // Finishing after the start removes this screen from the back stack, so leaving the making
        // screen does not return here.
        startActivity(intent);
        finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus opens the dialog; losing focus is ignored.
        if (hasFocus) {
            showTextEditDialog();
        }
    }

    @Override
    public void onGetEditText(String text) {
        // A null result is ignored; an empty string is still saved to the config and shown.
        if (text == null) {
            return;
        }

        VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
        if (templateConfig != null && templateConfig.textParam != null && mCurrentEditTextIndex < templateConfig.textParam.size()) {
            // 保存编辑文字
            templateConfig.textParam.get(mCurrentEditTextIndex).text = text;
            // 更新界面
            if (mTextRecyclerView.getAdapter() != null) {
                // Only the current text item is rebound, so its caption shows the new text.
                mTextRecyclerView.getAdapter().notifyItemChanged(mCurrentEditTextIndex);
            }
        }

        // The edit field is updated even when the config could not be, for example when the
        // current index is out of range.
        mTextModifyEditText.setText(text);
    }

    @Override
    public void onDiscardEdit() {
        // 关闭当前页面
        finish();
    }

    /**
     * 列表
     */
    class ImageEditItemAdatper extends RecyclerView.Adapter<ImageEditItemAdatper.ViewHolder> {
        /**
         * Count comes live from the config, so a null config or imageParam shows an empty list.
         */
        @Override
        public int getItemCount() {
            VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
            if (templateConfig != null && templateConfig.imageParam != null) {
                return templateConfig.imageParam.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
            // Stale positions beyond the current slot count, or null slot entries, leave the
            // holder as it was last bound.
            if (templateConfig == null || templateConfig.imageParam == null || position >= templateConfig.imageParam.size()) {
                return;
            }

            final VideoTemplateConfig.ImageBean imageBean = templateConfig.imageParam.get(position);
            if (imageBean == null) {
                return;
            }

            // The image is loaded only while the soft reference still yields the view, with a 4 dp
            // rounded centre crop and no memory caching.
            if (holder.mPhotoImgViewReference != null && holder.mPhotoImgViewReference.get() != null) {
                Glide.with(mImageRecyclerView).load(imageBean.fileName)
                        .transform(new CenterCrop(), new RoundedCorners(ScreenUtil.dp2px(4)))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(holder.mPhotoImgViewReference.get());
            }

            // Only the item at mCurrentEditImageIndex shows the selection frame.
            holder.mSelectBoxView.setVisibility(position == mCurrentEditImageIndex ? View.VISIBLE : View.GONE);
            // The listener captures the position of this bind; notifyItemChanged rebinds items,
            // which replaces the listener with one holding the new position.
            holder.mPhotoImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 刷新
                    if (position == mCurrentEditImageIndex) {
                        return;
                    }
                    // The old index is saved before setAndShowEditFragment changes it, so both
                    // items rebind: moving from slot 0 to 2 refreshes items 0 and 2, moving the
                    // frame from one to the other.
                    int oldSelectIndex = mCurrentEditImageIndex;
                    setAndShowEditFragment(position);

                    notifyItemChanged(oldSelectIndex);
                    notifyItemChanged(position);
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each image slot uses the item_photo_3 layout, inflated without attaching to the
            // parent as RecyclerView requires.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_3, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            super.onViewRecycled(holder);

            if (holder.mPhotoImgViewReference != null && holder.mPhotoImgViewReference.get() != null) {
                Glide.with(mImageRecyclerView).clear(holder.mPhotoImgViewReference.get());
            }
        }

        /**
         * Holds the thumbnail both directly, for the click listener, and through a soft reference
         * used for loading and clearing.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mPhotoImgView = null;
            SoftReference<ImageView> mPhotoImgViewReference = null;
            View mSelectBoxView = null;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                mPhotoImgView = itemView.findViewById(R.id.imgv_photo_item3_edit_content);
                mPhotoImgViewReference = new SoftReference<>(mPhotoImgView);
                mSelectBoxView = itemView.findViewById(R.id.view_photo_item3_select_box);
            }
        }
    }

    /**
     * 文字编辑
     */
    class TextEditItemAdatper extends RecyclerView.Adapter<TextEditItemAdatper.ViewHolder> {
        /**
         * Count comes live from textParam, so a config without text slots gives an empty list.
         */
        @Override
        public int getItemCount() {
            VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
            if (templateConfig != null && templateConfig.textParam != null) {
                return templateConfig.textParam.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            VideoTemplateConfig templateConfig = VideoTemplateManager.getInstance().getCurrentTemplateConfig();
            // Out-of-range positions and null text entries leave the holder unchanged.
            if (templateConfig == null || templateConfig.textParam == null || position >= templateConfig.textParam.size()) {
                return;
            }

            final VideoTemplateConfig.TextBean textBean = templateConfig.textParam.get(position);
            if (textBean == null) {
                return;
            }

            if (holder.mPhotoImgViewReference != null && holder.mPhotoImgViewReference.get() != null) {
                Glide.with(mTextRecyclerView).load(textBean.bgImgUrl)
                        .transform(new CenterCrop(), new RoundedCorners(ScreenUtil.dp2px(4)))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(holder.mPhotoImgViewReference.get());
            }
            // Caption shows the slot's current text, refreshed through notifyItemChanged after the
            // dialog returns a new value.
            holder.mTxtView.setText(textBean.text);
            holder.mSelectBoxView.setVisibility(position == mCurrentEditTextIndex ? View.VISIBLE : View.GONE);
            holder.mPhotoImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 刷新
                    if (position == mCurrentEditTextIndex) {
                        return;
                    }
                    // Same selection swap as the image list: the old index is read before
                    // setAndShowTextRelateImage moves mCurrentEditTextIndex, then both items
                    // rebind.
                    int oldSelectIndex = mCurrentEditTextIndex;
                    setAndShowTextRelateImage(position);

                    notifyItemChanged(oldSelectIndex);
                    notifyItemChanged(position);
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Text slots use the item_photo_4 layout, which adds a caption under the thumbnail.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_4, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            super.onViewRecycled(holder);

            if (holder.mPhotoImgViewReference != null && holder.mPhotoImgViewReference.get() != null) {
                // Cancels the background load for a recycled text item, matching the image
                // adapter.
                Glide.with(mTextRecyclerView).clear(holder.mPhotoImgViewReference.get());
            }
        }

        /**
         * Adds the caption view to the fields used by the image list's holder.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mPhotoImgView = null;
            SoftReference<ImageView> mPhotoImgViewReference = null;
            TextView mTxtView = null;
            View mSelectBoxView = null;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                mPhotoImgView = itemView.findViewById(R.id.imgv_photo_item4_edit_image);
                mPhotoImgViewReference = new SoftReference<>(mPhotoImgView);
                mTxtView = itemView.findViewById(R.id.txt_photo_item4_edit_text);
                mSelectBoxView = itemView.findViewById(R.id.view_photo_item4_select_box);
            }
        }
    }
}
