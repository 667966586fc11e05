/*
 * Completion for one collection page after CanvasRenderer.saveModel. Image URIs that begin with
 * the owner's user prefix, or team prefix, are rewritten to the local "images/" folder and
 * data.json is saved. The shared counter then rises, and the call that reaches the page count
 * reports the finished EditContent.
 */
package com.elrebex.design.draft;

import com.elrebex.design.edit.CanvasRenderer;
import com.elrebex.design.edit.model.CanvasModel;
import com.elrebex.design.model.DesignWorksItem;
import com.elrebex.design.model.EditContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class WorksImageCallback implements CanvasRenderer.ResultCallback<CanvasModel> {
    final WorksJsonCallback jsonCallback;
    final DesignWorksItem item;
    final String jsonPath;
    /**
     * One-element array shared with WorksJsonCallback and every other page of the same load, so
     * all their increments count toward one total.
     */
    final int[] finishCount;
    final long userId;
    /**
     * The same page list WorksJsonCallback fills; it is passed by reference into the final
     * EditContent.
     */
    final List itemList;

    WorksImageCallback(WorksJsonCallback jsonCallback, DesignWorksItem item, String jsonPath, int[] finishCount, long userId, List itemList) {
        this.jsonCallback = jsonCallback;
        this.item = item;
        this.jsonPath = jsonPath;
        this.finishCount = finishCount;
        this.userId = userId;
        this.itemList = itemList;
    }

    @Override
    public void onResult(CanvasModel model) {
        // A null model skips the rewrite but still counts as finished, so one failed page cannot
        // block completion.
        if (model != null) {
            // 替换URI Prefix 路径
            List<String> replacePrefixList = new ArrayList<>();
            // 个人目录
            replacePrefixList.add(String.format("user/%s/design_new/%s/%s/",
                    jsonCallback.subscriber.content.getUserID(),
                    jsonCallback.subscriber.content.getConcreteID(),
                    item.designId));
            // The team prefix is added only for a non-zero team id, so at most two prefixes are
            // replaced.
            if (jsonCallback.subscriber.content.getTeamID() != 0) {
                // 团队目录
                replacePrefixList.add(String.format("team/%s/works/%s/%s/",
                        jsonCallback.subscriber.content.getTeamID(),
                        jsonCallback.subscriber.content.getConcreteID(),
                        item.designId));
            }

            String[] destPrefixStrings = new String[replacePrefixList.size()];
            replacePrefixList.toArray(destPrefixStrings);

            // Each matching prefix, such as "user/<userID>/design_new/<concreteID>/<designId>/",
            // becomes "images/" plus the separator.
            model.replaceImagePrefix(destPrefixStrings, "images" + File.separator);
            model.saveToJsonFile(jsonPath);
        }

        // Whichever page brings the count up to the page total reports, always as success.
        finishCount[0]++;
        if (finishCount[0] >= jsonCallback.subscriber.content.getItemList().size()) {
            jsonCallback.subscriber.callback.onResult(true, new EditContent(jsonCallback.worksId,
                    jsonCallback.subscriber.content.getTemplateID(),
                    userId,
                    jsonCallback.subscriber.content.getName(),
                    jsonCallback.subscriber.content.getSizeType(),
                    jsonCallback.subscriber.content.getWidth(),
                    jsonCallback.subscriber.content.getHeight(),
                    jsonCallback.subscriber.content.getWidthMM(),
                    jsonCallback.subscriber.content.getHeightMM(),
                    jsonCallback.subscriber.content.getBleedMM(),
                    jsonCallback.subscriber.content.getResDomain(),
                    jsonCallback.subscriber.content.isVip(),
                    jsonCallback.subscriber.content.isBuy(),
                    itemList));
        }
    }
}
