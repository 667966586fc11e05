/*
 * Connects a TeamInviteCodeWindow to its inflated layout. The constructor stores the invite-code
 * text view in the window's field and sends clicks on the add-team and dismiss views to the
 * window's handlers. It keeps both views so that unbind can detach them. unbind must follow the
 * constructor and can run only once.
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

public class TeamInviteCodeWindow_ViewBinding implements Unbinder {
  private TeamInviteCodeWindow target;

  private View addTeamView;

  private View dismissView;

  @UiThread
  public TeamInviteCodeWindow_ViewBinding(TeamInviteCodeWindow target, View source) {
    this.target = target;

    View view;
    target.mInviteCodeTxtView = Utils.findRequiredViewAsType(source, R.id.tx_invite_code, "field 'mInviteCodeTxtView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_add_team, "method 'onAddTeamClick'");
    addTeamView = view;
    // Debounced listeners drop rapid repeat taps, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddTeamClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_dismiss, "method 'onDismissClick'");
    dismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDismissClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamInviteCodeWindow target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInviteCodeTxtView = null;

    addTeamView.setOnClickListener(null);
    addTeamView = null;
    dismissView.setOnClickListener(null);
    dismissView = null;
  }
}
