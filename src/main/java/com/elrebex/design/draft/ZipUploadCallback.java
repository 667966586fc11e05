/*
 * Final step of a successful upload: after migrateLocalWorks it reports status 0 with the server's
 * result, whatever the migration returned.
 */
package com.elrebex.design.draft;

import com.elrebex.design.BitmapCallback;
import com.elrebex.design.response.BaseResponse;

class ZipUploadCallback implements BitmapCallback<Boolean> {
    final ZipUploadSubscriber subscriber;
    final BaseResponse response;

    ZipUploadCallback(ZipUploadSubscriber subscriber, BaseResponse response) {
        this.subscriber = subscriber;
        this.response = response;
    }

    @Override
    public void onComplete(Boolean isSuccess) {
        subscriber.action.callback.onStatus(0, "",response.getResult());
    }
}
