/*
 * Shows a page listing other places to find the product, choosing by locale between a domestic
 * group (web address, mini program, official account) and a foreign group (Facebook, Instagram,
 * TikTok). onCreate binds the wrapper rows and text views, fills in the displayed strings and
 * hides one of the two groups. Every row's click comes back to onClick, which dispatches by view
 * ID to one handler. The copy handlers read the text views filled in onCreate, while the social
 * rows leave the app through ACTION_VIEW intents.
 */
package com.elrebex.base.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.ToastUtil;

/**
 * 其它产品页面
 */
public class OtherProductsActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * Wrapper rows whose visibility is switched by locale; the clickable rows inside them have
     * their own IDs and are not kept as fields.
     */
    private LinearLayout mPCWebWrapLayout;
    private LinearLayout mMiniProgramWrapLayout;
    private LinearLayout mOfficialAccountWrapLayout;
    private LinearLayout mFacebookWrapLayout;
    private LinearLayout mInstagramWrapLayout;
    private LinearLayout mTiktokWrapLayout;

    /**
     * These hold the displayed values, and the PC web and official account handlers copy whatever
     * text these views show at click time.
     */
    private TextView mPCWebTxtView;
    private TextView mMiniProgramTxtView;
    private TextView mOfficialAccountTxtView;

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    @Override
    protected int getStateBarColor()
    {
        return Color.WHITE;
    }

    /**
     * Starts the page with an explicit intent carrying no extras, so the page builds its content
     * only from fixed strings and the locale.
     */
    public static void launchActivity(Context context)
    {
        Intent intent = new Intent(context, OtherProductsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        // Matches the clicked view's ID against each registered row; an ID not listed falls
        // through every branch and nothing happens.
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            finish();
        }
        else if(R.id.llayout_pc_web == id)
        {
            onPCWebClick();
        }
        else if(R.id.llayout_mini_program == id)
        {
            onMiniProgramClick();
        }
        else if(R.id.llayout_official_account == id)
        {
            onOfficialAccountClick();
        }
        else if(R.id.llayout_facebook == id)
        {
            onFacebookClick();
        }
        else if(R.id.llayout_instagram == id)
        {
            onInstagramClick();
        }
        else if(R.id.llayout_tiktok == id)
        {
            onTiktokClick();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_products);

        mPCWebWrapLayout = findViewById(R.id.llayout_pc_web_wrap);
        mMiniProgramWrapLayout = findViewById(R.id.llayout_miniprogram_wrap);
        mOfficialAccountWrapLayout = findViewById(R.id.llayout_official_account_wrap);
        mFacebookWrapLayout = findViewById(R.id.llayout_facebook_wrap);
        mInstagramWrapLayout = findViewById(R.id.llayout_instagram_wrap);
        mTiktokWrapLayout = findViewById(R.id.llayout_tiktok_wrap);

        mPCWebTxtView = findViewById(R.id.txt_pc_web);
        mMiniProgramTxtView = findViewById(R.id.txt_mini_program);
        mOfficialAccountTxtView = findViewById(R.id.txt_official_account);

        // Every listener is this activity, so adding a clickable row needs both a registration
        // here and a branch in onClick.
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.llayout_pc_web).setOnClickListener(this);
        findViewById(R.id.llayout_mini_program).setOnClickListener(this);
        findViewById(R.id.llayout_official_account).setOnClickListener(this);
        findViewById(R.id.llayout_facebook).setOnClickListener(this);
        findViewById(R.id.llayout_instagram).setOnClickListener(this);
        findViewById(R.id.llayout_tiktok).setOnClickListener(this);

        // These strings are the values the copy handlers later place on the clipboard.
        mPCWebTxtView.setText("www.sample-studio.example");
        mMiniProgramTxtView.setText("示例工坊小程序");
        mOfficialAccountTxtView.setText("示例工坊");

        // The first three rows show only for a non-foreign locale and the last three only for a
        // foreign one, so exactly one group is visible; isForeignLocale is evaluated once per row.
        mPCWebWrapLayout.setVisibility(AppUtil.isForeignLocale() ? View.GONE : View.VISIBLE);
        mMiniProgramWrapLayout.setVisibility(AppUtil.isForeignLocale() ? View.GONE : View.VISIBLE);
        mOfficialAccountWrapLayout.setVisibility(AppUtil.isForeignLocale() ? View.GONE : View.VISIBLE);
        mFacebookWrapLayout.setVisibility(AppUtil.isForeignLocale() ? View.VISIBLE : View.GONE);
        mInstagramWrapLayout.setVisibility(AppUtil.isForeignLocale() ? View.VISIBLE : View.GONE);
        mTiktokWrapLayout.setVisibility(AppUtil.isForeignLocale() ? View.VISIBLE : View.GONE);
    }

    public void onFacebookClick()
    {
        try
        {
            // Tries the app deep-link scheme first; if no activity can handle it, startActivity
            // throws and the catch opens the web page instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/YOUR_FACEBOOK_PAGE_ID"));
            startActivity(intent);
        }
        catch (Exception e)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample_studio"));
            startActivity(intent);
        }
    }

    public void onInstagramClick()
    {
        // Opens the profile URL directly, leaving the choice of app or browser to the system.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/sample_studio"));
        startActivity(intent);
    }

    public void onMiniProgramClick()
    {
        // Delegates to the application object, passing a fixed mini program identifier.
        BaseApplication.getDefaultApplication().openWXMiniProgram("YOUR_MINI_PROGRAM_ID");
    }

    public void onOfficialAccountClick()
    {
        // Copies the shown account name as plain text and shows the success toast before any
        // switch to another app.
        String officialAccount = mOfficialAccountTxtView.getText().toString();
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", officialAccount);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtil.showShort(R.string.copy_succeed);

        // The other app is opened only when the installed check returns true; otherwise the user
        // is left with just the copied text.
        if(BaseApplication.getDefaultApplication().checkAppInstalled(this, 0))
        {
            // 打开微信查看
            AppUtil.openWechat();
        }
    }

    public void onPCWebClick()
    {
        // Same copy-and-toast path as the official account row, but without opening any other app.
        String pcWeb = mPCWebTxtView.getText().toString();
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", pcWeb);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtil.showShort(R.string.copy_succeed);
    }

    public void onTiktokClick()
    {
        // Opens the profile URL directly, leaving the choice of app or browser to the system.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tiktok.com/@sample_studio"));
        startActivity(intent);
    }
}
