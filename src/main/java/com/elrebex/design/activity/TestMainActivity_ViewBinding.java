/*
 * Binds the views of one layout into the fields of a TestMainActivity and sends each button's
 * clicks to a matching activity method. The constructor looks up each view by id, casts the button
 * views to Button, and keeps its own reference to each button so that unbind can later remove the
 * listener. unbind reverses this by clearing the activity's fields, the listeners and the kept
 * views, and it may run only once per binding.
 */
package com.elrebex.design.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrebex.design.R;
import com.elrebex.base.edit.view.CanvasEditLayout;

public class TestMainActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private TestMainActivity target;

  /**
   * Each of the eleven kept views below is the button whose click listener unbind must remove;
   * they point to the same objects as the activity's button fields.
   */
  private View delBtnView;

  private View addTextBtnView;

  private View addPhotoBtnView;

  private View modifyPhotoBtnView;

  private View textBoldBtnView;

  private View textItalicBtnView;

  private View textUnderlineBtnView;

  private View cancelGroupBtnView;

  private View undoBtnView;

  private View redoBtnView;

  private View saveBtnView;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set
   * or the required lookups fail.
   */
  public TestMainActivity_ViewBinding(TestMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TestMainActivity_ViewBinding(final TestMainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails at once if the id is missing or the view is not a
    // CanvasEditLayout; the quoted field name is what appears in that failure message.
    target.mCanvasEditLayout = Utils.findRequiredViewAsType(source, R.id.ctrl_canvas_edit_layout, "field 'mCanvasEditLayout'", CanvasEditLayout.class);
    // The description names both the field and the click method because this one view serves both
    // the field assignment and the listener.
    view = Utils.findRequiredView(source, R.id.btn_canvas_edit_del, "field 'mCanvasDelBtn' and method 'OnDeleteClick'");
    // castView checks that the view found is a Button before it is stored in the activity field.
    target.mCanvasDelBtn = Utils.castView(view, R.id.btn_canvas_edit_del, "field 'mCanvasDelBtn'", Button.class);
    // Kept separately so unbind can still reach the view after the activity's field has been
    // nulled.
    delBtnView = view;
    // The debouncing listener ignores a quick repeat tap, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnDeleteClick();
      }
    });
    // The same find, cast, keep and listen steps repeat for each remaining button, each routed to
    // its own activity method.
    view = Utils.findRequiredView(source, R.id.btn_canvas_edit_addtext, "field 'mCanvasAddTextBtn' and method 'OnAddTextClick'");
    target.mCanvasAddTextBtn = Utils.castView(view, R.id.btn_canvas_edit_addtext, "field 'mCanvasAddTextBtn'", Button.class);
    addTextBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnAddTextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_canvas_edit_addphoto, "field 'mCanvasAddPhotoBtn' and method 'OnAddPhotoClick'");
    target.mCanvasAddPhotoBtn = Utils.castView(view, R.id.btn_canvas_edit_addphoto, "field 'mCanvasAddPhotoBtn'", Button.class);
    addPhotoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnAddPhotoClick();
      }
    });
    // The field mCanvasPhotoModifyBtn is paired with the method OnModifyPhotoClick; the field and
    // method names do not follow the same word order.
    view = Utils.findRequiredView(source, R.id.btn_canvas_edit_modifyphoto, "field 'mCanvasPhotoModifyBtn' and method 'OnModifyPhotoClick'");
    target.mCanvasPhotoModifyBtn = Utils.castView(view, R.id.btn_canvas_edit_modifyphoto, "field 'mCanvasPhotoModifyBtn'", Button.class);
    modifyPhotoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnModifyPhotoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_canvas_edit_text_bold, "field 'mCanvasTextBoldBtn' and method 'OnSetTextBoldClick'");
    target.mCanvasTextBoldBtn = Utils.castView(view, R.id.btn_canvas_edit_text_bold, "field 'mCanvasTextBoldBtn'", Button.class);
    textBoldBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnSetTextBoldClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_canvas_edit_text_italic, "field 'mCanvasTextItalicBtn' and method 'OnSetTextItalicClick'");
    target.mCanvasTextItalicBtn = Utils.castView(view, R.id.btn_canvas_edit_text_italic, "field 'mCanvasTextItalicBtn'", Button.class);
    textItalicBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnSetTextItalicClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_canvas_edit_text_underline, "field 'mCanvasTextUnderlineBtn' and method 'OnSetTextUnderlineClick'");
    target.mCanvasTextUnderlineBtn = Utils.castView(view, R.id.btn_canvas_edit_text_underline, "field 'mCanvasTextUnderlineBtn'", Button.class);
    textUnderlineBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnSetTextUnderlineClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_canvas_edit_cancel_group, "field 'mCanvasCancelGroupBtn' and method 'OnCancelGroupClick'");
    target.mCanvasCancelGroupBtn = Utils.castView(view, R.id.btn_canvas_edit_cancel_group, "field 'mCanvasCancelGroupBtn'", Button.class);
    cancelGroupBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnCancelGroupClick();
      }
    });
    // The undo, redo and save handlers start with a lower-case "on", unlike the earlier handlers,
    // and the description strings must match these names exactly.
    view = Utils.findRequiredView(source, R.id.btn_canvas_edit_undo, "field 'mCanvasUndoBtn' and method 'onUndoClick'");
    target.mCanvasUndoBtn = Utils.castView(view, R.id.btn_canvas_edit_undo, "field 'mCanvasUndoBtn'", Button.class);
    undoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUndoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_canvas_edit_redo, "field 'mCanvasRedoBtn' and method 'onRedoClick'");
    target.mCanvasRedoBtn = Utils.castView(view, R.id.btn_canvas_edit_redo, "field 'mCanvasRedoBtn'", Button.class);
    redoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRedoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_canvas_edit_save, "field 'mCanvasSaveBtn' and method 'onSaveClick'");
    target.mCanvasSaveBtn = Utils.castView(view, R.id.btn_canvas_edit_save, "field 'mCanvasSaveBtn'", Button.class);
    saveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
  }

  @Override
  public void unbind() {
    TestMainActivity target = this.target;
    // A second call throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset so the binding is marked released even if a later step
    // throws.
    this.target = null;

    // Nulling the activity's fields lets it drop its references to the views after it is torn
    // down.
    target.mCanvasEditLayout = null;
    target.mCanvasDelBtn = null;
    target.mCanvasAddTextBtn = null;
    target.mCanvasAddPhotoBtn = null;
    target.mCanvasPhotoModifyBtn = null;
    target.mCanvasTextBoldBtn = null;
    target.mCanvasTextItalicBtn = null;
    target.mCanvasTextUnderlineBtn = null;
    target.mCanvasCancelGroupBtn = null;
    target.mCanvasUndoBtn = null;
    target.mCanvasRedoBtn = null;
    target.mCanvasSaveBtn = null;

    // The listeners hold the activity through the captured target, so they are removed before the
    // kept view references are dropped.
    delBtnView.setOnClickListener(null);
    delBtnView = null;
    addTextBtnView.setOnClickListener(null);
    addTextBtnView = null;
    addPhotoBtnView.setOnClickListener(null);
    addPhotoBtnView = null;
    modifyPhotoBtnView.setOnClickListener(null);
    modifyPhotoBtnView = null;
    textBoldBtnView.setOnClickListener(null);
    textBoldBtnView = null;
    textItalicBtnView.setOnClickListener(null);
    textItalicBtnView = null;
    textUnderlineBtnView.setOnClickListener(null);
    textUnderlineBtnView = null;
    cancelGroupBtnView.setOnClickListener(null);
    cancelGroupBtnView = null;
    undoBtnView.setOnClickListener(null);
    undoBtnView = null;
    redoBtnView.setOnClickListener(null);
    redoBtnView = null;
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
  }
}
