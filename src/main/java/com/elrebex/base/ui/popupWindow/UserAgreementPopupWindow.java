/*
 * Shows a centred dialog asking the user to accept the privacy policy and user agreement. Each of
 * the two underlined link phrases opens WebViewActivity with the matching page. The constructor
 * builds the content first and then sizes the window. The OK and cancel buttons both go through
 * onClick, which records the choice in mAgreeFlag before dismissing. Callers read getAgreeFlag
 * after the dialog closes to learn the outcome, and any dismissal that does not go through the OK
 * button leaves it false.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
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

/**
 * 用户使用协议弹框
 */
public class UserAgreementPopupWindow extends Dialog implements View.OnClickListener{
    private View mContentView;
    private TextView mTitleTxtView;
    private TextView mTxtView;

    // 是否同意协议
    private boolean mAgreeFlag;

    public UserAgreementPopupWindow(@NonNull Context context){
        super(context);
        initView();
        initConfig();
    }

    /**
     * Runs after initView and resets the agreement flag first. If the window is null, only that
     * reset happens and the dialog keeps its default size and background.
     */
    private void initConfig(){
        mAgreeFlag = false;

        Window window = getWindow();
        if(window == null){
            return;
        }

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //固定窗口宽度并居中显示
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is fixed at 317 dp converted to pixels, so the content layout has to fit that
        // width on every screen size.
        params.width = ScreenUtil.dp2px(317);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    private void initView(){
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_user_agreement, null);
        setContentView(mContentView);

        mTitleTxtView = mContentView.findViewById(R.id.txt_user_agreement_title);
        mTxtView = mContentView.findViewById(R.id.txt_user_agreement_content);
        mContentView.findViewById(R.id.btn_user_agreement_ok).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_user_agreement_cancel).setOnClickListener(this);

        // Each span covers the whole phrase from 0 to its length, so the entire phrase is
        // clickable and styled, not just part of it.
        SpannableString privacyPolicySpan = new SpannableString(getContext().getString(R.string.privacy_policy));
        privacyPolicySpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // The page title reuses the same string resource as the link text, and the URL is
                // supplied by UrlUtil.
                WebViewActivity.launchActivity(getContext(), getContext().getString(R.string.privacy_policy), UrlUtil.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Calling super first keeps the default link drawing. The colour is then replaced
                // with the fixed hex value and underlining is forced on, so both links look the
                // same.
                super.updateDrawState(ds);
                ds.setColor(ConvertUtil.convertColorToInt("#74b5fe"));
                ds.setUnderlineText(true);
            }
        }, 0, privacyPolicySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString userAgreementSpan = new SpannableString(getContext().getString(R.string.user_agreement));
        userAgreementSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebViewActivity.launchActivity(getContext(), getContext().getString(R.string.user_agreement), UrlUtil.getUserAgreeUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ConvertUtil.convertColorToInt("#74b5fe"));
                ds.setUnderlineText(true);
            }
        }, 0, userAgreementSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The body is built in order: desc1, the privacy link, desc2, the agreement link, then
        // desc3. Reordering these appends changes the sentence the user reads.
        mTitleTxtView.setText(getContext().getString(R.string.welcome_use) + " " + getContext().getString(R.string.app_name));
        mTxtView.setText(getContext().getString(R.string.agreement_desc1));
        mTxtView.append(privacyPolicySpan);
        mTxtView.append(getContext().getString(R.string.agreement_desc2));
        mTxtView.append(userAgreementSpan);
        mTxtView.append(getContext().getString(R.string.agreement_desc3));
        // Without LinkMovementMethod, the ClickableSpans would be drawn but would never receive
        // taps.
        mTxtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public boolean getAgreeFlag(){
        return mAgreeFlag;
    }

    public View getContentView() {
        return mContentView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(R.id.btn_user_agreement_ok == id){
            // The value is written under this key only when the user accepts. Cancelling leaves
            // the stored preference as it was.
            PreferenceUtil.putBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", false);
            mAgreeFlag = true;
            dismiss();
        }
        else if(R.id.txt_user_agreement_cancel == id){
            // Cancel persists nothing and reports refusal only through the flag.
            mAgreeFlag = false;
            dismiss();
        }
    }
}
