// Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry serves: a request.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    public abstract int getType();
}
