/*
 * Bottom color editor with two RecyclerViews: a horizontal row of color slots taken from the
 * caller's list, and an 8-column palette built from Const.TEXT_COLOR_LIST. Tapping a slot makes it
 * the target; tapping a palette color, or a color coming back from ColorPickerPopupWindow, writes
 * into that slot through modifySelectedColor, which also pushes the whole list to
 * OnColorSelectListener as a live preview. setSelectedColorInfo must be called before any tap or
 * button press, because the lists stay null until then. Cancel reports the snapshot taken in that
 * call and confirm reports the edited list, and both then dismiss.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.adapter.ColorListAdapter;
import com.elrebex.base.adapter.ColorSelectedListAdapter;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColorSelectorWindow extends PopupWindow implements View.OnClickListener, ColorPickerPopupWindow.OnColorConfirmListener {
    /**
     * Supplies resources, layout managers, the screen width and the decor view that the custom
     * picker is shown on.
     */
    private Activity mActivity;

    private RecyclerView mSelectedColorRecyclerView;
    private ColorSelectedListAdapter mSelectedColorItemAdapter = null;

    private RecyclerView mTotalColorRecyclerView;
    private ColorListAdapter mTotalColorItemAdapter = null;

    /**
     * Copy made in setSelectedColorInfo before any edit; cancel reports this copy so the caller
     * can revert.
     */
    private List<EditColorInfoModel> mOriginSelectedColorList = null;
    /**
     * The caller's own list object, stored without copying; it is the list passed to the listener
     * after every edit and on confirm.
     */
    private List<EditColorInfoModel> mSelectedColorList = null;
    /**
     * Slot that palette and picker edits are written to; tapping a slot moves it, and it starts at
     * 0 until setSelectedColorInfo runs.
     */
    private int mSelectedColorIndex = 0;

    private OnColorSelectListener mListener = null;

    public ColorSelectorWindow(Context context, Activity activity) {
        super(context);

        mActivity = activity;

        // 设置contentView
        View contentView = View.inflate(context, R.layout.view_color_selector, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ScreenUtil.dp2px(275));

        setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyleNoneDim);

        mSelectedColorRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyv_selected_color_list);
        mTotalColorRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyv_total_color_list);

        // 设定监听器
        contentView.findViewById(R.id.imgv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.imgv_confirm).setOnClickListener(this);

        // 初始化选中颜色框
        initSelectedColorRecyclerView();

        // 初始化总颜色框
        initTotalColorRecyclerView();
    }

    private void initSelectedColorRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSelectedColorRecyclerView.setLayoutManager(linearLayoutManager);
        mSelectedColorItemAdapter = new ColorSelectedListAdapter();
        mSelectedColorRecyclerView.setAdapter(mSelectedColorItemAdapter);
        mSelectedColorRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 颜色框占这么多空间，9个加起来后，平分剩下的空间到8个框中
                int itemMargin = (int) ((ScreenUtil.getScreenWidthPx(mActivity) - ScreenUtil.dp2px(17) * 2 - ScreenUtil.dp2px(33) * 9) / 8.0f);
                outRect.set(0, 0, itemMargin, 0);
            }
        });

        mSelectedColorRecyclerView.addOnItemTouchListener(new OnSelectedColorItemClickListener());
    }

    private void initTotalColorRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 8, RecyclerView.VERTICAL, false);
        mTotalColorRecyclerView.setLayoutManager(gridLayoutManager);
        // The click handler treats grid position 0 as the custom-color entry and accepts positions
        // up to the palette length, so grid positions sit one ahead of the TEXT_COLOR_LIST
        // indexes.
        mTotalColorItemAdapter = new ColorListAdapter(mActivity, Const.TEXT_COLOR_LIST);
        mTotalColorRecyclerView.setAdapter(mTotalColorItemAdapter);
        mTotalColorRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemMargin = ScreenUtil.dp2px(1.5f);
                // Gives 1.5dp on each side and 3dp below each cell, so neighbouring cells are 3dp
                // apart horizontally.
                outRect.set(itemMargin, 0, itemMargin, itemMargin * 2);
            }
        });
        mTotalColorRecyclerView.addOnItemTouchListener(new OnTotalColorItemClickListener());
    }

    /**
     * Writes the color into the current slot through the adapter, then reports mSelectedColorList
     * so the caller can preview each change before confirm or cancel.
     */
    private void modifySelectedColor(int color) {
        if (mSelectedColorItemAdapter != null) {
            mSelectedColorItemAdapter.setColor(mSelectedColorIndex, color);
        }

        if (mListener != null) {
            mListener.onColorSelected(mSelectedColorList);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.imgv_cancel == id) {
            // 恢复之前的颜色
            mOriginSelectedColorList.get(mSelectedColorIndex).setSelected(false);
            if (mListener != null) {
                mListener.onColorSelected(mOriginSelectedColorList);
            }

            dismiss();
        } else if (R.id.imgv_confirm == id) {
            // Confirm clears the flag on the live list and hands that list, with all edits, to the
            // listener.
            mSelectedColorList.get(mSelectedColorIndex).setSelected(false);
            if (mListener != null) {
                mListener.onColorSelected(mSelectedColorList);
            }
            dismiss();
        }
    }

    /**
     * 取消自定义颜色
     */
    @Override
    public void onColorCancel(@Nullable String hexColor) {
        // A cancel from the picker is applied the same way as a change, writing whatever color the
        // picker reports into the current slot.
        modifySelectedColor(ConvertUtil.convertColorToInt(hexColor));
    }

    @Override
    public void onColorChange(@NotNull String hexColor) {
        modifySelectedColor(ConvertUtil.convertColorToInt(hexColor));
    }

    @Override
    public void onColorConfirm(@NotNull String hexColor) {
        modifySelectedColor(ConvertUtil.convertColorToInt(hexColor));
    }

    class OnSelectedColorItemClickListener extends OnRecyclerViewItemClickListener{

        public OnSelectedColorItemClickListener() {
            super(mSelectedColorRecyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position =  vh.getAdapterPosition();

            // Positions outside the list are ignored, and so is a list that was never set.
            if (mSelectedColorList == null || position < 0 || position >= mSelectedColorList.size()) {
                return;
            }

            // From here on, palette taps and picker results are written to this slot.
            mSelectedColorIndex = position;

            EditColorInfoModel selectedColor = mSelectedColorList.get(position);
            if (mSelectedColorItemAdapter != null) {
                mSelectedColorItemAdapter.select(selectedColor);
            }

            if(mTotalColorItemAdapter != null) {
                // Moves the palette highlight to this slot's color.
                mTotalColorItemAdapter.setColorSelected(selectedColor.color);
            }
        }
    }

    class OnTotalColorItemClickListener extends OnRecyclerViewItemClickListener{

        public OnTotalColorItemClickListener() {
            super(mTotalColorRecyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position =  vh.getAdapterPosition();

            if(position == 0) {
                // 打开自定义颜色窗口
                EditColorInfoModel colorInfo = mSelectedColorList.get(mSelectedColorIndex);
                ColorPickerPopupWindow colorPickerPopupWindow = new ColorPickerPopupWindow(mActivity);
                colorPickerPopupWindow.setOldColor(ConvertUtil.convertColorToString(colorInfo.color, false));
                colorPickerPopupWindow.show(mActivity.getWindow().getDecorView());
                colorPickerPopupWindow.setOnColorConfirmListener(ColorSelectorWindow.this);

                // 设置总颜色选择器中不选中任何颜色
                if (mTotalColorItemAdapter != null) {
                    mTotalColorItemAdapter.setColorSelected(-2);
                }

                // 颜色设置在自定义中选择
                return;
            }

            // Rejects positions outside the palette plus its leading custom entry; -1 is what
            // getAdapterPosition gives for a holder with no position.
            if(position < 0 || position >= Const.TEXT_COLOR_LIST.length + 1) {
                return;
            }

            if (mTotalColorItemAdapter != null) {
                // Reads the color at the grid position, writes it into the current slot and moves
                // the highlight to it, so the slot and the grid stay in step.
                int SelectedColor = mTotalColorItemAdapter.getColor(position);

                modifySelectedColor(SelectedColor);
                mTotalColorItemAdapter.setColorSelected(SelectedColor);
            }
        }
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        mListener = listener;
    }

    /**
     * Returns early without changing state for a null list or an index at or past its size; a null
     * entry at the index returns only after the lists and index are stored, so the adapters keep
     * their old data.
     */
    public void setSelectedColorInfo(List<EditColorInfoModel> selectedColorList, int selectedColorIndex) {
        if (selectedColorList == null || selectedColorIndex >= selectedColorList.size()) {
            return;
        }

        // The snapshot is taken before the live reference is stored, so it holds the colors from
        // before any edit made in this window.
        mOriginSelectedColorList = EditColorInfoModel.copy(selectedColorList);
        mSelectedColorList = selectedColorList;
        mSelectedColorIndex = selectedColorIndex;
        EditColorInfoModel selectedColorInfo = selectedColorList.get(selectedColorIndex);
        if (selectedColorInfo == null) {
            return;
        }

        // 设置选中颜色
        if (mSelectedColorItemAdapter != null) {
            mSelectedColorItemAdapter.setData(selectedColorList);
            mSelectedColorItemAdapter.select(selectedColorInfo);
        }

        if(mTotalColorItemAdapter != null) {
            mTotalColorItemAdapter.setColorSelected(selectedColorInfo.color);
        }
    }

    public interface OnColorSelectListener{
        void onColorSelected(List<EditColorInfoModel> selectedColorList);
    }

}
