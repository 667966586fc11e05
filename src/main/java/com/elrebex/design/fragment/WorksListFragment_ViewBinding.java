/*
 * Connects WorksListFragment to its layout. The constructor looks up the refresh layout, the works
 * grid and the empty page view in the given root view, checks the type of each and stores it in
 * the fragment's fields. unbind can run only once; it nulls the three fields, and a second call
 * throws IllegalStateException.
 */
package com.elrebex.design.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrebex.design.R;
import com.elrebex.design.ui.widget.EmptyPageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class WorksListFragment_ViewBinding implements Unbinder {
  private WorksListFragment target;

  @UiThread
  public WorksListFragment_ViewBinding(WorksListFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has a different type, so a mismatched
    // layout fails at binding time instead of when the field is first used.
    target.mWorkRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_layout_works, "field 'mWorkRefreshLayout'", SmartRefreshLayout.class);
    target.mWorksListRecyView = Utils.findRequiredViewAsType(source, R.id.recy_view_works_list, "field 'mWorksListRecyView'", RecyclerView.class);
    target.mEmptyPageView = Utils.findRequiredViewAsType(source, R.id.empty_page_view, "field 'mEmptyPageView'", EmptyPageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorksListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWorkRefreshLayout = null;
    target.mWorksListRecyView = null;
    target.mEmptyPageView = null;
  }
}
