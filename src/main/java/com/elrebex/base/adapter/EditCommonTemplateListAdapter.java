/*
 * Shows DesignTemplateContent previews in a RecyclerView, with each row sized to the template's
 * aspect ratio, a VIP flag, and a select box around one chosen template. The adapter keeps its own
 * ArrayList. setTemplateList replaces the contents and clears the selection, while addTemplateList
 * appends and announces only the inserted range. Selection is tracked by template id, not
 * position, and setSelectedTemplateId redraws just the old and new rows found through
 * templateIndexById. bindData reads mItemViewWidth and mSelectedTemplateId on each bind, so
 * changes to them show through the notify calls that follow.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.UrlUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

public class EditCommonTemplateListAdapter extends RecyclerView.Adapter<EditCommonTemplateListAdapter.ViewHolder> {
    /**
     * Created on the first setTemplateList or addTemplateList; null until then, which getItemCount
     * treats as zero rows. getTemplateList hands out this same list, so edits made through it are
     * not announced to the RecyclerView.
     */
    private List<DesignTemplateContent> mTemplateContentList = null;
    /**
     * Reset to 0 by setTemplateList; any row whose templateId equals this value is drawn with the
     * select box.
     */
    private long mSelectedTemplateId;
    private int mItemViewWidth = 0;

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPreviewImgView;
        private ImageView mVipFlagImgView;
        private View mSelectBoxView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mPreviewImgView = itemView.findViewById(R.id.imgv_preview);
            mVipFlagImgView = itemView.findViewById(R.id.imgv_vip_flag);
            mSelectBoxView = itemView.findViewById(R.id.view_select_box);
        }

        public void bindData(DesignTemplateContent templateContent) {
            if (templateContent == null) {
                return;
            }

            if (mItemViewWidth > 0) {
                ViewGroup.LayoutParams itemViewLp = itemView.getLayoutParams();
                int itemViewW = mItemViewWidth;
                itemViewLp.width = itemViewW;
                // Height follows the template's aspect ratio at the set width: a 300 px width for
                // a 600 by 900 template gives ratio 0.5 and height 450.
                float ratio = itemViewW / (float) templateContent.getWidth();
                int itemViewH = (int) (templateContent.getHeight() * ratio);
                // Rows are at least 130 px tall; a 300 by 100 template at 300 px wide would be 100
                // px and is raised to 130.
                if (itemViewH < 130) {
                    itemViewH = 130;
                }
                itemViewLp.height = itemViewH;
                itemView.setLayoutParams(itemViewLp);
            }

            if (!TextUtils.isEmpty(templateContent.previewImgUrl)) {
                String imageUrl = templateContent.previewImgUrl;
                // 使用大图
                if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
                    // Only http(s) URLs go through UrlUtil.getDefaultSizeImageUrl with the view's
                    // current width and the template size; other strings are loaded as given.
                    imageUrl = UrlUtil.getDefaultSizeImageUrl(imageUrl, itemView.getWidth(),
                            templateContent.getWidth(), templateContent.getHeight(), 90);
                }
                Glide.with(itemView).load(imageUrl)
                        .transform(new RoundedCorners(ScreenUtil.dp2px(6)))
                        .into(mPreviewImgView);
            } else {
                // Cancels any pending load on this recycled view and removes the image it showed
                // before.
                Glide.with(itemView).clear(mPreviewImgView);
                mPreviewImgView.setImageDrawable(null);
            }

            // Any nonzero isVipTemplate shows the flag.
            mVipFlagImgView.setVisibility(templateContent.isVipTemplate != 0 ? View.VISIBLE : View.GONE);

            ConstraintLayout.LayoutParams previewLp = (ConstraintLayout.LayoutParams) mPreviewImgView.getLayoutParams();
            // The selected row insets its preview by 5 dp on each side around the select box;
            // other rows reset the margins to 0 so a recycled row loses the inset.
            if (mSelectedTemplateId == templateContent.templateId) {
                mSelectBoxView.setVisibility(View.VISIBLE);
                int margin = ScreenUtil.dp2px(5);
                previewLp.setMargins(margin, margin, margin, margin);
            } else {
                mSelectBoxView.setVisibility(View.GONE);
                previewLp.setMargins(0, 0, 0, 0);
            }
            mPreviewImgView.setLayoutParams(previewLp);
        }
    }

    /**
     * 追加模板
     *
     * @param templates
     */
    public void addTemplateList(List<DesignTemplateContent> templates) {
        if (templates == null) {
            return;
        }

        if (mTemplateContentList == null) {
            mTemplateContentList = new ArrayList<>();
        }

        int start = mTemplateContentList.size();
        mTemplateContentList.addAll(templates);
        // Only the appended range is announced, starting at the old size; 10 existing plus 5 new
        // notifies positions 10 to 14.
        notifyItemRangeInserted(start, templates.size());
    }

    /**
     * 获取模板数
     *
     * @return
     */
    @Override
    public int getItemCount() {
        return mTemplateContentList == null ? 0 : mTemplateContentList.size();
    }

    /**
     * 获取模板列表
     *
     * @return
     */
    public List<DesignTemplateContent> getTemplateList() {
        return mTemplateContentList;
    }

    /**
     * 设置模板item的宽度
     *
     * @param itemViewWidth 模板item的宽度
     */
    public void setItemViewWidth(int itemViewWidth) {
        mItemViewWidth = itemViewWidth;
        notifyDataSetChanged();
    }

    /**
     * 设置被选中的templateId
     *
     * @param templateId
     */
    public void setSelectedTemplateId(long templateId) {
        if (templateId == mSelectedTemplateId) {
            return;
        }

        // Both indexes are found before the field changes; -1 means the id is not in the list, and
        // that row is not redrawn.
        int oldIndex = templateIndexById(mSelectedTemplateId);
        int curIndex = templateIndexById(templateId);
        mSelectedTemplateId = templateId;
        // 重新绘制老的和当前选中的item
        if (oldIndex != -1) {
            notifyItemChanged(oldIndex);
        }

        if (curIndex != -1) {
            notifyItemChanged(curIndex);
        }
    }

    /**
     * 设置模板列表
     *
     * @param templates
     */
    public void setTemplateList(List<DesignTemplateContent> templates) {
        if (templates == null) {
            return;
        }

        if (mTemplateContentList == null) {
            mTemplateContentList = new ArrayList<>();
        }

        mTemplateContentList.clear();
        mTemplateContentList.addAll(templates);
        // A new list drops the previous selection.
        mSelectedTemplateId = 0;
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first position with a matching templateId, or -1; with
     * duplicate ids only the first is found.
     */
    public int templateIndexById(long templateId) {
        if (mTemplateContentList != null) {
            for (int i = 0; i < mTemplateContentList.size(); i++) {
                if (mTemplateContentList.get(i).templateId == templateId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 绑定itemView
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mTemplateContentList == null || position >= mTemplateContentList.size()) {
            return;
        }

        DesignTemplateContent template = mTemplateContentList.get(position);
        if (template == null) {
            return;
        }

        holder.bindData(template);
    }

    /**
     * 创建ViewHolder
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the layout's own params apply until
        // bindData overrides them.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_template, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }
}
