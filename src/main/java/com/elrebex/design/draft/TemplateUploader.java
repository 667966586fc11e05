/*
 * Reports to the server that a template was applied, without waiting for or returning the result.
 * Failures become UMCrash custom logs, either from a network error in onError or from a response
 * the server marks unsuccessful in onSuccess.
 */
package com.elrebex.design.draft;

import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.base.response.BaseResponse;
import com.umeng.umcrash.UMCrash;

public class TemplateUploader {

    public static void reportTemplateApply(long templateId) {
        //为0表示无模板，直接不去上报
        if(0 == templateId)
            return;
        //调用接口
        ApiManager.getInstance().reportTemplateUse(templateId).subscribe(new BaseApiObserver<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                UMCrash.generateCustomLog(e, "模板套用上报失败");
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // A null response is ignored; only a non-null, unsuccessful one logs the server's
                // message.
                if(null != baseResponse && !baseResponse.isSucceed())
                {
                    UMCrash.generateCustomLog(baseResponse.getMsg(), "模板套用上报失败");
                }
            }
        });
    }
}
