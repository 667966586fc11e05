/*
 * Popup listing the kinds of content that can be added to a watermark: plain text, phone, mail,
 * and a set of social and shop platforms. The constructor shows either the five domestic platform
 * options or the five international ones, depending on AppUtil.isForeignLocale, while text, phone
 * and mail stay visible in both cases. Tapping an option resolves a prompt string and, for
 * non-text options, an icon decoded from the app's assets. Both are handed to the registered
 * OnAddContentListener and the popup closes. The cancel link closes it without notifying the
 * listener.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.elrebex.base.R;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.ScreenUtil;

import java.io.IOException;
import java.io.InputStream;

// 水印添加内容界面
public class WatermarkAddContentWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;

    /**
     * Optional. When it is null, tapping an option only dismisses the popup.
     */
    private OnAddContentListener mListener = null;

    private FrameLayout mWechatLayout;
    private FrameLayout mWeiboLayout;
    private FrameLayout mQQLayout;
    private FrameLayout mWeidianLayout;
    private FrameLayout mTaobaoLayout;
    private FrameLayout mInstagramLayout;
    private FrameLayout mFacebookLayout;
    private FrameLayout mTwitterLayout;
    private FrameLayout mAmazonLayout;
    private FrameLayout mStoreLayout;
    public WatermarkAddContentWindow(Context context) {
        super(context);
        mContext = context;

        View contentView = View.inflate(context, R.layout.view_watermark_addcontent, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full screen width with a fixed 275 dp height, so the visible options must fit within
        // that height.
        setHeight(ScreenUtil.dp2px(275));
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        mWechatLayout = (FrameLayout) contentView.findViewById(R.id.flayout_wechat_content);
        mInstagramLayout = (FrameLayout) contentView.findViewById(R.id.flayout_instagram_content);
        mWeiboLayout = (FrameLayout) contentView.findViewById(R.id.flayout_weibo_content);
        mFacebookLayout = (FrameLayout) contentView.findViewById(R.id.flayout_facebook_content);
        mQQLayout = (FrameLayout) contentView.findViewById(R.id.flayout_qq_content);
        mTwitterLayout = (FrameLayout) contentView.findViewById(R.id.flayout_twitter_content);
        mWeidianLayout = (FrameLayout) contentView.findViewById(R.id.flayout_weidian_content);
        mAmazonLayout = (FrameLayout) contentView.findViewById(R.id.flayout_amazon_content);
        mTaobaoLayout = (FrameLayout) contentView.findViewById(R.id.flayout_taobao_content);
        mStoreLayout = (FrameLayout) contentView.findViewById(R.id.flayout_store_content);

        // The text, phone and mail options are not kept in fields because their visibility never
        // changes.
        contentView.findViewById(R.id.flayout_text_content).setOnClickListener(this);
        contentView.findViewById(R.id.flayout_phone_content).setOnClickListener(this);
        contentView.findViewById(R.id.flayout_mail_content).setOnClickListener(this);

        mWechatLayout.setOnClickListener(this);
        mWeiboLayout.setOnClickListener(this);
        mQQLayout.setOnClickListener(this);
        mWeidianLayout.setOnClickListener(this);
        mTaobaoLayout.setOnClickListener(this);

        // 国际版
        mInstagramLayout.setOnClickListener(this);
        mFacebookLayout.setOnClickListener(this);
        mTwitterLayout.setOnClickListener(this);
        mAmazonLayout.setOnClickListener(this);
        mStoreLayout.setOnClickListener(this);

        // Cancel dismisses directly without going through onClick, so the listener is not called.
        contentView.findViewById(R.id.txt_watermark_content_canceladd).setOnClickListener((view)->{
            dismiss();
        });

        // The locale is checked once per view. Exactly one group of five platform options ends up
        // visible, and the two groups never show together.
        mWechatLayout.setVisibility(AppUtil.isForeignLocale() ? View.GONE : View.VISIBLE);
        mWeiboLayout.setVisibility(AppUtil.isForeignLocale() ? View.GONE : View.VISIBLE);
        mQQLayout.setVisibility(AppUtil.isForeignLocale() ? View.GONE : View.VISIBLE);
        mWeidianLayout.setVisibility(AppUtil.isForeignLocale() ? View.GONE : View.VISIBLE);
        mTaobaoLayout.setVisibility(AppUtil.isForeignLocale() ? View.GONE : View.VISIBLE);

        mInstagramLayout.setVisibility(AppUtil.isForeignLocale() ? View.VISIBLE : View.GONE);
        mFacebookLayout.setVisibility(AppUtil.isForeignLocale() ? View.VISIBLE : View.GONE);
        mTwitterLayout.setVisibility(AppUtil.isForeignLocale() ? View.VISIBLE : View.GONE);
        mAmazonLayout.setVisibility(AppUtil.isForeignLocale() ? View.VISIBLE : View.GONE);
        mStoreLayout.setVisibility(AppUtil.isForeignLocale() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // These defaults cover the text option, which has no branch below. It yields the generic
        // text prompt with a null bitmap, and any other unmatched id gets the same result.
        Bitmap bm = null;
        String content = mContext.getResources().getString(R.string.input_text_please);

        int id = v.getId();
        // Each branch sets its prompt before decoding the icon. If an asset fails to open, the
        // empty catch swallows the error and the listener still receives the matching prompt with
        // a null bitmap.
        try {
            if (R.id.flayout_wechat_content == id) {
                content = mContext.getResources().getString(R.string.input_wechat_please);
                bm = decodeAsset("watermark/wechat_icon.png");
            } else if (R.id.flayout_weibo_content == id) {
                content = mContext.getResources().getString(R.string.input_weibo_please);
                bm = decodeAsset("watermark/weibo_icon.png");
            } else if (R.id.flayout_qq_content == id) {
                content = mContext.getResources().getString(R.string.input_qq_please);
                bm = decodeAsset("watermark/qq_icon.png");
            } else if (R.id.flayout_weidian_content == id) {
                content = mContext.getResources().getString(R.string.input_weidian_please);
                bm = decodeAsset("watermark/weidian_icon.png");
            } else if (R.id.flayout_taobao_content == id) {
                content = mContext.getResources().getString(R.string.input_taobao_please);
                bm = decodeAsset("watermark/taobao_icon.png");
            } else if (R.id.flayout_instagram_content == id) {
                content = mContext.getResources().getString(R.string.input_instagram_please);
                bm = decodeAsset("watermark/instagram_icon.png");
            } else if (R.id.flayout_facebook_content == id) {
                content = mContext.getResources().getString(R.string.input_facebook_please);
                bm = decodeAsset("watermark/facebook_icon.png");
            } else if (R.id.flayout_twitter_content == id) {
                content = mContext.getResources().getString(R.string.input_twitter_please);
                bm = decodeAsset("watermark/twitter_icon.png");
            } else if (R.id.flayout_amazon_content == id) {
                content = mContext.getResources().getString(R.string.input_amazon_please);
                bm = decodeAsset("watermark/amazon_icon.png");
            } else if (R.id.flayout_store_content == id) {
                content = mContext.getResources().getString(R.string.input_store_please);
                bm = decodeAsset("watermark/store_icon.png");
            } else if (R.id.flayout_phone_content == id) {
                content = mContext.getResources().getString(R.string.input_phone_number_please);
                bm = decodeAsset("watermark/phone_icon.png");
            } else if (R.id.flayout_mail_content == id) {
                content = mContext.getResources().getString(R.string.input_mail_address_please);
                bm = decodeAsset("watermark/email_icon.png");
            }
        } catch (Exception e) {
        }

        // The listener runs before dismiss, so it is called while the popup is still showing.
        if (mListener != null) {
            mListener.onAddWatermarkContent(content, bm);
        }
        dismiss();
    }

    /**
     * The path is relative to the assets root, and the stream is closed even if decoding throws.
     * BitmapFactory.decodeStream returns null for data it cannot decode, so a null bitmap can also
     * arrive without any exception.
     */
    private Bitmap decodeAsset(String path) throws IOException {
        InputStream in = mContext.getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    // 添加内容监听
    public interface OnAddContentListener {
        /**
         * Receives the prompt text for the chosen option and its icon. The icon is null for the
         * text option or when decoding failed.
         */
        public void onAddWatermarkContent(String content, Bitmap bm);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnAddContentListener(OnAddContentListener listener) {
        mListener = listener;
    }
}
