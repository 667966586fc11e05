/*
 * Shows design templates as list items whose width comes from one shared value and whose height
 * follows each template's aspect ratio, with a rounded preview image, a VIP badge and a selection
 * border. Templates come in through addTemplates, which appends and notifies only the inserted
 * range, or resetTemplates, which replaces the list and clears the selection. The selection is
 * held as a template id rather than a position: setSelectedTemplateId finds the old and new rows
 * through indexOfTemplateId and refreshes just those, and bind compares each item's id with it to
 * draw the border.
 */
package com.elrebex.design.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.util.DensityUtil;
import com.elrebex.design.util.ImageUrlUtils;
import com.elrebex.design.model.DesignTemplateContent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

public class EditCommonTemplateListAdapter extends RecyclerView.Adapter<EditCommonTemplateListAdapter.TemplateViewHolder> {

    /**
     * Stays null until the first add or reset; getItemCount reports 0 and onBindViewHolder binds
     * nothing until then.
     */
    private List<DesignTemplateContent> mTemplates = null;
    /**
     * Id compared against each item's templateId in bind; resetTemplates sets it back to 0.
     */
    private long mSelectedTemplateId;
    /**
     * Pixel width forced onto every item; while it is 0 or less, bind leaves the inflated layout
     * size alone.
     */
    private int mItemWidth = 0;

    public void addTemplates(List<DesignTemplateContent> templates) {
        if (null == templates) {
            return;
        }

        if (null == mTemplates) {
            mTemplates = new ArrayList<>();
        }

        // The insert range starts at the old size, so 5 existing items plus 3 new ones notify
        // positions 5 to 7.
        int positionStart = mTemplates.size();
        mTemplates.addAll(templates);
        notifyItemRangeInserted(positionStart, templates.size());
    }

    /**
     * Returns the adapter's own list, so it is null before any templates were added.
     */
    public List<DesignTemplateContent> getTemplates() {
        return mTemplates;
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        if (null == mTemplates || position >= mTemplates.size()) {
            return;
        }

        DesignTemplateContent designTemplateContent = mTemplates.get(position);
        if (null != designTemplateContent) {
            holder.bind(designTemplateContent);
        }
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_edit_common_template_item, parent, false);
        TemplateViewHolder templateViewHolder = new TemplateViewHolder(itemView);
        return templateViewHolder;
    }

    @Override
    public int getItemCount() {
        return null == mTemplates ? 0 : mTemplates.size();
    }

    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
        notifyDataSetChanged();
    }

    public void setSelectedTemplateId(long templateId) {
        // Re-selecting the current id returns early and redraws nothing.
        if (templateId == mSelectedTemplateId) {
            return;
        }

        // The old row must be found before the field is overwritten, since its lookup uses the
        // previous id.
        int originIndex = indexOfTemplateId(mSelectedTemplateId);
        int newIndex = indexOfTemplateId(templateId);

        mSelectedTemplateId = templateId;

        // An index of -1 means the id is not in the list, such as 0 after a reset, so that row is
        // not refreshed.
        if (originIndex != -1) {
            notifyItemChanged(originIndex);
        }

        if (newIndex != -1) {
            notifyItemChanged(newIndex);
        }
    }

    /**
     * A null argument leaves the current list untouched, while an empty list clears it.
     */
    public void resetTemplates(List<DesignTemplateContent> templates) {
        if (null == templates) {
            return;
        }

        if (mTemplates == null) {
            mTemplates = new ArrayList<>();
        }

        mTemplates.clear();
        mTemplates.addAll(templates);
        mSelectedTemplateId = 0;
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first position whose templateId matches, or -1 if none match or
     * there is no list.
     */
    public int indexOfTemplateId(long templateId) {
        if (null != mTemplates) {
            for (int i = 0; i < mTemplates.size(); i++) {
                if (mTemplates.get(i).templateId == templateId) {
                    return i;
                }
            }
        }
        return -1;
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {

        private ImageView previewImage;
        private ImageView vipBadge;
        private View selectedBorder;

        public TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.iv_preview);
            vipBadge = itemView.findViewById(R.id.iv_vip_badge);
            selectedBorder = itemView.findViewById(R.id.view_selected_border);
        }

        public void bind(DesignTemplateContent data) {
            if (null == data) {
                return;
            }

            // 默认设置布局宽度
            if (mItemWidth > 0) {
                ViewGroup.LayoutParams itemLayoutParams = itemView.getLayoutParams();
                itemLayoutParams.width = mItemWidth;
                // Float division keeps the template's aspect ratio: a width of 300 with a 600 x
                // 900 template gives 300 / 600 * 900 = 450; a 1000 x 200 template would give 60,
                // which the floor below raises to 130.
                int height = (int) ((float)mItemWidth / data.getWidth() * data.getHeight());
                if (height < 130) {
                    height = 130;
                }
                itemLayoutParams.height = height;
                itemView.setLayoutParams(itemLayoutParams);
            }

            if (!TextUtils.isEmpty(data.previewImgUrl)) {
                String imageUrl = data.previewImgUrl;
                // Only http(s) addresses are rewritten through ImageUrlUtils, using the item's
                // current width and the template's own size; any other path is loaded as given.
                if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
                    int targetWidth = itemView.getWidth();
                    int width = data.getWidth();
                    int height = data.getHeight();
                    imageUrl = ImageUrlUtils.getScaledImageUrl(imageUrl, targetWidth, width, height, 90);
                }
                // The preview is drawn with corners rounded by 6 dp.
                Glide.with(itemView).load(imageUrl)
                        .transform(new RoundedCorners(DensityUtil.dp2px(6)))
                        .into(previewImage);
            }

            // An isVipTemplate of 0 hides the badge, and any other value shows it.
            vipBadge.setVisibility(data.isVipTemplate == 0 ? View.GONE : View.VISIBLE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) previewImage.getLayoutParams();
            // Holders are recycled, so both branches set border visibility and margins; the
            // selected one insets the preview by 5 dp on each side so the border shows around it.
            if (mSelectedTemplateId == data.templateId) {
                selectedBorder.setVisibility(View.VISIBLE);

                // 预览图小下
                int margin = DensityUtil.dp2px(5);
                layoutParams.setMargins(margin, margin, margin, margin);
            } else {
                selectedBorder.setVisibility(View.GONE);
                layoutParams.setMargins(0, 0, 0, 0);
            }
            // Margins only take effect once the changed params are set back on the view.
            previewImage.setLayoutParams(layoutParams);
        }
    }
}
