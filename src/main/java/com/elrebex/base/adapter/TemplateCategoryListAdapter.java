/*
 * Shows a single-selection list of template categories; each group row of
 * TemplateCategoryGroupListAdapter holds one of these lists. The selected index lives in the
 * adapter, not in the items. Clicking a different row moves the highlight by rebinding the old and
 * new rows, then tells the listener which category was clicked. Clicking the already selected row
 * does nothing. The group adapter sets the selection to 0 after filling the list, and resetSelect
 * clears it without redrawing.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignTemplateCategory;

import java.util.List;

public class TemplateCategoryListAdapter extends RecyclerView.Adapter<TemplateCategoryListAdapter.ViewHolder> {

    public interface OnTemplateCategoryListener {
        void onTemplateCategroySelected(DesignTemplateCategory category);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mNameTxtView;
        private View mSelectedView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mNameTxtView = itemView.findViewById(R.id.txt_name);
            mSelectedView = itemView.findViewById(R.id.view_selected);
        }

        public void bindData(DesignTemplateCategory category) {
            if (null == category) {
                return;
            }

            mNameTxtView.setText(category.name);

            // The highlight depends only on the index, so after setCategoryList a new list keeps
            // the same index highlighted.
            mSelectedView.setVisibility(getAdapterPosition() == mSelectedPosition ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int curPosition = getAdapterPosition();
                    // Ignoring repeat clicks keeps the listener from firing twice for the same
                    // selection.
                    if (curPosition == mSelectedPosition) {
                        return;
                    }

                    int oldPostion = mSelectedPosition;
                    mSelectedPosition = curPosition;

                    notifyItemChanged(oldPostion);
                    notifyItemChanged(curPosition);

                    if (null == mListener) {
                        return;
                    }
                    // The category is the one captured at bind time for this holder.
                    mListener.onTemplateCategroySelected(category);
                }
            });
        }
    }

    private List<DesignTemplateCategory> mCategoryList;
    private OnTemplateCategoryListener mListener;
    /**
     * -1 means no row is highlighted.
     */
    private int mSelectedPosition = -1;

    @Override
    public int getItemCount() {
        return mCategoryList == null ? 0 : mCategoryList.size();
    }

    /**
     * No notify is sent, so visible rows keep their highlight until something rebinds them.
     */
    public void resetSelect(){
        mSelectedPosition = -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_category, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (null == mCategoryList || position >= mCategoryList.size()) {
            return;
        }
        DesignTemplateCategory category = mCategoryList.get(position);
        if (null != category) {
            holder.bindData(category);
        }
    }

    public void setCategoryList(List<DesignTemplateCategory> categoryList) {
        if (null == categoryList) {
            return;
        }

        // The list is stored as passed, and a null argument is ignored.
        mCategoryList = categoryList;
        notifyDataSetChanged();
    }

    public void setOnTemplateCategoryListener(OnTemplateCategoryListener listener) {
        mListener = listener;
    }

    /**
     * Both the old and the new row are rebound so only one shows the highlight. The listener is
     * not called, so a selection made in code goes unreported.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = mSelectedPosition;
        mSelectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
    }
}
