/*
 * Shows a preview of a cut-out subject placed on a target canvas, above a list of background
 * template categories loaded from the server. Picking a template first checks login and AI quota,
 * then passes the subject, its placement and the matting data to the make screen. launchActivity
 * must run first, because onCreate reads the matting input and result from the MattingManager
 * singleton where it stored them. The subject bitmap, its rectangle on the canvas, its rotation
 * and the canvas size are shared state. Results from the photo-edit and dimension screens rewrite
 * this state and then redraw the preview through updatePreviewView. Login outcomes arrive as
 * broadcast events, and a flag in LoginManager tells whether a template generation should resume
 * after login.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.adapter.AIBackgroundEntryAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.AIBackgroundManager;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditAssistManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.manager.MattingManager;
import com.elrebex.base.model.AIBackgroundTemplateCategory;
import com.elrebex.base.model.AIBackgroundTemplateContent;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.AIQuotaPromptDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives both button clicks and template picks from the entry adapter. Each path that leaves for
 * another screen forwards the current target size, subject rectangle and rotation.
 */
public class AIBackgroundTemplateListActivity extends BaseFragmentActivity implements View.OnClickListener, AIBackgroundEntryAdapter.OnAIBackgroundEntryListener {
    /**
     * A category whose itemId equals this value gets its server title replaced by the local
     * recommend_template string when the list loads.
     */
    public static final long DEFAULT_MAKE_TEMPLATE_TYPEID = -1;

    private ConstraintLayout mTopBarLayout;
    private ImageView mPreviewImageView;
    private ImageView mRepairImgView;
    private ImageView mDimensionImgView;
    private RecyclerView mEntryRecyView;
    private AIBackgroundEntryAdapter mEntryAdpater;
    private AIBackgroundTemplateContent mSelectedTemplateContent; // 记录下选中的模板内容，登录的时候需要

    /**
     * Input image of the matting step, read from MattingManager in onCreate. It is forwarded to
     * the photo-edit, custom and make screens.
     */
    private Bitmap mMattingInputBitmap;
    private boolean mMattingInputBitmapHasAlpha;
    /**
     * Taken from clone() in onCreate. onActivityResult later assigns a new resultBitmap and
     * cropArea to it after a repair.
     */
    private MattingResult mMattingResultInfo;

    /**
     * Region of the matting result inside cropArea. It is drawn scaled to fill mSubjectRt on the
     * target canvas.
     */
    private Bitmap mSubjectBitmap;
    private Rect mSubjectRt; // 主体的位置
    private float mSubjectRotate; // 主体的旋转

    /**
     * Canvas size in pixels. The dimension screen can replace both values with multiples of 8.
     */
    private int mTargetWidth = 1200; // 目标宽度
    private int mTargetHeight = 1200; // 目标高度

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_background_template_list);

        mTopBarLayout = findViewById(R.id.clayout_topbar);
        mPreviewImageView = findViewById(R.id.imgv_preview);
        mRepairImgView = findViewById(R.id.imgv_repair);
        mDimensionImgView = findViewById(R.id.imgv_dimension);
        mEntryRecyView = findViewById(R.id.recyv_entry_list);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mRepairImgView.setOnClickListener(this);
        mDimensionImgView.setOnClickListener(this);
        findViewById(R.id.txt_custom).setOnClickListener(this);

        // A 2dp elevation on the top bar draws a shadow over the scrolling list.
        mTopBarLayout.setElevation(ScreenUtil.dp2px(2));

        // 初始化列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mEntryRecyView.setLayoutManager(linearLayoutManager);
        mEntryAdpater = new AIBackgroundEntryAdapter();
        mEntryAdpater.setOnAIBackgroundEntryListener(this);
        mEntryRecyView.setAdapter(mEntryAdpater);
        // Adapter position 0 gets 5dp above and 8dp below. Every later item gets 12dp above, which
        // spaces out the category rows.
        mEntryRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = ScreenUtil.dp2px(5);
                    outRect.bottom = ScreenUtil.dp2px(8);
                } else {
                    outRect.top = ScreenUtil.dp2px(12);
                }
            }
        });

        mTargetWidth = 1200;
        mTargetHeight = 1200;
        // 抠图的输入Bitmap
        Bitmap mattingBitmap = MattingManager.getInstance().getMattingBitmap();
        if (null != mattingBitmap) {
            mMattingInputBitmap = Bitmap.createBitmap(mattingBitmap);
        }
        mMattingInputBitmapHasAlpha = MattingManager.getInstance().getMattingBitmapHasAlpha();
        MattingResult mattingResultInfo = MattingManager.getInstance().getMattingResultInfo();
        if (mattingResultInfo != null) {
            mMattingResultInfo = mattingResultInfo.clone();
        }
        // The preview is built only when there is a result bitmap and a non-empty crop area.
        // Otherwise mSubjectBitmap and mSubjectRt stay null, and the dimension button returns
        // without doing anything.
        if (null != mMattingResultInfo && null != mMattingResultInfo.resultBitmap && null != mMattingResultInfo.cropArea && !mMattingResultInfo.cropArea.isEmpty()) {
            mSubjectBitmap = ImageUtil.getCropBitmap(mMattingResultInfo.resultBitmap, mMattingResultInfo.cropArea);
            // Places the subject on the 1200x1200 canvas from the subject's pixel size.
            // cropAreaIsLayoutBottom() is passed through to decide the layout.
            mSubjectRt = AIBackgroundManager.getInstance().generateAIBackgroundSubjectRt(mTargetWidth, mTargetHeight, mSubjectBitmap.getWidth(), mSubjectBitmap.getHeight(), mMattingResultInfo.cropAreaIsLayoutBottom());
            mSubjectRotate = 0;

            updatePreviewView();
        }

        // 获取模板分类列表
        requestTemplateCategoryList();

        // Once this screen exists, it broadcasts the event that asks the photo picker screen to
        // finish.
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_PICKER_ACTIVITY);
    }

    /**
     * Returns silently if the input bitmap, the result or the result bitmap is null. Otherwise it
     * caches the data in MattingManager, where the new activity's onCreate reads it back.
     */
    public static void launchActivity(FragmentActivity activity, Bitmap inputBitmap, boolean hasAlpha, MattingResult mattingResult) {
        if (null == inputBitmap || null == mattingResult || null == mattingResult.resultBitmap) {
            return;
        }

        // 缓存MattingResultInfo
        MattingManager.getInstance().setMattingBitmap(inputBitmap, hasAlpha);
        MattingManager.getInstance().setMattingResultInfo(mattingResult);

        Intent intent = new Intent(activity, AIBackgroundTemplateListActivity.class);
        activity.startActivity(intent);
    }

    private void requestTemplateCategoryList() {
        Api.getInstance().getAIBackgroundTemplateCategoryList(1, 30).subscribe(new ApiListener<BaseListResponse<AIBackgroundTemplateCategory>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }

            @Override
            public void onResponse(BaseListResponse<AIBackgroundTemplateCategory> baseResponse) {
                // Only a succeeded response with a non-empty list updates the adapter. onError and
                // onCompleted only defer to the base listener, so a failure leaves the list as it
                // was.
                if (baseResponse != null && baseResponse.isSucceed() && baseResponse.getResultList() != null) {
                    // 拿到数据之后刷新布局
                    List<AIBackgroundTemplateCategory> resultList = baseResponse.getResultList().getList();
                    if (resultList != null && !resultList.isEmpty() && null != mEntryAdpater) {
                        // 将推荐模板分类的标题替换为本地文字
                        List<AIBackgroundTemplateCategory> convertedList = new ArrayList<>();
                        for (AIBackgroundTemplateCategory category : resultList) {
                            // The title is changed on the category object itself. Every category
                            // is kept, in server order.
                            if (DEFAULT_MAKE_TEMPLATE_TYPEID == category.itemId) {
                                category.title = getString(R.string.recommend_template);
                            }
                            convertedList.add(category);
                        }

                        mEntryAdpater.setTemplateCategorys(convertedList);
                    }
                }
            }
        });
    }

    /**
     * Renders the subject onto a full-size target canvas, masks it to the subject's shape and fits
     * the result into a 150dp preview box. It needs non-null mSubjectBitmap and mSubjectRt.
     */
    private void updatePreviewView() {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // 缩放、平移并旋转到指定位置
        Matrix matrix = new Matrix();
        // Scaling comes first, then translation, then rotation about the rectangle centre in
        // canvas coordinates. Example: a 400x600 subject with mSubjectRt (450,600,750,1050) is
        // scaled by 0.75 on both axes and moved to (450,600).
        matrix.postScale((float) mSubjectRt.width() / mSubjectBitmap.getWidth(), (float) mSubjectRt.height() / mSubjectBitmap.getHeight());
        matrix.postTranslate(mSubjectRt.left, mSubjectRt.top);
        if (mSubjectRotate != 0) {
            matrix.postRotate(mSubjectRotate, mSubjectRt.centerX(), mSubjectRt.centerY());
        }

        // 绘制主体预览图
        Bitmap subjectColorBitmap = Bitmap.createBitmap(mTargetWidth, mTargetHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(subjectColorBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(mSubjectBitmap, matrix, paint);

        // 绘制蒙版：黑色背景上的白色主体
        Bitmap subjectMaskBitmap = Bitmap.createBitmap(mTargetWidth, mTargetHeight, Bitmap.Config.RGB_565);
        canvas = new Canvas(subjectMaskBitmap);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(ImageUtil.setSolidColor(mSubjectBitmap, Color.WHITE), matrix, paint);

        Bitmap subjectBitmap = Bitmap.createBitmap(mTargetWidth, mTargetHeight, Bitmap.Config.ARGB_8888);
        // NativeImageUtils combines the colour and mask layers into the ARGB bitmap. If it returns
        // false, the preview is left unchanged.
        if (!NativeImageUtils.applyMaskBitmap(subjectColorBitmap, subjectMaskBitmap, subjectBitmap)) {
            return;
        }

        // 按宽高比计算预览尺寸
        FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) mPreviewImageView.getLayoutParams();
        // Fits the canvas aspect ratio into a 150dp box. A 1200x800 canvas gives ratio 1.5, so the
        // box is 150dp wide and 100dp high. An 800x1200 canvas gives ratio 0.667, so it is 100dp
        // wide and 150dp high.
        float ratio = (float) subjectBitmap.getWidth() / subjectBitmap.getHeight();
        if (ratio < 1) {
            imageLayoutParams.width = (int) (ScreenUtil.dp2px(150) * ratio);
            imageLayoutParams.height = ScreenUtil.dp2px(150);
        } else {
            imageLayoutParams.width = ScreenUtil.dp2px(150);
            imageLayoutParams.height = (int) (ScreenUtil.dp2px(150) / ratio);
        }

        mPreviewImageView.setLayoutParams(imageLayoutParams);
        // The bitmap is resized to the exact view size before setTransparentLayer is applied to
        // it.
        Bitmap roundFrameBitmap = ImageUtil.resizeBitmap(subjectBitmap, imageLayoutParams.width, imageLayoutParams.height);
        if (null != roundFrameBitmap) {
            mPreviewImageView.setImageBitmap(ImageUtil.setTransparentLayer(roundFrameBitmap));
        }
    }

    /**
     * VIP users count aiRemainTimes and others count fileDownload; a missing user counts as 0. The
     * quota dialog appears only for a non-VIP user with 0 or fewer remaining, so a VIP user always
     * goes on. The make screen opens only when a template has been chosen.
     */
    private void checkQuotaAndStartGenerate() {
        // 查询一下AI配额
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        int aiRemainCount = 0;
        if (null != userInfo) {
            aiRemainCount = UserCache.getInstance().isVip() ? userInfo.aiRemainTimes : userInfo.fileDownload;
        }
        // 非会员且AI次数用完时弹出额度提示
        if (!UserCache.getInstance().isVip() && (0 >= aiRemainCount)) {
            // 提示用户数量不够了
            AIQuotaPromptDialog.showDialog(getSupportFragmentManager());
        } else {
            // 跳转到编辑Activity取执行
            if (null != mSelectedTemplateContent) {
                AIBackgroundMakeActivity.launchActivity(AIBackgroundTemplateListActivity.this, mTargetWidth, mTargetHeight, mSubjectBitmap, mSubjectRt, mSubjectRotate
                        , mSelectedTemplateContent.title, mSelectedTemplateContent.style, null, "", null, mMattingInputBitmap, mMattingInputBitmapHasAlpha, mMattingResultInfo);
            }
        }
    }

    @Override
    public void onEventReceive(int event, Intent intent) {
        super.onEventReceive(event, intent);

        // 0、4、6为登录结果事件
        if (event != ReceiverAction.ACTION_USER_LOGIN
                && event != ReceiverAction.ACTION_USER_LOGIN_FAILED
                && event != ReceiverAction.ACTION_USER_LOGIN_CANCEL) {
            if (event == ReceiverAction.ACTION_FINISH_AI_BACKGROUND_TEMPLATE_LIST_ACTIVITY) {
                finish();
            }

            return;
        }
        int loginResutlFlag = LoginManager.getInstance().getLoginResultFlag();
        if (LoginManager.RESULT_FLAG_EXECUTE_AI_BACKGROUND_WITH_TEMPLATE == loginResutlFlag) {
            // 登录成功后继续执行
            if (event == ReceiverAction.ACTION_USER_LOGIN) {
                checkQuotaAndStartGenerate();
            }

            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
        }
    }

    @Override
    public void onAIBackgroundTemplateContentClick(AIBackgroundTemplateContent templateContent) {
        // 记录一下选中的模板内容
        mSelectedTemplateContent = templateContent;
        // 跳转之前判断登录状态
        if (UserCache.getInstance().isUserLogin()) {
            checkQuotaAndStartGenerate();
        } else {
            /**
             * 如果用户未登录
             * 记录一下跳转的目标的类型，登录成功之后直接继续执行
             */
            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_EXECUTE_AI_BACKGROUND_WITH_TEMPLATE);
            StartUtil.startLoginActivity(AIBackgroundTemplateListActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The repaired matting bitmap comes back through EditAssistManager. Its subject bounds
        // come from getWholeCoutoursROI as x, y, width, height. An empty box, or a failed lookup,
        // leaves everything unchanged.
        if (Const.REQUEST_CODE_PHOTO_EDIT == requestCode) {
            if (RESULT_OK == resultCode) {
                Bitmap subjectBitmap = EditAssistManager.getInstance().getEditResultBitmap();
                if (null == subjectBitmap) {
                    return;
                }

                int[] subjectRect = new int[]{0, 0, 0, 0};
                if (!NativeImageUtils.getWholeCoutoursROI(subjectBitmap, subjectRect)) {
                    return;
                }

                Rect originSubjectMattingRt = new Rect(subjectRect[0], subjectRect[1], subjectRect[0] + subjectRect[2], subjectRect[1] + subjectRect[3]);
                if (originSubjectMattingRt.isEmpty()) {
                    return;
                }

                // 按照抠图得到的结果计算出原抠图区域与修改式抠图区域的偏移量的比值，以方便更新Rt
                float leftInc = (float) (originSubjectMattingRt.left - mMattingResultInfo.cropArea.left) / mMattingResultInfo.cropArea.width();
                float topInc = (float) (originSubjectMattingRt.top - mMattingResultInfo.cropArea.top) / mMattingResultInfo.cropArea.height();
                float rightInc = (float) (originSubjectMattingRt.right - mMattingResultInfo.cropArea.right) / mMattingResultInfo.cropArea.width();
                float bottomInc = (float) (originSubjectMattingRt.bottom - mMattingResultInfo.cropArea.bottom) / mMattingResultInfo.cropArea.height();

                // 更新抠图结果
                mMattingResultInfo.resultBitmap = subjectBitmap;
                mMattingResultInfo.cropArea = originSubjectMattingRt;
                mSubjectBitmap = ImageUtil.getCropBitmap(mMattingResultInfo.resultBitmap, mMattingResultInfo.cropArea);

                if (null != mSubjectRt && !mSubjectRt.isEmpty()) {
                    int subjectWidth = mSubjectRt.width();
                    int subjectHeight = mSubjectRt.height();
                    // 根据缩放比例更新Rt
                    float widthInc = subjectWidth * leftInc;
                    float heightInc = subjectHeight * topInc;
                    // 右边的
                    float widthIncRight = subjectWidth * rightInc;
                    float heightIncBottom = subjectHeight * bottomInc;
                    // 根据大小是否有更新，去更新Rt的位置和大小，注意需要反向旋转
                    if (widthInc != 0 || heightInc != 0 || widthIncRight != 0 || heightIncBottom != 0) {
                        // 反向旋转坐标点
                        float[] newLeftTopPoint = new float[]{mSubjectRt.left + widthInc, mSubjectRt.top + heightInc};
                        float[] newCenterPoint = new float[]{mSubjectRt.centerX() + (widthInc + widthIncRight) / 2, mSubjectRt.centerY() + (heightInc + heightIncBottom) / 2};

                        // 先正向旋转，计算出反向旋转后的坐标点
                        Matrix matrix = new Matrix();
                        matrix.postRotate(mSubjectRotate, mSubjectRt.centerX(), mSubjectRt.centerY());

                        matrix.mapPoints(newLeftTopPoint);
                        matrix.mapPoints(newCenterPoint);

                        // 反向旋转
                        matrix = new Matrix();
                        matrix.postRotate(-mSubjectRotate, newCenterPoint[0], newCenterPoint[1]);
                        matrix.mapPoints(newLeftTopPoint);
                        // 更新Rt
                        mSubjectRt = new Rect((int) newLeftTopPoint[0], (int) newLeftTopPoint[1], (int) (newLeftTopPoint[0] + subjectWidth - widthInc + widthIncRight), (int) (newLeftTopPoint[1] + subjectHeight - heightInc + heightIncBottom));
                    }
                } else {
                    // With no prior placement, the subject is placed fresh on the current target
                    // size.
                    mSubjectRt = AIBackgroundManager.getInstance().generateAIBackgroundSubjectRt(mTargetWidth, mTargetHeight, mSubjectBitmap.getWidth(), mSubjectBitmap.getHeight(), mMattingResultInfo.cropAreaIsLayoutBottom());
                }

                updatePreviewView();
            }
        } else if (Const.REQUEST_CODE_EDIT_DIMENSION == requestCode) {
            if (RESULT_OK == resultCode) {
                // 获取设置好的宽高
                Size dimensionSize = EditAssistManager.getInstance().getEditDimensionResultSize();
                // 获取设置好的主体位置Rt
                Rect subjectRt = EditAssistManager.getInstance().getEditDimensionResultSubjectRt();
                // 获取设置好的主体旋转角度
                float subjectRotate = EditAssistManager.getInstance().getEditDimensionResultSubjectRotate();
                if (null == dimensionSize || null == subjectRt) {
                    return;
                }

                // 宽高取8的倍数
                int resultWidth = dimensionSize.getWidth() / 8 * 8;
                int resultHeight = dimensionSize.getHeight() / 8 * 8;
                if (0 >= resultWidth || 0 >= resultHeight) {
                    return;
                }

                mTargetWidth = resultWidth;
                mTargetHeight = resultHeight;
                // The dimension screen's subject rectangle and rotation replace the local ones as
                // they are, before the redraw.
                mSubjectRt = subjectRt;
                mSubjectRotate = subjectRotate;

                updatePreviewView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.imgv_back == viewId) {
            // 退出本页面
            finish();
        } else if (R.id.imgv_repair == viewId) {
            // 跳转到修改抠图
            if (null == mMattingResultInfo || null == mMattingResultInfo.resultBitmap) {
                return;
            }

            // 转换为修改式抠图形式的Bitmap
            Bitmap mattingResultBitmap = ImageUtil.setSolidColor(mMattingResultInfo.resultBitmap, Color.BLACK);
            PhotoEditActivity.launchActivityForResult(this, Const.REQUEST_CODE_PHOTO_EDIT, mMattingInputBitmap, mMattingInputBitmapHasAlpha, mattingResultBitmap, null, null, null, null, false, false, false);
        } else if (R.id.imgv_dimension == viewId) {
            // 跳转到尺寸调整页面
            if (null == mSubjectBitmap || null == mSubjectRt || mSubjectRt.isEmpty()) {
                return;
            }

            EditDimensionActivity.launchActivityForResult(this, Const.REQUEST_CODE_EDIT_DIMENSION, mTargetWidth, mTargetHeight, mSubjectBitmap, true, mSubjectRt, mSubjectRotate, AIBackgroundManager.getInstance().generateAIBackgroundEditDiminsionOriginalImageInfo(mMattingResultInfo));
        } else if (R.id.txt_custom == viewId) {
            // 跳转到自定义背景页面
            AIBackgroundCustomActivity.launchActivity(this, mTargetWidth, mTargetHeight, mSubjectBitmap, mSubjectRt, mSubjectRotate,
                    mMattingInputBitmap, mMattingInputBitmapHasAlpha, mMattingResultInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // For a logged-in user, UserCache is asked to refresh its user info;
        // checkQuotaAndStartGenerate reads the remaining counts from it.
        if (UserCache.getInstance().isUserLogin()) {
            // 刷新下个人信息
            UserCache.getInstance().updateUserInfo();
        }
    }
}
