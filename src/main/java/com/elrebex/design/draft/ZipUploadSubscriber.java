/*
 * Handles the server's reply to saveDesign. Success migrates the draft into the works path and
 * ZipUploadCallback then reports 0; a server error passes on its ret and message; a network error
 * reports -100. The zip is deleted on error and on completion.
 */
package com.elrebex.design.draft;

import android.text.TextUtils;

import com.elrebex.design.model.DesignSaveResult;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.util.FileUtil;

class ZipUploadSubscriber extends BaseApiObserver<BaseResponse<DesignSaveResult>> {
    final ZipUploadAction action;
    final String zipPath;

    ZipUploadSubscriber(ZipUploadAction action, String zipPath) {
        this.action = action;
        this.zipPath = zipPath;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // The zip is not needed once the request has failed.
        FileUtil.deleteFile(zipPath);

        // The exception's message is used when it has one, otherwise a fixed text.
        String msg = "net error.";
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            msg = e.getMessage();
        }

        action.callback.onStatus(-100, msg, null);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        // Completion also cleans up the zip after a normal reply.
        FileUtil.deleteFile(zipPath);
    }

    @Override
    public void onSuccess(BaseResponse<DesignSaveResult> response) {
        // A null reply reports the same -200 status as a zip-building exception.
        if (response == null) {
            action.callback.onStatus(-200, "other throwable.", null);
            return;
        }

        // Only a successful reply moves the draft out of the draft path; the status is reported
        // after that move finishes.
        if (response.isSucceed()) {
            // 网络请求成功
            action.manager.migrateLocalWorks(action.content, new ZipUploadCallback(this, response));
        } else{
            // app code error
            action.callback.onStatus(response.getRet(), response.getMsg(), null);
        }
    }
}
