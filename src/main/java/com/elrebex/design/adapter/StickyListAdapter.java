/*
 * Shows recently used sticker models, each loaded into one image view through Glide with 3 dp
 * rounded corners. For a URL that the check marks as SVG, the file is first downloaded. Its text
 * is then read to record the SVG content and size on the holder, and the file is drawn as a
 * PictureDrawable. Any other URL is loaded straight into the view. Each holder remembers the URL
 * of its current bind, so a download that finishes after the holder was reused for another sticker
 * is dropped. setData and clearItems replace the whole list and redraw every row.
 */
package com.elrebex.design.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.db.RecentlyUsedStickyModel;
import com.elrebex.design.glide.GlideOptions;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.util.FileUtil;
import com.elrebex.design.svg.SvgRequestListener;
import com.elrebex.design.svg.SvgUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import d.h.b_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StickyListAdapter extends RecyclerView.Adapter<StickyListAdapter.EditStickyViewHolder> {
    private final ArrayList<RecentlyUsedStickyModel> items = new ArrayList();

    public final void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public final RecentlyUsedStickyModel getItem(int position) {
        RecentlyUsedStickyModel data = (RecentlyUsedStickyModel)items.get(position);
        return data;
    }

    @Override
    public void onBindViewHolder(EditStickyViewHolder holder, int position) {
        RecentlyUsedStickyModel data = (RecentlyUsedStickyModel)items.get(position);
        holder.bind(data);
    }

    @Override
    public EditStickyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_sticky_model, parent, false);
        return new EditStickyViewHolder(view);
    }

    /**
     * Replaces all models and redraws every row. data must not be null, because addAll would
     * throw.
     */
    public final void setData(List<? extends RecentlyUsedStickyModel> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class EditStickyViewHolder extends RecyclerView.ViewHolder {
        private String svgContent;
        private String imgUrl;
        private int width;
        private int height;

        public final void bind(RecentlyUsedStickyModel data) {
            // Stored before any request starts, so the download listener can compare it with the
            // URL that request was made for.
            this.imgUrl = data.getImgUrl();

            ((ImageView) itemView.findViewById(R.id.siv)).setImageDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            // The transparent drawable set just above clears the previous sticker while the new
            // one loads into a reused holder.
            boolean isSvg = b_2.b(this.imgUrl, ".svg", false, 2, null);
            if (isSvg) {
                // Final copy captured by the listener. It is compared with getImgUrl once the
                // download finishes.
                final String url = this.imgUrl;
                Glide.with(itemView).downloadOnly().load(imgUrl)
                        .addListener(new RequestListener<File>() {

                            @Override
                            public boolean onResourceReady(File resource,
                                                            Object model, Target<File> target,
                                                            DataSource dataSource,
                                                            boolean isFirstResource) {
                                // If the holder has been rebound to another URL, this result
                                // belongs to an older bind and is ignored.
                                if (!url.equals(getImgUrl())) {
                                    return false;
                                }
                                String svg = FileUtil.readStringFromFile(resource);
                                setSvgContent(svg);
                                // Index 0 of the returned array is kept as the width and index 1
                                // as the height.
                                int[] size = SvgUtil.getSvgSize(getSvgContent());

                                setWidth(size[0]);
                                setHeight(size[1]);
                                // The already downloaded file is loaded as a PictureDrawable and
                                // drawn with the same 3 dp rounding, showing a placeholder until
                                // it is ready.
                                Glide.with(itemView).as(PictureDrawable.class).listener(new SvgRequestListener())
                                        .load(resource)
                                        .apply(
                                                GlideOptions.createRoundedOptions(DisplayUtils.dpToPx(3f))
                                                        .placeholder(GlideOptions.placeholderDrawable()))
                                        .into((ImageView) itemView.findViewById(R.id.siv));

                                // Returning false lets Glide continue its normal handling of the
                                // resource. preload() gives it no view to fill.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException oe, Object model, Target<File> target,
                                                        boolean isFirstResource) {
                                // On failure nothing is drawn, and the view keeps the transparent
                                // drawable set in bind.
                                return false;
                            }

                        }).preload();
            } else {
                // Any other URL is loaded straight into the view with 3 dp rounded corners.
                RequestBuilder<Drawable> requestBuilder = Glide.with(itemView).load(imgUrl);
                RequestOptions options = GlideOptions.createRoundedOptions(DisplayUtils.dpToPx(3f));
                requestBuilder.apply(options).into((ImageView) itemView.findViewById(R.id.siv));
            }
        }

        public final String getSvgContent() {
            return this.svgContent;
        }

        public final String getImgUrl() {
            return this.imgUrl;
        }

        public final int getWidth() {
            return this.width;
        }

        public final void setWidth(int width) {
            this.width = width;
        }

        public final int getHeight() {
            return this.height;
        }

        public final void setHeight(int height) {
            this.height = height;
        }

        public final void setSvgContent(String content) {
            this.svgContent = content;
        }

        public EditStickyViewHolder(View view) {
            super(view);
            // Both strings start empty, so the getters return "" rather than null before the first
            // bind or before an SVG download finishes.
            this.svgContent = "";
            this.imgUrl = "";
        }
    }
}
