/*
 * Handles the ids for createFromDesign. The first id is the works id and the rest are one per
 * page, in page order. Local content reuses each page's existing jsonPath and reports at once;
 * remote content downloads each page's JSON into the works folder, and WorksJsonCallback continues
 * from there.
 */
package com.elrebex.design.draft;

import android.text.TextUtils;

import com.elrebex.design.PairCallback;
import com.elrebex.design.AppConfig2;
import com.elrebex.design.model.DesignContent;
import com.elrebex.design.model.DesignContentItem;
import com.elrebex.design.model.DesignIDDetail;
import com.elrebex.design.model.EditContent;
import com.elrebex.design.model.EditContentItem;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class WorksDetailSubscriber extends BaseApiObserver<BaseResponse<DesignIDDetail>> {
    final DesignEditManager manager;
    final DesignContent content;
    final PairCallback callback;

    WorksDetailSubscriber(DesignEditManager manager, DesignContent content, PairCallback callback) {
        this.manager = manager;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        callback.onResult(false, null);
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onSuccess(BaseResponse<DesignIDDetail> idDetailBaseResponse) {
        if (idDetailBaseResponse == null || !idDetailBaseResponse.isSucceed()) {
            callback.onResult(false, null);
            return;
        }

        // ids [w, d1, d2] give worksId w and designIds [d1, d2].
        List<Long> idList = idDetailBaseResponse.getResult().idList;
        long worksId = idList.get(0);
        List<Long> designIds = new ArrayList<>();
        designIds.addAll(idList.subList(1, idList.size()));

        // 作品目录
        String worksDir = PathUtil.getDesignNewDirPath(AppConfig2.DRAFT_DESIGN_PATH,
                UserCache.getInstance().getUserId(), worksId);

        // 若为本地编辑
        if (content.isLocal()) {
            // Local pages keep their current data.json path, while their images folder is set
            // under the new works folder.
            List<EditContentItem> itemList = new ArrayList<>();
            for (int i = 0; i < content.getItemList().size(); i++) {
                DesignContentItem item = content.getItemList().get(i);
                String imagesDir = worksDir + designIds.get(i) + File.separator + "images";
                EditContentItem contentItem = new EditContentItem(designIds.get(i),
                        item.getTypeTemplateID(), item.jsonPath, imagesDir, item.getImageURL());
                itemList.add(contentItem);
            }

            // The new draft takes its metadata from the source design but is owned by the
            // currently cached user.
            EditContent editContent = new EditContent(
                    worksId,
                    content.getTemplateID(),
                    UserCache.getInstance().getUserId(),
                    content.getName(),
                    content.getSizeType(),
                    content.getWidth(), content.getHeight(),
                    content.getWidthMM(), content.getHeightMM(),
                    content.getBleedMM(),
                    content.getResDomain(),
                    content.isVip(), content.isBuy(),
                    itemList);

            callback.onResult(true, editContent);
        } else {
            // Pages with an empty JSON URL are skipped, so any such page makes the count check
            // below fail.
            List<String> urls = new ArrayList<>();
            for (DesignContentItem item : content.getItemList()) {
                if (!TextUtils.isEmpty(item.getJsonURL())) {
                    urls.add(item.getJsonURL());
                }
            }

            // 模版数据获取失败
            if (urls.size() != designIds.size()) {
                // A URL count that differs from the page-id count fails before any download.
                callback.onResult(false, null);
                return;
            }

            // 下载json
            manager.downloadJsonFiles(worksDir, designIds, urls,
                    new WorksJsonCallback(this, designIds, worksDir, worksId));
        }
    }
}
