/*
 * Shows a vertical list of template categories, each row holding its title and a three-column grid
 * of that category's templates. setTemplateCategorys copies the categories and rebinds every row.
 * bindData either fills the row's grid from mTemplateCachePool or clears the grid and requests the
 * category's templates from Api, caching the returned list under the category's itemId. The cache
 * is a field of the outer adapter, so all rows share it, and a category is requested on each bind
 * until a successful response has been stored. Template clicks from any inner grid go to the
 * single OnAIBackgroundEntryListener.
 */
package com.elrebex.base.adapter;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.AIBackgroundTemplateCategory;
import com.elrebex.base.model.AIBackgroundTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AIBackgroundEntryAdapter extends RecyclerView.Adapter<AIBackgroundEntryAdapter.ViewHolder> {

    /**
     * The adapter's own copy of the categories; it stays null until the first non-null list is
     * set, and getItemCount reports that as zero rows.
     */
    private List<AIBackgroundTemplateCategory> mTemplateCategoryList;
    /**
     * Template lists keyed by category itemId, created on the first successful response and never
     * cleared in this class.
     */
    private Map<Long, List<AIBackgroundTemplateContent>> mTemplateCachePool;
    private OnAIBackgroundEntryListener mListener;

    @Override
    public int getItemCount() {
        return mTemplateCategoryList == null ? 0 : mTemplateCategoryList.size();
    }

    public void setOnAIBackgroundEntryListener(OnAIBackgroundEntryListener listener) {
        mListener = listener;
    }

    /**
     * A null argument is ignored and leaves the current rows; otherwise the contents are copied,
     * so later changes to the caller's list do not reach the adapter.
     */
    public void setTemplateCategorys(List<AIBackgroundTemplateCategory> templateCategoryList) {
        if (templateCategoryList == null) {
            return;
        }

        if (mTemplateCategoryList == null) {
            mTemplateCategoryList = new ArrayList<>();
        }
        mTemplateCategoryList.clear();
        mTemplateCategoryList.addAll(templateCategoryList);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mTemplateCategoryList != null && position < mTemplateCategoryList.size()) {
            AIBackgroundTemplateCategory templateCategory = mTemplateCategoryList.get(position);
            if (templateCategory != null) {
                holder.bindData(templateCategory);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_background_template_category, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitleTxtView;
        private RecyclerView mTemplateListRecyView;

        private AIBackgroundTemplateListAdapter mTemplateListAdapter;
        private int mTemplateItemWidth;
        private AIBackgroundTemplateCategory mBoundCategory;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTitleTxtView = itemView.findViewById(R.id.txt_title);
            mTemplateListRecyView = itemView.findViewById(R.id.recyv_template_list);

            // Cell width is computed once per holder as the screen width minus dp2px(48), split
            // three ways; with a 1080 px screen and dp2px(48) = 144, each cell is (1080 - 144) / 3
            // = 312 px.
            mTemplateItemWidth = (int) ((ScreenUtil.getScreenWidthPx(itemView.getContext()) - ScreenUtil.dp2px(48)) / 3.f);
            mTemplateListAdapter = new AIBackgroundTemplateListAdapter();
            mTemplateListAdapter.setItemViewWidth(mTemplateItemWidth);
            mTemplateListAdapter.setOnAIBackgroundTemplateListener(new AIBackgroundTemplateListAdapter.OnAIBackgroundTemplateListener() {
                @Override
                public void onAIBackgroundTemplateClick(AIBackgroundTemplateContent templateContent) {
                    // mListener is read at click time, so a listener set after the rows were
                    // created still receives clicks.
                    if (mListener != null) {
                        mListener.onAIBackgroundTemplateContentClick(templateContent);
                    }
                }
            });
            mTemplateListRecyView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            mTemplateListRecyView.setAdapter(mTemplateListAdapter);
            mTemplateListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each cell gets dp2px(4) on its left and right and dp2px(7) above and below,
                    // so neighbouring cells are separated by twice those amounts.
                    outRect.set(ScreenUtil.dp2px(4), ScreenUtil.dp2px(7), ScreenUtil.dp2px(4), ScreenUtil.dp2px(7));
                }
            });
        }

        public void bindData(AIBackgroundTemplateCategory templateCategory) {
            if (templateCategory == null) {
                return;
            }

            // Remembered so that a response arriving after this holder has been rebound to another
            // category can be recognised.
            mBoundCategory = templateCategory;
            mTitleTxtView.setText(templateCategory.title);

            // Only a successful response with a list adds an entry to the pool, so after a failed
            // request the key is still absent and the next bind fetches again.
            if (mTemplateCachePool != null && mTemplateCachePool.containsKey(templateCategory.itemId)) {
                List<AIBackgroundTemplateContent> templateContentList = mTemplateCachePool.get(templateCategory.itemId);
                if (mTemplateListAdapter != null && templateContentList != null) {
                    mTemplateListAdapter.setTemplateList(templateContentList);
                }
            } else {
                // Clears the grid first so a recycled holder does not show the previous category's
                // templates while the request is pending.
                if (mTemplateListAdapter != null) {
                    mTemplateListAdapter.setTemplateList(new ArrayList<>());
                }
                Api.getInstance().getAIBackgroundTemplateList(templateCategory.itemId).subscribe(new ApiListener<BaseListResponse<AIBackgroundTemplateContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseListResponse<AIBackgroundTemplateContent> response) {
                        if (response != null && response.isSucceed() && response.getResultList() != null) {
                            List<AIBackgroundTemplateContent> templateContentList = response.getResultList().getList();
                            if (templateContentList == null) {
                                return;
                            }

                            if (mTemplateCachePool == null) {
                                mTemplateCachePool = new HashMap<>();
                            }
                            mTemplateCachePool.put(templateCategory.itemId, templateContentList);

                            // This is a reference comparison: if the holder now shows a different
                            // category, the result is only cached and appears when its own
                            // category is bound again.
                            if (mTemplateListAdapter != null && mBoundCategory == templateCategory) {
                                mTemplateListAdapter.setTemplateList(templateContentList);
                            }
                        }
                    }
                });
            }
        }
    }

    public interface OnAIBackgroundEntryListener {
        void onAIBackgroundTemplateContentClick(AIBackgroundTemplateContent templateContent);
    }
}
