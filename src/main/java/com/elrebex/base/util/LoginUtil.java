/*
 * Validates login input formats and carries out what follows a login outcome: caching or clearing
 * the user, saving last-login identifiers, reporting events, and broadcasting actions through
 * BroadcastReceiverManager so other components can react. parseToken converts a third-party login
 * value map into a Token. logout and unregister clear the same caches and send the same three
 * broadcasts. They differ only in toast text and in the extra sign-out step that logout runs on
 * the overseas version.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.PlatformType;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.Token;
import com.elrebex.base.user.UserCache;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 提供登陆相关的方法
 */
public class LoginUtil {

    public static boolean checkIsEmailAddress(String email) {
        boolean result = false;
        if (TextUtils.isEmpty(email)) {
            return result;
        }

        // Any exception during compile or match is swallowed and leaves result false.
        try {
            result = Pattern.compile("^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")
                    .matcher(email).matches();
        } catch (Exception e) {}
        return result;
    }

    /**
     * <判断是否符合手机号的规则>
     *
     * @param phone
     * @return
     */
    public static boolean checkIsPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Only digits and length are checked: exactly 11 digit characters, so "12345678901" passes
        // and "+1234567890" fails on the "+".
        return TextUtils.isDigitsOnly(phone) && phone.length() == 11;
    }

    /**
     * <判断是否符合密码的规则>
     *
     * @param password
     * @return
     */
    public static boolean checkIsPassword(String password) {
        boolean result = false;
        if (TextUtils.isEmpty(password)) {
            return result;
        }
        // Bounds are inclusive, 6 to 12 characters; character content is not checked.
        return password.length() >= 6 && password.length() <= 12;
    }


    /**
     * 登录取消(用户主动)
     */
    public static void loginCancel() {
        // Carries nothing but the cancel action, on an empty Intent.
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_LOGIN_CANCEL);
    }

    /**
     * <登录成功>
     */
    public static void loginSucceed(final Context context, UserInfo userInfo) {
        //缓存用户信息
        UserCache.getInstance().saveUserInfo(userInfo);
        //保存上一次登陆的id与token
        PreferenceUtil.putLong("PREF_LAST_LOGIN_USER_ID", userInfo.getUserId());
        // These two preference keys are not touched by logout or unregister in this class.
        PreferenceUtil.putString("PREF_LAST_LOGIN_USER_TOKEN", userInfo.getToken());
        //更新会员信息
        UserCache.getInstance().updateBusinessialInfo();
        //注册用户登陆成功
        if (1 == userInfo.getIsRegister()) {
            // These registration reports run only when getIsRegister() is 1, while the login
            // report below runs on every call.
            BaseApplication.getDefaultApplication().logBaiduActionRegister();
            BaseApplication.getDefaultApplication().reportAdAttributionRegister();
            BaseApplication.getDefaultApplication().reportFirebaseRegister();
        }
        //上报登录
        BaseApplication.getDefaultApplication().reportFirebaseLogin();
        //检测并迁移未登陆时候创建的作品
        EditManager.getInstance().checkAndMoveAllUnloginEditResource(new DesignCallback.OnComplete1<Boolean>() {
            // The info-changed and login broadcasts are sent only from the migration callback, so
            // they follow the move of works created while logged out, whatever Boolean result
            // arrives.
            @Override
            public void onComplete(Boolean result) {
                BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_INFO_CHANGED);
                BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_LOGIN);
            }
        });
    }

    /**
     * <退出当前登录账号>
     *
     * @param context
     */
    public static void logout(Context context) {
        // The toast is shown first, before any cached user or business data is cleared.
        ToastUtil.showShort(R.string.has_logout);
        UserCache.getInstance().clearUserInfo();
        UserCache.getInstance().clearBusinessInfo();
        // Only the overseas version runs the extra platform sign-out.
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            BaseApplication.getDefaultApplication().doGoogleLogout();
        }
        // All three broadcasts are sent after both caches have been cleared.
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_LOGIN_OUT);
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_INFO_CHANGED);
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_BUSINESSIAL_INFO_CHANGED);
    }

    /**
     * <登录失败>
     */
    public static void loginFailed() {
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_LOGIN_FAILED);
    }

    /**
     * openid, uid and unionid are read as-is and may be null. The access token falls back from
     * "accessToken" to "access_token", the refresh token from "refreshToken" to "refresh_token",
     * and the expiry from "expiration" to "expires_in". Each fallback happens only when the first
     * key is missing or empty.
     */
    public static Token parseToken(Map<String, String> valueMap, int platform) {
        String openid = valueMap.get("openid");
        String uid = valueMap.get("uid");
        String unionid = valueMap.get("unionid");
        String accessToken = valueMap.get("accessToken");
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = valueMap.get("access_token");
        }

        String refreshToken = valueMap.get("refreshToken");
        if (TextUtils.isEmpty(refreshToken)) {
            refreshToken = valueMap.get("refresh_token");
        }
        String tempExpiresTime = valueMap.get("expiration");
        if (TextUtils.isEmpty(tempExpiresTime)) {
            tempExpiresTime = valueMap.get("expires_in");
        }
        // Throws NumberFormatException when neither expiry key holds a decimal long, including
        // when both are absent; "7200" gives 7200.
        long expiresTime = Long.parseLong(tempExpiresTime);

        Token.Builder builder = new Token.Builder().unionid(unionid)
                .openId(openid)
                .uid(uid)
                .token(accessToken)
                .refreshToken(refreshToken)
                .expiresTime(expiresTime)
                .source(PlatformType.getPlatformSource(platform));
        // The integer platform becomes the token source through PlatformType.getPlatformSource.
        return builder.build();
    }

    public static void unregister(Context context) {
        ToastUtil.showShort(R.string.delete_succeed);
        UserCache.getInstance().clearUserInfo();
        UserCache.getInstance().clearBusinessInfo();
        // Same broadcast sequence as logout, sent after both caches are cleared.
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_LOGIN_OUT);
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_INFO_CHANGED);
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_BUSINESSIAL_INFO_CHANGED);
    }
}
