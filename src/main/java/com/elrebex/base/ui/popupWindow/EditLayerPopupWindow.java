/*
 * Shows a small popup with two buttons that move the current canvas element to the bottom or the
 * top of the stage's layer order. The stage is fixed at construction. The element comes from
 * setCanvasElement and should be set before the window is shown. After each move, the buttons are
 * enabled or disabled again from the stage's canBringDown and canBringUp checks.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.ui.EditBarView;
import com.elrebex.base.util.ScreenUtil;

public class EditLayerPopupWindow extends PopupWindow implements View.OnClickListener
{
    /**
     * Shared stage that owns the layer order. Every move and every enablement check goes through
     * it.
     */
    private CanvasEditStage stage;
    private CanvasEditElement canvasEditElement;

    private View contentView;
    private Context mContext;
    private EditBarView ebBottom;
    private EditBarView ebTop;

    public EditLayerPopupWindow(Context context, CanvasEditStage canvasEditStage)
    {
        mContext = context;
        stage = canvasEditStage;
        initView();
    }

    private void initView()
    {
        // 设置弹出窗体可点击
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that a tap outside the
        // popup closes it.
        setBackgroundDrawable(new BitmapDrawable());
        //设置弹出窗体的宽
        this.setWidth(ScreenUtil.dp2px(91));
        //设置弹出窗体的高
        this.setHeight(ScreenUtil.dp2px(60));

        contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_edit_layer, null, false);
        //设置弹出窗体的布局
        this.setContentView(contentView);

        ebBottom = contentView.findViewById(R.id.ebLayerBottom);
        ebTop = contentView.findViewById(R.id.ebLayerTop);
        ebBottom.setOnClickListener(this);
        ebTop.setOnClickListener(this);
        setButtonState();
    }

    private void setButtonState()
    {
        // Posting defers the check until the content view runs its queued work. By then an element
        // passed to setCanvasElement right after construction is in place.
        contentView.post(()->{
            ebBottom.setEnabled(stage.canBringDownElement(canvasEditElement));
            ebTop.setEnabled(stage.canBringUpElement(canvasEditElement));
        });
    }

    @Override
    public void onClick(View v)
    {
        // After moving to the bottom, the element can go no lower, so the refresh below disables
        // this button.
        if(v == ebBottom)
        {
            stage.bringElementToBottom(canvasEditElement);
        }
        if(v == ebTop)
        {
            stage.bringElementToTop(canvasEditElement);
        }
        // Re-evaluates both buttons after every click, because the element's position in the stack
        // has changed.
        setButtonState();
    }

    public void setCanvasElement(CanvasEditElement element)
    {
        canvasEditElement = element;
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff)
    {
        super.showAsDropDown(anchor, xOff, yOff);
    }
}
