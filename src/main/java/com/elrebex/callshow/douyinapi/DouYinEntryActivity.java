/*
 * Receives the result of a Douyin share: onCreate hands the launching intent to the Douyin open
 * SDK with this activity as its event handler, and the SDK answers through onResp or
 * onErrorIntent. Both callbacks show a toast where needed and then finish, so the activity lives
 * only for one callback.
 */
package com.elrebex.callshow.douyinapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elrebex.base.activity.BaseFragmentActivity;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinEntryActivity extends BaseFragmentActivity implements IApiEventHandler
{
    private DouYinOpenApi douYinOpenApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        douYinOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 4: 分享结果
        if (resp.getType() == 4) {
            // The cast is valid only for type 4, which is checked above; responses of any other
            // type skip the toasts and go straight to finish.
            Share.Response response = (Share.Response) resp;
            int subErrorCode = response.subErrorCode;
            // Branches on the sub-code, not errorCode; any other sub-code of a failed share shows
            // errorCode, sub-code and message together for a short time.
            switch (subErrorCode) {
                case 20007:
                    Toast.makeText(this, "视频时长不支持", Toast.LENGTH_LONG).show();
                    break;
                case 20013:
                    Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                    break;
                default:
                    // Successful responses also land in default and show nothing.
                    if (!response.isSuccess()) {
                        Toast.makeText(this, "分享失败,errorCode: " + response.errorCode + "subcode" + response.subErrorCode + " Error Msg : " + response.errorMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        // Runs for every response, whatever its type or outcome, so the activity closes after each
        // result.
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        Toast.makeText(this, "Intent出错", Toast.LENGTH_LONG).show();
        finish();
    }
}
