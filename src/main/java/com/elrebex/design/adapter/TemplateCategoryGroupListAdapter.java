/*
 * Shows template category groups in a list where at most one group is expanded at a time to show
 * its own nested list of categories. The categories are fetched from the API and cached by group
 * id. Each GroupViewHolder owns a TemplateCategoryListAdapter, listens to its clicks and forwards
 * each one, together with its group, to the OnGroupCategoryListener. Tapping a group header
 * changes selectedGroupIndex and rebinds the affected rows. Binding a row either fills its nested
 * list from categoryCache or starts a request whose result fills the cache.
 */
package com.elrebex.design.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.model.DesignTemplateCategory;
import com.elrebex.design.model.DesignTemplateCategoryGroup;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateCategoryGroupListAdapter extends RecyclerView.Adapter<TemplateCategoryGroupListAdapter.GroupViewHolder> {
    /**
     * Index of the expanded group. The value 0 opens the first group at start, and -1 means every
     * group is collapsed.
     */
    private int selectedGroupIndex = 0;
    private List<DesignTemplateCategoryGroup> groups;
    private OnGroupCategoryListener listener;
    /**
     * Shared by all holders and keyed by templateCategoryGroupId. It is created on the first
     * successful fetch. Only successful responses are stored, so a group whose fetch failed is
     * requested again on its next bind.
     */
    private Map<Long,List<DesignTemplateCategory>> categoryCache;

    public void setGroups(List<DesignTemplateCategoryGroup> groups){
        // A null list is ignored and the previous groups stay shown.
        if (groups == null) {
            return;
        }

        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setOnTemplateCategoryGroupListener(OnGroupCategoryListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_template_category_group_list_item, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        if(groups == null || position >= groups.size()){
            return;
        }

        DesignTemplateCategoryGroup group = groups.get(position);
        if (group == null) {
            return;
        }

        holder.bind(group);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder implements TemplateCategoryListAdapter.OnCategoryClickListener{
        private LinearLayout container;
        private ImageView indicator;
        private TextView nameView;
        private RecyclerView categoryList;
        private TemplateCategoryListAdapter categoryAdapter;
        private DesignTemplateCategoryGroup group;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.groupContainer);
            indicator = itemView.findViewById(R.id.indicator);
            nameView = itemView.findViewById(R.id.nameView);
            categoryList = itemView.findViewById(R.id.categoryList);
            // Each holder builds its nested adapter once and keeps it across rebinds, so a
            // recycled row reuses it for whichever group it shows next.
            categoryList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));

            categoryAdapter = new TemplateCategoryListAdapter();
            categoryAdapter.setOnTemplateCategoryListener(this);
            categoryList.setAdapter(categoryAdapter);
        }

        @Override
        public void onCategoryClick(DesignTemplateCategory category) {
            if (listener == null || group == null || category == null) {
                return;
            }

            listener.onGroupCategorySelected(group, category);
        }

        public void bind(DesignTemplateCategoryGroup group){
            if (group == null) {
                return;
            }

            this.group = group;
            // The position is read from the adapter, so the expanded styling follows the row's
            // place in the list, not the group object.
            int position = getAdapterPosition();
            itemView.setBackgroundResource(position == selectedGroupIndex ? R.drawable.background_template_category_group_list_item_selected : R.drawable.background_template_category_group_list_item);
            nameView.setText(group.name);
            // The indicator is never shown for row 0, even when that row is the expanded group.
            indicator.setVisibility(position != 0 && position == selectedGroupIndex ? View.VISIBLE : View.INVISIBLE);
            categoryList.setVisibility(position == selectedGroupIndex ? View.VISIBLE : View.GONE);
            if (categoryCache != null && categoryCache.containsKey(group.templateCategoryGroupId)) {
                List<DesignTemplateCategory> categoryList = categoryCache.get(group.templateCategoryGroupId);
                if (categoryAdapter != null && categoryList != null) {
                    categoryAdapter.setCategories(categoryList);
                }
            } else {
                // The nested list is emptied first so that a recycled holder does not show the
                // previous group's categories while the request runs.
                if (categoryAdapter != null) {
                    categoryAdapter.setCategories(new ArrayList<>());
                }
                ApiManager.getInstance().getTemplateCategoriesByGroup(group.templateCategoryGroupId, 1, 30)
                        .subscribe(new BaseApiObserver<BaseListResponse<DesignTemplateCategory>>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                            }

                            @Override
                            public void onSuccess(BaseListResponse<DesignTemplateCategory> response) {
                                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                                    return;
                                }

                                List<DesignTemplateCategory> categoryList = response.getResultList().getList();
                                if (categoryList == null) {
                                    return;
                                }

                                if (categoryCache == null) {
                                    categoryCache = new HashMap<>();
                                }
                                categoryCache.put(group.templateCategoryGroupId, categoryList);

                                // The holder may be rebound to another group before the response
                                // arrives. The identity check keeps the late result out of that
                                // group's list, while the cache still stores it.
                                if (categoryAdapter != null && GroupViewHolder.this.group == group) {
                                    categoryAdapter.setCategories(categoryList);
                                }
                            }
                        });
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the expanded group collapses it by setting the index to -1. Tapping
                    // another group expands it and rebinds both rows, so the previously expanded
                    // row collapses.
                    int lastGroupIndex = selectedGroupIndex;
                    int position = getAdapterPosition();
                    if (position == lastGroupIndex) {
                        selectedGroupIndex = -1;
                        notifyItemChanged(position);
                    } else {
                        selectedGroupIndex = position;
                        notifyItemChanged(lastGroupIndex);
                        notifyItemChanged(position);
                    }

                    if (categoryAdapter != null) {
                        // clearSelection resets only the field and sends no notify, so the nested
                        // list redraws the change on its next refresh, such as setCategories
                        // during a rebind.
                        categoryAdapter.clearSelection();
                    }

                    // The first group is selected as a whole, without a category
                    if (position == 0 && TemplateCategoryGroupListAdapter.this.listener != null) {
                        // This runs on every tap of row 0, whether the tap expands the row or
                        // collapses it.
                        TemplateCategoryGroupListAdapter.this.listener.onGroupCategorySelected(GroupViewHolder.this.group, null);
                    }
                }
            });
        }
    }



    /**
     * Receives the group and the tapped category; the category is null when the first group itself
     * is tapped.
     */
    public interface OnGroupCategoryListener{
        void onGroupCategorySelected(DesignTemplateCategoryGroup group, DesignTemplateCategory category);
    }
}
