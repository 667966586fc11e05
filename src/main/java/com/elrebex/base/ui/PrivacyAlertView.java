/*
 * Builds a full-screen consent overlay from a layout. Its description text joins localized strings
 * with clickable spans for the user agreement and the privacy policy, and each span opens
 * WebViewActivity with the link title and a URL from UrlUtil. Tapping the mask or the close icon
 * hides the overlay. The agree button only notifies the registered listener and leaves visibility
 * to the caller. setExtraPrivacy rebuilds the same text with one more link placed first, reusing
 * the two spans made in the constructor.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.UrlUtil;

public class PrivacyAlertView extends LinearLayout implements View.OnClickListener {
    private TextView mPrivacyDescTxtView;
    private SpannableString mUserAgreementString;
    private SpannableString mPrivacyPolicyString;
    private OnPrivacyAlertListener mListener;

    public PrivacyAlertView(Context context) {
        this(context, null);
    }

    public PrivacyAlertView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivacyAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_privacy_alert, this);
        // Asks to fill the parent, so that the mask area covers the screen when the view is added
        // from code.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPrivacyDescTxtView = findViewById(R.id.txt_privacy_desc);

        // Tapping the mask area and tapping the close icon are handled the same way, in onClick.
        findViewById(R.id.llayout_mask).setOnClickListener(this);
        findViewById(R.id.imgv_close).setOnClickListener(this);
        findViewById(R.id.txt_agree_and_use).setOnClickListener(this);

        mUserAgreementString = new SpannableString(getContext().getString(R.string.user_agreement));
        // The span covers the whole agreement string, so every character of the link title is
        // tappable.
        mUserAgreementString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.launchActivity(getContext(), getContext().getString(R.string.user_agreement), UrlUtil.getUserAgreeUrl(getContext()));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the default link styling but sets the link colour and removes the
                // underline. The other two spans repeat this so that all links look alike.
                super.updateDrawState(ds);
                ds.setColor(ConvertUtil.convertColorToInt("#74b5fe"));
                ds.setUnderlineText(false);
            }
        }, 0, mUserAgreementString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mPrivacyPolicyString = new SpannableString(getContext().getString(R.string.privacy_policy));
        mPrivacyPolicyString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.launchActivity(getContext(), getContext().getString(R.string.privacy_policy), UrlUtil.getPrivacyPolicyUrl(getContext()));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ConvertUtil.convertColorToInt("#74b5fe"));
                ds.setUnderlineText(false);
            }
        }, 0, mPrivacyPolicyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 描述文字
        mPrivacyDescTxtView.setText(getContext().getString(R.string.agreement_new_desc1));
        mPrivacyDescTxtView.append(mUserAgreementString);
        mPrivacyDescTxtView.append(getContext().getString(R.string.agreement_new_desc2));
        mPrivacyDescTxtView.append(mPrivacyPolicyString);
        // The text ends in a full-width full stop; setExtraPrivacy writes the same ending.
        mPrivacyDescTxtView.append("。");

        // 使超链接可以进行点击
        mPrivacyDescTxtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.llayout_mask == viewId || R.id.imgv_close == viewId) {
            // Hiding uses GONE, so the overlay also stops taking up layout space; this class never
            // shows it again itself.
            setVisibility(GONE);
        } else if (R.id.txt_agree_and_use == viewId) {
            // With no listener set, tapping agree does nothing visible.
            if (mListener != null) {
                mListener.onAgreePrivacyClick();
            }
        }
    }

    // 设置额外的用户协议
    public void setExtraPrivacy(String tag, String url) {
        // The tag is used both as the link text and as the web page title.
        SpannableString extraPrivacy = new SpannableString(tag);
        extraPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.launchActivity(getContext(), tag, url);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ConvertUtil.convertColorToInt("#74b5fe"));
                ds.setUnderlineText(false);
            }
        }, 0, extraPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 描述文字
        mPrivacyDescTxtView.setText(getContext().getString(R.string.agreement_new_desc1));
        mPrivacyDescTxtView.append(extraPrivacy);
        // An enumeration comma separates the extra link from the user agreement link.
        mPrivacyDescTxtView.append("、");
        mPrivacyDescTxtView.append(mUserAgreementString);
        mPrivacyDescTxtView.append(getContext().getString(R.string.agreement_new_desc2));
        mPrivacyDescTxtView.append(mPrivacyPolicyString);
        mPrivacyDescTxtView.append("。");

        // 使超链接可以进行点击
        mPrivacyDescTxtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnPrivacyAlertListener(OnPrivacyAlertListener listener) {
        mListener = listener;
    }

    public interface OnPrivacyAlertListener {
        void onAgreePrivacyClick();
    }
}
