/*
 * Edits a watermark's text style through a grid of preset colors, whose first cell opens a color
 * picker popup, an opacity slider from 0 to 100 with a value label, and a typeface row that opens
 * a font list window and shows a preview image of the chosen font. Each change is reported through
 * OnWatermarkStyleEditListener and not applied here; the view keeps only the current opacity, the
 * old color handed to the picker and the current typeface. Both popups anchor to the decor view of
 * the activity given to setParentActivity.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.adapter.ColorListAdapter;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.ui.popupWindow.ColorPickerPopupWindow;
import com.elrebex.base.ui.popupWindow.EditTypefaceListWindow;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WatermarkStyleEditView extends FrameLayout implements View.OnClickListener, ColorPickerPopupWindow.OnColorConfirmListener,
        SeekBar.OnSeekBarChangeListener, EditTypefaceListWindow.OnEditTypefaceListListener {
    // 字体颜色列表
    private RecyclerView mStyleColorRecyView = null;
    // 透明度调节
    private SeekBar mWatermarkOpacitySeekBar = null;
    private TextView mWatermarkOpacityTextView = null;
    private ImageView mWatermarkTypefacePreviewImgView;
    private ImageView mWatermarkTypefaceDetailImgView;

    private Activity mParentActivity = null;

    private ColorListAdapter mStyleColorItemAdapter = null;

    // 字体选择界面
    private EditTypefaceListWindow mTypefaceListWindow = null;

    private OnWatermarkStyleEditListener mListener = null;

    /**
     * Slider value as a percentage, kept within 0..100 by setStyleOpacity.
     */
    private int mStyleOpacity = 100;
    // 旧的字体颜色
    private String mOldStyleColor;

    // 当前字体
    private TypefaceDetail mStyleTypeface;

    public WatermarkStyleEditView(Context context) {
        this(context, null);
    }

    public WatermarkStyleEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkStyleEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_watermark_style_edit, this);

        mStyleColorRecyView = findViewById(R.id.recyv_watermark_style_color);
        mWatermarkOpacitySeekBar = findViewById(R.id.sb_watermark_opacity);
        mWatermarkOpacityTextView = findViewById(R.id.txt_watermark_opacity_value);
        mWatermarkTypefacePreviewImgView = findViewById(R.id.ivTypefacePreview);
        mWatermarkTypefaceDetailImgView = findViewById(R.id.ivTypefaceDetail);

        findViewById(R.id.llayout_watermark_typeface).setOnClickListener(this);
        // The detail icon is made visible whatever the layout declares.
        mWatermarkTypefaceDetailImgView.setVisibility(VISIBLE);
        // 初始化水印颜色列表
        mStyleColorItemAdapter = new ColorListAdapter(context, Const.WATERMARK_COLOR_LIST);
        // Eight colors per row; the decoration adds 1.5dp on each side and 3dp below every cell.
        mStyleColorRecyView.setLayoutManager(new GridLayoutManager(context, 8, RecyclerView.VERTICAL, false));
        mStyleColorRecyView.setAdapter(mStyleColorItemAdapter);
        mStyleColorRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int space = ScreenUtil.dp2px(1.5f);
                outRect.set(space, 0, space, 2 * space);
            }
        });
        // Taps on color cells are handled by a touch listener on the list, not by the adapter.
        mStyleColorRecyView.addOnItemTouchListener(new OnStyleColorItemClickListener());

        mWatermarkOpacitySeekBar.setOnSeekBarChangeListener(this);
        // Runs after the slider listener is attached but before any style listener is set, so this
        // first value isn't reported.
        setStyleOpacity(100);
    }

    public void setStyleEditListener(OnWatermarkStyleEditListener listener) {
        mListener = listener;
    }

    public void setParentActivity(Activity activity) {
        mParentActivity = activity;
    }

    /**
     * 设置当前字体并加载字体预览图
     * @param typeface
     */
    public void setStyleTypeface(TypefaceDetail typeface) {
        // A null typeface clears the stored value but leaves the previous preview image showing.
        mStyleTypeface = typeface;
        if (typeface != null) {
            final RequestOptions options = new RequestOptions();
            options.skipMemoryCache(true); //跳过内存缓存
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC); //自动选择硬盘缓存策略
            // Loads the font's preview image by URL, skipping Glide's memory cache, and dims it to
            // half opacity.
            Glide.with(this).load(mStyleTypeface.imgUrl).apply(options).into(mWatermarkTypefacePreviewImgView);
            mWatermarkTypefacePreviewImgView.setAlpha(0.5f);
        }
    }

    public void setOldStyleColor(String oldStyleColor) {
        mOldStyleColor = oldStyleColor;
    }

    /**
     * Clamps to 0..100, so 130 becomes 100, then updates the slider and label; SeekBar also calls
     * onProgressChanged for this programmatic change when the value differs, which reports the
     * opacity to the listener.
     */
    public void setStyleOpacity(int opacity) {
        mStyleOpacity = opacity;
        if (mStyleOpacity < 0) {
            mStyleOpacity = 0;
        }

        if (mStyleOpacity > 100) {
            mStyleOpacity = 100;
        }
        mWatermarkOpacitySeekBar.setProgress(mStyleOpacity);
        mWatermarkOpacityTextView.setText(String.valueOf(mStyleOpacity));
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Dismisses the font list when this view or an ancestor is hidden, so the window does not
        // stay over another tab.
        if (visibility != VISIBLE) {
            if (mTypefaceListWindow != null && mTypefaceListWindow.isShowing()) {
                mTypefaceListWindow.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.llayout_watermark_typeface == id) {
            // A new window is created on each tap, and it is not shown while no parent activity is
            // set.
            mTypefaceListWindow = new EditTypefaceListWindow(getContext());
            mTypefaceListWindow.setOnEditTypefaceListListener(this);

            if (mParentActivity == null) {
                return;
            }

            // Passes the current font's file name to the window as its selected font.
            if (mStyleTypeface != null) {
                mTypefaceListWindow.setSelectedTypefaceName(mStyleTypeface.getTypefaceFileName());
            }
            // 展示字体选择控件
            mTypefaceListWindow.showWindowAndAutoState(mParentActivity.getWindow().getDecorView());
        }

    }

    @Override
    public void onEditTypefaceSelected(TypefaceDetail detail) {
        // A null selection is ignored; otherwise the preview updates and the listener gets the
        // font's file name and its psd name.
        if (detail == null) {
            return;
        }
        setStyleTypeface(detail);

        if (mListener != null) {
            mListener.onModifyWatermarkTypeface(detail.getTypefaceFileName(), detail.psdTypefaceName);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int newOpacity, boolean fromUser) {
        // Converts the percentage to a fraction for the listener, so 40 becomes 0.4; fromUser is
        // not checked, so programmatic changes are reported too.
        if (mWatermarkOpacitySeekBar == seekBar) {
            setStyleOpacity(newOpacity);
            if (mListener != null) {
                mListener.onModifyWatermarkOpacity(mStyleOpacity / 100.0f);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // 确认颜色，无需额外处理
    @Override
    public void onColorConfirm(@NotNull String newColor) {

    }

    // 颜色选择器中颜色改变
    @Override
    public void onColorChange(@NotNull String newColor) {
        if (mListener != null) {
            mListener.onModifyWatermarkColor(newColor);
        }
    }

    @Override
    public void onColorCancel(@Nullable String cancelColor) {
        if (mListener != null) {
            mListener.onModifyWatermarkColor(cancelColor);
        }
    }

    /**
     * 文本样式颜色列表响应
     */
    class OnStyleColorItemClickListener extends OnRecyclerViewItemClickListener {
        public OnStyleColorItemClickListener() {
            super(mStyleColorRecyView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            // Position 0 is the custom color cell that opens the picker, positions from 1 up to
            // the length of the text color list select a preset, and any later position is
            // ignored.
            int itemPosition = viewHolder.getAdapterPosition();
            if (itemPosition == 0) {
                // Without an activity there is no window to anchor to, so the picker is not shown.
                if (mParentActivity == null) {
                    return;
                }
                ColorPickerPopupWindow colorPickerWindow = new ColorPickerPopupWindow(mParentActivity);
                // The old color is handed to the picker only when a reset has stored one.
                if (!TextUtils.isEmpty(mOldStyleColor)) {
                    colorPickerWindow.setOldColor(mOldStyleColor);
                }
                // 显示popupwindow
                colorPickerWindow.show(mParentActivity.getWindow().getDecorView());

                // The listener is attached after show; picker changes arrive through onColorChange
                // and onColorCancel.
                colorPickerWindow.setOnColorConfirmListener(WatermarkStyleEditView.this);
                if (mStyleColorItemAdapter != null) {
                    // 设置点击颜色颜色
                    mStyleColorItemAdapter.setColorSelected(100);
                }
            } else if (itemPosition < Const.TEXT_COLOR_LIST.length + 1) {
                // 预置颜色
                if (mStyleColorItemAdapter != null) {
                    // Reads the preset's int color from the adapter, marks it selected and reports
                    // it as a string converted by ConvertUtil.
                    int color = mStyleColorItemAdapter.getColor(itemPosition);
                    mStyleColorItemAdapter.setColorSelected(color);
                    if (mListener != null) {
                        mListener.onModifyWatermarkColor(ConvertUtil.convertColorToString(color, false));
                    }
                }
            }
        }
    }

    /**
     * Callbacks that carry style edits: colors as strings, the typeface as file name plus psd
     * name, and opacity as a fraction from 0 to 1.
     */
    public interface OnWatermarkStyleEditListener {
        void onModifyWatermarkColor(String colorHex);
        void onModifyWatermarkTypeface(String typefaceFileName, String styleName);
        void onModifyWatermarkOpacity(float opacity);
    }
}
