/*
 * Shows splice-template tags as icons and tracks one selected tag by its id. setTags replaces the
 * list. bind shows built-in drawables for the ID_ALL tag and otherwise loads a remote icon: the
 * highlight image when the tag is selected, the normal one when not. Each remote icon is decoded
 * by Glide into a Bitmap and stored on the tag object, so later binds of that tag reuse it without
 * a new request. A click first calls the registered OnTagClickListener and then setSelectedTagId,
 * which refreshes the previously and newly selected rows so their icons swap.
 */
package com.elrebex.design.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.model.EditGridSpliceTag;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class EditGridSpliceTagListAdapter extends RecyclerView.Adapter<EditGridSpliceTagListAdapter.TagViewHolder> {

    /**
     * Stays null until setTags is first called; getItemCount reports 0 until then.
     */
    private List<EditGridSpliceTag> tags = null;
    /**
     * Starts at 0; bind compares each tag's spliceTemplateTagId with it to choose the icon.
     */
    private long selectedTagId;

    private OnTagClickListener tagClickListener;

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        if (null == tags || position >= tags.size()) {
            return;
        }

        EditGridSpliceTag tag = tags.get(position);
        if (null != tag) {
            holder.bind(tag);
        }
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_edit_grid_tag_item, parent, false);
        return new TagViewHolder(itemView);
    }

    /**
     * Both rows are looked up before the field changes, because the old row is found through the
     * previous id.
     */
    public void setSelectedTagId(long tagId) {
        if (tagId == selectedTagId) {
            return;
        }

        int originIndex = indexOfTagId(selectedTagId);
        int newIndex = indexOfTagId(tagId);

        selectedTagId = tagId;

        notifyItemChanged(originIndex);
        notifyItemChanged(newIndex);
    }

    /**
     * Unlike a null check that returns early, a null argument here empties the list, and every row
     * is redrawn.
     */
    public void setTags(List<EditGridSpliceTag> tags) {
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }

        this.tags.clear();
        if (null != tags) {
            this.tags.addAll(tags);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return null == tags ? 0 : tags.size();
    }

    /**
     * Returns the first position with a matching spliceTemplateTagId, or -1 if none match or there
     * is no list.
     */
    public int indexOfTagId(long tagId) {
        if (null != tags) {
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).spliceTemplateTagId == tagId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        /**
         * Last Glide target started by this holder, kept so that a later bind can cancel it while
         * it is still loading.
         */
        private CustomTarget<Bitmap> iconTarget;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
        }

        public void bind(EditGridSpliceTag tag) {
            if (null == tag) {
                return;
            }

            // A recycled holder may still have a request running for its previous tag; clearing it
            // stops that late result from writing the wrong icon into iconView.
            if (null != iconTarget && null != iconTarget.getRequest() && !iconTarget.getRequest().isComplete()) {
                Glide.with(itemView).clear(iconTarget);
            }

            // The ID_ALL tag uses local drawables, switching between the selected and normal one.
            if (EditGridSpliceTag.ID_ALL == tag.spliceTemplateTagId) {
                iconView.setImageResource(tag.spliceTemplateTagId == selectedTagId ? R.drawable.ic_all_tag_selected : R.drawable.ic_all_tag);
            } else {
                if (tag.spliceTemplateTagId == selectedTagId) {
                    if (!TextUtils.isEmpty(tag.highlightImgUrl)) {
                        // On the first bind the bitmap is downloaded and saved to
                        // highlightImgBitmap when ready; after that, the else branch sets it
                        // directly.
                        if (null == tag.highlightImgBitmap) {
                            iconTarget = Glide.with(itemView).asBitmap().load(tag.highlightImgUrl).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    tag.highlightImgBitmap = resource;
                                    iconView.setImageBitmap(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                        } else {
                            iconView.setImageBitmap(tag.highlightImgBitmap);
                        }
                    }
                } else {
                    // Unselected tags use imgUrl with its own imgBitmap cache, separate from the
                    // highlight cache.
                    if (!TextUtils.isEmpty(tag.imgUrl)) {
                        if (null == tag.imgBitmap) {
                            iconTarget = Glide.with(itemView).asBitmap().load(tag.imgUrl).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    tag.imgBitmap = resource;
                                    iconView.setImageBitmap(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                        } else {
                            iconView.setImageBitmap(tag.imgBitmap);
                        }
                    }
                }
            }

            // The listener is set on every bind so it captures the current tag. The callback runs
            // before setSelectedTagId, so it fires even when the tag is already selected and the
            // selection call returns early.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != tagClickListener) {
                        tagClickListener.onTagClick(tag);
                    }
                    setSelectedTagId(tag.spliceTemplateTagId);
                }
            });
        }
    }

    public interface OnTagClickListener {
        void onTagClick(EditGridSpliceTag tag);
    }
}
