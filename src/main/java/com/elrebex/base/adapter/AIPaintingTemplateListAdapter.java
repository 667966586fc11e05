/*
 * Shows a pageable list of painting templates: setTemplateList replaces the content, and
 * addTemplateList appends a page and notifies only the inserted range. Each bind sets the image
 * width, loads the image with Glide and sets the prompt, then attaches two handlers that pass the
 * same template to the listener, the image for preview and the use text for use.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrebex.base.R;
import com.elrebex.base.model.AIPaintingTemplateContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists AI painting templates: the image at the given width, its prompt and a "use" button. A tap
 * on the image previews the template; the button uses it.
 */
public class AIPaintingTemplateListAdapter extends RecyclerView.Adapter<AIPaintingTemplateListAdapter.ViewHolder> {

    /**
     * The same list object lives for the adapter's lifetime and is the one getTemplateList
     * returns.
     */
    private List<AIPaintingTemplateContent> mTemplateList = new ArrayList<>();
    private OnAIPaintingTemplateClickListener mListener;
    /**
     * Stays 0 until setItemViewWidth; binding before that gives the image width 0.
     */
    private int mItemViewWidth = 0;

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPreviewImgView;
        private TextView mPromptTxtView;
        private TextView mUseTxtView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mPreviewImgView = itemView.findViewById(R.id.imgv_preview);
            mPromptTxtView = itemView.findViewById(R.id.txt_prompt);
            mUseTxtView = itemView.findViewById(R.id.txt_use);
        }

        public void bindData(AIPaintingTemplateContent templateContent) {
            // The image keeps its own aspect at the cell width.
            ViewGroup.LayoutParams layoutParams = mPreviewImgView.getLayoutParams();
            layoutParams.width = mItemViewWidth;
            mPreviewImgView.setLayoutParams(layoutParams);
            // Glide.with(itemView) ties the load to the view's lifecycle, and loading into a
            // recycled view replaces its earlier request.
            Glide.with(itemView).load(templateContent.imgUrl).into(mPreviewImgView);
            mPromptTxtView.setText(templateContent.prompt);

            mPreviewImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, so one set after binding still
                    // receives taps.
                    if (mListener != null) {
                        mListener.onPreviewAIPaintingTemplateClick(templateContent);
                    }
                }
            });
            mUseTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onUseAIPaintingTemplateClick(templateContent);
                    }
                }
            });
        }
    }

    public interface OnAIPaintingTemplateClickListener {
        void onUseAIPaintingTemplateClick(AIPaintingTemplateContent templateContent);

        void onPreviewAIPaintingTemplateClick(AIPaintingTemplateContent templateContent);
    }

    public void setItemViewWidth(int width) {
        mItemViewWidth = width;
        notifyDataSetChanged();
    }

    public void setTemplateList(List<AIPaintingTemplateContent> templateList) {
        // Clearing in place keeps a reference obtained from getTemplateList valid, now holding the
        // new content.
        mTemplateList.clear();
        if (templateList != null) {
            mTemplateList.addAll(templateList);
        }
        notifyDataSetChanged();
    }

    public void addTemplateList(List<AIPaintingTemplateContent> templateList) {
        // A null or empty page returns early, so no empty range insert is sent.
        if (templateList == null || templateList.isEmpty()) {
            return;
        }
        // The first new index is the old size: with 20 templates shown and 10 added, positions 20
        // to 29 are inserted.
        int posStart = mTemplateList.size();
        mTemplateList.addAll(templateList);
        notifyItemRangeInserted(posStart, templateList.size());
    }

    /**
     * Returns the adapter's own list; changing it directly sends no notifications, so shown cells
     * can fall out of step.
     */
    public List<AIPaintingTemplateContent> getTemplateList() {
        return mTemplateList;
    }

    public void setOnAIPaintingTemplateClickListener(OnAIPaintingTemplateClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mTemplateList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindData(mTemplateList.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_painting_template, parent, false);
        return new ViewHolder(view);
    }
}
