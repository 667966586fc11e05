/*
 * Sets the activity's title bar and web view fields from the views with the matching ids in
 * source, failing if a required view is absent or of the wrong type. unbind nulls both fields and
 * throws if called a second time.
 */
package com.elrebex.design.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrebex.design.R;
import com.elrebex.design.ui.ActiveWebView;
import com.elrebex.design.ui.TitleBar;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBar'", TitleBar.class);
    target.mActiveWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mActiveWebView'", ActiveWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mActiveWebView = null;
  }
}
