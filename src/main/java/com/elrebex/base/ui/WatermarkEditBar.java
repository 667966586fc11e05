/*
 * Hosts a watermark editing bar with three tabs (content, style, tile) and a close button, and
 * each tab reveals one of three child editor controls inflated from a layout. resetEditView reads
 * the current watermark from the WatermarkEditManager singleton into those controls, and
 * setEditEntryType then picks the visible tab and resizes the bar. The bar registers itself as the
 * listener of all three controls and forwards each edit to the manager, which holds the watermark
 * state. Visibility, layout and close events go to an OnWatermarkEditListener set by the host.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.manager.WatermarkEditManager;
import com.elrebex.base.manager.WatermarkEditManager.WatermarkContentEntry;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.WatermarkContentEditView.WatermarkContentItem;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.EditStageHelper;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class WatermarkEditBar extends LinearLayout implements View.OnClickListener, WatermarkContentEditView.OnWatermarkContentEditListener,
        WatermarkStyleEditView.OnWatermarkStyleEditListener, WatermarkTileEditView.OnWatermarkTileEditListener {
    /**
     * Font key used when the first text entry has no font name, so a typeface detail is still
     * requested for the style preview.
     */
    public final String DEFAULT_PSD_TYPEFACE_NAME = "SourceHanSansSC-Regular";
    // 不编辑水印
    public static final int EDIT_WATERMARK_NULL = 0;
    // 编辑文本内容
    public static final int EDIT_WATERMARK_CONTENT = 1;
    // 编辑样式
    public static final int EDIT_WATERMARK_STYLE = 2;
    // 编辑平铺
    public static final int EDIT_WATERMARK_TILE = 3;

    // 编辑水印文本
    private TextView mContentTxtView;
    private WatermarkContentEditView mContentEditCtrl;

    // 编辑文本样式
    private TextView mStyleTxtView;
    private WatermarkStyleEditView mStyleEditCtrl;

    // 编辑平铺
    private TextView mTileTxtView;
    private WatermarkTileEditView mTileEditCtrl;

    private Activity mActivity = null;

    private OnWatermarkEditListener mListener = null;

    /**
     * Tab currently shown, one of the EDIT_WATERMARK_* values; it starts at EDIT_WATERMARK_NULL,
     * so no editor control is picked until setEditEntryType is called.
     */
    private int mEditEntryType = EDIT_WATERMARK_NULL;

    public WatermarkEditBar(Context context) {
        this(context, null);
    }

    public WatermarkEditBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkEditBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this bar itself, so the findViewById calls below resolve
        // against its children.
        inflate(context, R.layout.view_watermark_edit, this);

        mContentTxtView = findViewById(R.id.txt_watermark_edit_content);
        mStyleTxtView = findViewById(R.id.txt_watermark_edit_style);
        mTileTxtView = findViewById(R.id.txt_watermark_edit_tile);

        mContentEditCtrl = findViewById(R.id.ctrl_watermark_content_edit);
        mStyleEditCtrl = findViewById(R.id.ctrl_watermark_style_edit);
        mTileEditCtrl = findViewById(R.id.ctrl_watermark_tile_edit);

        mContentTxtView.setOnClickListener(this);
        mStyleTxtView.setOnClickListener(this);
        mTileTxtView.setOnClickListener(this);

        // The close icon shares onClick with the three tabs, and onClick tells them apart by view
        // id.
        findViewById(R.id.imgv_watermark_edit_close).setOnClickListener(this);
    }

    public void setOnWatermarkEditListener(OnWatermarkEditListener listener) {
        mListener = listener;
    }

    /**
     * Passes the same activity to all three child controls; the style control uses it to anchor
     * its color and typeface popups and skips them while it is null.
     */
    public void setParentActivity(Activity activity) {
        mActivity = activity;
        mContentEditCtrl.setParentActivity(activity);
        mStyleEditCtrl.setParentActivity(activity);
        mTileEditCtrl.setParentActivity(activity);
    }

    /**
     * 重置各个编辑控件的状态
     */
    public void resetEditView() {
        // Each reset also attaches this bar as that control's listener, so edits reach the manager
        // only after resetEditView has run once.
        resetContentEditView();
        resetStyleEditView();
        resetTileEditView();
    }

    /**
     * Builds one list item per manager entry, with text from the entry's text member and icon from
     * its photo member; either is left unset when that member is absent. When the manager returns
     * null, the control keeps its previous list.
     */
    private void resetContentEditView() {
        mContentEditCtrl.setContentEditListener(this);
        List<WatermarkContentEntry> contentEntryList = WatermarkEditManager.getInstance().getContentEntryList();
        if (contentEntryList != null) {
            List<WatermarkContentItem> contentList = new ArrayList<>();
            for (WatermarkContentEntry entry : contentEntryList) {
                WatermarkContentItem contentItem = new WatermarkContentItem();
                if (entry.textInfo != null) {
                    CanvasTextContent textContent = (CanvasTextContent) entry.textInfo.memberElem.getContentData();
                    contentItem.text = textContent.text;
                }
                if (entry.photoInfo != null) {
                    CanvasEditPhotoElement photoElement = (CanvasEditPhotoElement) entry.photoInfo.memberElem;
                    contentItem.icon = photoElement.getPhotoBitmap();
                }
                // Every item starts selected.
                contentItem.selected = true;
                contentList.add(contentItem);
            }
            mContentEditCtrl.setContentList(contentList);
        }
    }

    private void resetStyleEditView() {
        mStyleEditCtrl.setStyleEditListener(this);

        CanvasEditElement editElement = WatermarkEditManager.getInstance().getEditElement();
        if (editElement != null) {
            // Opacity is stored as a fraction and shown as a percentage, so 0.75 becomes 75. When
            // this differs from the slider's current value, the slider change is reported back
            // through onModifyWatermarkOpacity, because the listener was set just above.
            mStyleEditCtrl.setStyleOpacity((int) (editElement.getOpacity() * 100));
        }

        // 取第一个水印内容的文本样式
        List<WatermarkContentEntry> contentEntryList = WatermarkEditManager.getInstance().getContentEntryList();
        if (contentEntryList == null || contentEntryList.isEmpty()) {
            return;
        }
        // Returns early when the first entry has no text member, leaving the old color and font
        // preview from any earlier reset in the control.
        if (contentEntryList.get(0).textInfo == null || contentEntryList.get(0).textInfo.memberElem == null) {
            return;
        }
        CanvasTextContent contentData = (CanvasTextContent) contentEntryList.get(0).textInfo.memberElem.getContentData();
        CanvasColour textColor = contentData.textColour;
        // Only a solid color with at least one value seeds the picker's old color; any other type
        // or an empty list leaves the stored old color unchanged.
        if (textColor != null && TextUtils.equals("solid", textColor.type) && !textColor.colors.isEmpty()) {
            mStyleEditCtrl.setOldStyleColor(contentData.textColour.colors.get(0));
        }

        String writeFontKey = contentData.textFontName;
        if (TextUtils.isEmpty(writeFontKey)) {
            writeFontKey = DEFAULT_PSD_TYPEFACE_NAME;
        }

        // 获取字体详情，用于样式控件的字体预览
        Api.getInstance().getTypefaceDetail(writeFontKey).subscribe(new ApiListener<BaseResponse<TypefaceDetail>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseResponse<TypefaceDetail> response) {
                // Only a successful response with a non-null result changes the preview font.
                if (response != null && response.isSucceed()) {
                    TypefaceDetail typefaceDetail = response.getResult();
                    // 重置mStyleEditCtrl预览图的字体
                    if (typefaceDetail != null) {
                        mStyleEditCtrl.setStyleTypeface(typefaceDetail);
                    }
                }
            }
        });
    }

    private void resetTileEditView() {
        mTileEditCtrl.setTileEditListener(this);
        mTileEditCtrl.scrollToTop();
        CanvasEditElement editElement = WatermarkEditManager.getInstance().getEditElement();
        if (editElement != null) {
            CanvasGroupContent groupContent = (CanvasGroupContent) editElement.getContentData();
            // 是否是平铺
            mTileEditCtrl.setTileEnable(TextUtils.equals("repeat", groupContent.mode));

            // Scale and spacing are fractions shown as percentages, so a scale of 0.8 shows as 80;
            // without repeat parameters both default to 50.
            mTileEditCtrl.setTileSizeScale(groupContent.repeatParam != null ? ((int) (groupContent.repeatParam.scale * 100)) : 50);
            mTileEditCtrl.setTileSpacing(groupContent.repeatParam != null ? ((int) (groupContent.repeatParam.spacing * 100)) : 50);

            // Crisscross instead defaults to 0 when there are no repeat parameters, and the
            // rotation below is truncated to whole degrees, so 45.7 shows as 45.
            mTileEditCtrl.setTileCrisscross(groupContent.repeatParam != null ? ((int) (groupContent.repeatParam.crisscross * 100)) : 0);

            // 旋转角度
            mTileEditCtrl.setTileRotate((int) groupContent.rotate);
        }
    }

    /**
     * 设置编辑项
     * @param entryType
     */
    public void setEditEntryType(int entryType) {
        // Stores the new tab before the visibility checks below read it.
        mEditEntryType = entryType;

        boolean supportEditContent = WatermarkEditManager.getInstance().supportEditContent();
        // When the manager reports that content can't be edited, the content tab is hidden and the
        // content control's visibility is left as it was.
        if (!supportEditContent) {
            mContentTxtView.setVisibility(GONE);
        } else {
            mContentTxtView.setVisibility(VISIBLE);
            mContentTxtView.setSelected(EDIT_WATERMARK_CONTENT == mEditEntryType);
            mContentEditCtrl.setVisibility(EDIT_WATERMARK_CONTENT == mEditEntryType ? VISIBLE : GONE);
        }

        mStyleTxtView.setSelected(EDIT_WATERMARK_STYLE == mEditEntryType);
        mStyleEditCtrl.setVisibility(EDIT_WATERMARK_STYLE == mEditEntryType ? VISIBLE : GONE);

        mTileTxtView.setSelected(EDIT_WATERMARK_TILE == mEditEntryType);
        mTileEditCtrl.setVisibility(EDIT_WATERMARK_TILE == mEditEntryType ? VISIBLE : GONE);

        // Entering the tile tab re-reads the group rotation from the edit element, so the tile
        // control shows the current value and not only the one loaded at reset.
        if (EDIT_WATERMARK_TILE == entryType) {
            // 获取平铺参数
            CanvasEditElement editElement = WatermarkEditManager.getInstance().getEditElement();
            if (editElement != null) {
                CanvasGroupContent groupContent = (CanvasGroupContent) editElement.getContentData();
                // 旋转角度
                mTileEditCtrl.setTileRotate((int) groupContent.rotate);
            }
        }

        // Height is set only when the bar already has layout params: 60dp for EDIT_WATERMARK_NULL
        // and 275dp for any tab, which triggers a new layout and so onLayout below.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            if (mEditEntryType == EDIT_WATERMARK_NULL) {
                layoutParams.height = ScreenUtil.dp2px(60);
            } else {
                layoutParams.height = ScreenUtil.dp2px(275);
            }
            setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.txt_watermark_edit_content == id) {
            // Tapping the tab already shown does nothing, avoiding a repeated rotation reload and
            // resize.
            if (mEditEntryType != EDIT_WATERMARK_CONTENT) {
                setEditEntryType(EDIT_WATERMARK_CONTENT);
            }
        } else if (R.id.txt_watermark_edit_style == id) {
            if (mEditEntryType != EDIT_WATERMARK_STYLE) {
                setEditEntryType(EDIT_WATERMARK_STYLE);
            }
        } else if (R.id.txt_watermark_edit_tile == id) {
            if (mEditEntryType != EDIT_WATERMARK_TILE) {
                setEditEntryType(EDIT_WATERMARK_TILE);
            }
        } else if (R.id.imgv_watermark_edit_close == id) {
            // Hiding the bar first reaches the listener through onVisibilityChanged, and
            // onWatermarkEditClosed follows.
            setVisibility(GONE);
            if (mListener != null) {
                mListener.onWatermarkEditClosed();
            }
        }
    }

    /**
     * Like the other content and style callbacks below, this forwards the index and values
     * unchanged to the manager singleton; the bar keeps no copy of them.
     */
    @Override
    public void onAddWatermarkContent(int index, String newContent, Bitmap iconBitmap) {
        WatermarkEditManager.getInstance().addContentEntry(index, newContent, iconBitmap);
    }

    @Override
    public void onModifyWatermarkContent(int index, String newContent) {
        WatermarkEditManager.getInstance().modifyContentEntry(index, newContent);
    }

    @Override
    public void onRemoveWatermarkContent(int index) {
        WatermarkEditManager.getInstance().removeContentEntry(index);
    }

    @Override
    public void onModifyWatermarkColor(String newColor) {
        WatermarkEditManager.getInstance().setContentColor(newColor);
    }

    @Override
    public void onModifyWatermarkTypeface(String typefaceName, String psdTypefaceName) {
        WatermarkEditManager.getInstance().setContentTypeface(typefaceName, psdTypefaceName);
    }

    @Override
    public void onModifyWatermarkOpacity(float opacity) {
        WatermarkEditManager.getInstance().setContentOpacity(opacity);
    }

    /**
     * Switches tiling in the manager, then seeds repeat parameters from the tile sliders when
     * tiling is turned on for a group that has none; sliders at 50, 50 and 0 give 0.5, 0.5 and 0.
     */
    @Override
    public void onEnableWatermarkTile(boolean enable) {
        WatermarkEditManager.getInstance().setTileEnable(enable);
        CanvasEditElementGroup groupElement = WatermarkEditManager.getInstance().getEditElement();
        CanvasGroupContent groupContent = (CanvasGroupContent) groupElement.getContentData();
        if (enable && groupContent.repeatParam == null) {
            groupElement.setGroupRepeatParam(mTileEditCtrl.getTileSizeScale() / 100f,
                    mTileEditCtrl.getTileSpacing() / 100f, mTileEditCtrl.getTileCrisscross() / 100f);
        }

        // 给水印添加VIP遮罩
        int vipFlag = EditStageHelper.getVipFlagFromCustomData(groupElement.getCustomData());
        // For a non-VIP user and a VIP flag of 1 in the group's custom data, a top overlay is
        // chosen by the group's mode after the switch, one drawable for normal and another for
        // repeat. Any other mode sets no overlay, and the element is redrawn in either case.
        if (!UserCache.getInstance().isVip() && 1 == vipFlag) {
            // 添加专属水印的VIP遮罩
            if (TextUtils.equals("normal", groupContent.mode)) {
                groupElement.setCustomTopView(new VipWatermarkView(getContext(), R.drawable.bg_watermark2));
            } else if (TextUtils.equals("repeat", groupContent.mode)) {
                groupElement.setCustomTopView(new VipWatermarkView(getContext(), R.drawable.bg_watermark));
            }

            groupElement.renderEditView();
        }
    }

    /**
     * The tile slider and rotation callbacks pass their float values to the manager unchanged.
     */
    @Override
    public void onModifyWatermarkTileSpacing(float spacing) {
        WatermarkEditManager.getInstance().setTileSpacing(spacing);
    }

    @Override
    public void onModifyWatermarkTileSizeScale(float scale) {
        WatermarkEditManager.getInstance().setTileSizeScale(scale);
    }

    @Override
    public void onModifyWatermarkTileCrisscross(float crisscross) {
        WatermarkEditManager.getInstance().setTileCrisscross(crisscross);
    }

    @Override
    public void onModifyWatermarkRotate(float rotateDegree) {
        WatermarkEditManager.getInstance().setTileRotate(rotateDegree);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Forwards every visibility change, including the one made by the close button, to the
        // host listener.
        super.onVisibilityChanged(changedView, visibility);

        // 通知监听者显示状态改变
        if (mListener != null) {
            mListener.onWatermarkBarVisibilityChanged(visibility);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Reports the bar's bounds to the host after each layout pass, such as the one that
        // follows a height change in setEditEntryType.
        super.onLayout(changed, l, t, r, b);

        // 通知监听者布局改变
        if (mListener != null) {
            mListener.onWatermarkBarLayoutChanged(changed, l, t, r, b);
        }
    }

    /**
     * Host callbacks; the bar checks for a null listener before each call, so none is required.
     */
    public interface OnWatermarkEditListener {
        void onWatermarkEditClosed();
        void onWatermarkBarVisibilityChanged(int visibility);
        void onWatermarkBarLayoutChanged(boolean changed, int l, int t, int r, int b);
    }
}
