// Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry serves: the videos of a share, by path.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject implements MediaObject {
    public ArrayList<String> mVideoPaths;

    @Override
    public String toString() {
        return "videos " + mVideoPaths;
    }
}
