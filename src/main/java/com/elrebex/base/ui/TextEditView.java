/*
 * Shows a bottom panel that edits one text element on a canvas stage: its text, size, bold,
 * italic, underline, orientation, alignment, typeface, spacing, bend, opacity and text effects
 * with their colors. A caller binds it with setCanvasEditTextElement, which needs a non-null
 * stage. selectState together with initSelectState then decides which sub-panel, bar button and
 * height are shown, while keyBoardShow and keyBoardHide move the panel and scroll the stage
 * layout. Each edit reaches the element at once; old-value snapshots taken on binding become undo
 * records when a slider drag ends, when text editing is confirmed or dismissed or the view hides,
 * and when the bend changes. Setting the view GONE removes an element whose content still equals
 * the copy from cloneTextContent, records the effect-style change and resets the panel.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.adapter.ColorSelectedListAdapter;
import com.elrebex.base.adapter.EffectListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasDrawPath;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.record.CanvasEditModifyRecord;
import com.elrebex.base.edit.record.CanvasEditRecord;
import com.elrebex.base.edit.record.CanvasEditRecordCombination;
import com.elrebex.base.edit.record.CanvasEditTransformRecord;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.manager.EditEffectManager;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.model.EditElementCustomData;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.EffectModelResponse;
import com.elrebex.base.ui.dialog.DownloadTypefaceDialog;
import com.elrebex.base.ui.popupWindow.EditTypefaceListWindow;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.ui.widget.EditEffectColorSelectorView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.EditStageHelper;
import com.elrebex.base.util.InputMethodUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listens to its own child widgets for clicks, text changes, sliders, the quick size selector, the
 * typeface window and effect-list load-more, so every user action is routed through the methods of
 * this one view.
 */
public class TextEditView extends LinearLayout implements View.OnClickListener, TextWatcher, CustomSeekBar.OnSeekBarChangeListener,
        TextSizeSelector.OnTextSizeChangeListener, EditTypefaceListWindow.OnEditTypefaceListListener, OnLoadMoreListener {
    /**
     * Values held in selectState and switched on by initSelectState. SPACING_STATE and BEND_STATE
     * are sub-panels opened from the style panel; their confirm button leads back to STYLE_STATE.
     */
    public static final int NORMAL_STATE = -1;
    public static final int KEYBOARD_STATE = 0;
    public static final int STYLE_STATE = 1;
    public static final int EFFECT_STATE = 2;
    public static final int SPACING_STATE = 3;// 行距和词距合成一个布局
    public static final int COLOR_SELECTOR_STATE = 5;
    public static final int BEND_STATE = 6;// 弯曲

    /**
     * Read once when the class loads, from the application context; setViewHeight compares it with
     * 375 dp to scale panel heights on wide screens.
     */
    private static final int SCREEN_WIDTH = ScreenUtil.getScreenWidthPx(BaseApplication.getDefaultApplication());

    private EditBarView ebStyle;
    private EditBarView ebColor;
    private EditBarView ebKeyBoard;

    private ViewGroup editColor;
    private ViewGroup editTypefaceList;// 字体列表
    private ViewGroup editStyle;
    private ViewGroup editSpacing;
    private ViewGroup editBend;

    private ConstraintLayout conBottomBar;
    private ImageView ivOrientation;
    private ImageView ivDismiss;
    private ImageView ivConfirm;
    private ImageView ivTypefacePreview;
    private ImageView ivTypefaceDetail;
    private ImageView ivUnderLine;
    private ImageView ivAlignType;
    private ImageView inputExpandView;

    private ImageView ivBold;
    private ImageView ivItalic;
    private ImageView ivVertical;// 文本方向

    private ImageView ivSpacing;
    private ImageView ivBend;

    private TextView tvTransparency;
    private TextView tvTextSizeText;
    private TextView tvWordSpacing;// 词距
    private TextView tvRowSpacing;// 行距
    private TextView mBendValueTxtView;

    private LinearLayout llTextSize;

    private CustomSeekBar customSeekBar;
    private CustomSeekBar sbFontSizeSeekBar;
    private CustomSeekBar sbRowSpacing;// 行距
    private CustomSeekBar sbWordSpacing;// 词距
    private CustomSeekBar sbBendLevel;

    private EditText editInput;

    private TextSizeSelector textSizeSelector;

    private RecyclerView rvEffectList;
    private RecyclerView rvEffectColor;
    private EditEffectColorSelectorView effectColorSelector;


    private SmartRefreshHorizontal smartRefreshHorizontal;

    /**
     * Last height passed to keyBoardShow. When the keyboard state is entered again while the
     * keyboard is still up, the stage scroll reuses it, because no new callback will arrive.
     */
    private int keyboardHeight;
    private boolean isShowKeyboard;
    /**
     * Current panel state; assign it and then call initSelectState, as setState and the click
     * handlers do, so the visible children match it.
     */
    private int selectState = NORMAL_STATE;

    /**
     * One adapter kept for the effect color row; initEffectColorList attaches it on the first call
     * only and afterwards just replaces its data.
     */
    private final ColorSelectedListAdapter colorSelectedListAdapter = new ColorSelectedListAdapter();

    private EditTitleBar editTitleBar;
    private Activity mParentActivity;

    private OnEditViewHideListener onEditViewHideListener;
    private OnInterceptEditListener onInterceptEditListener;
    private CanvasEditTextElement canvasEditTextElement;
    private CanvasModel canvasModel;
    private CanvasEditStage stage;
    private EditStageHelper.ScrollLayoutAdapter scrollLayoutAdapter;
    /**
     * Preview image and font name used when the bound text has no font name; initView replaces
     * both for foreign locales, so they are not constants.
     */
    private String DEFAULT_TYPEFACE_URL = "https://typeface-test.example/common/typefaceImage/c4e7d7ac54714f1482846ed2f2bc977f.png";
    private String DEFAULT_TYPEFACE_NAME = "SourceHanSansSC-Regular";

    /**
     * Copy of the element content taken by cloneTextContent; if the content still equals it when
     * the view is set GONE, the element is removed from the stage.
     */
    private CanvasTextContent tempElement = null;

    private String defaultText;

    /**
     * 用于记录原始（未修改的文字）
     */
    private String initText = defaultText;

    /**
     * newOpacity follows the slider and oldOpacity is the value at the last record; each finished
     * drag appends a record from old to new and then moves old forward. The size and spacing pairs
     * below work the same way.
     */
    private float newOpacity;
    private float oldOpacity;

    private float textSize;
    private float oldTextSize;

    private float rowSpacing;
    private float oldRowSpacing;

    private float wordSpacing;
    private float oldWordSpacing;

    /**
     * alignType is changed by the align button; oldAlignType stays at the value read on binding,
     * so setRecord applies alignment only when the two differ.
     */
    private String oldAlignType;
    private String alignType;

    private boolean isBold;
    private boolean isItalic;
    private boolean isUnderLine;

    /**
     * 200 dp in pixels; restoreInitialState writes it into the layout height when the panel is
     * reset.
     */
    private final int textEditViewDefaultWidth = ScreenUtil.dp2px(200);

    /**
     * True while the input box is stretched to nearly the visible window height; initSelectState
     * collapses it on every state change.
     */
    private boolean mInputHasExpanded = false;
    private String textOrientation;
    private OnVisibilityListener onVisibilityListener;

    /**
     * textContent is the latest text written to the element and oldTextContent the text when
     * bound; they are appended as one text-content record and then both cleared.
     */
    private String textContent;
    private String oldTextContent;
    /**
     * Effect style string of the element at binding; saveEffect records it against the style at
     * hide time.
     */
    private String oldStyle;

    /**
     * effectPage is counted from 1 and advanced by load-more; effectSize is the page size sent
     * with every request.
     */
    private final EffectListAdapter effectListAdapter = new EffectListAdapter(EffectListAdapter.getTEXT_MODEL());
    private int effectPage = 1;
    private int effectSize = 40;
    private TypefaceDetail mCurrentTypeface;
    private EditTypefaceListWindow mTypefaceListWindow = null;
    private TextView mBendSwitchTxtView;// 弯曲开关
    private View mBendDisableView;


    /**
     * oldDrawPath and oldTransform are the before values for the next combined bend record and are
     * cloned again after each record. originTransform is the transform when the bend panel opened,
     * used to put the text back when the bend is switched off.
     */
    private CanvasDrawPath oldDrawPath;
    private CanvasTransform oldTransform;
    private CanvasTransform originTransform;// 进入弯曲前的变换信息


    /**
     * Each constructor builds and wires the panel through initView, so it works the same whether
     * created in code or from a layout.
     */
    public TextEditView(Context context) {
        super(context);
        initView();
    }

    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public TextEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Builds the view tree and wires every listener. The default text is read here before any
     * element is bound, because afterTextChanged and setRecord substitute it for empty input.
     */
    private void initView() {
        mInputHasExpanded = false;
        defaultText = getContext().getString(R.string.input_text_content);

        // Checked once per view, so the typeface defaults follow the locale at construction time.
        if (AppUtil.isForeignLocale()) {
            // 国外替换默认字体url
            DEFAULT_TYPEFACE_URL = "https://en.app.example/upload_file/common/typefaceImage/5079b0538a4a46ff9f1db8384a83b49d.png";
            DEFAULT_TYPEFACE_NAME = "Roboto-Regular";
        }
        setClickable(true);
        setOrientation(VERTICAL);
        // Inflated with this view as root and attached, so later lookups on this view and on
        // editView search the same tree.
        View editView = LayoutInflater.from(getContext()).inflate(R.layout.include_text_input_layout, this, true);
        editInput = editView.findViewById(R.id.editInput);
        inputExpandView = editView.findViewById(R.id.imgv_input_expand);

        effectColorSelector = findViewById(R.id.editEffectColorSelectorView);
        llTextSize = findViewById(R.id.linear);

        smartRefreshHorizontal = editView.findViewById(R.id.smartRefreshLayout);
        rvEffectColor = findViewById(R.id.rv_color_list);

        conBottomBar = findViewById(R.id.linearEditTextBottomBar);

        tvTransparency = editView.findViewById(R.id.tvTransparency);

        // ivOrientation and ivVertical look up the same id and are the same view; onClick tests
        // ivOrientation and handles the orientation toggle through it.
        ivOrientation = editView.findViewById(R.id.ivVertical);
        editColor = editView.findViewById(R.id.editColor);
        customSeekBar = editView.findViewById(R.id.sb_alpha);
        ebKeyBoard = editView.findViewById(R.id.ebkeyBoard);
        tvTextSizeText = editView.findViewById(R.id.tvTextSizeText);
        ivUnderLine = editView.findViewById(R.id.ivUnderLine);
        ivVertical = editView.findViewById(R.id.ivVertical);
        textSizeSelector = editView.findViewById(R.id.textSizeSelector);
        ivDismiss = findViewById(R.id.ivDismiss);
        ivConfirm = findViewById(R.id.ivConfirm);

        ebColor = editView.findViewById(R.id.ebColor);
        ebStyle = editView.findViewById(R.id.ebStyle);

        editStyle = editView.findViewById(R.id.editStyle);
        ivAlignType = editView.findViewById(R.id.ivAlignType);
        ivSpacing = editView.findViewById(R.id.ivSpacing);
        ivBend = editView.findViewById(R.id.ivBend);

        sbFontSizeSeekBar = editView.findViewById(R.id.sbFontSize);

        ivTypefacePreview = editView.findViewById(R.id.ivTypefacePreview);
        editTypefaceList = editView.findViewById(R.id.editTypefaceList);
        editSpacing = editView.findViewById(R.id.editSpacing);
        editBend = editView.findViewById(R.id.editBend);

        ivItalic = editView.findViewById(R.id.ivItalics);
        ivBold = editView.findViewById(R.id.ivBold);

        sbWordSpacing = editView.findViewById(R.id.sdbWordSpacing);
        sbRowSpacing = editView.findViewById(R.id.sdbRowSpacing);

        ivTypefaceDetail = findViewById(R.id.ivTypefaceDetail);

        tvRowSpacing = findViewById(R.id.tvRowSpacing);
        tvWordSpacing = findViewById(R.id.tvWordSpacing);
        rvEffectList = findViewById(R.id.rvTextEffect);

        mBendSwitchTxtView = findViewById(R.id.txt_bend_switch);
        mBendDisableView = findViewById(R.id.view_bend_disable);
        sbBendLevel = findViewById(R.id.sb_bend_level);
        mBendValueTxtView = findViewById(R.id.txt_bend_value);

        // Refresh is turned off; the horizontal layout is used only to page in more effects
        // through onLoadMore.
        smartRefreshHorizontal.setOnLoadMoreListener(this);
        smartRefreshHorizontal.setEnableRefresh(false);
        ivSpacing.setOnClickListener(this);
        ivBend.setOnClickListener(this);
        ebKeyBoard.setOnClickListener(this);
        editInput.addTextChangedListener(this);
        inputExpandView.setOnClickListener(this);
        ivConfirm.setOnClickListener(this);
        ebColor.setOnClickListener(this);
        customSeekBar.setOnSeekBarChangeListener(this);
        ebStyle.setOnClickListener(this);
        ivAlignType.setOnClickListener(this);
        ivDismiss.setOnClickListener(this);
        ivBold.setOnClickListener(this);
        ivItalic.setOnClickListener(this);
        editSpacing.setOnClickListener(this);
        editBend.setOnClickListener(this);
        ivTypefacePreview.setOnClickListener(this);
        sbFontSizeSeekBar.setOnSeekBarChangeListener(this);
        sbRowSpacing.setOnSeekBarChangeListener(this);
        sbWordSpacing.setOnSeekBarChangeListener(this);
        ivUnderLine.setOnClickListener(this);
        ivVertical.setOnClickListener(this);
        ivTypefaceDetail.setOnClickListener(this);
        // Opacity shows 100, fully opaque, until an element is bound.
        customSeekBar.setProgress(100);
        textSizeSelector.setOnTextSizeChangeListener(this);
        ivTypefaceDetail.setVisibility(VISIBLE);
        // The size slider spans 6 to 260 and its progress is used directly as the text size.
        sbFontSizeSeekBar.setMaxProgress(260);
        sbFontSizeSeekBar.setMiniProgress(6);
        mBendSwitchTxtView.setOnClickListener(this);
        sbBendLevel.setOnSeekBarChangeListener(this);
        // The bend slider spans -100 to 100; onProgressChanged turns it into a central angle of
        // progress/100*360, so 50 gives 180 degrees and -100 gives -360.
        sbBendLevel.setMiniProgress(-100);
        sbBendLevel.setMaxProgress(100);

        // Taps on the effect and color rows are caught by touch listeners rather than adapter
        // callbacks; the inner listener classes below decide what each tap does.
        rvEffectList.addOnItemTouchListener(new OnEffectListItemClickListener(rvEffectList));
        rvEffectColor.addOnItemTouchListener(new OnEffectColorItemClickListener(rvEffectColor));

        // Closing or confirming the full color selector leads back to the effect panel it was
        // opened from.
        effectColorSelector.setOnCloseClickListener(view -> {
            selectState = EFFECT_STATE;
            initSelectState(EFFECT_STATE);
        });
        effectColorSelector.setOnConfirmClickListener(view -> {
            selectState = EFFECT_STATE;
            initSelectState(EFFECT_STATE);
        });
    }

    /**
     * Must follow setCanvasEditTextElement with a non-null element. The copy lets
     * setVisibility(GONE) drop an element whose text content was never changed.
     */
    public void cloneTextContent() {
        if (canvasEditTextElement.getContentData() != null && (canvasEditTextElement.getContentData() instanceof CanvasTextContent)) {
            tempElement = ((CanvasTextContent) canvasEditTextElement.getContentData()).clone();
        }
    }

    /**
     * 恢复初始状态
     */
    private void restoreInitialState() {
        // Posted, so it runs after the rest of the hide work, including saveEffect, which still
        // needs the element. The element is cleared before the input gets the default text, so the
        // resulting afterTextChanged call finds no element to write into.
        post(() -> {
            canvasEditTextElement = null;
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) getLayoutParams();
            lp.height = textEditViewDefaultWidth;
            setLayoutParams(lp);
            editInput.setVisibility(GONE);
            inputExpandView.setVisibility(GONE);
            ebStyle.setSelected(false);
            ebColor.setSelected(false);
            ebKeyBoard.setSelected(false);
            editInput.setText(defaultText);
            selectState = NORMAL_STATE;
            initSelectState(selectState);
        });

    }

    /**
     * Appends one effect-style record from the style captured at binding to the current one; it
     * reads the bound element, so it has to run before the element is cleared.
     */
    private void saveEffect() {
        String newStyle = stage.getElementEffectStyleString(canvasEditTextElement);
        stage.appendElementEffectStyleRecord(canvasEditTextElement, oldStyle, newStyle);
    }

    /**
     * Called when the soft keyboard closes: clears the bottom margin set by keyBoardShow and
     * scrolls the stage again for the current panel, 286 dp for effect and style and 160 dp for
     * the keyboard panel. Does nothing while the view is not visible.
     */
    public void keyBoardHide() {
        if (getVisibility() != VISIBLE) {
            return;
        }

        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.bottomMargin = 0;
        setLayoutParams(lp);
        isShowKeyboard = false;
        if (selectState == EFFECT_STATE || selectState == STYLE_STATE) {
            scrollLayoutAdapter.scrollLayoutAdaptPopupWindow(ScreenUtil.dp2px(286));
        }
        if (selectState == KEYBOARD_STATE) {
            scrollLayoutAdapter.scrollLayoutAdaptPopupWindow(ScreenUtil.dp2px(160));
            // Expanding again recomputes the height from the window's visible frame, which grows
            // once the keyboard is gone.
            if (mInputHasExpanded) {
                setEditInputExpand(true);
            }
        }
    }

    /**
     * Takes the keyboard height in pixels; the bottom margin lifts the whole panel above the
     * keyboard, and the height is kept for later state changes.
     */
    public void keyBoardShow(int height) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        scrollLayoutAdapter.scrollLayoutAdaptPopupWindow(ScreenUtil.dp2px(160), height);
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.bottomMargin = height;
        setLayoutParams(lp);
        if (selectState == KEYBOARD_STATE && mInputHasExpanded) {
            setEditInputExpand(true);
        }

        isShowKeyboard = true;
        keyboardHeight = height;
    }

    /**
     * Picks the image URL prefix: the locale default, replaced by the stage's prefix when it has
     * one. Then it enters the keyboard state, first fetching any fonts of the template that are
     * missing.
     */
    public void initAndDownloadTypeface() {
        String imagePreTail = "https://cdn.app.example/";
        if (AppUtil.isForeignLocale()) {
            // 国外, url前缀不同
            imagePreTail = "https://en.app.example/upload_file/";
        }
        if (stage != null && !TextUtils.isEmpty(stage.getImageUrlPrefix())) {
            imagePreTail =  stage.getImageUrlPrefix();
        }

        // 当前模板所有字体是否已下载
        final boolean needDownloadTypeface = DesignsManager.checkNeedDownloadTypeface(canvasEditTextElement);
        if (needDownloadTypeface) {
            // 有未下载的字体
            if (AppUtil.isForeignLocale()) {
                // 国外不弹dialog
                selectState = KEYBOARD_STATE;
                ebKeyBoard.setSelected(true);
                initSelectState(selectState);
                // Downloads the fonts of the current canvas model in the background while typing
                // is already open; when it ends, a failure shows a short message and the full
                // typeface set is applied to the stage in both cases.
                DesignsManager.downloadTypefacesByCanvasModel(canvasModel, imagePreTail, new DesignsManager.DownloadTypefaceListCallback() {
                    @Override
                    public void onDownloadTypefaceCallback(boolean isSuccess, String fileName) {
                        if (!isSuccess) {
                            // 字体未下载成功， toast
                            ToastUtil.showShort(R.string.edit_font_download_failed_prompt);
                        }
                        // 当前模板字体下载完成后，设置字体
                        DesignsManager.setFullTypeface(stage);
                    }

                    @Override
                    public void onDownloadTypefaceProgress(float progress) {

                    }
                });
            }else {
                // Here the keyboard button stays deselected while a dialog downloads the fonts,
                // and the keyboard state is entered only from the dialog's completion callback.
                ebKeyBoard.setSelected(false);
                // 弹窗下载模板字体
                DownloadTypefaceDialog downloadTypefaceDialog = new DownloadTypefaceDialog(getContext(), canvasModel, imagePreTail);
                downloadTypefaceDialog.show();
                downloadTypefaceDialog.setOnDownloadCompleteListener(isConfirmFilter -> {
                    DesignsManager.setFullTypeface(stage);
                    selectState = KEYBOARD_STATE;
                    ebKeyBoard.setSelected(true);
                    initSelectState(selectState);
                });
            }

        } else {
            selectState = KEYBOARD_STATE;
            ebKeyBoard.setSelected(true);
            initSelectState(selectState);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The title bar is a sibling in the parent. initSelectState enables and disables it, so
        // state changes need this view attached first.
        editTitleBar = ((ViewGroup) getParent()).findViewById(R.id.editTitleBar);
    }

    @Override
    public void onClick(View v) {
        if (v == ivConfirm) {
            // In the spacing and bend sub-panels confirm only returns to the style panel.
            // Elsewhere it writes text and alignment, appends the text record and releases the
            // element before the hide listener runs.
            if (selectState != SPACING_STATE && selectState != BEND_STATE) {
                setRecord();
                if (canvasEditTextElement != null) {
                    canvasEditTextElement.appendModifyRecord(CanvasEditModifyRecord.TYPE_TEXT_CONTENT, oldTextContent, textContent);
                    oldTextContent = null;
                    textContent = null;
                }
                // With the element cleared, a hide that follows finds nothing bound and skips its
                // own text record and the unchanged-element check.
                canvasEditTextElement = null;

                if (onEditViewHideListener != null) {
                    onEditViewHideListener.onEditTextViewHide();
                }
            } else {
                selectState = STYLE_STATE;
                initSelectState(selectState);
            }
        } else if (v == ivDismiss) {
            // Dismiss collapses the input and records the text typed so far, but keeps the element
            // bound, so the live edits stay on the canvas.
            inputExpandView.setVisibility(GONE);
            if (mInputHasExpanded) {
                setEditInputExpand(false);
            }
            if (canvasEditTextElement != null) {
                canvasEditTextElement.appendModifyRecord(CanvasEditModifyRecord.TYPE_TEXT_CONTENT, oldTextContent, textContent);
                oldTextContent = null;
                textContent = null;
            }

            if (onEditViewHideListener != null) {
                onEditViewHideListener.onEditTextViewHide();
            }
        } else if (v == inputExpandView) {
            if (!mInputHasExpanded) {
                setEditInputExpand(true);
            } else {
                setEditInputExpand(false);
            }
        } else if (v == ivUnderLine) {
            // Each style toggle flips a local flag, pushes it to the element and mirrors it in the
            // button; it needs a bound element.
            isUnderLine = !isUnderLine;
            canvasEditTextElement.setTextUnderline(isUnderLine);
            ivUnderLine.setSelected(isUnderLine);
        } else if (v == ivOrientation) {
            // Toggles horizontal and vertical; any other stored value becomes horizontal.
            // Underline is disabled for vertical text and cleared on every toggle.
            if ("horizontal".equals(textOrientation)) {
                textOrientation = "vertical";
            } else {
                textOrientation = "horizontal";
            }
            canvasEditTextElement.setTextOrientation(textOrientation);
            ivOrientation.setSelected("vertical".equals(textOrientation));
            ivUnderLine.setEnabled(!"vertical".equals(textOrientation));
            // 竖版时不启用下划线， 把状态修改一下
            isUnderLine = false;
            canvasEditTextElement.setTextUnderline(isUnderLine);
            ivUnderLine.setSelected(isUnderLine);
        } else if (v == ivItalic) {
            isItalic = !isItalic;
            canvasEditTextElement.setTextItalic(isItalic);
            ivItalic.setSelected(isItalic);
        } else if (v == ivBold) {
            isBold = !isBold;
            canvasEditTextElement.setTextBold(isBold);
            ivBold.setSelected(isBold);
        } else if (v == ivAlignType) {
            changeAlignType();
        } else if (v == ivSpacing) {
            // Spacing opens as a sub-panel with its own confirm button in place of the bar
            // buttons.
            selectState = SPACING_STATE;
            initSelectState(selectState);
        } else if (ivBend == v) {
            // 弯曲
            selectState = BEND_STATE;
            initSelectState(selectState);
            // The transform before any bend is cloned so that switching the bend off can restore
            // position and scale.
            if (canvasEditTextElement != null) {
                originTransform = canvasEditTextElement.getContentData().transform.clone();
            }
        } else if (v == ivTypefacePreview || v == ivTypefaceDetail) {
            // 进入字体列表
            mTypefaceListWindow = new EditTypefaceListWindow(getContext());
            mTypefaceListWindow.setOnEditTypefaceListListener(this);
            if (mParentActivity != null) {
                if (mCurrentTypeface != null) {
                    mTypefaceListWindow.setSelectedTypefaceName(mCurrentTypeface.getTypefaceFileName());
                }
                mTypefaceListWindow.showWindowAndAutoState(mParentActivity.getWindow().getDecorView());
            }
        } else {
            // The clicked bar button ends selected and the other two deselected; a click on any
            // other view, such as the bend switch, deselects all three.
            ebColor.setSelected(ebColor == v);
            ebStyle.setSelected(ebStyle == v);
            ebKeyBoard.setSelected(ebKeyBoard == v);

            if (v == ebKeyBoard) {
                // Returns early because initAndDownloadTypeface sets the state itself, possibly
                // later, after a download.
                if (selectState != KEYBOARD_STATE) {
                    initAndDownloadTypeface();
                }
                return;
            } else if (v == ebColor) {
                // A tap on the panel that is already open returns without calling initSelectState,
                // which would reload the effect lists or rebind the element.
                if (selectState == EFFECT_STATE) {
                    return;
                }
                selectState = EFFECT_STATE;
            }

            if (v == ebStyle) {
                if (selectState == STYLE_STATE) {
                    return;
                }
                selectState = STYLE_STATE;
            }
            // On: a circular arc of 180 degrees, slider 50. Off: path type none, slider 0, and the
            // position and scale saved when the bend panel opened, followed by a resize of the
            // text box.
            if (v == mBendSwitchTxtView) {
                // 切换弯曲开关
                boolean enable = !mBendSwitchTxtView.isSelected();
                mBendSwitchTxtView.setSelected(enable);
                mBendDisableView.setVisibility(enable ? GONE : VISIBLE);
                if (canvasEditTextElement != null) {
                    if (enable) {
                        canvasEditTextElement.setTextDrawPath("circular_arc", 180f);
                        setBendProgress(180f);
                    } else {
                        // 去除弯曲
                        canvasEditTextElement.setTextDrawPath("none", 0f);
                        setBendProgress(0f);
                        // 还原弯曲前的位置信息
                        if (originTransform != null) {
                            canvasEditTextElement.setPosition(originTransform.left, originTransform.top);
                            canvasEditTextElement.setScale(originTransform.scaleX, originTransform.scaleY);
                            canvasEditTextElement.resizeTextEditBox();
                        }
                    }
                    // 记录弯曲修改
                    addTextBendRecord();
                    CanvasTextContent content = (CanvasTextContent) canvasEditTextElement.getContentData();
                    if (content.textDrawPath != null) {
                        oldDrawPath = content.textDrawPath.clone();
                    }
                    if (content.transform != null) {
                        oldTransform = content.transform.clone();
                    }
                }

            }
            // For the bend switch selectState is still BEND_STATE, so this shows the bend panel
            // again.
            initSelectState(selectState);
        }
    }

    /**
     * 对齐
     */
    private void changeAlignType() {
        // Cycles left, center, right and back to left; any other value stays as it is. Needs
        // alignType, which binding sets from the content.
        switch (alignType) {
            case "left":
                alignType = "center";
                break;
            case "center":
                alignType = "right";
                break;
            case "right":
                alignType = "left";
                break;
            default:
                break;
        }
        // Applied live here; setRecord applies it again on confirm only when it differs from the
        // value at binding.
        canvasEditTextElement.setTextAlignment(alignType, false);
        initTextAlign();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 用于同步设置文字
     *
     * @param editable
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit goes into the bound element. An empty field writes the default text instead,
        // so the element never holds empty text; with no element bound the text stays only in the
        // field.
        if (canvasEditTextElement != null) {
            String text = editable.toString();
            if (TextUtils.isEmpty(text)) {
                text = defaultText;
            }
            canvasEditTextElement.setTextContent(text, true, false);
            textContent = text;
        }
    }

    public String getText() {
        // Returns the raw field text, which may be empty while the element holds the default text.
        return editInput.getText().toString();
    }

    public void setText(String text) {
        editInput.setText(text);
    }

    public String getInitText() {
        // Text of the element at its last binding. It is null until then, because field
        // initializers run before initView sets defaultText.
        return initText;
    }

    public int getState() {
        return selectState;
    }

    public void setState(int state) {
        // Lets the host switch panels; the state is applied at once with the same rules as a
        // button tap.
        selectState = state;
        initSelectState(selectState);
    }

    public void setParentActivity(Activity activity) {
        // Used to show the soft keyboard, to measure the visible window when expanding the input
        // and as the anchor for the typeface window.
        mParentActivity = activity;
    }

    /**
     * Edit state centers the style button in the parent, hangs the keyboard button 50 dp before it
     * and the color button 50 dp after it, and hides the quick size selector. Normal state packs
     * the three buttons into a centered chain ending at the size selector.
     */
    private void setLayoutEditState(boolean isEdit) {
        if (isEdit) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ebKeyBoard.getLayoutParams();
            layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.endToStart = ebStyle.getId();
            layoutParams.setMarginEnd(ScreenUtil.dp2px(50));
            layoutParams.horizontalBias = 0.0f;
            layoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            ebKeyBoard.setLayoutParams(layoutParams);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ebStyle.getLayoutParams();
            params.endToStart = ConstraintLayout.LayoutParams.UNSET;
            params.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.setMarginEnd(0);
            ebStyle.setLayoutParams(params);

            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) ebColor.getLayoutParams();
            constraintLayoutParams.startToEnd = ebStyle.getId();
            constraintLayoutParams.horizontalBias = 0.0f;
            constraintLayoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
            constraintLayoutParams.setMarginStart(ScreenUtil.dp2px(50));
            constraintLayoutParams.setMarginEnd(0);
            ebColor.setLayoutParams(constraintLayoutParams);

            textSizeSelector.setVisibility(GONE);
        } else {
            // A new params object drops the constraints set for the edit state, so only the chain
            // built here applies to the keyboard button.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToStart = ebStyle.getId();
            layoutParams.horizontalBias = 0.5f;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.setMarginEnd(ScreenUtil.dp2px(20));
            layoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
            ebKeyBoard.setLayoutParams(layoutParams);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ebStyle.getLayoutParams();
            params.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            params.startToStart = ConstraintLayout.LayoutParams.UNSET;
            params.endToStart = ebColor.getId();
            params.startToEnd = ebKeyBoard.getId();
            params.horizontalBias = 0.5f;
            params.setMarginEnd(ScreenUtil.dp2px(20));
            ebStyle.setLayoutParams(params);

            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) ebColor.getLayoutParams();
            constraintLayoutParams.startToEnd = ebStyle.getId();
            constraintLayoutParams.endToStart = textSizeSelector.getId();
            constraintLayoutParams.horizontalBias = 0.5f;
            constraintLayoutParams.setMarginEnd(ScreenUtil.dp2px(30));
            // 清除编辑状态下设置的起始边距
            constraintLayoutParams.setMarginStart(0);
            ebColor.setLayoutParams(constraintLayoutParams);

            textSizeSelector.setVisibility(VISIBLE);
        }
    }

    /**
     * 对底上栏的显示
     *
     * @param state
     */
    private void initSelectState(int state) {
        // Any state other than NORMAL uses the edit-state button layout. An expanded input is
        // collapsed first, so each state starts from the standard input height.
        setLayoutEditState(NORMAL_STATE != state);
        if (mInputHasExpanded) {
            setEditInputExpand(false);
        }

        switch (state) {
            // The collapsed bar is 60 dp high: keyboard hidden, input and style panel hidden,
            // dismiss shown instead of confirm, and the stage scroll restored. It needs
            // scrollLayoutAdapter and editTitleBar to be set.
            case NORMAL_STATE:
                effectColorSelector.setVisibility(GONE);
                conBottomBar.setVisibility(VISIBLE);
                setViewHeight(ScreenUtil.dp2px(60), false);
                setEditInputHeight(ScreenUtil.dp2px(76));
                if (getContext() instanceof Activity) {
                    InputMethodUtils.hideKeyBoard((Activity) getContext());
                }
                editInput.setVisibility(GONE);
                inputExpandView.setVisibility(GONE);

                editStyle.setVisibility(GONE);
                ebStyle.setSelected(false);
                ebColor.setSelected(false);
                ebKeyBoard.setSelected(false);
                ivConfirm.setVisibility(GONE);
                ivDismiss.setVisibility(VISIBLE);
                ebKeyBoard.setVisibility(VISIBLE);
                ebColor.setVisibility(VISIBLE);
                ebStyle.setVisibility(VISIBLE);

                scrollLayoutAdapter.restoreScrollLayout();
                editTitleBar.setEnabled(true);
                break;
            case KEYBOARD_STATE:
                // 由外部决定是否拦截文本编辑
                if (onInterceptEditListener != null && onInterceptEditListener.onInterceptTextEdit()) {
                    selectState = NORMAL_STATE;
                    ebKeyBoard.setSelected(false);
                    return;
                }

                effectColorSelector.setVisibility(GONE);
                conBottomBar.setVisibility(VISIBLE);
                // 160 dp is the panel height while typing; keyBoardHide and setEditInputExpand use
                // the same value.
                setViewHeight(ScreenUtil.dp2px(160), false);
                setEditInputHeight(ScreenUtil.dp2px(76));
                scrollLayoutAdapter.scrollLayoutAdaptPopupWindow(ScreenUtil.dp2px(160));
                ivConfirm.setVisibility(GONE);
                ivDismiss.setVisibility(VISIBLE);

                ebKeyBoard.setVisibility(VISIBLE);
                ebKeyBoard.setSelected(true);
                ebColor.setVisibility(VISIBLE);
                ebStyle.setVisibility(VISIBLE);

                editInput.setVisibility(VISIBLE);
                inputExpandView.setVisibility(VISIBLE);
                // Posted so the input is visible and laid out before it takes focus. The keyboard
                // is requested only when it is not already up; otherwise only the stage scroll is
                // redone with the known height. The cursor goes to the end of the text.
                editInput.post(() -> {
                    if (null != mParentActivity) {
                        if (!isShowKeyboard) {
                            AppUtil.showSoftInputKeyboard(mParentActivity, true);
                        } else {
                            scrollLayoutAdapter.scrollLayoutAdaptPopupWindow(ScreenUtil.dp2px(160), keyboardHeight);
                        }
                        editInput.requestFocus();
                        editInput.setSelection(editInput.getText().length());
                    }
                });

                editColor.setVisibility(GONE);
                editStyle.setVisibility(GONE);
                editSpacing.setVisibility(GONE);
                editBend.setVisibility(GONE);
                editTypefaceList.setVisibility(GONE);

                editTitleBar.setEnabled(false);

                break;
            case STYLE_STATE:
                effectColorSelector.setVisibility(GONE);
                conBottomBar.setVisibility(VISIBLE);
                // 286 dp, scaled up by setViewHeight on screens wider than 375 dp.
                setViewHeight(ScreenUtil.dp2px(286), true);
                setEditInputHeight(ScreenUtil.dp2px(76));
                scrollLayoutAdapter.scrollLayoutAdaptPopupWindow();

                editInput.setVisibility(GONE);
                ivConfirm.setVisibility(GONE);
                ivDismiss.setVisibility(VISIBLE);

                ebKeyBoard.setVisibility(VISIBLE);
                ebColor.setVisibility(VISIBLE);
                ebStyle.setVisibility(VISIBLE);

                editStyle.setVisibility(VISIBLE);
                editColor.setVisibility(GONE);
                // Resets the size slider to the size at the last finished drag or binding.
                sbFontSizeSeekBar.setProgress((int) oldTextSize);

                editInput.setVisibility(GONE);
                inputExpandView.setVisibility(GONE);

                editSpacing.setVisibility(GONE);
                editBend.setVisibility(GONE);
                editTypefaceList.setVisibility(GONE);

                if (getContext() instanceof Activity) {
                    InputMethodUtils.hideKeyBoard((Activity) getContext());
                }

                initTextAlign();
                // Re-binding the same element re-reads all values from its content; the text and
                // style snapshots taken before it are kept for the pending modify records.
                String keptOldTextContent = oldTextContent;
                String keptOldStyle = oldStyle;
                // This calls the binder again, so it also reloads the typeface detail and the
                // first effect page.
                setCanvasEditTextElement(stage, scrollLayoutAdapter, canvasEditTextElement);
                if (keptOldTextContent != null) {
                    oldTextContent = keptOldTextContent;
                }
                if (keptOldStyle != null) {
                    oldStyle = keptOldStyle;
                }
                editTitleBar.setEnabled(false);

                break;
            case SPACING_STATE:
                // The sub-panel keeps the current height; the bar buttons give way to the confirm
                // button, which returns to the style panel.
                effectColorSelector.setVisibility(GONE);
                conBottomBar.setVisibility(VISIBLE);
                editStyle.setVisibility(GONE);
                ivConfirm.setVisibility(VISIBLE);
                ivDismiss.setVisibility(GONE);

                ebKeyBoard.setVisibility(GONE);
                ebColor.setVisibility(GONE);
                ebStyle.setVisibility(GONE);

                editSpacing.setVisibility(VISIBLE);
                editBend.setVisibility(GONE);
                editTypefaceList.setVisibility(GONE);
                editInput.setVisibility(GONE);
                inputExpandView.setVisibility(GONE);

                break;
            case EFFECT_STATE:
                // Opens the effect panel and reloads both the color row for the element's current
                // style and the first page of effects.
                effectColorSelector.setVisibility(GONE);

                conBottomBar.setVisibility(VISIBLE);
                setViewHeight(ScreenUtil.dp2px(286), true);
                setEditInputHeight(ScreenUtil.dp2px(76));
                scrollLayoutAdapter.scrollLayoutAdaptPopupWindow();
                if (getContext() instanceof Activity) {
                    InputMethodUtils.hideKeyBoard((Activity) getContext());
                }
                editInput.setVisibility(GONE);
                inputExpandView.setVisibility(GONE);

                ivConfirm.setVisibility(GONE);
                ivDismiss.setVisibility(VISIBLE);

                ebKeyBoard.setVisibility(VISIBLE);
                ebColor.setVisibility(VISIBLE);
                ebStyle.setVisibility(VISIBLE);

                editColor.setVisibility(VISIBLE);
                editStyle.setVisibility(GONE);
                editSpacing.setVisibility(GONE);
                editBend.setVisibility(GONE);
                editTypefaceList.setVisibility(GONE);

                editTitleBar.setEnabled(false);

                initEffectColorList();
                initEffectList();
                break;
            case COLOR_SELECTOR_STATE:
                // The full color selector takes the place of the bottom bar.
                conBottomBar.setVisibility(GONE);
                editSpacing.setVisibility(GONE);
                editBend.setVisibility(GONE);
                editTypefaceList.setVisibility(GONE);
                editInput.setVisibility(GONE);
                inputExpandView.setVisibility(GONE);
                editColor.setVisibility(GONE);
                effectColorSelector.setVisibility(VISIBLE);
                break;
            case BEND_STATE:
                effectColorSelector.setVisibility(GONE);
                conBottomBar.setVisibility(VISIBLE);
                editStyle.setVisibility(GONE);
                ivConfirm.setVisibility(VISIBLE);
                ivDismiss.setVisibility(GONE);

                ebKeyBoard.setVisibility(GONE);
                ebColor.setVisibility(GONE);
                ebStyle.setVisibility(GONE);

                editSpacing.setVisibility(GONE);
                editBend.setVisibility(VISIBLE);
                editTypefaceList.setVisibility(GONE);
                editInput.setVisibility(GONE);
                inputExpandView.setVisibility(GONE);
                break;
        }
    }

    /**
     * Sets the panel height and clears the bottom margin set by keyBoardShow. With isPopupHeight
     * the height grows in proportion on screens wider than 375 dp: with 3 px per dp, 375 dp is
     * 1125 px, and on a 1440 px wide screen 286 dp (858 px) becomes 858*1440/1125, which is 1098
     * px.
     */
    private void setViewHeight(int height, boolean isPopupHeight) {
        if (isPopupHeight) {
            if (SCREEN_WIDTH > ScreenUtil.dp2px(375)) {
                height = (int) (SCREEN_WIDTH * 1.0f / ScreenUtil.dp2px(375) * height);
            }
        }
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) getLayoutParams();
        lp.height = height;
        lp.bottomMargin = 0;
        setLayoutParams(lp);
    }

    /**
     * 设置滑动效果
     */
    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress) {
        if (seekBar == customSeekBar) {
            // Progress is a percent: 75 gives opacity 0.75 and the label shows 75.
            newOpacity = progress * 1.0f / 100;
            tvTransparency.setText("" + (int) (newOpacity * 100));
            if (canvasEditTextElement != null) {
                canvasEditTextElement.setOpacity(newOpacity);
            }
        } else if (seekBar == sbFontSizeSeekBar) {
            // Slider progress is the text size itself; the label and the quick selector follow it.
            if (canvasEditTextElement != null) {
                canvasEditTextElement.setTextSize(progress, true, false);
            }
            textSize = progress;
            tvTextSizeText.setText("" + (int) textSize);
            textSizeSelector.setTextSize((int) textSize);

        } else if (seekBar == sbRowSpacing) {
            // Line spacing is progress/50 + 0.5, so progress 50 gives 1.5 and 0 gives 0.5;
            // setRowProgress is the inverse used when binding.
            rowSpacing = progress / 50f + 0.5f;
            tvRowSpacing.setText(String.format("%.1f", rowSpacing));
            if (canvasEditTextElement != null) {
                canvasEditTextElement.setTextLineSpacing(rowSpacing, true, false);
            }
        } else if (seekBar == sbWordSpacing) {
            // Letter spacing is progress/100 - 0.2, so progress 50 gives 0.3 and 0 gives -0.2;
            // setWordProgress is the inverse.
            wordSpacing = progress / 100f - 0.2f;
            tvWordSpacing.setText(String.format("%.1f", wordSpacing));
            if (canvasEditTextElement != null) {
                canvasEditTextElement.setTextLetterSpacing(wordSpacing, true, false);
            }
        } else if (seekBar == sbBendLevel) {
            mBendValueTxtView.setText(String.valueOf(progress));
            if (canvasEditTextElement != null) {
                // Every move redraws the arc with the angle cut to an int; progress 25 gives 90
                // degrees.
                canvasEditTextElement.setTextDrawPath("circular_arc", (int) (progress / 100f * 360));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
        // Only the end of a drag is recorded, so one drag gives one undo record. Records are
        // appended only when a hide listener is set and an element is bound, and after each one
        // the old value moves to the new value.
        if (null != onEditViewHideListener) {
            if (canvasEditTextElement != null) {
                if (seekBar == customSeekBar) {
                    canvasEditTextElement.appendModifyRecord(CanvasEditModifyRecord.TYPE_OPACITY, oldOpacity, newOpacity);
                    oldOpacity = newOpacity;
                }
                if (seekBar == sbFontSizeSeekBar) {
                    canvasEditTextElement.appendModifyRecord(CanvasEditModifyRecord.TYPE_TEXT_SIZE, oldTextSize, textSize);
                    oldTextSize = textSize;
                }
                if (seekBar == sbRowSpacing) {
                    canvasEditTextElement.appendModifyRecord(CanvasEditModifyRecord.TYPE_TEXT_LINESPACING, oldRowSpacing, rowSpacing);
                    oldRowSpacing = rowSpacing;
                }
                if (seekBar == sbWordSpacing) {
                    canvasEditTextElement.appendModifyRecord(CanvasEditModifyRecord.TYPE_TEXT_LETTERSPACING, oldWordSpacing, wordSpacing);
                    oldWordSpacing = wordSpacing;
                }
                if (seekBar == sbBendLevel) {
                    // Unlike the other sliders, the bend record holds path and transform together
                    // and its base is cloned again from the content.
                    addTextBendRecord();
                    CanvasTextContent content = (CanvasTextContent) canvasEditTextElement.getContentData();
                    if (content.textDrawPath != null) {
                        oldDrawPath = content.textDrawPath.clone();
                    }
                    if (content.transform != null) {
                        oldTransform = content.transform.clone();
                    }
                }
            }
        }
    }

    /**
     * 添加文本的弯曲记录
     */
    private void addTextBendRecord() {
        // Needs the stage, an element and both snapshots, or nothing is recorded. Path and
        // transform changes go in as one combination, so a single undo reverts both.
        if (stage != null && canvasEditTextElement != null && oldDrawPath != null && oldTransform != null) {
            CanvasTextContent newContent = (CanvasTextContent) canvasEditTextElement.getContentData();
            if (newContent.textDrawPath != null && newContent.transform != null) {
                // 弯曲同时改变路径和变换，合并为一条记录
                List<CanvasEditRecord> recordList = new ArrayList<>();
                recordList.add(new CanvasEditModifyRecord(getContext(), canvasEditTextElement, CanvasEditModifyRecord.TYPE_TEXT_DRAWPATH, oldDrawPath, newContent.textDrawPath.clone()));
                recordList.add(new CanvasEditTransformRecord(getContext(), canvasEditTextElement, oldTransform, newContent.transform.clone()));
                stage.appendEditRecord(new CanvasEditRecordCombination(getContext(), recordList));
            }
        }
    }

    /**
     * 初始化文本对其样式
     */
    private void initTextAlign() {
        // Shows the icon for the current alignment; any other value leaves the icon as it was.
        switch (alignType) {
            case "left":
                ivAlignType.setImageResource(R.drawable.ic_text_align_left_selector);
                break;
            case "center":
                ivAlignType.setImageResource(R.drawable.ic_text_align_center_selector);
                break;
            case "right":
                ivAlignType.setImageResource(R.drawable.ic_text_align_right_selector);
                break;
        }
    }

    public interface OnEditViewHideListener {
        /**
         * Called after confirm or dismiss have appended their records.
         */
        void onEditTextViewHide();
    }

    public interface OnVisibilityListener {
        /**
         * Receives each value passed to setVisibility, after the view's visibility has changed and
         * before the GONE or VISIBLE handling below.
         */
        void onVisibility(int visibility);
    }

    public void setOnEditViewHideListener(OnEditViewHideListener onEditViewHideListener) {
        this.onEditViewHideListener = onEditViewHideListener;
    }

    /**
     * 拦截文本编辑事件的listener
     */
    public interface OnInterceptEditListener {
        /**
         * Return true to keep the keyboard state from opening; initSelectState then falls back to
         * NORMAL_STATE.
         */
        boolean onInterceptTextEdit();
    }

    public void setOnInterceptEditListener(OnInterceptEditListener onInterceptEditListener) {
        this.onInterceptEditListener = onInterceptEditListener;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && visibility != VISIBLE) {
            if (canvasEditTextElement != null) {
                canvasEditTextElement.appendModifyRecord(CanvasEditModifyRecord.TYPE_TEXT_CONTENT, oldTextContent, textContent);
                oldTextContent = null;
                textContent = null;
            }
            if (mTypefaceListWindow != null && mTypefaceListWindow.isShowing()) {
                mTypefaceListWindow.dismiss();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (onVisibilityListener != null) {
            onVisibilityListener.onVisibility(visibility);
        }

        if (View.GONE == visibility) {
            if (canvasEditTextElement != null) {
                // 文字内容与克隆时一致（未修改）时，删除该元素
                if (canvasEditTextElement.getContentData() != null && canvasEditTextElement.getContentData() instanceof CanvasTextContent) {

                    CanvasTextContent canvasTextContent = (CanvasTextContent) canvasEditTextElement.getContentData();

                    // Equal content means no edit changed it since cloneTextContent, so the
                    // element is taken off the stage.
                    if (tempElement != null && tempElement.equals(canvasTextContent)) {
                        // 删除当前元素
                        stage.removeElement(canvasEditTextElement, true, false);
                    }
                }

            }
            tempElement = null;
            restoreInitialState();
            editTitleBar.setEnabled(true);
            // Runs while the element is still bound, because restoreInitialState clears it only in
            // its posted task.
            saveEffect();
        } else if (visibility == View.VISIBLE) {
            // 显示的时候需要切换initSelectState
            selectState = NORMAL_STATE;
            initSelectState(NORMAL_STATE);
        }
    }

    public void setOnVisibilityListener(OnVisibilityListener onVisibilityListener) {
        this.onVisibilityListener = onVisibilityListener;
    }

    /**
     * Binds the panel: reads every value of the content into the controls and into the snapshots
     * used for undo records, then loads the typeface detail and the first effect page. The stage
     * must be non-null; a null element only stores stage, adapter and canvas model.
     */
    public void setCanvasEditTextElement(CanvasEditStage stage, EditStageHelper.ScrollLayoutAdapter adapter, CanvasEditTextElement canvasEditTextElement) {
        this.canvasEditTextElement = canvasEditTextElement;
        this.scrollLayoutAdapter = adapter;
        this.stage = stage;
        this.canvasModel = stage.getCanvasModel();

        if (canvasEditTextElement == null) {
            return;
        }

        // The content is taken to be CanvasTextContent.
        CanvasTextContent content = (CanvasTextContent) this.canvasEditTextElement.getContentData();
        initText = content.text;
        textOrientation = content.textOrientation;

        oldOpacity = content.opacity;
        oldTextSize = content.textSize;
        oldWordSpacing = content.textLetterSpacing;
        oldRowSpacing = content.textLineSpacing;
        oldAlignType = content.textAlignment;
        alignType = content.textAlignment;
        isBold = content.textBold;
        isItalic = content.textItalic;
        isUnderLine = content.textUnderline;

        oldStyle = stage.getElementEffectStyleString(canvasEditTextElement);
        // Default text appears as an empty field. setText fires afterTextChanged, which writes the
        // default text back, so the element's text stays the same.
        if (TextUtils.equals(content.text, defaultText)) {
            // 默认文字，不需要回显
            editInput.setText("");
        } else {
            editInput.setText(content.text);
        }
        // Size, opacity, spacing and style controls are filled from the content; opacity is shown
        // as a percent.
        tvTextSizeText.setText("" + (int) oldTextSize);
        ivBold.setSelected(isBold);
        ivItalic.setSelected(isItalic);
        ivUnderLine.setSelected(isUnderLine);
        ivOrientation.setSelected("vertical".equals(textOrientation));

        ivOrientation.setSelected("vertical".equals(textOrientation));
        textSizeSelector.setTextSize((int) oldTextSize);

        sbFontSizeSeekBar.setProgress((int) oldTextSize);
        customSeekBar.setProgress((int) (oldOpacity * 100));
        tvTransparency.setText("" + (int) (oldOpacity * 100));
        tvRowSpacing.setText(String.format("%.1f", oldRowSpacing));
        tvWordSpacing.setText(String.format("%.1f", oldWordSpacing));
        // The inverse formulas place the sliders: line spacing 1.2 gives progress 35 and letter
        // spacing 0.3 gives 50.
        setRowProgress(oldRowSpacing);
        setWordProgress(oldWordSpacing);
        getCurrentTypefaceInfo();


        // 字体方向对齐方式
        boolean enable = false;
        // Underline, orientation and alignment are enabled only for horizontal text without a bend
        // path, meaning a null path or type none.
        if (TextUtils.equals("horizontal", textOrientation)) {
            if (content.textDrawPath == null || (content.textDrawPath != null && TextUtils.equals("none", content.textDrawPath.type))) {
                enable = true;
            }
        } else {
            enable = false;
        }
        ivUnderLine.setEnabled(enable);
        ivOrientation.setEnabled(enable);
        ivAlignType.setEnabled(enable);

        // Elements inside a group get no text size row, bend button or quick size selector, and
        // always the edit-state button layout.
        llTextSize.setVisibility(canvasEditTextElement.getParentGroup() != null ? GONE : VISIBLE);
        setLayoutEditState(canvasEditTextElement.getParentGroup() != null || NORMAL_STATE != selectState);

        effectPage = 1;
        getEffectList();

        // 简单记录初始数据
        oldTextContent = content.text;
        // A new empty path is used when the content has none, so addTextBendRecord has a before
        // value for the first bend.
        if (content.textDrawPath == null) {
            oldDrawPath = new CanvasDrawPath();
        } else {
            oldDrawPath = content.textDrawPath.clone();
        }
        if (content.transform != null) {
            oldTransform = content.transform.clone();
        }
        // 弯曲界面初始化
        if (content.textDrawPath != null && TextUtils.equals(content.textDrawPath.type, "circular_arc")) {
            // 打开状态
            mBendSwitchTxtView.setSelected(true);
            mBendDisableView.setVisibility(View.GONE);

            // The slider shows centralAngle/360*100, so 180 degrees shows 50.
            setBendProgress(content.textDrawPath.centralAngle);
        } else {
            // 未打开状态
            mBendSwitchTxtView.setSelected(false);
            mBendDisableView.setVisibility(View.VISIBLE);
            // 重置进度条位置
            setBendProgress(0);
        }

        ivBend.setVisibility(canvasEditTextElement.getParentGroup() != null ? GONE : VISIBLE);
        if (NORMAL_STATE == selectState && canvasEditTextElement.getParentGroup() == null) {
            textSizeSelector.setVisibility(VISIBLE);
        } else {
            textSizeSelector.setVisibility(GONE);
        }

        // Posted so focus and cursor placement happen after the new text is laid out; the stage
        // scroll is redone only while the keyboard is up.
        editInput.post(() -> {
            if (null != mParentActivity) {
                if (isShowKeyboard) {
                    adapter.scrollLayoutAdaptPopupWindow(ScreenUtil.dp2px(160), keyboardHeight);
                }
                editInput.requestFocus();
                editInput.setSelection(editInput.getText().length());
            }
        });
    }

    public CanvasEditTextElement getCanvasEditTextElement() {
        return canvasEditTextElement;
    }

    /**
     * 获取当前字体信息
     */
    private void getCurrentTypefaceInfo() {
        // Asks the API for the detail of the element's font, or of the default font when the name
        // is empty. On success it stores the current typeface, loads the preview with the
        // application context so the load is not tied to this view, and updates the selection of
        // an open typeface window; a failure leaves the previous typeface.
        String typefaceName = DEFAULT_TYPEFACE_NAME;
        CanvasTextContent content = (CanvasTextContent) canvasEditTextElement.getContentData();
        if (!TextUtils.isEmpty(content.textFontName)) {
            typefaceName = content.textFontName;
        }
        Api.getInstance().getTypefaceDetail(typefaceName).subscribe(new ApiListener<BaseResponse<TypefaceDetail>>() {
            @Override
            public void onResponse(BaseResponse<TypefaceDetail> response) {
                if (response != null && response.isSucceed()) {
                    TypefaceDetail typefaceDetail = response.getResult();
                    if (typefaceDetail != null) {
                        mCurrentTypeface = typefaceDetail;
                        if (!TextUtils.isEmpty(typefaceDetail.imgUrl)) {
                            Glide.with(BaseApplication.getDefaultApplication()).load(typefaceDetail.imgUrl).into(ivTypefacePreview);
                        }
                        if (mTypefaceListWindow != null && mTypefaceListWindow.isShowing()) {
                            mTypefaceListWindow.setSelectedTypefaceName(typefaceDetail.getTypefaceFileName());
                        }
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }

    /**
     * 对字间距行距赋值
     *
     * @param progress
     */
    private void setWordProgress(float progress) {
        // Inverse of the letter spacing mapping: (value + 0.2) * 100, cut to an int.
        sbWordSpacing.setProgress((int) ((progress + 0.2) * 100));
    }

    /**
     * 对字间距行距赋值
     *
     * @param progress
     */
    private void setRowProgress(float progress) {
        // Inverse of the line spacing mapping: (value - 0.5) * 50, cut to an int.
        sbRowSpacing.setProgress((int) ((progress - 0.5) * 50));
    }

    /**
     * 保存文字内容和对齐方式
     */
    private void setRecord() {
        // Writes the field text, or the default text when it is empty, into the element and
        // textContent. Alignment is applied only if it changed since binding, so oldAlignType must
        // be set by then.
        if (canvasEditTextElement == null) {
            return;
        }

        String text = editInput.getText().toString();
        if (TextUtils.isEmpty(text)) {
            text = defaultText;
        }
        canvasEditTextElement.setTextContent(text);
        textContent = text;

        if (!oldAlignType.equals(alignType)) {
            canvasEditTextElement.setTextAlignment(alignType);
        }
    }

    /**
     * Requests effectPage. Page 1 replaces the adapter data with two leading entries, remove (type
     * 0) and none (type -1), and selects none when the element has no effect style, otherwise the
     * entry matching the element. Later pages are appended, a total of 0 changes nothing, and
     * load-more is finished every time.
     */
    private void getEffectList() {
        RequestHelper.request(Api.getInstance().getApiService().getEffectList(2, effectPage, effectSize), new RequestHelper.Callback() {
            @Override
            public void onResponse(Call call, Response response, Object result, Object extra) {
                if (null != result) {
                    EffectModelResponse removeModel = new EffectModelResponse();
                    removeModel.setEffectType(0);
                    EffectModelResponse noneModel = new EffectModelResponse();
                    noneModel.setEffectType(-1);

                    BaseListResponse.ResultListBean resultListBean = (BaseListResponse.ResultListBean) result;
                    BaseListResponse.PageInfoBean pageInfo = resultListBean.getPageInfo();
                    if (pageInfo != null && pageInfo.getTotal() != 0) {
                        List list = resultListBean.getList();
                        if (pageInfo.getPageNum() == 1) {
                            list.add(0, removeModel);
                            list.add(1, noneModel);
                            effectListAdapter.setData(list);
                            if (TextUtils.isEmpty(stage.getElementEffectStyleString(canvasEditTextElement))) {
                                effectListAdapter.select((EffectModelResponse) list.get(1));
                            } else {
                                effectListAdapter.select(stage, canvasEditTextElement);
                            }
                            initEffectColorList();
                        } else {
                            effectListAdapter.addData(list);
                        }
                    }
                }
                smartRefreshHorizontal.finishLoadMore();
            }

            @Override
            public void onFailure(Call call, Throwable t, Object extra) {
                // The failed page is asked for again by the next load-more.
                if (effectPage > 1) {
                    effectPage--;
                }
                smartRefreshHorizontal.finishLoadMore();
            }
        });
    }

    /**
     * Sets the layout manager and adapter each time the effect panel opens, adds the 9 dp spacing
     * only once so it does not stack, and reloads from page 1.
     */
    private void initEffectList() {
        rvEffectList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rvEffectList.setAdapter(effectListAdapter);
        if (rvEffectList.getItemDecorationCount() == 0) {
            rvEffectList.addItemDecoration(new RecyclerViewItemDecoration().right(ScreenUtil.dp2px(9)));
        }
        effectPage = 1;
        getEffectList();
    }

    private void initEffectColorList() {
        List<EditColorInfoModel> colorList = EditColorInfoModel.convert(stage.getElementEffectStyleColors(canvasEditTextElement));
        rvEffectColor.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        // 计算颜色项之间的间距
        int paddingHorizontal = ScreenUtil.dp2px(17);
        int itemWidth = ScreenUtil.dp2px(33);
        // Spreads nine 33 dp items over the width minus 17 dp on each side: with 3 px per dp on a
        // 1080 px screen, (1080 - 891 - 102) / 8 is 10 px. Adapter and spacing are attached on the
        // first call only, so the gap keeps the width measured then.
        int itemGap = (ScreenUtil.getScreenWidthPx(getContext()) - itemWidth * 9 - paddingHorizontal * 2) / 8;
        if (rvEffectColor.getItemDecorationCount() == 0) {
            rvEffectColor.setAdapter(colorSelectedListAdapter);
            rvEffectColor.addItemDecoration(new RecyclerViewItemDecoration().right(itemGap));
        }
        colorSelectedListAdapter.setData(colorList);
    }

    @Override
    public void onEditTypefaceSelected(TypefaceDetail typefaceDetail) {
        if (typefaceDetail == null) {
            return;
        }
        if (canvasEditTextElement != null) {
            canvasEditTextElement.setTextTypeface(typefaceDetail.getTypefaceFileName(), typefaceDetail.psdTypefaceName);
            // 更新下页面
            getCurrentTypefaceInfo();
        }

    }

    /**
     * 改变输入窗口状态
     *
     * @param expand
     */
    private void setEditInputExpand(boolean expand) {
        // Expanded: the panel takes the visible window frame minus 50 dp and the input 84 dp less;
        // with 3 px per dp and a 2000 px frame that is 1850 px and 1598 px. Collapsed: back to 160
        // dp and 76 dp. Expanding needs mParentActivity.
        mInputHasExpanded = expand;

        if (expand) {
            Rect rect = new Rect();
            mParentActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int height = rect.height() - ScreenUtil.dp2px(50);
            // 去除上面的关闭区域
            setViewHeight(height, false);
            // 输入框高度需减去底栏和内边距的高度
            int editViewHeight = height - ScreenUtil.dp2px(84);
            setEditInputHeight(editViewHeight);
            inputExpandView.setImageResource(R.drawable.ic_input_retract);
        } else {
            setViewHeight(ScreenUtil.dp2px(160), false);
            // 所有改动还原
            setEditInputHeight(ScreenUtil.dp2px(76));
            inputExpandView.setImageResource(R.drawable.ic_input_expand);
        }
    }

    /**
     * 动态设置输入框高度
     * @param height
     */
    private void setEditInputHeight(int height) {
        LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) editInput.getLayoutParams();
        inputLayoutParams.height = height;
        editInput.setLayoutParams(inputLayoutParams);
    }


    /**
     * Bend相关处理
     * @param progress
     */
    private void setBendProgress(float progress) {
        // Turns a central angle into slider units by angle/360*100, cut to an int, so 90 degrees
        // gives 25, and shows the same number.
        int val = (int) (progress / 360 * 100);
        sbBendLevel.setProgress(val);
        mBendValueTxtView.setText(String.valueOf(val));
    }

    /**
     * Effect type 1 fetches the effect's JSON and applies it in the callback, -1 cancels the
     * effect, 0 applies the element's default effect. Selection and color row update at once; for
     * type 1 the colors are read again after the JSON is applied.
     */
    class OnEffectListItemClickListener extends OnRecyclerViewItemClickListener {
        public OnEffectListItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            // A negative position means the holder is no longer tied to adapter data.
            if (position < 0) {
                return;
            }
            EffectModelResponse bean = effectListAdapter.getData(position);
            switch (bean.getEffectType()) {
                case 1:
                    bean.getJsonData((isSuccess, jsonData) -> {
                        if (isSuccess) {
                            //设置JsonData
                            stage.setElementEffectStyle(canvasEditTextElement, jsonData, 1);
                            initEffectColorList();
                            setTextElementCustomData(canvasEditTextElement, bean.getWordTemplateId(), bean.getIsVip());
                        }
                    });
                    break;
                case -1:
                    stage.cancelElementEffectStyle(canvasEditTextElement);
                    stage.getElementEffectStyleString(canvasEditTextElement);
                    setTextElementCustomData(canvasEditTextElement, -1, bean.getIsVip());
                    break;
                case 0:
                    String defaultEffectStyle = EditEffectManager.getInstance().getDefaultEffect(canvasEditTextElement);
                    stage.setElementEffectStyle(canvasEditTextElement, defaultEffectStyle, 1);
                    setTextElementCustomData(canvasEditTextElement, -1, bean.getIsVip());
                    break;
            }
            effectListAdapter.select(bean);
            initEffectColorList();
        }
    }

    /**
     * Stores the effect's template id, -1 for none or default, in the element's custom data as a
     * text-effect entry with custom type 2, keeping an existing entry's other fields. The VIP flag
     * becomes 0 when the user is VIP or the effect is free; otherwise the VIP dialog opens and the
     * flag becomes 1.
     */
    private void setTextElementCustomData(CanvasEditTextElement canvasEditTextElement, long wordTemplateId, int isVip) {

        if (this.canvasEditTextElement == null) {
            return;
        }

        EditElementCustomData elementCustomData = EditElementCustomData.create(this.canvasEditTextElement.getCustomData());
        EditElementCustomData.TextEffectInfo data = null;
        if (elementCustomData.getData() == null) {
            data = new EditElementCustomData.TextEffectInfo();
        } else {
            data = (EditElementCustomData.TextEffectInfo) elementCustomData.getData();
        }

        data.setWordTemplateId(wordTemplateId);
        elementCustomData.setData(data);
        elementCustomData.setCustomType(2);

        canvasEditTextElement.setCustomData(elementCustomData.toJson());

        // 处理vip
        if (UserCache.getInstance().isVip() || isVip == 0) {
            // 用户是高级会员 / 文字元素是免费的 ，不需要特殊处理
            EditStageHelper.setElementVipFlag(canvasEditTextElement, 0);
        } else {
            // 设置成VIP
            StartUtil.startPersonalVipDialog(getContext(), "", "");
            EditStageHelper.setElementVipFlag(canvasEditTextElement, 1);
        }
    }

    /**
     * Opens the full color selector for the tapped color. The state changes first, so the selector
     * is already visible when it gets the position, the stage and the element.
     */
    class OnEffectColorItemClickListener extends OnRecyclerViewItemClickListener {
        public OnEffectColorItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            selectState = COLOR_SELECTOR_STATE;
            initSelectState(selectState);
            effectColorSelector.setEditColorAndElement(position, stage, canvasEditTextElement);
        }
    }

    /**
     * Updates slider, label and quick selector for a size change made outside the panel; the
     * element itself is not set here.
     */
    public void setTextSize(float textSize) {
        sbFontSizeSeekBar.setProgress((int) textSize);

        tvTextSizeText.setText("" + (int) textSize);
        textSizeSelector.setTextSize((int) textSize);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (smartRefreshHorizontal == refreshLayout) {
            effectPage++;
            getEffectList();
        }
    }

    @Override
    public void onTextSizeChange(int textSize) {
        if (canvasEditTextElement != null) {
            canvasEditTextElement.setTextSize(textSize);
        }
    }
}
