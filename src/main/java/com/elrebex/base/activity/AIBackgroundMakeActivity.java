/*
 * Lets the user generate AI backgrounds around a cut-out subject placed on a target canvas,
 * showing each generation attempt as an item in a list. launchActivity puts the bitmaps, subject
 * placement and matting info into the MattingManager and AIBackgroundManager singletons and sends
 * the sizes, name, style and prompt as intent extras; onCreate reads them back and starts the
 * first task. A task runs addMakeTasksImpl, then an upload if no cached URLs exist, then
 * batchGenerateImpl and generateImpl, whose callbacks update the adapter item at a fixed list
 * position. Matting repair and canvas resize return through onActivityResult, which rebuilds the
 * input bitmaps, clears the cached URLs and adds a new task. onDestroy cancels processing items
 * that already have a task id.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.adapter.AIBackgroundMakeListAdapter;
import com.elrebex.base.manager.AIBackgroundManager;
import com.elrebex.base.manager.EditAssistManager;
import com.elrebex.base.manager.MattingManager;
import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.model.AIPaintingMakeDetail;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.AIQuotaPromptDialog;
import com.elrebex.base.ui.dialog.ImagePreviewDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

// AI制作背景界面
public class AIBackgroundMakeActivity extends BaseFragmentActivity implements View.OnClickListener, AIBackgroundMakeListAdapter.OnAIBackgroundMakeClickListener
{
    /**
     * View references looked up in onCreate; the repair, canvas-size and generate views are also
     * disabled by addMakeTasksImpl while a task is pending.
     */
    private ConstraintLayout mTopBarLayout;
    private TextView mNameTxtView;
    private RecyclerView mMakeListRecyView;
    private TextView mMattingRepairTxtView;
    private TextView mCanvasSizeTxtView;
    private LinearLayout mGenerateLayout;
    private TextView mQuotaTxtView;

    /**
     * Holds the list of make items; positions in this list are the only link between a running
     * generation and its item.
     */
    private AIBackgroundMakeListAdapter mMakeListAdpater;

    /**
     * Read from intent extras in onCreate and copied into each new item that addMakeTasksImpl
     * creates; mStyle falls back to 0 when the extra is missing.
     */
    private String mName;
    private long mStyle = 0;
    private String mPrompt;

    /**
     * Copies taken in onCreate from MattingManager; the repair button needs both, and
     * onActivityResult replaces resultBitmap and cropArea after a repair.
     */
    private Bitmap mMattingInputBitmap;
    private boolean mMattingInputBitmapHasAlpha;
    private MattingResult mMattingResultInfo;

    /**
     * Subject placement on the target canvas: the bitmap, its rect in canvas pixels and its
     * rotation in degrees about the rect centre; the canvas is 1200x1200 when no size extras
     * arrive.
     */
    private Bitmap mReferenceBimap;
    private Bitmap mSubjectBitmap;
    private Rect mSubjectRt;
    private float mSubjectRotate;
    private int mTargetWidth = 1200;
    private int mTargetHeight = 1200;

    /**
     * mInputBitmap and mInputMaskBitmap are built from the subject placement, and the URL fields
     * cache their uploaded copies so later tasks and retries can skip the upload; the input and
     * mask URLs are set to "" whenever the bitmaps are rebuilt.
     */
    private Bitmap mInputBitmap;
    private Bitmap mInputMaskBitmap;
    private String mInputImageUrl;
    private String mInputMaskImageUrl;
    private String mInputReferenceImageUrl;

    /**
     * VIP users always pass; other users need loaded user info with a positive fileDownload count,
     * and missing user info counts as no quota.
     */
    private boolean hasEnoughQuota()
    {
        boolean isVIP = UserCache.getInstance().isVip();
        if(isVIP)
        {
            return true;
        }

        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if(userInfo == null ||userInfo.fileDownload <= 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Submits one generation for the item at position. The first callback reports progress (task
     * id and queue place), and the second gives the final result, which is post-processed and
     * passed to completeCb as position, result, preview, URL and unsafe flag.
     */
    private void generateImpl(int position, String inputImageUrl, String inputMaskImageUrl, String inputReferenceImageUrl, String prompt, long styleId, DesignCallback.OnComplete5<Integer, Bitmap, Bitmap, String, Boolean> completeCb)
    {
        AIBackgroundManager.getInstance().doAIBackground(inputImageUrl, inputMaskImageUrl, inputReferenceImageUrl, prompt, styleId, new DesignCallback.OnComplete3<String, Integer, Integer>()
        {
            @Override
            public void onComplete(String taskId, Integer queuePos, Integer queueTotal)
            {
                // The item is looked up again on each progress report, so a position no longer in
                // the adapter is ignored instead of throwing.
                AIBackgroundMakeDetail makeDetail = mMakeListAdpater.getMakeDetailByPosition(position);
                if(makeDetail == null)
                {
                    return;
                }

                // Old values are saved so notifyItemChanged runs only when the status or queue
                // numbers really change; repeated identical progress reports cause no rebind.
                int oldStatus = makeDetail.status;
                int oldQueuePos = makeDetail.queuePos;
                int oldQueueTotal = makeDetail.queueTotal;

                makeDetail.taskId = taskId;
                makeDetail.status = AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING;
                makeDetail.queuePos = queuePos;
                if(makeDetail.queueTotal == 0 && queueTotal > 0)
                {
                    // 只有总队列数未设置时才设置值，避免回调返回时的误差
                    makeDetail.queueTotal = queueTotal;
                }

                if(oldStatus != makeDetail.status || oldQueuePos != makeDetail.queuePos || oldQueueTotal != makeDetail.queueTotal)
                {
                    mMakeListAdpater.notifyItemChanged(position);
                }
            }
        }, new DesignCallback.OnComplete6<Integer, Integer, String, String, Bitmap, Boolean>()
        {
            @Override
            public void onComplete(Integer code, Integer apiCode, String msg, String resultUrl, Bitmap resultBitmap, Boolean isUnsafe)
            {
                // A non-null bitmap is the only success test at this stage; the caller checks the
                // preview and URL again.
                if(resultBitmap != null)
                {
                    Bitmap reuslt;
                    Bitmap previewBitmap;
                    // Results flagged unsafe are passed on unchanged. Otherwise the mask is used
                    // to cut the background out, and the subject is composited back using the
                    // placement fields as they stand when the result arrives, not as they were at
                    // submission.
                    if(isUnsafe)
                    {
                        reuslt = resultBitmap;
                        previewBitmap = resultBitmap;
                    }
                    else
                    {
                        reuslt = AIBackgroundManager.getInstance().generateAIBackgroundDigOutBitmap(resultBitmap, mInputMaskBitmap);
                        previewBitmap = AIBackgroundManager.getInstance().generateAIBackgroundPreviewBitmap(reuslt, mSubjectBitmap, mSubjectRt, mSubjectRotate, mTargetWidth, mTargetHeight);
                    }
                    completeCb.onComplete(position, reuslt, previewBitmap, resultUrl, isUnsafe);
                }
                else
                {
                    // Failure sends nulls with FALSE so the caller marks the item failed, and the
                    // toast shows the numeric code and API code.
                    completeCb.onComplete(position, null, null, null, Boolean.FALSE);
                    ToastUtil.showShort(String.format("AIBackground failed, code:%d, apiCode:%d", code, apiCode));
                }
            }
        });
    }

    // 批量生成
    private void batchGenerateImpl(String inputImageUrl, String inputMaskImageUrl, String inputReferenceImageUrl, int startPosition, int count, DesignCallback.OnComplete1<Boolean> completeCb)
    {
        // Starts count generations from startPosition, each using the prompt and style stored on
        // its own item, and calls completeCb once, after count results have arrived, with whether
        // any succeeded. An empty or null list returns without calling completeCb.
        List<AIBackgroundMakeDetail> makeDetailList = mMakeListAdpater.getMakeDetailList();
        if(makeDetailList == null || makeDetailList.isEmpty())
        {
            return;
        }

        // 计数完成个数
        final int[] completeCount = {0};
        // 是否有成功的结果
        final boolean[] hasSucceedResult = {false};
        // The single-element arrays let the anonymous callbacks share and change the counters,
        // since captured locals must be effectively final.
        for(int i = 0; i < count; i++)
        {
            int index = startPosition + i;
            // Submission stops at the end of the list; the callbacks still compare against the
            // original count.
            if(index >= makeDetailList.size())
            {
                return;
            }

            AIBackgroundMakeDetail makeDetail = makeDetailList.get(index);
            // 提交任务
            generateImpl(index, inputImageUrl, inputMaskImageUrl, inputReferenceImageUrl, makeDetail.prompt, makeDetail.styleId, new DesignCallback.OnComplete5<Integer, Bitmap, Bitmap, String, Boolean>()
            {
                @Override
                public void onComplete(Integer position, Bitmap resultBitmap, Bitmap previewBitmap, String resultUrl, Boolean isUnsafe)
                {
                    int status;
                    // An item counts as succeeded only if the result bitmap, the preview and a
                    // non-empty URL are all present; a bitmap with an empty URL is marked failed.
                    if(resultBitmap != null && previewBitmap != null && !TextUtils.isEmpty(resultUrl))
                    {
                        status = AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED;
                    }
                    else
                    {
                        status = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                    }
                    // 刷新界面
                    if(mMakeListAdpater != null)
                    {
                        mMakeListAdpater.updateMakeDetailByPosition(position,
                                status,
                                resultBitmap,
                                previewBitmap,
                                resultUrl,
                                isUnsafe);
                    }

                    if(AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == status)
                    {
                        hasSucceedResult[0] = true;
                    }
                    // With count 1, the first result raises the counter to 1, which is >= 1, so
                    // completeCb fires at once.
                    completeCount[0]++;
                    if(completeCount[0] >= count)
                    {
                        completeCb.onComplete(hasSucceedResult[0]);
                    }
                }
            });
        }
    }

    /**
     * Appends a new item for the current inputs and starts its generation; without both input
     * bitmaps it does nothing, so the generate button has no effect until onCreate or
     * onActivityResult has built them.
     */
    private void addMakeTasksImpl()
    {
        if(mInputBitmap == null || mInputMaskBitmap == null)
        {
            return;
        }

        // The placeholder preview is a transparent canvas the size of the input with the subject
        // drawn where it will appear.
        Bitmap previewBitmap = Bitmap.createBitmap(mInputBitmap.getWidth(), mInputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if(mSubjectBitmap != null && mSubjectRt != null)
        {
            Canvas canvas = new Canvas(previewBitmap);
            Matrix matrix = new Matrix();
            // The order of steps matters: scale the subject to the rect size, move it to the
            // rect's top-left, then rotate about the rect centre in canvas coordinates. For
            // example, a 200x100 subject in rect (100,100,500,300) scales by 2, moves by (100,100)
            // and rotates about (300,200).
            matrix.postScale(((float)mSubjectRt.width()) / mSubjectBitmap.getWidth(), ((float)mSubjectRt.height()) / mSubjectBitmap.getHeight());
            matrix.postTranslate(mSubjectRt.left, mSubjectRt.top);
            matrix.postRotate(mSubjectRotate, mSubjectRt.centerX(), mSubjectRt.centerY());
            canvas.drawBitmap(mSubjectBitmap, matrix, null);
        }

        // The list size before adding becomes the new item's position for the whole task, so this
        // relies on addMakeDetail appending at the end.
        final int startPosition = mMakeListAdpater.getMakeDetailList() != null ? mMakeListAdpater.getMakeDetailList().size() : 0;
        // 新增一个制作任务
        AIBackgroundMakeDetail makeDetail = new AIBackgroundMakeDetail(mName, mStyle, mPrompt, (float)mTargetWidth / mTargetHeight, mTargetWidth, mTargetHeight);
        makeDetail.subjectBitmap = mSubjectBitmap;
        // A separate Rect gives the item its own placement, independent of later changes to
        // mSubjectRt.
        makeDetail.subjectRt = new Rect(mSubjectRt);
        makeDetail.subjectRotate = mSubjectRotate;
        if(previewBitmap != null)
        {
            makeDetail.resultPreviewBitmap = previewBitmap;
        }
        mMakeListAdpater.addMakeDetail(makeDetail);

        // 跳转到素材最后一个item
        mMakeListRecyView.scrollToPosition(startPosition);
        // 调整item的宽度
        // 1张显示整行宽度，多张按两列显示
        if(mMakeListAdpater.getItemCount() > 1)
        {
            mMakeListRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            mMakeListAdpater.setItemViewWidth((int)((ScreenUtil.getScreenWidthPx(this) - ScreenUtil.dp2px(40)) / 2f));
        }
        else
        {
            mMakeListRecyView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            mMakeListAdpater.setItemViewWidth(ScreenUtil.getScreenWidthPx(this) - ScreenUtil.dp2px(32));
        }

        // The controls stay disabled until the completion callback below, so no repair, resize or
        // further generation can change the inputs while this task is pending.
        mMattingRepairTxtView.setEnabled(false);
        mCanvasSizeTxtView.setEnabled(false);
        mGenerateLayout.setEnabled(false);

        // Cached URLs are reused; they are empty after any rebuild of the input bitmaps, which
        // forces the upload branch.
        if(!TextUtils.isEmpty(mInputImageUrl) && !TextUtils.isEmpty(mInputMaskImageUrl))
        {
            batchGenerateImpl(mInputImageUrl, mInputMaskImageUrl, mInputReferenceImageUrl, startPosition, 1, new DesignCallback.OnComplete1<Boolean>()
            {
                @Override
                public void onComplete(Boolean hasSucceed)
                {
                    mMattingRepairTxtView.setEnabled(true);
                    mCanvasSizeTxtView.setEnabled(true);
                    mGenerateLayout.setEnabled(true);
                    // 更新用户信息
                    UserCache.getInstance().updateUserInfo();
                }
            });
        }
        else
        {
            // Uploads the input, mask and reference bitmaps together, and the callback receives
            // their URLs.
            AIBackgroundManager.getInstance().uploadAIBackgroundMultiImages(mInputBitmap, false, mInputMaskBitmap, mReferenceBimap, false, new DesignCallback.OnComplete4<Boolean, String, String, String>()
            {
                @Override
                public void onComplete(Boolean hasSucceed, String inputImageUrl, String inputMaskUrl, String referenceImageUrl)
                {
                    // Only the input and mask URLs are required; a missing reference URL does not
                    // stop the generation.
                    if(TextUtils.isEmpty(inputImageUrl) || TextUtils.isEmpty(inputMaskUrl))
                    {
                        // Bounds check before marking the new item failed, then the controls are
                        // enabled again, because no generation will re-enable them.
                        if(startPosition < mMakeListAdpater.getMakeDetailList().size() )
                        {
                            // 上传失败，任务设置为失败
                            mMakeListAdpater.updateMakeDetailByPosition(startPosition, AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null, null, null, false);
                        }

                        mMattingRepairTxtView.setEnabled(true);
                        mCanvasSizeTxtView.setEnabled(true);
                        mGenerateLayout.setEnabled(true);
                        return;
                    }

                    // The URLs are stored before generating so later tasks and failed-item retries
                    // reuse them.
                    mInputImageUrl = inputImageUrl;
                    mInputMaskImageUrl = inputMaskUrl;
                    mInputReferenceImageUrl = referenceImageUrl;
                    batchGenerateImpl(mInputImageUrl, mInputMaskImageUrl, mInputReferenceImageUrl, startPosition, 1, new DesignCallback.OnComplete1<Boolean>()
                    {
                        @Override
                        public void onComplete(Boolean hasSucceed)
                        {
                            mMattingRepairTxtView.setEnabled(true);
                            mCanvasSizeTxtView.setEnabled(true);
                            mGenerateLayout.setEnabled(true);
                            // 更新用户信息
                            UserCache.getInstance().updateUserInfo();
                        }
                    });
                }
            });
        }
    }

    /**
     * Starts with a two-column grid and items at half of the screen width minus 40dp;
     * addMakeTasksImpl replaces the layout manager after each add.
     */
    private void initMakeListRecyView()
    {
        mMakeListRecyView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        mMakeListAdpater = new AIBackgroundMakeListAdapter();

        mMakeListAdpater.setItemViewWidth((int)((ScreenUtil.getScreenWidthPx(this) - ScreenUtil.dp2px(40)) / 2f));
        mMakeListAdpater.setTitleVisible(false);
        mMakeListAdpater.setOnAIBackgroundMakeClickListener(this);
        mMakeListRecyView.setAdapter(mMakeListAdpater);

        mMakeListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 4dp on every side of each item, giving 8dp between neighbouring items.
                int s = ScreenUtil.dp2px(4);
                outRect.set(s, s, s, s);
            }
        });
    }

    /**
     * Shows the remaining count only to non-VIP users, using fileDownload, or 0 when user info is
     * missing; the VIP value aiRemainTimes is read but the label is hidden in that case.
     */
    private void updateGenerateButtonText()
    {
        int totalPower = 0;
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if(userInfo != null)
        {
            if(UserCache.getInstance().isVip())
            {
                totalPower = userInfo.aiRemainTimes;
            }
            else
            {
                totalPower = userInfo.fileDownload;
            }
        }

        if(!UserCache.getInstance().isVip())
        {
            mQuotaTxtView.setVisibility(View.VISIBLE);
            mQuotaTxtView.setText(String.format(getString(R.string.remaining_num_format), totalPower));
        }
        else
        {
            mQuotaTxtView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns without starting anything if the size, subject bitmap or subject rect is invalid.
     * The bitmaps and matting data go through the manager singletons rather than the intent, and
     * onCreate reads them back from there, so they must be set before startActivity.
     */
    public static void launchActivity(Context context, int targetWidth, int targetHeight, Bitmap subjectBitmap, Rect subjectRT, float subjectRotate, String name, long style, Bitmap referenceBitmap, String prompt, AIBackgroundMakeDetail makeDetail,
                                      Bitmap inputBitmap, boolean inputBitmapHasAlpha, MattingResult mattingResultInfo)
    {
        if(targetWidth <= 0 || targetHeight <= 0)
        {
            return;
        }

        if(subjectBitmap ==null)
        {
            return;
        }

        if(subjectRT == null || subjectRT.isEmpty())
        {
            return;
        }

        MattingManager.getInstance().setMattingBitmap(inputBitmap, inputBitmapHasAlpha);
        MattingManager.getInstance().setMattingResultInfo(mattingResultInfo);

        AIBackgroundManager.getInstance().setSubjectBitmap(subjectBitmap);
        AIBackgroundManager.getInstance().setSubjectRtAndRotate(subjectRT, subjectRotate);
        AIBackgroundManager.getInstance().setReferenceBitmap(referenceBitmap, false);
        AIBackgroundManager.getInstance().setMakeSucceedDetail(makeDetail);

        Intent intent = new Intent(context, AIBackgroundMakeActivity.class);
        intent.putExtra("EXTRA_WIDTH", targetWidth);
        intent.putExtra("EXTRA_HEIGHT", targetHeight);
        intent.putExtra("EXTRA_AI_BACKGROUND_NAME", name);
        intent.putExtra("EXTRA_AI_BACKGROUND_STYLE", style);
        intent.putExtra("EXTRA_AI_BACKGROUND_PROMPT", prompt);
        context.startActivity(intent);
    }

    /**
     * Back closes the screen; the other three actions first check quota and show the quota dialog
     * if it fails.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            finish();
        }
        else if(R.id.txt_matting_repair == id)
        {
            if(!hasEnoughQuota())
            {
                AIQuotaPromptDialog.showDialog(getSupportFragmentManager());
                return;
            }

            if(mMattingInputBitmap == null || mMattingResultInfo == null || mMattingResultInfo.resultBitmap == null)
            {
                return;
            }

            // The matting result is filled with solid black and passed to the photo editor with
            // the source bitmap; the edited result comes back under REQUEST_CODE_PHOTO_EDIT.
            Bitmap solidBitmap = ImageUtil.setSolidColor(mMattingResultInfo.resultBitmap, Color.BLACK);
            PhotoEditActivity.launchActivityForResult(this, Const.REQUEST_CODE_PHOTO_EDIT, mMattingInputBitmap, mMattingInputBitmapHasAlpha, solidBitmap, null, null, null, null, false, false, false);
        }
        else if(R.id.txt_canvas_size == id)
        {
            if(!hasEnoughQuota())
            {
                AIQuotaPromptDialog.showDialog(getSupportFragmentManager());
                return;
            }

            if(mSubjectBitmap == null || mSubjectRt == null || mSubjectRt.isEmpty())
            {
                return;
            }

            // Opens the dimension editor with the current canvas size and placement; the outcome
            // comes back under REQUEST_CODE_EDIT_DIMENSION.
            EditDimensionActivity.launchActivityForResult(this, Const.REQUEST_CODE_EDIT_DIMENSION,
                    mTargetWidth, mTargetHeight,
                    mSubjectBitmap, true, mSubjectRt, mSubjectRotate,
                    AIBackgroundManager.getInstance().generateAIBackgroundEditDiminsionOriginalImageInfo(mMattingResultInfo));
        }
        else if(R.id.llayout_generate_more == id)
        {
            if(!hasEnoughQuota())
            {
                AIQuotaPromptDialog.showDialog(getSupportFragmentManager());
                return;
            }

            addMakeTasksImpl();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_background_make);

        mTopBarLayout = findViewById(R.id.clayout_topbar);
        mNameTxtView = findViewById(R.id.txt_name);
        mMakeListRecyView = findViewById(R.id.recyv_make_list);
        mMattingRepairTxtView = findViewById(R.id.txt_matting_repair);
        mCanvasSizeTxtView = findViewById(R.id.txt_canvas_size);
        mGenerateLayout = findViewById(R.id.llayout_generate_more);
        mQuotaTxtView = findViewById(R.id.txt_quota);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mMattingRepairTxtView.setOnClickListener(this);
        mCanvasSizeTxtView.setOnClickListener(this);
        mGenerateLayout.setOnClickListener(this);

        mTopBarLayout.setElevation(ScreenUtil.dp2px(2));

        // The adapter must exist before the steps below add items to it.
        initMakeListRecyView();

        mStyle = 0;
        if(getIntent() != null)
        {
            // Canvas size defaults to 1200 for each missing extra.
            mTargetWidth = getIntent().getIntExtra("EXTRA_WIDTH", 1200);
            mTargetHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 1200);
            mName = getIntent().getStringExtra("EXTRA_AI_BACKGROUND_NAME");
            mStyle= getIntent().getLongExtra("EXTRA_AI_BACKGROUND_STYLE", 0);
            mPrompt = getIntent().getStringExtra("EXTRA_AI_BACKGROUND_PROMPT");
        }

        mReferenceBimap = AIBackgroundManager.getInstance().getReferenceBitmap();

        if(!TextUtils.isEmpty(mName))
        {
            mNameTxtView.setText(mName);
        }

        Bitmap inputMattingBitmap = MattingManager.getInstance().getMattingBitmap();
        if(inputMattingBitmap != null)
        {
            mMattingInputBitmap = Bitmap.createBitmap(inputMattingBitmap);
        }
        mMattingInputBitmapHasAlpha = MattingManager.getInstance().getMattingBitmapHasAlpha();

        MattingResult mattingResultInfo = MattingManager.getInstance().getMattingResultInfo();
        if(mattingResultInfo != null)
        {
            mMattingResultInfo = mattingResultInfo.clone();
        }

        // A previously succeeded item goes first in the list, so the automatic task below is added
        // at position 1 and the list switches to two columns.
        AIBackgroundMakeDetail makeDetail = AIBackgroundManager.getInstance().getMakeSucceedDetail();
        if(makeDetail != null)
        {
            List<AIBackgroundMakeDetail> makeDetailList = new ArrayList<>();
            makeDetailList.add(makeDetail.clone());
            mMakeListAdpater.setMakeDetailList(makeDetailList);
        }

        Bitmap subjectBitmap = AIBackgroundManager.getInstance().getSubjectBitmap();
        Rect subjectRT = AIBackgroundManager.getInstance().getSubjectRt();
        float subjectRotate = AIBackgroundManager.getInstance().getSubjectRotate();

        // Input bitmaps, and with them the automatic first task, are only produced for a valid
        // subject placement.
        if(subjectBitmap != null && subjectRT != null && !subjectRT.isEmpty())
        {
            mSubjectBitmap = Bitmap.createBitmap(subjectBitmap);
            mSubjectRt = new Rect(subjectRT);
            mSubjectRotate = subjectRotate;

            List<Bitmap> inputBitmapList = AIBackgroundManager.getInstance().generateAIBackgroundInputBitmaps(mSubjectBitmap, mSubjectRt, mSubjectRotate, mTargetWidth, mTargetHeight);
            // The manager is expected to return exactly two bitmaps, the input first and then the
            // mask; any other result skips the task.
            if(inputBitmapList != null && 2 == inputBitmapList.size())
            {
                mInputBitmap = inputBitmapList.get(0);
                mInputMaskBitmap = inputBitmapList.get(1);
                addMakeTasksImpl();
            }
        }

        // 更新用户信息
        UserCache.getInstance().updateUserInfo();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == Const.REQUEST_CODE_PHOTO_EDIT)
        {
            if(Activity.RESULT_OK == resultCode)
            {
                // 抠图修复，裁剪结果reset
                Bitmap editBitmap = EditAssistManager.getInstance().getEditResultBitmap();
                // The edited matting bitmap comes from EditAssistManager; the steps below find its
                // new subject bounds, move the subject rect by the same relative amounts and start
                // a new task.
                if(editBitmap == null)
                {
                    return;
                }

                // roi holds x, y, width and height of the area covering all contours; for example
                // {10,20,300,400} becomes Rect(10,20,310,420).
                int[] roi = new int[4];
                if(!NativeImageUtils.getWholeCoutoursROI(editBitmap, roi))
                {
                    return;
                }

                Rect cropEditBitmapRt = new Rect(roi[0], roi[1], roi[0] + roi[2], roi[1] + roi[3]);
                if(cropEditBitmapRt.isEmpty())
                {
                    return;
                }

                // 计算边缘裁剪的结果
                float leftHandledRatio = ((float)(cropEditBitmapRt.left - mMattingResultInfo.cropArea.left) / mMattingResultInfo.cropArea.width());
                // Each ratio is how far one edge of the new crop moved, relative to the old crop
                // area's size, with positive values meaning right or down. For example, old crop
                // left 100 and width 400 with new left 140 gives 0.1. They must be computed before
                // cropArea is replaced below.
                float topHandledRatio = ((float)(cropEditBitmapRt.top - mMattingResultInfo.cropArea.top) / mMattingResultInfo.cropArea.height());;
                float rightHandledRatio = ((float)(cropEditBitmapRt.right - mMattingResultInfo.cropArea.right) / mMattingResultInfo.cropArea.width());;
                float bottomHandledRatio = ((float)(cropEditBitmapRt.bottom - mMattingResultInfo.cropArea.bottom) / mMattingResultInfo.cropArea.height());

                mMattingResultInfo.resultBitmap = editBitmap;
                mMattingResultInfo.cropArea = cropEditBitmapRt;
                // The new subject is the edited bitmap cropped to the contour bounds.
                mSubjectBitmap = ImageUtil.getCropBitmap(editBitmap, cropEditBitmapRt);

                Rect newSubjectRt = mSubjectRt;
                // Without a usable placement, the manager produces a default rect for the canvas
                // and subject size.
                if(newSubjectRt == null || newSubjectRt.isEmpty())
                {
                    // 无主体信息则使用默认的主体
                    newSubjectRt = AIBackgroundManager.getInstance().generateAIBackgroundSubjectRt(mTargetWidth, mTargetHeight, mSubjectBitmap.getWidth(), mSubjectBitmap.getHeight(), mMattingResultInfo.cropAreaIsLayoutBottom());
                }
                else
                {
                    // 有主体信息时根据编辑后的大小区域原尺寸来重新计算主体大小
                    int subjectRtWidth = newSubjectRt.width();
                    int subjectRtHeight = newSubjectRt.height();
                    // Each delta scales an edge ratio to the subject rect on the canvas; a ratio
                    // of 0.1 on a 300px-wide rect gives 30px.
                    float leftHandledDelta = leftHandledRatio * subjectRtWidth;
                    float topHandledDelta = topHandledRatio * subjectRtHeight;
                    float rightHandledDelta = rightHandledRatio * subjectRtWidth;
                    float bottomHandledDelta = bottomHandledRatio * subjectRtHeight;
                    // 没有变化不用处理
                    if(leftHandledDelta == 0 && topHandledDelta == 0 && rightHandledDelta == 0 && bottomHandledDelta == 0)
                    {
                        // Do nothing
                    }
                    else
                    {
                        // In unrotated terms, the new top-left is the old one moved by the left
                        // and top deltas, and the centre moves by half of each pair of opposite
                        // deltas; for example, left +30 and right -10 move the centre x by +10.
                        float[] subjectLeftTopVertex = new float[]{newSubjectRt.left + leftHandledDelta, newSubjectRt.top + topHandledDelta};
                        float[] subjectCenterVertex = new float[]{newSubjectRt.centerX() + (leftHandledDelta + rightHandledDelta) / 2, newSubjectRt.centerY() + (topHandledDelta + bottomHandledDelta) / 2};

                        // 先逆转回正常矩阵上计算再转回来
                        Matrix degreeRevertMatrix = new Matrix();
                        // Both points are rotated about the old centre to get their real positions
                        // on the canvas.
                        degreeRevertMatrix.postRotate(mSubjectRotate, newSubjectRt.centerX(), newSubjectRt.centerY());
                        degreeRevertMatrix.mapPoints(subjectLeftTopVertex);
                        degreeRevertMatrix.mapPoints(subjectCenterVertex);

                        Matrix degreeResetMatrix = new Matrix();
                        // Undoing the rotation about the new centre gives the top-left of an
                        // unrotated rect which, rotated by mSubjectRotate about its own centre,
                        // matches the moved subject.
                        degreeResetMatrix.postRotate(-mSubjectRotate, subjectCenterVertex[0], subjectCenterVertex[1]);
                        degreeResetMatrix.mapPoints(subjectLeftTopVertex);

                        // 重新设置主体大小
                        newSubjectRt = new Rect((int)subjectLeftTopVertex[0], (int)subjectLeftTopVertex[1],
                                (int)(subjectLeftTopVertex[0] + subjectRtWidth - leftHandledDelta + rightHandledDelta),
                                (int)(subjectLeftTopVertex[1] + subjectRtHeight - topHandledDelta + bottomHandledDelta));
                    }
                }
                // The new width is the old width minus the left delta plus the right delta; for
                // example 300 - 30 + (-10) = 260.
                mSubjectRt = newSubjectRt;

                // New input bitmaps are built for the repaired subject; the cached URLs are then
                // cleared so the new task uploads again.
                List<Bitmap> inputBitmapList = AIBackgroundManager.getInstance().generateAIBackgroundInputBitmaps(mSubjectBitmap, mSubjectRt, mSubjectRotate, mTargetWidth, mTargetHeight);
                if(inputBitmapList == null || 2 != inputBitmapList.size())
                {
                    return;
                }
                mInputBitmap = inputBitmapList.get(0);
                mInputMaskBitmap = inputBitmapList.get(1);
                // 输入图已变化，需重新上传
                mInputImageUrl = "";
                mInputMaskImageUrl = "";

                addMakeTasksImpl();
            }
        }
        else if(requestCode == Const.REQUEST_CODE_EDIT_DIMENSION)
        {
            if(Activity.RESULT_OK == resultCode)
            {
                // Results from the dimension editor: the new canvas size and the subject rect and
                // rotation on that canvas.
                Size size = EditAssistManager.getInstance().getEditDimensionResultSize();
                Rect newSubjectRt = EditAssistManager.getInstance().getEditDimensionResultSubjectRt();
                float subjectRotate = EditAssistManager.getInstance().getEditDimensionResultSubjectRotate();
                if(size == null || newSubjectRt == null)
                {
                    return;
                }

                // 宽高对齐到8的倍数
                int targetWidth = size.getWidth() / 8 * 8;
                int targetHeight = size.getHeight() / 8 * 8;
                // Sizes are first rounded down to a multiple of 8, so 1205 becomes 1200; anything
                // below 8 becomes 0 and is rejected here, leaving the state unchanged.
                if(targetWidth <= 0 || targetHeight <= 0)
                {
                    return;
                }
                mTargetWidth = targetWidth;
                mTargetHeight = targetHeight;
                // Only the placement changes; the subject bitmap stays the same.
                mSubjectRt = newSubjectRt;
                mSubjectRotate = subjectRotate;

                List<Bitmap> inputBitmapList = AIBackgroundManager.getInstance().generateAIBackgroundInputBitmaps(mSubjectBitmap, mSubjectRt, mSubjectRotate, mTargetWidth, mTargetHeight);
                if(inputBitmapList == null || 2 != inputBitmapList.size())
                {
                    return;
                }
                mInputBitmap = inputBitmapList.get(0);
                mInputMaskBitmap = inputBitmapList.get(1);
                // 输入图已变化，需重新上传
                mInputImageUrl = "";
                mInputMaskImageUrl = "";

                addMakeTasksImpl();
            }
        }
    }

    /**
     * Only items still processing that already have a task id are cancelled; an item still waiting
     * for its upload has no task id yet.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(mMakeListAdpater != null)
        {
            List<AIBackgroundMakeDetail> makeDetailList = mMakeListAdpater.getMakeDetailList();
            if(makeDetailList != null && !makeDetailList.isEmpty())
            {
                for (AIBackgroundMakeDetail makeDetail: makeDetailList)
                {
                    if(makeDetail.status == AIPaintingMakeDetail.MAKE_STATUS_PROCESSING)
                    {
                        if(!TextUtils.isEmpty(makeDetail.taskId))
                        {
                            AIBackgroundManager.getInstance().cancelAIBackground(makeDetail.taskId);
                        }
                    }
                }
            }
        }
    }

    /**
     * A succeeded item opens a preview of every safe succeeded result, each resized to the current
     * canvas, with the clicked one selected; a failed item is retried at the same position.
     */
    @Override
    public void onAIBackgroundMakeItemClick(int position, AIBackgroundMakeDetail makeDetail)
    {
        if(mTargetWidth <=0 || mTargetHeight <= 0)
        {
            return;
        }

        if(AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == makeDetail.status)
        {
            // Unsafe results are not previewed.
            if(makeDetail.isUnsafeResult)
            {
                return;
            }

            int previewPosition = 0;
            List<Bitmap> previewBitmapList = new ArrayList<>();
            List<AIBackgroundMakeDetail> makeDetailList = mMakeListAdpater.getMakeDetailList();
            for (AIBackgroundMakeDetail detail: makeDetailList)
            {
                if(detail != null && AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED == detail.status && !detail.isUnsafeResult)
                {
                    if(detail.resultPreviewBitmap != null)
                    {
                        Bitmap previewBitmap = detail.resultPreviewBitmap;
                        if(mTargetWidth != previewBitmap.getWidth() || mTargetHeight != detail.resultPreviewBitmap.getHeight())
                        {
                            previewBitmap = ImageUtil.resizeBitmap(detail.resultPreviewBitmap, mTargetWidth, mTargetHeight);
                        }

                        previewBitmapList.add(previewBitmap);
                    }
                }

                // The match runs for every item, and previewPosition becomes the index of the last
                // preview added so far. For items [succeeded A, failed B, succeeded C], clicking C
                // gives a list of 2 and position 1.
                if(TextUtils.equals(makeDetail.resultUrl, detail.resultUrl))
                {
                    previewPosition = previewBitmapList.size() - 1;
                }
            }

            // Stops before showing the dialog if the selected index is past the end of the list.
            if(previewPosition >= previewBitmapList.size())
            {
                return;
            }

            ImagePreviewDialog.showDialogWithBitmap(getSupportFragmentManager(), "", previewBitmapList, previewPosition, true);
        }
        else if(AIBackgroundMakeDetail.MAKE_STATUS_FAILED == makeDetail.status)
        {
            if(mMakeListAdpater != null)
            {
                // The item goes back to processing with a placeholder: the subject drawn scaled
                // into mSubjectRt on a transparent canvas the size of the input.
                Bitmap previewBitmap = Bitmap.createBitmap(mInputBitmap.getWidth(), mInputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                if(mSubjectBitmap != null && mSubjectRt != null)
                {
                    Canvas canvas = new Canvas(previewBitmap);
                    canvas.drawBitmap(mSubjectBitmap, null, mSubjectRt, null);
                }
                mMakeListAdpater.updateMakeDetailByPosition(position, AIBackgroundMakeDetail.MAKE_STATUS_PROCESSING, null, previewBitmap, "", false);
            }
            // After a rebuild has cleared the URLs, the retry uploads first; otherwise it
            // generates at once with the cached URLs.
            if(TextUtils.isEmpty(mInputImageUrl) || TextUtils.isEmpty(mInputMaskImageUrl))
            {
                // 重试时直接上传
                AIBackgroundManager.getInstance().uploadAIBackgroundMultiImages(mInputBitmap, false, mInputMaskBitmap, mReferenceBimap, false, new DesignCallback.OnComplete4<Boolean, String, String, String>()
                {
                    @Override
                    public void onComplete(Boolean hasSucceed, String inputImageUrl, String inputMaskUrl, String referenceImageUrl)
                    {
                        if(TextUtils.isEmpty(inputImageUrl) || TextUtils.isEmpty(inputMaskUrl))
                        {
                            // A failed upload marks the item failed again.
                            mMakeListAdpater.updateMakeDetailByPosition(position, AIBackgroundMakeDetail.MAKE_STATUS_FAILED, null, null, null, false);
                            return;
                        }
                        mInputImageUrl = inputImageUrl;
                        mInputMaskImageUrl = inputMaskUrl;
                        mInputReferenceImageUrl = referenceImageUrl;

                        // The retry uses the item's own prompt and style with the current inputs,
                        // and applies the same three-part success rule as batchGenerateImpl.
                        generateImpl(position, mInputImageUrl, mInputMaskImageUrl, mInputReferenceImageUrl, makeDetail.prompt, makeDetail.styleId, new DesignCallback.OnComplete5<Integer, Bitmap, Bitmap, String, Boolean>()
                        {
                            @Override
                            public void onComplete(Integer position, Bitmap resultBitmap, Bitmap previewBitmap, String resultUrl, Boolean isUnsafe)
                            {
                                int status;
                                if(resultBitmap != null && previewBitmap != null && !TextUtils.isEmpty(resultUrl))
                                {
                                    status = AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED;
                                }
                                else
                                {
                                    status = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                                }
                                // 刷新界面
                                if(mMakeListAdpater != null)
                                {
                                    mMakeListAdpater.updateMakeDetailByPosition(position,
                                            status,
                                            resultBitmap,
                                            previewBitmap,
                                            resultUrl,
                                            isUnsafe);
                                }
                                // 更新用户信息
                                UserCache.getInstance().updateUserInfo();
                            }
                        });
                    }
                });
            }
            else
            {
                // The URLs are already cached, so generation starts at once; the result handling
                // is the same as in the upload branch.
                generateImpl(position, mInputImageUrl, mInputMaskImageUrl, mInputReferenceImageUrl, makeDetail.prompt, makeDetail.styleId, new DesignCallback.OnComplete5<Integer, Bitmap, Bitmap, String, Boolean>()
                {
                    @Override
                    public void onComplete(Integer position, Bitmap resultBitmap, Bitmap previewBitmap, String resultUrl, Boolean isUnsafe)
                    {
                        int status;
                        if(resultBitmap != null && previewBitmap != null && !TextUtils.isEmpty(resultUrl))
                        {
                            status = AIBackgroundMakeDetail.MAKE_STATUS_SUCCEED;
                        }
                        else
                        {
                            status = AIBackgroundMakeDetail.MAKE_STATUS_FAILED;
                        }
                        // 刷新界面
                        if(mMakeListAdpater != null)
                        {
                            mMakeListAdpater.updateMakeDetailByPosition(position,
                                    status,
                                    resultBitmap,
                                    previewBitmap,
                                    resultUrl,
                                    isUnsafe);
                        }
                        // 更新用户信息
                        UserCache.getInstance().updateUserInfo();
                    }
                });
            }
        }
    }

    @Override
    public void onAIBackgroundWatermarkLogoClick(int position, AIBackgroundMakeDetail makeDetail)
    {
        // A tap on the watermark logo opens the VIP screen.
        StartUtil.startVipActivity(this, "");
    }

    @Override
    public void onEventReceive(int type, Intent data)
    {
        super.onEventReceive(type, data);
        // A user-info change refreshes the quota label; a separate event closes this screen.
        if(type == ReceiverAction.ACTION_USER_INFO_CHANGED)
        {
            updateGenerateButtonText();
        }
        else if(type == ReceiverAction.ACTION_FINISH_AI_BACKGROUND_MAKE_ACTIVITY)
        {
            finish();
        }
    }

    @Override
    protected boolean isHandleStateBar()
    {
        // The status bar is handled by this screen and coloured white.
        return true;
    }

    @Override
    protected int getStateBarColor()
    {
        return Color.WHITE;
    }
}
