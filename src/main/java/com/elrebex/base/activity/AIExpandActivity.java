/*
 * Hosts an image-expansion editor: it takes a source bitmap, either cached in AIManager by
 * launchActivity or downloaded from a sample URL passed by launchActivityWithSample, and lets the
 * user choose a larger target canvas around it. A target width and height are derived from a
 * chosen aspect ratio and clamped to 320–1600 px. A canvas edit stage is then created for that
 * size with this activity as its listener. Once the layout reports ready, the bitmap is added as a
 * photo element and centred at 80% fit. The generate button checks login and quota before passing
 * the canvas size and the photo's transform to AIExpandGenerateActivity.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.adapter.CanvasSizeListAdapter;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.edit.view.CanvasEditView;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.manager.AIManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.model.DesignTemplateDimension;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.AIQuotaPromptDialog;
import com.elrebex.base.ui.dialog.DesignCustomSizeDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the edit-stage listener, the receiver of custom-size dialog results and the click
 * handler for the top bar and generate button.
 */
public class AIExpandActivity extends BaseFragmentActivity implements CanvasEditListener, DesignCustomSizeDialog.OnDesignCustomSizeListener,
        View.OnClickListener
{
    /**
     * The user, works and design ids passed to createEditStage all use this same value.
     */
    private final int PHOTO_EXPAND_USERID = -300;
    private final int PHOTO_EXPAND_WORKSID = -300;
    private final int PHOTO_EXPAND_DESIGNID = -300;

    private ConstraintLayout mTopBarLayout;
    private ImageView mUndoImgView;
    private ImageView mRedoImgView;
    private CanvasEditLayout mEditLayout;
    private RecyclerView mCanvasSizeListRecyView;
    private LinearLayout mGenerateLayout;
    private TextView mGenerateQuotaTxtView;

    /**
     * Holds the dimension list built in initCanvasSizeList; the item touch listener reads
     * templateCommonId values back from it to decide which ratio to apply.
     */
    private CanvasSizeListAdapter mCanvasSizeListAdapter;

    // 输入图片
    private Bitmap mInputBitmap = null;
    // 图层是否带有alpha
    private boolean mInputBitmapHasAlpha = false;

    // 编辑器舞台
    private CanvasEditStage mEditStage = null;
    // 图片元素
    private CanvasEditPhotoElement mEditPhotoElement = null;

    // 目标大小的宽和高
    private int mTargetWidth;
    private int mTargetHeight;

    // 可以直接传递样例图片地址
    private String mSampleImageUrl;

    /**
     * Views are bound and the size list is built first, then the target size and edit stage are
     * set up either right away or after the sample image downloads.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ai_expand);

        // 顶部栏
        mTopBarLayout = findViewById(R.id.clayout_topbar);
        // 撤销
        mUndoImgView = findViewById(R.id.imgv_undo);
        // 重做
        mRedoImgView = findViewById(R.id.imgv_redo);
        // 编辑区域
        mEditLayout = findViewById(R.id.customv_edit_layout);
        // 拓展区域列表
        mCanvasSizeListRecyView = findViewById(R.id.recyv_size_list);
        // 生成结果按钮区域
        mGenerateLayout = findViewById(R.id.llayout_generate);
        // 生成结果按钮剩余次数提示文本
        mGenerateQuotaTxtView = findViewById(R.id.txt_generate_quota);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mUndoImgView.setOnClickListener(this);
        mRedoImgView.setOnClickListener(this);
        mGenerateLayout.setOnClickListener(this);

        // Elevation is given in px converted from 2 dp.
        mTopBarLayout.setElevation(ScreenUtil.dp2px(2));

        // Undo and redo start disabled and are enabled only through onEditUndoEnabled and
        // onEditRedoEnabled callbacks from the stage.
        mUndoImgView.setEnabled(false);
        mRedoImgView.setEnabled(false);

        initCanvasSizeList();

        // Reads the bitmap and alpha flag stored by launchActivity; with the sample-URL launch
        // path this may be null and is replaced once the download finishes.
        mInputBitmap = AIManager.getInstance().getAIExpandBitmap();
        mInputBitmapHasAlpha = AIManager.getInstance().getAIExpandBitmapHasAlpha();

        if (getIntent() != null)
        {
            mSampleImageUrl = getIntent().getStringExtra("EXTRA_IMAGE_URL");
        }

        // A sample URL takes precedence over any bitmap cached in AIManager.
        if (!TextUtils.isEmpty(mSampleImageUrl))
        {
            // The sample is fetched with both memory and disk caching disabled, so the stage is
            // only initialised asynchronously inside onResourceReady.
            Glide.with(this)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(mSampleImageUrl)
                    .into(new CustomTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                        {
                            if (resource != null)
                            {
                                mInputBitmap = resource;
                                // Downloaded samples are always treated as having no alpha
                                // channel.
                                mInputBitmapHasAlpha = false;

                                // 以输入图片比例作为拓展基准比例
                                float ratio = 0.f;
                                if (mInputBitmap != null)
                                {
                                    // Using the bitmap's own ratio makes updateTargetSizeByRatio
                                    // take its else branch, so the target keeps the input
                                    // proportions clamped into the 320–1600 range.
                                    ratio = (float)mInputBitmap.getWidth() / mInputBitmap.getHeight();
                                }

                                // 更新拓展目标大小参数
                                updateTargetSizeByRatio(ratio);
                                // 初始化编辑舞台
                                initEditStage();
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder)
                        {

                        }
                    });
        }
        else
        {
            // 判断输入图片动态更新拓展目标大小参数
            if (mInputBitmap != null)
            {
                // 以输入图片比例作为拓展基准比例
                float ratio = 0.f;
                // Without a sample URL and without a cached bitmap, neither the target size nor
                // the edit stage is set up, so the editor stays empty.
                ratio = (float)mInputBitmap.getWidth() / mInputBitmap.getHeight();
                // 更新拓展目标大小参数
                updateTargetSizeByRatio(ratio);

                // 初始化编辑舞台
                initEditStage();
            }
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
    protected void onResume()
    {
        super.onResume();

        if (UserCache.getInstance().isUserLogin())
        {
            UserCache.getInstance().updateUserInfo();
        }
    }

    /**
     * Deletes the stage's user-design directory before releasing the stage, so files created under
     * the image_expand cache root do not persist past this screen.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (mEditStage != null)
        {
            FileUtil.deleteDirOrFile(mEditStage.getUserDesignRoot());
            mEditStage.release();
        }
    }

    /**
     * Back simply closes the screen without any confirmation.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

    /**
     * Called by the stage once the edit layout is ready; only then can the photo element be added,
     * which is why initEditStage does not add it.
     */
    @Override
    public void onEditLayoutInitCompleted()
    {
        // If onCreate never created a stage (no input bitmap), nothing is added here.
        if (mEditStage != null && mEditLayout != null)
        {
            if (mInputBitmap != null)
            {
                // 添加图片元素
                mEditPhotoElement = mEditStage.addPhotoElement(mInputBitmap, mInputBitmapHasAlpha, null, false);

                // The four side scale handles are switched off, mode and transform restriction are
                // set, and the element is then fitted to the canvas via
                // resetPhotoElementTransform.
                if (mEditPhotoElement != null)
                {
                    if (mEditPhotoElement.getEditView() != null)
                    {
                        // The auxiliary and mode codes are passed through unchanged to the edit
                        // view and element.
                        mEditPhotoElement.getEditView().setAuxiliaryEnable(CanvasEditView.HT_SCALE_LEFT, false);
                        mEditPhotoElement.getEditView().setAuxiliaryEnable(CanvasEditView.HT_SCALE_RIGHT, false);
                        mEditPhotoElement.getEditView().setAuxiliaryEnable(CanvasEditView.HT_SCALE_TOP, false);
                        mEditPhotoElement.getEditView().setAuxiliaryEnable(CanvasEditView.HT_SCALE_BOTTOM, false);
                    }

                    // 设置编辑模式
                    mEditPhotoElement.setMode(2);
                    // 设置元素变换限制
                    mEditPhotoElement.setRestrictTransformEnable(true);

                    resetPhotoElementTransform();
                }

                // 不显示完整框
                mEditLayout.setIsShowFullFrame(false);
                // 不显示对齐线
                mEditLayout.setIsShowAlignLine(false);
            }
        }
    }

    /**
     * The selection, double-click, group and text-size callbacks below are required by
     * CanvasEditListener but have no effect on this screen.
     */
    @Override
    public void onEditBackgroundClicked(CanvasBackground background)
    {

    }

    @Override
    public void onEditElementSelected(int index, CanvasEditElement editElement)
    {

    }

    @Override
    public void onEditElementDoubleClicked(int index, CanvasEditElement editElement)
    {

    }

    @Override
    public void onEditElementBoxSelected(List<CanvasEditElement> elementList)
    {

    }

    @Override
    public void onEditGroupMemberSelected(CanvasEditElementGroup elementGroup, int index, CanvasEditElement editElement)
    {

    }

    @Override
    public void onEditGroupMemberDoubleClicked(CanvasEditElementGroup elementGroup, int index, CanvasEditElement editElement)
    {

    }

    @Override
    public void onEditTextSizeChanged(CanvasEditTextElement textElement, float width)
    {

    }

    /**
     * Enabled and selected states are set together so the icon both accepts clicks and shows its
     * active look.
     */
    @Override
    public void onEditUndoEnabled(boolean enable)
    {
        mUndoImgView.setEnabled(enable);
        mUndoImgView.setSelected(enable);
    }

    @Override
    public void onEditRedoEnabled(boolean enable)
    {
        mRedoImgView.setEnabled(enable);
        mRedoImgView.setSelected(enable);
    }

    /**
     * Result of the custom size dialog opened from the size list; the pixel size is applied
     * directly with no ratio recalculation.
     */
    @Override
    public void onGetDesignCustomSize(int flag, int width, int height, int widthMM, int heightMM)
    {
        mTargetWidth = width;
        mTargetHeight = height;

        if (mEditStage != null)
        {
            // The canvas is resized to the new target, and the photo is then re-fitted so it stays
            // centred in the new bounds.
            mEditStage.adjustSize(1, 100, mTargetWidth, mTargetHeight);

            resetPhotoElementTransform();
        }
    }

    /**
     * Completes the login round-trip started from the generate button and refreshes the quota
     * label when user info changes.
     */
    @Override
    public void onEventReceive(int eventCode, Intent intent)
    {
        super.onEventReceive(eventCode, intent);

        switch (eventCode)
        {
            case ReceiverAction.ACTION_USER_LOGIN:
            case ReceiverAction.ACTION_USER_LOGIN_FAILED:
            case ReceiverAction.ACTION_USER_LOGIN_CANCEL:
                int loginResultFlag = LoginManager.getInstance().getLoginResultFlag();
                // The flag ensures only logins started by this screen's generate button resume
                // generation here.
                if (LoginManager.RESULT_FLAG_EXECUTE_AI_EXPAND == loginResultFlag)
                {
                    // Generation resumes only on a successful login; failure or cancel just clears
                    // the flag.
                    if (eventCode == ReceiverAction.ACTION_USER_LOGIN)
                    {
                        checkQuotaAndStartGenerate();
                    }

                    // Clearing the flag stops a later unrelated login event from starting
                    // generation again.
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                }
                break;
            case ReceiverAction.ACTION_USER_INFO_CHANGED:
                updateGenerateButtonText();
                break;
            default:
                break;
        }
    }

    /**
     * 动态计算拓展目标宽高
     */
    private void updateTargetSizeByRatio(float ratio)
    {
        // Produces a target size whose aspect equals ratio, keeping the side in the expansion
        // direction at the input's size clamped to 320–1600 px and deriving the other side from
        // it.
        if (mInputBitmap == null || ratio <= 0)
        {
            return;
        }

        // A wider input than the target ratio means the canvas must grow in height; an equal ratio
        // falls to the else branch.
        if (((float)mInputBitmap.getWidth() / mInputBitmap.getHeight()) > ratio)
        {
            // 新的图片比例更宽，需要做高度拓展
            mTargetWidth = Math.max(320, Math.min(1600, mInputBitmap.getWidth()));
            // Example with a 1000x500 input and 1:1: width = 1000, height = 1000/1 = 1000, within
            // limits, so the target is 1000x1000.
            mTargetHeight = (int)(mTargetWidth / ratio);
            // 判断mTargetHeight是否超出限制
            if (mTargetHeight > 1600)
            {
                // Example with a 1000x500 input and 9:16: height = 1000/0.5625 = 1777 exceeds
                // 1600, so height becomes 1600 and width (int)(1600*0.5625) = 900.
                mTargetHeight = 1600;
                mTargetWidth = (int)(1600 * ratio);
            }
            else if (mTargetHeight < 320)
            {
                mTargetHeight = 320;
                mTargetWidth = (int)(320 * ratio);
            }
        }
        else
        {
            // 图片比例更高，需要做宽度拓展
            mTargetHeight = Math.max(320, Math.min(1600, mInputBitmap.getHeight()));
            // Example with a 3000x2000 input at its own ratio 1.5: height = 1600, width = 2400.
            mTargetWidth = (int)(mTargetHeight * ratio);
            // 判断mTargetWidth是否超出限制
            if (mTargetWidth > 1600)
            {
                // Continuing that example: width 2400 exceeds 1600, so width becomes 1600 and
                // height (int)(1600/1.5) = 1066.
                mTargetWidth = 1600;
                mTargetHeight = (int)(1600 / ratio);
            }
            else if (mTargetWidth < 320)
            {
                mTargetWidth = 320;
                mTargetHeight = (int)(320 / ratio);
            }
        }
    }

    /**
     * 初始化画布的尺寸列表
     */
    private void initCanvasSizeList()
    {
        mCanvasSizeListRecyView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mCanvasSizeListAdapter = new CanvasSizeListAdapter();
        mCanvasSizeListRecyView.setAdapter(mCanvasSizeListAdapter);
        // Item clicks are handled by OnCanvasSizeItemTouchListener, which maps each item's
        // templateCommonId to a ratio.
        mCanvasSizeListRecyView.addOnItemTouchListener(new OnCanvasSizeItemTouchListener(mCanvasSizeListRecyView));
        mCanvasSizeListRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);

                // Adds 8 dp horizontal spacing on both sides of every size item.
                outRect.set(ScreenUtil.dp2px(8), 0, ScreenUtil.dp2px(8), 0);
            }
        });

        // Each entry is identified only by a negative templateCommonId: -2 opens the custom-size
        // dialog, -1 is the input's ratio, and -3 to -9 are the fixed ratios in the order
        // commented below.
        List<DesignTemplateDimension> dimensionList = new ArrayList<>();
        // 自定义比例
        DesignTemplateDimension customDimension = new DesignTemplateDimension();
        customDimension.templateCommonId = -2;
        dimensionList.add(0, customDimension);

        // 输入图片比例
        DesignTemplateDimension inputSizeDimension = new DesignTemplateDimension();
        inputSizeDimension.templateCommonId = -1;
        dimensionList.add(1, inputSizeDimension);

        // 1:1
        DesignTemplateDimension size1Dimension = new DesignTemplateDimension();
        size1Dimension.templateCommonId = -3;
        dimensionList.add(2, size1Dimension);

        // 3:2
        DesignTemplateDimension size2Dimension = new DesignTemplateDimension();
        size2Dimension.templateCommonId = -4;
        dimensionList.add(3, size2Dimension);

        // 2:3
        DesignTemplateDimension size3Dimension = new DesignTemplateDimension();
        size3Dimension.templateCommonId = -5;
        dimensionList.add(4, size3Dimension);

        // 4:3
        DesignTemplateDimension size4Dimension = new DesignTemplateDimension();
        size4Dimension.templateCommonId = -6;
        dimensionList.add(5, size4Dimension);

        // 3:4
        DesignTemplateDimension size5Dimension = new DesignTemplateDimension();
        size5Dimension.templateCommonId = -7;
        dimensionList.add(6, size5Dimension);

        // 16:9
        DesignTemplateDimension size6Dimension = new DesignTemplateDimension();
        size6Dimension.templateCommonId = -8;
        dimensionList.add(7, size6Dimension);

        // 9:16
        DesignTemplateDimension size7Dimension = new DesignTemplateDimension();
        size7Dimension.templateCommonId = -9;
        dimensionList.add(8, size7Dimension);

        // Position 1, the input-ratio entry, starts selected, matching the target size computed
        // from the input ratio in onCreate.
        if (mCanvasSizeListAdapter != null)
        {
            mCanvasSizeListAdapter.setDimensionList(dimensionList);
            // 默认为输入图片比例
            mCanvasSizeListAdapter.setSelectedPosition(1);
        }
    }

    /**
     * Builds a transparent canvas of the current target size and creates the edit stage on it; the
     * photo element is added later in onEditLayoutInitCompleted.
     */
    private void initEditStage()
    {
        // Skips setup if no input bitmap or target size exists yet, for example before the sample
        // download completes.
        if (mInputBitmap == null || mTargetWidth <= 0 || mTargetHeight <= 0)
        {
            return;
        }

        // Posting to the layout defers stage creation until the layout has been attached and
        // measured.
        mEditLayout.post(() ->
        {
            CanvasModel canvasModel = new CanvasModel();
            canvasModel.data = new CanvasModel.CanvasData();
            canvasModel.data.width = mTargetWidth;
            canvasModel.data.height = mTargetHeight;
            canvasModel.data.background = new CanvasBackground();

            canvasModel.data.background.colour = new CanvasColour();
            canvasModel.data.background.colour.type = "solid";
            // The background is a solid fully transparent colour, so the expanded area around the
            // photo shows as empty.
            canvasModel.data.background.colour.colors = Arrays.asList("#00000000");

            // 创建缓存目录
            String extractRootPath = Const.FILE_ROOT_PATH + "image_expand/";
            File extractRootFile = new File(extractRootPath);
            // The cache root is created on demand; onDestroy later removes the stage's design
            // directory.
            if (!extractRootFile.exists())
            {
                extractRootFile.mkdirs();
            }

            // This activity is passed as the listener, so stage callbacks such as layout
            // completion and undo/redo state come back to it.
            mEditStage = CanvasEditManager.getInstance().createEditStage(
                    canvasModel,
                    PHOTO_EXPAND_USERID,
                    PHOTO_EXPAND_WORKSID,
                    PHOTO_EXPAND_DESIGNID,
                    extractRootPath,
                    "https://cdn.example/",
                    mEditLayout,
                    AIExpandActivity.this);
        });
    }

    /**
     * 更新拓展结果按钮文本（剩余次数）
     */
    private void updateGenerateButtonText()
    {
        // Logged-in VIP users and logged-out users see no remaining-count label; only logged-in
        // non-VIP users see the count.
        if (UserCache.getInstance().isUserLogin())
        {
            // The quota source follows the same rule as checkQuotaAndStartGenerate: aiRemainTimes
            // for VIP users, fileDownload otherwise, and 0 when user info is missing.
            int quotaCount = 0;
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            if (userInfo != null)
            {
                if (UserCache.getInstance().isVip())
                {
                    quotaCount = userInfo.aiRemainTimes;
                }
                else
                {
                    quotaCount = userInfo.fileDownload;
                }
            }

            if (!UserCache.getInstance().isVip())
            {
                mGenerateQuotaTxtView.setVisibility(View.VISIBLE);
                mGenerateQuotaTxtView.setText(String.format(getString(R.string.remaining_num_format), quotaCount));
            }
            else
            {
                mGenerateQuotaTxtView.setVisibility(View.GONE);
            }
        }
        else
        {
            mGenerateQuotaTxtView.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the bitmap to the new screen through the AIManager singleton instead of the intent; a
     * null bitmap starts nothing.
     */
    public static void launchActivity(Context context, Bitmap inputBitmap, boolean hasAlphaChannel)
    {
        if (inputBitmap == null)
        {
            return;
        }

        // 存入图片缓存
        AIManager.getInstance().setAIExpandBitmap(inputBitmap, hasAlphaChannel);
        context.startActivity(new Intent(context, AIExpandActivity.class));
    }

    /**
     * An empty URL starts nothing; otherwise the screen downloads the image itself in onCreate.
     */
    public static void launchActivityWithSample(Context context, String sampleImageUrl)
    {
        if (TextUtils.isEmpty(sampleImageUrl))
        {
            return;
        }

        Intent intent = new Intent(context, AIExpandActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", sampleImageUrl);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view)
    {
        // The generate button checks login first; a logged-out user is sent to login with a flag
        // so onEventReceive can resume generation afterwards.
        int viewId = view.getId();
        if (R.id.imgv_back == viewId)
        {
            finish();
        }
        else if (R.id.imgv_undo == viewId)
        {
            if (mEditStage != null)
            {
                mEditStage.undoEdit();
            }
        }
        else if (R.id.imgv_redo == viewId)
        {
            if (mEditStage != null)
            {
                mEditStage.redoEdit();
            }
        }
        else if (R.id.llayout_generate == viewId)
        {
            // 登录检查
            if (UserCache.getInstance().isUserLogin())
            {
                // 额度检查
                checkQuotaAndStartGenerate();
            }
            else
            {
                // Must be set before starting login, since onEventReceive matches this flag to
                // decide whether to resume generation.
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_EXECUTE_AI_EXPAND);
                StartUtil.startLoginActivity(AIExpandActivity.this);
            }
        }
    }

    /**
     * 额度检查并开启生成
     */
    private void checkQuotaAndStartGenerate()
    {
        // If user info is null the quota stays 0, so a non-VIP user is shown the quota prompt.
        int quotaCount = 0;
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo != null)
        {
            if (UserCache.getInstance().isVip())
            {
                quotaCount = userInfo.aiRemainTimes;
            }
            else
            {
                quotaCount = userInfo.fileDownload;
            }
        }

        // VIP users pass regardless of their count; only non-VIP users with a quota of 0 or less
        // are blocked.
        if (!UserCache.getInstance().isVip() && quotaCount <= 0)
        {
            // 非VIP，额度不足，提示充值
            AIQuotaPromptDialog.showDialog(getSupportFragmentManager());
            return;
        }

        // Without the photo element, which is added only after the layout is ready, there is no
        // transform to send.
        if (mInputBitmap == null || mTargetWidth <= 0 || mTargetHeight <= 0 || mEditPhotoElement == null)
        {
            return;
        }

        // The generate screen receives the photo's left and top, its displayed size as base size
        // times scale, and its rotation, all truncated to int.
        CanvasTransform photoTransform = mEditPhotoElement.getContentData().transform;
        AIExpandGenerateActivity.launchActivity(
                this,
                mInputBitmap,
                mInputBitmapHasAlpha,
                mTargetWidth,
                mTargetHeight,
                (int)photoTransform.left,
                (int)photoTransform.top,
                (int)(photoTransform.width * photoTransform.scaleX),
                (int)(photoTransform.height * photoTransform.scaleY),
                (int)photoTransform.rotate);
    }

    /**
     * 图片布局到限制框内
     */
    private void resetPhotoElementTransform()
    {
        // Fits the input bitmap to 80% of the target canvas, keeping its aspect ratio, and centres
        // it.
        if (mInputBitmap == null || mTargetWidth <= 0 || mTargetHeight <= 0 || mEditPhotoElement == null)
        {
            return;
        }

        final float DEFAULT_SCALE_BASE = 0.8f;
        // Example with a 1000x1000 target and a 1000x500 bitmap: scaleTo = min(800/1000, 800/500)
        // = 0.8.
        float scaleTo = Math.min(mTargetWidth * DEFAULT_SCALE_BASE / mInputBitmap.getWidth(), mTargetHeight * DEFAULT_SCALE_BASE / mInputBitmap.getHeight());
        // Continuing the example: moveX = (1000 - 800)/2 = 100 and moveY = (1000 - 400)/2 = 300.
        final float moveX = (mTargetWidth - mInputBitmap.getWidth() * scaleTo) / 2;
        final float moveY = (mTargetHeight - mInputBitmap.getHeight() * scaleTo) / 2;
        // Scale is applied before position, because the offsets were computed for the scaled size.
        mEditPhotoElement.setScale(scaleTo, scaleTo);
        mEditPhotoElement.setPosition(moveX, moveY);
    }

    /**
     * 画布尺寸列表Item点击事件
     */
    private class OnCanvasSizeItemTouchListener extends OnRecyclerViewItemClickListener
    {

        public OnCanvasSizeItemTouchListener(@NonNull RecyclerView recyclerView)
        {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh)
        {
            // The adapter position is checked against the list bounds below, since it can be out
            // of range, for example -1 during a layout change.
            int position = vh.getAdapterPosition();
            List<DesignTemplateDimension> dimensionList = mCanvasSizeListAdapter.getmDimensionList();
            if (dimensionList != null && position >= 0 && position < dimensionList.size())
            {
                long templateCommonId = dimensionList.get(position).templateCommonId;
                // The custom entry opens the dialog seeded with the current target size in px and
                // its mm equivalent, limited to 320–1600; the result comes back through
                // onGetDesignCustomSize.
                if (-2 == templateCommonId)
                {
                    int targetWidth = mTargetWidth;
                    int targetHeight = mTargetHeight;
                    int[] mmSize = EditManager.getInstance().convertEditSizePxToMM(targetWidth, targetHeight);
                    // 显示自定义尺寸对话框
                    DesignCustomSizeDialog.showDialog(getSupportFragmentManager(), 1, targetWidth, targetHeight,
                            mmSize[0], mmSize[1], 320, 1600,
                            true, "", AIExpandActivity.this);
                }
                else
                {
                    // The ratio stays 0 if the id is unknown or the input bitmap is null, and in
                    // that case the size is left unchanged.
                    float ratio = 0.f;
                    if (-1 == templateCommonId)
                    {
                        // 原图比例
                        if (mInputBitmap != null)
                        {
                            ratio = (float) mInputBitmap.getWidth() / (float) mInputBitmap.getHeight();
                        }
                    }
                    else if (-3 == templateCommonId)
                    {
                        // 1:1
                        ratio = 1.f;
                    }
                    else if (-4 == templateCommonId)
                    {
                        // 3:2
                        ratio = 1.5f;
                    }
                    else if (-5 == templateCommonId)
                    {
                        // 2:3
                        ratio = 2.f / 3.f;
                    }
                    else if (-6 == templateCommonId)
                    {
                        // 4:3
                        ratio = 4.f / 3.f;
                    }
                    else if (-7 == templateCommonId)
                    {
                        // 3:4
                        ratio = 3.f / 4.f;
                    }
                    else if (-8 == templateCommonId)
                    {
                        // 16:9
                        ratio = 16.f / 9.f;
                    }
                    else if (-9 == templateCommonId)
                    {
                        // 9:16
                        ratio = 9.f / 16.f;
                    }

                    if (ratio > 0)
                    {
                        updateTargetSizeByRatio(ratio);
                        // 调整大小
                        if (mEditStage != null)
                        {
                            // Resizes the existing stage to the recomputed target, then re-fits
                            // the photo; before the stage exists only the stored target size
                            // changes.
                            mEditStage.adjustSize(1, 100, mTargetWidth, mTargetHeight);

                            resetPhotoElementTransform();
                        }
                    }
                }
            }
        }
    }
}
