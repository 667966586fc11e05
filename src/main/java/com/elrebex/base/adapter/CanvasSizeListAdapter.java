/*
 * Binds a list of DesignTemplateDimension entries into RecyclerView rows, each with a preview box
 * and a label, and tracks one highlighted row. setDimensionList copies the caller's entries into
 * an adapter-owned list and redraws every row. setSelectedPosition, or a tap on a row, moves
 * mPositionSelected, and onBindViewHolder turns that index into the row's selected view state.
 * Each preview is either a built-in drawable picked by a special templateCommonId or an image
 * loaded with Glide. The preview box is always 69dp tall, and its width is scaled by the entry's
 * aspect ratio only for loaded images.
 */
package com.elrebex.base.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.DesignTemplateDimension;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CanvasSizeListAdapter extends RecyclerView.Adapter<CanvasSizeListAdapter.ViewHolder>
{

    /**
     * Adapter-owned copy of the entries; it stays null until the first non-null setDimensionList
     * call, so every reader checks for null first.
     */
    private List<DesignTemplateDimension> mDimensionList;
    /**
     * Index of the highlighted row; it starts at 0, so the first row shows as selected before
     * anything sets it.
     */
    private int mPositionSelected;

    @Override
    public int getItemCount()
    {
        return null == mDimensionList ? 0 : mDimensionList.size();
    }

    /**
     * Returns the adapter's own list object, so edits made through it reach the rows without any
     * notify call.
     */
    public List<DesignTemplateDimension> getmDimensionList()
    {
        return mDimensionList;
    }

    /**
     * A null argument is ignored and keeps the current rows, while an empty list clears them; the
     * contents are copied, so later edits to the argument do not reach the adapter.
     */
    public void setDimensionList(List<DesignTemplateDimension> dimensionList)
    {
        if (null == dimensionList)
        {
            return;
        }

        if (null == mDimensionList)
        {
            mDimensionList = new ArrayList<>();
        }

        mDimensionList.clear();
        mDimensionList.addAll(dimensionList);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position)
    {
        // Out-of-range positions, or a call before any data is set, leave the selection untouched.
        if (null == mDimensionList || position < 0 || position >= mDimensionList.size())
        {
            return;
        }

        int lastPosition = mPositionSelected;
        mPositionSelected = position;
        // Both the old and the new row are rebound so the old one drops its selected state; when
        // the two are equal the same row is simply refreshed twice.
        notifyItemChanged(lastPosition);
        notifyItemChanged(mPositionSelected);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        // The size check skips binding for a position that no longer exists in the list.
        if (mDimensionList != null && position < mDimensionList.size())
        {
            DesignTemplateDimension dimentsion = mDimensionList.get(position);
            // A null entry keeps whatever the recycled row showed last, but its selected state is
            // still updated below.
            if (dimentsion != null)
            {
                holder.bindData(dimentsion);
            }

            if (position == mPositionSelected)
            {
                holder.itemView.setSelected(true);
            }
            else
            {
                holder.itemView.setSelected(false);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_canvas_size, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView mCoverImgView;
        private TextView mDimenTxtView;
        private LinearLayout cvImage;

        public ViewHolder(View itemView)
        {
            super(itemView);
            mCoverImgView = (ImageView) itemView.findViewById(R.id.ivPreview);
            mDimenTxtView = (TextView) itemView.findViewById(R.id.tvSizeName);
            cvImage = (LinearLayout) itemView.findViewById(R.id.cvImage);
        }

        public void bindData(DesignTemplateDimension dimension)
        {
            // Aspect ratio of the preview box; it stays 1.0, a square, for every built-in entry
            // and is replaced only for loaded images.
            float radio = 1.0f;
            if (dimension == null)
            {
                mCoverImgView.setBackgroundResource(R.drawable.ic_transparent);
                return;
            }

            long id = dimension.templateCommonId;
            // Cancels any Glide load still pending on this recycled view, so a late image from an
            // earlier entry cannot overwrite the drawable set below.
            Glide.with(itemView).clear(mCoverImgView);
            // Ids 0 through -9 each pick a built-in icon and label; any other id is treated as a
            // template with its own size, image and name.
            if (0 == id)
            {
                mCoverImgView.setImageResource(R.drawable.ic_photo2);
                mDimenTxtView.setText(R.string.current_size);
            }
            else if (-1 == id)
            {
                mCoverImgView.setImageResource(R.drawable.ic_photo2);
                mDimenTxtView.setText(R.string.original_image_ratio);
            }
            else if (-2 == id)
            {
                mCoverImgView.setImageResource(R.drawable.ic_boundfree);
                mDimenTxtView.setText(R.string.custom);
            }
            else if (-3 == id)
            {
                mCoverImgView.setImageResource(R.drawable.ic_square);
                mDimenTxtView.setText(R.string.ratio_square);
            }
            else if (-4 == id)
            {
                mCoverImgView.setImageResource(R.drawable.ic_crop_ratio_3x2);
                mDimenTxtView.setText("3:2");
            }
            else if (-5 == id)
            {
                mCoverImgView.setImageResource(R.drawable.ic_crop_ratio_2x3);
                mDimenTxtView.setText("2:3");
            }
            else if (-6 == id)
            {
                mCoverImgView.setImageResource(R.drawable.ic_crop_ratio_4x3);
                mDimenTxtView.setText("4:3");
            }
            else if (-7 == id)
            {
                mCoverImgView.setImageResource(R.drawable.ic_crop_ratio_3x4);
                mDimenTxtView.setText("3:4");
            }
            else if (-8 == id)
            {
                mCoverImgView.setImageResource(R.drawable.ic_crop_ratio_16x9);
                mDimenTxtView.setText("16:9");
            }
            else if (-9 == id)
            {
                mCoverImgView.setImageResource(R.drawable.ic_crop_ratio_9x16);
                mDimenTxtView.setText("9:16");
            }
            else
            {
                // Width divided by height: 1080 by 1920 gives 0.5625. A zero height gives infinity
                // or NaN in float division rather than an exception.
                radio = (float) dimension.width / dimension.height;
                // The placeholder fills the box with a flat color until the image arrives.
                Glide.with(itemView)
                        .load(dimension.imgUrl)
                        .placeholder(new ColorDrawable(ConvertUtil.convertColorToInt("#E6E6E6")))
                        .into(mCoverImgView);

                mDimenTxtView.setText(dimension.name);
            }

            ViewGroup.LayoutParams params = cvImage.getLayoutParams();
            // The height is fixed and the width follows the ratio; if 69dp is 207px and the ratio
            // is 0.5625, the width becomes 116px after truncation.
            params.height = ScreenUtil.dp2px(69);
            params.width = (int) (params.height * radio);
            cvImage.setLayoutParams(params);

            // A new listener replaces the old one on every bind, and it reads the holder's layout
            // position at tap time rather than the position it was bound at.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int position = getLayoutPosition();
                    if (position != RecyclerView.NO_POSITION)
                    {
                        // Rows rebind on a later layout pass, so the index assigned next is
                        // already in place by the time they are redrawn.
                        notifyDataSetChanged();
                        mPositionSelected = position;
                    }
                }
            });
        }
    }
}
