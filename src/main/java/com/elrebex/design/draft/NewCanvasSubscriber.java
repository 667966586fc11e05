/*
 * Receives the id response for requestNewCanvas and keeps that call's inputs. The first id becomes
 * the works id and the second the page id, and createCanvasFile then writes the page into the
 * current user's draft folder. NewCanvasImageCallback reads the sizes and callback back from this
 * object.
 */
package com.elrebex.design.draft;

import android.graphics.Bitmap;

import com.elrebex.design.PairCallback;
import com.elrebex.design.AppConfig2;
import com.elrebex.design.model.DesignIDDetail;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.PathUtil;

import java.util.List;

class NewCanvasSubscriber extends BaseApiObserver<BaseResponse<DesignIDDetail>> {
    final DesignEditManager manager;
    /**
     * 0 for blank, 1 for an image file, 2 for a bitmap, as passed by DesignEditManager.
     */
    final int kind;
    final int width;
    final int height;
    /**
     * Source image file, set only for kind 1.
     */
    final String path;
    final Bitmap bitmap;
    /**
     * Raw type; it receives `(Boolean, EditContent)`.
     */
    final PairCallback callback;
    final int sizeUnit;
    final int mmWidth;
    final int mmHeight;
    final int mmBleed;

    NewCanvasSubscriber(DesignEditManager manager, int kind, int width, int height, String path, Bitmap bitmap, PairCallback callback, int sizeUnit, int mmWidth, int mmHeight, int mmBleed) {
        this.manager = manager;
        this.kind = kind;
        this.width = width;
        this.height = height;
        this.path = path;
        this.bitmap = bitmap;
        this.callback = callback;
        this.sizeUnit = sizeUnit;
        this.mmWidth = mmWidth;
        this.mmHeight = mmHeight;
        this.mmBleed = mmBleed;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // Network failure is reported as false with no content.
        callback.onResult(false, null);
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onSuccess(BaseResponse<DesignIDDetail> idDetailBaseResponse) {
        // A null or unsuccessful response fails without touching the disk.
        if (idDetailBaseResponse == null || !idDetailBaseResponse.isSucceed()) {
            callback.onResult(false, null);
            return;
        }

        List<Long> idList = idDetailBaseResponse.getResult().idList;
        String resDomain = idDetailBaseResponse.getResult().imgDomain;
        // Indexes 0 and 1 rely on the two ids requested by requestNewCanvas.
        long worksId = idList.get(0);
        long designId = idList.get(1);
        // The works folder lives under the draft path of the currently cached user.
        String designDir = PathUtil.getDesignNewDirPath(AppConfig2.DRAFT_DESIGN_PATH,
                UserCache.getInstance().getUserId(), worksId);

        // 创建单页设计
        manager.createCanvasFile(designDir, designId, kind, width, height, path, bitmap,
                new NewCanvasImageCallback(this, designId, worksId, resDomain, designDir));
    }
}
