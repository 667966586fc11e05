/*
 * Shows up to nine EditColorInfoModel colors. By default the first appears as a wide rounded
 * swatch and the rest as small circles, with a ring around the selected one. setData copies the
 * list in and redraws; select moves the selected flag, which lives on the model objects
 * themselves; setColor rewrites one model's color and rebinds that row. setIsKeepNormal switches
 * the first row to the circle layout but notifies nothing by itself, so it shows only when views
 * are next created.
 */
package com.elrebex.base.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter-owned list; it may hold more than nine models, but rows past the ninth are never
     * shown.
     */
    private List<EditColorInfoModel> colorList = new ArrayList<>();
    /**
     * While false, position 0 uses the single-item layout.
     */
    private boolean mIsKeepNormal = false;
    public final int VIEW_TYPE_NORMAL = 0;
    public final int VIEW_TYPE_SINGLE_ITEM = 1;

    public void clearData() {
        colorList.clear();
        notifyDataSetChanged();
    }

    /**
     * Reads the full list, so indexes past nine still work, while indexes outside the list throw.
     */
    public EditColorInfoModel getData(int pos) {
        return colorList.get(pos);
    }

    @Override
    public int getItemCount() {
        // Caps the visible rows at nine; twelve models show as nine rows.
        return colorList.size() > 9 ? 9 : colorList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && !mIsKeepNormal) {
            return VIEW_TYPE_SINGLE_ITEM;
        }
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The single-item holder ignores the selected flag, so the first row never gets a ring
        // unless setIsKeepNormal(true) is set.
        if (holder instanceof SingleColorSelectedListViewHolder) {
            ((SingleColorSelectedListViewHolder) holder).bindData(colorList.get(position));
        } else if (holder instanceof ColorSelectedListViewHolder) {
            ((ColorSelectedListViewHolder) holder).bindData(colorList.get(position));
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SINGLE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_color_selected_single, parent, false);
            return new SingleColorSelectedListViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_color_selected, parent, false);
            return new ColorSelectedListViewHolder(itemView);
        }

    }

    /**
     * Clears the first model flagged as selected, then flags the given one and rebinds both rows;
     * a model absent from the list gets its flag set, but indexOf yields -1 for it.
     */
    public void select(EditColorInfoModel color) {
        for (EditColorInfoModel editColorInfoModel : colorList) {
            if (editColorInfoModel.isSelected()) {
                editColorInfoModel.setSelected(false);
                notifyItemChanged(colorList.lastIndexOf(editColorInfoModel));
                break;
            }
        }
        color.setSelected(true);
        notifyItemChanged(colorList.indexOf(color));
    }

    @Nullable
    public EditColorInfoModel setColor(int pos, int color) {
        // Positions past the end return null, while a negative position throws.
        if (pos >= colorList.size()) {
            return null;
        }
        EditColorInfoModel colorInfoModel = colorList.get(pos);
        // Mutates the shared model object, so any other holder of that reference sees the new
        // color.
        colorInfoModel.color = color;
        notifyItemChanged(pos);
        return colorInfoModel;
    }

    public void setData(List<EditColorInfoModel> data) {
        colorList.clear();
        // Copies the references, not the models, so later changes to the argument list do not
        // change the rows.
        colorList.addAll(data);
        notifyDataSetChanged();
    }

    public void setIsKeepNormal(boolean isKeepNormal) {
        this.mIsKeepNormal = isKeepNormal;
    }

    static class SingleColorSelectedListViewHolder extends RecyclerView.ViewHolder {
        private View viewColor;

        public SingleColorSelectedListViewHolder(@NonNull View itemView) {
            super(itemView);
            viewColor = itemView.findViewById(R.id.viewColor);
        }

        public void bindData(EditColorInfoModel colorInfo) {
            itemView.setBackgroundResource(R.drawable.bg_item_edit_color_selected_single_shape);
            // A fresh drawable on every bind: a rectangle with 26dp corners filled with the
            // model's color.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(colorInfo.color);
            gradientDrawable.setCornerRadius(ScreenUtil.dp2px(26));
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            viewColor.setBackground(gradientDrawable);
        }
    }

    static class ColorSelectedListViewHolder extends RecyclerView.ViewHolder {
        private View viewColor;

        public ColorSelectedListViewHolder(@NonNull View itemView) {
            super(itemView);
            viewColor = itemView.findViewById(R.id.viewColor);
        }

        public void bindData(EditColorInfoModel colorInfo) {
            // Rows are recycled, so the ring is cleared explicitly for unselected models.
            if (colorInfo.isSelected()) {
                itemView.setBackgroundResource(R.drawable.bg_ring_white);
            } else {
                itemView.setBackground(null);
            }
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(colorInfo.color);
            gradientDrawable.setShape(GradientDrawable.OVAL);
            // Every circle gets a 1px white outline, whether it is selected or not.
            gradientDrawable.setStroke(1, Color.WHITE);
            viewColor.setBackground(gradientDrawable);
        }
    }
}
