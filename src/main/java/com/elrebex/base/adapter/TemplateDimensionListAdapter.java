/*
 * Shows template dimensions as square tiles. An entry whose templateCommonId is -2 is drawn as the
 * custom-size tile, and every other entry shows a cover image, a size label and a name. The caller
 * sets the tile width through setItemViewWidth, and it is applied again on every bind. A click on
 * a tile goes to onCustomDimensionSelect for the -2 entry and to onTemplateDimensionSelect with
 * the item otherwise. setDimensionList copies the caller's items into a list the adapter owns, so
 * later changes to the caller's list do not reach the adapter.
 */
package com.elrebex.base.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.model.DesignTemplateDimension;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class TemplateDimensionListAdapter extends RecyclerView.Adapter<TemplateDimensionListAdapter.ViewHolder> {
    public interface OnTemplateDimensionListener{
        void onTemplateDimensionSelect(DesignTemplateDimension dimension);
        void onCustomDimensionSelect();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mCustomDefineLayout;
        private LinearLayout mDimensionContentLayout;
        private ImageView mCoverImgView;
        private TextView mDimenTxtView;
        private TextView mNameTxtView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mCustomDefineLayout = itemView.findViewById(R.id.clayout_custom_define);
            mDimensionContentLayout = itemView.findViewById(R.id.llayout_dimension_content);
            mCoverImgView = itemView.findViewById(R.id.imgv_cover);
            mDimenTxtView = itemView.findViewById(R.id.txt_dimen_detail);
            mNameTxtView = itemView.findViewById(R.id.txt_name);
        }

        public void bindData(DesignTemplateDimension dimension) {
            if (null == dimension) {
                return;
            }

            // 自定义模板
            if (-2 == dimension.templateCommonId) {
                mCustomDefineLayout.setVisibility(View.VISIBLE);
                mDimensionContentLayout.setVisibility(View.GONE);

                ViewGroup.LayoutParams layoutParams = mCustomDefineLayout.getLayoutParams();
                // Width and height both use mItemViewWidth, so tiles stay square. Since this runs
                // on each bind, the notifyDataSetChanged in setItemViewWidth resizes tiles already
                // on screen.
                layoutParams.width = mItemViewWidth;
                layoutParams.height = mItemViewWidth;
                mCustomDefineLayout.setLayoutParams(layoutParams);
            } else {
                mCustomDefineLayout.setVisibility(View.GONE);
                mDimensionContentLayout.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams layoutParams = mCoverImgView.getLayoutParams();
                layoutParams.width = mItemViewWidth;
                layoutParams.height = mItemViewWidth;
                mCoverImgView.setLayoutParams(layoutParams);
                if (!TextUtils.isEmpty(dimension.imgUrl)) {
                    // 加载封面图片
                    Glide.with(itemView).load(dimension.imgUrl)
                            .placeholder(GlideOptions.placeHolder())
                            .into(mCoverImgView);
                } else {
                    // Clearing cancels any pending load and removes the old image, so a recycled
                    // holder does not keep another entry's cover.
                    Glide.with(itemView).clear(mCoverImgView);
                }

                String dimensionText = null;
                // 根据尺寸类型显示
                if (1 == dimension.sizeType) {
                    dimensionText = dimension.width + "x" + dimension.height + "px";
                } else if (2 == dimension.sizeType) {
                    dimensionText = dimension.mmWidth + "x" + dimension.mmHeight + "mm";
                }

                if (!TextUtils.isEmpty(dimensionText)) {
                    mDimenTxtView.setText(dimensionText);
                } else {
                    // Setting empty text explicitly clears text left over from a recycled holder.
                    mDimenTxtView.setText("");
                }

                if (!TextUtils.isEmpty(dimension.name)) {
                    mNameTxtView.setText(dimension.name);
                } else {
                    mNameTxtView.setText("");
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setting it after binding still works.
                    if (null == mTemplateDimensionListener) {
                        return;
                    }

                    if (-2 == dimension.templateCommonId) {
                        mTemplateDimensionListener.onCustomDimensionSelect();
                    } else {
                        mTemplateDimensionListener.onTemplateDimensionSelect(dimension);
                    }
                }
            });
        }
    }

    private OnTemplateDimensionListener mTemplateDimensionListener;
    private List<DesignTemplateDimension> mDimensionList;
    /**
     * In pixels, because it is written straight into LayoutParams.
     */
    private int mItemViewWidth = 0;

    @Override
    public int getItemCount() {
        return mDimensionList == null ? 0 : mDimensionList.size();
    }

    public void setDimensionList(List<DesignTemplateDimension> dimensionList) {
        // Copying into the adapter's own list keeps later changes to the caller's list from
        // affecting the adapter; a null argument leaves the list empty.
        if (null == mDimensionList) {
            mDimensionList = new ArrayList<>();
        }
        mDimensionList.clear();
        if (null != dimensionList) {
            mDimensionList.addAll(dimensionList);
        }

        notifyDataSetChanged();
    }

    public void setItemViewWidth(int itemWidth) {
        mItemViewWidth = itemWidth;
        // Rebinds every item so the new width reaches tiles already created.
        notifyDataSetChanged();
    }

    public void setOnTemplateDimensionListener(OnTemplateDimensionListener listener) {
        mTemplateDimensionListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_dimension, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (null == mDimensionList || position >= mDimensionList.size()) {
            return;
        }
        DesignTemplateDimension dimension = mDimensionList.get(position);
        if (null != dimension) {
            holder.bindData(dimension);
        }
    }
}
