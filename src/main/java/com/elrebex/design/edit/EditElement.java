/*
 * Base for canvas elements: each one pairs a CanvasContent data record with a TransformView built
 * in the constructor, and reports property changes to the owning CanvasEditController as undoable
 * commands. The static factory asks EditElementClassMapper for the concrete subclass by the
 * record's type string, builds it by reflection and only then attaches the record. Until
 * setContentData runs, the content getters return fixed defaults. Setters write straight into the
 * shared record and, where it applies, copy the value onto the view; setMode also changes the
 * stage's selection.
 */
package com.elrebex.design.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.elrebex.design.edit.model.CanvasContent;
import com.elrebex.design.edit.undo.ElementPropertyCommand;
import com.elrebex.design.edit.view.TransformView;

import java.io.Serializable;
import java.lang.reflect.Constructor;

public abstract class EditElement implements Serializable
{
    /**
     * 元素类型：图片
     */
    public static final int TYPE_ELEMENT_PHOTO = 1;
    /**
     * 元素类型：矢量图
     */
    public static final int TYPE_ELEMENT_SVG = 2;
    /**
     * 元素类型：标记
     */
    public static final int TYPE_ELEMENT_MARK = 4;
    /**
     * 元素类型：文字
     */
    public static final int TYPE_ELEMENT_TEXT = 3;

    /** 元素类型：未知 */
    public static final int TYPE_ELEMENT_NULL = 0;

    /**
     * 元素类型：组合
     */
    public static final int TYPE_ELEMENT_GROUP = 10;

    /**
     * 元素模式，自由模式
     */
    public static final int MODE_ELEMENT_FREE = 0;
    /**
     * 元素模式，固定模式（不可选中，无法编辑）
     */
    public static final int MODE_ELEMENT_FIXED = 1;
    /**
     * 元素模式，常被选中（不可脱离）
     */
    public static final int MODE_ELEMENT_ALWAYS_SELECTED = 2;

    /**
     * 元素类型
     */
    protected int mType = TYPE_ELEMENT_NULL;
    /**
     * 元素模式
     */
    protected int mMode = MODE_ELEMENT_FREE;

    /**
     * Receives undo commands and owns the selection layout that setMode reads; when null, both are
     * skipped.
     */
    protected CanvasEditController mEditStage = null;
    protected Context mContext;
    /**
     * Held by reference from setContentData, so setters change the caller's object in place.
     */
    protected CanvasContent mContentData = null;
    /**
     * 所属的组合
     */
    protected CanvasEditElementGroup mParentGroup = null;

    /**
     * Created by the constructor for every element; setOpacity, setCustomTopView and setMode still
     * check it for null before use.
     */
    protected TransformView mEditView = null;
    protected EditElementListener mEditListener = null;
    /** 顶部自定义view */
    protected View mCustomTopView = null;

    /**
     * Only stores the mode as free without touching the view's selection flags, so setMode must be
     * called to apply a mode to the view.
     */
    public EditElement(Context context, CanvasEditController stage, int type)
    {
        mContext = context;
        mType = type;
        mEditStage = stage;
        mMode = MODE_ELEMENT_FREE;

        // 初始化编辑视图
        mEditView = new TransformView(context);
    }

    /**
     * Returns null when any argument is null, when the type string has no mapped class, or when
     * reflection fails. The subclass must declare a public (Context, CanvasEditController)
     * constructor, because getConstructor finds only public constructors with exactly those
     * parameter types. The record is attached after construction, so the subclass constructor
     * cannot read it.
     */
    public static EditElement constructEditElement(Context context, CanvasEditController mEditCanvas, CanvasContent contentData)
    {
        if(context == null || mEditCanvas == null || contentData == null)
        {
            return null;
        }

        Class<? extends EditElement> clazz = EditElementClassMapper.getElementClass(contentData.type);
        if(clazz == null)
        {
            return null;
        }

        EditElement editViewItem = null;
        try
        {
            Constructor<? extends EditElement> constructor = clazz.getConstructor(Context.class, CanvasEditController.class);
            editViewItem = constructor.newInstance(context, mEditCanvas);
        }
        catch (Exception e)
        {
            // A reflection failure, such as a missing constructor or one that throws, is only
            // printed; editViewItem stays null and the caller gets null.
            e.printStackTrace();
        }

        if(editViewItem != null)
        {
            // 为ViewItem设置数据
            editViewItem.setContentData(contentData);
        }

        return editViewItem;
    }

    /**
     * Records only a real change: nothing is pushed without a stage, when either value is null, or
     * when the values are equal by equals. For example, old 0.5f and new 0.5f box to equal Floats
     * and are dropped. The type argument is handed to ElementPropertyCommand unchanged.
     */
    public <T> void appendModifyRecord(int type, T oldValue, T newValue)
    {
        if(mEditStage == null || oldValue == null || newValue == null)
        {
            return;
        }

        if(oldValue.equals(newValue))
        {
            return;
        }

        ElementPropertyCommand<T> command = new ElementPropertyCommand<>(mContext, this, type, oldValue, newValue);
        mEditStage.pushAction(command);
    }

    public abstract void setPosition(float x, float y);

    public abstract void setScale(float scaleX, float scaleY);

    public abstract void setRotation(float rotation);

    public abstract void renderEditView();

    public void setContentData(CanvasContent contentData)
    {
        mContentData = contentData;
    }

    /**
     * Falls back to 0 when no record is attached.
     */
    public int getZOrder()
    {
        if(mContentData == null)
        {
            return 0;
        }

        return mContentData.zorder;
    }

    public String getName()
    {
        if(mContentData == null)
        {
            return "";
        }

        return mContentData.name;
    }

    /**
     * Without a record the element reports full opacity, 1.
     */
    public float getOpacity()
    {
        if(mContentData == null)
        {
            return 1;
        }

        return mContentData.opacity;
    }

    /**
     * Accepts only the closed range 0 to 1, so 1.2 or -0.1 is ignored. The record and the view are
     * updated together, so the drawn opacity matches the stored value.
     */
    public void setOpacity(float opacity)
    {
        if(mEditView == null || mContentData == null || opacity < 0 || opacity > 1)
        {
            return;
        }

        mContentData.opacity = opacity;

        mEditView.setContentOpacity(opacity);
    }

    public void setCustomData(String customData)
    {
        // Unlike setName, a null or empty value is stored as given.
        if(mContentData != null)
        {
            mContentData.customData = customData;
        }
    }

    public String getCustomData()
    {
        if(mContentData == null)
        {
            return null;
        }

        return mContentData.customData;
    }

    public void setName(String name)
    {
        // Null or empty names are ignored, so once set, a name cannot be cleared through this
        // method.
        if(mContentData == null || TextUtils.isEmpty(name))
        {
            return;
        }

        mContentData.name = name;
    }

    public void setEditListener(EditElementListener listener)
    {
        mEditListener = listener;
    }

    public CanvasContent getContentData()
    {
        return mContentData;
    }

    public CanvasEditController getEditStage()
    {
        return mEditStage;
    }

    public int getElementType()
    {
        return mType;
    }

    public TransformView getEditView()
    {
        return mEditView;
    }

    public void setParentGroup(CanvasEditElementGroup parentGroup)
    {
        this.mParentGroup = parentGroup;
    }

    public CanvasEditElementGroup getParentGroup()
    {
        return mParentGroup;
    }

    public void setCustomTopView(View topView)
    {
        // The view is remembered only when the edit view exists, so mCustomTopView always matches
        // what was handed to the TransformView.
        if(mEditView == null)
        {
            return;
        }

        mCustomTopView = topView;

        // 设置前景View
        mEditView.setForegroundView(topView);
    }

    public View getCustomTopView()
    {
        return mCustomTopView;
    }

    /**
     * 设置元素模式
     */
    public void setMode(int mode)
    {
        // Any int is stored, but only the three mode constants change the view. Free mode leaves
        // the stage's current selection as it is.
        mMode = mode;

        if(mMode == MODE_ELEMENT_FREE)
        {
            // 可自由操作
            if(mEditView != null)
            {
                mEditView.setSelectEnable(true);
                mEditView.setAlwaysSelected(false);
            }
        }
        else if(MODE_ELEMENT_FIXED == mode)
        {
            // 不可选中，无法操作
            if(mEditView != null)
            {
                mEditView.setSelectEnable(false);
                mEditView.setAlwaysSelected(false);
            }

            // Deselects only when this element's view is the one selected now, so fixing an
            // unselected element keeps another element's selection.
            if(mEditStage != null && mEditStage.getEditLayout2() != null && mEditView == mEditStage.getEditLayout2().getSelectedEditView())
            {
                // 清除当前选中
                mEditStage.getEditLayout2().setSelectedEditView(null);
            }
        }
        else if(MODE_ELEMENT_ALWAYS_SELECTED == mode)
        {
            // 可被操作，但是不可脱离
            if(mEditView != null)
            {
                mEditView.setSelectEnable(true);
                mEditView.setAlwaysSelected(true);
            }

            if(mEditStage != null && mEditStage.getEditLayout2() != null)
            {
                // Moves the stage's selection onto this element at once, replacing whatever was
                // selected.
                mEditStage.getEditLayout2().setSelectedEditView(mEditView);
            }
        }
    }

    public int getMode()
    {
        return mMode;
    }
}
