/*
 * Shows a full-screen dialog with one native ad on app exit, with buttons to leave the app, go
 * back, or close the ad. The ad SDK is called through loadAd(); its load callback stores the ad in
 * mAdData, and the load result is then posted through AdHandler. The ad is shown only while
 * mIsLoadAndShow is set. initView shows a still-valid preloaded ad at once, or else sets the flag
 * and loads one. Each dismissal destroys the shown ad and starts loading the next one, so a later
 * showing of the dialog can reuse it.
 */
package com.elrebex.design.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.AdCallback;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.ui.dialog.BaseDialogFragment;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.design.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出广告界面
 */
public class ExitAdDialog extends BaseDialogFragment implements View.OnClickListener, NativeADUnifiedListener
{
    /**
     * The Handler message codes: MSG_INIT_AD carries a loaded ad in Message.obj, and
     * MSG_VIDEO_START switches from the poster to the video view.
     */
    private static final int MSG_INIT_AD = 0;
    private static final int MSG_VIDEO_START = 1;
    /**
     * Each load asks the SDK for one ad, and onADLoaded only ever uses the first item of the list.
     */
    private static final int AD_COUNT = 1;
    // Ad容器视图
    private CardView mContentCardView;
    // 广告容器
    private NativeAdContainer mAdContainer;
    // 广告视频播放视图
    private MediaView mAdMediaView;
    // 广告视频静音checkbox
    private CheckBox mAdMuteCb;
    // 广告图片容器
    private ImageView mAdPosterImgView;
    // 广告占位布局
    private View mAdPlaceholderView;
    // 广告logo
    private ImageView mAdLogoImgView;
    // 广告退出按钮容器
    private FrameLayout mAdExitLayout;
    // 查看或下载文字按钮
    private TextView mViewOrDownloadTxtView;
    // 返回
    private TextView mBackTxtView;

    // Activity对象
    private FragmentActivity mParentActivity;
    // 广告管理器
    private NativeUnifiedAD mAdManager;
    // 广告数据对象（包含广告内容相关许多字段，用于控制广告展示和交互）
    private NativeUnifiedADData mAdData;
    // 广告事件回调
    private AdCallback.OnExitAdCallback mCallback;
    // 是否加载完广告之后就直接展示广告
    private boolean mIsLoadAndShow = false;

    /**
     * Created in the constructor, so messages run later on the looper of the thread that built the
     * dialog, after the current callback returns.
     */
    private AdHandler mHandler = null;

    public ExitAdDialog()
    {
        mHandler = new AdHandler();
    }

    @Override
    public int layoutResID() {
        return R.layout.dialog_exit_ad;
    }

    @Override
    public int styleResID() {
        return R.style.dialog_transparent;
    }

    @Override
    public int getDialogHeight() {
        return -1;
    }

    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState)
    {
        mContentCardView = rootView.findViewById(R.id.cardv_content);
        mAdContainer = rootView.findViewById(R.id.gdt_ad_container);
        mAdMediaView = rootView.findViewById(R.id.gdt_media_view);
        mAdPosterImgView = rootView.findViewById(R.id.imgv_poster);
        mAdMuteCb = rootView.findViewById(R.id.cb_ad_mute);
        mAdLogoImgView = rootView.findViewById(R.id.imgv_ad_logo);
        mAdExitLayout = rootView.findViewById(R.id.flayout_ad_exit);
        mAdPlaceholderView = rootView.findViewById(R.id.view_ad_placeholder);
        mViewOrDownloadTxtView = rootView.findViewById(R.id.txt_view_or_download);
        mBackTxtView = rootView.findViewById(R.id.txt_back);

        rootView.findViewById(R.id.llayout_close_ad).setOnClickListener(this);
        rootView.findViewById(R.id.txt_exit).setOnClickListener(this);
        rootView.findViewById(R.id.imgv_close).setOnClickListener(this);
        mBackTxtView.setOnClickListener(this);

        // 调整广告容器大小
        ViewGroup.LayoutParams layoutParams = mContentCardView.getLayoutParams();
        // All four views get 90% of the screen width and a 16:9 height with integer division; for
        // example, 1080 px gives 972 wide and 972*9/16 = 546 high.
        layoutParams.width = (int) (ScreenUtil.getScreenWidthPx(getContext()) * 0.9f);
        // The card is 40 dp taller than the media area, which leaves room below the 16:9 ad for
        // the buttons row.
        layoutParams.height = layoutParams.width * 9 / 16 + ScreenUtil.dp2px(40);
        mContentCardView.setLayoutParams(layoutParams);

        layoutParams = mAdPosterImgView.getLayoutParams();
        layoutParams.width = (int) (ScreenUtil.getScreenWidthPx(getContext()) * 0.9f);
        layoutParams.height = layoutParams.width * 9 / 16;
        mAdPosterImgView.setLayoutParams(layoutParams);

        layoutParams = mAdMediaView.getLayoutParams();
        layoutParams.width = (int) (ScreenUtil.getScreenWidthPx(getContext()) * 0.9f);
        layoutParams.height = layoutParams.width * 9 / 16;
        mAdMediaView.setLayoutParams(layoutParams);

        layoutParams = mAdExitLayout.getLayoutParams();
        layoutParams.width = (int) (ScreenUtil.getScreenWidthPx(getContext()) * 0.9f);
        layoutParams.height = layoutParams.width * 9 / 16;
        mAdExitLayout.setLayoutParams(layoutParams);
        // 1.创建广告管理器对象
        if(mParentActivity == null)
        {
            mParentActivity = getActivity();
        }
        if(mAdManager == null)
        {
            // mParentActivity must be set before the manager is built, either by setParentActivity
            // or by the getActivity() fallback just above.
            mAdManager = new NativeUnifiedAD(mParentActivity, AppConfigManager.getInstance().getGDTExitAdId(), this);
        }

        // 2.判断当前是否有广告数据，直接加载或者进行数据加载
        if(mAdData != null && mAdData.isValid())
        {
            // A still-valid preloaded ad skips the network round trip; otherwise the flag tells
            // the handler to show whatever onADLoaded delivers next.
            showAd(mAdData);
        }
        else
        {
            mIsLoadAndShow = true;
            loadAd();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag and removing pending MSG_INIT_AD messages stops a load that finishes
        // after dismissal from rendering into the closed dialog.
        mIsLoadAndShow = false;
        mHandler.removeMessages(MSG_INIT_AD);
        if(mAdData != null)
        {
            mAdData.destroy();
            mAdData = null;
        }

        // Starts a preload while mIsLoadAndShow is false, so the result is only stored in mAdData
        // for the next initView to find.
        loadAd();
    }

    public void setParentActivity(FragmentActivity parentActivity)
    {
        // Must be called before loadAd() if the dialog has not been attached yet, because loadAd
        // builds the manager from this activity.
        mParentActivity = parentActivity;
    }

    /**
     * 加载广告
     */
    public void loadAd()
    {
        // Public so callers can preload before showing; the manager is created lazily here in case
        // initView has not run yet.
        if(mAdManager == null)
        {
            mAdManager = new NativeUnifiedAD(mParentActivity, AppConfigManager.getInstance().getGDTExitAdId(), this);
        }
        if(mAdData != null)
        {
            // 上一个广告数据没释放，先释放一下
            mAdData.destroy();
            mAdData = null;
        }
        // The result arrives asynchronously through onADLoaded on success or onNoAD on failure.
        mAdManager.loadData(AD_COUNT);
    }

    /**
     * 展示广告
     * @param adData
     */
    private void showAd(NativeUnifiedADData adData)
    {
        // Resets visibility from any earlier onNoAD state: ad views are shown, while the exit-only
        // layout and back text are hidden.
        mAdPosterImgView.setVisibility(View.VISIBLE);
        mAdMediaView.setVisibility(View.VISIBLE);
        mAdLogoImgView.setVisibility(View.VISIBLE);
        mAdExitLayout.setVisibility(View.GONE);
        mViewOrDownloadTxtView.setVisibility(View.VISIBLE);
        mBackTxtView.setVisibility(View.GONE);
        // 3.广告UI渲染
        renderAdUI(adData);

        // 4.广告绑定
        List<View> clickableViews = new ArrayList<>();
        // Only the media, poster and placeholder views are registered as clickable for the ad, and
        // the download/view text is not. These views and the container are then passed to
        // bindAdToView.
        clickableViews.add(mAdMediaView);
        clickableViews.add(mAdPosterImgView);
        clickableViews.add(mAdPlaceholderView);

        if (adData.isAppAd())
        {
            mViewOrDownloadTxtView.setText("免费下载");
        }
        else
        {
            mViewOrDownloadTxtView.setText("查看");
        }
        // 绑定广告数据到自定义的容器中
        adData.bindAdToView(mParentActivity, mAdContainer, null, clickableViews);

        // 5.视频播放相关
        if (2 == adData.getAdPatternType())
        {
            // 设置广告视频呢播放事件回调
            mHandler.sendEmptyMessage(MSG_VIDEO_START);
            // 绑定视频
            bindMediaView(adData);
            // Pattern type 2 takes the video path. That path posts MSG_VIDEO_START to hide the
            // poster once the handler runs, binds the MediaView, and shows a mute box whose
            // checked state is passed to setVideoMute.
            mAdMuteCb.setVisibility(View.VISIBLE);
            mAdMuteCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    adData.setVideoMute(isChecked);
                }
            });
        }
        else if (1 != adData.getAdPatternType() && 4 != adData.getAdPatternType())
        {
            // Every other pattern type hides the mute box, because without bindMediaView there is
            // no video to mute.
            mAdMuteCb.setVisibility(View.GONE);
        }
        else
        {
            mAdMuteCb.setVisibility(View.GONE);
        }

        // 6.广告各种事件监听
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADError(AdError adError) {
            }

            @Override
            public void onADStatusChanged() {
            }
        });
    }

    private void bindMediaView(NativeUnifiedADData adData) {
        // Video starts playing by itself and muted, with SDK cover image and progress bar; the
        // user gets no playback controls in the dialog, but the detail page plays with sound.
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);//自动播放策略控制
        builder.setAutoPlayMuted(true);//自动播放静音控制
        builder.setDetailPageMuted(false);//详情页静音控制，详情页视频开始播放时的声音控制
        builder.setNeedCoverImage(true);
        builder.setNeedProgressBar(true);
        builder.setEnableDetailPage(true);
        builder.setEnableUserControl(false);
        VideoOption option = builder.build();
        // The media listener callbacks are all empty, so video state changes have no effect on
        // this dialog.
        adData.bindMediaView(mAdMediaView, option, new NativeADMediaListener() {
            @Override
            public void onVideoInit() {

            }

            @Override
            public void onVideoLoading() {

            }

            @Override
            public void onVideoReady() {

            }

            @Override
            public void onVideoLoaded(int videoDuration) {

            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoResume() {

            }

            @Override
            public void onVideoCompleted() {

            }

            @Override
            public void onVideoError(AdError adError) {

            }

            @Override
            public void onVideoStop() {

            }

            @Override
            public void onVideoClicked() {

            }
        });
    }

    /**
     * UI渲染
     * @param adData
     */
    private void renderAdUI(NativeUnifiedADData adData)
    {
        // The poster is shown before the image arrives so the layout keeps its 16:9 space while
        // loading.
        mAdPosterImgView.setVisibility(View.VISIBLE);

        // 加载广告图片大图
        Glide.with(BaseApplication.getDefaultApplication())
                .asBitmap()
                .load(adData.getImgUrl())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new CustomTarget<Bitmap>()
        {
            // Memory and disk caches are skipped, so each render downloads the image again. The
            // request is tied to the application, not to the dialog, so it can still finish after
            // dismissal.
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
            {
                if(resource != null)
                {
                    mAdPosterImgView.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closing the ad opens the VIP screen with the source tag "unknown" and then dismisses,
        // which triggers onDismiss and a fresh preload.
        if(R.id.llayout_close_ad == id)
        {
            // 关闭广告则弹出vip会员界面
            StartUtil.startVipActivity(mParentActivity, "unknown");
            dismissAllowingStateLoss();
        }
        else if(R.id.txt_exit == id)
        {
            // Exit only forwards to the callback and does not dismiss the dialog; with no callback
            // set this button does nothing.
            if(mCallback != null)
            {
                // 退出应用
                mCallback.onExitApp();
            }
        }
        else if(R.id.txt_back == id || R.id.imgv_close == id)
        {
            // Back and close both dismiss without any other action; dismissAllowingStateLoss
            // avoids an exception if state was already saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        // Any previous ad is destroyed before it is replaced, so only one ad is held at a time.
        if(mAdData != null)
        {
            // 上一个广告数据没释放，先释放一下
            mAdData.destroy();
            mAdData = null;
        }
        // A null or empty list leaves mAdData null, so no message is sent and the dialog keeps its
        // current views.
        if (list != null && list.size() > 0)
        {
            // 1.获取广告数据对象
            mAdData = list.get(0);
            // The ad is passed through the handler rather than shown here, so the flag is checked
            // when the message runs and not when the SDK calls back.
            Message message = Message.obtain();
            message.what = MSG_INIT_AD;
            message.obj = mAdData;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // 加载广告失败显示退出按钮容器，同时隐藏备选的广告
        if (mAdPosterImgView != null)
        {
            // Views are null-checked because onNoAD can arrive from a preload started by loadAd()
            // or onDismiss before initView has bound any views.
            mAdPosterImgView.setVisibility(View.GONE);
        }

        if (mAdMediaView != null)
        {
            mAdMediaView.setVisibility(View.GONE);
        }

        if (mAdLogoImgView != null)
        {
            mAdLogoImgView.setVisibility(View.GONE);
        }
        if (mAdExitLayout != null)
        {
            mAdExitLayout.setVisibility(View.VISIBLE);
        }
        if (mViewOrDownloadTxtView != null)
        {
            mViewOrDownloadTxtView.setVisibility(View.GONE);
        }
        if (mBackTxtView != null)
        {
            mBackTxtView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needed for the exit button to have any effect.
     */
    public void setCallback(AdCallback.OnExitAdCallback callback) {
        mCallback = callback;
    }

    private class AdHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MSG_INIT_AD:
                    // After one showing the flag is cleared, so later loads, such as the preload
                    // after dismissal, are stored but not rendered.
                    if (mIsLoadAndShow)
                    {
                        NativeUnifiedADData adData = (NativeUnifiedADData) msg.obj;
                        showAd(adData);
                        mIsLoadAndShow = false;
                    }
                    break;
                case MSG_VIDEO_START:
                    // Runs on the video path, hiding the poster so the MediaView is the only
                    // visible ad area.
                    mAdPosterImgView.setVisibility(View.GONE);
                    mAdMediaView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

}
