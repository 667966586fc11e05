/*
 * Lets the user pick a reference photo or type a text instruction to generate a custom AI
 * background behind an already-matted subject. launchActivity checks its arguments and stores the
 * bitmaps and matting data in the MattingManager and AIBackgroundManager singletons; only the
 * target size goes in the Intent, and onCreate reads everything back into fields. mCurrentMode (1
 * = reference image, 2 = instruction) decides which input enables the generate button and which
 * one is sent. Generating requires a logged-in user and remaining quota; a login started here is
 * tracked by a LoginManager flag and resumed in onEventReceive.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.manager.AIBackgroundManager;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.manager.MattingManager;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.AIQuotaPromptDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;

import java.util.ArrayList;

public class AIBackgroundCustomActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher
{
    // 模式: 1=参考图; 2=指令
    private int mCurrentMode = 1;
    /**
     * Default output size, used when the Intent carries no size extras; onCreate resets it and
     * reads the extras.
     */
    private int mTargetWidth = 1200;
    private int mTargetHeight = 1200;
    /**
     * Filled in onCreate from MattingManager and passed unchanged to AIBackgroundMakeActivity, as
     * are the alpha flag and mMattingResultInfo.
     */
    private Bitmap mMattingInputBitmap;
    private boolean mMattingInputBitmapHasAlpha;
    private MattingResult mMattingResultInfo;
    private Bitmap mSubjectBitmap;
    /**
     * Filled only when AIBackgroundManager holds a rect; mSubjectRotate is set in the same branch,
     * so a missing rect leaves the rotation at 0.
     */
    private android.graphics.Rect mSubjectRt;
    private float mSubjectRotate;
    /**
     * Set only by onActivityResult; in mode 1 a non-null value is what enables generation.
     */
    private Bitmap mReferenceBitmap;
    private boolean mReferenceBitmapHasAlpha;

    private ConstraintLayout mTopBarLayout;
    private LinearLayout mInputRefImageLayout;
    private LinearLayout mInputPromptLayout;
    private TextView mUploadRefImageDescTxtView;
    private ImageView mSelectRefImageImgView;
    private ImageView mUploadRefImageImgView1;
    private ImageView mUploadRefImageImgView2;
    private ImageView mPreviewRefImageImgView;
    private ImageView mSelectPromptImgView;
    private EditText mPromptEt;
    private ImageView mClearPromptImgView;
    private LinearLayout mGenerateLayout;
    private TextView mGenerateQuotaTxtView;

    /***
     * Launch AIBackgroundCustomActivity to custom ai background
     * @param context
     * @param targetWidth
     * @param targetHeight
     * @param subjectBitmap
     * @param subjectRt
     * @param subjectRotate
     * @param mattingInputBitmap
     * @param mattingInputBitmapHasAlpha
     * @param mattingResultInfo
     */
    public static void launchActivity(Context context, int targetWidth, int targetHeight, Bitmap subjectBitmap, android.graphics.Rect subjectRt, float subjectRotate, Bitmap mattingInputBitmap, boolean mattingInputBitmapHasAlpha, MattingResult mattingResultInfo)
    {
        // Invalid arguments end the call silently: no activity starts and no error is reported.
        if(targetWidth <= 0 || targetHeight <= 0)
        {
            return;
        }

        if(subjectBitmap == null)
        {
            return;
        }

        // Rect.isEmpty() is true when width or height is not positive, so Rect(10, 10, 10, 50) is
        // rejected here.
        if(subjectRt == null || subjectRt.isEmpty())
        {
            return;
        }

        // The bitmaps go through singletons rather than Intent extras; the matting bitmap and
        // result are not checked and may be null.
        MattingManager.getInstance().setMattingBitmap(mattingInputBitmap, mattingInputBitmapHasAlpha);
        MattingManager.getInstance().setMattingResultInfo(mattingResultInfo);
        AIBackgroundManager.getInstance().setSubjectBitmap(subjectBitmap);
        AIBackgroundManager.getInstance().setSubjectRtAndRotate(subjectRt, subjectRotate);

        // The extra keys must match the ones onCreate reads, or both sizes fall back to 1200.
        Intent intent = new Intent(context, AIBackgroundCustomActivity.class);
        intent.putExtra("EXTRA_WIDTH", targetWidth);
        intent.putExtra("EXTRA_HEIGHT", targetHeight);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (Const.REQUEST_CODE_GET_AI_BACKGROUND_REFERENCE_IMAGE == requestCode
                && RESULT_OK == resultCode)
        {
            // Only the first returned path is used; a null or empty list leaves the screen as it
            // was.
            ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            if (pathList != null && !pathList.isEmpty())
            {
                // The upload tap already selected the reference layout, so only the mode is reset
                // here.
                mCurrentMode = 1;
                // 获取参考图
                String imgPath = pathList.get(0);
                // 预处理照片
                Bitmap refImageBitmap = FunctionManager.getInstance().preprocessPhoto(imgPath, 2000);
                mReferenceBitmap = refImageBitmap;
                mReferenceBitmapHasAlpha = false;

                // Replaces the upload placeholder and its description with the preview, and shows
                // the second upload icon so the user can pick another photo.
                mPreviewRefImageImgView.setVisibility(View.VISIBLE);
                mPreviewRefImageImgView.setImageBitmap(refImageBitmap);
                mUploadRefImageImgView1.setVisibility(View.GONE);
                mUploadRefImageDescTxtView.setVisibility(View.GONE);
                mUploadRefImageImgView2.setVisibility(View.VISIBLE);
                // A reference now exists, so in mode 1 the generate button becomes enabled.
                updateGenerateButtonEnable();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if(R.id.imgv_back == viewId)
        {
            finish();
        }
        // 参考图区域
        else if(R.id.llayout_input_ref_image == viewId)
        {
            // Clearing focus means the next tap into the prompt field counts as a focus gain, so
            // onFocusChange switches back to mode 2.
            mCurrentMode = 1;
            mInputRefImageLayout.setSelected(true);
            mSelectRefImageImgView.setSelected(true);
            mInputPromptLayout.setSelected(false);
            mSelectPromptImgView.setSelected(false);
            mPromptEt.clearFocus();
            updateGenerateButtonEnable();
        }
        // 添加参考图
        else if(R.id.imgv_upload_ref_image1 == viewId
                || R.id.imgv_upload_ref_image2 == viewId)
        {
            mCurrentMode = 1;
            mInputRefImageLayout.setSelected(true);
            mSelectRefImageImgView.setSelected(true);
            mInputPromptLayout.setSelected(false);
            mSelectPromptImgView.setSelected(false);
            mPromptEt.clearFocus();
            // The button state is not recomputed here; onActivityResult does that once a photo is
            // returned.
            uploadReferenceImageImpl();
        }
        // 输入指令区域
        else if(R.id.llayout_input_prompt == viewId)
        {
            // Selecting the prompt area does not focus the EditText; the button depends on
            // whatever text is already there.
            mCurrentMode = 2;
            mInputRefImageLayout.setSelected(false);
            mSelectRefImageImgView.setSelected(false);
            mInputPromptLayout.setSelected(true);
            mSelectPromptImgView.setSelected(true);
            updateGenerateButtonEnable();
        }
        // 清空指令输入
        else if(R.id.imgv_clear_prompt == viewId)
        {
            // In mode 2 an empty prompt counts as no input, so this disables the generate button.
            mPromptEt.setText("");
            updateGenerateButtonEnable();
        }
        // 开始生成
        else if(R.id.llayout_generate == viewId)
        {
            // A logged-in user goes straight to the quota check; return skips the login flow
            // below.
            if(UserCache.getInstance().isUserLogin())
            {
                // 检查额度并开始生成
                checkQuotaAndStartGenerate();
                return;
            }

            // 设置登录返回标志位
            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_EXECUTE_AI_BACKGROUND_WITH_CUSTOM);
            // The flag set above lets onEventReceive tell that this login came from the generate
            // tap on this screen.
            StartUtil.startLoginActivity(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Views are looked up first because the listeners and selection states below depend on
        // them.
        setContentView(R.layout.activity_ai_background_custom);

        mTopBarLayout = findViewById(R.id.clayout_topbar);
        mInputRefImageLayout = findViewById(R.id.llayout_input_ref_image);
        mSelectRefImageImgView = findViewById(R.id.imgv_select_ref_image);
        mUploadRefImageImgView1 = findViewById(R.id.imgv_upload_ref_image1);
        mUploadRefImageImgView2 = findViewById(R.id.imgv_upload_ref_image2);
        mUploadRefImageDescTxtView = findViewById(R.id.txt_upload_ref_image_desc);
        mPreviewRefImageImgView = findViewById(R.id.imgv_preview_ref_image);
        mInputPromptLayout = findViewById(R.id.llayout_input_prompt);
        mSelectPromptImgView = findViewById(R.id.imgv_select_prompt);
        mPromptEt = findViewById(R.id.et_prompt);
        mClearPromptImgView = findViewById(R.id.imgv_clear_prompt);
        mGenerateLayout = findViewById(R.id.llayout_generate);
        mGenerateQuotaTxtView = findViewById(R.id.txt_generate_quota);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mInputRefImageLayout.setOnClickListener(this);
        mUploadRefImageImgView1.setOnClickListener(this);
        mUploadRefImageImgView2.setOnClickListener(this);
        mInputPromptLayout.setOnClickListener(this);
        mClearPromptImgView.setOnClickListener(this);
        mGenerateLayout.setOnClickListener(this);
        mPromptEt.setOnFocusChangeListener(this);
        mPromptEt.addTextChangedListener(this);

        mTopBarLayout.setElevation(ScreenUtil.dp2px(2.0F));
        // Starts in reference-image mode with that area selected; generate stays disabled until a
        // reference or prompt exists.
        mCurrentMode = 1;
        mInputRefImageLayout.setSelected(true);
        mSelectRefImageImgView.setSelected(true);
        mGenerateLayout.setEnabled(false);

        // Reset to the defaults first, then taken from the Intent extras, which also default to
        // 1200 when absent.
        mTargetWidth = 1200;
        mTargetHeight = 1200;
        if(null != getIntent())
        {
            mTargetWidth = getIntent().getIntExtra("EXTRA_WIDTH", 1200);
            mTargetHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 1200);
        }

        // 获取抠图后的图层信息
        Bitmap mattingBitmap = MattingManager.getInstance().getMattingBitmap();
        if(mattingBitmap != null)
        {
            // Each staged value is read only when the manager returns non-null; otherwise the
            // field stays null.
            mMattingInputBitmap = Bitmap.createBitmap(mattingBitmap);
        }
        mMattingInputBitmapHasAlpha = MattingManager.getInstance().getMattingBitmapHasAlpha();

        MattingResult mattingResultInfo = MattingManager.getInstance().getMattingResultInfo();
        if (mattingResultInfo != null) {
            // The field gets clone() of the stored result, not the manager's object.
            mMattingResultInfo = mattingResultInfo.clone();
        }

        // 获取主体图层信息
        Bitmap subjectBitmap = AIBackgroundManager.getInstance().getSubjectBitmap();
        if(subjectBitmap != null)
        {
            mSubjectBitmap = Bitmap.createBitmap(subjectBitmap);
        }

        android.graphics.Rect srcRt = AIBackgroundManager.getInstance().getSubjectRt();
        float rotate = AIBackgroundManager.getInstance().getSubjectRotate();
        // The rotation is copied only together with the rect.
        if (srcRt != null) {
            mSubjectRt = new android.graphics.Rect(srcRt);
            mSubjectRotate = rotate;
        }

        // The quota label changes only when ACTION_USER_INFO_CHANGED reaches onEventReceive;
        // nothing here sets it.
        if(UserCache.getInstance().isUserLogin())
        {
            // 更新下用户信息，获取最新的额度信息
            UserCache.getInstance().updateUserInfo();
        }
    }

    @Override
    protected boolean isHandleStateBar()
    {
        // Asks the base activity to handle the status bar, using the color below.
        return true;
    }

    @Override
    protected int getStateBarColor()
    {
        return Color.WHITE;
    }

    @Override
    public void onEventReceive(int eventId, Intent intent)
    {
        super.onEventReceive(eventId, intent);

        switch (eventId)
        {
            // Success, failure and cancel all clear the flag, so a later login elsewhere won't
            // start generation here; only a successful login continues.
            case ReceiverAction.ACTION_USER_LOGIN:
            case ReceiverAction.ACTION_USER_LOGIN_FAILED:
            case ReceiverAction.ACTION_USER_LOGIN_CANCEL:
            {
                // 登录事件
                int resultFlag = LoginManager.getInstance().getLoginResultFlag();
                if(LoginManager.RESULT_FLAG_EXECUTE_AI_BACKGROUND_WITH_CUSTOM == resultFlag)
                {
                    if(eventId == ReceiverAction.ACTION_USER_LOGIN)
                    {
                        // 检查额度并开始生成
                        checkQuotaAndStartGenerate();
                    }
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                }
            }
            break;

            // Lets other screens close this one by broadcasting this action.
            case ReceiverAction.ACTION_FINISH_AI_BACKGROUND_CUSTOM_ACTIVITY:
            {
                // 关闭页面
                finish();
            }
            break;

            // Refreshes the quota label whenever user info changes, including after the update
            // requested in onCreate.
            case ReceiverAction.ACTION_USER_INFO_CHANGED:
            {
                // 更新用户信息
                updateGenerateButtonText();
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if(v == mPromptEt)
        {
            if(hasFocus)
            {
                // Focusing the prompt field switches to mode 2; losing focus does not switch back.
                mCurrentMode = 2;
                mInputRefImageLayout.setSelected(false);
                mSelectRefImageImgView.setSelected(false);
                mInputPromptLayout.setSelected(true);
                mSelectPromptImgView.setSelected(true);
                updateGenerateButtonEnable();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Every edit recomputes the button state, though only mode 2 depends on the text.
        updateGenerateButtonEnable();
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    /**
     * 上传参考图使用本地图库
     */
    private void uploadReferenceImageImpl()
    {
        // 进入图库选图片
        PhotoPickerActivity.launchActivityForResult(this,
                Const.REQUEST_CODE_GET_AI_BACKGROUND_REFERENCE_IMAGE,
                0,
                false,
                0,
                "");
    }

    private void updateGenerateButtonEnable()
    {
        // Any mode other than 1 or 2 leaves the button disabled.
        boolean enabled = false;

        // 参考图
        if(1 == mCurrentMode)
        {
            enabled = mReferenceBitmap != null;
        }
        // 指令
        else if(2 == mCurrentMode)
        {
            // TextUtils.isEmpty checks length only, so a prompt of just spaces still enables
            // generation.
            enabled = !TextUtils.isEmpty(mPromptEt.getText());
        }

        mGenerateLayout.setEnabled(enabled);
    }

    private void updateGenerateButtonText()
    {
        if(UserCache.getInstance().isUserLogin())
        {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            int remainNum = 0;
            if(userInfo != null)
            {
                // VIP users are counted by aiRemainTimes, others by fileDownload; missing user
                // info counts as 0.
                remainNum = UserCache.getInstance().isVip() ? userInfo.aiRemainTimes : userInfo.fileDownload;
            }

            // The count is shown only to non-VIP users, e.g. fileDownload = 3 shows
            // remaining_num_format filled with 3.
            if(!UserCache.getInstance().isVip())
            {
                mGenerateQuotaTxtView.setVisibility(View.VISIBLE);
                mGenerateQuotaTxtView.setText(String.format(getString(R.string.remaining_num_format), remainNum));
            }
            else
            {
                mGenerateQuotaTxtView.setVisibility(View.GONE);
            }
        }
        else
        {
            // Logged-out users see no quota label.
            mGenerateQuotaTxtView.setVisibility(View.GONE);
        }
    }

    private void checkQuotaAndStartGenerate()
    {
        // 检查额度
        int remainNum = 0;
        // Picks the quota the same way as updateGenerateButtonText, so the label and this check
        // agree.
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if(userInfo != null)
        {
            remainNum = UserCache.getInstance().isVip() ? userInfo.aiRemainTimes : userInfo.fileDownload;
        }
        // 额度用完
        if(!UserCache.getInstance().isVip()
                && remainNum <= 0)
        {
            // A non-VIP with 0 or fewer uses left, or with no user info, sees the quota dialog;
            // VIP users pass whatever aiRemainTimes holds.
            AIQuotaPromptDialog.showDialog(getSupportFragmentManager());
            return;
        }

        // Only the current mode's input is sent and the other stays null, e.g. in mode 2 a
        // reference photo picked earlier is not passed.
        Bitmap refImageBitmap = null;
        String prompt = null;
        if(1 == mCurrentMode)
        {
            // 参考图
            refImageBitmap = mReferenceBitmap;
        }
        else if(2 == mCurrentMode)
        {
            // 指令
            prompt = mPromptEt.getText().toString();
        }

        // Covers reaching here, for example after login, while the current mode has no input:
        // nothing starts and no message is shown.
        if(refImageBitmap == null
                && TextUtils.isEmpty(prompt))
        {
            return;
        }

        // Hands over the size, subject and matting data kept by this screen, plus the chosen
        // reference or prompt; this activity stays open and can be closed by the finish broadcast.
        AIBackgroundMakeActivity.launchActivity(this,
                mTargetWidth,
                mTargetHeight,
                mSubjectBitmap,
                mSubjectRt,
                mSubjectRotate,
                "",
                0L,
                refImageBitmap,
                prompt,
                null,
                mMattingInputBitmap,
                mMattingInputBitmapHasAlpha,
                mMattingResultInfo);
    }
}
