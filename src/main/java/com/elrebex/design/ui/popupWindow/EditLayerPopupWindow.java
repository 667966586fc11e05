/*
 * Small popup with two buttons that move the current canvas element to the bottom or the top of
 * the CanvasEditStage layer order. The stage comes in through the constructor and the element
 * through setCanvasElement. Each button calls the matching stage method and then re-reads
 * canBringDownElement and canBringUpElement to enable or disable the buttons.
 */
package com.elrebex.design.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.elrebex.design.R;
import com.elrebex.design.edit.CanvasEditElement;
import com.elrebex.design.edit.CanvasEditStage;
import com.elrebex.design.ui.EditBarView;
import com.elrebex.design.util.ScreenUtil;

/**
 * @Description 编辑图层PopupWindow
 */
public class EditLayerPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private View contentView;
    private EditBarView ebBottom;
    private EditBarView ebTop;
    private CanvasEditStage stage;
    /**
     * Element the buttons act on; it is null until setCanvasElement is called, and the stage
     * methods receive whatever it holds at click time.
     */
    private CanvasEditElement canvasEditElement;

    public EditLayerPopupWindow(Context context, CanvasEditStage stage) {
        this.mContext = context;
        this.stage = stage;
        initView();
    }

    private void initView() {
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable combined with setOutsideTouchable lets touches outside the popup
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        int width = ScreenUtil.dp2px(91);
        // 240 / 4 is integer division, giving a height of 60dp next to the width of 91dp.
        int height = ScreenUtil.dp2px(240 / 4);
        setWidth(width);
        setHeight(height);
        contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_edit_layer, null, false);
        setContentView(contentView);

        ebBottom = contentView.findViewById(R.id.ebLayerBottom);
        ebTop = contentView.findViewById(R.id.ebLayerTop);
        ebBottom.setOnClickListener(this);
        ebTop.setOnClickListener(this);

        setButtonState();
    }

    public void setCanvasElement(CanvasEditElement element){
        canvasEditElement = element;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    private void setButtonState() {
        // Posted to the content view, so the stage is queried later on the UI thread, using the
        // element set at that moment rather than the one present during construction.
        contentView.post(()->{
            ebBottom.setEnabled(stage.canBringDownElement(canvasEditElement));
            ebTop.setEnabled(stage.canBringUpElement(canvasEditElement));
        });
    }

    @Override
    public void onClick(View v) {
        // Two independent checks, one per button; afterwards the button states are recomputed
        // because the element's place in the stack has changed.
        if (v == ebBottom){
            stage.bringElementToBottom(canvasEditElement);
        }

        if (v == ebTop){
            stage.bringElementToTop(canvasEditElement);
        }

        setButtonState();
    }
}
