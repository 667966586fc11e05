/*
 * Receives result intents from the Douyin open-platform SDK. onCreate builds the API object and
 * passes it the launching intent, and the SDK then calls back onResp, onErrorIntent or onReq on
 * this activity. Share results and intent errors are reported with toasts, after which the
 * activity closes itself. Incoming requests are ignored.
 */
package com.elrebex.design.douyinapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.elrebex.design.activity.BaseFragmentActivity;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinEntryActivity extends BaseFragmentActivity implements IApiEventHandler
{

	private DouYinOpenApi openApi;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		openApi = DouYinOpenApiFactory.create(this);
		// This must run after openApi is created. Passing this as the handler routes the parsed
		// intent to the callbacks below.
		openApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onErrorIntent(Intent intent)
	{
		Toast.makeText(this, "Intent出错", Toast.LENGTH_LONG).show();
		// Closing here means a bad intent is reported once and the activity does not stay open.
		finish();
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// Only responses where getType() returns 4 are read as share results. Every response still ends
		// in finish().
		if (resp.getType() == 4)
		{
			// The cast relies on type 4 always coming with a Share.Response object.
			Share.Response shareResp = (Share.Response) resp;
			// This is assigned only in the generic failure branch, right before it is used.
			int errorCode;
			// Subcodes 20007 and 20013 get their own messages. Any other of a failed share shows
			// code, subcode and message.
			if (shareResp.subErrorCode == 20007)
			{
				Toast.makeText(this, "视频时长不支持", Toast.LENGTH_LONG).show();
			} else if (shareResp.subErrorCode == 20013)
			{
				Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			} else if (shareResp.errorCode != 0)
			{
				String errorMsg = shareResp.errorMsg;
				errorCode = shareResp.errorCode;
				Toast.makeText(this, "分享失败,errorCode: " + errorCode + "subcode" + shareResp.subErrorCode + " Error Msg : " + errorMsg, Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}

	@Override
	public void onReq(BaseReq baseResp)
	{

	}
}
