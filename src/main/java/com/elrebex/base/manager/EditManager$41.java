/*
 * Handles the id reply when a design is copied into a new editable works. The first returned id
 * becomes the works id and the rest become design ids for its items; the works folder comes from
 * the edit data path, the current user and that id. Local designs become an EditContent at once
 * from their existing json paths. Remote ones have their json, detect and splice urls collected
 * and downloaded through downloadEditAllJsonDatas, and the flow continues in EditManager$41$1.
 * Each failure reports false with null.
 */
package com.elrebex.base.manager;

import android.text.TextUtils;

import com.elrebex.base.Const;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class EditManager$41 extends ApiListener<BaseResponse<DesignIDDetail>> {
    final EditManager this$0;
    final DesignCallback.OnComplete2 val$callback;
    final DesignContent val$designContent;

    EditManager$41(EditManager this$0, DesignContent designContent, DesignCallback.OnComplete2 onComplete2) {
        this.this$0 = this$0;
        this.val$designContent = designContent;
        this.val$callback = onComplete2;
    }

    public void onCompleted() {
        super.onCompleted();
    }

    public void onError(Throwable e) {
        super.onError(e);
        this.val$callback.onComplete(Boolean.valueOf(false), null);
    }

    public void onResponse(BaseResponse<DesignIDDetail> response) {
        if (response == null || !response.isSucceed()) {
            this.val$callback.onComplete(Boolean.valueOf(false), null);
            return;
        }
        // The first id is the works id, the rest are the design ids of its items
        List<Long> designIdList = ((DesignIDDetail) response.getResult()).idList;
        long worksId = ((Long) designIdList.get(0)).longValue();
        final List<Long> worksDesignIdList = new ArrayList();
        // The ids are copied out of a subList view, so the list no longer shares storage with the
        // response list. For ids [100, 7, 8], the works id is 100 and the items get 7 and 8.
        worksDesignIdList.addAll(designIdList.subList(1, designIdList.size()));
        final String worksPath = PathUtil.getDesignWorksPath(Const.DESIGN_DATA_EDIT_PATH, UserCache.getInstance().getUserId(), worksId);
        DesignContentItem designContentItem;
        // Local items keep their json path and get empty detect and splice paths. Item i takes id
        // i of worksDesignIdList, so this branch needs at least as many ids as items.
        if (this.val$designContent.isLocal()) {
            List<EditContentItem> editItemList = new ArrayList();
            for (int i = 0; i < this.val$designContent.getItemList().size(); i++) {
                designContentItem = (DesignContentItem) this.val$designContent.getItemList().get(i);
                editItemList.add(new EditContentItem(((Long) worksDesignIdList.get(i)).longValue(), designContentItem.getTypeTemplateID(), designContentItem.jsonPath, "", "", worksPath + worksDesignIdList.get(i) + File.separator + "images", designContentItem.getImageURL()));
            }
            this.val$callback.onComplete(Boolean.valueOf(true), new EditContent(worksId, this.val$designContent.getTemplateID(), UserCache.getInstance().getUserId(), this.val$designContent.getName(), this.val$designContent.getSizeType(), this.val$designContent.getWidth(), this.val$designContent.getHeight(), this.val$designContent.getWidthMM(), this.val$designContent.getHeightMM(), this.val$designContent.getBleedMM(), this.val$designContent.getResDomain(), this.val$designContent.isVip(), this.val$designContent.isBuy(), editItemList));
        } else {
            List<String> jsonList = new ArrayList();
            List<String> detectJsonList = new ArrayList();
            List<String> spliceJsonList = new ArrayList();
            for (DesignContentItem designContentItem2 : this.val$designContent.getItemList()) {
                // Empty detect and splice urls become empty strings, so the three lists stay
                // aligned with jsonList.
                String str = "";
                if (!TextUtils.isEmpty(designContentItem2.getJsonURL())) {
                    jsonList.add(designContentItem2.getJsonURL());
                    detectJsonList.add(TextUtils.isEmpty(designContentItem2.getDetectJsonUrl()) ? str : designContentItem2.getDetectJsonUrl());
                    if (!TextUtils.isEmpty(designContentItem2.getSpliceJsonUrl())) {
                        str = designContentItem2.getSpliceJsonUrl();
                    }
                    spliceJsonList.add(str);
                }
            }
            // Only items with a json url are downloaded, so their count must equal the id count
            // left after the works id is removed; otherwise false is reported without downloading
            // anything.
            if (jsonList.size() == worksDesignIdList.size()) {
                // The works path, the id list and the works id are passed on because
                // EditManager$41$1 builds the item folders and the EditContent from them.
                this.this$0.downloadEditAllJsonDatas(worksPath, worksDesignIdList, jsonList, detectJsonList, spliceJsonList, new EditManager$41$1(this, worksDesignIdList, worksPath, worksId));
            } else {
                this.val$callback.onComplete(Boolean.valueOf(false), null);
            }
        }
    }
}
