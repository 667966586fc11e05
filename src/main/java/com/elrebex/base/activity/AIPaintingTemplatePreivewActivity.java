/*
 * Shows one painting template's preview image, style name and read-only prompt, and lets the user
 * copy the prompt or choose to use the template. Both launchers store the template in the
 * AIPaintingManager singleton rather than the intent, and onCreate reads it back from there. The
 * style name appears only after an asynchronous style-list request finds the template's style id.
 * Choosing "use" returns RESULT_OK with no data, so a caller reads the template from
 * AIPaintingManager.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.model.AIPaintingStyleDetail;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;

public class AIPaintingTemplatePreivewActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView mPreviewImgView;
    private TextView mStyleNameTxtView;
    private EditText mPromptEt;
    private ConstraintLayout mTopBarLayout;

    private AIPaintingTemplateContent mPreviewTemplate;

    /**
     * Starts the preview without expecting a result; a null template starts nothing.
     */
    public static void launchActivity(Context context, AIPaintingTemplateContent templateContent) {
        if (templateContent == null) {
            return;
        }

        Intent intent = new Intent(context, AIPaintingTemplatePreivewActivity.class);
        AIPaintingManager.getInstance().setPreviewTemplate(templateContent);
        context.startActivity(intent);
    }

    /**
     * Used when the caller wants the use/back outcome under requestCode; the template is again
     * passed through AIPaintingManager.
     */
    public static void launchActivityForResult(Activity activity, int requestCode, AIPaintingTemplateContent templateContent) {
        if (templateContent == null) {
            return;
        }

        Intent intent = new Intent(activity, AIPaintingTemplatePreivewActivity.class);
        AIPaintingManager.getInstance().setPreviewTemplate(templateContent);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_painting_template_preview);

        mTopBarLayout = findViewById(R.id.clayout_topbar);
        mPreviewImgView = findViewById(R.id.imgv_preview);
        mStyleNameTxtView = findViewById(R.id.txt_style_name);
        mPromptEt = findViewById(R.id.et_prompt);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_copy).setOnClickListener(this);
        findViewById(R.id.txt_use).setOnClickListener(this);

        mTopBarLayout.setElevation(ScreenUtil.dp2px(2));
        // Not focusable, so the prompt cannot be edited.
        mPromptEt.setFocusable(false);
        mPromptEt.setClickable(true);
        mPromptEt.setCursorVisible(false);

        mPreviewTemplate = AIPaintingManager.getInstance().getPreviewTemplate();
        if (mPreviewTemplate == null) {
            // Without a stored template the screen stays on its layout defaults, and the style
            // request is not made.
            return;
        }

        if (!TextUtils.isEmpty(mPreviewTemplate.imgUrl)) {
            Glide.with(this).load(mPreviewTemplate.imgUrl).into(mPreviewImgView);
        }

        // 拉取风格列表
        Api.getInstance().getAIPaintingStyleList().subscribe(new ApiListener<BaseListResponse<AIPaintingStyleDetail>>() {
            @Override
            public void onResponse(BaseListResponse<AIPaintingStyleDetail> response) {
                if (response != null && response.isSucceed()) {
                    for (AIPaintingStyleDetail styleDetail : response.getResultList().getList()) {
                        // The template's style text is parsed as an integer and compared to each
                        // style id; the loop stops only at a match with a non-empty name, and a
                        // match with an empty name leaves the style label unchanged.
                        if (Integer.parseInt(mPreviewTemplate.style) == styleDetail.styleId) {
                            if (!TextUtils.isEmpty(styleDetail.name)) {
                                mStyleNameTxtView.setVisibility(View.VISIBLE);
                                // style_format receives the style name as its single format
                                // argument.
                                mStyleNameTxtView.setText(String.format(getString(R.string.style_format), styleDetail.name));
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });

        if (!TextUtils.isEmpty(mPreviewTemplate.prompt)) {
            mPromptEt.setText(mPreviewTemplate.prompt);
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

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.imgv_back == viewId) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (R.id.imgv_copy == viewId) {
            // Copies whatever the prompt field shows; an empty prompt copies nothing and shows no
            // toast.
            String prompt = mPromptEt.getText().toString();
            if (!TextUtils.isEmpty(prompt)) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", prompt));
                ToastUtil.showShort(R.string.copy_succeed);
            }
        } else if (R.id.txt_use == viewId) {
            // No data is attached; the caller gets the chosen template from AIPaintingManager's
            // preview template.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
