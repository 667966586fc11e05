/*
 * Collects a keyword, an optional length and an optional style for one writing config, formats
 * them into a prompt, and opens the generate screen with it. A TextWatcher keeps the generate
 * button disabled while the keyword is empty. The style adapter reports clicks back through
 * onAIWritingStyleItemClick into mSelectedStyleName. onGenerateClick checks the quota before
 * building the prompt, and onResume refreshes the remaining-count label so it reflects any change
 * made while generating.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.adapter.AIWritingStyleListAdapter;
import com.elrebex.base.manager.AIWritingManager;
import com.elrebex.base.model.AIWritingConfig;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;

import java.util.List;

public class AIWritingSettingActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher, AIWritingStyleListAdapter.OnAIWritingStyleClickListener {
    private ConstraintLayout mTopBarLayout;
    private EditText mKeywordEt;
    private EditText mTextNumEt;
    private LinearLayout mStyleTitleLayout;
    private RecyclerView mStyleListRecyView;
    private LinearLayout mGenerateLayout;
    private TextView mRemainingNumTxtView;

    /**
     * Created only when the config has styles; otherwise it stays null and the style views are
     * hidden.
     */
    private AIWritingStyleListAdapter mStyleListAdpater;
    private AIWritingConfig mConfigInfo;
    /**
     * Defaults to the first style in onCreate and changes on each style tap. It stays null when
     * the config has no styles, which switches the prompt to the format without a style.
     */
    private String mSelectedStyleName;

    public static void launchActivity(Context context, int configId) {
        Intent intent = new Intent(context, AIWritingSettingActivity.class);
        intent.putExtra("EXTRA_AI_WRITING_CONFIG_ID", configId);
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
        setContentView(R.layout.activity_ai_writing_setting);

        mTopBarLayout = (ConstraintLayout) findViewById(R.id.clayout_topbar);
        mKeywordEt = (EditText) findViewById(R.id.et_keyword);
        mTextNumEt = (EditText) findViewById(R.id.et_text_num);
        mStyleTitleLayout = (LinearLayout) findViewById(R.id.llayout_style_title);
        mStyleListRecyView = (RecyclerView) findViewById(R.id.recyv_style_list);
        mGenerateLayout = (LinearLayout) findViewById(R.id.llayout_generate);
        mRemainingNumTxtView = (TextView) findViewById(R.id.txt_remaining_num);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_clear_keyword).setOnClickListener(this);
        mGenerateLayout.setOnClickListener(this);

        mKeywordEt.addTextChangedListener(this);

        mTopBarLayout.setElevation(ScreenUtil.dp2px(2.0f));

        // A missing extra gives -1. If getConfigById returns null, the hint and styles are skipped
        // and the prompt stays empty, so generating opens nothing.
        int configId = -1;
        if (getIntent() != null) {
            configId = getIntent().getIntExtra("EXTRA_AI_WRITING_CONFIG_ID", -1);
        }
        mConfigInfo = AIWritingManager.getInstance().getConfigById(this, configId);
        if (mConfigInfo != null) {
            if (!TextUtils.isEmpty(mConfigInfo.keywordHint)) {
                mKeywordEt.setHint(mConfigInfo.keywordHint);
            }

            List<String> styleList = mConfigInfo.styleList;
            if (styleList != null && !styleList.isEmpty()) {
                mStyleTitleLayout.setVisibility(View.VISIBLE);
                mStyleListRecyView.setVisibility(View.VISIBLE);
                mStyleListRecyView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                mStyleListAdpater = new AIWritingStyleListAdapter();
                mStyleListAdpater.setStyleList(mConfigInfo.styleList);
                mStyleListAdpater.setOnAIWritingStyleClickListener(this);
                mStyleListRecyView.setAdapter(mStyleListAdpater);
                // Adds 5 dp on the left and right of each style item, so two neighbours end up 10
                // dp apart and the outer items sit 5 dp from the edges.
                mStyleListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);

                        int space = ScreenUtil.dp2px(5.0f);
                        outRect.set(space, 0, space, 0);
                    }
                });
                // Preselects the first style so a prompt with a style can be built without any
                // tap.
                mSelectedStyleName = mConfigInfo.styleList.get(0);
            } else {
                mStyleTitleLayout.setVisibility(View.GONE);
                mStyleListRecyView.setVisibility(View.GONE);
            }
        }

        // Disabled at start because the keyword box is empty; onTextChanged enables it later.
        mGenerateLayout.setEnabled(false);
    }

    @Override
    public void onEventReceive(int what, Intent intent) {
        super.onEventReceive(what, intent);
        if (what == ReceiverAction.ACTION_SHOW_VIP_INVITE_WINDOW) {
            VipInviteDialog.showDialog(getSupportFragmentManager());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.imgv_clear_keyword == id) {
            // Clearing the box fires onTextChanged, which disables the generate button again.
            mKeywordEt.setText("");
        } else if (R.id.llayout_generate == id) {
            onGenerateClick();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text enables generating, including text made only of spaces.
        mGenerateLayout.setEnabled(!TextUtils.isEmpty(s.toString()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onAIWritingStyleItemClick(String styleName) {
        mSelectedStyleName = styleName;
    }

    private void onGenerateClick() {
        // Unlike the generate screen, a user without quota is sent to the VIP page while this
        // screen stays open with its inputs kept.
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        int quota = userInfo != null ? userInfo.getCreationQuota() : 0;
        if (!UserCache.getInstance().isVip() && quota <= 0) {
            StartUtil.startVipActivity(this, "vippage_ai_writing");
            return;
        }

        int configId = mConfigInfo != null ? mConfigInfo.configId : -1;
        String keyword = mKeywordEt.getText().toString();

        // An empty count means 2000. An entry of 3500 is lowered to 2000, and 500 is used as
        // entered.
        String textNumStr = mTextNumEt.getText().toString();
        final int MAX_TEXT_NUM = 2000;
        int textNum = MAX_TEXT_NUM;
        if (!TextUtils.isEmpty(textNumStr)) {
            textNum = Integer.parseInt(textNumStr);
            if (textNum > MAX_TEXT_NUM) {
                textNum = MAX_TEXT_NUM;
            }
        }

        String prompt = "";
        // The promptFormat must take its arguments in this order: keyword, style, count when a
        // style is selected, or keyword, count when none is.
        if (mConfigInfo != null && !TextUtils.isEmpty(mConfigInfo.promptFormat)) {
            if (!TextUtils.isEmpty(mSelectedStyleName)) {
                prompt = String.format(mConfigInfo.promptFormat, keyword, mSelectedStyleName, textNum);
            } else {
                prompt = String.format(mConfigInfo.promptFormat, keyword, textNum);
            }
        }

        // When no prompt could be built, launchActivityForGenerate ignores the call and nothing
        // opens.
        AIWritingGenerateActivity.launchActivityForGenerate(this, configId, keyword, prompt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // VIP users see no remaining count. Others see the cached quota, or 0 when no UserInfo is
        // cached, refreshed on every return to this screen.
        if (UserCache.getInstance().isVip()) {
            mRemainingNumTxtView.setVisibility(View.GONE);
        } else {
            mRemainingNumTxtView.setVisibility(View.VISIBLE);
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            int quota = userInfo != null ? userInfo.getCreationQuota() : 0;
            mRemainingNumTxtView.setText(String.format(getString(R.string.remaining_num_format), quota));
        }
    }
}
