/*
 * Bottom bar popup that adjusts the marking brush of a CanvasEditStage: it switches the stroke
 * mode, sets the stroke width from a seek bar and shows the chosen color. Mode clicks write a mark
 * type straight into the stage's mark draw view (0 straight line, 1 curve, 5 mosaic, 6 blur) and
 * then refresh the highlighted toggles. Palette taps, mosaic or blur picks and finished seek-bar
 * drags are reported through OnSelectPaintListener. The stage is only known once showAtLocation
 * has run, and before that every action that needs it is skipped.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.ui.CustomSeekBar;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;

/**
 * 画笔参数调节
 */
public class MarkPaintPopupWindow extends BaseBottomPopupWindow implements View.OnClickListener, CustomSeekBar.OnSeekBarChangeListener {
    private CustomSeekBar seekBar;
    private View innerColor;
    private FrameLayout flColorOutSide;
    private ImageView ivStraightLine;
    private ImageView ivCurve;
    private ImageView ivDismiss;
    private TextView tvSeekBarValue;
    private TextView tvStraightLine;
    private TextView tvCurve;
    private TextView tvColor;
    private ImageView ivMosaic;
    private TextView tvMosaic;
    private ImageView ivBlur;
    private TextView tvBlur;
    private OnSelectPaintListener onSelectPaintListener;
    /**
     * Set by showAtLocation; its mark draw view holds the mark type, color and width that this
     * popup reads and writes.
     */
    private CanvasEditStage canvasEditStage;

    public MarkPaintPopupWindow(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Left unfocusable so the window underneath keeps input focus while the bar is open.
        setFocusable(false);

        setBackgroundDrawable(new ColorDrawable());

        // Fixed 59dp bar stretched to the full width.
        setHeight(ScreenUtil.dp2px(59));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_mark_paint, null);
        setContentView(view);
        seekBar = view.findViewById(R.id.seekBar);
        innerColor = view.findViewById(R.id.colorInner);
        flColorOutSide = view.findViewById(R.id.colorOutSide);
        seekBar.setOnSeekBarChangeListener(this);
        tvSeekBarValue = view.findViewById(R.id.tvSeekBarValue);
        ivStraightLine = view.findViewById(R.id.ivStraightLine);
        tvStraightLine = view.findViewById(R.id.tvStraightLine);
        ivCurve = view.findViewById(R.id.ivCurve);
        tvCurve = view.findViewById(R.id.tvCurve);
        tvColor = view.findViewById(R.id.tvColor);
        ivMosaic = view.findViewById(R.id.ivMosaic);
        tvMosaic = view.findViewById(R.id.tvMosaic);
        ivBlur = view.findViewById(R.id.ivBlur);
        tvBlur = view.findViewById(R.id.tvBlur);
        ivDismiss = view.findViewById(R.id.ivDismiss);

        //初始化画笔宽度
        seekBar.setProgress(12);
        //初始化监听
        flColorOutSide.setOnClickListener(this);
        // Icon and label of each mode share this click handler, so tapping either one has the same
        // effect.
        ivCurve.setOnClickListener(this);
        tvCurve.setOnClickListener(this);
        ivStraightLine.setOnClickListener(this);
        tvStraightLine.setOnClickListener(this);
        ivMosaic.setOnClickListener(this);
        tvMosaic.setOnClickListener(this);
        ivBlur.setOnClickListener(this);
        tvBlur.setOnClickListener(this);
        ivDismiss.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Mosaic and blur set the mark type first, then refresh the toggle highlight (which reads
        // the type back), and only then tell the listener; nothing happens if the stage or its
        // mark view is missing.
        if (view == ivMosaic || view == tvMosaic) {
            if (canvasEditStage != null && canvasEditStage.getMarkDrawView() != null) {
                //马赛克
                canvasEditStage.getMarkDrawView().setMarkType(5);
                setMosaicOrBlur();
                if (onSelectPaintListener != null) {
                    onSelectPaintListener.onSelectedMosaicsMode();
                }
            }
        } else if (view == ivBlur || view == tvBlur) {
            if (canvasEditStage != null && canvasEditStage.getMarkDrawView() != null) {
                //模糊
                canvasEditStage.getMarkDrawView().setMarkType(6);
                setMosaicOrBlur();
                if (onSelectPaintListener != null) {
                    onSelectPaintListener.onSelectedBlurMode();
                }
            }
        } else if (view == ivCurve || view == tvCurve) {
            // Curve and straight-line picks only change the mark type and the highlight; no
            // listener callback is made for them.
            if (canvasEditStage != null && canvasEditStage.getMarkDrawView() != null) {
                //曲线
                canvasEditStage.getMarkDrawView().setMarkType(1);
                setLineModeViewState();
            }
        } else if (view == ivStraightLine || view == tvStraightLine) {
            if (canvasEditStage != null && canvasEditStage.getMarkDrawView() != null) {
                //直线
                canvasEditStage.getMarkDrawView().setMarkType(0);
                setLineModeViewState();
            }
        } else if (view == flColorOutSide) {
            // This popup only reports the tap; color changes reach it through setColorPlate.
            if (onSelectPaintListener != null) {
                //点击调色盘
                onSelectPaintListener.onColorPaletteClick();
            }
        } else if (view == ivDismiss) {
            this.dismiss();
        }
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress) {
        // Only the label follows the drag; the stroke width is not applied here.
        tvSeekBarValue.setText("" + progress);
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
        // Reads the final position once the drag ends and hands the raw progress, not a scaled
        // width, to the listener.
        int progress = this.seekBar.getProgress();
        if (onSelectPaintListener != null) {
            onSelectPaintListener.onSelectedPaintThickness(progress);
        }
    }

    /**
     * 设置调色板颜色
     */
    public void setColorPlate(int color) {
        // Builds two rounded 6dp shapes, a 1dp outline in the color for the outer frame and a
        // solid fill for the inner swatch, then passes the color as a string to the mark view when
        // one is available.
        GradientDrawable outStrokeDrawable = new GradientDrawable();
        outStrokeDrawable.setShape(GradientDrawable.RECTANGLE);
        int outerStrokeSize = ScreenUtil.dp2px(1);
        outStrokeDrawable.setStroke(outerStrokeSize, color);
        float cornerRadius = ScreenUtil.dp2px(6);
        outStrokeDrawable.setCornerRadius(cornerRadius);
        flColorOutSide.setBackground(outStrokeDrawable);
        GradientDrawable solidDrawable = new GradientDrawable();
        solidDrawable.setShape(GradientDrawable.RECTANGLE);
        solidDrawable.setColor(color);
        solidDrawable.setCornerRadius(cornerRadius);
        innerColor.setBackground(solidDrawable);
        if (canvasEditStage != null && canvasEditStage.getMarkDrawView() != null) {
            canvasEditStage.getMarkDrawView().setMarkColor(ConvertUtil.convertColorToString(color, false));
        }
    }

    /**
     * Only one listener is held; a later call replaces it, and null turns the callbacks off.
     */
    public void setOnSelectPaintListener(OnSelectPaintListener onSelectPaintListener) {
        this.onSelectPaintListener = onSelectPaintListener;
    }

    /**
     * 设置画笔宽度
     */
    public void setThickness(int thickness) {
        // Moves the seek bar and its label to the given value, then converts the value into a
        // stroke width scale whose bounds depend on the current mark type.
        seekBar.setProgress(thickness);
        tvSeekBarValue.setText(String.valueOf(thickness));
        if (canvasEditStage != null && canvasEditStage.getMarkDrawView() != null) {
            //5:马赛克 6:模糊
            if (canvasEditStage.getMarkDrawView().getMarkType() == 5 || canvasEditStage.getMarkDrawView().getMarkType() == 6) {
                float minThickness = 0.02f;
                float maxThickness = 0.16f;
                float strokeWidthScale = ConvertUtil.convertProgressToThickness(minThickness, maxThickness, thickness);
                canvasEditStage.getMarkDrawView().setMarkWidth(strokeWidthScale);
            } else {
                float minThickness = 0.002f;
                float maxThickness = 0.08f;
                float strokeWidthScale = ConvertUtil.convertProgressToThickness(minThickness, maxThickness, thickness);
                canvasEditStage.getMarkDrawView().setMarkWidth(strokeWidthScale);
            }
        }
    }

    /**
     * 根据画笔类型初始化控件的可见性
     */
    private void initViewState() {
        // Hides every control first so that afterwards only the group for the current type is
        // visible.
        ivStraightLine.setVisibility(View.GONE);
        ivCurve.setVisibility(View.GONE);
        tvStraightLine.setVisibility(View.GONE);
        tvCurve.setVisibility(View.GONE);
        flColorOutSide.setVisibility(View.GONE);
        tvColor.setVisibility(View.GONE);
        ivBlur.setVisibility(View.GONE);
        tvBlur.setVisibility(View.GONE);
        tvMosaic.setVisibility(View.GONE);
        ivMosaic.setVisibility(View.GONE);

        // Reads the mark view without a null check, so the stage and its mark view must already be
        // set, as showAtLocation does before calling this.
        int markType = canvasEditStage.getMarkDrawView().getMarkType();
        // Line modes show the color picker together with both line toggles.
        if (markType == 1 || markType == 0) {
            //曲线或直线
            flColorOutSide.setVisibility(View.VISIBLE);
            tvColor.setVisibility(View.VISIBLE);
            ivStraightLine.setVisibility(View.VISIBLE);
            ivCurve.setVisibility(View.VISIBLE);
            tvStraightLine.setVisibility(View.VISIBLE);
            tvCurve.setVisibility(View.VISIBLE);
        } else if (markType == 5 || markType == 6) {
            //马赛克或模糊
            ivBlur.setVisibility(View.VISIBLE);
            tvBlur.setVisibility(View.VISIBLE);
            tvMosaic.setVisibility(View.VISIBLE);
            ivMosaic.setVisibility(View.VISIBLE);
        } else {
            // Any other mark type gets only the color picker, with no mode toggles.
            flColorOutSide.setVisibility(View.VISIBLE);
            tvColor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化PopUp画笔SeekBar
     */
    private void initSeekBar() {
        // The 1 to 100 range is applied again on every show.
        seekBar.setMaxProgress(100);
        seekBar.setMiniProgress(1);
    }

    /**
     * 设置直线/曲线的选中状态
     */
    private void setLineModeViewState() {
        if (canvasEditStage == null || canvasEditStage.getMarkDrawView() == null) {
            return;
        }

        // The active mode gets white text and its selected icon, the other gets grey text and the
        // plain icon; types other than 0 and 1 leave both toggles unchanged.
        if (canvasEditStage.getMarkDrawView().getMarkType() == 1) {
            tvStraightLine.setTextColor(Color.parseColor("#FF999999"));
            ivStraightLine.setImageResource(R.drawable.ic_straight_line);
            tvCurve.setTextColor(Color.WHITE);
            ivCurve.setImageResource(R.drawable.ic_curve_selected);
        } else if (canvasEditStage.getMarkDrawView().getMarkType() == 0) {
            tvStraightLine.setTextColor(Color.WHITE);
            ivStraightLine.setImageResource(R.drawable.ic_straight_line_selected);
            tvCurve.setTextColor(Color.parseColor("#FF999999"));
            ivCurve.setImageResource(R.drawable.ic_curve);
        }
    }

    /**
     * 设置画笔是马赛克还是模糊
     */
    private void setMosaicOrBlur() {
        if (canvasEditStage == null || canvasEditStage.getMarkDrawView() == null) {
            return;
        }

        // Same highlighting scheme as the line toggles, for mosaic (5) and blur (6); any other
        // type changes nothing.
        int markType = canvasEditStage.getMarkDrawView().getMarkType();
        if (markType == 5) {
            tvBlur.setTextColor(Color.parseColor("#FF999999"));
            ivBlur.setImageResource(R.drawable.ic_blur);
            tvMosaic.setTextColor(Color.WHITE);
            ivMosaic.setImageResource(R.drawable.ic_mosaic_selected);
        } else if (markType == 6) {
            tvMosaic.setTextColor(Color.parseColor("#FF999999"));
            ivMosaic.setImageResource(R.drawable.ic_mosaic);
            tvBlur.setTextColor(Color.WHITE);
            ivBlur.setImageResource(R.drawable.ic_blur_selected);
        }
    }

    /**
     * 展示窗口
     *
     * @param parent         父容器
     * @param canvasEditStage canvasEditStage容器
     */
    public void showAtLocation(View parent, CanvasEditStage canvasEditStage) {
        // The stage must be stored before the calls that follow, because each of them reads its
        // mark type to choose the visible controls and highlights.
        super.showAsDropDown(parent, 0, 0, Gravity.TOP);
        this.canvasEditStage = canvasEditStage;
        initSeekBar();
        initViewState();
        setLineModeViewState();
        setMosaicOrBlur();
    }

    /**
     * 设置画笔参数监听器
     */
    public interface OnSelectPaintListener {

        /**
         * 选择调色板
         */
        void onColorPaletteClick();

        /**
         * 选择马赛克
         */
        void onSelectedMosaicsMode();

        /**
         * 选择模糊
         */
        void onSelectedBlurMode();

        /**
         * 画笔宽度改变
         */
        void onSelectedPaintThickness(int progress);
    }
}
