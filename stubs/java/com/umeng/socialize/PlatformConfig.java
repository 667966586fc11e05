// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the platform keys the app sets (only
// the WeChat app id is read, by WXCallbackActivity).
package com.umeng.socialize;

public class PlatformConfig {
    public static String weixinAppId;

    public static void setWeixin(String appId, String appKey) {
        weixinAppId = appId;
    }

    public static void setWXFileProvider(String authority) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setQQFileProvider(String authority) {
    }
}
