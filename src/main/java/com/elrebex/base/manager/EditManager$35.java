/*
 * Receives the reply to a design id request made while applying a template to an existing edit
 * content. It collects the jsonUrl, detectJsonUrl and spliceJsonUrl of each template item that has
 * a jsonUrl. If their count equals the number of returned ids, it starts downloadEditAllJsonDatas
 * with EditManager$35$1 as the continuation. Otherwise, and on a failed response or an error, it
 * reports false through val$callback.
 */
package com.elrebex.base.manager;

import android.text.TextUtils;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

class EditManager$35 extends ApiListener<BaseResponse<DesignIDDetail>> {
    final EditManager this$0;
    final DesignCallback.OnComplete1 val$callback;
    final EditContent val$editContent;
    final boolean val$isSaveToDB;
    final DesignTemplateContent val$templateContent;
    final String val$worksRootPath;

    EditManager$35(EditManager this$0, DesignTemplateContent designTemplateContent, String str, EditContent editContent, boolean z, DesignCallback.OnComplete1 onComplete1) {
        this.this$0 = this$0;
        this.val$templateContent = designTemplateContent;
        this.val$worksRootPath = str;
        this.val$editContent = editContent;
        this.val$isSaveToDB = z;
        this.val$callback = onComplete1;
    }

    public void onCompleted() {
        super.onCompleted();
    }

    public void onError(Throwable e) {
        // An error ends the flow with false after the base handling has run.
        super.onError(e);
        this.val$callback.onComplete(Boolean.valueOf(false));
    }

    public void onResponse(BaseResponse<DesignIDDetail> response) {
        if (response == null || !response.isSucceed()) {
            this.val$callback.onComplete(Boolean.valueOf(false));
            return;
        }
        List<Long> designIdList = ((DesignIDDetail) response.getResult()).idList;
        List<String> jsonList = new ArrayList();
        List<String> detectJsonList = new ArrayList();
        List<String> spliceJsonList = new ArrayList();
        for (DesignTemplateItem designTemplateItem : this.val$templateContent.itemList) {
            String str = "";
            if (!TextUtils.isEmpty(designTemplateItem.jsonUrl)) {
                jsonList.add(designTemplateItem.jsonUrl);
                // Missing detect and splice urls are stored as empty strings, so all three lists
                // stay the same length and index-aligned with jsonList.
                detectJsonList.add(TextUtils.isEmpty(designTemplateItem.detectJsonUrl) ? str : designTemplateItem.detectJsonUrl);
                if (!TextUtils.isEmpty(designTemplateItem.spliceJsonUrl)) {
                    str = designTemplateItem.spliceJsonUrl;
                }
                spliceJsonList.add(str);
            }
        }
        // Each downloadable item needs its own design id. With three items that have a jsonUrl and
        // only two ids, nothing is downloaded and false is reported.
        if (jsonList.size() == designIdList.size()) {
            this.this$0.downloadEditAllJsonDatas(this.val$worksRootPath, designIdList, jsonList, detectJsonList, spliceJsonList, new EditManager$35$1(this, designIdList));
        } else {
            this.val$callback.onComplete(Boolean.valueOf(false));
        }
    }
}
