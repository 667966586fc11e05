/*
 * A panel for recoloring one element on an edit stage. The top horizontal list shows the element's
 * changeable colors, and `index` marks the entry being edited. The bottom grid offers preset
 * colors, and its first cell opens a color picker popup. Call `setEditColorAndElement` before any
 * tap, because every change goes through `changeColor`, which reads `index`, `stage` and
 * `element`. `changeColor` updates the adapter and then writes to the text or svg element or to
 * the stage's effect style. Close reapplies the snapshot that `setChangeColorList` took, and
 * Confirm only notifies the listener and, in one case, commits a text color.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.adapter.ColorListAdapter;
import com.elrebex.base.adapter.ColorSelectedListAdapter;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditSvgElement;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.ui.popupWindow.ColorPickerPopupWindow;
import com.elrebex.base.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditEffectColorSelectorView extends FrameLayout implements View.OnClickListener, ColorPickerPopupWindow.OnColorConfirmListener
{
    private RecyclerView rvColorListSelected;
    private ColorSelectedListAdapter colorSelectedListAdapter = new ColorSelectedListAdapter();

    private RecyclerView rvColorList;
    private ColorListAdapter mColorListAdapter;

    private ImageView ivClose;
    private ImageView ivConfirm;

    private View.OnClickListener onCloseClickListener;
    private View.OnClickListener onConfirmClickListener;

    private int index;
    private List<EditColorInfoModel> colorInfoList;
    /**
     * Copy of the colors as they were when `setChangeColorList` last ran. Close restores from this
     * copy.
     */
    private List<EditColorInfoModel> oldColorInfoList;
    private CanvasEditElement element;

    private CanvasEditStage stage;

    public EditEffectColorSelectorView(@NonNull Context context)
    {
        super(context);
        initView();
    }

    public EditEffectColorSelectorView(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public EditEffectColorSelectorView(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public EditEffectColorSelectorView(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_text_color_selector, this, true);

        ivClose = (ImageView)findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        ivConfirm = (ImageView)findViewById(R.id.ivConfirm);
        ivConfirm.setOnClickListener(this);

        //颜色组
        rvColorList = (RecyclerView) findViewById(R.id.rv_color_list);


        rvColorListSelected = (RecyclerView) findViewById(R.id.rvColorListSelected);
        rvColorListSelected.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvColorListSelected.setAdapter(colorSelectedListAdapter);

        rvColorListSelected.addOnItemTouchListener(new EffectColorListItemClickListener(rvColorListSelected));

        int colorIconSize = ScreenUtil.dp2px(33);
        // Fits nine 33dp icons across the screen with 17dp margins on each side, leaving eight
        // gaps. For example, on a 1080px screen where `dp2px` gives 51 and 99: (1080 − 102 − 891)
        // / 8 = 87 / 8 = 10 by integer division.
        int itemGap = (ScreenUtil.getScreenWidthPx(getContext()) - ScreenUtil.dp2px(17) * 2 - colorIconSize * 9) / 8;
        rvColorListSelected.addItemDecoration(new RecyclerViewItemDecoration().right(itemGap));

        rvColorList.addOnItemTouchListener(new OnColorListItemClickListener(rvColorList));
        int itemDecoration = ScreenUtil.dp2px(1.5f);
        rvColorList.addItemDecoration(new RecyclerViewItemDecoration(itemDecoration, 0, itemDecoration, itemDecoration * 2));

        initColorListAdapter();
    }

    class OnColorListItemClickListener extends OnRecyclerViewItemClickListener
    {
        public OnColorListItemClickListener(RecyclerView recyclerView)
        {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh)
        {
            int position = vh.getAdapterPosition();

            // Position 0 is the picker cell, so preset colors sit at positions 1 to
            // `TEXT_COLOR_LIST.length`, and any position beyond that is ignored.
            if(position == 0)
            {
                // 打开颜色选择框
                EditColorInfoModel colorInfoModel = colorInfoList.get(index);
                ColorPickerPopupWindow colorPickerPopupWindow = new ColorPickerPopupWindow(getContext());
                // A solid (type 1) text color hands the picker the element itself. Every other
                // case only gives it the current color as a string.
                if(element instanceof CanvasEditTextElement && colorInfoModel.getColorType() == 1)
                {
                    colorPickerPopupWindow.setElement(element);
                }
                else
                {
                    colorPickerPopupWindow.setOldColor(ConvertUtil.convertColorToString(colorInfoModel.color, false));
                }
                colorPickerPopupWindow.show(EditEffectColorSelectorView.this);
                // The confirm listener is attached after `show()`. The popup's confirm, change and
                // cancel callbacks land in `onColorConfirm`, `onColorChange` and `onColorCancel`
                // below.
                colorPickerPopupWindow.setOnColorConfirmListener(EditEffectColorSelectorView.this);
                mColorListAdapter.setColorSelected(100);
            }
            else if(position < Const.TEXT_COLOR_LIST.length + 1)
            {
                int color = mColorListAdapter.getColor(position);
                // A preset tap counts as a confirmed change only for svg elements. For text and
                // photo elements it is applied with `isConfirm` false.
                changeColor(color, element instanceof CanvasEditSvgElement);
                mColorListAdapter.setColorSelected(color);
            }
        }
    }

    class EffectColorListItemClickListener extends OnRecyclerViewItemClickListener
    {

        public EffectColorListItemClickListener(RecyclerView recyclerView)
        {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh)
        {
            // Every later change from the grid or the picker targets this entry.
            index = vh.getAdapterPosition();
            EditColorInfoModel data = colorSelectedListAdapter.getData(index);
            colorSelectedListAdapter.select(data);
            mColorListAdapter.setColorSelected(data.color);
        }
    }

    private void changeColor(int color, boolean isConfirm)
    {
        // When the adapter returns null, nothing is applied to the element or the stage.
        EditColorInfoModel colorInfoModel = colorSelectedListAdapter.setColor(index, color);
        if (colorInfoModel == null)
        {
            return;
        }
        String strColor = ConvertUtil.convertColorToString(color, true);
        // The grid highlight uses the string form converted back to an int, which is the same
        // string a text element receives below.
        mColorListAdapter.setColorSelected(ConvertUtil.convertColorToInt(strColor));

        // Type 1 colors are written straight onto the element, and svg elements use the view's
        // `index` as the color slot. Every other type is written through the stage using the
        // model's own layer, type and index.
        if (colorInfoModel.getColorType() == 1) {
            if (element instanceof CanvasEditTextElement) {
                CanvasEditTextElement textElement = (CanvasEditTextElement) element;
                textElement.setTextSolidColor(strColor, isConfirm);
            } else if (element instanceof CanvasEditSvgElement) {
                CanvasEditSvgElement svgElement = (CanvasEditSvgElement) element;
                svgElement.replaceColor(index, color, isConfirm);
            }
        } else {
            stage.modifyElementEffectStyleColor(element, colorInfoModel.layerIndex, colorInfoModel.type, colorInfoModel.index, colorInfoModel.color);
        }
    }

    private void initColorListAdapter()
    {
        // Eight columns, so the picker cell plus the presets wrap into rows of eight.
        rvColorList.setLayoutManager(new GridLayoutManager(getContext(), 8, GridLayoutManager.VERTICAL, false));
        mColorListAdapter = new ColorListAdapter(getContext(), Const.TEXT_COLOR_LIST);
        rvColorList.setAdapter(mColorListAdapter);
    }

    private void initColorChangeList()
    {
        //只有文本元素和图片元素才有可改变色值设置
        if(element instanceof CanvasEditTextElement || element instanceof CanvasEditPhotoElement)
        {
            // Svg elements skip this step, so their list has to be supplied through
            // `setChangeColorList` for the top list and the Close restore to have data.
            colorInfoList = EditColorInfoModel.convert(stage.getElementEffectStyleColors(element));
            setChangeColorList(colorInfoList);
        }
    }



    public void setOnCloseClickListener(View.OnClickListener onCloseClickListener)
    {
        this.onCloseClickListener = onCloseClickListener;
    }

    public void setOnConfirmClickListener(View.OnClickListener onConfirmClickListener)
    {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    public void setChangeColorList(List<EditColorInfoModel> colorList)
    {
        colorInfoList = colorList;
        oldColorInfoList = EditColorInfoModel.copy(colorInfoList);
        colorSelectedListAdapter.setData(colorList);
        // 选中当前索引的颜色
        if (index < colorList.size()) {
            EditColorInfoModel data = colorSelectedListAdapter.getData(index);
            colorSelectedListAdapter.select(data);
        }
    }

    public void setEditColorAndElement(int index, CanvasEditStage stage, CanvasEditElement element)
    {
        // The fields are set before `initColorChangeList` because it reads both `element` and
        // `stage`.
        this.index = index;
        this.element = element;
        this.stage = stage;
        initColorChangeList();
        // 设置当前可设置色值列表与当前选中态
        if(colorInfoList != null && colorInfoList.size() > index && index >= 0)
        {
            // Posted so that the grid highlight is applied later from the view's message queue
            // rather than during this call.
            post(()->mColorListAdapter.setColorSelected(colorInfoList.get(index).color));
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v == ivClose)
        {
            // 重置所有颜色改变
            if(element instanceof CanvasEditPhotoElement || element instanceof CanvasEditTextElement)
            {
                // For photo and text elements, type 0 entries are restored through the stage.
                // Non-zero entries restore the solid color only on text elements, without
                // confirming.
                for(EditColorInfoModel info : oldColorInfoList)
                {
                    if(info.getColorType() == 0)
                    {
                        stage.modifyElementEffectStyleColor(element, info.layerIndex, info.type, info.index, info.color);
                    }
                    else if(element instanceof CanvasEditTextElement)
                    {
                        ((CanvasEditTextElement) element).setTextSolidColor(ConvertUtil.convertColorToString(info.color, false), false);
                    }
                }
            }
            else if(element instanceof CanvasEditSvgElement)
            {
                CanvasEditSvgElement svgElement = (CanvasEditSvgElement) element;
                // Old entry i is written back to svg color slot i. This relies on the snapshot
                // being ordered by slot.
                for(int i = 0; i < oldColorInfoList.size(); ++i)
                {
                    svgElement.replaceColor(i, oldColorInfoList.get(i).color, false);
                }
            }

            if(onCloseClickListener != null)
            {
                onCloseClickListener.onClick(v);
            }
        }

        if(v == ivConfirm)
        {
            // The listener runs first. Then a text element whose only color is a solid fill gets
            // that color committed through the one-argument setter.
            if(onConfirmClickListener != null)
            {
                onConfirmClickListener.onClick(v);
            }

            if(colorInfoList.size() == 1 && element instanceof CanvasEditTextElement &&
                    colorInfoList.get(0).getColorType() == 1)
            {
                ((CanvasEditTextElement) element).setTextSolidColor(ConvertUtil.convertColorToString(colorInfoList.get(0).color, false));
            }
        }
    }

    @Override
    public void onColorCancel(@Nullable String oldColor)
    {
        // Cancelling reapplies the color the picker started from, as an unconfirmed change.
        changeColor(ConvertUtil.convertColorToInt(oldColor), false);
    }

    @Override
    public void onColorConfirm(@NotNull String newColor)
    {
        changeColor(ConvertUtil.convertColorToInt(newColor), true);
    }

    @Override
    public void onColorChange(@NotNull String newColor)
    {
        // Live changes while dragging in the picker preview the color without confirming it.
        changeColor(ConvertUtil.convertColorToInt(newColor), false);
    }
}
