package com.elrebex.design.douyinapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.elrebex.design.activity.BaseFragmentActivity;
import com.bytedance.sdk.open.aweme.c.a.a_2;
import com.bytedance.sdk.open.aweme.c.b.b_2;

/**
 * Passes its launch intent to the SDK API and closes once a callback arrives.
 */
public class DouYinEntryActivity extends BaseFragmentActivity implements a_2
{

	private c.b.a.a.a.g.a_2 openApi;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		openApi = c.b.a.a.a.a_2.a(this);
		// This activity is registered as the callback for the handled intent.
		openApi.a(getIntent(), this);
	}

	@Override
	public void E0(Intent intent)
	{
		Toast.makeText(this, "Intent出错", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void x0(b_2 resp)
	{
		// Only responses where c() returns 4 are read as share results. Every response still ends
		// in finish().
		if (resp.c() == 4)
		{
			com.bytedance.sdk.open.aweme.d.b_2 shareResp = (com.bytedance.sdk.open.aweme.d.b_2) resp;
			int errorCode;
			// Subcodes 20007 and 20013 get their own messages. Any other of a failed share shows
			// code, subcode and message.
			if (shareResp.e == 20007)
			{
				Toast.makeText(this, "视频时长不支持", Toast.LENGTH_LONG).show();
			} else if (shareResp.e == 20013)
			{
				Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			} else if (shareResp.a != 0)
			{
				String errorMsg = shareResp.b;
				errorCode = shareResp.a;
				Toast.makeText(this, "分享失败,errorCode: " + errorCode + "subcode" + shareResp.e + " Error Msg : " + errorMsg, Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}

	@Override
	public void I0(com.bytedance.sdk.open.aweme.c.b.a_2 baseResp)
	{

	}
}
