/*
 * Shows a source image being expanded onto a larger canvas by a remote AI service, and lets the
 * user redo the expansion or save the result. A caller hands the source bitmap to the AIManager
 * singleton and its placement through intent extras. onCreate reads both, sizes the content area
 * to the target aspect ratio and starts doExpandImpl. That method draws a local preview of the
 * placed source, uploads the source to get a URL, then requests the expansion. Progress and
 * completion callbacks update the queue text, the result image and the watermark badge. mTaskId
 * holds the running task so onDestroy can cancel it, and saving to the album passes a VIP check
 * and, when needed, a permission request that resumes in onRequestPermissionsResult.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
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
import com.elrebex.base.manager.AIManager;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.AIQuotaPromptDialog;
import com.elrebex.base.ui.dialog.AISavePromptDialog;
import com.elrebex.base.ui.dialog.LoadingDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;

public class AIExpandGenerateActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private ConstraintLayout mTopBarLayout;
    private ImageView mPreviewImgView;
    private FrameLayout mContentLayout;
    private LinearLayout mRemakeAndSaveLayout;
    private ImageView mWatermarkLogoImgView;

    /**
     * Source bitmap as read back from AIManager; the int fields below give the target canvas size
     * and where the source is placed, scaled and rotated on it, in target-canvas pixels.
     */
    private Bitmap mInputBitmap = null;
    private boolean mInputBitmapHasAlpha = false;
    private int mInputTargetWidth = 0;
    private int mInputTargetHeight = 0;
    private int mInputImagePosX = 0;
    private int mInputImagePosY = 0;
    private int mInputImageWidth = 0;
    private int mInputImageHeight = 0;
    private int mInputImageRotate = 0;
    /**
     * URL returned by the first successful upload; once set, every remake reuses it and skips the
     * upload.
     */
    private String mExpandImageUrl;
    /**
     * Built on the first resetPreviewView call and reused by later calls, so a remake shows the
     * same preview without redrawing it.
     */
    private Bitmap mExpandPreviewBitmap;
    /**
     * Source capped to 2000 px per side; this is the bitmap drawn in the preview and uploaded.
     */
    private Bitmap mExpandBitmap;
    /**
     * Last bitmap returned by the service; saveImpl saves only this one.
     */
    private Bitmap mExpandResultBitmap;

    private LinearLayout mProcessAnimLayout;
    private LottieAnimationView mProcessLottieView;
    private TextView mProcessDescTxtView;

    /**
     * Queue length taken from the first progress report that carries a positive count; reset to 0
     * at the start of each run.
     */
    private int mQueueTotalNum;
    /**
     * Id of the server task in progress, set by each progress report and cleared when the run
     * completes.
     */
    private String mTaskId;

    /**
     * The bitmap travels through the AIManager singleton, not the Intent, and onCreate reads it
     * back; the extra keys here must match the ones read there. A null bitmap starts nothing.
     */
    public static void launchActivity(Context context, Bitmap bitmap, boolean hasAlpha, int targetWidth, int targetHeight,
                                      int imagePosX, int imagePosY, int imageWidth, int imageHeight, int imageRotate)
    {
        if(bitmap == null)
        {
            return;
        }

        AIManager.getInstance().setAIExpandBitmap(bitmap, hasAlpha);
        Intent intent = new Intent(context, AIExpandGenerateActivity.class);
        intent.putExtra("EXTRA_AI_EXPAND_TARGET_WIDTH", targetWidth);
        intent.putExtra("EXTRA_AI_EXPAND_TARGET_HEIGHT", targetHeight);
        intent.putExtra("EXTRA_AI_EXPAND_IMAGE_POSITION_X", imagePosX);
        intent.putExtra("EXTRA_AI_EXPAND_IMAGE_POSITION_Y", imagePosY);
        intent.putExtra("EXTRA_AI_EXPAND_IMAGE_WIDTH", imageWidth);
        intent.putExtra("EXTRA_AI_EXPAND_IMAGE_HEIGHT", imageHeight);
        intent.putExtra("EXTRA_AI_EXPAND_IMAGE_ROTATE", imageRotate);
        context.startActivity(intent);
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
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_expand_generate);
        mTopBarLayout = findViewById(R.id.clayout_topbar);
        mContentLayout = findViewById(R.id.flayout_content);
        mPreviewImgView = findViewById(R.id.imgv_preview);
        mProcessAnimLayout = findViewById(R.id.llayout_anim);
        mProcessLottieView = findViewById(R.id.lottiev_anim);
        mProcessDescTxtView = findViewById(R.id.txt_anim_desc);
        mRemakeAndSaveLayout = findViewById(R.id.llayout_remake_and_save);
        mWatermarkLogoImgView = findViewById(R.id.imgv_watermark_logo);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.llayout_remake).setOnClickListener(this);
        findViewById(R.id.llayout_save).setOnClickListener(this);
        mWatermarkLogoImgView.setOnClickListener(this);

        mTopBarLayout.setElevation(ScreenUtil.dp2px(2));

        // Any extra that is missing reads as 0, and a target size of 0 keeps the expansion from
        // starting, leaving only the empty layout.
        mInputBitmap = AIManager.getInstance().getAIExpandBitmap();
        mInputBitmapHasAlpha = AIManager.getInstance().getAIExpandBitmapHasAlpha();
        if (getIntent() != null) {
            mInputTargetWidth = getIntent().getIntExtra("EXTRA_AI_EXPAND_TARGET_WIDTH", 0);
            mInputTargetHeight = getIntent().getIntExtra("EXTRA_AI_EXPAND_TARGET_HEIGHT", 0);
            mInputImagePosX = getIntent().getIntExtra("EXTRA_AI_EXPAND_IMAGE_POSITION_X", 0);
            mInputImagePosY = getIntent().getIntExtra("EXTRA_AI_EXPAND_IMAGE_POSITION_Y", 0);
            mInputImageWidth = getIntent().getIntExtra("EXTRA_AI_EXPAND_IMAGE_WIDTH", 0);
            mInputImageHeight = getIntent().getIntExtra("EXTRA_AI_EXPAND_IMAGE_HEIGHT", 0);
            mInputImageRotate = getIntent().getIntExtra("EXTRA_AI_EXPAND_IMAGE_ROTATE", 0);
        }

        if(mInputBitmap != null && mInputTargetWidth > 0 && mInputTargetHeight > 0) {
            prepareAndDoExpand();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Between the start of an upload and the first progress report mTaskId is still empty, so
        // nothing is cancelled here.
        if(!TextUtils.isEmpty(mTaskId)) {
            AIManager.getInstance().cancelAIExpand(mTaskId);
        }
    }

    private void prepareAndDoExpand() {
        if(mInputBitmap == null) {
            return;
        }

        mExpandBitmap = mInputBitmap;
        // Caps the longer side at 2000 px while keeping the aspect ratio, e.g. 4000x3000 gives
        // scale min(0.5, 0.667) = 0.5 and yields 2000x1500.
        if(mInputBitmap.getWidth() > 2000 || mInputBitmap.getHeight() > 2000) {
            float scale = Math.min(2000f / mInputBitmap.getWidth(), 2000f / mInputBitmap.getHeight());
            mExpandBitmap = ImageUtil.scaleBitmap(mInputBitmap, scale, scale);
        }

        // The available box is 93% of the screen width by the screen height minus the status bar,
        // the navigation bar and 170 dp of surrounding UI.
        float contentWidth = ScreenUtil.getRawScreenWidth(this) * 0.93f;
        float maxContentHeight = (float)(ScreenUtil.getRawScreenHeight(this) - QMUIDisplayHelper.getStatusBarHeight(this) - QMUIDisplayHelper.getNavMenuHeight(this) - ScreenUtil.dp2px(170));
        float contentHeight;

        // A target narrower than the box fills its height, otherwise it fills its width. With a
        // 1000x1600 box, a 800x1600 target (0.5 < 0.625) gets 800x1600, while a 1600x900 target
        // gets 1000 wide and 900/1600*1000 = 562 high.
        if(mInputTargetWidth / (float) mInputTargetHeight < contentWidth / maxContentHeight) {
            contentWidth = mInputTargetWidth / (float)mInputTargetHeight * maxContentHeight;
            contentHeight = maxContentHeight;
        }
        else {
            contentHeight = mInputTargetHeight / (float)mInputTargetWidth * contentWidth;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mContentLayout.getLayoutParams();
        layoutParams.width = (int)contentWidth;
        layoutParams.height = (int)contentHeight;
        mContentLayout.setLayoutParams(layoutParams);

        doExpandImpl();
    }

    private void resetPreviewView() {
        if(mExpandPreviewBitmap != null) {
            mPreviewImgView.setImageBitmap(mExpandPreviewBitmap);
            return;
        }

        if(mExpandBitmap == null) {
            return;
        }

        // Without a target size or a placed size there is nothing to lay out, so the preview stays
        // empty.
        if(mInputTargetWidth <= 0 || mInputTargetHeight <= 0 || mInputImageWidth <= 0 || mInputImageHeight <= 0) {
            return;
        }

        // prepare and do render preview bitmap
        Matrix matrix = new Matrix();
        // Scaling is measured against mExpandBitmap, so the 2000 px cap does not move the
        // placement. For example, a 2000x1500 bitmap placed at 500x375 scales by 0.25. Because
        // each step is post-applied, the bitmap is scaled first, then moved to its position, then
        // rotated about the centre of the placed rectangle.
        matrix.postScale(mInputImageWidth / (float) mExpandBitmap.getWidth(), mInputImageHeight / (float) mExpandBitmap.getHeight());
        matrix.postTranslate(mInputImagePosX, mInputImagePosY);
        if(mInputImageRotate != 0) {
            matrix.postRotate(mInputImageRotate, mInputImagePosX + mInputImageWidth / 2.0f, mInputImagePosY + mInputImageHeight / 2f);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // The whole target area is first tiled with the edit_transparent_unit pattern, so the
        // region left for expansion shows as that pattern around the placed image.
        mExpandPreviewBitmap = Bitmap.createBitmap(mInputTargetWidth, mInputTargetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mExpandPreviewBitmap);
        Bitmap unitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_transparent_unit);
        paint.setShader(new BitmapShader(unitBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        canvas.drawRect(new Rect(0, 0, mInputTargetWidth, mInputTargetHeight), paint);
        // The shader is cleared before drawing the image; otherwise the image would be painted
        // with the tile pattern instead of its own pixels.
        paint.setShader(null);
        canvas.drawBitmap(mExpandBitmap, matrix, paint);

        mPreviewImgView.setImageBitmap(mExpandPreviewBitmap);
    }

    private void saveImpl() {
        if(mExpandResultBitmap == null) {
            return;
        }

        // Non-VIP users get the small watermark on the saved file, while VIP users get none.
        ImageUtil.WATER_MARKER_TYPE markerType = ImageUtil.WATER_MARKER_TYPE.SMALL_MARKER;
        if (UserCache.getInstance().isVip()) {
            markerType = ImageUtil.WATER_MARKER_TYPE.NONE_MARKER;
        }

        ProgressUtils.showLoadingDialog(this, getString(R.string.saving), LoadingDialog.BG_MODE_BLACK);
        // Saves at quality 100 and keeps the alpha flag of the source; the loading dialog is
        // dismissed in the callback on success and failure alike.
        ImageUtil.saveBitmapToAlbumAsync(this, mExpandResultBitmap, mInputBitmapHasAlpha, 100, markerType, new DesignCallback.OnComplete1<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                ProgressUtils.dismissLoadingDialog();
                if (aBoolean) {
                    ToastUtil.showShort(R.string.save_succeed);
                } else {
                    ToastUtil.showShort(R.string.save_failed);
                }
            }
        });
    }

    private void doExpandImpl() {
        // Hides the remake/save row and the watermark badge for the duration of the run. The row
        // becomes visible again only in onEventReceive on a user-info-changed event, and
        // completeCb requests a user info update.
        mRemakeAndSaveLayout.setVisibility(View.INVISIBLE);
        mWatermarkLogoImgView.setVisibility(View.GONE);
        resetPreviewView();

        mQueueTotalNum = 0;
        mProcessAnimLayout.setVisibility(View.VISIBLE);
        mProcessLottieView.playAnimation();
        mProcessDescTxtView.setVisibility(View.INVISIBLE);

        // Only reports with progress > 0 change the text. For example, a first report with
        // progress 5 and queue 8 shows the queue text with 5 and 8, and a later report with
        // progress 1 shows the processing text. The processing text also shows whenever the stored
        // queue length is 1 or less.
        DesignCallback.OnComplete3<String, Integer, Integer> progressCb = new DesignCallback.OnComplete3<String, Integer, Integer>() {
            @Override
            public void onComplete(String taskId, Integer progress, Integer queueTotalNum) {
                mTaskId = taskId;
                if (progress > 0) {
                    // Keeps the first positive queue length for the whole run, so later reports
                    // cannot change the total shown.
                    if (mQueueTotalNum == 0 && queueTotalNum > 0) {
                        mQueueTotalNum = queueTotalNum;
                    }
                    mProcessDescTxtView.setVisibility(View.VISIBLE);
                    if (progress > 1 && mQueueTotalNum > 1) {
                        mProcessDescTxtView.setText(String.format(getString(R.string.queue_progress_desc_format), progress, mQueueTotalNum));
                    } else {
                        mProcessDescTxtView.setText(R.string.processing);
                    }
                }
            }
        };
        // Runs for both success and failure, so the animation always stops and the task id is
        // always cleared.
        DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> completeCb = new DesignCallback.OnComplete4<Integer, Integer, String, Bitmap>() {
            @Override
            public void onComplete(Integer errCode, Integer errSubcode, String errMsg, Bitmap bitmap) {
                mProcessAnimLayout.setVisibility(View.GONE);
                mProcessLottieView.cancelAnimation();

                if(bitmap != null) {
                    mExpandResultBitmap = bitmap;
                    mPreviewImgView.setImageBitmap(bitmap);
                    if (!UserCache.getInstance().isVip()) {
                        mWatermarkLogoImgView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Only error code -3 with subcode -1 and a non-empty message shows the
                    // service's own text; every other failure, including the upload failure (-10,
                    // -10), shows the generic message with both codes.
                    if (-3 == errCode && -1 == errSubcode && !TextUtils.isEmpty(errMsg)) {
                        ToastUtil.showShort(errMsg);
                    } else {
                        ToastUtil.showShort(String.format("AIExpand failed, code:%d, apiCode:%d", errCode, errSubcode));
                    }
                }

                mTaskId = null;
                UserCache.getInstance().updateUserInfo();
            }
        };

        // After one successful upload, remakes go straight to the expansion request with the
        // cached URL.
        if (!TextUtils.isEmpty(mExpandImageUrl)) {
            AIManager.getInstance().doAIExpand(mExpandImageUrl, mInputTargetWidth, mInputTargetHeight, mInputImagePosX, mInputImagePosY, mInputImageWidth, mInputImageHeight, mInputImageRotate, progressCb, completeCb);
        }
        else {
            AIManager.getInstance().uploadAIExpandImage(mExpandBitmap, mInputBitmapHasAlpha, new DesignCallback.OnComplete2<Boolean, String>() {
                @Override
                public void onComplete(Boolean success, String imageUrl) {
                    // An upload that ends after the screen is gone starts no expansion, since
                    // onDestroy had no task id to cancel.
                    if(isDestroyed()) {
                        return;
                    }
                    if(success) {
                        mExpandImageUrl = imageUrl;
                        AIManager.getInstance().doAIExpand(mExpandImageUrl, mInputTargetWidth, mInputTargetHeight, mInputImagePosX,
                                mInputImagePosY, mInputImageWidth, mInputImageHeight, mInputImageRotate, progressCb, completeCb);
                    }
                    else {
                        // An upload failure goes through completeCb with codes -10/-10 and no
                        // bitmap, so the UI is reset the same way as for any other failed
                        // expansion.
                        completeCb.onComplete(-10, -10, null, null);
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean hasAllGranted = PermissionUtil.checkPermissionsGrantResults(permissions, grantResults);
        // Only the album-save request is handled; if the permission is denied nothing happens and
        // the user has to tap save again.
        if (Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM == requestCode && hasAllGranted) {
            saveImpl();
        }
    }

    @Override
    public void onEventReceive(int what, Intent intent) {
        super.onEventReceive(what, intent);
        // Brings back the remake/save row that doExpandImpl hid at the start of the run.
        if (ReceiverAction.ACTION_USER_INFO_CHANGED == what) {
            mRemakeAndSaveLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.llayout_remake == id) {
            // VIP users can always remake. Other users need a positive fileDownload count in their
            // cached user info, and without user info they get the quota dialog.
            if(UserCache.getInstance().isVip()) {
                doExpandImpl();
            }
            else {
                UserInfo userInfo = UserCache.getInstance().getUserInfo();
                if(userInfo != null && userInfo.fileDownload > 0) {
                    doExpandImpl();
                }
                else {
                    AIQuotaPromptDialog.showDialog(getSupportFragmentManager());
                }
            }
        } else if (R.id.llayout_save == id) {
            // Non-VIP users confirm through the save prompt first. On both paths a missing write
            // permission triggers a request and returns, and the save resumes in
            // onRequestPermissionsResult.
            if(!UserCache.getInstance().isVip()) {
                AISavePromptDialog.showDialog(getSupportFragmentManager(), new AISavePromptDialog.OnAISavePromptListener() {
                    @Override
                    public void onSaveAIImageClick() {
                        if ( PermissionUtil.lackMediaWritePermission()) {
                            PermissionUtil.requestMediaWritePermission(AIExpandGenerateActivity.this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
                            return;
                        }
                        saveImpl();
                    }
                });
            }
            else {
                if (PermissionUtil.lackMediaWritePermission()) {
                    PermissionUtil.requestMediaWritePermission(this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
                    return;
                }
                saveImpl();
            }
        } else if (R.id.imgv_watermark_logo == id) {
            // The watermark badge is shown only to non-VIP users after a result arrives, and
            // tapping it opens the VIP screen.
            StartUtil.startVipActivity(this, "");
        }
    }
}
