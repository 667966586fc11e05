/*
 * Finishes requestNewCanvas once createCanvasFile reports. A written data.json becomes a one-page
 * EditContent built from the sizes held by the NewCanvasSubscriber and is passed to that
 * subscriber's callback; on failure the works folder is deleted and false is reported.
 */
package com.elrebex.design.draft;

import com.elrebex.design.PairCallback;
import com.elrebex.design.model.EditContent;
import com.elrebex.design.model.EditContentItem;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

class NewCanvasImageCallback implements PairCallback<Boolean, String> {
    final NewCanvasSubscriber subscriber;
    final long designId;
    final long worksId;
    /**
     * Image domain from the id response, stored on the new content as its resDomain.
     */
    final String resDomain;
    /**
     * The works folder, deleted when page creation fails.
     */
    final String designDir;

    NewCanvasImageCallback(NewCanvasSubscriber subscriber, long designId, long worksId, String resDomain, String designDir) {
        this.subscriber = subscriber;
        this.designId = designId;
        this.worksId = worksId;
        this.resDomain = resDomain;
        this.designDir = designDir;
    }

    @Override
    public void onResult(Boolean isSuccess, String jsonPath) {
        if (isSuccess) {
            // The images folder sits beside data.json in the same page folder.
            String imagesDir = FileUtil.getParentDirectory(jsonPath) + "images";

            List<EditContentItem> itemList = new ArrayList<>();
            // The single page has type template id 0 and an empty image URL.
            itemList.add(new EditContentItem(designId, 0L,
                    jsonPath, imagesDir, ""));

            // 保存到数据库
            EditContent content = new EditContent(worksId, 0L,
                    UserCache.getInstance().getUserId(),
                    subscriber.manager.defaultDesignName(), subscriber.sizeUnit,
                    subscriber.width, subscriber.height,
                    subscriber.mmWidth, subscriber.mmHeight,
                    subscriber.mmBleed, resDomain, false, false,
                    itemList);
            // Template id 0 and both vip and buy false mark a canvas not built from a template.
            // The content is not saved here: openEditor saves it when the success callback opens
            // the editor.
            subscriber.callback.onResult(true, content);
        } else {
            FileUtil.deleteFile(designDir);
            subscriber.callback.onResult(false, null);
        }
    }
}
