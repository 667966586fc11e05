/*
 * Shows a grid where position 0 is one row holding a nested grid of sample images and every later
 * position is a photo tile. setSampleList and setPhotoList copy their input into adapter-owned
 * lists and rebind all items. getItemViewType picks the holder kind by position, and
 * onBindViewHolder shifts photo positions down by one to index the photo list. Taps on a photo
 * tile or on a sample image reach the same OnPhotoOrSampleClickListener, sample taps being
 * forwarded from the nested PhotoListAdapter through SampleListViewHolder.
 */
package com.elrebex.base.adapter;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.albumloader.Photo;
import com.elrebex.base.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class PhotoAndSampleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static int VIEW_TYPE_PHOTO = 0;
    private static int VIEW_TYPE_SAMPLE_LIST = 1;

    /**
     * 默认布局大小
     */
    private int DEFAULT_ITEM_SIZE = ScreenUtil.getRawScreenWidth(BaseApplication.getDefaultApplication()) / 4 - ScreenUtil.dp2px(8);
    /**
     * Side length in pixels for photo tiles and the width handed to the nested sample adapter; 0
     * makes photo tiles fall back to DEFAULT_ITEM_SIZE, a quarter of the raw screen width minus
     * 8dp, computed once per adapter instance.
     */
    private int mItemViewWidth = 0;
    private List<Photo> mPhotoList;
    private List<String> mSampleList;

    private OnPhotoOrSampleClickListener mClickListener;

    @Override
    public int getItemCount()
    {
        // The sample row always counts, so with no photos the count is 1 and with 3 photos it is
        // 4.
        if (mPhotoList != null)
        {
            return 1 + mPhotoList.size();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
        {
            return VIEW_TYPE_SAMPLE_LIST;
        }
        else
        {
            return VIEW_TYPE_PHOTO;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Position 2, for example, maps to photo index 1; an index outside the list or a null
        // photo leaves the tile as it was.
        if (holder instanceof PhotoViewHolder)
        {
            if (mPhotoList == null)
            {
                return;
            }

            // 第一项为示例列表，照片从第二项开始
            int index = position - 1;
            if (index < 0 || index >= mPhotoList.size())
            {
                return;
            }

            Photo photo = mPhotoList.get(index);
            if (null != photo)
            {
                ((PhotoViewHolder) holder).bindData(photo);
            }
        }
        else if (holder instanceof SampleListViewHolder)
        {
            // Without a sample list the row binds nothing and its nested grid keeps whatever it
            // already held.
            if (mSampleList != null)
            {
                ((SampleListViewHolder) holder).bindData(mSampleList);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // getItemViewType only returns the two view types checked below, so holder stays null only
        // for a type this adapter never produces.
        RecyclerView.ViewHolder holder = null;
        if (VIEW_TYPE_PHOTO == viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_5, parent, false);
            holder = new PhotoViewHolder(itemView);
        }
        else if (VIEW_TYPE_SAMPLE_LIST == viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_list, parent, false);
            holder = new SampleListViewHolder(itemView);
        }

        return holder;
    }

    public void setItemViewWidth(int width)
    {
        mItemViewWidth = width;
        notifyDataSetChanged();
    }

    public void setOnPhotoOrSampleClickListener(OnPhotoOrSampleClickListener listener)
    {
        mClickListener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach the adapter; null just clears it.
     */
    public void setPhotoList(List<Photo> photoList)
    {
        if (mPhotoList == null)
        {
            mPhotoList = new ArrayList<>();
        }
        mPhotoList.clear();
        if (photoList != null)
        {
            mPhotoList.addAll(photoList);
        }
        notifyDataSetChanged();
    }

    /**
     * Same copy-and-clear handling as setPhotoList; the paths become Photo objects only when the
     * sample row binds.
     */
    public void setSampleList(List<String> sampleList)
    {
        if (mSampleList == null)
        {
            mSampleList = new ArrayList<>();
        }
        mSampleList.clear();
        if (sampleList != null)
        {
            mSampleList.addAll(sampleList);
        }
        notifyDataSetChanged();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder
    {
        private CardView mCameraCardView;
        private CardView mPhotoCardView;
        private ImageView mPhotoImgView;
        private ImageView mSelectImgView;
        private TextView mImportTxtView;

        public PhotoViewHolder(@NonNull View itemView)
        {
            super(itemView);
            mCameraCardView = itemView.findViewById(R.id.cardv_camera);
            mPhotoCardView = itemView.findViewById(R.id.cardv_photo);

            mPhotoImgView = itemView.findViewById(R.id.imgv_preview);
            mSelectImgView = itemView.findViewById(R.id.imgv_select);
            mImportTxtView = itemView.findViewById(R.id.txt_import);

            mSelectImgView.setVisibility(View.GONE);
            mImportTxtView.setVisibility(View.GONE);
        }

        public void bindData(Photo photo)
        {
            if (photo == null)
            {
                return;
            }

            // 同步布局尺寸
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Tiles are square: the same value goes to width and height.
            int itemWidthHeight = mItemViewWidth > 0 ? mItemViewWidth : DEFAULT_ITEM_SIZE;
            layoutParams.width = itemWidthHeight;
            layoutParams.height = itemWidthHeight;
            itemView.setLayoutParams(layoutParams);

            // An id of -1 marks the camera entry, which shows the camera card instead of a photo.
            if (-1 == photo.getId()) // 处理相机
            {
                mCameraCardView.setVisibility(View.VISIBLE);
                mPhotoCardView.setVisibility(View.GONE);
            }
            else // 处理照片
            {
                mCameraCardView.setVisibility(View.GONE);
                mPhotoCardView.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(photo.getPath()))
                {
                    // Glide loads the file with center crop into the preview, replacing any
                    // earlier request on the same ImageView.
                    RequestOptions options = new RequestOptions();
                    Glide.with(itemView).load(photo.getPath()).apply(options.centerCrop()).into(mPhotoImgView);
                }
            }

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The listener is read at click time, so one set after binding still receives
                    // taps.
                    if (mClickListener != null)
                    {
                        mClickListener.onPhotoOrSampleItemClick(photo);
                    }
                }
            });
        }
    }

    /**
     * Hosts the nested sample grid and acts as its click listener, forwarding each tapped sample
     * Photo to the outer mClickListener.
     */
    class SampleListViewHolder extends RecyclerView.ViewHolder implements PhotoListAdapter.OnPhotoClickListener
    {
        private RecyclerView mPhotoListRecyView;
        private PhotoListAdapter mPhotoListAdapter;

        public SampleListViewHolder(@NonNull View itemView)
        {
            super(itemView);

            mPhotoListRecyView = itemView.findViewById(R.id.recyv_photo_list);
            // The nested grid is built once per holder, with four columns and a PhotoListAdapter
            // whose select view is turned off.
            mPhotoListRecyView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
            mPhotoListAdapter = new PhotoListAdapter();
            mPhotoListAdapter.setHasSelectView(false);
            mPhotoListAdapter.setOnPhotoClickListener(this);
            mPhotoListRecyView.setAdapter(mPhotoListAdapter);

            mPhotoListRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
            {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
                {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each sample gets 4dp on the left and right and 8dp below, with no space on
                    // top.
                    outRect.set(ScreenUtil.dp2px(4), ScreenUtil.dp2px(0), ScreenUtil.dp2px(4), ScreenUtil.dp2px(8));
                }
            });
        }

        private void bindData(List<String> sampleList)
        {
            if (sampleList == null || sampleList.isEmpty())
            {
                return;
            }

            // The width is passed on every bind, so a later setItemViewWidth on the outer adapter
            // reaches the nested one through the full rebind it triggers.
            mPhotoListAdapter.setItemViewWidth(mItemViewWidth);

            // Each path becomes a Photo whose id is derived from the path by sampleIDByUri,
            // keeping sample ids negative and away from the camera marker -1.
            List<Photo> photoList = new ArrayList<>();
            for (String imgPath : sampleList)
            {
                photoList.add(new Photo(sampleIDByUri(imgPath), imgPath));
            }
            mPhotoListAdapter.setPhotoList(photoList);
        }

        // 由路径字符生成负数示例ID
        private int sampleIDByUri(String imageSamplePath)
        {
            // Starts at -100 and subtracts each character code: "ab" gives -100 - 97 - 98 = -295,
            // and an empty or null path gives -100; as long as the sum fits in an int the result
            // is -100 or lower.
            int sampleID = -100;
            if (TextUtils.isEmpty(imageSamplePath))
            {
                return sampleID;
            }

            int length = imageSamplePath.length();

            for (int i = 0; i < length; i++)
            {
                sampleID = sampleID - imageSamplePath.charAt(i);
            }
            return sampleID;
        }

        /**
         * Called by the nested PhotoListAdapter when a sample is tapped.
         */
        @Override
        public void onPhotoItemClick(Photo photo)
        {
            if (mClickListener != null)
            {
                mClickListener.onPhotoOrSampleItemClick(photo);
            }
        }
    }

    /**
     * Receives either a photo tile's Photo, including the camera entry with id -1, or a sample
     * Photo built in bindData with its derived negative id.
     */
    public interface OnPhotoOrSampleClickListener
    {
        void onPhotoOrSampleItemClick(Photo photo);
    }
}
