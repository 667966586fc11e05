/*
 * Connects a TextTypefaceWindow to its inflated layout. The constructor assigns the typeface
 * RecyclerView field and sends debounced clicks on the confirm view to onConfirmClick. unbind
 * clears both and throws if it is called a second time.
 */
package com.elrebex.design.ui.popupWindow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.design.R;

public class TextTypefaceWindow_ViewBinding implements Unbinder {
  private TextTypefaceWindow target;

  private View confirmView;

  @UiThread
  public TextTypefaceWindow_ViewBinding(TextTypefaceWindow target, View source) {
    this.target = target;

    View view;
    // This has to run before the window sets up its list, because initRecyclerView reads this
    // field.
    target.mTypefaceRecyView = Utils.findRequiredViewAsType(source, R.id.recy_typeface, "field 'mTypefaceRecyView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_confirm, "method 'onConfirmClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TextTypefaceWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTypefaceRecyView = null;

    // Detaching the listener stops clicks from reaching a window that has been unbound.
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
