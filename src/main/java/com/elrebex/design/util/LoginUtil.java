/*
 * Helpers around the user session: input checks for the login form, saving a logged-in user to
 * UserCache and preferences, clearing it on logout or account cancellation, and building a Token
 * from the key-value map a third-party login returns. Each session change is announced through
 * EventBroadcaster with integer event codes, sent in a fixed order per action.
 */
package com.elrebex.design.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elrebex.design.draft.EventBroadcaster;
import com.elrebex.design.response.UserInfo;
import com.elrebex.design.user.Token;
import com.elrebex.design.user.UmengSdk;
import com.elrebex.design.user.UserCache;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class LoginUtil
{
    /**
     * 判断密码是否正确
     * @param password
     * @return
     */
    public static boolean isValidPassword(final String password)
    {
        // Only the length is checked, 6 to 12 characters inclusive; any characters are allowed.
        return !TextUtils.isEmpty(password) && (password.length() >= 6) && (password.length() <= 12);
    }

    /**
     * 判断手机号码是否正确
     * @param phoneNumber
     * @return
     */
    public static boolean isValidPhoneNumber(final String phoneNumber)
    {
        // Exactly 11 characters, all digits, so prefixes, spaces or dashes make the number
        // invalid.
        return !TextUtils.isEmpty(phoneNumber) && TextUtils.isDigitsOnly(phoneNumber) && phoneNumber.length() == 11;
    }

    /**
     * 保存登录信息
     */
    public static void saveLoginInfo(Context context, UserInfo userInfo)
    {
        // userInfo must be non-null, since its id and token are read below.
        UserCache.getInstance().saveUserInfo(userInfo);

        //保存最后一个登录的用户Id和Token
        PrefsUtils.putLong("PREF_LAST_LOGIN_USER_ID", userInfo.getUserId());
        PrefsUtils.putString("PREF_LAST_LOGIN_USER_TOKEN", userInfo.getToken());

        EventBroadcaster.getInstance().sendEvent(new Intent(), 1);
        EventBroadcaster.getInstance().sendEvent(new Intent(), 0);
    }

    public static void logout(Context context)
    {
        ToastUtils.showToastTextWithAppContext("已退出登录");

        //清除用户信息
        UserCache.getInstance().clearUserInfo();

        EventBroadcaster.getInstance().sendEvent(new Intent(), 2);
        EventBroadcaster.getInstance().sendEvent(new Intent(), 1);
    }

    public static Token createTokenFromShare(Map<String, String> map, SHARE_MEDIA platform)
    {
        String openid = map.get("openid");
        String uid = map.get("uid");
        String unionid = map.get("unionid");

        String accessToken = map.get("accessToken");
        // Each field takes the camelCase key and falls back to the snake_case one when empty:
        // {access_token=t, expires_in=7200} yields token t and expiry 7200.
        accessToken = TextUtils.isEmpty(accessToken) ? map.get("access_token") : accessToken;
        String refreshToken = map.get("refreshToken");
        refreshToken = TextUtils.isEmpty(refreshToken) ? map.get("refresh_token") : refreshToken;
        String expiresIn = map.get("expiration");
        expiresIn = TextUtils.isEmpty(expiresIn) ? map.get("expires_in") : expiresIn;
        // Long.parseLong throws NumberFormatException when neither expiry key holds a number, so
        // this method then throws instead of returning a token.
        Token token = new Token
                .Builder()
                .unionid(unionid)
                .openId(openid)
                .uid(uid)
                .token(accessToken)
                .refreshToken(refreshToken)
                .expiresTime(Long.parseLong(expiresIn))
                .source(UmengSdk.getPlatformSource(platform))
                .build();

        return token;
    }

    public static void cancelAccount(Context context)
    {
        // Same steps and events as logout; only the toast text differs.
        ToastUtils.showToastTextWithAppContext("注销成功");

        //清除用户信息
        UserCache.getInstance().clearUserInfo();

        EventBroadcaster.getInstance().sendEvent(new Intent(), 2);
        EventBroadcaster.getInstance().sendEvent(new Intent(), 1);
    }
}
