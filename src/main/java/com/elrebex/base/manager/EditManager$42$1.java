/*
 * Completes creation of a new single-page works once saveEditJsonDatas has written its edit JSON.
 * On success it wraps that path in one EditContentItem whose images folder sits beside the JSON
 * file. It then reports true with an EditContent that uses the default name, the requested size
 * values and the returned image domain. On failure it deletes the works folder and reports false
 * with null.
 */
package com.elrebex.base.manager;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

class EditManager$42$1 implements DesignCallback.OnComplete2<Boolean, String> {
    final EditManager$42 this$1;
    final long val$designId;
    final String val$imgDomain;
    final long val$worksId;
    final String val$worksPath;

    EditManager$42$1(EditManager$42 this$1, long j, long j2, String str, String str2) {
        this.this$1 = this$1;
        this.val$designId = j;
        this.val$worksId = j2;
        this.val$imgDomain = str;
        this.val$worksPath = str2;
    }

    public void onComplete(Boolean success, String editJsonPath) {
        if (success.booleanValue()) {
            List<EditContentItem> editContentItemList = new ArrayList();
            // The images folder is the JSON file's root path plus images, so it follows wherever
            // saveEditJsonDatas wrote the file.
            editContentItemList.add(new EditContentItem(this.val$designId, 0, editJsonPath, "", "", FileUtil.getFileRootPath(editJsonPath) + "images", ""));
            this.this$1.val$callback.onComplete(Boolean.valueOf(true), new EditContent(this.val$worksId, 0, UserCache.getInstance().getUserId(), this.this$1.this$0.getEditDefaultName(), this.this$1.val$sizeUnit, this.this$1.val$widthPx, this.this$1.val$heightPx, this.this$1.val$widthMM, this.this$1.val$heightMM, this.this$1.val$bleed, this.val$imgDomain, false, false, editContentItemList));
            return;
        }
        FileUtil.deleteDirOrFile(this.val$worksPath);
        this.this$1.val$callback.onComplete(Boolean.valueOf(false), null);
    }
}
