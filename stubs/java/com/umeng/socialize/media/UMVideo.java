// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: a video to share.
package com.umeng.socialize.media;

public class UMVideo extends MediaObject {
    public UMVideo(String url) {
        super(url);
    }
}
