/*
 * Shows color swatches built from hex strings, Integer lists or an int array, where the value
 * PALETTE_COLOR marks a palette entry, and reports taps to an OnColorSelectListener. Rows are made
 * square by taking the first measured item width as a height that is cached in mHeight and reused
 * by later rows. setColorSelected maps a color value back to its row and falls back to the palette
 * row when no slot matches. The selected row is drawn inset by 4dp of padding. replaceColor
 * overwrites one slot in place and rebinds that row.
 */
package com.elrebex.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;

import java.util.List;

public class ColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Sentinel stored in mColorArray for a palette entry; any entry whose int value equals 100 is
     * drawn and matched as the palette.
     */
    public static final int PALETTE_COLOR = 100;

    private Context mContext;
    private int[] mColorArray;

    /**
     * -1 means no row is selected, so no row gets the inset.
     */
    private int mPositionSelected = -1;
    /**
     * Index of a palette entry, or -1 when there is none; setColorSelected uses it as its fallback
     * selection.
     */
    private int mPaletePosition = -1;

    private OnColorSelectListener mListener;
    /**
     * Square side in pixels, taken from the first laid-out item; it stays 0 until that item has
     * been measured.
     */
    private int mHeight = 0;

    public class ColorHolder extends RecyclerView.ViewHolder
    {
        public CardView cardView;
        public View bgView;
        public ImageView imageView;

        public ColorHolder(View itemView)
        {
            super(itemView);
            bgView = itemView.findViewById(R.id.bgView);
            cardView = (CardView) itemView.findViewById(R.id.viewColor);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Without a listener a tap does nothing, and the selection does not move
                    // either.
                    if (mListener == null)
                    {
                        return;
                    }

                    int position = getLayoutPosition();
                    if (position != RecyclerView.NO_POSITION)
                    {
                        // 超出范围的颜色
                        boolean outOfRange = (position > mColorArray.length);
                        mListener.selectColor(getArrayColor(position), outOfRange);
                        // The redraw is only queued, so the index stored next is already set when
                        // the rows rebind on a later layout pass.
                        notifyDataSetChanged();
                        mPositionSelected = position;
                    }
                }
            });
        }
    }

    /**
     * Bounds-checked read: any index outside 0 to getItemCount() - 1 yields 0 instead of throwing.
     */
    private int getArrayColor(int index)
    {
        if (index >= 0 && index < getItemCount())
        {
            return mColorArray[index];
        }
        return 0;
    }

    public int getColor(int index)
    {
        return getArrayColor(index);
    }

    public ColorListAdapter(Context context, String[] colors)
    {
        mContext = context;
        // A null or empty array leaves mColorArray null, so the adapter reports zero items.
        if (colors != null && colors.length > 0)
        {
            mColorArray = new int[colors.length];
            for (int i = 0; i < colors.length; i++)
            {
                // The literal PALETTE becomes the sentinel; if it appears several times,
                // mPaletePosition ends on the last one.
                if (TextUtils.equals(colors[i], "PALETTE"))
                {
                    mColorArray[i] = PALETTE_COLOR;
                    mPaletePosition = i;
                }
                else
                {
                    // Every other entry is parsed by ConvertUtil as a color string.
                    mColorArray[i] = ConvertUtil.convertColorToInt(colors[i]);
                }
            }
        }
    }

    public ColorListAdapter(Context context, List<Integer> colors)
    {
        mContext = context;
        if (colors != null && colors.size() > 0)
        {
            mColorArray = new int[colors.size()];
            for (int i = 0; i < colors.size(); i++)
            {
                // Each value is unboxed as it stands, so a null element throws a
                // NullPointerException here.
                mColorArray[i] = colors.get(i);
                // Unlike the int[] constructor, this loop does not stop at the first match, so the
                // last palette entry wins.
                if (PALETTE_COLOR == colors.get(i))
                {
                    mPaletePosition = i;
                }
            }
        }
    }

    public ColorListAdapter(Context context, int[] colors)
    {
        mContext = context;
        // The caller's array is kept by reference, so replaceColor writes into it; a null array
        // throws in the loop below.
        mColorArray = colors;
        for (int i = 0; i < colors.length; i++)
        {
            // Stops at the first sentinel, so the earliest palette entry wins here.
            if (PALETTE_COLOR == colors[i])
            {
                mPaletePosition = i;
                break;
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return mColorArray == null ? 0 : mColorArray.length;
    }

    public int getItemHeight()
    {
        return mHeight;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_color_list, parent, false);
        // Once a height is cached, every new row takes it directly.
        if (mHeight != 0)
        {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = mHeight;
            itemView.setLayoutParams(params);
        }
        else
        {
            // The first rows are created before any width is known, so after layout each sets its
            // height to its measured width, making it square, and stores that size for later rows.
            itemView.post(() ->
            {
                int height = itemView.getWidth();
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = height;

                itemView.setLayoutParams(params);

                mHeight = height;
            });
        }
        return new ColorHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ColorHolder colorHolder = (ColorHolder) holder;
        if (mColorArray != null && position < getItemCount())
        {
            int color = getArrayColor(position);
            // The palette entry shows its icon on white with no extra background.
            if (PALETTE_COLOR == color)
            {
                colorHolder.cardView.setCardBackgroundColor(ConvertUtil.convertColorToInt("#ffffff"));
                colorHolder.imageView.setImageResource(R.drawable.ic_palette);
                colorHolder.bgView.setBackground(null);
            }
            else
            {
                // A fully transparent color shows a transparency icon instead of an invisible
                // swatch.
                if (color == ConvertUtil.convertColorToInt("#00000000"))
                {
                    colorHolder.cardView.setCardBackgroundColor(ConvertUtil.convertColorToInt("#ffffff"));
                    colorHolder.imageView.setImageResource(R.drawable.ic_transparent);
                    colorHolder.bgView.setBackground(null);
                }
                else
                {
                    colorHolder.cardView.setCardBackgroundColor(getArrayColor(position));
                    colorHolder.imageView.setImageDrawable(null);
                    // Pure black gets its own background drawable; all other colors clear it,
                    // since rows are recycled.
                    if (getArrayColor(position) == ConvertUtil.convertColorToInt("#000000"))
                    {
                        colorHolder.bgView.setBackgroundResource(R.drawable.bg_black_color_item_shape);
                    }
                    else
                    {
                        colorHolder.bgView.setBackground(null);
                    }
                }
            }

            // 设置选中的颜色
            if (position == mPositionSelected)
            {
                // The selected swatch sits inside 4dp of padding on every side; the other rows are
                // reset to zero because views are reused.
                int inset = ScreenUtil.dp2px(4);
                holder.itemView.setPadding(inset, inset, inset, inset);
                holder.itemView.setSelected(true);
            }
            else
            {
                holder.itemView.setPadding(0, 0, 0, 0);
                holder.itemView.setSelected(false);
            }
        }
    }

    public void setColorSelected(int color)
    {
        // Starts from the palette index, so a color found in no slot selects the palette row, or
        // nothing when there is no palette (-1).
        mPositionSelected = mPaletePosition;
        for (int i = 0; i < getItemCount(); i++)
        {
            // With duplicate colors the first matching slot wins.
            if (getArrayColor(i) == color)
            {
                mPositionSelected = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setOnColorSelectListener(OnColorSelectListener listener)
    {
        this.mListener = listener;
    }

    /**
     * No bounds check: an index outside the array throws, and the selection index is left
     * unchanged.
     */
    public void replaceColor(int index, int color)
    {
        mColorArray[index] = color;
        notifyItemChanged(index);
    }

    public interface OnColorSelectListener
    {
        /**
         * Receives the tapped slot's stored value, which is PALETTE_COLOR for the palette entry.
         */
        void selectColor(int color, boolean outOfRange);
    }
}
