/*
 * Update info exposed through getters only, with no setters, so its values come only from whatever
 * deserializes it.
 */
package com.elrebex.base.response;

/**
 * APP升级信息
 */
public class AppUpdateModel {
    private String title;
    private String remark;
    private String btnText;
    private String versionName;
    private int versionCode;
    private String channel;
    private String apkUrl;
    // 1表示强制升级
    private int forceUpgrade;

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Unlike versionName this is an int and orders numerically: 120 is above 99, while the strings
     * "120" and "99" compare the other way.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public String getChannel() {
        return channel;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public int getForceUpgrade() {
        return forceUpgrade;
    }
}
