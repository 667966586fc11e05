/*
 * Applies a downloaded template to an existing draft. Old page folders and rows are removed, the
 * draft's metadata is overwritten from the template, and a new page list is built in which page i
 * pairs the i-th new id, the i-th downloaded path and the i-th template item. The draft is then
 * saved with a fresh time. Old pages are removed only after a successful download.
 */
package com.elrebex.design.draft;

import com.elrebex.design.PairCallback;
import com.elrebex.design.model.DesignTemplateItem;
import com.elrebex.design.model.EditContentItem;
import com.elrebex.design.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class TemplateJsonCallback implements PairCallback<Boolean, List<String>> {
    final TemplateDetailSubscriber subscriber;
    /**
     * Raw list of the new page ids, in template page order.
     */
    final List idList;

    TemplateJsonCallback(TemplateDetailSubscriber subscriber, List idList) {
        this.subscriber = subscriber;
        this.idList = idList;
    }

    @Override
    public void onResult(Boolean isSuccess, List<String> jsonPaths) {
        if (isSuccess) {
            // 删除旧的单页数据
            for (EditContentItem item : subscriber.content.itemList) {
                // Each old page folder is deleted along with its row.
                String dirPath = subscriber.dirPath + String.valueOf(item.designId) + File.separator;
                FileUtil.deleteFile(dirPath);

                item.deleteFromDB();
            }

            subscriber.content.templateId = subscriber.templateContent.templateId;
            subscriber.content.name = subscriber.templateContent.name;
            subscriber.content.resDomain = subscriber.templateContent.imgDomain;
            // The template's int flags become booleans: any non-zero value counts as true.
            subscriber.content.isVipTemplate = subscriber.templateContent.isVipTemplate != 0;
            subscriber.content.isBuyTemplate = subscriber.templateContent.isBuyTemplate != 0;
            subscriber.content.sizeUnit = subscriber.templateContent.sizeType;
            subscriber.content.width = subscriber.templateContent.width;
            subscriber.content.height = subscriber.templateContent.height;
            subscriber.content.mmWidth = subscriber.templateContent.mmWidth;
            subscriber.content.mmHeight = subscriber.templateContent.mmHeight;
            subscriber.content.mmBleed = subscriber.templateContent.mmBleed;
            subscriber.content.itemList = new ArrayList<>();
            // Index i lines up all three lists; TemplateDetailSubscriber only starts the download
            // when the URL count matches the id count.
            for (int i = 0; i < subscriber.templateContent.itemList.size(); i++) {
                DesignTemplateItem item = subscriber.templateContent.itemList.get(i);
                String imagesPath = subscriber.dirPath + String.valueOf(idList.get(i)) + File.separator + "images";
                EditContentItem newItem = new EditContentItem((long)idList.get(i), item.typeTemplateId,
                        jsonPaths.get(i), imagesPath, item.imgUrl);
                subscriber.content.itemList.add(newItem);
            }

            // 保存数据库
            subscriber.content.time = System.currentTimeMillis();
            subscriber.content.saveToDB();

            // 成功
            subscriber.callback.onComplete(true);
        } else {
            subscriber.callback.onComplete(false);
        }
    }
}
