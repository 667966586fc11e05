/*
 * Shows a single text field for editing one profile value and returns the edited text to the
 * caller. launchActivity passes the request code and old text as extras, and the same request code
 * serves as the startActivityForResult code. initData reads those extras to set the hint, the line
 * limit and sometimes the title. The confirm action returns the text under CONTENT_KEY with
 * RESULT_OK.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrebex.base.R;
import com.elrebex.base.ui.TitleBar;

public class EditPersonalDataActivity extends BaseFragmentActivity {
    /**
     * 昵称
     */
    public static final int REQUEST_CODE_NICK_NAME = 0;
    /**
     * 个人介绍
     */
    public static final int REQUEST_CODE_INTRODUCE = 1;

    /**
     * 修改邀请码
     */
    public static final int REQUEST_CODE_INVITE_CODE = 2;

    public static final String CONTENT_KEY = "CONTENT_KEY";

    private EditText editText;
    private TitleBar titleBar;

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing request code falls back to the nickname mode; an unknown code keeps the
            // old text but sets no hint or line limit.
            int requestCode = intent.getIntExtra("requestCode", REQUEST_CODE_NICK_NAME);
            String content = intent.getStringExtra("oldContent");
            editText.setText(content);
            switch (requestCode) {
                case REQUEST_CODE_NICK_NAME:
                    editText.setMaxLines(1);
                    editText.setHint(R.string.personal_edit_nick_name);
                    break;
                case REQUEST_CODE_INTRODUCE:
                    editText.setMaxLines(2);
                    editText.setHint(R.string.personal_edit_introduce);
                    break;
                case REQUEST_CODE_INVITE_CODE:
                    // Only the invite-code mode changes the title bar text.
                    editText.setMaxLines(1);
                    editText.setHint(R.string.personal_edit_invite_code);
                    titleBar.setTitle(R.string.invite_code);
                    break;
            }
        }
    }

    /**
     * Must run before initData, which uses editText and titleBar.
     */
    private void initView() {
        editText = findViewById(R.id.etEdit);

        titleBar = findViewById(R.id.titleBar);
        titleBar.setTvRightText(getString(R.string.confirm));
        titleBar.setOnRightTextViewOnClickListener(view -> {
            Intent resultIntent = new Intent();
            // The text is returned exactly as typed, possibly empty; backing out finishes without
            // RESULT_OK and without data.
            resultIntent.putExtra(CONTENT_KEY, editText.getText().toString());
            setResult(RESULT_OK, resultIntent);
            finish();
        });
    }

    public static void launchActivity(Activity activity, int requestCode, String oldContent) {
        Intent intent = new Intent(activity, EditPersonalDataActivity.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("oldContent", oldContent);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_personal_data);

        initView();
        initData();
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }
}
