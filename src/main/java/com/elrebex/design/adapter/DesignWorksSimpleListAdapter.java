/*
 * Lists saved design works as fixed 66dp square thumbnails, each with an optional badge for local
 * works. setItems swaps the backing list and refreshes. Each bind loads the cover without any
 * Glide caching. A click reports the work and its current adapter position through the listener
 * set by setOnDesignWorksSimpleListener.
 */
package com.elrebex.design.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.glide.ImageLoadHelper;
import com.elrebex.design.glide.TransparentTransformation;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.util.UrlUtils;
import com.elrebex.design.model.DesignWorksContent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class DesignWorksSimpleListAdapter extends RecyclerView.Adapter<DesignWorksSimpleListAdapter.WorksViewHolder> {
    /**
     * Held by reference, so changes made by the caller show only after setItems or another notify
     * call.
     */
    private List<DesignWorksContent> items;
    private OnWorksClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull DesignWorksSimpleListAdapter.WorksViewHolder holder, int position) {
        if (null == items || position >= items.size()) {
            return;
        }

        DesignWorksContent works = items.get(position);
        if (null == works) {
            return;
        }

        holder.bind(works);
    }

    @NonNull
    @Override
    public DesignWorksSimpleListAdapter.WorksViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.item_works_simple_list, null, false);
        // The root was inflated without a parent, so these params alone fix every cell at 66dp by
        // 66dp.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dpToPx(66.0f), DisplayUtils.dpToPx(66.0f)));

        WorksViewHolder viewHolder = new WorksViewHolder(contentView);
        return viewHolder;
    }

    public void setItems(List<DesignWorksContent> dataList) {
        items = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (null == items) {
            return 0;
        }

        return items.size();
    }

    class WorksViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private ImageView localBadge;

        public WorksViewHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.iv_cover);
            localBadge = view.findViewById(R.id.iv_local_badge);
        }

        public void bind(final DesignWorksContent content) {
            if (null == content) {
                return;
            }

            if (!TextUtils.isEmpty(content.cover)) {
                String coverUrl = content.cover;
                // Only remote covers are rewritten to a 360 thumbnail URL built from the work's
                // width and height; any value starting with "https" also passes the "http" test.
                // Other paths load as given.
                if (content.cover.startsWith("http") || content.cover.startsWith("https")) {
                    coverUrl = UrlUtils.buildThumb360Url(content.cover, content.width, content.height, 90);
                }
                // Memory and disk caching are both off, so each bind reloads the cover from its
                // source rather than from a cache.
                Glide.with(itemView)
                        .load(coverUrl)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(ImageLoadHelper.placeholderDrawable())
                        .transform(new TransparentTransformation())
                        .into(coverView);
            }

            localBadge.setVisibility(content.isLocal ? View.VISIBLE : View.GONE);
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        // getAdapterPosition is read at click time, so it reflects moves since
                        // binding; it can be RecyclerView.NO_POSITION (-1) while the item is being
                        // removed.
                        listener.onWorksClick(content, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Passing null stops click reports; clicks are then ignored.
     */
    public void setOnDesignWorksSimpleListener(OnWorksClickListener listener) {
        this.listener = listener;
    }

    public interface OnWorksClickListener {
        void onWorksClick(DesignWorksContent content, int position);
    }
}
