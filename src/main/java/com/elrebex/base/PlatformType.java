/*
 * Maps a third-party platform code to a login source constant from Const, folding codes 0 and 1
 * into one source and codes 2 and 3 into another.
 */
package com.elrebex.base;

/**
 * 第三方平台类型：0微信，1微信朋友圈，2QQ，3QQ空间，8新浪微博
 */
public class PlatformType {

    /**
     * 平台类型对应的登录来源，未知平台返回空字符串
     */
    public static String getPlatformSource(int platformType) {
        switch (platformType) {
            case 0:
            case 1:
                return Const.LOGIN_TYPE_WECHAT;
            case 2:
            case 3:
                return Const.LOGIN_TYPE_QQ;
            case 8:
                return Const.LOGIN_TYPE_SINA;
            default:
                return "";
        }
    }
}
