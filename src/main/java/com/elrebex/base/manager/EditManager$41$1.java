/*
 * Continues copying a design into a new works once its JSON files are downloaded. For each design
 * content item with a json url, it adds an EditContentItem to a shared list. For a
 * DesignCollectContent of type 2 it also clones the model and resources, with EditManager$41$1$1
 * as the per-item callback; for any other content it counts the item at once. Both paths increment
 * the same one-element counter, and the increment that reaches the id count reports true with a
 * new EditContent. A failed download deletes the works folder and reports false with null.
 */
package com.elrebex.base.manager;

import android.text.TextUtils;

import com.elrebex.base.Const;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class EditManager$41$1 implements DesignCallback.OnComplete4<Boolean, List<String>, List<String>, List<String>> {
    final EditManager$41 this$1;
    final List val$designIdList;
    final String val$worksRootPath;
    final long val$worksId;

    EditManager$41$1(EditManager$41 this$1, List list, String str, long j) {
        this.this$1 = this$1;
        this.val$designIdList = list;
        this.val$worksRootPath = str;
        this.val$worksId = j;
    }

    /**
     * The path lists and val$designIdList hold one entry per design content item that has a json
     * url, in item order.
     */
    public void onComplete(Boolean success, List<String> editJsonPathList, List<String> editDetectJsonPathList, List<String> editSpliceJsonPathList) {
        if (success.booleanValue()) {
            // The new works belongs to the current user, and this id is used both for the cloned
            // resources and as the EditContent owner.
            long worksUserID = UserCache.getInstance().getUserId();
            // An array rather than a plain int, so the callbacks created below can increment the
            // same count.
            final int[] i = new int[]{0};
            // The same list object is handed to every clone callback, which may build the
            // EditContent from it after this loop has returned.
            final List<EditContentItem> list = new ArrayList();
            // Items without a json url got no id or paths, so they are skipped here as well.
            int index = 0;
            for (int j = 0; j < this.this$1.val$designContent.getItemList().size(); j++) {
                DesignContentItem designContentItem = (DesignContentItem) this.this$1.val$designContent.getItemList().get(j);
                if (TextUtils.isEmpty(designContentItem.getJsonURL())) {
                    continue;
                }
                long designID = ((Long) this.val$designIdList.get(index)).longValue();
                String editJsonPath = (String) editJsonPathList.get(index);
                String editDetectJsonPath = (String) editDetectJsonPathList.get(index);
                String editSpliceJsonPath = (String) editSpliceJsonPathList.get(index);
                // The item is added before any increment for it, so whichever call reaches the
                // count sees every item in the list.
                list.add(new EditContentItem(designID, designContentItem.getTypeTemplateID(), editJsonPath, editDetectJsonPath, editSpliceJsonPath, this.val$worksRootPath + ((Long) this.val$designIdList.get(index)).longValue() + File.separator + "images", designContentItem.getImageURL()));
                if ((this.this$1.val$designContent instanceof DesignCollectContent) && 2 == ((DesignCollectContent) this.this$1.val$designContent).type) {
                    // Collected works: copy the model and its resources into the new works
                    DesignWorksItem designWorksItem = (DesignWorksItem) designContentItem;
                    // The model parsed from the downloaded JSON is passed along with the source's
                    // ids and the new owner, works and design ids. For these items the counter is
                    // advanced only in the callback, not here.
                    CanvasEditManager.getInstance().cloneModelAndResource(CanvasModel.parseFromJsonFile((String) editJsonPathList.get(index)), Const.DESIGN_DATA_WORKS_PATH, this.this$1.val$designContent.getUserID(), this.this$1.val$designContent.getTeamID(), this.this$1.val$designContent.getConcreteID(), designWorksItem.designId, this.this$1.val$designContent.getResDomain(), Const.DESIGN_DATA_EDIT_PATH, worksUserID, this.val$worksId, designID, new EditManager$41$1$1(this, designWorksItem, editJsonPath, i, worksUserID, list));
                } else {
                    // The success callback is sent by whichever increment reaches the id count,
                    // here or in EditManager$41$1$1.
                    int i2 = i[0] + 1;
                    i[0] = i2;
                    if (i2 >= this.val$designIdList.size()) {
                        this.this$1.val$callback.onComplete(Boolean.valueOf(true), new EditContent(this.val$worksId, this.this$1.val$designContent.getTemplateID(), worksUserID, this.this$1.val$designContent.getName(), this.this$1.val$designContent.getSizeType(), this.this$1.val$designContent.getWidth(), this.this$1.val$designContent.getHeight(), this.this$1.val$designContent.getWidthMM(), this.this$1.val$designContent.getHeightMM(), this.this$1.val$designContent.getBleedMM(), this.this$1.val$designContent.getResDomain(), this.this$1.val$designContent.isVip(), this.this$1.val$designContent.isBuy(), list));
                    }
                }
                // Example: with items [A with url, B without, C with] and two ids, A and C raise
                // the counter to 1 and 2, and the second increment reports success.
                index++;
            }
            return;
        }
        // Files already written under the new works folder are removed before the failure is
        // reported.
        FileUtil.deleteDirOrFile(this.val$worksRootPath);
        this.this$1.val$callback.onComplete(Boolean.valueOf(false), null);
    }
}
