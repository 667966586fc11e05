/*
 * Shows a picture, lets the user pick an AI style from a list fetched at startup, and sends the
 * picture for remote stylisation, then lets the user save, compare or report the result. The
 * source picture comes either from a bitmap held in AIManager by launchActivity or from a sample
 * URL loaded with Glide, and prepareImage downscales it and sizes the preview box. Generating
 * needs a login and, for non-VIP users, a positive quota. Login and user-info changes arrive
 * through onEventReceive, and a login flag in LoginManager ties a finished login back to a pending
 * generate request. generateImpl uploads the picture once, caches its URL, and reuses it for later
 * styles.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.adapter.AIPaintingStyleListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.AIManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.model.AIPaintingStyleDetail;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.AIQuotaPromptDialog;
import com.elrebex.base.ui.dialog.AISavePromptDialog;
import com.elrebex.base.ui.dialog.LoadingDialog;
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
import java.util.List;
import java.util.UUID;

public class AIFilterActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, AIPaintingStyleListAdapter.OnAIPaintingStyleClickListener {
    private ConstraintLayout mTopBarLayout;
    private TextView mSaveTxtView;

    private FrameLayout mContentLayout;
    private ImageView mPreviewImgView;
    private ImageView mCompareImgView;
    private ImageView mFeedbackImgView;
    private ImageView mWatermarkLogoImgView;

    private LinearLayout mProcessAnimLayout;
    private LottieAnimationView mProcessLottieView;
    private TextView mProcessDescTxtView;

    private RecyclerView mStyleListRecyView;
    private LinearLayout mGenerateLayout;
    private TextView mGenerateTxtView;
    private TextView mGenerateQuotaTxtView;
    private FrameLayout mDisableMaskLayout;

    private AIPaintingStyleListAdapter mStyleListAdapter;

    /**
     * Read from AIManager in onCreate. It is only kept here; the preview and upload work on
     * mFilterBitmap.
     */
    private Bitmap mInputBitmap = null;
    /**
     * Decides PNG versus JPG for feedback files and is passed to upload and album save, so the
     * source's transparency carries through.
     */
    private boolean mInputBitmapHasAlpha = false;

    /**
     * The source as prepared for preview and upload, downscaled so neither side exceeds 2000 px.
     */
    private Bitmap mFilterBitmap;
    /**
     * Latest successful result. While it is null, save and feedback do nothing and the compare
     * gesture has nothing to swap back to.
     */
    private Bitmap mFilterResultBitmap;

    /**
     * URL of the uploaded source. Once set, later generate runs skip the upload.
     */
    private String mFilterImageUrl;
    private String mSampleImageUrl;

    /**
     * Style chosen in the list. It defaults to the first style the server returns and stays 0
     * until that list arrives.
     */
    private int mFilterStyleId;
    /**
     * Style that produced mFilterResultBitmap. It is compared with mFilterStyleId to pick between
     * the remake and generate labels.
     */
    private int mFilterResultStyleId;
    /**
     * Set by progress callbacks and cleared on completion, so a non-empty value means a run is
     * still pending when onDestroy cancels it.
     */
    private String mTaskId;
    /**
     * Total queue length seen first in the current run. It is reset to 0 in generateImpl.
     */
    private int mQueueTotalNum;
    /**
     * Per-instance temporary folder, made unique with a random UUID, that holds feedback images
     * and is deleted in onDestroy.
     */
    private String mFeedbackImageRootPath;

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_filter);

        mTopBarLayout = findViewById(R.id.clayout_topbar);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        mSaveTxtView = findViewById(R.id.txt_save);

        mContentLayout = findViewById(R.id.flayout_content);
        mPreviewImgView = findViewById(R.id.imgv_preview);
        mCompareImgView = findViewById(R.id.imgv_compare);

        mProcessAnimLayout = findViewById(R.id.llayout_anim);
        mProcessLottieView = findViewById(R.id.lottiev_anim);
        mProcessDescTxtView = findViewById(R.id.txt_anim_desc);

        mStyleListRecyView = findViewById(R.id.recyv_style_list);
        mGenerateLayout = findViewById(R.id.llayout_generate);
        mGenerateTxtView = findViewById(R.id.txt_generate);
        mGenerateQuotaTxtView = findViewById(R.id.txt_generate_quota);
        mDisableMaskLayout = findViewById(R.id.flayout_disable_mask);

        mFeedbackImgView = findViewById(R.id.imgv_feedback);
        mWatermarkLogoImgView = findViewById(R.id.imgv_watermark_logo);

        mSaveTxtView.setOnClickListener(this);
        mGenerateLayout.setOnClickListener(this);
        mCompareImgView.setOnTouchListener(this);
        mFeedbackImgView.setOnClickListener(this);
        mWatermarkLogoImgView.setOnClickListener(this);

        // 顶部Layout样式
        mTopBarLayout.setElevation(ScreenUtil.dp2px(2F));

        // Save and compare stay disabled until a result exists; the completion callback in
        // generateImpl enables them.
        mSaveTxtView.setEnabled(false);

        mCompareImgView.setEnabled(false);

        // 初始化风格列表
        initStyleList();

        // A random UUID keeps this screen's feedback files apart from other instances, so
        // onDestroy only deletes its own.
        mFeedbackImageRootPath = PathUtil.getImageTempPath(UUID.randomUUID().toString());

        // This is read even when a sample URL is given. For a sample, the alpha flag is then
        // reset, as a sample image is always treated as having no alpha channel.
        mInputBitmap = AIManager.getInstance().getAIFilterBitmap();
        mInputBitmapHasAlpha = AIManager.getInstance().getAIFilterBitmapHasAlpha();

        // 取传入的图片Url
        if (getIntent() != null) {
            mSampleImageUrl = getIntent().getStringExtra("EXTRA_IMAGE_URL");
        }

        if (!TextUtils.isEmpty(mSampleImageUrl)) {
            // The sample is loaded with both memory and disk caching turned off, so it is fetched
            // fresh each time. The bitmap reaches prepareImage only when the load succeeds.
            Glide.with(this)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(mSampleImageUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                mInputBitmapHasAlpha = false;
                                prepareImage(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {
            // 准备需要风格化的图片
            if (mInputBitmap != null) {
                prepareImage(mInputBitmap);
            }
        }
    }

    /**
     * The bitmap travels through the AIManager singleton and not the Intent, so no size limit on
     * Intent extras applies. A null bitmap starts nothing.
     */
    public static void launchActivity(Context context, Bitmap inputBitmap, boolean hasAlpha) {
        if (inputBitmap == null) {
            return;
        }

        AIManager.getInstance().setAIFilterBitmap(inputBitmap, hasAlpha);
        Intent intent = new Intent(context, AIFilterActivity.class);
        context.startActivity(intent);
    }

    // 传入Url方式跳转
    public static void launchActivityWithSample(Context context, String sampleImageUrl) {
        if (TextUtils.isEmpty(sampleImageUrl)) {
            return;
        }

        Intent intent = new Intent(context, AIFilterActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", sampleImageUrl);
        context.startActivity(intent);
    }

    /**
     * Runs on the main thread from onCreate or the Glide callback. It must run before generating,
     * because generateImpl uploads mFilterBitmap.
     */
    private void prepareImage(Bitmap prepareBitmap) {
        if (prepareBitmap == null) {
            return;
        }

        mFilterBitmap = prepareBitmap;

        // 如果图片的宽高超过指定的大小就按比例缩小
        if (mFilterBitmap.getWidth() > 2000 || mFilterBitmap.getHeight() > 2000) {
            // The scale is the smaller of the two side ratios, so the longer side ends at 2000 px
            // and the aspect ratio is kept. Example: 4000x3000 gives min(0.5, 0.667) = 0.5, which
            // yields 2000x1500.
            final int MAX_SIZE = 2000;
            float scale = MAX_SIZE / (float)mFilterBitmap.getWidth();
            scale = Math.min(scale, MAX_SIZE / (float)mFilterBitmap.getHeight());

            mFilterBitmap = ImageUtil.scaleBitmap(prepareBitmap, scale, scale);
        }

        // 计算预览显示框大小
        float parentViewWidth = ScreenUtil.getRawScreenWidth(this) * 0.93F;
        // The box may use 93% of the screen width and the height left after the status bar, the
        // navigation bar and 350 dp of other controls.
        float parentViewHeight = ScreenUtil.getRawScreenHeight(this) - QMUIDisplayHelper.getStatusBarHeight(this) - QMUIDisplayHelper.getNavMenuHeight(this) - ScreenUtil.dp2px(350F);
        float width = parentViewWidth;
        float height = parentViewHeight;
        // The picture is fitted inside the box. A picture narrower than the box keeps the full
        // height and scales its width; otherwise it keeps the full width. Example: with a
        // 1000x1500 box and a 2000x1500 picture, the ratio 1.33 is above 0.67, so the height
        // becomes 1500/2000*1000 = 750 and the box becomes 1000x750.
        if ((float)mFilterBitmap.getWidth() / mFilterBitmap.getHeight() < parentViewWidth / parentViewHeight) {
            width = (float)mFilterBitmap.getWidth() / mFilterBitmap.getHeight() * parentViewHeight;
        } else {
            height = (float)mFilterBitmap.getHeight() / mFilterBitmap.getWidth() * parentViewWidth;
        }

        // The cast requires mContentLayout's parent to be a LinearLayout in the layout file.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentLayout.getLayoutParams();
        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
        mContentLayout.setLayoutParams(layoutParams);

        mPreviewImgView.setImageBitmap(mFilterBitmap);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Holding the compare button shows the source and releasing it shows the result again.
        // Returning true consumes the press, so the view keeps receiving events through the UP
        // action.
        if (v.getId() == R.id.imgv_compare) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (mFilterBitmap != null) {
                        mPreviewImgView.setImageBitmap(mFilterBitmap);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mFilterResultBitmap != null) {
                        mPreviewImgView.setImageBitmap(mFilterResultBitmap);
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onEventReceive(int eventId, Intent data) {
        super.onEventReceive(eventId, data);
        if (ReceiverAction.ACTION_USER_LOGIN == eventId
                || ReceiverAction.ACTION_USER_LOGIN_FAILED == eventId
                || ReceiverAction.ACTION_USER_LOGIN_CANCEL == eventId) {
            // The flag is set in onClick before the login screen opens, so only a login started
            // from this screen's generate button resumes generating. It is cleared after success,
            // failure or cancel so that later login events are ignored.
            int loginResultFlag = LoginManager.getInstance().getLoginResultFlag();
            if (LoginManager.RESULT_FLAG_EXECUTE_AI_FILTER == loginResultFlag) {
                if (ReceiverAction.ACTION_USER_LOGIN == eventId) {
                    checkQuotaAndStartGenerate();
                }

                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
            }
        } else if (ReceiverAction.ACTION_USER_INFO_CHANGED == eventId) {
            // 更新额度
            updateGenerateButtonText();
        }
    }

    /**
     * Callers must make sure the user is logged in. The quota field depends on VIP status, but a
     * VIP is never blocked here; a non-VIP with no user info counts as zero quota and gets the
     * prompt.
     */
    private void checkQuotaAndStartGenerate() {
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        int remainQuota = 0;
        if (userInfo != null) {
            remainQuota = UserCache.getInstance().isVip() ? userInfo.aiRemainTimes : userInfo.fileDownload;
        }

        if (!UserCache.getInstance().isVip() && remainQuota <= 0) {
            // 没有额度提示去会员权益页
            AIQuotaPromptDialog.showDialog(getSupportFragmentManager());
            return;
        }

        generateImpl();
    }

    private void initStyleList() {
        mStyleListRecyView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        mStyleListAdapter = new AIPaintingStyleListAdapter();
        mStyleListAdapter.setOnAIPaintingStyleClickListener(this);
        mStyleListRecyView.setAdapter(mStyleListAdapter);

        // Each item gets 6 dp left and right and 8 dp top and bottom, so neighbouring items sit 12
        // dp apart.
        mStyleListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                outRect.set(ScreenUtil.dp2px(6F), ScreenUtil.dp2px(8F), ScreenUtil.dp2px(6F), ScreenUtil.dp2px(8F));
            }
        });

        Api.getInstance().getAIFilterStyleList()
                .subscribe(new ApiListener<BaseListResponse<AIPaintingStyleDetail>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseListResponse<AIPaintingStyleDetail> response) {
                        // On a failed or empty response the list stays empty and mFilterStyleId
                        // stays 0.
                        if (response == null || !response.isSucceed()) {
                            return;
                        }

                        List<AIPaintingStyleDetail> list = response.getResultList().getList();
                        if (list == null || list.isEmpty()) {
                            return;
                        }

                        mStyleListAdapter.setStyleList(list);

                        // 设置初始化时的风格样式
                        mFilterStyleId = list.get(0).styleId;
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 刷新用户信息
        if (UserCache.getInstance().isUserLogin()) {
            // Refreshes quota and VIP state on return, for example after a purchase from the VIP
            // page.
            UserCache.getInstance().updateUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (id == R.id.txt_save) {
            // A VIP saves directly, while others confirm through a prompt dialog first. If write
            // permission is missing, the save resumes in onRequestPermissionsResult once it is
            // granted.
            if (UserCache.getInstance().isVip()) {
                if (PermissionUtil.lackMediaWritePermission()) {
                    PermissionUtil.requestMediaWritePermission(AIFilterActivity.this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
                    return;
                }

                saveImpl();
            } else {
                AISavePromptDialog.showDialog(getSupportFragmentManager(),
                        new AISavePromptDialog.OnAISavePromptListener() {
                            @Override
                            public void onSaveAIImageClick() {
                                if (PermissionUtil.lackMediaWritePermission()) {
                                    PermissionUtil.requestMediaWritePermission(AIFilterActivity.this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
                                    return;
                                }

                                saveImpl();
                            }
                        });
            }
        } else if (id == R.id.imgv_feedback) {
            feedbackImpl();
        } else if (id == R.id.llayout_generate) {
            // A user who is not logged in is sent to login with a flag set, and onEventReceive
            // picks the request up again after a successful login.
            if (UserCache.getInstance().isUserLogin()) {
                checkQuotaAndStartGenerate();
            } else {
                // 先去登录
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_EXECUTE_AI_FILTER);
                StartUtil.startLoginActivity(AIFilterActivity.this);
            }
        } else if (id == R.id.imgv_watermark_logo) {
            // 跳转到会员页
            StartUtil.startVipActivity(this, "");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void saveImpl() {
        if (mFilterResultBitmap == null) {
            return;
        }

        // Non-VIP saves get a small watermark and VIP saves get none. The quality argument of 100
        // is passed to the album writer.
        ImageUtil.WATER_MARKER_TYPE waterMarkerType = ImageUtil.WATER_MARKER_TYPE.SMALL_MARKER;
        if (UserCache.getInstance().isVip()) {
            waterMarkerType = ImageUtil.WATER_MARKER_TYPE.NONE_MARKER;
        }

        ProgressUtils.showLoadingDialog(this, getString(R.string.saving), LoadingDialog.BG_MODE_BLACK);
        // The save runs asynchronously. The loading dialog is dismissed in the callback whether or
        // not the save worked, and a toast reports the outcome.
        ImageUtil.saveBitmapToAlbumAsync(this, mFilterResultBitmap, mInputBitmapHasAlpha, 100, waterMarkerType, new DesignCallback.OnComplete1<Boolean>() {
            @Override
            public void onComplete(Boolean data) {
                ProgressUtils.dismissLoadingDialog();
                if (data) {
                    ToastUtil.showShort(R.string.save_succeed);
                } else {
                    ToastUtil.showShort(R.string.save_failed);
                }
            }
        });
    }

    private void feedbackImpl() {
        if (mFilterResultBitmap == null) {
            return;
        }

        ArrayList<String> images = new ArrayList<>();

        // 保存图片
        String feedbackImagePath = mFeedbackImageRootPath + UUID.randomUUID().toString() + (mInputBitmapHasAlpha ? ".png" : ".jpg");
        boolean ret = ImageUtil.saveBitmapToPath(mFilterResultBitmap, feedbackImagePath, mInputBitmapHasAlpha);
        if (ret) {
            images.add(feedbackImagePath);
        }

        // The feedback screen opens only when the image file was written.
        if (!images.isEmpty()) {
            FeedbackActivity.launchActivity(this, getString(R.string.report_ai_image_violations), images);
        }
    }

    private void generateImpl() {
        // The preview is reset to the source so the old result isn't shown during processing. The
        // controls below stay locked and the mask blocks the style list until the completion
        // callback restores them.
        if (mFilterBitmap != null) {
            mPreviewImgView.setImageBitmap(mFilterBitmap);
        }

        mSaveTxtView.setEnabled(false);
        mGenerateLayout.setEnabled(false);
        mDisableMaskLayout.setVisibility(View.VISIBLE);
        mCompareImgView.setEnabled(false);
        mFeedbackImgView.setVisibility(View.GONE);
        mWatermarkLogoImgView.setVisibility(View.GONE);

        mQueueTotalNum = 0;
        mProcessAnimLayout.setVisibility(View.VISIBLE);
        mProcessLottieView.playAnimation();
        mProcessDescTxtView.setVisibility(View.INVISIBLE);

        // Progress updates store the task id for cancelling. The first positive total is kept for
        // the whole run, so the displayed total doesn't shrink. Example: the first update (queue
        // 5, total 8) shows 5/8 and a later update with queue 3 shows 3/8; at queue 1, or when the
        // kept total is 1 or less, only the processing text is shown.
        DesignCallback.OnComplete3<String, Integer, Integer> progressCallback = new DesignCallback.OnComplete3<String, Integer, Integer>() {
            @Override
            public void onComplete(String taskId, Integer queue, Integer total) {
                mTaskId = taskId;

                // 显示当前队列状态
                if (queue > 0) {
                    // 记录任务的总数
                    if (mQueueTotalNum == 0 && total > 0) {
                        mQueueTotalNum = total;
                    }

                    mProcessDescTxtView.setVisibility(View.VISIBLE);
                    if (queue <= 1 || mQueueTotalNum <= 1) {
                        mProcessDescTxtView.setText(R.string.processing);
                    } else {
                        mProcessDescTxtView.setText(String.format(getString(R.string.queue_progress_desc_format), queue, mQueueTotalNum));
                    }
                }
            }
        };

        // Handles both success and failure. A result records which style made it, so
        // updateGenerateButtonText can show the remake label. On failure, the server's message is
        // shown only for code -3 with apiCode -1 and a non-empty message; every other case shows
        // the generic text with both codes.
        DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> completeCallback = new DesignCallback.OnComplete4<Integer, Integer, String, Bitmap>() {
            @Override
            public void onComplete(Integer code, Integer apiCode, String msg, Bitmap resultBitmap) {
                mProcessAnimLayout.setVisibility(View.GONE);
                mProcessLottieView.cancelAnimation();

                if (resultBitmap != null) {
                    mFilterResultBitmap = resultBitmap;
                    mFilterResultStyleId = mFilterStyleId;
                    mPreviewImgView.setImageBitmap(resultBitmap);
                    mSaveTxtView.setEnabled(true);
                    mCompareImgView.setEnabled(true);
                    mFeedbackImgView.setVisibility(View.VISIBLE);
                    if (!UserCache.getInstance().isVip()) {
                        mWatermarkLogoImgView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 提示错误信息
                    if (-3 == code
                            && -1 == apiCode
                            && !TextUtils.isEmpty(msg)) {
                        ToastUtil.showShort(msg);
                    } else {
                        ToastUtil.showShort(String.format("AIFilter failed, code:%d, apiCode:%d", code, apiCode));
                    }
                }

                mGenerateLayout.setEnabled(true);
                mDisableMaskLayout.setVisibility(View.GONE);
                mTaskId = null;

                // Refreshing user info after every run lets the quota shown on the button follow
                // the spend.
                UserCache.getInstance().updateUserInfo();
            }
        };

        // 已上传过则直接处理，否则先上传图片
        if (!TextUtils.isEmpty(mFilterImageUrl)) {
            AIManager.getInstance().doAIFilter(mFilterImageUrl, mFilterStyleId, progressCallback, completeCallback);
        } else {
            AIManager.getInstance().uploadAIFilterImage(mFilterBitmap, mInputBitmapHasAlpha, new DesignCallback.OnComplete2<Boolean, String>() {
                @Override
                public void onComplete(Boolean ret, String imageUrl) {
                    if (ret) {
                        mFilterImageUrl = imageUrl;
                        AIManager.getInstance().doAIFilter(mFilterImageUrl, mFilterStyleId, progressCallback, completeCallback);
                    } else {
                        // An upload failure goes through the normal completion path with codes -10
                        // and -10, so the controls are unlocked and the generic error toast is
                        // shown.
                        completeCallback.onComplete(-10, -10, null, null);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 取消生成
        if (!TextUtils.isEmpty(mTaskId)) {
            AIManager.getInstance().cancelAIFilter(mTaskId);
        }

        FileUtil.deleteDirOrFile(mFeedbackImageRootPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A granted photo-save permission request retries saveImpl, which finishes a save started
        // by a click that had to ask for permission first.
        boolean retGrants = PermissionUtil.checkPermissionsGrantResults(permissions, grantResults);
        if (Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM == requestCode && retGrants) {
            saveImpl();
        }
    }

    @Override
    public void onAIPaintingStyleItemClick(AIPaintingStyleDetail painting) {
        if (painting != null) {
            // Choosing a style only changes what the next generate run will use; the current
            // result stays on screen.
            mFilterStyleId = painting.styleId;
            updateGenerateButtonText();
        }
    }

    /**
     * The label shows remake when the selected style matches the one that made the current result.
     * Example: after a result with style 7, choosing style 7 shows remake and choosing style 9
     * shows generate now. Only non-VIP users see the remaining-quota line, read from the same
     * field that checkQuotaAndStartGenerate uses.
     */
    private void updateGenerateButtonText() {
        if (UserCache.getInstance().isUserLogin()) {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            int remainQuota = 0;
            if (userInfo != null) {
                remainQuota = UserCache.getInstance().isVip() ? userInfo.aiRemainTimes : userInfo.fileDownload;
            }
            String generateText = getString((mFilterResultStyleId == mFilterStyleId) ? R.string.remake : R.string.generate_immediately);

            if (!UserCache.getInstance().isVip()) {
                mGenerateTxtView.setText(generateText);
                mGenerateQuotaTxtView.setVisibility(View.VISIBLE);
                mGenerateQuotaTxtView.setText(String.format(getString(R.string.remaining_num_format), remainQuota));
            } else {
                mGenerateTxtView.setText(generateText);
                mGenerateQuotaTxtView.setVisibility(View.GONE);
            }
        } else {
            // 未登录显示生成
            mGenerateTxtView.setText(getString(R.string.generate_immediately));
            mGenerateQuotaTxtView.setVisibility(View.GONE);
        }
    }
}
