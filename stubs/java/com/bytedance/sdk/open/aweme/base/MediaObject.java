// Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry serves: the images or videos of a share.
package com.bytedance.sdk.open.aweme.base;

public interface MediaObject {
}
