// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), which no registry serves: a horizontal RecyclerView that snaps one item to its centre, scales the others and reports the current item.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {
    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private final List<OnItemChangedListener<ViewHolder>> mListeners = new ArrayList<>();
    private ScaleTransformer mTransformer;
    private int mOffscreenItems;
    private int mCurrentItem = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library, which places and snaps items with its own layout manager, this stub
        // uses a plain horizontal LinearLayoutManager with a PagerSnapHelper. Here
        // setOffscreenItems only widens the extra layout space by that many widths of the first
        // child.
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            protected void calculateExtraLayoutSpace(State state, int[] extraLayoutSpace) {
                View first = getChildAt(0);
                int extra = first == null ? 0 : first.getWidth() * mOffscreenItems;
                extraLayoutSpace[0] = extra;
                extraLayoutSpace[1] = extra;
            }
        });
        mSnapHelper.attachToRecyclerView(this);
        // the first and the last item get room to reach the centre
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position != 0 && position != state.getItemCount() - 1) {
                    return;
                }
                int width = view.getLayoutParams().width;
                if (width <= 0) {
                    view.measure(MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(parent.getHeight(), MeasureSpec.AT_MOST));
                    width = view.getMeasuredWidth();
                }
                int inset = Math.max(0, (parent.getWidth() - width) / 2);
                if (position == 0) {
                    outRect.left = inset;
                }
                if (position == state.getItemCount() - 1) {
                    outRect.right = inset;
                }
            }
        });
    }

    /**
     * This stub accepts only a ScaleTransformer, whereas the library takes any
     * DiscreteScrollItemTransformer.
     */
    public void setItemTransformer(ScaleTransformer transformer) {
        mTransformer = transformer;
        transformItems();
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setOffscreenItems(int items) {
        mOffscreenItems = items;
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        mListeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    /** Puts the item at the centre. */
    @Override
    public void scrollToPosition(int position) {
        View child = getChildAt(0);
        int offset = child == null ? 0 : (getWidth() - child.getWidth()) / 2;
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        transformItems();
        updateCurrentItem();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            updateCurrentItem();
        }
    }

    private void transformItems() {
        if (mTransformer == null) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            mTransformer.transformItem(child, child.getWidth() == 0 ? 0 : (childCentre - centre) / child.getWidth());
        }
    }

    private void updateCurrentItem() {
        View snapView = mSnapHelper.findSnapView(getLayoutManager());
        int position = snapView == null ? NO_POSITION : getChildAdapterPosition(snapView);
        if (position != NO_POSITION && position != mCurrentItem) {
            mCurrentItem = position;
            ViewHolder holder = getChildViewHolder(snapView);
            for (OnItemChangedListener<ViewHolder> listener : mListeners) {
                listener.onCurrentItemChanged(holder, position);
            }
        }
    }
}
