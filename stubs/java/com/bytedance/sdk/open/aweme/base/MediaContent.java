// Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry serves: what a share carries.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public MediaObject mMediaObject;
}
