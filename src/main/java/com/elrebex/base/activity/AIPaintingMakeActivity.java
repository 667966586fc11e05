/*
 * Runs one AI painting session on a single screen, either generating new pictures from a prompt
 * and optional reference image (make mode) or showing one finished result (preview mode). The two
 * static launchers put the reference bitmap into AIPaintingManager's shared slot and the other
 * settings into Intent extras. onCreate reads them back, sizes the result list and shows the style
 * name, prompt and reference. onResume starts generation once the user is logged in: upload the
 * reference, submit a batch of tasks, then poll each task and fill its list item. Save, feedback
 * and cleanup all read the adapter's AIPaintingMakeDetail list, which is the shared per-picture
 * state.
 */
package com.elrebex.base.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.Const;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.adapter.AIPaintingMakeListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.model.AIPaintingMakeDetail;
import com.elrebex.base.model.AIPaintingRecord;
import com.elrebex.base.model.AIPaintingStyleDetail;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.AISavePromptDialog;
import com.elrebex.base.ui.dialog.ImagePreviewDialog;
import com.elrebex.base.ui.dialog.LoadingDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Implements its own click listener for the top bar and buttons, and the adapter's listener for
 * taps on result items and their watermark logo.
 */
public class AIPaintingMakeActivity extends BaseFragmentActivity implements View.OnClickListener, AIPaintingMakeListAdapter.OnAIPaintingMakeClickListener {
    // Mode定义：AI制作/AI预览
    public static final int       MODE_MAKE = 0;
    public static final int       MODE_PREVIEW = 1;

    // 布局控件
    private RecyclerView mMakeListRecyView;
    private LinearLayout mExtraContentLayout;
    private TextView mStyleNameTxtView;
    private ImageView mReferenceImgView;
    private EditText mPromptEt;
    private ImageView mCopyImgView;

    private LinearLayout mSaveLayout;

    private ConstraintLayout mTopBarLayout;
    // 反馈
    private ImageView mFeedbackImgView;
    /**
     * Temp folder named with a random UUID. feedbackImpl writes result copies under it, and
     * onDestroy deletes the whole folder.
     */
    private String mFeedbackImageRootPath;

    private int mMode = MODE_MAKE;
    private AIPaintingMakeListAdapter mMakeListAdpater;
    private String mPrompt;
    private Bitmap mReferenceBitmap;
    /**
     * Disk copy of the reference bitmap, written only in make mode. saveRecord stores it in each
     * record; in preview mode it stays null.
     */
    private String mReferenceImagePath;
    /**
     * URL returned by the reference upload in doGenerate. It stays null when there is no reference
     * bitmap, and batchGenerateImpl passes it as it is.
     */
    private String mReferenceImageUrl;
    /**
     * Number of pictures to generate. initMakeListRecyView sizes the layout for 1, 2 or 4 and
     * creates exactly this many list items.
     */
    private int mGenNum = 1;
    private int mReferenceSimilarity = 2;
    private int mStyleId = 100;
    private float mAspect = 1.0f;

    /**
     * Result image URL used only in preview mode. It can become null when the extra is absent,
     * which onResume checks for.
     */
    private String mResultImage;

    /**
     * Set after the first doGenerate call so that later onResume calls, such as returning from
     * login, the VIP page or a permission prompt, do not submit the batch again.
     */
    private boolean mHasDoMake = false;

    /**
     * Returns without starting anything when there is neither a prompt nor an image. The bitmap is
     * stored in the manager before startActivity, because onCreate reads it from there and not
     * from the Intent.
     */
    public static void launchActivityForMake(Context context, int genNum, String prompt,
                                             Bitmap img, int referenceSimilarity, int styleId, float aspect) {
        if (TextUtils.isEmpty(prompt) && img == null) {
            return;
        }

        // The bitmap is handed over through the manager's shared slot; only the primitive settings
        // travel as Intent extras.
        AIPaintingManager.getInstance().setResultReferenceBitmap(img);

        Intent intent = new Intent(context, AIPaintingMakeActivity.class);
        intent.putExtra("EXTRA_USE_MODE", MODE_MAKE);
        intent.putExtra("EXTRA_AI_PAINTING_GEN_NUM", genNum);
        intent.putExtra("EXTRA_AI_PAINTING_PROMPT", prompt);
        intent.putExtra("EXTRA_AI_PAINTING_REFERENCE_SIMILARITY", referenceSimilarity);
        intent.putExtra("EXTRA_AI_PAINTING_STYLE_ID", styleId);
        intent.putExtra("EXTRA_AI_PAINTING_ASPECT", aspect);
        context.startActivity(intent);
    }

    /**
     * Preview mode puts no generation count, so onCreate falls back to 1 and the list holds a
     * single item at position 0, which onResume fills with the loaded result.
     */
    public static void launchActivityForPreview(Context context, String prompt,
                                                Bitmap img, int styleId, float aspect, String resultImage) {
        // 预览效果需要验证结果图url不能为空
        if (TextUtils.isEmpty(resultImage)) {
            return;
        }

        AIPaintingManager.getInstance().setResultReferenceBitmap(img);

        Intent intent = new Intent(context, AIPaintingMakeActivity.class);
        intent.putExtra("EXTRA_USE_MODE", MODE_PREVIEW);
        intent.putExtra("EXTRA_AI_PAINTING_PROMPT", prompt);
        intent.putExtra("EXTRA_AI_PAINTING_STYLE_ID", styleId);
        intent.putExtra("EXTRA_AI_PAINTING_ASPECT", aspect);
        intent.putExtra("EXTRA_AI_PAINTING_RESULT_IMAGE", resultImage);
        context.startActivity(intent);
    }

    /**
     * Binds the views and restores settings from the extras, then builds the list, which must
     * follow the reference bitmap being read because its aspect ratio and the count decide the
     * list's size. It also asks for the style name, shows the reference and prompt, and sends the
     * user to login when logged out; generation itself waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_painting_make);

        mTopBarLayout = (ConstraintLayout) findViewById(R.id.clayout_topbar);
        mFeedbackImgView = (ImageView) findViewById(R.id.imgv_feedback);

        mMakeListRecyView = (RecyclerView) findViewById(R.id.recyv_make_list);
        mExtraContentLayout = (LinearLayout) findViewById(R.id.llayout_extra_content);
        mStyleNameTxtView = (TextView) findViewById(R.id.txt_style_name);
        mReferenceImgView = (ImageView) findViewById(R.id.imgv_reference_image);
        mPromptEt = (EditText) findViewById(R.id.et_prompt);
        mCopyImgView = (ImageView) findViewById(R.id.imgv_copy);
        mSaveLayout = (LinearLayout) findViewById(R.id.llayout_save);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.llayout_continue).setOnClickListener(this);
        mCopyImgView.setOnClickListener(this);
        mSaveLayout.setOnClickListener(this);
        mReferenceImgView.setOnClickListener(this);
        mFeedbackImgView.setOnClickListener(this);

        mTopBarLayout.setElevation(ScreenUtil.dp2px(2f));

        // Defaults are set first so that a null Intent still leaves make mode with one picture,
        // similarity 2, style 100 and a square aspect.
        Intent intent = getIntent();
        mMode = MODE_MAKE;
        mGenNum = 1;
        mReferenceSimilarity = 2;
        mStyleId = 100;
        mAspect = 1.0f;
        mResultImage = "";
        if (intent != null) {
            mMode = intent.getIntExtra("EXTRA_USE_MODE", MODE_MAKE);
            mGenNum = intent.getIntExtra("EXTRA_AI_PAINTING_GEN_NUM", 1);
            mPrompt = intent.getStringExtra("EXTRA_AI_PAINTING_PROMPT");
            mReferenceSimilarity = intent.getIntExtra("EXTRA_AI_PAINTING_REFERENCE_SIMILARITY", 2);
            mStyleId = intent.getIntExtra("EXTRA_AI_PAINTING_STYLE_ID", 100);
            mAspect = intent.getFloatExtra("EXTRA_AI_PAINTING_ASPECT", 1.0f);

            mResultImage = intent.getStringExtra("EXTRA_AI_PAINTING_RESULT_IMAGE");
        }

        // A reference larger than 1500 on either side goes through ImageUtil.resizeBitmap with a
        // 1500 by 1500 limit. A 1200 by 1400 bitmap is used unchanged.
        mReferenceBitmap = AIPaintingManager.getInstance().getResultReferenceBitmap();
        if (mReferenceBitmap != null && (mReferenceBitmap.getWidth() > 1500 || mReferenceBitmap.getHeight() > 1500)) {
            mReferenceBitmap = ImageUtil.resizeBitmap(mReferenceBitmap, 1500, 1500);
        }

        // Must run after mGenNum, mAspect and mReferenceBitmap are set, since it reads all three.
        initMakeListRecyView();

        // Fetches the style list only to show a name. On failure or an unsuccessful response the
        // style text is left as the layout defines it.
        Api.getInstance().getAIPaintingStyleList().subscribe(new ApiListener<BaseListResponse<AIPaintingStyleDetail>>() {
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
                if (response == null || !response.isSucceed()) {
                    return;
                }

                // Takes the first style whose id equals mStyleId and has a non-empty name, shows
                // the label and stops scanning.
                for (AIPaintingStyleDetail detail : response.getResultList().getList()) {
                    if (mStyleId == detail.styleId && !TextUtils.isEmpty(detail.name)) {
                        mStyleNameTxtView.setVisibility(View.VISIBLE);
                        mStyleNameTxtView.setText(String.format(getString(R.string.style_format), detail.name));
                        break;
                    }
                }
            }
        });

        // 设置引用图
        if (mReferenceBitmap != null) {
            mReferenceImgView.setVisibility(View.VISIBLE);
            // Only make mode writes the reference to the AI data folder under a fresh UUID name,
            // so saveRecord can point each record at it.
            if (mMode == MODE_MAKE) {
                String path = PathUtil.getAIDataPublicPath(Const.AI_DATA_PAINTING_PATH);
                PathUtil.createPath(path);
                mReferenceImagePath = String.format("%s%s.jpg", path, UUID.randomUUID().toString());
                ImageUtil.saveBitmapToPath(mReferenceBitmap, mReferenceImagePath, false);
            }
        } else {
            mReferenceImgView.setVisibility(View.GONE);
        }

        // 设置提示词
        mPromptEt.setFocusable(false);
        // The prompt box acts as read-only display: it cannot take focus or show a cursor, but it
        // still receives clicks.
        mPromptEt.setClickable(true);
        mPromptEt.setCursorVisible(false);
        if (!TextUtils.isEmpty(mPrompt)) {
            mCopyImgView.setEnabled(true);
            mPromptEt.setText(mPrompt);
        } else {
            mCopyImgView.setEnabled(false);
        }

        // Each activity instance gets its own temp root, so two open screens never share feedback
        // files.
        mFeedbackImageRootPath = PathUtil.getImageTempPath(UUID.randomUUID().toString());
        // 用户没有登录，去登录
        if (!UserCache.getInstance().isUserLogin()) {
            // Generation does not start here. onResume skips its work while logged out, and a
            // failed or cancelled login finishes the screen through onEventReceive.
            LoginActivity.launchActivity(this);
        }
    }

    /**
     * Collects the task IDs of items still in processing state that have an ID, and cancels them
     * in one batch call. It then removes the feedback temp folder with any copies feedbackImpl
     * wrote.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        List<String> taskIDList = new ArrayList<>();
        if (mMakeListAdpater != null) {
            List<AIPaintingMakeDetail> detailList = mMakeListAdpater.getMakeDetailList();
            if (detailList != null && !detailList.isEmpty()) {
                for (AIPaintingMakeDetail detail : detailList) {
                    // Items that are finished, failed or never received a task ID are not sent for
                    // cancellation.
                    if (AIPaintingMakeDetail.MAKE_STATUS_PROCESSING == detail.status && !TextUtils.isEmpty(detail.taskId)) {
                        taskIDList.add(detail.taskId);
                    }
                }
            }
        }
        // 取消任务
        if (!taskIDList.isEmpty()) {
            AIPaintingManager.getInstance().batchCancelAIPainting(taskIDList);
        }

        // 删除反馈图片
        FileUtil.deleteDirOrFile(mFeedbackImageRootPath);
    }

    /**
     * Resumes the album save once the user grants write access for the album request code. A
     * denial does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // True only when PermissionUtil finds every requested permission granted.
        boolean allPermissionsGranted = PermissionUtil.checkPermissionsGrantResults(permissions, grantResults);
        // 写入权限
        if (Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM == requestCode) {
            if (allPermissionsGranted) {
                saveAlbumImpl();
            }
        }
    }

    /**
     * Does nothing while logged out. In make mode it checks the quota and then starts generation
     * once. In preview mode it loads the result URL into the single list item each time the screen
     * resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 用户已经登录
        if (UserCache.getInstance().isUserLogin()) {
            if (mMode == MODE_MAKE) {
                UserInfo userInfo = UserCache.getInstance().getUserInfo();
                int aiRemainTimes = 0;
                if (userInfo != null) {
                    // VIP users are measured by aiRemainTimes and others by userInfo.fileDownload.
                    // With no user info the count stays 0.
                    aiRemainTimes = UserCache.getInstance().isVip() ? userInfo.aiRemainTimes : userInfo.fileDownload;
                }
                // Only non-VIP users are turned away. With a count of 0 or less they get a toast,
                // are sent to the VIP page and the screen closes. VIP users pass even at 0.
                if (!UserCache.getInstance().isVip() && aiRemainTimes <= 0) {
                    ToastUtil.showShort(R.string.no_quota);
                    StartUtil.startVipActivity(this, "vippage_ai_painting");
                    finish();
                } else {
                    // Mirrors the launcher's check, so a screen opened without a prompt or image
                    // never submits a task.
                    if (TextUtils.isEmpty(mPrompt) && mReferenceBitmap == null) {
                        return;
                    }

                    // 判断是否已经执行过生成图片
                    if (!mHasDoMake) {
                        // Prompt and style details stay hidden until doGenerate's completion
                        // callback shows them again.
                        mExtraContentLayout.setVisibility(View.INVISIBLE);
                        doGenerate();
                        mHasDoMake = true;
                    }
                }
            } else if (MODE_PREVIEW == mMode) {
                // The launcher already refuses an empty URL, but the extra could still be missing
                // here.
                if (TextUtils.isEmpty(mResultImage)) {
                    return;
                }
                mExtraContentLayout.setVisibility(View.VISIBLE);
                // Glide is bound to the application context, so the load is not tied to this
                // activity's lifecycle. The CustomTarget hands over the decoded bitmap.
                Glide.with(BaseApplication.getDefaultApplication())
                        .asBitmap()
                        .load(mResultImage)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // Preview always has a single item, so position 0 is the result.
                                // The status becomes succeeded with the loaded bitmap and URL.
                                mMakeListAdpater.updateMakeDetailByPosition(0, AIPaintingMakeDetail.MAKE_STATUS_SUCCEED,
                                        resource, mResultImage, false, true);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }
        }
    }

    @Override
    public void onEventReceive(int eventType, Intent intent) {
        super.onEventReceive(eventType, intent);
        // Closes the screen when the login launched from onCreate fails or is cancelled, since
        // nothing can be generated without a user.
        if (eventType == ReceiverAction.ACTION_USER_LOGIN_FAILED || eventType == ReceiverAction.ACTION_USER_LOGIN_CANCEL) {
            finish();
        }
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    /**
     * Submits mGenNum tasks in one call with the current prompt, reference URL, style and
     * similarity, then polls each returned task ID through generateImpl. completeCb runs once,
     * either after every poll has reported or right away when the submission fails.
     */
    private void batchGenerateImpl(DesignCallback.OnComplete0 completeCb) {
        AIPaintingManager.getInstance().batchDoAIPaintint(mPrompt, mReferenceImageUrl, mStyleId, mReferenceSimilarity, 1, mGenNum,
                new DesignCallback.OnComplete2<Boolean, List<HandleTaskID>>() {
                    @Override
                    public void onComplete(Boolean aBoolean, List<HandleTaskID> handleTaskIDS) {
                        // 提交AI制图请求成功，开始获取结果
                        if (aBoolean) {
                            // A one-element array so the anonymous callbacks can share and change
                            // one counter. Each finished task adds 1, and with 4 task IDs
                            // completeCb fires on the fourth report.
                            int[] index = {0};
                            for (int i = 0; i < handleTaskIDS.size(); i++) {
                                // Task i is bound to list position i, so the order of
                                // handleTaskIDS decides which slot each result fills.
                                generateImpl(i, handleTaskIDS.get(i).taskId, new DesignCallback.OnComplete2<Integer, Boolean>() {
                                    @Override
                                    public void onComplete(Integer proj, Boolean success) {
                                        index[0] = index[0] + 1;
                                        if (index[0] >= handleTaskIDS.size()) {
                                            completeCb.onComplete();
                                        }
                                    }
                                });
                            }
                        } else {
                            // When the submission fails, every slot is marked failed and the whole
                            // list redrawn, since no task exists to report per item.
                            List<AIPaintingMakeDetail> makeDetails = mMakeListAdpater.getMakeDetailList();
                            for (AIPaintingMakeDetail detail : makeDetails) {
                                detail.status = AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                            }
                            mMakeListAdpater.notifyDataSetChanged();
                            completeCb.onComplete();
                        }
                    }
                });
    }

    /**
     * Uploads the reference bitmap first when there is one, and only on a non-empty URL goes on to
     * the batch. All three completion paths show the extra details, refresh the save button and
     * show the feedback icon.
     */
    private void doGenerate() {
        if (mReferenceBitmap != null) {
            AIPaintingManager.getInstance().uploadAIPaintingReferenceImage(mReferenceBitmap, false, new DesignCallback.OnComplete2<Boolean, String>() {
                @Override
                public void onComplete(Boolean aBoolean, String s) {
                    // The upload's Boolean is not checked; a non-empty URL alone counts as
                    // success.
                    if (!TextUtils.isEmpty(s)) {
                        mReferenceImageUrl = s;
                        batchGenerateImpl(new DesignCallback.OnComplete0() {
                            @Override
                            public void onComplete() {
                                mExtraContentLayout.setVisibility(View.VISIBLE);
                                updateSaveBtnEnabled();
                                mFeedbackImgView.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        // A failed upload marks every slot failed and ends the session's
                        // generation without submitting any task.
                        List<AIPaintingMakeDetail> makeDetails = mMakeListAdpater.getMakeDetailList();
                        for (AIPaintingMakeDetail detail : makeDetails) {
                            detail.status = AIPaintingMakeDetail.MAKE_STATUS_FAILED;
                        }
                        mMakeListAdpater.notifyDataSetChanged();
                        mExtraContentLayout.setVisibility(View.VISIBLE);
                        updateSaveBtnEnabled();
                        mFeedbackImgView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            batchGenerateImpl( new DesignCallback.OnComplete0() {
                @Override
                public void onComplete() {
                    mExtraContentLayout.setVisibility(View.VISIBLE);
                    updateSaveBtnEnabled();
                    mFeedbackImgView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Copies every result that has a bitmap into the temp feedback folder as a UUID-named jpg and
     * opens the feedback screen with those paths. It does nothing when the list is empty or no
     * copy was written.
     */
    private void feedbackImpl() {
        if (mMakeListAdpater == null) {
            return;
        }

        List<AIPaintingMakeDetail> detailList = mMakeListAdpater.getMakeDetailList();
        if (detailList == null || detailList.isEmpty()) {
            return;
        }

        ArrayList<String> filePathList = new ArrayList<>();
        for (AIPaintingMakeDetail detail : detailList) {
            if (detail.resultBitmap == null) {
                continue;
            }

            // The root path and the file name are joined directly, so the files sit under the root
            // that onDestroy deletes.
            String filePath = mFeedbackImageRootPath + UUID.randomUUID().toString() + ".jpg";
            if (ImageUtil.saveBitmapToPath(detail.resultBitmap, filePath, false)) {
                filePathList.add(filePath);
            }
        }

        // Slots without a bitmap and failed writes are left out, so feedback opens only if at
        // least one copy succeeded.
        if (!filePathList.isEmpty()) {
            // 反馈
            FeedbackActivity.launchActivity(this, getString(R.string.report_ai_image_violations), filePathList);
        }
    }

    /**
     * Polls one task through the manager with two callbacks. The progress callback keeps the
     * slot's queue position and total up to date. The result callback sets the final state, saves
     * a record on success and reports back to batchGenerateImpl's counter.
     */
    private void generateImpl(int position, String taskID, DesignCallback.OnComplete2<Integer, Boolean> completeCb) {
        AIPaintingManager.getInstance().scheduleGetAIPaintingResult(taskID, new DesignCallback.OnComplete3<String, Integer, Integer>() {
            @Override
            public void onComplete(String taskId, Integer queuePos, Integer queueTotal) {
                // Both callbacks look the slot up by position each time and ignore the report when
                // the position no longer exists.
                AIPaintingMakeDetail makeDetail = mMakeListAdpater.getMakeDetailByPosition(position);
                if (makeDetail == null) {
                    return;
                }

                int status = makeDetail.status;
                int oldQueuePos = makeDetail.queuePos;
                int oldQueueTotal = makeDetail.queueTotal;

                makeDetail.taskId = taskId;
                makeDetail.status = AIPaintingMakeDetail.MAKE_STATUS_PROCESSING;
                makeDetail.queuePos = queuePos;
                // queueTotal只在首次获得有效值时记录
                if (makeDetail.queueTotal == 0 && queueTotal > 0) {
                    makeDetail.queueTotal = queueTotal;
                }

                // 列表属性发生变化
                if (status != makeDetail.status || oldQueuePos != makeDetail.queuePos || oldQueueTotal != makeDetail.queueTotal) {
                    // Redraws only when status, queue position or total actually changed, so
                    // repeated identical poll reports do not rebind the item.
                    mMakeListAdpater.notifyItemChanged(position);
                }
            }
        }, new DesignCallback.OnComplete5<Integer, Integer, String, String, Bitmap>() {
            @Override
            public void onComplete(Integer code, Integer apiCode, String apiMsg, String url, Bitmap bitmap) {
                AIPaintingMakeDetail makeDetail = mMakeListAdpater.getMakeDetailByPosition(position);
                if (makeDetail == null) {
                    return;
                }

                // Success depends only on a bitmap being returned. The codes and message are used
                // only in the failure toast.
                makeDetail.status = (bitmap != null ? AIPaintingMakeDetail.MAKE_STATUS_SUCCEED : AIPaintingMakeDetail.MAKE_STATUS_FAILED);
                makeDetail.resultBitmap = bitmap;
                makeDetail.resultUrl = url;
                makeDetail.isUnsafeResult = false;
                // A successful picture starts selected, which makes it count for
                // updateSaveBtnEnabled and saveAlbumImpl.
                makeDetail.isSelected = (bitmap != null);
                if (bitmap != null) {
                    saveRecord(bitmap);
                }
                mMakeListAdpater.notifyItemChanged(position);

                // Called for successes and failures alike, so the batch counter still reaches its
                // total when some tasks fail.
                completeCb.onComplete(position, bitmap != null);

                if (bitmap == null) {
                    ToastUtil.showShort(String.format("AIPainting failed, code:%d, apiCode:%d", code, apiCode));
                }
            }
        });
    }

    /**
     * Keeps the picture and its reference in the AI data folder, with a record of how it was made,
     * for the creation records list.
     */
    private void saveRecord(Bitmap bitmap) {
        String path = PathUtil.getAIDataPublicPath(Const.AI_DATA_PAINTING_PATH);
        PathUtil.createPath(path);
        AIPaintingRecord record = new AIPaintingRecord();
        record.uuid = UUID.randomUUID().toString();
        record.imagePath = path + record.uuid + ".jpg";
        // Stops before filling or saving the record when the image cannot be written, so no record
        // points at a missing file.
        if (!ImageUtil.saveBitmapToPath(bitmap, record.imagePath, false)) {
            return;
        }
        record.userId = UserCache.getInstance().getUserId();
        record.time = System.currentTimeMillis();
        record.prompt = mPrompt;
        record.style = mStyleId;
        record.width = bitmap.getWidth();
        record.height = bitmap.getHeight();
        // Null in preview mode or when there was no reference, since only make mode with a bitmap
        // writes this path.
        record.referencePath = mReferenceImagePath;
        record.save();
    }

    /**
     * Sizes the list so that 1, 2 or 4 items of the chosen aspect fit the available space. It then
     * creates one empty item per picture to generate.
     */
    private void initMakeListRecyView() {
        // 1张或2张使用竖向列表，否则两列网格
        LinearLayoutManager layoutManager;
        if ((1 == mGenNum || 2 == mGenNum)) {
            layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        } else {
            layoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        }
        mMakeListRecyView.setLayoutManager(layoutManager);

        mMakeListAdpater = new AIPaintingMakeListAdapter();
        mMakeListAdpater.setOnAIPaintingMakeClickListener(this);
        mMakeListRecyView.setAdapter(mMakeListAdpater);

        float aspect = mAspect;
        if (mReferenceBitmap != null) {
            // A reference image overrides the requested aspect. For example, 1500 by 1000 gives
            // 1.5.
            aspect = mReferenceBitmap.getWidth() * 1.0f / mReferenceBitmap.getHeight() * 1.0f;
        }

        // Width is 89.6% of the screen, and height is the screen height minus 330dp of other
        // content. On a 1080 by 2340 screen where 330dp is 990px, that is about 967.68 by 1350.
        float panelWidth = ScreenUtil.getScreenWidthPx(this) * 0.896f;
        float panelHeight = ScreenUtil.getScreenHeightPx(this) - ScreenUtil.dp2px(330);
        // 2张，在1张的基础上高度除以2
        if (2 == mGenNum) {
            panelHeight =panelHeight / 2;
        } else if (4 == mGenNum) {
            // 4张，在1张的基础上宽度高度除以2
            panelWidth = panelWidth / 2;
            panelHeight = panelHeight / 2;
        }

        // 按宽高比适配面板
        if (panelWidth / panelHeight < aspect) {
            // Fits the item inside the panel at the given aspect. With 967.68 by 1350 and aspect
            // 1.5, the ratio 0.717 is below 1.5, so the height becomes 645.12. With 4 pictures at
            // aspect 1, the panel of 483.84 by 675 becomes 483.84 by 483.84.
            panelHeight = panelWidth / aspect;
        } else {
            panelWidth = panelHeight * aspect;
        }

        // 设置宽高
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) (mMakeListRecyView.getLayoutParams());
        // The list is one item for 1, one column of two for 2, and a 2 by 2 grid for 4. Widths are
        // truncated to int before doubling, so 4 items of 483.84 give 966. Other counts keep the
        // layout's own size.
        if (1 == mGenNum) {
            params.width = (int) panelWidth;
            params.height = (int) panelHeight;
        } else if (2 == mGenNum) {
            params.width = (int) panelWidth;
            params.height = 2 * (int) panelHeight;
        } else if (4 == mGenNum) {
            params.width = 2 * (int) panelWidth;
            params.height = 2 * (int) panelHeight;
        }
        mMakeListRecyView.setLayoutParams(params);

        // Items are told the truncated single-item width so each cell matches the computed panel.
        mMakeListAdpater.setItemViewWidth((int) panelWidth);

        List<AIPaintingMakeDetail> makeDetails = new ArrayList<>();
        for (int i = 0; i < mGenNum; i++) {
            // Every slot starts with the same aspect, so placeholders already have the final
            // shape.
            makeDetails.add(new AIPaintingMakeDetail(aspect));
        }
        mMakeListAdpater.setMakeDetailList(makeDetails);
    }

    /**
     * Writes every selected, successful, non-unsafe result with a bitmap to the album
     * asynchronously. A loading dialog stays up until every item has been counted.
     */
    private void saveAlbumImpl() {
        // VIP saves carry no watermark; everyone else gets the small one.
        ImageUtil.WATER_MARKER_TYPE markerType = ImageUtil.WATER_MARKER_TYPE.SMALL_MARKER;
        if (UserCache.getInstance().isVip()) {
            markerType = ImageUtil.WATER_MARKER_TYPE.NONE_MARKER;
        }
        ProgressUtils.showLoadingDialog(this, getString(R.string.saving), LoadingDialog.BG_MODE_BLACK);

        // Skipped items add 1 to the counter at once, and saved items add 1 when their async save
        // reports. With 4 items and 1 failed, the skip counts 1 and the three saves bring it to 4,
        // which shows the toast and closes the dialog.
        int[] index = {0};
        List<AIPaintingMakeDetail> details = mMakeListAdpater.getMakeDetailList();
        for (AIPaintingMakeDetail detail : details) {
            if ((detail.status != AIPaintingMakeDetail.MAKE_STATUS_SUCCEED) || detail.isUnsafeResult || !detail.isSelected || detail.resultBitmap == null) {
                index[0] = index[0] + 1;
                if (index[0] >= details.size()) {
                    ToastUtil.showShort(R.string.save_succeed);
                    ProgressUtils.dismissLoadingDialog();
                }
                continue;
            }

            // The save result is not checked; each report only moves the counter.
            ImageUtil.saveBitmapToAlbumAsync(this, detail.resultBitmap, false, 100, markerType, new DesignCallback.OnComplete1<Boolean>() {
                @Override
                public void onComplete(Boolean aBoolean) {
                    index[0] = index[0] + 1;
                    if (index[0] >= details.size()) {
                        ToastUtil.showShort(R.string.save_succeed);
                        ProgressUtils.dismissLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * Save is enabled only while at least one item has a result bitmap and is selected. It is
     * refreshed when generation completes.
     */
    private void updateSaveBtnEnabled() {
        Boolean enabled = false;

        List<AIPaintingMakeDetail> detailList = mMakeListAdpater.getMakeDetailList();
        if (detailList != null && !detailList.isEmpty()) {
            for (AIPaintingMakeDetail detail : detailList) {
                if (detail.resultBitmap != null && detail.isSelected) {
                    enabled = true;
                    break;
                }
            }
        }

        mSaveLayout.setEnabled(enabled);
    }

    // 点击事件，作用于列表展示图
    @Override
    public void onAIPaintingMakeItemClick(int position, AIPaintingMakeDetail makeDetail) {
        // Only taps on succeeded items open the preview; taps on processing or failed items are
        // ignored.
        if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == makeDetail.status) {
            List<String> urlList = new ArrayList<>();
            int selectedIndex = 0;
            for (AIPaintingMakeDetail detail : mMakeListAdpater.getMakeDetailList()) {
                if (detail == null) {
                    continue;
                }
                // 目前仅仅预览生成成功的图片
                if (AIPaintingMakeDetail.MAKE_STATUS_SUCCEED == detail.status && !detail.isUnsafeResult) {
                    urlList.add(detail.resultUrl);
                }

                // Finds the tapped item by matching result URLs and takes the index of the last
                // URL added. With items A ok, B failed and C ok, tapping C builds the list A, C
                // and selects 1.
                if (TextUtils.equals(makeDetail.resultUrl, detail.resultUrl)) {
                    selectedIndex = urlList.size() - 1;
                }
            }

            if (selectedIndex >= urlList.size()) {
                return;
            }
            ImagePreviewDialog.showDialog(getSupportFragmentManager(), "", urlList, selectedIndex, true);
        }
    }

    // 点击事件，作用于列表中水印logo
    @Override
    public void onAIPaintingWatermarkLogoClick(int position, AIPaintingMakeDetail makeDetail) {
        // 跳转会员页面
        StartUtil.startVipActivity(AIPaintingMakeActivity.this, "vippage_ai_painting");
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (R.id.imgv_back == viewID) {
            finish();
        } else if (R.id.imgv_reference_image == viewID) {
            final Bitmap bitmap = mReferenceBitmap;
            if (bitmap == null) {
                return;
            }

            // Shows the in-memory reference bitmap, which may be the resized copy rather than the
            // one that was passed in.
            ImagePreviewDialog.showDialogWithBitmap(getSupportFragmentManager(), "", Arrays.asList(bitmap), 0, false);
        } else if (R.id.imgv_copy == viewID) {
            String prompt = mPromptEt.getText().toString();
            if (!TextUtils.isEmpty(prompt)) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", prompt);
                cm.setPrimaryClip(clipData);
                ToastUtil.showShort(R.string.copy_succeed);
            }
        } else if (R.id.llayout_continue == viewID) {
            // In make mode, Continue simply closes the screen. In preview it opens the advanced
            // painting screen with the same prompt before closing.
            if (mMode == MODE_MAKE) {
                finish();
            } else if (MODE_PREVIEW == mMode) {
                AIPaintingAdvancedActivity.launchActivity(this, 0, mPrompt);
                finish();
            }
        } else if (R.id.llayout_save == viewID) {
            // Non-VIP users see the save prompt dialog first, and its save button runs the same
            // permission check and save as the VIP path below.
            if (!UserCache.getInstance().isVip()) {
                AISavePromptDialog.showDialog(getSupportFragmentManager(), new AISavePromptDialog.OnAISavePromptListener() {
                    @Override
                    public void onSaveAIImageClick() {
                        if (PermissionUtil.lackMediaWritePermission()){
                            PermissionUtil.requestMediaWritePermission(AIPaintingMakeActivity.this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
                            return;
                        }

                        saveAlbumImpl();
                    }
                });
                return;
            }

            // Without write access, the save waits for onRequestPermissionsResult, which calls
            // saveAlbumImpl only when access is granted.
            if (PermissionUtil.lackMediaWritePermission()){
                PermissionUtil.requestMediaWritePermission(this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
                return;
            }

            saveAlbumImpl();
        } else if (R.id.imgv_feedback == viewID) {
            feedbackImpl();
        }
    }
}
