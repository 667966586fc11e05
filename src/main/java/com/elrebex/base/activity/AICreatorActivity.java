/*
 * Screen that gathers the AI creation entry points: photo filter, painting, background replacement
 * and writing sections, each shown or hidden by app config, except writing, which is always hidden
 * here. Every tap goes through one debounced onClick that launches other activities. When login is
 * needed first, it stores a login result flag so onEventReceive can resume the pending action once
 * a login event arrives. The painting and writing generate buttons are enabled only while their
 * prompt is non-empty, and painting generation checks the cached user's quota first. A global
 * layout listener either scrolls once to the section named by the launch extra or, while the
 * visible frame is shorter than the screen, scrolls the focused prompt into view.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.manager.AIWritingManager;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.AIQuotaPromptDialog;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.ui.popupWindow.AICreatorPolicyWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;

public class AICreatorActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * 两次点击按钮之间的点击间隔不能少于500毫秒
     */
    private final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * 最后一次点击的时间
     */
    private long mViewLastClickTime;
    private ConstraintLayout mAIFilterLayout;
    private ConstraintLayout mPaintingContentLayout;
    private ConstraintLayout mBackgroundContentLayout;
    private ConstraintLayout mWritingContentLayout;
    private EditText mPaintingPromptEt;
    private EditText mWritingPromptEt;
    private ScrollView mContentScrollView;
    private LinearLayout mGenPaintingLayout;
    private LinearLayout mGenWritingLayout;
    private TextView mPaintingQuotaTxtView;
    private TextView mWritingQuotaTxtView;
    /**
     * Stays null unless checkAndShowPolicyWindow runs; the dismiss listener reads this field to
     * learn whether the user agreed.
     */
    private AICreatorPolicyWindow mPolicyWindow = null;

    /**
     * Reads the preference with a default of true, so the window appears until that preference
     * holds false. The window can be cancelled with the back key but not by touching outside it.
     */
    private void checkAndShowPolicyWindow() {
        boolean needShowDialog = PreferenceUtil.getBoolean("PREF_NEED_AI_CREATOR_POLICY_POPUPWINDOW", true);
        if (!needShowDialog) {
            return;
        }

        mPolicyWindow = new AICreatorPolicyWindow(this);
        mPolicyWindow.setCancelable(true);
        mPolicyWindow.setCanceledOnTouchOutside(false);
        mPolicyWindow.show();

        // Registered after show(); the agree flag is read only at dismiss time. Any dismissal
        // without agreement, including back-key cancel, closes the whole activity, so the screen
        // cannot be used without agreeing.
        mPolicyWindow.setOnDismissListener(dialog -> {
            boolean agreeFlag = mPolicyWindow.getAgreeFlag();
            if (!agreeFlag) {
                finish();
            }
        });
    }

    /**
     * VIP users are measured by aiRemainTimes, others by fileDownload; a null userInfo leaves the
     * quota at 0. Only non-VIP users are blocked. For example, a non-VIP with fileDownload 0 gets
     * the quota dialog, while a VIP with aiRemainTimes 0 still starts painting.
     */
    private void checkQuotaAndStartAIPainting() {
        // 设置剩余的生成次数
        int remainQuota = 0;
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo != null) {
            if (UserCache.getInstance().isVip()) {
                remainQuota = userInfo.aiRemainTimes;
            } else {
                remainQuota = userInfo.fileDownload;
            }
        }

        // 如果不是VIP并且余额不足的话，直接显示限制弹窗
        if (!UserCache.getInstance().isVip() && remainQuota <= 0) {
            AIQuotaPromptDialog.showDialog(getSupportFragmentManager());
        } else {
            // Passes the current painting prompt text; the remaining arguments are fixed values.
            AIPaintingMakeActivity.launchActivityForMake(this, 1,
                    mPaintingPromptEt.getText().toString(), null, 2, 100, 1.0f);
        }
    }

    /**
     * The funcType goes under EXTRA_DATAS and is read in onCreate to choose which section to
     * scroll to on the first layout pass. Values 24, 18, 23 and 19 are recognized; any other value
     * scrolls nowhere.
     */
    public static void launchActivity(Context context, int funcType) {
        Intent intent = new Intent(context, AICreatorActivity.class);
        intent.putExtra("EXTRA_DATAS", funcType);
        context.startActivity(intent);
    }

    /**
     * Without the extra, onCreate reads -1 and does no initial scroll.
     */
    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, AICreatorActivity.class);
        context.startActivity(intent);
    }

    /**
     * The painting label uses the same VIP/non-VIP quota choice as checkQuotaAndStartAIPainting,
     * while the writing label shows getCreationQuota(). Labels show only for a logged-in non-VIP
     * and are hidden otherwise. This runs only on ACTION_USER_INFO_CHANGED, so until then the
     * labels keep their layout visibility.
     */
    private void updateGenerateQuota() {
        // 刷新生成次数
        if (UserCache.getInstance().isUserLogin()) {
            // 设置剩余的生成次数
            int remainQuota = 0;
            int generateQuota = 0;
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            if (userInfo != null) {
                if (UserCache.getInstance().isVip()) {
                    remainQuota = userInfo.aiRemainTimes;
                } else {
                    remainQuota = userInfo.fileDownload;
                }
                generateQuota = userInfo.getCreationQuota();
            }

            // 非VIP才显示剩余的使用次数
            if (!UserCache.getInstance().isVip()) {
                mPaintingQuotaTxtView.setVisibility(View.VISIBLE);
                mPaintingQuotaTxtView.setText(String.format(getString(R.string.remaining_num_format), remainQuota));
                mWritingQuotaTxtView.setVisibility(View.VISIBLE);
                mWritingQuotaTxtView.setText(String.format(getString(R.string.remaining_num_format), generateQuota));
            } else {
                mPaintingQuotaTxtView.setVisibility(View.GONE);
                mWritingQuotaTxtView.setVisibility(View.GONE);
            }
        } else {
            mPaintingQuotaTxtView.setVisibility(View.GONE);
            mWritingQuotaTxtView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One shared debounce covers every view, and only accepted clicks update the timestamp.
        // For example, clicks at 1000 ms, 1400 ms and 1500 ms give accepted, ignored (400 < 500),
        // then accepted (500 is not below 500).
        long nowTime = System.currentTimeMillis();
        if (nowTime - mViewLastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        mViewLastClickTime = nowTime;

        int viewId = v.getId();
        if (R.id.imgv_back == viewId) {
            finish();
        } else if (R.id.imgv_records == viewId) {
            if (!UserCache.getInstance().isUserLogin()) {
                // The flag is set before login starts so that onEventReceive opens the records
                // list after a successful login.
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_AI_CREATOR_RECORD_ACTIVITY);
                StartUtil.startLoginActivity(this);
            } else {
                AICreationRecordListActivity.launchActivity(this, 0);
            }
        } else if (R.id.txt_filter_upload_photo == viewId) {
            // 上传图片
            FunctionManager.getInstance().executeFunction(this, 24);
        } else if (R.id.txt_backround_upload_photo == viewId) {
            // 上传图片
            FunctionManager.getInstance().executeFunction(this, 23);
        } else if (R.id.txt_painting_random_prompt == viewId) {
            // 获取随机的提示语
            String prompt = AIPaintingManager.getInstance().getRandomPrompt(this);
            // An empty random prompt leaves the current text unchanged.
            if (!TextUtils.isEmpty(prompt)) {
                mPaintingPromptEt.setText(prompt);
            }
        } else if (R.id.txt_painting_clear_prompt == viewId) {
            // Clearing the text fires the TextWatcher, which disables the generate button and
            // resets its background.
            mPaintingPromptEt.setText("");
        } else if (R.id.txt_advanced_painting == viewId || R.id.txt_painting_inspiration == viewId) {
            // AI绘画
            int defaultSize = 0;
            // AI智能
            if (R.id.txt_painting_inspiration == viewId) {
                defaultSize = 1;
            }
            AIPaintingAdvancedActivity.launchActivity(this, defaultSize, mPaintingPromptEt.getText().toString());
        } else if (R.id.llayout_generate_painting == viewId) {
            // 生成图片
            if (UserCache.getInstance().isUserLogin()) {
                // This branch is normally reached only with a non-empty prompt, because a disabled
                // view does not deliver clicks.
                checkQuotaAndStartAIPainting();
            } else {
                // The flag lets onEventReceive call checkQuotaAndStartAIPainting after a
                // successful login without a second tap.
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_EXECUTE_AI_PAINTING_DIRECT);
                StartUtil.startLoginActivity(this);
            }
        } else if (R.id.txt_copywriting_random_prompt == viewId) {
            // 获取随机的提示语
            String prompt = AIWritingManager.getInstance().getRandomPrompt(this);
            if (!TextUtils.isEmpty(prompt)) {
                mWritingPromptEt.setText(prompt);
            }
        } else if (R.id.txt_copywriting_clear_prompt == viewId) {
            mWritingPromptEt.setText("");
        } else if (R.id.txt_advanced_writing == viewId) {
            // 高级模式
            if (AppUtil.isForeignLocale()) {
                AIWritingAdvancedOverseasActivity.launchActivity(this);
            } else {
                AIWritingAdvancedActivity.launchActivity(this);
            }
        } else if (R.id.llayout_generate_writing == viewId) {
            // 生成AI文案
            String prompt = mWritingPromptEt.getText().toString();
            if (AppUtil.isForeignLocale()) {
                AIWritingGenerateActivity.launchActivityForGenerate(this, 16, prompt, prompt);
            } else {
                AIWritingGenerateActivity.launchActivityForGenerate(this, 8, prompt, prompt);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById lookup, or every lookup returns
        // null.
        setContentView(R.layout.activity_ai_creator);
        mContentScrollView = findViewById(R.id.scrollv_content);
        mAIFilterLayout = findViewById(R.id.clayout_filter_content);
        mPaintingContentLayout = findViewById(R.id.clayout_painting_content);
        mBackgroundContentLayout = findViewById(R.id.clayout_background_content);
        mWritingContentLayout = findViewById(R.id.clayout_copywriting_content);
        mPaintingPromptEt = findViewById(R.id.et_painting_prompt);
        mGenPaintingLayout = findViewById(R.id.llayout_generate_painting);
        mPaintingQuotaTxtView = findViewById(R.id.txt_painting_quota);
        mWritingPromptEt = findViewById(R.id.et_copywriting_prompt);
        mGenWritingLayout = findViewById(R.id.llayout_generate_writing);
        mWritingQuotaTxtView = findViewById(R.id.txt_writing_quota);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_records).setOnClickListener(this);
        findViewById(R.id.txt_filter_upload_photo).setOnClickListener(this);
        findViewById(R.id.txt_painting_random_prompt).setOnClickListener(this);
        findViewById(R.id.txt_painting_clear_prompt).setOnClickListener(this);
        findViewById(R.id.txt_advanced_painting).setOnClickListener(this);
        findViewById(R.id.txt_painting_inspiration).setOnClickListener(this);
        findViewById(R.id.txt_backround_upload_photo).setOnClickListener(this);
        findViewById(R.id.txt_copywriting_random_prompt).setOnClickListener(this);
        findViewById(R.id.txt_copywriting_clear_prompt).setOnClickListener(this);
        findViewById(R.id.txt_advanced_writing).setOnClickListener(this);
        mGenPaintingLayout.setOnClickListener(this);
        mGenWritingLayout.setOnClickListener(this);

        // 初始化默认禁用生成
        mGenPaintingLayout.setEnabled(false);
        mGenWritingLayout.setEnabled(false);

        mPaintingPromptEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled state and background change together. An empty prompt gets
                // bg_rounded_corner_9dp_5; a non-empty one gets _11 here and _13 for writing.
                mGenPaintingLayout.setEnabled(!TextUtils.isEmpty(s.toString()));
                mGenPaintingLayout.setBackgroundResource(TextUtils.isEmpty(s.toString()) ? R.drawable.bg_rounded_corner_9dp_5 : R.drawable.bg_rounded_corner_9dp_11);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mWritingPromptEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mGenWritingLayout.setEnabled(!TextUtils.isEmpty(s.toString()));
                mGenWritingLayout.setBackgroundResource(TextUtils.isEmpty(s.toString()) ? R.drawable.bg_rounded_corner_9dp_5 : R.drawable.bg_rounded_corner_9dp_13);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 根据功能配置进行显示或隐藏
        mAIFilterLayout.setVisibility(AppConfigManager.getInstance().enableAIFilter() ? View.VISIBLE : View.GONE);
        mPaintingContentLayout.setVisibility(AppConfigManager.getInstance().enableAIPainting() ? View.VISIBLE : View.GONE);
        mBackgroundContentLayout.setVisibility(AppConfigManager.getInstance().enableAIBackground() ? View.VISIBLE : View.GONE);
        // The writing section is hidden regardless of config.
        mWritingContentLayout.setVisibility(View.GONE);

        /**
         * 界面初始化完成，显示对应功能的界面
         */
        int[] initFuncType = new int[]{-1};
        if (getIntent() != null) {
            initFuncType[0] = getIntent().getIntExtra("EXTRA_DATAS", -1);
        }

        // 监听界面的高度变化
        final View rootView = getWindow().getDecorView();
        if (rootView != null) {
            // The listener is never removed, so it runs on every layout pass for the life of the
            // activity.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int screenWidth = ScreenUtil.getScreenWidthPx(AICreatorActivity.this);
                    int screenHeight = ScreenUtil.getScreenHeightPx(AICreatorActivity.this);

                    // 获得对应的位置的区域
                    Rect appRect = new Rect();
                    rootView.getWindowVisibleDisplayFrame(appRect);
                    int rootViewHeight = appRect.height();

                    // The first pass with a launch type scrolls to that section's top and then
                    // resets to -1, even for unrecognized values. Every later pass takes the
                    // keyboard branch instead.
                    if (initFuncType[0] != -1) {
                        if (24 == initFuncType[0]) {
                            // 显示AI滤镜模块
                            mContentScrollView.scrollTo(0, mAIFilterLayout.getTop());
                        } else if (18 == initFuncType[0]) {
                            // 显示AI画图模块
                            mContentScrollView.scrollTo(0, mPaintingContentLayout.getTop());
                        } else if (23 == initFuncType[0]) {
                            // 显示AI换背景模块
                            mContentScrollView.scrollTo(0, mBackgroundContentLayout.getTop());
                        } else if (19 == initFuncType[0]) {
                            // 显示AI写作模块
                            mContentScrollView.scrollTo(0, mWritingContentLayout.getTop());
                        }
                        initFuncType[0] = -1;
                    } else {
                        // 没有特殊需求，当键盘弹出时，滚动使获得焦点的输入控件可见
                        if (rootViewHeight < screenHeight) {
                            int scrollOffset = 0;
                            if (mPaintingPromptEt.hasFocus()) {
                                // The offset is the hidden height plus 72dp. For example, a 2400
                                // px screen with a 1500 px visible frame at density 3 gives 900 +
                                // 216 = 1116.
                                scrollOffset = (screenHeight - rootViewHeight) + ScreenUtil.dp2px(72);
                            } else if (mWritingPromptEt.hasFocus()) {
                                // 获得输入框实际的高度
                                int editHeight = (screenWidth - ScreenUtil.dp2px(32)) * 1125 / 1029 + ScreenUtil.dp2px(93);
                                scrollOffset = (screenHeight - rootViewHeight) + editHeight;
                            }
                            // Only scrolls forward. If the user has already scrolled past the
                            // offset, the position is left alone.
                            if (scrollOffset > 0 && mContentScrollView.getScrollY() < scrollOffset) {
                                mContentScrollView.scrollTo(0, scrollOffset);
                            }
                        }
                    }
                }
            });
        }

        // 只有国内版本的oppo渠道显示
        if (!BaseApplication.getDefaultApplication().isOverseasVersion() && BaseApplication.getDefaultApplication().getChannelName().startsWith("oppo")) {
            checkAndShowPolicyWindow();
        }
    }

    @Override
    public void onEventReceive(int eventCode, Intent intent) {
        // The base handling runs before this screen's own handling.
        super.onEventReceive(eventCode, intent);
        if (eventCode == ReceiverAction.ACTION_USER_LOGIN
                || eventCode == ReceiverAction.ACTION_USER_LOGIN_FAILED
                || eventCode == ReceiverAction.ACTION_USER_LOGIN_CANCEL) {
            // Success, failure and cancel all clear the flag, but only success resumes the pending
            // action. Flags other than these two are left for other screens to consume.
            int loginResultFlag = LoginManager.getInstance().getLoginResultFlag();
            if (LoginManager.RESULT_FLAG_AI_CREATOR_RECORD_ACTIVITY == loginResultFlag) {
                if (eventCode == ReceiverAction.ACTION_USER_LOGIN) {
                    AICreationRecordListActivity.launchActivity(this, 0);
                }
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
            } else if (LoginManager.RESULT_FLAG_EXECUTE_AI_PAINTING_DIRECT == loginResultFlag) {
                if (eventCode == ReceiverAction.ACTION_USER_LOGIN) {
                    checkQuotaAndStartAIPainting();
                }
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
            }
        } else if (eventCode == ReceiverAction.ACTION_USER_INFO_CHANGED) {
            // 更新生成图片次数
            updateGenerateQuota();
        } else if (eventCode == ReceiverAction.ACTION_SHOW_VIP_INVITE_WINDOW) {
            // 显示充值提醒界面
            if (BaseApplication.getDefaultApplication().getTopActivity() == this) {
                VipInviteDialog.showDialog(getSupportFragmentManager());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到前台都去更新用户信息
        if (UserCache.getInstance().isUserLogin()) {
            // Runs on every return to the foreground, but only for logged-in users; the labels
            // change only when ACTION_USER_INFO_CHANGED arrives in onEventReceive.
            UserCache.getInstance().updateUserInfo();
        }
    }

    @Override
    protected int getStateBarColor() {
        return Color.BLACK;
    }

    @Override
    protected boolean isHandleStateBar() {
        // Returning true opts this screen into the base class's status bar handling with the black
        // color above.
        return true;
    }
}
