/*
 * Connects a UserAgreementPopupWindow to its inflated layout. The constructor assigns the title
 * and content text views and sends debounced clicks on the agree and disagree views to the
 * window's handlers. unbind detaches those listeners and nulls every field, and it throws if the
 * bindings were already cleared.
 */
package com.elrebex.design.ui.popupWindow;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.design.R;

public class UserAgreementPopupWindow_ViewBinding implements Unbinder {
  private UserAgreementPopupWindow target;

  private View agreeView;

  private View disagreeView;

  @UiThread
  public UserAgreementPopupWindow_ViewBinding(UserAgreementPopupWindow target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when its id is missing from source, so a layout without these views fails
    // here rather than later.
    target.mTitleTxtView = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTitleTxtView'", TextView.class);
    target.mTxtView = Utils.findRequiredViewAsType(source, R.id.txt_content, "field 'mTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_agree, "method 'clickAgreeTxtView'");
    agreeView = view;
    // Debouncing drops rapid repeat taps, so each burst of taps on agree runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAgreeTxtView();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_disagree, "method 'clickDisAgreeTxtView'");
    disagreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDisAgreeTxtView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAgreementPopupWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind fails at the null check.
    this.target = null;

    target.mTitleTxtView = null;
    target.mTxtView = null;

    agreeView.setOnClickListener(null);
    agreeView = null;
    disagreeView.setOnClickListener(null);
    disagreeView = null;
  }
}
