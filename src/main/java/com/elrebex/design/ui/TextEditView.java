/*
 * Drives the bottom edit panel for one canvas text element. bindCanvasElement copies the element's
 * content into fields and widgets, and each keystroke, seek bar, toggle or list tap then writes
 * straight back to the element through its setters. An integer state (-1 idle, 0 typing, 1
 * spacing, 2 colour and effects, 3 alignment, 4 typeface, 5 colour editor) is set by clicks and
 * setState, and updateLayoutForState turns it into panel visibility, view height and offset calls
 * on the layout helper. Effect and typeface lists load page by page over the network. The helper
 * is stored only by bindCanvasElement and the title bar only on attach, and updateLayoutForState
 * uses both, so both must be set before the view is shown.
 */
package com.elrebex.design.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.adapter.ColorSelectedListAdapter;
import com.elrebex.design.adapter.EditTextTypefaceAdapter;
import com.elrebex.design.adapter.EffectListAdapter;
import com.elrebex.design.draft.CanvasExportUtils;
import com.elrebex.design.draft.FontStateTracker;
import com.elrebex.design.edit.CanvasEditController;
import com.elrebex.design.edit.CanvasEditElementText;
import com.elrebex.design.edit.model.CanvasModel;
import com.elrebex.design.edit.model.CanvasTextContent;
import com.elrebex.design.listener.OnRecyclerViewItemClickListener;
import com.elrebex.design.listener.SoftKeyBoardListener;
import com.elrebex.design.model.EditColorInfoModel;
import com.elrebex.design.model.EditElementCustomData;
import com.elrebex.design.network.ApiCallHelper;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.response.EffectModelResponse;
import com.elrebex.design.response.TypefaceInfoResponse;
import com.elrebex.design.response.TypefaceResponse;
import com.elrebex.design.ui.dialog.FontDownloadDialog;
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.design.ui.widget.EditEffectColorSelectorView;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.CanvasElementUtils;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.util.KeyboardUtil;
import com.elrebex.design.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import retrofit2.Call;
import retrofit2.Response;

import java.util.List;

/**
 * 文本编辑控件，用于编辑文本，用于编辑文字大小、间距、颜色、透明度和字体等属性
 */
public class TextEditView extends LinearLayout implements View.OnClickListener, TextWatcher, CustomSeekBar.OnProgressChangeListener, TextSizeSelector.OnTextSizeChangeListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener, com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
    /**
     * Computed once, when the class loads, from the application context. setEditViewHeight uses it
     * to scale panel heights on screens wider than 375dp.
     */
    private static final int screenWidth = DisplayUtils.getScreenWidth(DesignApplication.getAppContext());
    private EditText textEditText;
    private CustomSeekBar sizeSeekBar;
    private ImageView moreIcon;
    private ViewGroup spacingPanel;
    private ViewGroup alignmentPanel;
    private ImageView alignmentIcon;
    private ImageView boldIcon;
    private ImageView italicIcon;
    private ImageView underlineButton;
    private ViewGroup colorPanel;
    private ViewGroup opacityPanel;
    private CustomSeekBar opacitySeekBar;
    private RecyclerView typefaceRecyclerView;
    /**
     * Created in initViews. The view registers itself as its listener when it becomes visible and
     * when it enters state 0, and clears the listener when it is set to GONE.
     */
    private SoftKeyBoardListener softKeyBoardListener;
    private ImageView confirmIcon;
    private ImageView closeIcon;
    private RecyclerView effectRecyclerView;
    private TextSizeSelector textSizeSelector;
    private SmartRefreshHorizontal effectRefreshLayout;
    private SmartRefreshLayout typefaceRefreshLayout;
    private RecyclerView colorRecyclerView;
    private TextView letterSpacingText;
    private TextView lineSpacingText;
    private EditEffectColorSelectorView colorSelectorView;
    private TextView opacityText;
    private TextView sizeText;
    private ImageView verticalIcon;
    private CustomSeekBar lineSpacingSeekBar;
    private CustomSeekBar letterSpacingSeekBar;
    private ImageView underlineIcon;
    private ImageView typefaceImage;
    private ConstraintLayout contentLayout;
    /**
     * Supplied by bindCanvasElement. Depending on the state, it is asked to reset, to adjust for a
     * panel height, to adjust for the panel, or to adjust for the keyboard height.
     */
    private CanvasElementUtils.EditPanelOffsetHelper layoutController;
    /**
     * Found in the parent in onAttachedToWindow. It is disabled in states 0, 1 and 2, and enabled
     * again in state -1 and when the view is set to GONE.
     */
    private EditTitleBar titleBar;
    private CanvasEditController canvasController;
    private CanvasModel canvasModel;

    /**
     * The element being edited. It is null before binding and after a confirm or a reset. Most
     * handlers return early on null, but the style toggles in onClick expect it to be set.
     */
    private CanvasEditElementText canvasElement;
    private int state = -1;                // 当前状态 -1 未开始编辑 0 输入文字 1 间距相关 2 颜色和字效 3 对齐和方向 4 切换字体 5 颜色编辑器
    private EditViewHideListener hideListener;
    /**
     * The element's effect style as read at bind time. saveTextState passes it as the "before"
     * value, and the state-1 rebind keeps it unchanged.
     */
    private String effectStyleJson;
    /**
     * The new* fields hold the live value from onProgressChanged, and the plain fields below hold
     * the last value committed. onStopTrackingTouch records the pair and copies new into old.
     * Example: opacity is 0.8 and the bar is dragged to 50, so newOpacity is 0.5; on release the
     * record holds (0.8, 0.5) and opacity becomes 0.5.
     */
    private float newLineSpacing;
    private float newTextSize;
    private float newLetterSpacing;
    private float newOpacity;
    private float letterSpacing;
    private float lineSpacing;
    private float textSize;
    private float opacity;

    private final EffectListAdapter effectAdapter = new EffectListAdapter(EffectListAdapter.defaultOptions());
    /**
     * A 1-based page number. bindCanvasElement and refreshEffectList set it back to 1, and
     * onLoadMore increments it. Page 1 replaces the adapter items, and any later page appends to
     * them.
     */
    private int effectPage = 1;
    private int effectPageSize = 40;
    private LinearLayout opacityLayout;

    private final EditTextTypefaceAdapter typefaceAdapter = new EditTextTypefaceAdapter();
    private final ColorSelectedListAdapter colorAdapter = new ColorSelectedListAdapter();

    /**
     * A 1-based page number for the typeface list, which loads 50 items per page. A failed load
     * steps it back by one, never below 1, so the next load-more asks for the same page again.
     */
    private int typefacePage = 1;
    private String textOrientation;
    private String textAlignment;
    /**
     * These three flags mirror the element's style flags. onClick flips each one and pushes it to
     * the element and to the matching icon's selected state.
     */
    private boolean textUnderline;
    private boolean textItalic;
    private boolean textBold;
    /**
     * The alignment at bind time. applyTextChanges writes textAlignment again only when it differs
     * from this value.
     */
    private String originalTextAlignment;
    /**
     * Starts as the placeholder text, and bindCanvasElement replaces it with the element's text.
     * getInitText returns it.
     */
    private String initText = "输入文字内容";
    private EditBarView spacingBar;
    private EditBarView opacityBar;
    private EditBarView fontBar;
    /**
     * Restored by resetState just before updateLayoutForState(-1) shrinks the view to 60dp.
     */
    private final int editViewHeight = DisplayUtils.dpToPx(200);

    /**
     * initViews does all view lookup and listener wiring here. After construction, only the fields
     * set by bindCanvasElement and onAttachedToWindow are still unset.
     */
    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * The layout manager and adapter are attached once, and each call requests the first page
     * again.
     */
    private void setupTypefaceList() {
        if (typefaceRecyclerView.getAdapter() == null) {
            typefaceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            typefaceRecyclerView.setAdapter(typefaceAdapter);
        }
        // Starting again from page 1 makes the response go through replaceItems instead of
        // appending to the items already loaded.
        typefacePage = 1;
        getTypefaceList();
    }

    /**
     * Inflates the layout into this view (attachToRoot is true), caches every child, and registers
     * this object as click, text, seek bar, size selector, keyboard and load-more listener.
     * Because of that, the callbacks below compare the source view against these fields.
     */
    private void initViews() {
        setClickable(true);
        setOrientation(LinearLayout.VERTICAL);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_text_edit, this, true);
        textEditText = view.findViewById(R.id.et_text);
        colorSelectorView = findViewById(R.id.color_selector_view);
        // This row is hidden in bindCanvasElement when the element belongs to a parent group.
        opacityLayout = findViewById(androidx.constraintlayout.widget.R.id.linear);
        typefaceRecyclerView = view.findViewById(R.id.rv_typeface_list);
        effectRefreshLayout = view.findViewById(R.id.refresh_layout);
        colorRecyclerView = findViewById(R.id.color_recycler_view);
        contentLayout = findViewById(R.id.cl_menu_layout);
        opacityText = view.findViewById(R.id.tv_opacity);
        verticalIcon = view.findViewById(R.id.iv_style_vertical);
        opacityPanel = view.findViewById(R.id.cl_opacity_layout);
        opacitySeekBar = view.findViewById(R.id.sb_opacity);
        opacityBar = view.findViewById(R.id.cl_edit_bar_opacity);
        sizeText = view.findViewById(R.id.tv_size);
        underlineButton = view.findViewById(R.id.iv_style_underline);
        underlineIcon = view.findViewById(R.id.iv_style_vertical);
        textSizeSelector = view.findViewById(R.id.text_size_selector);
        closeIcon = findViewById(R.id.iv_close);
        confirmIcon = findViewById(R.id.iv_confirm);
        typefaceRefreshLayout = findViewById(R.id.refresh_layout_font);
        fontBar = view.findViewById(R.id.cl_edit_bar_font);
        spacingBar = view.findViewById(R.id.cl_edit_bar_spacing);
        colorPanel = view.findViewById(R.id.cl_color_layout);
        alignmentIcon = view.findViewById(R.id.iv_align);
        moreIcon = view.findViewById(R.id.iv_more);
        sizeSeekBar = view.findViewById(R.id.sb_size);
        typefaceImage = view.findViewById(R.id.iv_font_name);
        spacingPanel = view.findViewById(R.id.cl_spacing_layout);
        alignmentPanel = view.findViewById(R.id.cl_align_layout);
        italicIcon = view.findViewById(R.id.iv_style_italic);
        boldIcon = view.findViewById(R.id.iv_style_bold);
        letterSpacingSeekBar = view.findViewById(R.id.sb_letter_spacing);
        lineSpacingSeekBar = view.findViewById(R.id.sb_line_spacing);
        typefaceLoadingIcon = findViewById(R.id.iv_font_name_loading);
        lineSpacingText = findViewById(R.id.tv_line_spacing_value);
        letterSpacingText = findViewById(R.id.tv_letter_spacing_value);
        effectRecyclerView = findViewById(R.id.effect_list);

        effectRefreshLayout.E(this);
        effectRefreshLayout.C(false);

        moreIcon.setOnClickListener(this);
        opacityBar.setOnClickListener(this);
        textEditText.addTextChangedListener(this);
        confirmIcon.setOnClickListener(this);
        fontBar.setOnClickListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        spacingBar.setOnClickListener(this);
        alignmentIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        boldIcon.setOnClickListener(this);
        italicIcon.setOnClickListener(this);
        alignmentPanel.setOnClickListener(this);
        typefaceImage.setOnClickListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        lineSpacingSeekBar.setOnSeekBarChangeListener(this);
        letterSpacingSeekBar.setOnSeekBarChangeListener(this);
        underlineButton.setOnClickListener(this);
        underlineIcon.setOnClickListener(this);
        typefaceLoadingIcon.setOnClickListener(this);
        // Shows the bar as fully opaque until bindCanvasElement sets the element's own value.
        opacitySeekBar.setProgress(100);
        textSizeSelector.setOnTextSizeChangeListener(this);
        typefaceLoadingIcon.setVisibility(View.VISIBLE);
        // onProgressChanged uses the size bar's progress directly as the text size, so the range
        // is 6 to 260.
        sizeSeekBar.setMaxProgress(260);
        sizeSeekBar.setMiniProgress(6);

        // The cast needs the hosting context to be an Activity; any other context throws
        // ClassCastException here.
        softKeyBoardListener = SoftKeyBoardListener.create((Activity) getContext(), this);
        // Taps on list rows are sent to the inner listener classes below, which read the adapters'
        // items by adapter position.
        typefaceRecyclerView.addOnItemTouchListener(new TypefaceListClickListener(typefaceRecyclerView));
        effectRecyclerView.addOnItemTouchListener(new EffectListClickListener(effectRecyclerView));
        colorRecyclerView.addOnItemTouchListener(new ColorListClickListener(colorRecyclerView));
        // Closing and confirming the colour editor both return to state 2, so either way the
        // colour and effect lists are refreshed.
        colorSelectorView.setOnCloseClickListener(v -> onCloseClick(v));
        colorSelectorView.setOnConfirmClickListener(v -> onConfirmClick(v));
        typefaceRefreshLayout.E(this);
    }

    /**
     * 确认对话框关闭回调
     */
    private void onConfirmEditDialog(boolean result) {
        CanvasExportUtils.reloadMissingFonts(canvasController);
        state = 0;
        updateLayoutForState(state);

        opacityBar.setSelected(true);
    }

    private void showSoftKeyboard() {
        KeyboardUtil.showSoftInput(textEditText);
    }

    private void onCloseClick(View v) {
        state = 2;
        updateLayoutForState(state);
    }

    private void onConfirmClick(View v) {
        state = 2;
        updateLayoutForState(state);
    }

    /**
     * Runs posted from setVisibility(GONE). The element is cleared before the placeholder is put
     * into the input, so afterTextChanged returns early and the placeholder never reaches the
     * element. The cast needs a ConstraintLayout parent.
     */
    private void resetState() {
        canvasElement = null;

        // 恢复编辑控件的初始高度
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.getLayoutParams();
        layoutParams.height = editViewHeight;
        this.setLayoutParams(layoutParams);

        // 隐藏文字输入框
        textEditText.setVisibility(GONE);
        spacingBar.setSelected(false);
        fontBar.setSelected(false);
        opacityBar.setSelected(false);
        textEditText.setText("输入文字内容");
        state = -1;

        updateLayoutForState(state);
    }

    /**
     * Posting delays the reset until after setVisibility(GONE) has called saveTextState, which
     * still needs canvasElement to be bound.
     */
    private void postReset() {
        post(() -> resetState());
    }

    /**
     * Records one change on the controller, from the baseline captured at bind time to the
     * element's current effect style.
     */
    private void saveTextState() {
        String effectAfterStyleJson = canvasController.getEffectStyleJson(canvasElement);
        canvasController.changeElementString(canvasElement, effectStyleJson, effectAfterStyleJson);
    }

    /**
     * 将输入框中的文字和对齐方式写回元素
     */
    private void applyTextChanges() {
        if (canvasElement == null) {
            return;
        }

        String text = textEditText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            text = "输入文字内容";
        }
        canvasElement.setTextContent(text);
        // switchAlignment has already applied the alignment through its notify setter. This call
        // writes it again with the plain setter, and only when it changed.
        if (!originalTextAlignment.equals(textAlignment)) {
            canvasElement.setTextAlignment(textAlignment);
        }
    }

    /**
     * Reads the custom data from canvasElement but writes the result onto element; every caller
     * passes canvasElement for both. The word template id (-1 for the none and original entries)
     * goes into the text effect info, the custom type is set to 2, and the JSON is stored back.
     * Example: a non-VIP user picking an entry with isVip 1 gets badge 1, and a VIP user always
     * gets badge 0.
     */
    private void applyWordTemplate(CanvasEditElementText element, long wordTemplateId, int isVip) {
        if (canvasElement == null) {
            return;
        }

        EditElementCustomData customData = EditElementCustomData.create(canvasElement.getCustomData());
        EditElementCustomData.TextEffectInfo textEffectInfo;
        // With no data a fresh TextEffectInfo is made. Otherwise the existing data is cast, so it
        // must already be a TextEffectInfo.
        if (customData.getData() == null) {
            textEffectInfo = new EditElementCustomData.TextEffectInfo();
        } else {
            textEffectInfo = (EditElementCustomData.TextEffectInfo) customData.getData();
        }

        textEffectInfo.setWordTemplateId(wordTemplateId);
        customData.setData(textEffectInfo);
        customData.setCustomType(2);
        element.setCustomData(customData.toJson());
        if (UserCache.getInstance().isVip() || isVip == 0) {
            CanvasElementUtils.applyVipBadge(element, 0);
        } else {
            CanvasElementUtils.applyVipBadge(element, 1);
        }
    }

    /**
     * 设置编辑控件高度
     *
     * @param height     高度
     * @param fullscreen 是否按屏幕宽度等比放大
     */
    private void setEditViewHeight(int height, boolean fullscreen) {
        // Scales only on screens wider than 375dp. Example at density 3: a 1440px screen against
        // 1125px gives a ratio of 1.28, so 286dp (858px) becomes 1098px. A 1080px screen keeps
        // 858px.
        if (fullscreen) {
            height = (int) (screenWidth > DisplayUtils.dpToPx(375) ? 1.0f * screenWidth / DisplayUtils.dpToPx(375) * height : height);
        }

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.getLayoutParams();
        layoutParams.height = (int) (height);
        this.setLayoutParams(layoutParams);
    }

    /**
     * 获取当前文字字体信息
     */
    private void getCurrentTypefaceInfo() {
        // Picks the lookup from the content: by font name when one is set, otherwise by parsing
        // the typeface field as a numeric id. An empty or non-numeric field shows the default
        // image and makes no request. canvasElement must be bound.
        Call<BaseResponse<TypefaceInfoResponse>> call;
        CanvasTextContent canvasTextContent = ((CanvasTextContent) canvasElement.getContentData());
        String psdTypefaceName = canvasTextContent.textFontName;
        if (!TextUtils.isEmpty(psdTypefaceName)) {
            call = ApiManager.getInstance().getAccountService().getTypefaceInfoByName(psdTypefaceName);
        } else {
            if (TextUtils.isEmpty(canvasTextContent.textTypeface)) {
                Glide.with(getContext()).load("https://assets.example/common/typefaceImage/c4e7d7ac54714f1482846ed2f2bc977f.png").into(typefaceImage);
                return;
            }

            long typefaceId;
            try {
                typefaceId = Long.parseLong(canvasTextContent.textTypeface);
            } catch (Exception e) {
                Glide.with(getContext()).load("https://assets.example/common/typefaceImage/c4e7d7ac54714f1482846ed2f2bc977f.png").into(typefaceImage);
                return;
            }
            call = ApiManager.getInstance().getAccountService().getTypefaceInfoById(typefaceId);
        }

        // The reply arrives asynchronously and only sets the preview image, so it can land after
        // the user has picked another typeface. A failure leaves the current image.
        ApiCallHelper.enqueue(call, new ApiCallHelper.ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response, Object resultData, Object extra) {
                String fontImgUrl = ((TypefaceInfoResponse) resultData).getImgUrl();
                Glide.with(getContext()).load(fontImgUrl).into(typefaceImage);
            }

            @Override
            public void onFailure(Call call, Throwable throwable, Object errorResponse) {
            }
        });
    }

    private void getEffectList() {
        // Requests page effectPage with effectPageSize items. Every path ends by calling k on the
        // effect refresh layout.
        ApiCallHelper.enqueue(ApiManager.getInstance().getAccountService().getEffectTemplateList(2, effectPage, effectPageSize), new ApiCallHelper.ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response, Object resultData, Object extra) {
                if (resultData == null) {
                    effectRefreshLayout.k();
                    return;
                }

                // 不使用和原始默认效果项
                EffectModelResponse noneEffectItem = new EffectModelResponse();
                noneEffectItem.setEffectType(0);
                EffectModelResponse originEffectItem = new EffectModelResponse();
                originEffectItem.setEffectType(-1);
                BaseListResponse.ResultListBean resultListBean = (BaseListResponse.ResultListBean) resultData;
                BaseListResponse.PageInfoBean pageInfoBean = resultListBean.getPageInfo();
                // A missing page info or a zero total calls k on the refresh layout and returns,
                // and the list is left as it was.
                if (pageInfoBean == null || pageInfoBean.getTotal() == 0) {
                    effectRefreshLayout.k();
                    return;
                }

                List<EffectModelResponse> effectModelResponseList = resultListBean.getList();
                // Page 1 replaces the list and sets the selection, and any later page only
                // appends.
                if (pageInfoBean.getPageNum() == 1) {
                    effectModelResponseList.add(0, noneEffectItem);
                    effectModelResponseList.add(1, originEffectItem);
                    effectAdapter.setItems(effectModelResponseList);

                    // 只有为空的情况,显示原生效果的选择框
                    String effectStyleJson = canvasController.getEffectStyleJson(canvasElement);
                    if (TextUtils.isEmpty(effectStyleJson)) {
                        effectAdapter.setSelectedItem(effectModelResponseList.get(1));
                    } else {
                        effectAdapter.selectCurrentEffect(canvasController, canvasElement);
                    }
                    // Redraws the colour swatches for the style that is now selected.
                    refreshColorList();
                } else {
                    effectAdapter.addItems(effectModelResponseList);
                }

                effectRefreshLayout.k();
            }

            @Override
            public void onFailure(Call call, Throwable throwable, Object errorResponse) {
                effectRefreshLayout.k();
            }
        });
    }

    private void getTypefaceList() {
        // Asks for 50 typefaces per page. k is called first, before any return.
        ApiCallHelper.enqueue(ApiManager.getInstance().getAccountService().getTypefaceList(typefacePage, 50), new ApiCallHelper.ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response, Object resultData, Object extra) {
                typefaceRefreshLayout.k();
                BaseListResponse.ResultListBean resultListBean = (BaseListResponse.ResultListBean) resultData;
                BaseListResponse.PageInfoBean pageInfoBean = resultListBean.getPageInfo();
                if (pageInfoBean == null || pageInfoBean.getTotal() == 0) {
                    return;
                }

                List<TypefaceResponse> typefaceList = resultListBean.getList();
                // The element's font name is null when no element is bound, and then no row is
                // marked.
                String psdTypefaceName = canvasElement == null ? null : ((CanvasTextContent) (canvasElement.getContentData())).textFontName;
                // Marks the row whose name matches the element's current font name with state 1. A
                // non-empty name is also required.
                for (TypefaceResponse typeface : typefaceList) {
                    if (typeface.getPsdTypefaceName().equals(psdTypefaceName) && !TextUtils.isEmpty(psdTypefaceName)) {
                        typeface.state = 1;
                    }
                }

                if (pageInfoBean.getPageNum() == 1) {
                    typefaceAdapter.replaceItems(typefaceList);
                } else {
                    typefaceAdapter.addItems(typefaceList);
                }
                // The argument is whether more items remain. Example: total 120, page 2, size 50
                // gives 120 > 100, true; page 3 gives 120 > 150, false.
                typefaceRefreshLayout.A(pageInfoBean.getTotal() > (pageInfoBean.getPageNum() * pageInfoBean.getPageSize()));
            }

            @Override
            public void onFailure(Call call, Throwable throwable, Object errorResponse) {
                ToastUtils.showToastTextWithAppContext("获取字体列表失败");
                // Steps the counter back so the next load-more asks for the failed page again.
                if (typefacePage > 1) {
                    typefacePage--;
                }
                typefaceRefreshLayout.n(false);
            }
        });
    }

    /**
     * 设置文本编辑界面的状态
     */
    private void setLayoutEditState(boolean isEdit) {
        if (isEdit) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) opacityBar.getLayoutParams();
            // -1 is ConstraintLayout's unset value, so this removes the constraint.
            layoutParams.startToStart = -1;
            layoutParams.endToStart = spacingBar.getId();
            layoutParams.setMarginEnd(DisplayUtils.dpToPx(50));
            layoutParams.horizontalBias = 0f;
            layoutParams.horizontalChainStyle = ConstraintSet.CHAIN_SPREAD;
            opacityBar.setLayoutParams(layoutParams);

            layoutParams = (ConstraintLayout.LayoutParams) spacingBar.getLayoutParams();
            layoutParams.endToStart = -1;
            layoutParams.startToEnd = -1;
            layoutParams.endToEnd = ConstraintSet.PARENT_ID;
            layoutParams.startToStart = ConstraintSet.PARENT_ID;
            layoutParams.setMarginEnd(0);
            spacingBar.setLayoutParams(layoutParams);

            layoutParams = (ConstraintLayout.LayoutParams) fontBar.getLayoutParams();
            layoutParams.startToEnd = spacingBar.getId();
            layoutParams.horizontalBias = 0f;
            layoutParams.endToStart = -1;
            layoutParams.setMarginStart(DisplayUtils.dpToPx(50));
            layoutParams.setMarginEnd(0);
            fontBar.setLayoutParams(layoutParams);

            textSizeSelector.setVisibility(GONE);
        } else {
            // Builds new params rather than editing the old ones, so no constraint left on the
            // opacity bar from the editing arrangement remains.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.startToStart = ConstraintSet.PARENT_ID;
            layoutParams.endToStart = spacingBar.getId();
            layoutParams.horizontalBias = 0.5f;
            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams.setMarginEnd(DisplayUtils.dpToPx(20));
            layoutParams.horizontalChainStyle = ConstraintSet.CHAIN_PACKED;
            opacityBar.setLayoutParams(layoutParams);

            layoutParams = (ConstraintLayout.LayoutParams) spacingBar.getLayoutParams();
            layoutParams.endToEnd = -1;
            layoutParams.startToStart = -1;
            layoutParams.endToStart = fontBar.getId();
            layoutParams.startToEnd = opacityBar.getId();
            layoutParams.horizontalBias = 0.5f;
            layoutParams.setMarginEnd(DisplayUtils.dpToPx(20));
            spacingBar.setLayoutParams(layoutParams);

            layoutParams = (ConstraintLayout.LayoutParams) fontBar.getLayoutParams();
            layoutParams.startToEnd = spacingBar.getId();
            layoutParams.endToStart = textSizeSelector.getId();
            layoutParams.horizontalBias = 0.5f;
            layoutParams.setMarginEnd(DisplayUtils.dpToPx(30));
            layoutParams.setMarginStart(0);
            fontBar.setLayoutParams(layoutParams);

            textSizeSelector.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置行间距拖动的进度
     */
    private void setRowProgress(float value) {
        // Inverse of the mapping 0.5 + p/50 in onProgressChanged. Example: 1.5 gives (1.0)*50 =
        // 50, and 50 maps back to 1.5. The int cast truncates values in between.
        lineSpacingSeekBar.setProgress((int) ((value - 0.5) * 50.0));
    }

    /**
     * 设置字间距拖动的进度
     */
    private void setWordProgress(float value) {
        // Inverse of -0.2 + p/100. Example: 0.1 gives (0.3)*100 = 30, which maps back to 0.1.
        letterSpacingSeekBar.setProgress((int) ((value + 0.2) * 100.0));
    }

    /**
     * Cycles left → center → right → left. Any other value stays as it is, but is still pushed to
     * the element. textAlignment must be non-null, because switching on a null String throws.
     */
    private void switchAlignment() {
        switch (textAlignment) {
            case "left":
                textAlignment = "center";
                break;
            case "right":
                textAlignment = "left";
                break;
            case "center":
                textAlignment = "right";
                break;
        }
        canvasElement.setTextAlignmentWithNotify(textAlignment, false);
        updateAlignmentIcon();
    }

    private void refreshColorList() {
        // The swatch list is rebuilt from the element's current effect style colours on every
        // call.
        List<EditColorInfoModel> colorInfoModelList = EditColorInfoModel.convert(canvasController.getEffectStyleColors(canvasElement));
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        int margin = DisplayUtils.dpToPx(17);
        int widget = 33;
        int itemCount = 9;
        // The gap between nine 33dp swatches inside 17dp side margins. Example: at 1080px and
        // density 3, (1080 - 102 - 891) / 8 = 10px.
        int colorWidth = (DisplayUtils.getScreenWidth(getContext()) - margin * 2 - DisplayUtils.dpToPx(widget) * itemCount) / (itemCount - 1);
        // The adapter and the decoration are attached only the first time, so the gap is computed
        // from the first call's screen width. The layout manager is replaced on every call.
        if (colorRecyclerView.getItemDecorationCount() == 0) {
            colorRecyclerView.setAdapter(colorAdapter);
            RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration();
            itemDecoration.setSpace(colorWidth);
            colorRecyclerView.addItemDecoration(itemDecoration);
        }

        colorAdapter.setColorList(colorInfoModelList);
    }

    private void refreshEffectList() {
        effectRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        effectRecyclerView.setAdapter(effectAdapter);

        // The 9dp decoration is added only once, while the adapter and layout manager are set
        // again on every call.
        if (effectRecyclerView.getItemDecorationCount() == 0) {
            RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration();
            itemDecoration.setSpace(DisplayUtils.dpToPx(9));
            effectRecyclerView.addItemDecoration(itemDecoration);
        }
        effectPage = 1;
        getEffectList();
    }

    /**
     * 更新布局
     */
    private void updateLayoutForState(int state) {
        // Every state except -1 uses the editing arrangement of the bars.
        setLayoutEditState(state != -1);
        switch (state) {
            // The idle panel is 60dp tall. The keyboard is hidden, the layout helper is reset and
            // the title bar is enabled again.
            case -1:    // 未开始编辑
                colorSelectorView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                setEditViewHeight(DisplayUtils.dpToPx(60), false);
                if (getContext() instanceof Activity) {
                    KeyboardUtil.hideSoftInput(((Activity) getContext()));
                }
                textEditText.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                spacingBar.setSelected(false);
                fontBar.setSelected(false);
                opacityBar.setSelected(false);
                confirmIcon.setVisibility(View.GONE);
                closeIcon.setVisibility(View.VISIBLE);
                opacityBar.setVisibility(View.VISIBLE);
                fontBar.setVisibility(View.VISIBLE);
                spacingBar.setVisibility(View.VISIBLE);
                layoutController.reset();
                titleBar.setEnabled(true);
                break;
            case 0: // 开始编辑（第一个）
                colorSelectorView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // The view height and the helper's offset use the same 160dp, so the canvas moves
                // to make room for the panel.
                setEditViewHeight(DisplayUtils.dpToPx(160), false);
                layoutController.adjustForHeight(DisplayUtils.dpToPx(160));

                confirmIcon.setVisibility(View.GONE);
                closeIcon.setVisibility(View.VISIBLE);
                opacityBar.setVisibility(View.VISIBLE);
                opacityBar.setSelected(true);
                fontBar.setVisibility(View.VISIBLE);
                spacingBar.setVisibility(View.VISIBLE);
                textEditText.setVisibility(View.VISIBLE);

                // Posting requests the keyboard only after the input, just made visible, has been
                // processed.
                textEditText.post(() -> showSoftKeyboard());

                opacityPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.GONE);
                spacingPanel.setVisibility(View.GONE);
                // Registers again, because setVisibility(GONE) clears the keyboard listener.
                softKeyBoardListener.setOnSoftKeyBoardChangeListener(this);

                titleBar.setEnabled(false);
                break;
            case 1: // 间距相关
                colorSelectorView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // Both panel states use 286dp, scaled up on wide screens by setEditViewHeight.
                setEditViewHeight(DisplayUtils.dpToPx(286), true);
                layoutController.adjustForPanel();

                textEditText.setVisibility(View.GONE);
                confirmIcon.setVisibility(View.GONE);
                closeIcon.setVisibility(View.VISIBLE);
                opacityBar.setVisibility(View.VISIBLE);
                fontBar.setVisibility(View.VISIBLE);
                spacingBar.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.VISIBLE);
                opacityPanel.setVisibility(View.GONE);

                // Uses the committed size, not the live newTextSize.
                sizeSeekBar.setProgress((int) textSize);
                textEditText.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.GONE);
                spacingPanel.setVisibility(View.GONE);
                if (getContext() instanceof Activity) {
                    KeyboardUtil.hideSoftInput(((Activity) getContext()));
                }

                updateAlignmentIcon();
                // Rebinding reads every value back from the element. effectStyleJson, the baseline
                // that saveTextState records from, is kept across the rebind.
                String baselineStyleJson = effectStyleJson;
                bindCanvasElement(canvasController, layoutController, canvasElement);
                effectStyleJson = baselineStyleJson;
                titleBar.setEnabled(false);
                break;
            case 2: // 颜色和字效
                colorSelectorView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                setEditViewHeight(DisplayUtils.dpToPx(286), true);
                layoutController.adjustForPanel();
                if (getContext() instanceof Activity) {
                    KeyboardUtil.hideSoftInput(((Activity) getContext()));
                }

                textEditText.setVisibility(View.GONE);
                textEditText.setVisibility(View.GONE);
                confirmIcon.setVisibility(View.GONE);
                closeIcon.setVisibility(View.VISIBLE);
                opacityBar.setVisibility(View.VISIBLE);
                fontBar.setVisibility(View.VISIBLE);
                spacingBar.setVisibility(View.VISIBLE);
                opacityPanel.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.GONE);
                spacingPanel.setVisibility(View.GONE);
                titleBar.setEnabled(false);

                // 刷新列表
                refreshColorList();
                // Requests the first page again. The adapter and layout manager are set
                // again on every call.
                refreshEffectList();
                break;
            // Alignment and typeface (case 4) hide the three bars and show confirm instead of
            // close. onClick sends confirm from these states back to state 1.
            case 3: // 对齐和方向
                colorSelectorView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                textEditText.setVisibility(View.GONE);
                confirmIcon.setVisibility(View.VISIBLE);
                closeIcon.setVisibility(View.GONE);
                opacityBar.setVisibility(View.GONE);
                fontBar.setVisibility(View.GONE);
                spacingBar.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.VISIBLE);
                spacingPanel.setVisibility(View.GONE);
                textEditText.setVisibility(View.GONE);
                if (getContext() instanceof Activity) {
                    KeyboardUtil.hideSoftInput(((Activity) getContext()));
                }
                break;
            case 4: // 切换字体
                colorSelectorView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                textEditText.setVisibility(View.GONE);
                confirmIcon.setVisibility(View.VISIBLE);
                closeIcon.setVisibility(View.GONE);
                opacityBar.setVisibility(View.GONE);
                fontBar.setVisibility(View.GONE);
                spacingBar.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.GONE);
                spacingPanel.setVisibility(View.VISIBLE);
                textEditText.setVisibility(View.GONE);
                if (getContext() instanceof Activity) {
                    KeyboardUtil.hideSoftInput(((Activity) getContext()));
                }

                // 显示字体列表
                setupTypefaceList();
                break;
            case 5: // 颜色编辑器
                // Swaps the menu for the colour editor. Its close and confirm callbacks return to
                // state 2.
                contentLayout.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.GONE);
                spacingPanel.setVisibility(View.GONE);
                textEditText.setVisibility(View.GONE);
                opacityPanel.setVisibility(View.GONE);
                colorSelectorView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Looked up and made visible in initViews. A click on it opens state 4, as a click on
     * typefaceImage does.
     */
    private ImageView typefaceLoadingIcon;

    /**
     * Any value other than the three known ones leaves the current icon unchanged.
     */
    private void updateAlignmentIcon() {
        switch (textAlignment) {
            case "left":
                alignmentIcon.setImageResource(R.drawable.ic_text_left_align);
                break;
            case "right":
                alignmentIcon.setImageResource(R.drawable.ic_text_right_align);
                break;
            case "center":
                alignmentIcon.setImageResource(R.drawable.ic_text_center_align);
                break;
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The layout is compared by identity to decide which list advances a page. Both page
        // counters increase here, and go back to 1 when a list is reloaded from its start.
        if (effectRefreshLayout == refreshLayout) {
            effectPage++;
            getEffectList();
        } else if (refreshLayout == typefaceRefreshLayout) {
            typefacePage++;
            getTypefaceList();
        }
    }

    /**
     * 设置Canvas相关的信息
     */
    public void bindCanvasElement(CanvasEditController controller, CanvasElementUtils.EditPanelOffsetHelper layoutController, CanvasEditElementText element) {
        // The fields are assigned before the null check, so binding null clears the element but
        // still stores the controllers.
        canvasElement = element;
        this.layoutController = layoutController;
        this.canvasController = controller;
        canvasModel = controller.getCanvasModel();

        if (element == null) {
            return;
        }

        CanvasTextContent contentData = (CanvasTextContent) element.getContentData();
        // Takes a snapshot of the content. The committed values here are the "before" side of
        // later modify records.
        initText = contentData.text;
        textOrientation = contentData.textOrientation;
        opacity = contentData.opacity;
        textSize = contentData.textSize;
        letterSpacing = contentData.textLetterSpacing;
        lineSpacing = contentData.textLineSpacing;
        textAlignment = contentData.textAlignment;
        originalTextAlignment = textAlignment;
        textBold = contentData.textBold;
        textItalic = contentData.textItalic;
        textUnderline = contentData.textUnderline;
        effectStyleJson = controller.getEffectStyleJson(canvasElement);

        // The element is already assigned, so the TextWatcher writes this same text back to it
        // through afterTextChanged.
        textEditText.setText(initText);
        sizeText.setText("" + ((int) textSize));
        boldIcon.setSelected(textBold);
        italicIcon.setSelected(textItalic);
        underlineButton.setSelected(textUnderline);
        verticalIcon.setSelected("vertical".equals(textOrientation));
        verticalIcon.setSelected("vertical".equals(textOrientation));
        textSizeSelector.setTextSize((int) textSize);
        sizeSeekBar.setProgress((int) textSize);
        // Opacity is stored as 0..1 and shown as 0..100. Example: 0.75 gives progress 75 and the
        // label "75".
        opacitySeekBar.setProgress((int) (opacity * 100));
        opacityText.setText("" + ((int) (opacity * 100)));
        // %.1f uses the default locale, so the decimal separator depends on the device.
        lineSpacingText.setText(String.format("%.1f", (lineSpacing)));
        letterSpacingText.setText(String.format("%.1f", (letterSpacing)));
        setRowProgress(lineSpacing);
        setWordProgress(letterSpacing);

        getCurrentTypefaceInfo();
        // Underline is not available in vertical orientation. onClick keeps this in step when the
        // orientation is switched.
        underlineButton.setEnabled(!"vertical".equals(textOrientation));
        opacityLayout.setVisibility(element.getParentGroup() != null ? GONE : VISIBLE);
        setLayoutEditState(element.getParentGroup() != null);

        // Reloads the effect list from its first page for the newly bound element.
        effectPage = 1;
        getEffectList();
    }

    /**
     * Called by the size selector. It sets the element's size directly: it updates neither
     * textSize nor newTextSize and appends no modify record.
     */
    @Override
    public void onTextSizeChanged(int progress) {
        if (canvasElement != null) {
            canvasElement.setTextSize(progress);
        }
    }

    /**
     * An empty input becomes the placeholder text, so the element is never given an empty string.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (canvasElement == null) {
            return;
        }

        String text = s.toString();
        if (TextUtils.isEmpty(text)) {
            text = "输入文字内容";
        }

        canvasElement.setTextContentWithNotify(text, true, false);
    }

    /**
     * Runs on release. It commits only when a hide listener is set and an element is bound, and
     * each bar passes its own record code with the old and new values.
     */
    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
        if (hideListener == null || canvasElement == null) {
            return;
        }

        if (seekBar == opacitySeekBar) {
            canvasElement.appendModifyRecord(34952, opacity, newOpacity);
            opacity = newOpacity;
        }

        if (seekBar == sizeSeekBar) {
            canvasElement.appendModifyRecord(8193, textSize, newTextSize);
            textSize = newTextSize;
        }

        if (seekBar == lineSpacingSeekBar) {
            canvasElement.appendModifyRecord(8202, lineSpacing, newLineSpacing);
            lineSpacing = newLineSpacing;
        }

        if (seekBar == letterSpacingSeekBar) {
            canvasElement.appendModifyRecord(8201, letterSpacing, newLetterSpacing);
            letterSpacing = newLetterSpacing;
        }
    }

    /**
     * Acts only while visible. It removes the keyboard bottom margin and sets the helper's offset
     * back for the current state: 286dp for states 1 and 2, 160dp for state 0.
     */
    @Override
    public void onSoftKeyBoardHide(int height) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) getLayoutParams());
        params.bottomMargin = 0;
        setLayoutParams(params);

        if (state == 2 || state == 1) {
            layoutController.adjustForHeight(DisplayUtils.dpToPx(286));
        }

        if (state == 0) {
            layoutController.adjustForHeight(DisplayUtils.dpToPx(160));
        }
    }

    public CanvasEditElementText getCanvasEditTextElement() {
        return canvasElement;
    }

    public String getInitText() {
        return initText;
    }

    public int getState() {
        return state;
    }

    public String getText() {
        return textEditText.getText().toString();
    }

    /**
     * Live update while dragging. Example mappings: opacity progress 45 gives 0.45 and the label
     * "45"; line spacing progress 0 gives 0.5 and 50 gives 1.5; letter spacing progress 0 gives
     * -0.2 and 50 gives 0.3.
     */
    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress) {
        if (seekBar == opacitySeekBar) {
            newOpacity = progress * 1.0f / 100.0f;
            opacityText.setText("" + ((int) (newOpacity * 100)));
            if (canvasElement != null) {
                canvasElement.setOpacity(newOpacity);
            }
        } else if (seekBar == sizeSeekBar) {
            if (canvasElement != null) {
                // Size progress is used as the text size with no conversion, inside the 6 to 260
                // range set in initViews.
                canvasElement.setTextSizeWithNotify(progress, true, false);
            }

            newTextSize = progress;
            sizeText.setText("" + ((int) (newTextSize)));
            textSizeSelector.setTextSize((int) newTextSize);
        } else if (seekBar == lineSpacingSeekBar) {
            newLineSpacing = 0.5f + progress / 50.0f;
            lineSpacingText.setText(String.format("%.1f", (newLineSpacing)));
            if (canvasElement != null) {
                canvasElement.setTextLineSpacing(newLineSpacing, true, false);
            }
        } else if (seekBar == letterSpacingSeekBar) {
            newLetterSpacing = -0.2f + progress / 100.0f;
            letterSpacingText.setText(String.format("%.1f", newLetterSpacing));
            if (canvasElement != null) {
                canvasElement.setTextLetterSpacing(newLetterSpacing, true, false);
            }
        }
    }

    /**
     * The parent must be a ViewGroup that also contains edit_title_bar, because
     * updateLayoutForState and setVisibility call titleBar without checking it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        titleBar = ((ViewGroup) getParent()).findViewById(R.id.edit_title_bar);
    }

    /**
     * Sends each click to its action by comparing the source against the cached views. Any view
     * not matched falls through to the bar handling at the end.
     */
    @Override
    public void onClick(View v) {
        if (v == confirmIcon) {
            if (state == 4) {
                state = 1;
                updateLayoutForState(state);
            } else if (state == 3) {
                state = 1;
                updateLayoutForState(state);
            } else {
                // Confirming outside states 3 and 4 writes the text and alignment back and clears
                // the element before onHide runs, so anything the listener triggers here sees no
                // bound element.
                applyTextChanges();
                canvasElement = null;
                if (hideListener != null) {
                    hideListener.onHide();
                }
            }
        } else if (v == closeIcon) {
            if (hideListener != null) {
                hideListener.onHide();
            }
        } else if (v == underlineButton) {
            textUnderline = !textUnderline;
            canvasElement.setTextUnderline(textUnderline);
            underlineButton.setSelected(textUnderline);
        } else if (v == verticalIcon) {
            // Only "horizontal" switches to vertical, and any other value switches to horizontal.
            // Every switch also turns underline off.
            if ("horizontal".equals(textOrientation)) {
                textOrientation = "vertical";
            } else {
                textOrientation = "horizontal";
            }
            canvasElement.setTextOrientation(textOrientation);
            verticalIcon.setSelected("vertical".equals(textOrientation));
            underlineButton.setEnabled(!"vertical".equals(textOrientation));
            textUnderline = false;
            canvasElement.setTextUnderline(textUnderline);
            underlineButton.setSelected(textUnderline);
        } else if (v == italicIcon) {
            textItalic = !textItalic;
            canvasElement.setTextItalic(textItalic);
            italicIcon.setSelected(textItalic);
        } else if (v == boldIcon) {
            textBold = !textBold;
            canvasElement.setTextBold(textBold);
            boldIcon.setSelected(textBold);
        } else if (v == alignmentIcon) {
            switchAlignment();
        } else if (v == moreIcon) {
            state = 3;
            updateLayoutForState(state);
        } else if (v == typefaceImage || v == typefaceLoadingIcon) {
            state = 4;
            updateLayoutForState(state);
        } else {
            // The tapped bar becomes the only selected one. Any other view that reaches this
            // branch deselects all three bars.
            fontBar.setSelected(fontBar == v);
            spacingBar.setSelected(spacingBar == v);
            opacityBar.setSelected(opacityBar == v);
            // The opacity bar starts typing through showEditOrConfirm unless state 0 is already
            // active. It returns without relaying out, because that path sets the state itself.
            if (v == opacityBar) {
                if (state != 0) {
                    showEditOrConfirm();
                }
                return;
            } else if (v == fontBar) {
                // The font bar leads to state 2, colour and effects. A second tap while already in
                // state 2 does nothing.
                if (state == 2) {
                    return;
                }
                state = 2;
            }

            if (v == spacingBar) {
                if (state == 1) {
                    return;
                }
                state = 1;
            }

            // Views such as alignmentPanel arrive here without changing the state, and the current
            // state is laid out again.
            updateLayoutForState(state);
        }
    }

    /**
     * Lifts the panel above the keyboard with a bottom margin equal to the keyboard height, and
     * tells the helper the 160dp panel height along with that keyboard height.
     */
    @Override
    public void onSoftKeyBoardShow(int height) {
        if (getVisibility() == View.VISIBLE) {
            layoutController.adjustForKeyboard(DisplayUtils.dpToPx(160), height);

            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) getLayoutParams());
            params.bottomMargin = height;
            setLayoutParams(params);
        }
    }

    public void setOnEditViewHideListener(EditViewHideListener listener) {
        hideListener = listener;
    }

    /**
     * Public entry that sets the state and lays it out right away, with the same effects as an
     * internal state change.
     */
    public void setState(int state) {
        this.state = state;
        updateLayoutForState(state);
    }

    public void setText(String text) {
        textEditText.setText(text);
    }

    /**
     * Updates only the three size widgets. The committed textSize field is not changed here.
     */
    public void setTextSize(float textSize) {
        sizeSeekBar.setProgress((int) textSize);
        sizeText.setText("" + ((int) textSize));
        textSizeSelector.setTextSize((int) textSize);
    }

    /**
     * On GONE the order matters: the keyboard listener is detached, the reset is posted, the title
     * bar is enabled, and saveTextState runs while the element is still bound. Becoming visible
     * always starts in state -1.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (View.GONE == visibility) {
            softKeyBoardListener.setOnSoftKeyBoardChangeListener(null);

            postReset();

            titleBar.setEnabled(true);

            saveTextState();
        } else if (visibility == View.VISIBLE) {
            state = -1;
            updateLayoutForState(state);
            if (softKeyBoardListener != null) {
                softKeyBoardListener.setOnSoftKeyBoardChangeListener(this);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {
    }

    /**
     * 展示对话框，如果没有缺失字体就直接是编辑
     */
    public void showEditOrConfirm() {
        // Both paths end in state 0 with the opacity bar selected. With custom fonts on the canvas
        // this happens only after the dialog finishes, through onConfirmEditDialog.
        if (CanvasExportUtils.hasCustomFont(canvasModel)) {
            FontDownloadDialog fontDownloadDialog = new FontDownloadDialog(getContext(), canvasModel);
            fontDownloadDialog.show();
            fontDownloadDialog.setFinishListener(result -> onConfirmEditDialog(result));
        } else {
            state = 0;
            updateLayoutForState(state);
            opacityBar.setSelected(true);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * onHide is called when confirm is pressed outside states 3 and 4, and when close is pressed.
     */
    public interface EditViewHideListener {
        void onHide();
    }

    /**
     * Applies a tapped typeface at once when its file is already downloaded, and otherwise starts
     * a download. pendingTypeface holds the latest tap, so a download that finishes for an earlier
     * tap is not applied.
     */
    class TypefaceListClickListener extends OnRecyclerViewItemClickListener {
        private TypefaceResponse pendingTypeface;

        public TypefaceListClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holderParam) {
            int position = holderParam.getAdapterPosition();
            if (position < 0) {
                return;
            }

            TypefaceResponse typeface = typefaceAdapter.getItem(position);
            pendingTypeface = typeface;

            // pendingTypeface is recorded even when the holder has another type, so a later
            // download finish still compares against this tap.
            if (!(holderParam instanceof EditTextTypefaceAdapter.EditTextTypefaceViewHolder)) {
                return;
            }

            if (CanvasExportUtils.isFontDownloaded(typeface.getTTFid())) {
                EditTextTypefaceAdapter.EditTextTypefaceViewHolder holder = (EditTextTypefaceAdapter.EditTextTypefaceViewHolder) holderParam;
                holder.setSelectedState(true);
                // The font name is written straight into the content data next to the typeface id,
                // and getCurrentTypefaceInfo then looks up the preview image by that name.
                canvasElement.setTextTypeface(typeface.getTTFid());

                CanvasTextContent contentData = (CanvasTextContent) canvasElement.getContentData();
                contentData.textFontName = typeface.getPsdTypefaceName();
                getCurrentTypefaceInfo();
                return;
            }

            // State 2 marks a download already running for this item, so repeated taps start no
            // second download.
            if (typeface.state == 2) {
                return;
            }

            typefaceAdapter.updateState(typeface, 2);
            typeface.state = 2;

            // The call is kept on the item and cleared when the download completes or fails.
            typeface.downloadCall = CanvasExportUtils.downloadFont(typeface.getTTFid(), typeface.getFileUrl(),
                    (ttfId, progress, count, finish, msg) -> onTypefaceDownload(typeface, holderParam, ttfId, progress, count, finish, msg));
        }

        /**
         * A non-empty msg means failure and finish means done; anything else is a progress report.
         * A failure resets the item's state and shows a toast, except when the message is "Socket
         * closed", which resets silently.
         */
        private void onTypefaceDownload(TypefaceResponse typeface, RecyclerView.ViewHolder holderParam, String ttfId, float progress, float count, boolean finish, String msg) {
            if (!TextUtils.isEmpty(msg) || finish) {
                if (!TextUtils.isEmpty(msg)) {
                    typefaceAdapter.updateState(typeface, 0);
                    typeface.downloadCall = null;
                    if ("Socket closed".equals(msg)) {
                        return;
                    }
                    ToastUtils.showToastTextWithAppContext("下载失败:" + msg);
                } else if (finish) {
                    typeface.downloadCall = null;
                    typefaceAdapter.updateState(typeface, 0);

                    if (canvasElement == null || typeface != pendingTypeface) {
                        return;
                    }

                    // The holder may have been recycled for another row while the download ran, so
                    // it is marked selected only if it still shows this typeface.
                    int holderPosition = holderParam.getAdapterPosition();
                    if (holderPosition >= 0 && typefaceAdapter.getItem(holderPosition) == typeface) {
                        EditTextTypefaceAdapter.EditTextTypefaceViewHolder holder = (EditTextTypefaceAdapter.EditTextTypefaceViewHolder) holderParam;
                        holder.setSelectedState(true);
                    }

                    canvasElement.setTextTypeface(typeface.getTTFid());

                    CanvasTextContent contentData = (CanvasTextContent) canvasElement.getContentData();
                    contentData.textFontName = typeface.getPsdTypefaceName();
                    getCurrentTypefaceInfo();
                }
                return;
            }

            // Progress arrives as a fraction and the adapter receives a percentage. Example: 0.42
            // becomes 42.
            typefaceAdapter.updateProgress(typeface, progress * 100);
            Log.d("onDownloadTypeface", "count:" + count + "  progress:" + progress);
        }
    }

    /**
     * Applies the tapped effect entry. Types 0 and -1 are the two entries that getEffectList puts
     * first; type 1 loads its style JSON asynchronously. In all cases the tapped entry is selected
     * and the swatches are refreshed at once.
     */
    class EffectListClickListener extends OnRecyclerViewItemClickListener {
        public EffectListClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            if (position < 0) {
                return;
            }
            EffectModelResponse effectModelResponse = effectAdapter.getItem(position);

            int effectType = effectModelResponse.getEffectType();
            switch (effectType) {
                case 0: // 不使用
                    // "None" applies the style JSON that the font tracker returns for this
                    // element, at scale 1.0, and clears the word template id.
                    String fontName = FontStateTracker.getInstance().getFontName(canvasElement);
                    canvasController.applyStyleJsonToElement(canvasElement, fontName, 1.0f);
                    applyWordTemplate(canvasElement, -1L, effectModelResponse.getIsVip());
                    break;
                case -1: // 原本字效
                    // "Original" resets the element's effects and clears the word template id.
                    canvasController.resetElementEffects(canvasElement);
                    canvasController.getEffectStyleJson(canvasElement);
                    applyWordTemplate(canvasElement, -1L, effectModelResponse.getIsVip());
                    break;
                case 1: // 字效
                    // The style is applied and the swatches are refreshed again only after the
                    // JSON loads successfully, so the immediate refresh below still shows the old
                    // colours.
                    effectModelResponse.getJsonData((success, effectStyleJson) -> {
                        if (success) {
                            canvasController.applyStyleJsonToElement(canvasElement, effectStyleJson, 1.0f);
                            refreshColorList();

                            applyWordTemplate(canvasElement, effectModelResponse.getWordTemplateId(), effectModelResponse.getIsVip());
                        }
                    });
                    break;
            }

            effectAdapter.setSelectedItem(effectModelResponse);
            refreshColorList();
        }
    }

    /**
     * Opens the colour editor (state 5) for the tapped swatch's adapter position, with the current
     * controller and element.
     */
    class ColorListClickListener extends OnRecyclerViewItemClickListener {
        public ColorListClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holderParam) {
            int position = holderParam.getAdapterPosition();

            state = 5;
            updateLayoutForState(state);
            colorSelectorView.startColorEdit(position, canvasController, canvasElement);
        }
    }
}
