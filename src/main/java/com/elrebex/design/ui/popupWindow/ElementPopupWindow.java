/*
 * A full-width popup, 60dp high, with a seek bar that sets the opacity of one EditElement as a
 * percentage from 0 to 100. The window in use and its element are kept in static fields.
 * Companion.showFor reuses the window if it already shows the same element; otherwise it dismisses
 * that window and opens a new one. Seek bar progress is written to the element while it moves, and
 * when a touch ends, the change from the opacity captured at touch start is appended to the
 * element's modify records. The dismiss icon notifies an optional listener before closing.
 */
package com.elrebex.design.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.design.R;
import com.elrebex.design.edit.EditElement;
import com.elrebex.design.ui.CustomSeekBar;
import com.elrebex.design.util.DisplayUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ElementPopupWindow extends BasePopupWindow implements CustomSeekBar.OnProgressChangeListener, View.OnClickListener {
    /**
     * Shared by all callers, and replaced by each new window that showFor creates.
     */
    @Nullable
    private static ElementPopupWindow instance;
    /**
     * The element the shared window edits, set in bindElement; because it is static, it belongs to
     * whichever window bound last.
     */
    @Nullable
    private static EditElement editElement;
    public static final Companion Companion = new Companion(null);
    @Nullable
    private OnDismissBtnClickListener dismissListener;
    /**
     * The baseline opacity, used as the old value when a touch on the seek bar ends.
     */
    private float opacity = 1.0F;

    public interface OnDismissBtnClickListener {
        void onDismissClick();
    }


    public ElementPopupWindow(@NonNull Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public static final EditElement getElement() {
        return editElement;
    }

    public static final ElementPopupWindow getInstance() {
        return instance;
    }

    public static final void setInstance(ElementPopupWindow popupWindow) {
        ElementPopupWindow.instance = popupWindow;
    }

    /**
     * Opacity is shown as a truncated percentage: 0.755 becomes 75 on both the seek bar and the
     * label.
     */
    private void bindElement(@NonNull EditElement element) {
        ElementPopupWindow.editElement = element;
        this.opacity = element.getOpacity();
        View contentView = this.getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
        CustomSeekBar seekBar = (CustomSeekBar)contentView.findViewById(R.id.csbTransparency);
        Intrinsics.checkNotNullExpressionValue(seekBar, "contentView.csbTransparency");
        seekBar.setProgress((int)(this.opacity * (float)100));
        contentView = this.getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
        TextView transparencyText = (TextView)contentView.findViewById(R.id.tvTransparency);
        Intrinsics.checkNotNullExpressionValue(transparencyText, "contentView.tvTransparency");
        transparencyText.setText(String.valueOf((int)(this.opacity * (float)100)));
    }

    @Override
    public void onStartTrackingTouch(@Nullable CustomSeekBar seekBar) {
        EditElement it = editElement;
        if(it != null) {
            // The element's current opacity becomes the base for the change logged when the
            // touch ends.
            this.opacity = it.getOpacity();
        }
    }

    @Override
    public void onStopTrackingTouch(@Nullable CustomSeekBar seekBar) {
        EditElement it = editElement;
        if(it != null) {
            // Passes the baseline as the old value and the current opacity as the new one, then
            // advances the baseline so the next touch logs only its own change.
            it.appendModifyRecord(34952, this.opacity, it.getOpacity());
            this.opacity = it.getOpacity();
        }
    }

    @Override
    protected void initContentView() {
        this.setBackgroundDrawable((Drawable)(new BitmapDrawable()));

        // -1 is the MATCH_PARENT constant, so the bar spans the full width.
        this.setWidth(-1);
        this.setHeight(DisplayUtils.dpToPx(60.0F));

        LayoutInflater inflater = LayoutInflater.from(this.context);
        View contentView = inflater.inflate(2131427583, (ViewGroup)null);
        this.setContentView(contentView);
        // The window registers itself as listener on the seek bar and the dismiss icon, which
        // routes their events to the progress and tracking callbacks and to onClick.
        Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
        ((CustomSeekBar)contentView.findViewById(R.id.csbTransparency)).setOnSeekBarChangeListener((CustomSeekBar.OnProgressChangeListener)this);
        ((ImageView)contentView.findViewById(R.id.ivTransparencyDismiss)).setOnClickListener((View.OnClickListener)this);
    }

    /**
     * Progress maps to opacity by dividing by 100, so 40 gives 0.4; the label updates even when no
     * element is bound.
     */
    @Override
    public void onProgressChanged(@Nullable CustomSeekBar seekBar, int progress) {
        EditElement it = editElement;
        if(it != null) {
            it.setOpacity((float)progress / (float)100);
        }

        View contentView = this.getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
        TextView transparencyText = (TextView)contentView.findViewById(R.id.tvTransparency);
        Intrinsics.checkNotNullExpressionValue(transparencyText, "contentView.tvTransparency");
        transparencyText.setText(String.valueOf(progress));
    }

    /**
     * Reacts only to the dismiss icon, and the listener runs before dismiss().
     */
    @Override
    public void onClick(@Nullable View v) {
        View contentView = this.getContentView();
        Intrinsics.checkNotNullExpressionValue(contentView, "contentView");
        if(Intrinsics.areEqual(v, (ImageView)contentView.findViewById(R.id.ivTransparencyDismiss))) {
            OnDismissBtnClickListener listener = this.dismissListener;
            if(listener != null) {
                listener.onDismissClick();
            }

            this.dismiss();
        }

    }

    /**
     * Shows the window with zero offsets relative to the parent, then loads the element's opacity
     * into the controls.
     */
    public final void show(@Nullable View parent, @NonNull EditElement element) {
        Intrinsics.checkNotNullParameter(element, "element");
        this.showAtLocation(parent, 80, 0, 0);
        this.bindElement(element);
    }

    public final void setOnDismissBtnClickListener(@NonNull OnDismissBtnClickListener onDismissBtnClickListener) {
        Intrinsics.checkNotNullParameter(onDismissBtnClickListener, "onDismissBtnClickListener");
        this.dismissListener = onDismissBtnClickListener;
    }

    public static final void dismissCurrent() {
        ElementPopupWindow.Companion.dismissIfShowing();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Dismisses the shared window only if it is showing; the static reference stays set.
         */
        public final void dismissIfShowing() {
            if(ElementPopupWindow.getInstance() != null) {
                PopupWindow window = ElementPopupWindow.getInstance();
                Intrinsics.checkNotNull(window);
                if(window.isShowing()) {
                    BasePopupWindow current = ElementPopupWindow.getInstance();
                    Intrinsics.checkNotNull(current);
                    current.dismiss();
                }
            }

        }

        /**
         * Returns the existing window untouched when it already shows an equal element, so its
         * controls are not rebound. Otherwise, any showing window is dismissed and replaced by a
         * new one built on the view's context, which is shown for the element and returned.
         */
        public final ElementPopupWindow showFor(@NonNull View view, @NonNull EditElement element) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(element, "element");
            if(ElementPopupWindow.getInstance() != null) {
                PopupWindow window = ElementPopupWindow.getInstance();
                Intrinsics.checkNotNull(window);
                if(window.isShowing() && Intrinsics.areEqual(element, ElementPopupWindow.getElement())) {
                    return ElementPopupWindow.getInstance();
                }
            }

            if(ElementPopupWindow.getInstance() != null) {
                PopupWindow window = ElementPopupWindow.getInstance();
                Intrinsics.checkNotNull(window);
                if(window.isShowing()) {
                    BasePopupWindow current = ElementPopupWindow.getInstance();
                    Intrinsics.checkNotNull(current);
                    current.dismiss();
                }
            }

            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "view.context");
            ElementPopupWindow.setInstance(new ElementPopupWindow(context));
            ElementPopupWindow popupWindow = ElementPopupWindow.getInstance();
            if(popupWindow != null) {
                popupWindow.show(view, element);
            }

            return ElementPopupWindow.getInstance();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
