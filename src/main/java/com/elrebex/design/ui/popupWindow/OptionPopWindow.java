/*
 * Bottom popup that lists text options, configured through Builder. initView fills a vertical
 * container with one TextView per PopItem, a 1px separator before every item after the first, and
 * optionally a 10dp gray spacer followed by a cancel row. An item click reports the window, title,
 * index and the window-level tag to OptionSelectListener without dismissing; the cancel row
 * dismisses first and then calls onCancleItemClick. Each separator is tagged with the TextView it
 * precedes, which lets hideItemByTag and showItemByTag toggle an item and its separator together.
 */
package com.elrebex.design.ui.popupWindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrebex.design.R;
import com.elrebex.design.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项弹窗
 */
public class OptionPopWindow extends BaseBottomPopupWindow {

    private List<PopItem> mItems;
    private OptionSelectListener mListener;
    private String mCancelTxt;
    private int mTextColor;
    private boolean mNeedCancelText;
    /**
     * Caller-supplied value passed back with every item click; it is set through setTag, not
     * through the builder.
     */
    private Object mTag;
    private LinearLayout mContainer;

    private OptionPopWindow(Builder builder) {
        super(builder.mActivity);
        mItems = builder.mItems;
        mListener = builder.mListener;
        mCancelTxt = builder.mCancelTxt;
        mTextColor = builder.mTextColor;
        mNeedCancelText = builder.mNeedCancelText;
        // The base constructor already ran initView with these fields at their defaults (no items
        // and no cancel row); this second call rebuilds the content view from the builder's
        // values.
        initView();
    }

    @Override
    public void initView() {
        View view = View.inflate(mContext, R.layout.layout_option_pop_window, null);
        mContainer = view.findViewById(R.id.ll_pop_container);
        View line = null;
        // Example with items A, B and C: the container gets A, line, B, line, C, and the line
        // before B is tagged with B's view.
        if (mItems != null && mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                if (i != 0) {
                    line = new View(mContext);
                    line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    line.setBackgroundColor(mContext.getResources().getColor(R.color.line_color));
                }
                final PopItem item = mItems.get(i);
                // Captured on each iteration so that each listener reports its own position in
                // mItems.
                final int index = i;
                TextView optionView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.include_option_window_item, mContainer, false);
                optionView.setText(item.title);
                // The item's own tag goes on the TextView so that findViewWithTag can locate the
                // row later.
                optionView.setTag(item.tag);
                optionView.setTextColor(mTextColor);
                optionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick(OptionPopWindow.this, item.title, index, mTag);
                        }

                    }
                });
                if (line != null) {
                    line.setTag(optionView);
                    mContainer.addView(line);
                }
                mContainer.addView(optionView);
            }
        }
        if (mNeedCancelText) {
            line = new View(mContext);
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(10)));
            line.setBackgroundColor(Color.parseColor("#e6e6e6"));
            mContainer.addView(line);

            TextView cancelView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.include_option_window_item, mContainer, false);
            // A null cancel text falls back to the R.string.cancel resource.
            cancelView.setText(mCancelTxt == null ? mContext.getResources().getString(R.string.cancel) : mCancelTxt);
            cancelView.setTextColor(mTextColor);
            mContainer.addView(cancelView);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onCancleItemClick();
                    }
                }
            });
        }

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.Animation_Design_BottomSheetDialog);
        Drawable rootBg = mContext.getResources().getDrawable(R.drawable.bg_bottom_window_common);
        setBackgroundDrawable(rootBg);
    }

    public static final class Builder {
        private List<PopItem> mItems;
        private OptionSelectListener mListener;
        private String mCancelTxt;
        private int mTextColor;
        /**
         * Defaults: the cancel row is shown and the text colour is #333333 unless a setter changes
         * them.
         */
        private boolean mNeedCancelText = true;
        private Activity mActivity;


        public Builder(Activity activity) {
            mActivity = activity;
            mTextColor = Color.parseColor("#333333");
        }

        /**
         * A null title becomes an empty string. The list is created on the first add, so calling
         * build() with no add leaves mItems null and initView adds no option rows.
         */
        public Builder addItems(String item) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            PopItem popItem = new PopItem();
            popItem.title = item == null ? "" : item;
            mItems.add(popItem);
            return this;
        }

        public Builder addItems(String item, Object tag) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            PopItem popItem = new PopItem();
            popItem.title = item == null ? "" : item;
            popItem.tag = tag;
            mItems.add(popItem);
            return this;
        }

        public Builder setOptionSelectListener(OptionSelectListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setCancelTxt(String cancelTxt) {
            mCancelTxt = cancelTxt;
            return this;
        }

        public Builder setTextColor(int color) {
            mTextColor = color;
            return this;
        }

        public Builder needCancelText(boolean need) {
            mNeedCancelText = need;
            return this;
        }


        public OptionPopWindow build() {
            return new OptionPopWindow(this);
        }
    }

    /**
     * 根据tag来匹配去隐藏item
     */
    public void hideItemByTag(Object tag) {
        // findViewWithTag compares tags with equals, so the first matching row is hidden along
        // with the separator tagged with that row. The first item has no separator, so only the
        // item itself is hidden.
        if (tag == null) {
            return;
        }
        View view = mContainer.findViewWithTag(tag);
        if (view != null) {
            View line = mContainer.findViewWithTag(view);
            if (line != null) {
                line.setVisibility(View.GONE);
            }
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 根据tag来匹配去显示item
     */
    public void showItemByTag(Object tag) {
        if (tag == null) {
            return;
        }
        // Reverse of hideItemByTag: it sets the matching row and its separator back to VISIBLE.
        View view = mContainer.findViewWithTag(tag);
        if (view != null) {
            View line = mContainer.findViewWithTag(view);
            if (line != null) {
                line.setVisibility(View.VISIBLE);
            }
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * title is shown in the row and reported on click; tag, when given through addItems(String,
     * Object), marks the row for lookup by tag.
     */
    public static class PopItem {
        public String title;
        private Object tag;
    }

    /**
     * onItemClick receives the window itself, so the caller can dismiss it after handling the
     * choice.
     */
    public interface OptionSelectListener {
        void onItemClick(OptionPopWindow dialog, String title, int index, Object tag);

        void onCancleItemClick();

        void onDismissWindow();
    }

    public void setTag(Object tag) {
        mTag = tag;
    }


}
