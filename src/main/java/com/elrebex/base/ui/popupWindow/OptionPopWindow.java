/*
 * Bottom sheet of text options configured through Builder: each added item becomes a row in a
 * vertical container, with thin separators between rows and an optional cancel row at the end. The
 * constructor copies the builder's settings and then calls initView, which creates the rows from
 * that item list. Row taps report the title, list position and window-level tag to
 * OptionSelectListener. Item tags only serve to find rows for hideItemByTag and showItemByTag.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.elrebex.base.R;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class OptionPopWindow extends BaseBottomPopupWindow {
    private OptionSelectListener mListener;
    private LinearLayout mContainer;
    private int mTextColor;
    private List<PopItem> mItems;
    private String mCancelTxt;
    private boolean mNeedCancelText;
    /**
     * Window-level tag set through setTag and passed with every item click; separate from each
     * item's own tag.
     */
    private Object mTag;

    @Override
    public void initView() {
        View contentView = View.inflate(mContext, R.layout.layout_option_pop_window, null);
        mContainer = contentView.findViewById(R.id.ll_pop_container);
        if (mItems != null && mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                final int index = i;
                View splitLine = null;
                // Every row after the first gets a 1px separator placed above it.
                if (index != 0) {
                    splitLine = new View(mContext);
                    splitLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    splitLine.setBackgroundColor(mContext.getResources().getColor(R.color.line_color));
                }
                final PopItem item = mItems.get(index);
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.include_option_window_item, mContainer, false);
                tv.setText(item.title);
                // The item's tag, null unless the item came from addItems(title, tag), lets
                // hideItemByTag and showItemByTag find this row.
                tv.setTag(item.tag);
                tv.setTextColor(mTextColor);
                // A drawable resource of 0 means none; otherwise bounds are set from the given
                // width and height in pixels, which setCompoundDrawables needs because it draws
                // with the drawable's own bounds.
                if (item.rightDrawableRes != 0) {
                    Drawable drawable = mContext.getResources().getDrawable(item.rightDrawableRes);
                    drawable.setBounds(0, 0, item.drawableWidth, item.drawableHeight);
                    tv.setCompoundDrawables(null, null, drawable, null);
                }
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // The index is the item's position in the builder list, fixed when the
                            // row is built, so hiding other rows does not shift it.
                            mListener.onItemClick(OptionPopWindow.this, item.title, index, mTag);
                        }
                    }
                });
                if (splitLine != null) {
                    // The separator is tagged with the row view itself, so findViewWithTag(row)
                    // later finds the line above that row.
                    splitLine.setTag(tv);
                    mContainer.addView(splitLine);
                }
                mContainer.addView(tv);
            }
        }

        // Cancel row: a 10dp grey gap, then a row whose text falls back to the cancel string
        // resource when none was given; tapping it dismisses the window before notifying the
        // listener.
        if (mNeedCancelText) {
            View cancelSplitLine = new View(mContext);
            cancelSplitLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(10)));
            cancelSplitLine.setBackgroundColor(ConvertUtil.convertColorToInt("#e6e6e6"));
            mContainer.addView(cancelSplitLine);

            TextView cancelTv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.include_option_window_item, mContainer, false);
            cancelTv.setText(mCancelTxt == null ? mContext.getResources().getString(R.string.cancel) : mCancelTxt);
            cancelTv.setTextColor(mTextColor);
            mContainer.addView(cancelTv);
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onCancleItemClick();
                    }
                }
            });
        }
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // Focusable but not closed by touches outside it, with the bottom sheet animation and the
        // common background applied.
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.Animation_Design_BottomSheetDialog);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_bottom_window_common));
    }

    /**
     * Holder for one option; width and height only matter when rightDrawableRes is non-zero.
     */
    public static class PopItem {
        public String title;
        public int drawableWidth;
        public int drawableHeight;
        @DrawableRes
        public int rightDrawableRes;
        private Object tag;
    }

    private OptionPopWindow(Builder builder) {
        super(builder.mContext);
        mItems = builder.mItems;
        mListener = builder.mListener;
        mCancelTxt = builder.mCancelTxt;
        mTextColor = builder.mTextColor;
        mNeedCancelText = builder.mNeedCancelText;
        initView();
    }

    /**
     * The stored tag is read at click time, so a change also applies to rows built earlier.
     */
    public void setTag(Object tag) {
        this.mTag = tag;
    }

    /**
     * Hides the row whose tag equals the given one, plus the separator above it if that row has
     * one (the first row has none); a null tag returns without changes.
     */
    public void hideItemByTag(Object tag) {
        if(tag==null){
            return;
        }
        // If several rows share the tag, only the first one found is affected.
        View hideView = mContainer.findViewWithTag(tag);
        if(hideView!=null){
            View splitLineView = mContainer.findViewWithTag(hideView);
            if(splitLineView!=null){
                splitLineView.setVisibility(View.GONE);
            }
            hideView.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of hideItemByTag: makes the row and its separator visible again.
     */
    public void showItemByTag(Object tag){
        if(tag==null){
            return;
        }
        View showView = mContainer.findViewWithTag(tag);
        if(showView!=null){
            View splitLineView = mContainer.findViewWithTag(showView);
            if(splitLineView!=null){
                splitLineView.setVisibility(View.VISIBLE);
            }
            showView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects the window settings; the text color starts as #333333 and the cancel row is on by
     * default.
     */
    public static final class Builder {
        private Context mContext;
        private List<PopItem> mItems;
        private int mTextColor;
        private OptionSelectListener mListener;
        private boolean mNeedCancelText = true;
        private String mCancelTxt;

        public Builder(Context context) {
            mContext = context;
            mTextColor = ConvertUtil.convertColorToInt("#333333");
        }

        /**
         * Each addItems overload creates the list on first use and appends in call order, which
         * becomes the row order; a null title becomes an empty string.
         */
        public Builder addItems(String title, @DrawableRes int drawableRes, int drawableWidth, int drawableHeight) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            PopItem item = new PopItem();
            item.title = title == null ? "" : title;
            item.rightDrawableRes = drawableRes;
            item.drawableWidth = drawableWidth;
            item.drawableHeight = drawableHeight;
            mItems.add(item);
            return this;
        }

        public Builder addItems(String title) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            PopItem item = new PopItem();
            item.title = title == null ? "" : title;
            mItems.add(item);
            return this;
        }
        /**
         * Only this overload sets an item tag, which is needed for hiding and showing rows by tag.
         */
        public Builder addItems(String title,Object tag) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            PopItem item = new PopItem();
            item.title = title == null ? "" : title;
            item.tag = tag;
            mItems.add(item);
            return this;
        }

        public Builder setTextColor(int textColor) {
            mTextColor = textColor;
            return this;
        }

        public Builder needCancelText(boolean need) {
            mNeedCancelText = need;
            return this;
        }

        public Builder setCancelTxt(String cancelTxt) {
            mCancelTxt = cancelTxt;
            return this;
        }

        public Builder setOptionSelectListener(OptionSelectListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Each call makes a new window whose rows come from the current item list.
         */
        public OptionPopWindow build() {
            return new OptionPopWindow(this);
        }
    }

    /**
     * onItemClick receives the window, the item title, its index and the window-level tag, not the
     * item's own tag.
     */
    public interface OptionSelectListener {
        void onCancleItemClick();

        void onItemClick(OptionPopWindow window, String item, int index, Object tag);

        void onDismissWindow();
    }
}
