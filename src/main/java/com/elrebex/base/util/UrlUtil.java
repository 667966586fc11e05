/*
 * Builds the web addresses the app opens: fixed page links, legal and service pages, share and
 * invite links, and image or video addresses rewritten with an x-oss-process query for resizing,
 * quality or a first-frame snapshot. Every method is static and keeps no state of its own; user
 * data comes from UserCache, the package name from BaseApplication, and the locale choice from
 * AppUtil.isForeignLocale(). That locale check picks between a fixed international address and a
 * domestic address extended with company and product query parameters. The image and video helpers
 * append "?" directly, so they expect an incoming URL that carries no query yet.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.user.UserCache;

public class UrlUtil {
    /**
     * Release host for share pages, read only through getUrlPrefix.
     */
    private static final String APP_SHARE_RELEASE_URL = "https://share.diary.studio.example";

    /**
     * 兑换优惠券列表
     */
    private static final String COUPON_LIST = "/couponList";

    /**
     * 常见问题列表
     */
    private static final String COMMON_QUESTION = "/DiaryProblem";

    /**
     * Appends the session token, device id, package name, version code and platform to the given
     * URL, so a web page can identify the caller. The userId is added only when the URL has no
     * userId of its own (an empty value counts as none) and the cached id is positive; a
     * logged-out user with id 0 gets no userId parameter.
     */
    public static String appendTokenToUrl(String url) {
        String token = UserCache.getInstance().getToken();
        String ua = PhoneUtil.getDeviceId();
        Uri uri = Uri.parse(url);
        // 添加userId参数
        Uri.Builder uriBuilder = uri.buildUpon();
        String originUserId = uri.getQueryParameter("userId");
        uriBuilder.appendQueryParameter("token", token);
        uriBuilder.appendQueryParameter("ua", ua);
        uriBuilder.appendQueryParameter("packageName", BaseApplication.getDefaultApplication().getPackageName());
        // Concatenating with "" turns the numeric version code into the string the builder needs.
        uriBuilder.appendQueryParameter("versionCode", PhoneUtil.getAppVersionCode() + "");
        uriBuilder.appendQueryParameter("platform", "android");
        if (TextUtils.isEmpty(originUserId)) {
            long userId = UserCache.getInstance().getUserId();
            if (userId > 0) {
                uriBuilder.appendQueryParameter("userId", String.valueOf(userId));
            }
        }
        return uriBuilder.build().toString();
    }

    public static String convertURIToPath(String host, String url) {
        if (url.startsWith("http") || url.startsWith("https")) {
            return url;
        } else {
            return host + url;
        }
    }

    /**
     * AI服务协议
     */
    public static String getAIMakePolicy(Context context) {
        // A foreign locale gets a fixed page whose query is already encoded; only the domestic
        // branch builds parameters.
        if (AppUtil.isForeignLocale()) {
            return "https://intl.example/ai_service_agreement.html?company=Example%20Studio%20A&product=7Lemon";
        } else {
            Uri.Builder uriBuilder = Uri.parse("https://cdn.appsite.example/web/ai_service_agreement.html").buildUpon();
            String pkgName = BaseApplication.getDefaultApplication().getPackageName();
            // The company is chosen by package name: either of the two listed packages gets one
            // company name, and every other package gets the other. The product name comes from
            // the app_name resource of the given context.
            uriBuilder.appendQueryParameter("company", TextUtils.equals(pkgName, "com.dalnevel.poster")
                    || TextUtils.equals(pkgName, "com.rentarex.poster") ?
                    "Example Studio B" : "Example Studio A")
                    .appendQueryParameter("product", context.getString(R.string.app_name));
            uriBuilder.build().toString();
            return uriBuilder.build().toString();
        }
    }

    public static String getCC0Url() {
        return "https://creativecommons.org/publicdomain/zero/1.0/legalcode";
    }

    /**
     * 获取应用检查更新的地址
     */
    public static String getAppUpdateUrl() {
        return "https://upgrade.appsite.example";
    }

    /**
     * 学院
     */
    public static String getCollegeUrl() {
        return "https://mp.weixin.qq.com/mp/homepage?__biz=YOUR_BIZ_ID&hid=1&sn=YOUR_SN";
    }

    /**
     * 企业定制
     */
    public static String getCustomizationUrl() {
        return "https://share.appsite.example/other/enterpriseCustom/index.html";
    }


    /**
     * 签到
     */
    public static String getDailyClockinUrl() {
        return "https://sign.appsite.example";
    }

    /**
     * 邀请新用户
     */
    public static String getShareNewUserByInviteCodeUrl() {
        return "https://share.appsite.example/other/homepageShare/index.html";
    }

    /**
     * 分享获取vip
     */
    public static String getShareToGetViPUrl() {
        return "https://share.appsite.example/other/share1/index.html";
    }

    /**
     * 邀请新用户(通过邀请码)
     */
    public static String getShareInviteCodeUrl(String code) {
        // The invite code is attached only for a logged-in user with a non-empty code; in every
        // other case the bare share page is returned.
        String url = getShareNewUserByInviteCodeUrl();

        // 未登录时不附加邀请码
        if (!UserCache.getInstance().isUserLogin()) {
            return url;
        }
        // 邀请码为空时不附加
        if (TextUtils.isEmpty(code)) {
            return url;
        }

        return Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("code", code)
                .build()
                .toString();
    }

    private static String getUrlPrefix() {
        return APP_SHARE_RELEASE_URL;
    }

    /**
     * 常见问题列表
     */
    public static String getQuestionUrl() {
        return "https://cdn.appsite.example/web/question/index.html";
    }

    /**
     * 意见反馈
     */
    public static String getFeedbackUrl() {
        return "https://support.qq.com/product/YOUR_PRODUCT_ID";
    }

    /**
     * 获取协议的页面
     */
    public static String getUserAgreeUrl() {
        // Prefers the top activity so the resource string resolves with that activity's
        // configuration, and falls back to the application context when no activity is on top.
        ContextWrapper activity = BaseApplication.getDefaultApplication().getTopActivity();
        if (activity == null) {
            activity = BaseApplication.getDefaultApplication();
        }
        return getUserAgreeUrl(activity);
    }

    /**
     * 获取协议的页面
     */
    public static String getUserAgreeUrl(Context context) {
        // The base address comes from resources; a domestic locale adds only the company
        // parameter, with no product parameter, unlike the privacy policy.
        String url = context.getString(R.string.user_agreement_url);
        if (!AppUtil.isForeignLocale()) {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            String pkgName = BaseApplication.getDefaultApplication().getPackageName();
            uriBuilder.appendQueryParameter("company", TextUtils.equals(pkgName, "com.dalnevel.poster")
                    || TextUtils.equals(pkgName, "com.rentarex.poster") ?
                    "Example Studio B" : "Example Studio A");
            url = uriBuilder.build().toString();
        }
        return url;
    }

    /**
     * 获取隐私政策页面
     */
    public static String getPrivacyPolicyUrl() {
        ContextWrapper activity = BaseApplication.getDefaultApplication().getTopActivity();
        if (activity == null) {
            activity = BaseApplication.getDefaultApplication();
        }
        return getPrivacyPolicyUrl(activity);
    }

    /**
     * 获取隐私政策页面
     */
    public static String getPrivacyPolicyUrl(Context context) {
        // Same locale and company rule as the user agreement, plus a product parameter taken from
        // the context's app_name.
        String url = context.getString(R.string.privacy_policy_url);
        if (!AppUtil.isForeignLocale()) {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            String pkgName = BaseApplication.getDefaultApplication().getPackageName();
            uriBuilder.appendQueryParameter("company", TextUtils.equals(pkgName, "com.dalnevel.poster")
                    || TextUtils.equals(pkgName, "com.rentarex.poster") ?
                    "Example Studio B" : "Example Studio A")
                    .appendQueryParameter("product", context.getString(R.string.app_name));
            url = uriBuilder.build().toString();
        }
        return url;
    }

    /**
     * 获取VIP协议
     */
    public static String getVipAgreementUrl() {
        // The foreign branch returns a fixed English page. The domestic branch adds the product
        // name from the top activity, or a fixed fallback name when no activity is available.
        if (AppUtil.isForeignLocale()) {
            String url = "https://img.lock.studio.example/upload_file/admin_upload/photolab_service_agreement_en.html";
            return url;
        } else {
            String url = "https://cdn.appsite.example/web/vip.html";
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            ContextWrapper activity = BaseApplication.getDefaultApplication().getTopActivity();
            uriBuilder.appendQueryParameter("product", activity != null ? activity.getString(R.string.app_name) :
                    "青柠设计");
            return uriBuilder.build().toString();
        }
    }

    /**
     * 成为伙伴
     */
    public static String getBecomePartnerUrl() {
        return "https://share.appsite.example/other/agent/index.html";
    }

    /**
     * 加入团队
     */
    public static String getTeamUrl() {
        return "https://team.appsite.example/team/main";
    }

    /**
     * 加入团队
     */
    public static String getTeamUrlForContent() {
        return "https://team.appsite.example/team/main?tab=content";
    }
    /**
     * 加入团队
     */
    public static String getTeamUrlForInfo() {
        return "https://team.appsite.example/team/main?tab=info";
    }

    /**
     * 营销中心地址
     */
    public static String getMarketingUrl() {
        return "https://team.appsite.example/material/content";
    }

    /**
     * 获取默认尺寸图片的网络路径
     *
     * @param url    原网络路径
     * @param width  图片宽度
     * @param height 图片高度
     * @return 目标路径
     */
    public static String getDefaultSizeImageUrl(String url, int screenWidth, int width, int height, int imageQualityLevel) {
        // Picks the 360 or 540 variant nearest to screenWidth, with ties going to 540. For
        // example, 320 is below 360 and gives 360; 400 is 40 versus 140 away and gives 360; 450 is
        // 90 from each and gives 540; 1080 gives 540.
        if (screenWidth >= 360 && (Math.abs(screenWidth - 360) >= Math.abs(screenWidth - 540))) {
            return getDefaultSizeImageUrl_w540(url, width, height, imageQualityLevel);
        } else {
            return getDefaultSizeImageUrl_w360(url, width, height, imageQualityLevel);
        }
    }

    /**
     * 获取用于预览的图片路径
     *
     * @param url    原网络路径
     * @return 目标路径
     */
    public static String getPreviewImageUrl_w360(String url) {
        // GIFs are returned unchanged. Other images get an m_mfit resize to width 360 with no
        // height or quality given.
        if (url.endsWith(".gif")) {
            return url;
        }

        return url +
                "?x-oss-process=image/resize,"
                + "m_mfit,"
                + "w_360";
    }

    /**
     * 获取默认尺寸图片的网络路径
     *
     * @param url    原网络路径
     * @param width  图片宽度
     * @param height 图片高度
     * @return 目标路径
     */
    public static String getDefaultSizeImageUrl_w360(String url, int width, int height, int imageQualityLevel) {
        if (url.endsWith(".gif")) {
            return url;
        }

        // An image no wider than the target gets only the quality parameter. A wider one is scaled
        // with its aspect ratio kept: width 1080 and height 1920 give a factor of 3.0, so h_640.
        // The int cast truncates any fraction.
        if (width <= 360) {
            return url +
                    "?x-oss-process=image/quality,"
                    + "Q_" + imageQualityLevel;
        } else {
            return url +
                    "?x-oss-process=image/resize,"
                    + "m_mfit,"
                    + "w_360,"
                    + "h_" + (int) (height / (width * 1.0f / 360)) + "/"
                    + "quality,"
                    + "Q_" + imageQualityLevel;
        }
    }

    /**
     * 获取默认尺寸图片的网络路径
     *
     * @param url    原网络路径
     * @param width  图片宽度
     * @param height 图片高度
     * @return 目标路径
     */
    public static String getDefaultSizeImageUrl_w540(String url, int width, int height, int imageQualityLevel) {
        if (url.endsWith(".gif")) {
            return url;
        }

        // Same rule at 540: width 1080 and height 1920 give a factor of 2.0, so h_960; width 500
        // gets only the quality parameter.
        if (width <= 540) {
            return url +
                    "?x-oss-process=image/quality,"
                    + "Q_" + imageQualityLevel;
        } else {
            return url +
                    "?x-oss-process=image/resize,"
                    + "m_mfit,"
                    + "w_540,"
                    + "h_" + (int) (height / (width * 1.0f / 540)) + "/"
                    + "quality,"
                    + "Q_" + imageQualityLevel;
        }
    }

    /**
     * Uses the caller's width and height directly, with no aspect calculation; GIFs are returned
     * unchanged.
     */
    public static String handleOssImageUrl(String url, int width, int height, int imageQualityLevel) {
        if (url.endsWith(".gif")) {
            return url;
        }

        return url +
                "?x-oss-process=image/"
                + "resize,"
                + "m_mfit,"
                + "w_" + width + ","
                + "h_" + height + "/"
                + "quality,"
                + "Q_" + imageQualityLevel;
    }

    /**
     * Asks for a JPEG snapshot at time 0 of the video in fast mode. Unlike the image helpers,
     * there is no GIF check.
     */
    public static String getFirstScreenUrlFromVideoUrl(String url) {
        return url +
                "?x-oss-process=video/"
                + "snapshot,"
                + "t_0,"
                + "f_jpg,"
                + "w_0,"
                + "h_0,"
                + "m_fast";
    }
}
