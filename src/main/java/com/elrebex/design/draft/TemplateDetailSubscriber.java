/*
 * Handles the ids requested by applyTemplate. The template's page JSON URLs are downloaded into
 * the draft's works folder, one per new id, and TemplateJsonCallback then replaces the draft's
 * pages.
 */
package com.elrebex.design.draft;

import android.text.TextUtils;

import com.elrebex.design.BitmapCallback;
import com.elrebex.design.model.DesignIDDetail;
import com.elrebex.design.model.DesignTemplateContent;
import com.elrebex.design.model.DesignTemplateItem;
import com.elrebex.design.model.EditContent;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

class TemplateDetailSubscriber extends BaseApiObserver<BaseResponse<DesignIDDetail>> {
    final DesignEditManager manager;
    final DesignTemplateContent templateContent;
    final String dirPath;
    final EditContent content;
    /**
     * Raw type; it receives a Boolean.
     */
    final BitmapCallback callback;

    TemplateDetailSubscriber(DesignEditManager manager, DesignTemplateContent templateContent, String dirPath, EditContent content, BitmapCallback callback) {
        this.manager = manager;
        this.templateContent = templateContent;
        this.dirPath = dirPath;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        callback.onComplete(false);
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onSuccess(BaseResponse<DesignIDDetail> idDetailBaseResponse) {
        // A null or unsuccessful response fails before any file changes.
        if (idDetailBaseResponse == null || !idDetailBaseResponse.isSucceed()) {
            callback.onComplete(false);
            return;
        }

        List<Long> idList = idDetailBaseResponse.getResult().idList;
        List<String> urls = new ArrayList<>();
        // Pages with an empty jsonUrl are skipped, which shortens urls and makes the size check
        // below fail.
        for (DesignTemplateItem item : templateContent.itemList) {
            if (!TextUtils.isEmpty(item.jsonUrl)) {
                urls.add(item.jsonUrl);
            }
        }

        // 模版数据获取失败
        if (urls.size() != idList.size()) {
            // A three-page template with one empty URL gives two URLs against three ids and fails
            // here, before anything is downloaded.
            callback.onComplete(false);
            return;
        }

        // 下载
        manager.downloadJsonFiles(dirPath, idList, urls,
                new TemplateJsonCallback(this, idList));
    }
}
