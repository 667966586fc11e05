/*
 * Binds the two list views of a PhotoStyleFragment by id, with no click handling, and clears them
 * again on unbind, which may run only once.
 */
package com.elrebex.design.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrebex.design.R;
import com.elrebex.design.ui.recyclerView.SwipePopupRecyclerView;

public class PhotoStyleFragment_ViewBinding implements Unbinder {
  private PhotoStyleFragment target;

  /**
   * Both lookups throw an IllegalStateException if source lacks the id or the view has another
   * type; the content list must be a SwipePopupRecyclerView.
   */
  @UiThread
  public PhotoStyleFragment_ViewBinding(PhotoStyleFragment target, View source) {
    this.target = target;

    target.mTagRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_tag, "field 'mTagRecyclerView'", RecyclerView.class);
    target.mContentRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_content, "field 'mContentRecyclerView'", SwipePopupRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoStyleFragment target = this.target;
    // A second call finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTagRecyclerView = null;
    target.mContentRecyclerView = null;
  }
}
