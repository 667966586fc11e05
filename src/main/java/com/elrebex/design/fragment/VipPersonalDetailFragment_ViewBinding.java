/*
 * Connects VipPersonalDetailFragment to its layout. The constructor finds the agreement text view
 * and the price list in the given root view and assigns them to the fragment's fields. It routes
 * agreement clicks to onAgreementClick through a debouncing listener. unbind undoes this once,
 * clearing the fields and the click listener; a second call throws IllegalStateException.
 */
package com.elrebex.design.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.design.R;

public class VipPersonalDetailFragment_ViewBinding implements Unbinder {
  private VipPersonalDetailFragment target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View agreementView;

  @UiThread
  public VipPersonalDetailFragment_ViewBinding(final VipPersonalDetailFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.txt_view_agreement, "field 'mAgreementTxtView' and method 'onAgreementClick'");
    target.mAgreementTxtView = Utils.castView(view, R.id.txt_view_agreement, "field 'mAgreementTxtView'", TextView.class);
    agreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAgreementClick();
      }
    });
    target.mPriceListRecyView = Utils.findRequiredViewAsType(source, R.id.recy_view_price_list, "field 'mPriceListRecyView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipPersonalDetailFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgreementTxtView = null;
    target.mPriceListRecyView = null;

    agreementView.setOnClickListener(null);
    agreementView = null;
  }
}
