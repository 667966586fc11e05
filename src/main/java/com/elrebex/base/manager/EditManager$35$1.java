/*
 * Handles the end of the JSON downloads started by EditManager$35 when an edit content is rebuilt
 * from a template. On success it deletes each old item's folder under val$worksRootPath and its
 * database row, then copies the template's metadata into val$editContent. It builds one new
 * EditContentItem per template item that has a jsonUrl, stamps the time, optionally saves, and
 * reports true through the outer callback. On failure the edit content is left as it was and false
 * is reported.
 */
package com.elrebex.base.manager;

import android.text.TextUtils;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class EditManager$35$1 implements DesignCallback.OnComplete4<Boolean, List<String>, List<String>, List<String>> {
    final EditManager$35 this$1;
    final List val$designIdList;

    EditManager$35$1(EditManager$35 editManager$35, List list) {
        this.this$1 = editManager$35;
        this.val$designIdList = list;
    }

    /**
     * The three path lists and val$designIdList hold one entry per template item that has a
     * jsonUrl, in item order.
     */
    public void onComplete(Boolean success, List<String> editJsonPathList, List<String> editDetectJsonPathList, List<String> editSpliceJsonPathList) {
        if (success.booleanValue()) {
            // Remove the old items before replacing them with the template's items
            Iterator it = this.this$1.val$editContent.itemList.iterator();
            while (it.hasNext()) {
                EditContentItem editContentItem = (EditContentItem) it.next();
                // The deleted folder is the works root plus the design id plus a separator, the
                // same layout the new items use for their images folders.
                FileUtil.deleteDirOrFile(this.this$1.val$worksRootPath + editContentItem.designId + File.separator);
                editContentItem.deleteFromDB();
            }
            this.this$1.val$editContent.templateId = this.this$1.val$templateContent.templateId;
            this.this$1.val$editContent.name = this.this$1.val$templateContent.name;
            this.this$1.val$editContent.resDomain = this.this$1.val$templateContent.imgDomain;
            // The template stores these flags as numbers, and any non-zero value becomes true.
            this.this$1.val$editContent.isVipTemplate = this.this$1.val$templateContent.isVipTemplate != 0;
            this.this$1.val$editContent.isBuyTemplate = this.this$1.val$templateContent.isBuyTemplate != 0;
            this.this$1.val$editContent.sizeUnit = this.this$1.val$templateContent.sizeType;
            this.this$1.val$editContent.width = this.this$1.val$templateContent.width;
            this.this$1.val$editContent.height = this.this$1.val$templateContent.height;
            this.this$1.val$editContent.mmWidth = this.this$1.val$templateContent.mmWidth;
            this.this$1.val$editContent.mmHeight = this.this$1.val$templateContent.mmHeight;
            this.this$1.val$editContent.mmBleed = this.this$1.val$templateContent.mmBleed;
            // A fresh list replaces the old one, so the deleted items are no longer referenced by
            // the edit content.
            this.this$1.val$editContent.itemList = new ArrayList();
            // Items without a jsonUrl got no id or paths, so they are skipped here as well.
            int index = 0;
            for (int i = 0; i < this.this$1.val$templateContent.itemList.size(); i++) {
                DesignTemplateItem designTemplateItem = (DesignTemplateItem) this.this$1.val$templateContent.itemList.get(i);
                if (TextUtils.isEmpty(designTemplateItem.jsonUrl)) {
                    continue;
                }
                // index advances only for kept items. For template items [A with jsonUrl, B
                // without, C with], A uses position 0 and C uses position 1 in the id and path
                // lists, and C's images folder is the works root, then its id, a separator and
                // images.
                this.this$1.val$editContent.itemList.add(new EditContentItem(((Long) this.val$designIdList.get(index)).longValue(), designTemplateItem.typeTemplateId, (String) editJsonPathList.get(index), (String) editDetectJsonPathList.get(index), (String) editSpliceJsonPathList.get(index), this.this$1.val$worksRootPath + ((Long) this.val$designIdList.get(index)) + File.separator + "images", designTemplateItem.imgUrl));
                index++;
            }
            // The time is set in milliseconds since the epoch just before the optional save, so a
            // saved record carries the new value.
            this.this$1.val$editContent.time = System.currentTimeMillis();
            // When val$isSaveToDB is false the changes stay in memory only, and the caller still
            // receives true.
            if (this.this$1.val$isSaveToDB) {
                this.this$1.val$editContent.saveToDB();
            }
            this.this$1.val$callback.onComplete(Boolean.valueOf(true));
            return;
        }
        this.this$1.val$callback.onComplete(Boolean.valueOf(false));
    }
}
