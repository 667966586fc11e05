// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the platform keys the app sets.
package com.umeng.socialize;

public class PlatformConfig {
    public static String weixinAppId;
    static String weixinFileProvider;
    static String qqAppId;
    static String qqFileProvider;

    public static void setWeixin(String appId, String appKey) {
        weixinAppId = appId;
    }

    public static void setWXFileProvider(String authority) {
        weixinFileProvider = authority;
    }

    public static void setQQZone(String appId, String appKey) {
        qqAppId = appId;
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }
}
