// Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which no registry serves: Douyin is not available here, so nothing is shared and no answer comes back from it.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {
    private final Activity mActivity;

    public DouYinOpenApi(Activity activity) {
        mActivity = activity;
    }

    /** No intent here comes from Douyin, so each one is reported to the handler as an error intent. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        handler.onErrorIntent(intent);
        return false;
    }

    public boolean share(Share.Request request) {
        Log.i("DouYinOpenApi", "Douyin is not available: not shared from " + mActivity.getClass().getSimpleName()
                + ": " + request.mMediaContent.mMediaObject);
        return false;
    }
}
