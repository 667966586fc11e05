/*
 * Shows a list of DesignWorksContent items as square preview thumbnails in a RecyclerView and
 * reports taps to an optional listener. setWorksList and setItemViewWidth store their value and
 * then redraw every row. onBindViewHolder looks up the row's item and passes it to
 * ViewHolder.bindData. bindData sizes the row, starts or clears the Glide image load, shows the
 * draft corner for local works and installs the click handler. The list is kept by reference, so
 * rows only refresh after a later notify call such as another setWorksList.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.glide.GlideTransparentTransformation;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.UrlUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 精简设计作品列表
 */
public class DesignWorksSimpleListAdapter extends RecyclerView.Adapter<DesignWorksSimpleListAdapter.ViewHolder> {
    /**
     * Held as passed in; null counts as an empty list, since getItemCount then returns 0.
     */
    private List<DesignWorksContent> mWorksList;
    private OnDesignWorksSimpleListener mDesignWorksSimpleListener;
    /**
     * Side length in pixels for every square row; 0 or less keeps the 66 dp size set in
     * onCreateViewHolder.
     */
    private int mItemViewWidth = 0;

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPreviewImgView;
        private FrameLayout mDraftCornerLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mPreviewImgView = itemView.findViewById(R.id.imgv_preview);
            mDraftCornerLayout = itemView.findViewById(R.id.flayout_draft_corner);
        }

        /**
         * Runs on each bind of a possibly recycled holder, so every view state is set anew here.
         */
        public void bindData(DesignWorksContent worksContent) {
            if (worksContent == null) {
                return;
            }

            // 修改itemView的宽高
            if (mItemViewWidth > 0) {
                // Height is set equal to width so rows stay square; a width of 200 gives a 200 by
                // 200 row.
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = mItemViewWidth;
                params.height = params.width;
                itemView.setLayoutParams(params);
            }

            // With no preview URL no load starts, and any pending load and the last image are
            // cleared.
            if (!TextUtils.isEmpty(worksContent.getPreviewImageURL())) {
                // 图片地址
                String previewURL = worksContent.getPreviewImageURL();
                // 图片比例
                int maxW = worksContent.width;
                // These dimensions are used only on the remote branch below, where they go to
                // UrlUtil.getDefaultSizeImageUrl_w360.
                int maxH = worksContent.height;
                // 作品使用小图
                if (!previewURL.startsWith("http") && !previewURL.startsWith("https")) {
                    // 本地预览图
                    Glide.with(itemView).load(previewURL)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(GlideOptions.placeHolder())
                            .transform(new GlideTransparentTransformation())
                            .into(mPreviewImgView);
                } else {
                    String url = previewURL;
                    // Design type 3 loads the preview URL unchanged; any other type gets the URL
                    // rewritten by UrlUtil.
                    if (3 != worksContent.getDesignType()) {
                        url = UrlUtil.getDefaultSizeImageUrl_w360(previewURL, maxW, maxH, 90);
                    }
                    // Remote previews skip both Glide's memory and disk caches, so each bind loads
                    // again; the local branch above skips only the disk cache.
                    Glide.with(itemView).load(url)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(GlideOptions.placeHolder())
                            .transform(new GlideTransparentTransformation())
                            .into(mPreviewImgView);
                }
            } else {
                Glide.with(itemView).clear(mPreviewImgView);
                mPreviewImgView.setImageDrawable(null);
            }

            // Set on both paths so a recycled row that showed a local work does not keep the
            // corner.
            mDraftCornerLayout.setVisibility(worksContent.isLocal ? View.VISIBLE : View.GONE);
            // A new listener replaces the old one on every bind; it reports the adapter position
            // at click time, and reads mDesignWorksSimpleListener only when clicked.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDesignWorksSimpleListener != null) {
                        mDesignWorksSimpleListener.onDesignWorksSimpleClick(worksContent, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * 获取itemView的个数
     */
    @Override
    public int getItemCount() {
        return mWorksList == null ? 0 : mWorksList.size();
    }

    /**
     * 设置itemView的宽度
     *
     * @param itemViewWidth 设置item宽度
     */
    public void setItemViewWidth(int itemViewWidth) {
        mItemViewWidth = itemViewWidth;
        // Every row uses the same size, so all rows are redrawn.
        notifyDataSetChanged();
    }

    /**
     * 设置点击监听
     *
     * @param listener
     */
    public void setOnDesignWorksSimpleListener(OnDesignWorksSimpleListener listener) {
        mDesignWorksSimpleListener = listener;
    }

    /**
     * 设置作品列表
     *
     * @param designWorksList
     */
    public void setWorksList(List<DesignWorksContent> designWorksList) {
        mWorksList = designWorksList;
        notifyDataSetChanged();
    }

    /**
     * 绑定itemView
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (mWorksList == null || position >= mWorksList.size()) {
            return;
        }

        DesignWorksContent worksItem = mWorksList.get(position);
        if (worksItem == null) {
            return;
        }

        holder.bindData(worksItem);
    }

    /**
     * 创建ViewHolder
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_works_simple_preview, null, false);
        // The view is inflated without a parent, so its size is set here to 66 dp square from
        // ScreenUtil.dp2px; bindData overrides it when mItemViewWidth is positive.
        convertView.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dp2px(66), ScreenUtil.dp2px(66)));
        ViewHolder viewHolder = new ViewHolder(convertView);
        return viewHolder;
    }

    public interface OnDesignWorksSimpleListener {
        void onDesignWorksSimpleClick(DesignWorksContent worksContent, int position);
    }
}
