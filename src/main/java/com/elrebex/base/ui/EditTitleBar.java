/*
 * A title bar for the editor that hides the base title and fills the base frame container with a
 * row of edit action buttons. Each button click is translated into one of the int codes below and
 * handed to OnEditBtnClickListener. The setters switch which buttons are visible for the current
 * selection: canvas, element, group, multi-selection, undo/redo only, or a background action
 * state. The remove-watermark button is further gated by setEditRemoveWmkDisplay and the user's
 * VIP status from UserCache.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ScreenUtil;

public class EditTitleBar extends TitleBar
{

    /**
     * Codes passed as the type argument of onEditBtnClick; they are not consecutive, so compare
     * against the constants rather than ranges.
     */
    public static final int UNDO_CLICK = 0; //撤销
    public static final int REDO_CLICK = 1; //重做
    public static final int DELETE_CLICK = 2; //删除
    public static final int COPY_CLICK = 4; //复制
    public static final int LAYER_CLICK = 5; //移动至最上/下
    public static final int CROP_CLICK = 6; //裁剪
    public static final int REMOVE_WMK_CLICK = 8; //去除水印
    public static final int BOX_SELECT_CLICK = 10; //框选
    public static final int RESIZE_CLICK = 11; //调整画布
    public static final int PASTE_CLICK = 9; //粘贴
    public static final int CANCEL_GROUP_CLICK = 12; //编组

    private LinearLayout llContent;
    private EditBarView editBoxSelect, editResizeCanvas, editPaste, editCancelGroup, editRemoveWmk;
    private EditBarView editCopy, editLayer, editCrop, editRevoke, editRedo, editDelete;
    private ViewGroup contentView;
    private OnEditBtnClickListener onEditBtnClickListener;

    public EditTitleBar(Context context)
    {
        super(context);
    }

    public EditTitleBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EditTitleBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds on the base bar's views (tvTitle, frameContainer, tvRight), then inflates the button
     * row into the container with a right margin of tvRight's current width plus 16dp.
     */
    @Override
    protected void initView(AttributeSet attrs)
    {
        super.initView(attrs);
        tvTitle.setVisibility(GONE);
        frameContainer.setVisibility(VISIBLE);
        contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.include_edit_title, this, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.rightMargin = tvRight.getWidth() + ScreenUtil.dp2px(16);
        frameContainer.addView(contentView, layoutParams);
        llContent = contentView.findViewById(R.id.llContent);
        editCopy = contentView.findViewById(R.id.editCopy);
        editRevoke = contentView.findViewById(R.id.editRevoke);
        editLayer = contentView.findViewById(R.id.editLayer);
        editDelete = contentView.findViewById(R.id.editDelete);
        editRedo = contentView.findViewById(R.id.editRedo);
        editCrop = contentView.findViewById(R.id.editCrop);
        editPaste = contentView.findViewById(R.id.editPaste);
        editBoxSelect = contentView.findViewById(R.id.editBoxSelect);
        editResizeCanvas = contentView.findViewById(R.id.editResizeCanvas);
        editCancelGroup = contentView.findViewById(R.id.editGroup);
        editRemoveWmk = contentView.findViewById(R.id.editRemoveWmk);

        editDelete.setOnClickListener(this);
        editRedo.setOnClickListener(this);
        editRevoke.setOnClickListener(this);
        editCopy.setOnClickListener(this);
        editLayer.setOnClickListener(this);
        editCrop.setOnClickListener(this);
        editBoxSelect.setOnClickListener(this);
        editResizeCanvas.setOnClickListener(this);
        editCancelGroup.setOnClickListener(this);
        editRemoveWmk.setOnClickListener(this);
        editPaste.setOnClickListener(this);

        // Starts in the canvas-selected layout with undo and redo disabled until canUndo and
        // canRedo report history.
        setElementSelectedState(0, false, false,true);
        editRevoke.setEnabled(false);
        editRedo.setEnabled(false);
    }

    /**
     * The base bar handles its own views first; the button is then matched by identity, and clicks
     * are dropped while no listener is set.
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (onEditBtnClickListener == null)
        {
            return;
        }

        if (editDelete == v)
        {
            onEditBtnClickListener.onEditBtnClick(v, DELETE_CLICK);
        }
        else if (editRedo == v)
        {
            onEditBtnClickListener.onEditBtnClick(v, REDO_CLICK);
        }
        else if (editRevoke == v)
        {
            onEditBtnClickListener.onEditBtnClick(v, UNDO_CLICK);
        }
        else if (editCopy == v)
        {
            onEditBtnClickListener.onEditBtnClick(v, COPY_CLICK);
        }
        else if (editLayer == v)
        {
            onEditBtnClickListener.onEditBtnClick(v, LAYER_CLICK);
        }
        else if (editCrop == v)
        {
            onEditBtnClickListener.onEditBtnClick(v, CROP_CLICK);
        }
        else if (editBoxSelect == v)
        {
            onEditBtnClickListener.onEditBtnClick(v, BOX_SELECT_CLICK);
        }
        else if (editResizeCanvas == v)
        {
            onEditBtnClickListener.onEditBtnClick(v, RESIZE_CLICK);
        }
        else if (editCancelGroup == v)
        {
            onEditBtnClickListener.onEditBtnClick(v, CANCEL_GROUP_CLICK);
        }
        else if (editRemoveWmk == v)
        {
            onEditBtnClickListener.onEditBtnClick(v, REMOVE_WMK_CLICK);
        }
        else if (editPaste == v)
        {
            onEditBtnClickListener.onEditBtnClick(v, PASTE_CLICK);
        }
    }

    /**
     * Off until setEditRemoveWmkDisplay(true) is called; while off, the remove-watermark button is
     * never shown by this class.
     */
    private boolean isDisplayRemoveWmk = false;

    /**
     * When enabled, the button shows only for users who are not VIP; when disabled, it is hidden
     * at once.
     */
    public void setEditRemoveWmkDisplay(boolean isDisplay)
    {
        isDisplayRemoveWmk = isDisplay;
        if (!isDisplay)
        {
            editRemoveWmk.setVisibility(GONE);
        }
        else
        {
            setEditRemoveWmkVisibility(!(UserCache.getInstance().isVip()));
        }
    }

    /**
     * Ignored while display is off, so callers cannot show the button unless
     * setEditRemoveWmkDisplay(true) came first.
     */
    public void setEditRemoveWmkVisibility(boolean isVisibility)
    {
        if (!isDisplayRemoveWmk)
        {
            return;
        }

        editRemoveWmk.setVisibility(isVisibility ? VISIBLE : GONE);
    }

    /**
     * Only changes whether the button responds; its visibility is set by the layout methods.
     */
    public void canRedo(boolean enable)
    {
        editRedo.setEnabled(enable);
    }

    public void canUndo(boolean enable)
    {
        editRevoke.setEnabled(enable);
    }

    /**
     * 设置UI状态的方法
     *
     * @param type                   0:画布选中，1:元素选中，2:文本选中，3:图片选中
     * @param isGroup                是否是组
     * @param isOnlyRedoAndUndoClick 是否是撤销或恢复的操作。
     */
    public void setElementSelectedState(int type, boolean isGroup, boolean isOnlyRedoAndUndoClick,boolean isSelect)
    {
        // An undo/redo action shows only those two buttons regardless of type and group.
        if (isOnlyRedoAndUndoClick)
        {
            setRedoAndUndoState();
        }
        else
        {
            switch (type)
            {
                // Canvas selected: undo, redo, box select and canvas resize are shown.
                // Remove-watermark and paste are only ever turned on here, never off, so they keep
                // whatever visibility an earlier call left them in when their condition is false.
                case 0:
                    editDelete.setVisibility(GONE);
                    editRedo.setVisibility(VISIBLE);
                    editRevoke.setVisibility(VISIBLE);
                    editCopy.setVisibility(GONE);
                    editLayer.setVisibility(GONE);
                    editCrop.setVisibility(GONE);
                    editBoxSelect.setVisibility(VISIBLE);
                    editResizeCanvas.setVisibility(VISIBLE);
                    editCancelGroup.setVisibility(GONE);
                    if (!UserCache.getInstance().isVip() && isDisplayRemoveWmk)
                    {
                        editRemoveWmk.setVisibility(VISIBLE);
                    }

                    // Paste appears only when EditManager reports copied data in its cache path.
                    if (EditManager.getInstance().hasCopyDatasInCachePath())
                    {
                        editPaste.setVisibility(VISIBLE);
                    }
                    break;
                // Element, text and image selections share one button set: delete, undo, redo,
                // copy and layer.
                case 1:
                case 2:
                case 3:
                    editDelete.setVisibility(VISIBLE);
                    editRedo.setVisibility(VISIBLE);
                    editRevoke.setVisibility(VISIBLE);
                    editCopy.setVisibility(VISIBLE);
                    editLayer.setVisibility(VISIBLE);
                    editCrop.setVisibility(GONE);
                    editBoxSelect.setVisibility(GONE);
                    editResizeCanvas.setVisibility(GONE);
                    editCancelGroup.setVisibility(GONE);
                    editRemoveWmk.setVisibility(GONE);
                    editPaste.setVisibility(GONE);
                    break;
                // Type 4 shows only delete, undo and redo.
                case 4:
                    editDelete.setVisibility(VISIBLE);
                    editRedo.setVisibility(VISIBLE);
                    editRevoke.setVisibility(VISIBLE);
                    editCopy.setVisibility(GONE);
                    editLayer.setVisibility(GONE);
                    editCrop.setVisibility(GONE);
                    editBoxSelect.setVisibility(GONE);
                    editResizeCanvas.setVisibility(GONE);
                    editCancelGroup.setVisibility(GONE);
                    editRemoveWmk.setVisibility(GONE);
                    editPaste.setVisibility(GONE);
                    break;
            }

            //如果是组
            if (isGroup){
                editDelete.setVisibility(VISIBLE);
                editRedo.setVisibility(VISIBLE);
                editRevoke.setVisibility(VISIBLE);
                editCopy.setVisibility(VISIBLE);
                editLayer.setVisibility(VISIBLE);
                editCrop.setVisibility(GONE);
                editBoxSelect.setVisibility(GONE);
                editResizeCanvas.setVisibility(GONE);
                editCancelGroup.setVisibility(VISIBLE);
                editRemoveWmk.setVisibility(GONE);
                editPaste.setVisibility(GONE);
            }

        }
    }

    /**
     * Layout for several elements picked by box selection: delete, undo, redo, copy, box select
     * and resize are visible, layer and group actions are not.
     */
    public void setElementsBoxSelectedState(boolean isOnlyRedoAndUndoClick)
    {
        if (isOnlyRedoAndUndoClick)
        {
            setRedoAndUndoState();
        }
        else
        {
            editDelete.setVisibility(VISIBLE);
            editRedo.setVisibility(VISIBLE);
            editRevoke.setVisibility(VISIBLE);
            editCopy.setVisibility(VISIBLE);
            editLayer.setVisibility(GONE);
            editCrop.setVisibility(GONE);
            editBoxSelect.setVisibility(VISIBLE);
            editResizeCanvas.setVisibility(VISIBLE);
            editCancelGroup.setVisibility(GONE);
            editRemoveWmk.setVisibility(GONE);
            editPaste.setVisibility(GONE);
        }
    }

    /**
     * Shows undo and redo and hides every other button; their enabled state is left unchanged.
     */
    public void setRedoAndUndoState()
    {
        editRedo.setVisibility(VISIBLE);
        editRevoke.setVisibility(VISIBLE);
        editDelete.setVisibility(GONE);
        editCopy.setVisibility(GONE);
        editLayer.setVisibility(GONE);
        editCrop.setVisibility(GONE);
        editBoxSelect.setVisibility(GONE);
        editResizeCanvas.setVisibility(GONE);
        editCancelGroup.setVisibility(GONE);
        editRemoveWmk.setVisibility(GONE);
        editPaste.setVisibility(GONE);
    }

    /**
     * 根据收到的代码，设置状态
     */
    public void setActionState(ActionState state)
    {
        switch (state)
        {
            // Background photo selected: crop is offered alongside undo and redo.
            case SELECT_BG_PHOTO:
                editDelete.setVisibility(GONE);
                editRedo.setVisibility(VISIBLE);
                editRevoke.setVisibility(VISIBLE);
                editCopy.setVisibility(GONE);
                editLayer.setVisibility(GONE);
                editCrop.setVisibility(VISIBLE);
                editBoxSelect.setVisibility(GONE);
                editResizeCanvas.setVisibility(GONE);
                editCancelGroup.setVisibility(GONE);
                editRemoveWmk.setVisibility(GONE);
                editPaste.setVisibility(GONE);
                break;
            case SHOW_BG_SELECTOR:
                editDelete.setVisibility(GONE);
                editRedo.setVisibility(VISIBLE);
                editRevoke.setVisibility(VISIBLE);
                editCopy.setVisibility(GONE);
                editLayer.setVisibility(GONE);
                // While the background chooser is open, undo and redo stay visible but disabled;
                // they remain so until canUndo or canRedo is called again.
                editRedo.setEnabled(false);
                editRevoke.setEnabled(false);
                editBoxSelect.setVisibility(GONE);
                editResizeCanvas.setVisibility(GONE);
                editCancelGroup.setVisibility(GONE);
                editRemoveWmk.setVisibility(GONE);
                editPaste.setVisibility(GONE);
                // Crop stays as it was when the context is not EditActivity or when there is no
                // stage or canvas model.
                Context context = getContext();
                if (context instanceof EditActivity)
                {
                    EditActivity activity = (EditActivity) context;
                    CanvasEditStage canvasEditStage = activity.getEditStage();
                    if (canvasEditStage == null || canvasEditStage.getCanvasModel() == null)
                    {
                        return;
                    }
                    CanvasBackground canvasBackground = canvasEditStage.getCanvasModel().data.background;
                    // Crop is offered only for a background with a non-empty texture uri whose
                    // mode is not "repeat"; a tiled texture hides it.
                    if (canvasBackground == null || TextUtils.isEmpty(canvasBackground.texture.uri)
                            || "repeat".equals(canvasBackground.texture.mode))
                    {
                        editCrop.setVisibility(GONE);
                    }
                    else
                    {
                        editCrop.setVisibility(VISIBLE);
                    }
                }
                break;
            // Background color selected: only undo and redo remain.
            case SELECT_BG_COLOR:
                editDelete.setVisibility(GONE);
                editRedo.setVisibility(VISIBLE);
                editRevoke.setVisibility(VISIBLE);
                editCopy.setVisibility(GONE);
                editLayer.setVisibility(GONE);
                editCrop.setVisibility(GONE);
                editBoxSelect.setVisibility(GONE);
                editResizeCanvas.setVisibility(GONE);
                editCancelGroup.setVisibility(GONE);
                editRemoveWmk.setVisibility(GONE);
                editPaste.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Also propagates the flag to the back and right views and to each direct child of the
     * inflated content view.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        ivBack.setEnabled(enabled);
        tvRight.setEnabled(enabled);
        int size = contentView.getChildCount();
        for (int i = 0; i < size; i++)
        {
            View itemView = contentView.getChildAt(i);
            if (itemView != null)
            {
                itemView.setEnabled(enabled);
            }
        }
    }

    public void setOnEditBtnClickListener(OnEditBtnClickListener onEditBtnClickListener)
    {
        this.onEditBtnClickListener = onEditBtnClickListener;
    }

    public interface OnEditBtnClickListener
    {
        void onEditBtnClick(View clickView, int type);
    }

    /**
     * Background-related states for setActionState; the code values run 0, 1, 2 in declaration
     * order.
     */
    public enum ActionState
    {
        //选中背景图片情况下的显示菜单项
        SELECT_BG_PHOTO(0),
        //点击选择背景后，显示的选择菜单项
        SHOW_BG_SELECTOR(1),
        //选中背景色情况下的显示菜单项
        SELECT_BG_COLOR(2);

        private int code;

        ActionState(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }
    }
}
