/*
 * Previews an input bitmap, removes its background, and lets the user switch between the original,
 * the cut-out and a result returned from the edit screen. The launch methods put the bitmap, mode
 * and usage into the MattingManager singleton before starting the activity. onCreate reads them
 * back, or first downloads a sample image, and passes them to init, which sizes the preview and
 * starts matting once a user is logged in. The mShowState field decides which bitmap is previewed,
 * which one is sent to the editor and which one confirm acts on. Confirm then saves to the album,
 * publishes the result through MattingManager and broadcasts, or opens the template list,
 * depending on the usage.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.glide.GlideTransparentTransformation;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditAssistManager;
import com.elrebex.base.manager.MattingManager;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.ui.dialog.AISavePromptDialog;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class PhotoMattingActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * MODE_CLIP_ALPHA turns off clip and alpha editing in the editor and turns on cropping of the
     * result to its contour bounds; MODE_COMMON leaves editing enabled and never crops.
     */
    public static final int MODE_COMMON = 0;
    public static final int MODE_CLIP_ALPHA = 1;

    // 保存图片到相册
    public static final int USAGE_TYPE_SAVE_ALBUM = 100;
    // 模板素材抠图
    public static final int USAGE_TYPE_MATERIAL = 101;
    // AI去掉背景，抠图完成后直接跳转到模板列表页面
    public static final int USAGE_TYPE_AI_BACKGROUND = 102;

    /**
     * Show states are only compared for equality, so their sizes mean nothing here; each one picks
     * a preview bitmap and a confirm source.
     */
    private static final int SHOW_STATE_ORIGIN_IMAGE = 6;
    private static final int SHOW_STATE_MATTING_RESULT_IMAGE = 66;
    private static final int SHOW_STATE_EDIT_RESULT_IMAGE = 666;

    private FrameLayout mContentLayout;
    private ImageView mPreviewImgView;
    private LottieAnimationView mScanLottieView;
    private TextView mEditTxtView;

    private TextView mOriImageTxtView;
    private TextView mMattingTxtView;

    private ImageView mConfirmImgView;
    private ConstraintLayout mBottomBarLayout;
    private ImageView mWatermarkLogoImgView;

    // 输入图片
    private Bitmap mInputBitmap = null;
    /**
     * Passed unchanged to the editor and to the template list together with mInputBitmap.
     */
    private boolean mInputBitmapHasAlpha = false;
    // 抠图结果
    private Bitmap mMattingResultBitmap = null;

    // 编辑结果
    private Bitmap mEditResultBitmap = null;

    // 抠图模式
    private int mMode = MODE_COMMON;

    /**
     * Chosen at launch; it decides what confirm does and whether a matting failure closes the
     * screen.
     */
    private int mUsage = USAGE_TYPE_SAVE_ALBUM;

    /**
     * Read by onEditImageClick and getMattingResultInfo, so it must change only through
     * setShowState.
     */
    private int mShowState = SHOW_STATE_ORIGIN_IMAGE;

    /**
     * When these are set, the sample image replaces the input bitmap and the result URL replaces
     * the real matting call.
     */
    private String mSampleImageUrl;
    private String mSampleImageResultUrl;

    /**
     * The bitmap travels through MattingManager, not the Intent, and a null bitmap starts nothing;
     * the earlier result info is reset before this launch.
     */
    public static void launchActivity(Context context, Bitmap bitmap, boolean hasAlpha, int mode, int usage)
    {
        if (bitmap == null)
        {
            return;
        }

        MattingManager.getInstance().setMattingBitmap(bitmap, hasAlpha);
        MattingManager.getInstance().setMattingMode(mode);
        MattingManager.getInstance().setMattingResultInfo(null);
        MattingManager.getInstance().setMattingResultUsage(usage);

        Intent intent = new Intent(context, PhotoMattingActivity.class);
        // onCreate takes usage from MattingManager rather than from this extra.
        intent.putExtra("EXTRA_USAGE", usage);
        context.startActivity(intent);
    }

    /**
     * No bitmap is stored here, so both URLs are required; onCreate treats a non-empty
     * EXTRA_IMAGE_URL as the sign of sample mode.
     */
    public static void launchActivityWithSample(Context context, String sampleUrl, String resultUrl, int mode, int usage)
    {
        if (TextUtils.isEmpty(sampleUrl) || TextUtils.isEmpty(resultUrl))
        {
            return;
        }

        MattingManager.getInstance().setMattingMode(mode);
        MattingManager.getInstance().setMattingResultInfo(null);
        MattingManager.getInstance().setMattingResultUsage(usage);

        Intent intent = new Intent(context, PhotoMattingActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", sampleUrl);
        intent.putExtra("EXTRA_RESULT_IMAGE_URL", resultUrl);
        intent.putExtra("EXTRA_USAGE", usage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_matting);

        mContentLayout = (FrameLayout) findViewById(R.id.flayout_content);
        mPreviewImgView = (ImageView) findViewById(R.id.imgv_preview);
        mScanLottieView = (LottieAnimationView) findViewById(R.id.lottiev_anim_scan);
        mEditTxtView = (TextView) findViewById(R.id.txt_edit);

        mOriImageTxtView = (TextView) findViewById(R.id.txt_origin_image);
        mMattingTxtView = (TextView) findViewById(R.id.txt_matting);

        mConfirmImgView = (ImageView) findViewById(R.id.imgv_confirm);
        mBottomBarLayout = (ConstraintLayout) findViewById(R.id.clayout_bottombar);
        mWatermarkLogoImgView = (ImageView) findViewById(R.id.imgv_watermark_logo);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mEditTxtView.setOnClickListener(this);

        mOriImageTxtView.setOnClickListener(this);
        mMattingTxtView.setOnClickListener(this);

        mConfirmImgView.setOnClickListener(this);
        mWatermarkLogoImgView.setOnClickListener(this);

        // Read into effectively final locals so the asynchronous Glide callback below can pass
        // them to init.
        int mode = MattingManager.getInstance().getMattingMode();
        int usage = MattingManager.getInstance().getMattingResultUsage();

        if (getIntent() != null)
        {
            mSampleImageUrl = getIntent().getStringExtra("EXTRA_IMAGE_URL");
            mSampleImageResultUrl = getIntent().getStringExtra("EXTRA_RESULT_IMAGE_URL");
        }

        if (!TextUtils.isEmpty(mSampleImageUrl))
        {
            // The sample skips both memory and disk cache, so each launch fetches it again; init
            // runs only once the bitmap arrives, with hasAlpha false, and a failed load closes the
            // screen.
            Glide.with(this)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(mSampleImageUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition)
                        {
                            init(bitmap, false, mode, usage);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable)
                        {
                            ToastUtil.showShort(R.string.matting_failed);
                            finish();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {}
                    });
        }
        else
        {
            // If MattingManager holds no bitmap, init returns at once and nothing is previewed or
            // matted.
            init(MattingManager.getInstance().getMattingBitmap(), MattingManager.getInstance().getMattingBitmapHasAlpha(), mode, usage);
        }
    }

    private void init(Bitmap bitmap, boolean bitmapHasAlpha, int mode, int usage)
    {
        if (bitmap == null)
        {
            return;
        }

        this.mInputBitmap = bitmap;
        this.mInputBitmapHasAlpha = bitmapHasAlpha;
        this.mMode = mode;
        this.mUsage = usage;

        // The preview box is the screen width less 30dp, and the screen height less the status
        // bar, navigation bar and 200dp for the surrounding bars.
        float displayWidth = ScreenUtil.getRawScreenWidth(this) - ScreenUtil.dp2px(30.0f);
        float displayHeight = ScreenUtil.getRawScreenHeight(this) - QMUIDisplayHelper.getStatusBarHeight(this) -
                QMUIDisplayHelper.getNavMenuHeight(this) - ScreenUtil.dp2px(200.0f);

        float contentWidth;
        float contentHeight;
        // Fits the bitmap inside the box while keeping its aspect ratio: with a 1000x1500 box
        // (ratio 0.667), a 400x800 bitmap (0.5) is taller, so height 1500 and width 750; an
        // 800x400 bitmap (2.0) gives width 1000 and height 500.
        if ((float) mInputBitmap.getWidth() / (float) mInputBitmap.getHeight() < displayWidth / displayHeight)
        {
            contentHeight = displayHeight;
            contentWidth = contentHeight * ((float) mInputBitmap.getWidth() / (float) mInputBitmap.getHeight());
        } else
        {
            contentWidth = displayWidth;
            contentHeight = contentWidth * ((float) mInputBitmap.getHeight() / (float) mInputBitmap.getWidth());
        }

        // The cast requires the content layout's parent to be a LinearLayout; with any other
        // parent it throws ClassCastException.
        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) mContentLayout.getLayoutParams();
        contentLayoutParams.width = (int) contentWidth;
        contentLayoutParams.height = (int) contentHeight;
        mContentLayout.setLayoutParams(contentLayoutParams);

        // The original is shown first; when no user is logged in, matting waits for the
        // ACTION_USER_LOGIN event in onEventReceive, and a failed or cancelled login closes the
        // screen.
        setShowState(SHOW_STATE_ORIGIN_IMAGE);
        // 如果没有登录，则先跳转到登录页面
        if(!UserCache.getInstance().isUserLogin())
        {
            StartUtil.startLoginActivity(this);
        }
        else
        {
            mattingImageImpl();
        }
    }

    private void onOriginImageClick()
    {
        if(mInputBitmap != null)
        {
            setShowState(SHOW_STATE_ORIGIN_IMAGE);
        }
    }

    /**
     * Runs matting again when no result exists yet, for example after a failure that left the
     * bottom bar visible.
     */
    private void onMattingImageClick()
    {
        if(mMattingResultBitmap != null)
        {
            setShowState(SHOW_STATE_MATTING_RESULT_IMAGE);
        }
        else
        {
            mattingImageImpl();
        }
    }

    private void onEditImageClick() {

        if(null == mInputBitmap)
        {
            return;
        }

        // In the matting state with no result yet, the mask stays null and the editor receives no
        // mask.
        Bitmap maskBitmap = null;
        CanvasTransform canvasTransform = null;
        CanvasEffectStyle canvasEffectStyle = null;
        CanvasBackground canvasBackground = null;
        int stageSize[] = null;

        // 根据状态来编辑图片
        if(SHOW_STATE_ORIGIN_IMAGE == mShowState)
        {
            // 把原图改成黑色作为抠图
            maskBitmap = ImageUtil.setSolidColor(mInputBitmap, Color.BLACK);
        }
        else if(SHOW_STATE_MATTING_RESULT_IMAGE == mShowState)
        {
            if(mMattingResultBitmap != null)
            {
                maskBitmap = ImageUtil.setSolidColor(mMattingResultBitmap, Color.BLACK);
            }

        }
        else if(SHOW_STATE_EDIT_RESULT_IMAGE == mShowState)
        {
            // The edit state passes back the mask, transform, effect, stage size and background
            // saved by EditAssistManager, so the editor reopens as it was left.
            maskBitmap = EditAssistManager.getInstance().getEditRestoreMaskBitmap();
            canvasTransform = EditAssistManager.getInstance().getEditRestoreTransform();
            canvasEffectStyle = EditAssistManager.getInstance().getEditRestoreEffectStyle();
            stageSize = EditAssistManager.getInstance().getEditRestoreStageSize();
            canvasBackground = EditAssistManager.getInstance().getEditRestoreBackground();
        }

        boolean clipEnable = true;
        boolean alphaEnable = true;

        // 仅去除背景就不能再编辑了
        if(MODE_CLIP_ALPHA == mMode)
        {
            clipEnable = false;
            alphaEnable = false;
        }

        // The edited bitmap comes back through onActivityResult under REQUEST_CODE_PHOTO_EDIT.
        PhotoEditActivity.launchActivityForResult(this, Const.REQUEST_CODE_PHOTO_EDIT, mInputBitmap, mInputBitmapHasAlpha, maskBitmap, canvasTransform, canvasEffectStyle , stageSize, canvasBackground, true, clipEnable, alphaEnable);
    }

    private void confirmResultImpl() {

        // Confirm acts on the bitmap of the current show state, so switching to the original and
        // confirming uses the unmatted image.
        MattingResult resultInfo = getMattingResultInfo();
        if(null == resultInfo || resultInfo.resultBitmap == null)
        {
            return;
        }

        if(USAGE_TYPE_SAVE_ALBUM == mUsage)
        {
            // Order of checks: no login opens the login screen; a non-VIP user must first accept
            // the prompt dialog; after that, a missing write permission is requested and saving
            // resumes in onRequestPermissionsResult.
            if(!UserCache.getInstance().isUserLogin())
            {
                StartUtil.startLoginActivity(this);
            }
            else if(!UserCache.getInstance().isVip())
            {
                AISavePromptDialog.showDialog((getSupportFragmentManager()), new AISavePromptDialog.OnAISavePromptListener() {
                    @Override
                    public void onSaveAIImageClick() {
                        if(PermissionUtil.lackMediaWritePermission())
                        {
                            PermissionUtil.requestMediaWritePermission(PhotoMattingActivity.this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
                        }
                        else
                        {
                            saveAlbumImpl();
                        }

                    }
                });
            }
            else
            {
                if(PermissionUtil.lackMediaWritePermission())
                {
                    PermissionUtil.requestMediaWritePermission(this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
                }
                else
                {
                    saveAlbumImpl();
                }
            }
        }
        else if(USAGE_TYPE_MATERIAL == mUsage)
        {
            // 把抠图结果放到MattingManager
            MattingManager.getInstance().setMattingResultInfo(resultInfo);
            // 通知相关界面更新
            BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_PHOTO_MATTING_COMPLETED);
            // The picker and edit screens are closed by broadcast so the screen that receives
            // ACTION_PHOTO_MATTING_COMPLETED comes back into view.
            BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_PICKER_ACTIVITY);
            BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_EDIT_ACTIVITY);
            finish();
        }
        else if(USAGE_TYPE_AI_BACKGROUND == mUsage)
        {
            // 直接跳转到模板列表
            AIBackgroundTemplateListActivity.launchActivity(this, mInputBitmap, mInputBitmapHasAlpha, resultInfo);
            // The template list receives the original bitmap and the result info, and this screen
            // closes.
            finish();
        }
    }

    private void onConfirmClick() {
        confirmResultImpl();
    }

    private void saveAlbumImpl()
    {
        // Computed again rather than passed in, because the permission path reaches this method
        // later from onRequestPermissionsResult; the show state at that time decides what is
        // saved.
        MattingResult resultInfo = getMattingResultInfo();
        if(null == resultInfo || resultInfo.resultBitmap == null)
        {
            return;
        }

        // Non-VIP saves get the small watermark and VIP saves get none.
        ImageUtil.WATER_MARKER_TYPE markerType = ImageUtil.WATER_MARKER_TYPE.SMALL_MARKER;
        if(UserCache.getInstance().isVip())
        {
            markerType = ImageUtil.WATER_MARKER_TYPE.NONE_MARKER;
        }

        // 裁剪粗略抠图结果
        Bitmap bitmap = resultInfo.resultBitmap;
        if(resultInfo.cropArea != null && !resultInfo.cropArea.isEmpty())
        {
            bitmap = ImageUtil.getCropBitmap(resultInfo.resultBitmap, resultInfo.cropArea);
        }

        // Confirm is disabled while saving so a second tap cannot start another save; the callback
        // enables it again whether or not the save succeeded.
        mConfirmImgView.setEnabled(false);
        ProgressUtils.showLoadingDialog(this, getString(R.string.saving), 1);
        ImageUtil.saveBitmapToAlbumAsync(this, bitmap, true, 100, markerType, new DesignCallback.OnComplete1<Boolean>() {
            @Override
            public void onComplete(Boolean result) {

                ProgressUtils.dismissLoadingDialog();
                mConfirmImgView.setEnabled(true);
                if (result) {
                    // On success the picker and edit screens are closed as well as this one; on
                    // failure the user stays here and can retry.
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_PICKER_ACTIVITY);
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_EDIT_ACTIVITY);
                    ToastUtil.showShort(R.string.image_save_album_succeed);
                    finish();
                }else{
                    ToastUtil.showShort(R.string.save_failed);
                }
            }
        });
    }

    private MattingResult getMattingResultInfo()
    {
        Bitmap result = null;
        // Cropping applies to the matting result, and to the edit result only when the
        // original-image toggle is visible; the edit state leaves the toggles untouched, so they
        // still show whether the editor was opened from the matting result.
        boolean needCrop = false;

        if(SHOW_STATE_ORIGIN_IMAGE == mShowState)
        {
            result = mInputBitmap;
        }
        else if(SHOW_STATE_MATTING_RESULT_IMAGE == mShowState)
        {
            result = mMattingResultBitmap;
            needCrop = true;
        }
        else if(SHOW_STATE_EDIT_RESULT_IMAGE == mShowState)
        {
            result = mEditResultBitmap;
            needCrop = mOriImageTxtView.getVisibility() == View.VISIBLE;
        }

        MattingResult mattingResult = null;
        // A null bitmap for the current state gives a null result, which both callers treat as
        // nothing to do.
        if(result != null)
        {
            mattingResult = new MattingResult();
            mattingResult.resultBitmap = result;
            // 仅在去背景模式要裁剪
            if(MODE_CLIP_ALPHA == mMode && needCrop)
            {
                // 裁剪粗略抠图结果
                int[] roi = new int[]{0, 0, 0, 0};
                // The native call fills roi as x, y, width, height, and Rect needs left, top,
                // right, bottom: roi {10, 20, 300, 400} becomes Rect(10, 20, 310, 420); when it
                // returns false, cropArea stays unset and the whole bitmap is used.
                if(NativeImageUtils.getWholeCoutoursROI(result, roi))
                {
                    mattingResult.cropArea = new Rect(roi[0], roi[1], roi[0] + roi[2], roi[1] + roi[3]);
                }
            }
        }

        return mattingResult;
    }


    /**
     * Plays the scan animation and hides the watermark logo until a result arrives; the same
     * callback serves the sample path and the real matting call.
     */
    private void mattingImageImpl() {
        // 播放动画
        mScanLottieView.setVisibility(View.VISIBLE);
        mScanLottieView.playAnimation();

        mWatermarkLogoImgView.setVisibility(View.GONE);

        // 图片抠图
        DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> complete = new DesignCallback.OnComplete4<Integer, Integer, String, Bitmap>()
        {
            @Override
            public void onComplete(Integer code, Integer apiCode, String message, Bitmap bitmap) {

                // 停止动画
                mScanLottieView.cancelAnimation();
                mScanLottieView.setVisibility(View.GONE);

                // A non-zero code is a failure: apiCode -2 shows the size message, code -2 with
                // either listed apiCode shows nothing, and anything else shows both codes.
                if (code != 0)
                {
                    if(-2 == apiCode)
                    {
                        ToastUtil.showShort(R.string.image_size_not_match_request);
                    }
                    else if(-2 == code && (41001 == apiCode || 60010 == apiCode))
                    {
                        // 这两类错误不提示
                    }
                    else
                    {
                        ToastUtil.showShort(getString(R.string.matting_failed) + ", code: " + code + ", apiCode: " + apiCode);
                    }

                    // AI去掉背景时，抠图异常就自动退出抠图界面
                    if(USAGE_TYPE_AI_BACKGROUND == mUsage)
                    {
                        finish();
                    }
                    else
                    {
                        mBottomBarLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // If the activity was destroyed while matting ran, views and state are not
                // touched.
                if(isDestroyed())
                {
                    return;
                }

                mMattingResultBitmap = bitmap;
                setShowState(SHOW_STATE_MATTING_RESULT_IMAGE);

                // 如果是AI去掉背景，则直接跳转到模板选择界面
                if(USAGE_TYPE_AI_BACKGROUND == mUsage)
                {
                    // AI background usage skips the bottom bar: confirm opens the template list at
                    // once and closes this screen.
                    confirmResultImpl();
                }
                else
                {
                    if(USAGE_TYPE_SAVE_ALBUM == mUsage)
                    {
                        // The watermark logo shows only to non-VIP users saving to the album;
                        // tapping it opens the VIP screen.
                        mWatermarkLogoImgView.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);
                    }
                    mBottomBarLayout.setVisibility(View.VISIBLE);
                }
            }
        };

        // The sample path waits 1000 ms before loading the result URL; the destroyed check comes
        // first because Glide.with rejects a destroyed activity.
        if(!TextUtils.isEmpty(mSampleImageResultUrl))
        {
            // 模拟加载等待过程
            new Handler().postDelayed(() -> {
                if(isDestroyed())
                {
                    return;
                }
                Glide.with(this)
                        .asBitmap()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .load(mSampleImageResultUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition)
                            {
                                if(bitmap != null)
                                {
                                    complete.onComplete(0, 0, "", bitmap);
                                }
                                else
                                {
                                    // Both sample failures report code -100, which reaches the
                                    // generic failure toast.
                                    complete.onComplete(-100, -100, "sample is null", null);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable)
                            {
                                complete.onComplete(-100, -100, "sample load failed", null);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {}
                        });
            }, 1000);
        }
        else
        {
            // The real path sends the input bitmap to MattingManager, which reports back through
            // the same callback.
            MattingManager.getInstance().doImageMatting(mInputBitmap, complete);
        }
    }

    /**
     * Each state loads its bitmap into the preview through GlideTransparentTransformation; a null
     * bitmap keeps the previous image on screen.
     */
    private void setShowState(int showState)
    {
        mShowState = showState;

        if(SHOW_STATE_ORIGIN_IMAGE == mShowState)
        {
            if(mInputBitmap != null)
            {
                Glide.with(this)
                        .load(mInputBitmap)
                        .transform(new GlideTransparentTransformation())
                        .into(mPreviewImgView);
            }
            // The toggles swap so only the other view is offered: the original state offers the
            // matting toggle, and the matting state offers the original toggle.
            mOriImageTxtView.setVisibility(View.GONE);
            mMattingTxtView.setVisibility(View.VISIBLE);
        }
        else if(SHOW_STATE_MATTING_RESULT_IMAGE == mShowState)
        {
            if(mMattingResultBitmap != null)
            {
                Glide.with(this)
                        .load(mMattingResultBitmap)
                        .transform(new GlideTransparentTransformation())
                        .into(mPreviewImgView);
            }

            mOriImageTxtView.setVisibility(View.VISIBLE);
            mMattingTxtView.setVisibility(View.GONE);
        }
        else if(SHOW_STATE_EDIT_RESULT_IMAGE == mShowState)
        {
            // The edit state changes no toggle visibility, which getMattingResultInfo uses to
            // decide on cropping.
            if(mEditResultBitmap != null)
            {
                Glide.with(this)
                        .load(mEditResultBitmap)
                        .transform(new GlideTransparentTransformation())
                        .into(mPreviewImgView);
            }
        }
    }

    private void onBackClick()
    {
        // Back also closes the edit screen, not just this one.
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_EDIT_ACTIVITY);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with a non-null edited bitmap switches to the edit state; a cancelled
        // edit keeps the current state.
        if(Const.REQUEST_CODE_PHOTO_EDIT == requestCode && RESULT_OK == resultCode)
        {
            mEditResultBitmap = EditAssistManager.getInstance().getEditResultBitmap();
            if(mEditResultBitmap != null)
            {
                setShowState(SHOW_STATE_EDIT_RESULT_IMAGE);
            }

        }
    }

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.imgv_back)
        {
            onBackClick();
        }
        else if(id == R.id.txt_edit)
        {
            onEditImageClick();
        }
        else if(id == R.id.txt_origin_image)
        {
            onOriginImageClick();
        }
        else if(id == R.id.txt_matting)
        {
            onMattingImageClick();
        }
        else if (id == R.id.imgv_confirm)
        {
            onConfirmClick();
        }
        else if (id == R.id.imgv_watermark_logo)
        {
            // Opens the VIP screen with an empty string argument.
            StartUtil.startVipActivity(this, "");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        //删除上条编辑时,抠图需恢复的数据
        EditAssistManager.getInstance().setEditRestoreAuxInfos(null, null, null, null, null);
    }

    @Override
    public void onEventReceive(int eventId, Intent data) {
        super.onEventReceive(eventId, data);
        switch (eventId) {
            case ReceiverAction.ACTION_USER_LOGIN:
                // Starts the matting that init held back until login.
                mattingImageImpl();
                break;
            case ReceiverAction.ACTION_USER_LOGIN_FAILED:
            case ReceiverAction.ACTION_USER_LOGIN_CANCEL:
            // A failed or cancelled login, or an explicit finish request, closes the screen.
            case ReceiverAction.ACTION_FINISH_PHOTO_MATTING_ACTIVITY:
                finish();
                break;
            case ReceiverAction.ACTION_SHOW_VIP_INVITE_WINDOW:
                VipInviteDialog.showDialog((getSupportFragmentManager()));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permisssionGranted = PermissionUtil.checkPermissionsGrantResults(permissions, grantResults);
        // Only a granted result for the album-save request code resumes saving; a denial does
        // nothing, and the user can tap confirm again.
        if(Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM == requestCode && permisssionGranted)
        {
            saveAlbumImpl();
        }
    }
}
