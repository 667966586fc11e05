/*
 * A dialog hosting an EditEffectColorSelectorView that is set up with a mode, a
 * CanvasEditController and an SvgEditItem. Its close and confirm buttons, and the cancel and
 * confirm-crop texts handled by onClick, only dismiss the dialog. setColorList converts a list of
 * color ints into EditColorInfoModel entries, keeps them, and hands them to the selector.
 */
package com.elrebex.design.ui.popupWindow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.design.R;
import com.elrebex.design.edit.CanvasEditController;
import com.elrebex.design.edit.SvgEditItem;
import com.elrebex.design.model.EditColorInfoModel;
import com.elrebex.design.ui.dialog.BaseDialog;
import com.elrebex.design.ui.widget.EditEffectColorSelectorView;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class StickyColorDialog extends BaseDialog implements View.OnClickListener {
    private final int mode;
    private final CanvasEditController stage;
    private final SvgEditItem svgElement;
    @Nullable
    private List<? extends EditColorInfoModel> colorInfos;
    /**
     * The theme and layout come from resource ids passed to the base class and returned by
     * getLayoutId. The three arguments are checked to be non-null and kept for bindSelector.
     */
    public StickyColorDialog(@NonNull Context context, int mode, @NonNull CanvasEditController stage, @NonNull SvgEditItem svgElement) {
        super(context, 2131820773);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(stage, "stage");
        Intrinsics.checkNotNullParameter(svgElement, "svgElement");
        this.mode = mode;
        this.stage = stage;
        this.svgElement = svgElement;
    }

    @Override
    protected void bindSelector() {
        int mode = this.mode;
        CanvasEditController stage = this.stage;
        SvgEditItem svgElement = this.svgElement;
        int selectorViewId = R.id.selectorView;
        ((EditEffectColorSelectorView)this.findViewById(selectorViewId)).setup(mode, stage, svgElement);
    }

    @Override
    protected void bindSelectorListeners() {
        int selectorViewId = R.id.selectorView;
        ((EditEffectColorSelectorView)this.findViewById(selectorViewId)).setOnCloseClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                StickyColorDialog.this.dismiss();
            }
        }));
        selectorViewId = R.id.selectorView;
        ((EditEffectColorSelectorView)this.findViewById(selectorViewId)).setOnConfirmClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                StickyColorDialog.this.dismiss();
            }
        }));
    }

    /**
     * The selector lookup is used without a null check, so the dialog's layout, including its
     * selector view, must be in place before this is called.
     */
    public final void setColorList(@NonNull List<Integer> colorList) {
        Intrinsics.checkNotNullParameter(colorList, "colorList");
        this.colorInfos = EditColorInfoModel.parse((List<Integer>)colorList);
        int selectorViewId = R.id.selectorView;
        ((EditEffectColorSelectorView)this.findViewById(selectorViewId)).setChangeColorList((List)this.colorInfos);
    }

    @Override
    public void onClick(@Nullable View v) {
        // Both checks run on every click; either match dismisses, and any other view is ignored.
        int selectorViewId = R.id.selectorView;
        View selectorView = (EditEffectColorSelectorView)this.findViewById(selectorViewId);
        Intrinsics.checkNotNullExpressionValue(selectorView, "selectorView");
        if(Intrinsics.areEqual(v, (TextView)selectorView.findViewById(R.id.tvCancel))) {
            this.dismiss();
        }

        selectorView = (EditEffectColorSelectorView)this.findViewById(selectorViewId);
        Intrinsics.checkNotNullExpressionValue(selectorView, "selectorView");
        if(Intrinsics.areEqual(v, (TextView)selectorView.findViewById(R.id.tvConfirmCrop))) {
            this.dismiss();
        }
    }

    @Override
    public void show() {
        super.showDialog();
    }

    @Override
    protected int getLayoutId() {
        return 2131427591;
    }
}
