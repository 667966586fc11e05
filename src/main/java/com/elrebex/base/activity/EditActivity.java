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
import com.elrebex.base.adapter.EditContentItemListAdapter;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.view.CanvasEditLayout;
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

/**
 * Editing screen for one item of the active EditContent. It hosts the canvas stage, the title and
 * bottom bars and the edit popups, and it receives their callbacks directly.
 */
public class EditActivity extends BaseFragmentActivity implements View.OnClickListener, EditContentItemListAdapter.OnEditContentItemListener, CanvasEditListener, EditTitleBar.OnEditBtnClickListener, EditBottomBar.OnEditBottomBarListener, EditQuickInputWindow.OnTextTemplateSelectedListener, SelectPhotoPopupWindow.OnSelectPhotoListener, StickyPopupWindow.OnSelectedStickyListener, GalleryPopupWindow.OnSelectedGalleryListener, PixabayGalleryPopupWindow.OnSelectedGalleryListener, StickyEditPopupWindow.OnSelectedStickyListener, BGFrameStyleWindow.OnBGFrameListener, WatermarkTemplateWindow.OnWatermarkTemplateListener, EditSpliceTemplateWndView.OnSpliceTemplateWndViewListener, KeyboardHeightObserver {
    /**
     * Launch types are compared by value in mLaunchType. The grid splice (6) and poster splice (7)
     * types are never saved on back.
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
    private KeyboardHeightProvider keyboardHeightProvider;
    private int keyboardUnderHeight;
    private List<CanvasEditElement> mBoxedElementList;
    private EditBarView mColorEb;
    private EditCommonCloseWindow mCommonCloseWindow;
    private EditContentItemListAdapter mContentItemListAdpater;
    /**
     * Starts at -1. The item lookups below check only the upper bound, so this must hold a valid
     * index before they run.
     */
    private int mEditItemIndex = -1;
    private CanvasEditLayout mEditLayout;
    private DiscreteScrollView mEditMultiPageView;
    private ImageView mEditSnapshotImgView;
    private EditSpliceTemplateWndView mEditSpliceTemplateWndView;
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
    private Fragment mVisibleFragment;
    private FrameLayout mFrameContainer;
    private boolean mAlreadyShowBusinessImportWindow;
    private TextView mSelectPageBtn;
    private String mEditRootPath;
    private CanvasEditElement mSelectedElement;
    private CanvasEditElementGroup mSelectedElementGroup;
    private CanvasBackground mTempCanvasBackground;
    private boolean mIsDeleteDatasWithBack;
    private List<CanvasEditPhotoElement> mPhotoElementListForSplice;

    private int mLaunchType = LAUNCH_BY_NORMAL;
    /**
     * mStatus starts at NONE_STATE (0). CROP_PHOTO_STATE is 1.
     */
    private final int CROP_PHOTO_STATE;
    private final int NONE_STATE;
    private int mStatus;
    private final EditEffectManager mEditEffectManager;
    private final EditStageHelper.ScrollLayoutAdapter mScrollLayoutAdapter;

    public EditActivity() {
        CROP_PHOTO_STATE = 1;
        NONE_STATE = 0;
        mStatus = 0;
        mEditEffectManager = new EditEffectManager();
        mScrollLayoutAdapter = new EditStageHelper.ScrollLayoutAdapter();
    }

    private void adapteEditStageLayout(int bottomHeight) {
        if (mEditLayout == null) {
            return;
        }

        int statusWidth = QMUIStatusBarHelper.getStatusbarHeight(this);
        int toolBarHeight = getResources().getDimensionPixelSize(R.dimen.edit_title_bar_height);
        // Height left for the canvas between the title bar and the bottom bar. For example, 2340
        // screen minus 144 title minus 600 bottom minus 96 status gives 1500. statusWidth holds
        // the status bar height.
        int editBarTop = ScreenUtil.getScreenHeightPx(this) - toolBarHeight - bottomHeight - statusWidth;

        // Called before the content height is read, so the fit starts from the layout's reset
        // size.
        mEditLayout.resumeSize();

        //缩放编辑区使其适应可用高度，并垂直居中
        float scale = Math.min(1, (float) editBarTop / mEditLayout.getContentHeight());
        float positionX = mEditLayout.getContentPositionX();
        // Uses the unscaled content height. With 1500 available and 2000 content this gives -250.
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
        // Snapshot and model copy are taken on the calling thread, before the work moves to the IO
        // scheduler.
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
                // A missing content, a missing item list or an index past the end makes the save
                // report false rather than throw.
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
                // Both extensions are deleted so that only one thumbnail is left in the design
                // folder after the save.
                FileUtil.deleteDirOrFile(designPath + "thumb.jpg");
                FileUtil.deleteDirOrFile(designPath + "thumb.png");

                boolean hasTransparentPart = false;
                if (mEditLayout.getBackgroundView() != null) {
                    hasTransparentPart = mEditLayout.getBackgroundView().hasTransparentPart();
                }

                // PNG keeps the alpha when the background has transparent parts. Otherwise JPEG is
                // written at quality 90.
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
     * Shows the import prompt at most once per activity instance, and only while the per-user
     * preference allows it. Early returns leave mAlreadyShowBusinessImportWindow false, so a later
     * call checks again.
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
                // 6001 is the request code the import result returns with.
                BusinessialDataActivity.launchActivityForResult(EditActivity.this, 6001, types);
            }

            @Override
            public void onNotAskingCheckedChanged(boolean checked) {
                // Stored inverted: ticking "don't ask again" saves false, which suppresses the
                // window for this user.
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

        DesignTemplateDetectInfo detectInfo = DesignTemplateDetectInfo.parseFromJsonFile(editContentItem.detectJsonPath);
        return detectInfo;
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
        elementLoop:
        for (CanvasEditElement canvasEditElement : mEditStage.getEditElemList()) {
            // 单独照片元素(类型1)匹配名字
            if (1 == canvasEditElement.getElementType()) {
                for (DesignDetectItem detectItem : detectItemList) {
                    if (!TextUtils.equals(canvasEditElement.getName(), detectItem.name)) {
                        continue;
                    }

                    photoElementList.add((CanvasEditPhotoElement) canvasEditElement);
                    break;
                }
                continue;
            }

            // 组合元素(类型10)中找到第一个匹配的照片成员
            if (10 == canvasEditElement.getElementType()) {
                for (CanvasEditElementGroup.GroupMemberInfo memberInfo : ((CanvasEditElementGroup) canvasEditElement).getGroupMemberList()) {
                    if (1 != memberInfo.memberElem.getElementType()) {
                        continue;
                    }

                    for (DesignDetectItem detectItem : detectItemList) {
                        if (!TextUtils.equals(memberInfo.memberElem.getName(), detectItem.name)) {
                            continue;
                        }

                        photoElementList.add((CanvasEditPhotoElement) memberInfo.memberElem);
                        // The labelled continue skips the group's remaining members, so only the
                        // first matching member is added.
                        continue elementLoop;
                    }
                }
            }
        }

        return photoElementList;
    }

    private void handleBGFrameStyle() {
        //记录设置前的样式
        final CanvasBackground tempCanvasBg = mEditStage.getCanvasModel().data.background.clone();
        final BGFrameStyleWindow bgFrameStyleWindow = new BGFrameStyleWindow(this, this, mEditStage.getCanvasModel().data.width);
        bgFrameStyleWindow.setOnBGFrameListener(this);

        // Deferred to the edit layout's message queue instead of run inline.
        mEditStage.getEditLayout().post(() -> _lambda$handleBGFrameStyle$32(bgFrameStyleWindow, tempCanvasBg));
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
                                // Listeners receive the discarded works id as a one-element long
                                // array under EXTRA_WORKS_ID_LIST.
                                long[] designId = new long[1];
                                designId[0] = editContent.worksId;
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_WORKS_ID_LIST", designId);
                                BroadcastReceiverManager.getInstance().sendEvent(intent, 8);

                                // The delete completes asynchronously, and the activity may
                                // already be finishing by then.
                                if (!isFinishing()) {
                                    finish();
                                }
                            }
                        });
                    }
                });
                baseTipDialog.show();
            } else {
                // With no edits, resources are deleted only when mIsDeleteDatasWithBack is set.
                // Otherwise the content is kept.
                if (mIsDeleteDatasWithBack) {
                    EditManager.getInstance().deleteEditResource(editContent, new DesignCallback.OnComplete1<Boolean>() {
                        @Override
                        public void onComplete(Boolean param) {
                            finish();
                        }
                    });
                } else {
                    if (editContent != null) {
                        // The state change is written to the database before finishing. This is
                        // skipped when there is no active content.
                        editContent.state = 2;
                        editContent.saveToDB();
                    }

                    finish();
                }
            }
        }
    }
}
