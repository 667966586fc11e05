/*
 * Abstract base for elements placed on an editing stage, holding the element's content model, its
 * CanvasEditView and links to the stage, parent group and listener. constructEditElement turns a
 * CanvasContent into the right subclass by looking up its type string in CanvasEditElementClass.
 * It then calls that class's public (Context, CanvasEditStage) constructor through reflection and
 * attaches the content. Setters write to the content model and, for visual state such as opacity,
 * to the view as well. Property changes can be pushed to the stage's undo history through
 * appendModifyRecord.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.view.View;

import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasEffectColor;
import com.elrebex.base.edit.record.CanvasEditModifyRecord;
import com.elrebex.base.edit.view.CanvasEditView;

import java.io.Serializable;
import java.lang.reflect.Constructor;

public abstract class CanvasEditElement implements Serializable {

    /**
     * Integer kinds returned by getElementType; a subclass passes one to the constructor, separate
     * from the string types that forType maps.
     */
    public static final int TYPE_ELEMENT_NULL = 0;
    public static final int TYPE_ELEMENT_PHOTO = 1;
    public static final int TYPE_ELEMENT_SVG = 2;
    public static final int TYPE_ELEMENT_TEXT = 3;
    public static final int TYPE_ELEMENT_GROUP = 10;

    public static final String TYPE_EFFECT_COLOR_GRADIENT = "gradient";
    public static final String TYPE_EFFECT_COLOR_SOLID = "solid";
    public static final String TYPE_EFFECT_COLOR_SHADOW = "shadow";
    public static final String TYPE_EFFECT_COLOR_STROKE = "stroke";

    protected int mType = TYPE_ELEMENT_NULL;
    protected Context mContext;
    protected CanvasEditStage mEditStage = null;
    protected CanvasEditView mEditView = null;
    protected CanvasContent mContentData = null;
    protected CanvasEditElementGroup mParentGroup = null;
    protected CanvasEditListener mEditListener = null;
    /**
     * A view laid over the element's content (such as a watermark), kept across re-renders.
     */
    protected View mCustomTopView = null;
    /**
     * Whether a long press on the element is taken up (splice pages swap photos by it).
     */
    protected boolean mLongClickEnable = false;

    /**
     * Returns null when an argument is null, the type has no class, or reflection fails; a
     * subclass lacking a public constructor of exactly (Context, CanvasEditStage) fails here with
     * only a printed stack trace.
     */
    public static CanvasEditElement constructEditElement(Context context, CanvasEditStage editStage, CanvasContent contentData) {
        if (context == null || editStage == null || contentData == null) {
            return null;
        }

        Class<? extends CanvasEditElement> editElemClass = CanvasEditElementClass.forType(contentData.type);
        if (editElemClass == null) {
            return null;
        }

        CanvasEditElement editElement = null;
        try {
            Constructor<?> constructor = editElemClass.getConstructor(new Class[]{Context.class, CanvasEditStage.class});
            editElement = (CanvasEditElement) constructor.newInstance(new Object[]{context, editStage});
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (editElement != null) {
            editElement.setContentData(contentData);
        }

        return editElement;
    }

    /**
     * The view is created here, before any content exists; content arrives later through
     * setContentData.
     */
    public CanvasEditElement(Context context, CanvasEditStage editStage, int type) {
        mContext = context;
        mType = type;
        mEditStage = editStage;
        mEditView = new CanvasEditView(context);
    }

    /**
     * 渲染 EditView 为画布编辑对应的布局试图
     */
    public abstract void renderEditView();

    /**
     * 设置当前编辑元素的显示位置
     *
     * @param posX
     * @param posY
     */
    public abstract void setPosition(float posX, float posY);

    /**
     * 设置当前编辑元素的旋转角度
     *
     * @param rotation
     */
    public abstract void setRotation(float rotation);

    /**
     * 设置当前编辑元素的缩放比例
     *
     * @param scaleX
     * @param scaleY
     */
    public abstract void setScale(float scaleX, float scaleY);

    public int getElementType() {
        return this.mType;
    }

    public CanvasEditView getEditView() {
        return mEditView;
    }

    public void setLongClickEnable(boolean enable) {
        mLongClickEnable = enable;
    }

    public CanvasEditStage getEditStage() {
        return mEditStage;
    }

    public String getName() {
        return mContentData == null ? null : mContentData.name;
    }

    public void setName(String name) {
        if (mContentData != null) {
            mContentData.name = name;
        }
    }

    /**
     * Lays the view over the element's content; null takes the previous one away.
     */
    public void setCustomTopView(View view) {
        mCustomTopView = view;
        mEditView.setForegroundView(view);
    }

    /**
     * 获取当前编辑模块的zorder
     */
    public int getZOrder() {
        return mContentData == null ? 0 : mContentData.zorder;
    }

    /**
     * 设置当前编辑模块的透明度
     *
     * @param opacity
     */
    public void setOpacity(float opacity) {
        // Values outside 0 to 1 are ignored without error; accepted ones go to the model, which
        // getOpacity reads, and to the view.
        if (mEditView == null || mContentData == null) {
            return;
        }

        if (opacity < 0.0f || opacity > 1.0) {
            return;
        }
        mContentData.opacity = opacity;
        mEditView.setContentOpacity(opacity);
    }

    /**
     * Reports fully opaque when no content is attached.
     */
    public float getOpacity() {
        return mContentData == null ? 1.0f : mContentData.opacity;
    }

    public void setCustomData(String customData) {
        if (mContentData != null) {
            mContentData.customData = customData;
        }
    }

    public String getCustomData() {
        return mContentData == null ? null : mContentData.customData;
    }

    /**
     * 设置当前编辑的 Content 数据
     *
     * @param contentData
     */
    public void setContentData(CanvasContent contentData) {
        mContentData = contentData;
    }

    public CanvasContent getContentData() {
        return mContentData;
    }

    /**
     * 设置当前编辑元素的父级元素
     */
    public void setParentGroup(CanvasEditElementGroup parentElem) {
        mParentGroup = parentElem;
    }

    public CanvasEditElementGroup getParentGroup() {
        return mParentGroup;
    }

    /**
     * 设置编辑元素状态变化监听
     *
     * @param editListener
     */
    public void setEditListener(CanvasEditListener editListener) {
        mEditListener = editListener;
    }

    /**
     * 添加一条修改记录到编辑舞台
     *
     * @param recordType
     * @param oldValue
     * @param newValue
     */
    public <T> void appendModifyRecord(int recordType, T oldValue, T newValue) {
        // Needs a stage and two non-null values; values equal by equals, such as 0.5f and 0.5f for
        // opacity, create no record, so a change that alters nothing adds no undo step.
        if (mEditStage == null || oldValue == null || newValue == null) {
            return;
        }

        // 如果对应的两个值没有变化则不需要记录
        if (oldValue.equals(newValue)) {
            return;
        }

        CanvasEditModifyRecord<T> modifyRecord = new CanvasEditModifyRecord<>(mContext, this, recordType, oldValue, newValue);
        mEditStage.appendEditRecord(modifyRecord);
    }

    /**
     * Passes layer, type, index and color straight to CanvasEffectColor.
     */
    public static class EffectColorInfo extends CanvasEffectColor {
        public EffectColorInfo(int layer, String type, int index, int color) {
            super(layer, type, index, color);
        }
    }
}
