/*
 * Edit panel for a selected SVG sticker element. It shows up to three color swatches, an opacity
 * slider and a replace-photo action, and reports choices through StickyListener. Windows are made
 * through the static Companion, which first dismisses and forgets any earlier window, then builds
 * a new one from the title bar's context and shows it, so one static reference tracks the current
 * window. Opening the opacity panel disables both title bar buttons, and closing it, replacing the
 * photo or dismissing turns them back on. A swatch click stores its index and opens
 * StickyColorDialog; when that dialog closes, the swatches are redrawn from the element's color
 * list.
 */
package com.elrebex.design.ui.popupWindow;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.adapter.ColorListAdapter;
import com.elrebex.design.edit.CanvasEditController;
import com.elrebex.design.edit.EditElement;
import com.elrebex.design.edit.SvgEditItem;
import com.elrebex.design.listener.OnRecyclerViewItemClickListener;
import com.elrebex.design.ui.CustomSeekBar;
import com.elrebex.design.ui.EditBarView;
import com.elrebex.design.ui.EditTitleBar;
import com.elrebex.design.util.CanvasElementUtils;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.util.ViewVisibilityUtils;

import java.util.List;

public final class StickyEditPopupWindow extends BasePopupWindow implements View.OnClickListener, CustomSeekBar.OnProgressChangeListener {
    /**
     * Window last built by Companion.createInstance; set back to null by dismissCurrent.
     */
    private static StickyEditPopupWindow instance;
    private CanvasEditController stage;
    private SvgEditItem canvasElement;
    private EditTitleBar titleBar;
    private CanvasElementUtils.EditPanelOffsetHelper scrollAdapter;

    /**
     * Element opacity captured when a slider drag starts, so the end of the drag can record the
     * before and after values.
     */
    private float lastOpacity;
    private StickyListener selectedStickyListener;
    /**
     * List last passed to updateStickyColors; each StickyColorDialog opened from a swatch receives
     * it.
     */
    private List<Integer> colorList;
    /**
     * Index of the swatch last tapped, from 0 to 2; stays -1 until a swatch is tapped.
     */
    private int selectedStickyIndex = -1;
    private ColorListAdapter colorListAdapter;

    public StickyEditPopupWindow(Context context) {
        super(context);

    }

    @Override
    protected void initContentView() {
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_sticky, null);
        setContentView(contentView);
        // Each swatch gets its own StickyClickListener, which works out the index by comparing the
        // clicked view with the three swatch views.
        contentView.findViewById(R.id.stickyColor1).setOnClickListener(new StickyClickListener());
        contentView.findViewById(R.id.stickyColor2).setOnClickListener(new StickyClickListener());
        contentView.findViewById(R.id.stickyColor3).setOnClickListener(new StickyClickListener());
        // The dismiss, opacity and replace-photo buttons all go to this class's onClick, which
        // tells them apart by comparing views.
        contentView.findViewById(R.id.ivDismiss).setOnClickListener(this);
        contentView.findViewById(R.id.ebTransparency).setOnClickListener(this);
        contentView.findViewById(R.id.ebReplacePhoto).setOnClickListener(this);

        // 隐藏透明度窗口的关闭按钮
        View ivTransparencyDismiss = contentView.findViewById(R.id.ivTransparencyDismiss);
        ivTransparencyDismiss.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        // Re-enables both title bar buttons on dismissal, because the opacity panel may have left
        // them disabled.
        super.dismiss();
        if (titleBar != null) {
            titleBar.setLeftEnable(true);
        }
        if (titleBar != null) {
            titleBar.setTvRightEnable(true);
        }
    }

    /**
     * Shows one oval swatch per color, at most three. Unused swatches are made INVISIBLE, so the
     * row keeps its spacing. The list must be non-null, since isEmpty is called on it first. For
     * example, a list of five colors takes the last branch, which shows indexes 0, 1 and 2 and
     * ignores the rest.
     */
    public void updateStickyColors(List<Integer> colorList) {
        this.colorList = colorList;
        // An empty list hides the whole swatch row and leaves the individual frames as they were.
        if (this.colorList.isEmpty()) {
            LinearLayout linearStickyColor = getContentView().findViewById(R.id.linearStickyColor);
            linearStickyColor.setVisibility(View.INVISIBLE);
            return;
        }
        LinearLayout linearStickyColor = getContentView().findViewById(R.id.linearStickyColor);
        linearStickyColor.setVisibility(View.VISIBLE);
        if (this.colorList.size() == 1) {
            FrameLayout frameColor2 = getContentView().findViewById(R.id.frameColor2);
            frameColor2.setVisibility(View.INVISIBLE);
            FrameLayout frameColor3 = getContentView().findViewById(R.id.frameColor3);
            frameColor3.setVisibility(View.INVISIBLE);
            setViewColor(getContentView().findViewById(R.id.stickyColor1), colorList.get(0));
        } else if (this.colorList.size() == 2) {
            // The second frame is made visible again because an earlier one-color call may have
            // hidden it.
            getContentView().findViewById(R.id.frameColor2).setVisibility(View.VISIBLE);
            FrameLayout frameColor3 = getContentView().findViewById(R.id.frameColor3);
            frameColor3.setVisibility(View.INVISIBLE);
            setViewColor(getContentView().findViewById(R.id.stickyColor1), colorList.get(0));
            setViewColor(getContentView().findViewById(R.id.stickyColor2), colorList.get(1));
        } else {
            getContentView().findViewById(R.id.frameColor2).setVisibility(View.VISIBLE);
            getContentView().findViewById(R.id.frameColor3).setVisibility(View.VISIBLE);
            setViewColor(getContentView().findViewById(R.id.stickyColor1), colorList.get(0));
            setViewColor(getContentView().findViewById(R.id.stickyColor2), colorList.get(1));
            setViewColor(getContentView().findViewById(R.id.stickyColor3), colorList.get(2));
        }
    }

    /**
     * Repaints only the swatch at selectedStickyIndex. While the index is still -1 no swatch
     * changes, but the listener is still called with -1. The applied flag goes to the listener
     * unchanged as its notifyElement argument.
     */
    public void applyColorToSelected(int color, boolean applied) {
        if (this.selectedStickyIndex == 0) {
            setViewColor(getContentView().findViewById(R.id.stickyColor1), color);
        }
        if (this.selectedStickyIndex == 1) {
            setViewColor(getContentView().findViewById(R.id.stickyColor2), color);
        }
        if (this.selectedStickyIndex == 2) {
            setViewColor(getContentView().findViewById(R.id.stickyColor3), color);
        }
        if (this.selectedStickyListener != null) {
            this.selectedStickyListener.onColorChanged(this.selectedStickyIndex, color, applied);
        }
    }


    /**
     * Replaces the view's background with a new oval drawable filled with the color, discarding
     * whatever background the swatch had.
     */
    private void setViewColor(View view, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        view.setBackground(gradientDrawable);
    }

    /**
     * Shows against the title bar with gravity 80 and no offset. The element and stage are stored
     * only after showing, so on a fresh window they are still null during the show call.
     */
    public void showAt(CanvasEditController stage, SvgEditItem canvasSvgElement, CanvasElementUtils.EditPanelOffsetHelper scrollAdapter, EditTitleBar titleBar) {
        this.scrollAdapter = scrollAdapter;
        this.titleBar = titleBar;
        showAtLocation(titleBar, 80, 0, 0);
        this.canvasElement = canvasSvgElement;
        this.stage = stage;
    }

    @Override
    public void onClick(View v) {
        // The three checks are independent ifs; each one looks its button up again and compares it
        // with the clicked view.
        if (v.equals(this.getContentView().findViewById(R.id.ivDismiss))) {
            dismiss();
        }

        if (v.equals(this.getContentView().findViewById(R.id.ebTransparency))) {
            // Toggle: if the opacity panel is visible it is closed and the title bar buttons are
            // enabled, otherwise it is opened and they are disabled while the slider is in use.
            if (this.getContentView().findViewById(R.id.transparency).getVisibility() == View.VISIBLE) {
                hideTransparencyPanel();
                ((EditBarView) this.getContentView().findViewById(R.id.ebTransparency)).setSelected(false);
                if (null != titleBar) {
                    titleBar.setLeftEnable(true);
                }
                if (null != titleBar) {
                    titleBar.setTvRightEnable(true);
                }
            } else {
                showTransparencyPanel();
                ((EditBarView) this.getContentView().findViewById(R.id.ebTransparency)).setSelected(true);
                if (null != titleBar) {
                    titleBar.setLeftEnable(false);
                }
                if (null != titleBar) {
                    titleBar.setTvRightEnable(false);
                }
            }

        }
        if (v.equals(this.getContentView().findViewById(R.id.ebReplacePhoto))) {
            // Collapses the window to 60 dp and re-enables the title bar, then tells the listener,
            // then asks the offset helper for 275 dp of room.
            restoreSmallLayout();
            if (selectedStickyListener != null) {
                selectedStickyListener.onReplacePhoto();
            }
            if (null != scrollAdapter) {
                scrollAdapter.showPanel(DisplayUtils.dpToPx(275f));
            }
        }
    }

    /**
     * Returns to the 60 dp layout: clears the offset helper's shift, hides the opacity panel and
     * the color list, and unselects the opacity button.
     */
    private void hideTransparencyPanel() {
        if (null != scrollAdapter) {
            scrollAdapter.reset();
        }
        ViewVisibilityUtils.hide(getContentView().findViewById(R.id.transparency));
        ViewGroup.LayoutParams params = getContentView().getLayoutParams();
        params.height = DisplayUtils.dpToPx(60f);
        getContentView().setLayoutParams(params);
        ViewVisibilityUtils.hide(this.getContentView().findViewById(R.id.recyclerViewSelectColorList));
        ((EditBarView) getContentView().findViewById(R.id.ebTransparency)).setSelected(false);
    }

    /**
     * 显示透明度操作面板
     */
    private void showTransparencyPanel() {
        // Without an element this returns before anything is shown or resized.
        EditElement canvasElement = this.canvasElement;
        if (canvasElement == null) {
            return;
        }

        // The offset helper and the window height both use 275 dp, so the shift requested matches
        // the panel's new height.
        if (null != this.scrollAdapter) {
            this.scrollAdapter.showPanel(DisplayUtils.dpToPx(275f));
        }

        ViewVisibilityUtils.show(getContentView().findViewById(R.id.transparency));

        ViewGroup.LayoutParams params = getContentView().getLayoutParams();
        params.height = DisplayUtils.dpToPx(275f);
        getContentView().setLayoutParams(params);

        ViewVisibilityUtils.hide(getContentView().findViewById(R.id.recyclerViewSelectColorList));
        // Opacity in the 0 to 1 range becomes a whole progress from 0 to 100 by scaling and
        // truncating. For example, 0.456 gives 45.6 and then 45, which both the slider and the
        // label show.
        float alpha = canvasElement.getOpacity() * 100;
        int alphaProgress = (int) Float.valueOf(alpha).floatValue();
        CustomSeekBar csbTransparency = (CustomSeekBar) getContentView().findViewById(R.id.csbTransparency);
        csbTransparency.setProgress(alphaProgress);
        TextView tvTransparency = (TextView) getContentView().findViewById(R.id.tvTransparency);
        tvTransparency.setText(String.valueOf(alphaProgress));

        // Attached after setProgress, so when the panel first opens, setting the starting value
        // does not reach this window's onProgressChanged.
        csbTransparency.setOnSeekBarChangeListener(this);
    }

    /**
     * 恢复整个布局的原始高度
     */
    private void restoreSmallLayout() {
        // Resets only the title bar, the height and the color list; the opacity panel and the
        // offset helper are left as they are.
        if (null != titleBar) {
            titleBar.setLeftEnable(true);
        }
        if (null != titleBar) {
            titleBar.setTvRightEnable(true);
        }
        ViewGroup.LayoutParams params = getContentView().getLayoutParams();
        params.height = DisplayUtils.dpToPx(60f);
        getContentView().setLayoutParams(params);

        ViewVisibilityUtils.hide(getContentView().findViewById(R.id.recyclerViewSelectColorList));
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {
        EditElement canvasElement = this.canvasElement;
        if (canvasElement == null) {
            return;
        }

        lastOpacity = canvasElement.getOpacity();
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
        EditElement canvasElement = this.canvasElement;
        if (canvasElement == null) {
            return;
        }

        // Records one modification per drag with code 34952, holding the opacity from drag start
        // and the current opacity; the values set during the drag are not recorded separately.
        canvasElement.appendModifyRecord(34952, lastOpacity, canvasElement.getOpacity());
        // Advanced so the next recorded drag starts from the current value.
        lastOpacity = canvasElement.getOpacity();
    }

    @Override
    protected boolean hasEnterAnimation() {
        // Returns false for the base popup's enter-animation check.
        return false;
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress) {
        // Each progress step is written straight to the element as progress / 100, so 45 becomes
        // 0.45. The label is updated even when there is no element.
        EditElement element = this.canvasElement;

        if (element != null) {
            element.setOpacity(progress / 100.0f);
        }

        TextView tvTransparency = (TextView) getContentView().findViewById(R.id.tvTransparency);
        tvTransparency.setText(String.valueOf(progress));
    }

    /**
     * Replaces the dismiss button's handler, so this window's own onClick no longer handles that
     * button; the given listener has to dismiss the window itself if that is wanted.
     */
    public void setOnCloseClickListener(View.OnClickListener closeClickListener) {
        ImageView ivDismiss = (ImageView) getContentView().findViewById(R.id.ivDismiss);
        if (ivDismiss != null) {
            ivDismiss.setOnClickListener(closeClickListener);
        }
    }

    public final class StickyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // If the view matches none of the swatches, selectedStickyIndex keeps its previous
            // value, and that value is what the dialog receives.
            if (v.equals(getContentView().findViewById(R.id.stickyColor1))) {
                selectedStickyIndex = 0;
            }
            if (v.equals(getContentView().findViewById(R.id.stickyColor2))) {
                selectedStickyIndex = 1;
            }
            if (v.equals(getContentView().findViewById(R.id.stickyColor3))) {
                selectedStickyIndex = 2;
            }
            // The dialog gets the chosen index, the stage and the element; the offset helper is
            // asked for 275 dp of room while the dialog is open.
            StickyColorDialog stickyColorDialog = new StickyColorDialog(mContext, selectedStickyIndex, stage, canvasElement);
            stickyColorDialog.show();
            if (null != scrollAdapter) {
                scrollAdapter.showPanel(DisplayUtils.dpToPx(275f));
            }
            // When the dialog closes, the offset is cleared and the swatches are rebuilt from the
            // element's color list, so they follow whatever colors the element holds afterwards.
            stickyColorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (scrollAdapter != null) {
                        scrollAdapter.reset();
                    }
                    if (canvasElement != null) {
                        updateStickyColors(canvasElement.getColorList());
                    }
                }
            });
            // Passed after show. If updateStickyColors has never been called, the list is null and
            // the dialog gets none.
            if (colorList != null) {
                stickyColorDialog.setColorList(colorList);
            }
        }
    }

    public void setOnSelectedStickyListener(StickyListener selectedStickyListener) {
        this.selectedStickyListener = selectedStickyListener;
    }

    /**
     * Callbacks to the owner of the element: onColorChanged comes from applyColorToSelected,
     * onReplacePhoto from the replace-photo button, and onStickySelected from the first color-list
     * item.
     */
    public interface StickyListener {

        /**
         * 颜色发生变化时调用
         *
         * @param index         code: 0,1,2
         * @param color         新颜色
         * @param notifyElement 是否通知元素发生改变
         */
        void onColorChanged(int index, int color, boolean notifyElement);

        /**
         * 执行贴图置换操作
         */
        void onReplacePhoto();

        /**
         * Receives selectedStickyIndex, which is -1 if no swatch has been tapped.
         */
        void onStickySelected(int index);
    }

    /**
     * 颜色列表点击监听
     */
    public final class OnColorListSelectItemClickListener extends OnRecyclerViewItemClickListener {

        protected OnColorListSelectItemClickListener() {
            super(null);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            if (vh != null) {
                // Position 0 is reserved and reports the selected swatch index instead of a color.
                // Any other position reads its color from the adapter, marks it selected there and
                // paints the selected swatch with applied set to false.
                int position = vh.getAdapterPosition();

                // 第一项: 通知监听当前选中的贴纸序号
                if (position == 0) {
                    if (selectedStickyListener != null) {
                        selectedStickyListener.onStickySelected(selectedStickyIndex);
                    }
                    return;
                }
                int selectColor = colorListAdapter.getColorAt(position);

                // 选中正在使用的颜色
                colorListAdapter.setSelectColor(selectColor);
                applyColorToSelected(selectColor, false);
            }
        }
    }

    /**
     * Static entry points below forward to this single Companion.
     */
    public static final Companion companion = new Companion();

    public static void dismissCurrent() {
        companion.dismissCurrent();
    }

    public static StickyEditPopupWindow currentInstance() {
        return companion.currentInstance();
    }

    public static StickyEditPopupWindow createInstance(CanvasEditController stage, SvgEditItem canvasSvgElement, CanvasElementUtils.EditPanelOffsetHelper scrollAdapter, EditTitleBar titleBar) {
        return companion.createInstance(stage, canvasSvgElement, scrollAdapter, titleBar);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Dismisses the tracked window only if it is showing, then always clears the reference, so
         * currentInstance returns null afterwards.
         */
        public void dismissCurrent() {
            if (StickyEditPopupWindow.getCurrentInstance() != null && StickyEditPopupWindow.getCurrentInstance().isShowing()) {
               StickyEditPopupWindow.getCurrentInstance().dismiss();
            }
            setInstance(null);
        }

        public StickyEditPopupWindow currentInstance() {
            return getCurrentInstance();
        }

        public StickyEditPopupWindow createInstance(CanvasEditController stage, SvgEditItem canvasSvgElement, CanvasElementUtils.EditPanelOffsetHelper scrollAdapter, EditTitleBar titleBar) {
            // Closing the previous window first means only the newest window stays tracked.
            // Without a title bar no window is created and null is returned, and the previous one
            // has already been cleared.
            dismissCurrent();
            if (titleBar != null) {
                Context context = titleBar.getContext();
                setInstance(new StickyEditPopupWindow(context));
                StickyEditPopupWindow currentInstance = getCurrentInstance();
                currentInstance.showAt(stage, canvasSvgElement, scrollAdapter, titleBar);
                return getCurrentInstance();
            }
            return null;
        }



    }

    /**
     * Private accessors for the static field that Companion reads and writes.
     */
    private static StickyEditPopupWindow getCurrentInstance() {
        return instance;
    }

    private static void setInstance(StickyEditPopupWindow stickyEditPopupWindow) {
        instance = stickyEditPopupWindow;
    }


}
