/*
 * Ties a seek bar to the opacity of an edit element. Each progress change from 0 to 100 sets the
 * opacity from 0.0 to 1.0 and updates a text label, and releasing the bar appends a modify record
 * with the opacity before and after the drag. initData sets the baseline and the widgets from the
 * element, and views are found through a lazily built cache that is cleared when the view is
 * destroyed.
 */
package com.elrebex.design.fragment;

import android.view.View;
import android.widget.TextView;

import com.elrebex.design.R;
import com.elrebex.design.edit.EditElement;
import com.elrebex.design.fragment.common.BaseFragment;
import com.elrebex.design.ui.CustomSeekBar;

import java.util.HashMap;

public final class EditTransparencyFragment extends BaseFragment implements CustomSeekBar.OnProgressChangeListener {
    private EditElement element;
    private HashMap<Integer, View> viewCache;
    /**
     * Opacity at the start of the current drag; it stays 1.0 until initData reads the element.
     */
    private float previousOpacity = 1.0f;

    @Override
    public void initViews() {
        super.initViews();
        ((CustomSeekBar) getViewById(R.id.csbTransparency)).setOnSeekBarChangeListener(this);
    }

    public final void setElement(EditElement edit_element) {
        this.element = edit_element;
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
        if (this.element != null) {
            EditElement element = this.element;
            // One record spans the whole drag, from the last baseline to the opacity at release,
            // rather than one record per step.
            element.appendModifyRecord(34952, this.previousOpacity, element.getOpacity());
            this.previousOpacity = this.element.getOpacity();
        }
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int value) {
        EditElement element = this.element;
        if (element != null) {
            // Float division maps progress 45 to opacity 0.45.
            element.setOpacity(value / 100.0f);
        }
        TextView textView = (TextView) getViewById(R.id.tvProgress);
        // The label updates even when there is no element.
        textView.setText(String.valueOf(value));
    }

    @Override
    public void initData() {
        if (this.element != null) {
            // The cast truncates, so opacity 0.7 gives 70 and 0.999 gives 99.
            int i = (int) ((this.previousOpacity = this.element.getOpacity()) * 100);
            TextView textView = (TextView) getViewById(R.id.tvProgress);
            textView.setText(String.valueOf(i));
            CustomSeekBar customSeekBar = (CustomSeekBar) getViewById(R.id.csbTransparency);
            customSeekBar.setProgress(i);
        }
    }

    @Override
    public int getLayoutId() {
        return 2131427439;
    }

    public void clearFindViewByIdCache() {
        HashMap<Integer, View> viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    // Looks up a view of the fragment by id, caching the result
    public View getViewById(int id) {
        // The cache is created on first use.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            // With no root view, nothing is cached, so a later call tries again.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            // A null result is stored too, but the next lookup treats it as a miss and searches
            // again.
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }
}
