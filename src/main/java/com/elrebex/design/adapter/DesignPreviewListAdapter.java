/*
 * Shows each item of a DesignContent as a page that fills the RecyclerView, with either a still
 * cover or a playable video. setPreviewContent stores the content and a preview mode, and
 * refreshes every row. Binding does not draw at once: bind posts renderItem to the item view, so
 * it runs after layout, when the view's measured size is known. renderItem fits the cover and
 * video to that size while keeping the aspect ratio. It then branches on the content's design
 * type: type 1 gets a VIP badge and watermark rules, and type 2 gets tap-to-play video controls.
 */
package com.elrebex.design.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.glide.ImageLoadHelper;
import com.elrebex.design.glide.TransparentTransformation;
import com.elrebex.design.glide.WatermarkTransformation;
import com.elrebex.design.draft.AppConfigManager;
import com.elrebex.design.util.BitmapUtils;
import com.elrebex.design.util.UrlUtils;
import com.elrebex.design.model.DesignContent;
import com.elrebex.design.model.DesignContentItem;
import com.elrebex.design.user.UserCache;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 模板预览列表适配器
 */
public class DesignPreviewListAdapter extends RecyclerView.Adapter<DesignPreviewListAdapter.PreviewViewHolder> {
    /**
     * Shared by every row: item count and item data both come from content.getItemList(), and
     * renderItem also reads its design type and VIP flags.
     */
    private DesignContent content;
    // 0 显示VIP标识，1 对非VIP用户的封面添加水印
    private int previewMode;

    @Override
    public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
        // A null content or list, or a position past the end, leaves the holder as it was instead
        // of throwing.
        if (null == content || null == content.getItemList() || position >= content.getItemList().size()) {
            return;
        }

        DesignContentItem contentItem = (DesignContentItem) content.getItemList().get(position);
        if (null == contentItem) {
            return;
        }

        holder.bind(contentItem);
    }

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Inflated with a null parent, so the root's layout params are dropped; the explicit
        // MATCH_PARENT params make each page fill the list.
        View previewView = LayoutInflater.from(context).inflate(R.layout.item_preview_list, null, false);
        previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        PreviewViewHolder previewViewHolder = new PreviewViewHolder(previewView);
        return previewViewHolder;
    }

    /**
     * previewMode is read inside renderItem at draw time, so it must be set together with the
     * content; notifyDataSetChanged then rebinds every visible page.
     */
    public void setPreviewContent(int previewMode, DesignContent designContent) {
        this.previewMode = previewMode;
        this.content = designContent;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (null == content || null == content.getItemList()) {
            return 0;
        }
        return content.getItemList().size();
    }

    /**
     * Holds the views of one page; the listeners set in renderItem are replaced on every bind,
     * because the same holder is reused for other items.
     */
    class PreviewViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private ImageView vipIcon;

        private TextView titleText;
        private ImageView playIcon;
        private VideoView videoView;
        private ProgressBar loadingBar;

        public PreviewViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.iv_cover);
            videoView = view.findViewById(R.id.vv_item);
            playIcon = view.findViewById(R.id.iv_video_play);
            loadingBar = view.findViewById(R.id.pb_loading);
            vipIcon = view.findViewById(R.id.iv_vip);
            titleText = view.findViewById(R.id.tv_title);
        }

        /**
         * Must run after layout, because it sizes the cover and video from itemView's current
         * width and height.
         */
        private void renderItem(DesignContentItem contentItem) {
            // 1. 调整封面和视频大小
            int viewWidth = itemView.getWidth();
            // If the item is not laid out yet, these are 0 and the computed box is 0 by 0; the
            // check further down skips the resize URL in that case.
            int viewHeight = itemView.getHeight();
            int contentItemWidth = contentItem.getWidth();
            int contentItemHeight = contentItem.getHeight();

            // 视图宽高比例
            float viewRatio = (float) viewWidth / viewHeight;
            // 内部元素（视频和封面)宽高比例
            float contentItemRatio = (float) contentItemWidth / contentItemHeight;
            // 取宽、高两个缩放比例中较小者，使内容等比完整放入视图
            float scale;
            // The smaller of the two scales wins. Example: a 1080x1920 view (0.5625) and 1000x1000
            // content (1.0) give viewRatio <= contentItemRatio, so scale = 1.08 and the box is
            // 1080x1080. With 500x2000 content (0.25), height limits instead: scale = 1920/2000 =
            // 0.96, and the box is 480x1920.
            scale = viewRatio <= contentItemRatio ? (float) viewWidth / contentItemWidth : (float) viewHeight / contentItemHeight;

            int itemCenterWidth = (int) (contentItemWidth * scale);
            int itemCenterHeight = (int) (contentItemHeight * scale);

            // Cover and video get the same box, so when the video appears it sits exactly where
            // the cover was.
            ViewGroup.LayoutParams coverParams = coverImage.getLayoutParams();
            coverParams.width = itemCenterWidth;
            coverParams.height = itemCenterHeight;
            coverImage.setLayoutParams(coverParams);

            ViewGroup.LayoutParams videoParam = videoView.getLayoutParams();
            videoParam.width = itemCenterWidth;
            videoParam.height = itemCenterHeight;
            videoView.setLayoutParams(videoParam);

            // 2. 渲染播放界面
            String coverUrl = contentItem.getImageURL();
            // Asks for an image URL sized to the fitted box; the raw URL is kept when it is empty
            // or the box has no area.
            if (!TextUtils.isEmpty(coverUrl) && itemCenterWidth > 0 && itemCenterHeight > 0) {
                coverUrl = UrlUtils.buildResizeUrl(coverUrl, itemCenterWidth, itemCenterHeight, 90);
            }

            int playType = content.getDesignType();
            if (1 == playType) {
                // 是否显示VIP图标
                if (0 == previewMode && !content.isVip() && AppConfigManager.getInstance().isVipEnabled()) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(coverUrl)) {
                    // Default transformation with no marker; it is replaced only in mode 1 for a
                    // user without VIP.
                    WatermarkTransformation watermarkTransformation = new WatermarkTransformation(false,
                            BitmapUtils.Marker.NONE_MARKER);

                    // 用户没有vip，并且当前页是含有水印的
                    if(1 == previewMode &&
                            !UserCache.getInstance().isVip()) {
                        // A VIP work that is not yet bought gets the big marker when VIP is
                        // enabled, and the small one otherwise. A bought VIP work keeps the
                        // default, and a free work always gets the small marker.
                        if (content.isVip()) {
                            // vip作品，如果用户已经买了vip作品则显示无水印
                            if(!content.isBuy()) {
                                if (AppConfigManager.getInstance().isVipEnabled()) {
                                    watermarkTransformation = new WatermarkTransformation(true, BitmapUtils.Marker.BIG_MARKER);
                                } else {
                                    watermarkTransformation = new WatermarkTransformation(true, BitmapUtils.Marker.SMALL_MARKER);
                                }
                            }
                        } else {
                            // 免费作品
                            watermarkTransformation = new WatermarkTransformation(true, BitmapUtils.Marker.SMALL_MARKER);
                        }
                    }

                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(ImageLoadHelper.placeholderDrawable());
                    // Glide applies these in order, so the watermark is drawn before the
                    // transparency transformation runs.
                    requestOptions.transform(watermarkTransformation, new TransparentTransformation());
                    Glide.with(itemView).load(coverUrl).apply(requestOptions).into(coverImage);
                }
            } else if (2 == playType) {
                // Visibility is reset on every bind, because a reused holder may still show the
                // playing state of the previous item.
                playIcon.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(coverUrl)) {
                    Glide.with(itemView).load(coverUrl).apply(new RequestOptions()).into(coverImage);
                }

                if (!TextUtils.isEmpty(contentItem.getVideoURL())) {
                    // Playback goes through the application's proxy URL, not the item's URL
                    // directly.
                    String proxyUrl = DesignApplication.getInstance().getProxyUrl(contentItem.getVideoURL());
                    videoView.setVideoPath(proxyUrl);
                } else {
                    // With no video URL, any playback left from the previous item is stopped and
                    // its source cleared.
                    videoView.stopPlayback();
                    videoView.setVideoURI(null);
                }

                // Tapping the cover starts playback; the spinner stays up until onPrepared fires.
                coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playIcon.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.start();
                    }
                });

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        loadingBar.setVisibility(View.GONE);
                        // INVISIBLE rather than GONE keeps the cover's space, so the layout does
                        // not shift under the video.
                        coverImage.setVisibility(View.INVISIBLE);
                    }
                });

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // After playback ends the video stays on screen, and only the play icon
                        // returns.
                        playIcon.setVisibility(View.VISIBLE);
                    }
                });

                // Once the video is showing, taps toggle between pause and resume and keep the
                // play icon in step.
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            playIcon.setVisibility(View.VISIBLE);
                        } else {
                            videoView.start();
                            playIcon.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        public void bind(final DesignContentItem contentItem) {
            if (null == contentItem) {
                return;
            }

            // Deferring to post means renderItem sees the view's real size; calling it directly on
            // a first bind could size everything from 0 by 0.
            itemView.post(() -> renderItem(contentItem));
        }
    }
}
