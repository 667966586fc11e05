/*
 * Responds to WeChat payment results after the base callback activity has seen them, ignoring
 * responses that are not payments. A successful payment's JSON extra data drives reporting and,
 * for team-plan purchases, a team web page. The user profile is refreshed, listeners are notified,
 * and the payment-method screen and this activity are closed. Failed or cancelled payments only
 * get a toast.
 */
package com.rentarex.poster.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ReportUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends WXCallbackActivity {
    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI mWxApi;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onReq(BaseReq req) {
        super.onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        super.onResp(resp);
        // Only pay-type responses are examined; anything else is left to the base class.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Case order does not affect matching in Java: -2 goes to the cancel branch even
            // though default comes first, and any other non-zero code, e.g. -1, is treated as
            // failure.
            switch (resp.errCode) {
                case 0://成功
                {
                    // Pay-type responses are cast to PayResp to reach extData, the string carried
                    // with the payment, which is parsed as JSON.
                    final PayResp payResp = (PayResp) resp;
                    if(!TextUtils.isEmpty(payResp.extData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(payResp.extData);
                            // Missing keys give "" from optString and 0 from optInt, so an
                            // incomplete object simply skips reporting or the team page.
                            String paysource = jsonObject.optString("paysource");
                            String payprice = jsonObject.optString("payprice");
                            int enterprisecombo = jsonObject.optInt("enterprisecombo");
                            if(!TextUtils.isEmpty(paysource) && !TextUtils.isEmpty(payprice)) {
                                ReportUtil.reportPaymentDetail(paysource, payprice); //支付上报详细数据
                                ReportUtil.reportAppPaymentFirst(payprice); // 支付上报重要数据
                            }
                            // Values 1 and 2 are appended as vipState; e.g. 1 yields the team URL
                            // with ?vipState=1. Any other value opens nothing.
                            if(1 == enterprisecombo || 2 == enterprisecombo) {
                                //购买团队版
                                String teamUrl = UrlUtil.getTeamUrl() + "?vipState=";
                                String url = teamUrl + enterprisecombo;
                                Activity topActivity = BaseApplication.getDefaultApplication().getTopActivity();
                                // The top activity is used as the launch context when one exists;
                                // otherwise the application is used.
                                if(null != topActivity) {
                                    WebViewActivity.launchActivity(topActivity, "", url, false, true,
                                            "", "");
                                } else {
                                    WebViewActivity.launchActivity(BaseApplication.getDefaultApplication(), "", url, false, true,
                                            "", "");
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error is only printed, and execution still reaches the
                            // refresh below.
                            e.printStackTrace();
                        }

                    }

                    // Runs on every successful payment, even with empty or unparsable extData.
                    UserCache.getInstance().updateUserInfo();

                    // Three event codes are broadcast through the shared manager, each with a
                    // blank Intent.
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 14);
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 17);
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 23);

                    // The payment-method screen is closed, then this activity finishes.
                    BaseApplication.getDefaultApplication().finishActivity( PaymentMethodActivity.class);
                    finish();
                    return;
                }
                default:            //支付失败
                {
                    // Failure and cancellation show a toast only and leave both this activity and
                    // the payment-method screen open.
                    ToastUtil.showShort("支付失败");
                    return;
                }
                case -2:            //用户取消
                {
                    ToastUtil.showShort("用户取消");
                    return;
                }
            }
        }
    }
}
