/*
 * Finishes one item of a collected works after its canvas model has been cloned for the new works.
 * A non-null model has its image references rewritten from the source works' remote prefixes to
 * the local images folder, and is written back to the item's edit JSON path. A null model is
 * skipped but still counted. The shared counter then advances, and the call that reaches the
 * design id count sends true with a new EditContent built from the source design content and the
 * shared item list.
 */
package com.elrebex.base.manager;

import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.EditContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class EditManager$41$1$1 implements CanvasEditManager.OnCallback<CanvasModel> {
    final EditManager$41$1 this$1;
    final String val$editJsonPath;
    final int[] val$i;
    final List val$list;
    final DesignWorksItem val$worksItem;
    final long val$worksUserId;

    EditManager$41$1$1(EditManager$41$1 this$1, DesignWorksItem designWorksItem, String str, int[] iArr, long j, List list) {
        this.this$1 = this$1;
        this.val$worksItem = designWorksItem;
        this.val$editJsonPath = str;
        this.val$i = iArr;
        this.val$worksUserId = j;
        this.val$list = list;
    }

    public void call(CanvasModel arg) {
        if (arg != null) {
            // Point image references of the source works to the local images folder
            List<String> replacePrefixList = new ArrayList();
            // The user prefix is always included. For user 12, concrete id 34 and design 56 it is
            // user/12/design_new/34/56/.
            replacePrefixList.add(String.format("user/%s/design_new/%s/%s/", new Object[]{Long.valueOf(this.this$1.this$1.val$designContent.getUserID()), Long.valueOf(this.this$1.this$1.val$designContent.getConcreteID()), Long.valueOf(this.val$worksItem.designId)}));
            // A team prefix is added only when the source's team id is non-zero.
            if (this.this$1.this$1.val$designContent.getTeamID() != 0) {
                replacePrefixList.add(String.format("team/%s/works/%s/%s/", new Object[]{Long.valueOf(this.this$1.this$1.val$designContent.getTeamID()), Long.valueOf(this.this$1.this$1.val$designContent.getConcreteID()), Long.valueOf(this.val$worksItem.designId)}));
            }
            String[] urlPrefixListArray = new String[replacePrefixList.size()];
            // Every listed prefix is replaced by images plus a separator, and the model is then
            // saved over the downloaded JSON at val$editJsonPath.
            arg.replaceImagePrefix((String[]) replacePrefixList.toArray(urlPrefixListArray), "images" + File.separator);
            arg.saveToJsonFile(this.val$editJsonPath);
        }
        // val$i is the one-element counter shared with the loop in EditManager$41$1. Success is
        // sent when it reaches the count of design ids.
        int[] iArr = this.val$i;
        int i = iArr[0] + 1;
        iArr[0] = i;
        if (i >= this.this$1.val$designIdList.size()) {
            // val$list is the list filled by the loop in EditManager$41$1, and each item there is
            // added before its increment, so the list is complete when the count is reached. The
            // owner is the current user captured in that loop, not the source design's user.
            this.this$1.this$1.val$callback.onComplete(Boolean.valueOf(true), new EditContent(this.this$1.val$worksId, this.this$1.this$1.val$designContent.getTemplateID(), this.val$worksUserId, this.this$1.this$1.val$designContent.getName(), this.this$1.this$1.val$designContent.getSizeType(), this.this$1.this$1.val$designContent.getWidth(), this.this$1.this$1.val$designContent.getHeight(), this.this$1.this$1.val$designContent.getWidthMM(), this.this$1.this$1.val$designContent.getHeightMM(), this.this$1.this$1.val$designContent.getBleedMM(), this.this$1.this$1.val$designContent.getResDomain(), this.this$1.this$1.val$designContent.isVip(), this.this$1.this$1.val$designContent.isBuy(), this.val$list));
        }
    }
}
