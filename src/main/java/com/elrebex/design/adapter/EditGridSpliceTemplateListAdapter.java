package com.elrebex.design.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.model.DesignTemplateContent;
import com.elrebex.design.ui.EditSpliceTemplateWndView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows splice templates as square grid cells with a preview, a VIP badge and a selection border,
 * tracking the selected template by id. Data arrives by appending with addTemplates, by full
 * replacement with resetTemplates (which also clears the selection), or one slot at a time with
 * replaceTemplate. setSelectedTemplateId refreshes the old and new rows found through
 * indexOfTemplateId. bind shows bundled drawables for the four special template ids from
 * EditSpliceTemplateWndView, and loads every other preview from its URL through Glide.
 */
public class EditGridSpliceTemplateListAdapter extends RecyclerView.Adapter<EditGridSpliceTemplateListAdapter.TemplateViewHolder> {

    private List<DesignTemplateContent> templates = null;
    private long selectedTemplateId;
    /**
     * Used for both width and height in bind, so cells come out square; while it is 0 or less, the
     * layout's own size stays.
     */
    private int itemWidth = 0;

    public void addTemplates(List<DesignTemplateContent> templates) {
        if (null == templates) {
            return;
        }

        if (null == this.templates) {
            this.templates = new ArrayList<>();
        }

        // With 4 existing items and 2 added, the notified range is positions 4 and 5.
        int positionStart = this.templates.size();
        this.templates.addAll(templates);
        notifyItemRangeInserted(positionStart, templates.size());
    }

    public List<DesignTemplateContent> getTemplates() {
        return templates;
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        if (null == templates || position >= templates.size()) {
            return;
        }

        DesignTemplateContent data = templates.get(position);
        if (null != data) {
            holder.bind(data);
        }
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_edit_splice_template_list_item, parent, false);
        return new TemplateViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return null == templates ? 0 : templates.size();
    }

    public void setItemWidth(int width) {
        itemWidth = width;
        notifyDataSetChanged();
    }

    /**
     * The old row is looked up with the previous id before the field is overwritten; the same id
     * returns early.
     */
    public void setSelectedTemplateId(long templateId) {
        if (templateId == selectedTemplateId) {
            return;
        }

        int originIndex = indexOfTemplateId(selectedTemplateId);
        int newIndex = indexOfTemplateId(templateId);

        selectedTemplateId = templateId;

        notifyItemChanged(originIndex);
        notifyItemChanged(newIndex);
    }

    /**
     * A null argument is ignored; otherwise the list is replaced, the selection is reset to 0 and
     * all rows redraw.
     */
    public void resetTemplates(List<DesignTemplateContent> templates) {
        if (null == templates) {
            return;
        }

        if (this.templates == null) {
            this.templates = new ArrayList<>();
        }

        this.templates.clear();
        this.templates.addAll(templates);
        selectedTemplateId = 0;
        notifyDataSetChanged();
    }

    /**
     * Returns the first matching position, or -1 if none match or there is no list.
     */
    public int indexOfTemplateId(long templateId) {
        if (null != templates) {
            for (int i = 0; i < templates.size(); i++) {
                if (templates.get(i).templateId == templateId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Out-of-range indexes and an empty or missing list are ignored. A null replacement is stored,
     * and onBindViewHolder then skips binding that row.
     */
    public void replaceTemplate(int index, DesignTemplateContent designTemplateContent) {
        if (null == templates || templates.isEmpty()) {
            return;
        }

        if (index < 0 || index >= templates.size()) {
            return;
        }

        templates.set(index, designTemplateContent);
        notifyItemChanged(index);
    }

    public void setOnEditGridTemplateClickListener(OnEditGridTemplateClickListener listener) {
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
            if (itemWidth > 0) {
                ViewGroup.LayoutParams itemLayoutParams = itemView.getLayoutParams();
                itemLayoutParams.width = itemWidth;
                itemLayoutParams.height = itemWidth;
                itemView.setLayoutParams(itemLayoutParams);
            }

            // Cancels any earlier Glide load on this recycled view, so a late network image cannot
            // cover the local drawable set below.
            Glide.with(itemView).clear(previewImage);
            // These four ids get bundled images instead of a network preview.
            if (data.templateId == EditSpliceTemplateWndView.SPECIAL_TEMPLATE_ID_1) {
                previewImage.setImageResource(R.drawable.pic_one_deformation);
            } else if (data.templateId == EditSpliceTemplateWndView.SPECIAL_TEMPLATE_ID_2) {
                previewImage.setImageResource(R.drawable.pic_two_deformation);
            } else if (data.templateId == EditSpliceTemplateWndView.SPECIAL_TEMPLATE_ID_3) {
                previewImage.setImageResource(R.drawable.pic_three_transformation);
            } else if (data.templateId == EditSpliceTemplateWndView.SPECIAL_TEMPLATE_ID_4) {
                previewImage.setImageResource(R.drawable.pic_four_deformation);
            } else {
                if (!TextUtils.isEmpty(data.previewImgUrl)) {
                    previewImage.setVisibility(View.VISIBLE);
                    RequestOptions options = new RequestOptions();
                    // The preview skips Glide's memory cache and lets Glide choose the disk
                    // caching, so each bind reads from disk or the network.
                    options.skipMemoryCache(true);
                    options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    Glide.with(itemView).load(data.previewImgUrl).apply(options).into(previewImage);
                } else {
                    // With no URL the image is cleared, so a recycled cell does not keep another
                    // template's preview.
                    previewImage.setImageDrawable(null);
                }
            }

            vipBadge.setVisibility(data.isVipTemplate == 0 ? View.GONE : View.VISIBLE);
            // The border is shown only for the item whose templateId equals the selected id.
            selectedBorder.setVisibility(selectedTemplateId != data.templateId ? View.GONE : View.VISIBLE);
        }
    }

    public interface OnEditGridTemplateClickListener {

    }
}
