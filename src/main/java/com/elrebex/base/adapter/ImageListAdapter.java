/*
 * Shows a full-size preview for each image, given either as ready Bitmaps or as uri strings that
 * Glide loads. setImageBitmapList and setImageUriList each build a fresh list of ImageInfo pairs,
 * leaving the unused field null, and rebind everything. When bound, every image is passed through
 * ImageUtil.setTransparentLayer and, for users UserCache reports as not VIP, through
 * ImageUtil.getWaterMarkBitmap with the small marker before it is shown. For uri items that
 * processing runs only after Glide delivers the bitmap, and each ViewHolder tracks its pending
 * Glide target so a rebind can cancel it.
 */
package com.elrebex.base.adapter;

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

import com.elrebex.base.R;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ImageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder>
{
    /**
     * Null until one of the setters runs; each setter replaces it with a new list instead of
     * editing the old one.
     */
    private List<ImageInfo> mImageInfoList;

    @Override
    public int getItemCount()
    {
        return mImageInfoList == null ? 0 : mImageInfoList.size();
    }

    /**
     * A null or empty input leaves an empty list, so the adapter shows nothing.
     */
    public void setImageBitmapList(List<Bitmap> bitmapList)
    {
        mImageInfoList = new ArrayList<>();
        if (bitmapList != null && !bitmapList.isEmpty())
        {
            for (Bitmap bitmap : bitmapList)
            {
                mImageInfoList.add(new ImageInfo(null, bitmap));
            }
        }
        notifyDataSetChanged();
    }

    public void setImageUriList(List<String> uriList)
    {
        mImageInfoList = new ArrayList<>();
        if (uriList != null && !uriList.isEmpty())
        {
            for (String uri : uriList)
            {
                mImageInfoList.add(new ImageInfo(uri, null));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        // Skips binding when no setter has run yet or the position is past the end of the list.
        if (mImageInfoList == null || position >= mImageInfoList.size())
        {
            return;
        }

        ImageInfo imageInfo = mImageInfoList.get(position);
        holder.bindData(imageInfo);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflated with no parent, the root gets no LayoutParams from the XML; the explicit
        // MATCH_PARENT pair makes each item fill the RecyclerView in both directions.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, null, false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(itemView);
    }

    /**
     * Pairs a uri with a bitmap for one item; the setters leave one of them null, and bindData
     * uses the bitmap whenever it is set, even if a uri is present.
     */
    public class ImageInfo
    {
        public String uri;
        public Bitmap bitmap;

        public ImageInfo(String uri, Bitmap bitmap)
        {
            this.uri = uri;
            this.bitmap = bitmap;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView mPreviewImgView;
        /**
         * Glide target of a uri load started by this holder; null for bitmap items, empty items,
         * or once cleared.
         */
        private CustomTarget<Bitmap> mLoadTarget;

        public ViewHolder(View itemView)
        {
            super(itemView);
            mPreviewImgView = itemView.findViewById(R.id.imgv_preview);
        }

        public void bindData(ImageInfo imageInfo)
        {
            if (mPreviewImgView != null)
            {
                // Cancels the previous uri load before the holder is reused, so a bitmap arriving
                // late for an earlier item cannot replace the image of the item now bound.
                if (mLoadTarget != null)
                {
                    Glide.with(itemView).clear(mLoadTarget);
                    mLoadTarget = null;
                }
                // 如果Uri和Bitmap都为空，清空图片
                if (TextUtils.isEmpty(imageInfo.uri) && imageInfo.bitmap == null)
                {
                    mPreviewImgView.setImageDrawable(null);
                }
                else if (imageInfo.bitmap != null)
                {
                    // Bitmap items are processed on every bind from the stored original, since
                    // only the local variable is reassigned and ImageInfo keeps the unprocessed
                    // bitmap.
                    Bitmap rawBitmap = imageInfo.bitmap;

                    // 设置透明背景
                    rawBitmap = ImageUtil.setTransparentLayer(rawBitmap);
                    // 不是Vip加水印
                    if (!UserCache.getInstance().isVip())
                    {
                        // VIP status is read at each bind, so a change shows only on items bound
                        // afterwards or after a full notify.
                        rawBitmap = ImageUtil.getWaterMarkBitmap(itemView.getContext(), rawBitmap, ImageUtil.WATER_MARKER_TYPE.SMALL_MARKER);
                    }
                    mPreviewImgView.setImageBitmap(rawBitmap);
                }
                else
                {
                    // 加载图片，等待加载成功之后再处理透明图层和水印
                    mLoadTarget = Glide.with(itemView).asBitmap()
                            .load(imageInfo.uri)
                            .into(new CustomTarget<Bitmap>()
                            {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                                {
                                    // Runs once Glide delivers the decoded bitmap, which then gets
                                    // the same transparency and watermark steps as the bitmap
                                    // branch above.
                                    Bitmap rawBitmap = resource;
                                    // 设置透明图层
                                    rawBitmap = ImageUtil.setTransparentLayer(rawBitmap);
                                    // 不是Vip加水印
                                    if (!UserCache.getInstance().isVip())
                                    {
                                        rawBitmap = ImageUtil.getWaterMarkBitmap(itemView.getContext(), rawBitmap, ImageUtil.WATER_MARKER_TYPE.SMALL_MARKER);
                                    }
                                    mPreviewImgView.setImageBitmap(rawBitmap);
                                }

                                // Left empty: clearing the target does not touch the preview, and
                                // the next bindData sets or empties it.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder)
                                {

                                }
                            });
                }
            }
        }
    }
}
