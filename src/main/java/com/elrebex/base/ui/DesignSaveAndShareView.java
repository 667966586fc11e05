/*
 * Shows a row of save and share buttons for one design and routes each tap to an action on it. The
 * constructor inflates the layout, binds every button to the shared onClick dispatcher and picks
 * the overseas or domestic set of platforms. setDesignContent and the setSupport methods then
 * adjust visibility, so the last call wins for any button they both touch. setParentActivity and
 * setDesignContent must both be called before a save, share or team tap does anything, since those
 * actions return early while either is null. Platform shares go through shareImpl to ShareManager,
 * saving goes to DesignsManager, and team sharing opens a web page with a JSON payload.
 */
package com.elrebex.base.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.manager.ShareManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.ShareUrlModel;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 作品保存及分享View
 */
public class DesignSaveAndShareView extends LinearLayout implements View.OnClickListener
{
    /**
     * Design being acted on; it is null until setDesignContent, and every click handler checks it
     * first.
     */
    private DesignContent mDesignContent;
    private LinearLayout mSaveAlbumLayout;
    private LinearLayout mCopyLinkLayout;
    private LinearLayout mShareTeamLayout;
    private LinearLayout mFacebookLayout;
    private LinearLayout mMessengerLayout;
    private LinearLayout mInstagramLayout;
    private LinearLayout mWechatLayout;
    private LinearLayout mMomentLayout;
    private LinearLayout mQQLayout;
    private LinearLayout mQzoneLayout;
    private LinearLayout mTiktokLayout;
    private LinearLayout mMoreLayout;
    /**
     * Activity used for string lookups, saving, sharing and launching the team page; with it null
     * only link copying still works.
     */
    private FragmentActivity mParentActivity;

    public DesignSaveAndShareView(Context context)
    {
        this(context, null);
    }
    public DesignSaveAndShareView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DesignSaveAndShareView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_design_save_and_share, this);
        mSaveAlbumLayout = findViewById(R.id.llayout_save_album);
        mCopyLinkLayout = findViewById(R.id.llayout_copy_link);
        mShareTeamLayout = findViewById(R.id.llayout_team_share);
        mFacebookLayout = findViewById(R.id.llayout_facebook_share);
        mMessengerLayout = findViewById(R.id.llayout_messenger_share);
        mInstagramLayout = findViewById(R.id.llayout_instagram_share);
        mWechatLayout = findViewById(R.id.llayout_wechat_share);
        mMomentLayout = findViewById(R.id.llayout_moment_share);
        mQQLayout = findViewById(R.id.llayout_qq_share);
        mQzoneLayout = findViewById(R.id.llayout_qzone_share);
        mTiktokLayout = findViewById(R.id.llayout_tiktok_share);
        mMoreLayout = findViewById(R.id.llayout_more_share);

        mSaveAlbumLayout.setOnClickListener(this);
        mCopyLinkLayout.setOnClickListener(this);
        mShareTeamLayout.setOnClickListener(this);
        mFacebookLayout.setOnClickListener(this);
        mMessengerLayout.setOnClickListener(this);
        mInstagramLayout.setOnClickListener(this);
        mWechatLayout.setOnClickListener(this);
        mMomentLayout.setOnClickListener(this);
        mQQLayout.setOnClickListener(this);
        mQzoneLayout.setOnClickListener(this);
        mTiktokLayout.setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);

        // The flag is read once here, so the overseas or domestic platform split is decided when
        // the view is built.
        boolean overseasVersion = BaseApplication.getDefaultApplication().isOverseasVersion();
        // 海外版专属
        mFacebookLayout.setVisibility(overseasVersion ? VISIBLE : GONE);
        mMessengerLayout.setVisibility(overseasVersion ? VISIBLE : GONE);
        mInstagramLayout.setVisibility(overseasVersion ? VISIBLE : GONE);
        mMoreLayout.setVisibility(overseasVersion ? VISIBLE : GONE);
        // 国内专属
        mWechatLayout.setVisibility(overseasVersion ? GONE : VISIBLE);
        mMomentLayout.setVisibility(overseasVersion ? GONE : VISIBLE);
        mQQLayout.setVisibility(overseasVersion ? GONE : VISIBLE);
        mQzoneLayout.setVisibility(overseasVersion ? GONE : VISIBLE);
        mShareTeamLayout.setVisibility(overseasVersion ? GONE : VISIBLE);
        mTiktokLayout.setVisibility(overseasVersion ? GONE : VISIBLE);
    }

    /**
     * Builds the description passed along with a share. Without a design or a logged-in user it
     * uses the recommend-template wording filled with the app name. Otherwise shareType 1 uses
     * that same wording with the user name, 2 the produced-works wording, and any other value the
     * works wording, e.g. shareType 0 gives from_works_format with the user name. It dereferences
     * mParentActivity, so callers must have it set, which shareImpl checks.
     */
    private String getShareDescription()
    {
        String shareDesc = "";
        if(mDesignContent == null || !UserCache.getInstance().isUserLogin())
        {
            shareDesc = String.format(mParentActivity.getString(R.string.from_recommend_template_format), mParentActivity.getString(R.string.app_name));
        }
        else
        {
            int shareType = mDesignContent.getShareType();
            if(1 == shareType)
            {
                shareDesc = String.format(mParentActivity.getString(R.string.from_recommend_template_format), UserCache.getInstance().getUserName());
            }
            else if(2 == shareType)
            {
                shareDesc = String.format(mParentActivity.getString(R.string.from_produce_works_format), UserCache.getInstance().getUserName());
            }
            else
            {
                shareDesc = String.format(mParentActivity.getString(R.string.from_works_format), UserCache.getInstance().getUserName());
            }
        }

        return shareDesc;
    }

    private void requestAndShareImpl(int platform)
    {
        if(mDesignContent == null || mParentActivity == null)
        {
            return;
        }

        int shareType = mDesignContent.getShareType();
        long conreteID = mDesignContent.getConcreteID();
        if(shareType == 0 || conreteID == 0)
        {
            ToastUtil.showShort(R.string.get_sharelink_param_error);
            return;
        }

        ProgressUtils.showLoadingDialog(getContext(), getContext().getString(R.string.sharing), 0);
        Api.getInstance().getShareUrl(conreteID, shareType).subscribe(new ApiListener<BaseResponse<ShareUrlModel>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                ProgressUtils.dismissLoadingDialog();

                ToastUtil.showShort(R.string.unknown_error);
            }

            @Override
            public void onResponse(BaseResponse<ShareUrlModel> response)
            {
                if(response == null)
                {
                    return;
                }

                if(response.isSucceed())
                {
                    ProgressUtils.dismissLoadingDialog();
                    String targetUrl = response.getResult().getShareUrl();

                    Glide.with(mParentActivity).asBitmap().load(mDesignContent.getCover()).listener(new RequestListener<Bitmap>()
                    {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource)
                        {
                            ProgressUtils.dismissLoadingDialog();
                            ToastUtil.showShort(R.string.get_thumbnail_failed);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
                        {
                            return false;
                        }
                    }).into(new CustomTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                        {
                            ShareManager.getInstance().shareWeb(mParentActivity, platform, targetUrl, resource, mDesignContent.getName(), getShareDescription());
                            ProgressUtils.dismissLoadingDialog();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder)
                        {

                        }
                    });
                }
                else
                {
                    ProgressUtils.dismissLoadingDialog();

                    ToastUtil.showShort(mParentActivity.getString(R.string.get_sharelink_failed) + ": " + response.getMsg());
                }
            }
        });
    }

    /**
     * Hands the whole design, its name and the description from getShareDescription to
     * ShareManager with the given platform code; the null checks make a tap before both setters a
     * silent no-op.
     */
    private void shareImpl(int platform)
    {
        if (mDesignContent == null || mParentActivity == null)
        {
            return;
        }

        ShareManager.getInstance().shareDesignContent(mParentActivity, platform, mDesignContent, mDesignContent.getName(), getShareDescription());
    }

    @Override
    public void onClick(View v)
    {
        // Matches the tapped child's id against each button id; an id not listed falls through and
        // does nothing.
        int id = v.getId();
        if(R.id.llayout_save_album == id)
        {
            onSaveAlbumClick();
        }
        else if(R.id.llayout_copy_link == id)
        {
            onCopyLinkClick();
        }
        else if(R.id.llayout_facebook_share == id)
        {
            onShareFbClick();
        }
        else if(R.id.llayout_messenger_share == id)
        {
            onShareMessengerClick();
        }
        else if(R.id.llayout_instagram_share == id)
        {
            onShareInsClick();
        }
        else if(R.id.llayout_wechat_share == id)
        {
            onShareWechatClick();
        }
        else if(R.id.llayout_moment_share == id)
        {
            onShareMomentClick();
        }
        else if(R.id.llayout_qq_share == id)
        {
            onShareQQClick();
        }
        else if(R.id.llayout_qzone_share == id)
        {
            onShareQZoneClick();
        }
        else if(R.id.llayout_tiktok_share == id)
        {
            onShareTiktokClick();
        }
        else if(R.id.llayout_team_share == id)
        {
            onShareTeamClick();
        }
        else if(R.id.llayout_more_share == id)
        {
            onShareMoreClick();
        }
    }

    /**
     * 复制网址
     */
    public void onCopyLinkClick()
    {
        if(null == mDesignContent)
        {
            return;
        }

        // Only design type 3 with at least one item has a link to copy. The first item's H5 URL is
        // used, and an empty or null URL leaves the clipboard untouched with no toast.
        if(3 == mDesignContent.getDesignType() && mDesignContent.getItemList() != null && !mDesignContent.getItemList().isEmpty())
        {
            if(!TextUtils.isEmpty(mDesignContent.getItemList().get(0).getH5URL()))
            {
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Without a clipboard service the copy is dropped silently, with no toast.
                if (clipboardManager == null)
                {
                    return;
                }

                // The clip label is empty; only the URL text is meant for pasting.
                ClipData clipData = ClipData.newPlainText("", mDesignContent.getItemList().get(0).getH5URL());
                clipboardManager.setPrimaryClip(clipData);

                ToastUtil.showShort(R.string.copied_to_pasteboard);
            }
        }
    }

    /**
     * 保存相册
     */
    public void onSaveAlbumClick()
    {
        if(null == mDesignContent || null == mParentActivity)
        {
            return;
        }

        // Designs with sizeType 2 and a nonzero bleed show a prompt first, formatted with the
        // bleed value. Saving then happens only on the right (confirm) button, and the left
        // button, given an empty label, does nothing, so dismissing it cancels the save. Any other
        // design, such as one with a bleed of 0, is saved at once.
        if(2 == mDesignContent.getSizeType() && 0 != mDesignContent.getBleedMM())
        {
            // 出血提示框
            BaseTipDialog bleedTipDialog = new BaseTipDialog(getContext());
            bleedTipDialog.setText(String.format(getContext().getString(R.string.edit_bleed_prompt_format), mDesignContent.getBleedMM()), "", getContext().getString(R.string.confirm));
            bleedTipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener()
            {
                @Override
                public void onLeftButtonClick()
                {
                }

                @Override
                public void onRightButtonClick()
                {
                    DesignsManager.saveDesignContentToAlbum(mParentActivity, mDesignContent, true);
                }
            });
            bleedTipDialog.show();
        }
        else
        {
            DesignsManager.saveDesignContentToAlbum(mParentActivity, mDesignContent, true);
        }
    }

    /**
     * 分享到Facebook
     */
    public void onShareFbClick()
    {
        // Each platform method only passes a fixed code to shareImpl, which forwards it unchanged
        // to ShareManager; the codes used across these methods are 5, 6, 7, 1, 100, 2, 3, 4 and 0.
        shareImpl(5);
    }

    /**
     * 分享到Instagram
     */
    public void onShareInsClick()
    {
        shareImpl(6);
    }

    /**
     * 分享到Messenger
     */
    public void onShareMessengerClick()
    {
        shareImpl(7);
    }

    /**
     * 分享到朋友圈
     */
    public void onShareMomentClick()
    {
        shareImpl(1);
    }

    /**
     * 分享到更多平台
     */
    public void onShareMoreClick()
    {
        shareImpl(100);
    }

    /**
     * 分享到QQ
     */
    public void onShareQQClick()
    {
        shareImpl(2);
    }

    /**
     * 分享到Qzone
     */
    public void onShareQZoneClick()
    {
        shareImpl(3);
    }

    /**
     * 分享到团队
     */
    public void onShareTeamClick()
    {
        // Only DesignWorksContent instances can go to a team, because the payload needs their
        // userWorksId and itemList.
        if(null == mDesignContent || null == mParentActivity || !(mDesignContent instanceof DesignWorksContent))
        {
            return;
        }

        DesignWorksContent worksContent = (DesignWorksContent) mDesignContent;

        // The inner object describes the works: type 1, its userWorksId and, when there are items,
        // a coverList holding each item's imgUrl in list order.
        JsonObject contentObj = new JsonObject();
        // 作品
        contentObj.addProperty("type", 1);
        contentObj.addProperty("id", worksContent.userWorksId);

        // With a null or empty item list the coverList key is left out instead of being sent as an
        // empty array.
        if(null != worksContent.itemList && !worksContent.itemList.isEmpty())
        {
            JsonArray coverList = new JsonArray();

            for (DesignWorksItem worksItem : worksContent.itemList)
            {
                coverList.add(worksItem.imgUrl);
            }

            contentObj.add("coverList", coverList);
        }

        // The outer object marks the message as a share (type 2) and carries the inner object as a
        // serialized string, not a nested object, e.g.
        // {"type":2,"content":"{\"type\":1,\"id\":42}"}.
        JsonObject rootObj = new JsonObject();
        // 分享
        rootObj.addProperty("type", 2);
        rootObj.addProperty("content", contentObj.toString());

        // Opens the team web page with an empty title and passes the outer JSON string as the last
        // argument.
        WebViewActivity.launchActivity(mParentActivity, "", UrlUtil.getTeamUrl(), false, true, "", rootObj.toString());
    }

    /**
     * 分享到Tiktok
     */
    public void onShareTiktokClick()
    {
        shareImpl(4);
    }

    /**
     * 分享到微信
     */
    public void onShareWechatClick()
    {
        shareImpl(0);
    }

    /**
     * 设置作品
     * @param designContent 作品信息
     */
    public void setDesignContent(DesignContent designContent)
    {
        // The reference is stored even when null, which turns every action into a no-op; a null
        // design leaves button visibility as it was.
        mDesignContent = designContent;
        // 设置界面
        if(null != mDesignContent)
        {
            // Design type 3 hides saving and Tiktok and shows link copying, which only works for
            // that type; every other type shows the reverse.
            mSaveAlbumLayout.setVisibility((3 == designContent.getDesignType()) ? GONE : VISIBLE);
            mCopyLinkLayout.setVisibility((3 == designContent.getDesignType()) ? VISIBLE : GONE);
            mTiktokLayout.setVisibility((3 == designContent.getDesignType()) ? GONE : VISIBLE);

            if (!(designContent instanceof DesignWorksContent) || designContent.getDesignType() == 3)
            {
                // 用于显示隐藏团队分享图标，只有作品可以进行团队分享
                mShareTeamLayout.setVisibility(GONE);
            }
            else
            {
                // 用于显示隐藏团队分享图标，只有作品可以进行团队分享
                mShareTeamLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Must be set before save, share or team taps take effect; the view keeps this reference.
     */
    public void setParentActivity(FragmentActivity parentActivity)
    {
        mParentActivity = parentActivity;
    }

    /**
     * 是否支持保存到相册
     * @param isSupport true - 支持 false - 不支持
     */
    public void setSupportSave(boolean isSupport)
    {
        // Overrides the visibility setDesignContent chose for the save button, so it must be
        // called after it for the choice to stick.
        if(mSaveAlbumLayout != null)
        {
            mSaveAlbumLayout.setVisibility(isSupport ? VISIBLE : GONE);
        }
    }

    /**
     * 是否支持分享到团队
     * @param isSupport true - 支持 false - 不支持
     */
    public void setSupportShareTeam(boolean isSupport)
    {
        // Like setSupportSave, this replaces the team button state set by setDesignContent when
        // called after it.
        if(mShareTeamLayout != null)
        {
            // 海外版不显示团队分享
            if(BaseApplication.getDefaultApplication().isOverseasVersion())
            {
                mShareTeamLayout.setVisibility(GONE);
            }
            else
            {
                mShareTeamLayout.setVisibility(isSupport ? VISIBLE : GONE);
            }
        }
    }
}
