// Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry serves: the images of a share, by path.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject implements MediaObject {
    public ArrayList<String> mImagePaths;

    @Override
    public String toString() {
        return "images " + mImagePaths;
    }
}
