// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: share settings (no share happens here, so they are not kept).
package com.umeng.socialize;

public class UMShareConfig {
    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
