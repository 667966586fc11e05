/*
 * Shows a bottom strip with cancel and confirm buttons, passes the choice to a PhotoEditElement's
 * crop, and then closes. Holder.show creates each popup, and it keeps at most one on screen. It
 * dismisses any earlier popup that is still showing, weakly records the new one as the current
 * instance, and shows it at the bottom of the given parent. The static weak reference is the only
 * state shared between instances, so a popup that is no longer referenced elsewhere can be
 * collected.
 */
package com.elrebex.design.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrebex.design.R;
import com.elrebex.design.edit.PhotoEditElement;
import com.elrebex.design.util.ColorUtils;
import com.elrebex.design.util.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

public final class ConfirmPopupWindow extends BasePopupWindow implements View.OnClickListener {
    /**
     * Weakly holds only the most recent popup. show() dismisses an earlier one that is still showing.
     */
    private static WeakReference<ConfirmPopupWindow> instance;
    /**
     * Holds no state of its own, and every call goes through the static instance field, so all
     * callers share one current popup.
     */
    public static final Holder Companion = new Holder();
    private final PhotoEditElement element;
    public ConfirmPopupWindow(Context context, PhotoEditElement element) {
        super(context);
        this.element = element;
    }
    @Override
    protected void initContentView() {
        setBackgroundDrawable(new ColorDrawable(ColorUtils.parseHexColor("#1F1F1E")));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The strip is fixed at 60 dp converted to pixels and spans the full width.
        setHeight(DisplayUtils.dpToPx(60));
        setContentView(LayoutInflater.from(context).inflate(2131427578, null));
        ((TextView) getContentView().findViewById(R.id.tvCancel)).setOnClickListener(this);
        ((TextView) getContentView().findViewById(R.id.tvConfirm)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is compared with the cancel view, which is looked up again on each
        // click. Cancel undoes the crop on the element before closing, so element must be non-null
        // for either button.
        if(Objects.equals(v, (TextView) getContentView().findViewById(R.id.tvCancel))) {
            element.cancelCrop();
            dismiss();
        }

        // Confirm commits the crop on the element and then closes the popup.
        if(Objects.equals(v, (TextView) getContentView().findViewById(R.id.tvConfirm))) {
            element.confirmCrop();
            dismiss();
        }
    }
    public static final class Holder {
        private Holder() {}
        /**
         * Same result as peekInstance: null when nothing was set or the popup has been collected.
         */
        public final ConfirmPopupWindow getInstance() {
            return peekInstance();
        }

        public final ConfirmPopupWindow peekInstance() {
            return instance != null ? instance.get() : null;
        }

        public final void setInstance(ConfirmPopupWindow value) {
            // Null clears the field instead of wrapping null in a reference.
            instance = value != null ? new WeakReference<>(value) : null;
        }

        /**
         * The earlier popup is dismissed before setInstance overwrites the reference, because
         * after that it could no longer be reached.
         */
        public final ConfirmPopupWindow show(Context context, View parent, PhotoEditElement canvasEditPhotoElement) {
            ConfirmPopupWindow previous = peekInstance();
            if (previous != null && previous.isShowing()) {
                previous.dismiss();
            }
            ConfirmPopupWindow popupWindow = new ConfirmPopupWindow(context, canvasEditPhotoElement);
            setInstance(popupWindow);
            // Gravity.BOTTOM with zero offsets places the strip flush with the bottom of the
            // window that holds parent.
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            return popupWindow;
        }
    }
    public final PhotoEditElement getElement() {
        return element;
    }

}
