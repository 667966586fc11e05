// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: a WeChat mini program to share.
package com.umeng.socialize.media;

public class UMMin extends MediaObject {
    String mUserName;
    String mPath;

    public UMMin(String url) {
        super(url);
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public String toString() {
        return super.toString() + " " + mUserName + ":" + mPath;
    }
}
