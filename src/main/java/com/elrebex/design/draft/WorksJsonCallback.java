/*
 * Handles the downloaded page JSON for a remote design. One EditContentItem is built per page in
 * order. For collection content of type 2, each page goes through CanvasRenderer.saveModel and
 * WorksImageCallback; every other page counts as done at once. The completion that reaches the
 * page count reports the EditContent, and a failed download deletes the works folder instead.
 */
package com.elrebex.design.draft;

import com.elrebex.design.AppConfig2;
import com.elrebex.design.PairCallback;
import com.elrebex.design.edit.CanvasRenderer;
import com.elrebex.design.edit.model.CanvasModel;
import com.elrebex.design.model.DesignCollectContent;
import com.elrebex.design.model.DesignContentItem;
import com.elrebex.design.model.DesignWorksItem;
import com.elrebex.design.model.EditContent;
import com.elrebex.design.model.EditContentItem;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class WorksJsonCallback implements PairCallback<Boolean, List<String>> {
    final WorksDetailSubscriber subscriber;
    /**
     * Raw list of the new page ids, in page order.
     */
    final List designIds;
    final String worksDir;
    final long worksId;

    WorksJsonCallback(WorksDetailSubscriber subscriber, List designIds, String worksDir, long worksId) {
        this.subscriber = subscriber;
        this.designIds = designIds;
        this.worksDir = worksDir;
        this.worksId = worksId;
    }

    @Override
    public void onResult(Boolean isSuccess, List<String> jsonPaths) {
        if (isSuccess) {
            final long userId = UserCache.getInstance().getUserId();
            // An array so WorksImageCallback can increment the same counter.
            final int[] finishCount = {0};
            // Filled in page order and shared with every WorksImageCallback by reference.
            List<EditContentItem> itemList = new ArrayList<>();
            for (int i = 0; i < subscriber.content.getItemList().size(); i++) {
                // Unboxes the raw list's Long element.
                long designId = (long)designIds.get(i);
                final String jsonPath = jsonPaths.get(i);
                DesignContentItem item = subscriber.content.getItemList().get(i);
                String imagesPath = worksDir + designId + File.separator + "images";
                EditContentItem editContentItem = new EditContentItem(designId, item.getTypeTemplateID(),
                        jsonPath, imagesPath, item.getImageURL());
                itemList.add(editContentItem);

                // 若为合集item,需要拷贝图片
                if ((subscriber.content instanceof DesignCollectContent)
                        && 2 == ((DesignCollectContent)subscriber.content).type) {
                    // 合集直接保存model
                    DesignWorksItem worksItem = (DesignWorksItem) item;
                    CanvasModel canvasModel = CanvasModel.parseFromJsonFile(jsonPaths.get(i));
                    // The source is the owner's works folder for the original page id; the target
                    // is the current user's draft folder under the new works id and page id.
                    CanvasRenderer.getInstance().saveModel(canvasModel,
                            AppConfig2.WORKS_DESIGN_PATH,
                            subscriber.content.getUserID(),
                            subscriber.content.getTeamID(),
                            subscriber.content.getConcreteID(),
                            worksItem.designId,
                            subscriber.content.getResDomain(),
                            AppConfig2.DRAFT_DESIGN_PATH,
                            userId,
                            worksId,
                            (Long) designIds.get(i),
                            new WorksImageCallback(this, worksItem, jsonPath, finishCount, userId, itemList));
                } else {
                    // With three plain pages, the third pass of the loop brings the count to 3 and
                    // reports.
                    finishCount[0]++;
                    if (finishCount[0] >= subscriber.content.getItemList().size()) {
                        subscriber.callback.onResult(true, new EditContent(worksId,
                                subscriber.content.getTemplateID(),
                                userId,
                                subscriber.content.getName(),
                                subscriber.content.getSizeType(),
                                subscriber.content.getWidth(),
                                subscriber.content.getHeight(),
                                subscriber.content.getWidthMM(),
                                subscriber.content.getHeightMM(),
                                subscriber.content.getBleedMM(),
                                subscriber.content.getResDomain(),
                                subscriber.content.isVip(),
                                subscriber.content.isBuy(),
                                itemList));
                    }
                }
            }
        } else {
            // The partly downloaded works folder is deleted before failure is reported.
            FileUtil.deleteFile(worksDir);
            subscriber.callback.onResult(false, null);
        }
    }
}
