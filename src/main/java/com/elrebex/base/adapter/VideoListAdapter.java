/*
 * Shows a list of video URIs, each row holding a VideoView that plays the video through a proxy
 * URL from BaseApplication. A preview image covers the video until the player is prepared. The
 * start icon doubles as the play-state flag: tapping the preview hides it, and the prepared
 * callback starts playback only when it is hidden. Rows with empty URIs are reset with clearVideo
 * instead of being bound.
 */
package com.elrebex.base.adapter;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    private List<String> mVideoUriList;

    @Override
    public int getItemCount() {
        return mVideoUriList == null ? 0 : mVideoUriList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private VideoView mPreviewVideoView;
        private ImageView mPreviewImgView;
        private ImageView mStartVideoImgView;
        private ProgressBar mReadyVideoPrg;

        public ViewHolder(View itemView) {
            super(itemView);
            mPreviewImgView = itemView.findViewById(R.id.imgv_preview);
            mPreviewVideoView = itemView.findViewById(R.id.custom_videov_preview);
            mStartVideoImgView = itemView.findViewById(R.id.imgv_start_video);
            mReadyVideoPrg = itemView.findViewById(R.id.prg_ready_video);
        }

        /**
         * Resets a recycled row for an empty URI: it stops the player, detaches the video and both
         * click handlers, and shows the preview image again without a spinner.
         */
        private void clearVideo() {
            mPreviewVideoView.stopPlayback();
            mPreviewVideoView.setVideoURI(null);
            mPreviewVideoView.setOnClickListener(null);
            mPreviewImgView.setOnClickListener(null);
            mPreviewImgView.setVisibility(View.VISIBLE);
            mReadyVideoPrg.setVisibility(View.GONE);
        }

        public void bindData(String videoUri) {
            if (TextUtils.isEmpty(videoUri)) {
                return;
            }

            // The start icon is shown on each bind, marking the row as not started until the user
            // taps.
            mStartVideoImgView.setVisibility(View.VISIBLE);

            // 通过代理地址播放
            String proxyUrl = BaseApplication.getProxy().getProxyUrl(videoUri);
            mPreviewVideoView.setVideoPath(proxyUrl);

            mPreviewImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding the start icon records that the user asked to play, which the
                    // prepared callback checks if preparation finishes later.
                    mStartVideoImgView.setVisibility(View.GONE);
                    mReadyVideoPrg.setVisibility(View.VISIBLE);
                    mPreviewVideoView.setVisibility(View.VISIBLE);
                    mPreviewVideoView.start();
                }
            });

            mPreviewVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mReadyVideoPrg.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the image's layout space while the video
                    // shows.
                    mPreviewImgView.setVisibility(View.INVISIBLE);

                    // 视频也准备开始了
                    if (mStartVideoImgView.getVisibility() != View.VISIBLE && mp != null) {
                        mp.start();
                    }
                }
            });

            mPreviewVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Showing the start icon again lets the next tap on the video view restart
                    // playback.
                    mStartVideoImgView.setVisibility(View.VISIBLE);
                }
            });

            mPreviewVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPreviewVideoView.isPlaying()) {
                        mPreviewVideoView.pause();
                        mStartVideoImgView.setVisibility(View.VISIBLE);
                    } else {
                        mPreviewVideoView.start();
                        mStartVideoImgView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Keeps the caller's list itself and redraws every row; null empties the list.
     */
    public void setVideoUriList(List<String> videoUriList) {
        mVideoUriList = videoUriList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mVideoUriList == null || position >= mVideoUriList.size()) {
            return;
        }

        String videoUri = mVideoUriList.get(position);
        if(TextUtils.isEmpty(videoUri)) {
            holder.clearVideo();
            return;
        }

        holder.bindData(videoUri);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the full-size layout params are set by hand afterwards.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, null, false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        ViewHolder viewHolder = new ViewHolder(rootView);
        return viewHolder;
    }
}
