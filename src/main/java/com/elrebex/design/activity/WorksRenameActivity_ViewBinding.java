/*
 * Sets the rename activity's title bar and name input fields from the views with the matching ids
 * in source, failing if a required view is absent or of the wrong type. unbind nulls both fields
 * and throws IllegalStateException if bindings were already cleared.
 */
package com.elrebex.design.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrebex.design.R;
import com.elrebex.design.ui.TitleBar;

public class WorksRenameActivity_ViewBinding implements Unbinder {
  private WorksRenameActivity target;

  @UiThread
  public WorksRenameActivity_ViewBinding(WorksRenameActivity target, View source) {
    this.target = target;

    target.mTitlebar = Utils.findRequiredViewAsType(source, R.id.customTitleBar, "field 'mTitlebar'", TitleBar.class);
    target.mNameEditText = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mNameEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorksRenameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlebar = null;
    target.mNameEditText = null;
  }
}
