/*
 * Shows an expandable list of template category groups in which only the selected row shows its
 * nested list of categories, and at first that row is the first one. When a group is bound, its
 * categories come from a cache keyed by group id, or else they are fetched through Api and the
 * callback fills that cache. The callback fills the row's own TemplateCategoryListAdapter only if
 * the holder still shows that group. Clicking a header toggles which group is expanded and reports
 * the group with its first cached category, or null, to the listener. Picking an inner category
 * reports that category together with its group. The cache is shared by all holders and lasts
 * across rebinds until clearCategoryCachePool.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateCategoryGroup;
import com.elrebex.base.response.BaseListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateCategoryGroupListAdapter extends RecyclerView.Adapter<TemplateCategoryGroupListAdapter.ViewHolder> {
    public interface OnTemplateCategoryGroupListener {
        /**
         * Called from a header click with the first cached category or null, and from an
         * inner-list click with a non-null category.
         */
        void onTemplateCategroySelected(DesignTemplateCategoryGroup categoryGroup, DesignTemplateCategory category);
    }

    private List<DesignTemplateCategoryGroup> mCategoryGroupList;
    /**
     * A key is present only after a successful fetch, so a missing key means not loaded yet, while
     * an empty list means loaded with nothing to expand. The map is created on the first response.
     */
    private Map<Long, List<DesignTemplateCategory>> mCategoryCachePool;

    private OnTemplateCategoryGroupListener mListener;
    /**
     * Adapter position of the one expanded group; -1 means no group is expanded.
     */
    private int mSelectedPosition = 0;
    /**
     * 3 selects the H5 category request in bindData; every other value uses the design template
     * request.
     */
    private int mTemplateType = 1;

    /**
     * Visible rows keep their inner lists, because nothing is rebound here; each group is fetched
     * again on its next bind.
     */
    public void clearCategoryCachePool() {
        if (null == mCategoryCachePool) {
            return;
        }

        mCategoryCachePool.clear();
    }

    @Override
    public int getItemCount() {
        return mCategoryGroupList == null ? 0 : mCategoryGroupList.size();
    }

    /**
     * Each holder creates its inner adapter once and listens to it itself, so inner clicks are
     * forwarded with whatever group the holder shows at that moment.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements TemplateCategoryListAdapter.OnTemplateCategoryListener {
        private LinearLayout mHeadLayout;
        private ImageView mExpandImgView;
        private TextView mNameTxtView;
        private RecyclerView mCategoryRecyView;

        private TemplateCategoryListAdapter mCategoryListAdapter;

        /**
         * Async callbacks compare their captured group with this field to detect that the holder
         * was recycled for another group before the response arrived.
         */
        private DesignTemplateCategoryGroup mCategoryGroup;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mHeadLayout = itemView.findViewById(R.id.llayout_head);
            mExpandImgView = itemView.findViewById(R.id.imgv_expand);
            mNameTxtView = itemView.findViewById(R.id.txt_name);

            mCategoryRecyView = itemView.findViewById(R.id.recyv_category_list);
            mCategoryRecyView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            mCategoryListAdapter = new TemplateCategoryListAdapter();
            mCategoryListAdapter.setOnTemplateCategoryListener(this);
            mCategoryRecyView.setAdapter(mCategoryListAdapter);
        }

        public void bindData(DesignTemplateCategoryGroup categoryGroup) {
            if (null == categoryGroup) {
                return;
            }
            mCategoryGroup = categoryGroup;

            // Expansion and highlight come from comparing the adapter position with the shared
            // mSelectedPosition, so rebinding a row is enough to expand or collapse it.
            int position = getAdapterPosition();
            itemView.setBackgroundResource(position == mSelectedPosition ? R.drawable.bg_template_tag_selected : R.drawable.bg_template_tag_normal);

            mNameTxtView.setText(categoryGroup.name);

            mCategoryRecyView.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.GONE);

            if (null != mCategoryCachePool && mCategoryCachePool.containsKey(categoryGroup.templateCategoryGroupId)) {
                List<DesignTemplateCategory> categoryList = mCategoryCachePool.get(categoryGroup.templateCategoryGroupId);
                // The arrow shows only on the expanded row with at least one category; INVISIBLE
                // keeps the header layout from shifting.
                mExpandImgView.setVisibility(categoryList.size() > 0 && position == mSelectedPosition ? View.VISIBLE : View.INVISIBLE);
                if (null != mCategoryListAdapter) {
                    mCategoryListAdapter.setCategoryList(categoryList);
                    // A cached list is always shown with its first category highlighted.
                    mCategoryListAdapter.setSelectedPosition(0);
                }
            } else {
                if (null != mCategoryListAdapter) {
                    // Emptying the inner list while the request is pending stops a recycled holder
                    // from showing the previous group's categories.
                    mCategoryListAdapter.setCategoryList(new ArrayList<>());
                }
                ApiListener<BaseListResponse<DesignTemplateCategory>> callback = new ApiListener<BaseListResponse<DesignTemplateCategory>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                        // A failed or empty response writes no cache entry, so the next bind of
                        // this group sends the request again.
                        if (null == response || !response.isSucceed() || null == response.getResultList()) {
                            return;
                        }

                        List<DesignTemplateCategory> categoryList = response.getResultList().getList();
                        if (null == categoryList) {
                            return;
                        }

                        // 小标签只有一个，直接用它替换分组
                        if (1 == categoryList.size()) {
                            // The group's id is overwritten, and the emptied list is cached under
                            // the new id. Later binds therefore find the entry, hide the arrow,
                            // and a header click reports the group with a null category.
                            categoryGroup.templateCategoryGroupId = categoryList.get(0).templateTagId;
                            categoryGroup.imgUrl = categoryList.get(0).imgUrl;
                            categoryGroup.searchName = categoryList.get(0).name;
                            categoryList.clear();
                        }
                        // The position used by the arrow check is the one captured when the
                        // request was sent.
                        if (mCategoryGroup == categoryGroup) {
                            mExpandImgView.setVisibility(categoryList.size() > 0 && position == mSelectedPosition ? View.VISIBLE : View.INVISIBLE);
                        }
                        if (null == mCategoryCachePool) {
                            mCategoryCachePool = new HashMap<>();
                        }
                        // The cache is written even when the holder has moved to another group, so
                        // this group's next bind needs no request.
                        mCategoryCachePool.put(categoryGroup.templateCategoryGroupId, categoryList);

                        // 设置适配器数据
                        if (null != mCategoryListAdapter && mCategoryGroup == categoryGroup) {
                            mCategoryListAdapter.setCategoryList(categoryList);
                            mCategoryListAdapter.setSelectedPosition(0);
                        }
                    }
                };

                // Both requests get the same group id and paging arguments, and they share one
                // callback.
                if (3 == mTemplateType) {
                    // H5模板
                    Api.getInstance().getH5TemplateCategoryList(categoryGroup.templateCategoryGroupId, 1, 30).subscribe(callback);
                } else {
                    // 设计模板
                    Api.getInstance().getTemplateCategoryList(categoryGroup.templateCategoryGroupId, 1, 30).subscribe(callback);
                }
            }

            // The listener is set again on every bind, so the categoryGroup it captures matches
            // the current data.
            mHeadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int oldSelectedPosition = mSelectedPosition;
                    // The position is read at click time, because rows may have moved since
                    // binding.
                    int curPostion = getAdapterPosition();
                    // 选择同一个
                    if (curPostion == oldSelectedPosition) {
                        // 取消选择
                        mSelectedPosition = -1;
                        notifyItemChanged(curPostion);
                    } else {
                        mSelectedPosition = curPostion;
                        notifyItemChanged(oldSelectedPosition);
                        notifyItemChanged(curPostion);
                    }

                    // 重置子标签选择
                    if (null != mCategoryListAdapter) {
                        // Only the index is cleared here. The rebind triggered above then calls
                        // setSelectedPosition(0) when the group is cached, which brings the
                        // highlight back to the first category.
                        mCategoryListAdapter.resetSelect();
                    }

                    // Nothing is reported on collapse or while the expanded group's categories are
                    // still loading.
                    if (-1 != mSelectedPosition && null != mCategoryCachePool && mCategoryCachePool.containsKey(categoryGroup.templateCategoryGroupId)) {
                        List<DesignTemplateCategory> categoryList = mCategoryCachePool.get(mCategoryGroup.templateCategoryGroupId);
                        if (null == mListener) {
                            return;
                        }
                        if (null == categoryList || categoryList.isEmpty()) {
                            mListener.onTemplateCategroySelected(mCategoryGroup, null);
                        } else {
                            mListener.onTemplateCategroySelected(mCategoryGroup, categoryList.get(0));
                        }
                    }
                }
            });
        }

        @Override
        public void onTemplateCategroySelected(DesignTemplateCategory category) {
            if (null == mListener) {
                return;
            }

            if (null != mCategoryGroup && null != category) {
                mListener.onTemplateCategroySelected(mCategoryGroup, category);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_category_group, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateCategoryGroupListAdapter.ViewHolder holder, int position) {
        // Positions past the end of the list are skipped rather than failing on get.
        if (null == mCategoryGroupList || position >= mCategoryGroupList.size()) {
            return;
        }
        DesignTemplateCategoryGroup categoryGroup = mCategoryGroupList.get(position);
        if (null != categoryGroup) {
            holder.bindData(categoryGroup);
        }
    }

    /**
     * A null argument is ignored and the previous list stays. The list is stored as passed, and
     * mSelectedPosition is not reset.
     */
    public void setCategoryGroupList(List<DesignTemplateCategoryGroup> categoryGroupList) {
        if (null == categoryGroupList) {
            return;
        }

        mCategoryGroupList = categoryGroupList;
        notifyDataSetChanged();
    }

    public void setOnTemplateCategoryGroupListener(OnTemplateCategoryGroupListener listener) {
        mListener = listener;
    }

    /**
     * This affects only later fetches; lists already cached stay under their ids until
     * clearCategoryCachePool.
     */
    public void setTemplateType(int templateType){
        mTemplateType = templateType;
    }
}
