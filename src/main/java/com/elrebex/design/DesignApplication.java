/*
 * Routes BaseApplication's overridable calls to the app's SDK wrappers. Umeng handles analytics,
 * sign-in, install checks and most sharing; Shanyan handles phone login; GDT handles splash ads;
 * one reused ExitAdDialog handles exit ads; and the WeChat SDK is called directly for mini
 * programs and pay. Douyin shares bypass Umeng for ShareBoardManager. An Alipay payment ends in a
 * chain of user refresh, broadcasts and closing PaymentMethodActivity, which also runs when
 * reporting fails.
 */
package com.elrebex.design;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.AdCallback;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.ReportUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.design.manager.ShareBoardManager;
import com.elrebex.design.sdk.AliPaySDK;
import com.elrebex.design.sdk.BaiduActionSDK;
import com.elrebex.design.sdk.GDTAdSDK;
import com.elrebex.design.sdk.ShanyanSDK;
import com.elrebex.design.sdk.UmengSDK;
import com.elrebex.design.ui.dialog.ExitAdDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Application: hands BaseApplication's hooks to the app's SDK layer (design/sdk, the
 * exit ad dialog) and to the WeChat SDK. Google sign-in, pay and Firebase belong to the overseas
 * build and keep BaseApplication's defaults.
 */
public class DesignApplication extends BaseApplication
{
    // 0: WeChat friend, 4: Douyin (see ShareManager)
    private static final int PLATFORM_DOUYIN = 4;

    /**
     * Created lazily by whichever of preloadExitAd or showExitAd runs first, then reused. An ad
     * loaded by preloadExitAd therefore sits in the same dialog that showExitAd later shows.
     */
    private ExitAdDialog mExitAdDialog;

    /**
     * A plain cast of the application BaseApplication holds; it throws ClassCastException if that
     * application is not a DesignApplication.
     */
    public static DesignApplication getInstance()
    {
        return (DesignApplication) getDefaultApplication();
    }

    public static Context getAppContext()
    {
        return getDefaultApplication().getApplicationContext();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Umeng asks for pre-init at start and the full init only after the user agreed
        // (initThirdSDKs, from laterInitialize).
        UmengSDK.preInit(this);
    }

    @Override
    public String getChannelName()
    {
        return AppUtil.getMetaDataValue("UMENG_CHANNEL");
    }

    @Override
    public void initThirdSDKs()
    {
        UmengSDK.init(this);
        ShanyanSDK.init(this);
        // Called through the overridable hook rather than BaiduActionSDK directly, so a subclass
        // override of initBaiduActionSDK also applies here.
        initBaiduActionSDK();
    }

    @Override
    public void initBaiduActionSDK()
    {
        BaiduActionSDK.init(this);
    }

    /**
     * MainActivityForZuotu hands on its phone-state permission answer here.
     */
    @Override
    public void onBaiduActionRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // None of the arguments are passed on, so laterInit runs whatever the user answered, for
        // granted and denied permissions alike.
        BaiduActionSDK.laterInit();
    }

    @Override
    public void reportEvent(String event, Map<String, String> map)
    {
        UmengSDK.reportEvent(event, map);
    }

    @Override
    public void preloadExitAd(FragmentActivity activity)
    {
        if (mExitAdDialog == null)
        {
            mExitAdDialog = new ExitAdDialog();
        }
        // Reassigned on every call, so the dialog always refers to the latest activity, even when
        // it was created for an earlier one.
        mExitAdDialog.setParentActivity(activity);
        mExitAdDialog.loadAd();
    }

    @Override
    public void showExitAd(FragmentActivity activity, AdCallback.OnExitAdCallback onExitAdCallback)
    {
        if (mExitAdDialog == null)
        {
            mExitAdDialog = new ExitAdDialog();
        }
        mExitAdDialog.setParentActivity(activity);
        // The callback is set only here, so a preload alone never reports to a caller.
        mExitAdDialog.setCallback(onExitAdCallback);
        mExitAdDialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "ExitAdDialog");
    }

    @Override
    public void showSplashAd(FragmentActivity activity, ViewGroup adContainer, AdCallback.OnSplashAdCallback onSplashAdCallback)
    {
        GDTAdSDK.showSplashAd(activity, adContainer, onSplashAdCallback);
    }

    @Override
    public boolean checkAppInstalled(Activity activity, int platform)
    {
        return UmengSDK.checkAppInstalled(activity, platform);
    }

    @Override
    public void doPhoneOneKeyLogin(Activity activity, DesignCallback.OnComplete2<Integer, String> onComplete)
    {
        ShanyanSDK.phoneOneKeyLogin(activity, onComplete);
    }

    @Override
    public void getPlatformOauth(Activity activity, int type, DesignCallback.OnComplete3<Boolean, String, Map<String, String>> mapOnComplete3)
    {
        UmengSDK.getPlatformOauth(activity, type, mapOnComplete3);
    }

    @Override
    public void shareTextToPlatform(Activity activity, int platform, String text)
    {
        UmengSDK.shareText(activity, platform, text);
    }

    @Override
    public void shareImageToPlatform(Activity activity, int type, List<String> pathList, String title,
                                     String description, ImageUtil.WATER_MARKER_TYPE imageType)
    {
        // Douyin (4) shares only the first path through ShareBoardManager; title, description and
        // imageType are not used. pathList must hold at least one entry, or get(0) throws
        // IndexOutOfBoundsException.
        if (PLATFORM_DOUYIN == type)
        {
            ShareBoardManager.Companion.shareToTikTok(activity, pathList.get(0));
            return;
        }
        // The third argument tells the media kind apart: 0 for this image share, 1 in
        // shareVideoToPlatform for videos.
        UmengSDK.shareMedia(activity, type, 0, pathList, title, description, imageType);
    }

    @Override
    public void shareVideoToPlatform(Activity activity, int type, List<String> pathList, String title, String description)
    {
        if (PLATFORM_DOUYIN == type)
        {
            ShareBoardManager.Companion.shareToTikTok(activity, pathList.get(0));
            return;
        }
        // Videos take NONE_MARKER in the watermark slot that the image share fills from its
        // caller.
        UmengSDK.shareMedia(activity, type, 1, pathList, title, description, ImageUtil.WATER_MARKER_TYPE.NONE_MARKER);
    }

    @Override
    public void shareWebToPlatform(Activity activity, int type, String shareUrl, Bitmap thumb, String title, String description)
    {
        UmengSDK.shareWeb(activity, type, shareUrl, thumb, title, description);
    }

    @Override
    public void shareWXMiniProgram(Activity activity, String userName, String path, String webContentUrl, Bitmap thumbBitmap, String title, String description)
    {
        UmengSDK.shareWXMiniProgram(activity, userName, path, webContentUrl, thumbBitmap, title, description);
    }

    @Override
    public void openWXMiniProgram(String userName)
    {
        // A new IWXAPI for each call, keyed by the WeChat app ID from UmengSDK; the request opens
        // the release build of the mini program named by userName.
        IWXAPI api = WXAPIFactory.createWXAPI(this, UmengSDK.getWechatAppID());
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    /**
     * WeChat answers in the app's wxapi.WXPayEntryActivity.
     */
    @Override
    public void weixinPay(Activity activity, String appId, String partnerId, String prepayId, String nonceStr,
                          String timeStamp, String packageValue, String sign, String extData)
    {
        // The app ID comes from the caller here, and the API is registered with it before the pay
        // request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;
        req.extData = extData;
        api.sendReq(req);
    }

    /**
     * extData is the JSON PaymentMethodActivity formats for both pay methods; a paid order is
     * reported and refreshed the way the WeChat pay callback does it.
     */
    @Override
    public void aliPay(Activity activity, String orderInfo, String extData)
    {
        // The callback only says whether the payment went through.
        AliPaySDK.pay(activity, orderInfo, isPaid -> {
            if (!isPaid)
            {
                // On failure the user sees a toast and nothing else happens: no report, refresh,
                // broadcast or closing of the payment screen.
                ToastUtil.showShort("支付失败");
                return;
            }
            try
            {
                // Malformed extData only skips the reports: the JSONException is caught, and the
                // refresh, broadcasts and finish below still run.
                JSONObject jsonObject = new JSONObject(extData);
                String paySource = jsonObject.optString("paysource");
                String payPrice = jsonObject.optString("payprice");
                // optString gives empty text for a missing key, so both keys must be present and
                // non-empty; for example, a paysource without payprice reports nothing.
                if (!TextUtils.isEmpty(paySource) && !TextUtils.isEmpty(payPrice))
                {
                    ReportUtil.reportPaymentDetail(paySource, payPrice);
                    ReportUtil.reportAppPaymentFirst(payPrice);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Runs for every successful payment, whether or not it was reported.
            UserCache.getInstance().updateUserInfo();
            // The three event codes go out in this order, each with an empty Intent, after
            // updateUserInfo has been called.
            BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 14);
            BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 17);
            BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 23);
            // Closes the payment method screen last, once all three events have been sent.
            finishActivity(PaymentMethodActivity.class);
        });
    }
}
