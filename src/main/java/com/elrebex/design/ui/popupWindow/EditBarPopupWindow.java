/*
 * Shows a small 91 by 60 dp popup with two bars that change an element's layer order through
 * CanvasEditController. The first bar sends the element to the back and the second brings it
 * forward. Each bar is enabled only when the controller says its move is possible. That state is
 * refreshed after setup and after every click through a post to the content view. setElement
 * should be called before any click, because clicks act on whatever element is stored.
 */
package com.elrebex.design.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.elrebex.design.R;
import com.elrebex.design.edit.CanvasEditController;
import com.elrebex.design.edit.EditElement;
import com.elrebex.design.ui.EditBarView;
import com.elrebex.design.util.DisplayUtils;

public class EditBarPopupWindow extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private EditBarView firstBar, secondBar;
    private Context context;
    private EditElement element;
    private CanvasEditController canvasEditor;
    public EditBarPopupWindow(Context context, CanvasEditController editorController) {
        super();
        this.context = context;
        this.canvasEditor = editorController;
        init();
    }

    private void init() {
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(DisplayUtils.dpToPx(91));
        setHeight(DisplayUtils.dpToPx(60));

        contentView = LayoutInflater.from(context).inflate(2131427579, null, false);
        setContentView(contentView);
        firstBar = contentView.findViewById(R.id.v_bar1);
        secondBar = contentView.findViewById(R.id.v_bar2);

        firstBar.setOnClickListener(this);
        secondBar.setOnClickListener(this);
        // Posting defers the check so it does not run during construction, while element is still
        // null. This lets a setElement call made right after construction count.
        scheduleUpdate();

    }

    private void updateButtons() {
        firstBar.setEnabled(canvasEditor.canSendBackward(element));
        secondBar.setEnabled(canvasEditor.canBringForward(element));
    }

    private void scheduleUpdate() {
        contentView.post(() -> updateButtons());
    }

    public void setElement(EditElement element) {
        this.element = element;
    }

    @Override
    public void onClick(View v) {
        if(v == firstBar) {
            canvasEditor.sendToBack(element);
        }
        if(v == secondBar) {
            canvasEditor.bringForward(element);
        }
        // The refresh runs after every click, so a bar disables itself once the element reaches
        // the back or the front.
        scheduleUpdate();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
