/*
 * Receives the id reply when a new works is created from a bitmap with given pixel and millimetre
 * sizes. It takes the works id and a design id from the reply and derives the works folder for the
 * current user. It then passes the bitmap and size data to saveEditJsonDatas, and EditManager$42$1
 * builds the EditContent afterward. A failed or missing response, or any error, reports false with
 * null.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;

import com.elrebex.base.Const;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PathUtil;

import java.util.List;

class EditManager$42 extends ApiListener<BaseResponse<DesignIDDetail>> {
    final EditManager this$0;
    final DesignCallback.OnComplete2 val$callback;
    final int val$dependType;
    final int val$heightMM;
    final int val$heightPx;
    final Bitmap val$mDstBitmap;
    final String val$path;
    final boolean val$resultHasAlpha;
    final int val$sizeUnit;
    final int val$widthMM;
    final int val$widthPx;
    final int val$bleed;

    EditManager$42(EditManager this$0, int i, int i2, int i3, String str, Bitmap bitmap, boolean z, DesignCallback.OnComplete2 onComplete2, int i4, int i5, int i6, int i7) {
        this.this$0 = this$0;
        this.val$dependType = i;
        this.val$widthPx = i2;
        this.val$heightPx = i3;
        this.val$path = str;
        this.val$mDstBitmap = bitmap;
        this.val$resultHasAlpha = z;
        this.val$callback = onComplete2;
        this.val$sizeUnit = i4;
        this.val$widthMM = i5;
        this.val$heightMM = i6;
        this.val$bleed = i7;
    }

    public void onCompleted() {
        super.onCompleted();
    }

    public void onError(Throwable e) {
        super.onError(e);
        // Errors end the flow with false and no content.
        this.val$callback.onComplete(Boolean.valueOf(false), null);
    }

    public void onResponse(BaseResponse<DesignIDDetail> response) {
        if (response == null || !response.isSucceed()) {
            this.val$callback.onComplete(Boolean.valueOf(false), null);
            return;
        }
        // The first id is the works id, the second the design id
        List<Long> designIdList = ((DesignIDDetail) response.getResult()).idList;
        // The image domain comes from the same reply and ends up on the new EditContent.
        String imgDomain = ((DesignIDDetail) response.getResult()).imgDomain;
        final long worksId = ((Long) designIdList.get(0)).longValue();
        // The reply must hold at least two ids. With [500, 501], the works id is 500 and its
        // single design id is 501.
        long designId = ((Long) designIdList.get(1)).longValue();
        final String worksPath = PathUtil.getDesignWorksPath(Const.DESIGN_DATA_EDIT_PATH, UserCache.getInstance().getUserId(), worksId);
        // Only the values saveEditJsonDatas uses are passed here. The size unit, millimetre sizes
        // and bleed are read later by EditManager$42$1 through this$1.
        this.this$0.saveEditJsonDatas(worksPath, designId, this.val$dependType, this.val$widthPx, this.val$heightPx, this.val$path, this.val$mDstBitmap, this.val$resultHasAlpha, new EditManager$42$1(this, designId, worksId, imgDomain, worksPath));
    }
}
