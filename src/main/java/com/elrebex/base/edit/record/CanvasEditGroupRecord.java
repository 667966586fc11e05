/*
 * Records building or dissolving an element group; undo runs the inverse of the recorded operation
 * and redo repeats it. Dissolving is left entirely to the stage, while rebuilding happens here.
 * The group element is put back on the stage, and each stored member is relinked to it, removed
 * from the stage as a standalone element and positioned inside the group's content view. The
 * record element must be a CanvasEditElementGroup, because both helpers cast it.
 */
package com.elrebex.base.edit.record;

import android.content.Context;
import android.view.View;

import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditElementGroup.GroupMemberInfo;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.model.CanvasGroupContent;

import java.util.List;

public class CanvasEditGroupRecord extends CanvasEditRecord {
    /**
     *    构建元素组操作
     */
    public static final int TYPE_BUILD_GROUP  = 0x1;
    /**
     * 解除元素组操作
     */
    public static final int TYPE_CANCEL_GROUP = 0x2;

    private CanvasEditStage mStage = null;
    /**
     * The default of -1 matches neither group constant, so an unrecognised type makes undo and
     * redo do nothing.
     */
    private int mOpType = -1;
    public CanvasEditGroupRecord(Context context, CanvasEditElement recordElement,
            CanvasEditStage stage, int type) {
        super(context, recordElement);

        mStage = stage;
        mOpType = type;
    }

    @Override
    public void undo() {
        if (mStage == null || mRecordElement == null) {
            return;
        }

        if (TYPE_BUILD_GROUP == mOpType) {
            doCancelGroup();
        } else if (TYPE_CANCEL_GROUP == mOpType) {
            doBuildGroup();
        }
    }

    @Override
    public void redo() {
        if (mStage == null || mRecordElement == null) {
            return;
        }

        if (TYPE_BUILD_GROUP == mOpType) {
            doBuildGroup();
        }else if (TYPE_CANCEL_GROUP == mOpType) {
            doCancelGroup();
        }
    }

    /**
     * Works from the member list and content data still held by the group element, and copies the
     * group's content rotate onto every member's edit view.
     */
    private void doBuildGroup() {
        CanvasEditElementGroup groupElement = (CanvasEditElementGroup) mRecordElement;
        CanvasGroupContent groupContentData = (CanvasGroupContent) (groupElement.getContentData());

        // 将元素添加舞台
        mStage.addElementByZOrder(groupElement, true, false);

        // Padding of the group's edit view: index 0 offsets each member's x, and index 1 offsets
        // its y.
        float[] contentPadding = groupElement.getEditView().getContentPadding();
        List<GroupMemberInfo> memberInfoList = groupElement.getGroupMemberList();
        for (GroupMemberInfo memberInfo : memberInfoList) {
            // 设置父元素
            memberInfo.memberElem.setParentGroup(groupElement);
            // 设置子元素组状态
            memberInfo.memberElem.getEditView().setHasGroup(true);
            memberInfo.memberElem.getEditView().setGroupRotate(groupContentData.rotate);
            // 删除成员
            mStage.removeElement(memberInfo.memberElem, true, false);
            View memberElementView = memberInfo.memberElem.getEditView().getContentView();
            if (memberElementView != null) {
                // Member offsets (canvas units) scale with the group and the zoom: padding 10,
                // memberPosX 50, scaleX 2 and zoom 1 give x = 110.
                memberElementView.setX(contentPadding[0] + memberInfo.memberPosX * groupElement.getContentData().transform.scaleX * mStage.getZoomFactor());
                memberElementView.setY(contentPadding[1] + memberInfo.memberPosY * groupElement.getContentData().transform.scaleY * mStage.getZoomFactor());
                memberElementView.setRotation(memberInfo.memberRotate);
                // Opacities multiply: a member at 0.5 inside a group at 0.8 is shown at 0.4.
                memberElementView.setAlpha(memberInfo.memberOpacity * groupElement.getOpacity());
            }
        }
    }

    private void doCancelGroup() {
        CanvasEditElementGroup groupElement = (CanvasEditElementGroup) mRecordElement;
        mStage.cancelElementGroup(groupElement, false);
    }
}
