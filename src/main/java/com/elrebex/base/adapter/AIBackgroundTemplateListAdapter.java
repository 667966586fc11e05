/*
 * Shows the AI background templates of a category as title-only cells. The host fills it with
 * setTemplateList, may fix the cell width with setItemViewWidth, and registers a listener. Each
 * bind sizes the cell, sets the title and attaches a click handler that passes that cell's
 * template.
 */
package com.elrebex.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.AIBackgroundTemplateContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The templates of one AI background category, as cells of the width set by
 * AIBackgroundEntryAdapter; a tap hands the template to the listener.
 */
public class AIBackgroundTemplateListAdapter extends RecyclerView.Adapter<AIBackgroundTemplateListAdapter.ViewHolder> {

    /**
     * Holds its own copy of the entries passed in, so later changes to the caller's list don't
     * reach the adapter.
     */
    private final List<AIBackgroundTemplateContent> mTemplateList = new ArrayList<>();
    private OnAIBackgroundTemplateListener mListener;
    /**
     * Zero or less leaves the width from the inflated layout in place, as onBindViewHolder only
     * writes it when positive.
     */
    private int mItemViewWidth = 0;

    public void setTemplateList(List<AIBackgroundTemplateContent> templateList) {
        mTemplateList.clear();
        if (templateList != null) {
            mTemplateList.addAll(templateList);
        }
        notifyDataSetChanged();
    }

    public void setItemViewWidth(int width) {
        mItemViewWidth = width;
        notifyDataSetChanged();
    }

    public void setOnAIBackgroundTemplateListener(OnAIBackgroundTemplateListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_background_template, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final AIBackgroundTemplateContent templateContent = mTemplateList.get(position);
        // The width is written into the cell's existing params only when positive, so a recycled
        // cell keeps a width set earlier even after the width is reset to 0.
        if (mItemViewWidth > 0) {
            holder.itemView.getLayoutParams().width = mItemViewWidth;
        }
        holder.mTitleTxtView.setText(templateContent.title);
        // The listener is read when the tap happens, not at bind time, so a listener set later
        // still receives taps on cells already shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAIBackgroundTemplateClick(templateContent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTemplateList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitleTxtView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitleTxtView = itemView.findViewById(R.id.txt_title);
        }
    }

    public interface OnAIBackgroundTemplateListener {
        void onAIBackgroundTemplateClick(AIBackgroundTemplateContent templateContent);
    }
}
