/*
 * Shows a centered, 317 dp wide dialog asking the user to accept the AI creation service terms,
 * with a clickable link in its text that opens the policy page. Agreeing stores a preference and
 * sets mAgreeFlag to true; cancelling sets it to false, so a caller can read getAgreeFlag after
 * dismissal to learn the choice.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.UrlUtil;

public class AICreatorPolicyWindow extends Dialog implements View.OnClickListener
{
    private View mContentView;
    private TextView mTitleTxtView;
    private TextView mTxtView;
    private boolean mAgreeFlag;

    /**
     * initView must run first because it sets the content view; initConfig then adjusts the window
     * attributes.
     */
    public AICreatorPolicyWindow(Context context)
    {
        super(context);

        initView();

        initConfig();
    }

    private void initConfig()
    {
        // Each new dialog starts out not agreed.
        mAgreeFlag = false;

        Window window = getWindow();
        // If there is no window, the sizing and background setup are skipped.
        if (window == null)
        {
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = window.getAttributes();

        params.width = ScreenUtil.dp2px(317);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    private void initView()
    {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.window_ai_creator_policy, null);

        setContentView(mContentView);

        mTitleTxtView = mContentView.findViewById(R.id.txt_policy_title);
        mTxtView = mContentView.findViewById(R.id.txt_policy_content);

        mContentView.findViewById(R.id.btn_policy_ok).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_policy_cancel).setOnClickListener(this);

        // The span covers the whole bracketed agreement title, draws it blue and underlined, and
        // opens the policy URL with an empty page title.
        SpannableString ssb = new SpannableString("《AI创作服务协议》");
        ssb.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                WebViewActivity.launchActivity(getContext(), "", UrlUtil.getAIMakePolicy(getContext()));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds)
            {
                super.updateDrawState(ds);

                ds.setColor(ConvertUtil.convertColorToInt("#74b5fe"));
                ds.setUnderlineText(true);
            }
        }, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTitleTxtView.setText(getContext().getString(R.string.welcome_use) + " " + getContext().getString(R.string.app_name));
        mTxtView.setText("欢迎使用青柠设计AI功能，我们为您提供图生图、文生图等多种功能，根据您选择的功能不同，您将上传图片和文本信息等内容，您应当在上传相应内容前取得相关权利人的同意后再进行探作。请您仔细阅读");

        // The link is appended between the two parts of the text, placing it in the middle of the
        // paragraph.
        mTxtView.append(ssb);
        mTxtView.append("，您点击\"我同意\"等进行下步操作的行为均视为您同意受本规则约束。如您不同意，可直接关闭页面，禁止利用功能从事违法活动。");

        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        mTxtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public boolean getAgreeFlag()
    {
        return mAgreeFlag;
    }

    public View getContentView()
    {
        return mContentView;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.btn_policy_ok == id)
        {
            // Only agreeing writes this key, storing false; cancelling leaves the stored value
            // unchanged.
            PreferenceUtil.putBoolean("PREF_NEED_AI_CREATOR_POLICY_POPUPWINDOW", false);

            mAgreeFlag = true;

            dismiss();
        }
        else if (R.id.txt_policy_cancel == id)
        {
            mAgreeFlag = false;

            dismiss();
        }
    }
}
