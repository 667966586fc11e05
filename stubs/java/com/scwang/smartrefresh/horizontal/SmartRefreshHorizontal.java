// Stand-in for SmartRefreshHorizontal (com.scwang.smartrefresh.horizontal), which no registry serves: a SmartRefreshLayout for a
// horizontal list, which loads more when the list is scrolled to its right end.
package com.scwang.smartrefresh.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

/** The vertical pulls of SmartRefreshLayout stay off; its load-more listener is called from the list's scrolling. */
public class SmartRefreshHorizontal extends SmartRefreshLayout {
    private boolean mLoadMoreEnabled = true;
    private boolean mLoading;
    private RecyclerView mList;

    public SmartRefreshHorizontal(Context context) {
        this(context, null);
    }

    public SmartRefreshHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setEnableRefresh(false);
        super.setEnableLoadMore(false);
    }

    /**
     * Ignored, so pull-to-refresh stays off for good, unlike SmartRefreshHorizontal, which offers
     * a sideways refresh pull.
     */
    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mLoadMoreEnabled = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        mLoading = false;
        return super.finishLoadMore(success);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mList == null) {
            for (int i = 0; i < getChildCount() && mList == null; i++) {
                View child = getChildAt(i);
                if (child instanceof RecyclerView) {
                    mList = (RecyclerView) child;
                    mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            // Loading starts when a rightward scroll reaches the list's end, not
                            // with a pulled footer as in the library.
                            if (dx > 0 && !recyclerView.canScrollHorizontally(1)) {
                                loadMore();
                            }
                        }
                    });
                }
            }
        }
    }

    private void loadMore() {
        if (mLoadMoreEnabled && !mLoading && mLoadMoreListener != null) {
            mLoading = true;
            mLoadMoreListener.onLoadMore(this);
        }
    }
}
