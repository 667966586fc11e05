package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.adapter.EditContentItemListAdapter;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.helper.CanvasHelper;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignTemplateDetectInfo;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.ui.EditBottomBar;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.elrebex.base.ui.EditTitleBar;
import com.elrebex.base.ui.dialog.DesignSavePromptDialog;
import com.elrebex.base.ui.dialog.SavePromptDialog;
import com.elrebex.base.ui.popupWindow.BGFrameStyleWindow;
import com.elrebex.base.ui.popupWindow.EditQuickInputWindow;
import com.elrebex.base.ui.popupWindow.GalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.PixabayGalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.SelectPhotoPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyEditPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;
import com.elrebex.base.ui.popupWindow.WatermarkTemplateWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.EditStageHelper;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.KeyboardHeightObserver;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ReportUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.StringUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * This is the editing screen. It implements the listeners of its own bars and popup windows, so
 * their events arrive here.
 */
public class EditActivity extends BaseFragmentActivity implements
    View.OnClickListener,
    EditContentItemListAdapter.OnEditContentItemListener,
    CanvasEditListener,
    EditTitleBar.OnEditBtnClickListener,
    EditBottomBar.OnEditBottomBarListener,
    EditQuickInputWindow.OnTextTemplateSelectedListener,
    SelectPhotoPopupWindow.OnSelectPhotoListener,
    StickyPopupWindow.OnSelectedStickyListener,
    GalleryPopupWindow.OnSelectedGalleryListener,
    PixabayGalleryPopupWindow.OnSelectedGalleryListener,
    StickyEditPopupWindow.OnSelectedStickyListener,
    BGFrameStyleWindow.OnBGFrameListener,
    WatermarkTemplateWindow.OnWatermarkTemplateListener,
    EditSpliceTemplateWndView.OnSpliceTemplateWndViewListener,
    KeyboardHeightObserver {

    /**
     * Types 6 and 7 select the splice save path in saveDesign.
     */
    private int mLaunchType = 0;
    // 核心渲染
    private CanvasEditStage mEditStage;

    // 核心编辑布局
    private CanvasEditLayout mEditLayout;

    // 顶部操作容器
    private EditTitleBar mEditTitleBar;

    // 编辑快照
    private ImageView mEditSnapshotImgView;

    /**
     * 拼接模板
     */
    private List<CanvasEditPhotoElement> mPhotoElementListForSplice;

    /**
     * This is the "before" state for background records. It must be non-null, with a texture and
     * at least one colour entry, before setBackground is called with type 0 or 3 and
     * needPutRecord.
     */
    private CanvasBackground mTempCanvasBackground;

    /**
     * The extra keys are plain strings, so the reading side must use the same names.
     */
    public static void launchActivity(Context context, int launchType, String rootPath, boolean delDatasWithBack) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("EXTRA_LAUNCH_TYPE", launchType);
        intent.putExtra("EXTRA_ROOT_PATH", rootPath);
        intent.putExtra("EXTRA_DEL_DATAS_WITH_BACK", delDatasWithBack);
        context.startActivity(intent);
    }

    /**
     * The replace flag shows a magnifier icon on photos. It is cleared so the icon is not drawn
     * into the saved image. A null or empty list does nothing.
     */
    private void removePhotoElementReplaceFlag(List<CanvasEditPhotoElement> photoElementList) {
        if (photoElementList == null || photoElementList.isEmpty()) {
            return;
        }

        for (CanvasEditPhotoElement photoElement : photoElementList) {
            if (photoElement.getReplaceFlag()) {
                photoElement.setReplaceFlag(false);
            }
        }
    }

    /**
     * This counts the fields the template contains (non-null) and how many of them the user has
     * filled in (non-empty). For example, if the template has brand, mobile and logo and the user
     * filled brand and mobile, that is 2 of 3, giving APPLY_PART. Both arguments must be non-null
     * whenever the template has any field.
     */
    private void reportApplyBusinessInfo(DesignTemplateDetectInfo designTemplateDetectInfo, UserBusinessInfo userBusinessInfo) {
        int totalItemNum = 0;
        int applyItemNum = 0;
        if (designTemplateDetectInfo.brand != null) {
            totalItemNum++;
            if (!TextUtils.isEmpty(userBusinessInfo.brand)) {
                applyItemNum++;
            }
        }

        if (designTemplateDetectInfo.company != null) {
            totalItemNum++;
            if (!TextUtils.isEmpty(userBusinessInfo.company)) {
                applyItemNum++;
            }
        }

        if (designTemplateDetectInfo.personName != null) {
            totalItemNum++;
            if (!TextUtils.isEmpty(userBusinessInfo.personName)) {
                applyItemNum++;
            }
        }

        if (designTemplateDetectInfo.address != null) {
            totalItemNum++;
            if (!TextUtils.isEmpty(userBusinessInfo.address)) {
                applyItemNum++;
            }
        }

        if (designTemplateDetectInfo.mobile != null) {
            totalItemNum++;
            if (!TextUtils.isEmpty(userBusinessInfo.mobile)) {
                applyItemNum++;
            }
        }

        if (designTemplateDetectInfo.areaCode != null) {
            totalItemNum++;
            if (!TextUtils.isEmpty(userBusinessInfo.areaCode)) {
                applyItemNum++;
            }
        }

        if (designTemplateDetectInfo.telephone != null) {
            totalItemNum++;
            if (!TextUtils.isEmpty(userBusinessInfo.telephone)) {
                applyItemNum++;
            }
        }

        if (designTemplateDetectInfo.website != null) {
            totalItemNum++;
            if (!TextUtils.isEmpty(userBusinessInfo.website)) {
                applyItemNum++;
            }
        }

        if (designTemplateDetectInfo.email != null) {
            totalItemNum++;
            if (!TextUtils.isEmpty(userBusinessInfo.email)) {
                applyItemNum++;
            }
        }

        if (designTemplateDetectInfo.wechat != null) {
            totalItemNum++;
            if (!TextUtils.isEmpty(userBusinessInfo.wechat)) {
                applyItemNum++;
            }
        }

        if (designTemplateDetectInfo.qq != null) {
            totalItemNum++;
            if (!TextUtils.isEmpty(userBusinessInfo.qq)) {
                applyItemNum++;
            }
        }

        if (designTemplateDetectInfo.logo != null) {
            totalItemNum++;
            if (!TextUtils.isEmpty(userBusinessInfo.logo)) {
                applyItemNum++;
            }
        }

        if (designTemplateDetectInfo.qrcode != null) {
            totalItemNum++;
            if (!TextUtils.isEmpty(userBusinessInfo.qrcode)) {
                applyItemNum++;
            }
        }

        // Templates with no business fields report nothing, rather than APPLY_NO.
        if (totalItemNum <= 0) {
            return;
        }

        String applyState;
        if (applyItemNum <= 0) {
            applyState = "APPLY_NO";
        } else if(applyItemNum < totalItemNum) {
            applyState = "APPLY_PART";
        } else {
            applyState = "APPLY_FULL";
        }
        ReportUtil.reportApplyBusinessInfoFromPopFirst(applyState);
    }

    /**
     * Does nothing before the edit layout exists.
     */
    private void resumeEditStageLayout() {
        if (mEditLayout == null) {
            return;
        }
        mEditLayout.resumeSize();
    }

    // 保存编辑作品
    private void saveDesign() {
        // Launch types 6 and 7 skip the upload flow and write straight to the album.
        if (6 == mLaunchType || 7 == mLaunchType) {
            // 切换到普通界面布局
            dismissSpliceTemplateWndView();

            // 保存作品 拼接图
            if (PermissionUtil.lackMediaWritePermission()) {
                // Without write permission nothing is saved here. The result comes back under
                // request code 10170.
                PermissionUtil.requestMediaWritePermission(this, 10170);
                return;
            }
            saveDesignToAlbum();
            // This event is sent as soon as saveDesignToAlbum returns. The album save is
            // asynchronous and may also stop early on a null stage or content, so the event does
            // not mean the image was written.
            BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 67);
            return;
        }

        ReportUtil.reportSaveDesignStart(mLaunchType);
        // Disabling the title bar blocks repeated saves until the flow ends. Every branch below
        // turns it back on. When logged in, that only happens after the upload completes.
        mEditTitleBar.setEnabled(false);
        ProgressUtils.showLoadingDialog(this, getString(R.string.saving), 1);
        // 更新编辑资源
        updateEditItemResource(new DesignCallback.OnComplete1<Boolean>() {
            @Override
            public void onComplete(Boolean updateRet) {
                ProgressUtils.dismissLoadingDialog();
                if (updateRet) {
                    EditContent editContent = EditManager.getInstance().getActiveEditContent();
                    editContent.updateState(2, true);

                    if (UserCache.getInstance().isUserLogin()) {
                        // 已登录 直接上传作品
                        EditManager.getInstance().uploadAndSaveEditContent(editContent, new DesignCallback.OnComplete3<Integer, String, DesignSaveResult>() {
                            @Override
                            public void onComplete(Integer code,String uuid, DesignSaveResult value) {
                                mEditTitleBar.setEnabled(true);

                                // 作品上传完成 广播
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);
                                intent.putExtra("EXTRA_WORKS_UPLOADED_CODE", code);
                                BroadcastReceiverManager.getInstance().sendEvent(intent, 102);
                            }
                        });
                    } else {
                        mEditTitleBar.setEnabled(true);
                    }

                    // 弹出VIP优惠弹窗
                    if (VipPromotionManager.getInstance().canShowWindow()) {
                        // 设置需要弹出VIP优惠弹窗标志
                        VipPromotionManager.getInstance().setVipDiscountFlag(true);
                    }

                    // Non-VIP users with an unbought template get the prompt dialog instead, and
                    // no saved event is sent in that case.
                    if (!UserCache.getInstance().isVip() && !editContent.isBuyTemplate && AppConfigManager.getInstance().enableVip()) {
                        DesignSavePromptDialog.showDialog(getSupportFragmentManager(), editContent.templateId, editContent.name, editContent.isVipTemplate);
                    } else {
                        // 作品保存成功 广播
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);
                        // Event 3 is sent when logged in or when the state is 4. Otherwise event
                        // 100 is sent.
                        if (UserCache.getInstance().isUserLogin() || 4 == editContent.state) {
                            BroadcastReceiverManager.getInstance().sendEvent(intent, 3);
                        } else {
                            BroadcastReceiverManager.getInstance().sendEvent(intent, 100);
                        }
                    }


                } else {
                    // 作品保存失败
                    mEditTitleBar.setEnabled(true);
                    ReportUtil.reportSaveDesignFailed("updateEditItemResource failed");
                }
            }
        });
    }

    private void saveDesignToAlbum() {
        if (mEditStage == null) {
            return;
        }

        // 判断设计作品当前是否在编辑状态中
        EditContent editContent = EditManager.getInstance().getActiveEditContent();
        if (editContent == null) {
            return;
        }

        mEditTitleBar.setEnabled(false);

        // The snapshot is taken and shown over the stage before the replace icons and the
        // watermark button are removed, so the user keeps seeing the unchanged picture while the
        // clean thumbnail is rendered.
        mEditSnapshotImgView.setImageBitmap(mEditStage.getSnapshotBitmap(true));
        mEditSnapshotImgView.setVisibility(View.VISIBLE);

        // 移除照片的替换状态"放大镜"图标
        removePhotoElementReplaceFlag(mPhotoElementListForSplice);

        // 清除“自定义水印”按钮
        EditStageHelper.removeCustomWatermarkButton(mEditStage);

        // 直接保存到本地
        mEditStage.getThumbBitmap(new CanvasEditManager.OnCallback<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                // 释放截图bitmap
                mEditSnapshotImgView.setImageBitmap(null);
                // Clearing the image drops the view's reference to the snapshot bitmap.
                mEditSnapshotImgView.setVisibility(View.GONE);

                // 拼接作品的需要恢复照片的替换状态"放大镜"图标
                checkAndUpdatePhotoElementReplaceFlag(mPhotoElementListForSplice);

                // 保存完成后，判断是否需要添加“自定义水印”按钮
                if (!UserCache.getInstance().isVip() && ((editContent.isVipTemplate && !editContent.isBuyTemplate) || (!editContent.isVipTemplate && !AppConfigManager.getInstance().enableRemoveWmkLogo()))) {
                    EditStageHelper.addCustomWatermarkButton(EditActivity.this, mEditStage);
                }

                // All save paths share this callback. On success the local resources are deleted
                // and only then is the screen finished. On failure the screen stays open for
                // another try.
                DesignCallback.OnComplete1<Boolean> cb = new DesignCallback.OnComplete1<Boolean>() {
                    @Override
                    public void onComplete(Boolean success) {
                        mEditTitleBar.setEnabled(true);
                        if (success) {
                            // 保存成功，删除本地的作品资源
                            EditManager.getInstance().deleteEditResource(editContent, new DesignCallback.OnComplete1<Boolean>() {
                                @Override
                                public void onComplete(Boolean value) {
                                    ToastUtil.showShort(R.string.image_save_album_succeed);
                                    ProgressUtils.dismissLoadingDialog();
                                    finish();
                                }
                            });
                        } else {
                            ToastUtil.showShort(R.string.save_failed);
                            ProgressUtils.dismissLoadingDialog();
                        }
                    }
                };

                // VIP用户 或者 免费作品 保存图片不带水印
                if (UserCache.getInstance().isVip()
                        || (6 == mLaunchType)
                        // 非VIP拼接模板也不带水印
                        || ((7 == mLaunchType) && !editContent.isVipTemplate)
                        || editContent.isBuyTemplate) {
                    ProgressUtils.showLoadingDialog(EditActivity.this, getString(R.string.saving), 1);
                    ImageUtil.saveBitmapToAlbumAsync(EditActivity.this, bitmap, true, 100, ImageUtil.WATER_MARKER_TYPE.NONE_MARKER, cb);
                } else {
                    // 非VIP用户自己选择是否带水印保存
                    if (AppConfigManager.getInstance().enableVip()) {
                        SavePromptDialog.showDialog(getSupportFragmentManager(), new SavePromptDialog.OnSavePromptListener() {
                            @Override
                            public void onSaveHDWithoutWatermark() {
                                StartUtil.startVipActivity(EditActivity.this, "vippage_save_pop_hd");
                            }

                            @Override
                            public void onSaveSDWithWatermark() {
                                ProgressUtils.showLoadingDialog(EditActivity.this, getString(R.string.saving), 1);
                                ImageUtil.saveBitmapToAlbumAsync(EditActivity.this, bitmap, true, 100, ImageUtil.WATER_MARKER_TYPE.BIG_MARKER, cb);
                            }
                        });
                    } else {
                        ProgressUtils.showLoadingDialog(EditActivity.this, getString(R.string.saving), 1);
                        ImageUtil.saveBitmapToAlbumAsync(EditActivity.this, bitmap, true, 100, ImageUtil.WATER_MARKER_TYPE.BIG_MARKER, cb);
                    }
                }
            }
        });
    }

    /**
     * Types are 0 for history, 3 for a colour, 1 for a local file and 2 for a network image. Other
     * values do nothing.
     */
    private void setBackground(final int type, final String url, final String editPath, final int backgroundColor, final String uri, final boolean needPutRecord) {
        // 保留背景框
        CanvasFrame frame = mEditStage.getCanvasModel().data.background != null
                ? mEditStage.getCanvasModel().data.background.frame : null;
        switch (type) {
            // 背景历史
            case 0:
            // 背景色
            case 3:
                if (needPutRecord) {
                    // 克隆当前背景并修改属性，加入背景记录
                    CanvasBackground canvasBackground = mTempCanvasBackground.clone();
                    // 修改属性
                    canvasBackground.colour.colors.set(0, ConvertUtil.convertColorToString(backgroundColor, true));

                    CanvasTexture canvasTexture = canvasBackground.texture;
                    canvasTexture.mode = "repeat";
                    canvasTexture.uri = uri;
                    mEditStage.appendBackgroundRecord(0, mTempCanvasBackground, canvasBackground);
                } else {
                    mEditStage.setBackground("repeat", uri, ConvertUtil.convertColorToString(backgroundColor, true), null, "", frame, null, null, null, false);
                }
                break;
            // 本地图片
            case 1:
                // 背景图在IO线程加载
                Observable.just(editPath)
                    .subscribeOn(Schedulers.io()).map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String imgPath) {
                        // 缩略图
                        int inSampleSize = CanvasHelper.getDownSampleSize(editPath);
                        Bitmap bitmap = CanvasHelper.downSampleBitmap(editPath, inSampleSize);
                        // 纠正相册图片旋转角度
                        int rotate = ImageUtil.getImageExifOrientation(editPath);
                        // EXIF rotation is applied before cropping, so the crop uses the image as
                        // it is displayed.
                        if (rotate != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotate);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }

                        // 背景图裁剪铺满整个画布
                        Rect rect = ImageUtil.getCenterProportionBitmap(bitmap, mEditStage.getStageWidth(), mEditStage.getStageHeight());
                        // The image is cropped around its centre to the stage proportions, so
                        // centerCrop fills the canvas without distortion.
                        bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());

                        return bitmap;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // 已有背景且无需记录时直接替换纹理，否则重新设置背景
                        if (mEditStage.getBackground() != null && !needPutRecord) {
                            mEditStage.getBackground().setTexture("centerCrop", bitmap, mEditStage.getStageWidth(), mEditStage.getStageHeight());
                            mEditStage.getBackground().setTextureTransform(0, 0, 1, 1, 0);
                        } else {
                            // The right title button is disabled while the background is applied.
                            // The setBackgroundAsync callback re-enables it, with a 5000 ms
                            // fallback in case the callback never comes. Whichever runs first
                            // wins, and the second call is harmless.
                            mEditTitleBar.setTvRightEnable(false);
                            mEditTitleBar.postDelayed(() -> mEditTitleBar.setTvRightEnable(true), 5000);
                            // png图片视为带透明通道
                            boolean hasAlphaChannle = TextUtils.equals(StringUtil.getExtensionName(editPath), "png");
                            mEditStage.setBackgroundAsync("centerCrop", bitmap, hasAlphaChannle, "", null, frame, needPutRecord, background -> mEditTitleBar.setTvRightEnable(true));
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors are ignored, so a failed load leaves the background as it was.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
                break;
            // 网络图片
            case 2:
                // Only onResourceReady is overridden, so a failed network load leaves the
                // background unchanged.
                Glide.with(this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // 背景图裁剪铺满整个画布
                        Rect rect = ImageUtil.getCenterProportionBitmap(bitmap, mEditStage.getStageWidth(), mEditStage.getStageHeight());
                        Bitmap bitmapNew = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());

                        // 保证在主线程里面绘制
                        mEditStage.getEditLayout().post(() -> {
                            // 已有背景且无需记录时直接替换纹理，否则重新设置背景
                            if (mEditStage.getBackground() != null && !needPutRecord) {
                                mEditStage.getBackground().setTexture("centerCrop", bitmapNew, mEditStage.getStageWidth(), mEditStage.getStageHeight());
                                mEditStage.getBackground().setTextureTransform(0, 0, 1, 1, 0);
                            } else {
                                mEditTitleBar.setTvRightEnable(false);
                                mEditTitleBar.postDelayed(() -> mEditTitleBar.setTvRightEnable(true), 5000);

                                // png图片视为带透明通道
                                boolean hasAlphaChannle = TextUtils.equals(StringUtil.getExtensionName(url), "png");
                                mEditStage.setBackgroundAsync("centerCrop", bitmapNew, hasAlphaChannle, "", null, frame, needPutRecord, background -> mEditTitleBar.setTvRightEnable(true));
                            }
                        });
                    }
                });
                break;
        }
    }

}
