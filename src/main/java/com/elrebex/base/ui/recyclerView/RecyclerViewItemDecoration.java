/*
 * Adds fixed spacing around every item of a RecyclerView, with the same offsets for each one.
 */
package com.elrebex.base.ui.recyclerView;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces items: every item gets the same left, top, right and bottom offsets, in px.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration
{
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    /**
     * Leaves all four offsets at 0, so items get no spacing until left or right is set.
     */
    public RecyclerViewItemDecoration()
    {
    }

    public RecyclerViewItemDecoration(int left, int top, int right, int bottom)
    {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    /**
     * Returns this so calls can chain, as in new RecyclerViewItemDecoration().left(8).right(8).
     */
    public RecyclerViewItemDecoration left(int left)
    {
        mLeft = left;
        return this;
    }

    public RecyclerViewItemDecoration right(int right)
    {
        mRight = right;
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        // Applied to every item alike, so two neighbours in a horizontal list are separated by
        // right plus left.
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
