/*
 * Renders each item of a DesignContent as one full-size page inside a ViewPager2.
 * setDesignSourceAndContent stores the design and source type and rebinds every page. Each bound
 * page fits its image and video views to the item's aspect ratio, sizes the watermark logo from
 * that, and then follows one of two paths chosen by the design's type. Type 1 loads the preview
 * image through Glide with a watermark transformation and may show a free-item corner badge or a
 * tappable watermark that opens DesignRemoveWatermarkDialog. Type 2 shows the preview image over a
 * VideoView that plays when tapped.
 */
package com.elrebex.base.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.glide.GlideTransparentTransformation;
import com.elrebex.base.glide.GlideVipWaterMarkFormation;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.ui.dialog.DesignRemoveWatermarkDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.UrlUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class DesignPreviewListAdapter extends RecyclerView.Adapter<DesignPreviewListAdapter.ViewHolder> {
    /**
     * Holds the views of one page. bindData reads the enclosing adapter's current design and
     * source type, so both must be set before binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView mPreviewImgView;
        private VideoView mPreviewVideoView;
        private ImageView mStartVideoImgView;

        // 视频准备中
        private ProgressBar mReadyVideoPrg;

        private ImageView mWatermarkImgView;

        // 免费商品提示
        private FrameLayout mFreeCornerLayout;

        // 仅限个人使用
        private TextView mPersionUseOnlyTxtView;

        public ViewHolder(View itemView)
        {
            super(itemView);

            mPreviewImgView = itemView.findViewById(R.id.imgv_preview);
            mPreviewVideoView = itemView.findViewById(R.id.custom_videov_preview);
            mStartVideoImgView = itemView.findViewById(R.id.imgv_start_video);
            mReadyVideoPrg = itemView.findViewById(R.id.prg_ready_video);
            mWatermarkImgView = itemView.findViewById(R.id.imgv_watermark);
            mFreeCornerLayout = itemView.findViewById(R.id.flayout_free_corner);
            mPersionUseOnlyTxtView = itemView.findViewById(R.id.txt_person_use_only);
        }

        /**
         * All measuring and loading runs inside itemView.post so the page's laid-out width and
         * height can be read. The design's type and flags are read when that runnable runs, not
         * when bindData is called.
         */
        public void bindData(DesignContentItem item)
        {
            if(item == null)
            {
                return;
            }

            itemView.post(() ->
            {
                int fullItemWidth = itemView.getWidth();
                int fullItemHeight = itemView.getHeight();

                // 计算content预览块的宽高
                float scale = Math.min((float) fullItemWidth / item.getWidth(), (float) fullItemHeight / item.getHeight());
                // Fits the item inside the page, keeping its aspect ratio. Example: a 1080x1920
                // page and a 1000x500 item give scale = min(1.08, 3.84) = 1.08, so the image and
                // video views are both set to 1080x540.
                int contentNewWidth = (int)(item.getWidth() * scale);
                int contentNewHeight = (int)(item.getHeight() * scale);
                ViewGroup.LayoutParams itemLayoutParams = mPreviewImgView.getLayoutParams();
                itemLayoutParams.width = contentNewWidth;
                itemLayoutParams.height = contentNewHeight;
                mPreviewImgView.setLayoutParams(itemLayoutParams);
                ViewGroup.LayoutParams videoLayoutParams = mPreviewVideoView.getLayoutParams();
                videoLayoutParams.width = contentNewWidth;
                videoLayoutParams.height = contentNewHeight;
                mPreviewVideoView.setLayoutParams(videoLayoutParams);

                // 根据内图的大小来设置水印Logo大小
                ViewGroup.LayoutParams logoLayoutParams = mWatermarkImgView.getLayoutParams();
                // The logo is a fixed fraction of the content width with a fixed aspect. Example:
                // a content width of 1000 gives 310x117 when AppUtil.isForeignLocale() is true,
                // and 270x116 otherwise.
                if(AppUtil.isForeignLocale())
                {
                    float logoWidth = contentNewWidth * 0.31f;
                    logoLayoutParams.width = (int) logoWidth;
                    logoLayoutParams.height = (int) (logoWidth * 0.38f);
                }
                else
                {
                    float logoWidth = contentNewWidth * 0.27f;
                    logoLayoutParams.width = (int) logoWidth;
                    logoLayoutParams.height = (int)(logoWidth * 0.43f);
                }
                mWatermarkImgView.setLayoutParams(logoLayoutParams);

                String imageUrl = item.getImagePreviewURL();
                // Only non-empty http URLs with a non-zero content size are rewritten; any other
                // URL is used as given.
                if (!TextUtils.isEmpty(imageUrl) && contentNewWidth > 0 && contentNewHeight > 0)
                {
                    if (imageUrl.startsWith("http") || imageUrl.startsWith("https"))
                    {
                        // 处理阿里云链接，根据最终View大小进行压缩
                        imageUrl = UrlUtil.handleOssImageUrl(imageUrl, contentNewWidth, contentNewHeight, 90);
                    }
                }

                int designType = mDesignContent.getDesignType();
                // Every shared view is reset to the image state first, because holders are reused
                // across pages.
                mPreviewImgView.setVisibility(View.VISIBLE);
                mPreviewVideoView.setVisibility(View.GONE);
                mStartVideoImgView.setVisibility(View.GONE);
                mReadyVideoPrg.setVisibility(View.GONE);
                mPersionUseOnlyTxtView.setVisibility(View.GONE);
                // Design type 1 takes the image path and type 2 the video path. Any other value
                // keeps only the reset state above and loads no image.
                if(1 == designType)
                {
                    // 显示免费商品角标
                    if (mSourceType == 0
                            && !mDesignContent.isVip() && AppConfigManager.getInstance().enableVip())
                    {
                        // 显示标签
                        mFreeCornerLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mFreeCornerLayout.setVisibility(View.GONE);
                    }

                    // Hidden by default; only the rules below, for source type 1 and a non-VIP
                    // user, can show it.
                    mWatermarkImgView.setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(imageUrl))
                    {
                        // The default transformation adds no watermark. It is replaced by the
                        // big-marker one only when the design is VIP, not bought, and VIP is
                        // enabled.
                        GlideVipWaterMarkFormation vipWatermarkFormation = new GlideVipWaterMarkFormation(false, ImageUtil.WATER_MARKER_TYPE.NONE_MARKER);
                        if(1 == mSourceType && !UserCache.getInstance().isVip())
                        {
                            if(mDesignContent.isVip() && !mDesignContent.isBuy() && AppConfigManager.getInstance().enableVip())
                            {
                                // Vip商品，显示大水印
                                vipWatermarkFormation = new GlideVipWaterMarkFormation(true, ImageUtil.WATER_MARKER_TYPE.BIG_MARKER);
                            }

                            // 预览图显示带Vip水印或带添加品牌水印
                            if((mDesignContent.isVip() && !mDesignContent.isBuy()) ||
                                    (!mDesignContent.isVip() && !AppConfigManager.getInstance().enableRemoveWmkLogo()))
                            {
                                // The click listener is set only when the watermark is shown. It
                                // opens the dialog only if the top activity is a FragmentActivity,
                                // since the dialog is shown through its support FragmentManager.
                                mWatermarkImgView.setVisibility(View.VISIBLE);
                                mWatermarkImgView.setOnClickListener(view ->
                                {
                                    // 弹出去除水印提示框
                                    Activity activity = BaseApplication.getDefaultApplication().getTopActivity();
                                    if(activity != null && activity instanceof FragmentActivity)
                                    {
                                        DesignRemoveWatermarkDialog.showDialog(((FragmentActivity) activity).getSupportFragmentManager());
                                    }
                                });
                            }
                        }

                        RequestOptions options = new RequestOptions();
                        options.placeholder(GlideOptions.placeHolder());

                        // 本地模版忽略缓存
                        if (mDesignContent.isLocal())
                        {
                            options.diskCacheStrategy(DiskCacheStrategy.NONE);
                        }
                        // The watermark transformation is listed before
                        // GlideTransparentTransformation, so Glide applies them in that order.
                        options.transform(vipWatermarkFormation, new GlideTransparentTransformation());

                        // 加载图片
                        Glide.with(itemView).load(imageUrl).apply(options).into(mPreviewImgView);
                    }
                }
                else if(2 == designType)
                {
                    // Type 2 starts with the still image and a play icon; the VideoView stays
                    // hidden until the image is tapped.
                    mStartVideoImgView.setVisibility(View.VISIBLE);
                    // 视频预览提示“仅限个人使用”
                    mPersionUseOnlyTxtView.setVisibility(View.VISIBLE);
                    // 图片预览
                    if(!TextUtils.isEmpty(imageUrl))
                    {
                        Glide.with(itemView).load(imageUrl).apply(new RequestOptions()).into(mPreviewImgView);
                    }
                    // 视频预览
                    if(!TextUtils.isEmpty(item.getVideoURL()))
                    {
                        // Playback uses the application proxy's URL for the video rather than the
                        // raw URL.
                        String proxyVideoUrl = BaseApplication.getProxy().getProxyUrl(item.getVideoURL());
                        mPreviewVideoView.setVideoPath(proxyVideoUrl);
                    }
                    else
                    {
                        // Without a video URL, any earlier playback in this reused holder is
                        // stopped and its source is cleared.
                        mPreviewVideoView.stopPlayback();
                        mPreviewVideoView.setVideoURI(null);
                    }

                    mPreviewImgView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // 预览图可点击，播放预览视频
                            mStartVideoImgView.setVisibility(View.GONE);
                            // The progress bar stays up until onPrepared hides it.
                            mReadyVideoPrg.setVisibility(View.VISIBLE);
                            mPreviewVideoView.setVisibility(View.VISIBLE);
                            mPreviewVideoView.start();
                        }
                    });
                    mPreviewVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // INVISIBLE rather than GONE, so the image keeps its layout space
                            // under the video.
                            mReadyVideoPrg.setVisibility(View.GONE);
                            mPreviewImgView.setVisibility(View.INVISIBLE);
                        }
                    });
                    mPreviewVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Only the play icon comes back; the video view itself stays visible.
                            mStartVideoImgView.setVisibility(View.VISIBLE);
                        }
                    });
                    mPreviewVideoView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            // Tapping the video toggles pause and play, and the play icon shows
                            // only while paused.
                            if(mPreviewVideoView.isPlaying())
                            {
                                mPreviewVideoView.pause();
                                mStartVideoImgView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                mPreviewVideoView.start();
                                mStartVideoImgView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    private int mSourceType;
    private DesignContent mDesignContent;

    @Override
    public int getItemCount() {
        // The page count is the item list size, or 0 while no design or list is set.
        if(mDesignContent != null && mDesignContent.getItemList() != null)
        {
            return mDesignContent.getItemList().size();
        }
        return 0;
    }

    public void setDesignSourceAndContent(int sourceType, DesignContent designContent)
    {
        mSourceType = sourceType;
        mDesignContent = designContent;
        // Rebinds every page, so a source-type change also reapplies the badge and watermark
        // rules.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        // Positions beyond the list and null items return early, leaving the holder's previous
        // content on screen.
        if(mDesignContent == null || mDesignContent.getItemList() == null || position >= mDesignContent.getItemList().size())
        {
            return;
        }
        DesignContentItem designContentItem = mDesignContent.getItemList().get(position);
        if(designContentItem == null)
        {
            return;
        }
        holder.bindData(designContentItem);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i)
    {
        // Inflated without a parent and then given MATCH_PARENT in both directions; ViewPager2
        // requires pages that fill it and throws otherwise.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_preview_detail, null, false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(itemView);
    }
}
