/*
 * Lists the categories of one template group and marks at most one of them with an indicator view.
 * The selection lives in selectedPosition and changes only through row clicks or clearSelection.
 * Each click that changes the selection is passed to the OnCategoryClickListener, which the group
 * adapter's holders set in order to route it onward.
 */
package com.elrebex.design.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.model.DesignTemplateCategory;

import java.util.List;

public class TemplateCategoryListAdapter extends RecyclerView.Adapter<TemplateCategoryListAdapter.CategoryViewHolder> {
    /**
     * -1 means no category is selected, so no row matches and every indicator is hidden.
     */
    private int selectedPosition = -1;
    private List<DesignTemplateCategory> categories;
    private OnCategoryClickListener listener;

    /**
     * Changes only the field. Rows keep their indicator until they are rebound, for example after
     * setCategories.
     */
    public void clearSelection(){
        this.selectedPosition = -1;
    }

    public void setCategories(List<DesignTemplateCategory> categories){
        // A null list is ignored and the previous categories stay shown.
        if (categories == null) {
            return;
        }
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void setOnTemplateCategoryListener(OnCategoryClickListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_template_category_list_item, parent , false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        if (categories == null || position >= categories.size()) {
            return;
        }

        DesignTemplateCategory category = categories.get(position);
        if (category == null) {
            return;
        }

        holder.bind(category);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder{
        private TextView nameView;
        private View selectedIndicator;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.nameView);
            selectedIndicator = itemView.findViewById(R.id.selectedIndicator);
        }

        public void bind(DesignTemplateCategory category){
            if (category==null) {
                return;
            }

            nameView.setText(category.name);
            selectedIndicator.setVisibility(getAdapterPosition() == selectedPosition ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Tapping the selected row again does nothing, so the listener fires only when
                    // the selection changes.
                    if (position == selectedPosition) {
                        return;
                    }

                    int lastSelectedPosition = selectedPosition;
                    selectedPosition = position;
                    // The previous row and the new row are both rebound so that the indicator
                    // moves from one to the other.
                    notifyItemChanged(lastSelectedPosition);
                    notifyItemChanged(selectedPosition);

                    if (listener != null) {
                        // Passes the category captured when this row was last bound.
                        listener.onCategoryClick(category);
                    }
                }
            });
        }
    }

    /**
     * Implemented by the group adapter's holders to learn which category was tapped.
     */
    public interface OnCategoryClickListener{
        void onCategoryClick(DesignTemplateCategory category);
    }
}
