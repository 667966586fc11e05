/*
 * Runs the canvas editor screen for the active EditContent. setEditItemIndex builds a
 * CanvasEditStage for one page, and the stage reports selections, double clicks, undo state and
 * init completion back here through CanvasEditListener. Each report opens one tool panel (photo
 * bar and fragments, text bar, sticker or gallery popups, watermark bar, background selector) and
 * closes the others, mostly through showBottomBar. Shared state is the current selection
 * (mSelectedElement, mSelectedElementGroup, mBoxedElementList), mStatus (1 while a photo crop or
 * replace is in progress, which blocks new selections), mLaunchType and mEditItemIndex. onCreate
 * binds every view and listener and only then calls setEditItemIndex(0); launch-type panels open
 * later in onEditLayoutInitCompleted, and saves write the page JSON and thumbnail on an io thread
 * before a main-thread callback uploads or exports.
 */
package com.elrebex.base.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.adapter.EditContentItemListAdapter;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.edit.view.CanvasEditView;
import com.elrebex.base.fragment.EditFilterFragment;
import com.elrebex.base.fragment.EditPhotoTransformFragment;
import com.elrebex.base.fragment.EditSelectPhotoFragment;
import com.elrebex.base.fragment.EditTransparencyFragment;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditEffectManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.model.DesignDetectItem;
import com.elrebex.base.model.DesignTemplateDetectInfo;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.ui.EditBarView;
import com.elrebex.base.ui.EditBottomBar;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.elrebex.base.ui.EditTitleBar;
import com.elrebex.base.ui.MarkToolView;
import com.elrebex.base.ui.TextEditView;
import com.elrebex.base.ui.TransparencyPopupWindow;
import com.elrebex.base.ui.WatermarkEditBar;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.ui.popupWindow.BGFrameStyleWindow;
import com.elrebex.base.ui.popupWindow.BusinessialImportWindow;
import com.elrebex.base.ui.popupWindow.EditCommonCloseWindow;
import com.elrebex.base.ui.popupWindow.EditQuickInputWindow;
import com.elrebex.base.ui.popupWindow.GalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.PixabayGalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.SelectPhotoPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyEditPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;
import com.elrebex.base.ui.popupWindow.WatermarkTemplateWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.EditStageHelper;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.KeyboardHeightObserver;
import com.elrebex.base.util.KeyboardHeightProvider;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.QMUI.QMUIStatusBarHelper;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elrebex.base.Const;
import com.elrebex.base.db.RecentlyUsedStickyModel;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditSvgElement;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.helper.CanvasHelper;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasRoundCorner;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.record.CanvasEditModifyRecord;
import com.elrebex.base.edit.record.CanvasEditRecord;
import com.elrebex.base.edit.record.CanvasEditRecordCombination;
import com.elrebex.base.edit.record.CanvasEditTransformRecord;
import com.elrebex.base.edit.view.CanvasBgView;
import com.elrebex.base.fragment.PhotoStyleFragment;
import com.elrebex.base.manager.AnalyticsManager;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.manager.MattingManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.manager.WatermarkEditManager;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.EditElementCustomData;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.ui.VipWatermarkView;
import com.elrebex.base.ui.dialog.DesignSavePromptDialog;
import com.elrebex.base.ui.dialog.DesignSizeSelectionDialog;
import com.elrebex.base.ui.dialog.LoadingDialog;
import com.elrebex.base.ui.dialog.SavePromptDialog;
import com.elrebex.base.ui.popupWindow.ColorPickerPopupWindow;
import com.elrebex.base.ui.popupWindow.CropPopupWindow;
import com.elrebex.base.ui.popupWindow.EditCopyWindow;
import com.elrebex.base.ui.popupWindow.EditGuideWindow;
import com.elrebex.base.ui.popupWindow.EditLayerPopupWindow;
import com.elrebex.base.ui.popupWindow.EditPhotoCropPopupWindow;
import com.elrebex.base.ui.popupWindow.EditRecommendTemplateWindow;
import com.elrebex.base.ui.popupWindow.PasteGuideWindow;
import com.elrebex.base.ui.popupWindow.PhotoSearchPopupWindow;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.DownloadUtils;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ReportUtil;
import com.elrebex.base.util.StringUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;
import com.elrebex.base.util.ViewUtils;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import java.util.Arrays;
import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

/**
 * One object acts as the listener for the stage, the title and bottom bars, every popup window and
 * the splice panel, so each panel registers it with setXxxListener(this). All callbacks share the
 * selection fields below and can change them.
 */
public class EditActivity extends BaseFragmentActivity implements View.OnClickListener, EditContentItemListAdapter.OnEditContentItemListener, CanvasEditListener, EditTitleBar.OnEditBtnClickListener, EditBottomBar.OnEditBottomBarListener, EditQuickInputWindow.OnTextTemplateSelectedListener, SelectPhotoPopupWindow.OnSelectPhotoListener, StickyPopupWindow.OnSelectedStickyListener, GalleryPopupWindow.OnSelectedGalleryListener, PixabayGalleryPopupWindow.OnSelectedGalleryListener, StickyEditPopupWindow.OnSelectedStickyListener, BGFrameStyleWindow.OnBGFrameListener, WatermarkTemplateWindow.OnWatermarkTemplateListener, EditSpliceTemplateWndView.OnSpliceTemplateWndViewListener, KeyboardHeightObserver {
    /**
     * Launch types arrive as EXTRA_LAUNCH_TYPE through launchActivity and survive recreation
     * through onSaveInstanceState. GRID_SPLICE (6) and POSTER_SPLICE (7) turn saving into an album
     * export and fix the bottom bar at mode 2. saveDesignToAlbum compares mLaunchType with the
     * literals 6 and 7, so renumbering these constants also means changing those comparisons.
     */
    public static final int LAUNCH_BY_FRAME = 4;
    public static final int LAUNCH_BY_GRID_SPLICE = 6;
    public static final int LAUNCH_BY_IDPHOTO = 9;
    public static final int LAUNCH_BY_MARK = 2;
    public static final int LAUNCH_BY_NORMAL = 0;
    public static final int LAUNCH_BY_POSTER_SPLICE = 7;
    public static final int LAUNCH_BY_PSPHOTO = 1;
    public static final int LAUNCH_BY_STICKER = 8;
    public static final int LAUNCH_BY_TEXT = 5;
    public static final int LAUNCH_BY_WATERMARK = 3;
    /**
     * Exists only while the text bar is visible. The text bar's visibility listener creates and
     * starts it, closes it 100 ms after the bar hides, and onDestroy closes it as well.
     */
    private KeyboardHeightProvider keyboardHeightProvider;
    /**
     * Holds the last non-positive height reported to onKeyboardHeightChanged, and it is subtracted
     * from later positive reports. Starting from 0, a report of 800 passes 800 to the text bar.
     */
    private int keyboardUnderHeight;
    /**
     * Set only by onEditElementBoxSelected and cleared by any single selection. Delete and copy in
     * onEditBtnClick fall back to this list only when neither a group nor a single element is
     * selected.
     */
    private List<CanvasEditElement> mBoxedElementList;
    private EditBarView mColorEb;
    private EditCommonCloseWindow mCommonCloseWindow;
    private EditContentItemListAdapter mContentItemListAdpater;
    /**
     * Stays -1 until setEditItemIndex accepts an index. It indexes activeEditContent.itemList for
     * saving, for the detect and splice file lookups, and for the background crop path.
     */
    private int mEditItemIndex = -1;
    private CanvasEditLayout mEditLayout;
    private DiscreteScrollView mEditMultiPageView;
    private ImageView mEditSnapshotImgView;
    private EditSpliceTemplateWndView mEditSpliceTemplateWndView;
    /**
     * Replaced on every page switch. setEditItemIndex releases the old stage before it creates the
     * new one and registers the new stage with EditManager.
     */
    private CanvasEditStage mEditStage;
    private EditTitleBar mEditTitleBar;
    private EditBottomBar mEditBottomBar;
    private View mEditImageBar;
    private EditBarView mCropImageEb;
    private EditBarView mReplaceEb;
    private EditBarView mMattingEb;
    private View mEditBgBar;
    private EditBarView mTransparencyEb;
    private TransparencyPopupWindow mEditTransparencyBar;
    private EditBarView mFilterEb;
    private EditBarView mFrameEb;
    private TextEditView mEditTextBar;
    private MarkToolView mEditMarkBar;
    private WatermarkEditBar mEditWatermarkBar;
    private EditQuickInputWindow mQuickInputWindow;
    private SelectPhotoPopupWindow mPhotoSelectWindow;
    private EditFilterFragment mFilterFragment;
    private EditTransparencyFragment mTransparencyFragment;
    private EditSelectPhotoFragment mSelectPhotoFragment;
    private EditPhotoTransformFragment mPhotoTransformFragment;
    /**
     * The fragment last placed in frameContainer by showPhotoEditFragment. hideImageBar detaches
     * it and hidePhotoFragmentContainer removes it, but neither clears this field.
     */
    private Fragment mVisibleFragment;
    private FrameLayout mFrameContainer;
    /**
     * Limits the business import popup to one showing per activity instance. It is reset only in
     * onCreate.
     */
    private boolean mAlreadyShowBusinessImportWindow;
    private TextView mSelectPageBtn;
    /**
     * Taken from saved state or the intent. An empty value falls back to
     * Const.DESIGN_DATA_EDIT_PATH, and it is the root for every design file path built here.
     */
    private String mEditRootPath;
    /**
     * When a group member is selected, this holds the member and mSelectedElementGroup holds its
     * group. When a whole group is selected, this is null. showBottomBar and onWatermarkEditClosed
     * clear both fields.
     */
    private CanvasEditElement mSelectedElement;
    private CanvasEditElementGroup mSelectedElementGroup;
    /**
     * A clone of the canvas background taken when the background selector opens. Recorded color
     * changes in setBackground start from it, and closing the selector restores it.
     */
    private CanvasBackground mTempCanvasBackground;
    /**
     * When true, leaving an unedited design deletes its edit resources instead of storing the
     * content with state 2.
     */
    private boolean mIsDeleteDatasWithBack;
    /**
     * Photo elements that take part in splicing, kept in stage layer order.
     * onSpliceTemplateSelected pairs the i-th element with the i-th photo content of a grid
     * template, so this order decides which photo lands in which cell.
     */
    private List<CanvasEditPhotoElement> mPhotoElementListForSplice;

    private int mLaunchType = LAUNCH_BY_NORMAL;
    /**
     * The code compares mStatus with the literals 1 and 0. Value 1 is set when cropping starts or
     * a photo replace fragment opens, and handleSelectedElement and onEditElementBoxSelected
     * ignore new selections while it holds.
     */
    private final int CROP_PHOTO_STATE;
    private final int NONE_STATE;
    private int mStatus;
    /**
     * Receives each new stage in setEditItemIndex, adds a default effect to every selected
     * element, and is released in onDestroy.
     */
    private final EditEffectManager mEditEffectManager;
    /**
     * Shifts the edit layout so that the selected element stays visible above whichever panel is
     * open. restoreScrollLayout undoes the shift, and showBottomBar always calls it.
     */
    private final EditStageHelper.ScrollLayoutAdapter mScrollLayoutAdapter;

    /**
     * Only plain objects are created here. Views and intent data are bound later, in onCreate.
     */
    public EditActivity() {
        CROP_PHOTO_STATE = 1;
        NONE_STATE = 0;
        mStatus = 0;
        mEditEffectManager = new EditEffectManager();
        mScrollLayoutAdapter = new EditStageHelper.ScrollLayoutAdapter();
    }

    /**
     * Fits the canvas into the space left between the title bar and a bottom panel of bottomHeight
     * pixels. Free height is screen height minus the title bar, the panel and the status bar. The
     * scale never exceeds 1, and positionY centres the unscaled content height in that space.
     * Example: screen 2000, title 150, panel 600, status bar 80 gives 1170; content 1300 gives
     * scale 0.9 and positionY (1170 - 1300) / 2 = -65.
     */
    private void adapteEditStageLayout(int bottomHeight) {
        if (mEditLayout == null) {
            return;
        }

        int statusWidth = QMUIStatusBarHelper.getStatusbarHeight(this);
        int toolBarHeight = getResources().getDimensionPixelSize(R.dimen.edit_title_bar_height);
        int editBarTop = ScreenUtil.getScreenHeightPx(this) - toolBarHeight - bottomHeight - statusWidth;

        // resumeEditStageLayout undoes an adaptation with this same call. Calling it first makes
        // the height and X position read next start from the restored size, not from an earlier
        // adaptation.
        mEditLayout.resumeSize();

        //缩放编辑区使其适应可用高度，并垂直居中
        float scale = Math.min(1, (float) editBarTop / mEditLayout.getContentHeight());
        float positionX = mEditLayout.getContentPositionX();
        float positionY = (editBarTop - mEditLayout.getContentHeight()) / 2.f;

        mEditLayout.setContentScale(scale);
        mEditLayout.setContentPosition(positionX, positionY);
    }

    /**
     * 自动保存编辑数据和缩略图
     *
     * @param callback 保存完成回调
     */
    private void autoSaveEditItemResource(final DesignCallback.OnComplete1<Boolean> callback) {
        final Bitmap snapshotBmp = mEditStage.getTempSnapshotBitmap(false);
        // 保存图片和已经编辑的模板
        final CanvasModel canvasModel = mEditStage.getCanvasModel().clone();
        Observable.just(snapshotBmp).subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Boolean>() {
            @Override
            public Boolean call(Bitmap bitmap) {
                if (bitmap == null) {
                    return false;
                }

                // 获取当前编辑的内容项
                EditContent editContent = EditManager.getInstance().getActiveEditContent();
                if (editContent == null || editContent.itemList == null || mEditItemIndex >= editContent.itemList.size()) {
                    return false;
                }

                EditContentItem editContentItem = editContent.itemList.get(mEditItemIndex);
                if (editContentItem == null) {
                    return false;
                }

                // 保存数据
                canvasModel.saveToJsonFile(editContentItem.jsonPath);

                // 保存图片
                String designPath = PathUtil.getDesignConcretePath(mEditRootPath, UserCache.getInstance().getUserId(), editContent.worksId, editContentItem.designId);
                PathUtil.createPath(designPath);
                // Both file names are deleted because the extension depends on transparency, and
                // the thumbnail kind may differ from the one written by an earlier save.
                FileUtil.deleteDirOrFile(designPath + "thumb.jpg");
                FileUtil.deleteDirOrFile(designPath + "thumb.png");

                boolean hasTransparentPart = false;
                if (mEditLayout.getBackgroundView() != null) {
                    hasTransparentPart = mEditLayout.getBackgroundView().hasTransparentPart();
                }

                // The thumbnail is PNG only when the background view reports a transparent part,
                // and JPEG at quality 90 otherwise. The explicit save in updateEditItemResource
                // uses quality 100.
                ImageUtil.saveBitmapToPath(bitmap, designPath + (hasTransparentPart ? "thumb.png" : "thumb.jpg"), hasTransparentPart, 90);
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (callback != null) {
                    callback.onComplete(aBoolean);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * The checks run in this order: a foreign locale, an earlier showing in this activity, the
     * per-user opt-out preference, then a missing window. The flag is set only after the window is
     * shown, so a blocked attempt can still show it later.
     */
    private void checkAndShowBusinessialImportWindow() {
        // 国外版本不需要显示提示窗口
        if (AppUtil.isForeignLocale()) {
            return;
        }

        if (mAlreadyShowBusinessImportWindow) {
            return;
        }

        boolean showDialog = PreferenceUtil.getBooleanByUser("PREF_NEED_SHOW_BUSINESS_IMPORT_WINDOW", true);
        if (!showDialog) {
            return;
        }

        // 显示名片资料导入弹窗
        if (getWindow() == null || getWindow().getDecorView() == null) {
            return;
        }
        BusinessialImportWindow businessialImportWindow = new BusinessialImportWindow(this);
        businessialImportWindow.showCenter(getWindow().getDecorView());
        businessialImportWindow.setOnBusinessialImportListener(new BusinessialImportWindow.OnBusinessialImportListener() {
            @Override
            public void onDoImportClick() {
                // 取消当前用户选中项
                mEditLayout.setSelectedEditView(null);
                showBottomBar();

                DesignTemplateDetectInfo detectInfo = getCurrentDetectInfo();
                if (detectInfo == null) {
                    return;
                }

                // 只检测当前项是否存在该业务数据（也就是只有有该业务数据的需要导入，没有的不显示）
                int[] types = new int[12];
                types[0] = detectInfo.brand != null ? 1 : 0;
                types[1] = detectInfo.company != null ? 1 : 0;
                types[2] = detectInfo.logo != null ? 1 : 0;
                types[3] = detectInfo.qrcode != null ? 1 : 0;
                types[4] = detectInfo.personName != null ? 1 : 0;
                types[5] = detectInfo.address != null ? 1 : 0;
                types[6] = detectInfo.mobile != null ? 1 : 0;
                types[7] = detectInfo.telephone != null ? 1 : 0;
                types[8] = detectInfo.email != null ? 1 : 0;
                types[9] = detectInfo.wechat != null ? 1 : 0;
                types[10] = detectInfo.qq != null ? 1 : 0;
                types[11] = detectInfo.website != null ? 1 : 0;
                BusinessialDataActivity.launchActivityForResult(EditActivity.this, Const.REQUEST_CODE_REPLACE_BUSINESSIAL_INFO, types);
            }

            @Override
            public void onNotAskingCheckedChanged(boolean checked) {
                // Stored inverted: checking the "don't ask" box saves false, and the gate above
                // then returns early.
                PreferenceUtil.putBooleanByUser("PREF_NEED_SHOW_BUSINESS_IMPORT_WINDOW", !checked);
            }
        });

        mAlreadyShowBusinessImportWindow = true;
    }

    /**
     * @param photoElements 想要检测的照片元素
     */
    private void checkAndUpdatePhotoElementReplaceFlag(List<CanvasEditPhotoElement> photoElements) {
        if (photoElements == null || photoElements.isEmpty()) {
            return;
        }

        // 替换图片和是否抠图下标
        List<DesignDetectItem> spliceList = getCurrentSpliceInfo();
        if (spliceList == null || spliceList.isEmpty()) {
            return;
        }

        // 根据spliceList的检测信息和CanvasModel的替换图片以及抠图下标添加个是否支持抠图以及是否替换了图片的flag
        Map<String, CanvasEditPhotoElement> photoElementMap = new HashMap<>();
        for (CanvasEditPhotoElement photoElement : photoElements) {
            if (!TextUtils.isEmpty(photoElement.getName())) {
                photoElementMap.put(photoElement.getName(), photoElement);
            }
        }

        CanvasEditPhotoElement photoEditElement;
        for (DesignDetectItem detectItem : spliceList) {
            if (photoElementMap.containsKey(detectItem.name)) {
                photoEditElement = photoElementMap.get(detectItem.name);
                // Elements without content data are skipped, so neither of their flags changes.
                if (photoEditElement == null || photoEditElement.getContentData() == null) {
                    continue;
                }

                // 设置为已替换
                photoEditElement.setReplaceFlag(true);
                // 设置是否可抠图
                int mattingFlag = detectItem.isCutImage > 0 ? 1 : 0;
                EditStageHelper.setPhotoElementMattingFlag(photoEditElement, mattingFlag);
            }
        }
    }

    private void dismissEditCommonCloseWindow() {
        if (mCommonCloseWindow != null && mCommonCloseWindow.isShowing()) {
            mCommonCloseWindow.dismiss();
        }
    }

    private void dismissPhotoSelectPopupWindow() {
        if (mPhotoSelectWindow != null && mPhotoSelectWindow.isShowing()) {
            mPhotoSelectWindow.dismiss();
        }
    }

    private void dismissSpliceTemplateWndView() {
        if (mEditSpliceTemplateWndView != null) {
            mEditSpliceTemplateWndView.dismissWndView();
        }
    }

    /**
     * @return 获取当前选中的内容项的名片检测信息
     */
    private DesignTemplateDetectInfo getCurrentDetectInfo() {
        EditContent editContent = EditManager.getInstance().getActiveEditContent();
        if (editContent == null || editContent.itemList == null || mEditItemIndex >= editContent.itemList.size()) {
            return null;
        }

        // 获取名片检测资料项
        EditContentItem editContentItem = editContent.itemList.get(mEditItemIndex);
        if (editContentItem == null || TextUtils.isEmpty(editContentItem.detectJsonPath) || !FileUtil.isFileExist(editContentItem.detectJsonPath)) {
            return null;
        }

        return DesignTemplateDetectInfo.parseFromJsonFile(editContentItem.detectJsonPath);
    }

    /**
     * @return 获取拼接内容项的拼接信息
     */
    private List<DesignDetectItem> getCurrentSpliceInfo() {
        EditContent editContent = EditManager.getInstance().getActiveEditContent();
        if (editContent == null || editContent.itemList == null || mEditItemIndex >= editContent.itemList.size()) {
            return null;
        }

        // 获取拼接内容项
        EditContentItem editContentItem = editContent.itemList.get(mEditItemIndex);
        if (editContentItem == null || TextUtils.isEmpty(editContentItem.spliceJsonPath) || !FileUtil.isFileExist(editContentItem.spliceJsonPath)) {
            return null;
        }

        String jsonStr = FileUtil.readStringFromFile(new File(editContentItem.spliceJsonPath));
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        List<DesignDetectItem> spliceList = new Gson().fromJson(jsonStr, new TypeToken<ArrayList<DesignDetectItem>>() {
        }.getType());

        return spliceList;
    }

    /**
     * 根据拼接信息获取拼接的照片元素
     * （1）按照编辑元素的顺序添加到列表
     * （2）每个组合只添加第一个匹配的照片成员
     */
    private List<CanvasEditPhotoElement> getPhotoElementListBySpliceInfo(List<DesignDetectItem> detectItemList) {
        if (detectItemList == null || detectItemList.isEmpty()) {
            return null;
        }
        if (mEditStage == null || mEditStage.getEditElemList() == null || mEditStage.getEditElemList().isEmpty()) {
            return null;
        }

        // 添加对应的图片元素
        List<CanvasEditPhotoElement> photoElementList = new ArrayList<>();
        // The label lets a group add at most one photo. After the first matching member, control
        // jumps straight to the next stage element.
        elementLoop:
        for (CanvasEditElement canvasEditElement : mEditStage.getEditElemList()) {
            // 单独照片元素(类型1)匹配名字
            if (CanvasEditElement.TYPE_ELEMENT_PHOTO == canvasEditElement.getElementType()) {
                for (DesignDetectItem detectItem : detectItemList) {
                    if (!TextUtils.equals(canvasEditElement.getName(), detectItem.name)) {
                        continue;
                    }

                    photoElementList.add((CanvasEditPhotoElement) canvasEditElement);
                    break;
                }
                // A standalone photo never falls into the group check below, whether or not it
                // matched.
                continue;
            }

            // 组合元素(类型10)中找到第一个匹配的照片成员
            if (CanvasEditElement.TYPE_ELEMENT_GROUP == canvasEditElement.getElementType()) {
                for (CanvasEditElementGroup.GroupMemberInfo memberInfo : ((CanvasEditElementGroup) canvasEditElement).getGroupMemberList()) {
                    if (CanvasEditElement.TYPE_ELEMENT_PHOTO != memberInfo.memberElem.getElementType()) {
                        continue;
                    }

                    for (DesignDetectItem detectItem : detectItemList) {
                        if (!TextUtils.equals(memberInfo.memberElem.getName(), detectItem.name)) {
                            continue;
                        }

                        photoElementList.add((CanvasEditPhotoElement) memberInfo.memberElem);
                        continue elementLoop;
                    }
                }
            }
        }

        return photoElementList;
    }

    /**
     * The background is cloned before the window can change it. The dismiss handler records this
     * clone as the old state of one undo step. Showing the window is posted to the layout, so it
     * runs in a later main-thread message, for example after onEditLayoutInitCompleted for
     * LAUNCH_BY_FRAME.
     */
    private void handleBGFrameStyle() {
        //记录设置前的样式
        final CanvasBackground tempCanvasBg = mEditStage.getCanvasModel().data.background.clone();
        final BGFrameStyleWindow bgFrameStyleWindow = new BGFrameStyleWindow(this, this, mEditStage.getCanvasModel().data.width);
        bgFrameStyleWindow.setOnBGFrameListener(this);

        mEditStage.getEditLayout().post(() -> showBGFrameStyleWindow(bgFrameStyleWindow, tempCanvasBg));
    }

    /**
     * 返回确认逻辑
     * 1. 拼图项目删除编辑资源后退出。
     * 2. 编辑过则显示提示窗口：保存时未登录跳转到登录界面，已登录则保存；不保存则删除编辑资源后退出。
     * 3. 未编辑过则根据标记删除编辑资源，或保存编辑状态后直接退出。
     */
    private void handleBackConfirmLogic() {
        final EditContent editContent = EditManager.getInstance().getActiveEditContent();

        //拼图项目不进行保存
        if (LAUNCH_BY_GRID_SPLICE == mLaunchType || LAUNCH_BY_POSTER_SPLICE == mLaunchType) {
            // Splice projects are never kept as drafts. The activity finishes only after deletion
            // reports back.
            EditManager.getInstance().deleteEditResource(editContent, new DesignCallback.OnComplete1<Boolean>() {
                @Override
                public void onComplete(Boolean param) {
                    finish();
                }
            });
        } else {
            // 编辑过则显示确认对话框，否则直接退出
            if (mEditStage != null && mEditStage.canUndoEdit()) {
                BaseTipDialog baseTipDialog = new BaseTipDialog(this);
                baseTipDialog.setText(R.string.back_save_prompt, R.string.save2, R.string.not_save);
                baseTipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftButtonClick() {
                        // 未登录则跳转登录，已登录则保存工程
                        if (!UserCache.getInstance().isUserLogin()) {
                            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_SAVE_DESIGN);
                            StartUtil.startLoginActivity(EditActivity.this);
                            return;
                        }

                        saveDesign();
                    }

                    @Override
                    public void onRightButtonClick() {
                        EditManager.getInstance().deleteEditResource(editContent, new DesignCallback.OnComplete1<Boolean>() {
                            @Override
                            public void onComplete(Boolean aBoolean) {
                                // The broadcast carries a one-element array of works ids, so
                                // receivers can drop the deleted work from their lists.
                                long[] worksIds = new long[1];
                                worksIds[0] = editContent.worksId;
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_WORKS_ID_LIST", worksIds);
                                BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_WORKS_DELETE);

                                if (!isFinishing()) {
                                    finish();
                                }
                            }
                        });
                    }
                });
                baseTipDialog.show();
            } else {
                if (mIsDeleteDatasWithBack) {
                    EditManager.getInstance().deleteEditResource(editContent, new DesignCallback.OnComplete1<Boolean>() {
                        @Override
                        public void onComplete(Boolean param) {
                            finish();
                        }
                    });
                } else {
                    if (editContent != null) {
                        // Value 2 is the same state that saveDesign passes to updateState after a
                        // successful local save.
                        editContent.state = 2;
                        editContent.saveToDB();
                    }

                    finish();
                }
            }
        }
    }

    /**
     * The template usage report is sent only on a first save (isUpdate false) and only for a
     * nonzero template id. Users who are not VIP and have not bought the template, while VIP is
     * enabled, get the save prompt dialog instead of the ACTION_SAVE_WORKS_FINISHED broadcast.
     */
    private void handleSaveSucceed(DesignSaveResult result) {
        EditContent editContent = EditManager.getInstance().getActiveEditContent();
        if (!result.isUpdate) {
            // 首次保存作品，统计使用模板量
            long templateId = result.templateId;
            if (templateId != 0) {
                AnalyticsManager.usedTemplateReport(templateId);
            }
        }

        if (VipPromotionManager.getInstance().canShowWindow()) {
            VipPromotionManager.getInstance().setVipDiscountFlag(true);
        }
        boolean needVip = !(UserCache.getInstance().isVip() || editContent.isBuyTemplate) && AppConfigManager.getInstance().enableVip();
        if (needVip) {
            // 非会员且未购买模板时弹出保存提示
            boolean needShareVip = editContent.isVipTemplate;
            DesignSavePromptDialog.showDialog(getSupportFragmentManager(), editContent.templateId, editContent.name, needShareVip);
        } else {
            // 通知作品已保存
            Intent intent = new Intent();
            intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);

            BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_SAVE_WORKS_FINISHED);
        }
    }

    /**
     * This is the single dispatch point for selections. editType comes from the stage: 0 and 4
     * show the bottom bar, 1 a photo, 2 a sticker, 3 text, and -1 comes from a group selected with
     * no member and matches no case. Nothing happens while mStatus is 1. Otherwise the selection
     * is stored, the box selection is dropped, a default effect is added and the scroll adapter is
     * told, all before any panel opens.
     */
    private void handleSelectedElement(int editType, CanvasEditElement selectedElement, CanvasEditElementGroup elementGroup) {
        // 裁剪图片的状态下，不允许选中元素
        if (mStatus == 1) {
            return;
        }

        mSelectedElement = selectedElement;
        mSelectedElementGroup = elementGroup;

        // 移除要框选的元素列表
        mBoxedElementList = null;

        //处理特效
        mEditEffectManager.addDefaultEffect(selectedElement);

        // 滑动适配和记录选中的元素
        mScrollLayoutAdapter.setSelectedElement(mEditStage, selectedElement, mSelectedElementGroup,  mEditStage.getEditLayout());

        // 该图片是否包含在拼图模板选择列表中
        boolean contain = false;
        if (mPhotoElementListForSplice != null) {
            contain = mPhotoElementListForSplice.contains(selectedElement);
        }

        switch (editType) {
            case 0:
                showBottomBar();
                // The later setElementSelectedState call, made with the real editType, overwrites
                // the state 4 set here.
                mEditTitleBar.setElementSelectedState(4, false, LAUNCH_BY_GRID_SPLICE == mLaunchType || LAUNCH_BY_POSTER_SPLICE == mLaunchType, LAUNCH_BY_GRID_SPLICE == mLaunchType || LAUNCH_BY_POSTER_SPLICE == mLaunchType);
                mSelectedElement = selectedElement;
                break;
            case 1:

                // A grid splice photo always opens the replace window in mode 2. In a poster
                // splice, the window opens only while the photo still has its replace flag;
                // otherwise the normal photo bar appears. The 305 dp shift keeps the photo visible
                // above the window, and its dismiss callback restores the layout and shows the
                // photo bar.
                if (contain) {

                    if (LAUNCH_BY_GRID_SPLICE == mLaunchType) {
                        showPhotoSelectPopupWindow(2, true, false, false, null);
                    } else {

                        CanvasEditPhotoElement canvasEditPhotoElement = (CanvasEditPhotoElement) selectedElement;
                        if (canvasEditPhotoElement.getReplaceFlag()) {
                            mScrollLayoutAdapter.scrollLayoutAdaptPopupWindow(ScreenUtil.dp2px(305));
                            // 弹出替换选择图
                            showPhotoSelectPopupWindow(2, true, false, false, () -> onReplacePhotoWindowDismissed());
                        } else {
                            showPhotoEditBar();
                        }
                    }
                } else {
                    showPhotoEditBar();
                }
                break;

            case 2:
                showStickyEditBar();
                break;

            case 3:
                showTextEditBar();
                // showTextEditBar binds a null element, so the real text element is bound here,
                // after the bar is visible.
                mEditTextBar.setCanvasEditTextElement(mEditStage, mScrollLayoutAdapter, (CanvasEditTextElement) selectedElement);
                break;
            case 4:
                showBottomBar();
                mEditTitleBar.setElementSelectedState(4, false, LAUNCH_BY_GRID_SPLICE == mLaunchType || LAUNCH_BY_POSTER_SPLICE == mLaunchType, LAUNCH_BY_GRID_SPLICE == mLaunchType || LAUNCH_BY_POSTER_SPLICE == mLaunchType);
                mSelectedElement = selectedElement;
                break;
            default:
                break;
        }
        // 是否选中组合
        boolean selectedInGroup = elementGroup != null;

        mEditTitleBar.setElementSelectedState(editType, selectedInGroup, LAUNCH_BY_GRID_SPLICE == mLaunchType || LAUNCH_BY_POSTER_SPLICE == mLaunchType, LAUNCH_BY_GRID_SPLICE == mLaunchType || LAUNCH_BY_POSTER_SPLICE == mLaunchType);
        if (selectedInGroup) {
            // memberSelectivity decides what a group selection means. Selectable members with none
            // chosen open the transparency bar for the whole group. A non-selectable group is
            // handled as a watermark and opens the watermark bar in entry mode 0.
            CanvasGroupContent groupContent = (CanvasGroupContent) elementGroup.getContentData();
            //是否可选中组合内图片或元素
            if (groupContent.memberSelectivity) {
                if (selectedElement == null) {
                    showTransparencyPopupWindow(mSelectedElementGroup);
                    dismissPhotoSelectPopupWindow();
                }
            } else {
                WatermarkEditManager.getInstance().setCurrentWatermarkElement(elementGroup);
                if (mEditWatermarkBar != null) {
                    mEditWatermarkBar.resetEditView();
                }
                showWatermarkEditBar(0);
            }
        }

        // Grid splice cells are laid out by the template, so transparency and crop are hidden for
        // them. Every other selection shows both buttons again.
        if (contain && LAUNCH_BY_GRID_SPLICE == mLaunchType) {
            mTransparencyEb.setVisibility(View.GONE);
            mCropImageEb.setVisibility(View.GONE);
        } else {
            mTransparencyEb.setVisibility(View.VISIBLE);
            mCropImageEb.setVisibility(View.VISIBLE);
        }
    }

    private void handleWatermarkTemplate() {
        WatermarkTemplateWindow watermarkTemplateWindow = new WatermarkTemplateWindow(this, this);
        watermarkTemplateWindow.setOnWatermarkTemplateListener(this);
        mEditStage.getEditLayout().post(() -> showWatermarkTemplateWindow(watermarkTemplateWindow));
    }

    /**
     * Also turns off the full-frame outline, so closing the background bar leaves no frame drawn
     * around the canvas.
     */
    private void hideBgBar() {
        ViewUtils.hideView(mEditBgBar);
        if (mEditStage != null && mEditStage.getEditLayout() != null && mEditStage.getEditLayout().getViewContainer() != null) {
            mEditStage.getEditLayout().getViewContainer().setFullFrameVisible(false);
        }
    }

    /**
     * The fragment is only detached, so mVisibleFragment still refers to it. commit throws
     * IllegalStateException when the activity state has already been saved; the catch keeps that
     * from stopping the bar switch.
     */
    private void hideImageBar() {
        ViewUtils.hideView(mEditImageBar);
        if (mVisibleFragment != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.detach(mVisibleFragment);
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The search window has no replace mode of its own, so it borrows isReplace from the select
     * window that opened it. A search result then either replaces the selected photo or adds a new
     * one.
     */
    private void onSearchPhotoSelected(SelectPhotoPopupWindow popupWindow, PhotoSearchPopupWindow photoSearchPopupWindow, String photoPath, int photoWidth, int photoHeight) {
        onSelectOnePhoto(photoPath, photoWidth, photoHeight, popupWindow.isReplace);
        popupWindow.dismiss();
        photoSearchPopupWindow.dismiss();
    }

    /**
     * Runs when the frame window closes in any way. It re-enables the title bar and the canvas
     * that showBGFrameStyleWindow disabled, and records one background undo step from the clone
     * taken before opening to a fresh clone of the current background.
     */
    private void onBGFrameStyleWindowDismissed(BGFrameStyleWindow frameStyleWindow, CanvasBackground canvasBackground) {
        mEditTitleBar.setEnabled(true);
        // 取消调整边框弹窗
        frameStyleWindow.dismissFrameAdjustWindow();

        // 恢复SVG创作区布局
        resumeEditStageLayout();
        mEditStage.getEditLayout().setEnabled(true);

        // 记录背景边框变换
        mEditStage.appendBackgroundRecord(0, canvasBackground, mEditStage.getCanvasModel().data.background.clone());
    }

    /**
     * While the frame window is open, the title bar and canvas touches are disabled and the canvas
     * shrinks to the window's normal height. The dismiss listener reverses all three.
     */
    private void showBGFrameStyleWindow(BGFrameStyleWindow frameStyleWindow, CanvasBackground canvasBackground) {
        frameStyleWindow.showAtLocation(mEditStage.getEditLayout(), Gravity.BOTTOM, 0, 0);
        mEditTitleBar.setEnabled(false);

        // 适配窗口高度
        int windowHeight = frameStyleWindow.getNormalWindowHeight();
        adapteEditStageLayout(windowHeight);

        mEditStage.getEditLayout().setEnabled(false);
        frameStyleWindow.setOnDismissListener(() -> onBGFrameStyleWindowDismissed(frameStyleWindow, canvasBackground));
    }

    /**
     * Called when the replace window opened for a poster splice photo closes. The layout shift
     * made for that window is undone before the photo bar appears.
     */
    private void onReplacePhotoWindowDismissed() {
        mScrollLayoutAdapter.restoreScrollLayout();
        showPhotoEditBar();
    }

    private void showWatermarkTemplateWindow(WatermarkTemplateWindow watermarkTemplateWindow) {
        watermarkTemplateWindow.showAtLocation(mEditStage.getEditLayout(), Gravity.BOTTOM, 0, 0);
    }

    private void onTitleBackClick() {
        handleBackConfirmLogic();
    }

    /**
     * Without a login, the save is deferred: the flag makes onActivityEventReceive call saveDesign
     * after the login result arrives.
     */
    private void onTitleSaveClick(View view) {
        // 未登录时先登录，再保存设计
        if (!UserCache.getInstance().isUserLogin()) {
            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_SAVE_DESIGN);
            StartUtil.startLoginActivity(this);
        } else {
            saveDesign();
        }
    }

    private void onEditTextBarHidden() {
        mEditLayout.setSelectedEditView(null);
        showBottomBar();
    }

    /**
     * Builds a uniform-scale transform from the crop result and applies it as a centerCrop
     * background. The final true argument is passed on to setBackground.
     */
    private void applyCroppedBackgroundPhoto(String photoUri, float rotate, float left, float top, double scale) {
        SelectPhotoPopupWindow.dismissWindow();
        CanvasTransform transform = new CanvasTransform();
        transform.left = left;
        transform.top = top;
        transform.scaleY = transform.scaleX = (float) scale;
        transform.rotate = rotate;
        mEditStage.setBackground("centerCrop", photoUri, "", transform, true);
    }

    /**
     * Called only after mPhotoElementListForSplice was found non-empty. A grid launch with a
     * single photo gets poster templates instead of grid templates.
     */
    private void showInitialSpliceTemplate() {
        showSpliceTemplateWndView(LAUNCH_BY_GRID_SPLICE == mLaunchType && mPhotoElementListForSplice.size() > 1
                ? EditSpliceTemplateWndView.TYPE_GRID_SPLICE : EditSpliceTemplateWndView.TYPE_POSTER_SPLICE);
    }

    private void onImageReplaceDelayEnded() {
        showSelectPhotoFragment();
    }

    /**
     * Changes the colour only when the sticker has exactly one colour and that colour is the
     * default grey. The colour list is read from the element again, not from the callback
     * argument.
     */
    private static void darkenGreyStickyColor(CanvasEditSvgElement element, List list) {
        // 单色贴纸的默认灰色替换为深灰色
        if (element.getColorList().size() == 1
                && element.getColorList().get(0) == ConvertUtil.convertColorToInt("#999999")) {
            element.replaceColor(0, ConvertUtil.convertColorToInt("#333333"), false);
        }
    }

    private static void selectTemplateGroupMember(CanvasEditElement element, String name) {
        EditStageHelper.selectGroupMemberByName((CanvasEditElementGroup) element, name);
    }

    /**
     * Elements with a nonzero VIP flag in their custom data get a watermark overlay. Groups in
     * "repeat" mode use bg_watermark and every other element uses bg_watermark2. setEditItemIndex
     * posts this call instead of running it at once.
     */
    private void addVipWatermarks() {
        if (mEditStage != null && mEditStage.getEditElemList() != null && !mEditStage.getEditElemList().isEmpty()) {
            for (CanvasEditElement element : mEditStage.getEditElemList()) {
                // 会员元素加上水印
                if (EditStageHelper.getVipFlagFromCustomData(element.getCustomData()) != 0) {
                    if (CanvasEditElement.TYPE_ELEMENT_GROUP == element.getElementType()
                            && TextUtils.equals("repeat", ((CanvasGroupContent) element.getContentData()).mode)) {
                        element.setCustomTopView(new VipWatermarkView(this, com.elrebex.base.R.drawable.bg_watermark));
                        continue;
                    }
                    element.setCustomTopView(new VipWatermarkView(this, com.elrebex.base.R.drawable.bg_watermark2));
                }
            }
        }
    }

    /**
     * A selected colour of 100 without a record request opens the colour picker instead of
     * applying a background. Types 1 and 2 are photo backgrounds and switch the title bar to the
     * photo state. Any other type switches it to the colour state.
     */
    private void applySelectedBackground(boolean isRecord, int type, String url, String path, int selectedColor, String uri) {
        if (100 == selectedColor && !isRecord) {
            // 选择颜色
            showBackgroundColorPicker();
        } else {
            // 设置背景
            setBackground(type, url, path, selectedColor, uri, isRecord);

            // 切换标题栏按钮
            if (type != 1 && type != 2) {
                mEditTitleBar.setActionState(EditTitleBar.ActionState.SELECT_BG_COLOR);
            } else {
                mEditTitleBar.setActionState(EditTitleBar.ActionState.SELECT_BG_PHOTO);
            }
        }
    }

    /**
     * Reverses everything showBackgroundSelector disabled: bottom function 1, the canvas size,
     * canvas touches, and both title buttons.
     */
    private void onBackgroundSelectorDismissed() {
        // 启用底部的背景
        mEditBottomBar.setFunctionViewEnable(1, true);
        mEditTitleBar.setElementSelectedState(0, false, LAUNCH_BY_GRID_SPLICE == mLaunchType, LAUNCH_BY_GRID_SPLICE == mLaunchType || LAUNCH_BY_POSTER_SPLICE == mLaunchType);

        //恢复SVG创作区大小
        resumeEditStageLayout();
        mEditStage.getEditLayout().setEnabled(true);

        //恢复标题栏按钮
        mEditTitleBar.setLeftEnable(true);
        mEditTitleBar.setTvRightEnable(true);
        mEditTitleBar.setEnabled(true);
    }

    /**
     * Applies the background saved when the selector opened, with no undo record, so closing
     * discards previews. With no saved background, the page falls back to a plain white repeat
     * background.
     */
    private void onBackgroundSelectorClosed() {
        //恢复之前的背景
        if (mTempCanvasBackground == null) {
            mEditStage.setBackground("repeat", "", "#ffffff", false);
        } else {
            mEditStage.setBackground(mTempCanvasBackground.texture.mode,
                    mTempCanvasBackground.texture.uri,
                    mTempCanvasBackground.colour.colors.get(0),
                    mTempCanvasBackground.transform,
                    mTempCanvasBackground.maskURI,
                    mTempCanvasBackground.frame,
                    mTempCanvasBackground.stroke,
                    mTempCanvasBackground.shadow,
                    mTempCanvasBackground.effectLayers, false);
        }
    }

    /**
     * Crop ends here. Resetting mStatus to 0 lets new selections through again.
     */
    private void onCropBottomBarDismissed() {
        mEditTitleBar.setEnabled(true);
        mScrollLayoutAdapter.restoreScrollLayout();
        mStatus = 0;
    }

    private void onEditCommonCloseClick() {
        showBottomBar();
    }

    private void onGalleryBarDismissed() {
        showBottomBar();
    }

    private void onGalleryBarCloseClick() {
        showBottomBar();
    }

    /**
     * In a grid splice, closing the window clears the selection. The canvas size is restored only
     * while the splice grid content is hidden, because otherwise that panel still needs the
     * adapted height.
     */
    private void onPhotoSelectWindowDismissed(Runnable onDismiss) {
        mEditTitleBar.setEnabled(true);

        if (LAUNCH_BY_GRID_SPLICE == mLaunchType) {
            mEditLayout.setSelectedEditView(null);
            if (mEditSpliceTemplateWndView.getGridContentVisibility() == false) {
                resumeEditStageLayout();
            }
        }

        if (onDismiss != null) {
            onDismiss.run();
        }
    }

    private void onPixabayGalleryBarDismissed() {
        showBottomBar();
    }

    private void onPixabayGalleryBarCloseClick() {
        showBottomBar();
    }

    /**
     * Confirms the crop only when the fragment closes during the replace or crop state. The cast
     * holds because mStatus becomes 1 only while a photo element is selected.
     */
    private void onPhotoFragmentClosed() {
        if (mStatus == 1) {
            mEditTitleBar.setEnabled(true);
            mScrollLayoutAdapter.restoreScrollLayout();

            CanvasEditPhotoElement canvasEditPhotoElement = (CanvasEditPhotoElement) mSelectedElement;
            canvasEditPhotoElement.confirmCropPhoto();
        }
        mStatus = 0;
    }

    private void onStickyBarDismissed() {
        showBottomBar();
    }

    private void onStickyBarCloseClick() {
        showBottomBar();
    }

    private static void onStickyColorsLoaded(StickyEditPopupWindow popupWindow, List colorList) {
        popupWindow.setColorList(colorList);
    }

    private static void onStickyColorsReloaded(StickyEditPopupWindow popupWindow, List colorList) {
        popupWindow.setColorList(colorList);
    }

    /**
     * Asks the element for its colours again and pushes them into the same popup.
     * showStickyEditBar schedules this 30 ms after the first load.
     */
    private static void reloadStickyColors(CanvasEditSvgElement element, StickyEditPopupWindow popupWindow) {
        element.getColorListAsync(colorList -> onStickyColorsReloaded(popupWindow, colorList));
    }

    private void onStickyEditBarCloseClick(View v) {
        StickyEditPopupWindow.dismissPopupWindow();

        showBottomBar();
    }

    /**
     * tempCanvasStroke and tempCanvasRoundCorner were cloned when the sticker bar opened, and the
     * old* values are the current ones, so each record is built as (before, after). A null current
     * value becomes a default object, so null and default compare as unchanged. Changing both
     * stroke and corners produces a single undo step.
     */
    private void onStickyEditBarDismissed(CanvasSvgContent canvasSvgContent,
                                    CanvasStroke tempCanvasStroke,
                                    CanvasEditSvgElement element,
                                    CanvasRoundCorner tempCanvasRoundCorner) {
        CanvasRoundCorner oldRoundCorner = canvasSvgContent.imageRoundCorner != null ? canvasSvgContent.imageRoundCorner.clone() : new CanvasRoundCorner();
        CanvasStroke oldCanvasStroke = canvasSvgContent.imageStroke != null ? canvasSvgContent.imageStroke.clone() : new CanvasStroke();
        List<CanvasEditRecord> recordList = new ArrayList<>();
        // 描边有修改时记录
        if (!tempCanvasStroke.equals(oldCanvasStroke)) {
            CanvasEditRecord record = new CanvasEditModifyRecord(this, element, CanvasEditModifyRecord.TYPE_SVG_STROKE, tempCanvasStroke, oldCanvasStroke);
            recordList.add(record);
        }

        // 圆角有修改时记录
        if (!tempCanvasRoundCorner.equals(oldRoundCorner)) {
            CanvasEditRecord record = new CanvasEditModifyRecord(this, element, CanvasEditModifyRecord.TYPE_SVG_ROUNDCORNER, tempCanvasRoundCorner, oldRoundCorner);
            recordList.add(record);
        }
        if (!recordList.isEmpty()) {
            mEditStage.appendEditRecord(new CanvasEditRecordCombination(this, recordList));
        }
    }

    private void onTemplatePopupWindowDismissed() {
        mEditTitleBar.setEnabled(true);
    }

    /**
     * While the text bar is showing, the title bar stays disabled until that bar closes.
     */
    private void onQuickInputWindowDismissed() {
        // 文本编辑栏未显示时才恢复标题栏
        if (mEditTextBar.getVisibility() == View.GONE) {
            mEditTitleBar.setEnabled(true);
        }
    }

    /**
     * The window is shown before the tab is chosen. An empty type keeps the default tab.
     */
    private void showQuickInputWindow(String type) {
        mQuickInputWindow.show(mEditStage.getEditLayout());
        mEditTitleBar.setEnabled(false);

        if (!TextUtils.isEmpty(type)) {
            mQuickInputWindow.selectTab(type);
        }
        mQuickInputWindow.setOnDismissListener(() -> onQuickInputWindowDismissed());
    }

    /**
     * These extra keys must match the ones read in onCreate and written in onSaveInstanceState.
     */
    public static void launchActivity(Context context, int launchType, String rootPath, boolean delDatasWithBack) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("EXTRA_LAUNCH_TYPE", launchType);
        intent.putExtra("EXTRA_ROOT_PATH", rootPath);
        intent.putExtra("EXTRA_DEL_DATAS_WITH_BACK", delDatasWithBack);
        context.startActivity(intent);
    }

    /**
     * Clears the magnifier flags before a snapshot. checkAndUpdatePhotoElementReplaceFlag sets
     * them again from the splice file.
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
     * Counts thirteen fields the template detects (brand, company, personName, address, mobile,
     * areaCode, telephone, website, email, wechat, qq, logo, qrcode) and how many of them the
     * user's business info fills. areaCode is counted here even though it has no slot in the
     * import types array. Example: the template detects company, mobile and email, and the user
     * filled company and mobile, so total is 3, applied is 2, and the state is APPLY_PART.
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

        // A template with no detected fields sends no report.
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

    private void resumeEditStageLayout() {
        if (mEditLayout == null) {
            return;
        }
        mEditLayout.resumeSize();
    }

    // 保存编辑作品
    private void saveDesign() {
        if (LAUNCH_BY_GRID_SPLICE == mLaunchType || LAUNCH_BY_POSTER_SPLICE == mLaunchType) {
            // 切换到普通界面布局
            dismissSpliceTemplateWndView();

            // 保存作品 拼接图
            if (PermissionUtil.lackMediaWritePermission()) {
                PermissionUtil.requestMediaWritePermission(this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
                return;
            }
            saveDesignToAlbum();
            BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_PICKER_AND_IMPORT_ACTIVITY);
            return;
        }

        ReportUtil.reportSaveDesignStart(mLaunchType);
        mEditTitleBar.setEnabled(false);
        ProgressUtils.showLoadingDialog(this, getString(R.string.saving), LoadingDialog.BG_MODE_BLACK);
        // 更新编辑资源
        updateEditItemResource(new DesignCallback.OnComplete1<Boolean>() {
            @Override
            public void onComplete(Boolean updateRet) {
                ProgressUtils.dismissLoadingDialog();
                if (updateRet) {
                    EditContent editContent = EditManager.getInstance().getActiveEditContent();
                    // State 2 marks the content as saved locally before the upload starts.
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
                                BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_WORKS_UPLOAD_COMPLETED);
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

                    // Users who are not VIP and did not buy the template, while VIP is enabled,
                    // get the prompt dialog and no broadcast.
                    if (!UserCache.getInstance().isVip() && !editContent.isBuyTemplate && AppConfigManager.getInstance().enableVip()) {
                        DesignSavePromptDialog.showDialog(getSupportFragmentManager(), editContent.templateId, editContent.name, editContent.isVipTemplate);
                    } else {
                        // 作品保存成功 广播
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);
                        // A logged-in user, or content whose state is 4, counts as a finished
                        // work. Anything else is reported as a draft. The two broadcasts open
                        // PersonalSpaceActivity on different tabs in onActivityEventReceive.
                        if (UserCache.getInstance().isUserLogin() || 4 == editContent.state) {
                            BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_SAVE_WORKS_FINISHED);
                        } else {
                            BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_SAVE_DRAFT_FINISHED);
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

    /**
     * A full snapshot is laid over the canvas while magnifier icons and the watermark button are
     * removed for rendering, so the user does not see them flicker. Once getThumbBitmap returns,
     * the overlay is released and both are put back before the export choice is made. A successful
     * export deletes the local edit resources and finishes the activity.
     */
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
                mEditSnapshotImgView.setVisibility(View.GONE);

                // 拼接作品的需要恢复照片的替换状态"放大镜"图标
                checkAndUpdatePhotoElementReplaceFlag(mPhotoElementListForSplice);

                // 保存完成后，判断是否需要添加“自定义水印”按钮
                if (!UserCache.getInstance().isVip() && ((editContent.isVipTemplate && !editContent.isBuyTemplate) || (!editContent.isVipTemplate && !AppConfigManager.getInstance().enableRemoveWmkLogo()))) {
                    EditStageHelper.addCustomWatermarkButton(EditActivity.this, mEditStage);
                }

                // Shared by every export branch. The loading dialog is dismissed only after the
                // deletion completes, or at once on failure.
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
                    ProgressUtils.showLoadingDialog(EditActivity.this, getString(R.string.saving), LoadingDialog.BG_MODE_BLACK);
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
                                ProgressUtils.showLoadingDialog(EditActivity.this, getString(R.string.saving), LoadingDialog.BG_MODE_BLACK);
                                ImageUtil.saveBitmapToAlbumAsync(EditActivity.this, bitmap, true, 100, ImageUtil.WATER_MARKER_TYPE.BIG_MARKER, cb);
                            }
                        });
                    } else {
                        ProgressUtils.showLoadingDialog(EditActivity.this, getString(R.string.saving), LoadingDialog.BG_MODE_BLACK);
                        ImageUtil.saveBitmapToAlbumAsync(EditActivity.this, bitmap, true, 100, ImageUtil.WATER_MARKER_TYPE.BIG_MARKER, cb);
                    }
                }
            }
        });
    }

    /**
     * Types 0 and 3 are colour backgrounds, 1 a local file and 2 a remote URL. The existing frame
     * is carried into every new background.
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
                // The recorded path clones mTempCanvasBackground, so showBackgroundSelector must
                // have set it before any call with needPutRecord true. Only the first colour, the
                // texture mode and the texture uri change; appendBackgroundRecord receives both
                // the old and the new background.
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
                    // Previews go straight to the stage without an undo record. Transform, mask,
                    // stroke, shadow and effect layers are all cleared.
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
                        if (rotate != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotate);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }

                        // 背景图裁剪铺满整个画布
                        Rect rect = ImageUtil.getCenterProportionBitmap(bitmap, mEditStage.getStageWidth(), mEditStage.getStageHeight());
                        // Cropping to the stage's proportions lets the bitmap fill the canvas
                        // under centerCrop without stretching.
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
                            mEditTitleBar.setTvRightEnable(false);
                            // The save button stays disabled while the background is built
                            // asynchronously. The callback re-enables it, and the 5 second timer
                            // re-enables it if the callback never comes.
                            mEditTitleBar.postDelayed(() -> mEditTitleBar.setTvRightEnable(true), 5000);
                            // png图片视为带透明通道
                            boolean hasAlphaChannle = TextUtils.equals(StringUtil.getExtensionName(editPath), "png");
                            mEditStage.setBackgroundAsync("centerCrop", bitmap, hasAlphaChannle, "", null, frame, needPutRecord, background -> mEditTitleBar.setTvRightEnable(true));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
                break;
            // 网络图片
            case 2:
                // Remote images load through Glide. The Glide request is tied to this activity's
                // lifecycle.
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

    /**
     * 切换编辑条目
     *
     * @param index 索引
     */
    private void setEditItemIndex(int index) {
        EditContent activeEditContent = EditManager.getInstance().getActiveEditContent();
        if (activeEditContent == null || activeEditContent.itemList == null || index < 0 || index >= activeEditContent.itemList.size()) {
            return;
        }

        mEditItemIndex = index;
        final EditContentItem item = activeEditContent.itemList.get(mEditItemIndex);
        if (item == null)
            return;


        if (mEditStage != null)
            mEditStage.release();

        // 初始化新的Stage
        mEditStage = CanvasEditManager.getInstance().createEditStage(
                item.jsonPath,
                UserCache.getInstance().getUserId(),
                activeEditContent.worksId,
                item.designId,
                mEditRootPath,
                activeEditContent.resDomain,
                mEditLayout,
                this );

        EditManager.getInstance().setActiveEditStage(mEditStage);

        // 更新一些相应的状态
        mEditTitleBar.canUndo(false);
        mEditTitleBar.canRedo(false);

        mEditEffectManager.setStage(mEditStage);
        mEditMarkBar.bind(mEditStage);

        // A purpose value of 1 in the page's custom data is the remove-watermark mode. It shows
        // the title's remove button, hides bottom functions 0 and 1, and shows function 6.
        int editRemoveWmkMode = 0;
        if (mEditStage != null && mEditStage.getCanvasModel() != null && mEditStage.getCanvasModel().data != null) {
            editRemoveWmkMode = EditStageHelper.getPurposeFromCustomData(mEditStage.getCanvasModel().data.customData);
        }
        // 用于是否显示当前的去水印按钮
        mEditTitleBar.setEditRemoveWmkDisplay(1 == editRemoveWmkMode);

        // 启动模式为6和7时使用固定的底部条模式
        if (!(LAUNCH_BY_GRID_SPLICE == mLaunchType || LAUNCH_BY_POSTER_SPLICE == mLaunchType)) {
            mEditBottomBar.setMode(1 == editRemoveWmkMode ? 1 : 0);
            // 根据去水印用途切换底部条按钮的显示
            mEditBottomBar.setFunctionViewVisibility(0, 1 == editRemoveWmkMode ? View.GONE : View.VISIBLE);
            mEditBottomBar.setFunctionViewVisibility(1, 1 == editRemoveWmkMode ? View.GONE : View.VISIBLE);
            mEditBottomBar.setFunctionViewVisibility(6, 1 == editRemoveWmkMode ? View.VISIBLE : View.GONE);
        } else {
            mEditBottomBar.setMode(2);
        }

        // 展开底部栏
        if (EditManager.getInstance().isExpandBottomBar()) {
            mEditBottomBar.setmIsExpand(false);
            mEditBottomBar.onExpandClick(false);
        }

        // 如果是会员则不增加
        if(!UserCache.getInstance().isVip()) {
            if( activeEditContent.isVipTemplate ) {
                if( !activeEditContent.isBuyTemplate )  // 会员模板但没有购买
                    EditStageHelper.addCustomWatermarkButton(this, mEditStage);
            } else if( !AppConfigManager.getInstance().enableRemoveWmkLogo() ) {
                // 加一个删除自定义水印按钮
                EditStageHelper.addCustomWatermarkButton(this, mEditStage);
            }

            // 需要添加背景水印
            if(mEditStage != null && mEditStage.getCanvasModel() != null && mEditStage.getCanvasModel().data != null && mEditStage.getCanvasModel().data.background != null &&
                    !TextUtils.isEmpty(mEditStage.getCanvasModel().data.background.customData)) {

                if(EditStageHelper.getVipFlagFromCustomData(mEditStage.getCanvasModel().data.background.customData) != 0) {
                    // 添加一个背景水印view
                    mEditStage.addCustomTopView(EditStageHelper.getBgWatermarkView());
                }
            }

            mEditLayout.post(() -> addVipWatermarks());
        }
    }

    /**
     * 显示背景颜色编辑界面
     */
    private void showBackgroundColorPicker() {
        ColorPickerPopupWindow colorPickWnd = new ColorPickerPopupWindow(this);
        colorPickWnd.setElement(mSelectedElement);
        colorPickWnd.show(mEditStage.getEditLayout());

        // 当前选中的纹理
        final String urispath = SelectPhotoPopupWindow.getInstance().getSelectedTextureUrl();
        // 存储背景副本
        final CanvasBackground canvasBackground = mEditStage.getCanvasModel().data.background.clone();
        colorPickWnd.setOnColorConfirmListener(new ColorPickerPopupWindow.OnColorConfirmListener() {
            @Override
            public void onColorConfirm(@NotNull String color) {
                // 点击确定，记录颜色到picker
                SelectPhotoPopupWindow.getInstance().setSelectedColor(ConvertUtil.convertColorToInt(color));
                setBackground(3, "", "", ConvertUtil.convertColorToInt(color), urispath, true);
            }

            @Override
            public void onColorChange(@NotNull String color) {
                // 颜色滑动，设置背景预览
                mEditTitleBar.setActionState(EditTitleBar.ActionState.SELECT_BG_COLOR);
                setBackground(0, "", "", ConvertUtil.convertColorToInt(color), urispath, false);
            }

            @Override
            public void onColorCancel( @NotNull String color) {
                // 取消颜色时 恢复之前的背景
                CanvasTexture canvasTexture = canvasBackground.texture;
                mEditStage.setBackground(canvasTexture.mode, canvasTexture.uri, canvasBackground.colour.colors.get(0), false);

            }

        });
    }

    /**
     * fragmentIndex picks the selector page; the click handlers pass 0 for colour, 1 for photo and
     * 2 for gallery. Nothing happens without read permission, which is only requested, or while
     * the selector is already open in mode 1. Grid splices open it in mode 3.
     */
    private void showBackgroundSelector(int fragmentIndex) {
        if (PermissionUtil.lackMediaReadPermission()) {
            PermissionUtil.requestMediaReadPermission(this, Const.PERMISSION_ASK_CODE);
            return;
        }
        if (null == mEditStage || null == mEditStage.getEditLayout())
            return;

        // 如果背景dialog已经显示了，则直接退出
        if (null != SelectPhotoPopupWindow.getInstance() && SelectPhotoPopupWindow.getInstance().isShowing()
                && SelectPhotoPopupWindow.getInstance().mode == 1)
            return;

        mEditBottomBar.setFunctionViewEnable(1, false);
        showBottomBar();

        // 切换到背景tab
        mEditTitleBar.setActionState(EditTitleBar.ActionState.SHOW_BG_SELECTOR);
        mEditTitleBar.setLeftEnable(false);
        mEditTitleBar.setTvRightEnable(false);
        if (LAUNCH_BY_GRID_SPLICE == mLaunchType) {
            SelectPhotoPopupWindow.showWindow(mEditStage.getEditLayout(), 3);
        } else {
            SelectPhotoPopupWindow.showWindow(mEditStage.getEditLayout(), 1);
        }
        SelectPhotoPopupWindow selectPhotoWindow = SelectPhotoPopupWindow.getInstance();
        selectPhotoWindow.selectPager(fragmentIndex);

        // 如果之前的背景类型是纯色--则恢复选中的状态
        if (mEditStage.getCanvasModel().data.background != null && mEditStage.getCanvasModel().data.background.colour != null
                && mEditStage.getCanvasModel().data.background.colour.colors != null && mEditStage.getCanvasModel().data.background.colour.colors.size() > 0
                && (!TextUtils.isEmpty(mEditStage.getCanvasModel().data.background.colour.colors.get(0)))) {
            selectPhotoWindow.setSelectedColor(ConvertUtil.convertColorToInt(mEditStage.getCanvasModel().data.background.colour.colors.get(0)));
        }

        if (mEditStage.getCanvasModel().data.background != null) {
            // The snapshot taken here is what onBackgroundSelectorClosed restores and what
            // recorded colour changes start from.
            mTempCanvasBackground = mEditStage.getCanvasModel().data.background.clone();
        }

        mEditStage.getEditLayout().getViewContainer().setFullFrameVisible(false);
        selectPhotoWindow.setOnSelectBackgroundListener((isRecord, type, url, path, selectedColor, uri) ->
                applySelectedBackground(isRecord, type, url, path, selectedColor, uri));

        // The canvas shrinks to fit above the selector, and touches are blocked until the dismiss
        // listener reverses both.
        adapteEditStageLayout(selectPhotoWindow.getNormalWindowHeight());

        // 禁止触屏
        mEditStage.getEditLayout().setEnabled(false);

        selectPhotoWindow.setOnDismissListener(() -> onBackgroundSelectorDismissed());

        selectPhotoWindow.setOnCloseListener(() -> onBackgroundSelectorClosed());
    }

    private void showBgBar() {
        ViewUtils.showViewAnimation(mEditBgBar);
    }

    /**
     * Returns the screen to its idle state: every panel and popup is hidden, the selection is
     * cleared, the title shows state 0, the scroll shift is undone and mStatus goes back to 0.
     * Most close and cancel paths end here. It does not restore a canvas size changed by
     * adapteEditStageLayout.
     */
    public void showBottomBar() {
        hideImageBar();
        ViewUtils.showView(mEditBottomBar);

        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        hideBgBar();
        ViewUtils.hideView(mFrameContainer);

        // 隐藏已选择图库
        if(mSelectPhotoFragment != null)
            mSelectPhotoFragment.onClose();

        // 隐藏透明度
        ViewUtils.hideView(mEditTransparencyBar);
        dismissEditCommonCloseWindow();
        dismissPhotoSelectPopupWindow();

        if(null != mEditStage && null != mEditStage.getEditLayout()) {
            mEditStage.getEditLayout().setSelectedEditView(null);//取消图层的选中状态
        }
        // With a null argument, this also re-enables the title bar.
        unSelectAllPhotoEbView(null);
        StickyPopupWindow.dismissPopupWindow(true);
        StickyEditPopupWindow.dismissPopupWindow();

        mSelectedElement = null;
        mSelectedElementGroup = null;

        mEditTitleBar.setElementSelectedState(0, false, LAUNCH_BY_GRID_SPLICE == mLaunchType, LAUNCH_BY_GRID_SPLICE == mLaunchType || LAUNCH_BY_POSTER_SPLICE == mLaunchType);
        mScrollLayoutAdapter.restoreScrollLayout();
        mStatus = 0;
    }

    /**
     * 显示裁剪底部栏
     */
    private void showCropBottomBar() {
        if (mSelectedElement instanceof CanvasEditPhotoElement) {
            ((CanvasEditPhotoElement) mSelectedElement).confirmCropPhoto();
            ((CanvasEditPhotoElement) mSelectedElement).readyToCropPhoto(true);
            // 将Title栏禁用
            mEditTitleBar.setEnabled(false);
            EditPhotoCropPopupWindow.Companion.show(this, mEditStage.getEditLayout(), (CanvasEditPhotoElement) mSelectedElement)
                    .setOnDismissListener(() -> onCropBottomBarDismissed());
        }
    }

    /**
     * The window is created once and reused. Its close click returns to the bottom bar, and a
     * window that is already showing is not shown again.
     */
    private void showEditCommonCloseWindow() {
        if (mCommonCloseWindow == null) {
            mCommonCloseWindow = new EditCommonCloseWindow(this, this);
            mCommonCloseWindow.setOnEditCommonCloseListener(() -> onEditCommonCloseClick());
        }

        if (mCommonCloseWindow != null && !mCommonCloseWindow.isShowing() && getWindow() != null && getWindow().getDecorView() != null) {
            mCommonCloseWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void showEditQuickInputWindow() {
        onSelectedKeyBoard();
    }

    /**
     * The recent-sticker table is read only to test whether it is empty. A nonzero categoryId or
     * no recents opens the category view (mode 1); otherwise the recents view (mode 0) opens.
     * isReplace decides whether a chosen picture replaces the selected photo or is added.
     */
    private void showGalleryBar(long categoryId, View view, boolean isReplace) {
        StickyEditPopupWindow.dismissPopupWindow();
        dismissEditCommonCloseWindow();

        ViewUtils.hideView(mFrameContainer);

        hideBgBar();
        hideImageBar();
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        ViewUtils.hideView(mEditTransparencyBar);

        // 批量查询最近使用的贴图
        List<RecentlyUsedStickyModel> recentlyUsedStickyModels = LitePal.order("time desc").find(RecentlyUsedStickyModel.class);

        GalleryPopupWindow galleryPopupWindow;
        if (recentlyUsedStickyModels == null || recentlyUsedStickyModels.size() == 0 || categoryId != 0) {
            galleryPopupWindow = GalleryPopupWindow.showPopupWindow(categoryId, view, mEditTitleBar, 1);
        } else {
            galleryPopupWindow = GalleryPopupWindow.showPopupWindow(view, mEditTitleBar, 0);
        }
        galleryPopupWindow.setOnSelectedGalleryListener(this);
        // 设置贴图添加窗口是否为替换模式
        galleryPopupWindow.isReplace(isReplace);

        galleryPopupWindow.setOnDismissListener(() -> onGalleryBarDismissed());

        galleryPopupWindow.setOnCloseClickListener(() -> onGalleryBarCloseClick());

        galleryPopupWindow.setOnGallerySelectListener(this);
    }

    /**
     * Uses the same rules as showGalleryBar, with the Pixabay gallery that
     * onBottomFunctionSelected picks for foreign locales.
     */
    private void showPixabayGalleryBar(long categoryId, View view, boolean isReplace) {
        StickyEditPopupWindow.dismissPopupWindow();
        dismissEditCommonCloseWindow();

        ViewUtils.hideView(mFrameContainer);

        hideBgBar();
        hideImageBar();
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        ViewUtils.hideView(mEditTransparencyBar);

        // 批量查询最近使用的贴图
        List<RecentlyUsedStickyModel> recentlyUsedStickyModels = LitePal.order("time desc").find(RecentlyUsedStickyModel.class);

        PixabayGalleryPopupWindow pixabayGalleryPopupWindow;
        if (recentlyUsedStickyModels == null || recentlyUsedStickyModels.size() == 0 || categoryId != 0) {
            pixabayGalleryPopupWindow = PixabayGalleryPopupWindow.showPopupWindow(categoryId, view, mEditTitleBar, 1);
        } else {
            pixabayGalleryPopupWindow = PixabayGalleryPopupWindow.showPopupWindow(view, mEditTitleBar, 0);
        }
        pixabayGalleryPopupWindow.setOnSelectedGalleryListener(this);
        pixabayGalleryPopupWindow.isReplace(isReplace);

        pixabayGalleryPopupWindow.setOnDismissListener(() -> onPixabayGalleryBarDismissed());

        pixabayGalleryPopupWindow.setOnCloseClickListener(() -> onPixabayGalleryBarCloseClick());

        pixabayGalleryPopupWindow.setOnGallerySelectListener(this);
    }

    // 图片编辑
    private void showPhotoEditBar() {
        // 显示图片编辑的bar
        hideImageBar();
        ViewUtils.hideView(mFrameContainer);

        unSelectAllPhotoEbView(null);

        ViewUtils.showView(mEditImageBar);
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        ViewUtils.hideView(mEditTransparencyBar);

        hideBgBar();
        StickyEditPopupWindow.dismissPopupWindow();
        dismissEditCommonCloseWindow();
        dismissSpliceTemplateWndView();
        dismissPhotoSelectPopupWindow();
    }

    /**
     * A new fragment is created for each opening, and the selected element is attached only when
     * it is a photo.
     */
    private void showPhotoTransformFragment() {
        mPhotoTransformFragment = new EditPhotoTransformFragment();
        if (mSelectedElement != null && mSelectedElement instanceof CanvasEditPhotoElement) {
            mPhotoTransformFragment.attachEditPhotoElement((CanvasEditPhotoElement) mSelectedElement);
        }
        showPhotoEditFragment(mPhotoTransformFragment);
    }

    private void showFilterFragment() {
        mFilterFragment = new EditFilterFragment();
        mFilterFragment.setElement((CanvasEditPhotoElement) mSelectedElement);
        showPhotoEditFragment(mFilterFragment);
    }

    /**
     * commitAllowingStateLoss lets the replace go through even after the activity state is saved.
     * The title bar stays disabled until hidePhotoFragmentContainer, onImageBarCloseClick or
     * unSelectAllPhotoEbView(null) enables it again.
     */
    private void showPhotoEditFragment(Fragment fragment) {
        mFrameContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(com.elrebex.base.R.id.frameContainer, fragment);
        transaction.commitAllowingStateLoss();
        mVisibleFragment = fragment;

        // 将Title栏禁用
        mEditTitleBar.setEnabled(false);
    }

    /**
     * 显示照片选择窗口
     *
     * @param mode              照片显示模式
     * @param isReplace         是否为替换操作
     * @param isClickDismiss    是否点击外围dismiss
     * @param fullDispatchTouch 是否分发所有事件
     * @param runnable          关闭时回调
     */
    private void showPhotoSelectPopupWindow(int mode, boolean isReplace, boolean isClickDismiss, boolean fullDispatchTouch, Runnable runnable) {
        if (PermissionUtil.lackMediaReadPermission()) {
            PermissionUtil.requestMediaReadPermission(this, Const.PERMISSION_ASK_CODE);
            return;
        }
        // 将Title栏禁用
        mEditTitleBar.setEnabled(false);

        // 窗口不存在或未显示时创建新的实例
        if (mPhotoSelectWindow == null || !mPhotoSelectWindow.isShowing()) {
            mPhotoSelectWindow = new SelectPhotoPopupWindow(this);
        }

        mPhotoSelectWindow.isReplace = isReplace;
        mPhotoSelectWindow.isClickOutsideDismiss = isClickDismiss;
        mPhotoSelectWindow.setFullDispatchTouch(fullDispatchTouch);

        mPhotoSelectWindow.setOnSelectPhotoListener(this);
        mPhotoSelectWindow.setOnDismissListener(() -> onPhotoSelectWindowDismissed(runnable));

        if (LAUNCH_BY_GRID_SPLICE == mLaunchType) {
            adapteEditStageLayout(mPhotoSelectWindow.getNormalWindowHeight());
        }

        mPhotoSelectWindow.show(mEditLayout, mode);
    }

    /**
     * 显示图片编辑的fragment
     */
    private void showSelectPhotoFragment() {
        // 权限检测
        if (PermissionUtil.lackMediaReadPermission()) {
            // 没有权限则申请权限
            PermissionUtil.requestMediaReadPermission(EditActivity.this, Const.PERMISSION_ASK_CODE);
            return;
        }

        mSelectPhotoFragment = new EditSelectPhotoFragment();
        showPhotoEditFragment(mSelectPhotoFragment);

        mSelectPhotoFragment.setElement(mSelectedElement);
        if (mSelectedElement != null && (mSelectedElement instanceof CanvasEditPhotoElement)) {
            mStatus = 1;

            // 获取图层的抠图标记
            int mattingFlag = EditStageHelper.getMattingFlagFromCustomData(mSelectedElement.getCustomData());
            if (mattingFlag == 0) {
                ((CanvasEditPhotoElement) mSelectedElement).readyToCropPhoto(false);
            }
            mEditTitleBar.setEnabled(false);
            // 设置图片替换回调
            mSelectPhotoFragment.setOnReplacePhotoCallback(new EditSelectPhotoFragment.OnReplacePhotoCallback() {
                @Override
                public void onReplacePhoto(String path) {
                    CanvasEditPhotoElement canvasEditPhotoElement = ((CanvasEditPhotoElement) mSelectedElement);
                    // Photos that need matting go to PhotoMattingActivity with request 101. The
                    // finished result comes back through the ACTION_PHOTO_MATTING_COMPLETED event
                    // in onActivityEventReceive and is applied to the element selected at that
                    // time.
                    if (1 == mattingFlag) {// 跳转至抠图操作
                        Bitmap bitmap = FunctionManager.getInstance().preprocessPhoto(path);
                        if (null != bitmap) {
                            boolean isPNG = TextUtils.equals(StringUtil.getExtensionName(path), "png");
                            PhotoMattingActivity.launchActivity(EditActivity.this, bitmap, isPNG, 1, 101);
                        }
                    } else {
                        EditStageHelper.setPhotoElementPath(canvasEditPhotoElement, path);
                        canvasEditPhotoElement.setReplaceFlag(false);// 图片更换完成, 移除可编辑状态
                    }

                    // 更新拼接图片的路径
                    EditManager.getInstance().updateSplicePhotoPath(canvasEditPhotoElement.getName(), path);
                }
            });

            mSelectPhotoFragment.setOnCloseListener(() -> EditActivity.this.onPhotoFragmentClosed());

            DesignTemplateDetectInfo detectInfo = getCurrentDetectInfo();
            // 业务化导入检测并提示
            if (UserCache.getInstance().isUserLogin() && EditManager.getInstance().checkEditElementReplaceability(mSelectedElement, detectInfo)) {
                checkAndShowBusinessialImportWindow();
            }
        }
    }

    /**
     * 拼接式样弹出窗
     */
    private void showSpliceTemplateWndView(int type) {
        if (mEditStage == null || mEditLayout == null || mPhotoElementListForSplice == null || mPhotoElementListForSplice.isEmpty()) {
            return;
        }

        if (type != EditSpliceTemplateWndView.TYPE_NONE_SPLICE && type != EditSpliceTemplateWndView.TYPE_GRID_SPLICE && type != EditSpliceTemplateWndView.TYPE_POSTER_SPLICE) {
            return;
        }

        mEditSpliceTemplateWndView.setVisibility(View.VISIBLE);
        mEditSpliceTemplateWndView.setSpliceType(type);
        mEditSpliceTemplateWndView.setSpliceImageCount(mPhotoElementListForSplice.size());
        mEditSpliceTemplateWndView.setOnSpliceTemplateWndViewListener(EditActivity.this);

        if (type != EditSpliceTemplateWndView.TYPE_NONE_SPLICE) {
            adapteEditStageLayout(mEditSpliceTemplateWndView.getNormalHeight());
        }
    }

    /**
     * Only an unspecified template id (0) combined with at least one recent sticker opens the
     * recents view. Any other case opens the category of templateId.
     */
    private void showStickyBar(long templateId, View target, boolean isReplace) {
        StickyEditPopupWindow.dismissPopupWindow();
        dismissEditCommonCloseWindow();

        ViewUtils.hideView(mFrameContainer);
        hideBgBar();
        hideImageBar();
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        ViewUtils.hideView(mEditTransparencyBar);
        //从数据库LitePal读取最近贴纸列表，并且降序排列
        List<RecentlyUsedStickyModel> recentlyStickyList = LitePal.order("time desc").find(RecentlyUsedStickyModel.class);
        StickyPopupWindow stickyPopupWindow;
        if (recentlyStickyList != null && recentlyStickyList.size() != 0 && templateId == 0L) {//最近使用的列表不为空，且未指定分类
            stickyPopupWindow = StickyPopupWindow.showPopupWindow(target, mEditTitleBar, 0);
        } else {
            stickyPopupWindow = StickyPopupWindow.showPopupWindow(templateId, target, mEditTitleBar, 1);
        }
        stickyPopupWindow.setOnSelectedStickyListener(this);
        stickyPopupWindow.isReplace(isReplace);
        stickyPopupWindow.setOnDismissListener(() -> EditActivity.this.onStickyBarDismissed());

        stickyPopupWindow.setOnCloseClickListener(() -> EditActivity.this.onStickyBarCloseClick());

        stickyPopupWindow.setOnStickySelectListener(this);
    }

    /**
     * Every other panel is closed even when the selection turns out to be null. Stroke and corner
     * values are cloned before the window opens so that the dismiss handler can record a single
     * undo step for what changed.
     */
    private void showStickyEditBar() {
        dismissEditCommonCloseWindow();
        // 关闭选择照片的弹窗
        dismissPhotoSelectPopupWindow();
        // 关闭拼接弹窗
        dismissSpliceTemplateWndView();

        ViewUtils.hideView(mFrameContainer);
        hideBgBar();
        hideImageBar();
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        ViewUtils.hideView(mEditTransparencyBar);

        CanvasEditSvgElement svgElement = (CanvasEditSvgElement) mSelectedElement;
        if (svgElement == null) {
            return;
        }

        //保存原始的数据
        CanvasSvgContent svgContent = (CanvasSvgContent) svgElement.getContentData();
        //克隆边框线对象数据
        CanvasStroke stroke = svgContent.imageStroke != null ? svgContent.imageStroke.clone() : new CanvasStroke();
        //克隆圆角对象数据
        CanvasRoundCorner roundCorner = svgContent.imageRoundCorner != null ? svgContent.imageRoundCorner.clone() : new CanvasRoundCorner();

        //贴纸调色弹窗
        StickyEditPopupWindow stickyEditPopupWindow =
                StickyEditPopupWindow.showPopupWindow(EditActivity.this, mEditStage, svgElement, mScrollLayoutAdapter, mEditTitleBar);
        // Colours are pushed into the popup twice: once when the async load returns, and again by
        // a fresh request 30 ms later.
        svgElement.getColorListAsync(colorList -> onStickyColorsLoaded(stickyEditPopupWindow, colorList));
        mEditTitleBar.postDelayed(() -> reloadStickyColors(svgElement, stickyEditPopupWindow), 30L);
        stickyEditPopupWindow.setOnCloseClickListener(view -> EditActivity.this.onStickyEditBarCloseClick(view));

        stickyEditPopupWindow.setOnDismissListener(() -> EditActivity.this.onStickyEditBarDismissed(svgContent, stroke, svgElement,
                roundCorner));

        stickyEditPopupWindow.setOnSelectedStickyListener(this);

        // 关闭贴纸列表弹窗
        StickyPopupWindow.dismissPopupWindow(false);
    }

    /**
     * Switching templates rebuilds the whole content: after confirmation, updateEditContent runs
     * and the stage is recreated at page 0. The template window is dismissed right after the
     * dialog appears, which re-enables the title bar through its dismiss listener.
     */
    private void showTemplatePopupWindow() {
        if (mEditStage == null || mEditLayout == null) {
            return;
        }

        // 获取当前的编辑内容
        EditContent editContent = EditManager.getInstance().getActiveEditContent();
        if (editContent == null) {
            return;
        }

        EditRecommendTemplateWindow templateWindow = new EditRecommendTemplateWindow(this);
        templateWindow.show(mEditLayout, editContent.templateId, mEditStage.getStageWidth(), mEditStage.getStageHeight());
        mEditTitleBar.setEnabled(false);
        templateWindow.setOnRecommendTemplateListener(new EditRecommendTemplateWindow.OnRecommendTemplateListener() {
            @Override
            public void onRecommendTemplateSelected(DesignTemplateContent designTemplateContent) {
                if (designTemplateContent == null) {
                    return;
                }

                BaseTipDialog baseTipDialog = new BaseTipDialog(EditActivity.this);
                baseTipDialog.setText(R.string.template_switch_prompt, R.string.confirm, R.string.cancel);
                baseTipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftButtonClick() {
                        // 用所选模板更新编辑内容
                        ProgressUtils.showLoadingDialog(EditActivity.this, "", LoadingDialog.BG_MODE_BLACK);
                        EditManager.getInstance().updateEditContent(editContent, designTemplateContent, true, new DesignCallback.OnComplete1<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                                ProgressUtils.dismissLoadingDialog();
                                if (result) {
                                    EditActivity.this.setEditItemIndex(0);
                                } else {
                                    ToastUtil.showShort(R.string.open_failed);
                                }
                            }
                        });
                    }

                    @Override
                    public void onRightButtonClick() {
                    }
                });
                baseTipDialog.show();
                templateWindow.dismiss();
            }
        });

        templateWindow.setOnDismissListener(() -> EditActivity.this.onTemplatePopupWindowDismissed());
    }

    /**
     * Binds a null element here. handleSelectedElement and onEditElementDoubleClicked bind the
     * real text element after this returns.
     */
    private void showTextEditBar() {
        hideImageBar();

        mEditTextBar.setCanvasEditTextElement(mEditStage, mScrollLayoutAdapter, null);
        ViewUtils.showView(mEditTextBar);

        ViewUtils.hideView(mFrameContainer);
        ViewUtils.hideView(mEditWatermarkBar);
        ViewUtils.hideView(mEditTransparencyBar);

        StickyEditPopupWindow.dismissPopupWindow();

        dismissEditCommonCloseWindow();
        dismissSpliceTemplateWndView();
        dismissPhotoSelectPopupWindow();
        hideBgBar();
    }

    private void showTransparencyFragment() {
        if (mSelectedElement == null) {
            return;
        }

        mTransparencyFragment = new EditTransparencyFragment();
        mTransparencyFragment.setElement(mSelectedElement);
        showPhotoEditFragment(mTransparencyFragment);
    }

    // 仅在没有选中元素时显示透明度栏
    private void showTransparencyPopupWindow(CanvasEditElement element) {
        if (mSelectedElement != null) {
            return;
        }
        mEditTransparencyBar.init(element);
        ViewUtils.showView(mEditTransparencyBar);
        mEditTransparencyBar.setOnDismissBtnClickListener(new TransparencyPopupWindow.OnDismissBtnClickListener() {
            @Override
            public void onDismissBtnClick() {
                ViewUtils.hideView(mEditTransparencyBar);
                showBottomBar();
            }
        });
    }

    /**
     * 编辑水印
     *
     * @param launchCode 调起水印编辑的方式
     */
    private void showWatermarkEditBar(int launchCode) {
        ViewUtils.showView(mEditWatermarkBar);
        mEditWatermarkBar.setEditEntryType(launchCode);
        // 水印编辑栏回调
        mEditWatermarkBar.setOnWatermarkEditListener(new WatermarkEditBar.OnWatermarkEditListener() {
            @Override
            public void onWatermarkBarLayoutChanged(boolean visibilityChanged, int left, int top, int right, int bottom) {
                if (!visibilityChanged) {
                    return;
                }
                // 计算水印工具栏的高度
                int watermarkBarHeight = bottom - top;
                if (watermarkBarHeight > ScreenUtil.dp2px(60.0F)) {
                    adapteEditStageLayout(watermarkBarHeight);
                    // 水印编辑状态下，不允许编辑画布上的元素
                    mEditStage.getEditLayout().setEnabled(false);
                } else {
                    onWatermarkBarVisibilityChanged(View.GONE);
                }
            }

            @Override
            public void onWatermarkBarVisibilityChanged(int visibility) {
                if (visibility != View.VISIBLE) {
                    // 关闭水印编辑栏时，还原图层的布局状态
                    if (mEditWatermarkBar.getHeight() > ScreenUtil.dp2px(60.0F)) {
                        resumeEditStageLayout();
                    }
                    // 关闭水印编辑栏时，恢复对画布上元素的编辑功能
                    mEditStage.getEditLayout().setEnabled(true);
                }
            }

            @Override
            public void onWatermarkEditClosed() {
                // 关闭水印栏时置空选择的元素
                mSelectedElement = null;
                mSelectedElementGroup = null;
                mEditStage.getEditLayout().setSelectedEditView(null);
                showBottomBar();
            }
        });

        hideBgBar();
        hideImageBar();
        ViewUtils.hideView(mFrameContainer);
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditTransparencyBar);

        StickyEditPopupWindow.dismissPopupWindow();

        dismissEditCommonCloseWindow();
        dismissPhotoSelectPopupWindow();
    }

    /**
     * A new window is built on every call and shown through a post. The keyword picks a tab, for
     * example the mark bar's text choice opens on its label.
     */
    private void showWordTemplateWindow(String mInputKeyword) {
        mQuickInputWindow = new EditQuickInputWindow(this);
        // 设置文本标签选择回调
        mQuickInputWindow.setOnTextTemplateSelectedListener(this);

        if (mEditStage != null) {
            mEditStage.getEditLayout().post(() -> EditActivity.this.showQuickInputWindow(mInputKeyword));
        }
    }

    /**
     * Unlike autoSaveEditItemResource, a failed JSON write returns false, and any error reaches
     * the callback as false. When there is no stage, it returns without invoking the callback. The
     * snapshot overlay hides the moment when replace icons and the watermark button are removed
     * for the thumbnail render.
     */
    private void updateEditItemResource(DesignCallback.OnComplete1<Boolean> callback) {
        if (mEditStage == null) {
            return;
        }

        // 显示当前画布快照
        Bitmap bitmap = mEditStage.getSnapshotBitmap(true);
        mEditSnapshotImgView.setImageBitmap(bitmap);
        mEditSnapshotImgView.setVisibility(View.VISIBLE);

        // 移除图层可编辑状态，并且隐藏水印按钮
        removePhotoElementReplaceFlag(mPhotoElementListForSplice);
        EditStageHelper.removeCustomWatermarkButton(mEditStage);

        mEditStage.getThumbBitmap(new CanvasEditManager.OnCallback<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                mEditSnapshotImgView.setImageBitmap(null);
                mEditSnapshotImgView.setVisibility(View.GONE);

                checkAndUpdatePhotoElementReplaceFlag(mPhotoElementListForSplice);

                EditContent editContent = EditManager.getInstance().getActiveEditContent();

                // The watermark button is added back by the same rule setEditItemIndex uses,
                // because it was removed only so the thumbnail would not contain it.
                if (!UserCache.getInstance().isVip()) {// 非会员重新添加水印按钮
                    if ((editContent.isVipTemplate && !editContent.isBuyTemplate)
                            || (!editContent.isVipTemplate && !AppConfigManager.getInstance().enableRemoveWmkLogo())) {
                        EditStageHelper.addCustomWatermarkButton(EditActivity.this, mEditStage);
                    }
                }

                // The model is cloned on the main thread before the io step, so edits made during
                // the write do not reach the saved JSON.
                CanvasModel canvasModel = mEditStage.getCanvasModel().clone();
                // 保存当前改变的页面
                Observable.just(bitmap).subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        if (bitmap == null) {
                            return false;
                        }

                        // 保存当前编辑项的数据
                        EditContent editContent = EditManager.getInstance().getActiveEditContent();
                        if (editContent == null || editContent.itemList == null || mEditItemIndex >= editContent.itemList.size()) {
                            return false;
                        }

                        EditContentItem editContentItem = editContent.itemList.get(mEditItemIndex);
                        if (editContentItem == null) {
                            return false;
                        }

                        if (!canvasModel.saveToJsonFile(editContentItem.jsonPath)) {
                            return false;
                        }

                        // 保存缩略图到对应的路径下
                        String concretePath = PathUtil.getDesignConcretePath(mEditRootPath, UserCache.getInstance().getUserId(), editContent.worksId, editContentItem.designId);
                        PathUtil.createPath(concretePath);
                        FileUtil.deleteDirOrFile(concretePath + "thumb.jpg");
                        FileUtil.deleteDirOrFile(concretePath + "thumb.png");

                        boolean isHasTransparentPart = mEditLayout.getBackgroundView() != null ? mEditLayout.getBackgroundView().hasTransparentPart() : false;
                        String thumbPath = concretePath + (isHasTransparentPart ? "thumb.png" : "thumb.jpg");
                        // The thumbnail is written at quality 100. thumbURI changes only when that
                        // write succeeds.
                        if (ImageUtil.saveBitmapToPath(bitmap, thumbPath, isHasTransparentPart, 100)) {
                            // 检查是否超过10M，超过则压缩保存
                            if (FileUtil.getFileSize(thumbPath) > 10 * 1024 * 1024 && !isHasTransparentPart) {
                                ImageUtil.saveBitmapToPath(bitmap, thumbPath, isHasTransparentPart, 95);
                            }
                            editContentItem.thumbURI = thumbPath;
                        }

                        // Passes the stage's local image list for the current page to EditManager,
                        // after the JSON and thumbnail are written.
                        EditManager.getInstance().filterEditImageResource(editContent, mEditItemIndex, mEditStage.getDesignLocalImageList());
                        return true;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (callback != null) {
                            // The callback gets false for any early exit in the map step, and
                            // also when that step throws.
                            callback.onComplete(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Grid splices only, for standalone photos with an edit view. SMALL gives scale 0.5, LARGE
     * 1.5, and anything else 1. The image frame is [56, 56, 944, 944] in 1000-unit space. An edge
     * within 5 px of the canvas edge changes its slot: left and top double to 112, right and
     * bottom become 888. A photo flush with the left and top edges gets [112, 112, 944, 944].
     */
    private void updateSpliceElementGridFrame(CanvasEditPhotoElement element, int frame) {
        if (mLaunchType != LAUNCH_BY_GRID_SPLICE) {
            return;
        }

        if (element == null || element.getEditView() == null) {
            return;
        }

        // 组内元素不设置裁切
        if (element.getParentGroup() != null) {
            return;
        }

        float scaleRatio = 1;
        if (frame == EditSpliceTemplateWndView.GRID_FRAME_SMALL) {
            scaleRatio = 0.5f;
        } else if (frame == EditSpliceTemplateWndView.GRID_FRAME_LARGE) {
            scaleRatio = 1.5f;
        }
        float margin = 56;
        List<Float> imageFrame = Arrays.asList(margin, margin, 1000 - margin, 1000 - margin);
        CanvasPhotoContent photoContent = (CanvasPhotoContent) element.getContentData();
        // 无边框时清除图片框
        if (frame == EditSpliceTemplateWndView.GRID_FRAME_NONE) {
            // GRID_FRAME_NONE removes the photo frame completely instead of applying a zero-width
            // frame.
            element.setPhotoFrame("", "", null, null, 1, 1, 1, false);
        } else {
            // 图片框对齐画布边框
            List<Float> coordinationFrame = new ArrayList<>(imageFrame);
            RectF rectF = photoContent.transform.getBoundRect();
            if (Math.abs(rectF.left) < 5) {
                coordinationFrame.set(0, imageFrame.get(0) * 2);
            }
            if (Math.abs(rectF.top) < 5) {
                coordinationFrame.set(1, imageFrame.get(1) * 2);
            }
            if (Math.abs(rectF.right - mEditStage.getStageWidth()) < 5) {
                coordinationFrame.set(2, imageFrame.get(2) - imageFrame.get(0));
            }
            if (Math.abs(rectF.bottom - mEditStage.getStageHeight()) < 5) {
                coordinationFrame.set(3, imageFrame.get(3) - imageFrame.get(1));
            }

            // 拼图元素有图片框需要根据比例调整裁切区域
            CanvasFrame canvasFrame =photoContent.imageFrame;
            // An enabled existing frame keeps its mode and uri. Otherwise a blank 1000x1000
            // RGB_565 bitmap is stretched as the frame image.
            if (canvasFrame != null && canvasFrame.isEnable()) {
                element.setPhotoFrame(canvasFrame.mode, canvasFrame.uri, imageFrame, coordinationFrame, scaleRatio, scaleRatio, 0, false);
            } else {
                Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.RGB_565);
                if (bitmap != null) {
                    element.setPhotoFrameByBitmap("stretch", bitmap, imageFrame, coordinationFrame, scaleRatio, scaleRatio, 0, false);
                }
            }
        }
    }

    /**
     * Affects only grid and poster splices. In a grid, standalone photos lose corner scaling,
     * rotation and touch gestures, and an edge-scale handle is disabled only for an edge within 5
     * px of the canvas edge. Linkage and direct image transforms are on only in grids. Poster
     * photos keep every handle.
     */
    private void updateSpliceElementOperate(CanvasEditPhotoElement element) {
        if (mLaunchType != LAUNCH_BY_GRID_SPLICE && mLaunchType != LAUNCH_BY_POSTER_SPLICE) {
            return;
        }

        if (element == null || element.getEditView() == null) {
            return;
        }

        // 独立照片元素根据启动类型设置操作项
        if (element.getParentGroup() == null) {
            element.getEditView().setAuxiliaryEnable(CanvasEditView.HT_SCALE_LEFT_TOP, LAUNCH_BY_GRID_SPLICE != mLaunchType);
            element.getEditView().setAuxiliaryEnable(CanvasEditView.HT_SCALE_RIGHT_TOP, LAUNCH_BY_GRID_SPLICE != mLaunchType);
            element.getEditView().setAuxiliaryEnable(CanvasEditView.HT_SCALE_LEFT_BOTTOM, LAUNCH_BY_GRID_SPLICE != mLaunchType);
            element.getEditView().setAuxiliaryEnable(CanvasEditView.HT_SCALE_RIGHT_BOTTOM, LAUNCH_BY_GRID_SPLICE != mLaunchType);
            element.getEditView().setAuxiliaryEnable(CanvasEditView.HT_ROTATE, LAUNCH_BY_GRID_SPLICE != mLaunchType);

            // 照片元素边缘，判断若照片元素和画布边缘对齐屏蔽对应方向的拉伸操作
            RectF rectF = element.getContentData().transform.getBoundRect();
            element.getEditView().setAuxiliaryEnable(CanvasEditView.HT_SCALE_LEFT, LAUNCH_BY_GRID_SPLICE != mLaunchType || !(Math.abs(rectF.left) < 5));
            element.getEditView().setAuxiliaryEnable(CanvasEditView.HT_SCALE_TOP, LAUNCH_BY_GRID_SPLICE != mLaunchType || !(Math.abs(rectF.top) < 5));
            element.getEditView().setAuxiliaryEnable(CanvasEditView.HT_SCALE_RIGHT, LAUNCH_BY_GRID_SPLICE != mLaunchType || !(Math.abs(rectF.right - mEditStage.getStageWidth()) < 5));
            element.getEditView().setAuxiliaryEnable(CanvasEditView.HT_SCALE_BOTTOM, LAUNCH_BY_GRID_SPLICE != mLaunchType || !(Math.abs(rectF.bottom - mEditStage.getStageHeight()) < 5));


            // 拼图模版内禁止手势操作
            element.getEditView().setGestureTranslateEnable(LAUNCH_BY_GRID_SPLICE != mLaunchType);
            element.getEditView().setGestureRotateEnable(LAUNCH_BY_GRID_SPLICE != mLaunchType);
            element.getEditView().setGestureScaleEnable(LAUNCH_BY_GRID_SPLICE != mLaunchType);

            //在拼图模版内，照片变化涉及联动其他照片
            element.setLinkageEnable(LAUNCH_BY_GRID_SPLICE == mLaunchType);
            // 设置能否直接调整内部图片
            element.setDirectImageTransformEnable(LAUNCH_BY_GRID_SPLICE == mLaunchType);
        }

        // Long click is enabled only when more than one photo is spliced, and a grouped photo's
        // parent group gets the same setting.
        boolean longClickEnable = mPhotoElementListForSplice != null && mPhotoElementListForSplice.size() > 1;
        // 更新长按事件状态
        element.setLongClickEnable(longClickEnable);
        if (element.getParentGroup() != null) {
            element.getParentGroup().setLongClickEnable(longClickEnable);
        }
    }

    @Override
    public void OnClickSearchPhotoBtn(SelectPhotoPopupWindow selectWindow) {
        PhotoSearchPopupWindow searchWindow = new PhotoSearchPopupWindow(this);
        searchWindow.show(mEditStage.getEditLayout());
        searchWindow.setOnSelectPhotoListener((photoPath, photoWidth, photoHeight) -> onSearchPhotoSelected(selectWindow, searchWindow, photoPath, photoWidth, photoHeight));
    }

    public CanvasEditLayout getEditLayout() {
        return mEditLayout;
    }

    public CanvasEditStage getEditStage() {
        return mEditStage;
    }

    public boolean isSelectedElement() {
        return mSelectedElement != null;
    }

    /**
     * Unlike hideImageBar, this removes the fragment. It also hides the container and re-enables
     * the title bar.
     */
    public void hidePhotoFragmentContainer() {
        if (mVisibleFragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(mVisibleFragment);
        transaction.commit();

        mFrameContainer.setVisibility(View.GONE);
        mEditTitleBar.setEnabled(true);
    }

    /**
     * Login failure with the save flag still calls saveDesign; without a login, that save ends as
     * a draft. After a login, the stage's design directory moves to the user only when the content
     * already belongs to that user id, and the flag is cleared after the save starts.
     */
    @Override
    public void onActivityEventReceive(int eventType, Intent intent) {
        switch (eventType) {
            case ReceiverAction.ACTION_USER_LOGIN_FAILED:
                if (LoginManager.RESULT_FLAG_SAVE_DESIGN == LoginManager.getInstance().getLoginResultFlag()) {
                    saveDesign();
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                }
                break;
            case ReceiverAction.ACTION_USER_LOGIN:
                // 登录后继续保存设计
                if (LoginManager.RESULT_FLAG_SAVE_DESIGN == LoginManager.getInstance().getLoginResultFlag()) {
                    EditContent editContent = EditManager.getInstance().getActiveEditContent();
                    EditContentItem editContentItem = editContent.itemList.get(mEditItemIndex);
                    if (mEditStage != null && editContent.userId == UserCache.getInstance().getUserId() && editContentItem != null) {
                        mEditStage.updateUserDesignDir(UserCache.getInstance().getUserId(), editContent.worksId, editContentItem.designId);
                    }
                    saveDesign();
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                }
                break;
            // Finished works open PersonalSpaceActivity on tab 0 and drafts on tab 1. Both events
            // also close the photo picker activities and finish this screen.
            case ReceiverAction.ACTION_SAVE_WORKS_FINISHED:
                long savedWorksId = intent.getLongExtra("EXTRA_WORKS_ID", 0);
                PersonalSpaceActivity.launchActivity(this, 0, savedWorksId);
                BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_PICKER_ACTIVITY);
                BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_PICKER_AND_IMPORT_ACTIVITY);
                if (!isFinishing()) {
                    finish();
                }
                break;
            case ReceiverAction.ACTION_SAVE_DRAFT_FINISHED:
                long draftWorksId = intent.getLongExtra("EXTRA_WORKS_ID", 0);
                PersonalSpaceActivity.launchActivity(this, 1, draftWorksId);
                BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_PICKER_ACTIVITY);
                BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_PICKER_AND_IMPORT_ACTIVITY);
                if (!isFinishing()) {
                    finish();
                }
                break;
            case ReceiverAction.ACTION_PHOTO_MATTING_COMPLETED:
                Bitmap bitmap = null;
                MattingResult result = MattingManager.getInstance().getMattingResultInfo();
                if (result != null && result.resultBitmap != null) {
                    // The matting result is used only when it has a non-empty crop area. A result
                    // without a bitmap, or a selection that is not a photo, is ignored.
                    if (result.cropArea != null && !result.cropArea.isEmpty()) {
                        bitmap = ImageUtil.getCropBitmap(result.resultBitmap, result.cropArea);
                    }
                }
                if (bitmap != null && mSelectedElement != null && CanvasEditElement.TYPE_ELEMENT_PHOTO == mSelectedElement.getElementType()) {
                    CanvasEditPhotoElement element = (CanvasEditPhotoElement) mSelectedElement;
                    if (element.getParentGroup() != null) {
                        element.setPhotoBitmap(bitmap, true, true);
                    } else {
                        String oldImageUri = ((CanvasPhotoContent) element.getContentData()).imageURI;
                        CanvasTransform oldTransform = element.getContentData().transform.clone();
                        float left = oldTransform.left;
                        float top = oldTransform.top;
                        float width = oldTransform.width * oldTransform.scaleX;
                        float height = oldTransform.height * oldTransform.scaleY;
                        CanvasTransform oldImageTransform = ((CanvasPhotoContent) element.getContentData()).imageTransform.clone();

                        // 抠图替换自动正中间填充
                        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                        if (width / height > ratio) {
                            float newWidth = height * ratio;
                            width = newWidth;
                            left += (oldTransform.width * oldTransform.scaleX - newWidth) / 2;
                        } else {
                            float newHeight = width / ratio;
                            height = newHeight;
                            top += (oldTransform.height * oldTransform.scaleY - newHeight) / 2;
                        }
                        // 使用抠图bitmap
                        element.setPhotoBitmap(bitmap, true, false);
                        // 根据变换关系缩放照片
                        element.setScale(width / oldTransform.width, height / oldTransform.height);
                        // 重设位置
                        element.setPosition(left, top);
                        // 重置图片内部变换
                        element.setPhotoImageTransform(0, 0, 0, 1);

                        // The move, the new image uri and the reset inner transform go into one
                        // combined undo step, so undoing the matting restores all three together.
                        List<CanvasEditRecord> recordList = new ArrayList<>();
                        // 照片元素变换记录
                        recordList.add(new CanvasEditTransformRecord(EditActivity.this, element, oldTransform, element.getContentData().transform.clone()));
                        // 照片uri变换记录
                        recordList.add(new CanvasEditModifyRecord(EditActivity.this, element, CanvasEditModifyRecord.TYPE_PHOTO_IMAGEURI, oldImageUri, ((CanvasPhotoContent) element.getContentData()).imageURI));
                        // 照片transform变换记录
                        recordList.add(new CanvasEditModifyRecord(EditActivity.this, element, CanvasEditModifyRecord.TYPE_PHOTO_IMAGETRANSFORM, oldImageTransform, ((CanvasPhotoContent) element.getContentData()).imageTransform.clone()));
                        // 添加到撤销栈中
                        if (mEditStage != null) {
                            mEditStage.appendEditRecord(new CanvasEditRecordCombination(EditActivity.this, recordList));
                        }
                    }
                    // 重置标记
                    element.setReplaceFlag(false);
                }
                break;
            case ReceiverAction.ACTION_USER_INFO_CHANGED:
                // After a change to VIP, the watermark buttons, the background watermark and every
                // element overlay are removed. Below Android 13, screenshots are allowed again by
                // clearing FLAG_SECURE. Otherwise the flag is set and the remove-watermark entries
                // come back.
                if (UserCache.getInstance().isVip()) {
                    mEditTitleBar.setEditRemoveWmkVisibility(false);
                    mEditBottomBar.setRemoveWatermarkVisibility(View.GONE);

                    // 普通水印，非组合水印
                    if (mEditStage != null) {
                        EditStageHelper.removeCustomWatermarkButton(mEditStage);
                        mEditStage.removeCustomTopView(EditStageHelper.getBgWatermarkView());

                        // 文字组合水印
                        if (mEditStage.getEditElemList() != null && !mEditStage.getEditElemList().isEmpty()) {
                            for (CanvasEditElement element : mEditStage.getEditElemList()) {
                                element.setCustomTopView(null);
                            }
                        }
                    }

                    // 开通会员后允许截屏
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                } else {
                    mEditTitleBar.setEditRemoveWmkVisibility(true);
                    mEditBottomBar.setRemoveWatermarkVisibility(View.VISIBLE);

                    // 禁止截屏
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Three results are handled here: the background transform, business info import and the
     * watermark photo. Each branch returns when it finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 调整背景框结果
        if (Const.REQUEST_CODE_PHOTO_TRANSFORM == requestCode) {
            if (RESULT_OK == resultCode) {
                float areaRatio = data.getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", 1);
                float transX = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0);
                float transY = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0);
                float scale = data.getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1);
                float rotate = data.getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0);

                // 背景框调整和画布比例保持一致
                if (Math.abs(areaRatio - (float) mEditStage.getStageWidth() / mEditStage.getStageHeight()) < 0.001f) {
                    // 设置调整信息
                    mEditStage.setBackgroundTransform(transX, transY, scale, scale, rotate, true);
                } else {
                    // 根据画布宽高计算出新的画布宽高
                    float newW = mEditStage.getStageHeight() * areaRatio;
                    float newH = mEditStage.getStageHeight();
                    // 新的画布宽度超出当前画布宽度
                    if (newW > mEditStage.getStageWidth()) {
                        newW = mEditStage.getStageWidth();
                        newH = mEditStage.getStageWidth() / areaRatio;
                    }
                    // 更新画布宽高
                    mEditStage.adjustSize(1, 100, (int) newW, (int) newH, true);
                    // 设置新的调整信息
                    mEditStage.setBackgroundTransform(transX, transY, scale, scale, rotate, false);
                }
            }
            return;
        }

        // 登录用户按检测信息校验替换文字和图片元素
        if (Const.REQUEST_CODE_REPLACE_BUSINESSIAL_INFO == requestCode) {
            if (RESULT_OK != resultCode) {
                return;
            }
            if (!UserCache.getInstance().isUserLogin()) {
                return;
            }

            DesignTemplateDetectInfo detectInfo = getCurrentDetectInfo();
            if (detectInfo == null) {
                return;
            }
            // Each text and photo element is checked against the detect info and replaced by
            // EditManager. The completion callbacks ignore their results.
            for (CanvasEditElement element : mEditStage.getEditElemList()) {
                if (CanvasEditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                    // 文本限制校验替换
                    EditManager.getInstance().checkAndReplaceTextElement((CanvasEditTextElement) element, detectInfo, new DesignCallback.OnComplete1<Boolean>() {
                        @Override
                        public void onComplete(Boolean aBoolean) {
                        }
                    });
                } else if (CanvasEditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                    // 图片限制校验替换
                    EditManager.getInstance().checkAndReplacePhotoElement((CanvasEditPhotoElement) element, detectInfo, mEditStage.getUserDesignRoot(), new DesignCallback.OnComplete1<Boolean>() {
                        @Override
                        public void onComplete(Boolean aBoolean) {
                        }
                    });
                }
            }

            UserBusinessInfo businessInfo = UserCache.getInstance().getBusinessInfo();
            // The apply report is sent once per user; the preference is turned off right after the
            // first report.
            if (businessInfo != null && PreferenceUtil.getBooleanByUser("PREF_NEED_REPORT_BUSINESS_APPLY_STATUS", true)) {
                reportApplyBusinessInfo(detectInfo, businessInfo);
                PreferenceUtil.putBooleanByUser("PREF_NEED_REPORT_BUSINESS_APPLY_STATUS", false);
            }

            return;
        }

        // 从相册选择水印图片
        if (Const.REQUEST_CODE_GET_PHOTO_FOR_WATERMARK == requestCode) {
            if (RESULT_OK != resultCode) {
                return;
            }
            ArrayList<String> selectedList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            String detailUri = "";
            if (selectedList != null && !selectedList.isEmpty()) {
                detailUri = selectedList.get(0);
            }
            if (TextUtils.isEmpty(detailUri) || !FileUtil.isFileExist(detailUri)) {
                ToastUtil.showShort(com.elrebex.base.R.string.image_not_exist);
                return;
            }
            // 移除水印图层
            if (mSelectedElementGroup != null && !((CanvasGroupContent) mSelectedElementGroup.getContentData()).memberSelectivity) {
                mEditStage.removeElement(mSelectedElementGroup);
            }
            EditStageHelper.addGroupElementForPhotoWmk(mEditStage, mEditStage.getEditLayout(), detailUri, "normal", 1, 0, 0, 0, ScreenUtil.dp2px(275));
        }
    }

    @Override
    public void onAddWatermarkFromPhoneAlbum() {
        PhotoPickerActivity.launchActivityForResult(this, Const.REQUEST_CODE_GET_PHOTO_FOR_WATERMARK, false, 1, "");
    }

    /**
     * The slider percentage becomes a 0–1 opacity; 50 becomes 0.5. The frame's other settings are
     * passed unchanged.
     */
    @Override
    public void onBGFrameOpacityChanged(int opacity) {
        CanvasBackground background = mEditStage.getCanvasModel().data.background;
        mEditStage.setBackgroundFrame(background.frame.mode, background.frame.uri, background.frame.stretchArea, background.frame.displayArea, background.frame.scaleX, opacity / 100f, false);
    }

    /**
     * The frame is applied even for users who are not VIP. A VIP-only frame for such a user opens
     * the VIP dialog and marks the background as VIP, which adds the background watermark on a
     * later page load.
     */
    @Override
    public void onBGFrameSelected(CanvasEffectStyle canvasEffectStyle, int vipInfo) {
        mEditStage.setBackgroundFrame(canvasEffectStyle, false);
        if (!UserCache.getInstance().isVip() && 0 != vipInfo) {
            // 提示
            StartUtil.startPersonalVipDialog(this, "", "");
            // 标记背景为VIP
            EditStageHelper.setBackgroundVipFlag(mEditStage, 1);
        } else {
            EditStageHelper.setBackgroundVipFlag(mEditStage, 0);
        }
    }

    /**
     * The slider value maps to the frame scale as width / 100 * 3, so 50 gives 1.5 and 100 gives
     * 3.
     */
    @Override
    public void onBGFrameWidthChanged(int width) {
        CanvasBackground canvasBackground = mEditStage.getCanvasModel().data.background;
        CanvasFrame canvasFrame = canvasBackground.frame;
        mEditStage.setBackgroundFrame(canvasFrame.mode, canvasFrame.uri, canvasFrame.stretchArea,
                canvasFrame.displayArea, width / 100f * 3f, canvasFrame.opacity, false);
    }

    @Override
    public void onColorReplace(int sourceColor, int targetColor, boolean lastChange) {
        if (mSelectedElement instanceof CanvasEditSvgElement) {
            CanvasEditSvgElement editSvgElement = (CanvasEditSvgElement) mSelectedElement;
            editSvgElement.replaceColor(sourceColor, targetColor, true);
        }
    }

    /**
     * Back closes one thing at a time, in this order: the photo fragment container, the select
     * photo window, the background bar and the crop popup (the crop is cancelled before
     * dismissing). When nothing is selected and the text bar is hidden, back runs the leave
     * confirmation; otherwise it resets to the bottom bar.
     */
    @Override
    public void onBackPressed() {
        if (mFrameContainer.getVisibility() == View.VISIBLE) {
            mFrameContainer.setVisibility(View.GONE);
            mScrollLayoutAdapter.restoreScrollLayout();
            unSelectAllPhotoEbView(null);
            return;
        }

        if (SelectPhotoPopupWindow.getInstance() != null && SelectPhotoPopupWindow.getInstance().isShowing()) {
            SelectPhotoPopupWindow.getInstance().dismiss();
            return;
        }

        if (mEditBgBar.getVisibility() == View.VISIBLE) {
            hideBgBar();
            return;
        }

        if (EditPhotoCropPopupWindow.Companion.getInstance() != null && EditPhotoCropPopupWindow.Companion.getInstance().isShowing()) {
            EditPhotoCropPopupWindow.Companion.getInstance().getElement().cancelCropPhoto();
            EditPhotoCropPopupWindow.Companion.getInstance().dismiss();
            return;
        }

        if (mSelectedElementGroup == null && mSelectedElement == null && !(mEditTextBar.getVisibility() == View.VISIBLE)) {
            handleBackConfirmLogic();
        } else {
            showBottomBar();
        }
    }

    public void onBgBarCloseClick() {
        hideBgBar();
    }

    /**
     * The background bar buttons map to selector pages: colour 0, gallery 2, photo 1.
     */
    public void onBgColorClick() {
        showBackgroundSelector(0);
    }

    public void onBgGalleryClick() {
        showBackgroundSelector(2);
    }

    public void onBgPhotoClick() {
        showBackgroundSelector(1);
    }

    /**
     * Function ids: 0 templates, 1 background, 2 gallery (Pixabay for foreign locales), 3 text, 4
     * stickers, 5 mark bar, 6 background transform, 7 frame, 8 watermark, 9 quick text.
     */
    @Override
    public void onBottomFunctionSelected(int function) {
        switch (function) {
            case 0:
                showTemplatePopupWindow();
                break;
            case 1:
                showBackgroundSelector(0);
                break;
            case 2:
                if (AppUtil.isForeignLocale()) {
                    showPixabayGalleryBar(0, mEditTitleBar, false);
                } else {
                    showGalleryBar(0, mEditTitleBar, false);
                }
                break;
            case 3:
                showEditQuickInputWindow();
                break;
            case 4:
                showStickyBar(0, mEditTitleBar, false);
                break;
            case 5:
                mEditMarkBar.setVisibility(View.VISIBLE);
                break;
            case 6: {
                // 仅 centerCrop 纹理背景支持变换
                CanvasBgView bgView = mEditStage.getBackground();
                // Only a centerCrop texture with a loaded bitmap can be transformed. Its current
                // offsets, scale and rotation, plus the canvas ratio, go to
                // PhotoTransformActivity, whose result arrives under REQUEST_CODE_PHOTO_TRANSFORM.
                if (bgView != null && TextUtils.equals(bgView.getTextureMode(), "centerCrop")
                        && bgView.getTextureBitmap() != null) {
                    float ratio = (float) mEditStage.getStageWidth() / mEditStage.getStageHeight();
                    PhotoTransformActivity.launchActivityForResult(this, Const.REQUEST_CODE_PHOTO_TRANSFORM, bgView.getTextureBitmap(), ratio,
                            bgView.getTextureTransX(), bgView.getTextureTransY(),
                            bgView.getTextureScaleX(), bgView.getTextureRotate(), true, 1);
                } else {
                    ToastUtil.showShort(R.string.background_not_supppoted_prompt);
                }
                break;
            }
            case 7:
                handleBGFrameStyle();
                break;
            case 8:
                handleWatermarkTemplate();
                break;
            case 9:
                showWordTemplateWindow("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBottomFunctionShrinkClick() {
        // A grid launch with more than one splice photo reopens the grid templates. Every other
        // case opens poster templates.
        int type;
        if (LAUNCH_BY_GRID_SPLICE == mLaunchType && mPhotoElementListForSplice != null && mPhotoElementListForSplice.size() > 1) {
            type = EditSpliceTemplateWndView.TYPE_GRID_SPLICE;
        } else {
            type = EditSpliceTemplateWndView.TYPE_POSTER_SPLICE;
        }
        showSpliceTemplateWndView(type);
    }

    /**
     * Entering the page overview saves the current page first, so its thumbnail is up to date.
     * Controls stay disabled until the save returns. A failed save keeps the canvas and re-enables
     * the title and expand controls. Leaving the overview re-enables everything at once.
     */
    @Override
    public void onBottomMultiPageClick() {
        if (mEditStage == null) {
            return;
        }
        mEditBottomBar.setMultiPageEnable(false);
        mSelectPageBtn.setEnabled(false);
        mEditBottomBar.setExpandViewEnable(false);
        mEditTitleBar.setEnabled(false);

        if (mEditMultiPageView.getVisibility() != View.VISIBLE) {
            ProgressUtils.showLoadingDialog(this, "", LoadingDialog.BG_MODE_BLACK);
            updateEditItemResource(new DesignCallback.OnComplete1<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    ProgressUtils.dismissLoadingDialog();
                    if (result) {
                        mEditLayout.setVisibility(View.GONE);
                        EditContent editContent = EditManager.getInstance().getActiveEditContent();
                        mContentItemListAdpater.setEditItemList(editContent.itemList);
                        mEditMultiPageView.setVisibility(View.VISIBLE);
                        mEditMultiPageView.scrollToPosition(mEditItemIndex);
                    } else {
                        mEditBottomBar.setExpandViewEnable(true);
                        mEditTitleBar.setEnabled(true);
                    }
                    mEditBottomBar.setMultiPageEnable(true);
                    mSelectPageBtn.setEnabled(true);
                }
            });
        } else {
            mEditMultiPageView.setVisibility(View.GONE);
            mEditTitleBar.setEnabled(true);
            mEditBottomBar.setExpandViewEnable(true);
            mEditBottomBar.setMultiPageEnable(true);
            mSelectPageBtn.setEnabled(true);
            mEditLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ebBgColor == id) {
            onBgColorClick();
        } else if (R.id.ebBgGallery == id) {
            onBgGalleryClick();
        } else if (R.id.ebBgPhoto == id) {
            onBgPhotoClick();
        } else if (R.id.ivBgBarDismiss == id) {
            onBgBarCloseClick();
        } else if (R.id.ebReplace == id) {
            onImageReplaceClick();
        } else if (R.id.ebFrame == id) {
            onImageFrameClick();
        } else if (R.id.ebShear == id) {
            onImageCropClick();
        } else if (R.id.ebMatting == id) {
            onImageMattingClick();
        } else if (R.id.ebFilter == id) {
            onImageFilterClick();
        } else if (R.id.ivImageBarDismiss == id) {
            onImageBarCloseClick();
        } else if (R.id.ebTransparency == id) {
            onTransparencyClick();
        } else if (R.id.btn_select_page == id) {
            onBottomMultiPageClick();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置未登录及非VIP用户，禁止截屏
        if (!UserCache.getInstance().isVip() && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_edit);
        mEditTitleBar = findViewById(R.id.editTitleBar);
        mEditBottomBar = findViewById(R.id.customv_edit_bottombar);
        mSelectPageBtn = findViewById(R.id.btn_select_page);

        mEditLayout = findViewById(R.id.customv_edit_layout);
        mEditSnapshotImgView = findViewById(R.id.imgv_edit_snapshot);
        mEditMultiPageView = findViewById(R.id.dsv_edit_multi_page);
        mEditImageBar = findViewById(R.id.edit_imagebar);
        mEditBgBar = findViewById(R.id.edit_bgbar);
        mEditTextBar = findViewById(R.id.customv_edit_textbar);
        mEditWatermarkBar = findViewById(R.id.customv_edit_watermarkbar);
        mEditSpliceTemplateWndView = findViewById(R.id.customv_edit_splice_template_wndview);
        mEditMarkBar = findViewById(R.id.customv_edit_markbar);
        mEditTransparencyBar = findViewById(R.id.edit_transparencybar);
        mFrameContainer = findViewById(R.id.frameContainer);
        mReplaceEb = findViewById(R.id.ebReplace);
        mFrameEb = findViewById(R.id.ebFrame);
        mFilterEb = findViewById(R.id.ebFilter);
        mTransparencyEb = findViewById(R.id.ebTransparency);
        mColorEb = findViewById(R.id.ebColor);
        mCropImageEb = findViewById(R.id.ebShear);
        mMattingEb = findViewById(R.id.ebMatting);

        findViewById(R.id.ebBgColor).setOnClickListener(this);
        findViewById(R.id.ebBgGallery).setOnClickListener(this);
        findViewById(R.id.ebBgPhoto).setOnClickListener(this);
        findViewById(R.id.ivBgBarDismiss).setOnClickListener(this);
        findViewById(R.id.ivImageBarDismiss).setOnClickListener(this);

        mReplaceEb.setOnClickListener(this);
        mFrameEb.setOnClickListener(this);
        mCropImageEb.setOnClickListener(this);
        mMattingEb.setOnClickListener(this);
        mFilterEb.setOnClickListener(this);
        mTransparencyEb.setOnClickListener(this);
        mSelectPageBtn.setOnClickListener(this);

        // Saved state takes priority over the intent, so a recreated activity keeps the launch
        // type, root path and delete flag it started with.
        if (savedInstanceState != null) {
            mLaunchType = savedInstanceState.getInt("EXTRA_LAUNCH_TYPE", 0);
            mEditRootPath = savedInstanceState.getString("EXTRA_ROOT_PATH");
            if (TextUtils.isEmpty(mEditRootPath)) {
                mEditRootPath = Const.DESIGN_DATA_EDIT_PATH;
            }

            mIsDeleteDatasWithBack = savedInstanceState.getBoolean("EXTRA_DEL_DATAS_WITH_BACK", false);
        } else {
            Intent intent = getIntent();
            if (null != intent) {
                mLaunchType = intent.getIntExtra("EXTRA_LAUNCH_TYPE", 0);
                mEditRootPath = intent.getStringExtra("EXTRA_ROOT_PATH");
                if (TextUtils.isEmpty(mEditRootPath)) {
                    mEditRootPath = Const.DESIGN_DATA_EDIT_PATH;
                }

                mIsDeleteDatasWithBack = intent.getBooleanExtra("EXTRA_DEL_DATAS_WITH_BACK", false);
            }
        }
        mAlreadyShowBusinessImportWindow = false;

        //配置多页预览
        mContentItemListAdpater = new EditContentItemListAdapter();
        mContentItemListAdpater.setOnEditItemListener(this);
        mEditMultiPageView.setAdapter(mContentItemListAdpater);
        // Pages scale from 0.8 at the sides to 1 in the centre, with 3 pages kept off screen. The
        // page number shown is the 0-based position plus 1.
        mEditMultiPageView.setItemTransformer(new ScaleTransformer.Builder().setMaxScale(1f).setMinScale(0.8f).build());
        mEditMultiPageView.setOverScrollEnabled(false);
        mEditMultiPageView.setOffscreenItems(3);
        mEditMultiPageView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int i) {
                if (null != mEditBottomBar) {
                    mEditBottomBar.setMulitPageNumber(i + 1);
                }
                mSelectPageBtn.setText(String.valueOf(i + 1));
            }
        });

        //顶部编辑条
        mEditTitleBar.setOnBackBtnClickListener(() -> onTitleBackClick());
        mEditTitleBar.setOnEditBtnClickListener(this);
        mEditTitleBar.setOnRightTextViewOnClickListener(view -> onTitleSaveClick(view));
        mEditTitleBar.setEditRemoveWmkVisibility(!UserCache.getInstance().isVip());

        //底部工具条
        mEditBottomBar.setOnEditBottomBarListener(this);
        mEditBottomBar.setRemoveWatermarkVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);

        EditContent editContent = EditManager.getInstance().getActiveEditContent();
        // With one page or none, the page overview controls are hidden.
        if (null == editContent || null == editContent.itemList || editContent.itemList.size() <= 1) {
            mEditBottomBar.setMulitPageVisibility(View.GONE);
            mSelectPageBtn.setVisibility(View.GONE);
        }

        //文字编辑条
        mEditTextBar.setParentActivity(this);
        mEditTextBar.setOnEditViewHideListener(() -> onEditTextBarHidden());
        mEditTextBar.setOnInterceptEditListener(new TextEditView.OnInterceptEditListener() {
            @Override
            public boolean onInterceptTextEdit() {
                DesignTemplateDetectInfo info = getCurrentDetectInfo();
                // 登录后且元素可替换时提示导入
                if (UserCache.getInstance().isUserLogin() && EditManager.getInstance().checkEditElementReplaceability(mSelectedElement, info)) {
                    checkAndShowBusinessialImportWindow();
                }
                return false;
            }
        });
        mEditTextBar.setOnVisibilityListener(new TextEditView.OnVisibilityListener() {
            @Override
            public void onVisibility(int visible) {
                // Hiding the bar closes the keyboard height provider after 100 ms and switches
                // back to adjustPan. Showing the bar starts a provider, if there is none yet, and
                // uses adjustNothing so that only the text bar moves with the keyboard.
                if (visible == View.GONE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != keyboardHeightProvider) {
                                keyboardHeightProvider.close();
                                keyboardHeightProvider.setKeyboardHeightObserver(null);
                                keyboardHeightProvider = null;
                            }
                        }
                    }, 100);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                } else if (visible == View.VISIBLE) {
                    //增加软键盘回调监听
                    if (null == keyboardHeightProvider) {
                        keyboardHeightProvider = new KeyboardHeightProvider(EditActivity.this);
                        keyboardHeightProvider.start();
                        keyboardHeightProvider.setKeyboardHeightObserver(EditActivity.this);
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            }
        });

        //打标水印条
        mEditWatermarkBar.setParentActivity(this);

        mEditMarkBar.setOnAddMarkListener(new MarkToolView.MarkListener() {
            @Override
            public void onSelectedSticky() {
                showStickyBar(0, mEditStage.getEditLayout(), false);
            }

            @Override
            public void onSelectedTextMark() {
                showWordTemplateWindow("标记便签");
            }
        });

        // Runs last, after every view and listener is bound, because building the stage leads to
        // callbacks that use the title bar, the bottom bar and the mark bar.
        setEditItemIndex(0);
    }

    /**
     * The keyboard provider is closed and unhooked before the effect manager and the splice photo
     * list are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != keyboardHeightProvider) {
            keyboardHeightProvider.close();
            keyboardHeightProvider.setKeyboardHeightObserver(null);
            keyboardHeightProvider = null;
        }
        //释放编辑效果管理器
        mEditEffectManager.release();
        EditManager.getInstance().clearSplicePhotoList();
    }

    @Override
    public void onEditBackgroundClicked(CanvasBackground background) {
        //打开背景编辑窗口
        showBgBar();
    }

    /**
     * Delete and copy act on the group first, then the single element, then the box selection.
     */
    @Override
    public void onEditBtnClick(View view, int btnType) {
        switch (btnType) {
            case 0: // 撤销
                if (null != mEditStage) {
                    mEditStage.undoEdit();
                }
                break;
            case 1: // 重做
                if (null != mEditStage) {
                    mEditStage.redoEdit();
                }
                break;
            case 2: // 删除
                if (null != mEditStage) {
                    if (null != mSelectedElementGroup) {
                        mEditStage.removeElement(mSelectedElementGroup);
                    } else if (null != mSelectedElement) {
                        mEditStage.removeElement(mSelectedElement);
                    } else if (mBoxedElementList != null && !mBoxedElementList.isEmpty()) {
                        mEditStage.removeElementList(mBoxedElementList);
                    }
                }
                showBottomBar();
                break;
            case 4: // 复制
                if (null != mEditStage && null != view) {
                    final EditCopyWindow editCopyWindow = new EditCopyWindow(this, this);
                    // Centres the copy window under the button, minus the edit_copy_wnd_xoffset
                    // dimension.
                    int xOffset = (int) (view.getWidth() / 2 - getResources()
                            .getDimension(R.dimen.edit_copy_wnd_xoffset));
                    editCopyWindow.showAsDropDown(view, xOffset, 0);
                    editCopyWindow.setOnEditCopyListener(new EditCopyWindow.OnEditCopyListener() {
                        @Override
                        public void onCopyToCurrentPage() {
                            List<CanvasEditElement> copyElements = new ArrayList<>();
                            if (null != mSelectedElementGroup) {
                                copyElements.add(mEditStage.copyElement(mSelectedElementGroup));
                            } else if (null != mSelectedElement) {
                                copyElements.add(mEditStage.copyElement(mSelectedElement));
                            } else if (mBoxedElementList != null && !mBoxedElementList.isEmpty()) {
                                copyElements = mEditStage.copyElementList(mBoxedElementList);
                            }
                            // copyElement gives null for an element it can't copy, such as a mark.
                            copyElements.remove(null);
                            if (copyElements != null && !copyElements.isEmpty()) {
                                for (CanvasEditElement copyElement : copyElements) {
                                    //复制后的元素的vip标识
                                    int vipFlag = EditStageHelper.getVipFlagFromCustomData(copyElement.getCustomData());
                                    if (!UserCache.getInstance().isVip() && vipFlag != 0) {
                                        VipWatermarkView watermarkView = new VipWatermarkView(EditActivity.this,
                                                R.drawable.bg_watermark2);
                                        copyElement.setCustomTopView(watermarkView);
                                    }
                                }
                            }
                            editCopyWindow.dismiss();
                        }

                        @Override
                        public void onCopyToOtherPage() {
                            // Copying to another page is VIP-only. Originals are written to a
                            // cache path, and the paste guide appears only once per user, after
                            // the first successful copy.
                            if (!UserCache.getInstance().isVip()) {
                                StartUtil.startVipActivity(EditActivity.this, "vippage_copy_element_to_other");
                            } else {
                                List<CanvasEditElement> copyElements = new ArrayList<>();
                                if (null != mSelectedElementGroup) {
                                    copyElements.add(mSelectedElementGroup);
                                } else if (null != mSelectedElement) {
                                    copyElements.add(mSelectedElement);
                                } else if (mBoxedElementList != null && !mBoxedElementList.isEmpty()) {
                                    copyElements.addAll(mBoxedElementList);
                                }
                                if (!copyElements.isEmpty()) {
                                    ProgressUtils.showLoadingDialog(EditActivity.this, "复制中", LoadingDialog.BG_MODE_BLACK);
                                    EditManager.getInstance().copyEditElementsToCachePath(copyElements, new DesignCallback.OnComplete1<Boolean>() {
                                        @Override
                                        public void onComplete(Boolean parms) {
                                            ProgressUtils.dismissLoadingDialog();
                                            if (parms && PreferenceUtil.getBooleanByUser("PREF_SHOW_ELEMENT_PASTE_GUIDE", true)
                                                    && getWindow() != null && getWindow().getDecorView() != null) {
                                                PasteGuideWindow guideWindow = new PasteGuideWindow(EditActivity.this);
                                                guideWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                                                PreferenceUtil.putBooleanByUser("PREF_SHOW_ELEMENT_PASTE_GUIDE", false);
                                            }
                                            ToastUtil.showShort(parms ? R.string.copy_succeed : R.string.copy_failed);
                                        }
                                    });
                                }
                            }
                            editCopyWindow.dismiss();
                        }
                    });
                }
                break;
            case 5: // 图层
                EditLayerPopupWindow editLayerPopupWindow = new EditLayerPopupWindow(this, mEditStage);
                editLayerPopupWindow.setCanvasElement(null != mSelectedElementGroup ? mSelectedElementGroup :
                        mSelectedElement);
                int popWidth = getResources().getDimensionPixelOffset(R.dimen.edit_layer_popup_width);
                View layerView = mEditTitleBar.findViewById(R.id.editLayer);
                // Centres the layer popup under a 30 dp button: half the popup width minus 15 dp.
                int wOffset = popWidth / 2 - ScreenUtil.dp2px(30) / 2;
                editLayerPopupWindow.showAsDropDown(layerView, -wOffset, 0);
                break;
            case 6: // 裁剪
                if (null != mEditStage) {
                    CropPopupWindow appCropPopupWindow = new CropPopupWindow(this) ;
                    SelectPhotoPopupWindow selectWnd = SelectPhotoPopupWindow.getInstance();
                    if (null != selectWnd) {
                        // The crop source follows the selector's last choice: type 2 is a URL and
                        // type 1 a local path. Anything else crops the current background texture,
                        // read from the page's design folder when the file exists and from the
                        // image URL prefix otherwise. A missing background or texture uri returns
                        // without opening the window.
                        final int selectedType = selectWnd.getSelectedType();
                        switch (selectedType) {
                            case 2: // 网络图片
                                appCropPopupWindow.setImageUrl(selectWnd.getSelectedUrl(), mEditStage.getStageWidth(), mEditStage.getStageHeight());
                                break;
                            case 1: // 本地图片
                                appCropPopupWindow.setImagePath(selectWnd.getSelectedPath(), mEditStage.getStageWidth(), mEditStage.getStageHeight());
                                break;
                            default:
                                // 裁减背景图
                                CanvasBackground background = mEditStage.getCanvasModel().data.background;
                                if (null == background) {
                                    return;
                                }
                                String backgroundUri = background.texture.uri;
                                if (TextUtils.isEmpty(backgroundUri)) {
                                    return;
                                }
                                EditContent editContent = EditManager.getInstance().getActiveEditContent();
                                EditContentItem editContentItem = editContent.itemList.get(mEditItemIndex);
                                String backgroundPath = PathUtil.getDesignConcretePath(mEditRootPath, UserCache.getInstance().getUserId(),
                                        editContent.worksId, editContentItem.designId);
                                backgroundPath = backgroundPath + backgroundUri;
                                if (!(new File(backgroundPath)).exists()) {
                                    String imageUrlPrefix = mEditStage.getImageUrlPrefix();
                                    backgroundPath = UrlUtil.convertURIToPath(imageUrlPrefix, backgroundUri);
                                    appCropPopupWindow.setImageUrl(backgroundPath, mEditStage.getStageWidth(), mEditStage.getStageHeight());
                                } else {
                                    appCropPopupWindow.setImagePath(backgroundPath, mEditStage.getStageWidth(), mEditStage.getStageHeight());
                                }
                                break;
                        }
                    }

                    appCropPopupWindow.show(mEditLayout);
                    appCropPopupWindow.setOnCropImageCompleteListener((cropPath, rotate, left, top, scale) ->
                            applyCroppedBackgroundPhoto(cropPath, rotate, left, top, scale)
                    );
                }
                break;
            case 8: // vip
                StartUtil.startVipActivity(this, "vippage_edit_title_bar");
                break;
            case 9: // 粘贴
                if(null != mEditStage) {
                    EditManager.getInstance().pasteEditElementsFromCachePath();
                }
                break;
            case 10: // 框选
                if (null != mEditStage) {
                    mEditStage.showBoxSelectView();
                }
                break;
            case 11: // 调整尺寸
                DesignSizeSelectionDialog.showDialog(getSupportFragmentManager(), 1);
                break;
            case 12: // 取消组合
                // Ungrouping keeps the VIP flag on every former member for users who are not VIP,
                // so the parts still carry watermarks.
                if (null != mEditStage && null != mSelectedElementGroup) {
                    String customInfo = mSelectedElementGroup.getCustomData();
                    List<CanvasEditElement> elementList = mEditStage.cancelElementGroup(mSelectedElementGroup);
                    //获取复合元素的vip类型
                    int vipFlag = EditStageHelper.getVipFlagFromCustomData(customInfo);
                    //拆分元素依然是vip元素
                    if (!UserCache.getInstance().isVip() && vipFlag != 0 && null != elementList) {
                        for (CanvasEditElement element : elementList) {
                            EditStageHelper.setElementVipFlag(element, 1);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The stage is rebuilt only when a different page is picked. The overview always closes and
     * the canvas returns.
     */
    @Override
    public void onEditContentItemClick(EditContentItem contentItem, int position) {
        //隐藏多页编辑界面, 显示正常界面
        if (mEditItemIndex != position) {
            setEditItemIndex(position);
        }
        mEditMultiPageView.setVisibility(View.GONE);
        mEditTitleBar.setEnabled(true);
        mEditBottomBar.setExpandViewEnable(true);
        mEditBottomBar.setMultiPageEnable(true);
        mSelectPageBtn.setEnabled(true);
        mEditLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ignored while mStatus is 1. The title shows the box-selected splice state only in splice
     * launches when the box contains at least one splice photo. The common close window gives the
     * user a way back to the bottom bar.
     */
    @Override
    public void onEditElementBoxSelected(List<CanvasEditElement> selectedElementList) {
        if (mStatus == 1) {
            return;
        }
        mScrollLayoutAdapter.restoreScrollLayout();
        mBoxedElementList = selectedElementList;
        mSelectedElement = null;
        mSelectedElementGroup = null;
        if (mBoxedElementList != null && !mBoxedElementList.isEmpty()) {
            boolean isSpiceWithElement = false;
            if (mPhotoElementListForSplice != null && !mPhotoElementListForSplice.isEmpty()) {
                for (CanvasEditElement element : mBoxedElementList) {
                    if (mPhotoElementListForSplice.contains(element)) {
                        isSpiceWithElement = true;
                        break;
                    }
                }
            }
            if ((LAUNCH_BY_GRID_SPLICE == mLaunchType ||
                    LAUNCH_BY_POSTER_SPLICE == mLaunchType) && isSpiceWithElement) {
                mEditTitleBar.setElementsBoxSelectedState(true);
            } else {
                mEditTitleBar.setElementsBoxSelectedState(false);
            }
        }
        mScrollLayoutAdapter.setSelectedElement(mEditStage, mSelectedElement,
                mSelectedElementGroup, mEditStage.getEditLayout());
        showEditCommonCloseWindow();
    }

    /**
     * Types follow the stage's element codes: 1 photo, 3 text, 2 sticker, 10 group. Grid splice
     * cells and photos still waiting for replacement ignore double clicks. A photo whose custom
     * data marks it as a sticker opens the sticker bar in replace mode instead of the photo bar.
     */
    @Override
    public void onEditElementDoubleClicked(int type, CanvasEditElement element) {
        if (1 == type) { // 照片元素
            if (LAUNCH_BY_GRID_SPLICE == mLaunchType) {
                //在拼图编辑模式不响应功能
                if (null != mPhotoElementListForSplice && mPhotoElementListForSplice.contains(element)) {
                    return;
                }
            }
            CanvasEditPhotoElement photoElement = (CanvasEditPhotoElement) element;
            if (photoElement.getReplaceFlag()) {
                return;
            }
            //判断是否是贴纸元素
            String customData = photoElement.getCustomData();
            if (!TextUtils.isEmpty(customData)) {
                EditElementCustomData editElementCustomData = EditElementCustomData.create(customData);
                if (editElementCustomData.isSticky()) {
                    final EditElementCustomData.PhotoEffectInfo photoEffectInfo =
                            (EditElementCustomData.PhotoEffectInfo) editElementCustomData.getData();
                    showStickyBar(photoEffectInfo != null ? photoEffectInfo.getStickyTagId() : 0,
                            mEditStage.getEditLayout(), true);
                    return;
                }
            }
            //双击照片元素，弹出照片替换面板
            showPhotoEditBar();
            showSelectPhotoFragment();
            mScrollLayoutAdapter.scrollLayoutAdaptPopupWindow();
            mReplaceEb.setSelected(true);
        } else if (3 == type) { // 文本元素
            // A text element reacts only when the text bar is visible and its state is not 0.
            if (mEditTextBar.getState() != 0) {
                if (mEditTextBar.getVisibility() == View.VISIBLE) {
                    showTextEditBar();
                    CanvasEditTextElement textElement =
                            (CanvasEditTextElement) mSelectedElement;
                    mEditTextBar.setCanvasEditTextElement(mEditStage,
                            mScrollLayoutAdapter, textElement);
                    mEditTextBar.initAndDownloadTypeface();
                }
            }
        } else if (2 == type) { // 贴纸元素
            String customData = element.getCustomData();
            long stickyTagId = 0;
            if (!TextUtils.isEmpty(customData)) {
                EditElementCustomData editElementCustomData = EditElementCustomData.create(customData);
                EditElementCustomData.StickyInfo stickyInfo =
                        (EditElementCustomData.StickyInfo) editElementCustomData.getData();
                if (stickyInfo != null) {
                    stickyTagId = stickyInfo.getStickyTagId();
                }
            }
            showStickyBar(stickyTagId, mEditStage.getEditLayout(), true);
        } else if (10 == type) { // 组合元素
            //双击组合元素，若组合成员不可单独选中，则显示水印编辑面板
            CanvasEditElementGroup selectedElementGroup = (CanvasEditElementGroup) element;
            if (null != selectedElementGroup) {
                CanvasGroupContent content = (CanvasGroupContent) selectedElementGroup.getContentData();
                if (!content.memberSelectivity) {
                    int tabIndex = WatermarkEditManager.getInstance().supportEditContent() ? 1 : 2;
                    showWatermarkEditBar(tabIndex);
                }
            }
        }
    }

    /**
     * Groups take the group path with no member, so handleSelectedElement gets editType -1. Any
     * selection also hides the mark bar.
     */
    @Override
    public void onEditElementSelected(int type, CanvasEditElement element) {
        if (element instanceof CanvasEditElementGroup) {
            onEditGroupMemberSelected((CanvasEditElementGroup) element, 0, null);
        } else {
            handleSelectedElement(type, element, null);
        }
        mEditMarkBar.setVisibility(View.GONE);
    }

    @Override
    public void onEditGroupMemberDoubleClicked(CanvasEditElementGroup elementGroup, int type, CanvasEditElement element) {
        if (null != element) {
            onEditElementDoubleClicked(type, element);
        }
    }

    @Override
    public void onEditGroupMemberSelected(CanvasEditElementGroup elementGroup, int type, CanvasEditElement element) {
        handleSelectedElement(null != element ? type : -1, element, elementGroup);
    }

    /**
     * Launch-specific setup runs here because the elements exist only after the stage finishes
     * loading. Normal launches read splice info from the page's splice file. Splice launches take
     * it from EditManager's splice photo list, post the template panel, and give every splice
     * photo its handle rules and a small grid frame.
     */
    @Override
    public void onEditLayoutInitCompleted() {
        if (null != mEditTitleBar) {
            mEditTitleBar.setElementSelectedState(
                    0, false,
                    LAUNCH_BY_GRID_SPLICE == mLaunchType,
                    LAUNCH_BY_GRID_SPLICE == mLaunchType
                            || LAUNCH_BY_POSTER_SPLICE == mLaunchType);
        }

        if (LAUNCH_BY_NORMAL == mLaunchType) {
            // 自动拼图拼接图列表
            List<DesignDetectItem> spliceList = getCurrentSpliceInfo();
            if (null != spliceList && !spliceList.isEmpty()) {
                mPhotoElementListForSplice = getPhotoElementListBySpliceInfo(spliceList);
            }
            checkAndUpdatePhotoElementReplaceFlag(mPhotoElementListForSplice);
            // 首次进入制作页的引导
            if (PreferenceUtil.getBoolean("PREF_SHOW_EDIT_COMMON_GUIDE", true)) {
                EditGuideWindow editGuideWindow = new EditGuideWindow(this);
                editGuideWindow.setGuideMode(EditGuideWindow.GUIDE_MODE_COMMON);
                editGuideWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                PreferenceUtil.putBoolean("PREF_SHOW_EDIT_COMMON_GUIDE", false);
            }
        } else if (LAUNCH_BY_MARK == mLaunchType) {
            mEditMarkBar.setVisibility(View.VISIBLE);
        } else if (LAUNCH_BY_STICKER == mLaunchType) {
            showStickyBar(0, mEditTitleBar, false);
        } else if (LAUNCH_BY_WATERMARK == mLaunchType) {
            handleWatermarkTemplate();
        } else if (LAUNCH_BY_FRAME == mLaunchType) {
            handleBGFrameStyle();
        } else if (LAUNCH_BY_TEXT == mLaunchType) {
            showEditQuickInputWindow();
        } else if (LAUNCH_BY_GRID_SPLICE == mLaunchType
                || LAUNCH_BY_POSTER_SPLICE == mLaunchType) {
            mPhotoElementListForSplice = getPhotoElementListBySpliceInfo(EditManager.getInstance().getSplicePhotoList());
            if (null != mPhotoElementListForSplice && !mPhotoElementListForSplice.isEmpty()) {
                mEditLayout.post(() -> showInitialSpliceTemplate());

                // 更新每一个图片元素的操作权限与网格边框
                for (CanvasEditPhotoElement editPhotoElement : mPhotoElementListForSplice) {
                    updateSpliceElementOperate(editPhotoElement);
                    updateSpliceElementGridFrame(editPhotoElement, EditSpliceTemplateWndView.GRID_FRAME_SMALL);
                }

                // 首次进入拼图编辑页的引导
                boolean isFirstInSpliceEditPage = PreferenceUtil.getBoolean("PREF_SHOW_EDIT_SPLICE_GUIDE", true);
                if (mPhotoElementListForSplice.size() > 1 && isFirstInSpliceEditPage) {
                    EditGuideWindow editGuideWindow = new EditGuideWindow(this);
                    editGuideWindow.setGuideMode(EditGuideWindow.GUIDE_MODE_SPLICE);
                    editGuideWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    PreferenceUtil.putBoolean("PREF_SHOW_EDIT_SPLICE_GUIDE", false);
                }
            }
        }
    }

    @Override
    public void onEditRedoEnabled(boolean enabled) {
        mEditTitleBar.canRedo(enabled);
    }

    @Override
    public void onEditTextSizeChanged(CanvasEditTextElement textElement, float textSize) {
        // 当改变的的文本元素和当前选中文本元素相同时，才进行处理
        if (textElement == mSelectedElement) {
            mEditTextBar.setTextSize(textSize);
        }
    }

    /**
     * Every change in undo availability also starts an autosave of the current page.
     */
    @Override
    public void onEditUndoEnabled(boolean enabled) {
        mEditTitleBar.canUndo(enabled);
        autoSaveEditItemResource(null);
    }

    @Override
    public void onGridSpliceFrameChanged(int gridFrame) {
        if (LAUNCH_BY_GRID_SPLICE == mLaunchType) {
            if (null != mPhotoElementListForSplice && !mPhotoElementListForSplice.isEmpty()) {
                for (CanvasEditPhotoElement editPhotoElement : mPhotoElementListForSplice) {
                    updateSpliceElementGridFrame(editPhotoElement, gridFrame);
                }
            }
        }
    }

    /**
     * A pending crop is confirmed before the bar closes, so closing keeps the crop instead of
     * discarding it.
     */
    public void onImageBarCloseClick() {
        // 是否需要对已有裁剪状态进行保存
        if (mSelectedElement != null && CanvasEditElement.TYPE_ELEMENT_PHOTO == mSelectedElement.getElementType()) {
            ((CanvasEditPhotoElement) mSelectedElement).confirmCropPhoto();
        }
        showBottomBar();
        mScrollLayoutAdapter.restoreScrollLayout();
        mEditTitleBar.setEnabled(true);
    }

    /**
     * Any earlier crop is confirmed before cropping starts. The layout shift is 197 dp scaled by
     * screen width over 375 dp on wider screens. Example: at 3x density, 1440 px wide gives 591 *
     * 1440 / 1125 = 756.48, cast to 756.
     */
    public void onImageCropClick() {
        if (mSelectedElement == null || mSelectedElement.getElementType() != CanvasEditElement.TYPE_ELEMENT_PHOTO) {
            return;
        }
        if (mCropImageEb.isSelected()) {
            return;
        }

        unSelectAllPhotoEbView(mCropImageEb);
        hidePhotoFragmentContainer();

        mCropImageEb.setSelected(true);

        // 首先保存原来的裁剪状态，然后继续裁剪
        ((CanvasEditPhotoElement) mSelectedElement).confirmCropPhoto();
        ((CanvasEditPhotoElement) mSelectedElement).readyToCropPhoto(true);

        showPhotoTransformFragment();

        // 进入裁剪状态
        mStatus = 1;
        // 初始值
        float cropImageBarH = ScreenUtil.dp2px(197.0f);
        float cropImageBarH_bigPadding = cropImageBarH;
        int screenWidthPx = ScreenUtil.getScreenWidthPx(this);
        if (screenWidthPx > ScreenUtil.dp2px(375.0f)) {
            cropImageBarH_bigPadding *= 1.0f * screenWidthPx / ScreenUtil.dp2px(375.0f);
        }
        mScrollLayoutAdapter.scrollLayoutAdaptPopupWindow((int) cropImageBarH_bigPadding);
    }

    public void onImageFilterClick() {
        if (mFilterEb.isSelected()) {
            return;
        }

        unSelectAllPhotoEbView(mFilterEb);
        hidePhotoFragmentContainer();

        mFilterEb.setSelected(true);
        showFilterFragment();
        mScrollLayoutAdapter.scrollLayoutAdaptPopupWindow();
    }

    /**
     * Opening the frame tools cancels any pending crop and leaves state 1.
     */
    public void onImageFrameClick() {
        if (mSelectedElement == null || mSelectedElement.getElementType() != CanvasEditElement.TYPE_ELEMENT_PHOTO) {
            return;
        }
        if (mFrameEb.isSelected()) {
            return;
        }

        unSelectAllPhotoEbView(mFrameEb);
        hidePhotoFragmentContainer();
        mFrameEb.setSelected(true);

        PhotoStyleFragment fragment = new PhotoStyleFragment();
        fragment.attachEditStageAndElement(mEditStage, (CanvasEditPhotoElement) mSelectedElement);
        showPhotoEditFragment(fragment);

        mScrollLayoutAdapter.scrollLayoutAdaptPopupWindow();
        ((CanvasEditPhotoElement) mSelectedElement).cancelCropPhoto();
        mStatus = 0;
    }

    /**
     * The current photo bitmap goes to matting with request 101. The result comes back through the
     * broadcast, not through onActivityResult.
     */
    public void onImageMattingClick() {
        if (mSelectedElement == null || mSelectedElement.getElementType() != CanvasEditElement.TYPE_ELEMENT_PHOTO) {
            return;
        }
        unSelectAllPhotoEbView(mMattingEb);
        hidePhotoFragmentContainer();
        mScrollLayoutAdapter.restoreScrollLayout();

        ((CanvasEditPhotoElement) mSelectedElement).cancelCropPhoto();
        mStatus = 0;

        // 进行抠图跳转
        Bitmap bitmap = ((CanvasEditPhotoElement) mSelectedElement).getPhotoBitmap();
        if (bitmap != null) {
            String extension = StringUtil.getExtensionName(((CanvasPhotoContent) mSelectedElement.getContentData()).imageURI);
            PhotoMattingActivity.launchActivity(EditActivity.this, bitmap, TextUtils.equals(extension, "png"), 1, 101);
        }
    }

    /**
     * Sticker-type photos are replaced through the sticker bar. Otherwise the replace fragment
     * opens 250 ms after the layout shift starts.
     */
    public void onImageReplaceClick() {
        if (mSelectedElement == null || mSelectedElement.getElementType() != CanvasEditElement.TYPE_ELEMENT_PHOTO) {
            return;
        }
        if (mReplaceEb.isSelected()) {
            return;
        }

        unSelectAllPhotoEbView(mReplaceEb);
        hidePhotoFragmentContainer();

        String customData = mSelectedElement.getCustomData();
        if (!TextUtils.isEmpty(customData) && EditElementCustomData.create(customData).isSticky()) {
            showStickyBar(0, mEditStage.getEditLayout(), true);
            return;
        }
        mReplaceEb.setSelected(true);

        mScrollLayoutAdapter.scrollLayoutAdaptPopupWindow();
        mEditStage.getEditLayout().postDelayed(() -> onImageReplaceDelayEnded(), 250);
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        if (height > 0) {
            int deltaHeight = height - keyboardUnderHeight;
            mEditTextBar.keyBoardShow(deltaHeight);
        } else {
            keyboardUnderHeight = height;
            mEditTextBar.keyBoardHide();
        }
    }

    /**
     * Only the album save request resumes work here. A read-permission grant does not reopen the
     * selector, so the user has to tap again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean granted = PermissionUtil.checkPermissionsGrantResults(permissions, grantResults);

        if (Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM == requestCode && granted) {
            saveDesignToAlbum();
        }
    }

    /**
     * Returning from login, VIP or matting screens clears a loading dialog or a disabled title bar
     * left behind when leaving.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ProgressUtils.dismissLoadingDialog();
        mEditTitleBar.setEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("EXTRA_LAUNCH_TYPE", mLaunchType);
        outState.putString("EXTRA_ROOT_PATH", mEditRootPath);
        outState.putBoolean("EXTRA_DEL_DATAS_WITH_BACK", mIsDeleteDatasWithBack);
    }

    /**
     * Replacing with an http URL sets the uri directly and keeps the replace flag. Local files
     * needing matting go to the matting screen; other local files are applied and the flag is
     * cleared. The splice path is updated in every replace branch, even before matting ends.
     * Without replace, a new photo element is added.
     */
    @Override
    public void onSelectOnePhoto(String photoPath, final int clipWidth, final int clipHeight, boolean replaceSelected) {
        if (replaceSelected) {
            if (mSelectedElement != null) {
                final CanvasEditPhotoElement photoElement = (CanvasEditPhotoElement) mSelectedElement;
                if (photoPath.startsWith("http")) {
                    photoElement.setPhotoURI(photoPath, true);
                } else {
                    // 需要抠图的图片元素先进入抠图页
                    boolean matting = EditStageHelper.getMattingFlagFromCustomData(photoElement.getCustomData()) == 1;
                    if (matting) {
                        Bitmap bitmap = FunctionManager.getInstance().preprocessPhoto(photoPath);
                        if (bitmap != null) {
                            String extension = StringUtil.getExtensionName(photoPath);
                            PhotoMattingActivity.launchActivity(this, bitmap, TextUtils.equals(extension, "png"), 1, 101);
                        }
                    } else {
                        // 设置图片元素路径
                        EditStageHelper.setPhotoElementPath(photoElement, photoPath);
                        photoElement.setReplaceFlag(false);
                    }
                }
                EditManager.getInstance().updateSplicePhotoPath(photoElement.getName(), photoPath);
            }
        } else {
            if (mEditStage != null && mEditStage.getEditLayout() != null) {
                EditStageHelper.addPhotoElement(mEditStage, mEditStage.getEditLayout(), clipWidth, clipHeight, photoPath, false);
            }
        }
    }

    /**
     * Gallery replacements skip the matting check and leave the replace flag as it is.
     */
    @Override
    public void onSelectedGallery(String photoPath, int clipWidth, int clipHeight, boolean replaceSelected) {
        GalleryPopupWindow.dismissPopupWindow(false);
        if (replaceSelected) {
            if (mSelectedElement != null) {
                final CanvasEditPhotoElement photoElement = (CanvasEditPhotoElement) mSelectedElement;
                if (photoPath.startsWith("http")) {
                    photoElement.setPhotoURI(photoPath, true);
                } else {
                    // 设置图片元素路径
                    EditStageHelper.setPhotoElementPath(photoElement, photoPath);
                }
            }
        } else {
            if (mEditStage != null && mEditStage.getEditLayout() != null) {
                EditStageHelper.addPhotoElement(mEditStage, mEditStage.getEditLayout(), clipWidth, clipHeight, photoPath, false);
            }
        }
    }

    /**
     * A selected text element is bound to the text bar. A selected group is swapped for a new text
     * element. Otherwise a new text element is added and the bar's content is cloned into it. Each
     * branch then sets bar state 0.
     */
    @Override
    public void onSelectedKeyBoard() {
        if (mSelectedElement instanceof CanvasEditTextElement) {
            mEditTextBar.setCanvasEditTextElement(mEditStage, mScrollLayoutAdapter, (CanvasEditTextElement) mSelectedElement);
        } else if (mSelectedElementGroup != null) {
            mEditStage.removeElement(mSelectedElementGroup);
            EditStageHelper.addTextElement(mEditStage, mEditStage.getEditLayout());
        } else {
            EditStageHelper.addTextElement(mEditStage, mEditStage.getEditLayout());
            // 复制元素
            mEditTextBar.cloneTextContent();
        }
        mEditTextBar.setState(0);
    }

    @Override
    public void onSelectedPixabayGallery(@NonNull String photoPath, int clipWidth, int clipHeight, boolean replaceSelected) {
        PixabayGalleryPopupWindow.dismissPopupWindow(false);
        if (replaceSelected) {
            if (mSelectedElement != null) {
                final CanvasEditPhotoElement photoElement = (CanvasEditPhotoElement) mSelectedElement;
                if (photoPath.startsWith("http")) {
                    photoElement.setPhotoURI(photoPath, true);
                } else {
                    // 设置图片元素路径
                    EditStageHelper.setPhotoElementPath(photoElement, photoPath);
                }
            }
        } else {
            if (mEditStage != null && mEditStage.getEditLayout() != null) {
                EditStageHelper.addPhotoElement(mEditStage, mEditStage.getEditLayout(), clipWidth, clipHeight, photoPath, false);
            }
        }
    }

    /**
     * 贴纸选中回调
     */
    @Override
    public void onSelectedSticky(long stickyTagId, @NotNull String svgData, int width, int height, boolean isReplace, int isVip) {
        StickyPopupWindow.dismissPopupWindow(false);

        CanvasEditElement element = null;
        if (svgData.endsWith("svg")) {
            if (isReplace && (mSelectedElement instanceof CanvasEditSvgElement)) {
                ((CanvasEditSvgElement) mSelectedElement).setSvgURI(svgData);
                CanvasEditSvgElement tempElement = ((CanvasEditSvgElement) mSelectedElement);
                tempElement.getColorListAsync(colors -> darkenGreyStickyColor(tempElement, colors));
                // 切换到贴纸编辑栏
                showStickyEditBar();
                element = tempElement;

                // 更新自定义数据
                EditElementCustomData elementCustomData = EditElementCustomData.create(tempElement.getCustomData());
                EditElementCustomData.StickyInfo stickyInfo = (EditElementCustomData.StickyInfo) elementCustomData.getData();
                if (stickyInfo != null) {
                    stickyInfo.setStickyTagId(stickyTagId);
                    tempElement.setCustomData(elementCustomData.toJson());
                }
            } else {
                if (isReplace) {
                    mEditStage.removeElement(mSelectedElement);
                }

                element = EditStageHelper.addSvgElement(mEditStage, mEditStage.getEditLayout(), stickyTagId, svgData, width, height);
            }

            // VIP相关处理
            if (!UserCache.getInstance().isVip() && isVip != 0) {
                StartUtil.startPersonalVipDialog(this, "", "");
                EditStageHelper.setElementVipFlag(element, 1);
            } else {
                EditStageHelper.setElementVipFlag(element, 0);
            }

            return;
        }

        // 加载到图片位图
        Glide.with(EditActivity.this)
                .asBitmap()
                .load(svgData)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        boolean isPngImage = false;
                        String extName = StringUtil.getExtensionName(svgData);
                        if (TextUtils.equals(extName, "png")) {
                            isPngImage = true;
                        }

                        CanvasEditElement element1 = null;
                        if (isReplace) {
                            if (mSelectedElement instanceof CanvasEditPhotoElement) {
                                ((CanvasEditPhotoElement) mSelectedElement).setPhotoURI(svgData, true);
                                showPhotoEditBar();
                                element1 = (CanvasEditPhotoElement) mSelectedElement;
                            } else {
                                mEditStage.removeElement(mSelectedElement);

                                element1 = EditStageHelper.addPhotoElement(mEditStage, mEditStage.getEditLayout(), resource, isPngImage, true, stickyTagId);
                            }
                        } else {
                            element1 = EditStageHelper.addPhotoElement(mEditStage, mEditStage.getEditLayout(), resource, isPngImage, true, stickyTagId);
                        }

                        // VIP相关处理
                        if (!UserCache.getInstance().isVip() && isVip != 0) {
                            StartUtil.startPersonalVipDialog(EditActivity.this, "", "");
                            EditStageHelper.setElementVipFlag(element1, 1);
                        } else {
                            EditStageHelper.setElementVipFlag(element1, 0);
                        }
                    }
                });
    }

    /**
     * 拼图模板相关内容
     */
    @Override
    public void onSpliceContentVisibilityChanged(boolean visibility) {
        if (visibility) {
            if (mEditSpliceTemplateWndView != null) {
                adapteEditStageLayout(mEditSpliceTemplateWndView.getNormalHeight());
            }
        } else {
            resumeEditStageLayout();
        }
    }

    /**
     * 拼图模板选中
     */
    @Override
    public void onSpliceTemplateSelected(final int type, final DesignTemplateContent templateContent) {
        if (templateContent == null) {
            return;
        }

        if (mPhotoElementListForSplice == null || mPhotoElementListForSplice.isEmpty()) {
            return;
        }

        final EditContent editContent = EditManager.getInstance().getActiveEditContent();
        if (editContent == null) {
            return;
        }

        // 网格拼图：下载模板数据并按模板更新拼图元素
        if (mLaunchType == LAUNCH_BY_GRID_SPLICE && EditSpliceTemplateWndView.TYPE_GRID_SPLICE == type) {
            if (templateContent.itemList != null && !templateContent.itemList.isEmpty() && !TextUtils.isEmpty(templateContent.itemList.get(0).jsonUrl)) {
                DownloadUtils.downloadString(templateContent.itemList.get(0).jsonUrl, new DownloadUtils.OnDownloadStringListener() {

                    @Override
                    public void onDownloadComplete(boolean succeed, String string) {
                        if (!succeed) {
                            return;
                        }

                        CanvasModel canvasModel = CanvasModel.parseFromJsonString(string);
                        if (canvasModel == null || canvasModel.data == null || canvasModel.data.contents == null || canvasModel.data.contents.isEmpty()) {
                            ToastUtil.showShort(R.string.open_failed);
                            return;
                        }

                        // 模板尺寸变化，改变画布尺寸
                        if (editContent.width != templateContent.width || editContent.height != templateContent.height) {
                            mEditStage.adjustSize(1, 100, canvasModel.data.width, canvasModel.data.height, false);
                            editContent.width = canvasModel.data.width;
                            editContent.height = canvasModel.data.height;
                        }

                        // 更新模板ID
                        editContent.templateId = templateContent.templateId;
                        editContent.name = templateContent.name;

                        List<CanvasContent> photoContentList = new ArrayList<>();
                        for (CanvasContent canvasContent : canvasModel.data.contents) {
                            if (TextUtils.equals(canvasContent.type, "photo")) {
                                photoContentList.add(canvasContent);
                            }
                        }

                        if (mPhotoElementListForSplice.size() == photoContentList.size()) {
                            // 按模板更新拼图元素的位置和缩放
                            for (int i = 0; i < photoContentList.size(); i++) {
                                CanvasContent photoContent = photoContentList.get(i);
                                CanvasTransform transform = photoContent.transform;

                                CanvasEditPhotoElement photoElement = mPhotoElementListForSplice.get(i);
                                photoElement.setPosition(transform.left, transform.top);
                                photoElement.setScale(transform.width * transform.scaleX / photoElement.getContentData().transform.width,
                                        transform.height * transform.scaleY / photoElement.getContentData().transform.height);
                                photoElement.setPhotoImageTransform(0, 0, 0, 1);

                                updateSpliceElementOperate(photoElement);

                                // 拼图模板窗口可见时更新网格边框
                                if (mEditSpliceTemplateWndView != null && mEditSpliceTemplateWndView.getVisibility() == View.VISIBLE) {
                                    updateSpliceElementGridFrame(photoElement, mEditSpliceTemplateWndView.getCurrentGridFrame());
                                }
                            }

                            if (mEditSpliceTemplateWndView != null && mEditSpliceTemplateWndView.getVisibility() == View.VISIBLE) {
                                adapteEditStageLayout(mEditSpliceTemplateWndView.getNormalHeight());
                            }
                        } else {
                            ToastUtil.showShort(R.string.open_failed);
                        }
                    }
                });
            }

            return;
        }

        // 获取设置的图片
        final List<DesignDetectItem> poster = EditManager.getInstance().getSplicePhotoList();
        List<String> posterPaths = null;
        if (poster != null && !poster.isEmpty()) {
            posterPaths = new ArrayList<>();
            for (DesignDetectItem detectItem : poster) {
                posterPaths.add(detectItem.value);
            }
        }

        // Without splice photos in EditManager, nothing is rebuilt and no message is shown.
        if (poster != null && !poster.isEmpty()) {
            ProgressUtils.showLoadingDialog(this, "", LoadingDialog.BG_MODE_BLACK);
            EditManager.getInstance().updateEditContentForSplice(editContent, templateContent, posterPaths, new DesignCallback.OnComplete1<Boolean>() {

                @Override
                public void onComplete(Boolean success) {
                    ProgressUtils.dismissLoadingDialog();
                    if (success) {
                        if (EditSpliceTemplateWndView.TYPE_GRID_SPLICE == type) {
                            mLaunchType = LAUNCH_BY_GRID_SPLICE;
                        } else if (EditSpliceTemplateWndView.TYPE_POSTER_SPLICE == type) {
                            mLaunchType = LAUNCH_BY_POSTER_SPLICE;
                        }
                        setEditItemIndex(0);
                    } else {
                        ToastUtil.showShort(R.string.open_failed);
                    }
                }
            });
        }
    }

    /**
     * 更换贴纸
     */
    @Override
    public void onSvgReplaceClick() {
        showStickyBar(0, mEditStage.getEditLayout(), true);
    }

    /**
     * 快捷输入窗口模板编辑回调
     */
    @Override
    public void onTextTemplateSelected(long wordTemplateId, int inputStyle, @NotNull String elementText, String detectInfoJson, @NotNull String backgroundPath, int isVip, String searchId) {
        CanvasEditElement element = null;
        if (inputStyle == 1) {
            // 删除选中的组合元素
            if (mSelectedElementGroup != null) {
                mEditStage.removeElement(mSelectedElementGroup, true, false);
            }

            // 如果选中的元素不是文本元素，则创建新的文本元素
            if (mSelectedElement == null || !(mSelectedElement instanceof CanvasEditTextElement)) {
                element = EditStageHelper.addTextElement(mEditStage, mEditStage.getEditLayout(), getResources().getDimensionPixelSize(R.dimen.quick_input_window_height));
            } else {
                element = (CanvasEditTextElement) mSelectedElement;
            }

            EditElementCustomData customData = EditElementCustomData.create(element.getCustomData());
            EditElementCustomData.TextEffectInfo textEffectInfo = new EditElementCustomData.TextEffectInfo();
            textEffectInfo.setWordTemplateId(wordTemplateId);
            customData.setData(textEffectInfo);
            customData.setCustomType(2);
            element.setCustomData(customData.toJson());

            mEditStage.setElementEffectStyle(element, elementText, 1.0f);
        } else if (inputStyle == 2) {
            // 删除选中的组合元素，没有时删除选中的文本元素
            if (mSelectedElementGroup != null) {
                mEditStage.removeElement(mSelectedElementGroup, true, false);
            } else if (mSelectedElement != null && mSelectedElement instanceof CanvasEditTextElement) {
                mEditStage.removeElement(mSelectedElement, true, false);
            }

            CanvasEditElementGroup groupElement = EditStageHelper.addGroupElement(mEditStage,
                    mEditStage.getEditLayout(),
                    elementText,
                    "",
                    "normal",
                    1.0f,
                    0,
                    0,
                    0,
                    true,
                    getResources().getDimensionPixelSize(R.dimen.quick_input_window_height));
            element = groupElement;
            if (UserCache.getInstance().isUserLogin() && !TextUtils.isEmpty(detectInfoJson)) {
                DesignTemplateDetectInfo detectInfo = DesignTemplateDetectInfo.parseFromJsonString(detectInfoJson);
                EditManager.getInstance().checkAndReplaceElementGroup(groupElement, detectInfo, mEditStage.getUserDesignRoot(),
                        () -> onTextTemplateGroupChecked());
            }
        }

        if (element != null) {
            // 是否是会员模板
            if (!UserCache.getInstance().isVip() && isVip != 0) {
                StartUtil.startPersonalVipDialog(this, "", "");
                EditStageHelper.setElementVipFlag(element, 1);
            } else {
                EditStageHelper.setElementVipFlag(element, 0);
            }
        }

        if (element instanceof CanvasEditElementGroup) {
            CanvasEditElement egroup = element;
            new Handler().postDelayed(() -> selectTemplateGroupMember(egroup, searchId), 100);
        }
    }

    private static void onTextTemplateGroupChecked() {}

    /**
     * 图片透明度点击
     */
    public void onTransparencyClick() {
        if (mTransparencyEb.isSelected()) {
            return;
        }

        unSelectAllPhotoEbView(mTransparencyEb);
        hidePhotoFragmentContainer();
        mTransparencyEb.setSelected(true);
        showTransparencyFragment();
        ((CanvasEditPhotoElement) mSelectedElement).cancelCropPhoto();
        mStatus = 0;

        mScrollLayoutAdapter.scrollLayoutAdaptPopupWindow();
    }

    /**
     * 水印工具——模版选中
     */
    @Override
    public void onWatermarkTemplateSelected(String string, boolean isRepeat, final float scale, float scaleY, final float opacity, final float contrast, int width, int height, int isVip) {
        CanvasEditElement element;

        if (mSelectedElementGroup != null) {
            CanvasGroupContent groupContent = (CanvasGroupContent) mSelectedElementGroup.getContentData();
            if (!groupContent.memberSelectivity) {
                mEditStage.removeElement(mSelectedElementGroup);
            }
        }

        String repeatValue = "normal";
        if (isRepeat) {
            repeatValue = "repeat";
        }

        element = EditStageHelper.addGroupElementForWmk(mEditStage,
                mEditStage.getEditLayout(),
                string,
                repeatValue,
                scale,
                scaleY,
                opacity,
                contrast,
                width,
                height,
                ScreenUtil.dp2px(275));

        // 是否是会员模板
        if (!UserCache.getInstance().isVip() && isVip != 0) {
            StartUtil.startPersonalVipDialog(this, "", "");
            EditStageHelper.setElementVipFlag(element, 1);
        } else {
            EditStageHelper.setElementVipFlag(element, 0);
        }

        // 白色文字颜色改为灰色
        final String textColor = WatermarkEditManager.getInstance().getContentColor();
        if (TextUtils.equals(textColor, "#FFFFFF") || TextUtils.equals(textColor, "#FFFFFFFF")) {
            WatermarkEditManager.getInstance().setContentColor("#999999");
        }
    }

    /**
     * 贴纸配色点击
     */
    @Override
    public void showSvgColorPicker(int editStickyStyle) {
        if (mSelectedElement instanceof CanvasEditSvgElement) {
            ColorPickerPopupWindow popupWindow = new ColorPickerPopupWindow(this);
            popupWindow.setElement(((CanvasEditSvgElement) mSelectedElement), editStickyStyle);
            popupWindow.show(mEditStage.getEditLayout());
            popupWindow.setOnColorConfirmListener(new ColorPickerPopupWindow.OnColorConfirmListener() {
                @Override
                public void onColorConfirm(@NotNull String colorText) {
                    StickyEditPopupWindow stickyEditPopupWindow = StickyEditPopupWindow.getPopupWindow();
                    stickyEditPopupWindow.setColorList(((CanvasEditSvgElement) mSelectedElement).getColorList());
                }

                @Override
                public void onColorCancel(@NotNull String colorText) {
                    StickyEditPopupWindow stickyEditPopupWindow = StickyEditPopupWindow.getPopupWindow();
                    stickyEditPopupWindow.setSelectedColor(ConvertUtil.convertColorToInt(colorText), false);
                }

                @Override
                public void onColorChange(@NotNull String colorText) {
                    StickyEditPopupWindow stickyEditPopupWindow = StickyEditPopupWindow.getPopupWindow();
                    stickyEditPopupWindow.setSelectedColor(ConvertUtil.convertColorToInt(colorText), false);
                }
            });
        }
    }

    /**
     * 图片编辑模式取消除了当前点击外的选中状态
     */
    public void unSelectAllPhotoEbView(EditBarView eb) {
        boolean isSelected = false;
        if (eb != null) {
            isSelected = eb.isSelected();
        }

        mFilterEb.setSelected(false);
        mTransparencyEb.setSelected(false);
        mColorEb.setSelected(false);
        mCropImageEb.setSelected(false);
        mReplaceEb.setSelected(false);
        mFrameEb.setSelected(false);
        if (eb != null) {
            eb.setSelected(isSelected);
        } else {
            mEditTitleBar.setEnabled(true);
        }

        int adaptStageHeight = ScreenUtil.dp2px(215);
        if (ScreenUtil.getScreenWidthPx(this) > ScreenUtil.dp2px(375)) {
            adaptStageHeight = (int) (ScreenUtil.getScreenWidthPx(this) * 1.0f / ScreenUtil.dp2px(375) * adaptStageHeight);
        }

        // 修改fragment容器高度
        FrameLayout fragContainer = mFrameContainer;
        // This cast requires frameContainer's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fragContainer.getLayoutParams();
        params.height = adaptStageHeight;
        params.bottomMargin = 0;
        fragContainer.setLayoutParams(params);
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }
}
