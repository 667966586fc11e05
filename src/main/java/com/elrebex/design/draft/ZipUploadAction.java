/*
 * Receives the zip path from buildUploadZip on the main thread. An existing zip is uploaded with
 * the draft's works id and name, and ZipUploadSubscriber handles the reply; otherwise status -1 is
 * reported.
 */
package com.elrebex.design.draft;

import android.text.TextUtils;

import com.elrebex.design.StatusCallback;
import com.elrebex.design.model.EditContent;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.util.FileUtil;

import rx.functions.Action1;

class ZipUploadAction implements Action1<String> {
    final DesignEditManager manager;
    final StatusCallback callback;
    final EditContent content;

    ZipUploadAction(DesignEditManager manager, StatusCallback callback, EditContent content) {
        this.manager = manager;
        this.callback = callback;
        this.content = content;
    }

    @Override
    public void call(String zipFile) {
        // An empty path or a missing file means packing failed.
        if (!TextUtils.isEmpty(zipFile) && FileUtil.isFileExists(zipFile)) {
            // ZipUploadSubscriber deletes the zip when the request finishes or fails.
            ApiManager.getInstance().saveDesign(content.worksId, zipFile, content.name)
                    .subscribe(new ZipUploadSubscriber(this, zipFile));
        } else {
            callback.onStatus(-1, "generate upload zip failed.", null);
        }
    }
}
