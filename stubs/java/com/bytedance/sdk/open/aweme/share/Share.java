// Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry serves: a share request and its answer (type 4).
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Share {
    public static final int TYPE = 4;

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Response extends BaseResp {
        public int subErrorCode;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
