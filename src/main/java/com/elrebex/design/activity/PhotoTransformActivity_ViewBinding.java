/*
 * Connects PhotoTransformActivity to its inflated layout by looking up each annotated view by id,
 * storing it in the activity's field, and attaching click listeners that call the matching
 * handler. All nine crop-ratio views share onCropRatioClick and pass in the clicked view, while
 * back, confirm and rotate-90 call handlers that take no arguments. The constructor keeps every
 * clickable view in a field of its own so that unbind can later detach the listeners. unbind nulls
 * the activity's view fields and these references, and it can run only once per binding.
 */
package com.elrebex.design.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.design.R;
import com.elrebex.design.ui.PhotoTransformView;
import com.elrebex.design.ui.RotateDegreeView;

public class PhotoTransformActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null here means the bindings are already
   * cleared.
   */
  private PhotoTransformActivity target;

  /**
   * Each of these view fields is kept only so that unbind can remove its click listener.
   */
  private View cropRatioOriginView;

  private View cropRatioBoundfreeView;

  private View cropRatioSquareView;

  private View cropRatio2x3View;

  private View cropRatio3x2View;

  private View cropRatio3x4View;

  private View cropRatio4x3View;

  private View cropRatio9x16View;

  private View cropRatio16x9View;

  /**
   * Back, confirm and rotate-90 have no matching field in the activity, so these references are
   * the only place where they are held.
   */
  private View backView;

  private View confirmView;

  private View rotate90View;

  @UiThread
  public PhotoTransformActivity_ViewBinding(final PhotoTransformActivity target, View source) {
    this.target = target;

    // Reused for each lookup in turn, and copied into a dedicated field before it is overwritten.
    View view;
    target.mPhotoEntryCtrl = Utils.findRequiredViewAsType(source, R.id.photo_entry_ctrl, "field 'mPhotoEntryCtrl'", PhotoTransformView.class);
    target.mRotateDegreeCtrl = Utils.findRequiredViewAsType(source, R.id.rotate_degree_ctrl, "field 'mRotateDegreeCtrl'", RotateDegreeView.class);
    // One lookup serves both the field and the click method, so the view is fetched once and then
    // cast to TextView.
    view = Utils.findRequiredView(source, R.id.tv_crop_origin, "field 'mCropRatioOriginTextView' and method 'onCropRatioClick'");
    target.mCropRatioOriginTextView = Utils.castView(view, R.id.tv_crop_origin, "field 'mCropRatioOriginTextView'", TextView.class);
    cropRatioOriginView = view;
    // The debouncing listener ignores a click that arrives before the previous click's handling
    // has re-enabled clicks, so a double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view, so the handler tells the nine ratio options apart by view id.
        target.onCropRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_boundfree, "field 'mCropRatioBoundfreeTextView' and method 'onCropRatioClick'");
    target.mCropRatioBoundfreeTextView = Utils.castView(view, R.id.tv_boundfree, "field 'mCropRatioBoundfreeTextView'", TextView.class);
    cropRatioBoundfreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCropRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_square, "field 'mCropRatioSquareTextView' and method 'onCropRatioClick'");
    target.mCropRatioSquareTextView = Utils.castView(view, R.id.tv_square, "field 'mCropRatioSquareTextView'", TextView.class);
    cropRatioSquareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCropRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ratio_2_3, "field 'mCropRatio2x3TextView' and method 'onCropRatioClick'");
    target.mCropRatio2x3TextView = Utils.castView(view, R.id.tv_ratio_2_3, "field 'mCropRatio2x3TextView'", TextView.class);
    cropRatio2x3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCropRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ratio_3_2, "field 'mCropRatio3x2TextView' and method 'onCropRatioClick'");
    target.mCropRatio3x2TextView = Utils.castView(view, R.id.tv_ratio_3_2, "field 'mCropRatio3x2TextView'", TextView.class);
    cropRatio3x2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCropRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ratio_3_4, "field 'mCropRatio3x4TextView' and method 'onCropRatioClick'");
    target.mCropRatio3x4TextView = Utils.castView(view, R.id.tv_ratio_3_4, "field 'mCropRatio3x4TextView'", TextView.class);
    cropRatio3x4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCropRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ratio_4_3, "field 'mCropRatio4x3TextView' and method 'onCropRatioClick'");
    target.mCropRatio4x3TextView = Utils.castView(view, R.id.tv_ratio_4_3, "field 'mCropRatio4x3TextView'", TextView.class);
    cropRatio4x3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCropRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ratio_9_16, "field 'mCropRatio9x16TextView' and method 'onCropRatioClick'");
    target.mCropRatio9x16TextView = Utils.castView(view, R.id.tv_ratio_9_16, "field 'mCropRatio9x16TextView'", TextView.class);
    cropRatio9x16View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCropRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ratio_16_9, "field 'mCropRatio16x9TextView' and method 'onCropRatioClick'");
    target.mCropRatio16x9TextView = Utils.castView(view, R.id.tv_ratio_16_9, "field 'mCropRatio16x9TextView'", TextView.class);
    cropRatio16x9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCropRatioClick(v);
      }
    });
    // Bound only for its click; no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.iv_title_bar_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_title_bar_confirm, "method 'onConfirmClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Confirm calls setResult and finish, and the debounce keeps a quick second tap from
        // repeating them.
        target.onConfirmClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_rotate_90, "method 'onRotate90Click'");
    rotate90View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRotate90Click();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before the field is cleared, so the activity's fields can still be nulled
    // after the binding has been marked cleared.
    PhotoTransformActivity target = this.target;
    // A second call throws instead of failing later on already-nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields are null, so any handler that runs later would hit
    // null views.
    target.mPhotoEntryCtrl = null;
    target.mRotateDegreeCtrl = null;
    target.mCropRatioOriginTextView = null;
    target.mCropRatioBoundfreeTextView = null;
    target.mCropRatioSquareTextView = null;
    target.mCropRatio2x3TextView = null;
    target.mCropRatio3x2TextView = null;
    target.mCropRatio3x4TextView = null;
    target.mCropRatio4x3TextView = null;
    target.mCropRatio9x16TextView = null;
    target.mCropRatio16x9TextView = null;

    // Removes each listener before dropping the reference, so the views no longer hold listeners
    // that point back to the activity.
    cropRatioOriginView.setOnClickListener(null);
    cropRatioOriginView = null;
    cropRatioBoundfreeView.setOnClickListener(null);
    cropRatioBoundfreeView = null;
    cropRatioSquareView.setOnClickListener(null);
    cropRatioSquareView = null;
    cropRatio2x3View.setOnClickListener(null);
    cropRatio2x3View = null;
    cropRatio3x2View.setOnClickListener(null);
    cropRatio3x2View = null;
    cropRatio3x4View.setOnClickListener(null);
    cropRatio3x4View = null;
    cropRatio4x3View.setOnClickListener(null);
    cropRatio4x3View = null;
    cropRatio9x16View.setOnClickListener(null);
    cropRatio9x16View = null;
    cropRatio16x9View.setOnClickListener(null);
    cropRatio16x9View = null;
    backView.setOnClickListener(null);
    backView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    rotate90View.setOnClickListener(null);
    rotate90View = null;
  }
}
