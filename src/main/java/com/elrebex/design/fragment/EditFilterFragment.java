/*
 * Shows a horizontal list of nine photo filters and applies the tapped one to a photo edit
 * element. initData builds the filter models, hands them to the adapter and attaches the adapter
 * to the list; initViews sets up the layout manager, 8dp item spacing and the tap listener. Taps
 * go through the inner listener, which updates the highlight on the visible rows and passes either
 * the model's type or -1 to the element. Both init methods look up the list from mContentView, so
 * that view must already hold the layout. The element set through setElement is read at tap time,
 * and while it is null taps only change the highlight.
 */
package com.elrebex.design.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;
import com.elrebex.design.adapter.FilterListAdapter;
import com.elrebex.design.edit.PhotoEditElement;
import com.elrebex.design.fragment.common.BaseFragment;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.listener.OnRecyclerViewItemClickListener;
import com.elrebex.design.model.FilterListModel;
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

public final class EditFilterFragment extends BaseFragment {
    /**
     * Target of setFilter calls; stays null until setElement, and every use checks for null first.
     */
    private PhotoEditElement element;
    private HashMap<Integer, View> viewCache;
    private FilterListAdapter adapter = new FilterListAdapter();
    /**
     * List order fixes the adapter positions that the tap listener maps back to filter types.
     */
    private final ArrayList<FilterListModel> filterModels = new ArrayList<>();

    /**
     * Returns the element of the given fragment, which is null until setElement has been called on
     * it.
     */
    public static final PhotoEditElement getElement(EditFilterFragment editFilterFragment) {
        return editFilterFragment.element;
    }

    /**
     * Returns the adapter of the given fragment; it is assigned at construction, so it exists
     * before initData fills it.
     */
    public static final FilterListAdapter getAdapter(EditFilterFragment editFilterFragment) {
        return editFilterFragment.adapter;
    }

    @Override
    public void initViews() {
        View mContentView = this.mContentView;
        RecyclerView recyclerView = (RecyclerView) mContentView.findViewById(R.id.recyclerFilterList);
        // Orientation 0 lays the filters out horizontally, and false keeps the first item at the
        // start.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext, 0, false));
        View mContentView2 = this.mContentView;
        RecyclerView recyclerView2 = (RecyclerView) mContentView2.findViewById(R.id.recyclerFilterList);
        RecyclerViewItemDecoration recyclerViewItemDecoration = new RecyclerViewItemDecoration();
        // Spacing is given in dp and converted to pixels, so the gap looks the same on screens of
        // any density.
        recyclerViewItemDecoration.setSpacing(DisplayUtils.dpToPx(8.0f));
        recyclerView2.addItemDecoration(recyclerViewItemDecoration);
        View mContentView3 = this.mContentView;
        RecyclerView recyclerView3 = (RecyclerView) mContentView3.findViewById(R.id.recyclerFilterList);
        View mContentView4 = this.mContentView;
        RecyclerView recyclerView4 = (RecyclerView) mContentView4.findViewById(R.id.recyclerFilterList);
        // The listener is built around the same list it is attached to.
        recyclerView3.addOnItemTouchListener(new MyOnRecyclerViewItemClickListener(recyclerView4));
    }

    /**
     * Can be called at any time, because the tap listener reads this field on each tap.
     */
    public final void setElement(PhotoEditElement element) {
        this.element = element;
    }

    @Override
    public void initData() {
        // Types run from 1 to 9 in list order, so each type equals its position plus one, and only
        // the first entry is marked with vip flag 1.
        FilterListModel filterListModel = new FilterListModel();
        filterListModel.setName("LOMO");
        filterListModel.setIsVip(1);
        filterListModel.setType(1);
        FilterListModel filterListModel2 = new FilterListModel();
        filterListModel2.setName("美肤");
        filterListModel2.setIsVip(0);
        filterListModel2.setType(2);
        FilterListModel filterListModel3 = new FilterListModel();
        filterListModel3.setName("美白");
        filterListModel3.setIsVip(0);
        filterListModel3.setType(3);
        FilterListModel filterListModel4 = new FilterListModel();
        filterListModel4.setName("彩铅");
        filterListModel4.setIsVip(0);
        filterListModel4.setType(4);
        FilterListModel filterListModel5 = new FilterListModel();
        filterListModel5.setName("复古");
        filterListModel5.setIsVip(0);
        filterListModel5.setType(5);
        FilterListModel filterListModel6 = new FilterListModel();
        filterListModel6.setName("日系小清新");
        filterListModel6.setIsVip(0);
        filterListModel6.setType(6);
        FilterListModel filterListModel7 = new FilterListModel();
        filterListModel7.setName("素描");
        filterListModel7.setIsVip(0);
        filterListModel7.setType(7);
        FilterListModel filterListModel8 = new FilterListModel();
        filterListModel8.setName("粉粉女生");
        filterListModel8.setIsVip(0);
        filterListModel8.setType(8);
        FilterListModel filterListModel9 = new FilterListModel();
        filterListModel9.setName("水彩");
        filterListModel9.setIsVip(0);
        filterListModel9.setType(9);
        this.filterModels.add(filterListModel);
        this.filterModels.add(filterListModel2);
        this.filterModels.add(filterListModel3);
        this.filterModels.add(filterListModel4);
        this.filterModels.add(filterListModel5);
        this.filterModels.add(filterListModel6);
        this.filterModels.add(filterListModel7);
        this.filterModels.add(filterListModel8);
        this.filterModels.add(filterListModel9);
        // The adapter is given its data before it is attached, so the list binds the nine filters
        // on first layout.
        this.adapter.setData(this.filterModels);
        View mContentView = this.mContentView;
        RecyclerView recyclerView = (RecyclerView) mContentView.findViewById(R.id.recyclerFilterList);
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    public int getLayoutId() {
        return 2131427437;
    }

    /**
     * A null cache means no lookup was ever stored, so there is nothing to clear.
     */
    public void clearFindViewByIdCache() {
        HashMap<Integer, View> viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the view is destroyed so that views from the old hierarchy
        // are not reused.
        clearFindViewByIdCache();
    }

    /**
     * Being an inner class, it reads the fragment's current element and adapter on each tap
     * instead of keeping its own copies.
     */
    public final class MyOnRecyclerViewItemClickListener extends OnRecyclerViewItemClickListener {
        public MyOnRecyclerViewItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override // com.elrebex.design.listener.OnRecyclerViewItemClickListener
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            // The position is read before any selection changes and is used later to find the
            // tapped model.
            int adapterPosition = viewHolder.getAdapterPosition();
            // Tapping the already selected filter deselects it and clears the filter
            if ((viewHolder instanceof FilterListAdapter.FilterHolder) && ((FilterListAdapter.FilterHolder) viewHolder).isSelected()) {
                ((FilterListAdapter.FilterHolder) viewHolder).setSelected(false);
                // On deselection the method returns without looking up a type; with no element,
                // only the highlight changes.
                PhotoEditElement photoEditElement = EditFilterFragment.this.element;
                if (photoEditElement != null) {
                    photoEditElement.setFilter(-1);
                    return;
                }
                return;
            }
            if (viewHolder instanceof FilterListAdapter.FilterHolder) {
                // Only rows currently attached to the list are cleared, so the tapped row ends up
                // as the only highlighted visible row.
                RecyclerView recyclerView = (RecyclerView) EditFilterFragment.this.mContentView.findViewById(R.id.recyclerFilterList);
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                    if (holder != viewHolder && holder instanceof FilterListAdapter.FilterHolder) {
                        ((FilterListAdapter.FilterHolder) holder).setSelected(false);
                    }
                }
                ((FilterListAdapter.FilterHolder) viewHolder).setSelected(true);
            }
            // For example, tapping the third filter gives position 2, type 3, and setFilter(3).
            int type = EditFilterFragment.this.adapter.getItem(adapterPosition).getType();
            PhotoEditElement photoEditElement2 = EditFilterFragment.this.element;
            if (photoEditElement2 != null) {
                photoEditElement2.setFilter(type);
            }
        }
    }
}
