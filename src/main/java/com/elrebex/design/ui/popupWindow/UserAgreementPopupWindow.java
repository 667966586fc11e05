/*
 * Shows a centered dialog, 317 dp wide, that asks the user to accept the privacy policy and the
 * user agreement. Both titles are tappable links that open WebViewActivity. Agree stores false
 * under the PREF_NEED_USER_AGREEMENT_POPUPWINDOW preference, sets agreed and dismisses; disagree
 * clears agreed and dismisses. isAgreed reports whether the agree button closed the dialog.
 */
package com.elrebex.design.ui.popupWindow;

import android.app.Dialog;
import android.content.Context;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.design.R;
import com.elrebex.design.activity.WebViewActivity;
import com.elrebex.design.util.ColorUtils;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.util.PrefsUtils;
import com.elrebex.design.util.UrlUtils;

public class UserAgreementPopupWindow extends Dialog {
    @BindView(R.id.txt_title)
    TextView mTitleTxtView = null;
    @BindView(R.id.txt_content)
    TextView mTxtView = null;

    private View contentView = null;
    /**
     * Set to false during setup in the constructor, so isAgreed() reports true only once the agree
     * button was tapped.
     */
    private boolean agreed = false;

    /**
     * The content is inflated and bound before setupWindow adjusts the window.
     */
    public UserAgreementPopupWindow(Context context) {
        super(context);
        initContentView();
        setupWindow();
    }

    private void setupWindow() {
        agreed = false;
        Window window = getWindow();
        // Without a window there is nothing to size, so the default dialog layout stays.
        if (window == null) {
            return;
        }

        // A fully transparent window background (color 0), so only the inflated layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = DisplayUtils.dpToPx(317.0F);
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    private void initContentView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_agreement, null);
        setContentView(contentView);
        // Binding must come before the title and content fields are filled in below, or those
        // fields would still be null.
        ButterKnife.bind(this, contentView);

        SpannableString spannableString1 = new SpannableString("隐私权政策");
        // Each link span opens its page in WebViewActivity and draws underlined in the color
        // parsed from its hex string.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebViewActivity.start(getContext(), "隐私权政策", UrlUtils.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(ColorUtils.parseHexColor("#74b5fe"));
                textPaint.setUnderlineText(true);
            }
        };

        // The span covers the whole link text, and EXCLUSIVE_EXCLUSIVE stops text appended next to
        // it from becoming part of the link.
        spannableString1.setSpan(clickableSpan1, 0, spannableString1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString2 = new SpannableString("用户协议");
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebViewActivity.start(getContext(), "用户协议", UrlUtils.getUserAgreementUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(ColorUtils.parseHexColor("#74b5fe"));
                textPaint.setUnderlineText(true);
            }
        };

        spannableString2.setSpan(clickableSpan2, 0, spannableString2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The title is the fixed prefix followed by the app_name string resource.
        mTitleTxtView.setText("欢迎使用" + getContext().getString(com.umeng.R.string.app_name));
        mTxtView.setText("为了加强对您个人信息的保护，请阅读并确认“");
        // append keeps the spans, so the sentence is built from plain and linked pieces in order.
        mTxtView.append(spannableString1);
        mTxtView.append("”和“");
        mTxtView.append(spannableString2);
        mTxtView.append("”，我们将严格按照政策内容使用和保护您的个人信息，为您提供更好的服务。");
        mTxtView.setMovementMethod(LinkMovementMethod.getInstance());// 必须加，点击会没反应
    }

    public boolean isAgreed() {
        return agreed;
    }

    @OnClick(R.id.txt_agree)
    void clickAgreeTxtView() {
        // Stores false under this preference key, then marks the dialog as agreed before closing
        // it.
        PrefsUtils.putBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", false);
        agreed = true;
        dismiss();
    }

    @OnClick(R.id.txt_disagree)
    void clickDisAgreeTxtView() {
        // Closing the dialog any other way, such as with the back key, also leaves agreed false.
        agreed = false;
        dismiss();
    }
}
