/*
 * Shows an image next to its enhanced version and lets the user save or report the result. The
 * input comes either from sample URLs passed as intent extras or from a bitmap that launchActivity
 * stores in EditAssistManager. prepareMakeHD fits the views to the image's aspect ratio.
 * makeHDImpl then either loads a ready-made sample result after one second, or uploads the bitmap
 * and requests super-resolution. One shared callback puts the result in the compare view and
 * reveals the action controls. Work begins only once the user is logged in, either right away in
 * onCreate or when a login event arrives.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditAssistManager;
import com.elrebex.base.ui.PhotoCompareView;
import com.elrebex.base.ui.dialog.AISavePromptDialog;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;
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

import java.util.ArrayList;
import java.util.UUID;

public class PhotoMakeHDActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * When non-empty, this selects sample mode: the input image is loaded from this URL instead of
     * from EditAssistManager.
     */
    private String mSampleImageUrl;
    /**
     * In sample mode, this result image is shown instead of calling the super-resolution service.
     */
    private String mSampleImageResultUrl;

    /**
     * A random UUID keeps this instance's feedback files apart from other instances; onDestroy
     * deletes the whole directory.
     */
    private String mFeedbackImageRootPath;
    /**
     * Created on the first feedback tap; once it is non-null it is reused, so later taps do not
     * write the file again.
     */
    private ArrayList<String> mFeedbackImageList;

    private ConstraintLayout mTopBarLayout;
    private ImageView mFeedbackImgView;
    private FrameLayout mContentLayout;
    private PhotoCompareView mCompareCustomView;
    private LottieAnimationView mScanLottieView;
    private LinearLayout mContinueAndSaveLayout;
    private ImageView mWatermarkLogoImgView;

    /**
     * The "before" image in the compare view and the bitmap that gets uploaded; set only by
     * prepareMakeHD.
     */
    private Bitmap mInputBitmap = null;
    /**
     * Picks PNG over JPG for feedback files and is passed on to upload and album save; sample
     * inputs always set it false.
     */
    private boolean mInputBitmapHasAlpha = false;

    /**
     * Stays null until the service or sample delivers a non-null bitmap; saveImpl and feedbackImpl
     * do nothing while it is null.
     */
    private Bitmap mRestoreResultBitmap = null;

    /**
     * Set only after a successful upload; once set, makeHDImpl skips the upload and calls
     * doSuperResolution directly.
     */
    private String mRestoreImageUrl;
    /**
     * Stops a second run, e.g. when a login event arrives after onCreate has already started the
     * work.
     */
    private boolean mHasDoMakeHD = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_make_hd);

        mTopBarLayout = (ConstraintLayout) findViewById(R.id.clayout_topbar);
        mFeedbackImgView = (ImageView) findViewById(R.id.imgv_feedback);
        mContentLayout = (FrameLayout) findViewById(R.id.flayout_content);
        mCompareCustomView = (PhotoCompareView) findViewById(R.id.customv_compare_view);
        mScanLottieView = (LottieAnimationView) findViewById(R.id.lottiev_anim_scan);
        mContinueAndSaveLayout = (LinearLayout) findViewById(R.id.llayout_continue_and_save);
        mWatermarkLogoImgView = (ImageView) findViewById(R.id.imgv_watermark_logo);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.llayout_continue).setOnClickListener(this);
        findViewById(R.id.llayout_save).setOnClickListener(this);
        mFeedbackImgView.setOnClickListener(this);
        mWatermarkLogoImgView.setOnClickListener(this);

        mTopBarLayout.setElevation(ScreenUtil.dp2px(2.0f));

        // The path is fixed here, before any feedback file exists, so onDestroy can delete it even
        // if no file was ever written.
        mFeedbackImageRootPath = PathUtil.getImageTempPath(UUID.randomUUID().toString());

        // With no extras, both URLs stay null and doMakeHD takes the stored-bitmap route.
        if (getIntent() != null)
        {
            mSampleImageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
            mSampleImageResultUrl = getIntent().getStringExtra(EXTRA_RESULT_IMAGE_URL);
        }

        // 没登陆打开登录界面
        if (!UserCache.getInstance().isUserLogin())
        {
            // No work starts here; onEventReceive calls doMakeHD after ACTION_USER_LOGIN, or
            // closes the screen if login fails or is cancelled.
            StartUtil.startLoginActivity(this);
        }
        else
        {
            doMakeHD();
        }
    }

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    @Override
    protected int getStateBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // 删除临时反馈目录
        FileUtil.deleteDirOrFile(mFeedbackImageRootPath);
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        // Back and continue both just close the screen; the result is not kept.
        if(viewId == R.id.imgv_back || viewId == R.id.llayout_continue)
        {
            finish();
        }
        else if(viewId == R.id.llayout_save)
        {
            // 未登录，打开登录
            if(!UserCache.getInstance().isUserLogin())
            {
                StartUtil.startLoginActivity(this);
            }
            // 非VIP弹出保存确认框
            else if(!UserCache.getInstance().isVip())
            {
                // Non-VIP users must confirm in a dialog first; the permission check is repeated
                // inside the listener because saving happens only after that tap.
                AISavePromptDialog.showDialog(getSupportFragmentManager(), new AISavePromptDialog.OnAISavePromptListener() {
                    @Override
                    public void onSaveAIImageClick() {
                        if(PermissionUtil.lackMediaWritePermission())
                        {
                            // If permission is missing, saving resumes in
                            // onRequestPermissionsResult under this same request code.
                            PermissionUtil.requestMediaWritePermission(PhotoMakeHDActivity.this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
                            return;
                        }

                        saveImpl();
                    }
                });
            }
            else
            {
                if(PermissionUtil.lackMediaWritePermission())
                {
                    PermissionUtil.requestMediaWritePermission(PhotoMakeHDActivity.this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
                    return;
                }

                saveImpl();
            }
        }
        else if(viewId == R.id.imgv_feedback)
        {
            feedbackImpl();
        }
        else if(viewId == R.id.imgv_watermark_logo)
        {
            StartUtil.startVipActivity(this, "vippage_photo_hd");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermission = PermissionUtil.checkPermissionsGrantResults(permissions, grantResults);
        // Saving resumes only for the album-save request code and when the grant check passes; a
        // refusal leaves the screen unchanged with no message.
        if (Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM == requestCode && hasPermission)
        {
            saveImpl();
        }
    }

    @Override
    public void onEventReceive(int eventCode, Intent data)
    {
        super.onEventReceive(eventCode, data);
        if(eventCode == ReceiverAction.ACTION_USER_LOGIN)
        {
            // Safe to call after onCreate has started processing, because mHasDoMakeHD makes a
            // second call return at once.
            doMakeHD();
        }
        else if(eventCode == ReceiverAction.ACTION_USER_LOGIN_FAILED || eventCode == ReceiverAction.ACTION_USER_LOGIN_CANCEL)
        {
            finish();
        }
        else if(eventCode == ReceiverAction.ACTION_SHOW_VIP_INVITE_WINDOW)
        {
            VipInviteDialog.showDialog(getSupportFragmentManager());
        }
    }

    private void doMakeHD()
    {
        if(mHasDoMakeHD)
        {
            return;
        }

        // Memory and disk caches are skipped, so the sample image is fetched from the network
        // every time.
        if(!TextUtils.isEmpty(mSampleImageUrl))
        {
            Glide.with(PhotoMakeHDActivity.this).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).load(mSampleImageUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Sample inputs are treated as opaque, so feedback files are JPG and the album
                    // save uses the opaque path.
                    prepareMakeHD(resource, false);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    ToastUtil.showShort(R.string.inpaint_failed);
                    // Without an input image there is nothing to compare, so a load failure closes
                    // the screen after the toast.
                    finish();
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
        else
        {
            // If EditAssistManager returns null, prepareMakeHD returns early and the screen stays
            // empty, with no animation or buttons.
            prepareMakeHD(EditAssistManager.getInstance().getRestoreBitmap(), EditAssistManager.getInstance().getRestoreBitmapHasAlpha());
        }

        // The flag is set before the asynchronous Glide load finishes, so the guard already holds
        // while loading is in progress.
        mHasDoMakeHD = true;
    }

    // 把图片绘制到View上，并适配View大小
    private void prepareMakeHD(Bitmap inputBitmap, boolean inputBitmapHasAlpha)
    {
        if(inputBitmap == null)
        {
            return;
        }

        mInputBitmap = inputBitmap;
        mInputBitmapHasAlpha = inputBitmapHasAlpha;

        // The image box is the screen width minus 30dp, and the screen height minus the status
        // bar, navigation bar and a further 200dp.
        float maxImageWidth = ScreenUtil.getRawScreenWidth(this) - ScreenUtil.dp2px(30f);
        float maxImageHeight = ScreenUtil.getRawScreenHeight(this) - QMUIDisplayHelper.getStatusBarHeight(this) - QMUIDisplayHelper.getNavMenuHeight(this) - ScreenUtil.dp2px(200);
        float realImageWidth;
        float realImageHeight;
        // This compares aspect ratios. With a 1050x1800 box (0.583), a 1000x2000 image (0.5) fills
        // the height: 1800 tall, 0.5*1800 = 900 wide. A 2000x1000 image (2.0) fills the width
        // instead: 1050 wide, 525 tall.
        if(((float)mInputBitmap.getWidth() / (float)mInputBitmap.getHeight()) < (maxImageWidth / maxImageHeight))
        {
            realImageHeight = maxImageHeight;
            realImageWidth = (float)mInputBitmap.getWidth() / (float)mInputBitmap.getHeight() * realImageHeight ;
        }
        else
        {
            realImageWidth = maxImageWidth;
            realImageHeight = (float) mInputBitmap.getHeight()/ (float) mInputBitmap.getWidth() * realImageWidth;
        }

        // 适配内容View大小
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentLayout.getLayoutParams();
        // The float sizes are truncated, so the views can be up to one pixel smaller than the
        // computed size.
        layoutParams.width = (int) realImageWidth;
        layoutParams.height = (int) realImageHeight;
        mContentLayout.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams compareLayoutParams = (FrameLayout.LayoutParams) mCompareCustomView.getLayoutParams() ;
        compareLayoutParams.width = (int) realImageWidth;
        compareLayoutParams.height = (int) realImageHeight;
        mCompareCustomView.setLayoutParams(compareLayoutParams);

        mCompareCustomView.setBitmap(mInputBitmap);

        // The input is shown on its own first; processing starts right after the views have been
        // sized.
        makeHDImpl();
    }

    /**
     * 执行高清化
     */
    private void makeHDImpl()
    {
        // The watermark is hidden while processing runs; the callback shows it again only for
        // non-VIP users.
        mScanLottieView.setVisibility(View.VISIBLE);
        mScanLottieView.playAnimation();
        mWatermarkLogoImgView.setVisibility(View.GONE);

        // All three routes below finish through this one callback: a non-null bitmap means
        // success, and null means failure with code and subCode.
        DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> superResolutionCb = new DesignCallback.OnComplete4<Integer, Integer, String, Bitmap>() {
            @Override
            public void onComplete(Integer code, Integer subCode, String message, Bitmap resultBitmap) {
                // The scan animation stops on both success and failure.
                mScanLottieView.cancelAnimation();
                mScanLottieView.setVisibility(View.GONE);

                if(resultBitmap != null)
                {
                    // The result arrives asynchronously; if the activity was destroyed meanwhile,
                    // it is dropped before any field or view is touched.
                    if(isDestroyed())
                    {
                        return;
                    }

                    mRestoreResultBitmap = resultBitmap;
                    if(mCompareCustomView != null)
                    {
                        mCompareCustomView.setCompareBitmap(resultBitmap);
                        mCompareCustomView.setCompareDescBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_origin_image), BitmapFactory.decodeResource(getResources(), R.drawable.ic_after_restore));
                        // Places the divider at the halfway point so both images show half and
                        // half.
                        mCompareCustomView.setComparePercent(0.5f, true);
                    }

                    // 如果不是vip，显示水印
                    if(!UserCache.getInstance().isVip())
                    {
                        mWatermarkLogoImgView.setVisibility(View.VISIBLE);
                    }

                    mContinueAndSaveLayout.setVisibility(View.VISIBLE);
                    mFeedbackImgView.setVisibility(View.VISIBLE);
                }
                else
                {
                    // On failure the save, continue and feedback controls stay hidden, so back is
                    // the only way out. Code -2 with these two subCodes shows no toast; other
                    // failures show both numbers, e.g. "code: -100, apiCode: -100" for the
                    // failures raised here.
                    if(-2 == code && (41001 == subCode || 60010 == subCode))
                    {
                        // 这些错误码不提示
                    }
                    else
                    {
                        ToastUtil.showShort(getString(R.string.inpaint_failed) + ", code: " + code + ", apiCode: " + subCode);
                    }
                }
            }
        };

        // 有示例效果
        if(!TextUtils.isEmpty(mSampleImageResultUrl))
        {
            // 延时加载示例结果
            new Handler().postDelayed(() -> {
                // The activity may have closed during the delay; returning here avoids starting
                // Glide on a destroyed activity.
                if(isDestroyed())
                {
                    return;
                }
                Glide.with(PhotoMakeHDActivity.this).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).load(mSampleImageResultUrl).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // A loaded sample counts as success, with code and subCode 0.
                        superResolutionCb.onComplete(0, 0, "", resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        superResolutionCb.onComplete(-100, -100, "sample load failed", null);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }, 1000);
        }
        else if(TextUtils.isEmpty(mRestoreImageUrl))
        {
            // 上传图片
            EditAssistManager.getInstance().uploadSuperResolutionImage(mInputBitmap, mInputBitmapHasAlpha, new DesignCallback.OnComplete1<String>() {
                @Override
                public void onComplete(String imageUrl) {
                    if(!TextUtils.isEmpty(imageUrl))
                    {
                        // Stored before the request starts, so a later run reuses this URL instead
                        // of uploading again.
                        mRestoreImageUrl = imageUrl;
                        // 执行超分
                        EditAssistManager.getInstance().doSuperResolution(mRestoreImageUrl, superResolutionCb);
                    }
                    else
                    {
                        // An empty URL counts as an upload failure, which ends in the generic
                        // failure toast.
                        superResolutionCb.onComplete(-100, -100, "upload error", null);
                    }
                }
            });
        }
        else
        {
            // 执行超分
            EditAssistManager.getInstance().doSuperResolution(mRestoreImageUrl, superResolutionCb);
        }
    }

    /*
     * 保存生成图到相册
     */
    private void saveImpl()
    {
        // The result is null until processing succeeds, so a save before then does nothing.
        if(mRestoreResultBitmap == null)
        {
            return;
        }

        // Non-VIP saves get a small watermark and VIP saves get none; status is read at save time.
        ImageUtil.WATER_MARKER_TYPE markerType = ImageUtil.WATER_MARKER_TYPE.SMALL_MARKER;
        if (UserCache.getInstance().isVip())
        {
            markerType = ImageUtil.WATER_MARKER_TYPE.NONE_MARKER;
        }

        // This loading dialog stays up until the async save calls back, on success or failure.
        ProgressUtils.showLoadingDialog(PhotoMakeHDActivity.this, getString(R.string.saving), 1);

        //保存图像
        ImageUtil.saveBitmapToAlbumAsync(PhotoMakeHDActivity.this, mRestoreResultBitmap, mInputBitmapHasAlpha, 100, markerType, new DesignCallback.OnComplete1<Boolean>() {
            @Override
            public void onComplete(Boolean value) {
                ProgressUtils.dismissLoadingDialog();
                if (value)
                {
                    ToastUtil.showShort(R.string.save_succeed);
                    // On success, a broadcast closes the photo picker and then this screen closes
                    // too.
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_PICKER_ACTIVITY);
                    PhotoMakeHDActivity.this.finish();
                }
                else
                {
                    ToastUtil.showShort(R.string.save_failed);
                }
            }
        });
    }

    /**
     * 反馈结果出错
     */
    private void feedbackImpl()
    {
        // There is nothing to report until a result exists.
        if(mRestoreResultBitmap == null)
        {
            return;
        }

        if(mFeedbackImageList == null)
        {
            mFeedbackImageList = new ArrayList<>();
            // The file name is the root path, a random UUID and an extension chosen by the alpha
            // flag, e.g. root + "…-uuid.png" for an image with alpha.
            String savePath = mFeedbackImageRootPath + UUID.randomUUID().toString() + (mInputBitmapHasAlpha ? ".png" : ".jpg");
            if(ImageUtil.saveBitmapToPath(mRestoreResultBitmap, savePath, mInputBitmapHasAlpha))
            {
                mFeedbackImageList.add(savePath);
            }
        }

        // If writing the file failed, the list stays empty and the tap does nothing, with no
        // message.
        if(mFeedbackImageList == null || mFeedbackImageList.isEmpty())
        {
            return;
        }

        // Opens the feedback screen with a preset violation-report title and the saved result
        // file.
        FeedbackActivity.launchActivity(PhotoMakeHDActivity.this, getString(R.string.report_ai_image_violations), mFeedbackImageList);
    }

    /**
     * Extra keys read in onCreate; launchActivityWithSample is the only method here that sets
     * them.
     */
    private static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";
    private static final String EXTRA_RESULT_IMAGE_URL = "EXTRA_RESULT_IMAGE_URL";
    /**
     * 启动界面
     * @param activity 启动的activity
     * @param restoreBitmap 修复图
     */
    public static void launchActivity(Context activity, Bitmap restoreBitmap, boolean hasAlpha)
    {
        // A null bitmap opens no screen at all.
        if(restoreBitmap == null)
        {
            return;
        }

        // 设置修复的Bitmap
        EditAssistManager.getInstance().setRestoreBitmap(restoreBitmap, hasAlpha);

        Intent intent = new Intent(activity, PhotoMakeHDActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 启动界面（示例）
     */
    public static void launchActivityWithSample(Context activity, String sampleUrl, String sampleResultUrl)
    {
        // Sample mode needs both URLs; if either is empty, no screen opens.
        if(TextUtils.isEmpty(sampleUrl) || TextUtils.isEmpty(sampleResultUrl))
        {
            return;
        }

        Intent intent = new Intent(activity, PhotoMakeHDActivity.class);
        intent.putExtra(EXTRA_IMAGE_URL, sampleUrl);
        intent.putExtra(EXTRA_RESULT_IMAGE_URL, sampleResultUrl);
        activity.startActivity(intent);
    }
}
