/*
 * Runs one writing request or shows a saved result, and the mode is chosen by the EXTRA_USE_MODE
 * extra. In generate mode, checkAndDoWriting checks the quota and sends the prompt through
 * AIWritingManager. The text comes back in onGetAIWritingContent and is typed out one character at
 * a time by a Handler loop. onAIWritingCompleted then reveals share and copy, saves a record, and
 * lowers the in-memory quota for non-VIP users. In preview mode nothing is requested, and onResume
 * puts the passed text into the result box. mHasDoRestore allows at most one request per instance,
 * even when onCreate and a login event both reach checkAndDoWriting.
 */
package com.elrebex.base.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.manager.AIWritingManager;
import com.elrebex.base.model.AIWritingConfig;
import com.elrebex.base.model.AIWritingRecord;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.AIWritingShareDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;

import java.util.UUID;

public class AIWritingGenerateActivity extends BaseFragmentActivity implements View.OnClickListener, AIWritingManager.OnAIWritingListener {
    public static final int MODE_GENERATE = 0;
    public static final int MODE_PREVIEW = 1;

    /**
     * View fields are assigned in onCreate. The typing and completion callbacks use them, so those
     * callbacks must not run before onCreate.
     */
    private ConstraintLayout mTopBarLayout;
    private ImageView mFeedbackImgView;
    private ImageView mIconImgView;
    private TextView mNameTxtView;
    private TextView mKeywordTxtView;
    private EditText mResultTextEt;
    private LinearLayout mShareAndCopyLayout;

    private int mMode = MODE_GENERATE;
    private AIWritingConfig mConfigInfo;
    private String mKeyword;
    private String mPrompt;
    /**
     * Holds the full generated or previewed text. Share and copy read it, so they work on the
     * whole text even while typing is still in progress.
     */
    private String mResultText;

    /**
     * Created in onCreate on the UI thread, so every typing step posted to it touches the views on
     * that thread.
     */
    private Handler mMainHandler;
    /**
     * Number of characters currently shown. It starts at 0 in onCreate and only grows.
     */
    private int mTypingCharIndex;

    /**
     * Set only after doAIWriting is called, so any later checkAndDoWriting call still checks the
     * quota but sends no request.
     */
    private boolean mHasDoRestore = false;

    /**
     * Returns without starting anything when the prompt is empty, so a caller with no prompt sees
     * no screen and gets no error.
     */
    public static void launchActivityForGenerate(Context context, int configId, String keyword, String prompt) {
        if (TextUtils.isEmpty(prompt)) {
            return;
        }

        Intent intent = new Intent(context, AIWritingGenerateActivity.class);
        intent.putExtra("EXTRA_USE_MODE", MODE_GENERATE);
        intent.putExtra("EXTRA_AI_WRITING_CONFIG_ID", configId);
        intent.putExtra("EXTRA_AI_WRITING_KEYWORD", keyword);
        intent.putExtra("EXTRA_AI_WRITING_PROMPT", prompt);
        context.startActivity(intent);
    }

    /**
     * Preview needs no prompt. The result text is required instead, and an empty one opens
     * nothing.
     */
    public static void launchActivityForPreview(Context context, int configId, String keyword, String resultContent) {
        if (TextUtils.isEmpty(resultContent)) {
            return;
        }

        Intent intent = new Intent(context, AIWritingGenerateActivity.class);
        intent.putExtra("EXTRA_USE_MODE", MODE_PREVIEW);
        intent.putExtra("EXTRA_AI_WRITING_CONFIG_ID", configId);
        intent.putExtra("EXTRA_AI_WRITING_KEYWORD", keyword);
        intent.putExtra("EXTRA_AI_WRITING_RESULT_CONTENT", resultContent);
        context.startActivity(intent);
    }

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
        setContentView(R.layout.activity_ai_writing_generate);

        mTopBarLayout = (ConstraintLayout) findViewById(R.id.clayout_topbar);
        mFeedbackImgView = (ImageView) findViewById(R.id.imgv_feedback);
        mIconImgView = (ImageView) findViewById(R.id.imgv_icon);
        mNameTxtView = (TextView) findViewById(R.id.txt_name);
        mKeywordTxtView = (TextView) findViewById(R.id.txt_keyword);
        mResultTextEt = (EditText) findViewById(R.id.et_result_text);
        mShareAndCopyLayout = (LinearLayout) findViewById(R.id.llayout_share_and_copy);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mFeedbackImgView.setOnClickListener(this);
        findViewById(R.id.llayout_share).setOnClickListener(this);
        findViewById(R.id.llayout_copy).setOnClickListener(this);

        mTopBarLayout.setElevation(ScreenUtil.dp2px(2.0f));

        // Defaults are reset before the intent is read. A missing config id becomes -1, and
        // getStringExtra gives null for absent keys, so in generate mode mResultText is null until
        // content arrives.
        mMode = MODE_GENERATE;
        mConfigInfo = null;
        mKeyword = "";
        mPrompt = "";
        mResultText = "";
        if (getIntent() != null) {
            mMode = getIntent().getIntExtra("EXTRA_USE_MODE", MODE_GENERATE);
            int configId = getIntent().getIntExtra("EXTRA_AI_WRITING_CONFIG_ID", -1);
            mConfigInfo = AIWritingManager.getInstance().getConfigById(this, configId);
            mKeyword = getIntent().getStringExtra("EXTRA_AI_WRITING_KEYWORD");
            mPrompt = getIntent().getStringExtra("EXTRA_AI_WRITING_PROMPT");
            mResultText = getIntent().getStringExtra("EXTRA_AI_WRITING_RESULT_CONTENT");
        }

        if (mConfigInfo != null) {
            Bitmap bitmap = mConfigInfo.icon;
            if (bitmap != null) {
                mIconImgView.setImageBitmap(bitmap);
            }

            if (!TextUtils.isEmpty(mConfigInfo.name)) {
                mNameTxtView.setText(mConfigInfo.name);
            }
        }

        mKeywordTxtView.setText(mKeyword);

        // Not focusable and with its cursor hidden, so the user cannot type into the result while
        // it is being typed out.
        mResultTextEt.setFocusable(false);
        mResultTextEt.setClickable(true);
        mResultTextEt.setCursorVisible(false);

        mMainHandler = new Handler();
        mTypingCharIndex = 0;

        // When no user is logged in, nothing is requested yet; in generate mode the request starts
        // from the ACTION_USER_LOGIN event instead. Preview text is filled in by onResume, not
        // here.
        if (!UserCache.getInstance().isUserLogin()) {
            StartUtil.startLoginActivity(this);
        } else if (mMode == MODE_GENERATE) {
            checkAndDoWriting();
        }
    }

    @Override
    public void onEventReceive(int what, Intent intent) {
        super.onEventReceive(what, intent);
        // In generate mode, event 0 runs the quota check and writing again. mHasDoRestore stops a
        // second request if writing has already started.
        if (what == ReceiverAction.ACTION_USER_LOGIN) {
            if (mMode == MODE_GENERATE) {
                checkAndDoWriting();
            }
        } else if (what == ReceiverAction.ACTION_USER_LOGIN_FAILED || what == ReceiverAction.ACTION_USER_LOGIN_CANCEL) {
            finish();
        }
    }

    @Override
    public void onGetAIWritingContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            mResultText = content;

            // 逐字显示生成结果
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The <= lets the last step show the full text. After that the runnable does
                    // not post itself again, so the loop ends.
                    if (mTypingCharIndex <= mResultText.length()) {
                        mResultTextEt.setText(mResultText.substring(0, mTypingCharIndex));
                        mResultTextEt.setSelection(mTypingCharIndex);
                        mTypingCharIndex++;
                        mMainHandler.postDelayed(this, 100);
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onAIWritingCompleted(int errorCode) {
        mFeedbackImgView.setVisibility(View.VISIBLE);
        mShareAndCopyLayout.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(mResultText)) {
            // 创作完成之后需要记录创作记录
            String id = UUID.randomUUID().toString();
            AIWritingRecord record = new AIWritingRecord(id, UserCache.getInstance().getUserId(), mConfigInfo.configId,
                    mConfigInfo.name, mKeyword, mPrompt, mResultText);
            record.saveToDB();

            // 非VIP用户每成功生成一次，扣减一次创作配额
            if (!UserCache.getInstance().isVip()) {
                UserInfo userInfo = UserCache.getInstance().getUserInfo();
                int quota = userInfo != null ? userInfo.getCreationQuota() : 0;
                if (quota > 0) {
                    quota -= 1;
                    if (userInfo != null) {
                        userInfo.setCreationQuota(quota);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.llayout_share == id) {
            AIWritingShareDialog.showDialog(getSupportFragmentManager(), mResultText);
        } else if (R.id.llayout_copy == id) {
            // Copies the whole result only when there is text, and shows the copy-succeeded toast
            // only in that case.
            if (!TextUtils.isEmpty(mResultText)) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", mResultText);
                clipboard.setPrimaryClip(clip);
                ToastUtil.showShort(R.string.copy_succeed);
            }
        } else if (R.id.imgv_feedback == id) {
            feedbackImpl();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserCache.getInstance().isUserLogin()) {
            if (MODE_PREVIEW == mMode) {
                if (TextUtils.isEmpty(mResultText)) {
                    return;
                }

                mShareAndCopyLayout.setVisibility(View.VISIBLE);
                mResultTextEt.setText(mResultText);
            }
        }
    }

    /**
     * The quota is checked before the prompt, so a non-VIP user with 0 quota is sent to the VIP
     * page and this screen closes even when a prompt exists. VIP users skip the quota check
     * entirely.
     */
    private void checkAndDoWriting() {
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        int quota = userInfo != null ? userInfo.getCreationQuota() : 0;
        if (!UserCache.getInstance().isVip() && quota <= 0) {
            ToastUtil.showShort(R.string.no_quota);
            StartUtil.startVipActivity(this, "vippage_ai_writing");
            finish();
            return;
        }

        if (TextUtils.isEmpty(mPrompt)) {
            return;
        }

        if (!mHasDoRestore) {
            // Share and copy are hidden and a readying message is shown until onAIWritingCompleted
            // makes them visible again.
            mShareAndCopyLayout.setVisibility(View.INVISIBLE);
            mResultTextEt.setText(R.string.ai_writing_readying);
            AIWritingManager.getInstance().doAIWriting(mPrompt, this);
            mHasDoRestore = true;
        }
    }

    @Override
    protected void onDestroy() {
        if (mMainHandler != null) {
            // Drops any pending typing steps, so the loop does not keep touching views after the
            // screen is destroyed.
            mMainHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void feedbackImpl() {
        FeedbackActivity.launchActivity(this);
    }
}
