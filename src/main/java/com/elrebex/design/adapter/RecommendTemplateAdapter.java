/*
 * Shows recommended templates as image previews whose heights keep each template's aspect ratio at
 * the width the layout gives the item. Binding waits for layout, sets the height and then loads
 * the image with Glide using a centre crop.
 */
package com.elrebex.design.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.base.response.TemplateModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public final class RecommendTemplateAdapter extends RecyclerView.Adapter<RecommendTemplateAdapter.RecommendTemplateViewHolder> {

    /**
     * Adapter positions map straight to indices in this list.
     */
    private final ArrayList<TemplateModel.ListBean> data = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecommendTemplateViewHolder holder, int position) {
        TemplateModel.ListBean item = this.data.get(position);
        holder.bind(item);
    }

    @Override
    public RecommendTemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_template, parent, false);
        return new RecommendTemplateViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    public final class RecommendTemplateViewHolder extends RecyclerView.ViewHolder {

        public RecommendTemplateViewHolder(View itemView) {
            super(itemView);
        }

        public final void bind(final TemplateModel.ListBean data) {
            // Wait for layout so the item width is known before scaling the height
            this.itemView.post(new Runnable() {
                @Override
                public final void run() {
                    View view = RecommendTemplateViewHolder.this.itemView;
                    // Scale is item width over template width, e.g. a 360 px item for a 720x1280
                    // template gives 0.5 and a 640 px height.
                    float scale = 1.0F * (float) view.getWidth() / (float) data.getItemViewWidth();
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = (int) (scale * (float) data.getItemViewHeight());
                    view.setLayoutParams(lp);
                    // Glide ties the request to the item view, and the height is set before the
                    // image loads.
                    RequestBuilder<Drawable> request = Glide.with(RecommendTemplateViewHolder.this.itemView).load(data.getImgUrl()).apply((new RequestOptions()).centerCrop());
                    request.into((ImageView) view.findViewById(R.id.ivPreview));
                }
            });
        }
    }
}
