package com.elrebex.base.activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.Const;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.adapter.EditContentItemListAdapter;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditSvgElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.view.CanvasBgView;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.model.DesignTemplateDetectInfo;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.EditBarView;
import com.elrebex.base.ui.EditBottomBar;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.elrebex.base.ui.EditTitleBar;
import com.elrebex.base.ui.MarkToolView;
import com.elrebex.base.ui.TextEditView;
import com.elrebex.base.ui.TransparencyPopupWindow;
import com.elrebex.base.ui.WatermarkEditBar;
import com.elrebex.base.ui.popupWindow.BGFrameStyleWindow;
import com.elrebex.base.ui.popupWindow.EditPhotoCropPopupWindow;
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
import com.elrebex.base.util.KeyboardHeightObserver;
import com.elrebex.base.util.KeyboardHeightProvider;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import java.util.List;

public class EditActivity extends BaseFragmentActivity implements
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
        EditContentItemListAdapter.OnEditContentItemListener, View.OnClickListener, KeyboardHeightObserver {
    private CanvasEditLayout mEditLayout;
    private EditTitleBar mEditTitleBar;
    private ImageView mEditSnapshotImgView;
    private EditBottomBar mEditBottomBar;
    private TextView mSelectPageBtn;

    private View mEditImageBar;
    private View mEditBgBar;
    private TextEditView mEditTextBar;
    private EditSpliceTemplateWndView mEditSpliceTemplateWndView;
    private WatermarkEditBar mEditWatermarkBar;
    private TransparencyPopupWindow mEditTransparencyBar;
    private MarkToolView mEditMarkBar;
    private FrameLayout mFrameContainer;
    private DiscreteScrollView mEditMultiPageView;

    private KeyboardHeightProvider keyboardHeightProvider;

    private EditBarView mReplaceEb;
    private EditBarView mFrameEb;
    private EditBarView mFilterEb;
    private EditBarView mTransparencyEb;
    private EditBarView mColorEb;
    private EditBarView mCropImageEb;
    private EditBarView mMattingEb;

    private CanvasEditStage mEditStage;
    private CanvasEditElement mSelectedElement;
    private CanvasEditElementGroup mSelectedElementGroup;
    private String mEditRootPath;
    private int mLaunchType = 0;

    private boolean mIsDeleteDatasWithBack;
    private EditContentItemListAdapter mContentItemListAdpater;
    private List<CanvasEditPhotoElement> mPhotoElementListForSplice;

    /**
     * This stays -1 until the first page index is set at the end of onCreate.
     */
    private int mEditItemIndex = -1;
    private boolean mAlreadyShowBusinessImportWindow;

    private final EditStageHelper.ScrollLayoutAdapter mScrollLayoutAdapter;

    /**
     * The frame is applied before the VIP check, so a non-VIP user still sees a VIP frame. It is
     * then only flagged 1. Any other case writes 0, clearing a flag left by an earlier VIP choice.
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

    @Override
    public void onBGFrameWidthChanged(int width) {
        CanvasBackground canvasBackground = mEditStage.getCanvasModel().data.background;
        CanvasFrame canvasFrame = canvasBackground.frame;
        // Only the width changes; the other frame fields are reused as they are. The slider value
        // is scaled by 3/100, so 50 becomes 1.5.
        mEditStage.setBackgroundFrame(canvasFrame.mode, canvasFrame.uri, canvasFrame.stretchArea,
                canvasFrame.displayArea, width / 100f * 3f, canvasFrame.opacity, false);
    }

    @Override
    public void onColorReplace(int sourceColor, int targetColor, boolean lastChange) {
        // Only SVG elements support colour replacement; the call does nothing when any other
        // element, or none, is selected.
        if (mSelectedElement instanceof CanvasEditSvgElement) {
            CanvasEditSvgElement editSvgElement = (CanvasEditSvgElement) mSelectedElement;
            editSvgElement.replaceColor(sourceColor, targetColor, true);
        }
    }

    /**
     * Back closes one overlay per press, in this order: frame container, photo picker, background
     * bar, crop popup. Only when nothing is selected and the text bar is hidden does it go to the
     * exit confirmation; otherwise it returns to the bottom bar.
     */
    @Override
    public void onBackPressed() {
        // Closing the frame container also restores the scroll layout and clears the photo
        // edit-bar selection it left behind.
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
            // The crop is cancelled before the popup is dismissed, so the element's pending crop
            // is dropped rather than left half applied.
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
     * Background selector tabs: 0 is colour, 1 is photo, 2 is gallery.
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

    @Override
    public void onBottomFunctionSelected(int function) {
        // Function codes from the bottom bar run from 0 to 9. Any other value is ignored.
        switch (function) {
            case 0:
                showTemplatePopupWindow();
                break;
            case 1:
                showBackgroundSelector(0);
                break;
            case 2:
                // Foreign locales use the Pixabay gallery instead of the built-in one.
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
                // Only a centerCrop texture with a loaded bitmap can be transformed. Any other
                // background only gets a toast.
                if (bgView != null && TextUtils.equals(bgView.getTextureMode(), "centerCrop")
                        && bgView.getTextureBitmap() != null) {
                    // The float cast avoids integer division. For example, a 1080x1920 stage gives
                    // a ratio of 0.5625.
                    float ratio = (float) mEditStage.getStageWidth() / mEditStage.getStageHeight();
                    PhotoTransformActivity.launchActivityForResult(this, 3004, bgView.getTextureBitmap(), ratio,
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
        int type;
        // The grid splice layout is used only for launch type 6 with more than one photo. A single
        // photo or a null list falls back to the poster splice.
        if (6 == mLaunchType && mPhotoElementListForSplice != null && mPhotoElementListForSplice.size() > 1) {
            type = EditSpliceTemplateWndView.TYPE_GRID_SPLICE;
        } else {
            type = EditSpliceTemplateWndView.TYPE_POSTER_SPLICE;
        }
        showSpliceTemplateWndView(type);
    }

    /**
     * Every control that could start another page load or edit is disabled first, so repeated taps
     * cannot overlap while the async update runs. The multi-page toggle and page button are
     * re-enabled in both outcomes, but the title bar and expand view stay disabled while the
     * preview is showing.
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
            ProgressUtils.showLoadingDialog(this, "", 1);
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

        // Saved state takes precedence over the intent, and both read the same keys. An empty root
        // path falls back to the default edit path. With no saved state and a null intent, the
        // root path stays null and launch type stays 0.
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
        // This is reset on every creation, including after a state restore.
        mAlreadyShowBusinessImportWindow = false;

        //配置多页预览
        mContentItemListAdpater = new EditContentItemListAdapter();
        mContentItemListAdpater.setOnEditItemListener(this);
        mEditMultiPageView.setAdapter(mContentItemListAdpater);
        // Neighbouring pages are drawn at 80% of full size, and the centred page at 100%.
        mEditMultiPageView.setItemTransformer(new ScaleTransformer.Builder().setMaxScale(1f).setMinScale(0.8f).build());
        mEditMultiPageView.setOverScrollEnabled(false);
        mEditMultiPageView.setOffscreenItems(3);
        mEditMultiPageView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int i) {
                if (null != mEditBottomBar) {
                    // Adapter positions start at 0, but the displayed page number starts at 1, so
                    // position 0 shows "1".
                    mEditBottomBar.setMulitPageNumber(i + 1);
                }
                mSelectPageBtn.setText(String.valueOf(i + 1));
            }
        });

        //顶部编辑条
        mEditTitleBar.setOnBackBtnClickListener(() -> _lambda$onCreate$0());
        mEditTitleBar.setOnEditBtnClickListener(this);
        mEditTitleBar.setOnRightTextViewOnClickListener(view -> _lambda$onCreate$1(view));
        mEditTitleBar.setEditRemoveWmkVisibility(!UserCache.getInstance().isVip());

        //底部工具条
        mEditBottomBar.setOnEditBottomBarListener(this);
        mEditBottomBar.setRemoveWatermarkVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);

        EditContent editContent = EditManager.getInstance().getActiveEditContent();
        // Multi-page controls are hidden when there is no active content or list, or only one
        // page.
        if (null == editContent || null == editContent.itemList || editContent.itemList.size() <= 1) {
            mEditBottomBar.setMulitPageVisibility(View.GONE);
            mSelectPageBtn.setVisibility(View.GONE);
        }

        //文字编辑条
        mEditTextBar.setParentActivity(this);
        mEditTextBar.setOnEditViewHideListener(() -> _lambda$onCreate$2());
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
                // When the text bar hides, the keyboard provider is closed after a 100 ms delay
                // and the window goes back to panning. The null check lets the delayed close run
                // harmlessly if the provider is already gone.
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
                // Here the sticker picker is anchored to the edit layout, whereas the bottom bar
                // anchors it to the title bar.
                showStickyBar(0, mEditStage.getEditLayout(), false);
            }

            @Override
            public void onSelectedTextMark() {
                showWordTemplateWindow("标记便签");
            }
        });

        // Editing always starts on the first page.
        setEditItemIndex(0);
    }

}
