/*
 * Drives the mark-drawing toolbar of a canvas editor. Each tool button sets a mark type on the
 * bound stage's mark draw view and opens a paint popup seeded with that tool's remembered slider
 * value and color. The popup reports back through the OnSelectPaintListener methods, which apply
 * width, color, mosaic or blur to the draw view and write the new values into the per-type slot
 * map. bind must supply the stage before the bar is shown or hidden, and showing the bar clicks
 * the pen button so the pen tool starts selected. The text and sticker buttons only forward to the
 * MarkListener.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.ui.popupWindow.ColorPickerPopupWindow;
import com.elrebex.base.ui.popupWindow.MarkPaintPopupWindow;
import com.elrebex.base.util.ConvertUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View.OnClickListener here serves only the close button; the tool buttons use the inner
 * OnMenuClickListener.
 */
public class MarkToolView extends LinearLayout implements View.OnClickListener, MarkPaintPopupWindow.OnSelectPaintListener {
    private EditBarView ivMark;
    private EditBarView ivPaint;
    private EditBarView ivClose;
    private EditBarView ivRect;
    private EditBarView ivMosaic, ivCircular, ivArrow;
    private EditBarView ivText;
    private CanvasEditStage stage;
    /**
     * One shared instance serves every tool button and tells them apart by comparing the clicked
     * view with the fields.
     */
    private final OnMenuClickListener mOnItemClickListener = new OnMenuClickListener();
    /**
     * Replaced by a new instance each time a posted showPopupWindow run executes, and null before
     * the first one.
     */
    private MarkPaintPopupWindow paintPopupWindow;
    /**
     * Like the paint popup, this is recreated on each palette click, and dismissPopupWindow closes
     * both.
     */
    private ColorPickerPopupWindow colorPickerPopupWindow;

    /**
     * Must be set before the text or sticker button is clicked, because the click handler calls it
     * without a null check.
     */
    private MarkListener mOnAddMarkListener;

    // mark type -> last used thickness and color
    private Map<Integer, MarkParameter> mMarkParamMap;

    public MarkToolView(Context context) {
        super(context);

        initView();
    }


    class OnMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Without a bound stage and draw view there is nothing to configure, so clicks before
            // bind are ignored.
            if (null == stage || null == stage.getMarkDrawView()) {
                return;
            }

            // Closes any open paint or color popup first, so the new tool's paint popup never
            // stacks over an old one.
            dismissPopupWindow();
            // The text and mark buttons hand on to the editor: a text mark, or a sticker.
            if (view == ivText) {
                mOnAddMarkListener.onSelectedTextMark();
                return;
            } else if (view == ivMark) {
                mOnAddMarkListener.onSelectedSticky();
                return;
            }
            // These defaults apply only when no slot matches. initView fills slots 1 to 5, so
            // tool clicks read stored values.
            int paintThickness = 4;
            int paintColor = Color.RED;
            // Each branch sets the mark type on the draw view and then reads that type's stored
            // slider value and color.
            if (view == ivPaint) {
                stage.getMarkDrawView().setMarkType(1);
                if (null != mMarkParamMap && null != mMarkParamMap.get(1)) {
                    paintThickness = mMarkParamMap.get(1).thickness;
                    // Slot colors are kept as strings such as "#FF0000" and are converted to an
                    // int only when they are handed to the popup.
                    paintColor = ConvertUtil.convertColorToInt(mMarkParamMap.get(1).colorString);
                }
            } else if (view == ivRect) {
                stage.getMarkDrawView().setMarkType(2);
                if (null != mMarkParamMap && null != mMarkParamMap.get(2)) {
                    paintThickness = mMarkParamMap.get(2).thickness;
                    paintColor = ConvertUtil.convertColorToInt(mMarkParamMap.get(2).colorString);
                }
            } else if (view == ivCircular) {
                stage.getMarkDrawView().setMarkType(3);
                if (null != mMarkParamMap && null != mMarkParamMap.get(3)) {
                    paintThickness = mMarkParamMap.get(3).thickness;
                    paintColor = ConvertUtil.convertColorToInt(mMarkParamMap.get(3).colorString);
                }
            } else if (view == ivArrow) {
                stage.getMarkDrawView().setMarkType(4);
                if (null != mMarkParamMap && null != mMarkParamMap.get(4)) {
                    paintThickness = mMarkParamMap.get(4).thickness;
                    paintColor = ConvertUtil.convertColorToInt(mMarkParamMap.get(4).colorString);
                }
            } else if (view == ivMosaic) {
                // Mosaic goes through onSelectedMosaicsMode, which sets type 5 only when the stage
                // has a background. Without a background the previous type stays, but the popup
                // still shows slot 5's values, which start at 40 and red.
                onSelectedMosaicsMode();
                if (null != mMarkParamMap && null != mMarkParamMap.get(5)) {
                    paintThickness = mMarkParamMap.get(5).thickness;
                    paintColor = ConvertUtil.convertColorToInt(mMarkParamMap.get(5).colorString);
                }
            }

            // The stored values only seed the popup's slider and color plate. The draw view's
            // width and color change only when the popup reports a selection.
            showPopupWindow(paintThickness, paintColor);
            // Highlights the chosen tool now. The popup's dismiss listener runs this again when
            // the popup closes.
            updateMenuState();
        }
    }

    public void setOnAddMarkListener(MarkListener listener) {
        mOnAddMarkListener = listener;
    }

    /**
     * Checks isShowing on each popup, so calling this with nothing open does nothing.
     */
    private void dismissPopupWindow() {
        if (null != paintPopupWindow && paintPopupWindow.isShowing()) paintPopupWindow.dismiss();
        if (null != colorPickerPopupWindow && colorPickerPopupWindow.isShowing()) colorPickerPopupWindow.dismiss();
    }

    private void showPopupWindow(final int thickness, final int color) {
        // Posted to the view's message queue, so the popup is built and shown after the current
        // click handling finishes.
        post(new Runnable() {
            @Override
            public void run() {
                paintPopupWindow = new MarkPaintPopupWindow(getContext());
                paintPopupWindow.setOnSelectPaintListener(MarkToolView.this);
                paintPopupWindow.setOnDismissListener(() -> updateMenuState());
                paintPopupWindow.showAtLocation(MarkToolView.this, stage);
                // Thickness is a slider progress value, not a pixel width. It is the same number
                // that onSelectedPaintThickness stored in the slot.
                paintPopupWindow.setThickness(thickness);
                paintPopupWindow.setColorPlate(color);
            }
        });
    }

    public MarkToolView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public MarkToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public MarkToolView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }

    /**
     * All four constructors end here, so the buttons and the slot map exist as soon as the view is
     * constructed.
     */
    private void initView()
    {
        // 设置底部背景为黑色
        setBackgroundColor(Color.parseColor("#FF1F1F1E"));
        // Inflating with attachToRoot true makes the layout's buttons children of this
        // LinearLayout, so findViewById below finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_tool, this, true);
        ivMark = (EditBarView) findViewById(R.id.ivMark);
        ivPaint = (EditBarView) findViewById(R.id.ivPaint);
        ivClose = (EditBarView) findViewById(R.id.ivClose);
        ivArrow=(EditBarView)findViewById(R.id.ivArrow);
        ivRect=(EditBarView)findViewById(R.id.ivRect);
        ivMosaic=(EditBarView)findViewById(R.id.ivMosaic);
        ivCircular=(EditBarView)findViewById(R.id.ivCircular);
        ivText=(EditBarView) findViewById(R.id.ivText);

        ivPaint.setOnClickListener(mOnItemClickListener);
        ivRect.setOnClickListener(mOnItemClickListener);
        ivCircular.setOnClickListener(mOnItemClickListener);
        ivArrow.setOnClickListener(mOnItemClickListener);
        ivMosaic.setOnClickListener(mOnItemClickListener);
        ivText.setOnClickListener(mOnItemClickListener);
        ivMark.setOnClickListener(mOnItemClickListener);
        // Close goes to the outer onClick, which only hides the bar. The visibility override then
        // dismisses the popups and hides the draw view.
        ivClose.setOnClickListener(MarkToolView.this);
        setClickable(true);

        // Slots 1 to 4 belong to pen, rectangle, circle and arrow. Slot 5 is shared by mosaic
        // (type 5) and blur (type 6). Starting thickness values are slider progress: 10 for the
        // drawing tools and 40 for mosaic.
        mMarkParamMap = new ArrayMap<>();
        mMarkParamMap.put(1, new MarkParameter(1, 10, "#FF0000"));
        mMarkParamMap.put(2, new MarkParameter(2, 10, "#FF0000"));
        mMarkParamMap.put(3, new MarkParameter(3, 10, "#FF0000"));
        mMarkParamMap.put(4, new MarkParameter(4, 10, "#FF0000"));
        mMarkParamMap.put(5, new MarkParameter(5, 40, "#FF0000"));
    }

    /**
     * Mutable record for one slot. The palette and thickness callbacks change its fields in place,
     * so map entries are never replaced.
     */
    class MarkParameter {
        public int type;
        public int thickness;
        public String colorString;

        public MarkParameter(int type, int thickness, String colorString) {
            this.type = type;
            this.thickness = thickness;
            this.colorString = colorString;
        }
    }

    /**
     * Also forces the draw view visible after every tool click and popup dismissal. Type 0 counts
     * as the pen, and type 6 (blur) leaves every button unselected.
     */
    private void updateMenuState() {
        if (null != stage && null != stage.getMarkDrawView()) {
            stage.getMarkDrawView().setVisibility(VISIBLE);

            int markType = stage.getMarkDrawView().getMarkType();
            ivPaint.setSelected(markType == 1 || markType == 0);
            ivRect.setSelected(markType == 2 );
            ivCircular.setSelected(markType == 3);
            ivArrow.setSelected(markType == 4);
            ivMosaic.setSelected( markType == 5);
        }
    }

    /**
     * Must run before the bar's visibility changes, because setVisibility uses the stage without a
     * null check.
     */
    public void bind(CanvasEditStage stage) {
        this.stage = stage;
    }

    @Override
    public void onClick(View v) {
        if (v == ivClose) {
            setVisibility(GONE);
        }
    }

    /**
     * Opens a new color picker each time and closes any previous one. The picker starts on the
     * draw view's current color, or on red when there is no draw view.
     */
    @Override
    public void onColorPaletteClick() {
        if (null != colorPickerPopupWindow && colorPickerPopupWindow.isShowing()) {
            colorPickerPopupWindow.dismiss();
        }
        colorPickerPopupWindow = new ColorPickerPopupWindow(getContext());
        colorPickerPopupWindow.show(this);
        int color = Color.RED;
        if (null != stage && null != stage.getMarkDrawView()) {
            color = stage.getMarkDrawView().getMarkColor();
        }
        colorPickerPopupWindow.setColor(color);
        // Only confirm has an effect; live changes and cancel are ignored, so the draw view keeps
        // its color until the user confirms.
        colorPickerPopupWindow.setOnColorConfirmListener(new ColorPickerPopupWindow.OnColorConfirmListener() {
            @Override
            public void onColorChange(@NotNull String colorString) {

            }

            @Override
            public void onColorConfirm(@NotNull String colorString) {
                if (null != stage && null != stage.getMarkDrawView()) {
                    stage.getMarkDrawView().setMarkColor(colorString);
                }

                // Keeps the paint popup's color plate in step with the confirmed color by parsing
                // the same string the draw view receives.
                if (null != paintPopupWindow) {
                    paintPopupWindow.setColorPlate(Color.parseColor(colorString));
                }

                // Saves the color into the current type's slot so that reopening the tool seeds
                // the popup with it. Type 0 writes slot 1, and types 5 and 6 both write slot 5.
                if (null != mMarkParamMap) {
                    if (stage.getMarkDrawView().getMarkType() == 0
                            || 1 == stage.getMarkDrawView().getMarkType()) {
                        mMarkParamMap.get(1).colorString = colorString;
                    } else if (2 == stage.getMarkDrawView().getMarkType()) {
                        mMarkParamMap.get(2).colorString = colorString;
                    } else if (3 == stage.getMarkDrawView().getMarkType()) {
                        mMarkParamMap.get(3).colorString = colorString;
                    } else if (4 == stage.getMarkDrawView().getMarkType()) {
                        mMarkParamMap.get(4).colorString = colorString;
                    } else if (5 == stage.getMarkDrawView().getMarkType()
                            || 6 == stage.getMarkDrawView().getMarkType()) {
                        mMarkParamMap.get(5).colorString = colorString;
                    }
                }
            }

            @Override
            public void onColorCancel(@Nullable String colorString) {

            }
        });
    }

    @Override
    public void onSelectedPaintThickness(int progress) {
        if (null == stage || null == stage.getMarkDrawView()) {
            return;
        }

        // Mosaic and blur map progress into the 0.02 to 0.16 range, while the drawing tools use
        // 0.002 to 0.08.
        if (stage.getMarkDrawView().getMarkType() == 5
                || stage.getMarkDrawView().getMarkType() == 6) {
            stage.getMarkDrawView().setMarkWidth(ConvertUtil.convertProgressToThickness(0.02f, 0.16f, progress));
        } else {
            stage.getMarkDrawView().setMarkWidth(ConvertUtil.convertProgressToThickness(0.002f, 0.08f, progress));
        }

        // Stores the raw progress rather than the converted width, because showPopupWindow hands
        // the stored number back to the slider.
        if (null != mMarkParamMap) {
            if (stage.getMarkDrawView().getMarkType() == 0
                    || 1 == stage.getMarkDrawView().getMarkType()) {
                mMarkParamMap.get(1).thickness = progress;
            } else if (2 == stage.getMarkDrawView().getMarkType()) {
                mMarkParamMap.get(2).thickness = progress;
            } else if (3 == stage.getMarkDrawView().getMarkType()) {
                mMarkParamMap.get(3).thickness = progress;
            } else if (4 == stage.getMarkDrawView().getMarkType()) {
                mMarkParamMap.get(4).thickness = progress;
            } else if (5 == stage.getMarkDrawView().getMarkType()
                    || 6 == stage.getMarkDrawView().getMarkType()) {
                mMarkParamMap.get(5).thickness = progress;
            }
        }
    }


    /**
     * Called from the mosaic button and from the paint popup. It sets type 5 and has the stage
     * rebuild its blend bitmap; without a stage background it does nothing.
     */
    @Override
    public void onSelectedMosaicsMode() {
        if (stage != null && stage.getBackground() != null && stage.getMarkDrawView() != null) {
            stage.getMarkDrawView().setMarkType(5);
            stage.updateMarkBlendBitmap();
        }
    }

    /**
     * Mirrors mosaic with type 6 and shares slot 5's values.
     */
    @Override
    public void onSelectedBlurMode() {
        if (stage != null && stage.getBackground() != null && stage.getMarkDrawView() != null) {
            stage.getMarkDrawView().setMarkType(6);
            stage.updateMarkBlendBitmap();
        }
    }

    public interface MarkListener {

        void onSelectedSticky();

       void onSelectedTextMark();
    }

    /**
     * Hiding closes the popups and hides the draw view. Showing clears the edit layout's
     * selection, shows the draw view and resets the mark color to red.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == GONE || visibility == INVISIBLE) {
            dismissPopupWindow();
            stage.hideMarkDrawView();
        } else {
            if (stage.getEditLayout() != null) {
                stage.getEditLayout().setSelectedEditView(null);
            }
            if (stage.getMarkDrawView() != null) {
                stage.getMarkDrawView().setVisibility(VISIBLE);
                stage.getMarkDrawView().setMarkColor("#ff0000");
            }
            // Simulates a pen tap, which runs the menu listener: it sets the pen type, opens the
            // popup with slot 1's values and refreshes the buttons.
            ivPaint.performClick();
        }
    }

}
