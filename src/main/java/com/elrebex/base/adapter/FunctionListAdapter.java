/*
 * Shows a list of FunctionContent entries as items inflated from item_function, each with a name,
 * an icon from a drawable resource id and a hot marker shown or hidden per entry. The owner
 * supplies data with setFunctionList, can force a fixed item width with setItemViewWidth, and
 * registers an OnFunctionClickListener; both data and width setters trigger a full rebind.
 * onBindViewHolder hands the entry at the position to the ViewHolder, whose bindData applies the
 * width, text, icon and a click handler that drops taps closer than one second to the previous
 * one.
 */
package com.elrebex.base.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.model.FunctionContent;

import java.util.List;

/**
 * 功能列表适配器
 */
public class FunctionListAdapter extends RecyclerView.Adapter<FunctionListAdapter.ViewHolder>
{
    /**
     * Item width in pixels forced onto every bound item; 0 or any negative value leaves the width
     * from the layout untouched.
     */
    private int mItemViewWidth = 0;
    private List<FunctionContent> mFunctionList;

    private OnFunctionClickListener mFunctionClickListener;

    @Override
    public int getItemCount()
    {
        return mFunctionList == null ? 0 : mFunctionList.size();
    }

    /**
     * Stores the caller's list itself rather than a copy, so later edits to it show only after
     * another notify call; null shows no items.
     */
    public void setFunctionList(List<FunctionContent> functionList)
    {
        mFunctionList = functionList;
        notifyDataSetChanged();
    }

    public void setItemViewWidth(int width)
    {
        mItemViewWidth = width;
        // Rebinds all items because the width is applied only inside bindData.
        notifyDataSetChanged();
    }

    public void setOnFunctionClickListener(OnFunctionClickListener listener)
    {
        mFunctionClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        // Skips binding when there is no list or the position lies beyond its size; a null entry
        // is skipped too, so the holder keeps what it showed before.
        if (mFunctionList == null || position >= mFunctionList.size())
        {
            return;
        }

        FunctionContent functionContent = mFunctionList.get(position);
        if (null != functionContent)
        {
            holder.bindData(functionContent);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflating against the parent with attachToRoot false gives the item the layout's own
        // LayoutParams, which bindData edits when a fixed width is set.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_function, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView mIconImgView;
        private ImageView mHotImgView;
        private TextView mNameTxtView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            mIconImgView = itemView.findViewById(R.id.imgv_icon);
            mHotImgView = itemView.findViewById(R.id.imgv_hot);
            mNameTxtView = itemView.findViewById(R.id.txt_name);
        }

        /**
         * Time of the last tap on this holder's view, kept per holder rather than per entry, so
         * after recycling the one-second window carries over to the newly bound entry.
         */
        private long mItemViewLastClickTime;

        public void bindData(FunctionContent functionData)
        {
            if (functionData == null)
            {
                return;
            }

            // 同步布局宽高
            if (mItemViewWidth > 0)
            {
                // Reuses the existing LayoutParams object and reassigns it so the width change
                // triggers a new layout pass.
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = mItemViewWidth;
                itemView.setLayoutParams(layoutParams);
            }

            // 设置名称
            if (!TextUtils.isEmpty(functionData.name))
            {
                mNameTxtView.setText(functionData.name);
            }

            // 设置是否热门
            mHotImgView.setVisibility(functionData.isHot ? View.VISIBLE : View.GONE);

            // 设置图标
            Drawable drawable = ResourcesCompat.getDrawable(itemView.getResources(), functionData.iconResId, null);
            if (drawable != null)
            {
                mIconImgView.setImageDrawable(drawable);
            }

            // 点击事件，1秒内的重复点击忽略
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The timestamp updates on every tap, including ignored ones, so a steady
                    // stream of taps under one second apart never reaches the listener; the first
                    // tap compares against 0 and always passes.
                    long curTime = System.currentTimeMillis();
                    float interval = curTime - mItemViewLastClickTime;
                    mItemViewLastClickTime = curTime;
                    if (interval < 1000)
                    {
                        return;
                    }

                    if (mFunctionClickListener != null)
                    {
                        mFunctionClickListener.onFunctionItemClick(functionData);
                    }
                }
            });
        }
    }

    /**
     * Receives the FunctionContent of a tapped item once the one-second repeat filter has let the
     * tap through.
     */
    public interface OnFunctionClickListener
    {
        /**
         * 点击
         *
         * @param functionData
         */
        void onFunctionItemClick(FunctionContent functionData);
    }
}
