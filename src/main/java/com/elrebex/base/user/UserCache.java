/*
 * Process-wide singleton that holds the signed-in user's profile, business info and purchase token
 * in memory. The constructor restores a minimal session (user id plus token) from preferences. The
 * login, VIP, agent and visitor checks all read flags from the cached UserInfo and return false
 * when no user is cached. The two update methods refetch from the server only while logged in,
 * replace the cached object, then broadcast a change action so listeners can re-read through
 * getInstance().
 */
package com.elrebex.base.user;

import android.content.Intent;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import com.elrebex.base.ReceiverAction;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.util.PhoneUtil;
import com.elrebex.base.util.PreferenceUtil;

import retrofit2.Call;
import retrofit2.Response;

public class UserCache {
    /**
     * volatile is required by the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private static volatile UserCache mInstance;
    //用户的userInfo
    private UserInfo mUserInfo;
    //用户的businession
    private UserBusinessInfo mBusinessInfo;
    //购买回执
    private String mPurchaseToken = "";

    private static final String USER_RECENT_TAG = "recentTagInfo";
    private static final String HISTORY_INFO = "historyInfo";

    //备份缓存的大小
    private static int M = 1024 * 1024;
    private LruCache<String, Object> mLruCache = new LruCache<String, Object>(5 * M);

    private UserCache(){
        // A session is restored only when both the id is positive and the token is non-empty;
        // otherwise mUserInfo stays null and isUserLogin returns false. The restored object
        // carries only the id and token until updateUserInfo replaces it.
        long userId = PreferenceUtil.getLong("PREF_LAST_LOGIN_USER_ID", 0);
        String token = PreferenceUtil.getString("PREF_LAST_LOGIN_USER_TOKEN", "");
        if (userId > 0 && !TextUtils.isEmpty(token)) {
            mUserInfo = new UserInfo();
            mUserInfo.setUserId(userId);
            mUserInfo.setToken(token);
        }
    }

    public static UserCache getInstance(){
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the second check stops two racing threads from each building one.
        if(mInstance == null){
            synchronized (UserCache.class){
                if(mInstance == null){
                    mInstance = new UserCache();
                }
            }
        }
        return mInstance;
    }


     public void setPurchaseToken(String purchaseToken) {
        this.mPurchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getToken() {
        String token = null;
        if (getUserInfo() != null) {
            token = getUserInfo().getToken();
        }
        // Null is mapped to "", so callers get a non-null token even when logged out.
        return token == null ? "" : token;
    }

    public long getUserId() {
        // 0 means no user, matching the constructor's rule that only a positive id counts as a
        // session.
        return getUserInfo() == null ? 0 : getUserInfo().getUserId();
    }

    public String getUserName() {
        // Unlike getToken, this returns null rather than "" when no user is cached.
        if (mUserInfo == null) {
            return null;
        }
        return mUserInfo.getUserName();
    }

    public boolean isCurrentLoginUser(UserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }

        UserInfo currentUserInfo = getUserInfo();
        if (currentUserInfo == null) {
            return false;
        }

        // Only ids are compared; a different token for the same id still counts as the current
        // user.
        return userInfo.getUserId() == currentUserInfo.getUserId();
    }

    /**
     * 是不是经销商
     */
    public boolean isAgent(){
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return false;
        }
        // The server flags are ints; only exactly 1 counts as true.
        return 1 == userInfo.getIsAgent();
    }

    /**
     * 是不是个人VIP
     */
    public boolean isPersonalVip() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return false;
        }

        return 1 == userInfo.getIsVip();
    }

    /**
     * 是否是永久VIP
     */
    public boolean isPersonalForeverVip() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return false;
        }

        // Requires both flags, so a forever flag without isVip set returns false.
        return 1 == userInfo.getIsVip() && 1 == userInfo.getIsForeverVip();
    }

    /**
     * 是不是团队VIP
     */
    public boolean isEnterpriseVip() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return false;
        }

        return 1 == userInfo.getIsTeamUserVip();
    }

    /**
     * 是不是VIP用户
     */
    public boolean isVip() {
        boolean isPersonalVip = isPersonalVip();
        boolean isEnterpriseVip = isEnterpriseVip();
        return isPersonalVip || isEnterpriseVip;
    }

    /**
     * 用户是否已经登录
     */
    public boolean isUserLogin(){
        // Logged in means a cached user with a non-empty token; a UserInfo saved without a token
        // counts as logged out.
        return getUserInfo() != null && !TextUtils.isEmpty(getUserInfo().getToken());
    }


    public void clearUserInfo() {
        // Clears both memory and the persisted keys, so the next process start restores no
        // session. Business info and the purchase token are left as they are.
        mUserInfo = null;
        PreferenceUtil.remove("PREF_LAST_LOGIN_USER_ID");
        PreferenceUtil.remove("PREF_LAST_LOGIN_USER_TOKEN");
        PreferenceUtil.remove("PREF_KEY_IS_RECEIVE_VIP");
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(@NonNull UserInfo userInfo) {
        // Memory only: the preference keys that the constructor reads are not written here.
        mUserInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void clearBusinessInfo() {
        mBusinessInfo = null;
    }

    public UserBusinessInfo getBusinessInfo() {
        return mBusinessInfo;
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo() {
        if (!isUserLogin()) {
            return;
        }
        RequestHelper.request(Api.getInstance().getApiService().getUserInfo(), new RequestHelper.Callback() {
            @Override
            public void onResponse(Call call, Response response, Object data, Object params) {
                // The fetched object is given the token stored in preferences, replacing any token
                // it came with, so isUserLogin stays true after the refresh. Failures are ignored
                // and the old cache remains.
                String token = PreferenceUtil.getString("PREF_LAST_LOGIN_USER_TOKEN", "");
                UserInfo userInfo = (UserInfo) data;
                userInfo.setToken(token);
                saveUserInfo(userInfo);
                // 发送用户信息变化广播
                BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_INFO_CHANGED);
            }

            @Override
            public void onFailure(Call call, Throwable t, Object params) {

            }
        });
    }

    public void updateBusinessialInfo() {
        if (!isUserLogin()) {
            return;
        }
        // Business info is replaced only when a non-null response reports success; failures and
        // unsuccessful responses keep the previous value and send no broadcast.
        Api.getInstance().getBusinessInfo().subscribe(new ApiListener<BaseResponse<UserBusinessInfo>>() {

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }

            @Override
            public void onResponse(BaseResponse<UserBusinessInfo> response) {
                if (response == null) {
                    return;
                }
                if (response.isSucceed()) {
                    UserCache.this.setBusinessInfo(response.getResult());
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_BUSINESSIAL_INFO_CHANGED);
                }
            }
        });
    }

    public void setBusinessInfo(UserBusinessInfo userBusinessInfo) {
        mBusinessInfo = userBusinessInfo;
    }

    /**
     * 当前是否是游客
     */
    public boolean isVisitor() {
        // A visitor is a logged-in user whose ua equals the device id with "v" appended. For
        // example, device id "abc" gives a visitor ua of "abcv".
        if (!isUserLogin()) {
            return false;
        }
        String ua = getUserInfo().getUa();
        String visitorUa = PhoneUtil.getDeviceId() + "v";
        return !TextUtils.isEmpty(ua) && ua.equals(visitorUa);
    }

    /**
     * 游客已绑定用户信息，消除缓存信息
     */
    public void changeVisitorToNormal() {
        // Expects a cached user. Clearing ua makes isVisitor return false afterwards, and the same
        // user-info-changed event as updateUserInfo is broadcast.
        UserInfo userInfo = getUserInfo();
        userInfo.setUa(null);
        saveUserInfo(userInfo);
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_INFO_CHANGED);
    }

}
