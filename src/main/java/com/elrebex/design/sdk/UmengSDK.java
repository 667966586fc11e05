/*
 * Wraps the Umeng analytics, push and social-share libraries behind static helpers that the rest
 * of the app calls. Each service's credentials are read from manifest meta-data through AppUtil,
 * and a service is configured only when its values are non-empty. preInit can run early; init then
 * configures analytics, the share platforms and push, and a static flag turns later init calls
 * into no-ops once one has finished. The login and share helpers turn the app's integer platform
 * codes into SHARE_MEDIA through one private lookup and hand the media they build to ShareAction,
 * while reportEvent sends analytics events against the default application.
 */
package com.elrebex.design.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.UrlUtil;
import com.elrebex.design.R;
import com.elrebex.design.push.CustomNotificationClickHandler;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

import java.util.List;
import java.util.Map;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class UmengSDK {
    private static final String TAG = "UmengSDK";
    /**
     * Set to true only as the last step of init; if the Umeng key or message secret is missing,
     * init returns before this, so a later call tries the whole setup again.
     */
    private static boolean mIsInit;

    /**
     * Checks whether the client for the mapped platform is installed; an unmapped code is checked
     * as WeChat friend because of the lookup's fallback.
     */
    public static boolean checkAppInstalled(Activity activity, int platformType) {
        UMShareAPI shareAPI = UMShareAPI.get(activity);
        return shareAPI.isInstall(activity, fromPlatformType(platformType));
    }

    // 0: WeChat friend, 1: WeChat moments, 2: QQ, 3: QZone, 8: Weibo
    private static SHARE_MEDIA fromPlatformType(int platformType) {
        // Starting at WEIXIN makes any code other than 0, 1, 2, 3 and 8 (for example 5 or -1) map
        // to WeChat friend sharing rather than fail.
        SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;
        switch (platformType) {
            case 0:
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
            case 1:
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 2:
                shareMedia = SHARE_MEDIA.QQ;
                break;
            case 3:
                shareMedia = SHARE_MEDIA.QZONE;
                break;
            case 8:
                shareMedia = SHARE_MEDIA.SINA;
                break;
        }
        return shareMedia;
    }

    /**
     * Each of these getters returns the manifest meta-data value under its key; init and
     * registerDeviceChannel treat an empty value as that service not being configured.
     */
    public static String getOppoAppKey() {
        return AppUtil.getMetaDataValue("OPPO_APP_KEY");
    }

    public static String getOppoSecret() {
        return AppUtil.getMetaDataValue("OPPO_SECRET");
    }

    /**
     * Fetches the user's platform profile. The callback gets (true, "", profile map) on success,
     * (false, error message, null) on error and (false, localized cancel text, null) on cancel; a
     * null activity returns without calling the callback at all.
     */
    public static void getPlatformOauth(final Activity activity, int platformType, final DesignCallback.OnComplete3<Boolean, String, Map<String, String>> cb) {
        if (activity == null) {
            return;
        }

        UMShareAPI umShareAPI = UMShareAPI.get(activity);
        // The config is set before getPlatformInfo so that fetching the profile also runs the
        // platform's authorization step.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        umShareAPI.setShareConfig(config);

        umShareAPI.getPlatformInfo(activity, fromPlatformType(platformType), new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if (cb != null) {
                    cb.onComplete(true, "", map);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                if (cb != null) {
                    cb.onComplete(false, throwable.getMessage(), null);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                if (cb != null) {
                    cb.onComplete(false, activity.getString(R.string.cancel_operate), null);
                }
            }
        });
    }

    public static String getQQAppID() {
        return AppUtil.getMetaDataValue("QQ_APP_ID");
    }

    public static String getQQAppKey() {
        return AppUtil.getMetaDataValue("QQ_APP_KEY");
    }

    public static String getUmengAppKey() {
        return AppUtil.getMetaDataValue("UMENG_APPKEY");
    }

    public static String getUmengMessageSecret() {
        return AppUtil.getMetaDataValue("UMENG_MESSAGE_SECRET");
    }

    public static String getWechatAppID() {
        return AppUtil.getMetaDataValue("WECHAT_APP_ID");
    }

    public static String getWechatAppKey() {
        return AppUtil.getMetaDataValue("WECHAT_APP_KEY");
    }

    public static String getXiaomiAppID() {
        return AppUtil.getMetaDataValue("XIAOMI_APP_ID");
    }

    public static String getXiaomiAppKey() {
        return AppUtil.getMetaDataValue("XIAOMI_APP_KEY");
    }

    /**
     * Runs the full setup in order: analytics, share platforms, then push. The share and push
     * steps depend on the same Umeng key and secret checked first.
     */
    public static void init(final Context context) {
        if(mIsInit) {
            return;
        }

        String appKey = getUmengAppKey();
        String messageSecret = getUmengMessageSecret();
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(messageSecret)) {
            return;
        }
        // The channel name comes from the application, so analytics data is split by the channel
        // the app was built for.
        UMConfigure.init(context, appKey, BaseApplication.getDefaultApplication().getChannelName(), UMConfigure.DEVICE_TYPE_PHONE, messageSecret);

// 页面时长自动采集模式设置为AUTO,SDK会在Resume和Pause时分别调用onPageStart和onPageEnd，开发者无需调用
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        UMConfigure.setLogEnabled(true);

        String platformAppID;
        String platformAppKey;
        //注册微信
        platformAppID = getWechatAppID();
        platformAppKey = getWechatAppKey();
        // WeChat is configured only when both ID and key are present, and the file provider
        // authority lets the WeChat client read files shared from this app; QQ below follows the
        // same rule.
        if (!TextUtils.isEmpty(platformAppID) && !TextUtils.isEmpty(platformAppKey)) {
            PlatformConfig.setWeixin(platformAppID, platformAppKey);
            PlatformConfig.setWXFileProvider(FileUtil.getFileProviderAuthority(context));
        }

        //注册QQ
        platformAppID = getQQAppID();
        platformAppKey = getQQAppKey();
        if (!TextUtils.isEmpty(platformAppID) && !TextUtils.isEmpty(platformAppKey)) {
            PlatformConfig.setQQZone(platformAppID, platformAppKey);
            PlatformConfig.setQQFileProvider(FileUtil.getFileProviderAuthority(context));
        }

        // Obtains the share API only after both platform configs are set, so it starts with
        // whichever platforms were configured.
        UMShareAPI.get(context);

        Tencent.setIsPermissionGranted(true);

        // PushAgent.setup receives the same key and secret before registerPushService fetches the
        // PushAgent instance.
        PushAgent.setup(context, appKey, messageSecret);
        //注册推送服务
        registerPushService(context);
        // Registration runs once on the calling thread and then again on a new background thread;
        // each run installs the handlers, registers, and registers the vendor channels again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                registerPushService(context);
            }
        }).start();

        mIsInit = true;
    }

    /**
     * 预初始化
     */
    public static void preInit(Context context) {
        // Needs the same key and secret as init. Unlike init it does not check mIsInit, so each
        // call repeats the pre-initialization.
        String appKey = getUmengAppKey();
        String messageSecret = getUmengMessageSecret();
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(messageSecret)) {
            return;
        }

        UMConfigure.setLogEnabled(true);
        UMConfigure.preInit(context, appKey, BaseApplication.getDefaultApplication().getChannelName());
    }

    /**
     * Xiaomi and Oppo are registered only when their meta-data keys are present. Huawei, Vivo and
     * Honor are registered on every call without keys read here.
     */
    private static void registerDeviceChannel(Context context) {
        //注册小米推送
        String xiaomiAppID = getXiaomiAppID();
        String xiaomiAppKey = getXiaomiAppKey();
        if (!TextUtils.isEmpty(xiaomiAppID) && !TextUtils.isEmpty(xiaomiAppKey)) {
            MiPushRegistar.register(context, xiaomiAppID, xiaomiAppKey);
        }


        // The cast requires the application context to be an Application, which holds for a normal
        // Android app context.
        HuaWeiRegister.register((Application) context.getApplicationContext());

        String oppoAppKey = getOppoAppKey();
        String oppoSecret = getOppoSecret();
        if (!TextUtils.isEmpty(oppoAppKey) && !TextUtils.isEmpty(oppoSecret)) {
            OppoRegister.register(context, oppoAppKey, oppoSecret);
        }

        VivoRegister.register(context);

        HonorRegister.register(context);
    }

    public static void registerPushService(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        // Points the push library at this module's package name as a fixed string rather than the
        // running app's package.
        pushAgent.setResourcePackageName("com.elrebex.design");

        pushAgent.setDisplayNotificationNumber(0);
// 消息处理
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                super.dealWithCustomMessage(context, uMessage);
                Log.i(TAG, "custom receiver:" + uMessage.getRaw().toString());
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                super.dealWithNotificationMessage(context, uMessage);
                Log.i(TAG, "notification receiver:" + uMessage.getRaw().toString());
            }

            @Nullable
            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                return super.getNotification(context, uMessage);
            }
        };
        pushAgent.setMessageHandler(messageHandler);

// 消息点击处理
        pushAgent.setNotificationClickHandler(new CustomNotificationClickHandler());

        /**
         * 注册推送服务
         */
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "deviceToken --> " + deviceToken);
                PreferenceUtil.putString("PREF_PUSH_DEVICE_TOKEN", deviceToken);
            }

            @Override
            public void onFailure(String code, String desc) {
                Log.e(TAG, "register failure：--> code:" + code + ",desc:" + desc);
            }
        });

        // Vendor channels are registered after the Umeng register call, on every run of this
        // method.
        registerDeviceChannel(context);
    }

    /**
     * An empty event id is dropped. A null or empty map sends an event with just the id, and
     * otherwise the map is sent as the event's attributes.
     */
    public static void reportEvent(String eventId, Map<String, String> map) {
        if(TextUtils.isEmpty(eventId)){
            return;
        }

        if(map == null || map.isEmpty()) {
            MobclickAgent.onEvent(BaseApplication.getDefaultApplication(), eventId);
        } else {
            MobclickAgent.onEvent(BaseApplication.getDefaultApplication(), eventId, map);
        }
    }

    /**
     * 分享作品
     * @param platformType 平台类型
     * @param mediaType 分享类型
     * @param pathList  分享路径
     * @param sharedTitle   分享标题
     * @param sharedText    分享介绍
     */
    public static void shareMedia(final Activity activity, int platformType, int mediaType, List<String> pathList, String sharedTitle, String sharedText, ImageUtil.WATER_MARKER_TYPE watermarkType) {
        // All share paths need an activity and at least one path; an empty list shares nothing.
        if (activity == null || pathList == null || pathList.isEmpty()) {
            return;
        }

        SHARE_MEDIA shareMedia = fromPlatformType(platformType);
        // mediaType: 0 image, 1 video
        if (mediaType == 0) {
            // WeChat friend and moments get a single watermarked image with a thumbnail, and QQ
            // and QZone get every path. Any other platform code with image type, such as 8, shares
            // nothing.
            if (0 == platformType || 1 == platformType) {
                // Only the first path is shared to WeChat. The decode result is copied into a
                // mutable ARGB_8888 bitmap, and an unreadable file makes decodeFile return null,
                // so nothing is shared.
                Bitmap decodedBitmap = BitmapFactory.decodeFile(pathList.get(0));
                if (decodedBitmap == null) {
                    return;
                }
                Bitmap shareBitmap = decodedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap thumbBitmap;
                // The thumbnail keeps the aspect ratio and fits within 512 pixels. For example,
                // 2048x1024 gives scale = min(512/2048, 512/1024) = 0.25, which is passed for both
                // axes. A 400x300 image is used as its own thumbnail.
                if (shareBitmap.getWidth() > 512 || shareBitmap.getHeight() > 512) {
                    float maxThumbSize = 512;
                    float scale = Math.min(maxThumbSize / shareBitmap.getWidth(), maxThumbSize / shareBitmap.getHeight());
                    thumbBitmap = ImageUtil.scaleBitmap(shareBitmap, scale, scale);
                } else {
                    thumbBitmap = shareBitmap;
                }

                // Only the full image goes through the watermark call; thumbBitmap still refers to
                // the bitmap from before that call.
                shareBitmap = ImageUtil.getWaterMarkBitmap(activity, shareBitmap, watermarkType);
                UMImage umImage = new UMImage(activity, shareBitmap);
                umImage.setTitle(sharedTitle);
                umImage.setDescription(sharedText);
                UMImage thumbImage = new UMImage(activity, thumbBitmap);
                umImage.setThumb(thumbImage);
                new ShareAction(activity).setPlatform(shareMedia)
                        .withMedia(umImage).share();
            } else if (2 == platformType || 3 == platformType) {
                // One UMImage is built per path in list order. If any file fails to decode, the
                // method returns and nothing is shared, even if earlier images were already built.
                UMImage[] imageList = new UMImage[pathList.size()];
                for (int i = 0; i < pathList.size(); i++) {
                    Bitmap decodedBitmap = BitmapFactory.decodeFile(pathList.get(i));
                    if (decodedBitmap == null) {
                        return;
                    }
                    Bitmap shareBitmap = decodedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    shareBitmap = ImageUtil.getWaterMarkBitmap(activity, shareBitmap, watermarkType);
                    imageList[i] = new UMImage(activity, shareBitmap);
                    imageList[i].setTitle(sharedTitle);
                    imageList[i].setDescription(sharedText);
                }
                new ShareAction(activity).setPlatform(shareMedia).withMedias(imageList).share();
            }

        } else if (1 == mediaType) {
            // Only the first path is used, as the video location; its cover image comes from a URL
            // that UrlUtil derives from that path. A mediaType other than 0 or 1 shares nothing.
            UMVideo umVideo = new UMVideo(pathList.get(0));
            UMImage thumbImage = new UMImage(activity, UrlUtil.getFirstScreenUrlFromVideoUrl(pathList.get(0)));
            umVideo.setThumb(thumbImage);
            umVideo.setTitle(sharedTitle);
            umVideo.setDescription(sharedText);
            new ShareAction(activity).setPlatform(shareMedia)
                    .withMedia(umVideo).share();
        }
    }

    /**
     * 分享文字
     */
    public static void shareText(final Activity activity, int platformType, String text) {
        // Empty text is not shared. The platform code goes through the same lookup, so unknown
        // codes share to WeChat friend.
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }

        SHARE_MEDIA shareMedia = fromPlatformType(platformType);
        new ShareAction(activity).setPlatform(shareMedia)
                .withText(text).share();
    }

    /**
     * Always shares to WeChat friend, whatever the caller's platform, and needs both userName and
     * path. The thumbnail is the caller's bitmap cropped by cropMaxSquare, or the launcher icon
     * when none is given.
     */
    public static void shareWXMiniProgram(final Activity activity, String userName, String path, String miniHDImgUrl, Bitmap thumbBitmap, String title, String desc) {
        if (activity == null || TextUtils.isEmpty(userName) || TextUtils.isEmpty(path)) {
            return;
        }

        UMMin umMin = new UMMin(miniHDImgUrl);
        umMin.setTitle(title);
        umMin.setDescription(desc);
        if (thumbBitmap != null) {
            umMin.setThumb(new UMImage(activity, ImageUtil.cropMaxSquare(thumbBitmap)));
        } else {
            umMin.setThumb(new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher)));
        }
        umMin.setUserName(userName);
        umMin.setPath(path);

        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(umMin).share();
    }

    /**
     * Unlike the mini-program share, a null thumbnail cancels the share instead of falling back to
     * the launcher icon, and the given bitmap is cropped by cropMaxSquare before use.
     */
    public static void shareWeb(final Activity activity, int platformType, String targetUrl, Bitmap thumbBitmap, String title, String desc) {
        if (activity == null || TextUtils.isEmpty(targetUrl) || thumbBitmap == null) {
            return;
        }

        UMWeb web = new UMWeb(targetUrl);
        //标题
        web.setTitle(title);
        //描述
        web.setDescription(desc);
        //分享图标
        web.setThumb(new UMImage(activity, ImageUtil.cropMaxSquare(thumbBitmap)));

        SHARE_MEDIA shareMedia = fromPlatformType(platformType);
        //调用分享的方法
        new ShareAction(activity).setPlatform(shareMedia).withMedia(web).share();
    }
}
