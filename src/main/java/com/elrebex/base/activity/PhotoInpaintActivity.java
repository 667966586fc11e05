/*
 * Lets the user mark regions of a photo and have them filled in by a remote AI service, or strip a
 * watermark from the whole image, then save the result to the album. Regions are marked by brush
 * and eraser strokes or by tapping person, text or item segments from an AI segmentation request.
 * The source bitmap comes either from EditAssistManager (launchActivity) or from a sample URL
 * loaded with Glide (launchActivityWithSample). Either way it is capped at 2048 px and handed to
 * PhotoInpaintView, which holds the bitmaps, mask, segment lists and undo state and reports
 * changes back through its listener. Saving and watermark removal require login; the pending
 * action is stored as a LoginManager flag and replayed from onEventReceive after a successful
 * login. While a remote job runs, bar masks, a Lottie overlay and a non-touchable view block input
 * until the completion callback restores them.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.elrebex.base.Const;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.manager.AIManager;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditAssistManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.model.AIInstanceSegmentContent;
import com.elrebex.base.model.AISegmentResult;
import com.elrebex.base.model.AITextSegmentContent;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.PhotoInpaintView;
import com.elrebex.base.ui.dialog.AIQuotaPromptDialog;
import com.elrebex.base.ui.dialog.AISavePromptDialog;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, touch, seek bar and PhotoInpaintView listener, so every widget event is
 * routed by view id or callback name into the private handlers below.
 */
public class PhotoInpaintActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, PhotoInpaintView.OnPhotoInpaintListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Read from the EXTRA_MODE extra, defaulting to MODE_COMMON. It picks the starting tool in
     * initByMode, and in doRemoveWatermark only MODE_REMOVE_WATERMARK allows a sample result image
     * to replace the real AI call.
     */
    public static final int MODE_COMMON = 0;
    public static final int MODE_REMOVE_WATERMARK = 1;

    private ConstraintLayout mTopBarLayout;
    private TextView mUndoTxtView;
    private TextView mRedoTxtView;
    private LinearLayout mSaveLayout;
    private TextView mSaveTxtView;
    private FrameLayout mTopBarMaskLayout;
    private PhotoInpaintView mInpaintCustomView;
    private LinearLayout mProcessAnimLayout;
    private LottieAnimationView mProcessLottieView;
    private TextView mProcessDescTxtView;
    private ImageView mCompareImgView;
    private FrameLayout mBottomBarMaskLayout;
    private TextView mScribbleMarkTxtView;
    private TextView mPersonMarkTxtView;
    private TextView mTextMarkTxtView;
    private TextView mItemMarkTxtView;
    private TextView mRemoveWmkMarkTxtView;
    private LinearLayout mInpaintLayout;
    private LinearLayout mBrushAndEraserLayout;
    private FrameLayout mBrushLayout;
    private ImageView mBrushImgView;
    private FrameLayout mEraserLayout;
    private ImageView mEraserImgView;
    private SeekBar mThicknessSeekbar;
    private TextView mThicknessValueTextView;
    private LinearLayout mObjectFoundAndSelectLayout;
    private TextView mFoundObjectsPromptTxtView;
    private TextView mSelectAllObjectsTxtView;

    /**
     * Forwarded to the inpaint, watermark and save calls. It is false for sample images and copied
     * from EditAssistManager for bitmaps passed in by launchActivity.
     */
    private boolean mInputBitmapHasAlpha = false;
    /**
     * Raw seek bar progress, set to 35 when the screen is created and mapped to a brush thickness
     * by convertProgressToThickness on every change.
     */
    private int mThicknessProgressValue = 0;
    /**
     * Sample mode is entered only when both this URL and mSampleImageUrlMD5 are non-empty.
     */
    private String mSampleImageUrl;
    /**
     * Key used to fetch canned segmentation results for the sample image instead of uploading it.
     */
    private String mSampleImageUrlMD5;
    /**
     * Ready-made watermark-removal result for the sample; it may be empty, in which case the real
     * AI call is made.
     */
    private String mSampleImageResultUrl;
    private int mMode = MODE_COMMON;
    /**
     * Remote URL of the uploaded working bitmap. It stays null until the first successful upload,
     * after which both instance and text segmentation reuse it without uploading again.
     */
    private String mSegmentImageUrl;
    /**
     * Id of the running watermark-removal task. The queue callback sets it and the completion
     * callback clears it; onDestroy cancels the task while it is non-empty.
     */
    private String mRemoveWmkTaskId;
    /**
     * Queue length captured at the first positive queueTotal after each removal starts. It stays
     * fixed as the position shrinks, so the text reads like "5 of 12", then "4 of 12".
     */
    private int mRemoveWmkQueueTotalNum;

    /**
     * Called only from the bitmap-loading callbacks, after the view has received its bitmap, so
     * that watermark mode can start removal at once from the loaded image.
     */
    private void initByMode()
    {
        if (MODE_COMMON == mMode)
        {
            // In common mode the watermark tab is shown only when remote config enables AI
            // watermark removal; the screen then starts on the brush tool.
            mRemoveWmkMarkTxtView.setVisibility(AppConfigManager.getInstance().enableAIRemoveWmk() ? View.VISIBLE : View.GONE);
            onScribbleMarkClick();
        }
        else if (MODE_REMOVE_WATERMARK == mMode)
        {
            // In watermark mode the tab is hidden, so the removal started here can only run once,
            // from this call.
            mRemoveWmkMarkTxtView.setVisibility(View.GONE);
            onRemoveWmkMarkClick();
        }
    }

    /**
     * Passes progress together with the fixed bounds 0.04 and 0.2 to ConvertUtil, which computes
     * the value given to PhotoInpaintView.setScribbleThickness.
     */
    private int convertProgressToThickness(int progress)
    {
        float minThickness = 0.04f;
        float maxThickness = 0.2f;
        return ConvertUtil.convertProgressToThickness(minThickness, maxThickness, progress);
    }

    /**
     * Hands the bitmap over through the EditAssistManager singleton rather than the Intent, and
     * only the mode goes into the extras. A null bitmap returns without starting anything.
     */
    public static void launchActivity(Context context, Bitmap bitmap, boolean hasAlpha, int mode)
    {
        if (bitmap == null)
        {
            return;
        }

        // Must be stored before startActivity, because onCreate reads it back through
        // getInpaintBitmap and getInpaintBitmapHasAlpha.
        EditAssistManager.getInstance().setInpaintBitmap(bitmap, hasAlpha);
        Intent intent = new Intent(context, PhotoInpaintActivity.class);
        intent.putExtra("EXTRA_MODE", mode);
        context.startActivity(intent);
    }

    /**
     * Starts the screen on a remote sample image. The URL and MD5 are both required, otherwise it
     * returns silently; resultImageUrl is optional.
     */
    public static void launchActivityWithSample(Context context, String imageUrl, String md5, String resultImageUrl, int mode)
    {
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(md5))
        {
            return;
        }

        Intent intent = new Intent(context, PhotoInpaintActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", imageUrl);
        intent.putExtra("EXTRA_MD5", md5);
        intent.putExtra("EXTRA_RESULT_IMAGE_URL", resultImageUrl);
        intent.putExtra("EXTRA_MODE", mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each view reference is looked up once here, and later handlers assume these fields are
        // set.
        setContentView(R.layout.activity_photo_inpaint);

        mTopBarLayout = findViewById(R.id.clayout_topbar);
        mUndoTxtView = findViewById(R.id.txt_undo);
        mRedoTxtView = findViewById(R.id.txt_redo);
        mSaveLayout = findViewById(R.id.llayout_save);
        mSaveTxtView = findViewById(R.id.txt_save);
        mTopBarMaskLayout = findViewById(R.id.flayout_topbar_mask);
        mInpaintCustomView = findViewById(R.id.customv_inpaint_view);
        mProcessAnimLayout = findViewById(R.id.llayout_anim);
        mProcessLottieView = findViewById(R.id.lottiev_anim);
        mProcessDescTxtView = findViewById(R.id.txt_anim_desc);
        mCompareImgView = findViewById(R.id.imgv_compare);
        mBottomBarMaskLayout = findViewById(R.id.flayout_bottombar_mask);
        mScribbleMarkTxtView = findViewById(R.id.txt_scribble_mark);
        mPersonMarkTxtView = findViewById(R.id.txt_person_mark);
        mTextMarkTxtView = findViewById(R.id.txt_text_mark);
        mItemMarkTxtView = findViewById(R.id.txt_item_mark);
        mRemoveWmkMarkTxtView = findViewById(R.id.txt_remove_wmk_mark);
        mInpaintLayout = findViewById(R.id.llayout_inpaint);
        mBrushAndEraserLayout = findViewById(R.id.llayout_brush_and_eraser);
        mBrushLayout = findViewById(R.id.flayout_brush);
        mBrushImgView = findViewById(R.id.imgv_brush);
        mEraserLayout = findViewById(R.id.flayout_eraser);
        mEraserImgView = findViewById(R.id.imgv_eraser);
        mThicknessSeekbar = findViewById(R.id.sb_thickness);
        mThicknessValueTextView = findViewById(R.id.txt_thickness_value);
        mObjectFoundAndSelectLayout = findViewById(R.id.llayout_object_found_and_select);
        mFoundObjectsPromptTxtView = findViewById(R.id.txt_found_objects_prompt);
        mSelectAllObjectsTxtView = findViewById(R.id.txt_select_all_objects);

        // The back arrow is not kept in a field because only its click is needed.
        findViewById(R.id.imgv_back).setOnClickListener(this);
        mUndoTxtView.setOnClickListener(this);
        mRedoTxtView.setOnClickListener(this);
        mSaveLayout.setOnClickListener(this);
        mScribbleMarkTxtView.setOnClickListener(this);
        mPersonMarkTxtView.setOnClickListener(this);
        mTextMarkTxtView.setOnClickListener(this);
        mItemMarkTxtView.setOnClickListener(this);
        mRemoveWmkMarkTxtView.setOnClickListener(this);
        mInpaintLayout.setOnClickListener(this);
        mBrushLayout.setOnClickListener(this);
        mEraserLayout.setOnClickListener(this);
        mThicknessSeekbar.setOnSeekBarChangeListener(this);
        mSelectAllObjectsTxtView.setOnClickListener(this);
        mCompareImgView.setOnTouchListener(this);

        mTopBarLayout.setElevation(ScreenUtil.dp2px(2.0f));

        // Undo, redo, save and inpaint begin disabled. The view's undo and redo callbacks and a
        // successful AI result turn them on later.
        mUndoTxtView.setEnabled(false);
        mRedoTxtView.setEnabled(false);
        setSaveEnabled(false);
        setInpaintEnabled(false);

        // The working directory is created under Const.FILE_ROOT_PATH if missing and given to the
        // view as its root path. onDestroy deletes the same path through getRootPath.
        String rootPath = Const.FILE_ROOT_PATH + "image_inpaint/";
        File rootDir = new File(rootPath);
        if (!rootDir.exists())
        {
            rootDir.mkdirs();
        }
        mInpaintCustomView.setRootPath(rootPath);
        mInpaintCustomView.setOnPhotoInpaintListener(this);

        // 解析 intent
        if (getIntent() != null)
        {
            // A launch from launchActivity carries no URL extras, so the sample fields stay null
            // and the branch below takes the bitmap from EditAssistManager.
            mMode = getIntent().getIntExtra("EXTRA_MODE", MODE_COMMON);
            mSampleImageUrl = getIntent().getStringExtra("EXTRA_IMAGE_URL");
            mSampleImageUrlMD5 = getIntent().getStringExtra("EXTRA_MD5");
            mSampleImageResultUrl = getIntent().getStringExtra("EXTRA_RESULT_IMAGE_URL");
        }

        // Sample branch: the image is downloaded with Glide with both the memory and disk cache
        // skipped, so every launch fetches it fresh.
        if (!TextUtils.isEmpty(mSampleImageUrl) && !TextUtils.isEmpty(mSampleImageUrlMD5))
        {
            // 带有示例图
            Glide.with(this)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(mSampleImageUrl)
                    .into(new CustomTarget<Bitmap>()
                    {
                        // On a Glide load the bitmap is capped, set into the view, and the
                        // mode-specific setup runs.
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                        {
                            if (resource != null)
                            {
                                // The scale keeps the aspect ratio. For example, 4096x3072 gives a
                                // width scale of 0.5 and a height scale of about 0.667; the
                                // smaller value, 0.5, yields 2048x1536. An image already within
                                // 2048 on both sides is used unchanged.
                                Bitmap scaledBitmap = resource;

                                int maxWidth = 2048;
                                int maxHeight = 2048;
                                // 图片过大时按比例缩小到 2048 以内
                                if (scaledBitmap.getWidth() > maxWidth || scaledBitmap.getHeight() > maxHeight)
                                {
                                    float widthScale = maxWidth / (float) scaledBitmap.getWidth();
                                    float heightScale = maxHeight / (float) scaledBitmap.getHeight();
                                    float scale = Math.min(widthScale, heightScale);
                                    scaledBitmap = ImageUtil.scaleBitmap(scaledBitmap, scale, scale);
                                }

                                // The same bitmap becomes both the origin and the working bitmap.
                                // Later AI results replace only the working bitmap through
                                // setBitmap.
                                mInpaintCustomView.setOriginBitmap(scaledBitmap);
                                mInpaintCustomView.setBitmap(scaledBitmap);
                            }

                            // Runs even when resource is null, so the tool panels are still set
                            // up.
                            initByMode();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable)
                        {
                            // A failed download closes the screen after a toast, since there is
                            // nothing to edit.
                            ToastUtil.showShort(R.string.inpaint_failed);
                            finish();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder)
                        {

                        }
                    });
            // Sample images are always treated as opaque.
            mInputBitmapHasAlpha = false;

        }
        else
        {
            // 使用传入的位图
            mInpaintCustomView.post(() ->
            {
                // Queued on the view with post, so reading the shared bitmap, setting it into the
                // view and initByMode all run after onCreate has returned.
                Bitmap inpaintBitmap = EditAssistManager.getInstance().getInpaintBitmap();
                if (inpaintBitmap != null)
                {
                    // Same 2048-pixel cap as the sample branch; for example, 3000x5000 is scaled
                    // by min(0.683, 0.4096) = 0.4096 to about 1228x2048.
                    Bitmap scaledBitmap = inpaintBitmap;

                    int maxWidth = 2048;
                    int maxHeight = 2048;
                    // 图片过大时按比例缩小到 2048 以内
                    if (scaledBitmap.getWidth() > maxWidth || scaledBitmap.getHeight() > maxHeight)
                    {
                        float widthScale = maxWidth / (float) scaledBitmap.getWidth();
                        float heightScale = maxHeight / (float) scaledBitmap.getHeight();
                        float scale = Math.min(widthScale, heightScale);
                        scaledBitmap = ImageUtil.scaleBitmap(scaledBitmap, scale, scale);
                    }

                    // Origin and working bitmap start as the same object, as in the sample branch.
                    mInpaintCustomView.setOriginBitmap(scaledBitmap);
                    mInpaintCustomView.setBitmap(scaledBitmap);
                }

                initByMode();
            });
            // Read synchronously here, not in the posted runnable, so the flag is set before any
            // click can reach the AI calls.
            mInputBitmapHasAlpha = EditAssistManager.getInstance().getInpaintBitmapHasAlpha();
        }

        // setProgress fires onProgressChanged when the value differs from the current one, which
        // updates the label and pushes the thickness into the view.
        mThicknessProgressValue = 35;
        if (mThicknessSeekbar != null)
        {
            mThicknessSeekbar.setProgress(mThicknessProgressValue);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Cancels any unfinished watermark task so its result is not delivered to a destroyed
        // screen, then deletes the working directory created in onCreate.
        super.onDestroy();

        if (!TextUtils.isEmpty(mRemoveWmkTaskId))
        {
            AIManager.getInstance().cancelAIRemoveWatermark(mRemoveWmkTaskId);
        }

        if (mInpaintCustomView != null)
        {
            FileUtil.deleteDirOrFile(mInpaintCustomView.getRootPath());
        }
    }

    /**
     * Handles app-wide events; only the login outcomes and the VIP invite request are acted on
     * here.
     */
    @Override
    public void onEventReceive(int what, Intent intent)
    {
        super.onEventReceive(what, intent);

        // Login success, failure and cancel are all handled so that the flag left by onSaveClick
        // or onRemoveWmkMarkClick is cleared whatever the outcome.
        if (ReceiverAction.ACTION_USER_LOGIN == what || ReceiverAction.ACTION_USER_LOGIN_FAILED == what || ReceiverAction.ACTION_USER_LOGIN_CANCEL == what)
        {
            int flag = LoginManager.getInstance().getLoginResultFlag();
            // The flag records which action sent the user to log in. That action is replayed only
            // on ACTION_USER_LOGIN; on failure or cancel the flag is just reset to
            // RESULT_FLAG_NULL.
            if (LoginManager.RESULT_FLAG_EXECUTE_REMOVE_WATERMARK == flag)
            {
                if (ReceiverAction.ACTION_USER_LOGIN == what)
                {
                    onRemoveWmkMarkClick();
                }
                // Reset after any outcome so that a later unrelated login does not replay
                // watermark removal.
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
            }
            else if (LoginManager.RESULT_FLAG_SAVE_PHOTO == flag)
            {
                if (ReceiverAction.ACTION_USER_LOGIN == what)
                {
                    onSaveClick();
                }
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
            }
        }
        else if (ReceiverAction.ACTION_SHOW_VIP_INVITE_WINDOW == what)
        {
            // 展示 VIP 邀请弹框
            VipInviteDialog.showDialog(getSupportFragmentManager());
        }
    }

    /**
     * Dispatches by view id; ids not listed here are ignored.
     */
    @Override
    public void onClick(View v)
    {
        // All clickable views registered in onCreate share this single listener.
        int id = v.getId();
        if (R.id.imgv_back == id)
        {
            finish();
        }
        else if (R.id.llayout_save == id)
        {
            onSaveClick();
        }
        else if (R.id.txt_undo == id)
        {
            onUndoClick();
        }
        else if (R.id.txt_redo == id)
        {
            onRedoClick();
        }
        else if (R.id.txt_scribble_mark == id)
        {
            // 涂抹标记
            onScribbleMarkClick();
        }
        else if (R.id.txt_person_mark == id)
        {
            // 人物标记
            onPersonMarkClick();
        }
        else if (R.id.txt_text_mark == id)
        {
            // 文字标记
            onTextMarkClick();
        }
        else if (R.id.txt_item_mark == id)
        {
            // 物品标记
            onItemMarkClick();
        }
        else if (R.id.txt_remove_wmk_mark == id)
        {
            // 去水印标记
            onRemoveWmkMarkClick();
        }
        else if (R.id.llayout_inpaint == id)
        {
            onInpaintClick();
        }
        else if (R.id.flayout_brush == id)
        {
            onBrushClick();
        }
        else if (R.id.flayout_eraser == id)
        {
            onEraserClick();
        }
        else if (R.id.txt_select_all_objects == id)
        {
            // 选择所有物体
            onSelectAllObjectsClick();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // fromUser is ignored, so the programmatic setProgress in onCreate is applied the same way
        // as a drag.
        mThicknessProgressValue = progress;
        if (mThicknessValueTextView != null)
        {
            mThicknessValueTextView.setText(String.valueOf(progress));
        }
        if (mInpaintCustomView != null)
        {
            // The thickness is recomputed from the stored progress on each change.
            mInpaintCustomView.setScribbleThickness(convertProgressToThickness(mThicknessProgressValue));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Do nothing
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the album-save request code is handled. Saving continues only when every requested
        // permission was granted; a denial does nothing further.
        boolean granted = PermissionUtil.checkPermissionsGrantResults(permissions, grantResults);
        if (Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM == requestCode && granted)
        {
            saveAlbumImpl();
        }
    }

    @Override
    public void onInpaintUndoEnabled(boolean inpaintUndoEnabled)
    {
        // Undo availability doubles as the highlighted state of the label.
        mUndoTxtView.setEnabled(inpaintUndoEnabled);
        mUndoTxtView.setSelected(inpaintUndoEnabled);
        // Inpainting needs a mask, so the button follows whether the view currently holds a
        // scribble bitmap.
        setInpaintEnabled(mInpaintCustomView.hasScribbleBitmap());
        // The inpainted-segment list that feeds the "found objects" count may have changed, so the
        // count is refreshed.
        updateFoundObjectNum();
    }

    @Override
    public void onInpaintRedoEnabled(boolean inpaintRedoEnabled)
    {
        mRedoTxtView.setEnabled(inpaintRedoEnabled);
        mRedoTxtView.setSelected(inpaintRedoEnabled);
        // Recounts for the same reason as in the undo callback; the inpaint button is left as it
        // is.
        updateFoundObjectNum();
    }

    @Override
    public void onInpaintCompareEnabled(boolean inpaintCompareEnabled)
    {
        if (mCompareImgView != null)
        {
            // The compare button is usable only when the view reports there is something to
            // compare.
            mCompareImgView.setEnabled(inpaintCompareEnabled);
        }
    }

    @Override
    public void onInpaintWatermarkLogoClicked()
    {
        // The watermark logo drawn on non-VIP results opens the VIP screen with an empty source
        // string.
        StartUtil.startVipActivity(this, "");
    }

    /**
     * Press-and-hold comparison: pressing the compare image switches the view to show state 1, and
     * lifting switches it back to 0.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int id = v.getId();
        if (R.id.imgv_compare == id)
        {
            int action = event.getActionMasked();
            if (MotionEvent.ACTION_DOWN == action)
            {
                if (mInpaintCustomView != null)
                {
                    mInpaintCustomView.setShowState(1);
                }
            }
            else if (MotionEvent.ACTION_UP == action)
            {
                if (mInpaintCustomView != null)
                {
                    mInpaintCustomView.setShowState(0);
                }
            }
            // Returning true for the compare view claims the gesture; without it the ACTION_UP
            // that restores state 0 would not be delivered here.
            return true;
        }
        return false;
    }

    /**
     * Undo and redo only forward to the view; it reports the new button states back through
     * onInpaintUndoEnabled and onInpaintRedoEnabled.
     */
    public void onUndoClick()
    {
        if (mInpaintCustomView != null)
        {
            mInpaintCustomView.undoInpaint();
        }
    }

    public void onRedoClick()
    {
        if (mInpaintCustomView != null)
        {
            mInpaintCustomView.redoInpaint();
        }
    }

    /**
     * Three gates in order: login, VIP and storage permission. Each gate that is not met defers
     * the save and returns.
     */
    private void onSaveClick()
    {
        // The flag lets onEventReceive call this method again once login succeeds.
        if (!UserCache.getInstance().isUserLogin())
        {
            // 用户没有登陆，先去登陆
            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_SAVE_PHOTO);
            StartUtil.startLoginActivity(this);
            return;
        }

        // Non-VIP users must confirm in a prompt dialog first; saving then proceeds with the small
        // watermark chosen in saveAlbumImpl.
        if (!UserCache.getInstance().isVip())
        {
            AISavePromptDialog.showDialog(getSupportFragmentManager(), new AISavePromptDialog.OnAISavePromptListener()
            {
                @Override
                public void onSaveAIImageClick()
                {
                    // 检测存储权限
                    if (PermissionUtil.lackMediaWritePermission())
                    {
                        PermissionUtil.requestMediaWritePermission(PhotoInpaintActivity.this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
                        return;
                    }
                    saveAlbumImpl();
                }
            });
            return;
        }

        // 检测存储权限
        if (PermissionUtil.lackMediaWritePermission())
        {
            // The save continues in onRequestPermissionsResult under the same request code.
            PermissionUtil.requestMediaWritePermission(this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
            return;
        }

        saveAlbumImpl();
    }

    /**
     * Saves the current working bitmap, not the origin, at quality 100. The bitmap is re-read
     * here, so a result that arrived after the user tapped save is what gets written.
     */
    private void saveAlbumImpl()
    {
        Bitmap bitmap = mInpaintCustomView.getBitmap();
        if (bitmap == null)
        {
            return;
        }

        // Non-VIP saves get the small watermark; VIP saves get none. The VIP status is checked
        // again at save time.
        ImageUtil.WATER_MARKER_TYPE waterMarkerType = ImageUtil.WATER_MARKER_TYPE.SMALL_MARKER;
        if (UserCache.getInstance().isVip())
        {
            waterMarkerType = ImageUtil.WATER_MARKER_TYPE.NONE_MARKER;
        }

        // The loading dialog is dismissed in the callback whether or not saving succeeded.
        ProgressUtils.showLoadingDialog(this, getString(R.string.saving), 1);
        ImageUtil.saveBitmapToAlbumAsync(this, bitmap, mInputBitmapHasAlpha, 100, waterMarkerType,
                new DesignCallback.OnComplete1<Boolean>()
                {
                    @Override
                    public void onComplete(Boolean aBoolean)
                    {
                        ProgressUtils.dismissLoadingDialog();
                        if (aBoolean)
                        {
                            ToastUtil.showShort(R.string.image_save_album_succeed);
                            // After a successful save the photo picker is told to close and this
                            // screen finishes, so the user returns past both.
                            BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_PICKER_ACTIVITY);
                            finish();
                        }
                        else
                        {
                            // On failure the screen stays open so the user can try again.
                            ToastUtil.showShort(R.string.save_failed);
                        }
                    }
                });
    }

    /**
     * Switches to the free-hand tab and always resets the tool to the brush, even if the eraser
     * was last chosen.
     */
    private void onScribbleMarkClick()
    {
        // Exactly one mode tab is marked selected at a time; each mode handler sets all five.
        mScribbleMarkTxtView.setSelected(true);
        mPersonMarkTxtView.setSelected(false);
        mTextMarkTxtView.setSelected(false);
        mItemMarkTxtView.setSelected(false);
        mRemoveWmkMarkTxtView.setSelected(false);

        // 显示画笔和橡皮，隐藏物体选择
        mBrushAndEraserLayout.setVisibility(View.VISIBLE);
        mObjectFoundAndSelectLayout.setVisibility(View.GONE);

        onBrushClick();

        if (mInpaintCustomView != null)
        {
            mInpaintCustomView.setScribbleEnable(true);
            mInpaintCustomView.setScribbleMode(PhotoInpaintView.SCRIBBLE_MODE_BRUSH);
        }
    }

    /**
     * Person selection. One instance-segmentation request fills both the person and item lists, so
     * after it succeeds a later item tap uses the cached list with no request.
     */
    private void onPersonMarkClick()
    {
        mScribbleMarkTxtView.setSelected(false);
        mPersonMarkTxtView.setSelected(true);
        mTextMarkTxtView.setSelected(false);
        mItemMarkTxtView.setSelected(false);
        mRemoveWmkMarkTxtView.setSelected(false);

        // 将画笔和橡皮隐藏，显示所有物体
        mBrushAndEraserLayout.setVisibility(View.GONE);
        mObjectFoundAndSelectLayout.setVisibility(View.VISIBLE);
        // A null list means no successful request yet; an empty non-null list is treated as
        // cached, and no new request is made for it.
        if (mInpaintCustomView.getPersonSegmentList() == null)
        {
            // 不重复请求
            ProgressUtils.showLoadingDialog(this, "", 1, true, false, -1, null);
            doInstanceSegment(new DesignCallback.OnComplete2<List<AIInstanceSegmentContent>, List<AIInstanceSegmentContent>>()
            {
                @Override
                public void onComplete(List<AIInstanceSegmentContent> personSegmentList, List<AIInstanceSegmentContent> itemSegmentList)
                {
                    ProgressUtils.dismissLoadingDialog();

                    // doInstanceSegment returns both lists non-null or both null, so this check
                    // separates success from failure. On failure the tab is already selected but
                    // the view's mode is not switched.
                    if (personSegmentList != null && itemSegmentList != null)
                    {
                        if (mInpaintCustomView != null)
                        {
                            mInpaintCustomView.setPersonSegmentList(personSegmentList);
                            mInpaintCustomView.setItemSegmentList(itemSegmentList);

                            mInpaintCustomView.setScribbleEnable(true);
                            mInpaintCustomView.setScribbleMode(PhotoInpaintView.SCRIBBLE_MODE_PERSON);
                        }
                        updateFoundObjectNum();
                    }
                    else
                    {
                        ToastUtil.showShort("(doAISegment) " + getString(R.string.request_failed));
                    }
                }
            });
        }
        else
        {
            // Cached path: switches the view mode and recounts without any network call.
            if (mInpaintCustomView != null)
            {
                mInpaintCustomView.setScribbleEnable(true);
                mInpaintCustomView.setScribbleMode(PhotoInpaintView.SCRIBBLE_MODE_PERSON);
            }
            updateFoundObjectNum();
        }
    }

    /**
     * Text selection uses a separate request type whose result is read from text_seg, so it is
     * cached independently of persons and items.
     */
    private void onTextMarkClick()
    {
        mScribbleMarkTxtView.setSelected(false);
        mPersonMarkTxtView.setSelected(false);
        mTextMarkTxtView.setSelected(true);
        mItemMarkTxtView.setSelected(false);
        mRemoveWmkMarkTxtView.setSelected(false);

        // 将画笔和橡皮隐藏，显示所有物体
        mBrushAndEraserLayout.setVisibility(View.GONE);
        mObjectFoundAndSelectLayout.setVisibility(View.VISIBLE);

        if (mInpaintCustomView.getTextSegmentList() == null)
        {
            ProgressUtils.showLoadingDialog(this, "", 1, true, false, -1, null);
            doTextSegment(new DesignCallback.OnComplete1<List<AITextSegmentContent>>()
            {
                @Override
                public void onComplete(List<AITextSegmentContent> textSegmentList)
                {
                    ProgressUtils.dismissLoadingDialog();
                    // Null when the response was null or carried no text_seg; both cases show the
                    // failure toast.
                    if (textSegmentList != null)
                    {
                        if (mInpaintCustomView != null)
                        {
                            mInpaintCustomView.setTextSegmentList(textSegmentList);

                            mInpaintCustomView.setScribbleEnable(true);
                            mInpaintCustomView.setScribbleMode(PhotoInpaintView.SCRIBBLE_MODE_TEXT);
                        }
                        updateFoundObjectNum();
                    }
                    else
                    {
                        ToastUtil.showShort("(doAISegment) " + getString(R.string.request_failed));
                    }
                }
            });
        }
        else
        {
            if (mInpaintCustomView != null)
            {
                mInpaintCustomView.setScribbleEnable(true);
                mInpaintCustomView.setScribbleMode(PhotoInpaintView.SCRIBBLE_MODE_TEXT);
            }
            updateFoundObjectNum();
        }
    }

    /**
     * Item selection shares the person request; a successful person fetch also fills this list.
     */
    private void onItemMarkClick()
    {
        mScribbleMarkTxtView.setSelected(false);
        mPersonMarkTxtView.setSelected(false);
        mTextMarkTxtView.setSelected(false);
        mItemMarkTxtView.setSelected(true);
        mRemoveWmkMarkTxtView.setSelected(false);

        // 将画笔和橡皮隐藏，显示所有物体
        mBrushAndEraserLayout.setVisibility(View.GONE);
        mObjectFoundAndSelectLayout.setVisibility(View.VISIBLE);

        if (mInpaintCustomView.getItemSegmentList() == null)
        {
            // 不重复请求
            ProgressUtils.showLoadingDialog(this, "", 1, true, false, -1, null);
            // Even from the item tab both lists are stored, which saves the person tab its own
            // request.
            doInstanceSegment(new DesignCallback.OnComplete2<List<AIInstanceSegmentContent>, List<AIInstanceSegmentContent>>()
            {
                @Override
                public void onComplete(List<AIInstanceSegmentContent> personSegmentList, List<AIInstanceSegmentContent> itemSegmentList)
                {
                    ProgressUtils.dismissLoadingDialog();

                    if (personSegmentList != null && itemSegmentList != null)
                    {
                        if (mInpaintCustomView != null)
                        {
                            mInpaintCustomView.setPersonSegmentList(personSegmentList);
                            mInpaintCustomView.setItemSegmentList(itemSegmentList);

                            mInpaintCustomView.setScribbleEnable(true);
                            mInpaintCustomView.setScribbleMode(PhotoInpaintView.SCRIBBLE_MODE_ITEM);
                        }
                        updateFoundObjectNum();
                    }
                    else
                    {
                        ToastUtil.showShort("(doAISegment) " + getString(R.string.request_failed));
                    }
                }
            });
        }
        else
        {
            if (mInpaintCustomView != null)
            {
                mInpaintCustomView.setScribbleEnable(true);
                mInpaintCustomView.setScribbleMode(PhotoInpaintView.SCRIBBLE_MODE_ITEM);
            }
            updateFoundObjectNum();
        }
    }

    /**
     * Removes a watermark from the whole working image; no mask is used. Login and quota are
     * checked before any UI changes.
     */
    private void onRemoveWmkMarkClick()
    {
        if (!UserCache.getInstance().isUserLogin())
        {
            // 用户没有登陆，先去登陆
            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_EXECUTE_REMOVE_WATERMARK);
            StartUtil.startLoginActivity(this);
            return;
        }

        // VIP users read aiRemainTimes and others read fileDownload. A missing UserInfo leaves the
        // value at 0.
        int aiRemainTimes = 0;
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo != null)
        {
            // Only the non-VIP count is compared below. A VIP user with 0 remaining is still let
            // through, while a non-VIP user with fileDownload 0 or no UserInfo gets the quota
            // dialog.
            if (UserCache.getInstance().isVip())
            {
                aiRemainTimes = userInfo.aiRemainTimes;
            }
            else
            {
                aiRemainTimes = userInfo.fileDownload;
            }
        }
        // 没有剩余次数
        if (!UserCache.getInstance().isVip() && aiRemainTimes <= 0)
        {
            AIQuotaPromptDialog.showDialog(getSupportFragmentManager());
            return;
        }

        // The working bitmap is the input, and the shown bitmap's size is used for the progress
        // overlay. If either is missing nothing changes on screen.
        Bitmap inputBitmap = mInpaintCustomView.getBitmap();
        Bitmap showBitmap = mInpaintCustomView.getShowBitmap();
        if (inputBitmap == null || showBitmap == null)
        {
            return;
        }

        // 恢复显示尺寸
        mInpaintCustomView.resumeShowSize();

        // The tab is marked only after the early returns above, so a blocked attempt leaves the
        // previous tab selected.
        mScribbleMarkTxtView.setSelected(false);
        mPersonMarkTxtView.setSelected(false);
        mTextMarkTxtView.setSelected(false);
        mItemMarkTxtView.setSelected(false);
        mRemoveWmkMarkTxtView.setSelected(true);

        // 隐藏画笔、橡皮和物体选择
        mBrushAndEraserLayout.setVisibility(View.GONE);
        mObjectFoundAndSelectLayout.setVisibility(View.GONE);

        // Reset for each run so the first positive queueTotal of this run is captured.
        mRemoveWmkQueueTotalNum = 0;

        // The overlay layout params are resized to the on-screen bitmap so the animation covers
        // exactly the image area.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mProcessAnimLayout.getLayoutParams();
        layoutParams.width = showBitmap.getWidth();
        layoutParams.height = showBitmap.getHeight();
        mProcessAnimLayout.setVisibility(View.VISIBLE);
        mProcessLottieView.playAnimation();
        mProcessDescTxtView.setVisibility(View.INVISIBLE);
        // 顶部和底部置灰
        mTopBarMaskLayout.setVisibility(View.VISIBLE);
        mBottomBarMaskLayout.setVisibility(View.VISIBLE);
        // Together with the bar masks, this blocks edits and navigation until the completion
        // callback runs.
        mInpaintCustomView.setTouchable(false);
        // 修复按钮不可用
        setInpaintEnabled(false);
        // 隐藏水印
        mInpaintCustomView.setWatermarkLogoEnable(false);

        // Two callbacks: queue progress, which may fire repeatedly, and completion, which restores
        // the UI. In sample watermark mode only completion is called, so the progress text stays
        // hidden.
        doRemoveWatermark(inputBitmap, mInputBitmapHasAlpha, mSampleImageResultUrl,
                new DesignCallback.OnComplete3<String, Integer, Integer>()
                {
                    @Override
                    public void onComplete(String id, Integer queueNum, Integer queueTotal)
                    {
                        // Stored on every update so onDestroy can cancel the task while it is
                        // still queued.
                        mRemoveWmkTaskId = id;
                        if (queueNum > 0)
                        {
                            // Only the first positive total is kept; for example, updates (5, 12)
                            // then (4, 11) still display "of 12".
                            if (mRemoveWmkQueueTotalNum == 0 && queueTotal > 0)
                            {
                                mRemoveWmkQueueTotalNum = queueTotal;
                            }
                            // 展示排队进度
                            mProcessDescTxtView.setVisibility(View.VISIBLE);
                            // The formatted text needs a position above 1 and a total above 1;
                            // position 1 or a total of 0 or 1 shows the plain processing text
                            // instead.
                            if (queueNum > 1 && mRemoveWmkQueueTotalNum > 1)
                            {
                                mProcessDescTxtView.setText(String.format(getString(R.string.queue_progress_desc_format), queueNum, mRemoveWmkQueueTotalNum));
                            }
                            else
                            {
                                mProcessDescTxtView.setText(R.string.processing);
                            }
                        }
                    }
                }, new DesignCallback.OnComplete4<Integer, Integer, String, Bitmap>()
                {
                    @Override
                    public void onComplete(Integer code, Integer apiCode, String msg, Bitmap bitmap)
                    {
                        // The masks, touch handling and overlay are restored before the result is
                        // examined, so the screen is unlocked after both success and failure.
                        mTopBarMaskLayout.setVisibility(View.GONE);
                        mBottomBarMaskLayout.setVisibility(View.GONE);
                        mInpaintCustomView.setTouchable(true);
                        mProcessAnimLayout.setVisibility(View.GONE);
                        mProcessLottieView.cancelAnimation();
                        if (bitmap != null)
                        {
                            mInpaintCustomView.setBitmap(bitmap);
                            setSaveEnabled(true);
                            // After a successful removal the watermark tab is disabled, so it can
                            // succeed only once per screen.
                            mRemoveWmkMarkTxtView.setEnabled(false);
                            // 显示水印
                            if (!UserCache.getInstance().isVip())
                            {
                                // Non-VIP results show the watermark logo; tapping it calls
                                // onInpaintWatermarkLogoClicked.
                                mInpaintCustomView.setWatermarkLogoEnable(true);
                            }
                        }
                        else
                        {
                            // On failure the inpaint button is re-enabled and the numeric codes
                            // are shown.
                            setInpaintEnabled(true);
                            ToastUtil.showShort(String.format("Remove watermark failed, code:%d, apiCode:%d", code, apiCode));
                        }
                        // Cleared so that onDestroy does not try to cancel a finished task.
                        mRemoveWmkTaskId = null;

                        // 默认回到涂抹模式
                        onScribbleMarkClick();
                    }
                });
    }

    /**
     * The view marks every segment of the current mode in one step, so the inpaint button and the
     * count are updated through its listener callbacks.
     */
    private void onSelectAllObjectsClick()
    {
        if (mInpaintCustomView != null)
        {
            mInpaintCustomView.scribbleAllSegmentsAndInvalidate();
        }
    }

    /**
     * Sends the working bitmap and the scribble mask for inpainting. It shares the overlay and
     * locking steps of watermark removal but has no queue progress.
     */
    private void onInpaintClick()
    {
        Bitmap inputBitmap = mInpaintCustomView.getBitmap();
        Bitmap maskBitmap = mInpaintCustomView.getScribbleBitmap();
        Bitmap showBitmap = mInpaintCustomView.getShowBitmap();
        // The mask is required; if no region has been marked the tap does nothing.
        if (inputBitmap == null || maskBitmap == null || showBitmap == null)
        {
            return;
        }

        // 恢复显示尺寸
        mInpaintCustomView.resumeShowSize();

        // The overlay is sized to the displayed bitmap, as in watermark removal.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mProcessAnimLayout.getLayoutParams();
        layoutParams.width = showBitmap.getWidth();
        layoutParams.height = showBitmap.getHeight();
        mProcessAnimLayout.setVisibility(View.VISIBLE);
        mProcessLottieView.playAnimation();
        mProcessDescTxtView.setVisibility(View.INVISIBLE);
        // 顶部和底部置灰
        mTopBarMaskLayout.setVisibility(View.VISIBLE);
        mBottomBarMaskLayout.setVisibility(View.VISIBLE);
        mInpaintCustomView.setTouchable(false);
        // 修复按钮不可用
        setInpaintEnabled(false);
        // 隐藏水印
        mInpaintCustomView.setWatermarkLogoEnable(false);

        doInpaint(inputBitmap, mInputBitmapHasAlpha, maskBitmap, new DesignCallback.OnComplete4<Integer, Integer, String, Bitmap>()
        {
            @Override
            public void onComplete(Integer code, Integer apiCode, String msg, Bitmap bitmap)
            {
                mTopBarMaskLayout.setVisibility(View.GONE);
                mBottomBarMaskLayout.setVisibility(View.GONE);
                mInpaintCustomView.setTouchable(true);
                mProcessAnimLayout.setVisibility(View.GONE);
                mProcessLottieView.cancelAnimation();
                // A result becomes the new working bitmap and enables saving. The watermark tab is
                // left as it is, so removal can still follow an inpaint.
                if (bitmap != null)
                {
                    mInpaintCustomView.setBitmap(bitmap);
                    setSaveEnabled(true);
                    // 显示水印
                    if (!UserCache.getInstance().isVip())
                    {
                        mInpaintCustomView.setWatermarkLogoEnable(true);
                    }
                }
                else
                {
                    // The button is re-enabled so the user can retry with the same mask.
                    setInpaintEnabled(true);
                    // && binds tighter than ||, so the toast is skipped only when code is -2 and
                    // apiCode is 41001 or 60010. For example, (-2, 41001) is silent, while (-2,
                    // 500) and (-1, 41001) both show the toast.
                    if (-2 != code || 41001 != apiCode && 60010 != apiCode)
                    {
                        ToastUtil.showShort(getString(R.string.inpaint_failed) + ", code: " + code + ", apiCode: " + apiCode);
                    }
                }
            }
        });
    }

    /**
     * Brush and eraser keep their frame and icon selection in step and set the matching scribble
     * mode in the view.
     */
    private void onBrushClick()
    {
        mBrushLayout.setSelected(true);
        mBrushImgView.setSelected(true);
        mEraserLayout.setSelected(false);
        mEraserImgView.setSelected(false);
        // 涂抹模式
        if (mInpaintCustomView != null)
        {
            mInpaintCustomView.setScribbleEnable(true);
            mInpaintCustomView.setScribbleMode(PhotoInpaintView.SCRIBBLE_MODE_BRUSH);
        }
    }

    /**
     * The eraser sets SCRIBBLE_MODE_ERASER, which the view applies to the existing mask.
     */
    private void onEraserClick()
    {
        mBrushLayout.setSelected(false);
        mBrushImgView.setSelected(false);
        mEraserLayout.setSelected(true);
        mEraserImgView.setSelected(true);
        // 擦拭模式
        if (mInpaintCustomView != null)
        {
            mInpaintCustomView.setScribbleEnable(true);
            mInpaintCustomView.setScribbleMode(PhotoInpaintView.SCRIBBLE_MODE_ERASER);
        }
    }

    /**
     * Both the container and its label are toggled so the label's enabled styling follows the
     * click state.
     */
    private void setSaveEnabled(boolean enable)
    {
        mSaveLayout.setEnabled(enable);
        mSaveTxtView.setEnabled(enable);
    }

    /**
     * Only the container takes clicks, so only its enabled state is changed.
     */
    private void setInpaintEnabled(boolean enable)
    {
        mInpaintLayout.setEnabled(enable);
    }

    /**
     * Shows how many segments of the current mode remain un-inpainted. For example, 4 person
     * segments with 1 id in the inpainted list gives 3, and select-all is shown only when the
     * count is above 0.
     */
    private void updateFoundObjectNum()
    {
        if (mInpaintCustomView == null)
        {
            return;
        }

        // Brush and eraser modes match no branch, so the list stays null and the count is 0.
        int mode = mInpaintCustomView.getScribbleMode();
        int objectsNum = 0;
        List<PhotoInpaintView.SegmentInfo> segmentInfoList = null;
        if (PhotoInpaintView.SCRIBBLE_MODE_PERSON == mode)
        {
            segmentInfoList = mInpaintCustomView.getPersonSegmentList();
        }
        else if (PhotoInpaintView.SCRIBBLE_MODE_TEXT == mode)
        {
            segmentInfoList = mInpaintCustomView.getTextSegmentList();
        }
        else if (PhotoInpaintView.SCRIBBLE_MODE_ITEM == mode)
        {
            segmentInfoList = mInpaintCustomView.getItemSegmentList();
        }
        // Ids of segments already inpainted; each match removes one from the total.
        List<String> inpaintedSegmentIdList = mInpaintCustomView.getInpaintedSegmentList();
        if (segmentInfoList != null && !segmentInfoList.isEmpty())
        {
            objectsNum = segmentInfoList.size();
            for (PhotoInpaintView.SegmentInfo segmentInfo : segmentInfoList)
            {
                // A null inpainted list subtracts nothing, so the full list size is shown.
                if (inpaintedSegmentIdList != null && inpaintedSegmentIdList.contains(segmentInfo.id))
                {
                    objectsNum--;
                }
            }
        }

        if (mFoundObjectsPromptTxtView != null)
        {
            mFoundObjectsPromptTxtView.setText(String.format(getString(R.string.found_objects_format), objectsNum));
        }
        if (mSelectAllObjectsTxtView != null)
        {
            // Select-all is hidden when there is nothing left to select.
            mSelectAllObjectsTxtView.setVisibility(objectsNum > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Thin wrapper over EditAssistManager.doImageInpainting. The callback receives a result
     * bitmap, or null together with the numeric codes.
     */
    private void doInpaint(Bitmap srcBitmap, boolean hasAlpha, Bitmap maskBitmap, DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> callback)
    {
        // With a null source or mask it returns without calling the callback; onInpaintClick
        // checks both before getting here.
        if (srcBitmap == null || maskBitmap == null)
        {
            return;
        }

        EditAssistManager.getInstance().doImageInpainting(srcBitmap, hasAlpha, maskBitmap, callback);
    }

    /**
     * Chooses between a sample shortcut and the real AI watermark call; both report through
     * completeCallback with codes, a message and a bitmap or null.
     */
    private void doRemoveWatermark(Bitmap srcBitmap, boolean hasAlpha, String sampleResultImageUrl,
                                   DesignCallback.OnComplete3<String, Integer, Integer> queueCallback,
                                   DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> completeCallback)
    {
        // The shortcut applies only in MODE_REMOVE_WATERMARK with a non-empty sample result URL.
        // It waits 1000 ms, then loads that image with Glide and reports it as the result.
        if (MODE_REMOVE_WATERMARK == mMode && !TextUtils.isEmpty(sampleResultImageUrl))
        {
            new Handler().postDelayed(() ->
            {
                // The delayed runnable may run after the user left; Glide cannot start a load for
                // a destroyed activity, so it stops here.
                if (isDestroyed())
                {
                    return;
                }
                Glide.with(PhotoInpaintActivity.this)
                        .asBitmap()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .load(sampleResultImageUrl)
                        .into(new CustomTarget<Bitmap>()
                        {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                            {
                                // A loaded sample is reported as success with codes 0 and 0.
                                if (resource != null)
                                {
                                    completeCallback.onComplete(0, 0, "", resource);
                                }
                                else
                                {
                                    // Both sample failure paths report -100 codes and a null
                                    // bitmap, which the caller handles like an AI failure.
                                    completeCallback.onComplete(-100, -100, "sample is null", null);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable)
                            {
                                completeCallback.onComplete(-100, -100, "sample load failed", null);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder)
                            {

                            }
                        });
            }, 1000);
            return;
        }

        // Without a source bitmap the real call is skipped and neither callback runs.
        if (srcBitmap == null)
        {
            return;
        }
        // Passes both callbacks to AIManager, which supplies the task id for cancellation through
        // the queue callback.
        AIManager.getInstance().doAIRemoveWatermark(srcBitmap, mInputBitmapHasAlpha, queueCallback, completeCallback);
    }

    /**
     * Gets instance segments and splits them into person and item lists for the caller. Results
     * come from canned sample data, a cached upload URL, or a fresh upload followed by the
     * request.
     */
    private void doInstanceSegment(DesignCallback.OnComplete2<List<AIInstanceSegmentContent>, List<AIInstanceSegmentContent>> callback)
    {
        // 结果回调
        DesignCallback.OnComplete1<AISegmentResult.AISegmentData> aiSegmentCallback = new DesignCallback.OnComplete1<AISegmentResult.AISegmentData>()
        {
            @Override
            public void onComplete(AISegmentResult.AISegmentData aiSegmentData)
            {
                // A null response becomes (null, null), which callers treat as a request failure.
                if (aiSegmentData != null)
                {
                    List<AIInstanceSegmentContent> personSegmentList = new ArrayList<>();
                    List<AIInstanceSegmentContent> itemSegmentList = new ArrayList<>();
                    // Each entry is split on cls_name; for example, classes person, dog and person
                    // give 2 persons and 1 item.
                    for (AIInstanceSegmentContent segmentData : aiSegmentData.instance_seg)
                    {
                        // 根据类型分配数据
                        if (TextUtils.equals(segmentData.cls_name, "person"))
                        {
                            personSegmentList.add(segmentData);
                        }
                        else
                        {
                            itemSegmentList.add(segmentData);
                        }
                    }

                    // Both lists are always non-null here, possibly empty, so an image with no
                    // people still counts as a success.
                    if (callback != null)
                    {
                        callback.onComplete(personSegmentList, itemSegmentList);
                    }
                }
                else
                {
                    if (callback != null)
                    {
                        callback.onComplete(null, null);
                    }
                }
            }
        };

        // Sample mode uses request type 1 keyed by the MD5 after a 1000 ms delay and never uploads
        // the image.
        if (!TextUtils.isEmpty(mSampleImageUrl) && !TextUtils.isEmpty(mSampleImageUrlMD5))
        {
            // 用示例结果返回，模拟延迟
            new Handler().postDelayed(() -> EditAssistManager.getInstance().getSampleAISegmentResult(1, mSampleImageUrlMD5, aiSegmentCallback), 1000);
        }
        else
        {
            // With no cached URL the current working bitmap is uploaded first; the URL is stored
            // only when the upload returns a non-empty one.
            if (TextUtils.isEmpty(mSegmentImageUrl))
            {
                EditAssistManager.getInstance().uploadSegmentImage(mInpaintCustomView.getBitmap(), new DesignCallback.OnComplete1<String>()
                {
                    @Override
                    public void onComplete(String imageUrl)
                    {
                        if (!TextUtils.isEmpty(imageUrl))
                        {
                            // Cached so the text request, and later instance requests, can skip
                            // uploading.
                            mSegmentImageUrl = imageUrl;
                            EditAssistManager.getInstance().doAISegment(mSegmentImageUrl, 1, aiSegmentCallback);
                        }
                        else
                        {
                            if (callback != null)
                            {
                                callback.onComplete(null, null);
                            }
                        }
                    }
                });
                return;
            }

            // Reuses the URL from an earlier upload, which may have been made before later edits
            // to the bitmap.
            EditAssistManager.getInstance().doAISegment(mSegmentImageUrl, 1, aiSegmentCallback);
        }
    }

    /**
     * Same three-way source choice as doInstanceSegment, but with request type 2; it forwards the
     * text_seg list as it is.
     */
    private void doTextSegment(DesignCallback.OnComplete1<List<AITextSegmentContent>> callback)
    {
        DesignCallback.OnComplete1<AISegmentResult.AISegmentData> aiSegmentCallback = new DesignCallback.OnComplete1<AISegmentResult.AISegmentData>()
        {
            @Override
            public void onComplete(AISegmentResult.AISegmentData aiSegmentData)
            {
                // A null response or a null text_seg both reach the caller as null.
                List<AITextSegmentContent> textSegmentList = aiSegmentData != null ? aiSegmentData.text_seg : null;
                if (callback != null)
                {
                    callback.onComplete(textSegmentList);
                }
            }
        };

        // Sample mode again uses the MD5 with a 1000 ms delay, requesting type 2 data.
        if (!TextUtils.isEmpty(mSampleImageUrl) && !TextUtils.isEmpty(mSampleImageUrlMD5))
        {
            // 用示例结果返回，模拟延迟
            new Handler().postDelayed(() -> EditAssistManager.getInstance().getSampleAISegmentResult(2, mSampleImageUrlMD5, aiSegmentCallback), 1000);
        }
        else
        {
            // Shares mSegmentImageUrl with instance segmentation, so at most one successful upload
            // serves both.
            if (TextUtils.isEmpty(mSegmentImageUrl))
            {
                EditAssistManager.getInstance().uploadSegmentImage(mInpaintCustomView.getBitmap(), new DesignCallback.OnComplete1<String>()
                {
                    @Override
                    public void onComplete(String imageUrl)
                    {
                        if (!TextUtils.isEmpty(imageUrl))
                        {
                            mSegmentImageUrl = imageUrl;
                            EditAssistManager.getInstance().doAISegment(mSegmentImageUrl, 2, aiSegmentCallback);
                        }
                        else
                        {
                            if (callback != null)
                            {
                                callback.onComplete(null);
                            }
                        }
                    }
                });
                return;
            }

            // The cached URL path goes straight to the segmentation request.
            EditAssistManager.getInstance().doAISegment(mSegmentImageUrl, 2, aiSegmentCallback);
        }
    }

    /**
     * Tells the base activity to manage the status bar itself, using the color from
     * getStateBarColor.
     */
    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    /**
     * White status bar, matching the elevated top bar set in onCreate.
     */
    @Override
    protected int getStateBarColor()
    {
        return Color.WHITE;
    }
}
