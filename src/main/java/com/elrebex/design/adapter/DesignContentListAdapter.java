/*
 * Shows a list of design contents as grid cells in a RecyclerView, sizing each cell from a shared
 * item width and the content's aspect ratio. A content whose ID is -1 becomes an "add" cell; any
 * other content gets a Glide-loaded cover, plus mode-dependent name and edit controls, a VIP badge
 * and, for design type 2, a generation-status overlay taken from its first works item. Callers
 * fill the list with setContents or addContents and change single rows with removeById and the
 * update methods, which notify only the affected row. setItemWidth rebinds every row, while
 * setMode does not. Taps on the cell, edit area and more button are throttled per holder and
 * passed to the listener, with action 0 for edit and 1 for more.
 */
package com.elrebex.design.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.glide.GlideOptions;
import com.elrebex.design.glide.TransparentTransformation;
import com.elrebex.design.glide.WatermarkTransformation;
import com.elrebex.design.draft.AppConfigManager;
import com.elrebex.design.util.ColorUtils;
import com.elrebex.design.util.UrlUtils;
import com.elrebex.design.util.BitmapUtils;
import com.elrebex.design.model.DesignContent;
import com.elrebex.design.model.DesignWorksContent;
import com.elrebex.design.model.DesignWorksItem;
import com.elrebex.design.user.UserCache;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DesignContentListAdapter extends RecyclerView.Adapter<DesignContentListAdapter.ContentViewHolder> {

    /**
     * The `? super DesignContent` wildcard lets subtype lists be added, so every read casts back
     * to DesignContent. The field stays null until setContents or addContents creates it, and
     * getItemCount treats null as empty.
     */
    private List<? super DesignContent> mContents;
    /**
     * bind compares this with 3 and 4 to show the name and edit controls and hide the VIP badge;
     * only mode 3 can add the big watermark. The default -1 matches neither, and setMode does not
     * notify, so rows show a new mode only when they are next rebound.
     */
    private int mode = -1;

    /**
     * Pixel width applied to both the cover and the square add cell. It stays 0 until setItemWidth
     * is called.
     */
    private int itemWidth = 0;

    private OnDesignContentListener mListener;

    /**
     * Non-static inner class, so bind reads the adapter's current mode, itemWidth and mListener at
     * bind or click time rather than copies.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder{
        /**
         * One timestamp per click target. Each starts at 0, so the first tap always passes the
         * one-second check.
         */
        private long lastClickTime = 0;
        private long lastMoreClickTime = 0;
        private long lastEditClickTime = 0;

        private ConstraintLayout addItemLayout;
        private ConstraintLayout contentLayout;
        private ImageView coverImage;
        private ConstraintLayout editLayout;
        private ImageView worksIcon;
        private ImageView vipBadge;
        private ImageView moreButton;
        private TextView nameText;

        private ConstraintLayout statusLayout;
        private TextView statusText;
        private TextView countdownText;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);

            addItemLayout = itemView.findViewById(R.id.cl_add_item_layout);
            contentLayout = itemView.findViewById(R.id.cl_works_content_layout);
            coverImage = itemView.findViewById(R.id.iv_cover);
            editLayout = itemView.findViewById(R.id.cl_edit_layout);
            moreButton = itemView.findViewById(R.id.iv_more);
            statusLayout = itemView.findViewById(R.id.cl_status_layout);
            statusText = itemView.findViewById(R.id.tv_status);
            countdownText = itemView.findViewById(R.id.tv_countdown);
            worksIcon = itemView.findViewById(R.id.iv_works);
            vipBadge = itemView.findViewById(R.id.iv_vip_badge);
            nameText = itemView.findViewById(R.id.tv_name);

        }

        /**
         * Each visibility is set again on every bind because recycled holders keep the state left
         * by the previous content.
         */
        public void bind(DesignContent content) {
            if (null == content) {
                return;
            }

            // an ID of -1 marks the "add" entry
            if(-1L == content.getID()) {
                addItemLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                nameText.setVisibility(View.GONE);

                // The add cell is a square, itemWidth on each side.
                ViewGroup.LayoutParams layoutParams = addItemLayout.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                addItemLayout.setLayoutParams(layoutParams);
            } else {
                addItemLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                layoutParams.width = itemWidth;
                // The height keeps the content's aspect ratio at the shared width: a 600x900
                // content at itemWidth 300 gives 900 * 0.5 = 450.
                layoutParams.height = (int) (content.getHeight() * ((float) itemWidth / content.getWidth()));
                // There is a floor of 130 px, so a 300x60 content at width 300 gets 130 instead of
                // 60.
                if (layoutParams.height  < 130) {
                    layoutParams.height = 130;
                }
                coverImage.setLayoutParams(layoutParams);

                if (3 == mode || 4 == mode) {
                    editLayout.setVisibility(View.VISIBLE);
                    nameText.setVisibility(View.VISIBLE);

                    nameText.setText(content.getName());
                } else {
                    editLayout.setVisibility(View.GONE);
                    nameText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(content.getCover())) {
                    String coverUrl = content.getCover();
                    // Only remote covers are rewritten to a thumbnail URL; the "https" test is
                    // already covered by "http". The URL is built from the holder's current view
                    // width and the content's own size. Other strings are loaded unchanged.
                    if (content.getCover().startsWith("http") || content.getCover().startsWith("https")) {
                        coverUrl = UrlUtils.buildThumbUrl(content.getCover(), itemView.getWidth(), content.getWidth(), content.getHeight(), 90);
                    }

                    boolean isLocalAsset = content.isLocal();

                    // Local covers skip both the memory cache and the disk cache, so each bind
                    // reads the file again instead of a cached copy.
                    if (isLocalAsset) {
                        Glide.with(itemView)
                                .load(coverUrl)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(GlideOptions.placeholderDrawable())
                                .transform(new TransparentTransformation())
                                .into(coverImage);
                    } else {
                        // The default transformation is built with false and NONE_MARKER. It is
                        // replaced only when every condition below holds.
                        WatermarkTransformation watermarkTransformation = new WatermarkTransformation(false, BitmapUtils.Marker.NONE_MARKER);
                        // The big watermark needs all of the following: mode 3, a viewer who is
                        // not VIP, a VIP content that has not been bought, and VIP enabled in the
                        // app config.
                        if (3 == mode && ! UserCache.getInstance().isVip() && content.isVip() && ! content.isBuy()
                                && AppConfigManager.getInstance().isVipEnabled()) {
                            watermarkTransformation = new WatermarkTransformation(true, BitmapUtils.Marker.BIG_MARKER);
                        }

                        Glide.with(itemView)
                                .load(coverUrl)
                                .placeholder(GlideOptions.placeholderDrawable())
                                .transform(watermarkTransformation, new TransparentTransformation())
                                .into(coverImage);
                    }
                } else {
                    // Clearing the request stops an earlier, still-pending load from landing on
                    // this recycled holder after the cover was removed.
                    Glide.with(itemView).clear(coverImage);
                    coverImage.setImageDrawable(null);
                }

                // The overlay is hidden by default, and only the design-type-2 branch can show it
                // again.
                statusLayout.setVisibility(View.GONE);
                // Local contents always show the more button and never show the badge or the works
                // icon.
                if (content.isLocal()) {
                    moreButton.setVisibility(View.VISIBLE);

                    vipBadge.setVisibility(View.GONE);
                    worksIcon.setVisibility(View.GONE);

                } else {

                    moreButton.setVisibility(View.GONE);
                    if (3 == mode || 4 == mode) {
                        vipBadge.setVisibility(View.GONE);
                    } else {
                        if (!AppConfigManager.getInstance().isVipEnabled()) {
                            vipBadge.setVisibility(View.GONE);
                        } else {
                            // The badge is shown only when isVip() is false and the design type is
                            // not 2.
                            vipBadge.setVisibility(!content.isVip() && 2 != content.getDesignType() ? View.VISIBLE : View.GONE);
                        }
                    }

                    if (2 == content.getDesignType()) {
                        worksIcon.setVisibility(View.VISIBLE);

                        // The status comes only from the first item of a DesignWorksContent that
                        // has a non-empty item list. Other type-2 contents keep the overlay
                        // hidden.
                        if (content instanceof DesignWorksContent && content.getItemList() != null && !content.getItemList().isEmpty()) {
                            DesignWorksItem worksItem = (DesignWorksItem) content.getItemList().get(0);
                            if (worksItem != null) {
                                int generateStauts = worksItem.generateStatus;
                                // Status 1 shows "generating" with a countdown, 2 shows nothing, 3
                                // shows "failed" and 4 shows "refunded". Any other value leaves
                                // the overlay hidden from the reset above.
                                if (1 == generateStauts) {
                                    statusLayout.setVisibility(View.VISIBLE);
                                    statusText.setText(R.string.designer_generating);

                                    // The countdown is worked out once per bind and does not tick.
                                    // For example, a finish time 90 s away gives diff 90000, which
                                    // ColorUtils formats. The text changes only when the row is
                                    // rebound, for example after updateVideoInfo.
                                    long diff = worksItem.finishTimeStamp - System.currentTimeMillis();
                                    if (diff <= 0) {
                                        countdownText.setVisibility(View.GONE);
                                    } else {
                                        countdownText.setVisibility(View.VISIBLE);
                                        countdownText.setText(String.format(itemView.getResources().getString(R.string.designer_remaining_time), ColorUtils.formatDuration(diff)));
                                    }
                                } else if (2 == generateStauts) {
                                    statusLayout.setVisibility(View.GONE);
                                } else if (3 == generateStauts) {
                                    statusLayout.setVisibility(View.VISIBLE);
                                    countdownText.setVisibility(View.GONE);
                                    statusText.setText(R.string.designer_generate_failed);
                                } else if (4 == generateStauts) {
                                    statusLayout.setVisibility(View.VISIBLE);
                                    countdownText.setVisibility(View.GONE);
                                    statusText.setText(R.string.designer_generate_refunded);
                                }
                            }
                        }

                    } else {
                        worksIcon.setVisibility(View.GONE);
                    }
                }
            }

            // The listeners are attached again on each bind so they capture this content. The
            // position is read at click time with getAdapterPosition, so it reflects later inserts
            // and removals.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long curTime = System.currentTimeMillis();
                    long deltaTime = curTime - lastClickTime;
                    lastClickTime = curTime;
                    //禁止在1秒之内连续点击
                    if (deltaTime < 1000f) {
                        return;
                    }

                    if (null != mListener) {
                        mListener.onItemClick(content, getAdapterPosition());
                    }
                }
            });

            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long curTime = System.currentTimeMillis();
                    long deltaTime = curTime - lastMoreClickTime;
                    lastMoreClickTime = curTime;
                    //禁止在1秒之内连续点击
                    if (deltaTime < 1000f) {
                        return;
                    }

                    if (null != mListener) {
                        // Action 0 is the edit area.
                        mListener.onActionClick(content, getAdapterPosition(), 0);
                    }
                }
            });

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long curTime = System.currentTimeMillis();
                    long deltaTime = curTime - lastEditClickTime;
                    lastEditClickTime = curTime;
                    //禁止在1秒之内连续点击
                    if (deltaTime < 1000f) {
                        return;
                    }

                    if (null != mListener) {
                        // Action 1 is the more button, which bind shows only for local contents.
                        mListener.onActionClick(content, getAdapterPosition(), 1);
                    }
                }
            });

        }
    }

    /**
     * A linear scan on getConcreteID that returns the first matching index. It returns -1 when
     * nothing matches or when the list is null.
     */
    private int findPositionById(long id) {
        if (null != mContents) {
            for (int i=0; i<mContents.size(); i++) {
                DesignContent content = (DesignContent) mContents.get(i);
                if (id == content.getConcreteID()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Appends to the end and notifies only the new range. With 10 rows and 5 new items, this
     * reports an insert at 10 with a count of 5. A null argument changes nothing.
     */
    public void addContents(List<? extends DesignContent> contents) {
        if (null == contents) {
            return;
        }

        if (null == mContents) {
            mContents = new ArrayList<>();
        }

        int startPosition = this.mContents.size();
        this.mContents.addAll(contents);
        notifyItemRangeInserted(startPosition, contents.size());
    }

    /**
     * Returns the live list, not a copy. Changes made through it are not notified to the
     * RecyclerView.
     */
    public List<? super DesignContent> getContents() {
        return mContents;
    }

    /**
     * Removes only the first row whose concrete ID matches. An unknown ID does nothing.
     */
    public void removeById(long id) {
        int position = findPositionById(id);
        if (position != -1) {
            mContents.remove(position);
            notifyItemRemoved(position);
        }

    }

    /**
     * Replaces the contents in place and rebinds everything. A null argument keeps the old rows,
     * while an empty list clears them.
     */
    public void setContents(List<? extends DesignContent> contents) {
        if (null == contents) {
            return;
        }

        if (null == mContents) {
            mContents = new ArrayList<>();
        }

        this.mContents.clear();
        this.mContents.addAll(contents);

        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    /**
     * Notifies only when the stored flag really changes, so repeated calls with the same value
     * cause no rebind.
     */
    public void updateCollect(long id, boolean isCollect) {
        int position = findPositionById(id);
        if (position != -1) {
            DesignContent content = (DesignContent) mContents.get(position);
            if (content.isCollect() != isCollect) {
                content.setCollect(isCollect);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Uses TextUtils.equals, so two null names count as equal and cause no rebind.
     */
    public void updateName(long id, String name) {
        int position = findPositionById(id);
        if (position != -1) {
            DesignContent content = (DesignContent) mContents.get(position);
            if (!TextUtils.equals(content.getName(), name)) {
                content.setName(name);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Matches on the videoId of the first works item rather than on the concrete ID, and changes
     * only the first match. The cover is updated on both the content and the item, and the rebind
     * refreshes the status overlay and the countdown.
     */
    public void updateVideoInfo(long id, String imgUrl, String videoUrl, JsonObject videoInfo, int generateStatus, long finishTimestamp) {
        if (mContents == null || mContents.isEmpty()) {
            return;
        }

        int targetPosition = -1;

        for (int i=0; i<mContents.size(); i++) {
            DesignContent content = (DesignContent) mContents.get(i);
            if (content instanceof DesignWorksContent) {
                DesignWorksContent worksContent = (DesignWorksContent) content;
                if (content.getItemList() == null || content.getItemList().isEmpty()) {
                    continue;
                }
                DesignWorksItem worksItem = (DesignWorksItem) content.getItemList().get(0);
                if (worksItem.videoId == id) {
                    worksContent.cover = imgUrl;
                    worksItem.imgUrl = imgUrl;
                    worksItem.videoUrl = videoUrl;
                    worksItem.videoInfo = videoInfo;
                    worksItem.generateStatus = generateStatus;
                    worksItem.finishTimeStamp = finishTimestamp;

                    targetPosition = i;
                    break;
                }
            }
        }

        if (targetPosition != -1) {
            notifyItemChanged(targetPosition);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ContentViewHolder holder, int position) {
        // Guards against a position past the end of the list, which also covers a null list.
        if (null == mContents || position >= mContents.size()) {
            return;
        }

        DesignContent content = (DesignContent) mContents.get(position);
        if (null != content) {
            holder.bind(content);
        }
    }

    @Override
    public int getItemCount() {
        return null == mContents ? 0 : mContents.size();
    }

    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A single layout serves every row; bind decides between the add cell and the content
        // cell.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_design_content, parent, false);
        return new ContentViewHolder(itemView);
    }
    public void setOnDesignContentListener(OnDesignContentListener listener) {
        mListener = listener;
    }

    /**
     * Callback for row taps and for action taps, where the action is 0 for edit and 1 for more.
     */
    public interface OnDesignContentListener {
        void onItemClick(DesignContent designContent, int position);
        void onActionClick(DesignContent designContent, int position, int action);
    }

}
